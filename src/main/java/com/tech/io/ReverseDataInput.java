package com.tech.io;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reader of the panel's binary records; only what the callers use.
 */
public class ReverseDataInput {
	private DataInputStream m_in;

	public ReverseDataInput(DataInputStream in) {
		m_in = in;
	}

	/**
	 * Blocks until b is full and throws EOFException if the stream ends first.
	 */
	public void readFully(byte[] b) throws IOException {
		m_in.readFully(b);
	}
}
