/*
 * Stand-in for jPOS's org.jpos.iso.packager.ISO87BPackager (jPOS is AGPL and not used here): the
 * ISO 8583:1987 binary formats of fields 2-64 as j8583 parse information. Numeric fields are BCD;
 * the LLNUM fields (2, 32, 33, 35) are BCD digits after a one-byte BCD digit count (LLBCDBIN).
 */
package org.jpos.iso.packager;

import com.solab.iso8583.IsoType;
import com.solab.iso8583.parse.FieldParseInfo;

import java.util.HashMap;
import java.util.Map;

public class ISO87BPackager {

    public final Map<Integer, FieldParseInfo> fields = new HashMap<Integer, FieldParseInfo>();

    /**
     * Only fields 2 to 64 are defined; jPOS's ISO87BPackager also defines 65 to 128.
     */
    public ISO87BPackager() {
        int[] numeric = {3, 6, 4, 12, 5, 12, 6, 12, 7, 10, 8, 8, 9, 8, 10, 8, 11, 6, 12, 6, 13, 4, 14, 4, 15, 4,
            16, 4, 17, 4, 18, 4, 19, 3, 20, 3, 21, 3, 22, 3, 23, 3, 24, 3, 25, 2, 26, 2, 27, 1, 53, 16};
        int[] alpha = {28, 9, 29, 9, 30, 9, 31, 9, 37, 12, 38, 6, 39, 2, 40, 3, 41, 8, 42, 15, 43, 40, 49, 3, 50, 3, 51, 3};
        int[] llnum = {2, 19, 32, 11, 33, 11, 35, 37};
        int[] llvar = {34, 28, 44, 25, 45, 76};
        int[] lllvar = {36, 104, 46, 999, 47, 999, 48, 999, 54, 120, 55, 999, 56, 999, 57, 999, 58, 999, 59, 999,
            60, 999, 61, 999, 62, 999, 63, 999};
        int[] binary = {52, 8, 64, 8};
        add(IsoType.NUMERIC, numeric);
        add(IsoType.ALPHA, alpha);
        add(IsoType.LLBCDBIN, llnum);
        add(IsoType.LLVAR, llvar);
        add(IsoType.LLLVAR, lllvar);
        add(IsoType.BINARY, binary);
    }

    private void add(IsoType type, int[] fieldLengths) {
        for (int i = 0; i < fieldLengths.length; i += 2) {
            fields.put(fieldLengths[i], FieldParseInfo.getInstance(type, fieldLengths[i + 1], "UTF-8", false));
        }
    }
}
