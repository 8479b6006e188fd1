/*
 * Defines the integer message codes used to tell protocol messages apart, as constants on an
 * interface so any class can refer to them by name. The codes fall into two numbered groups. The
 * 100 series is marked NVT to NVS and covers connection state, login, user management, flow
 * control and seizure notices. The 200 series is shared by NVS, NVT and NVD and covers warnings,
 * heartbeats, recording, playback and device configuration replies. Each name maps to a distinct
 * value, so code that branches on a message code can tell every message apart.
 */
package com.ValtaBex.Core;

public interface VIF_DEF {

    /* NVT 2 NVS */
    public static final int	VIFS_MSG_NVS_CONNECTED =				100;	/*链接成功*/
    public static final int	VIFS_MSG_NVS_CLOSE	=					101;	/*链接断开*/
    public static final int VIFS_MSG_NVS_ACCESS_RES =				102;	/*登录回复*/
    public static final int	VIFS_MSG_CONNECT_NVT_RES =			    103;	/*连接到NVT回复 */
    public static final int	VIFS_MSG_NVT_LIST=						104;	/*在线NVT账号列表*/
    public static final int	VIFS_MSG_NVT_SEIZED	  =				    105;	/*云终端强占消息 */
    /**
     * No codes are defined between 105 and 110, so the user-management replies begin at 110.
     */
    public static final int	VIFS_MSG_ADDUSER_RES	=				110;	/*添加云端用户回复*/
    public static final int	VIFS_MSG_DELUSER_RES	=				111;	/*删除云端用户回复*/
    public static final int	VIFS_MSG_UPDATEUSER_RES	=			    112;	/*更新云端用户回复*/
    public static final int	VIFS_MSG_GETUSER_RES   =				113;	/*获取云端用户回复 */
    public static final int	VIFS_MSG_FLOW_CONTROL =		            114; 	/*流量控制*/
    public static final int	VIFS_MSG_RELAY_KEY  =		            115; 	/*密钥*/
    /**
     * This prefix is spelled VIFs with a lowercase s, unlike its neighbours, so any reference to
     * it must use exactly this spelling.
     */
    public static final int	VIFs_MSG_USER_SEIZED   =		        116;	/*用户强占*/
    public static final int	VIFS_MSG_OFFLINE_WARNING   =			117;	/*离线告警*/

  


    /* NVS & NVT & NVD*/
    public static final int VIF_MSG_CONNECTION_FINISH =	            201; 	/*服务器要求检查对端链接是否存在*/
    /**
     * The shared 200 series starts at 201, and some values in it are not used. For example, 206 is
     * skipped between the base-station and video-setting codes.
     */
    public static final int	VIF_MSG_CONNECTION_CLOSE = 				202; 	/*通知对端关闭链接*/
    public static final int VIF_MSG_NVT_WARNING  =		            203; 	/*报警信息*/
    public static final int VIF_MSG_HEART =		                    204; 	/*终端发送心跳*/
    public static final int VIF_MSG_NVT_BASESTATION =	            205; 	/*基站信息*/
    public static final int VIF_MSG_NVT_VIDEO_SETTING  =            207; 	/*视频参数设置*/
    public static final int VIF_MSG_NVT_PPP_FLOWCOUNT  =            208; 	/*GPRS流量统计*/
    public static final int VIF_MSG_NVT_SIGNAL_STRENGTH  =          209;
    public static final int VIF_MSG_NVT_START_RECORD_RES =	    	210; 	/*开始录像回复*/
    public static final int VIF_MSG_NVT_RECORD_END =	        	211; 	/*回放录像结束*/
    public static final int VIF_MSG_NVT_RECORD_STATISTIC =	        212; 	/*录像统计*/
    public static final int VIF_MSG_NVT_RECORD_LIST =	        	213; 	/*录像列表*/
    public static final int VIF_MSG_NVT_DEL_RECORD_RES =	        214; 	/*删除录像回复*/
    public static final int VIF_MSG_NVT_DOWNLOAD_FILEDATA =	        215; 	/*录像文件内容*/
    public static final int VIF_MSG_NVT_RECORD_DOWNLOAD_RES =	    216;
    public static final int VIF_MSG_NVT_WARNING_STATISTIC =	        217;
    public static final int VIF_MSG_NVT_WARNING_LIST =	        	218;
    public static final int VIF_MSG_NVT_BITRATE_OVERFLOW =	        219; 	/*码流设置过高导致后端死机的情况*/
    public static final int VIF_MSG_NVT_COMMON_ERROR =	        	220; 	/*公共错误MSG*/
    public static final int VIF_MSG_NVT_REC_START_RES =	        	221; 	/*回复录放录像的GOP和帧率等信息*/
    public static final int VIF_MSG_NVT_REC_PLAY_END =	        	222; 	/*录像播放结束，结束远程播放录像*/
    public static final int VIF_MSG_NVT_ENVSENSOR_MSG =	        	223;
    //enabled 3G and wifi
    public static final int VIF_MSG_NVD_ETH_CONFIG  =		    	224;
    /**
     * The NVD configuration codes from 224 to 233 name each kind of configuration. The
     * NVD_CONFIG_RES code at 230 carries the generic success reply.
     */
    public static final int VIF_MSG_NVD_SERVICE_CONFIG =	    	225;
    public static final int	VIF_MSG_NVD_WIFI_CONFIG  =			    226;	/*无线配置RES*/
    public static final int	VIF_MSG_NVD_ALARM_CONFIG  =			    227;	/*告警 配置RES*/
    public static final int VIF_MSG_NVD_3G_CONFIG   =	            228;   /*3G配置RES*/
    public static final int VIF_MSG_NVD_ADMINPASS_CONFIG  =         229;
    public static final int VIF_MSG_NVD_CONFIG_RES =				230;   /*配置成功*/
    public static final int VIF_MSG_NVD_3G_STATUS  =				231;
    public static final int VIF_MSG_NVD_PTZ_CONFIG  =				232;
    public static final int VIF_MSG_NVD_RECORD_CONFIG  =			233;
    public static final int VIF_MSG_NVD_PTZ_ACK   =				234;
    public static final int VIF_MSG_NVD_SERVERENTRY_CONFIG = 		235;   /*远程流媒体上行服务器配置*/
    /**
     * The code 236 is the acknowledgement for the upstream server entry configuration at 235.
     */
    public static final int VIF_MSG_NVD_SETSERVERENTRY_ACK =		236;   /*远程流媒体上行服务器配置应答消息*/

    /**
     * The highest code defined is 237. A new code needs a value not already used here, or two
     * messages would compare equal.
     */
    public static final int VIF_MSG_NVD_REQUEST_SPEAK_FIRST =		237;   /* 要求主动说话 */ 

}
