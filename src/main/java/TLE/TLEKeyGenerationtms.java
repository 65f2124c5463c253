package TLE;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.quaberex.util.MSecurityUtil;

import epic.epicposandroidapp.Util.UtilityTms;

/**
 * Key-slot access and DES primitives of the TLE DUKPT code, over the slots of KeysTms: slot 32
 * holds the initial KSN (16 hex), slot 31 the host transaction counter (6 hex), slot 29 the current
 * data key, 40-60 the future keys.
 */
public class TLEKeyGenerationtms {

    /** TLE host unique-key id, set by the application; "03" and "04" select DUKPT. */
    public static String szTHUKID;
    public static String szKvcForUniKey;

    public static String szGetTHUKID() {
        return szTHUKID;
    }

    /**
     * Slot 32 must already be set.
     */
    public static byte[] unKsnCreate() {
        return UtilityTms.hexStr2Byte(KeysTms.keySet[32]);
    }

    public static String szTleKsnCounter() {
        // Drops the first 10 hex digits, so a 16-digit KSN gives its last 6.
        return KeysTms.keySet[32].substring(10);
    }

    public static long lnGetHostTxnCount() {
        // Slot 31 is read as hex; an unset slot throws.
        return Long.parseLong(KeysTms.keySet[31], 16);
    }

    /**
     * Always returns 0.
     */
    public static int inIncTxnCount() {
        vdSetHostCountWhenBitCoutTen(lnGetHostTxnCount() + 1);
        return 0;
    }

    public static void vdSetHostCountWhenBitCoutTen(long count) {
        // Example: 255 gives "0000FF". Above 0xFFFFFF the result grows to 7 digits instead of
        // wrapping.
        KeysTms.keySet[31] = String.format("%06X", count);
    }

    public static int inGETFUTUREKEYSLOTINDEX(int host) {
        // 40 for every host; the argument is not used.
        return 40;
    }

    public static void inStoreSecureAria(byte[] key, int slot) {
        KeysTms.keySet[slot] = UtilityTms.byte2HexStr(key);
    }

    /** Single DES ECB. */
    public static byte[] unDesEncpt(byte[] data, byte[] key8) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key8, "DES"));
        return cipher.doFinal(data);
    }

    /** 3DES ECB with a double- or triple-length key. */
    public static byte[] unTripleDesEncpt(byte[] data, byte[] key) throws Exception {
        // A 16-byte key becomes K1 K2 K1; a 24-byte key is used as it is.
        byte[] k = key.length == 16 ? MSecurityUtil.concat(key, Arrays.copyOf(key, 8)) : key;
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    /** The header that tags TLE data: the THUK id and the KSN. */
    public static String szTLE_Header() {
        // szTHUKID must be set first, or string concatenation puts "null" in front of the KSN.
        return szGetTHUKID() + KeysTms.keySet[32];
    }
}
