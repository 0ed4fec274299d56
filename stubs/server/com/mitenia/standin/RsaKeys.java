// Helper of the stand-in backend (StandInServer): the backend's RSA key table. Every key id (temporary ids from
// initialization_api.php and each user's permanent rsaid) maps to an RSA-1024 key pair; the public half goes to
// the app as base64 X.509 SubjectPublicKeyInfo, and the server decrypts what the app's RSAUtilEncrypt sends
// (RSA/ECB/PKCS1Padding in 117-byte blocks, base64 with line breaks), tolerating raw (NoPadding) blocks too.
package com.mitenia.standin;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaKeys {
	public static class Entry {
		public final String id;
		public final PrivateKey privateKey;
		/** Base64 X.509 SubjectPublicKeyInfo, no line breaks. */
		public final String publicKey;
		public final long created;
		/** uid of the user the key belongs to, or null for a temporary key. */
		public volatile String owner;

		Entry(String id, PrivateKey privateKey, String publicKey, String owner) {
			this.id = id;
			this.privateKey = privateKey;
			this.publicKey = publicKey;
			this.owner = owner;
			this.created = System.currentTimeMillis();
		}
	}

	private static final String ALNUM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private final Map<String, Entry> keys = new HashMap<String, Entry>();
	private final SecureRandom random = new SecureRandom();
	private int seq;

	/** A new key pair under a new id: prefix + sequence + random letters, at most 16 characters. */
	public Entry create(String prefix, String owner) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024, random);
			KeyPair kp = g.generateKeyPair();
			String pub = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
			synchronized (this) {
				String id;
				do {
					StringBuilder sb = new StringBuilder(prefix).append(++seq);
					while (sb.length() < 12) {
						sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
					}
					id = sb.length() > 16 ? sb.substring(0, 16) : sb.toString();
				} while (keys.containsKey(id));
				Entry e = new Entry(id, kp.getPrivate(), pub, owner);
				keys.put(id, e);
				return e;
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized Entry get(String id) {
		return id == null ? null : keys.get(id.trim());
	}

	/** Decrypts with the key named by id; throws when the id is unknown or the text does not decrypt. */
	public String decrypt(String id, String base64) throws GeneralSecurityException {
		Entry e = get(id);
		if (e == null) {
			throw new GeneralSecurityException("unknown key id " + id);
		}
		return decrypt(e.privateKey, base64);
	}

	/**
	 * Whitespace removed (a space is read as a '+' lost to form decoding), base64, blocks of the modulus size,
	 * each PKCS#1 v1.5 or else raw RSA with its leading zero bytes stripped, concatenated, strict UTF-8.
	 */
	public static String decrypt(PrivateKey key, String base64) throws GeneralSecurityException {
		if (base64 == null) {
			throw new GeneralSecurityException("no cipher text");
		}
		String clean = base64.replace(' ', '+').replaceAll("\\s", "");
		byte[] data;
		try {
			data = Base64.getDecoder().decode(clean);
		} catch (IllegalArgumentException e) {
			try {
				data = Base64.getUrlDecoder().decode(clean);
			} catch (IllegalArgumentException e2) {
				throw new GeneralSecurityException("not base64");
			}
		}
		int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		if (data.length == 0 || data.length % block != 0) {
			throw new GeneralSecurityException("cipher text length " + data.length + " is not a multiple of " + block);
		}
		ByteBuffer out = ByteBuffer.allocate(data.length);
		for (int off = 0; off < data.length; off += block) {
			byte[] plain;
			try {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.DECRYPT_MODE, key);
				plain = c.doFinal(data, off, block);
			} catch (GeneralSecurityException pkcs1) {
				plain = raw(key, data, off, block);
			}
			out.put(plain);
		}
		out.flip();
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(out).toString();
		} catch (CharacterCodingException e) {
			throw new GeneralSecurityException("plain text is not UTF-8");
		}
	}

	/** Raw RSA (what Android's Cipher "RSA" means): at least one leading zero byte, which is stripped. */
	private static byte[] raw(PrivateKey key, byte[] data, int off, int block) throws GeneralSecurityException {
		byte[] m;
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
			c.init(Cipher.DECRYPT_MODE, key);
			m = c.doFinal(data, off, block);
		} catch (GeneralSecurityException e) {
			throw new GeneralSecurityException("block does not decrypt");
		}
		if (m.length < block) {                                                      // some providers drop the zeros
			byte[] padded = new byte[block];
			System.arraycopy(m, 0, padded, block - m.length, m.length);
			m = padded;
		}
		if (m[0] != 0) {
			throw new GeneralSecurityException("block does not decrypt");
		}
		int i = 0;
		while (i < m.length && m[i] == 0) {
			i++;
		}
		byte[] r = new byte[m.length - i];
		System.arraycopy(m, i, r, 0, r.length);
		return r;
	}
}
