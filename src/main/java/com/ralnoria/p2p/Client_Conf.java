/*
 * Startup settings passed to P2P_Client.StartUp for native code. StunServer has room for 32
 * entries, and StunServerCount tells how many are filled.
 */
package com.ralnoria.p2p;

public class Client_Conf {
        public interface SysEvent {
            public void onSysEvent(int event_type,Object event_data);
        }
        public String TempFileDir;
        public int    P2PplatformPort;
        public String P2PplatformUrl;
        public String P2PplatformUrl2;
        public String[] StunServer = new String[32];
        public int StunServerCount = 0;
        public SysEvent SysEventCallback;
}
