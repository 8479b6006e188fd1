/*
 * Receives connect and break events that P2P_ConnectObject forwards from native callbacks.
 */
package com.ralnoria.p2p;

public interface ClientCallback {
    public void OnP2PConnected(P2P_Socket _sock,String addr,int err_code);
    public void OnP2PConnectionBroken(P2P_Socket _sock, int err_code);
}
