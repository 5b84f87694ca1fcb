// Stand-in for the embedded script engine's compiled chunk (outside code, not shipped with the game).
// Wraps a LuaJ 3.0.1 function made by Globals.load.

import org.luaj.vm2.LuaValue;

/**
 * A loaded script chunk.
 */
public class Script
{
	final LuaValue chunk;

	Script(LuaValue chunk)
	{
		this.chunk = chunk;
	}
}
