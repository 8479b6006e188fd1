/*
 * Defines negative integer error codes and turns a code into user-facing text. CodeMessage maps a
 * code to an Android string resource through a switch, loads the text from the application
 * context, and appends the raw code in some cases so the message still identifies the error.
 */
package com.ralnoria.cam_ctrl;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

public class ERROR_CODE {
	/**
	 * Codes fall in two ranges: device and server codes near -1100, and client-side codes from -10
	 * to -17, which CodeMessage maps to text.
	 */
	public static final int NoChannelIdBydev = -1136,NOModel=-1139,NOPhoto=-1140,
 IOException=-1138,FileNotFoundException=-1137,
 //模块功能
 AddAlarmSceneError = -1135,SceneOutOfBoundsException = -1134,DelAlarmModuleFailed = -1133,
 AddAlarmModuleError = -1132,DelAlarmSceneFailed = -1131,NoAlarmScene = -1130,
 NoAlarmModule = -1129,ModifyAlarmModuleFailed = -1128,
 ModifyAlarmSceneFailed=-1136,
	//布防错误代码
	ModifyAlarmChannelFailed = -1127,DelAlarmChannelFailed = -1128,NoAlarmChannel = -1126,ChannelOutOfBoundsException = -1125,AddAlarmChannelError = -1124,
	//设备反馈错误
	MessageTimeOut = -1123,DeviceCommunicationException = -1122,DeviceNotOnline = -1121, ServerBusy = -1120,DeviceFirmwareInfoNotExist = -1119,
	ParametersInvalidate = -1118,MSG_SIGNATURE_ERROR = -1117,MSG_TIME_ERROR = -1116,DeviceOffline = -1115,
	SessionTimeout = -1114,UserNotLogin = -1113,CommunicationException = -1112,ServerInternalException = -1111,
	my_error_1110 = -1110,
	//用户互动通用错误
	HttpError = -10,NoSuchAlgorithm = -11 ,CharactorEncodingError = -12,InvalidKey = -13,NetworkError = -14, 
	JsonParseError = -15, EncryptDecryptFailed = -16;
	/**
	 * Has no case in CodeMessage, so -17 produces the default message with -17 appended.
	 */
	public static final int SoftwareException = -17;
		/**
		 * Needs ValtaBexApplication.mContext to be set before the first call, since both the
		 * logging and the lookup call getResources on it.
		 */
		public static String CodeMessage(int CodeId){
			// Logs each call and the chosen resource id through MyLog before the lookup.
			ValtaBexApplication.MyLog("mlog", "myu","CodeMessage "+CodeId);
		// Starts at the default resource, so any code without a case, including zero or positive
		// values, falls through to it.
		int StringOfCode=R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		switch(CodeId){
		// These six codes, and -1032, -1019 and -1009 below, have no named constant and are
		// matched by literal value.
		case -1146:StringOfCode=R.string.my_error_1146;break;
		case -1145:StringOfCode=R.string.my_error_1145;break;
		case -1144:StringOfCode=R.string.my_error_1144;break;
		case -1143:StringOfCode=R.string.my_error_1143;break;
		case -1142:StringOfCode=R.string.my_error_1142;break;
		case -1141:StringOfCode=R.string.my_error_1141;break;
		case ERROR_CODE.NOPhoto:StringOfCode=R.string.NOPhoto;break;
		case ERROR_CODE.NOModel:StringOfCode=R.string.NOModel;break;
		case ERROR_CODE.IOException:StringOfCode=R.string.IOException;break;
		case ERROR_CODE.FileNotFoundException:StringOfCode=R.string.FileNotFoundException;break;
		case ERROR_CODE.ModifyAlarmSceneFailed:StringOfCode=R.string.ModifyAlarmSceneFailed;break;
		case ERROR_CODE.AddAlarmSceneError:StringOfCode=R.string.AddAlarmSceneError;break;//添加场景失败
		case ERROR_CODE.SceneOutOfBoundsException:StringOfCode=R.string.SceneOutOfBoundsException;break;
		case ERROR_CODE.DelAlarmModuleFailed:StringOfCode=R.string.DelAlarmModuleFailed;break;//删除模块失败
		case ERROR_CODE.AddAlarmModuleError:StringOfCode=R.string.AddAlarmModuleError;break;//添加模块失败
		case ERROR_CODE.DelAlarmSceneFailed:StringOfCode=R.string.DelAlarmSceneFailed;break;//删除场景失败
		case ERROR_CODE.NoAlarmScene:StringOfCode=R.string.NoAlarmScene;break;//没有场景
		case ERROR_CODE.NoAlarmModule:StringOfCode=R.string.NoAlarmModule;break;//没有模块
		case ERROR_CODE.ModifyAlarmModuleFailed:StringOfCode=R.string.ModifyAlarmModuleFailed;break;//修改模块失败
		case ERROR_CODE.ModifyAlarmChannelFailed:StringOfCode=R.string.ModifyAlarmChannelFailed;break;//修改通道失败
		case ERROR_CODE.NoAlarmChannel:StringOfCode=R.string.NoAlarmChannel;break;//没有通道
		case ERROR_CODE.ChannelOutOfBoundsException:StringOfCode=R.string.ChannelOutOfBoundsException;break;//通道超限
		case ERROR_CODE.AddAlarmChannelError:StringOfCode=R.string.AddAlarmChannelError;break;//添加通道错误
		case ERROR_CODE.MessageTimeOut:StringOfCode=R.string.MessageTimeOut;break;
		case ERROR_CODE.DeviceCommunicationException:StringOfCode=R.string.DeviceCommunicationException;break;
		case ERROR_CODE.DeviceNotOnline:StringOfCode=R.string.DeviceNotOnline;break;
		case ERROR_CODE.ServerBusy:StringOfCode=R.string.ServerBusy;break;
		case ERROR_CODE.DeviceFirmwareInfoNotExist:StringOfCode=R.string.DeviceFirmwareInfoNotExist;break;
		case ERROR_CODE.DeviceOffline:StringOfCode=R.string.DeviceOffline;break;
		case ERROR_CODE.SessionTimeout:StringOfCode=R.string.SessionTimeout;break;
		case ERROR_CODE.UserNotLogin:StringOfCode=R.string.UserNotLogin;break;
		case ERROR_CODE.CommunicationException:StringOfCode=R.string.CommunicationException;break;
		case ERROR_CODE.ServerInternalException:StringOfCode=R.string.ServerInternalException;break;
		case my_error_1110:StringOfCode=R.string.my_error_1110;break;
		case -1032:StringOfCode=R.string.my_error_max_device;break;//超过设备绑定限制
		case -1019:StringOfCode=R.string.my_no_alarm_service;break;
		case -1009: StringOfCode=R.string.ERROR_CODE_ERROR_PASSWD;break;//密码错误
		// -10 is written as a literal but equals HttpError.
		case -10:StringOfCode=R.string.HttpError;break;//http连接相应异常
		case ERROR_CODE.NoSuchAlgorithm:StringOfCode=R.string.NoSuchAlgorithm;break;//没有加密算法
		case ERROR_CODE.CharactorEncodingError:StringOfCode=R.string.CharactorEncodingError;break;//字符编码异常
		case ERROR_CODE.InvalidKey:StringOfCode=R.string.InvalidKey;break;//无效的加解密key
		case ERROR_CODE.NetworkError:StringOfCode=R.string.NetworkError;break;//网络错误
		case ERROR_CODE.JsonParseError:StringOfCode=R.string.JsonParseError;break;//服务端返回Json格式异常
		case ERROR_CODE.EncryptDecryptFailed:StringOfCode=R.string.EncryptDecryptFailed;break;//AES加解密失败
		// Empty default keeps the resource chosen at the start.
		default: 
		}
		ValtaBexApplication.MyLog("mlog", "myu","CodeMessage StringOfCode"+StringOfCode+" ");
		ValtaBexApplication.MyLog("mlog", "myu","ValtaBexApplication.mContext"+ValtaBexApplication.mContext);
		ValtaBexApplication.MyLog("mlog", "myu","ValtaBexApplication.mContext.getResources()"+ValtaBexApplication.mContext.getResources());
		
		// Loads the text once for the chosen resource; the branches below only append the numeric
		// code to it.
		String retString = ValtaBexApplication.mContext.getResources().getString(StringOfCode);
		// Unknown codes get the code appended, e.g. -999 gives the default text followed by -999,
		// so distinct unknown errors stay distinguishable.
		if(StringOfCode==R.string.ERROR_CODE_DEFAULT_ERROR_TYPE)
		{
			retString = ValtaBexApplication.mContext.getResources().getString(R.string.ERROR_CODE_DEFAULT_ERROR_TYPE);
			retString += CodeId;
		}else if(retString.equals(ValtaBexApplication.mContext.getResources().getString(R.string.NetworkError))){
			retString += CodeId;
		}
		
		//debug display appends the raw code
		if(ValtaBexApplication.isShowDebug==1)
		{
			// Appends again after the branches above, so with debug on an unknown code like -999
			// ends in -999-999.
			retString += CodeId;
		}
		return retString;
	}

}
