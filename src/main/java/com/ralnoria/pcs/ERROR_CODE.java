/*
 * Turns integer error codes into user-facing text taken from the app's string resources. The
 * constants fall into two bands, -500 to -524 and -10 to -16, and CodeMessage has a case for every
 * one of them. Only values not defined in this class fall through to the default message, and that
 * message then carries the raw number. Lookups go through ValtaBexApplication.mContext rather than
 * the m_Res field.
 */
package com.ralnoria.pcs;

import android.content.res.Resources;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

public class ERROR_CODE {
	/**
	 * The -500 band is not listed in numeric order, but each value is distinct, which the switch
	 * in CodeMessage needs in order to compile.
	 */
	public static final int Hasbeenopend = -507;
	public static final int RuntimeException = -505;

	public static final int CannotfindGroup = -504;
	public static final int UsernoDev = -503;
	public static final int UnknownHibernateException = -502;
	public static final int SpringDataIntegrityViolationException = -501;
	public static final int ParametersInvalidate = -500;
	/**
	 * These -10 to -16 values equal the same-named constants in
	 * com.ralnoria.provice_center.ERROR_CODE. Codes that ProviceCenterClient returns for HTTP,
	 * network, encoding and JSON failures therefore resolve to specific messages here.
	 */
	public static final int NoSuchAlgorithm = -11;
	public static final int HttpError = -10;
	public static final int CharactorEncodingError = -12;
	public static final int InvalidKey = -13;
	public static final int NetworkError = -14;
	public static final int JsonParseError = -15;
	public static final int EncryptDecryptFailed = -16;
	public static final int CannotGetDAO = -510;
	public static final int CannotGetMyDevList =-516;
	
	public static final int CannotfinUsUserinfoDAO = -508;
	public static final int CannotfingUsUsercamerarelationshipDAO = -509;
	public static final int cameranotExist = -513;
	public static final int PasswordError = -506;
	public static final int UsernotExist = -512;
	public static final int CannotGetDataCloudauth = -511;
	public static final int CannotopenCloudaStorage = -514;
	public static final int CannotGetDateManage = -515;
	public static final int Serveroutofstep = -517;
	public static final int SignatureErrorr = -518;
	public static final int CloudDisabled = -519;
	public static final int Nocloudplugin = -520;
	public static final int Isnewest = -521;
	
	public static final int FileNotFoundException= -522;
	public static final int NotOwndev= -523;
	public static final int Notype= -524;
	
	
	
	
	/**
	 * Nothing in this class reads this field except the log line below; messages are resolved
	 * through ValtaBexApplication.mContext.
	 */
	public static Resources m_Res= null; 
	
	/**
	 * Works in two steps: the switch chooses a string resource ID for the code, and the branch
	 * after it turns that ID into text. Some cases append the numeric code to the text. A code
	 * repeated by a caller gives the same result each time, because no state is kept between
	 * calls.
	 */
	public static String CodeMessage(int error_code)
	{
		
		ValtaBexApplication.MyLog("mlog", "myu","CodeMessage code"+error_code);
		// This default covers any unlisted code, for example 0 or the -201 to -207 values defined
		// by the provice_center ERROR_CODE class.
		int StringOfCode= R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		switch(error_code)
		{
			
			case ERROR_CODE.Notype:
				StringOfCode= R.string.Notype;
				break;
			case ERROR_CODE.NotOwndev:
				StringOfCode= R.string.NotOwndev;
				break;
			case ERROR_CODE.FileNotFoundException:
				StringOfCode= R.string.FileNotFoundException;
				break;
			case ERROR_CODE.Isnewest:
				StringOfCode= R.string.Isnewest;
				break;
			case ERROR_CODE.Nocloudplugin:
				StringOfCode= R.string.Nocloudplugin;
				break;
			case ERROR_CODE.CloudDisabled:
				StringOfCode= R.string.CloudDisabled;
				break;
			case ERROR_CODE.SignatureErrorr:
				StringOfCode= R.string.SignatureErrorr;
				break;
			case ERROR_CODE.Serveroutofstep:
				StringOfCode= R.string.Serveroutofstep;
				break;
			case ERROR_CODE.CannotGetMyDevList:
				StringOfCode= R.string.CannotGetMyDevList;
				break;
			case ERROR_CODE.CannotGetDateManage:
				StringOfCode= R.string.CannotGetDateManage;
				break;
			case ERROR_CODE.CannotopenCloudaStorage:
				StringOfCode= R.string.CannotopenCloudaStorage;
				break;
			case ERROR_CODE.cameranotExist:
				StringOfCode= R.string.cameranotExist;
				break;
			case ERROR_CODE.UsernotExist:
				StringOfCode= R.string.UsernotExist;
				break;
			case ERROR_CODE.CannotGetDataCloudauth:
				StringOfCode= R.string.CannotGetDataCloudauth;
				break;
			case ERROR_CODE.PasswordError:
				StringOfCode= R.string.PasswordError;
				break;
			case ERROR_CODE.CannotfingUsUsercamerarelationshipDAO:
				StringOfCode= R.string.CannotfingUsUsercamerarelationshipDAO;
				break;
			case ERROR_CODE.CannotfinUsUserinfoDAO:
				StringOfCode= R.string.CannotfinUsUserinfoDAO;
				break;				
			case ERROR_CODE.CannotGetDAO:
				StringOfCode= R.string.CannotGetDAO;
				break;
			case ERROR_CODE.Hasbeenopend:
				StringOfCode= R.string.Hasbeenopend;
				break;
			case ERROR_CODE.RuntimeException:
				StringOfCode= R.string.RuntimeException;
				break;
			case ERROR_CODE.UsernoDev:
				StringOfCode= R.string.UsernoDev;
				break;
			case ERROR_CODE.UnknownHibernateException:
				StringOfCode= R.string.UnknownHibernateException;
				break;
			case ERROR_CODE.SpringDataIntegrityViolationException:
				StringOfCode= R.string.SpringDataIntegrityViolationException;
				break;
			case ERROR_CODE.ParametersInvalidate:
				StringOfCode= R.string.ParametersInvalidate;
				break;
			case ERROR_CODE.HttpError:
				StringOfCode= R.string.HttpError;
				break;
			case ERROR_CODE.NoSuchAlgorithm:
				StringOfCode= R.string.NoSuchAlgorithm;
				break;
			case ERROR_CODE.CharactorEncodingError:
				StringOfCode= R.string.CharactorEncodingError;
				break;
			case ERROR_CODE.InvalidKey:
				StringOfCode= R.string.InvalidKey;
				break;
			case ERROR_CODE.NetworkError:
				StringOfCode= R.string.NetworkError;
				break;
			case ERROR_CODE.JsonParseError:
				StringOfCode= R.string.JsonParseError;
				break;
			case ERROR_CODE.EncryptDecryptFailed:
				StringOfCode= R.string.EncryptDecryptFailed;
				break;
			case ERROR_CODE.CannotfindGroup:
				StringOfCode= R.string.CannotfindGroup;
				break;
			
			default:
				break;
						
		}

		
		// Debug logging only; m_Res is printed here but plays no part in the lookup.
		ValtaBexApplication.MyLog("mlog", "myu","CodeMessage StringOfCode"+StringOfCode+" "+m_Res);
		ValtaBexApplication.MyLog("mlog", "myu","ValtaBexApplication.mContext"+ValtaBexApplication.mContext);
		// ValtaBexApplication.mContext must already be set, or this and the lookups below throw
		// NullPointerException.
		ValtaBexApplication.MyLog("mlog", "myu","ValtaBexApplication.mContext.getResources()"+ValtaBexApplication.mContext.getResources());
		String retString;
		// Comparing resource IDs shows whether the switch matched. Example: -207 matches no case,
		// so the result is the default text followed by "-207".
		if( StringOfCode == R.string.ERROR_CODE_DEFAULT_ERROR_TYPE )
		{
			retString = ValtaBexApplication.mContext.getResources().getString(StringOfCode)+ error_code;
		}
		else
		{
			// A matched code normally yields the bare message with no number.
			retString = ValtaBexApplication.mContext.getResources().getString(StringOfCode);
			// 网络错误时附上错误码
			if( retString.equals(ValtaBexApplication.mContext.getResources().getString(R.string.NetworkError)))
			{
				// The check compares text, not codes. Code -14 yields the NetworkError text plus
				// "-14", and so does any other matched code whose resource text happens to equal
				// that text.
				retString += error_code;
			}
		}
		return retString;
	}
}
