package com.cytavex.tools.security.utils;

import java.io.IOException;

/**
 * Base64 with the standard alphabet and padding, over android.util.Base64.
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * Encodes without line breaks.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes, ignoring white space such as the line breaks of XML text.
	 *
	 * @throws IOException when s is not valid Base64
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s.trim(), android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("invalid Base64 data: " + e.getMessage());
		}
	}
}
