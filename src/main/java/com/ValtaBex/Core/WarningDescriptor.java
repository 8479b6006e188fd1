/*
 * Decodes one fixed-size warning log record of 52 bytes. The record is a 32-byte name padded with
 * zero bytes, followed by five 32-bit little-endian fields. The time field is kept unsigned in a
 * long, while the other numbers are signed ints.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class WarningDescriptor {
    public	String log_name;	/*告警日志名称*/
    public	int	in_port;				/*报警端口*/
    public	long time;					/*文件创建时间*/
    public	int	id;						/*事件id*/
    public	int	channel;				/*通道号*/
    public	int	echo;	     			/*文件大小*/

    public WarningDescriptor()
    {
        in_port = 0;	/*报警端口*/
        time = 0;	    /*文件创建时间*/
        id = 0;			/*事件id*/
        channel = 0;	/*通道号*/
        echo = 0;	    /*文件大小*/
    }



    /**
     * Builds an unsigned value from the first four bytes, least significant first. For example,
     * {0x01,0x00,0x00,0x80} gives 0x80000001, which is 2147483649 rather than a negative int. The
     * array must hold at least four bytes.
     */
    public static long ReadUnsignedInt(byte[] data)
    {
        long	u = ((long)(data[0]&0xff))|(((long)(data[1]&0xff))<<8)|(((long)(data[2]&0xff))<<16)|(((long)(data[3]&0xff))<<24);
        return		u;
    }

    public int Parse(byte[] data)
    {
        int result = 0;

        int i = 0;
        ByteArrayInputStream	byteinput = new ByteArrayInputStream(data);
        DataInputStream		datainput = new DataInputStream(byteinput);

        byte[]				tmp = new byte[4];
        byte[]				tmp1 = new byte[32];

        try {


            // The name ends at the first zero byte. If the 32 bytes contain no zero, all 32 are
            // used.
            datainput.read(tmp1, 0, 32);
            for (i = 0; i < 32; i++)
            {
                if (tmp1[i] == 0)
                {
                    break;
                }
            }
            log_name = new String(tmp1, 0, i, "utf8");

            in_port =Integer.reverseBytes(datainput.readInt());


            // The time is read as raw bytes and assembled without sign. The byte-swapped readInt
            // fields around it become negative above 0x7FFFFFFF.
            datainput.read(tmp);
            time = ReadUnsignedInt(tmp);

            id = 		Integer.reverseBytes(datainput.readInt());
            channel =	Integer.reverseBytes(datainput.readInt());
            echo =		Integer.reverseBytes(datainput.readInt());

        } catch (IOException e) {
            e.printStackTrace();
            // A readInt that runs past the end of the data throws, so truncated input returns -1.
            // Fields decoded before that point stay set.
            return -1;
        }

        return result;

    }
}
