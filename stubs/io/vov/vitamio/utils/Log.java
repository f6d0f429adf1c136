package io.vov.vitamio.utils;

/**
 * Stand-in for the Vitamio library's Log: writes to android's log.
 */
public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
