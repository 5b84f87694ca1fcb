// Stand-in for the embedded script engine's table view (outside code, not shipped with the game).
// A script table handed to Java, walked with nextKey and read with get; a small adapter over a LuaJ 3.0.1 table.

import org.luaj.vm2.LuaValue;

/**
 * A script table seen from Java.
 */
public class PropertyMap
{
	final LuaValue table;

	PropertyMap(LuaValue table)
	{
		this.table = table;
	}

	/** The key after key (null starts); null after the last key. */
	public Object nextKey(Object key)
	{
		return Handler.toJava(table.next(Handler.toLua(key)).arg1());
	}

	/** The value stored under key, or null. */
	public Object get(Object key)
	{
		return Handler.toJava(table.get(Handler.toLua(key)));
	}
}
