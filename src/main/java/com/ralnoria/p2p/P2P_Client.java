/*
 * A static facade over a native P2P client library, loaded when this class initializes. StartUp
 * creates the handle-to-object map and starts the native side. NewConnectObject creates a native
 * connect socket and registers a P2P_ConnectObject under the returned handle. Native code then
 * calls the two private callbacks with that handle, and they route events to the registered
 * object. Stop closes every registered object, discards the map and stops the native side. StartUp
 * must therefore come before Stop, and before any NewConnectObject that gets a nonzero handle, or
 * those calls dereference a null map.
 */
package com.ralnoria.p2p;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class P2P_Client {
    static {
        System.loadLibrary("P2PClient_jni");
    }
    private native static int native_P2PClient_LastError();
    private native static int native_P2PClient_StartUp(Client_Conf conf);
    private native static int native_P2PClient_Stop();
    private native static long native_P2PClient_NewConnectSocket(String service_name, String local_ip,int port);

    /**
     * Maps native handles to their wrappers; it is null before StartUp and after Stop. Entries
     * leave only through the clear in Stop.
     */
    private static Map<Long,P2P_ConnectObject> m_ConnectObjMap = null;

    public static synchronized int StartUp(Client_Conf conf) {
        // Created only when absent, so a repeated StartUp keeps existing registrations.
        if(m_ConnectObjMap==null)
            m_ConnectObjMap = Collections.synchronizedMap(new HashMap<Long,P2P_ConnectObject>());
        return native_P2PClient_StartUp(conf);
    }


    /**
     * Closes every registered object before the native stop, so no wrapper outlives the client.
     * Nulling the map makes later callbacks drop their events.
     */
    public static synchronized int Stop() {
            Iterator<Map.Entry<Long, P2P_ConnectObject>> iter = m_ConnectObjMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Long, P2P_ConnectObject> entry = iter.next();
                P2P_ConnectObject val = entry.getValue();
                val.Close();
            }
            m_ConnectObjMap.clear();
            m_ConnectObjMap =null;

            return native_P2PClient_Stop();
    }

    public static synchronized  int GetLastError() {
        return native_P2PClient_LastError();
    }

    /**
     * Returns null and logs an error when the native call yields handle 0. Otherwise the new
     * object is registered so callbacks carrying that handle reach call_back.
     */
    public static synchronized   P2P_ConnectObject NewConnectObject(String service_name, String local_ip, int port, ClientCallback call_back) {
        long handle = native_P2PClient_NewConnectSocket(service_name,local_ip,port);
        P2P_ConnectObject obj = null;
        if(handle!=0) {
            obj = new P2P_ConnectObject(handle,call_back);
            m_ConnectObjMap.put(handle,obj);
            my.fun.cam.thinkure.ValtaBexApplication.MyLog("i", "P2P-Android", "Put handle." + handle);
        }
        else {
            my.fun.cam.thinkure.ValtaBexApplication.MyLog("e", "P2P-Android", "Call native_P2PClient_NewConnectSocket failed.");
        }

        return obj;
    }

    ///call from c++
    private static synchronized void _ConnectionCallback_OnP2PConnected(long handle, int _sock, int connect_id,String addr, int err_code){
        // Called from native code with a handle from NewConnectObject. It wraps the raw socket int
        // in a fresh P2P_Socket each time. An unknown handle, or a map cleared by Stop, drops the
        // event silently.
        my.fun.cam.thinkure.ValtaBexApplication.MyLog("i","P2P-Android", "Call from C++.handle is " + handle);
        P2P_ConnectObject conn = m_ConnectObjMap == null ? null : m_ConnectObjMap.get(handle);
        if(conn!=null) {
            conn.notify_p2p_connected(new P2P_Socket(_sock),addr, err_code);
        }
    }

    private static synchronized void _ConnectionCallback_OnP2PConnectionBroken(long handle,int _sock, int err_code) {
        // Same routing as the connected callback. Being class-synchronized, both callbacks run one
        // at a time alongside StartUp, Stop and NewConnectObject.
        P2P_ConnectObject conn = m_ConnectObjMap == null ? null : m_ConnectObjMap.get(handle);
        if(conn!=null) {
            conn.notify_p2p_broken(new P2P_Socket(_sock), err_code);
        }
    }
}
