/*
 * A mutable parameter block that Connect passes straight to native code.
 */
package com.ralnoria.p2p;

public class CONNECTION_CTX  {
    public int nConnectionID;
    public String  device_id;
    public byte[] device_pass;
    public int nTimeout;
}
