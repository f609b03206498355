package com.util;

import com.tech.io.ReverseDataInput;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Fixed-size, NUL-padded string fields of the binary records.
 */
public class StreamUtil {
	public static void writeString(DataOutput out, String s, int size) throws IOException {
		write(out, s, size, "GBK");
	}

	public static void writeString8859(DataOutput out, String s, int size) throws IOException {
		write(out, s, size, "ISO-8859-1");
	}

	/**
	 * Reads exactly size bytes and decodes them as GBK up to the first NUL.
	 */
	public static String readStringGbk(ReverseDataInput in, int size) throws IOException {
		byte[] b = new byte[size];
		in.readFully(b);
		int n = 0;
		// A field with no NUL decodes all size bytes as text.
		while (n < size && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, "GBK");
	}

	// The text is cut to size - 1 bytes so the field always ends with a NUL.
	private static void write(DataOutput out, String s, int size, String charset) throws IOException {
		byte[] b = new byte[size];
		if (s != null) {
			byte[] src = s.getBytes(charset);
			// At most size - 1 bytes are copied and the rest of b stays 0, so size 8 keeps 7
			// bytes. A size below 1 makes the copy length negative and throws.
			System.arraycopy(src, 0, b, 0, Math.min(src.length, size - 1));
		}
		// Always exactly size bytes, so a null string gives an all-NUL field.
		out.write(b);
	}
}
