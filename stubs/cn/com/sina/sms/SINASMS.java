// Stand-in for an SMS billing SDK (outside code, not shipped with the game).
// Only its channel getters are used, to build message texts; SMS billing is not rebuilt and nothing is sent.
package cn.com.sina.sms;

import javax.microedition.midlet.MIDlet;

public class SINASMS
{
	private final MIDlet midlet;

	public SINASMS(MIDlet midlet)
	{
		this.midlet = midlet;
	}

	public String getChannelFirst()
	{
		return "0";
	}

	public String getChannelSecond()
	{
		return "0";
	}

	public String getInterChannel()
	{
		return "0";
	}

	public String getSINA()
	{
		return "0";
	}
}
