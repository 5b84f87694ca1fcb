// Stand-in for the operator's device-info SDK used by the SMS billing (outside code, not shipped with the game).
// Plain values: no test-billing certificate (getCertFlag() == 0); the codes come from the MIDlet's
// application properties when present, otherwise "0". Billing itself is not rebuilt and never pays.

import javax.microedition.midlet.MIDlet;

public class DeviceInfo
{
	private static MIDlet midlet;

	public DeviceInfo(MIDlet midlet)
	{
		DeviceInfo.midlet = midlet;
	}

	/** 1 would mean a test-billing certificate; the stand-in has none. */
	public static int getCertFlag()
	{
		return 0;
	}

	public static String getAppCode()
	{
		return property("MIDlet-Name");
	}

	public static String getChannelCode()
	{
		return property("X-Channel-Code");
	}

	public static String getVersion()
	{
		return property("MIDlet-Version");
	}

	public static String getModel()
	{
		String model = System.getProperty("microedition.platform");
		return (model == null) ? "0" : model;
	}

	public static String getDeviceId()
	{
		return "0";
	}

	private static String property(String key)
	{
		String value = null;
		try {
			if (midlet != null)
				value = midlet.getAppProperty(key);
		} catch (Exception e) {
		}
		return (value == null) ? "0" : value;
	}
}
