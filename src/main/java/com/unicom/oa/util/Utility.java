package com.unicom.oa.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utility {
	/** The server address the app loads, from the saved httpMain. */
	public static String iURL = "";

	/**
	 * Copies a file of the app's assets to dstPath.
	 */
	public static void CopyFileFromAssets(Context context, String asset, String dstPath) {
		try {
			InputStream in = context.getAssets().open(asset);
			OutputStream out = new FileOutputStream(dstPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
