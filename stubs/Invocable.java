// Stand-in for the embedded script engine's Java-function interface (outside code, not shipped with the game).
// A command registered in a script table; the adapter over LuaJ 3.0.1 calls it when a script calls the name.

/**
 * A Java function a script can call.
 */
public interface Invocable
{
	/**
	 * Runs the command. Arguments are read from the frame, results pushed on it.
	 *
	 * @return how many of the values pushed last are the results
	 */
	int invoke(CallFrame frame, int argumentCount);
}
