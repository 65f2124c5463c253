/*
 * Static helpers for the security handlers: hex and byte conversion through Bouncy Castle's Hex,
 * concatenation, XOR, a truncated SHA-256, time codes, random tokens, and RSA and DES key
 * material. One shared SecureRandom feeds both RSA key generation and DES key generation.
 * securityDebug prints only while MSecurityPKIHandler.DEBUG is true.
 */
package com.quaberex.util;

import com.quaberex.handler.MSecurityPKIHandler;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex, byte, hash, time and RSA key helpers shared by the security handlers.
 */
public class MSecurityUtil {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] hex2byte(final String s) {
		// Hex.decode accepts upper or lower case and throws on input it cannot decode as hex.
		return Hex.decode(s);
	}

	public static String hexString(final byte[] b) {
		// The output is upper case, so hex strings from here compare equal to upper-case keys and
		// KSNs.
		return Hex.toHexString(b).toUpperCase();
	}

	public static String hexString(final byte[] b, final int off, final int len) {
		return Hex.toHexString(b, off, len).toUpperCase();
	}

	public static String padright(final String s, final int len, final char c) {
		StringBuilder sb = new StringBuilder(s);
		// A string already at or beyond len is returned unchanged, not cut.
		while (sb.length() < len) {
			sb.append(c);
		}
		return sb.toString();
	}

	public static byte[] concat(final byte[] a, final byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** XOR byte by byte over the shorter of the two arrays. */
	public static byte[] xor(final byte[] a, final byte[] b) {
		byte[] out = new byte[Math.min(a.length, b.length)];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	/** Hex of the SHA-256 digest, cut to 48 characters (a 24-byte DESede key). */
	public static String getSHA(final String s) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// SHA-256 gives 32 bytes, or 64 hex characters; keeping 48 of them leaves 24 bytes.
		return hexString(md.digest(s.getBytes("UTF-8"))).substring(0, 48);
	}

	/** HHmmss: the packet's 3-byte time code. */
	public static String getTime() {
		// The time uses the JVM's default time zone.
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/** A random token without '-', since tokens are split on '-'. */
	public static String getSessionID() {
		// A UUID's 36 characters lose their 4 hyphens, leaving 32 hex digits.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public static KeyPair generateKeyPair(final int bits) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(bits, RANDOM);
		return gen.generateKeyPair();
	}

	public static String publicKeyToString(final PublicKey key) {
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	public static PublicKey publicKeyFromString(final String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
	}

	public static PrivateKey privateKeyFromString(final String key) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
	}

	/** A double-length 3DES key with odd DES parity, so that no byte is zero. */
	public static byte[] generateDesKey() {
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		for (int i = 0; i < key.length; i++) {
			// The low bit is cleared, then set only if the upper seven bits hold an even number of
			// ones. For example, 0x36 has four ones and becomes 0x37.
			int b = key[i] & 0xFE;
			key[i] = (byte) (Integer.bitCount(b) % 2 == 0 ? b | 1 : b);
		}
		return key;
	}

	public static void securityDebug(final String sid, final String threadNo, final String msg) {
		if (MSecurityPKIHandler.DEBUG) {
			System.out.println("[MSecurity][" + sid + "][" + threadNo + "] " + msg);
		}
	}
}
