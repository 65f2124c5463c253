/*
 * Checks the Dukpt helpers against fixed hex values. It covers computeKey for two KSN counters
 * under one BDK, the counter step of DukptTests.createKsnDynamic, and triple-DES zero padding with
 * a round trip.
 */
package DUKPT;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DukptTest {

    /**
     * A double-length 16-byte key; each KSN below is 10 bytes, which is 20 hex digits.
     */
    static final byte[] BDK = Dukpt.toByteArray("0123456789ABCDEFFEDCBA9876543210");

    @Test
    void computeKeyGivesThePublishedIpekAndPinKey() throws Exception {
        // counter 0: the IPEK 6AC292FAA1315B4D858AB3A3D7D5933A with the PIN variant
        assertEquals("6AC292FAA1315BB2858AB3A3D7D593C5", Dukpt.toHex(Dukpt.computeKey(BDK, Dukpt.toByteArray("FFFF9876543210E00000"))));
        // counter 1: transaction key 042666B49184CFA368DE9628D0397BC9 with the PIN variant
        assertEquals("042666B49184CF5C68DE9628D0397B36", Dukpt.toHex(Dukpt.computeKey(BDK, Dukpt.toByteArray("FFFF9876543210E00001"))));
    }

    @Test
    void theDemoKsnCounterCountsInHex() {
        assertEquals("FFFF9876543210E00011", Dukpt.toHex(DukptTests.createKsnDynamic(Dukpt.toByteArray("FFFF9876543210E00010"))));
    }

    @Test
    void tripleDesPadsWithZerosAndDecryptsBack() throws Exception {
        byte[] key = Dukpt.toByteArray("042666B49184CF5C68DE9628D0397B36");
        byte[] enc = Dukpt.encryptTripleDes(key, "12345".getBytes(), true);
        // Five bytes are padded with zeros to one 8-byte block, so decryption gives back all eight
        // bytes, including the three zeros, not the original five.
        assertEquals(8, enc.length);
        assertArrayEquals(new byte[] {'1', '2', '3', '4', '5', 0, 0, 0}, Dukpt.decryptTripleDes(key, enc));
    }
}
