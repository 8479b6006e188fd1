/*
 * Decodes the 16-byte summary header that describes a list of warnings. The header holds two
 * 16-bit counts, a 32-bit record size, and then the minimum and maximum times as unsigned 32-bit
 * values, all little-endian. Parse returns 0 on success and -1 when the data runs out.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class WarningStatistic {
    public int		nCount;					/*文件个数*/
    public long		nMaxTime;
    public long		nMinTime;
    public int		nGroupSize;				/*组播名字长度*/
    public int		nRecordSize;			/*每个录像记录大小*/



    /**
     * Assembles four bytes, least significant first, into a long between 0 and 4294967295. It
     * matches the helper of the same name in WarningDescriptor.
     */
    public static long ReadUnsignedInt(byte[] data)
    {
        long	u = ((long)(data[0]&0xff))|(((long)(data[1]&0xff))<<8)|(((long)(data[2]&0xff))<<16)|(((long)(data[3]&0xff))<<24);
        return		u;
    }

    public int Parse(byte[] data)
    {
        int result = 0;
        ByteArrayInputStream	byteinput = new ByteArrayInputStream(data);
        DataInputStream		datainput = new DataInputStream(byteinput);

        try {
            byte[] tmp = new byte[4];
            // The 16-bit values are sign-extended, so a count above 32767 becomes negative.
            nCount =  Short.reverseBytes(datainput.readShort()); 
            nGroupSize =  Short.reverseBytes(datainput.readShort()); 
            nRecordSize =   Integer.reverseBytes(datainput.readInt());


            // On the wire the minimum time comes before the maximum, although the fields are
            // declared in the opposite order.
            datainput.read(tmp);
            nMinTime = ReadUnsignedInt(tmp);

            datainput.read(tmp);
            nMaxTime = ReadUnsignedInt(tmp);

        } catch (IOException e) {
            e.printStackTrace();
            result = -1;
        }

        return result;

    }
}
