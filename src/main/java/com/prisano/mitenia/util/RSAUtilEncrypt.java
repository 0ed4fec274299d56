package com.prisano.mitenia.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts with the server's RSA public key: Base64 of an X.509 SubjectPublicKeyInfo, as
 * get_temporary_id and the login reply (RPUK) deliver it. PKCS#1 v1.5 padding, in blocks of
 * keySize/8 - 11 bytes whose cipher blocks are concatenated.
 */
public class RSAUtilEncrypt {

	private PublicKey publicKey;
	private int keySize;

	/**
	 * A key that cannot be read leaves the encrypter without a key; RSAEncrypt then throws.
	 */
	public RSAUtilEncrypt(int keySize, String publicKey) {
		this.keySize = keySize;
		try {
			// Malformed Base64 or an unreadable key is caught below and leaves publicKey null.
			byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
			this.publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] RSAEncrypt(byte[] plain) throws Exception {
		if (publicKey == null) {
			throw new IllegalStateException("no public key");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// PKCS#1 v1.5 takes 11 bytes of padding per block. keySize must match the key, e.g. 1024
		// gives 117-byte blocks that each encrypt to 128 bytes.
		int block = keySize / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 200 bytes give two blocks and 256 bytes out; empty input gives empty output.
		for (int i = 0; i < plain.length; i += block) {
			out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
		}
		return out.toByteArray();
	}

	public static String encryptBASE64(byte[] data) {
		// DEFAULT breaks lines every 76 characters and ends with a newline.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
