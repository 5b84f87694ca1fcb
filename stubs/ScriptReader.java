// Stand-in for the embedded script engine's loader (outside code, not shipped with the game).
// Hands the work to LuaJ 3.0.1: Lua 5.2 text, or a chunk dumped by LuaJ's luac.

import java.io.InputStream;

import org.luaj.vm2.LuaValue;

/**
 * Loads script chunks.
 */
public class ScriptReader
{
	/**
	 * Compiles a chunk read from the stream, with env as its global table.
	 */
	public static Script read(InputStream in, ScriptTable env)
	{
		if (in == null)
			throw new IllegalArgumentException("no script stream");
		LuaValue chunk = env.globals.load(in, "=script", "bt", env.table);
		return new Script(chunk);
	}
}
