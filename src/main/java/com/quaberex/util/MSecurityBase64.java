/*
 * Wraps the JDK's standard Base64 encoder and decoder, taking and returning byte arrays.
 */
package com.quaberex.util;

import java.util.Base64;

/**
 * Standard Base64 for packet bodies.
 */
public class MSecurityBase64 {

	public static byte[] encode(final byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(final byte[] data) {
		return Base64.getDecoder().decode(data);
	}
}
