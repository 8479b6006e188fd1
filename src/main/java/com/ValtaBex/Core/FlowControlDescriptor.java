/*
 * Parses a little-endian record by skipping a 12-byte header, then reading an unsigned 32-bit
 * NVTid and two ints, percent and level; Parse returns 0, or -1 when the buffer is shorter than 24
 * bytes.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class FlowControlDescriptor {
    public FlowControlDescriptor() {
        NVTid = 0;
        percent  = 0;
        level = 0;
    }

    public static long ReadUnsignedInt(byte[] buf) {
        long r1 = buf[0] & 0xFF;
        long r2 = ((long)(buf[1] & 0xFF)<< 8);
        long r3 = (long)(buf[2] & 0xFF) << 16;
        long r4 = (long)(buf[3] & 0xFF)<< 24;
        return r1|r2|r3|r4;
    }

    public long NVTid;
    public int percent;
    public int level;
    public int Parse(byte[] nvinfo_) {
        int res = 0;
        ByteArrayInputStream bIn = new ByteArrayInputStream(nvinfo_);
        DataInputStream dIn = new DataInputStream(bIn);

        byte[] b4 = new byte[4];
        byte[] b12 = new byte[12];
        try {
            // These 12 bytes are read only to move the stream past them; b12 is not looked at
            // afterwards.
            dIn.read(b12, 0, 12);
            dIn.read(b4);

            // Widening to long keeps ids at or above 2^31 positive.
            NVTid = ReadUnsignedInt(b4);
            percent = Integer.reverseBytes(dIn.readInt());
            level = Integer.reverseBytes(dIn.readInt());

        } catch (IOException e) {
            e.printStackTrace();
            res = -1;
        }
        return res;
    }
}
