/*
 * Decodes a 12-byte little-endian reply into transid, d_id and _errno; Parse fills those public
 * fields in that order and returns 0, or -1 once the bytes run out.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DownloadFileResponse {
    public long transid;
    public int d_id;
    public int _errno;

    public DownloadFileResponse() {
    }

    /**
     * Assembles four bytes, lowest first, into an unsigned value held in a long, so {0x01, 0x00,
     * 0x00, 0x80} gives 2147483649 rather than a negative int.
     */
    public static long ReadUnsignedInt(byte[] buf) {
        long r1 = buf[0] & 0xFF;
        long r2 = ((long)(buf[1] & 0xFF)<< 8);
        long r3 = (long)(buf[2] & 0xFF) << 16;
        long r4 = (long)(buf[3] & 0xFF)<< 24;
        return r1|r2|r3|r4;
    }

    public int Parse(byte[] downloadfileresponse_)
    {
        int res = 0;
        ByteArrayInputStream bIn = new ByteArrayInputStream(downloadfileresponse_);
        DataInputStream dIn = new DataInputStream(bIn);

        try {
            byte[] b4 = new byte[4];
            dIn.read(b4);
            this.transid = ReadUnsignedInt(b4);

            this.d_id = Integer.reverseBytes(dIn.readInt());
            this._errno = Integer.reverseBytes(dIn.readInt());
        } catch (IOException e) {
            e.printStackTrace();
            res = -1;
        }

        return res;
    }
}
