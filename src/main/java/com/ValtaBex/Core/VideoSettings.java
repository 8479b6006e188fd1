/*
 * Holds video capture settings and converts them to and from a 12-byte wire form. That form is six
 * 16-bit little-endian fields in the order mode, dynamic adjust, width, height, frame rate and bit
 * rate. ParseSettings reads the fields in the same order that Package writes them, so a packed
 * object parses back to the same values when each value fits in a signed short. The field defaults
 * apply until a parse replaces them.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class VideoSettings {
    public int	mMode = 2;           /*模式 0-定时帧模式、1-定时丢帧模式、2-实时最清晰截帧模式*/
    public int  mDynamicAdjust = 0; /*动态目标控帧模式 0-关闭动态目标控帧，1-启用动态目标控帧*/


    /**
     * The default size is 320x240. The trailing notes pair widths 640, 320 and 160 with heights
     * 480, 240 and 120.
     */
    public int mResWidth = 320;  //640 320 160
    public int mResHeight = 240; //480 240 120
    public int mFrameRate = 10;
    public int mBitRate = 256;

    /**
     * Each field is read big-endian and then byte-swapped, so the bytes 0x40 0x01 become 0x0140,
     * which is 320. Values are sign-extended, so 0xFF 0xFF becomes -1. Input shorter than 12 bytes
     * raises EOFException partway through, which is caught. Fields read before the break keep
     * their new values, the rest keep their old ones, and 0 is still returned.
     */
    public int ParseSettings(byte[] data) {
        ByteArrayInputStream byteinput = new ByteArrayInputStream(data);
        DataInputStream datainput = new DataInputStream(byteinput);

        try {
            mMode =  Short.reverseBytes(datainput.readShort());
            mDynamicAdjust = Short.reverseBytes(datainput.readShort());
            mResWidth =  Short.reverseBytes(datainput.readShort());
            mResHeight =  Short.reverseBytes(datainput.readShort());
            mFrameRate =  Short.reverseBytes(datainput.readShort());
            mBitRate =  Short.reverseBytes(datainput.readShort());

        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The cast to short keeps only the low 16 bits, so 65536 is packed as 0. The catch is there
     * only because DataOutputStream's methods declare IOException.
     */
    public byte[] Package() {
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        DataOutputStream dataout = new DataOutputStream(byteout);

        try {
            dataout.writeShort(Short.reverseBytes((short) this.mMode));
            dataout.writeShort(Short.reverseBytes((short) this.mDynamicAdjust));
            dataout.writeShort(Short.reverseBytes((short) this.mResWidth));
            dataout.writeShort(Short.reverseBytes((short) this.mResHeight));
            dataout.writeShort(Short.reverseBytes((short) this.mFrameRate));
            dataout.writeShort(Short.reverseBytes((short) this.mBitRate));

        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] packagedata = byteout.toByteArray();
        return packagedata;
    }
}
