/*
 * Base64 encoding and decoding of the byte arrays that AbstractDao stores as preference strings,
 * handed on to the platform's android.util.Base64 without line breaks.
 */
package com.obronia.wifijumper.bean;

import android.util.Base64;

public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
