/*
 * Reads a little-endian network settings record into public fields: four ints (nDHCP, nIP,
 * nNetMask, nGateWay), a 24-byte MAC text, and then nDNS.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EthernetConfigure {// 20 + 24 = 44 bytes
    public int nDHCP;
    public int nIP;
    public int nNetMask;
    public int nGateWay;
    public int nDNS;
    public String Mac; // max 24

    public int Parse(byte[] ethernetconfig_){
        // Only a null buffer returns -1. Any other buffer returns 0; if a short one ends reading
        // early, the later fields keep their previous values.
        if (ethernetconfig_ == null)
            return -1;
        int kk = 0;
        ByteArrayInputStream bIn = new ByteArrayInputStream(ethernetconfig_);
        DataInputStream dIn = new DataInputStream(bIn);
        byte[] mac = new byte[24];
        try {
            nDHCP = Integer.reverseBytes(dIn.readInt());
            nIP = Integer.reverseBytes(dIn.readInt());
            nNetMask = Integer.reverseBytes(dIn.readInt());
            nGateWay = Integer.reverseBytes(dIn.readInt());
            dIn.read(mac);

            // MAC text is NUL-terminated
            while (mac[kk] != 0) {
                kk++;
            }

            Mac = new String(mac, 0, kk, "utf8");
            nDNS = Integer.reverseBytes(dIn.readInt());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
