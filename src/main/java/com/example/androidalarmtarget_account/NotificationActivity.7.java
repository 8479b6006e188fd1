package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.usersysclient.SystemMessage;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.fun.cam.thinkure.AccountCameraListActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements AbsListView.OnScrollListener{
    SQLiteDatabase db = null;
    ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList;
    dbHelper SQLHelper;
    private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();

    /**
     * Row adapter for system messages. It is an inner class so that it can read the activity's
     * cameraList, SQLHelper, db and recordNotifications.
     */
    class NotificatoinItemAdapter2 extends ArrayAdapter<SystemMessage> {
        public NotificatoinItemAdapter2(Context context, int resource, List<SystemMessage> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ValtaBexApplication.MyLog("e", "myu", "getView " + String.valueOf(position));

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows are recycled. A reused convertView still holds the texts and icons of an
            // earlier message, so every field below is set again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_notification_item, null);
            }

            // The item is read from recordNotifications, not from getItem(). The position is only
            // valid if the list given to the constructor has the same entries as this field.
            SystemMessage tmpMessage = (SystemMessage) recordNotifications.get(position);

            TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
            TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
            TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
            TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
            ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
            ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);
            // Both icons are reset to the default message icon first. Only some codes replace
            // them, and without this reset a recycled row would keep the icon of the previous
            // message.
            imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
            imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

            String myMessage = "";
            String myMessageTop = "";
            String myMessageBottom = "";
            String Language = getLocalLanguage();
            // Stays 0 when parsing fails or the code is not handled.
            Long tmpTimestamp = (long) 0;
            try {

                ValtaBexApplication.MyLog("e", "myu", "tmpMessage" + tmpMessage.getMsg_content());

                JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
                JSONObject j = jsonObject;
                String live_m = j.getString("_msg");
                // Each branch parses "_msg" again as its own JSON object. getString, getInt and
                // getLong throw JSONException when a key is missing, and that skips every text for
                // the row.
                if (j.getInt("_msg_code") == 1) {
                    ValtaBexApplication.MyLog("e", "myu", "_msg_code 1" );
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    // The payload timestamp is in seconds, while Timestamp and Calendar need
                    // milliseconds. For example, 1500000000 s becomes 1500000000000 ms.
                    tmpTimestamp = timestamp * 1000;
                    ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
                    ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
                    ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
                    ValtaBexApplication.MyLog("e", "myu", "userName" + userName);
                    ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

                    boolean isSet = false;
                    // The device id is the top line. The middle line prefers a local name over the
                    // "dev_name" sent in the payload.
                    myMessageTop = devID;
                    // The in-memory camera list is checked first, and the first matching id wins.
                    // The database is queried only when no camera matches.
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet){
                        try{
                            // Database fallback. The first column of the first row is the name. A
                            // null cursor, an empty result or a null name keeps the payload's
                            // dev_name. Any exception here is only printed, so the row still
                            // renders.
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u597d\u53cb " + userName + " \u6b63\u5728\u89c2\u770b\u73b0\u573a\u89c6\u9891";
                    } else {
                        myMessageBottom = ""
                                + userName +
                                " is watching live view";
                    }
                } else if (j.getInt("_msg_code") == 2) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    boolean isSet = false;
                    myMessageTop = devID;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet){
                        try{
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u8bbe\u5907\u89c6\u9891\u8fde\u63a5\u5931\u6548\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                    } else {
                        myMessageBottom = "Device is not connected to network";
                    }
                    // Codes 2, 3 and 259 use the left_2 icon on both image views.
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                } else if (j.getInt("_msg_code") == 3) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    String devOS = jsonObjectMsg.getString("dev_os");
                    // The value is read but not used. It still has to be present, or getString
                    // throws and the row is left blank.
                    jsonObjectMsg.getString("ip");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    // For login-type messages (3 and 4), the top line is the user id and the
                    // middle line is the user name, not a device.
                    myMessageTop = userID;
                    myMessage = userName;
                    if(Language.contains("zh_CN")) {
                        // The OS check is case sensitive. Only "android", "ios" or "iphone" pick
                        // the specific text, and any other value falls to the generic branch.
                        if(devOS.equals("android"))
                            myMessageBottom = "\u4f7f\u7528\u5b89\u5353\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                        else if(devOS.equals("ios") || devOS.equals("iphone"))
                            myMessageBottom = "\u4f7f\u7528\u82f9\u679c\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                        else
                            myMessageBottom = "\u4f7f\u7528\u5176\u4ed6\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                    } else {
                        myMessageBottom = "login using different phone";
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                } else if (j.getInt("_msg_code") == 4) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    String devOS = jsonObjectMsg.getString("dev_os");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;

                    myMessageTop = userID;
                    myMessage = userName;
                    if(Language.contains("zh_CN")) {
                        if(devOS.equals("android"))
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u5b89\u5353\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                        else if(devOS.equals("ios") || devOS.equals("iphone"))
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u82f9\u679c\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                        else
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u5176\u4ed6\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                    } else {
                        myMessageBottom = "Account bind to new deivce";
                    }
                } else if (j.getInt("_msg_code") == 5) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userIDFrom = jsonObjectMsg.getString("user_id_from");
                    String userNameFrom = jsonObjectMsg.getString("user_name_from");
                    // The value is read only so that a missing key is treated like a malformed
                    // message.
                    jsonObjectMsg.getString("user_id_to");
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    boolean isSet = false;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    // The resolved device name is used only inside the bottom-line text. The
                    // middle line is replaced below by the sender's name.
                    myMessage = devName;
                    if(!isSet){
                        try{
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The sender becomes the top line and overrides the devID-based layout used by
                    // the other device codes.
                    myMessageTop = userIDFrom;

                    myMessage = userNameFrom;
                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u5206\u4eab\u73b0\u573a" + devName + " \u7ed9\u60a8\uff0c\u6b22\u8fce\u8bbf\u95ee\u73b0\u573a";
                    } else {
                        myMessageBottom = "share " + devName + "to you";
                    }
                } else if (j.getInt("_msg_code") == 7) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    String userID = jsonObjectMsg.getString("user_id");
                    String sp_name = jsonObjectMsg.getString("sp_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    tmpTimestamp = timestamp * 1000;

                    ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
                    ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
                    ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
                    ValtaBexApplication.MyLog("e", "myu", "sp_name" + sp_name);
                    ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);
                    boolean isSet = false;
                    myMessageTop = devID;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet) {
                        try {
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u63a5\u8b66\u4e2d\u5fc3 " + sp_name + " \u6b63\u5728\u8bbf\u95ee\u8bbe\u5907";
                    } else {
                        // No space is added between "Alarm Center" and sp_name.
                        myMessageBottom = "Alarm Center" + sp_name + " is watching live view";
                    }
                } else if (j.getInt("_msg_code") == 257) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;

                    myMessageTop = devID;
                    if(Language.contains("zh_CN")) {
                        // Both language branches use the same localized string resource, so the
                        // language check makes no difference here.
                        myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
                    } else {
                        myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
                    }

                    imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_md);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_md);
                } else if ((j.getInt("_msg_code") == 258) || (j.getInt("_msg_code") == 260)) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String moduleID = jsonObjectMsg.getString("module_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    int assist = jsonObjectMsg.getInt("assist");
                    int category = jsonObjectMsg.getInt("category");
                    String data = jsonObjectMsg.getString("data");

                    String moduleType = "";
                    if (category == 0x01 || category == 0x17 || category == 0x29) {
                        moduleType =  getText(R.string.PIRMotionSensor).toString();
                    } else if (category == 0x02 || category == 0x16) {
                        if(data.equals("door_opend"))
                            moduleType =  getText(R.string.DoorSensor1).toString();
                        else if(data.equals("door_closed"))
                            moduleType =  getText(R.string.DoorSensor2).toString();
                    } else if(category == 0x03 ||category == 0x1B||category == 0x2A)  {
                        moduleType =  getText(R.string.SmokeDetector).toString();
                    } else if (category == 0x04 || category == 0x18 || category == 0x30) {
                        moduleType =  getText(R.string.RCSOSKey).toString();
                    } else if (category == 0x1D || category == 0x2F) {
                        moduleType =  getText(R.string.PanicButton).toString();
                    } else if (category == 0x08) {
                        moduleType =  getText(R.string.PanicButton).toString();
                    } else if (category == 0x09) {
                        moduleType =  getText(R.string.SOSMedicalHelp).toString();
                    } else if (category == 0x11) {
                        moduleType =  getText(R.string.Keyboard).toString();
                    } else if ((category == 0x19) || (category == 0x2C)) {
                        moduleType =  getText(R.string.GasDetector).toString();
                    } else if ((category == 0x1A) || (category == 0x33)) {
                        moduleType = getText(R.string.Water_Detector).toString();
                    } else if ((category == 0x1E) || (category == 0x34)) {
                        moduleType = getText(R.string.GlassBrokenSensor).toString();
                    } else if(category == 0x20 || category == 0x28) {
                        moduleType =  getText(R.string.DoorSensor1).toString();
                    } else if(category == 0x3E) {
                        moduleType =  getString(R.string.my_sensor_lock).toString();
                    }

                    myMessageTop = devID;

                    // module_id arrives as a decimal string and is shown as uppercase hex,
                    // left-padded to 6 digits. For example, "2" becomes "000002" and "255" becomes
                    // "0000FF". Long.valueOf throws NumberFormatException for non-decimal text,
                    // and that exception is not a JSONException.
                    String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                    while(moduleIDNew.length()<6){
                        moduleIDNew= "0"+moduleIDNew;
                    }
                    myMessage = moduleIDNew;
                    String cameraNameTmp = "";
                    // There is no camera-list lookup here, and this query is not wrapped in a try
                    // block. The middle line becomes the database name, or an empty string, which
                    // replaces the hex id set just above.
                    Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                    if (cursor != null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            String cameraName = cursor.getString(0);
                            if(cameraName != null) {
                                cameraNameTmp = cameraName;
                            }
                        }
                        cursor.close();
                    }
                    myMessage = cameraNameTmp;


                    if(Language.contains("zh_CN")) {
                        myMessageBottom =  ""+moduleType;
                    } else {
                        myMessageBottom =  ""+moduleType;
                    }
                    // assist == 1 adds the channel name, looked up by device and the integer
                    // module id, in parentheses before the assist-alarm suffix. An unknown channel
                    // gives "()".
                    if(assist == 1) {
                        String channelNameTmp = "";
                        // Integer.parseInt requires module_id to fit in an int. Values above
                        // 2147483647 throw here.
                        Cursor cursor2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                        if (cursor2 != null)
                        {
                            if (cursor2.getCount() > 0)
                            {
                                cursor2.moveToFirst();
                                String channelName = cursor2.getString(0);
                                if(channelName != null) {
                                    channelNameTmp = channelName;
                                }
                            }
                            cursor2.close();
                        }
                        myMessageBottom =  moduleType + "(" + channelNameTmp + ")" + getString(R.string.my_assist_alarm);
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_alarm);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_alarm);
                } else if (j.getInt("_msg_code") == 259) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String moduleID = jsonObjectMsg.getString("module_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;


                    String exCodeLockID = "";
                    // "ex_code" selects the exception text. The listed lock codes, 0x6F through
                    // 0x73, 0x75 and 0x76, embed a lock identifier between two string resources.
                    int excode = jsonObjectMsg.getInt("ex_code");

                    if(excode == 0x76 || excode == 0x6F || excode == 0x70 || excode == 0x71 || excode == 0x72 || excode == 0x73 || excode == 0x75) {
                        //这里需要的channel id数字是6位，但是存放到服务器时，得到的moduleID是转成数字形式的。比如0x000002，服务器得到的2
                        String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                        while(moduleIDNew.length()<6){
                            moduleIDNew= "0"+moduleIDNew;
                        }
                        ValtaBexApplication.MyLog("mlog", "myu","my low voltage "+devID+" "+moduleID);
                        String channelNameTmp = "";
                        // Channel lookup by device and module id. When no name is stored, the
                        // padded hex id is used instead, for example 2 becomes "000002".
                        Cursor cursor = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                        if (cursor != null)
                        {
                            if (cursor.getCount() > 0)
                            {
                                cursor.moveToFirst();
                                String channelName = cursor.getString(0);
                                if(channelName != null) {
                                    channelNameTmp = channelName;
                                }
                            }
                            cursor.close();
                        }
                        exCodeLockID = channelNameTmp;
                        if(channelNameTmp.length() == 0) {
                            //还是用的id值
                            exCodeLockID = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                            while(exCodeLockID.length()<6){
                                exCodeLockID= "0"+exCodeLockID;
                            }
                        }
                        ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: " + exCodeLockID);
                    }

                    // This runs for every ex_code, not only the lock codes. When getSensorName
                    // returns without throwing, its result replaces the identifier chosen above.
                    // When it throws, the earlier value is kept silently.
                    try {
                        exCodeLockID = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext, devID, Long.parseLong(moduleID));
                    } catch (Exception e) {}
                    String exCode = "";
                    if (excode == 0x1001) {
                        exCode = getText(R.string.my_low_voltage).toString();
                    } else if(excode == 0x69) {
                        exCode = getText(R.string.my_exception_105).toString();
                    }else if(excode == 0x66) {
                        exCode = getText(R.string.my_exception_102).toString();
                    }else if(excode == 0x6c) {
                        exCode = getText(R.string.my_exception_108).toString();
                    }else if(excode == 0x67) {
                        exCode = getText(R.string.my_exception_103).toString();
                    }else if(excode == 0x6b) {
                        exCode = getText(R.string.my_exception_107).toString();
                    }else if(excode == 0xCE) {
                        exCode = getText(R.string.my_exception_206).toString();
                    } else if (excode == 0x76) {
                        exCode = getText(R.string.my_exception_118_1).toString() + exCodeLockID + getText(R.string.my_exception_118_2).toString();
                    } else if(excode == 0x6F) {
                        exCode = getText(R.string.my_exception_111_1).toString() + exCodeLockID + getText(R.string.my_exception_111_2).toString();
                    } else if(excode == 0x70) {
                        exCode = getText(R.string.my_exception_112_1).toString()+ exCodeLockID + getText(R.string.my_exception_112_2).toString();
                    } else if(excode == 0x71) {
                        exCode = getText(R.string.my_exception_113_1).toString()+ exCodeLockID + getText(R.string.my_exception_113_2).toString();
                    } else if(excode == 0x72) {
                        exCode = getText(R.string.my_exception_114_1).toString()+ exCodeLockID + getText(R.string.my_exception_114_2).toString();
                    } else if(excode == 0x73) {
                        exCode = getText(R.string.my_exception_115_1).toString()+ exCodeLockID + getText(R.string.my_exception_115_2).toString();
                    } else if(excode == 0x74) {
                        exCode = getText(R.string.my_exception_116_1).toString()+ exCodeLockID + getText(R.string.my_exception_116_2).toString();
                    } else if (excode == 0x75) {
                        exCode = getText(R.string.my_exception_117_1).toString()+ exCodeLockID + getText(R.string.my_exception_117_2).toString();
                    }

                    myMessageTop = devID;
                    // Device-level and lock exceptions show the camera name in the middle line,
                    // using the list first and then the database. An empty string is shown if
                    // neither has it. All other exception codes show the module's padded hex id.
                    if ((excode == 0x66) || (excode == 0x6c) || (excode == 0x67) || (excode == 0x6b) || (excode == 0xCE) ||(excode == 0x76 || excode == 0x6F || excode == 0x70 || excode == 0x71 || excode == 0x72 || excode == 0x73 || excode == 0x75)) {
                        String cameraNameTmp = "";
                        boolean isSet = false;
                        for (int i=0;i<cameraList.size();i++) {
                            if (cameraList.get(i).id.equals(devID)) {
                                cameraNameTmp = cameraList.get(i).name;
                                isSet = true;
                                break;
                            }
                        }
                        if (!isSet) {
                            try {
                                Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                                if (cursor != null)
                                {
                                    if (cursor.getCount() > 0)
                                    {
                                        cursor.moveToFirst();
                                        String tmpCameraName = cursor.getString(0);
                                        if (tmpCameraName != null) {
                                            cameraNameTmp = tmpCameraName;
                                        }
                                    }
                                    cursor.close();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        myMessage = cameraNameTmp;
                    } else {
                        //传感器也是用的id值传上来
                        String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                        while(moduleIDNew.length()<6){
                            moduleIDNew= "0"+moduleIDNew;
                        }
                        myMessage = moduleIDNew;

                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom =  exCode;
                    } else {
                        myMessageBottom =  exCode;
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /******************* 打印时间 ********************/
            Long tmpLong = tmpTimestamp;
            ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: " + tmpLong);
            // Date's deprecated getYear, getMonth and getDate return local-time fields. getYear is
            // offset from 1900, but only equality is tested, so the offset does not matter. The
            // "now" fields must be read before setTimeInMillis moves the calendar to the message
            // time.
            Timestamp timestamp = new java.sql.Timestamp(tmpLong);
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.getTime().getYear();
            int monthNow = calendar.getTime().getMonth();
            int dateNow = calendar.getTime().getDate();
            calendar.setTimeInMillis(tmpLong);

            int yearTmp = calendar.getTime().getYear();
            int monthTmp = calendar.getTime().getMonth();
            int dateTmp = calendar.getTime().getDate();
            calendar.getTime().getHours();


            ValtaBexApplication.MyLog("e", "mqtt", "timestamp: " + timestamp);

            // Outside zh_CN, the full date and time is always shown. With zh_CN, a message from
            // today shows only HH:mm, one from this year shows month and day with the time, and an
            // older one adds the year. Day comparison uses the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (Language.contains("zh_CN")) {
                if (yearNow == yearTmp) {
                    if ((monthNow == monthTmp ) && (dateNow == dateTmp)) {
                        df = new SimpleDateFormat("HH:mm");
                    } else {
                        df = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
                    }
                } else {
                    df = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
                }
            }
            String str = df.format(timestamp);
            // The layout ids are not in display order. textView1 holds the top line, textView4 the
            // middle line, textView5 the bottom line and textView2 the time.
            viewCamera.setText(myMessageTop);
            viewName.setText(myMessage);
            viewType.setText(myMessageBottom);
            viewTime.setText(str);

            return convertView;
        }
    }
}
