/*
 * Static helpers that forward to android.util.Log with a tag naming the calling class.
 */
package com.tech.util;

import android.util.Log;

/**
 * Logs under the tag "prefix_CallerClass".
 */
public class LogUtil {
	private static String m_strTagPrefix = "";

	public static void setCustomTagPrefix(String prefix) {
		m_strTagPrefix = prefix;
	}

	public static void d(String msg) {
		// Concatenating with "" logs a null msg as "null".
		Log.d(tag(), "" + msg);
	}

	public static void e(String msg) {
		Log.e(tag(), "" + msg);
	}

	public static void i(String msg) {
		Log.i(tag(), "" + msg);
	}

	private static String tag() {
		// Index 2 skips tag() and d/e/i, so the class is right only when called through those
		// methods.
		String name = new Throwable().getStackTrace()[2].getClassName();
		return m_strTagPrefix + "_" + name.substring(name.lastIndexOf('.') + 1);
	}
}
