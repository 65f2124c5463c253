package epic.epicposandroidapp.Util;

import com.quaberex.util.MSecurityUtil;

/**
 * Hex, binary and XOR helpers of the TLE key code.
 */
public class UtilityTms {

    public static byte[] hexStr2Byte(String hex) {
        return MSecurityUtil.hex2byte(hex);
    }

    /** The bytes of hexLength hex digits of hex, from the digit at start. */
    public static byte[] hexStr2Byte(String hex, int start, int hexLength) {
        // start and hexLength count hex digits. Example: ("0011223344", 2, 4) gives 0x11 0x22.
        return MSecurityUtil.hex2byte(hex.substring(start, start + hexLength));
    }

    public static String byte2HexStr(byte[] b) {
        return MSecurityUtil.hexString(b);
    }

    public static String byte2HexStr(byte[] b, int off, int len) {
        return MSecurityUtil.hexString(b, off, len);
    }

    /** Four '0'/'1' characters for each hex digit. */
    public static String convertHexToBinary(String hex) {
        StringBuilder sb = new StringBuilder();
        for (char c : hex.toCharArray()) {
            // Example: 'A' gives "1010" and '1' gives "0001". A non-hex character gives digit -1,
            // whose 32-bit string makes substring throw.
            String bits = Integer.toBinaryString(Character.digit(c, 16));
            sb.append("0000".substring(bits.length())).append(bits);
        }
        return sb.toString();
    }

    public static byte[] xorArrays(byte[] a, byte[] b) {
        return MSecurityUtil.xor(a, b);
    }
}
