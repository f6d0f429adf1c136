package io.vov.vitamio;

/**
 * Stand-in for the Vitamio library's R: only the icon that ActivityHtml's download dialog shows,
 * which is the app's own ic_launcher.
 */
public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f02001e;
	}
}
