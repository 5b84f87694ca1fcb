// Stand-in for the promotion SDK (a third-party "more games"/extras library) that the two blank
// main-menu entries open. The real SDK cannot be had; this one only records the request.

/**
 * Promotion SDK stand-in: open(...) and show(...) accept the calls and do nothing visible.
 */
public class Extras
{
	public static Extras instance = new Extras();

	/** Last page requested, for inspection; -1 when nothing was opened. */
	public static int lastPage = -1;

	public void open(int kind, int page)
	{
		lastPage = page;
	}

	public static void show(int page)
	{
		lastPage = page;
	}
}
