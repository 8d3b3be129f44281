// Plain stand-in for the document engine: reads little-endian numbers from bytes.
package com.evtavo.office.fc.fs.storage;

public final class LittleEndian {

    private LittleEndian() {
    }

    /**
     * The eight bytes at offset, least significant first.
     */
    public static long getLong(byte[] data, int offset) {
        long result = 0;
        for (int i = 7; i >= 0; i--) {
            result = (result << 8) | (data[offset + i] & 0xFF);
        }
        return result;
    }
}
