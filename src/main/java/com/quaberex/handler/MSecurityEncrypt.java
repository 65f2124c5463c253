/*
 * Frames and unframes message packets: a header holding a time string, an encryption flag, a key
 * check value (KVC), a mode byte and a 16-byte key index, followed by the Base64 payload. When
 * encryption is on, each packet gets its own triple-DES session key by ECB-encrypting the time
 * string, padded with F to 32 hex digits, under the master key (PMK). The payload is then
 * CBC-encrypted under that session key. Server and client overloads differ mainly in where the
 * master key comes from and which mode byte they write. PROVIDER must be set before any cipher
 * call; MSecurityPKIHandler's initializers set it.
 */
package com.quaberex.handler;

import com.quaberex.util.MSecurityBase64;
import com.quaberex.util.MSecurityClientSession;
import com.quaberex.util.MSecurityServerSession;

import static com.quaberex.util.MSecurityUtil.concat;
import static com.quaberex.util.MSecurityUtil.getTime;
import static com.quaberex.util.MSecurityUtil.hex2byte;
import static com.quaberex.util.MSecurityUtil.hexString;
import static com.quaberex.util.MSecurityUtil.padright;
import static com.quaberex.util.MSecurityUtil.securityDebug;
import static com.quaberex.util.MSecurityUtil.xor;

import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MSecurityEncrypt {

	/**
	 * Every cipher call here passes this provider's name to Cipher.getInstance, so a null value
	 * fails on the first call.
	 */
	public static Provider PROVIDER = null;
	public static String  TRF_ECB     	= "DESede/ECB/NoPadding";
	
	private static String TRF_PCKS5   	= "DESede/CBC/PKCS5Padding";
	/**
	 * Eight zero bytes used as the CBC IV for every packet and token, so both ends must use the
	 * same fixed vector.
	 */
	private static byte[] IV 		 	= new byte[8];
	/**
	 * Sixteen zero bytes; createKVC encrypts this block to get a key check value.
	 */
	private static byte[] KVC 		 	= new byte[16];
	/**
	 * Written as the last 16 bytes of every header (bytes 8 to 23). On the client it is also XORed
	 * with _XOR to build the key used before a PMK exists. It is one static value for the whole
	 * process.
	 */
	private static byte[] DEFAULT_KEYINDEX = new byte[16];

	public static void setDEFAULT_KEYINDEX(byte[] dEFAULT_KEYINDEX) {
		DEFAULT_KEYINDEX = dEFAULT_KEYINDEX;
	}

	/**
	 * Byte 3 is the encryption flag and byte 7 the mode byte written by the client
	 * packet_encrypte. Modes 1 to 3 mark an init request and return true; 4 to 6 set the same
	 * device types without the init flag. Mode 1 or 4 gives type 2, 2 or 5 gives 1, and 3 or 6
	 * gives 3, matching client MPF 2, 1 and any other value. Mode 0 turns encryption off; other
	 * modes change nothing.
	 */
	public static boolean isInitKey(byte[] buf, MSecurityServerSession c) throws Exception {
		byte MODE   = buf[7];
		byte ENC	= buf[3];
		if (ENC==0x01) {
			c.setEncryptStatus(true);
		}
		securityDebug(null,null,"Init-key mode - "+MODE);
		if (MODE==0x00) {
			c.setDeviceType(0);
			c.setEncryptStatus(false);
			return false;
		} else if (MODE==0x01 || MODE==0x02 || MODE==0x03) {
			if (MODE==0x01) {
				c.setDeviceType(2);
			} else if (MODE==0x02) {
				c.setDeviceType(1);
			} else {
				c.setDeviceType(3);
			}
			c.setInitKeyStatus(true);
			return true;
		} else if (MODE==0x04) {
			c.setDeviceType(2);
			return false;
		} else if (MODE==0x05) {
			c.setDeviceType(1);
			return false;
		} else if (MODE==0x06) {
			c.setDeviceType(3);
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * The key index sits at bytes 8 to 23, so input shorter than 24 bytes throws.
	 */
	public static String getKeyIndexInPacket(final byte[] data) throws Exception {
		byte[] ref = new byte[16];
		System.arraycopy(data, 8, ref, 0, 16);
		return hexString(ref);
	}

	/**
	 * Server side: the session key comes from the stored masked PMK, unmasked by getDeviceKey, and
	 * the mode byte is always 00.
	 */
	public static byte[] packet_encrypte(final byte[] data,
			final boolean enc_status,
			final MSecurityServerSession sinfor,
			final String sid, final String thredNo) throws Exception {
		String TC   = getTC();

		if (sinfor.getDeviceType()==3) {
			return IosEncryptor.packet_encrypte(data, enc_status, false);
		} else {
			if (enc_status) {
				securityDebug(sid, thredNo,"Encrypt - The encryption is enabled");
				// The decoders read the time as three bytes, so TC is expected to be six hex
				// digits. Padded with 26 F it gives 16 bytes, and ECB without padding turns them
				// into a 16-byte two-key triple-DES session key.
				String 	UK  	= padright(TC,32,'F');
				byte[]  KEY 	= null;
				securityDebug(sid, thredNo,"Encrypt - Perform session key using PMK at server level");
				KEY	  = encrypt(new SecretKeySpec(MSecurityPKIHandler.getDeviceKey(sinfor.getPMK()), "DESede"), hex2byte(UK), "ECB", null, TRF_ECB);
				SecretKey sk = new SecretKeySpec(KEY, "DESede");

				// This local KVC shadows the zero-block field; it is the session key's check
				// value, which lets the receiver confirm it derived the same key before
				// decrypting.
				byte[] KVC 	     = createKVC(sk,TRF_ECB);
				byte[] encr_byte = encrypt(sk, data, "CBC", IV, TRF_PCKS5);
				// The order is flag 01, KVC, mode, key index, because packet_decrypte and
				// isInitKey read them at the fixed offsets 3, 4, 7 and 8.
				TC +="01";
				TC += hexString(KVC);
				byte[] send = MSecurityBase64.encode(encr_byte);
				TC += "00";
				TC += hexString(DEFAULT_KEYINDEX);
				securityDebug(sid, thredNo,"Request header : "+TC);
				return concat(hex2byte(TC),send);
			} else {
				securityDebug(sid, thredNo,"Encrypt - the encryption is disabled");
				// Flag 02 plus three zero bytes in place of the KVC keeps every later offset the
				// same as in an encrypted header.
				TC +="02000000";
				byte[] send = MSecurityBase64.encode(data);
				TC += "00";
				TC += hexString(DEFAULT_KEYINDEX);
				return concat(hex2byte(TC),send);
			}
		}
	}
	/**
	 * Client side: without a PMK, the key is DEFAULT_KEYINDEX XOR _XOR and the mode byte marks the
	 * packet as an init request.
	 */
	public static byte[] packet_encrypte(final byte[] data,
			final boolean enc_status,
			final MSecurityClientSession cinfor) throws Exception {
		String TC   = getTC();
		boolean isInitRequest=false;
		if (enc_status) {
			securityDebug(null,null,"Encrypt - The encryption is enabled");
			String 	UK  	= padright(TC,32,'F');
			byte[]  KEY 	= null;
			// A null PMK means deriveDeviceKey has not run yet.
			if (cinfor.getPMK()==null) {
				securityDebug(null, null,"Encrypt - Requesting PMK from mobile ");
				isInitRequest=true;
				KEY	  = encrypt(new SecretKeySpec(xor(DEFAULT_KEYINDEX, hex2byte(MSecurityPKIHandler._XOR)), "DESede"), hex2byte(UK), "ECB", null, TRF_ECB);
			} else {
				securityDebug(null,null,"Encrypt - Perform session key using PMK at device level");
				KEY	  =  encrypt(cinfor.getPMK(), hex2byte(UK), "ECB", null, TRF_ECB);
			}
			SecretKey sk = new SecretKeySpec(KEY, "DESede");

			byte[] KVC 	     = createKVC(sk,TRF_ECB);
			byte[] encr_byte = encrypt(sk, data, "CBC", IV, TRF_PCKS5);
			TC +="01";
			TC += hexString(KVC);
			byte[] send = MSecurityBase64.encode(encr_byte);
			// Init requests get 01 to 03 and later packets 04 to 06, the step within each group
			// chosen by MPF (2, 1, other); isInitKey decodes these. Example: MPF 1 with a loaded
			// PMK writes 05.
			if (isInitRequest) {
				if (MSecurityPKIHandler.MPF == 2) {
					TC += "01";
				} else if (MSecurityPKIHandler.MPF == 1) {
					TC += "02";
				} else {
					TC += "03";
				}
			} else {
				if (MSecurityPKIHandler.MPF == 2) {
					TC += "04";
				} else if (MSecurityPKIHandler.MPF == 1) {
					TC += "05";
				} else {
					TC += "06";
				}
			}
			TC += hexString(DEFAULT_KEYINDEX);
			securityDebug(null,null,"Request header : "+TC);
			return concat(hex2byte(TC),send);
		} else {
			securityDebug(null,null,"Encrypt - the encryption is disabled");
			TC +="02000000";
			byte[] send = MSecurityBase64.encode(data);
			TC += "00";
			TC += hexString(DEFAULT_KEYINDEX);
			return concat(hex2byte(TC),send);
		}
	}

	/**
	 * Expects the time at bytes 0 to 2, flag at 3, KVC at 4 to 6, mode at 7 and key index at 8 to
	 * 23, with Base64 after. Input under 24 bytes gives a negative array size.
	 */
	public static String packet_decrypte(final byte[] data, final MSecurityServerSession sinfor, 
			final String sid, final String thredNo) throws Exception {

		byte[] TC  = new byte[3];
		byte[] KVC = new byte[3];
		byte[] DTA = new byte[data.length-24];
		byte 	 MODE = data[3];
		
		System.arraycopy(data, 0, TC, 0, 3);
		System.arraycopy(data, 4, KVC, 0, 3);
		System.arraycopy(data, 24, DTA, 0, DTA.length);

		// Only flag 01 means encrypted; 02 or any other value is treated as plain Base64.
		if (MODE==0x01) {
			String UK = padright(hexString(TC),32,'F');
			securityDebug(sid, thredNo,"Decrypt - The encryption leve is enabled");
			byte[] KEY = null;
			securityDebug(sid, thredNo,"Decrypt - Perform session key using PMK at server level ");
			KEY = encrypt(new SecretKeySpec(MSecurityPKIHandler.getDeviceKey(sinfor.getPMK()), "DESede"), hex2byte(UK), "ECB", null, TRF_ECB);
			SecretKey sk 	 = new SecretKeySpec(KEY, "DESede");
			byte[] GEN_KVC 	 = createKVC(sk,TRF_ECB);

			// A KVC mismatch means the sender used a different time or master key, so null is
			// returned instead of decrypting.
			if (Arrays.equals(KVC, GEN_KVC)) {
				// The decoded bytes pass through hex and back before CBC decryption, and the
				// result is returned as hex, not as text.
				String out = hexString(MSecurityBase64.decode(DTA));
				byte[] decr_byte = decrypt(sk, hex2byte(out), "CBC", IV, TRF_PCKS5); 
				return hexString(decr_byte);
			} else {
				securityDebug(sid, thredNo,"Decrypt - Failed due to KVC is not matched");
				return null;
			}
		} else {
			securityDebug(sid, thredNo,"Decrypt - The encryption leve is disabled");
			return hexString(MSecurityBase64.decode(DTA));
		}
	}
	/**
	 * Client counterpart: before a PMK is loaded, the reply is decrypted with the same
	 * DEFAULT_KEYINDEX XOR _XOR key used for the init request.
	 */
	public static String packet_decrypte(final byte[] data, final MSecurityClientSession cinfor) throws Exception {
		byte[] TC  = new byte[3];
		byte[] KVC = new byte[3];
		byte[] DTA = new byte[data.length-24];
		byte 	 MODE = data[3];
		
		System.arraycopy(data, 0, TC, 0, 3);
		System.arraycopy(data, 4, KVC, 0, 3);
		System.arraycopy(data, 24, DTA, 0, DTA.length);
		if (MODE==0x01) {
			String UK = padright(hexString(TC),32,'F');
			securityDebug(null,null,"Decrypt - The encryption leve is enabled");
			byte[] KEY = null;
			if (cinfor.getPMK()==null) {
				securityDebug(null, null,"Decrypt - Load PMK into mobile SDK ");
				KEY = encrypt(new SecretKeySpec(xor(DEFAULT_KEYINDEX, hex2byte(MSecurityPKIHandler._XOR)), "DESede"), hex2byte(UK), "ECB", null, TRF_ECB );
			} else {
				securityDebug(null,null,"Decrypt - Use loaded PMK in mobile SDK ");
				KEY = encrypt(cinfor.getPMK(), hex2byte(UK), "ECB", null, TRF_ECB);
			}
			SecretKey sk 	 = new SecretKeySpec(KEY, "DESede");
			byte[] GEN_KVC 	 = createKVC(sk,TRF_ECB);
			if (Arrays.equals(KVC, GEN_KVC)) {
				String out = hexString(MSecurityBase64.decode(DTA));
				byte[] decr_byte = decrypt(sk, hex2byte(out), "CBC", IV, TRF_PCKS5); 
				return hexString(decr_byte);
			} else {
				securityDebug(null,null,"Decrypt - Failed due to KVC is not matched");
				return null;
			}
		} else {
			securityDebug(null,null,"Decrypt - The encryption leve is disabled");
			return hexString(MSecurityBase64.decode(DTA));
		}
	}
	private static String getTC() throws Exception {
		return getTime();
	}
	/**
	 * Any mode other than "CBC" initializes without an IV, so the IV argument is ignored. Padding
	 * and block rules come from tf; NoPadding ECB needs a multiple of eight bytes.
	 */
	private static byte[] encrypt(final SecretKey secretKey, 
								  final byte[] clearBytes, final String mode, final byte[] IV, final String tf) throws Exception {
		if ("CBC".equals(mode)) {
			Cipher cipher 		= Cipher.getInstance(tf,PROVIDER.getName());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV));
			return cipher.doFinal(clearBytes);
		} else {
			Cipher cipher 		= Cipher.getInstance(tf,PROVIDER.getName());
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(clearBytes);
		}
	}
	private static byte[] decrypt(final SecretKey secretKey, 
								  final byte[] ciperBytes, final String mode, final byte[] IV, final String tf) throws Exception {
		if ("CBC".equals(mode)) {
			Cipher cipher 		= Cipher.getInstance(tf,PROVIDER.getName());
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV));
			return cipher.doFinal(ciperBytes);
		} else {
			Cipher cipher 		= Cipher.getInstance(tf,PROVIDER.getName());
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			return cipher.doFinal(ciperBytes);
		}
		
	}
	/**
	 * Encrypts the 16 zero bytes under the key and keeps a three-byte prefix, the length the
	 * decoders copy from the header and compare.
	 */
	public static byte[] createKVC(final SecretKey skey, final String tf) throws Exception {
		byte[] kvc = encrypt(skey, KVC, "ECB", null,tf);
		return hex2byte(hexString(kvc,0,3));
	}
	/**
	 * The token text is encoded with the platform default charset, CBC-encrypted with the fixed IV
	 * under the unmasked server key, and returned as hex.
	 */
	public static String getEncrToken(final String t, final String server_key) throws Exception {
		byte[] g = MSecurityEncrypt.encrypt(new SecretKeySpec(MSecurityPKIHandler.getDeviceKey(server_key), "DESede"),t.getBytes(), "CBC", IV, TRF_PCKS5);
		return hexString(g);
	}
	/**
	 * Reverses getEncrToken with the same key and IV, then turns the bytes back into a String with
	 * the default charset.
	 */
	public static String getDecrToekn(final String t, final String server_key) throws Exception {
		return  new String(decrypt(new SecretKeySpec(MSecurityPKIHandler.getDeviceKey(server_key), "DESede"),
				hex2byte(t), "CBC", IV, TRF_PCKS5));
	}
}
