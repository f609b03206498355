/*
 * Wraps a DataOutputStream and reverses the byte order of each short, int and long before writing.
 * char, float and double are routed through those. Single bytes, booleans, writeBytes and writeUTF
 * pass through unchanged, and writeChars writes char by char via writeShort.
 */
package com.tech.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * DataOutput that writes multi-byte numbers little-endian, as the panel's records expect.
 */
public class ReverseDataOutput implements DataOutput {
	private DataOutputStream m_out;

	public ReverseDataOutput(DataOutputStream out) {
		m_out = out;
	}

	public void write(int b) throws IOException {
		m_out.write(b);
	}

	public void write(byte[] b) throws IOException {
		m_out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		m_out.write(b, off, len);
	}

	public void writeBoolean(boolean v) throws IOException {
		m_out.writeBoolean(v);
	}

	public void writeByte(int v) throws IOException {
		m_out.writeByte(v);
	}

	public void writeShort(int v) throws IOException {
		// Example: 0x1234 is written as the byte 0x34, then 0x12.
		m_out.writeShort(Short.reverseBytes((short) v));
	}

	public void writeChar(int v) throws IOException {
		writeShort(v);
	}

	public void writeInt(int v) throws IOException {
		m_out.writeInt(Integer.reverseBytes(v));
	}

	public void writeLong(long v) throws IOException {
		m_out.writeLong(Long.reverseBytes(v));
	}

	public void writeFloat(float v) throws IOException {
		// The float's bits are taken as an int, so they also come out little-endian.
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) throws IOException {
		m_out.writeBytes(s);
	}

	public void writeChars(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			writeChar(s.charAt(i));
		}
	}

	public void writeUTF(String s) throws IOException {
		// The length prefix comes from DataOutputStream itself, so it stays big-endian, unlike
		// this class's number writes.
		m_out.writeUTF(s);
	}
}
