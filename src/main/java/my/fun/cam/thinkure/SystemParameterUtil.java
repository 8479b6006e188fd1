/*
 * Stores the app's settings and runtime state through static getter and setter pairs keyed by
 * fixed names. Most pairs branch on the cached SDPath. When it is non-empty the value lives as
 * text in a file under its thinkure_ folder; otherwise it lives in the default SharedPreferences.
 * A getter therefore finds what its setter wrote only because both test the same path. Some pairs
 * use only files and others only preferences. File writers replace the whole file, and most
 * readers keep only its last line. getNameServerAddress builds on getServerIndex, which falls back
 * on getLocalLanguage_small, and the push server setters also fill the message server keys.
 */
package my.fun.cam.thinkure;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class SystemParameterUtil {
	/**
	 * Read once when the class is initialized and shared by every method that branches on it. Its
	 * length alone picks file storage (non-empty) or preference storage (empty), and that choice
	 * holds for the life of the process. The map, call alarm, alarm sound and prompt methods at
	 * the end read the path again into a local of the same name. They never consult this field and
	 * have no preference branch.
	 */
	static final String SDPath = ValtaBexApplication.getSDcardPath();
    /**
     * Maps the stored snap_format choice to a file extension. A null context skips storage and
     * returns the initial "jpg". Otherwise only the exact string "0" gives "png". An unset key
     * reads as "" and, like every other value, gives "jpg".
     */
    public static String getSnapFormat(Context context){
        String format = "jpg";
        if(context != null) {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            format = mPref.getString("snap_format", "");
            ValtaBexApplication.MyLog("i", "snap", "snap format : " + format);
            if(format.equals("0"))
                format = "png";
            else
                format = "jpg";
        }
        return format;
    };

    /**
     * Only the exact string "0" yields "H264". The initial assignment is always overwritten by the
     * lookup, so an unset key, which reads as "", yields "H263", as does any other stored value
     * such as "1". Unlike getSnapFormat, the context goes to PreferenceManager unchecked.
     */
    public static String getRecordFormat(Context context){
        String format = "H264";
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        format = mPref.getString("record_format", "");
        if(format.equals("0"))
            format = "H264";
        else
            format = "H263";
        return format;
    };

    // display 3G signal
    public static boolean isDisplay3GSignal(Context context) {
        // Returns false for any context; neither the parameter nor any stored preference plays a
        // part in the answer.
        return false;
    };

    /**
     * Defaults to true, so the rate display stays on until display_media_rate is stored as false.
     * None of the setters shown here writes this key.
     */
    public static boolean isDisplayMediaRate(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("display_media_rate", true);
    }

    /**
     * Reads the key that setDisplaySettingDialog writes, giving true until the first explicit
     * write.
     */
    public static boolean isDisplaySettingDialog(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("display_setting_dialog", true);
    };

    /**
     * commit() writes synchronously and returns whether it succeeded. That result is discarded
     * here, and the same pattern recurs in every preference setter below.
     */
    public static void setDisplaySettingDialog(Context context, boolean TorF) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("display_setting_dialog", TorF);
        mEditor.commit();
    };

    /**
     * Defaults to false, the reverse of most flags here, so auto login stays off until
     * setAutoLogin stores true.
     */
    public static boolean isAutoLogin(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("auto_login", false);
    }

    public static void setAutoLogin(Context context, boolean TorF) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("auto_login", TorF);
        mEditor.commit();
    }

    /**
     * Defaults to true when the P2P key has never been written; setP2P below writes the same key.
     */
    public static boolean isP2P(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("P2P", true);
    }
    public static void setP2P(Context context, boolean TorF) {
        // The log line runs before the value is stored, so it records every call whatever the
        // outcome of commit.
        ValtaBexApplication.MyLog("e","myu", "setP2P " + TorF);
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("P2P", TorF);
        mEditor.commit();
    }

    /**
     * Defaults to true when inform_warning is unset. This flag and the sound and vibrate flags
     * below have no setter in this class.
     */
    public static boolean isReceiveWarningInfo(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("inform_warning", true);
    }

    /**
     * Defaults to true when warning_sound is unset.
     */
    public static boolean isHomeWarningSound(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("warning_sound", true);
    }

    /**
     * Defaults to true when warning_vibrate is unset.
     */
    public static boolean isHomeWarningVibrate(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("warning_vibrate", true);
    }

    /**
     * The count is stored as a string and parsed here, so an unset key yields 1. A stored value
     * that is not a decimal integer, such as "", makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    public static int getDownloadConrrencys(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String numStr = mPref.getString("download_concurrencys", "1");
        return Integer.parseInt(numStr);
    }

    /**
     * The address that SetNameServerAddress stored. With none stored, the host is derived from
     * getServerIndex: indices 0 to 4 map to their own hosts, and any other value, such as 7, falls
     * back to the index 0 host.
     */
    public static String getNameServerAddress(Context context){
        // Starts empty so that any failure while reading, including a file that does not exist,
        // leaves the result empty and hands the choice to the host table below.
        String numStr = "";
        if (SDPath.length() > 0) {
            try {
                BufferedReader mBufferedReader = new BufferedReader(new FileReader(SDPath + "/thinkure_/NameServer.txt"));
                String str;
                // Keeps only the last line. SetNameServerAddress writes one line with no
                // terminator, so a value without line breaks reads back whole.
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
            } catch (IOException e) {
            }
        }
        else {
            // Uses ns_server_ip, the same key SetNameServerAddress writes when SDPath is empty.
            numStr = PreferenceManager.getDefaultSharedPreferences(context).getString("ns_server_ip", "");
        }
        // The index is computed even when a stored address will be used, so the log shows it on
        // every call. With nothing stored anywhere, getServerIndex returns 0 for a locale string
        // such as "zh_cn", which gives the first host. It returns 1 for one such as "en_us", which
        // gives the second host.
        int serverIndex = getServerIndex(context);
        ValtaBexApplication.MyLog("mlog", "myu", "getNameServerAddress serverIndex " + serverIndex);
        if(numStr.length() == 0) {
            if(serverIndex == 0)
                numStr = "user.server-a.example";
            else if(serverIndex == 1)
                numStr = "user.server-b.example";
            else if(serverIndex == 2)
                numStr = "user.server-c.example";
            else if(serverIndex == 3)
                numStr = "user.server-d.example";
            else if(serverIndex == 4)
                numStr = "user.server-e.example";
            else
                numStr = "user.server-a.example";
        }
        return numStr;
    }

    /**
     * Mirrors getNameServerAddress: with SDPath set the address replaces NameServer.txt, otherwise
     * it goes to ns_server_ip. Passing "" stores an empty value, which the getter treats as unset
     * and replaces with the index-based host.
     */
    public static void SetNameServerAddress(Context context, String server_ip) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/NameServer.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                // The existing file is deleted and recreated so the write starts from length zero.
                // Without this step, the seek below would land after the old contents and append,
                // and the reader would see old and new values joined on one line.
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                // On the freshly created file the length is 0, so this seek is to offset 0.
                tmpFile.seek(tmpFile.length());
                // writeBytes stores only the low eight bits of each char, and the readers decode
                // with the platform charset, so a value round-trips unchanged when it is plain
                // ASCII. Concatenating with "" turns a null argument into the four characters
                // "null".
                tmpFile.writeBytes("" + server_ip);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                // An I/O failure is only printed; the caller gets no return value or exception
                // telling it the write did not happen.
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ns_server_ip", server_ip);
            editor.commit();
        }
    }

    /**
     * File-only. With an empty SDPath nothing is stored, and getServerList then returns "". The
     * value replaces TmpServerList.txt whole, using the same delete, create and write steps as the
     * other file setters.
     */
    public static void SetServerList(Context context, String server_ip) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/TmpServerList.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + server_ip);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * In file mode a missing or unreadable file returns "", not ValtaBexApplication.serverAddress.
     * That default applies only when no storage path exists and the preference is unset.
     */
    public static String getAccountServerAddress(Context context){
        String numStr = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/AccountServer1.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                // Each line overwrites the previous one, so a multi-line file yields only its
                // final line.
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
                mFileReader.close();
                return numStr;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            // account_server_ip is the key setAccountServerIP writes when SDPath is empty.
            numStr = mPref.getString("account_server_ip", ValtaBexApplication.serverAddress);
        }
        return numStr;
    }

    /**
     * Same scheme as getAccountServerAddress, for the second account server. With SDPath set it
     * returns the last line of AccountServer2.txt, and a file that is absent or unreadable gives
     * "" rather than the application's default address. That default applies only in the
     * preference branch when account_server_ip2 is unset.
     */
    public static String getAccountServerAddress2(Context context){
        String numStr = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/AccountServer2.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
                mFileReader.close();
                // Returning inside the try makes the file's contents final, even when the file is
                // empty.
                return numStr;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            numStr = mPref.getString("account_server_ip2", ValtaBexApplication.serverAddress);
        }
        return numStr;
    }

    /**
     * File-only reader for the value SetServerList writes. With an empty SDPath, or when the file
     * does not exist, it returns "". A stored multi-line value yields just its last line.
     */
    public static String getServerList(Context context) {
        String numStr = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/TmpServerList.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
                mFileReader.close();
                return numStr;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return numStr;
    }

    /**
     * Preference-only. It falls back to ValtaBexApplication.serverAddress when the key is unset.
     */
    public static String getServerIP(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        // server_ip is written only by setServerIP. There is no file branch, so the storage mode
        // chosen by SDPath does not affect this key.
        String numStr = mPref.getString("server_ip", ValtaBexApplication.serverAddress);
        return numStr;
    }

    /**
     * An empty string is ignored, so a blank value cannot overwrite the stored address, and a null
     * argument throws NullPointerException from length(). setPushServerIP calls this after storing
     * the same value, which keeps message_server_ip1 in step with the first push server.
     */
    public static void setMessageServerIP1(Context context, String server_ip){
        if(server_ip.length() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("message_server_ip1", server_ip);
            editor.commit();
        }
    }

    /**
     * Preference-only, and "" until setMessageServerIP1 or setPushServerIP stores a non-empty
     * value.
     */
    public static String getMessageServerIP1(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String numStr = mPref.getString("message_server_ip1", "");
        return numStr;
    }

    /**
     * Same empty-string guard as setMessageServerIP1, applied to the second message server;
     * setPushServerIP2 feeds it.
     */
    public static void setMessageServerIP2(Context context, String server_ip) {
        if(server_ip.length() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("message_server_ip2", server_ip);
            editor.commit();
        }
    }

    /**
     * Preference-only, and "" until setMessageServerIP2 or setPushServerIP2 stores a non-empty
     * value.
     */
    public static String getMessageServerIP2(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String numStr = mPref.getString("message_server_ip2", "");
        return numStr;
    }

    /**
     * Unlike the message server setters, this stores any value, including "". getServerIP then
     * returns that "" instead of its default, because the default applies only to a key that does
     * not exist.
     */
    public static void setServerIP(Context context, String server_ip){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("server_ip", server_ip);
        editor.commit();
    }

    /**
     * Writer for getAccountServerAddress: AccountServer1.txt when SDPath is non-empty, else
     * account_server_ip. No empty or null check is made. A null becomes the text "null" in the
     * file branch. In the preference branch, putString with null removes the key, so the getter
     * falls back to the application's default address.
     */
    public static void setAccountServerIP(Context context, String server_ip) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/AccountServer1.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + server_ip);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("account_server_ip", server_ip);
            editor.commit();
        }
    }

    /**
     * Writer for getAccountServerAddress2, with the same two branches and null handling as
     * setAccountServerIP but using AccountServer2.txt or account_server_ip2.
     */
    public static void setAccountServerIP2(Context context, String server_ip) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/AccountServer2.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + server_ip);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("account_server_ip2", server_ip);
            editor.commit();
        }
    }
    /**
     * Stored as a string, so an unset key gives "120", which is parsed to 120. The log runs before
     * parsing, so a non-numeric value is logged first and then makes parseInt throw
     * NumberFormatException.
     */
    public static int getRecordTime(Context context){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String timeStr = mPref.getString("record_time", "120");
        ValtaBexApplication.MyLog("i", "pref", "pref record_time : " + timeStr);
        return Integer.parseInt(timeStr);
    }

    /**
     * Preference-only with an empty default; setAlarmServerIP stores any value, empty strings
     * included.
     */
    public static String getAlarmServerIP(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmserverip = mPref.getString("alarm_serverip", "");
        return alarmserverip;
    }

    public static void setAlarmServerIP(Context context, String server_ip){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("alarm_serverip", server_ip);
        editor.commit();
    }

    /**
     * Same pattern for update_server_ip: preference-only, and "" until setUpdateServerIP runs.
     */
    public static String getUpdateServerIP(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmserverip = mPref.getString("update_server_ip", "");
        return alarmserverip;
    }

    public static void setUpdateServerIP(Context context, String server_ip){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("update_server_ip", server_ip);
        editor.commit();
    }

    /**
     * Reads the first push server: the last line of PushServer1.txt in file mode, returned even
     * when empty, or push_server_ip otherwise. A file that cannot be opened or read yields "",
     * because the catch blocks fall through to the initial value.
     */
    public static String getPushServerIP(Context context) {
        String numStr = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/PushServer1.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
                mFileReader.close();
                return numStr;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            numStr = mPref.getString("push_server_ip", "");
        }
        return numStr;
    }

    /**
     * Counterpart of getPushServerIP for the second push server, reading PushServer2.txt or
     * push_server_ip2 with the same empty-string results.
     */
    public static String getPushServerIP2(Context context) {
        String numStr = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/PushServer2.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    numStr = str;
                }
                mBufferedReader.close();
                mFileReader.close();
                return numStr;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            numStr = mPref.getString("push_server_ip2", "");
        }
        return numStr;
    }

    /**
     * Null or empty input is ignored entirely, so neither the push nor the message server key
     * changes. Otherwise the value is stored in the place SDPath selects and then copied to
     * message_server_ip1, which is preference-only.
     */
    public static void setPushServerIP(Context context, String server_ip){
        if(server_ip != null && server_ip.length() > 0) {
            if (SDPath.length() > 0) {
                String AutoPath = SDPath + "/thinkure_/PushServer1.txt";
                try {
                    File LastLoginInfoFile = new File(AutoPath);
                    if (!LastLoginInfoFile.exists()) {
                        LastLoginInfoFile.createNewFile();
                    } else {
                        // Recreating the file keeps the seek below from appending the new address
                        // to the old one.
                        LastLoginInfoFile.delete();
                        LastLoginInfoFile.createNewFile();
                    }
                    RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                    tmpFile.seek(tmpFile.length());
                    tmpFile.writeBytes("" + server_ip);
                    if (tmpFile != null) {
                        tmpFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("push_server_ip", server_ip);
                editor.commit();
            }
            // Runs after either storage branch, so message_server_ip1 tracks the last non-empty
            // push server even in file mode. It runs even if the file write failed, because that
            // IOException is caught above.
            setMessageServerIP1(context, server_ip);
        }
    }

    /**
     * Counterpart for the second push server. It writes PushServer2.txt or push_server_ip2 and
     * then message_server_ip2 through setMessageServerIP2, under the same null and empty guard.
     */
    public static void setPushServerIP2(Context context, String server_ip){
        if (server_ip != null && server_ip.length() > 0) {
            if (SDPath.length() > 0) {
                String AutoPath = SDPath + "/thinkure_/PushServer2.txt";
                try {
                    File LastLoginInfoFile = new File(AutoPath);
                    if (!LastLoginInfoFile.exists()) {
                        LastLoginInfoFile.createNewFile();
                    } else {
                        LastLoginInfoFile.delete();
                        LastLoginInfoFile.createNewFile();
                    }
                    RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                    tmpFile.seek(tmpFile.length());
                    tmpFile.writeBytes("" + server_ip);
                    if (tmpFile != null) {
                        tmpFile.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("push_server_ip2", server_ip);
                editor.commit();
            }
            setMessageServerIP2(context, server_ip);
        }
    }

    /**
     * Preference-only; "" until setCloudServerIP stores a non-empty value.
     */
    public static String getCloudServerIP(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmserverip = mPref.getString("cloud_server_ip", "");
        return alarmserverip;
    }

    public static void setCloudServerIP(Context context, String server_ip){
        // The call is logged before the guard, so empty values appear in the log though they are
        // not stored. A null argument is logged as "null" and then throws NullPointerException at
        // length().
        ValtaBexApplication.MyLog("e","myu", "setCloudServerIP " + server_ip);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(server_ip.length() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cloud_server_ip", server_ip);
            editor.commit();
        }
    }

    // set turn server IP address
    public static void setTurnServerIP(Context context, String server_ip1, String server_ip2) {
        // Both addresses go through one editor and one commit, so they are written together.
        // SharedPreferences treats a null value as a removal, after which getTurnServerIP returns
        // that slot's built-in default.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("turn_server_ip1", server_ip1);
        editor.putString("turn_server_ip2", server_ip2);
        editor.commit();
    }

    // get turn server IP address
    public static String[] getTurnServerIP(Context context) {
        // Builds a new two-element array on each call, with index 0 from turn_server_ip1 and index
        // 1 from turn_server_ip2. Each slot has its own built-in default when unset. Callers can
        // modify the array without affecting stored values.
        String[] re = new String[2];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        re[0] = prefs.getString("turn_server_ip1", "203.0.113.10");
        re[1] = prefs.getString("turn_server_ip2", "stun.counterpath.net");
        return re;
    }

    // get P2P service IP address
    public static String[] getP2PPlatformIP(Context context) {
        // Same two-slot shape as getTurnServerIP, reading the P2P platform keys that
        // setP2PPlatformIP writes, each with its own built-in default.
        String[] re = new String[2];
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        re[0] = prefs.getString("p2p_plat_server_ip1", "203.0.113.20");
        re[1] = prefs.getString("p2p_plat_server_ip2", "203.0.113.21");
        return re;
    }

    /**
     * When the array is non-empty, element 0 goes to the first key, and the second key gets
     * element 1 or, if there is none, a copy of element 0. So {"a"} stores "a" twice, while
     * {"a","b","c"} stores "a" and "b" and drops "c". A null array throws NullPointerException.
     */
    public static void setP2PPlatformIP(Context context, String[] server_ip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if(server_ip.length > 0) {
            editor.putString("p2p_plat_server_ip1", server_ip[0]);
            if(server_ip.length > 1)
                editor.putString("p2p_plat_server_ip2", server_ip[1]);
            else
                editor.putString("p2p_plat_server_ip2", server_ip[0]);
        }
        // Commit runs even for an empty array, in which case nothing is written and the stored
        // pair stays as it was.
        editor.commit();
    }

    // start alarm center service
    public static boolean isStartAlarmCenterService(Context context) {
        // Defaults to true, so the alarm center service starts unless SetStartAlarmCenterService
        // has stored false.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("start_alarm_center_service", true);
    }

    // set start alarm center service
    public static void SetStartAlarmCenterService(Context context, boolean isSet) {
        // Logs and then stores start_alarm_center_service, the key isStartAlarmCenterService
        // reads.
        ValtaBexApplication.MyLog("e","myu", "SetStartAlarmCenterService " + isSet);
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("start_alarm_center_service", isSet);
        mEditor.commit();
    }

    // connect to alarm center
    public static boolean isConnectAlarmCenter(Context context) {
        // Returns true for any context; nothing is read from storage.
        return true;
    }

    // bind phone
    public static boolean isBindPhoneForAlarmCenter(Context context) {
        // Reads bind_unbinde_phone and defaults to true; none of the setters shown here writes
        // that key.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("bind_unbinde_phone", true);
    }

    /**
     * Writes the int as decimal text to isFirstUse.txt in file mode, or as the int preference
     * is_first_use otherwise, which is where isFirstUse reads it back. For example, 0 is written
     * as the single character "0".
     */
    public static void SetFirstUse(Context context, int isFirstUse) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/isFirstUse.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + isFirstUse);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putInt("is_first_use", isFirstUse);
            mEditor.commit();
        }
    }

    /**
     * File-only. With an empty SDPath the count is not stored, and getBadgeCount keeps returning
     * its default of 1.
     */
    public static void SetBadgeCount(Context context, int count) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/badgeCount.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + count);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Defaults to true until SetFirstCameraList stores false under is_first_cam_list.
     */
    public static boolean isFirstCameraList(Context context) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getBoolean("is_first_cam_list", true);
    }
    /**
     * Preference-only, whatever SDPath holds; this is the only writer of is_first_cam_list among
     * these methods.
     */
    public static void SetFirstCameraList(Context context, boolean isFirstUse) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean("is_first_cam_list", isFirstUse);
        mEditor.commit();
    }

    /**
     * Returns 1 unless a stored value says otherwise. In file mode each line is parsed and the
     * last wins, so a file holding "0" returns 0. An empty file, or one that does not exist,
     * returns 1.
     */
    public static int isFirstUse(Context context) {
        int isFirstUse = 1;
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/isFirstUse.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    // A non-numeric line throws NumberFormatException, which neither catch block
                    // covers, so it propagates to the caller.
                    isFirstUse = Integer.valueOf(str);
                }
                mBufferedReader.close();
                mFileReader.close();
                return isFirstUse;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            isFirstUse = mPref.getInt("is_first_use", 1);
        }
        return isFirstUse;
    }

    /**
     * File-only, with a default of 1. With an empty SDPath nothing is read; otherwise the last
     * parsed line wins, so a file holding "7" returns 7 and an empty file returns 1. A non-numeric
     * line throws NumberFormatException to the caller.
     */
    public static int getBadgeCount(Context context) {
        int count = 1;
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/badgeCount.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    count = Integer.valueOf(str);
                }
                mBufferedReader.close();
                mFileReader.close();
                return count;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    /**
     * Returns -1 when camera_group_id is unset. setCameraGroupID stores any long, so a stored -1
     * reads back the same as no value.
     */
    public static long getCameraGroupID(Context context){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getLong("camera_group_id", -1);
    }
    public static void setCameraGroupID(Context context, long cameraGroupID){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putLong("camera_group_id", cameraGroupID);
        mEditor.commit();
    }
    /**
     * Returns the default locale's toString() in lower case, such as "zh_cn" for language zh with
     * country CN, or "en" for a language-only locale. It is recomputed on each call, so locale
     * changes are picked up. getServerIndex tests the result for "zh".
     */
    public static String getLocalLanguage_small() {
        final Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLog("i","","xxKim-----------mLocale.toString():---"+mLocale.toString().toLowerCase());
        return mLocale.toString().toLowerCase();
    }

    /**
     * -1 marks that nothing is stored. In file mode every line of ServerIndex.txt is parsed and
     * the last kept, with no early return. A file that does not exist, an empty file or a stored
     * -1 therefore all reach the locale fallback below.
     */
    public static int getServerIndex(Context context) {
        int retServerIndex = -1;
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ServerIndex.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric line; the
                    // catch blocks handle only I/O errors, so it reaches the caller.
                    retServerIndex = Integer.valueOf(str);
                }
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retServerIndex = mPref.getInt("server_index", -1);
        }
        // The fallback picks 0 when the locale string contains "zh" and 1 otherwise. For example,
        // "zh_tw" gives 0 and "fr_fr" gives 1. getNameServerAddress maps the result onto its host
        // table.
        if(retServerIndex == -1) {
            if (getLocalLanguage_small().contains("zh"))
                retServerIndex = 0;
            else
                retServerIndex = 1;
        }
        return retServerIndex;
    }
    /**
     * Writes to ServerIndex.txt or server_index, matching where getServerIndex looks. Storing -1
     * pins nothing: the getter treats it as unset and recomputes the index from the locale.
     */
    public static void setServerIndex(Context context, int serverIndex){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ServerIndex.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + serverIndex);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putInt("server_index", serverIndex);
            mEditor.commit();
        }
    }
    /**
     * Returns -1 when send_log has never been written; setSendLog stores any int under that key.
     */
    public static int getSendLog(Context context){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getInt("send_log", -1);
    }
    public static void setSendLog(Context context, int sendLog){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putInt("send_log", sendLog);
        mEditor.commit();
    }
    // save account name
    public static String getAccount(Context context){
        // Preference-only, returning "" when myAccount was never written. Unlike the country, the
        // account name has no file branch, so SDPath does not affect it.
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        return mPref.getString("myAccount", "");
    }
    public static void setAccount(Context context, String account){
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putString("myAccount", account);
        mEditor.commit();
    }
    // account country
    public static String getCountry(Context context){
        // Returns the last line of Country.txt in file mode, or myCountry otherwise, and "" when
        // neither holds a value. The result is logged on every call, including the empty case.
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/Country.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("myCountry", "");
        }
        ValtaBexApplication.MyLog("e","myu", "getCountry" + retString);
        return retString;
    }
    /**
     * Writes the country where getCountry reads it: Country.txt replaced whole when SDPath is
     * non-empty, or the myCountry preference otherwise.
     */
    public static void setCountry(Context context, String country){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/Country.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + country);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("myCountry", country);
            mEditor.commit();
        }
    }

    /**
     * Returns the stored push token, taken from the last line of its file in file mode or from its
     * preference key otherwise, and "" when neither exists.
     */
    public static String getHuaweiToken(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/huaweitoken.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("huaweitoken", "");
        }
        // Only whether the token is set is logged, so its text stays out of the log.
        ValtaBexApplication.MyLog("e","myu", "huaweitoken" + (retString.length() > 0 ? " set" : " empty"));
        return retString;
    }

    /**
     * Stores the token in the same file or preference key the getter reads, replacing any earlier
     * token.
     */
    public static void setHuaweiToken(Context context, String huaweiToken) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/huaweitoken.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + huaweiToken);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("huaweitoken", huaweiToken);
            mEditor.commit();
        }
    }

    /**
     * static synchronized locks the class object, so this getter and setMsgReceived never
     * interleave with each other. No other method here is synchronized, so none of them takes that
     * lock.
     */
    public static synchronized String getMsgReceived(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/msgreceived.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("msgreceived", "");
        }
        ValtaBexApplication.MyLog("e","myu", "huaweitoken" + retString);
        return retString;
    }

    /**
     * Shares the class lock with getMsgReceived, so a read never observes the file between the
     * delete and the write performed here.
     */
    public static synchronized void setMsgReceived(Context context, String msgreceived) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/msgreceived.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + msgreceived);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("msgreceived", msgreceived);
            mEditor.commit();
        }
    }

    /**
     * Not synchronized, unlike getMsgReceived. It returns the last line of msgreceivedNow.txt or
     * the msgreceivednow key, and "" when absent. The preference key is all lower case while the
     * file name is not.
     */
    public static String getMsgReceivedNow(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/msgreceivedNow.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("msgreceivednow", "");
        }
        return retString;
    }

    /**
     * Writes msgreceivedNow.txt or msgreceivednow, the places getMsgReceivedNow reads.
     */
    public static void setMsgReceivedNow(Context context, String msgreceivedNow) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/msgreceivedNow.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + msgreceivedNow);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("msgreceivednow", msgreceivedNow);
            mEditor.commit();
        }
    }

    /**
     * Returns the last line of ringstate.txt in file mode, or the ringstate key, and "" when
     * absent; setRingState writes both places.
     */
    public static String getRingState(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringstate.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("ringstate", "");
        }
        return retString;
    }

    /**
     * Reads the value setAcceptEventID stores in acceptringid.txt or under acceptringid, and
     * returns "" when nothing is stored.
     */
    public static String getAcceptEventID(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/acceptringid.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("acceptringid", "");
        }
        return retString;
    }

    /**
     * Stores into acceptringid, the key and file name that getAcceptEventID reads, replacing the
     * previous value whole.
     */
    public static void setAcceptEventID(Context context, String ringstate){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/acceptringid.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + ringstate);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("acceptringid", ringstate);
            mEditor.commit();
        }
    }

    /**
     * Writer for getRingState, replacing ringstate.txt or the ringstate preference depending on
     * SDPath.
     */
    public static void setRingState(Context context, String ringstate){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringstate.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + ringstate);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("ringstate", ringstate);
            mEditor.commit();
        }
    }

    /**
     * Returns the last line of ringcontext.txt in file mode, or the ringcontext key, and "" when
     * nothing is stored.
     */
    public static String getRingContext(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringcontext.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("ringcontext", "");
        }
        return retString;
    }

    /**
     * Writer for getRingContext. In file mode a value containing line breaks reads back as its
     * final line only.
     */
    public static void setRingContext(Context context, String ringcontext){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringcontext.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + ringcontext);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("ringcontext", ringcontext);
            mEditor.commit();
        }
    }

    /**
     * Returns the stored ring-disable text, or "" when none exists. Any interpretation of the text
     * is left to the caller.
     */
    public static String getRingDisable(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringdisable.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("ringdisable", "");
        }
        return retString;
    }

    /**
     * Writer for getRingDisable, storing the text as given, so "" is stored too and reads back the
     * same as unset.
     */
    public static void setRingDisable(Context context, String ringdisable){
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/ringdisable.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + ringdisable);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("ringdisable", ringdisable);
            mEditor.commit();
        }
    }
    /**
     * Returns the last line of lastreject.txt or the lastreject key, and "" when nothing is
     * stored.
     */
    public static String getLastReject(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastreject.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
                return retString;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("lastreject", "");
        }
        return retString;
    }

    /**
     * Writer for getLastReject, replacing the previous value in whichever store SDPath selects.
     */
    public static void setLastReject(Context context, String lastreject) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastreject.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lastreject);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("lastreject", lastreject);
            mEditor.commit();
        }
    }

    /**
     * There is no return inside the try, so after reading, control always reaches the log, and
     * every call records its result under the CallCheck tag.
     */
    public static String getLastAccept(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastaccept.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("lastaccept", "");
        }
        ValtaBexApplication.MyLog("mlog", "myu", "CallCheck getLastAccept " + retString);
        return retString;
    }

    public static void setLastAccept(Context context, String lastaccept) {
        // Logged before storage under the same CallCheck tag as getLastAccept, so the two can be
        // matched in the log.
        ValtaBexApplication.MyLog("mlog", "myu", "CallCheck setLastAccept " + lastaccept);
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastaccept.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lastaccept);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("lastaccept", lastaccept);
            mEditor.commit();
        }
    }

    /**
     * Same read-then-log shape as getLastAccept, for lasthang.txt or the lasthang key, returning
     * "" when absent.
     */
    public static String getLastHang(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lasthang.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("lasthang", "");
        }
        ValtaBexApplication.MyLog("mlog", "myu", "CallCheck getLastHang " + retString);
        return retString;
    }

    public static void setLastHang(Context context, String lasthang) {
        // Logs the value with the CallCheck tag before replacing lasthang.txt or the lasthang
        // preference.
        ValtaBexApplication.MyLog("mlog", "myu", "CallCheck setLastHang " + lasthang);
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lasthang.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lasthang);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("lasthang", lasthang);
            mEditor.commit();
        }
    }

    /**
     * Returns the last line of lastAlarmType.txt or the lastAlarmType key, and "" when absent,
     * logging it on each call.
     */
    public static String getLastAlarmType(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastAlarmType.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("lastAlarmType", "");
        }
        ValtaBexApplication.MyLog("e","myu", "lastAlarmType" + retString);
        return retString;
    }

    /**
     * Writer for getLastAlarmType, with the same SDPath branching.
     */
    public static void setLastAlarmType(Context context, String lastAlarmType) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/lastAlarmType.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lastAlarmType);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("lastAlarmType", lastAlarmType);
            mEditor.commit();
        }
    }

    /**
     * Returns the other stored push token from its file or preference key, and "" when absent.
     * Like the first token getter, it logs only whether a value is set.
     */
    public static String getGoogleToken(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/googleToken.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("googleToken", "");
        }
        ValtaBexApplication.MyLog("e","myu", "googleToken" + (retString.length() > 0 ? " set" : " empty"));
        return retString;
    }

    /**
     * Stores the given token; despite the parameter's name, the value goes to the token file or
     * key that the token getter above reads.
     */
    public static void setGoogleToken(Context context, String lastAlarmType) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/googleToken.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lastAlarmType);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("googleToken", lastAlarmType);
            mEditor.commit();
        }
    }
    /**
     * Returns the stored disable flag as text, "" when absent. The flag is read from its own file
     * or preference key, and no parsing is done.
     */
    public static String getDisableHuawei(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/disableHuawei.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            retString = mPref.getString("disableHuawei", "");
        }
        ValtaBexApplication.MyLog("e","myu", "disableHuawei" + retString);
        return retString;
    }

    /**
     * Writer for getDisableHuawei; the parameter carries the flag text, which is stored unchanged.
     */
    public static void setDisableHuawei(Context context, String lastAlarmType) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/disableHuawei.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + lastAlarmType);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("disableHuawei", lastAlarmType);
            mEditor.commit();
        }
    }


    // channel sensor ID

    public static String getChannelSensorID(Context context, String deviceID, String channel) {
        // File-only, with one file per device and channel, so deviceID "D1" and channel "2" read
        // sensorID_D1_2.txt. With an empty SDPath it returns "" without reading.
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/sensorID_" + deviceID + "_" + channel + ".txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ValtaBexApplication.MyLog("e","myu", "lastAlarmType" + retString);
        return retString;
    }

    /**
     * Writes the file that getChannelSensorID reads for the same deviceID and channel. With an
     * empty SDPath nothing is stored.
     */
    public static void setChannelSensorID(Context context, String deviceID, String channel, String sensorID) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/sensorID_" + deviceID + "_" + channel + ".txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + sensorID);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // device version

    public static String getDeviceVersion(Context context, String deviceID) {
        // File-only; deviceID "D1" maps to D1_ver.txt. With an empty SDPath, or when the file does
        // not exist, the result is "".
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/" + deviceID + "_ver.txt";;
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ValtaBexApplication.MyLog("e","myu", "lastAlarmType" + retString);
        return retString;
    }

    /**
     * Replaces the version file for this device. Devices are kept apart only by deviceID, so
     * writing for "D1" never touches "D2"'s file.
     */
    public static void setDeviceVersion(Context context, String deviceID, String version) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/" + deviceID + "_ver.txt";;
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + version);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // sensor name
    public static String getSensorName(Context context, String deviceID, long moduleID) {
        // File-only; deviceID "D1" and moduleID 5 map to D1_5_name.txt. The long is formatted in
        // decimal by concatenation, so a negative ID keeps its minus sign in the name.
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/" + deviceID + "_" + moduleID + "_name.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ValtaBexApplication.MyLog("e","myu", "sensor name" + retString);
        return retString;
    }

    /**
     * Writes the name file for that device and module. With an empty SDPath the name is not kept
     * anywhere.
     */
    public static void setSensorName(Context context, String deviceID, long moduleID, String sensorName) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/" + deviceID + "_" + moduleID + "_name.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + sensorName);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * File-only single value. With an empty SDPath, or when alarmbody.txt does not exist, it
     * returns "", and only the last line of a multi-line body is returned.
     */
    public static String getAlarmBody(Context context) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/alarmbody.txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ValtaBexApplication.MyLog("mlog", "myu", "alarmbody" + retString);
        return retString;
    }

    /**
     * Replaces alarmbody.txt with the given text; with an empty SDPath nothing is written.
     */
    public static void setAlarmBody(Context context, String alarmBody) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/alarmbody.txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + alarmBody);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * There is no separator between alarmgps and the device ID, so deviceID "D1" with timestamp 42
     * reads alarmgpsD1_42.txt. Each device and timestamp pair has its own file.
     */
    public static String getAlarmGPS(Context context, String deviceID, long timestamp) {
        String retString = "";
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/alarmgps" + deviceID + "_" + timestamp + ".txt";
            try {
                FileReader mFileReader = new FileReader(AutoPath);
                BufferedReader mBufferedReader = new BufferedReader(mFileReader);
                String str;
                while ((str = mBufferedReader.readLine()) != null)
                    retString = str;
                mBufferedReader.close();
                mFileReader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ValtaBexApplication.MyLog("mlog", "myu", "getAlarmGPS" + retString);
        return retString;
    }
    /**
     * Writes the file getAlarmGPS reads for the same deviceID and timestamp. The same pair always
     * overwrites the earlier message.
     */
    public static void setAlarmGPS(Context context, String deviceID, long timestamp, String gpsMessage) {
        if (SDPath.length() > 0) {
            String AutoPath = SDPath + "/thinkure_/alarmgps" + deviceID + "_" + timestamp + ".txt";
            try {
                File LastLoginInfoFile = new File(AutoPath);
                if (!LastLoginInfoFile.exists()) {
                    LastLoginInfoFile.createNewFile();
                } else {
                    LastLoginInfoFile.delete();
                    LastLoginInfoFile.createNewFile();
                }
                RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
                tmpFile.seek(tmpFile.length());
                tmpFile.writeBytes("" + gpsMessage);
                if (tmpFile != null) {
                    tmpFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the path afresh and always uses a file, with no SDPath check and no preference
     * fallback. Unlike the readers above, it appends every line without separators. A file holding
     * "a" and "b" on two lines returns "ab", and a file that does not exist returns "".
     */
    public static String getMapOption(Context context){
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myMap.txt";
        StringBuffer dataString = new StringBuffer();
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            String str;
            while ((str = mBufferedReader.readLine()) != null)
                dataString.append(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataString.toString();
    }
    /**
     * Always file-backed. It replaces myMap.txt with the given text, which is logged before it is
     * written.
     */
    public static void setMapOption(Context context, String mysecret){
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myMap.txt";
        try {
            File LastLoginInfoFile = new File(AutoPath);
            if (!LastLoginInfoFile.exists()) {
                LastLoginInfoFile.createNewFile();
            } else {
                LastLoginInfoFile.delete();
                LastLoginInfoFile.createNewFile();
            }// 写入内容
            String Info = mysecret;
            ValtaBexApplication.MyLog("e","","Sam: Info:" + Info);
            RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
            tmpFile.seek(tmpFile.length());
            tmpFile.writeBytes(Info);
            if (tmpFile != null) {
                tmpFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same whole-file read as getMapOption, for myCallAlarmAction.txt: all lines are joined, and
     * the result is "" when the file does not exist.
     */
    public static String getCallAlarmAction(Context context) {
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myCallAlarmAction.txt";
        StringBuffer dataString = new StringBuffer();
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            String str;
            while ((str = mBufferedReader.readLine()) != null)
                dataString.append(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataString.toString();
    }

    /**
     * Replaces myCallAlarmAction.txt with the given text, logging it first; there is no preference
     * branch.
     */
    public static void setCallAlarmAction(Context context, String mysecret){
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myCallAlarmAction.txt";
        try {
            File LastLoginInfoFile = new File(AutoPath);
            if (!LastLoginInfoFile.exists()) {
                LastLoginInfoFile.createNewFile();
            } else {
                LastLoginInfoFile.delete();
                LastLoginInfoFile.createNewFile();
            }// 写入内容
            String Info = mysecret;
            ValtaBexApplication.MyLog("e","","Sam: Info:" + Info);
            RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
            tmpFile.seek(tmpFile.length());
            tmpFile.writeBytes(Info);
            if (tmpFile != null) {
                tmpFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all lines and parses the result, so an empty file, or one that does not exist, gives
     * 1. Lines "1" and "2" join to "12" and parse as 12.
     */
    public static int getAlarmSound(Context context) {
        int alarmSound = 1;
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myAlarmSound.txt";
        StringBuffer dataString = new StringBuffer();
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            String str;
            while ((str = mBufferedReader.readLine()) != null)
                dataString.append(str);
            if(dataString.length() > 0)
                alarmSound = Integer.parseInt(dataString.toString());
            return alarmSound;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return alarmSound;
    }

    /**
     * Writes the int as decimal text; for example, 3 becomes "3", which getAlarmSound parses back
     * to 3.
     */
    public static void setAlarmSound(Context context, int mysecret){
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myAlarmSound.txt";
        try {
            File LastLoginInfoFile = new File(AutoPath);
            if (!LastLoginInfoFile.exists()) {
                LastLoginInfoFile.createNewFile();
            } else {
                LastLoginInfoFile.delete();
                LastLoginInfoFile.createNewFile();
            }// 写入内容
            String Info = "" + mysecret;
            ValtaBexApplication.MyLog("e","","Sam: Info:" + Info);
            RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
            tmpFile.seek(tmpFile.length());
            tmpFile.writeBytes(Info);
            if (tmpFile != null) {
                tmpFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whole-file read of myNoDndPrompt.txt with lines joined; the result is "" when the file does
     * not exist.
     */
    public static String getNoDNDPrompt(Context context) {
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myNoDndPrompt.txt";
        StringBuffer dataString = new StringBuffer();
        try {
            FileReader mFileReader = new FileReader(AutoPath);
            BufferedReader mBufferedReader = new BufferedReader(mFileReader);
            String str;
            while ((str = mBufferedReader.readLine()) != null)
                dataString.append(str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataString.toString();
    }

    /**
     * Replaces myNoDndPrompt.txt with the given text after logging it; like the other methods in
     * this group, it ignores SDPath's cached value.
     */
    public static void setNoDNDPrompt(Context context, String mysecret){
        String SDPath = ValtaBexApplication.getSDcardPath();
        String AutoPath = SDPath + "/thinkure_/myNoDndPrompt.txt";
        try {
            File LastLoginInfoFile = new File(AutoPath);
            if (!LastLoginInfoFile.exists()) {
                LastLoginInfoFile.createNewFile();
            } else {
                LastLoginInfoFile.delete();
                LastLoginInfoFile.createNewFile();
            }// 写入内容
            String Info = mysecret;
            ValtaBexApplication.MyLog("e","","Sam: Info:" + Info);
            RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
            tmpFile.seek(tmpFile.length());
            tmpFile.writeBytes(Info);
            if (tmpFile != null) {
                tmpFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
