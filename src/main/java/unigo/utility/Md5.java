/*
 * Gives the text's digest as hex through YYFX, or "" when the digest algorithm is unavailable.
 */
package unigo.utility;

import com.briretor.yyfx.YYFX;

import java.security.NoSuchAlgorithmException;

public class Md5 {
	/**
	 * Lowercase hex MD5 of the text.
	 */
	public static String getMd5(String s) {
		try {
			return YYFX.hexString(YYFX.eccrypt(s));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
