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

    /** Masks every digit of the card number but the first 6 and the last 4, and on track 2 every digit after '='. */
    public static String protect(String s) {
        int end = s.indexOf('=') < 0 ? s.length() : s.indexOf('=');
        char[] c = s.toCharArray();
        for (int i = 6; i < c.length; i++) {
            if (Character.isDigit(c[i]) && (i < end - 4 || i > end)) {
                c[i] = '*';
            }
        }
        return new String(c);
    }
}
