/*
 * Creates and reads the app's local SQLite tables for remembered IPs and logins, saved connection
 * entries, per-camera video settings, cloud keys, proofs, camera, channel and group names, ad ids,
 * upgrade and low-voltage markers, and alarm records. Every method after the constructor takes an
 * already opened SQLiteDatabase from the caller, so opening, closing and any transaction stay with
 * the caller, and the helper keeps no state beyond its name constants. Methods that return a
 * Cursor leave it open for the caller to read and close, while methods that take ArrayLists clear
 * them and refill them in row order. The Write methods first select to test for a matching row and
 * then update that row or insert a new one; the proof writer only inserts.
 */
package my.fun.cam.thinkure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The constants below are table and column names; several columns are shared by more than one
 * table, so renaming one constant changes every table that uses it.
 */
public class dbHelper extends SQLiteOpenHelper
{
	//已登入用戶紀錄
	static private final String IP_TB_NAME = "table_ip";
	/**
	 * Column holding one remembered IP text per row of the IP table; prefix searches and
	 * exact-match deletes both run against it.
	 */
	static private final String IP_CONTENT = "ip_content";
	
	/**
	 * Table of remembered group ids, each optionally paired with an account and password; one
	 * group id can appear on several rows, one per account.
	 */
	static private final String GROUP_ID_TB_NAME = "table_group_id";
	static private final String GROUP_ID_CONTENT = "group_id_content";
	/**
	 * Shared by the group-id table and the saved-connection table, so both store the account in a
	 * column of the same name.
	 */
	static private final String ACCOUNT_CONTENT = "account_content";
	/**
	 * Also shared by the group-id and saved-connection tables; passwords are stored as plain
	 * column text in both.
	 */
	static private final String PASSWORD_CONTENT = "password_content";
	
	//收藏連線資訊
	static private final String COLLECTION_INFO_DB_NAME = "table_collection_info";
	static private final String COLLECTION_INFO_GROUPNAME_CONTENT = "info_groupname_content";
	static private final String COLLECTION_INFO_NICK_NAME = "info_nick_name_content";
	
	static private final String VIDEO_QUALITY_TABLE_NAME = "table_video_quality";
	static private final String VIDEO_QUALITY_CAMID = "video_quality_camid";
	static private final String VIDEO_QUALITY_CODERATE = "video_quality_coderate";
	static private final String VIDEO_QUALITY_FRAMERATE = "video_quality_framerate";
	static private final String VIDEO_QUALITY_DYNAMICADJUST = "video_quality_dynamicadjust";
	static private final String VIDEO_QUALITY_RP = "video_quality_rp";
	
	/**
	 * Row key column of the IP, group-id, saved-connection and video-quality tables; the alarm
	 * tables use a column literally named ID instead.
	 */
	static private final String ID = "_id";
	static private final String CAMERA_PCS_KEY_TABLE_NAME = "table_camera_pcs_key";
	/**
	 * Primary key of the cloud-key table, so that table holds at most one row per nvtid; in the
	 * proof table the same column has no key and may repeat.
	 */
	static private final String DB_NVTID = "nvtid";
	static private final String DB_KEY1 = "key1";
	static private final String DB_KEY2 = "key2";
	static private final String DB_PCS_TYPE = "pcstype";
	static private final String DB_EXPIRY_TIME = "expirytime";
	
	static private final String CAMERA_ALARM_PROOF_TABLE_NAME = "table_camera_alarm_proof";
	static private final String DB_PROOF = "proofName";

	static private final String ACCOUNT_PASSWORD_TABLE_NAME = "table_account_password";
	static private final String DB_ACCOUNT_ID = "accountID";
	static private final String DB_ACCOUNT_PASSWORD = "accountPassword";
	
	static private final String ACCOUNT_CAMERA_LIST_TABLE_NAME = "table_account_camera";
	static private final String DB_ACCOUNT_CAMERA_ID = "cameraID";
	static private final String DB_ACCOUNT_CAMERA_NAME = "cameraName";

	static private final String ACCOUNT_AD_LIST_TABLE_NAME = "table_account_ad";
	/**
	 * Same one-column schema as the first ad table; clearAD_en, insertAD_en and getAD_en work on
	 * this table and leave the other one untouched.
	 */
	static private final String ACCOUNT_AD_LIST_TABLE_NAME_en = "table_account_ad_en";
	static private final String DB_ACCOUNT_AD_ID = "adID";
	
	static private final String ACCOUNT_CAMERA_UPGRADING_TABLE_NAME = "table_camera_upgrading";
	static private final String ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2 = "table_camera_upgrading_time";

	static private final String ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME = "table_sensor_low_voltage";
	static private final String ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME_NEW = "table_sensor_low_voltage_new";
	
	/**
	 * Channel names keyed by camera id plus channel number; GetChannelName and WriteChannelName
	 * use this table.
	 */
	static private final String ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME = "table_module_name";
	static private final String DB_CHANNEL_NAME = "channelName";
	static private final String DB_CHANNEL_ID = "channelID";

	static private final String ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2 = "table_module_id_name";
	/**
	 * Channel names keyed by camera id plus moduleID, with a catType; the methods ending in 2 use
	 * this table.
	 */
	static private final String ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 = "table_module_id_name_cat";
	/**
	 * catType is written only when WriteChannelName2 inserts a row; later writes to the same
	 * camera and moduleID keep the stored value.
	 */
	static private final String DB_CAT_TYPE = "catType";
	static private final String DB_MODULE_ID = "moduleID";
	
	static private final String ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME = "table_account_camera_own";
	static private final String ACCOUNT_GROUP_NAME_LIST_TABLE_NAME = "table_group_name";
	static private final String DB_GROUP_ID = "groupID";
	static private final String DB_GROUP_NAME = "groupName";
	static private final String DB_GROUP_FLAG = "groupFlag";
	
	static private final String ACCOUNT_ALARM_RECORD_TABLE_NAME = "table_alarm_record";
	static private final String NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME = "table_alarm_record_new";
	/**
	 * Alarm table that every alarm method here reads and writes; unlike the older layout it also
	 * has account, message id and nflag columns.
	 */
	static private final String NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 = "table_alarm_record_new2";
	static private final String DB_ALARM_READ = "alarmRead";
	static private final String DB_ALARM_RECORD = "alarmRecord";
	static private final String DB_ALARM_DEVID = "alarmDevID";
	static private final String DB_ALARM_TYPE = "alarmType";
	static private final String DB_ALARM_CHANNEL = "alarmChannel";
	static private final String DB_ALARM_CATEGORY = "alarmCategory";
	static private final String DB_ALARM_EXTERNAL_ID = "alarmExternalID";
	static private final String DB_ALARM_VIDEO = "alarmVideo";
	static private final String DB_ALARM_SNAP = "alarmSnap";
	static private final String DB_ALARM_DATA = "alarmData";
	/**
	 * Reused as the timestamp column of the upgrade-time table as well as the alarm tables.
	 */
	static private final String DB_TIMESTAMP = "alarmTimestamp";
	static private final String DB_ALARM_CLOUD_FLAG = "alarmCloudFlag";
	static private final String DB_ALARM_ACCOUNT = "alarmAccount";
	static private final String DB_ALARM_MSG_ID = "alarmMsgID";
	static private final String DB_ALARM_NFLAG = "alarmNFlag";
	
	public static final int myVersion = 22;

    /**
     * Passes all arguments straight to SQLiteOpenHelper; when the given version is higher than the
     * one stored in the database file, the platform calls onUpgrade on first open, and on a new
     * file it calls onCreate.
     */
    public dbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so this method can run again on an existing
     * database and only adds tables that are missing, leaving existing rows and columns as they
     * are.
     */
    public void onCreate(SQLiteDatabase db)
    {
    	String sql = "CREATE TABLE IF NOT EXISTS " + IP_TB_NAME +
    			"(" + ID + " integer primary key autoincrement, " +
    			IP_CONTENT + " varchar)";
    	db.execSQL(sql);
    	// An integer primary key without autoincrement is an alias of the SQLite rowid, so inserts
    	// get the next rowid and a freed highest id can be handed out again.
    	sql = "CREATE TABLE IF NOT EXISTS " + GROUP_ID_TB_NAME +
    			"(" + ID + " integer primary key, " +
    			GROUP_ID_CONTENT + " varchar, " +
    			ACCOUNT_CONTENT + " varchar, " +
    			PASSWORD_CONTENT + " varchar)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + COLLECTION_INFO_DB_NAME +
    			"(" + ID + " integer primary key, " +
    			COLLECTION_INFO_GROUPNAME_CONTENT + " varchar, " +
    			ACCOUNT_CONTENT + " varchar, " +
    			PASSWORD_CONTENT + " varchar, " +
    			COLLECTION_INFO_NICK_NAME + " varchar)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + VIDEO_QUALITY_TABLE_NAME +
    			"(" + ID + " integer primary key autoincrement, " +
    			VIDEO_QUALITY_CAMID + " varchar, " +
    			VIDEO_QUALITY_CODERATE + " Integer, " +
    			VIDEO_QUALITY_FRAMERATE + " Integer, " +
    			VIDEO_QUALITY_DYNAMICADJUST + " Integer, " +
    			VIDEO_QUALITY_RP + " varchar)";
    	db.execSQL(sql);
    	// One row per nvtid; inserting a second row with the same nvtid fails, so
    	// WriteCloudKeyInfo tests for the row first and updates it instead.
    	sql = "CREATE TABLE IF NOT EXISTS " + CAMERA_PCS_KEY_TABLE_NAME +
    			"(" + DB_NVTID + " Integer primary key not null, " +
    			DB_KEY1 + " varchar, " +
    			DB_KEY2 + " varchar, " +
    			DB_PCS_TYPE + " Integer, " +
    			DB_EXPIRY_TIME  + " Integer)";
    	db.execSQL(sql);
    	// No key here, so a repeated nvtid/proof pair is kept out only by the check in
    	// WriteCameraAlarmProof.
    	sql = "CREATE TABLE IF NOT EXISTS " + CAMERA_ALARM_PROOF_TABLE_NAME +
    			"(" + DB_NVTID + " Integer, " +
    			DB_PROOF + " varchar)";
    	db.execSQL(sql);
    	
    	// Account id is the primary key, so each account keeps a single password row, which
    	// WriteAccountPassword updates in place.
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_PASSWORD_TABLE_NAME +
    			"(" + DB_ACCOUNT_ID + " varchar primary key not null, " +
    			DB_ACCOUNT_PASSWORD + " varchar)";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CAMERA_LIST_TABLE_NAME +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar primary key not null, " +
    			DB_ACCOUNT_CAMERA_NAME + " varchar)";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_AD_LIST_TABLE_NAME +
    			"(" + DB_ACCOUNT_AD_ID + " varchar primary key not null)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_AD_LIST_TABLE_NAME_en +
    			"(" + DB_ACCOUNT_AD_ID + " varchar primary key not null)";
    	db.execSQL(sql);

    	// These channel tables have no key; one row per camera and channel or module exists only
    	// because the Write methods check before inserting.
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar," +
    			DB_CHANNEL_ID + " Integer," +
    			DB_CHANNEL_NAME + " varchar)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_2 +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar," +
    			DB_MODULE_ID + " Integer," +
    			DB_CHANNEL_NAME + " varchar)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar," +
    			DB_MODULE_ID + " Integer," +
    			DB_CHANNEL_NAME + " varchar," +
    			DB_CAT_TYPE + " Integer)";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar primary key not null)";
    	db.execSQL(sql);
    	
      	// No key on groupID, so clearGroup followed by insertGroup calls is how the list is
      	// rebuilt without duplicates.
      	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_GROUP_NAME_LIST_TABLE_NAME +
    			"(" + DB_GROUP_ID + " Integer," +
    			DB_GROUP_NAME + " varchar," +
    			DB_GROUP_FLAG + " Integer)";
    	db.execSQL(sql);
    	
    	// ID autoincrement never reuses a deleted ID; alarms are matched by device id, channel and
    	// timestamp, and by message id for deletion.
    	sql = "CREATE TABLE IF NOT EXISTS " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 +
    			"(ID integer primary key autoincrement, " +
    			DB_ALARM_READ + " Integer," +
    			DB_ALARM_RECORD + " varchar," +
    			DB_ALARM_DEVID + " varchar," +
    			DB_ALARM_TYPE + " Integer," +
    			DB_ALARM_CHANNEL + " Integer," +
    			DB_ALARM_CATEGORY + " Integer," +
    			DB_ALARM_EXTERNAL_ID + " varchar," +
    			DB_ALARM_VIDEO + " varchar," +
    			DB_ALARM_SNAP + " varchar," +
    			DB_ALARM_DATA + " varchar," +
    			DB_ALARM_CLOUD_FLAG + " Integer," +
    			DB_TIMESTAMP + " Integer," +
    			DB_ALARM_ACCOUNT + " varchar," +
    			DB_ALARM_MSG_ID + " Integer," +
    			DB_ALARM_NFLAG + " varchar)";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CAMERA_UPGRADING_TABLE_NAME +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar primary key not null)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2 +
    			"(" + DB_ACCOUNT_CAMERA_ID + " varchar primary key not null, " +
    			DB_TIMESTAMP + " Integer)";
    	db.execSQL(sql);
    	
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_ALARM_RECORD_TABLE_NAME +
    			"(ID integer primary key autoincrement, " +
    			DB_ALARM_READ + " Integer," +
    			DB_ALARM_RECORD + " varchar," +
    			DB_ALARM_DEVID + " varchar," +
    			DB_ALARM_TYPE + " Integer," +
    			DB_ALARM_CHANNEL + " Integer," +
    			DB_ALARM_CATEGORY + " Integer," +
    			DB_ALARM_EXTERNAL_ID + " varchar," +
    			DB_ALARM_VIDEO + " varchar," +
    			DB_ALARM_SNAP + " varchar," +
    			DB_ALARM_DATA + " varchar," +
    			DB_ALARM_CLOUD_FLAG + " Integer," +
    			DB_TIMESTAMP + " Integer)";
    	db.execSQL(sql);
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME +
    			"(" + DB_MODULE_ID + " Integer primary key not null)";
    	db.execSQL(sql);
    	// No key on device id and module id, so the same pair can be inserted twice, and the clear
    	// method then removes every copy.
    	sql = "CREATE TABLE IF NOT EXISTS " + ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME_NEW +
    			"(" + DB_ALARM_DEVID + " varchar," +
    			DB_MODULE_ID + " Integer)";
    	db.execSQL(sql);
    	// Logs through the application's logging helper once all tables exist.
    	ValtaBexApplication.MyLog("mlog", "myu", "create sql db");
    }

    /**
     * Reruns onCreate, which adds any table missing from an older file; tables that already exist
     * keep their old columns and rows.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	ValtaBexApplication.MyLog("mlog", "myu", "update sql db");
    	onCreate(db);
    }
    
    //回傳所有擼取到的帳號資料
    public Cursor getAllAccounts(SQLiteDatabase db, String GroupID)
    {
    	String sql = "select " + ID + "," + ACCOUNT_CONTENT + "," + PASSWORD_CONTENT + 
    			" from " + GROUP_ID_TB_NAME + 
                " where " + GROUP_ID_CONTENT + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(GroupID) });
    }
    
    //回傳特定規則的帳號資訊
    public Cursor getAccounts(SQLiteDatabase db, String GroupID, String account)
    {
    	String sql = "select " + ID + "," + ACCOUNT_CONTENT + "," + PASSWORD_CONTENT + 
    			" from " + GROUP_ID_TB_NAME + 
                " where " + GROUP_ID_CONTENT + " = ? and " +
                ACCOUNT_CONTENT + " like ?";
    	// The account is a prefix match: "ab" becomes the pattern "ab%" and matches "abc" and,
    	// because SQLite LIKE ignores ASCII case, "AB1"; a % or _ typed by the user also acts as a
    	// wildcard.
    	return db.rawQuery(sql, new String[] { String.valueOf(GroupID), account + "%" });
    }
    
    //回傳所有登入過的IP資料
    public Cursor getAllIPs(SQLiteDatabase db)
    {
    	String sql = "select * from " + IP_TB_NAME;
    	return db.rawQuery(sql, null);
    }
    
    //回傳特定規則的IP資料
    public Cursor getIP(SQLiteDatabase db, String ip)
    {
    	String sql = "select * from " + IP_TB_NAME + 
                " where " + IP_CONTENT + " like ?";
    	return db.rawQuery(sql, new String[] { ip + "%" });
    }
    
    //回傳所有登入過UnitID
    public Cursor getAllGroupIDs(SQLiteDatabase db)
    {
    	String sql = "select * from " + GROUP_ID_TB_NAME;
    	return db.rawQuery(sql, null);
    }

    //回傳特定規則的UnitID
    public Cursor getGroupID(SQLiteDatabase db, String group_id)
    {
    	// LIKE with the appended % gives a prefix match, and GROUP BY folds rows sharing a group
    	// id into one, so each matching group id appears once even when several accounts are
    	// stored under it; the other columns come from one row of that group.
    	String sql = "select * from " + GROUP_ID_TB_NAME + 
                " where " + GROUP_ID_CONTENT + " like ?" +
                " group by " + GROUP_ID_CONTENT;
    	ValtaBexApplication.MyLog("i", "", sql);
    	return db.rawQuery(sql, new String[] { group_id + "%" });
    }
    
    //修改某筆GroupID紀錄的帳號
    public void updateAccount(SQLiteDatabase db, String groupID, String account)
    {
    	String sql = "update " + GROUP_ID_TB_NAME + " set " +
    			ACCOUNT_CONTENT + " = ? where " +
    			GROUP_ID_CONTENT + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(groupID) });
    }
    
    //修改某筆GroupID紀錄的帳號與密碼
    public void updateAccount(SQLiteDatabase db, String groupID, String account, String password)
    {
    	String sql = "update " + GROUP_ID_TB_NAME + " set " +
    			ACCOUNT_CONTENT + " = ? ," +
    			PASSWORD_CONTENT + " = ? where " +
    			GROUP_ID_CONTENT + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(password), String.valueOf(groupID) });
    }
    
    //新增一筆登入過的IP
    public void InsertIP(SQLiteDatabase db, String ip)
    {
    	ContentValues value = new ContentValues();
    	value.put(IP_CONTENT, ip);
        db.insert(IP_TB_NAME, null, value);
    }
    
    //新增一筆UnitID
    public void InsertGroupID(SQLiteDatabase db, String groupID)
    {
    	ContentValues value = new ContentValues();
    	value.put(GROUP_ID_CONTENT, groupID);
        db.insert(GROUP_ID_TB_NAME, null, value);
    }
    
    //新增一筆帳號
    public void insertAccount(SQLiteDatabase db, String groupID, String account)
    {
    	ContentValues value = new ContentValues();
    	value.put(GROUP_ID_CONTENT, groupID);
    	value.put(ACCOUNT_CONTENT, account);
        db.insert(GROUP_ID_TB_NAME, null, value);
    }
    
    //新增一筆帳號
    public void insertAccount(SQLiteDatabase db, String groupID, String account, String password)
    {
    	ContentValues value = new ContentValues();
    	value.put(GROUP_ID_CONTENT, groupID);
    	value.put(ACCOUNT_CONTENT, account);
    	value.put(PASSWORD_CONTENT, password);
        db.insert(GROUP_ID_TB_NAME, null, value);
    }
    
    //更新密碼, password為null時清空密碼
    public void updatePassword(SQLiteDatabase db, String GroupID, String account, String password)
    {
    	if(password!=null)
    	{
    		String sql = "update " + GROUP_ID_TB_NAME + " set " +
        			PASSWORD_CONTENT + " = ? where " +
        			ACCOUNT_CONTENT + " = ?  and " +
        			GROUP_ID_CONTENT + " = ?";
        	db.execSQL(sql, new Object[] { password, String.valueOf(account), String.valueOf(GroupID) });
    	}
    	else
    	{
    		String sql = "update " + GROUP_ID_TB_NAME + " set " +
        			PASSWORD_CONTENT + " = null where " +
        			ACCOUNT_CONTENT + " = ?  and " +
        			GROUP_ID_CONTENT + " = ?";
        	db.execSQL(sql, new Object[] { String.valueOf(account), String.valueOf(GroupID) });
    	}
    	
    }
    
    //清空某帳號的帳號與密碼欄位
    public void DeleteAccount(SQLiteDatabase db, String groupID, String account)
    {
    	String sql = "update " + GROUP_ID_TB_NAME + " set " +
    			ACCOUNT_CONTENT + " = null," +
    			PASSWORD_CONTENT + " = null " +
                " where " + ACCOUNT_CONTENT + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(account) });
    }
    
    //刪除一筆IP
    public void DeleteIP(SQLiteDatabase db, String ip)
    {
    	String sql = "delete from " + IP_TB_NAME + 
                " where " + IP_CONTENT + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(ip) });
    }
    
    //刪除一筆UnitID
    public void DeleteGroupID(SQLiteDatabase db, String group_id)
    {
    	String sql = "delete from " + GROUP_ID_TB_NAME + 
                " where " + GROUP_ID_CONTENT + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(group_id) });
    }
    
    //查詢是否已存在某筆登入過的紀錄
    public boolean hasAccount(SQLiteDatabase db, String GroupID, String account)
    {
    	String sql = "select * from " + GROUP_ID_TB_NAME + 
                " where " + ACCOUNT_CONTENT + " = ?  and " +
                GROUP_ID_CONTENT + " = ?";
    	Cursor c =db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(GroupID) });
        boolean result;
        if (c.getCount() > 0)
            result = true;
        else
            result = false;
        c.close();
        return result;
    	
    	
    }
    
    //取得某帳號的密碼
    public Cursor hasPassword(SQLiteDatabase db, String GroupID, String account)
    {
    	String sql = "select " + PASSWORD_CONTENT + " from " + GROUP_ID_TB_NAME + 
                " where " + ACCOUNT_CONTENT + " = ? and " +
                GROUP_ID_CONTENT + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(account), String.valueOf(GroupID) });
    }
    
    //查詢是否已存在某筆登入過的IP
    public boolean hasIP(SQLiteDatabase db, String ip)
    {
    	String sql = "select * from " + IP_TB_NAME + 
                " where " + IP_CONTENT + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(ip) });
        boolean result;
        if (c.getCount() > 0)
            result = true;
        else
            result = false;
        c.close();
        return result;
    }
    
    //查詢是否已存在某筆UnitID
    public boolean hasGroupID(SQLiteDatabase db, String groupID)
    {
    	String sql = "select * from " + GROUP_ID_TB_NAME + 
                " where " + GROUP_ID_CONTENT + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(groupID) });
        boolean result;
        if (c.getCount() > 0)
            result = true;
        else
            result = false;
        c.close();
        return result;
    }
    
    //新增一筆收藏連線資訊
    public long insertCollectInfo(SQLiteDatabase db, String groupName, String userName, String pwd, String NickName)
    {
    	ContentValues value = new ContentValues();
    	value.put(COLLECTION_INFO_GROUPNAME_CONTENT, groupName);
    	value.put(ACCOUNT_CONTENT, userName);
    	value.put(PASSWORD_CONTENT, pwd);
    	value.put(COLLECTION_INFO_NICK_NAME, NickName);
        return db.insert(COLLECTION_INFO_DB_NAME, null, value);
    }
    
    //修改收藏資訊
    public void updateCollectInfo(SQLiteDatabase db, String groupName, String userName, String pwd, String NickName, String id)
    {
    	String sql = "update " + COLLECTION_INFO_DB_NAME + " set " +
    			COLLECTION_INFO_GROUPNAME_CONTENT + " = ? ," +
    			ACCOUNT_CONTENT + " = ? ," +
    			COLLECTION_INFO_NICK_NAME + " = ? ," +
    			PASSWORD_CONTENT + " = ? where " +
    			ID + " = ?";
    	db.execSQL(sql, new Object[] { String.valueOf(groupName), String.valueOf(userName),
    			String.valueOf(NickName), String.valueOf(pwd), String.valueOf(id) });
    }
    
    //取得所有收藏連線資訊
    public Cursor getAllCollectInfo(SQLiteDatabase db)
    {
    	String sql = "select * from " + COLLECTION_INFO_DB_NAME;
    	return db.rawQuery(sql, null);
    }

    //刪除收藏資訊欄位
    public void DeleteCollectInfo(SQLiteDatabase db, String id)
    {
    	String sql = "delete from " + COLLECTION_INFO_DB_NAME + 
                " where " + ID + " = ?";
    	ValtaBexApplication.MyLog("e","myu",sql);
    	db.execSQL(sql, new Object[] { String.valueOf(id) });
    }
    
    //取得特定ID的欄位資訊
    public Cursor getCollectInfoById(SQLiteDatabase db, String id)
    {
    	String sql = "select * from " + COLLECTION_INFO_DB_NAME + 
                " where " + ID + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(id) });
    }
    
    //取得特定groupname的欄位資訊
    public Cursor getCollectInfoByGroupname(SQLiteDatabase db, String groupname)
    {
    	String sql = "select * from " + COLLECTION_INFO_DB_NAME + 
                " where " + COLLECTION_INFO_GROUPNAME_CONTENT + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(groupname) });
    }
    
    //查找特定GroupName是否存在
    public boolean hasCollectGroupName(SQLiteDatabase db, String GroupName)
    {
    	String sql = "select * from " + COLLECTION_INFO_DB_NAME + 
                " where " + COLLECTION_INFO_GROUPNAME_CONTENT + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(GroupName) });
        boolean result;
        if (c.getCount() > 0)
            result = true;
        else
            result = false;
        c.close();
        return result;
    }
    
    //查找特定NickName是否存在
    public boolean hasCollectInfo(SQLiteDatabase db, String NickName)
    {
    	String sql = "select * from " + COLLECTION_INFO_DB_NAME + 
                " where " + COLLECTION_INFO_NICK_NAME + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(NickName) });
        boolean result;
        if (c.getCount() > 0)
            result = true;
        else
            result = false;
        c.close();
        return result;
    }
    
    //查詢是否已存在上次設定過的影片品質CAMID
    public boolean hasVideoQualityCamID(SQLiteDatabase db, String camid)
    {
    	boolean result = false;
    	try{
    		String sql = "select * from " + VIDEO_QUALITY_TABLE_NAME + 
                    " where " + VIDEO_QUALITY_CAMID + " = ?";
            Cursor c =db.rawQuery(sql, new String[] { String.valueOf(camid) });
            if (c.getCount() > 0)
                result = true;
            else
                result = false;
            c.close();
    	}catch(Exception e){
    		
    	}
        return result;
    }
    
    //新增影片品質CAMID資料
    public void insertVideoQuality(SQLiteDatabase db, String camid, int coderate, int framerate, int dynamicadjust, String rp)
    {
    	ContentValues value = new ContentValues();
    	value.put(VIDEO_QUALITY_CAMID, camid);
    	value.put(VIDEO_QUALITY_CODERATE, coderate);
    	value.put(VIDEO_QUALITY_FRAMERATE, framerate);
    	value.put(VIDEO_QUALITY_DYNAMICADJUST, dynamicadjust);
    	value.put(VIDEO_QUALITY_RP, rp);
        db.insert(VIDEO_QUALITY_TABLE_NAME, null, value);
    }
    
    //刪除某個Cameraid的影片品質資料
    public void deleteVideoQuality(SQLiteDatabase db, String camid)
    {
    	String sql = "delete from " + VIDEO_QUALITY_TABLE_NAME + 
                " where " + VIDEO_QUALITY_CAMID + " = ?";
    	
    	db.execSQL(sql, new Object[] { String.valueOf(camid) });
    }
    
    //取得video_quality_camid資料
    public Cursor selectVideoQuality(SQLiteDatabase db, String camdid)
    {
    	String sql = "select * from " + VIDEO_QUALITY_TABLE_NAME + 
                " where " + VIDEO_QUALITY_CAMID + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(camdid) });
    }
    
    //新增相機的proof
    public void WriteCameraAlarmProof(SQLiteDatabase db, int nvtID, String proof)
    {
    	String sql = "select * from " + CAMERA_ALARM_PROOF_TABLE_NAME + 
                " where " + DB_NVTID + "=" + nvtID + " and " + DB_PROOF + "=?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(proof) });
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        if(!isExist)
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_NVTID, nvtID);
        	value.put(DB_PROOF, proof);
        	db.insert(CAMERA_ALARM_PROOF_TABLE_NAME, null, value);
        }
    }
    
    //取得特定相機的proof
    public Cursor GetCameraAlarmProof(SQLiteDatabase db, String camera)
    {
    	String sqlCam = "";
    	sqlCam += DB_NVTID + "=?";
    	String sql = "select * from " + CAMERA_ALARM_PROOF_TABLE_NAME + 
    			" where " + sqlCam;
    	return db.rawQuery(sql, new String[] { String.valueOf(camera) });
    }
    
    //取得特定nvtID的雲端金鑰資訊
    public Cursor GetCloudKeyInfo(SQLiteDatabase db, int nvtID)
    {
    	String sql = "select * from " + CAMERA_PCS_KEY_TABLE_NAME + 
                " where " + DB_NVTID + " = \"" + nvtID + "\"";
    	return db.rawQuery(sql, null);
    }
    
    //寫入雲端金鑰資訊
    public void WriteCloudKeyInfo(SQLiteDatabase db, int nvtID, String key1, String key2, int pcsType, int expiryTime)
    {
    	String sql = "select * from " + CAMERA_PCS_KEY_TABLE_NAME + 
                " where " + DB_NVTID + " = " + nvtID;
        Cursor c =db.rawQuery(sql, null);
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        
        //更新或新增資料
        if(isExist)
        {
        	String sqlUpdate = "update " + CAMERA_PCS_KEY_TABLE_NAME + " set " +
        			DB_EXPIRY_TIME + " = \"" + expiryTime + "\" ," +
        			DB_KEY1 + " = ? ," +
        			DB_KEY2 + " = ? ," +
        			DB_PCS_TYPE + " = \"" + pcsType + "\" where " +
        			DB_NVTID + " = \"" + nvtID + "\"";
        	db.execSQL(sqlUpdate, new Object[] { String.valueOf(key1), String.valueOf(key2) });
        }
        else
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_NVTID, nvtID);
        	value.put(DB_KEY1, key1);
        	value.put(DB_KEY2, key2);
        	value.put(DB_PCS_TYPE, pcsType);
        	value.put(DB_EXPIRY_TIME, expiryTime);
            db.insert(CAMERA_PCS_KEY_TABLE_NAME, null, value);
        }
    }
    
    //取得特定CameraID的相機名稱
    public Cursor GetAccountCameraName(SQLiteDatabase db, String cameraID)
    {
    	String sql = "select " + DB_ACCOUNT_CAMERA_NAME + 
    			" from " + ACCOUNT_CAMERA_LIST_TABLE_NAME + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
    }
    
    //加入camera name
    public void WriteAccountCameraName(SQLiteDatabase db, String cameraID, String cameraName)
    {
    	String sql = "select * from " + ACCOUNT_CAMERA_LIST_TABLE_NAME + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        
        //更新或新增資料
        if(isExist)
        {
        	String sqlUpdate = "update " + ACCOUNT_CAMERA_LIST_TABLE_NAME + " set " +
        			DB_ACCOUNT_CAMERA_NAME + " = ? " +
        			" where " + DB_ACCOUNT_CAMERA_ID + " = ?";
        	db.execSQL(sqlUpdate, new Object[] { String.valueOf(cameraName), String.valueOf(cameraID) });
        }
        else
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
        	value.put(DB_ACCOUNT_CAMERA_NAME, cameraName);
            db.insert(ACCOUNT_CAMERA_LIST_TABLE_NAME, null, value);
        }
    }
    
    //取得特定AccountID的密碼 
    public Cursor GetAccountPassword(SQLiteDatabase db, String accountID)
    {
    	String sql = "select " + DB_ACCOUNT_PASSWORD + 
    			" from " + ACCOUNT_PASSWORD_TABLE_NAME + 
                " where " + DB_ACCOUNT_ID + " = ?";
    	return db.rawQuery(sql, new String[] { String.valueOf(accountID) });
    }
    
    //加入密碼
    public void WriteAccountPassword(SQLiteDatabase db, String accountID, String accountPassword)
    {
    	ValtaBexApplication.MyLog("e","myu","WriteAccountPassword: " + accountID);
    	
    	String sql = "select * from " + ACCOUNT_PASSWORD_TABLE_NAME + 
                " where " + DB_ACCOUNT_ID + " = ?";
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(accountID) });
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        
        //更新或新增資料
        if(isExist)
        {
        	String sqlUpdate = "update " + ACCOUNT_PASSWORD_TABLE_NAME + " set " +
        			DB_ACCOUNT_PASSWORD + " = ? " +
        			" where " + DB_ACCOUNT_ID + " = ?";
        	db.execSQL(sqlUpdate, new Object[] { String.valueOf(accountPassword), String.valueOf(accountID) });
        }
        else
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_ACCOUNT_ID, accountID);
        	value.put(DB_ACCOUNT_PASSWORD, accountPassword);
            db.insert(ACCOUNT_PASSWORD_TABLE_NAME, null, value);
        }
    }
    
    //刪除ad
    public void clearAD(SQLiteDatabase db)
    {
    	db.delete(ACCOUNT_AD_LIST_TABLE_NAME, null, null);
    }
    
    //加入ad
    public void insertAD(SQLiteDatabase db, String adID)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_ACCOUNT_AD_ID, adID);
        long ret = db.insert(ACCOUNT_AD_LIST_TABLE_NAME, null, value);
        ValtaBexApplication.MyLog("mlog", "myu", "insertAD" + ret);
    }
    
    //刪除ad
    public void clearAD_en(SQLiteDatabase db)
    {
    	db.delete(ACCOUNT_AD_LIST_TABLE_NAME_en, null, null);
    }
    
    //加入ad
    public void insertAD_en(SQLiteDatabase db, String adID)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_ACCOUNT_AD_ID, adID);
        long ret = db.insert(ACCOUNT_AD_LIST_TABLE_NAME_en, null, value);
        ValtaBexApplication.MyLog("mlog", "myu", "insertAD" + ret);
    }
    
    //清除擁有的相機
    public void clearOwnCamera(SQLiteDatabase db)
    {
    	db.delete(ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME, null, null);
    }
    
    //加入擁有的相機
    public void insertOwnCamera(SQLiteDatabase db, String adID)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_ACCOUNT_CAMERA_ID, adID);
        db.insert(ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME, null, value);
    }
    
    //取得擁有的相機
    public void getOwnCamera(SQLiteDatabase db, ArrayList<String> cameraList)
    {
    	cameraList.clear();
    	String sql = "select * from " + ACCOUNT_OWN_CAMERA_LIST_TABLE_NAME;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			cameraList.add(tmpCursor.getString(0));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
    //刪除低電壓感測器紀錄
    public void clearSensorLowVoltageNew(SQLiteDatabase db, String devID, long moduleID)
    {
    	db.delete(ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME_NEW, "moduleID=" + moduleID + " and " + "" + DB_ALARM_DEVID + "=?", new String[] { String.valueOf(devID) });
    }
    
    //加入低電壓感測器紀錄
    public void insertSensorLowVoltageNew(SQLiteDatabase db, String devID, long moduleID)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_ALARM_DEVID, devID);
    	value.put(DB_MODULE_ID, moduleID);
        db.insert(ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME_NEW, null, value);
    }
    
    //取得低電壓感測器紀錄
    public void getSensorLowVoltageNew(SQLiteDatabase db, ArrayList<String> devList, ArrayList<Long> sensorList)
    {
    	devList.clear();
    	sensorList.clear();
    	String sql = "select * from " + ACCOUNT_CAMERA_SENSOR_LOWV_TABLE_NAME_NEW;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			devList.add(tmpCursor.getString(0));
    			sensorList.add(tmpCursor.getLong(1));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
    //刪除某相機的升級紀錄
    public void clearCameraUpdrading(SQLiteDatabase db, String cameraID)
    {
    	db.delete(ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2, DB_ACCOUNT_CAMERA_ID + "=?", new String[] { String.valueOf(cameraID) });
    }
    
    //刪除所有升級紀錄
    public void clearCameraUpdradingAll(SQLiteDatabase db)
    {
    	String sql = "delete from " + ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2;
    	db.execSQL(sql);
    }
    
    //加入升級紀錄
    public void insertCameraUpdrading(SQLiteDatabase db, String cameraID, long time)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
    	value.put(DB_TIMESTAMP, time);
        db.insert(ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2, null, value);
    }
    
    //取得升級紀錄
    public void getCameraUpgrading(SQLiteDatabase db, ArrayList<String> cameraList, ArrayList<Integer> timeList)
    {
    	cameraList.clear();
    	timeList.clear();
    	String sql = "select * from " + ACCOUNT_CAMERA_UPGRADING_TABLE_NAME_2;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			cameraList.add(tmpCursor.getString(0));
    			timeList.add(tmpCursor.getInt(1));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
    //取得ad
    public void getAD(SQLiteDatabase db, ArrayList<String> adList)
    {
    	adList.clear();
    	String sql = "select * from " + ACCOUNT_AD_LIST_TABLE_NAME;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			adList.add(tmpCursor.getString(0));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
    //取得ad
    public void getAD_en(SQLiteDatabase db, ArrayList<String> adList)
    {
    	adList.clear();
    	String sql = "select * from " + ACCOUNT_AD_LIST_TABLE_NAME_en;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			adList.add(tmpCursor.getString(0));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
   //取得特定CameraID和ChannelID的CHANNEL名稱 
    public Cursor GetChannelName(SQLiteDatabase db, String cameraID, int channelID)
    {
    	String sql = "select " + DB_CHANNEL_NAME + 
    			" from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ? and " +
                DB_CHANNEL_ID + " = " + channelID;
    	return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
    }
    
    //加入channel name
    public void WriteChannelName(SQLiteDatabase db, String cameraID, int channelID, String channelName)
    {
	    	String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ? and " +
                DB_CHANNEL_ID + " = " + channelID;
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        
        //更新或新增資料
        if(isExist)
        {
        	String sqlUpdate = "update " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME + " set " +
        			DB_CHANNEL_NAME + " = ? where " +
        			DB_ACCOUNT_CAMERA_ID + " = ? and " +
                    DB_CHANNEL_ID + " = " + channelID;
        	db.execSQL(sqlUpdate, new Object[] { String.valueOf(channelName), String.valueOf(cameraID) });
        }
        else
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
        	value.put(DB_CHANNEL_ID, channelID);
        	value.put(DB_CHANNEL_NAME, channelName);
            db.insert(ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME, null, value);
        }
    }
    
    //取得特定CameraID在同一組moduleID範圍(低4位元)內的CHANNEL名稱 
    public Cursor GetChannelName2(SQLiteDatabase db, String cameraID, long moduleID)
    {
    	long moduleIDStart = moduleID & 0xFFFFFFFFFFFFFFF0L;
    	// Clearing the low 4 bits and then setting all four gives the last id of the same block.
    	long moduleIDEnd = (moduleID & 0xFFFFFFFFFFFFFFF0L) | 0xFL;
    	
    	ValtaBexApplication.MyLog("mlog", "myu", "GetChannelName2 " + cameraID + " " + moduleID + " " + moduleIDStart + " " + moduleIDEnd);
    	String sql = "select " + DB_CHANNEL_NAME + 
    			" from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ? and " +
                DB_MODULE_ID + " >= " + moduleIDStart + " and " +
                DB_MODULE_ID + " <= " + moduleIDEnd;
    	return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
    }
    
    //取得特定CameraID和moduleID的catType 
    public Cursor GetCatType2(SQLiteDatabase db, String cameraID, long moduleID)
    {
    	ValtaBexApplication.MyLog("mlog", "myu", "GetCatType2 " + cameraID + " " + moduleID);
    	String sql = "select " + DB_CAT_TYPE + 
    			" from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ? and " +
                DB_MODULE_ID + " = " + moduleID;
    	return db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
    }
    
    //加入channel name
    public void WriteChannelName2(SQLiteDatabase db, String cameraID, long moduleID, String channelName, int catType)
    {
    	ValtaBexApplication.MyLog("mlog", "myu", "WriteChannelName2 " + cameraID + " " + moduleID + " " + channelName);
	    	String sql = "select " + DB_CHANNEL_NAME + " from " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 + 
                " where " + DB_ACCOUNT_CAMERA_ID + " = ? and " +
                DB_MODULE_ID + " = " + moduleID;
        Cursor c =db.rawQuery(sql, new String[] { String.valueOf(cameraID) });
        boolean isExist;
        if (c.getCount() > 0)
            isExist = true;
        else
            isExist = false;
        c.close();
        
        //更新或新增資料
        if(isExist)
        {
        	String sqlUpdate = "update " + ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3 + " set " +
        			DB_CHANNEL_NAME + " = ? where " +
        			DB_ACCOUNT_CAMERA_ID + " = ? and " +
                    DB_MODULE_ID + " = " + moduleID;
        	db.execSQL(sqlUpdate, new Object[] { String.valueOf(channelName), String.valueOf(cameraID) });
        }
        else
        {
        	ContentValues value = new ContentValues();
        	value.put(DB_ACCOUNT_CAMERA_ID, cameraID);
        	value.put(DB_MODULE_ID, moduleID);
        	value.put(DB_CHANNEL_NAME, channelName);
        	value.put(DB_CAT_TYPE, catType);
            db.insert(ACCOUNT_CHANNEL_NAME_LIST_TABLE_NAME_3, null, value);
        }
    }
    
    //清除群組
    public void clearGroup(SQLiteDatabase db)
    {
    	db.delete(ACCOUNT_GROUP_NAME_LIST_TABLE_NAME, null, null);
    	ValtaBexApplication.MyLog("mlog", "myu", "clearGroup");
    }
    
    //加入群組
    public void insertGroup(SQLiteDatabase db, int groupID, String groupName, int groupFlag)
    {
    	ContentValues value = new ContentValues();
    	value.put(DB_GROUP_ID, groupID);
    	value.put(DB_GROUP_NAME, groupName);
    	value.put(DB_GROUP_FLAG, groupFlag);
        long ret = db.insert(ACCOUNT_GROUP_NAME_LIST_TABLE_NAME, null, value);
        ValtaBexApplication.MyLog("mlog", "myu", "insertGroup" + ret);
    }
    
    //取得群組
    public void getGroup(SQLiteDatabase db, ArrayList<Integer> groupIDList, ArrayList<String> groupNameList, ArrayList<Integer> groupFlagList)
    {
    	groupIDList.clear();
    	groupNameList.clear();
    	groupFlagList.clear();
    	String sql = "select * from " + ACCOUNT_GROUP_NAME_LIST_TABLE_NAME;
    	Cursor tmpCursor = db.rawQuery(sql, null);
    	
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			groupIDList.add(tmpCursor.getInt(0));
    			groupNameList.add(tmpCursor.getString(1));
    			groupFlagList.add(tmpCursor.getInt(2));
    			tmpCursor.moveToNext();
			}
    	}
    }
    
    //刪除
    public void DeleteAlarmRecord(SQLiteDatabase db, long msgID)
    {
    	String sql = "delete from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + 
                " where " + DB_ALARM_MSG_ID + " = " + msgID;
    	db.execSQL(sql);
    }
    
  //刪除
    public void DeleteAlarmRecordAll(SQLiteDatabase db)
    {
    	String sql = "delete from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2;
    	db.execSQL(sql);
    }
    
    //加入警報紀錄, 已存在則更新帳號與訊息ID, 回傳1表示新增
    public int insertAlarmRecord(SQLiteDatabase db, String alarmRecord, String alarmDevID, int alarmType, int alarmChannel, int alarmCategory, String alarmExternalID, String alarmVideo, String alarmSnap, String alarmData, long alarmTime, int alarmCloudFlag, String account, long msgID, String sNFlag)
    {
    	int retIsInsert = 0;
    	ValtaBexApplication.MyLog("mlog", "myu", "insertAlarmRecord " + alarmDevID + " " + alarmType + " " + alarmChannel + " " + alarmCategory + " " + alarmExternalID + " " + alarmVideo + " " + alarmSnap + " " + alarmData + " " + alarmTime + " " + alarmCloudFlag + " " + account + " " + msgID + "XXX" + sNFlag);
    	// -1 marks that no row ID has been read yet; the update below runs only once a real ID was
    	// found.
    	int IDTmp = -1;
    	String sql = "select ID from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " where " +
	    	DB_ALARM_DEVID + " = ?" +
	    	" and " + DB_ALARM_CHANNEL + " = " + alarmChannel +
	    	" and " + DB_TIMESTAMP + " = " + alarmTime;
		
		Cursor c =db.rawQuery(sql, new String[] { String.valueOf(alarmDevID) });
		boolean isExist;
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			// If several rows share the same device, channel and timestamp, the loop leaves IDTmp
			// on the last one read, and only that row is updated.
			while (!c.isAfterLast()) 
			{
				IDTmp = c.getInt(0);
				c.moveToNext();
			}
			isExist = true;
		}
		else
		{
			isExist = false;
		}
		c.close();
		
    	if(isExist)
    	{
    		
    		ValtaBexApplication.MyLog("mlog", "myu", "insertAlarmRecord Exist " + alarmDevID + " " + alarmType + " " + alarmChannel + " " + alarmCategory + " " + alarmExternalID + " " + alarmVideo + " " + alarmSnap + " " + alarmData + " " + alarmTime + " " + alarmCloudFlag + " " + account + " " + msgID);
    		
    		if(IDTmp != -1)
    		{
    			String sqlUpdate = "update " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " set " +
        				DB_ALARM_ACCOUNT + " = ?, " +
        				DB_ALARM_MSG_ID + "=" + msgID + " ," +
        				" " + DB_ALARM_EXTERNAL_ID + "=? " +
            			"where ID = " + IDTmp;
        		ValtaBexApplication.MyLog("mlog", "myu", "insertAlarmRecord sqlUpdate " + sqlUpdate);
        		db.execSQL(sqlUpdate, new Object[] { String.valueOf(account), String.valueOf(alarmExternalID) });
        		
        		// Only the exact value "n1" also writes the nflag and message id; any other value
        		// leaves the stored flag as it was. A null sNFlag throws a NullPointerException on
        		// this path.
        		if(sNFlag.equals("n1"))
        		{
        			String sqlUpdate2 = "update " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " set " +
            				DB_ALARM_NFLAG + " = ?, " +
            				DB_ALARM_MSG_ID + "=" + msgID +
                			" where ID = " + IDTmp;
            		db.execSQL(sqlUpdate2, new Object[] { sNFlag });
        		}
    		}
    	}
    	else
    	{
    		ValtaBexApplication.MyLog("mlog", "myu", "insertAlarmRecord Not Exist " + alarmDevID + " " + alarmType + " " + alarmChannel + " " + alarmCategory + " " + alarmExternalID + " " + alarmVideo + " " + alarmSnap + " " + alarmData + " " + alarmTime + " " + alarmCloudFlag + " " + account + " " + msgID + "XXX" + sNFlag);
    		
    		ContentValues value = new ContentValues();
	    	// New records always start unread (0); ReadAlarmRecord later sets this to 1.
	    	value.put(DB_ALARM_READ, 0);
	    	value.put(DB_ALARM_RECORD, alarmRecord);
	    	value.put(DB_ALARM_DEVID, alarmDevID);
	    	value.put(DB_ALARM_TYPE, alarmType);
	    	value.put(DB_ALARM_CHANNEL, alarmChannel);
	    	value.put(DB_ALARM_CATEGORY, alarmCategory);
	    	value.put(DB_ALARM_EXTERNAL_ID, alarmExternalID);
	    	value.put(DB_ALARM_VIDEO, alarmVideo);
	    	value.put(DB_ALARM_SNAP, alarmSnap);
	    	value.put(DB_ALARM_DATA, alarmData);
	    	value.put(DB_TIMESTAMP, alarmTime);
	    	value.put(DB_ALARM_CLOUD_FLAG, alarmCloudFlag);
	    	value.put(DB_ALARM_ACCOUNT, account);
	    	value.put(DB_ALARM_MSG_ID, msgID);
	    	
	    	value.put(DB_ALARM_NFLAG, sNFlag);
	        
	    	long ret = db.insert(NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2, null, value);
	        ValtaBexApplication.MyLog("mlog", "myu", "insertAlarmRecord" + ret);
	        retIsInsert = 1;
    	}
    	
    	return retIsInsert;
    }
    
    //將某筆警報紀錄設為已讀
    public void ReadAlarmRecord(SQLiteDatabase db, int id)
    {
    	String sqlUpdate = "update " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " set " +
				DB_ALARM_READ + " = 1" +
    			" where ID = " + id;
    	ValtaBexApplication.MyLog("mlog", "myu", "sqlUpdate " + sqlUpdate);
    	db.execSQL(sqlUpdate);
    }
    
  //計算帳號最近30筆未讀警報中屬於某相機的數量
    public int CheckAlarmRecordRead(SQLiteDatabase db, String account, String cameraID)
    {
    	int retValue = 0;
    	
    	String sql = "select " + DB_ALARM_DEVID + " from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " where " + DB_ALARM_READ + "=0" + " and " + DB_ALARM_ACCOUNT + "=?" + " order by " + DB_TIMESTAMP + " desc limit 30";
    	
    	ValtaBexApplication.MyLog("mlog", "myu", "CheckAlarmRecordRead sql " + sql);
    	Cursor tmpCursor = db.rawQuery(sql, new String[] { String.valueOf(account) });
    	
    	ValtaBexApplication.MyLog("mlog", "myu", "CheckAlarmRecordRead tmpCursor " + tmpCursor);
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		ValtaBexApplication.MyLog("mlog", "myu", "CheckAlarmRecordRead  tmpCursor.getCount() " + tmpCursor.getCount());
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			// Comparing in Java after the query means the 30-row limit applies to all of the
    			// account's unread alarms before the camera filter.
    			if(tmpCursor.getString(0).equals(cameraID))
    			{
    				retValue++;
    			}
    			tmpCursor.moveToNext();
			}
    	}
    	
    	ValtaBexApplication.MyLog("mlog", "myu", "CheckAlarmRecordRead retValue " + account + " " + cameraID + " " + retValue);
    	return retValue;
    }
    
   //查詢警報紀錄是否存在
    public boolean CheckAlarmRecordExist(SQLiteDatabase db, String alarmDevID, int alarmChannel, long alarmTime)
    {
    	ValtaBexApplication.MyLogS("mlog", "myu", "CheckAlarmRecordExist " + alarmDevID + "XXX" + alarmChannel + "XXX" + alarmTime);
    	
    	String sql = "select ID from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + " where " +
	    	DB_ALARM_DEVID + " = ?" +
	    	" and " + DB_ALARM_CHANNEL + " = " + alarmChannel +
	    	" and " + DB_TIMESTAMP + " = " + alarmTime;
	
		Cursor c =db.rawQuery(sql, new String[] { String.valueOf(alarmDevID) });
		boolean isExist;
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!c.isAfterLast()) 
			{
				c.getInt(0);
				c.moveToNext();
			}
			isExist = true;
		}
		else
		{
			isExist = false;
		}
		c.close();
    	
    	ValtaBexApplication.MyLog("myu", "mlog", "CheckAlarmRecordExist isExist " + alarmDevID + "XXX" + alarmChannel + "XXX" + alarmTime + "YYY" + isExist);
    	
    	return isExist;
    }
    
    //取得帳號的警報紀錄, 依時間新到舊
    public void GetAlarmRecord(SQLiteDatabase db, ArrayList<MyAlarmStruct> retList, String account)
    {
    	retList.clear();
    	String sql = "select ID," + DB_ALARM_RECORD + "," + DB_ALARM_DEVID + "," +
    			DB_ALARM_TYPE + "," + DB_ALARM_CHANNEL + "," + DB_ALARM_CATEGORY +
    			"," + DB_ALARM_EXTERNAL_ID + "," + DB_ALARM_VIDEO +
    			"," + DB_ALARM_SNAP + "," + DB_ALARM_DATA + "," + DB_ALARM_CLOUD_FLAG +
    			"," + DB_TIMESTAMP + "," + DB_ALARM_READ + "," + DB_ALARM_MSG_ID + "," +
    			DB_ALARM_NFLAG +
    			" from " + NEW_ACCOUNT_ALARM_RECORD_TABLE_NAME_2 + 
    			" where " + DB_ALARM_ACCOUNT + "=? order by " + DB_TIMESTAMP + " desc";
    	ValtaBexApplication.MyLog("mlog", "myu", "GetAlarmRecord sql " + sql);
    	Cursor tmpCursor = db.rawQuery(sql, new String[] { String.valueOf(account) });
    	
    	ValtaBexApplication.MyLog("mlog", "myu", "GetAlarmRecord tmpCursor " + tmpCursor);
    	if(tmpCursor != null && tmpCursor.getCount() > 0)
    	{
    		ValtaBexApplication.MyLog("mlog", "myu", "GetAlarmRecord  tmpCursor.getCount() " + tmpCursor.getCount());
    		tmpCursor.moveToFirst();
    		while (!tmpCursor.isAfterLast()) 
			{
    			MyAlarmStruct tmpStruct = new MyAlarmStruct();
    			// The cursor indexes follow the select list above: 0 is ID, 1 the record, through
    			// 14 for nflag.
    			tmpStruct.ID = tmpCursor.getInt(0);
    			tmpStruct.alarmRecord = tmpCursor.getString(1);
    			tmpStruct.alarmDevID  = tmpCursor.getString(2);
    			tmpStruct.alarmType = tmpCursor.getInt(3);
    			tmpStruct.alarmChannel = tmpCursor.getInt(4);
    			tmpStruct.alarmCategory = tmpCursor.getInt(5);
    			tmpStruct.alarmExternalID = tmpCursor.getString(6);
    			tmpStruct.alarmVideo = tmpCursor.getString(7);
    			tmpStruct.alarmSnap = tmpCursor.getString(8);
    			tmpStruct.alarmData = tmpCursor.getString(9);
    			tmpStruct.cloudFlag = tmpCursor.getInt(10);
    			tmpStruct.alarmTime = tmpCursor.getInt(11);
    			tmpStruct.isRead = tmpCursor.getInt(12);
    			tmpStruct.messageID = tmpCursor.getInt(13);
    			
    			tmpStruct.sNFlag = tmpCursor.getString(14);
    			
    			// The account is copied from the argument rather than read from the row; every row
    			// here matched it anyway.
    			tmpStruct.account = account;
				retList.add(tmpStruct);
				tmpCursor.moveToNext();
			}
    	}
    }
    
    /**
     * One alarm row as read by GetAlarmRecord; as a non-static inner class, a new instance needs
     * an enclosing dbHelper, which GetAlarmRecord supplies by creating them itself.
     */
    public class MyAlarmStruct
    {
    	public int ID;
    	public String alarmRecord;
		public String alarmDevID;
		public int alarmType;
		public int alarmChannel;
		public int alarmCategory;
		public String alarmExternalID;
		public String alarmVideo;
		public String alarmSnap;
		public String alarmData;
		public long alarmTime;
		public int cloudFlag;
		public String account;
		/**
		 * Holds the read column: 0 for unread, 1 after ReadAlarmRecord.
		 */
		public int isRead;
		public long messageID;
		
		/**
		 * Holds the nflag text as stored; insertAlarmRecord writes the given value on insert and
		 * later only the value "n1".
		 */
		public String sNFlag;
    }
}
