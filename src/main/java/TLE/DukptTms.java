/*
 * Derives DUKPT-style keys from a 16-byte initial key and stores them in numbered secure key
 * slots. inInitKeyDukpt seeds the base key and KSN, then inNewKey3 and inNewKey1 call each other
 * recursively, filling 21 future-key slots until the shift register empties. inTxnDukptInit reads
 * the host transaction count, skips counters with too many set bits, loads the future key picked
 * by the counter's lowest set bit, and derives onward through inCreatShift. inUniqueKeyPerTxn then
 * applies a variant and stores the per-transaction key in slot 29 with its check value. All state
 * lives in the singleton's fields, and inintkey selects between the initial-load mode and the
 * per-transaction mode, so the initial key must be loaded before transaction keys are derived.
 */
package TLE;

import epic.epicposandroidapp.Util.UtilityTms;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.jpos.iso.ISOUtil;

public class DukptTms {
    /**
     * Variant as 16 hex digits; it must be set before inDataEncriptionDecriptionKey runs, which
     * inUniqueKeyPerTxn does.
     */
    String szVariant = "";
    String szdiriveKey;
    /**
     * Current 8-byte KSN; bytes 5..7 hold the three top bits from the base KSN plus the 21-bit
     * counter written by inCreateKSN.
     */
    byte[] unksn;
    /**
     * Shift register: bytes 5..7 hold one bit at position 20 - inshiftBitIndex, and an all-zero
     * value ends the derivation chain.
     */
    byte[] unShift;
    byte[] unCReg1;
    byte[] unCReg2;
    /**
     * Left and right halves of the key currently used as the derivation base; after
     * inDiraveKeyMake or inNewKey3 they hold the key that the variant step consumes.
     */
    byte[] undiriveKey_L;
    byte[] undiriveKey_R;
    int inintkey = 0;//0-> init key (future key generation)
    //1-> transaction key
    long incount = 0; //Key Encryption Counter
    int inshiftBitIndex;//shift right Bit Position of Key Encryption counter
    private static DukptTms instance = null;

    /**
     * One shared instance is created on first call; since every derivation step works through its
     * fields, all callers share the same key state.
     */
    public static DukptTms getInstance() {
        if (instance == null)
            instance = new DukptTms();

        return instance;
    }

    /**
     * Resets the registers and starts the future-key chain; only inNewKey3 reaches
     * inStoreSecureAria, so the slots are filled as a side effect of this call.
     */
    public void inInitKeyDukpt(String hexInitTmkKey) {
        byte[] undiriveKey = new byte[50];

        unksn = new byte[8];
        unShift = new byte[8];
        unCReg1 = new byte[8];
        unCReg2 = new byte[8];
        undiriveKey_L = new byte[8];
        undiriveKey_R = new byte[8];
        inintkey = 0;
        byte[] key = UtilityTms.hexStr2Byte(hexInitTmkKey);
        // A key shorter than 8 bytes makes copyOfRange throw, and 8 to 15 bytes leave the right
        // half zero-padded.
        undiriveKey_L = Arrays.copyOf(key, 8);
        undiriveKey_R = Arrays.copyOfRange(key, 8, 16);
        unksn = TLEKeyGenerationtms.unKsnCreate();
        // A counter of 1 equals 2^0, which matches shift index 0, so the first future key uses the
        // same counter that inincCount would give it.
        unksn[7] = 1;
        unShift[5] = 0x10; //000100000000000000000000
        unShift[6] = 0x00;
        unShift[7] = 0x00;
        inshiftBitIndex = 0;
        //Initialize future key slots
        inNewKey3();
    }

    //Derives a key from the current KSN and base key halves, stores it in its
    //future key slot and moves on to the next shift position via NewKey1
    int inNewKey3() {
        String szShift = "";
        String szksn16 = "";
        int keyindex = 0;
        int inhost = 0;
        byte[] unZero = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] unCOCO = {(byte) 0xc0, (byte) 0xc0, (byte) 0xc0, (byte) 0xc0, 0, 0, 0, 0};

        // Only bytes 5..7 of the shift register carry position data; the leading bytes are kept
        // zero.
        unShift[0] = 0;
        unShift[1] = 0;
        unShift[2] = 0;
        unShift[3] = 0;
        unShift[4] = 0;

        inhost = 0;
        szShift = UtilityTms.byte2HexStr(unShift, 0, 8);
        UtilityTms.convertHexToBinary(szShift);

        szksn16 = UtilityTms.byte2HexStr(unksn, 0, 8);
        UtilityTms.convertHexToBinary(szksn16);

        // CReg1 starts as a copy of the KSN, because XOR with the all-zero block leaves every byte
        // unchanged.
        unCReg1 = UtilityTms.xorArrays(unksn, unZero);

        // Right half of the new key: CReg2 = DES under the left half of (KSN xor R), then xor R
        // again.
        unCReg2 = UtilityTms.xorArrays(unCReg1, undiriveKey_R);

        //Encrypt CREG2 with the left key half
        byte[] unTemp = new byte[8];
        try {

            UtilityTms.byte2HexStr(undiriveKey_L);
            unTemp = TLEKeyGenerationtms.unDesEncpt(unCReg2, undiriveKey_L);
        } catch (Exception exp) {

        }
        Arrays.fill(unCReg2, (byte) 0);
        // copyOf makes a new array, so zeroing unTemp on the next line cannot wipe the value kept
        // in CReg2.
        unCReg2 = Arrays.copyOf(unTemp, 8);
        Arrays.fill(unTemp, (byte) 0);
        unTemp = UtilityTms.xorArrays(unCReg2, undiriveKey_R);
        UtilityTms.byte2HexStr(undiriveKey_R);
        Arrays.fill(unCReg2, (byte) 0);
        unCReg2 = Arrays.copyOf(unTemp, 8);
        Arrays.fill(unTemp, (byte) 0);


        // //////// For Key 2//////////////////////////////////

        //xor c0c0 with key blocks
        byte[] unBuff = null;
        byte[] unTemp_Left = new byte[8];
        byte[] unTemp_Right = new byte[8];
        // Left half of the new key repeats the same steps with both base halves first XORed with
        // the unCOCO mask, which changes only their first four bytes.
        unBuff = UtilityTms.xorArrays(unCOCO, undiriveKey_L);
        unTemp_Left = Arrays.copyOf(unBuff, 8);
        Arrays.fill(unBuff, (byte) 0);

        //For the right part of key
        unBuff = UtilityTms.xorArrays(unCOCO, undiriveKey_R);
        unTemp_Right = Arrays.copyOf(unBuff, 8);
        Arrays.fill(unBuff, (byte) 0);
        // The KSN is XORed with the masked right half, DES-encrypted under the masked left half,
        // then XORed with the masked right half again.
        unBuff = UtilityTms.xorArrays(unCReg1, unTemp_Right);
        Arrays.fill(unCReg1, (byte) 0);
        unCReg1 = Arrays.copyOf(unBuff, 8);
        Arrays.fill(unBuff, (byte) 0);
        try {

            unBuff = TLEKeyGenerationtms.unDesEncpt(unCReg1, unTemp_Left);
        } catch (Exception exp) {

        }
        Arrays.fill(unCReg1, (byte) 0);
        unCReg1 = Arrays.copyOf(unBuff, 8);
        Arrays.fill(unBuff, (byte) 0);
        unBuff = UtilityTms.xorArrays(unCReg1, unTemp_Right);
        Arrays.fill(unCReg1, (byte) 0);

        unCReg1 = Arrays.copyOf(unBuff, 8);

        byte[] unDukptFK = new byte[16];

        // The result is CReg1||CReg2 in both modes; the modes differ only in which slot receives
        // it.
        if (inintkey == 0) {
            //appending creg1 and creg2
            System.arraycopy(unCReg1, 0, unDukptFK, 0, unCReg1.length);
            System.arraycopy(unCReg2, 0, unDukptFK, unCReg1.length, unCReg2.length);

            // In init mode slot = base + (20 - index): index 0 goes to base+20 and index 20 to
            // base+0.
            keyindex = TLEKeyGenerationtms.inGETFUTUREKEYSLOTINDEX(inhost) + (20 - inshiftBitIndex);
            TLEKeyGenerationtms.inStoreSecureAria(unDukptFK, keyindex);
            if (keyindex == 60) {
                keyindex = 10 ;
            }
        } else {
            System.arraycopy(unCReg1, 0, unDukptFK, 0, unCReg1.length);
            System.arraycopy(unCReg2, 0, unDukptFK, unCReg1.length, unCReg2.length);

            // In per-transaction mode the key goes to base + inshiftBitIndex; for example index 20
            // writes base+20.
            keyindex = TLEKeyGenerationtms.inGETFUTUREKEYSLOTINDEX(inhost) + inshiftBitIndex;
            TLEKeyGenerationtms.inStoreSecureAria(unDukptFK, keyindex);
        }

        // Recursion goes on through inNewKey1, so one inNewKey3 call during init nests about 21
        // pairs deep before inNewKey4 ends it.
        inNewKey1();

        return 0;
    }

    /**
     * Advances the shift index, moves the single shift bit down one position, rebuilds the KSN and
     * either derives the next key or finishes.
     */
    int inNewKey1() {

        inshiftBitIndex++; //increment counter

        // Index 13..20 sets byte 7 to 2^(20 - index) and clears byte 6; for example, index 13
        // gives 0x80, which is bit 7 of the 24-bit tail.
        if (inshiftBitIndex < 21 && inshiftBitIndex > 12) {
            unShift[7] = (byte)inPower(2, 20 - inshiftBitIndex);
            unShift[6] = (0);
        }

        // Index 5..12 sets byte 6 and clears byte 5, so the bit always sits at 20 - index; for
        // example, index 5 gives 0x80 in byte 6, which is bit 15.
        if (inshiftBitIndex < 13 && inshiftBitIndex > 4) {
            unShift[6] = (byte) inPower(2, 20 - inshiftBitIndex - 8);
            unShift[5] = (0);
        }

        // Index 1..4 uses byte 5; index 1 gives 0x08, which is bit 19.
        if (0 < inshiftBitIndex && inshiftBitIndex < 5) {
            unShift[5] = (byte) inPower(2, 4 - inshiftBitIndex);
        }

        // Past index 20 all three bytes clear, which sends control to inNewKey4 below and stops
        // the recursion.
        if (inshiftBitIndex > 20) {
            unShift[5] = (0);
            unShift[6] = (0);
            unShift[7] = (0);
        }
        inincCount();


        if ((unShift[5] == 0x00) && (unShift[6] == 0x00) && (unShift[7] == 0x00)) //all key base used to create key
        {
            inNewKey4();
        } else {
            inNewKey3();
        }
        return 0;
    }

    /**
     * Ends a chain by bumping the stored transaction count.
     */
    int inNewKey4() {
        TLEKeyGenerationtms.inIncTxnCount();
        return 0;
    }

    /**
     * Rebuilds unksn for the next derivation; in init mode the counter becomes 2^index, so index 3
     * gives a counter of 8.
     */
    int inincCount() {
        long intemp = 0;
        if (inintkey == 0) {
            //inintkey = 0 means it is call from NewKey1.(for Generating Future Keys)
            incount = inPower(2, inshiftBitIndex); //ksn 3 octet
            inCreateKSN();
        } else {
            // In per-transaction mode incount is saved and restored, so only the KSN sees the
            // added bit and the host count stays unchanged.
            intemp = incount;
            //inintkey = 1 means it is call from TXN DUKPT Init.(for Generating Current Keys)
            incount = incount + inPower(2, 20 - inshiftBitIndex); //ksn 3 octet

            inCreateKSN();
            incount = intemp;
        }
        return 0;
    }

    /**
     * Recursive integer power; any n below 1, including negative n, returns 1, so 2^(20 - 21) adds
     * 1 rather than 0.
     */
    int inPower(int x, int n) {
        int thePower = 0;
        if (n < 1) {
            thePower = 1;
        } else {
            thePower = inPower(x, n - 1) * x;
        }
        return thePower;
    }

    /**
     * TXN DUKPT INIT
     */
    public int inTxnDukptInit() {
        int inhost = 0;
        inintkey = 1;

        inhost = 0;
        // Reloads the host count each time inSkipTenBits moves it forward, and stops only once the
        // counter has at most 10 set bits in its low 20 bits.
        do {
            incount = TLEKeyGenerationtms.lnGetHostTxnCount();

        } while (inSkipTenBits() != 0);

        inDiraveKeyMake();

        return 0;
    }

    int inDiraveKeyMake() {
        String szCount = "";
        String szKsnCounter = "";
        String szCount2 = "0000000000";
        String szCounBit64 = "";
        int i = 63;
        int inhost = 0;
        int inIndex = 0;
        int inFKIndex = 0;
        long intemp = 0;
        byte[] undiriveKey = new byte[16];
        // Same counter layout as inSkipTenBits: six hex digits whose first digit is taken from the
        // base KSN counter, padded to 16 hex digits, which gives 64 binary characters.
        szCount = String.format("%06X", incount);
        szKsnCounter = TLEKeyGenerationtms.szTleKsnCounter();
        String szFirstDigit = szKsnCounter.substring(0, 1);
        szCount = szCount.substring(1, szCount.length());
        szCount = szFirstDigit + szCount;


        szCount2 = szCount2 + szCount;

        szCounBit64 = UtilityTms.convertHexToBinary(szCount2);
        // Scans from the least significant bit for the lowest '1' and stops at character 43 (bit
        // 20); a counter with no set bit in bits 0..19 ends with inFKIndex 20.
        while (szCounBit64.charAt(i) != '1') {
            --i;
            if (i == 43)
                break;
        }

        inFKIndex = 63 - i;

        // For example, a counter of 0x000006 has its lowest set bit at 1, so inFKIndex = 1 and
        // inshiftBitIndex = 19, which loads slot base+19.
        inshiftBitIndex = 20 - inFKIndex;

        inhost = 0;

        inIndex = TLEKeyGenerationtms.inGETFUTUREKEYSLOTINDEX(inhost) + inshiftBitIndex;

        undiriveKey = ISOUtil.hex2byte(KeysTms.keySet[inIndex]);
        undiriveKey_L = Arrays.copyOf(undiriveKey, 8);
        undiriveKey_R = Arrays.copyOfRange(undiriveKey, 8, 16);
        // The next key is derived one position to the right of the loaded one; with the counter 6
        // example the index becomes 20 and the KSN counter is set to 6 + 2^0 = 7.
        inshiftBitIndex++;

        intemp = incount;
        incount = incount + inPower(2, 20 - inshiftBitIndex);
        inCreateKSN();
        incount = intemp;


        // For odd counters the index reaches 21, the shift register stays zero and the loaded slot
        // key itself is used, so no further DES step runs.
        inCreatShift();

        return 0;
    }

    /**
     * Rebuilds the shift register from scratch for the current index and then either derives keys
     * or finishes, as inNewKey1 does.
     */
    int inCreatShift() {

        unShift = new byte[8];
        unShift[0] = 0;
        unShift[1] = 0;
        unShift[2] = 0;
        unShift[3] = 0;
        unShift[4] = 0;
        unShift[5] = 0;
        unShift[6] = 0;
        unShift[7] = 0;

        if (inshiftBitIndex < 21 && inshiftBitIndex > 12) {
            unShift[7] = (byte) inPower(2, 20 - inshiftBitIndex);
            unShift[6] = (0);
        }

        if (inshiftBitIndex < 13 && inshiftBitIndex > 4) {
            unShift[6] = (byte) inPower(2, 20 - inshiftBitIndex - 8);
            unShift[5] = (0);
        }

        if (0 < inshiftBitIndex && inshiftBitIndex < 5) {
            unShift[5] = (byte)inPower(2, 4 - inshiftBitIndex);
        }

        if (inshiftBitIndex > 20) {
            unShift[7] = (0);
        }




        if ((unShift[5] == 0x00) && (unShift[6] == 0x00) && (unShift[7] == 0x00)) //all key base used to create key
        {
            inNewKey4();
        } else {
            inNewKey3();
        }

        return 0;
    }

    /**
     * Writes incount into the last three KSN bytes, starting from a fresh unKsnCreate result so
     * that bytes 0..4 come from there.
     */
    int inCreateKSN() {
        String szCount = "";
        String szKsnCounter = "";
        byte[] unCount = new byte[3];

        szCount = String.format("%06X", incount);
        szKsnCounter = TLEKeyGenerationtms.szTleKsnCounter();
        // Keeps the top three bits of the base KSN's first counter digit and takes bit 20 from
        // incount; for example, base 'F' with 0x100000 gives 'F', and base 'F' with 0x000004 gives
        // "E00004".
        String szFirstDigit = Integer.toHexString((Character.digit(szKsnCounter.charAt(0), 16) & 0xE) | (Character.digit(szCount.charAt(0), 16) & 1)).toUpperCase();
        szCount = szCount.substring(1, szCount.length());
        szCount = szFirstDigit + szCount;


        unksn = TLEKeyGenerationtms.unKsnCreate();
        unCount = UtilityTms.hexStr2Byte(szCount, 0, 6);
        unksn[5] = unCount[0];
        unksn[6] = unCount[1];
        unksn[7] = unCount[2];
        UtilityTms.byte2HexStr(unksn);
        return 0;
    }

    //Skips counter values with more than 10 bits set; returns -1 when the counter was advanced
    int inSkipTenBits() {

        String szCount = "";
        String szKsnCounter = "";
        String szCount2 = "0000000000";
        String szCounBit64 = "";
        int i = 63;
        int p = 0;
        int r = 0;
        int inFKIndex = 0;

        szCount = String.format("%06X", incount);
        szKsnCounter = TLEKeyGenerationtms.szTleKsnCounter();
        String szFirstDigit = szKsnCounter.substring(0, 1);
        szCount = szCount.substring(1, szCount.length());
        szCount = szFirstDigit + szCount;

        // The first digit is skipped by inBitCout, so only the low 20 counter bits are counted.
        p = inBitCout(szCount);
        if (p > 10) {
            szCount2 = szCount2 + szCount;
            szCounBit64 = UtilityTms.convertHexToBinary(szCount2);
            while (szCounBit64.charAt(i) != '1')
                if (--i == 43)
                    break;

            // Finds the lowest set bit with the same scan as inDiraveKeyMake.
            inFKIndex = 63 - i;
            inshiftBitIndex = 20 - inFKIndex;
            r = inshiftBitIndex + 1;
            // 2^(21 - r) equals 2^inFKIndex, so the lowest set bit is added and its carry clears
            // the run above it; for example, 0x0007FF (11 bits) becomes 0x000800 (1 bit).
            incount = incount + inPower(2, 21 - r);
            TLEKeyGenerationtms.vdSetHostCountWhenBitCoutTen(incount);
            // -1 makes the do-while in inTxnDukptInit read the count again and repeat the check.
            return -1;
        } else
            return 0;
    }

    //Counts the set bits in hex digits 1..5 of the counter string
    int inBitCout(String szCount) {
        int i = 0;
        int bitCount = 0;

        // Reads characters 1..5 of the six-digit string; the digits come from %06X, so they are
        // uppercase and match the cases below.
        for (i = 1; i < 6; i++) {
            switch (szCount.charAt(i)) {
                case '0':
                    bitCount = bitCount + 0;
                    break;
                case '1':
                case '2':
                case '4':
                case '8':
                    bitCount = bitCount + 1;
                    break;
                case '3':
                case '5':
                case '6':
                case '9':
                case 'A':
                case 'C':
                    bitCount = bitCount + 2;
                    break;
                case '7':
                case 'B':
                case 'D':
                case 'E':
                    bitCount = bitCount + 3;
                    break;
                case 'F':
                    bitCount = bitCount + 4;
                    break;
            }
        }
        return bitCount;
    }

    /********************************************************************************
     * UNIQUE PER TXN DATA KEY
     *******************************************************************************/
    public int inUniqueKeyPerTxn() {
        int inhost = 0;


        inhost = 0;

        // Any THUKID other than "03" or "04" returns 0 without deriving a key or changing the
        // check value.
        if(!"03".equals(TLEKeyGenerationtms.szGetTHUKID()) && !"04".equals(TLEKeyGenerationtms.szGetTHUKID())){
            return 0;
        }

        inTxnDukptInit();

        // The variant has to be set before inDataEncriptionDecriptionKey reads it.
        szVariant = "0000000000FF0000";
        inDataEncriptionDecriptionKey();
        // The check value is read from slot 29, the slot that inDataEncriptionDecriptionKey has
        // just written.
        TLEKeyGenerationtms.szKvcForUniKey = szCurrentKvc(29);

        return 0;
    }

    /**
     * Check value: the key in the given slot is used to triple-DES encrypt a block of 16 zero hex
     * digits, and the result is returned as hex.
     */
    String szCurrentKvc(int inIndex) {
        String dummy = "0000000000000000";
        String key = KeysTms.getKeyFromSlot(inIndex);
        byte[] encrypted = null;
        try {
            encrypted = DESCryptotms.encrypt3Des(dummy, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return UtilityTms.byte2HexStr(encrypted);
    }

    //Applies the variant to the derived key, encrypts both halves and stores the result in slot 29
    int inDataEncriptionDecriptionKey() {
        byte[] unVariant = new byte[8];
        byte[] unVariant_L = new byte[8];
        byte[] unVariant_R = new byte[8];
        byte[] unVariant_LR = new byte[16];

        byte[] unVariant_EL = new byte[8];
        byte[] unVariant_ER = new byte[8];
        byte[] unVariant_ELR = new byte[16];

        int i = 0;

        // 16 hex digits become one 8-byte block, which is XORed into both key halves.
        unVariant = UtilityTms.hexStr2Byte(szVariant, 0, 16);

        unVariant_L = UtilityTms.xorArrays(undiriveKey_L, unVariant);
        unVariant_R = UtilityTms.xorArrays(undiriveKey_R, unVariant);

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            bos.write(unVariant_L);
            bos.write(unVariant_R);

        } catch (Exception exp) {
            exp.printStackTrace();
            return -1;
        }
        unVariant_LR = bos.toByteArray();

        try {
            // Each half is encrypted under the full 16-byte variant key built from those same two
            // halves.
            unVariant_EL = TLEKeyGenerationtms.unTripleDesEncpt(unVariant_L, unVariant_LR);
            unVariant_ER = TLEKeyGenerationtms.unTripleDesEncpt(unVariant_R, unVariant_LR);
        } catch (Exception exp) {

        }
        try {
            bos.reset();
            bos.write(unVariant_EL);
            bos.write(unVariant_ER);
        } catch (Exception exp) {
            exp.printStackTrace();
            return -1;
        }

        unVariant_ELR = bos.toByteArray();
        // Slot 29 is overwritten on every call.
        TLEKeyGenerationtms.inStoreSecureAria(unVariant_ELR, 29);

        return 0;
    }
}
