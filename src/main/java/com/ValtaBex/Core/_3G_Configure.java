/*
 * Decodes a 3G configuration reply and carries it between Android components as a Parcelable. The
 * wire layout is a 32-byte modem type, an 8-byte app mode, a little-endian network mode, a 16-byte
 * network type and a little-endian auto-config int, which form a 64-byte header. Blocks of 208
 * bytes follow, and each block is passed to PPPContext.Parse. writeToParcel and CREATOR transfer
 * the same fields in the same order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _3G_Configure implements Parcelable{
    public String		ModemType;				/*调制解调器型号*/
    public String		AppMode;			    /*应用类型 COM0 COM1 COM2_gps*/
    /**
     * The array has 32 slots with package access, and each slot is created in the constructor.
     * Parse fills only the first three slots from the wire.
     */
    PPPContext			PppCtx[] = new PPPContext[32];
    public int			NetworkMode;					/*上网模式 0-GPRS  1-CDMA*/
    public String		NetworkType;			//CHINA_MOBILE 	CHINAC_UNICOM	TELECOM_3G	TELECOM_CDMA
    public int			nPppAutoConfig;					/*网络选择方式*/

    public _3G_Configure(){

        for(int i = 0; i < 32; i++)
            PppCtx[i] = new PPPContext();
    }
    /**
     * Returns -1 only when data is null. A read exception is caught and printed, and 0 is still
     * returned.
     */
    public int Parse(byte[] data)
    {
        int i;
        if(data == null) return -1;

        ByteArrayInputStream	byteinput = new ByteArrayInputStream(data);
        DataInputStream		datainput = new DataInputStream(byteinput);

        byte[]				tmp1 = new byte[8];
        byte[]				tmp2 = new byte[32];
        byte[]				tmp3 = new byte[16];

        try {

            // Each text field ends at its first zero byte. If its buffer contains no zero, the
            // whole buffer is kept.
            datainput.read(tmp2);
            for (i = 0; i < 32; i++)
            {
                if (tmp2[i] == 0)
                {
                    break;
                }
            }
            this.ModemType = new String(tmp2, 0, i, "utf8");


            // The app mode field is only 8 bytes wide.
            datainput.read(tmp1);
            for (i = 0; i < 8; i++)
            {
                if (tmp1[i] == 0)
                {
                    break;
                }
            }

            this.AppMode = new String(tmp1, 0, i, "utf8");

            this.NetworkMode = Integer.reverseBytes(datainput.readInt());

            datainput.read(tmp3);
            for (i = 0; i < 16; i++)
            {
                if (tmp3[i] == 0)
                {
                    break;
                }
            }
            this.NetworkType = new String(tmp3, 0, i, "utf8");


            this.nPppAutoConfig = Integer.reverseBytes(datainput.readInt());

            byte[] tmp4 = new byte[208];
            // The three context blocks start at offsets 64, 272 and 480. Slots 3 to 31 keep their
            // constructor defaults, and the return value of PPPContext.Parse is not checked.
            for(i = 0; i < 3; i++)
            {
                datainput.read(tmp4);
                this.PppCtx[i].Parse(tmp4);
            }




        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order must match createFromParcel exactly, because a Parcel is read back
     * sequentially.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ModemType);
        dest.writeString(AppMode);
        dest.writeInt(NetworkMode);
        dest.writeString(NetworkType);
        dest.writeInt(nPppAutoConfig);
        // All 32 context slots are written.
        dest.writeParcelableArray(PppCtx, 0);
    }

    public static final Parcelable.Creator<_3G_Configure> CREATOR = new Creator<_3G_Configure>() {

        @Override
        public _3G_Configure[] newArray(int size) {
            return new _3G_Configure[size];
        }

        @Override
        public _3G_Configure createFromParcel(Parcel source) {
            // The constructor creates 32 default contexts. The copy loop below replaces as many as
            // the parcel holds, which is all 32 when the parcel came from writeToParcel.
            _3G_Configure entry = new _3G_Configure();
            entry.ModemType = source.readString();
            entry.AppMode = source.readString();
            entry.NetworkMode = source.readInt();
            entry.NetworkType = source.readString();
            entry.nPppAutoConfig = source.readInt();
            // readParcelableArray returns a Parcelable[], so copy the elements one by one
            Parcelable[] t = source.readParcelableArray(PPPContext.class.getClassLoader());
            for(int i = 0; i < t.length; i++) entry.PppCtx[i] = (PPPContext)t[i];
            return entry;
        }
    };

}
