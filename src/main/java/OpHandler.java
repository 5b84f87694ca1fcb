/**
 * Forwards a script call to ScriptThread.dispatch with the opcode set at construction; as a
 * Runnable, it calls the stored target on ScriptThread.engine when both exist.
 */
public final class OpHandler implements Invocable, Runnable
{
	private int opcode;
	private Object target;

	public OpHandler(int op)
	{
		this.opcode = op;
	}

	public OpHandler(Object target) {
		this.target = target;
	}

	public final int invoke(CallFrame frame, int argumentCount) {
		return ScriptThread.dispatch(this.opcode, frame, argumentCount);
	}

	public final void run() {
		if ((ScriptThread.engine != null) && (this.target != null))
			ScriptThread.engine.call(this.target, null);
	}
}
