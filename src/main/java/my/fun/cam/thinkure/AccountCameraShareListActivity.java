/*
 * Shows the accounts a camera is shared with, lets the user remove one or add one through
 * AccountCameraShareActivity, and has a second tab that fetches the user's published live shares.
 * Each request runs on a new worker thread that calls ValtaBexApplication.mUserSysClient, logs in
 * again and retries on codes -113 or -114, then posts a Message whose arg2 carries the current
 * requestSeq. The handler drops replies that come after finish or whose stamp is out of date,
 * hides the wait dialog, and then either fills the list or shows a dialog whose button fetches the
 * list again. The static isProgress and requestSeq are shared by the main thread and the workers.
 * onCreate needs the extras cameraID, account, password and deviceVersion before anything else
 * runs.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.PublishShareDevice;
import com.ralnoria.usersysclient.UserDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountCameraShareListActivity extends Activity {
	/**
	 * Values for Message.what, one for each kind of worker reply that the handler switches on.
	 */
	final int MY_MESSAGE_GET_SHARE_USER_LIST_RESULT = 4000;
	final int MY_MESSAGE_REMOVE_SHARE_USER_RESULT = 4001;
	final int MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT = 4002;

	/**
	 * Request code passed to startActivityForResult. It has the same number as a message code, but
	 * it travels by a different route, so the two never meet.
	 */
	final int MY_REQUEST_CODE_ADD_SHARE_USER = 4000;
	String deviceVersion = "";
	String cameraID = "";
	String account = "";
	String password = "";
	/**
	 * Stays null until the first successful load. OnClickNextPage and DisplayShareList test for
	 * null before they use it.
	 */
	ArrayList<AccountCameraShareUserInfo> shareListAll = null; // 所有的分享清單
	/**
	 * Index into shareListAll of the first row shown. The page buttons move it in steps of 5.
	 */
	private int shareListStart = 0; // 分享清單顯示的起始序號
	/**
	 * Static, so it outlives this instance. It is set true when a request starts and false when a
	 * reply arrives or the back key cancels. onResume reads it to decide whether to show the wait
	 * dialog again.
	 */
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Each worker raises this counter and stamps the new value into arg2. The back key raises it
	 * as well, so a cancelled reply no longer matches. Example: a worker stamps 3, the user
	 * presses back and the counter becomes 4, and the reply with arg2 3 is ignored.
	 */
	static int requestSeq = 0;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity, the
	 * main thread. Every UI update from the workers goes through here.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what
					+ " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu",
					"accountcamerasharelist handleMessage isFinishing"
							+ isFinishing());
			// Replies that arrive while the activity is closing are dropped, so no dialog is
			// opened on a window that is going away.
			if (isFinishing()) {
				return;
			}
			// These codes are tested before the requestSeq check. A reply carrying one of them
			// therefore opens the dialog that leads to login even if it was cancelled or
			// superseded.
			if (msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134
					|| msg.arg1 == -146 || msg.arg1 == -113 || msg.arg1 == -114
					|| msg.arg1 == -1113 || msg.arg1 == -1114) {
				isProgress = false;
				setUIToWait(false);
				final Dialog dialogView = new Dialog(
						AccountCameraShareListActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView
						.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView
						.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(
								AccountCameraShareListActivity.this,
								AccountLoginActivity.class);
						// CLEAR_TASK together with NEW_TASK empties the task, so the login screen
						// becomes the only activity and back cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
				textView.setText("" + getString(R.string.my_error_146));
				dialogView.show();
				return;
			}

			// Drops replies stamped with an older counter value, meaning ones the back key
			// cancelled or ones a newer request overtook.
			if (msg.arg2 != requestSeq) {
				return;
			}

			// MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT only clears isProgress and closes the wait
			// dialog; the live list itself is not displayed here.
			switch (msg.what) {
			case MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT: {
				isProgress = false;
				setUIToWait(false);
				break;
			}
			case MY_MESSAGE_GET_SHARE_USER_LIST_RESULT: {
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					ArrayList<AccountCameraShareUserInfo> userList = (ArrayList<AccountCameraShareUserInfo>) msg.obj;
					shareListAll = new ArrayList<AccountCameraShareUserInfo>();
					shareListAll.addAll(userList);
					// The add button is shown only while nothing is shared.
					if (shareListAll.size() == 0) {
						Button buttonAdd = (Button) findViewById(R.id.button11);
						buttonAdd.setVisibility(View.VISIBLE);
					} else {
						Button buttonAdd = (Button) findViewById(R.id.button11);
						buttonAdd.setVisibility(View.INVISIBLE);
					}
					// shareListStart is not reset here, so after a reload the same page offset is
					// redrawn.
					DisplayShareList();
				} else {
					final Dialog dialogView = new Dialog(
							AccountCameraShareListActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					// On a failed fetch, the only dialog button runs the fetch again.
					buttonCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							StartGetShareUserList();
						}
					});
					// ERROR_CODE.CodeMessage turns the negative result into display text.
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			}
			case MY_MESSAGE_REMOVE_SHARE_USER_RESULT: {
				isProgress = false;
				setUIToWait(false);
				// Whether the removal succeeds or fails, the dialog button reloads the list, so
				// the rows change only after the user dismisses the dialog.
				if (msg.arg1 == 0) {
					final Dialog dialogView = new Dialog(
							AccountCameraShareListActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							StartGetShareUserList();
						}
					});
					textView.setText(getString(R.string.account_remove_share_user_success));
					dialogView.show();
				} else {
					final Dialog dialogView = new Dialog(
							AccountCameraShareListActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							StartGetShareUserList();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			}
			}
		}
	};

	/**
	 * One row of the shared-user list, filled in by GetShareUserList. timeLastAccess already holds
	 * display text, either a formatted date or the "never accessed" string.
	 */
	class AccountCameraShareUserInfo {
		public String id;
		public String name;
		public String timeLastAccess;
	}

	/**
	 * Wraps one published-share entry returned by the live-share query in GetShareLiveList.
	 */
	class AccountCameraShareLiveInfo {
		// 自己分享的直播資訊
		PublishShareDevice myInfo;
	}

	/**
	 * Adapter for the shared-user rows. It keeps its own reference to the list passed in, which
	 * DisplayShareList builds new on each call.
	 */
	class AccountCameraShareListItemAdapter extends
			ArrayAdapter<AccountCameraShareUserInfo> {
		List<AccountCameraShareUserInfo> userList = null;

		public AccountCameraShareListItemAdapter(Context context,
				int textViewResourceId,
				List<AccountCameraShareUserInfo> objects) {
			super(context, textViewResourceId, objects);
			userList = objects;
		}

		/**
		 * A recycled convertView is reused when one is given. Every text and listener is set again
		 * on each call, so the row reflects the current position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.account_camera_share_listitem, null);
			}
			// Kept as a final variable so the remove-confirm listener below sends this row's user
			// id.
			final AccountCameraShareUserInfo tmpUser = userList.get(position);

			TextView textID = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView textName = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView textTimeLastAccess = (TextView) convertView
					.findViewById(R.id.textView3);

			textID.setText(userList.get(position).id);
			textName.setText(userList.get(position).name);
			textTimeLastAccess.setText(userList.get(position).timeLastAccess);

			Button buttonLeft = (Button) convertView
					.findViewById(R.id.button2);
			buttonLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("e", "myu", "buttonLeft");
				}
			});
			// The round button shows the last character of the name, so "abc" gives "c". An empty
			// name skips this, and the button keeps the text it already had.
			if (userList.get(position).name.length() > 0) {
				buttonLeft.setText(userList.get(position).name.substring(
						userList.get(position).name.length() - 1));
			}
			// The background cycles through four circles by position. Example: position 5 gives 5
			// % 4 = 1, which is account_circle_2.
			int tmpI = position % 4;
			if (tmpI == 0) {
				buttonLeft.setBackgroundResource(R.drawable.account_circle_1);
			} else if (tmpI == 1) {
				buttonLeft.setBackgroundResource(R.drawable.account_circle_2);
			} else if (tmpI == 2) {
				buttonLeft.setBackgroundResource(R.drawable.account_circle_3);
			} else if (tmpI == 3) {
				buttonLeft.setBackgroundResource(R.drawable.account_circle_4);
			}
			ValtaBexApplication.MyLog("e", "myu", "buttonRemoveShare create");
			// 移除分享的對象
			Button buttonRemoveShare = (Button) convertView
					.findViewById(R.id.button1);
			// Removal first asks in a yes/no dialog. Only the confirm button calls
			// StartRemoveShareUser, with this camera and this row's user id.
			buttonRemoveShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ValtaBexApplication.MyLog("e", "myu", "buttonRemoveShare");
					final Dialog dialogView = new Dialog(
							AccountCameraShareListActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog_yes_no);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					Button buttonConfirm = (Button) dialogView
							.findViewById(R.id.button2);
					buttonCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					buttonConfirm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							StartRemoveShareUser(cameraID, tmpUser.id);
						}
					});
					textView.setText(getString(R.string.account_remove_share_user));
					dialogView.show();
				}
			});
			return convertView;
		}

	}

	/**
	 * Shows or hides the modal wait dialog. Any dialog already showing is dismissed first, so only
	 * one is ever on screen and the field always refers to the visible one.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " "
				+ progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));

			// The dialog is opened with no title or message, and its content is then replaced by a
			// bare spinner.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						android.view.KeyEvent event) {
					boolean isConsumed = false;
					// Only the first back-key event counts (repeat count 0), so holding the key
					// raises the counter once.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "
								+ requestSeq);
						// Raising the counter makes the pending reply stale so the handler ignores
						// it. The worker thread itself keeps running to the end.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						isConsumed = true;
					}
					return isConsumed;
				}
			});
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Hides the dialog while the activity is not visible. isProgress is left as it is, so onResume
	 * can bring the dialog back.
	 */
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The wait dialog is shown again only if a request is still waiting for its reply.
		if (isProgress) {
			setUIToWait(true);
		}
	}

	/**
	 * Steps back one page of 5. Example: start 5 becomes 0 and the list is redrawn. Start 0
	 * becomes -5, is clamped to 0, and no redraw happens.
	 */
	public void OnClickPreviousPage(View view) {
		shareListStart -= 5;
		if (shareListStart < 0) {
			shareListStart = 0;
		} else {
			DisplayShareList();
		}
	}

	public void OnClickNextPage(View view) {
		// A start equal to size() is still accepted, which shows an empty page. Only a start past
		// the end is rolled back. Nothing happens while no list has been loaded, because
		// shareListAll is still null.
		if (shareListAll == null) {
			return;
		}
		// Example with 12 users: start 5 becomes 10, which is not above 12, so the list is
		// redrawn. Start 10 becomes 15, which is above 12, so it rolls back to 10.
		shareListStart += 5;
		if (shareListStart > shareListAll.size()) {
			shareListStart -= 5;
		} else {
			DisplayShareList();
		}
	}

	// Display current shareListAll as defined by shareListStart
	public void DisplayShareList() {
		// Before the first successful load the list view is left untouched.
		if (shareListAll != null) {
			ArrayList<AccountCameraShareUserInfo> shareList = new ArrayList<AccountCameraShareUserInfo>();
			// Counts down the slots left. The loop stops at the end of shareListAll or after 999
			// rows. Example with 12 users and start 10: rows 10 and 11 are copied.
			int size = 999; // 只取前999個
			for (int i = shareListStart; i < shareListAll.size(); i++) {
				shareList.add(shareListAll.get(i));
				size--;
				if (size <= 0) {
					break; // 達到限制就跳出
				}
			}
			AccountCameraShareListItemAdapter adapter = new AccountCameraShareListItemAdapter(
					this, R.layout.account_camera_share_listitem, shareList);
			ListView listView = (ListView) findViewById(R.id.listView1);
			// A new adapter each call replaces every row at once.
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"
				+ SystemParameterUtil.getSendLog(getApplicationContext()));

		// When the send-log flag is 1, it is reset to 0 and the activity finishes without building
		// any UI, so no request starts.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
		} else {
			// Remove title bar
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 全螢幕
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_camera_share_list);
			// The activity must be started with an extras Bundle. Without one, b is null and the
			// getString calls throw.
			Bundle b = getIntent().getExtras();
			cameraID = b.getString("cameraID");
			account = b.getString("account");
			password = b.getString("password");
			deviceVersion = b.getString("deviceVersion");

			TextView textCameraID = (TextView) findViewById(R.id.textView1);
			textCameraID.setText(cameraID);

			TextView textCameraID_ = (TextView) findViewById(R.id.textView129);
			textCameraID_.setText(cameraID);

			ImageView imageDevice = (ImageView) findViewById(R.id.imageView65);
			// The default image is set first, so an unknown or missing version still shows a
			// picture.
			imageDevice.setImageResource(R.drawable.th661);
			if (deviceVersion != null && deviceVersion.length() > 0) {
				// No version known (null, or empty while the device never reported one) keeps the
				// default th661 image. Else the model is read from characters 1 to 3 of deviceVersion
				// (a version shorter than 4 characters throws); a model not listed keeps the default.
				if (deviceVersion.substring(1, 4).compareTo("912") == 0) {
					imageDevice.setImageResource(R.drawable.v912);
				} else if (deviceVersion.substring(1, 4).compareTo("800") == 0) {
					imageDevice.setImageResource(R.drawable.account_default_device);
				} else if (deviceVersion.substring(1, 4).compareTo("812") == 0) {
					imageDevice.setImageResource(R.drawable.dp10);
				} else if (deviceVersion.substring(1, 4).compareTo("810") == 0) {
					imageDevice.setImageResource(R.drawable.dp10);
				} else if (deviceVersion.substring(1, 4).compareTo("820") == 0) {
					imageDevice.setImageResource(R.drawable.dp10);
				} else if (deviceVersion.substring(1, 4).compareTo("902") == 0) {
					imageDevice.setImageResource(R.drawable.v912);
				} else if (deviceVersion.substring(1, 4).compareTo("903") == 0) {
					imageDevice.setImageResource(R.drawable.doorbell);
				} else if (deviceVersion.substring(1, 4).compareTo("904") == 0) {
					imageDevice.setImageResource(R.drawable.account_default_device);
				} else if (deviceVersion.substring(1, 4).compareTo("412") == 0) {
					imageDevice.setImageResource(R.drawable.account_default_device);
				} else if (deviceVersion.substring(1, 4).compareTo("905") == 0) {
					imageDevice.setImageResource(R.drawable.account_default_device);
				}
			}

			// Selects the "my shares" tab, which in turn starts the first fetch of the shared-user
			// list.
			OnClickMyList(null);
		}
	}

	/**
	 * Opens the add screen with the same camera and credentials. The list reloads in
	 * onActivityResult only if that screen returns RESULT_OK.
	 */
	public void OnClickShareAdd(View view) {
		Intent intent = new Intent(AccountCameraShareListActivity.this,
				AccountCameraShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cameraID", cameraID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivityForResult(intent, MY_REQUEST_CODE_ADD_SHARE_USER);
	}

	/**
	 * The tab that is visible decides which fetch runs. If neither list is visible, nothing is
	 * fetched.
	 */
	public void OnClickRefreshList(View view) {
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView taList = (ListView) findViewById(R.id.ListView01);
		if (myList.getVisibility() == View.VISIBLE) {
			// 重新取得我的分享名單
			StartGetShareUserList();
		} else if (taList.getVisibility() == View.VISIBLE) {
			// 重新取得別人分享名單
			StartGetShareLiveList();
		}
	}

	/**
	 * The chosen tab gets the red background and white text, the other a transparent background
	 * and black text. Visibility is set before OnClickRefreshList, because that method reads it to
	 * pick the fetch.
	 */
	public void OnClickMyList(View view) {
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView taList = (ListView) findViewById(R.id.ListView01);

		buttonMyList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonTaList.setBackgroundColor(0);
		// 變更顏色
		buttonMyList.setTextColor(Color.WHITE);
		buttonTaList.setTextColor(Color.BLACK);
		// 轉換畫面
		myList.setVisibility(View.VISIBLE);
		taList.setVisibility(View.GONE);
		OnClickRefreshList(null); // 重新更新
	}

	/**
	 * Mirror of OnClickMyList for the live-share tab. Here the refresh runs StartGetShareLiveList.
	 */
	public void OnClickTaList(View view) {
		Button buttonMyList = (Button) findViewById(R.id.button8);
		Button buttonTaList = (Button) findViewById(R.id.button9);
		ListView myList = (ListView) findViewById(R.id.listView1);
		ListView taList = (ListView) findViewById(R.id.ListView01);
		buttonTaList.setBackgroundResource(R.drawable.account_button_small_red);
		buttonMyList.setBackgroundColor(0);
		// 變更顏色
		buttonTaList.setTextColor(Color.WHITE);
		buttonMyList.setTextColor(Color.BLACK);
		// 轉換畫面
		taList.setVisibility(View.VISIBLE);
		myList.setVisibility(View.GONE);
		OnClickRefreshList(null); // 重新更新
	}

	public void StartRemoveShareUser(final String cameraID,
			final String userID) {
		// isProgress and the wait dialog are set on the main thread before the worker starts, so
		// the user cannot trigger a second action underneath the dialog.
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The counter is raised on the worker, once the thread has started running, not
				// when the request is issued.
				requestSeq++;
				msg.arg2 = requestSeq;
				// A blocking network call, which is why it runs off the main thread.
				int retValue = RemoveShareUser(cameraID, userID);
				msg.what = MY_MESSAGE_REMOVE_SHARE_USER_RESULT;
				msg.arg1 = retValue;
				// sendMessage hands the reply to the handler on the main thread, where every UI
				// change happens.
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	// 取得分享的使用者清單
	public void StartGetShareUserList() {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The worker fills a new list and passes it to the handler through msg.obj.
				ArrayList<AccountCameraShareUserInfo> userList = new ArrayList<AccountCameraShareUserInfo>(); // 分享名單
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				int retValue = GetShareUserList(userList);
				msg.what = MY_MESSAGE_GET_SHARE_USER_LIST_RESULT;
				msg.arg1 = retValue;
				msg.obj = userList;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	// 取得我分享出去要搶后台的直播清單
	public void StartGetShareLiveList() {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// Filled and sent, but the handler's case for this message uses only the result
				// code.
				ArrayList<AccountCameraShareLiveInfo> liveList = new ArrayList<AccountCameraShareLiveInfo>(); // 分享名單
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				int retValue = GetShareLiveList(liveList);
				msg.what = MY_MESSAGE_GET_SHARE_LIVE_LIST_RESULT;
				msg.arg1 = retValue;
				msg.obj = liveList;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the add screen reports success.
		if (requestCode == MY_REQUEST_CODE_ADD_SHARE_USER) {
			if (resultCode == Activity.RESULT_OK) {
				StartGetShareUserList();
			}
		}
	}

	// 移除分享的使用者
	// 回傳值: 伺服器回應結果
	// 0: 好
	// 負數: 有錯
	private int RemoveShareUser(String cameraID, String userID) {
		ValtaBexApplication.MyLog("e", "myu", "RemoveShareUser" + cameraID + " "
				+ userID);
		// CheckmUserSysClient is called with the account and password before each use of
		// mUserSysClient.
		ValtaBexApplication.CheckmUserSysClient(account, password,
				getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient
				.RequestUnShareDeviceToOther(cameraID, userID);
		// On -113 or -114 the code logs in again and, if login returns 0, retries the unshare. The
		// loop ends as soon as the login or the retry returns any other code. Example: unshare
		// -113, then login 0, then unshare 0 returns 0. Example: unshare -114, then login -5
		// returns -5.
		while (retValue == -113 || retValue == -114) {
			// 重新認證
			ValtaBexApplication.CheckmUserSysClient(account, password,
					getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient
					.RequestUserLogin2(
							account,
							password,
							ValtaBexApplication
									.getLocaldeviceId(getApplicationContext()),
							SystemParameterUtil
									.getCountry(getApplicationContext()))
					.getResult();
			retValue = retValueLogin;
			if (retValue == 0) {
				retValue = ValtaBexApplication.mUserSysClient
						.RequestUnShareDeviceToOther(cameraID, userID);
			}
		}
		return retValue;
	}

	// 取得我分享出去要搶後台的直播清單
	// 回傳值: 伺服器回應結果
	// 0: 好
	// 負數: 有錯
	private int GetShareLiveList(ArrayList<AccountCameraShareLiveInfo> liveList) {
		// Clears the caller's list, so stale entries never survive a call.
		liveList.clear();
		ArrayList<PublishShareDevice> list = new ArrayList<PublishShareDevice>();
		ValtaBexApplication.CheckmUserSysClient(account, password,
				getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient
				.Request_query_user_published_share(-1, 2, list);
		// Same re-login loop as in RemoveShareUser, around the published-share query.
		while (retValue == -113 || retValue == -114) {
			// 重新認證
			ValtaBexApplication.CheckmUserSysClient(account, password,
					getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient
					.RequestUserLogin2(
							account,
							password,
							ValtaBexApplication
									.getLocaldeviceId(getApplicationContext()),
							SystemParameterUtil
									.getCountry(getApplicationContext()))
					.getResult();
			retValue = retValueLogin;
			if (retValue == 0) {
				retValue = ValtaBexApplication.mUserSysClient
						.Request_query_user_published_share(-1, 2, list);
			}
		}
		// Whatever the client put into list is wrapped and added, even when retValue is not 0.
		for (int i = 0; i < list.size(); i++) {
			AccountCameraShareLiveInfo liveInfo = new AccountCameraShareLiveInfo();
			liveInfo.myInfo = list.get(i);
			liveList.add(liveInfo);
		}
		ValtaBexApplication.MyLog("e", "myu",
				"Request_query_user_published_share: " + retValue);
		return retValue;
	}

	// 取得分享使用者的名單
	// 回傳值: 伺服器回應結果
	// 0: 好
	// 負數: 有錯
	private int GetShareUserList(
			ArrayList<AccountCameraShareUserInfo> userList) {
		// Starts at 0, so the test-account branch below reports success.
		int retValue = 0;
		userList.clear();
		// A fixed test account skips the server and returns twelve built-in rows.
		if (account.compareTo("@@myutest!!") != 0) {
			ValtaBexApplication.CheckmUserSysClient(account, password,
					getApplicationContext());
			retValue = ValtaBexApplication.mUserSysClient
					.RequestDeviceSharedUserList(cameraID);
			// Same re-login loop as the other requests. Here the login result is assigned straight
			// to retValue.
			while (retValue == -113 || retValue == -114) {
				// 重新認證
				ValtaBexApplication.CheckmUserSysClient(account, password,
						getApplicationContext());
				retValue = ValtaBexApplication.mUserSysClient
						.RequestUserLogin2(
								account,
								password,
								ValtaBexApplication
										.getLocaldeviceId(getApplicationContext()),
								SystemParameterUtil
										.getCountry(getApplicationContext()))
						.getResult();
				if (retValue == 0) { // 認證成功
					retValue = ValtaBexApplication.mUserSysClient
							.RequestDeviceSharedUserList(cameraID);
				}
			}
			ValtaBexApplication.MyLog("e", "myu", "RequestDeviceSharedUserList: "
					+ cameraID + " " + retValue);
			// The shared users are read from the client only after the request returned 0. On any
			// error, userList stays empty.
			if (retValue == 0) {
				ValtaBexApplication.CheckmUserSysClient(account, password,
						getApplicationContext());
				List<UserDetail> l = ValtaBexApplication.mUserSysClient
						.GetSharedUserList();
				ValtaBexApplication.MyLog("e", "myu", "List<UserDiscriptor> l: " + l
						+ " " + l.size());
				for (int i = 0; i < l.size(); i++) {
					UserDetail d = l.get(i);
					AccountCameraShareUserInfo tmpUser = new AccountCameraShareUserInfo();
					tmpUser.id = d.getUser_id();
					tmpUser.name = d.getUser_name();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					ValtaBexApplication.MyLog("e", "myu",
							"d.getUser_access_time() " + d.getUser_access_time());
					// getUser_access_time is passed to new Date, which reads it as milliseconds
					// since the epoch, and it is formatted as a local "yyyy-MM-dd HH:mm:ss"
					// string.
					String dateString = formatter.format(new Date(d
							.getUser_access_time()));
					tmpUser.timeLastAccess = dateString;
					// An access time of 0 shows the "never accessed" text instead of the formatted
					// epoch date.
					if (d.getUser_access_time() == 0) {
						tmpUser.timeLastAccess = getString(R.string.my_never_access);
					}
					ValtaBexApplication.MyLog("e", "myu", "tmpUser.id: " + tmpUser.id);
					ValtaBexApplication.MyLog("e", "myu", "tmpUser.name: "
							+ tmpUser.name);
					userList.add(tmpUser);
				}
			}
			return retValue;
		} else {
			// 測試資料
			AccountCameraShareUserInfo user1 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user2 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user3 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user4 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user5 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user6 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user7 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user8 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user9 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user10 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user11 = new AccountCameraShareUserInfo();
			AccountCameraShareUserInfo user12 = new AccountCameraShareUserInfo();
			user1.id = "test1@gmail.com";
			user1.name = "test1";
			user1.timeLastAccess = "2014-06-19 09:12:30";
			user2.id = "test2@yahoo.com";
			user2.name = "test2";
			user2.timeLastAccess = "2014-06-17 19:12:30";
			user3.id = "test3@test.com";
			user3.name = "test3";
			user3.timeLastAccess = "2014-06-18 13:25:30";
			user4.id = "test4@test.com";
			user4.name = "test4";
			user4.timeLastAccess = "2014-06-18 13:25:30";
			user5.id = "test5@test.com";
			user5.name = "test5";
			user5.timeLastAccess = "2014-06-18 13:25:30";
			user6.id = "test36@test.com";
			user6.name = "test36";
			user6.timeLastAccess = "2014-06-18 13:25:30";
			user7.id = "test37@test.com";
			user7.name = "test37";
			user7.timeLastAccess = "2014-06-18 13:25:30";
			user8.id = "test38@test.com";
			user8.name = "test38";
			user8.timeLastAccess = "2014-06-18 13:25:30";
			user9.id = "test39@test.com";
			user9.name = "test39";
			user9.timeLastAccess = "2014-06-18 13:25:30";
			user10.id = "test310@test.com";
			user10.name = "test310";
			user10.timeLastAccess = "2014-06-18 13:25:30";
			user11.id = "test311@test.com";
			user11.name = "test311";
			user11.timeLastAccess = "2014-06-18 13:25:30";
			user12.id = "test312@test.com";
			user12.name = "test312";
			user12.timeLastAccess = "2014-06-18 13:25:30";
			userList.add(user1);
			userList.add(user2);
			userList.add(user3);
			userList.add(user4);
			userList.add(user5);
			userList.add(user6);
			userList.add(user7);
			userList.add(user8);
			userList.add(user9);
			userList.add(user10);
			userList.add(user11);
			userList.add(user12);
			return retValue;
		}
	}

	public void OnClickBack(View view) {
		// Replies from workers still running after finish are dropped by the handler's isFinishing
		// check.
		finish();
	}
}
