package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;
import com.ralnoria.lockclient.MyLockClient;
import java.util.ArrayList;

/**
 * Screen for one camera's accessories. The module lists and adapters are static, so they outlive
 * an instance and are shared by every copy of this screen.
 */
public class AccountNewMainActivity extends Activity {

	String cameraShowAdvance;
	String account;
	String password;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList;
	int isDeviceGetVersionOnline;
	int allSensorEnable;

	ListView listAccessory;
	ListView listAccessoryHome;
	ListView listLock;

	FrameLayout layoutHomeList;
	FrameLayout layoutSensorList;
	FrameLayout layoutLockList;

	private final Handler handler;

	ArrayList<MyLockBaseInfo_n> listLockBaseInfo;
	class MyLockBaseInfo_n {
		MyLockClient.MyLockBaseInfo info;
		Long moduleID;
		MyLockBaseInfo_n() {
			info = null;
			moduleID = (long) -1;
		}
	}

	public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<>();
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayHome = new ArrayList<>();
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayNotHome = new ArrayList<>();
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayLock = new ArrayList<>();
	private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<>();
	private static AccountModuleListItemAdapter adapterAccessory = null;
	private static AccountModuleListItemAdapter adapterAccessoryHome = null;
	private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;
	private static boolean isProgress = false;
	static int requestSeq = 0;

	/**
	 * keepStatusModule 0 empties the display list before reloading. Any other value keeps the rows
	 * and flags them as loading until the new data arrives.
	 */
	public void GetAccessoryList(int keepStatusModule) {
		if (keepStatusModule == 0) {
			moduleListDisplay.clear();
		}
		else {
			// Mark modules as timed out, except categories 31 and 5 which keep their status
			for (int i = 0; i < moduleListDisplay.size(); i++) {
				if (moduleListDisplay.get(i).customInfo.getCategory() != 31 && moduleListDisplay.get(i).customInfo.getCategory() != 5) {
					moduleListDisplay.get(i).loadingStatus = 1;
				}
				else {
					ValtaBexApplication.MyLog("e", "myu", "GetAccessoryList keep " + moduleListDisplay.get(i).customInfo.getID());
				}
			}
		}

		// Each ListView is resized after its adapter is notified, so the height follows the new
		// row count.
		adapterAccessory.notifyDataSetChanged();
		setListViewHeightBasedOnItems(listAccessory);
		adapterAccessoryHome.notifyDataSetChanged();
		setListViewHeightBasedOnItems(listAccessoryHome);

		// The lock list is shown only when locks are supported, some lock row exists and the
		// device reported its version online. It is hidden whenever the lock list is empty.
		if (ValtaBexApplication.isLockSupported == 1) {
			adapterAccessoryLock.notifyDataSetChanged();
			setListViewHeightBasedOnItems(listLock);
			if (moduleListDisplayLock.size() == 0) {
				if (layoutLockList != null)
					layoutLockList.setVisibility(View.GONE);
			} else {
				if (layoutLockList != null && isDeviceGetVersionOnline == 1)
					layoutLockList.setVisibility(View.VISIBLE);
			}
		}

		if (moduleListDisplayHome.size() == 0) {
			if (layoutHomeList != null)
				layoutHomeList.setVisibility(View.GONE);
		} else {
			if (layoutHomeList != null)
				layoutHomeList.setVisibility(View.VISIBLE);
		}

		if (moduleListDisplayNotHome.size() == 0) {
			if (layoutSensorList != null)
				layoutSensorList.setVisibility(View.GONE);
		} else {
			if (layoutSensorList != null)
				layoutSensorList.setVisibility(View.VISIBLE);
		}

		// Network work runs on a background thread. The result is posted to the handler as message
		// 2099, with arg1 holding the custom-info return code and arg2 holding the request
		// sequence number.
		isProgress = true;
		this.setUIToWait(true);
		Thread workThread1 = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				// Each call takes a new sequence number so the handler can tell replies apart. The
				// increment is not synchronized between threads.
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<RFModuleCustomInfo> list = new ArrayList<>();

				// listRFModule is rebuilt from scratch. The sensor list screen receives this same
				// list object, not a copy.
				listRFModule.clear();

				int retValue1;
				// totalModuleNum stays -1 until the first successful page. After that, offset
				// grows by each page's size until it reaches the total. For example, with a total
				// of 25 and pages of 10, 10 and 5, the loop ends at offset 25.
				int totalModuleNum = -1;
				int offset = 0;
				// Fetch the module list page by page until all modules are received
				while (true) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					RFModuleListResponse tmpRes = new RFModuleListResponse();
					retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);

					// Log in again and retry while the session is not valid
					while ( retValue1 == -1113
							|| retValue1 == -1114
							|| retValue1 == -1117
							)
					{
						// For -1117 the request is repeated without logging in again. For -1113
						// and -1114 the client logs in again first. The loop keeps going for as
						// long as one of these three codes comes back.
						if(retValue1 == -1117){
							retValue1 = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
						}
						if (retValue1 == 0) {
							retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);
						}
					}
					// For -1112 or -1122 the request is sent once more, but its return code is
					// discarded, so retValue1 keeps the earlier error and the loop stops below.
					if (retValue1 == -1112
							|| retValue1 == -1122) {
						ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);
					}

					// Modules from the page are added before the return code is checked, so rows
					// from a failed page still reach listRFModule.
					listRFModule.addAll(tmpRes.getModule_list());
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList retValue "+ retValue1);
					if (retValue1 == 0) {
						if(totalModuleNum == -1) {
							totalModuleNum = tmpRes.getTotal_number();
							ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList totalModuleNum " + totalModuleNum);
							if(totalModuleNum == 0) {
								break;
							}
						}

						// A successful page with no list leaves offset unchanged and asks for the
						// same page again.
						if (tmpRes.getModule_list() == null) {
							continue;
						}
						offset += tmpRes.getModule_list().size();
						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList offset " + offset);
						if(offset >= totalModuleNum) {
							break;
						}
					}
					else {
						break;
					}
				}


				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
				while ( retValue == -1113
						|| retValue == -1114
						|| retValue == -1117
						)
				{
					if(retValue == -1117){
						retValue = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (retValue == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
					}
				}
				// Only category 62 modules get lock base info. An entry with the same module ID is
				// updated in place, otherwise a new one is added. Failed lookups or empty results
				// leave listLockBaseInfo as it was.
				if (ValtaBexApplication.isLockSupported == 1) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getCategory() == 62) {
							ValtaBexApplication.MyLog("mlog", "myu", "Get Lock Base Info " + list.get(j).getID());
							ArrayList<MyLockClient.MyLockBaseInfo> tmpResultList = new ArrayList<>();
							int retTmp = ValtaBexApplication.myLockClient.RequestGetLockBaseInfo(cameraShowAdvance, list.get(j).getID(), tmpResultList, "cache");
							if (retTmp == 0 && tmpResultList.size() > 0) {
								int isExist = 0;
								for (int x = 0; x < listLockBaseInfo.size(); x++) {
									if (listLockBaseInfo.get(x).moduleID == (list.get(j).getID())) {
										listLockBaseInfo.get(x).info = tmpResultList.get(0);
										isExist = 1;
										break;
									}
								}
								if (isExist == 0) {
									MyLockBaseInfo_n tmpInfo = new MyLockBaseInfo_n();
									tmpInfo.moduleID = list.get(j).getID();
									tmpInfo.info = tmpResultList.get(0);
									listLockBaseInfo.add(tmpInfo);
								}
							}
						}
					}
				}

				// Only the cached entry for this camera is replaced. The indexing of listInfo and
				// listCustomInfo assumes both lists hold the same modules in the same order.
				for (int j = 0; j < myLocalModuleList.size(); j++) {
					if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
						myLocalModuleList.get(j).listCustomInfo.clear();
						myLocalModuleList.get(j).listCustomInfo.addAll(list);
						myLocalModuleList.get(j).listInfo.clear();
						myLocalModuleList.get(j).listInfo.addAll(listRFModule);

						if (currentDeviceInfo != null) {
							int isLockExist = 0;
							// Bit 1: some sensor enabled, bit 2: some sensor disabled
							currentDeviceInfo.allSensorEnable = 0;
							for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
								ValtaBexApplication.MyLog("e", "myu", "allSensorEnable myLocalModuleList.get(j).listInfo.get(i).getEnable() " + cameraShowAdvance + " " + myLocalModuleList.get(j).listInfo.get(i).getID() + " " +  myLocalModuleList.get(j).listInfo.get(i).getEnable());
								if (!(myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 62 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 4 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 48 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 5 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 6 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 49)
										) {
									if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 1) {
										currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
									} else if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 0) {
										currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
									}
								}
								if (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 62) {
									isLockExist = 1;
								}
							}
							if (isLockExist == 1 && currentDeviceInfo.allSensorEnable == 0) {
								currentDeviceInfo.allSensorEnable = 1;
							}
							ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
						}
						// The UI refresh is posted to the main thread because this code runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								UpdateStatusUI();
							}
						});
						break;
					}
				}


				msg.what = 2099;
				msg.arg1 = retValue;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		workThread1.start();
	}

	/**
	 * The home list opens the same screen as the sensor list.
	 */
	public void OnClickHomeList(View v) {
		OnClickSensorList(null);
	}

	/**
	 * Data is handed over through static fields on the target activity, and the credentials travel
	 * in the extras. Request code 6 identifies the result when that screen returns.
	 * currentDeviceInfo must not be null here.
	 */
	public void OnClickSensorList(View v) {
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
        Intent i = new Intent(this, AccountAccessoryListActivity.class);
		AccountAccessoryListActivity.camInfo = tmpCameraMy;
		AccountAccessoryListActivity.list1 = listRFModule;
		Bundle mBundle = new Bundle();
		mBundle.putString("cameraID", tmpCameraMy.id);
		mBundle.putString("password", password);
		mBundle.putString("account", account);
		i.putExtras(mBundle);
		startActivityForResult(i, 6);
	}

}
