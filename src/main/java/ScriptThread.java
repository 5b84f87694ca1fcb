/*
 * Runs a script on its own thread: runScript puts a new Handler in the static engine, binds
 * OpHandler opcodes to global names along with Game.registerCommands, then reads /bin/dcn.bin and
 * executes it. Script calls on those globals reach dispatch, which reads arguments from the
 * CallFrame, pushes results and returns a result count; ids it does not handle go to
 * Game.dispatch. Opcode 13 and OpHandler.run use engine, so runScript must have set it first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.rms.RecordEnumeration;

final class ScriptThread extends Thread
{
	public static Handler engine;

	/**
	 * Returned to scripts by opcode 16; this class never changes it.
	 */
	public static int counter = 0;

	private void runScript(String path)
	{
		// Each run replaces the shared engine.
		engine = new Handler();
		engine.runtime.globals.put("akc", new OpHandler(0));
		engine.runtime.globals.put("akf", new OpHandler(1));
		engine.runtime.globals.put("aka", new OpHandler(2));
		engine.runtime.globals.put("akg", new OpHandler(3));
		engine.runtime.globals.put("akb", new OpHandler(4));
		engine.runtime.globals.put("akd", new OpHandler(5));
		engine.runtime.globals.put("c0", new OpHandler(6));
		engine.runtime.globals.put("ir", new OpHandler(13));
		engine.runtime.globals.put("rs", new OpHandler(14));
		engine.runtime.globals.put("sl", new OpHandler(15));
		engine.runtime.globals.put("rd", new OpHandler(16));
		engine.runtime.globals.put("ap", new OpHandler(17));
		engine.runtime.globals.put("thd", new OpHandler(18));
		Game.registerCommands(engine.runtime.globals);
		try {
			InputStream in = getClass().getResourceAsStream("/bin/dcn.bin");
			Script script = ScriptReader.read(in, engine.runtime.globals);
			in.close();
			// Any failure while loading or executing is only printed, and engine stays set.
			engine.execute(script, path, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int dispatch(int commandId, CallFrame frame, int argumentCount)
	{
		int result = 0;
		switch (commandId)
		{
			case 14:
				// Read, probe or replace the single record of a named record store
				try {
					Storage rs = Storage.open((String)frame.getArg(0), true);
					// One argument reads the first record as a UTF-8 string; two arguments with a
					// Boolean second push 1 if any record exists. Any other call deletes the store
					// and, unless the content is null, refills it with one record, a String as
					// UTF-8 or else a byte[]. An empty store pushes nothing and returns 0.
					if ((argumentCount != 1) && ((argumentCount != 2) || (!(frame.getArg(1) instanceof Boolean))))
					{
						rs.close();
						Storage.delete((String)frame.getArg(0));
						Object content = frame.getArg(1);
						if (content == null) break;
						rs = Storage.open((String)frame.getArg(0), true);
						byte[] data;
						if ((content instanceof String)) {
							data = ((String)content).getBytes("UTF-8");
						}
						else
						{
							data = (byte[])content;
						}
						rs.addRecord(data, 0, data.length);
					}
					else
					{
						RecordEnumeration res = rs.enumerateRecords(null, null, false);
						if (res.hasNextElement())
						{
							if (argumentCount == 2) {
								result = 1;
								frame.push(new Integer(1));
							} else {
								byte[] data = rs.getRecord(res.nextRecordId());
								result = 1;
								frame.push(new String(data, "UTF-8"));
							}
						}
					}
					rs.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// Pushes two fixed values and reports both.
				frame.push(new Integer(-19));
				frame.push("\n19^n");
				result = 2;
				break;
			case 13:
				// Load a script from the record store cache, or download it when the store is empty
				try {
					// The arguments are 0 the URL, 1 an optional request-header map and 2 the
					// record store name. Only a 200 response is used; any other response breaks
					// out with 0.
					String url = (String)frame.getArg(0);
					String recordName = (String)frame.getArg(2);

					Storage rs = Storage.open(recordName, true);
					byte[] data = null;
					boolean cacheIt = false;
					if (rs.getNumRecords() > 0) {
						RecordEnumeration res = rs.enumerateRecords(null, null, false);
						if (res.hasNextElement()) {
							data = rs.getRecord(res.nextRecordId());
						}
						rs.close();
					} else {
						rs.close();
						cacheIt = true;
						HttpConnection http;
						http = (HttpConnection)Connector.open(url);
						if (argumentCount > 1) {
							PropertyMap reqProps = (PropertyMap)frame.getArg(1);
							Object key = null;
							while ((key = reqProps.nextKey(key)) != null) {
								http.setRequestProperty((String)key, (String)reqProps.get(key));
							}
						}

						http.setRequestMethod("GET");
						// getLength may be -1 when the length is unknown; it is only printed, and
						// the loop reads to the end of the stream.
						int length = (int)((ContentConnection)http).getLength();
						System.out.println("length=" + length);

						ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
						byte[] buff = new byte[1024];
						int read = 0;
						if (http.getResponseCode() == 200) {
							InputStream is = ((InputConnection)http).openDataInputStream();

							while ((read = is.read(buff)) > 0) {
								downloaded.write(buff, 0, read);
							}
							is.close();
							http.close();

							data = downloaded.toByteArray();
						} else {
							http.close();
							break;
						}
					}
					if (data == null) {
						break;
					}
					ByteArrayInputStream is = new ByteArrayInputStream(data);
					Script script = ScriptReader.read(is, engine.runtime.globals);
					int fp = frame.base;
					// The script runs in a frame pushed at frame.base + 1, and its values come
					// from engine.call; the frame is popped afterward.
					CallFrame scriptFrame = engine.runtime.pushFrame(script, fp + 1, fp, -1, true, frame.scope);
					scriptFrame.execute();
					Object[] evalResult = engine.call(script, null);
					engine.runtime.popFrame();

					result = evalResult.length;
					// Freshly downloaded bytes are pushed first and cache hits push null; nothing
					// is written to the store here. Example: a download whose call returns two
					// values pushes data, v1 and v2, giving a result of 3.
					if (cacheIt) {
						frame.push(data);
					} else {
						frame.push(null);
					}

					for (int i = 0; i < result; i++) {
						frame.push(evalResult[i]);
					}

					result++;
				} catch (Exception e) {
					e.printStackTrace();
					result = 0;
				}
				break;
			case 15:
				try {
					// A non-Integer argument or an interrupt is ignored silently.
					int millis = ((Integer)frame.getArg(0)).intValue();
					Thread.sleep(millis);
				} catch (Exception e) {
				}
				break;
			case 16:
				result = frame.push(new Integer(counter));
				break;
			case 17:
				result = frame.push(CMIDlet.instance.getAppProperty((String)frame.getArg(0)));
				break;
			case 18:
				// The new thread calls engine on its own, running alongside this script thread.
				Thread t = new Thread(new OpHandler(frame.getArg(0)));
				t.start();
				break;
			case 0:
				int amountPaidIndex = ((Integer)frame.getArg(0)).intValue();
				if (argumentCount == 1)
				{
					result = frame.push(new Integer(Game.getPaidAmounts()[amountPaidIndex]));
				} else {
					// Only the low byte is stored: 300 becomes 44.
					Game.getPaidAmounts()[amountPaidIndex] = (byte)((Integer)frame.getArg(1)).intValue();
				}
				break;
			case 1:
				result = frame.push(new Integer(Game.selected));
				break;
			case 2:
				// With 0 arguments it saves; 2 read zhifuResult[i][j] and 3 write it; any other
				// count passes an int, a String and two Booleans to Game.setState.
				if (argumentCount == 0)
				{
					Game.saveState();
				}
				else if ((argumentCount == 2) || (argumentCount == 3)) {
					int i = ((Integer)frame.getArg(0)).intValue();
					int j = ((Integer)frame.getArg(1)).intValue();
					if (argumentCount == 2) {
						result = frame.push(new Integer(Game.zhifuResult[i][j]));
					} else {
						Game.zhifuResult[i][j] = ((Integer)frame.getArg(2)).intValue();
					}

				}
				else
				{
					Game.setState(((Integer)frame.getArg(0)).intValue(), (String)frame.getArg(1), ((Boolean)frame.getArg(2)).booleanValue(), ((Boolean)frame.getArg(3)).booleanValue());
				}
				break;
			case 3:
				int flagIndex = ((Integer)frame.getArg(0)).intValue();
				if (argumentCount == 1)
				{
					result = frame.push(new Integer(Game.flags[flagIndex] ? 1 : 0));
				} else {
					// Only a value of exactly 1 sets the flag; 2 clears it.
					Game.flags[flagIndex] = (((Integer)frame.getArg(1)).intValue() == 1);
				}

				break;
			case 4:
				if (argumentCount == 0)
				{
					result = frame.push(new Integer(Game.coins));
				} else {
					// Narrowed to short: 40000 becomes -25536.
					Game.coins = (short)((Integer)frame.getArg(0)).intValue();
				}

				break;
			case 5:
				int i = ((Integer)frame.getArg(0)).intValue();
				result = frame.push(Game.successInfo[i]);
				break;
			default:
				result = Game.dispatch(commandId, frame, argumentCount);
		}

		return result;
	}

	public final void run() {
		this.runScript("abc");
	}
}
