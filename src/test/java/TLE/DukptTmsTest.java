/*
 * Checks DukptTms against keys that Dukpt.computeKey derives from the BDK. Before each test, the
 * shared KeysTms slots are cleared. Slot 32 gets the last 16 hex digits of the KSN and slot 31 the
 * counter, and then inInitKeyDukpt loads the IPEK. The tests compare the future-key slots and the
 * per-transaction data key with those computed keys.
 */
package TLE;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import DUKPT.Dukpt;
import com.quaberex.util.MSecurityUtil;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DukptTmsTest {

    static final byte[] BDK = Dukpt.toByteArray("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] PIN_VARIANT = Dukpt.toByteArray("00000000000000FF00000000000000FF");

    @BeforeEach
    void slots() {
        // keySet is static and shared by every test, so it is reset first to keep keys from an
        // earlier test out of the slots.
        Arrays.fill(KeysTms.keySet, null);
        KeysTms.keySet[32] = "9876543210E00000";
        KeysTms.keySet[31] = "000000";
        new DukptTms().inInitKeyDukpt("6AC292FAA1315B4D858AB3A3D7D5933A");
    }

    /** The X9.24 key (without the PIN variant) for a counter of the test KSN. */
    static String x924Key(long counter) throws Exception {
        // The counter is ORed into the low 21 bits: counter 1 gives E00001, and counter 1<<20
        // gives E00000|100000 = F00000.
        String ksn = "FFFF9876543210" + String.format("%06X", 0xE00000L | counter);
        // computeKey's result carries the PIN variant; XORing the variant again removes it, since
        // XOR is its own inverse.
        return Dukpt.toHex(MSecurityUtil.xor(Dukpt.computeKey(BDK, Dukpt.toByteArray(ksn)), PIN_VARIANT));
    }

    @Test
    void initFillsTheFutureKeySlotsWithTheX924Keys() throws Exception {
        for (int slot = 40; slot <= 60; slot++) {
            // One slot per counter bit: slot 40 maps to counter 1<<20 and slot 60 to counter 1.
            assertEquals(x924Key(1L << (60 - slot)), KeysTms.getKeyFromSlot(slot), "slot " + slot);
        }
        assertEquals("000001", KeysTms.keySet[31]);
    }

    @Test
    void uniqueKeyPerTxnWritesTheDataKeyAndItsKvc() throws Exception {
        TLEKeyGenerationtms.szTHUKID = "03";
        new DukptTms().inUniqueKeyPerTxn();
        // the published data key of counter 1
        assertEquals("448D3F076D8304036A55A3D7E0055A78", KeysTms.keySet[29]);
        // The KVC is the hex of a 3DES encryption of one all-zero block under the new data key.
        assertEquals(Dukpt.toHex(DESCryptotms.encrypt3Des("0000000000000000", KeysTms.keySet[29])), TLEKeyGenerationtms.szKvcForUniKey);
        // Each call moves the counter on by one, here from 1 to 2.
        assertEquals("000002", KeysTms.keySet[31]);

        KeysTms.keySet[29] = null;
        TLEKeyGenerationtms.szTHUKID = "01";
        new DukptTms().inUniqueKeyPerTxn();
        // With szTHUKID "01" the call writes no data key, so slot 29 stays null.
        assertNull(KeysTms.keySet[29]);
    }
}
