package TLE;

import DUKPT.Dukpt;

/**
 * 3DES over hex strings for the TLE code.
 */
public class DESCryptotms {

    /** 3DES ECB. */
    public static byte[] encrypt3Des(String dataHex, String keyHex) throws Exception {
        // Data comes first and the key second. ECB has no padding here, so data must be a multiple
        // of 8 bytes.
        return TLEKeyGenerationtms.unTripleDesEncpt(Dukpt.toByteArray(dataHex), Dukpt.toByteArray(keyHex));
    }

    /** Hex of 3DES-CBC, zero IV, zero-padded only up to a multiple of 8. */
    public static String encrypt3DesWithCBCTLEPadding(String dataHex, String keyHex) throws Exception {
        // Example: 24 hex digits (12 bytes) give 32 hex digits out.
        return Dukpt.toHex(Dukpt.encryptTripleDes(Dukpt.toByteArray(keyHex), Dukpt.toByteArray(dataHex), true));
    }
}
