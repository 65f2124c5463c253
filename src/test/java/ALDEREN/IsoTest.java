/*
 * Unit tests of ISO message packing in Transactions and of field access by number in ISO_TXRX. The
 * first test packs a sale-like message and checks that unpacking returns each field. It also
 * compares the exact packed hex for two LLNUM fields. The second test pins the bounds of
 * setIsoFeild and getIsoFeild.
 */
package ALDEREN;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IsoTest {

    @BeforeAll
    static void logger(@TempDir Path dir) {
        // This runs once for the class, giving INIT_SDK's logger a JUnit temporary directory
        // before any test.
        INIT_SDK.logr.initialize(dir.toString());
    }

    @Test
    void packThenUnpackGivesBackEachField() {
        ISO_TXRX iso = new ISO_TXRX();
        iso.setTPDU("6000010000");
        String[][] fields = {{"0", "0200"}, {"2", "4761739001010010"}, {"3", "000000"}, {"4", "000000001000"},
            {"11", "000123"}, {"22", "051"}, {"24", "001"}, {"25", "00"}, {"35", "4761739001010010=22122011143804400000"},
            {"41", "12345678"}, {"42", "000000000012345"}, {"52", "0412AC89ABCDEF67"}, {"57", "000200000100"}};
        for (String[] f : fields) {
            // The entry for field 0 goes through setIsoFeild, which ignores number 0, so the type
            // is set by setFEILD_1 below and skipped in the check.
            iso.setIsoFeild(f[1], Integer.parseInt(f[0]));
        }
        iso.setFEILD_1("0200");
        Transactions t = new Transactions();
        String packed = t.packIsoPackect(iso);
        // The packed hex begins with the 10-digit TPDU and then the message type.
        assertEquals("60000100000200", packed.substring(0, 14));
        // Unpacking receives the packet without its 10 TPDU digits, as well as the full packet.
        ISO_TXRX back = t.unpackIsoPacket(packed.substring(10), packed);
        for (String[] f : fields) {
            if (!f[0].equals("0")) {
                assertEquals(f[1], back.getIsoFeild(Integer.parseInt(f[0])), "field " + f[0]);
            }
        }
        // Field 5 was never set, so it must still be absent after the round trip.
        assertNull(back.getFEILD_5());

        // LLNUM fields: a BCD digit count, then BCD digits, the track-2 '=' as the nibble D
        String[][] known = {{"2", "4761739001010010", "600001000002006000000000000000164761739001010010000000"},
            {"35", "4761739001010010=2212201114380440000", "600001000002002000000020000000000000364761739001010010D2212201114380440000"}};
        // Each case packs only field 3 and one LLNUM field, so the whole packed string can be
        // compared exactly.
        for (String[] k : known) {
            ISO_TXRX one = new ISO_TXRX();
            one.setTPDU("6000010000");
            one.setFEILD_1("0200");
            one.setIsoFeild("000000", 3);
            one.setIsoFeild(k[1], Integer.parseInt(k[0]));
            assertEquals(k[2], t.packIsoPackect(one));
        }
    }

    @Test
    void isoFeildByNumberIgnoresZeroAndSixtyFive() {
        ISO_TXRX iso = new ISO_TXRX();
        iso.setIsoFeild("00", 39);
        iso.setIsoFeild("x", 0);
        iso.setIsoFeild("y", 65);
        assertEquals("00", iso.getFEILD_39());
        assertNull(iso.getIsoFeild(0));
        assertNull(iso.getIsoFeild(65));
    }
}
