/*
 * Decodes a cellular modem status reply of 140 bytes, all little-endian. The reply holds a 16-byte
 * modem type, two ints, a 16-byte network type, three ints, a 64-byte location and three 64-bit
 * traffic counters. Each text field ends at its first zero byte. Parse returns -1 for null data or
 * a failed read, and 0 otherwise.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _3GStatus {
    public String  ModemType;					/*调制解调器型号*/        
    public int 	   nSimState ;				/*调制解调器状态SIM*/
    public int     n3GPhoneState;   /*拨号状态 0-Connected 1-Disconncted 2-disabled 3-connecting 4-disconnecting*/

    public String  NetworkType;		/*网络类型  CHINA-MOBILE UNICOM TELECOM_3G  TELECOM_CDMA*/
    public int     nSignalState; /*信号状态 0-normal 1-register 2-searching 3-invalid 4-off*/
    public int	   nSignalValue ;				/*信号强度范围-3~31*/
    public int	   n3GnetState ;				/*3G拨号状态0-Connected 1-Disconncted 2-disabled 3-connecting 4-disconnecting*/

    public String  Location;		/*当前位置信息*/

    public long	   n3GFlowCount  ;			/*3G流量*/
    public long	   n3GFlowCount_Day ;		/*当天3G流量*/
    public long	   n3GFlowCount_Month ;	   /*当月3G流量*/

    /**
     * Starting with empty strings and zero numbers means an object that was never parsed, or whose
     * parse stopped early, has no null strings.
     */
    public _3GStatus()
    {
        ModemType = "";
        nSimState = 0;
        n3GPhoneState = 0;

        NetworkType = "";
        nSignalState = 0;
        nSignalValue = 0;
        n3GnetState = 0;

        Location = "";

        n3GFlowCount = 0;
        n3GFlowCount_Day = 0;
        n3GFlowCount_Month = 0;	

    } 

    /**
     * A failure partway through leaves the fields decoded before it updated and the rest
     * unchanged.
     */
    public int Parse(byte[] data)
    {
        if(data == null) return -1;

        ByteArrayInputStream	byteinput = new ByteArrayInputStream(data);
        DataInputStream		datainput = new DataInputStream(byteinput);

        byte[]				tmp1 = new byte[16];
        byte[]				tmp2 = new byte[64];


        int i;
        try {
            // The modem type ends at the first zero byte. If the 16 bytes contain no zero, all 16
            // are kept.
            datainput.read(tmp1);
            for (i = 0; i < 16; i++)
            {
                if (tmp1[i] == 0)
                {
                    break;
                }
            }


            ModemType = new String(tmp1, 0, i, "utf8");

            nSimState = Integer.reverseBytes(datainput.readInt());
            n3GPhoneState =	Integer.reverseBytes(datainput.readInt());

            // The same 16-byte buffer is reused for the network type field.
            datainput.read(tmp1);
            for (i = 0; i < 16; i++)
            {
                if (tmp1[i] == 0)
                {
                    break;
                }
            }
            this.NetworkType = new String(tmp1, 0, i, "utf8");
            nSignalState = Integer.reverseBytes(datainput.readInt());
            nSignalValue = Integer.reverseBytes(datainput.readInt());
            n3GnetState = Integer.reverseBytes(datainput.readInt());

            // The location text can be up to 64 bytes before its terminating zero.
            datainput.read(tmp2);
            for (i = 0; i < 64; i++)
            {
                if (tmp2[i] == 0)
                {
                    break;
                }
            }
            Location = new String(tmp2, 0, i, "utf8");


            // Each counter is byte-swapped from little-endian, so a first byte of 0x00 and a
            // second of 0x04, with the rest zero, gives 1024.
            n3GFlowCount = Long.reverseBytes(datainput.readLong());
            n3GFlowCount_Day = Long.reverseBytes(datainput.readLong());
            n3GFlowCount_Month = Long.reverseBytes(datainput.readLong());



        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
}
