package com.util;

import org.apache.http.conn.util.InetAddressUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text checks and conversions for values typed by the user or sent by the panel.
 */
public class StringUtil {
	public static boolean isIp(String s) {
		return s != null && InetAddressUtils.isIPv4Address(s);
	}

	public static boolean isRegNumLen(String s, int minLen, int maxLen) {
		// [0-9]* also matches the empty string, which passes when minLen is 0. The length is
		// counted in chars.
		return s != null && s.matches("[0-9]*") && s.length() >= minLen && s.length() <= maxLen;
	}

	public static boolean isRegNumVal(String s, int min, int max) {
		try {
			// A leading sign is accepted, so "+5" passes when in range. Null throws
			// NumberFormatException here and gives false.
			int v = Integer.parseInt(s);
			return v >= min && v <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A wireless device code is 9 digits.
	 */
	public static boolean isWirelessCodeCorrect(String s) {
		return s != null && s.matches("[0-9]{9}");
	}

	/**
	 * Turns the panel's short names into local captions: a value found in shortNames gives the
	 * caption at the same index, any other value is kept.
	 */
	public static List<String> matchLocalStr(List<String> list, String[] shortNames, String[] names) {
		List<String> result = new ArrayList<String>();
		for (String s : list) {
			int i = 0;
			// The first equal short name wins. A null entry in shortNames throws.
			while (i < shortNames.length && !shortNames[i].equals(s)) {
				i++;
			}
			// A match whose index is beyond names keeps the original value.
			result.add(i < shortNames.length && i < names.length ? names[i] : s);
		}
		return result;
	}

	/**
	 * Decodes hex-coded text ("C4E3" -> bytes C4 E3) in the given charset, up to the first NUL.
	 * Text that is not hex comes back unchanged.
	 */
	public static String HexStringToFormatCode(String hex, String charset) {
		if (hex == null) {
			return "";
		}
		try {
			// An odd last character is dropped, so "C4E3F" decodes only C4 E3.
			byte[] b = new byte[hex.length() / 2];
			int n = 0;
			for (; n < b.length; n++) {
				b[n] = (byte) Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16);
				// n stops before the NUL, so the NUL and anything after it are left out.
				if (b[n] == 0) {
					break;
				}
			}
			return new String(b, 0, n, charset);
		} catch (Exception e) {
			return hex;
		}
	}

	/**
	 * Panel time "yyyy.MM.dd.HH.mm.ss" -> "yyyy-MM-dd HH:mm:ss"; other text is kept.
	 */
	public static String formatDateTime(String s) {
		if (s == null || !s.matches("\\d{4}(\\.\\d{2}){5}")) {
			return s;
		}
		// Characters 0 to 9 are the date and 11 onward the time. The dot at 10 becomes the space.
		return s.substring(0, 10).replace('.', '-') + " " + s.substring(11).replace('.', ':');
	}
}
