/*
 * Decrypts Base64-encoded AES text into a UTF-8 string through a lazily created singleton. decrypt
 * builds a fresh Cipher on every call and throws on bad Base64, bad padding or a wrong key.
 */
package com.belmedor.zhengzhouxing.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 实时车辆报文(url_WaitBusLine)的解密：AES(ECB, PKCS5Padding)，报文为 Base64 文本。
 */
public class AESOperator {
	// 密钥：取前 16 字节
	private static final String KEY = "AES_KEY_PLACEHOLDER";

	private static AESOperator instance;

	private AESOperator() {
	}

	public static synchronized AESOperator getInstance() {
		if (instance == null) {
			instance = new AESOperator();
		}
		return instance;
	}

	public String decrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Arrays.copyOf cuts the key bytes to 16, or zero-pads them if shorter, which gives a
		// 128-bit AES key.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes("UTF-8"), 16), "AES"));
		return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), "UTF-8");
	}
}
