// Stand-in for the embedded script engine's call frame (outside code, not shipped with the game).
// A small adapter over LuaJ 3.0.1: it holds the arguments of one call from a script into Java and collects
// the values the Java side pushes as results. LuaJ keeps its own frames, so base, scope and execute() carry
// nothing.

import java.util.Vector;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Arguments and results of one call between a script and Java.
 */
public class CallFrame
{
	/** Stack position of the frame; LuaJ keeps its own stack, so this only carries what pushFrame was given. */
	public int base;

	/** Scope handed back to Handler.State.pushFrame; unused by LuaJ. */
	public Object scope;

	private final Varargs args;
	private final Vector results = new Vector();

	CallFrame(Varargs args)
	{
		this.args = (args == null) ? LuaValue.NONE : args;
	}

	/** Argument i (0-based), converted to Java; null past the last argument. */
	public Object getArg(int i)
	{
		return Handler.toJava(args.arg(i + 1));
	}

	/** Same as getArg. */
	public Object arg(int i)
	{
		return getArg(i);
	}

	/** Pushes one result; returns 1, the number of values pushed. */
	public int push(Object value)
	{
		results.addElement(Handler.toLua(value));
		return 1;
	}

	/** Frames are run by LuaJ itself; nothing to do here. */
	public void execute()
	{
	}

	/** The last n pushed values, in push order. */
	Varargs results(int n)
	{
		int size = results.size();
		if (n > size)
			n = size;
		if (n <= 0)
			return LuaValue.NONE;
		LuaValue[] values = new LuaValue[n];
		for (int i = 0; i < n; i++)
			values[i] = (LuaValue) results.elementAt(size - n + i);
		return LuaValue.varargsOf(values);
	}
}
