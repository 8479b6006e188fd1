/*
 * Parses an ampersand-delimited camera alarm message into fields and stores it through the
 * database helper, and forwards listing and per-ID update calls straight to that helper. Parsing
 * clears the static proof lists and resets the alarm zone on the notification detail screen, so
 * each call shares that state with it.
 */
package com.example.androidalarmtarget_account;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import my.fun.cam.thinkure.NotificationDetailActivity;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

public class AlarmRecordFileManager {
	
    private static final String FILENAME = "myAlarmRecord.txt";
	
    /**
     * Returns 1 when a row with the same device, channel and time already exists, else 0. The
     * record is inserted in both cases. A message with fewer than five fields, or one not tagged
     * CameraAlarm, is dropped and returns 0.
     */
    public int NewRecord(dbHelper SQLHelper, SQLiteDatabase db, String record){
		
		int isAlreadyExist=0;
		String alarmRecord = record;
		String alarmDevID = "";
		int alarmType = -1;
		int alarmChannel = -1;
		int alarmCategory = -1;
		String alarmExternalID = "";
		String alarmVideo = "";
		String alarmSnap = "";
		String alarmData = "";
		long alarmTime = -1;
		int alarmCloudFlag = -1;
		long msgID = -1;
		String account = "";
		
		String[] tmpText = record.split("&");
		ValtaBexApplication.MyLog("e","myu","NewRecord record: "+record);
		if (tmpText.length < 5)
			return isAlreadyExist;
		if (tmpText[0].equals("CameraAlarm")){
			ValtaBexApplication.MyLog("e","myu","NewRecord: "+tmpText[1]+"  "+tmpText[2]);
			String sNFlag="";
			
			// This is the first pick for the n-prefixed flag, scanning from index 5. The later
			// scan from the zone index can replace it.
			for (int myXX=5; myXX<tmpText.length; myXX++)
			{
				String tmpSplit = tmpText[myXX];
				ValtaBexApplication.MyLog("e","myu","tmpSplit"+tmpSplit);
				if (tmpSplit.startsWith("n"))
				{
					sNFlag = tmpSplit;
					break;
				}
			}
			
			// A shorter CameraAlarm message skips field parsing and is stored with the defaults
			// above. Non-numeric time, type or flag fields throw NumberFormatException.
			if (tmpText.length >= 8)
			{
			alarmDevID = new String(tmpText[2]);
			alarmTime = Long.parseLong(new String(tmpText[3]));
			alarmType = Integer.parseInt(new String(tmpText[4]));
			alarmCloudFlag = Integer.parseInt(new String(tmpText[5]));
			
			NotificationDetailActivity.sProofType.clear();
			NotificationDetailActivity.sProofName.clear();
			
			// Field 6 holds the proof count. Each type/name pair starts at index 7, so the names
			// sit at 8, 10 and so on.
			int tmpNumProof = Integer.valueOf(tmpText[6]);
			ValtaBexApplication.MyLog("e","myu","Num of Proof:"+tmpNumProof);
			// proofs follow as type/name pairs; the name decides video or snapshot
			for (int j=0; j < tmpNumProof && j*2+8 < tmpText.length; j++)
			{
				// When several names match, the last avi and the last jpg are kept.
				if (tmpText[j*2+8].contains("avi"))
				{
					alarmVideo = tmpText[j*2+8];
				} 
				if (tmpText[j*2+8].contains("jpg"))
				{
					alarmSnap = tmpText[j*2+8];
				}
			}
			NotificationDetailActivity.sAlarmZone = new String("");
			boolean proofCountInRange = tmpNumProof >= 0 && tmpNumProof < tmpText.length;
			// With two proofs the pairs span indexes 7 to 10, so the zone is read at 2*2+7 = 11
			// and the account at 12.
			if (proofCountInRange && tmpText.length > tmpNumProof*2 + 7)
			{
				String zone = tmpText[tmpNumProof*2 + 7];
				if (zone.startsWith("z"))
				{
					ValtaBexApplication.MyLog("e","myu","zone exista: "+zone);
					alarmChannel = Integer.parseInt(new String(zone.substring(1)));
				}
				for (int myXX=tmpNumProof*2+7; myXX<tmpText.length; myXX++)
				{
					String tmpSplit = tmpText[myXX];
					ValtaBexApplication.MyLog("e","myu","tmpSplit"+tmpSplit);
					if (tmpSplit.startsWith("n"))
					{
						sNFlag = tmpSplit;
						break;
					}
				}
			}
			
			if (proofCountInRange && tmpText.length > tmpNumProof*2 + 8) {
				String accountTmp = tmpText[tmpNumProof * 2 + 8];
				if (accountTmp.startsWith("a")) {
					ValtaBexApplication.MyLog("e", "myu", "accountTmp exista: " + accountTmp);
					account = new String(accountTmp.substring(1));
				}
			}
		}
			if (SQLHelper.CheckAlarmRecordExist(db, alarmDevID, alarmChannel, alarmTime))
				isAlreadyExist = 1;
			
			SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory, alarmExternalID, alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag, account, msgID, sNFlag);
		}
		return isAlreadyExist;
	}
	public void GetRecord(dbHelper SQLHelper, SQLiteDatabase db, ArrayList<dbHelper.MyAlarmStruct> records, String account) {
		SQLHelper.GetAlarmRecord(db, records, account);
		ValtaBexApplication.MyLog("e","myu","GetRecord "+records.size());
	}
	public void UpdateRecord(dbHelper SQLHelper, SQLiteDatabase db, int ID) {
		SQLHelper.ReadAlarmRecord(db, ID);
	}
}
