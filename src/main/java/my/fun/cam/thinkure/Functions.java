/*
 * Thin wrappers around CameraDriver and NVSConnection calls. They turn boolean switches into the
 * 1/0 integers that the driver methods take, and turn driver status codes back into booleans. The
 * class holds no state of its own; each method works only on the driver or connection passed to
 * it, so the caller owns connection lifetime and the order of connect, login and list calls.
 */
package my.fun.cam.thinkure;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;

import java.util.LinkedList;

public class Functions {
	/**
	 * 1.0 can't realize!
	 * */
	public void zoomIn(CameraDriver mCameraDriver){    //联动、视频放大
		
	}
	
	/**
	 *1.0 can't realize! 
	 * */
	public void zoomOut(CameraDriver mCameraDriver){  //联动、视频缩小
	
	
	}

		
	/**
	 *  
    * @return 拍照
    *
    */
	public int takePhoto(CameraDriver driver){

		// The driver's status code is returned unchanged.
		int result = driver.RequestSnap();
		
		return result;
	}
	
	/**设置状态
	 * 
	 * */
	public void setMICStatus(CameraDriver mCameraDriver,boolean enable){

		if(enable){
			// true sends RequestSpeak(1) and false sends RequestSpeak(0).
			mCameraDriver.RequestSpeak(1);
		}else{
			mCameraDriver.RequestSpeak(0);
		}
		
	}
	
	/**
	 * set sound enable or disable
	 * */
	public void setSoundStatus(CameraDriver mCameraDriver,boolean isMute){
		ValtaBexApplication.MyLog("i","","jdoe : setSoundStatus :"+isMute);	
		// The flag is inverted: muting passes 0 to EnableAudioData and unmuting passes 1.
		if(isMute){
			mCameraDriver.EnableAudioData(0);
		}else{
			mCameraDriver.EnableAudioData(1);
		}	
		
	}

	/**
	 * 视频录制
	 * */
	public boolean enableCameraRecord(CameraDriver driver,boolean enable){
		boolean result=false;
		
		int result_tmp;
		if(enable){
			result_tmp=driver.EnableCameraRecord(1, 120, 1,9);
		}else{
			result_tmp=driver.EnableCameraRecord(0, 0, 0,0);
		}
		// Only a driver return of exactly 1 counts as success. Any other code, including 0, gives
		// false.
		if(result_tmp==1){
			result=true;
		}
		return result;
	}
	
	public boolean ConnectNVS(NVSConnection mNVSConnection,String server_ip){
		
		// Any earlier connection is dropped first, so calling this again reconnects from scratch.
		mNVSConnection.DisConnect();
		boolean Result;
		int connectResult;
		connectResult = mNVSConnection.ConnectNVS(server_ip,1701);
		ValtaBexApplication.MyLog("i","","jdoe : NVSconnectResult :"+connectResult);	
		// The connect call signals success with 0. Any nonzero code gives false.
		if(connectResult!=0)
			Result=false;
		else
			Result=true;
		
		return Result;
	}

	/**
	 * user login
	 * */
	public boolean UserLogin(NVSConnection mNVSConnection,String account, String password,String camera_group_id){
		boolean result=false;
		mNVSConnection.Login(account, password, camera_group_id);
		
		return result;
	}
	
	/**
	 * get the NVTInfo List for app to display
	 * */
	public LinkedList<NVTInfo> getNVTList(NVSConnection mNVSConnection){
	
		return mNVSConnection.GetNVTList();
	}
	
	/**
	 * update NVTList for app to get the newest data via callback 
	 * */
	public void updateNVTList(NVSConnection mNVSConnection){
		mNVSConnection.UpdateNVTList();
	}
	
	public int getStamp(CameraDriver mCameraDriver){
		int stamp;
		stamp=mCameraDriver.GetStamp();
		return stamp;
	}
	
	public boolean Connect_to_NVT(NVSConnection mNVSConnection,int NVT_id,int stamp){
		mNVSConnection.ConnectNVTDevice(NVT_id,stamp);
		return false;
	}
	
	
	/**
	 * Function for user change their password!
	 * */
	public void ChangePassword(String oldPassword,String newPassword){
		
	}
	
	public void setBytesRate(CameraDriver mCameraDriver,int bytesRate){
		
	}
	
	public void setAlarm(CameraDriver mCameraDriver,String onOrOff){
		
	}
	
	public void setCruise(CameraDriver mCameraDriver){
		mCameraDriver.SendCameraCommand(5);
	}

}
