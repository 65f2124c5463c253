/*
 * Stand-in for jPOS's org.jpos.iso.ISOUtil (jPOS is AGPL and not used here): the three helpers
 * the SDK calls.
 */
package org.jpos.iso;

import org.bouncycastle.util.encoders.Hex;

public class ISOUtil {

    public static String hexString(byte[] b) {
        return Hex.toHexString(b).toUpperCase();
    }

    public static byte[] hex2byte(String s) {
        return Hex.decode(s);
    }

    /** Masks every digit but the first 6 and the last 4. */
    public static String protect(String s) {
        char[] c = s.toCharArray();
        for (int i = 6; i < c.length - 4; i++) {
            if (Character.isDigit(c[i])) {
                c[i] = '*';
            }
        }
        return new String(c);
    }
}
