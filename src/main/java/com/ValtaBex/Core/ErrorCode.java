/*
 * Turns the negative status codes used elsewhere in the program into user-facing text from the
 * app's string resources. The constants name the known codes, and CodeMessage matches one of them
 * by exact value. It then settles on a string resource id, writes diagnostic log lines and asks
 * the application-wide context held by ValtaBexApplication for the localized string. A code with
 * no matching case still yields text, because the generic message id is preselected.
 */
package com.ValtaBex.Core;

import android.content.res.Resources;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Has only static members and keeps no per-instance state, so callers use the class without
 * creating it.
 */
public class ErrorCode {
    /**
     * Every code here is negative and distinct. They must stay compile-time constants because
     * CodeMessage uses them as switch case labels, and two constants with the same value would
     * stop the class compiling.
     */
    public static final int REQUEST_NVTID_NOT_EXISTED = -3;
    public static final int VIFS_SESSIONID_NOT_CORRECT = -4;
    public static final int NVD_ADMIN_AUTH_PASS_ERR = -8;
    public static final int CONNECTION_HEART_LOST = -202;
    /**
     * The connection codes sit in the -100 and -200 ranges. The small access and flow codes are
     * above them, and the -400 to -600 user, group and NVS2 codes are below.
     */
    public static final int ERR_NVD_CONNECTNVT_NVS_LOST = -101;
    public static final int VIFS_CONNECTION_SEIZED = -102;
    public static final int ACCESS_ERROR_VIFS_LIMITED = -11;
    public static final int ACCESS_ERROR_NVT_LIMITED = -12;
    public static final int ACCESS_ERROR_RELAY_LIMITED = -13;
    public static final int ACCESS_ERROR_GROUP_NVT_LIMITED = -14;
    public static final int ACCESS_ERROR_GROUP_USER_LIMITED = -15;
    public static final int FLOW_CONTROL_NVDCOUNT_EXCEED_ERR = -16; // 终端接入数超越上限
    public static final int FLOW_CONTROL_NVTBITRATE_EXCEED_ERR = -17;
    public static final int USER_MANAGER_INVALIDATE_USERID = -18;
    public static final int ACCESS_ERROR_BANDWIDTH_LIMITED = -19;// CMS带宽过载
    public static final int NOT_EXISTED_GROUPNAME = -402;
    public static final int ADD_EXISTED_USER = -412;
    public static final int NOT_EXISTED_USER = -407;
    public static final int GROUP_USER_COUNT_LIMITATION = -422;
    public static final int NVS2_ERR_VIF_MSG_NORIGHT = -501;
    public static final int NVS2_ERR_NOT_AUTHED = -502;
    public static final int NVS2_ERR_VERSION_NOT_SUPPORT = -601;
    public static final int NVS2_ERR_SERVER_INTERNAL_ERROR = -602;
    public static final int NVS2_ERR_SESSIONID_OUTOFDATE = -603;
    public static final int NVS2_ERR_UNKOWN_NVSID = -604;
    public static final int NVS2_ERR_SERVER_BUSY = -605;
    public static final int NVS2_ERR_RELAY_REQCAM_NOTEXIST = -606;

    public static Resources m_Res = null;
    /**
     * Needs ValtaBexApplication.mContext set before the call; getResources() is called on it
     * directly. m_Res is only logged here, never used for the lookup.
     */
    public static String CodeMessage(int code) {
        ValtaBexApplication.MyLog("mlog", "myu", "CodeMessage code" + code);
        // A value with no case, such as 0, -1 or any positive number, keeps this generic message
        // id, so an unknown code still produces a message.
        int StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
        // Only an exact match changes the id, and every case ends with break, so there is no
        // fall-through. The order of the cases has no effect. For example, CodeMessage(-605)
        // selects the server-busy string, while CodeMessage(-700) keeps the default.
        switch (code) {
            case REQUEST_NVTID_NOT_EXISTED:
                StringOfCode = R.string.ERROR_CODE_REQUEST_NVTID_NOT_EXISTED;
                break;
            case VIFS_SESSIONID_NOT_CORRECT:
                StringOfCode = R.string.ERROR_CODE_VIFS_SESSIONID_NOT_CORRECT;
                break;
            case NVD_ADMIN_AUTH_PASS_ERR:
                StringOfCode = R.string.ERROR_CODE_NVD_ADMIN_AUTH_PASS_ERR;
                break;
            case CONNECTION_HEART_LOST:
                StringOfCode = R.string.ERROR_CODE_CONNECTION_HEART_LOST;
                break;
            case ERR_NVD_CONNECTNVT_NVS_LOST:
                StringOfCode = R.string.ERROR_CODE_ERR_NVD_CONNECTNVT_NVS_LOST;
                break;
            case VIFS_CONNECTION_SEIZED:
                StringOfCode = R.string.ERROR_CODE_VIFS_CONNECTION_SEIZED;
                break;
            case ACCESS_ERROR_VIFS_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_VIFS_LIMITED;
                break;
            case ACCESS_ERROR_NVT_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_NVT_LIMITED;
                break;
            case ACCESS_ERROR_RELAY_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_RELAY_LIMITED;
                break;
            case ACCESS_ERROR_GROUP_NVT_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_GROUP_USER_LIMITED;
                break;
            case ACCESS_ERROR_GROUP_USER_LIMITED:
                StringOfCode = R.string.ERROR_CODE_FLOW_CONTROL_LIMITED;
                break;
            case FLOW_CONTROL_NVDCOUNT_EXCEED_ERR:
                StringOfCode = R.string.ERROR_CODE_FLOW_CONTROL_CONCURRENT_LIMITED;
                break;
            case FLOW_CONTROL_NVTBITRATE_EXCEED_ERR:
                StringOfCode = R.string.ERROR_CODE_FLOW_CONTROL_NVTBITRATE_EXCEED_ERR;
                break;
            case USER_MANAGER_INVALIDATE_USERID:
                StringOfCode = R.string.ERROR_CODE_USER_MANAGER_INVALIDATE_USERID;
                break;
            case ACCESS_ERROR_BANDWIDTH_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_BANDWIDTH_LIMITED;
                break;
            case NOT_EXISTED_GROUPNAME:
                StringOfCode = R.string.ERROR_CODE_NOT_EXISTED_GROUPNAME;
                break;
            case ADD_EXISTED_USER:
                StringOfCode = R.string.ERROR_CODE_USER_MANAGER_USERID_EXIST;
                break;
            case NOT_EXISTED_USER:
                StringOfCode = R.string.ERROR_CODE_NOT_EXISTED_USERID;
                break;
            case GROUP_USER_COUNT_LIMITATION:
                StringOfCode = R.string.ERROR_CODE_GROUP_USER_COUNT_LIMITATION;
                break;
            case NVS2_ERR_VIF_MSG_NORIGHT:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_VIF_MSG_NORIGHT;
                break;
            case NVS2_ERR_NOT_AUTHED:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_NOT_AUTHED;
                break;
            case NVS2_ERR_VERSION_NOT_SUPPORT:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_VERSION_NOT_SUPPORT;
                break;
            case NVS2_ERR_SERVER_INTERNAL_ERROR:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_SERVER_INTERNAL_ERROR;
                break;
            case NVS2_ERR_SESSIONID_OUTOFDATE:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_SESSIONID_OUTOFDATE;
                break;
            case NVS2_ERR_UNKOWN_NVSID:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_UNKOWN_NVSID;
                break;
            case NVS2_ERR_SERVER_BUSY:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_SERVER_BUSY;
                break;
            case NVS2_ERR_RELAY_REQCAM_NOTEXIST:
                StringOfCode = R.string.ERROR_CODE_NVS_ERR_RELAY_REQCAM_NOTEXIST;
                break;
        }
        // R ids are plain ints, so this log line shows the numeric id, not the text; m_Res starts
        // as null and stays so unless assigned from outside.
        ValtaBexApplication.MyLog("mlog", "myu", "CodeMessage StringOfCode" + StringOfCode + " " + m_Res);
        ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.mContext" + ValtaBexApplication.mContext);
        // If mContext is null, this log line already throws a NullPointerException before any
        // lookup happens.
        ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.mContext.getResources()" + ValtaBexApplication.mContext.getResources());
        // Resolves the id against the current configuration's resources; an id with no entry would
        // make getString throw Resources.NotFoundException, which nothing here catches.
        return ValtaBexApplication.mContext.getResources().getString(StringOfCode);
    }
}
