package com.quaberex.handler;

import com.quaberex.util.MSecurityClientSession;
import com.quaberex.util.MSecurityServerSession;
import com.quaberex.util.MSecurityUtil;

import static com.quaberex.util.MSecurityUtil.generateDesKey;
import static com.quaberex.util.MSecurityUtil.generateKeyPair;
import static com.quaberex.util.MSecurityUtil.getSHA;
import static com.quaberex.util.MSecurityUtil.hex2byte;
import static com.quaberex.util.MSecurityUtil.hexString;
import static com.quaberex.util.MSecurityUtil.privateKeyFromString;
import static com.quaberex.util.MSecurityUtil.publicKeyFromString;
import static com.quaberex.util.MSecurityUtil.xor;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MSecurityPKIHandler {

	public static Provider P 	  = null;
	public static boolean  DEBUG  = false;
	private static PrivateKey serverPrivateKey  = null;
	private static PublicKey  serverPublicKey   = null;
	public static String serverDefaultPublicKey= "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNKtsDuCP/PCXo0f6dkDkbDAS0hx2d6kffU7egXnfvjM02Qdjb8GafTlMVoK+bc7OHNZm9tTEZd9FvtDKpC5F+KupYI8AHba8Vq1isV7aClWFE8CImdwsjCyq7CHbBqF8PI7BnryanER/FP/psTbXBAIgD8P9K8dl1vjzSBpevQQIDAQAB";
	public static String _XOR 			 = "YOUR_XOR_MASK_HEX_PLACEHOLDER";
	public static String _IOS_PMK 		 = "IOS_PMK_PLACEHOLDER";
	public static int MPF = 0;
	public static boolean SQN_VALIDATION=false;
	private static byte[] encrypt(final byte[] data, final PrivateKey prv) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/None/NoPadding",P.getName());
		cipher.init(Cipher.ENCRYPT_MODE, prv);
		return  cipher.doFinal(data);
	}
	private static byte[] encrypt(final byte[] data, final PublicKey prv) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/None/NoPadding",P.getName());
		cipher.init(Cipher.ENCRYPT_MODE, prv);
		return  cipher.doFinal(data);
	}
	private static byte[] decrypt(final byte[] data, final PublicKey prv) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/None/NoPadding",P.getName());
		cipher.init(Cipher.DECRYPT_MODE, prv);
		return  cipher.doFinal(data);
	}
	private static byte[] decrypt(final byte[] data, final PrivateKey prv) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/None/NoPadding",P.getName());
		cipher.init(Cipher.DECRYPT_MODE, prv);
		return  cipher.doFinal(data);
	}
	/** This is the server method initializer
	 * 
	 * @param privatekey - RSA private key string
	 * @param debug - print log information, if true
	 * @throws Exception
	 */
	public static void initialize_server(final String privatekey, final boolean debug, final Provider PR) throws Exception {
		P 	  = PR;
		DEBUG = debug;
		MSecurityEncrypt.PROVIDER = PR;
		// addProvider returns -1 if the provider is already installed, so calling this again does
		// not fail here.
		Security.addProvider(P);
		// A null key keeps any earlier private key; generateDeviceKey needs one for device types 1
		// and 2.
		if (privatekey!=null) {
			serverPrivateKey = privateKeyFromString(privatekey);
		}
		IosEncryptor.init_ios(PR);
		MSecurityUtil.securityDebug(null,null,"Successfully Security API loaded");
	}
	/** This is the mobile client method initializer
	 * 
	 * @param publicKey - server RSA public key; the built-in default is used if null
	 * @param debug - if true will print debug log information
	 * @param deviceid - this is mobile device id
	 * @param PF - platform code of the client
	 * @throws Exception
	 */
	public static void initialize_client(final String publicKey, final boolean debug,  final Provider PR, final String deviceid, final int PF) throws Exception {
		DEBUG = debug;
		P 		 = PR;
		MPF  	 = PF;
		MSecurityEncrypt.PROVIDER = PR;
		Security.addProvider(P);
		if (publicKey!=null) {
			serverPublicKey = publicKeyFromString(publicKey);
		} else {
			serverPublicKey = publicKeyFromString(serverDefaultPublicKey);
		}
		// Without a device id the current key index stays as it is.
		if (deviceid!=null) {
			String keyIndex = MSecurityUtil.getSHA(deviceid).substring(0, 32);
			MSecurityEncrypt.setDEFAULT_KEYINDEX(hex2byte(keyIndex));
		}
		MSecurityUtil.securityDebug(null,null,"Successfully loaded - Mobile Security API");
	}
	/** Unmasks a stored hex device key by XOR with the internal mask.
	 * 
	 * @param deviceKey masked hex key
	 * @return byte[] the unmasked key bytes
	 * @throws Exception
	 */
	public static byte[] getDeviceKey(final String deviceKey) throws Exception {
		return xor(hex2byte(deviceKey), hex2byte(_XOR));
	}
	/** Generates the device PMK for the session and returns the token to send to the client.
	 * 
	 * @return token of the form value-keyIndex
	 * @throws Exception
	 */
	public static String generateDeviceKey(Connection con , final String clientPubKey, MSecurityServerSession c, String sid) throws Exception {
		String[] token 			= new String[4];
		// First 32 hex digits of the device-id hash, 16 bytes; initialize_client derives the same
		// value from the same device id.
		String   keyIndex 		= MSecurityUtil.getSHA(c.getDeviceId()).substring(0,32);
		// Types 1 and 2 get a random DES key wrapped by raw RSA, first with the server private
		// key, then with the client public key; deriveDeviceKey unwraps in reverse order.
		if (c.getDeviceType()==2 || c.getDeviceType()==1) {
			byte[] key   = generateDesKey();
			byte[] pmkkvc= MSecurityEncrypt.createKVC(new SecretKeySpec(key, "DESede"), MSecurityEncrypt.TRF_ECB);
			byte[] eKey  = encrypt(key,serverPrivateKey);
			byte[] eeKey = encrypt(eKey,publicKeyFromString(clientPubKey));
			token[0] = hexString(eeKey)+"-"+keyIndex;
			// Stored masked with _XOR; getDeviceKey reverses this when the key is read back.
			token[1] = hexString(xor(key, hex2byte(_XOR)));
			token[2] = keyIndex;
			token[3] = hexString(pmkkvc);
			MSecurityDBHandler.updateDeviceKeys(con,c,token[1],null,sid,token[3]);
		} else {
			// deriveDeviceKey hashes its random value plus RN1, so for this type clientPubKey must
			// carry that random value. RN1 must contain no '-', the token separator.
			String RN1 = MSecurityUtil.getSessionID();
			token[0] = RN1+"-"+keyIndex;
			byte[] key    = hex2byte(getSHA(clientPubKey+RN1));
			byte[] pmkkvc = MSecurityEncrypt.createKVC(new SecretKeySpec(key, "DESede"), MSecurityEncrypt.TRF_ECB);
			token[1] = hexString(xor(key, hex2byte(_XOR)));
			token[2] = keyIndex;
			token[3] = hexString(pmkkvc);
			MSecurityDBHandler.updateDeviceKeys(con,c,token[1],null,sid,token[3]);
		}
		c.setKeyIndex(keyIndex);
		return token[0];
	}
	public static MSecurityClientSession createClientSession() throws Exception {
		MSecurityClientSession c = new MSecurityClientSession();
		// MPF 1 or 2 uses the RSA unwrap path in deriveDeviceKey; any other value uses the
		// random-value hash path.
		if (MPF == 1 || MPF == 2) {
			// longer than the server's 1024-bit key, so its raw RSA output fits under this key
			KeyPair pair = generateKeyPair(2048);
			c.setPrivateKey(pair.getPrivate());
			c.setPublicKey(MSecurityUtil.publicKeyToString(pair.getPublic()));
		} else {
			//Random value used later to derive the PMK.
			c.setRandValue(MSecurityUtil.getSessionID());
		}
		return c;
	}
	/** To derive client device key by TK   
	 * 
	 * @param encr_token - to derived Device key
	 * @throws Exception
	 */
	
	public static void deriveDeviceKey(MSecurityClientSession infor, final String encr_token) throws Exception {
		// Expects value-keyIndex with exactly one '-'; en[1] becomes the key index for every later
		// packet in the process.
		String[] en = encr_token.split("-");
		if (MPF==1 || MPF==2) {
			byte[] eekey = hex2byte(en[0]);
			byte[] ekey  = decrypt(eekey, infor.getPrivateKey());
			byte[] key   = decrypt(ekey, serverPublicKey);
			infor.setPMK(new SecretKeySpec(key,"DESede"));
			MSecurityEncrypt.setDEFAULT_KEYINDEX(hex2byte(en[1]));
			MSecurityUtil.securityDebug(null,null,"KVC of PMK - " + hexString(MSecurityEncrypt.createKVC(infor.getPMK(), MSecurityEncrypt.TRF_ECB)));
			// Cleared after unwrapping, so this session cannot unwrap a second token.
			infor.setPrivateKey(null);
		} else {
			byte[] k  = hex2byte(getSHA(infor.getRandValue()+en[0]));
			infor.setPMK(new SecretKeySpec(k,"DESede"));
			MSecurityEncrypt.setDEFAULT_KEYINDEX(hex2byte(en[1]));
		}
	}
	/** Generate Access Token
	 * 
	 * @param con - Connection
	 * @param c - Server Session Information
	 * @param exp_ms - validity period in milliseconds
	 * @param sid - session id
	 * @return - encrypted access token
	 * @throws Exception
	 */
	public static String generateAccessToken(Connection con, MSecurityServerSession c, long exp_ms, String sid) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// The date part has no '-', so the three fields split apart on '-' as long as the session
		// id has none either.
		String tk  = MSecurityUtil.getSessionID()+"-"+format.format(new Date())+"-"+exp_ms;
		String etk = MSecurityEncrypt.getEncrToken(tk, c.getPMK());
		MSecurityDBHandler.updateDeviceKeys(con, c, null, etk, sid, null);
		return etk;
	}
	public static boolean verifyAccessToekn(final String token, final String server_key) throws Exception {
		boolean ok = false;
		String  t  = MSecurityEncrypt.getDecrToekn(token, server_key);
		String [] tk = t.split("-");
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		String currentDateTime  = format.format(new Date());
		Date d1 				= format.parse(tk[1]);
		Date d2 				= format.parse(currentDateTime);
		// Both times are whole seconds, e.g. issued 10:00:00 and checked 10:00:30 gives 30000 ms;
		// the token is valid only while this stays below exp, so exp 30000 has already expired.
		long diff 				= d2.getTime()-d1.getTime();
		long exp 				= Long.parseLong(tk[2]);
		if (diff<exp) {
			ok = true;
		}
		return ok;
	}
}
