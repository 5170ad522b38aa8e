package com.torleno.commonandroid.util;

/**
 * Base64 text for the cryptor, handed on to the platform's Base64.
 */
public class Base64 {

	public static class DecoderException extends Exception {
		public DecoderException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws DecoderException {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new DecoderException("bad base64 text", e);
		}
	}
}
