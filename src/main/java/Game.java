/*
 * Runs the SMS-paid item shop: it reads billing and display settings from a bundled binary
 * resource, builds the SMS bodies and prompt texts from them, and keeps the player's purchases in
 * a record store. The constructor must run first, since it fills the static arrays that every
 * later call indexes. select opens a shelf, update moves through the shop's page states on each
 * soft-key press, and paint draws the current page. navigate leaves the shop for a screen chosen
 * by the selected shelf. Script code calls back into the game through the opcodes that
 * registerCommands registers and dispatch carries out.
 */
import cn.com.sina.sms.SINASMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

/**
 * All state is static, so a second construction reloads the same shared fields instead of making a
 * separate shop.
 */
public final class Game {

	private static DeviceInfo di;
	/**
	 * Created only when CHANNEL_FLAG is 3, inside initStrContents.
	 */
	private static SINASMS sinasms;
	private static String[] strings;
	//计费相关参数
	private static String[] strNumber;//计费号码
	private static String[] strPwd;//加密算法密码	
	private static String[] strNumber1;//解密后的号码
	private static String[] strChannal;//渠道	
	private static String[] strContents;	
	/**
	 * Unit prices read from the resource; only the first entry is used to split an amount into
	 * parts.
	 */
	private static int[] dPrice;		
	/**
	 * Total amount per prompt text, indexed in step with strTexts and zhifuResult.
	 */
	private static int[] amount;
	private static int[] iIsDO;
	/**
	 * Per item: [0] is the number of parts the payment is split into, [1] is the price of one
	 * part; both are filled by initStrTexts.
	 */
	public static int[][] zhifuResult;
	/**
	 * Indexed by the selected shelf; when an entry is false, select only shows the prompt and does
	 * not open the purchase page.
	 */
	private static boolean[] isFSValid;
	private static int[][][] fsResult;
	
	private static String[] strServices;
	private static String[] strUpdate;
	private static String[] strTexts;//计费提示
	private static String[] strRecommand;
	private static int CHANNEL_FLAG;
	private static String dataPath = "/bin/l1.bin";
	
	/**
	 * Set in the constructor when the device cert flag equals 1; it changes how SMS bodies and
	 * prompt texts are built.
	 */
	private static boolean isApuicert = false;

	private static String cellSizeText;
	private static String canvasHeightText;
	
	//-------------------------------------------------------------------------
	//独立购买交费的物品变量
	public static short coins = 0;
	// 各货架的标题
	public static final String[] labels =
	{
		"", "",
		"", "",
		"", "",
		"",
		"", "",
		"", "", "",
		"", ""
	};
	/**
	 * Filled from the resource after the prompt texts; it is public so other screens can show the
	 * text after a payment succeeds.
	 */
	public static String[] successInfo;
	// 货架是否只能买一次
	public static final boolean[] singleUse=
	{
		true, false,false,  true,  false,  false,true, true, true,false,false, true,  false,false
	};
	public static byte selected = 0;// 当前选项
	/**
	 * One entry per shelf (14, matching labels and singleUse), saved and restored with the rest of
	 * the purchase record.
	 */
	public static boolean[] flags   = new boolean[14];
	/**
	 * Parts already paid per shelf; paint shows it against zhifuResult, and select sets it back to
	 * zero for shelves that can be bought more than once.
	 */
	private static byte[] paidAmounts = new byte[14];
	private static String recordStoreName = "";
	private static int totalPaid = 0;
	public static boolean[] rewards = new boolean[6];
	// 六个赠品各自需要的金币数（商店第29帧）
	public static byte[] buffer = { 10, 20, 30, 50, 80, 120 };
	private static MIDlet midlet;

	/**
	 * Order matters: loadData fills the arrays, initStrContents and initStrTexts rewrite them
	 * using isApuicert, and loadState restores the saved purchases.
	 */
	public Game(MIDlet midlet) {

		Game.midlet = midlet;
		new DeviceInfo(Game.midlet);
		
		// Must come before initStrContents and initStrTexts, because both branch on this flag.
		isApuicert = DeviceInfo.getCertFlag()==1;
		
		loadData();	//加载数据		
		initStrContents();//组装渠道号码等
		loadState(); //得到上次购买信息       	
		initStrTexts();
	}
	
	/**
	 * Saved and restored together with flags, paidAmounts and rewards.
	 */
	private static boolean[] done = new boolean[14];// 记录道具是否用过
	/**
	 * Page state read by update and paint: 0 is the purchase prompt, 1 starts the purchase script,
	 * 2 calls into the script, 3 and 4 are result pages.
	 */
	private static int state = 0;
	
	/**
	 * Writes one record holding, in this order: coins as a short, 14 flag booleans, 14 paid-amount
	 * bytes, totalPaid as an int, 14 done booleans and 6 reward booleans; loadState must read the
	 * same order.
	 */
	public static void saveState() {
			Storage recordStore = null;
			try {
				recordStore = Storage.open(
						recordStoreName, false);
			} catch (Exception e) {
			}
			// If opening the existing store fails, a new store is created and one record is added,
			// so that record 1 exists for setRecord below.
			if (recordStore == null) {
				try {
					recordStore = Storage.open(
							recordStoreName, true);
					recordStore.addRecord(new byte[1], 0, 1);
				} catch (Exception e) {
				}
			}
			;
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(outputStream);
				try {
					// save coin
					out.writeShort(coins);
					// save flags
					for (int i = 0; i < flags.length; i++)
						out.writeBoolean(flags[i]);
					// save paid mounts
					for (int i = 0; i < paidAmounts.length; i++)
						out.writeByte(paidAmounts[i]);
					// save total paid amount
					out.writeInt(totalPaid);
					// save done value
					for (int i = 0; i < done.length; i++)
						out.writeBoolean(done[i]);
					// save rewards
					for (int i = 0; i < rewards.length; i++)
						out.writeBoolean(rewards[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				out.close();
				byte[] buff = outputStream.toByteArray();
				// Overwrites record 1, the only record this class uses; any failure here is
				// printed and the save is skipped.
				recordStore.setRecord(1, buff, 0, buff.length);
				recordStore.close();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Restores the fields written by saveState; with no store it returns and keeps the current
	 * values.
	 */
	private static void loadState() {
		Storage recordStore = null;
		try {
			recordStore = Storage.open(
					recordStoreName, false);
		} catch (Exception e) {
		}
		if (recordStore == null)
			return;
		try {
			// A record shorter than the expected layout throws partway through; the exception is
			// swallowed, so the fields read before the failure keep the loaded values.
			byte[] buff = recordStore.getRecord(1);
			DataInputStream in = new DataInputStream(
					new ByteArrayInputStream(buff));
			// read coin
			coins = in.readShort();
			// read flags
			for (int i = 0; i < flags.length; i++)
				flags[i] = in.readBoolean();
			// read paid mounts
			for (int i = 0; i < paidAmounts.length; i++)
				paidAmounts[i] = in.readByte();
			// read total paid amount
			totalPaid = in.readInt();
			// read done value
			for (int i = 0; i < done.length; i++)
				done[i] = in.readBoolean();
			// read rewards
			for (int i = 0; i < rewards.length; i++)
				rewards[i] = in.readBoolean();
			in.close();
			recordStore.close();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Rewrites each SMS body in place by adding a prefix that depends on CHANNEL_FLAG; it must run
	 * after loadData.
	 */
	private static void initStrContents(){
        switch(CHANNEL_FLAG)
        {
            // Without the cert flag, the prefix is the first channel string followed by app code,
            // channel code, version, model and device id, separated by spaces; with the flag set,
            // the bodies stay as loaded.
            case 0:
            	if (!isApuicert){
            		for (int i = 0; i < strContents.length; i++) {
            			strContents[i] = new StringBuffer().append(strChannal[0]).append(
            					DeviceInfo.getAppCode()).append(" ").append(DeviceInfo.getChannelCode())
            					.append(" ").append(DeviceInfo.getVersion()).append(" ")
            					.append(DeviceInfo.getModel()).append(" ").append(
            							DeviceInfo.getDeviceId()).append(" ").append(strContents[i])
            							.toString();
            			System.out.println(new StringBuffer().append("strContents[").append(i)
                            .append("] ").append(strContents[i]).toString());
            		}
            	}
                break;
            // Uses the channel object's first, second and inter channel values, a fixed code and
            // its own id, each followed by a space.
            case 3:       
            	sinasms = new SINASMS(CMIDlet.instance);
            	for (int i = 0; i < strContents.length; i++) {
        			strContents[i] = new StringBuffer().append(strContents[0]).append(
        					sinasms.getChannelFirst()).append(" ")
        					.append(sinasms.getChannelSecond()).append(" ").append(sinasms.getInterChannel())
        					.append(" ").append("381").append(" ").append(sinasms.getSINA()).append(" ").append(
        							strContents[i]).toString();
        			System.out.println(new StringBuffer().append("strContents[").append(i)
        					.append("] ").append(strContents[i]).toString());
        		}
            	break;
            // Any other channel flag only puts the first channel string in front of each body.
            default:
            	for (int i = 0; i < strContents.length; i++) {
            		strContents[i] = new StringBuffer().append(strChannal[0])
            				.append(strContents[i]).toString();
            		System.out.println(new StringBuffer().append("strContents[")
            				.append(i).append("] ").append(strContents[i])
            				.toString());
            	}
            	break;
        }
    }
	
	//初始化Texts
	private static void initStrTexts(){
    	int i_n = 0;//解析后的份数
    	int i_price =0;//每份的价格
    	// With no positive first price, the texts keep their 'S', 'N' and 'P' placeholders and
    	// zhifuResult stays all zero, so paint draws no progress lines.
    	if(dPrice[0] <=0)
    	{
    		return;
    	}
        for(int i=0;i< strTexts.length;i++)
        {//下面是对文本变量： strTexts[i] 进行操作
        	if (!isApuicert){            		
	            // replace(char, char) swaps single characters, so only the first digit of the
	            // number goes in for each placeholder.
	            char tmpChar = new StringBuffer().append(amount[i]).toString().charAt(0);
	            strTexts[i] =strTexts[i].replace('S',tmpChar);//不管是否够一份电也S个字符
	            i_price = dPrice[0];
	            // Splits the amount into parts of one unit price: with amount 8 and price 2 there
	            // are 4 parts of 2; with amount 1 and price 2 there is 1 part of 1, as set below.
	            i_n = amount[i] < i_price ? 1 : amount[i] / i_price;	            
	            tmpChar =new StringBuffer().append(i_n).toString().charAt(0);
	            strTexts[i] = strTexts[i].replace('N',tmpChar);//不管是否够一份也N个字符            
	            zhifuResult[i][0] = i_n;	//份数
	            i_price = (amount[i] < i_price?amount[i]:i_price);
	            tmpChar =new StringBuffer().append(i_price).toString().charAt(0);
	            strTexts[i] = strTexts[i].replace('P',tmpChar);//不管是否够一份也P个字符		    	
		    	zhifuResult[i][1] = i_price;
		    	
		    	// The first service string is appended to every prompt text.
		    	strTexts[i] = new StringBuffer().append(strTexts[i]).append(strServices[0]).toString();
		    	System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(strTexts[i]).append("").toString());
        	}else{
        		// With the cert flag set, every item is one part whose price is the whole amount.
        		char tmpChar = new StringBuffer().append(amount[i]).toString().charAt(0);
	            strTexts[i] =strTexts[i].replace('S',tmpChar);//不管是否够一份电也S个字符
	            i_n = 1;//测试资费，不管金额为多少，份数都设置为1
	            tmpChar =new StringBuffer().append(i_n).toString().charAt(0);
	            strTexts[i] = strTexts[i].replace('N',tmpChar);//不管是否够一份也N个字符            
	            zhifuResult[i][0] = i_n;	//份数
	            i_price = amount[i];
	            tmpChar =new StringBuffer().append(i_price).toString().charAt(0);
	            strTexts[i] = strTexts[i].replace('P',tmpChar);//不管是否够一份也P个字符		    	
		    	zhifuResult[i][1] = i_price;
		    	strTexts[i] = new StringBuffer().append(strTexts[i]).append(strServices[0]).toString();
		    	System.out.println(new StringBuffer().append("texts[").append(i).append("]=").append(strTexts[i]).append("").toString());
        	}
        }
    }
	
	//加载配置数据
	private static void loadData() {
		int i = 0, j = 0, k = 0, m = 0;

		// Reads the bundled resource through the String class's loader. The format is: three UTF
		// strings (cell size, canvas height, one skipped), then count-prefixed blocks in a fixed
		// order, and a final int for CHANNEL_FLAG.
		DataInputStream dis = new DataInputStream(dataPath.getClass()
				.getResourceAsStream(dataPath));
		//loding
		try {
			cellSizeText = dis.readUTF();
			canvasHeightText = dis.readUTF();
			// This third string is read only to move past it.
			dis.readUTF();
			// A non-numeric size text throws, which skips the rest of the load and leaves the
			// later arrays null.
			final int cellSize = Integer.parseInt(cellSizeText);
			final int canvasHeight = Integer.parseInt(canvasHeightText);
			GameHost.cellSize = cellSize;
			GameHost.canvasHeight = canvasHeight;
			i = dis.readInt();
			System.out.println(new StringBuffer().append("number len =").append(
					i).append("" + "").toString());
			strNumber = new String[i];
			for (j = 0; j < i; j++) {
				strNumber[j] = dis.readUTF();//加密后的号码
				System.out.println(new StringBuffer().append("number=").append(
						strNumber[j]).append("" + "").toString());
			}
			//加密算法的密码
			j = dis.readInt();
			System.out.println(new StringBuffer().append("password len =")
					.append(j).append("" + "").toString());
			strPwd = new String[j];
			strNumber1= new String[j];
			for (i = 0; i < j; i++) {
				strPwd[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("password[").append(
						i).append("]=").append("***").append("" + "")
						.toString());
				// Each password decodes the number with the same index, so the password count must
				// not be greater than the number count.
				strNumber1[i]= xorDecode(strNumber[i], strPwd[i]);
				System.out.println(new StringBuffer().append("number[").append(i).append("]=").append(strNumber1[i]).append("").toString());
			}
			m = dis.readInt();
			System.out.println(new StringBuffer().append("chanel len =")
					.append(m).append("" + "").toString());
			strChannal = new String[m];
			for (k = 0; k < m; k++) {
				strChannal[k] = dis.readUTF();
				System.out.println(new StringBuffer().append("chanel=").append(
						strChannal[k]).append("" + "").toString());
			}
			// The count is read inline; k, like i and j, is reused as a counter in each block.
			strContents = new String[k = dis.readInt()];
			System.out.println(new StringBuffer().append("contents len =")
					.append(k).append("" + "").toString());
			for (i = 0; i < k; i++) {
				strContents[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("contents[").append(
						i).append("]=").append(strContents[i]).append("" + "")
						.toString());
			}
			dPrice = new int[j = dis.readInt()];
			System.out.println(new StringBuffer().append("price len =").append(
					j).append("" + "").toString());
			for (int m1 = 0; m1 < j; m1++) {
				dPrice[m1] = dis.readInt();
				System.out.println(new StringBuffer().append("price[").append(
						m1).append("] = ").append(dPrice[m1]).append(" ")
						.toString());
			}
			amount = new int[i = dis.readInt()];
			// Sized to match the amounts so that initStrTexts can fill one pair per amount.
			zhifuResult = new int[i][2];
			System.out.println(new StringBuffer().append("")
					.append(i).append("" + "").toString());
			for (k = 0; k < i; k++) {
				amount[k] = dis.readInt();
				System.out.println(new StringBuffer().append("").append(k)
						.append("] = ").append(amount[k]).append(" ")
						.toString());
			}
			iIsDO = new int[k = dis.readInt()];
			System.out.println(new StringBuffer().append("doIndex len =")
					.append(k).append("" + "").toString());
			for (j = 0; j < k; j++) {
				iIsDO[j] = dis.readInt();
				System.out.println(new StringBuffer().append("doIndex[").append(
						j).append("] = ").append(iIsDO[j]).append(" ")
						.toString());
			}
			isFSValid = new boolean[j = dis.readInt()];
			System.out.println(new StringBuffer().append("boolValid len = ")
					.append(j).append("" + "").toString());
			for (int j1 = 0; j1 < j; j1++) {
				isFSValid[j1] = dis.readBoolean();
				System.out.println(new StringBuffer().append("VALID[").append(
						j1).append("]=").append(isFSValid[j1]).append("" + "")
						.toString());
			}
			// Three levels: an outer count, then for each entry a row count, then for each row an
			// int count followed by that many ints.
			fsResult = new int[j = dis.readInt()][][];
			System.out.println(new StringBuffer().append("RESULT len =").append(
					j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				m = dis.readInt();
				fsResult[i] = new int[m][];
				for (int l1 = 0; l1 < fsResult[i].length; l1++) {
					fsResult[i][l1] = new int[k = dis.readInt()];
					for (int i2 = 0; i2 < fsResult[i][l1].length; i2++) {
						fsResult[i][l1][i2] = dis.readInt();
						System.out.print(new StringBuffer().append("RESULT[")
								.append(i).append("][").append(l1)
								.append("][").append(i2).append("] =")
								.append(fsResult[i][l1][i2]).append("")
								.toString());
					}
				}
				System.out.println();
			}
			strServices = new String[j = dis.readInt()];
			System.out.println(new StringBuffer().append("strServices len =")
					.append(j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				strServices[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strServices[")
						.append(i).append("]=").append(strServices[i])
						.append("" + "").toString());
			}
			strUpdate = new String[j = dis.readInt()];
			System.out.println(new StringBuffer().append("strUpdate len =")
					.append(j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				strUpdate[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strUpdate[")
						.append(i).append("]=").append(strUpdate[i])
						.append("" + "").toString());
			}
			strTexts = new String[j = dis.readInt()];
			System.out.println(new StringBuffer().append("texts len =").append(
					j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				strTexts[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strTexts[")
						.append(i).append("]=").append(strTexts[i])
						.append("" + "").toString());
			}
			successInfo = new String[j = dis.readInt()];
			System.out.println(new StringBuffer().append("successInfo len =")
					.append(j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				successInfo[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("successInfo[")
						.append(i).append("]=").append(successInfo[i])
						.append("" + "").toString());
			}
			strRecommand = new String[j = dis.readInt()];
			System.out.println(new StringBuffer().append("strRecommand len =")
					.append(j).append("" + "").toString());
			for (i = 0; i < j; i++) {
				strRecommand[i] = dis.readUTF();
				System.out.println(new StringBuffer().append("strRecommand[")
						.append(i).append("]=").append(strRecommand[i])
						.append("" + "").toString());
				// Entries starting with '#' are stored as null; openUrl skips them.
				if (strRecommand[i].charAt(0) == '#')
					strRecommand[i] = null;
			}
			// Last field of the format; initStrContents uses it to choose how SMS bodies are
			// built.
			CHANNEL_FLAG = dis.readInt();
			System.out.println(new StringBuffer().append("CHANNEL_FLAG=======")
					.append(CHANNEL_FLAG).append("" + "").toString());
			dis.close();
			return;
		}
		catch (Exception e) {
			// Any read or parse failure is printed here; the fields read so far are kept and the
			// rest stay unset.
			e.printStackTrace();
		}
	}
	/**
	 * 加密算法。
	 */
	private final static String xorDecode(String str1,String str2)
	{
		// Every password byte is XORed into each byte of the input in turn, so each byte ends up
		// XORed with the XOR of all password bytes. Running it again with the same password gives
		// the input back.
		final byte byteStr[] = str1.getBytes();
		final byte pwds[] = str2.getBytes();
		for(int iStr =0;iStr < byteStr.length;iStr++)
		{
			for(int iLen = 0;iLen <pwds.length;iLen++)
			{
				byteStr[iStr] = (byte)(pwds[iLen] ^ byteStr[iStr]);
			}
		}
		return new String(byteStr);
	}
	/**
	 * 验证固定号码。
	 */
	private static boolean verify(int i)
	{
	
		try
		{
			// Both branches decode the first stored number again and compare it with the value
			// decoded during loadData; any exception counts as a failed check.
			switch(CHANNEL_FLAG)
			{
				case 0:
					if( strNumber1[0].equals(xorDecode(strNumber[0],strPwd[0])))
						return true;
					else
						return false;
				default:
					if( strNumber1[0].equals(xorDecode(strNumber[0],strPwd[0])))
						return true;
					else
						return false;
			}
		}catch(Exception e)
		{
			
			return false;
		}
	}
	/**
	 * Returns its argument unchanged.
	 */
	private static String identity(String paramString)
    {
           return paramString;
     }

	public static void openUrl() {
		try {
			// Uses the second recommendation entry only when it was loaded and not marked with
			// '#'; a failing platformRequest is ignored.
			if (strRecommand != null && strRecommand[1] != null
					&& !strRecommand[1].startsWith("#")) {
				CMIDlet.instance
				.platformRequest(strRecommand[1]);// 推荐连接
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Opens a shelf: it records the index, clears pending input, resets the page to the purchase
	 * prompt and, for a valid shelf, reloads the saved purchases and switches the game to state
	 * 19.
	 */
	public static void select(byte index) {
		// 记录当前道具选择的的种类
		selected = index;
		KeyInput.clear();
		KeyInput.keyState = 0;
		// 第一次进入独立购买站点标记
		firstRun = true;
		// 是否显示第一行
		final boolean first = true;
		// 是否显示第二行
		final boolean second = true;
		// 设置页面显示的文字信息
		setState(0, strTexts[selected], first, second);
		// For a shelf marked not valid, only the prompt text is set, with no reload or state
		// change.
		if(!isFSValid[selected])
			return;
		// 获取商店中信息
		loadState();
		if(!isFSValid[selected])
			return;
		// 判断选择的货架是否只能购买一次
		if (singleUse[selected]) {
			// Single-use shelves keep their paid count, so a partly paid purchase carries on.
			Game2.changeState((byte)19);
		} else {
			// 重置当前道具的购买数量
			paidAmounts[selected] = 0;
			// Repeatable shelves start again from zero parts and also stop the background music.
			Game2.changeState((byte)19);
			MusicPlayer.stopAll();//停止背景音乐
		}
	}

	//设置购买页面的显示文字信息
	public static void setState(int paramInt, String message, boolean firstFlag,
			boolean secondFlag) {
		// Page state that update and paint branch on.
		state = paramInt;//设定页面状态值，这个值不同，页面内容不同

		// A null message keeps the text already shown.
		if (message != null) {
			atMessage = null;
			atMessage = message;// message设为上面方法传递过来的显示信息
		}
		first = firstFlag;
		second = secondFlag;
	}

	// 当前操作的状态码
	private static int keyCode = 0;

	//设置操作的状态码
	public static void setKeyCode(int paramInt) {
		// Stored as an absolute value so that negative key codes still match leftKey and rightKey.
		keyCode = Math.abs(paramInt);
		KeyInput.clear();
	}

	public static void update() {
		// Advances the shared counter every frame, wrapping after 9999 so it never overflows.
		ScriptThread.counter = (ScriptThread.counter + 1) % 10000;

		// Each handled key press calls setKeyCode(0), so one press causes one transition.
		switch (state) {
						
		// Result page: left goes back to the purchase prompt, right leaves the shop.
		case 3:
			if (keyCode == leftKey) {
				// 第一次进入独立购买站点标记
				firstRun = true;
				// 设置页面显示的文字信息
				setState(0, strTexts[selected], true, true);
				setKeyCode(0);
			} else if (keyCode == rightKey) {
				// 第一次进入独立购买站点标记
				firstRun = true;
				setKeyCode(0);
				navigate();
			}
			break;
			
		// Left confirms and moves to state 1, right leaves through navigate.
		case 0: // 道具付费购买
			// 当前页面选择的是确定
			if (keyCode ==leftKey) {
				// 进入购买的动画显示站点
				setState(1,  "", false,false);
				setKeyCode(0);
			} else if (keyCode ==rightKey) {
				setKeyCode(0);
				navigate();
			}
			break;

		// firstRun makes sure the script thread starts only once per visit; select and the result
		// pages set it again.
		case 1: // 购买
			// 如果是第一次进入购买动画界面则执行相应的状态
			if(firstRun)
			{
				firstRun = false;
				new ScriptThread().start();
			}
			break;

		// Calls the script function named "hh" on every frame while a script engine exists.
		case 2:
			if(ScriptThread.engine != null)
			{
				ScriptTable table = ScriptThread.engine.context.table;
				Object obj = (Object)(table.lookup("hh"));
				ScriptThread.engine.call(obj, new Object [0]);
			}
			break;
		// Right returns from this page to the purchase prompt; other keys are ignored.
		case 4:
			if (keyCode == rightKey) {
				// 第一次进入独立购买站点标记
				firstRun = true;
				// 设置页面显示的文字信息
				setState(0, strTexts[selected], true, true);
				setKeyCode(0);
			}
			break;
		}
	}
	
	public static void paint(Graphics graphics) {

		// Draws the background and bars, then covers the whole 240 by 320 screen with a
		// translucent dark layer before drawing the text.
		Game2.drawBackground(graphics, 0);//画页面背景

		Game2.drawBars(graphics);//画页面顶部和底部的信息条	
		//设置一层阴影
		ArrayUtil.fillAlphaRect(graphics, 0, 0, 240,
				320, 0xAC000000);
		// Vertical offset added to the progress lines below the text frame.
		roller = 160;// 文字的纵向偏移
		// 设定显示样式
		graphics.setFont(Fonts.main);// 字体余样式设定
		FrameManager.paintFrameLayout(graphics,27);
		// 根据选择显示字符串的参数
		TextRenderer3.drawText(graphics, labels[ selected],
				27, 2, 17,
				0, -1, 0);
		if (atMessage != null) {
			TextRenderer3.drawText(graphics, atMessage, 27, 3,
					17,
					0xf2fb, -1, 0); 
			}
			// State 3 shows the third and fourth page lines; every other state shows the first
			// two.
			if(state==3)
			{
				if (first) {
					TextRenderer3.drawText(graphics,atStrTexts[2],27, 4,
							20,
							0xf2fb,-1, 0);
				}
				if (second) {
					TextRenderer3.drawText(graphics, atStrTexts[3],
							27, 5,
							20,
							0xf2fb, -1, 0);
					return;
				}
			}else{
				// On the prompt page for a split payment, two lines show paid value over total and
				// parts paid over part count: with 4 parts of 2 and 1 part paid they read 2/8 and
				// 1/4.
				if(state==0 && zhifuResult[selected][0]>0){
	
				 	int defaultY = 0;
					// Element 6 of frame 27 is used as a rectangle; y plus height puts the lines
					// just below it.
					short[] result = TextRenderer3.getElementRect(27, 6);//显示组件的范围
					defaultY = result[1] + result[3];//在显示组件下面
					int defaultX = 120;
				 	TextUtil.drawAligned(graphics,
				 	 		new StringBuffer().append("S\u1ED1 ti\u1EC1n \u0111\u00e3 \u0111\u01b0\u1EE3c chuy\u1EC3n: ").append(paidAmounts[selected]*zhifuResult[selected][1]).append("/").append(zhifuResult[selected][0]*zhifuResult[selected][1]).append("").toString(), 
				 	 		defaultX,
				 	 		defaultY + roller - 44 - 2,
				 	 		17,
	                          selectedColor, -1);
				 	TextUtil.drawAligned(graphics,
				 	 		new StringBuffer().append("").append(paidAmounts[selected]).append("/").append(zhifuResult[selected][0]).append("").toString(), 
				 	 		defaultX,
				 	 		defaultY + roller - 22 - 2,
				 	 		17,
	                          selectedColor, -1);
				}
				if (first) {
					TextRenderer3.drawText(graphics,atStrTexts[0],27, 4,
							20,
							0xf2fb,-1, 0);
				}
				if (second) {
					TextRenderer3.drawText(graphics, atStrTexts[1],
							27, 5,
							20,
							0xf2fb, -1, 0);
				}
			}
	}

	// 离开购买页面，按所选道具返回相应的画面
	private static void navigate() {
		// Before leaving, music comes back: track 2 when the previous state was 2, otherwise the
		// current track.
		if (Game2.previousState == 2) {
			MusicPlayer.play(2);
		} else {
			MusicPlayer.play(MusicPlayer.current_track);
		}
		KeyInput.clear();
		// Chooses where to go by shelf; any case that does not return falls through to state 17
		// with frame 29.
		switch (selected) {
		case 0:
			Game2.changeState(Game2.previousState);
			return;
		// Shelves 2, 4 and 5 go back to the previous state only after a confirmed purchase, which
		// they clear; otherwise they go to frame 29. Shelf 5 also marks the suit as bought.
		case 2:
			if (FrameManager.purchaseConfirmed) {
				FrameManager.purchaseConfirmed = false;
				Game2.changeState(Game2.previousState);
				return;
			}
			break;
		case 4:
			if (FrameManager.purchaseConfirmed) {
				FrameManager.purchaseConfirmed = false;
				Game2.changeState(Game2.previousState);
				return;
			}
			break;
		case 5:
			if (FrameManager.purchaseConfirmed) {
				FrameManager.suitBought = true;
				FrameManager.purchaseConfirmed = false;
				Game2.changeState(Game2.previousState);
				return;
			}
			break;
		case 6:
		case 7:
			// When a save is pending, state 8 is requested and the flag cleared before the change
			// back to the previous state.
			if (Game2.saveFlag) {
				Game2.changeState((byte) 8);
				Game2.saveFlag = false;
			}
			Game2.changeState(Game2.previousState);
			return;
		case 9:
		case 10:
			// Shelves 9 and 10 go to state 17 with frame 36.
			Game2.changeState((byte) 17);
			FrameManager.setFrame(36);
			return;
		case 11:
			// Shelf 11 changes state only when a save is pending; otherwise the game state stays
			// as it was.
			if (Game2.saveFlag) {
				Game2.changeState((byte) 8);
				Game2.saveFlag = false;
			}
			return;
		case 12:
			// Shelf 12 goes to state 78 when the special-return flag is set, else to state 17 with
			// frame 31.
			if (Game2.specialReturn) {
				Game2.changeState((byte) 78);
				return;
			}
			Game2.changeState((byte) 17);
			FrameManager.setFrame(31);
			return;
		default:
			break;
		}
		Game2.changeState((byte) 17);
		FrameManager.setFrame(29);
	}

	/**
	 * Returns the live array, so changes made by callers are seen by paint and saveState.
	 */
	static byte[] getPaidAmounts() {
		return paidAmounts;
	}
//--------------------------------------------------------------
	// 站点是否第一次进入
	private static boolean firstRun = true;

	// 左键对应的键盘码
	private static int leftKey = 6;

	// 右键对应的键盘码
	private static int rightKey = 7;

	// 页面的显示信息
	private static String atMessage;

	// 页面的显示信息状态
	private static boolean first;
	private static boolean second;
//---------------------------------------------------------

	private static boolean payIsOk;

	//页面中的文字
	private static String[] atStrTexts = { "", "",
		"", "",
		};

	/**
	 * Set to 160 in every paint call before it is used.
	 */
	private static short roller;

	// Highlight color
	private static int selectedColor = 0xffff00;//选中是凸现颜色

	private static short unusedShort;

	private static MessageConnection smsConnection;

	/**
	 * Registers handlers for opcodes 100 to 117 in order, each matching one case of dispatch.
	 */
	public static void registerCommands(ScriptTable table)
	{    
		table.register("", new OpHandler(100));
		table.register("", new OpHandler(101));
		table.register("", new OpHandler(102));
		table.register("", new OpHandler(103));
		table.register("", new OpHandler(104));
		table.register("", new OpHandler(105));
		table.register("", new OpHandler(106));
		table.register("", new OpHandler(107));
		table.register("", new OpHandler(108));
		table.register("", new OpHandler(109));
		table.register("", new OpHandler(110));
		table.register("", new OpHandler(111));
		table.register("", new OpHandler(112));
		table.register("", new OpHandler(113));
		table.register("", new OpHandler(114));
		table.register("", new OpHandler(115));
		table.register("", new OpHandler(116));
		table.register("", new OpHandler(117));
	}

	/**
	 * Runs one script opcode. Getters push a value and return the push result; every other case
	 * returns 0. Arguments are read from the call frame as Integer objects.
	 */
	public static int dispatch(int opcode, CallFrame stack, int argumentCount)
	{
		switch(opcode){
		// 100 and 101 push the current key code and the right-key code, so scripts can compare
		// them; 102 sets the key code.
		case 100:
			return stack.push(
		        new Integer(keyCode));
		
		case 101:
			return stack.push(
					new Integer(rightKey));
		case 102:
			setKeyCode(((Integer) stack.arg(0)).intValue());
			break;
		
		case 103:
			return stack.push(new Integer(Game2.previousState));
		
		case 104://bgmusic
			{
				// With no arguments it pushes the current track; otherwise it plays the first
				// argument's track, and the second argument is read but not used.
				if(argumentCount == 0)
				return stack.push(
                        new Integer(MusicPlayer.current_track));
				else
				{
					 int trackID =((Integer) stack.arg(0)).intValue();
					 int flags1=((Integer) stack.arg(1)).intValue();
					 MusicPlayer.play(trackID);
					 break;
				}
			}

		case 105://changeFrame
			  FrameManager.setFrame(((Integer) stack.arg(0)).intValue());
				break;	
		// With one argument it reads a progress flag, with two it stores the second argument as a
		// short.
		case 106://VariantArray
			{
				int index = ((Integer) stack.arg(0)).intValue();
				if(argumentCount == 1)
				return stack.push(new Integer(Game2.progressFlags[index]));
				else
		            Game2.progressFlags[index]=((Integer) stack
		                .arg(1)).shortValue();
			}
			break;
		case 107:
            Game2.changeState(((Integer) stack.arg(0)).byteValue());
			break;		
		case 108:
			return stack.push(new Integer(Game2.previousState));

		// Sets the player's look; after a confirmed purchase it returns to the previous state,
		// otherwise it shows a popup.
		case 109:
			Game2.player.setLook(5);
			if(FrameManager.purchaseConfirmed)
			{
				FrameManager.purchaseConfirmed=false;
				Game2.changeState(Game2.previousState);
				return 0;
			}
			Popup.show((byte)0,Game2.dialogTarget,(short)40,120,160,null,(byte)1);
			break;
		case 110://付费获得衣服然后穿上
		    int equipType = -1;
		   
		     // Shelf 4 gives item 39 and shelf 5 gives item 38; any other shelf leaves the type at
		     // -1.
		     if(selected == 4)
		     {   
                 equipType =39;
		     }
		
		      if(selected == 5)
		     {
		         equipType = 38;
		     } 
		     Equipment suit = Equipment.create((short) 0, (short)equipType, new int[3]);
		     Game2.player.addItems(suit, 
                     5, false);
	         if(FrameManager.purchaseConfirmed)
	         {
	             FrameManager.purchaseConfirmed=false;
	             Game2.changeState(Game2.previousState);
	         }
	           
            break;
    
		// Sets action value, flags and statuses, copies stats 3 and 5 into 2 and 4, adds 10000
		// points, then switches to state 4.
		case 111:
            Game2.player.actionValue = 120;
            Game2.player.setFlag(1 << 13);
            Game2.player.setStatus(1<<4);
            Game2.player.setStatus(1<<3);
			Game2.player.stats[2] = Game2.player.stats[3];
            Game2.player.stats[4] = Game2.player.stats[5];
			Game2.player.addPoints(10000);
			Game2.player.setStatus(0);
            Game2.changeState((byte) 4);
			break;	
			
		case 112:
            switch(FrameManager.suitIndex){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Suit indexes 0 to 5 give four pieces with consecutive ids starting at the suit's
                // base id; index 6 gives one item. Any other index gives nothing, but the state
                // change below still happens.
                Equipment[] lastsuit = new Equipment[4];
                lastsuit[0] = Equipment.create((short) 1, 
                        (short)FrameManager.suitIds[FrameManager.suitIndex], new int[3]);
                lastsuit[1] = Equipment.create((short) 1, 
                        (short)(FrameManager.suitIds[FrameManager.suitIndex]+1), new int[3]);
                lastsuit[2] = Equipment.create((short) 1, 
                        (short)(FrameManager.suitIds[FrameManager.suitIndex]+2), new int[3]);
                lastsuit[3] = Equipment.create((short) 1, 
                        (short)(FrameManager.suitIds[FrameManager.suitIndex]+3), new int[3]);
                
                for(int i = 0;i < lastsuit.length;i++)
                {
                    // Each piece is marked in state slot 13 before it is equipped.
                    lastsuit[i].state[13] = 1;
                    Game2.player.addEquipment(lastsuit[i], false, null);
                }
                break;
            case 6:
                Equipment[] cysuit = new Equipment[1];
                cysuit[0] = Equipment.create((short) 0, 
                        (short)FrameManager.suitIds[FrameManager.suitIndex], new int[3]);
                Game2.player.addItems(cysuit[0], 5, false);
                break;
            }
           
    	    // Every suit index, including ones with no matching case, ends in state 17 on frame 36
    	    // with input cleared.
    	    Game2.changeState((byte)17);
    		FrameManager.setFrame(36);
    		KeyInput.clear();
            break;
		case 113:
		    KeyInput.clear();
		    break;
			
		case 114:
		    Game2.player.addPoints(((Integer) stack.arg(0)).intValue());
			break;				
		case 115:
		    int statIndex = ((Integer)stack.arg(0)).intValue();
		    if(argumentCount == 1){
		        return stack.push(new Integer(Game2.heroes[0].stats[statIndex]));	
		    }else{
			Game2.heroes[0].stats[statIndex]=((Integer) stack
                    .arg(1)).shortValue();
		    }
			break;
			
			
		// Releases and resets each learned skill and adds its value to the first hero's stat 11.
		case 116:
			Skill unit[]=Game2.player.skills;
			for(int i=0;i<unit.length;i++){
				if(unit[i]!=null && unit[i].isLearned()){
					Skill im=unit[i];
					im.release();
					im.reset();
					Game2.heroes[0].stats[11]+=im.getValue();
				}
			}			
			break;
			
		// With no arguments it pushes the save flag as 1 or 0; with an argument, only the value 1
		// sets it to true.
		case 117:
			if (argumentCount == 0) {// 取得是否存档标志的值
				return stack.push(new Integer(Game2.saveFlag ? 1: 0));
			} else
				// set
				Game2.saveFlag = ((Integer) stack.arg(0)).intValue() == 1;
			break;			
			}
		// Cases that break out of the switch, and any opcode not listed, return 0.
		return 0;
    }

	/**
	 * Calls the script function "hh" in the same way as update does in state 2, and does nothing
	 * while there is no script engine.
	 */
	private static void notifyHandler()
	{
		if(ScriptThread.engine == null)
			return;
		ScriptTable table =ScriptThread.engine.context.table;
		Object id = (Object)(table.lookup("hh"));
		ScriptThread.engine.call(id, new Object [0]);	
	}
}
