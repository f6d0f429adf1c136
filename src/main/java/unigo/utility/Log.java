package unigo.utility;

public class Log {
	/**
	 * Writes to android's log: level 1 is an error, any other level information.
	 */
	public static void write(int level, String tag, String msg, String extra) {
		String text = msg + " " + extra;
		if (level == 1) {
			android.util.Log.e(tag, text);
		} else {
			android.util.Log.i(tag, text);
		}
	}
}
