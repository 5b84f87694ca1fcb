// Stand-in for the embedded script engine (outside code, not shipped with the game).
// A small adapter that hands all the work to LuaJ 3.0.1 (org.luaj:luaj-jse; only the core classes that luaj-jme
// shares are used): one Globals per Handler, shared by runtime.globals and context.table, with the base, package,
// table, string and math libraries; scripts are Lua 5.2 text (or LuaJ luac dumps).
//
// Values between Java and Lua: nil <-> null, boolean <-> Boolean, an integral number -> Integer (other numbers
// -> Double), string -> String (byte[] when the bytes are not valid UTF-8), table -> PropertyMap,
// function -> the LuaJ value itself (an opaque handle). byte[] -> Lua string, Invocable -> Lua function,
// Script -> its chunk.

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.BaseLib;
import org.luaj.vm2.lib.MathLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;

/**
 * One script engine instance.
 */
public class Handler
{
	/** The interpreter side: global table and frames. */
	public State runtime;

	/** The table a host looks names up in; the same table as runtime.globals. */
	public Context context;

	public Handler()
	{
		Globals g = new Globals();
		g.load(new BaseLib());
		g.load(new PackageLib());
		g.load(new TableLib());
		g.load(new StringLib());
		g.load(new MathLib());
		LoadState.install(g);
		LuaC.install(g);
		ScriptTable table = new ScriptTable(g, g);
		runtime = new State(table);
		context = new Context(table);
	}

	/**
	 * Runs a loaded chunk; the chunk sees path, a and b as its "...".
	 */
	public void execute(Script script, String path, Object a, Object b)
	{
		script.chunk.invoke(LuaValue.varargsOf(new LuaValue[] { toLua(path), toLua(a), toLua(b) }));
	}

	/**
	 * Calls a script function (a handle from lookup or getArg) or a Script chunk; args may be null.
	 * Returns the results converted to Java.
	 */
	public Object[] call(Object function, Object[] args)
	{
		Varargs in = LuaValue.NONE;
		if (args != null && args.length > 0) {
			LuaValue[] values = new LuaValue[args.length];
			for (int i = 0; i < args.length; i++)
				values[i] = toLua(args[i]);
			in = LuaValue.varargsOf(values);
		}
		Varargs out = toLua(function).invoke(in);
		Object[] results = new Object[out.narg()];
		for (int i = 0; i < results.length; i++)
			results[i] = toJava(out.arg(i + 1));
		return results;
	}

	/** Lua value -> Java value. */
	static Object toJava(LuaValue v)
	{
		switch (v.type()) {
		case LuaValue.TNIL:
		case LuaValue.TNONE:
			return null;
		case LuaValue.TBOOLEAN:
			return v.toboolean() ? Boolean.TRUE : Boolean.FALSE;
		case LuaValue.TNUMBER: {
			double d = v.todouble();
			int i = (int) d;
			if (i == d)
				return new Integer(i);
			return new Double(d);
		}
		case LuaValue.TSTRING: {
			LuaString s = v.checkstring();
			if (s.isValidUtf8())
				return s.tojstring();
			byte[] bytes = new byte[s.rawlen()];
			s.copyInto(0, bytes, 0, bytes.length);
			return bytes;
		}
		case LuaValue.TTABLE:
			return new PropertyMap(v);
		case LuaValue.TUSERDATA:
			return v.touserdata();
		default:
			return v;
		}
	}

	/** Java value -> Lua value. */
	static LuaValue toLua(Object o)
	{
		if (o == null)
			return LuaValue.NIL;
		if (o instanceof LuaValue)
			return (LuaValue) o;
		if (o instanceof Boolean)
			return LuaValue.valueOf(((Boolean) o).booleanValue());
		if (o instanceof Integer || o instanceof Short || o instanceof Byte)
			return LuaValue.valueOf(((Number) o).intValue());
		if (o instanceof Number)
			return LuaValue.valueOf(((Number) o).doubleValue());
		if (o instanceof String)
			return LuaValue.valueOf((String) o);
		if (o instanceof byte[])
			return LuaValue.valueOf((byte[]) o);
		if (o instanceof Invocable)
			return new ScriptTable.Function((Invocable) o);
		if (o instanceof Script)
			return ((Script) o).chunk;
		if (o instanceof PropertyMap)
			return ((PropertyMap) o).table;
		if (o instanceof ScriptTable)
			return ((ScriptTable) o).table;
		return LuaValue.userdataOf(o);
	}

	/** Type of Handler.runtime. */
	public static final class State
	{
		public ScriptTable globals;

		State(ScriptTable globals)
		{
			this.globals = globals;
		}

		/** LuaJ keeps its own frames: returns an empty frame; the chunk is run by Handler.call. */
		public CallFrame pushFrame(Script script, int localBase, int returnBase, int nArgs, boolean varArgs,
				Object scope)
		{
			CallFrame frame = new CallFrame(LuaValue.NONE);
			frame.base = localBase;
			frame.scope = scope;
			return frame;
		}

		/** Nothing to pop: LuaJ keeps its own frames. */
		public void popFrame()
		{
		}
	}

	/** Type of Handler.context. */
	public static final class Context
	{
		public ScriptTable table;

		Context(ScriptTable table)
		{
			this.table = table;
		}
	}
}
