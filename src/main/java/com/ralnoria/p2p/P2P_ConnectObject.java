/*
 * Represents one native connect object, identified by a handle from P2P_Client, and relays its
 * events to a ClientCallback. Connect and Close go straight to native methods. The notify methods
 * are invoked by P2P_Client's callback routing and do nothing when no callback was given.
 */
package com.ralnoria.p2p;

public class P2P_ConnectObject  {
    private long m_jniObjHandle;
    private ClientCallback m_ClientCallback;
    public   P2P_ConnectObject(long handle,ClientCallback call_back) {
        m_jniObjHandle =handle;
        m_ClientCallback = call_back;
    }

    private native  int native_P2PClient_Connect(CONNECTION_CTX ctx);
    private native void native_P2PClient_CloseConnectObject();

    public int Connect(CONNECTION_CTX ctx) {
        return native_P2PClient_Connect(ctx);
    }
    public void Close() {
        native_P2PClient_CloseConnectObject();
    }

    public void notify_p2p_connected(P2P_Socket p2p_Socket, String addr,int err_code){
        if(m_ClientCallback!=null) {
            m_ClientCallback.OnP2PConnected(p2p_Socket,addr, err_code);
        }
    }

    public void notify_p2p_broken(P2P_Socket p2p_Socket, int err_code) {
        if(m_ClientCallback!=null) {
            m_ClientCallback.OnP2PConnectionBroken(p2p_Socket,err_code);
        }
    }
}
