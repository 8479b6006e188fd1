/*
 * Decodes the Wi-Fi configuration reply and carries it between Android components as a Parcelable.
 * The wire layout is four little-endian ints, a 32-byte token, five ints and a 24-byte MAC string,
 * which form a 92-byte header. ApCount access-point entries of 112 bytes each follow, and each one
 * is parsed by a CamApEntry. The access-point array is preallocated with 256 entries.
 * writeToParcel and CREATOR move the same fields in the same order, so an object survives a round
 * trip through a Parcel.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import my.fun.cam.thinkure.ValtaBexApplication;

public class WifiConfigure implements Parcelable{
    public int			WifiSwitch;			   /*WIFI 开关  1-on 0-off*/
    public int			ApCount;			   /*AP测试结果的数目*/
    public int			ApSelectID;            /*用户选择的AP ID*/
    public int          wifi_encoding_type;   /*wifi加密类型、0-none、1-WPA*/
    public String		wifi_encoding_token;  /*token*/

    public int			nDHCP;
    public int			nIP;
    public int			nNetMask;
    public int			nGateWay;

    public int			nDNS;
    public String		Mac;
    /**
     * The array has 256 fixed slots, and each slot gets an object in the constructor. Parse and
     * createFromParcel write into these slots. ApCount tells how many of them hold parsed entries.
     */
    public CamApEntry			ApList[] = new CamApEntry[256];

    public WifiConfigure()
    {
        for(int i = 0; i < 256; i++) ApList[i] = new CamApEntry();
    }

    /**
     * Returns -1 for null data, a failed read, an ApCount out of range, or an entry whose parse
     * returns nonzero. Otherwise it returns 0. Fields decoded before a failure keep their new
     * values.
     */
    public int Parse(byte[] data)
    {
        int pos = 0;
        if(data == null) return -1;

        ByteArrayInputStream	byteinput = new ByteArrayInputStream(data);
        DataInputStream		datainput = new DataInputStream(byteinput);

        byte[]				tmp = new byte[32];
        byte[]				tmp2 = new byte[24];

        try {

            // Each int is byte-swapped from little-endian, so the bytes 01 00 00 00 give 1.
            WifiSwitch =   Integer.reverseBytes(datainput.readInt());
            ApCount =   Integer.reverseBytes(datainput.readInt());
            ApSelectID =   Integer.reverseBytes(datainput.readInt());
            wifi_encoding_type =  Integer.reverseBytes(datainput.readInt());

            // The token ends at the first zero byte, or uses all 32 bytes if none is found.
            datainput.read(tmp);
            for (pos = 0; pos < 32; pos++)
            {
                if (tmp[pos] == 0)
                {
                    break;
                }
            }

            this.wifi_encoding_token = new String(tmp, 0, pos, "utf8");

            nDHCP = Integer.reverseBytes(datainput.readInt());
            nIP =  Integer.reverseBytes(datainput.readInt());
            nNetMask =  Integer.reverseBytes(datainput.readInt());
            nGateWay =  Integer.reverseBytes(datainput.readInt());

            nDNS =  Integer.reverseBytes(datainput.readInt());

            datainput.read(tmp2);
            for (pos = 0; pos < 24; pos++)
            {
                if (tmp2[pos] == 0)
                {
                    break;
                }
            }

            // The MAC text ends at the first zero byte within its 24 bytes.
            Mac = new String(tmp2, 0, pos, "utf8");

            byte[] tmp3 = new byte[112];
            int i;
            ValtaBexApplication.MyLog("e","myu","ApCount "+ApCount);
            // This range check keeps the loop inside the 256 slots. An ApCount of 300 returns -1
            // before any entry is read, and 0 reads none.
            if(ApCount < 0 || ApCount > ApList.length) return -1;
            for(i = 0; i < ApCount; i++) {
                // Each entry takes 112 bytes after the 92-byte header. With ApCount 3, the entries
                // span offsets 92 to 427.
                datainput.read(tmp3);
                // Parsing stops at the first entry that reports failure. Entries already parsed
                // stay in their slots.
                if(ApList[i].Parse(tmp3) != 0) return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data is read back in sequence, so this order must match createFromParcel field for
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(WifiSwitch);
        dest.writeInt(ApCount);
        dest.writeInt(ApSelectID);
        dest.writeInt(wifi_encoding_type);
        dest.writeString(wifi_encoding_token);

        dest.writeInt(nDHCP);
        dest.writeInt(nIP);
        dest.writeInt(nNetMask);
        dest.writeInt(nGateWay);

        dest.writeInt(nDNS);
        dest.writeString(Mac);

        // All 256 slots are written, not just the first ApCount of them.
        dest.writeParcelableArray(ApList, 0);
    }

    public static final Parcelable.Creator<WifiConfigure> CREATOR = new Creator<WifiConfigure>() {

        @Override
        public WifiConfigure[] newArray(int size) {
            return new WifiConfigure[size];
        }

        @Override
        public WifiConfigure createFromParcel(Parcel source) {

            // The constructor first fills all 256 slots with default entries. The values read from
            // the parcel then replace them.
            WifiConfigure entry = new WifiConfigure();

            entry.WifiSwitch = source.readInt();
            entry.ApCount = source.readInt();
            entry.ApSelectID = source.readInt();

            entry.wifi_encoding_type = source.readInt();
            entry.wifi_encoding_token = source.readString();

            entry.nDHCP = source.readInt();
            entry.nIP = source.readInt();
            entry.nNetMask = source.readInt();
            entry.nGateWay = source.readInt();

            entry.nDNS = source.readInt();
            entry.Mac = source.readString();

            Parcelable[] t = source.readParcelableArray(CamApEntry.class.getClassLoader());
            // Copies as many entries as the parcel holds. The 256 written by writeToParcel fill
            // every slot.
            for(int i = 0; i < t.length; i++)
            {
                entry.ApList[i] = (CamApEntry)t[i];
            }
            return entry;
        }
    };

}
