package com.quaberex.handler;

import com.quaberex.util.MSecurityBase64;

import static com.quaberex.util.MSecurityUtil.concat;
import static com.quaberex.util.MSecurityUtil.getTime;
import static com.quaberex.util.MSecurityUtil.hex2byte;
import static com.quaberex.util.MSecurityUtil.hexString;
import static com.quaberex.util.MSecurityUtil.padright;

import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Packets of iOS devices (device type 3). They share one PMK, MSecurityPKIHandler._IOS_PMK (masked,
 * as DEVICETOKENS keeps a PMK, and set at start from settings), which keys their packets here and
 * their login tokens. The key index in the header is all zero, so an init packet (mode 03) is keyed
 * as the init packets of other devices are (key index XOR mask) and opens as they do.
 */
public class IosEncryptor {

	/**
	 * init_ios must run before any packet call, because P.getName() is used there.
	 */
	private static Provider P = null;
	private static final String TRF_CBC = "DESede/CBC/PKCS5Padding";
	private static final byte[] IV = new byte[8];
	private static final byte[] KEYINDEX = new byte[16];

	public static void init_ios(final Provider PR) {
		P = PR;
	}

	/**
	 * Example: time code "101530" is padded with F to 32 hex (16 bytes) and encrypted under the
	 * device key from the PMK.
	 */
	private static SecretKey sessionKey(final String TC, final String PMK) throws Exception {
		Cipher cipher = Cipher.getInstance(MSecurityEncrypt.TRF_ECB, P.getName());
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MSecurityPKIHandler.getDeviceKey(PMK), "DESede"));
		return new SecretKeySpec(cipher.doFinal(hex2byte(padright(TC, 32, 'F'))), "DESede");
	}

	public static byte[] packet_encrypte(final byte[] data, final boolean encStatus, final boolean initRequest) throws Exception {
		String TC = getTime();
		String MODE = initRequest ? "03" : "06";
		byte[] body = data;
		if (encStatus) {
			SecretKey sk = sessionKey(TC, initRequest ? hexString(KEYINDEX) : MSecurityPKIHandler._IOS_PMK);
			Cipher cipher = Cipher.getInstance(TRF_CBC, P.getName());
			cipher.init(Cipher.ENCRYPT_MODE, sk, new IvParameterSpec(IV));
			body = cipher.doFinal(data);
			// Header: 3-byte time code, 1-byte flag 01 and a 3-byte KVC of the session key.
			TC += "01" + hexString(MSecurityEncrypt.createKVC(sk, MSecurityEncrypt.TRF_ECB));
		} else {
			// Flag 02 and three zero bytes take the KVC's place, so the header keeps its length.
			TC += "02000000";
		}
		// Mode byte plus 16 key-index bytes bring the binary header to 24 bytes; the body follows
		// in Base64.
		TC += MODE + hexString(KEYINDEX);
		return concat(hex2byte(TC), MSecurityBase64.encode(body));
	}

	public static byte[] packet_decrypte(final byte[] packet) throws Exception {
		// The Base64 body starts at byte 24, after the fixed header.
		byte[] DTA = MSecurityBase64.decode(Arrays.copyOfRange(packet, 24, packet.length));
		// Any flag but 01 returns the decoded body unchanged.
		if (packet[3] != 0x01) {
			return DTA;
		}
		SecretKey sk = sessionKey(hexString(packet, 0, 3), MSecurityPKIHandler._IOS_PMK);
		// A KVC mismatch returns null rather than throwing, so callers must check for null.
		if (!Arrays.equals(Arrays.copyOfRange(packet, 4, 7), MSecurityEncrypt.createKVC(sk, MSecurityEncrypt.TRF_ECB))) {
			return null;
		}
		Cipher cipher = Cipher.getInstance(TRF_CBC, P.getName());
		cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(IV));
		return cipher.doFinal(DTA);
	}
}
