/*
 * Derives ANSI X9.24 DUKPT PIN keys and provides the 3DES helpers used with them. computeKey first
 * builds the IPEK from the BDK and the counter-cleared KSN. It then walks the 21-bit transaction
 * counter from its top bit down, applying nonReversibleKey once for each set bit, and finally XORs
 * in the PIN variant. encrypt and tripleDesCbc share keySpec, which expands a 16-byte key to the
 * 24 bytes that DESede needs.
 */
package DUKPT;

import com.quaberex.util.MSecurityUtil;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ANSI X9.24-1 DUKPT: the IPEK from a BDK and a 10-byte KSN, the transaction key for the KSN's
 * 21-bit counter (PIN variant), and the 3DES-CBC (zero IV) used with it.
 */
public class Dukpt {

    /**
     * This mask yields the IPEK's second half from the BDK, and the left half of each
     * non-reversible derivation.
     */
    private static final byte[] C0C0 = toByteArray("C0C0C0C000000000C0C0C0C000000000");
    private static final byte[] PIN_VARIANT = toByteArray("00000000000000FF00000000000000FF");

    public static byte[] computeKey(byte[] bdk, byte[] ksn) throws Exception {
        byte[] reg = Arrays.copyOfRange(ksn, ksn.length - 8, ksn.length);
        // The counter is the low 21 bits of the last three bytes; for example, trailing bytes E0
        // 00 03 give counter 3.
        int counter = ((reg[5] & 0x1F) << 16) | ((reg[6] & 0xFF) << 8) | (reg[7] & 0xFF);
        reg[5] &= 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        // The first 8 KSN bytes with the counter's 5 bits in byte 7 cleared form the data
        // encrypted into the IPEK.
        byte[] ksnInit = Arrays.copyOf(ksn, 8);
        ksnInit[7] &= 0xE0;
        byte[] key = MSecurityUtil.concat(encrypt("DESede", bdk, ksnInit), encrypt("DESede", MSecurityUtil.xor(bdk, C0C0), ksnInit));
        // There are 21 iterations, one per counter bit from 0x100000 down to 1. With counter 3,
        // bit 2 sets the register to ...02 and derives a key, then bit 1 sets it to ...03 and
        // derives again.
        for (int bit = 0x100000; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                // Compound assignment narrows to a byte, so each register byte keeps only the low
                // 8 bits of the shifted value; bits that belong to another byte shift out.
                reg[5] |= bit >> 16;
                reg[6] |= bit >> 8;
                reg[7] |= bit;
                key = nonReversibleKey(key, reg);
            }
        }
        return MSecurityUtil.xor(key, PIN_VARIANT);
    }

    /**
     * The right half comes from the key, and the left half from the key XOR C0C0. Each half is DES
     * of (data XOR right half), XORed again with that right half.
     */
    private static byte[] nonReversibleKey(byte[] key, byte[] data) throws Exception {
        byte[] left = Arrays.copyOf(key, 8);
        byte[] right = Arrays.copyOfRange(key, 8, 16);
        byte[] r = MSecurityUtil.xor(encrypt("DES", left, MSecurityUtil.xor(data, right)), right);
        byte[] k = MSecurityUtil.xor(key, C0C0);
        left = Arrays.copyOf(k, 8);
        right = Arrays.copyOfRange(k, 8, 16);
        byte[] l = MSecurityUtil.xor(encrypt("DES", left, MSecurityUtil.xor(data, right)), right);
        return MSecurityUtil.concat(l, r);
    }

    /** ECB encryption under DES or DESede (a double-length key is taken as K1 K2 K1). */
    private static byte[] encrypt(String algorithm, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key, algorithm));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec keySpec(byte[] key, String algorithm) {
        // A 16-byte DESede key becomes K1 K2 K1; any other length or algorithm is used as given.
        return new SecretKeySpec(algorithm.equals("DESede") && key.length == 16 ? MSecurityUtil.concat(key, Arrays.copyOf(key, 8)) : key, algorithm);
    }

    private static byte[] tripleDesCbc(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        // The zero IV makes equal data under the same key encrypt to equal output.
        cipher.init(mode, keySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    public static byte[] encryptTripleDes(byte[] key, byte[] data) throws Exception {
        return encryptTripleDes(key, data, false);
    }

    /** With pad, data is filled with zero bytes up to a multiple of 8. */
    public static byte[] encryptTripleDes(byte[] key, byte[] data, boolean pad) throws Exception {
        // For example, 13 bytes are zero-filled to 16. Without pad, a length that is not a
        // multiple of 8 makes NoPadding throw.
        if (pad && data.length % 8 != 0) {
            data = Arrays.copyOf(data, data.length + 8 - data.length % 8);
        }
        return tripleDesCbc(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decryptTripleDes(byte[] key, byte[] data) throws Exception {
        return tripleDesCbc(Cipher.DECRYPT_MODE, key, data);
    }

    public static byte[] toByteArray(String hex) {
        return MSecurityUtil.hex2byte(hex);
    }

    public static String toHex(byte[] bytes) {
        return MSecurityUtil.hexString(bytes);
    }
}
