/*
 * DES helpers with ECB mode, PKCS5 padding and the class's fixed 8-byte key. Each call builds a
 * new Cipher, so no cipher state is shared between calls or threads. encrypt takes raw bytes,
 * while decrypt returns a UTF-8 string.
 */
package com.drariren.me.news.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务端通信及本地存储用的加密工具
 */
public class TMStringUtils {

	/** DES密钥(8字节)，服务端使用同一密钥 */
	private static final byte[] DES_KEY = "drariren".getBytes();

	public static class DES {
		private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

		/**
		 * Failures come out unchecked as IllegalStateException; WebActivity.getParamsUrl catches
		 * Exception around this call.
		 */
		public static byte[] encrypt(byte[] data) {
			try {
				return cipher(Cipher.ENCRYPT_MODE).doFinal(data);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		/** 解密失败(密文损坏或密钥不符)时抛出IOException */
		public static String decrypt(byte[] data) throws IOException {
			try {
				// The decrypted bytes are decoded as UTF-8.
				return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}

		private static Cipher cipher(int mode) throws GeneralSecurityException {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(DES_KEY, "DES"));
			return cipher;
		}
	}
}
