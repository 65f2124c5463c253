/*
 * Builds a transaction id from a TID, a formatted date and a random number, and keeps it in a
 * static field. The static field is shared by every instance and caller, so each call to
 * get32BitUniqueNum replaces the id read through getUNQID_TRAN.
 */
package ALDEREN;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

//ALDEREN API
public class HEADER_PARAM {

	static String UUID;
	static String INSTITUTE;
	static String SDK_VERSION;
	static String UNQID_TRAN;
	
	public static String getUNQID_TRAN() {
		return UNQID_TRAN;
	}

	public static void setUNQID_TRAN(String UNQID_TRAN) {
		HEADER_PARAM.UNQID_TRAN = UNQID_TRAN;
	}

	public void get32BitUniqueNum(String TID) {
		String uniqueNum = "";
		DateFormat dateFormat = new SimpleDateFormat("");
		Date date1 = new Date();
		// nextInt(9000000) yields 0 to 8999999, so adding 1000000 gives a seven-digit number from
		// 1000000 to 9999999.
		int i = new Random().nextInt(9000000) + 1000000;
		uniqueNum += TID;
		uniqueNum += dateFormat.format(date1);
		uniqueNum += Integer.toString(i);
		setUNQID_TRAN(uniqueNum);
	}
}
