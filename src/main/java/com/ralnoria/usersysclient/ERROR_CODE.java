/*
 * Defines negative integer error codes and turns any code into display text. CodeMessage picks an
 * Android string resource id through one switch. The switch covers most named constants plus
 * several literal codes that have no constant. It then reads the text through
 * ValtaBexApplication.mContext. The numeric code is appended when no specific message exists, when
 * the text equals the network-error message, and once more when ValtaBexApplication.isShowDebug is
 * 1.
 */
package com.ralnoria.usersysclient;

import android.content.res.Resources;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

public class ERROR_CODE {
	/**
	 * Only read by a log line in CodeMessage; the text lookup goes through
	 * ValtaBexApplication.mContext, so setting m_Res alone does not make CodeMessage work.
	 */
	public static Resources m_Res = null;
	/**
	 * The -10 to -17 group; each value except FileIOError has its own case in CodeMessage, so -17
	 * takes the default path and yields the default text followed by "-17".
	 */
	public static final int HttpError = -10;
	public static final int NoSuchAlgorithm = -11;
	public static final int CharactorEncodingError = -12;
	public static final int InvalidKey = -13;
	public static final int NetworkError = -14;
	public static final int JsonParseError = -15;
	public static final int EncryptDecryptFailed = -16;
	public static final int FileIOError = -17;
	
	/**
	 * The -101 to -145 group; every value has its own case except UnknownRegisterType (-135),
	 * which takes the default path and shows the default text plus "-135".
	 */
	public static final int WrongValidateCode = -101;
	public static final int CannotGetmUserDevManage = -102;
	public static final int UserNameNotExist = -103;
	public static final int UserPasswordError = -104;
	public static final int CannotGetDao = -105;
	public static final int SpringDataIntegrityViolationException = -106;
	public static final int UnknownHibernateException = -107;
	public static final int UserRegistered = -108;
	public static final int SMSStrictException = -109;
	public static final int WrongsmsValidateCode = -110;
	public static final int UpdateUserPassFailed = -111;
	public static final int OldPassNotCorrect = -112;
	public static final int UserNotLogin = -113;
	public static final int SessionTimeout = -114;
	public static final int UserNameError = -115;			//name error
	public static final int CannotGetmDevManage = -116;
	public static final int OwnDev = -117;
	public static final int AddDevFailed = -118;
	public static final int WrongDevPass = -119;
	public static final int NotOwnDev = -120;
	public static final int DelDevFailed = -121;
	public static final int NotUserShareDev = -122;
	public static final int DelUserShareDevFailed = -123;
	public static final int DelOwnShareDevFailed = -124;
	public static final int ShareDevFailed = -125;
	public static final int TokenTimeout = -126;
	public static final int SendValidateEmailFailed = -127;
	public static final int DBFindNullError = -128;
	public static final int UserLogin = -129;
	public static final int RuntimeException = -130;
	public static final int ServerUnknownException = -131;
	public static final int ParametersInvalidate = -132;
	public static final int AddedDev = -133;
	public static final int OperationStateError = -134;
	public static final int UnknownRegisterType = -135;
	public static final int SmsTimeout = -136;
	public static final int SystemBusy = -137;
	public static final int EmailValidateTokenTimeout = -138;
	public static final int UserDisabled =-139;
	public static final int NotOwnOrShareDev = -140;
	public static final int ExistedAlarmregister = -141;
	public static final int NotExistedAlarmregister = -142;
	public static final int DevidNotExist = -143;
	public static final int DevGroupNotExist = -144;
	public static final int ExistedShareDev = -145;
	
	/**
	 * Returns display text for a code and never returns null itself. It reads
	 * ValtaBexApplication.mContext, not m_Res, so mContext must be set before any call or the logging
	 * at 318 throws a NullPointerException.
	 */
	public static String CodeMessage(int code)
	{	
		// Logging runs before the code is examined, so every call is logged, even for codes that
		// end on the default message.
		ValtaBexApplication.MyLog("mlog", "myu", "CodeMessage code" + code);
		
		// The default id doubles as the marker for "no specific message": the check after the
		// switch compares against it to decide whether to append the code.
		int StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		switch (code)
		{
		// Codes -196 and -197 have no named constant here and are matched only as literals.
		case -196:
			StringOfCode = R.string.my_error_196;
			break;
		case -197:
			StringOfCode = R.string.my_error_197;
			break;
		case HttpError:
			StringOfCode = R.string.HttpError;
			break;
		case NoSuchAlgorithm:
			StringOfCode = R.string.NoSuchAlgorithm;
			break;
		case CharactorEncodingError:
			StringOfCode = R.string.CharactorEncodingError;
			break;
		case InvalidKey:
			StringOfCode = R.string.InvalidKey;
			break;
		case NetworkError:
			StringOfCode = R.string.NetworkError;
			break;
		case JsonParseError:
			StringOfCode = R.string.JsonParseError;
			break;
		case EncryptDecryptFailed:
			StringOfCode = R.string.EncryptDecryptFailed;
			break;
		
		// Literal codes -146 to -148 and -180 to -186 each map to a numbered string of their own.
		case -146:
			StringOfCode = R.string.my_error_146;
			break;
		case -147:
			StringOfCode = R.string.my_error_147;
			break;
		case -148:
			StringOfCode = R.string.my_error_148;
			break;	
		case -180:
			StringOfCode = R.string.my_error_180;
			break;
		case -181:
			StringOfCode = R.string.my_error_181;
			break;
		case -182:
			StringOfCode = R.string.my_error_182;
			break;
		case -183:
			StringOfCode = R.string.my_error_183;
			break;
		case -184:
			StringOfCode = R.string.my_error_184;
			break;
		case -185:
			StringOfCode = R.string.my_error_185;
			break;
		case -186:
			StringOfCode = R.string.my_error_186;
			break;
		// All 24 codes from -149 to -172 fall through to one shared not-supported message, so none
		// of them gets the code appended unless debug output is on.
		case -149:		//-149 ~ -172
		case -150:
		case -151:
		case -152:
		case -153:
		case -154:
		case -155:
		case -156:
		case -157:
		case -158:
		case -159:
		case -160:
		case -161:
		case -162:
		case -163:
		case -164:
		case -165:
		case -166:
		case -167:
		case -168:
		case -169:
		case -170:
		case -171:
		case -172:
			StringOfCode = R.string.my_error_not_support;
			break;
		case ExistedShareDev:
			StringOfCode = R.string.ExistedShareDev;
			break;
		case DevGroupNotExist:
			StringOfCode = R.string.DevGroupNotExist;
			break;
		case DevidNotExist:
			StringOfCode = R.string.DevidNotExist;
			break;
		case NotExistedAlarmregister:
			StringOfCode = R.string.NotExistedAlarmregister;
			break;
		case ExistedAlarmregister:
			StringOfCode = R.string.ExistedAlarmregister;
			break;
		case NotOwnOrShareDev:
			StringOfCode = R.string.NotOwnOrShareDev;
			break;
		case UserDisabled:
			StringOfCode = R.string.UserDisabled;
			break;
		case EmailValidateTokenTimeout:
			StringOfCode = R.string.EmailValidateTokenTimeout;
			break;
		case SystemBusy:
			StringOfCode = R.string.SystemBusy;
			break;
		case SmsTimeout:
			StringOfCode = R.string.SmsTimeout;
			break;
		case OperationStateError:
			StringOfCode = R.string.OperationStateError;
			break;	
		case AddedDev:
			StringOfCode = R.string.AddedDev;
			break;
		case ParametersInvalidate:
			StringOfCode = R.string.ParametersInvalidate;
			break;
		case ServerUnknownException:
			StringOfCode = R.string.ServerUnknownException;
			break;
		case RuntimeException:
			StringOfCode = R.string.RuntimeException;
			break;
		case UserLogin:
			StringOfCode = R.string.UserLogin;
			break;
		case DBFindNullError:
			StringOfCode = R.string.DBFindNullError;
			break;
		case SendValidateEmailFailed:
			StringOfCode = R.string.SendValidateEmailFailed;
			break;
		case TokenTimeout:
			StringOfCode = R.string.TokenTimeout;
			break;
		case ShareDevFailed:
			StringOfCode = R.string.ShareDevFailed;
			break;
		case DelOwnShareDevFailed:
			StringOfCode = R.string.DelOwnShareDevFailed;
			break;
		case DelUserShareDevFailed:
			StringOfCode = R.string.DelUserShareDevFailed;
			break;
		case NotUserShareDev:
			StringOfCode = R.string.NotUserShareDev;
			break;
		case DelDevFailed:
			StringOfCode = R.string.DelDevFailed;
			break;
		case NotOwnDev:
			StringOfCode = R.string.NotOwnDev;
			break;
		case WrongDevPass:
			StringOfCode = R.string.WrongDevPass;
			break;
		case AddDevFailed:
			StringOfCode = R.string.AddDevFailed;
			break;
		case OwnDev:
			StringOfCode = R.string.OwnDev;
			break;
		case CannotGetmDevManage:
			StringOfCode = R.string.CannotGetmDevManage;
			break;
		case UserNameError:
			StringOfCode = R.string.UserNameError;
			break;
		case SessionTimeout:
			StringOfCode = R.string.SessionTimeout;
			break;
		case UserNotLogin:
			StringOfCode = R.string.UserNotLogin;
			break;	
		case OldPassNotCorrect:
			StringOfCode = R.string.OldPassNotCorrect;
			break;
		case UpdateUserPassFailed:
			StringOfCode = R.string.UpdateUserPassFailed;
			break;	
		case WrongsmsValidateCode:
			StringOfCode = R.string.WrongsmsValidateCode;
			break;
		case SMSStrictException:
			StringOfCode = R.string.SMSStrictException;
			break;
		case UserRegistered:
			StringOfCode = R.string.UserRegistered;
			break;
		case UnknownHibernateException:
			StringOfCode = R.string.UnknownHibernateException;
			break;
		case SpringDataIntegrityViolationException:
			StringOfCode = R.string.SpringDataIntegrityViolationException;
			break;
		case CannotGetDao:
			StringOfCode = R.string.CannotGetDao;
			break;
		case UserPasswordError:
			StringOfCode = R.string.UserPasswordError;
			break;
		case UserNameNotExist:
			StringOfCode = R.string.UserNameNotExist;
			break;	
		case CannotGetmUserDevManage:
			StringOfCode = R.string.CannotGetmUserDevManage;
			break;
		case WrongValidateCode:
			StringOfCode = R.string.WrongValidateCode;
			break;
			
		// Four-digit codes are matched as literals; -1021 reuses the UserRegistered text, so it
		// reads the same as -108.
		case -1021:
			StringOfCode = R.string.UserRegistered;
			break;
		case -1028:
			StringOfCode = R.string.my_error_alreay_apply;
			break;
		case -1029:
			StringOfCode = R.string.AlreadyApplied;
			break;
		case -1032:
			StringOfCode = R.string.my_error_max_device;
			break;
			
		case -1008:
			StringOfCode = R.string.error_1008;
			break;
			
		case -12345: // 特殊处理，完全用户自定义错误
			StringOfCode = R.string.my_apply_service_first;
			break;
			
		// Any code not listed, including zero and positive values, lands here; for example 5 gives
		// the default text followed by "5".
		default:
			StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
			break;
		}

		ValtaBexApplication.MyLog("mlog", "myu", "CodeMessage StringOfCode" + StringOfCode + " " + m_Res);
		ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.mContext" + ValtaBexApplication.mContext);
		ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.mContext.getResources()" + ValtaBexApplication.mContext.getResources());
		String retString;

		// Example: code -999 gives the default text with "-999" appended directly, with no
		// separator between them.
		if (R.string.ERROR_CODE_DEFAULT_ERROR_TYPE == StringOfCode)
		{ // does not have error message
			retString = ValtaBexApplication.mContext.getResources().getString(R.string.ERROR_CODE_DEFAULT_ERROR_TYPE) + code;
		}
		else
		{
			// A specific id resolves to its text alone; the code is added to it only in the
			// network-error case below or when debug output is on.
			retString = ValtaBexApplication.mContext.getResources().getString(StringOfCode);
			// The test compares resolved text, not codes: -14 resolves to the network-error string
			// and becomes that text plus "-14". Another code is caught only if its string has
			// identical text.
			if (ValtaBexApplication.mContext.getResources().getString(R.string.NetworkError).equals(retString))
			{
				retString = retString + code;
			}
		}

		// This append comes on top of the earlier ones, so with debug on -999 shows the default
		// text then "-999-999", and -14 shows "-14-14".
		if (ValtaBexApplication.isShowDebug == 1)
		{
			retString = retString + code; // 出现就显示原始错误码
		}
		return retString;

	}
	
}
