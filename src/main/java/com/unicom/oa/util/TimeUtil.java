/*
 * Formats the current date in the default time zone as yyyy-MM-dd.
 */
package com.unicom.oa.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getCurrentDateNormal() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
