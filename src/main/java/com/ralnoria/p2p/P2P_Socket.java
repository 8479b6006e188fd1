/*
 * Wraps an integer socket handle received in native callbacks. Read, Write and Close call native
 * methods directly and return their results unchanged.
 */
package com.ralnoria.p2p;

public class P2P_Socket {
    private int m_SocketHandle;
    private native void native_P2PClient_CloseSocket();
    private native int native_P2PSocket_Send(byte[] buffer, int offset, int length);

    public   P2P_Socket( int _sock) {
        m_SocketHandle = _sock;
    }
    public   void Close() {
        native_P2PClient_CloseSocket();
    }

   public int GetSocket() {
       return  m_SocketHandle;
   }

    public int Write(byte[] buffer, int offset, int length) {
        return native_P2PSocket_Send(buffer,offset,length);
    }

    private native int native_P2PSocket_Read(byte[] buffer, int offset, int length);

    public int Read(byte[] buffer, int offset, int length) {
        return native_P2PSocket_Read(buffer,offset,length);
    }

    /**
     * Reads into the whole buffer from offset 0. A null buffer throws NullPointerException here,
     * before native code runs.
     */
    public int  Read(byte[] buffer) {
        return  Read(buffer,0,buffer.length);
    }

}
