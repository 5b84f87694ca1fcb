// Stand-in for the embedded script engine's global table (outside code, not shipped with the game).
// A small adapter over a LuaJ 3.0.1 table: Java commands are stored as Lua functions.

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A table of names seen by scripts.
 */
public class ScriptTable
{
	final Globals globals;
	final LuaTable table;

	ScriptTable(Globals globals, LuaTable table)
	{
		this.globals = globals;
		this.table = table;
	}

	/** Stores a value under name; an Invocable becomes a function scripts can call. */
	public void put(String name, Object value)
	{
		table.rawset(name, Handler.toLua(value));
	}

	/** Registers a command under name. */
	public void register(String name, Object command)
	{
		put(name, command);
	}

	/** The value stored under name: a function stays an opaque handle for Handler.call. */
	public Object lookup(String name)
	{
		return Handler.toJava(table.rawget(name));
	}

	/** A Java command seen by LuaJ as a function. */
	static final class Function extends VarArgFunction
	{
		final Invocable command;

		Function(Invocable command)
		{
			this.command = command;
		}

		public Varargs invoke(Varargs args)
		{
			CallFrame frame = new CallFrame(args);
			int n = command.invoke(frame, args.narg());
			return frame.results(n);
		}
	}
}
