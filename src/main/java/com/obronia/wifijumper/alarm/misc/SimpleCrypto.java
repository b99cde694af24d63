/*
 * Decrypts a value that was stored encrypted in the preferences: hex-encoded AES, with the key
 * taken from the SHA-256 digest of the seed.
 */
package com.obronia.wifijumper.alarm.misc;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {

	public static String decrypt(String seed, String encrypted) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		byte[] data = new byte[encrypted.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
