/*
 * Stand-in for jPOS's org.jpos.iso.ISOMsg (jPOS is AGPL and not used here): the called members
 * only. Field 0 is the MTI; pack and unpack hand the ISO 8583 work to j8583 (binary message,
 * binary bitmap) with the field formats of ISO87BPackager; in the BCD LLNUM fields the track-2
 * separator '=' travels as the nibble D.
 */
package org.jpos.iso;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.FieldParseInfo;

import java.util.Map;
import java.util.TreeMap;

import org.jpos.iso.packager.ISO87BPackager;

public class ISOMsg {

    private final TreeMap<Integer, Object> fields = new TreeMap<Integer, Object>();
    private ISO87BPackager packager;

    public void setPackager(ISO87BPackager packager) {
        this.packager = packager;
    }

    /** A null value unsets the field. */
    public void set(int field, String value) {
        setObject(field, value);
    }

    public void set(int field, byte[] value) {
        setObject(field, value);
    }

    private void setObject(int field, Object value) {
        if (value == null) {
            fields.remove(field);
        } else {
            fields.put(field, value);
        }
    }

    public boolean hasField(int field) {
        return fields.containsKey(field);
    }

    public int getMaxField() {
        return fields.isEmpty() ? 0 : fields.lastKey();
    }

    /** The value as text: hex for binary fields, null for an absent field or the bitmap. */
    public String getString(int field) {
        Object v = fields.get(field);
        return v instanceof byte[] ? ISOUtil.hexString((byte[]) v) : (String) v;
    }

    public String getMTI() throws ISOException {
        if (!hasField(0)) {
            throw new ISOException("MTI not available", null);
        }
        return getString(0);
    }

    public byte[] pack() throws ISOException {
        try {
            IsoMessage m = new IsoMessage();
            m.setType(Integer.parseInt(getMTI(), 16));
            m.setBinary(true);
            m.setBinaryBitmap(true);
            for (Map.Entry<Integer, Object> e : fields.tailMap(2).entrySet()) {
                FieldParseInfo f = packager.fields.get(e.getKey());
                Object v = e.getValue();
                boolean binary = f.getType() == IsoType.BINARY;
                if (f.getType() == IsoType.LLBCDBIN) {
                    v = ((String) v).replace('=', 'D');
                } else if (binary && v instanceof String) {
                    v = ISOUtil.hex2byte((String) v);
                } else if (!binary && v instanceof byte[]) {
                    v = ISOUtil.hexString((byte[]) v);
                }
                m.setValue(e.getKey(), v, f.getType(), f.getLength());
            }
            return m.writeData();
        } catch (RuntimeException e) {
            throw new ISOException("pack failed: " + e.getMessage(), e);
        }
    }

    public int unpack(byte[] b) throws ISOException {
        try {
            MessageFactory<IsoMessage> mf = new MessageFactory<IsoMessage>();
            mf.setUseBinaryMessages(true);
            mf.setUseBinaryBitmap(true);
            int type = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
            mf.setParseMap(type, packager.fields);
            IsoMessage m = mf.parseMessage(b, 0);
            fields.clear();
            fields.put(0, String.format("%04X", type));
            // Only fields 2 to 64 are copied, so the fields of a secondary bitmap are lost,
            // whereas jPOS with ISO87BPackager handles fields up to 128.
            for (int i = 2; i <= 64; i++) {
                if (m.hasField(i)) {
                    IsoValue<Object> v = m.getField(i);
                    if (v.getType() == IsoType.LLBCDBIN) {
                        fields.put(i, v.toString().replace('D', '='));
                    } else {
                        fields.put(i, v.getValue() instanceof byte[] ? v.getValue() : v.toString());
                    }
                }
            }
            // Returns the whole array length, not the number of bytes the message used, unlike
            // jPOS's ISOMsg.unpack, which returns the bytes consumed.
            return b.length;
        } catch (Exception e) {
            throw new ISOException("unpack failed: " + e.getMessage(), e);
        }
    }
}
