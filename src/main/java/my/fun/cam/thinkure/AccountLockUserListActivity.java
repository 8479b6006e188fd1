/*
 * Shows the key users stored on one lock module of a device, and lets the user add, edit or delete
 * them. Fetches and deletes run on short-lived worker threads that call the shared lock client and
 * post a Message back to the handler, tagged with the current request sequence. The handler drops
 * replies whose sequence no longer matches, so pressing Back on the wait dialog discards a pending
 * reply. A successful fetch rebuilds the list behind the adapter and picks the next free key
 * number for the add screen. A successful delete triggers another fetch once the user acknowledges
 * it. The static isProgress flag lets onResume reshow the wait dialog that onPause hid.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.lockclient.MyLockClient.MyKey;

import java.util.ArrayList;
import java.util.List;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;
import static my.fun.cam.thinkure.ValtaBexApplication.myLockClient;

public class AccountLockUserListActivity extends Activity {
    /**
     * These values route worker results in the handler. In each Message, arg1 carries the lock
     * client's return code, where zero means success, and arg2 carries the request sequence.
     */
    static final int MY_MESSAGE_GET_USER = 89843534;
    static final int MY_MESSAGE_DEL_USER = 98374953;

    /**
     * These are read from the launching intent in onCreate and forwarded unchanged to the add and
     * edit screens; deviceID and moduleID also address every lock client call.
     */
    String account = "";
    String password = "";
    String deviceID = "";
    Long moduleID = -1L;
    /**
     * Key number offered to the add screen. It is reset to 1 before each successful list load,
     * then set to the lowest unused number from 1 to 255, and stays 1 if all of those are taken.
     */
    int userIDAdd = 1;

    /**
     * Static, so it is shared by every instance of this activity. It is true while a fetch or
     * delete is pending, so that onResume can restore the wait dialog after onPause dismissed it.
     */
    private static boolean isProgress = false;
    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and the list; worker threads only post to it.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            MyLog("mlog", "myu", "AccountLockUserList handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj + " " + requestSeq);
            MyLog("e", "myu", "AccountLockUserList handleMessage isFinishing" + isFinishing());
            // No dialog or list update is made for a screen that is already closing.
            if (!AccountLockUserListActivity.this.isFinishing()) {

                // A reply whose tag differs from the current sequence is stale, because Back on
                // the wait dialog or a newer request moved the counter on. For example, a fetch
                // tagged 4 is dropped once requestSeq is 5.
                if (msg.arg2 != requestSeq)
                    return;

                switch (msg.what) {

                    // Delete result: on success a confirmation is shown whose button reloads the
                    // list; any other code shows the text that ERROR_CODE.CodeMessage gives for
                    // it.
                    case MY_MESSAGE_DEL_USER: {
                        isProgress = false;
                        setUIToWait(false);
                        if (msg.arg1 == 0) {
                            Dialog dialogView = new Dialog(AccountLockUserListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                            // The reload waits until the user acknowledges the
                                            // deletion, so the refreshed list no longer contains
                                            // the removed key.
                                            OnClickRefresh(null);
                                        }
                                    }
                            );
                            textView.setText(R.string.my_lock_del_user_ok);
                            dialogView.show();

                        } else {
                            Dialog dialogView = new Dialog(AccountLockUserListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    }
                            );
                            textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                            dialogView.show();
                        }
                        break;
                    }

                    // Fetch result: on success the list is rebuilt from msg.obj, the ArrayList of
                    // MyKey that the worker filled; on failure the old rows stay and an error
                    // dialog is shown.
                    case MY_MESSAGE_GET_USER: {
                        isProgress = false;
                        setUIToWait(false);
                        if (msg.arg1 == 0) {
                            //refresh list
                            myRecordListDisplay.clear();
                            userIDAdd = 1;
                            ArrayList<MyLockClient.MyKey> listKey = (ArrayList<MyLockClient.MyKey>) msg.obj;
                            if (listKey != null) {
                                // One flag per possible key number from 0 to 255, set for each key
                                // returned; each key_num must lie in that range to index the
                                // array.
                                char userUsed[] = new char[256];
                                for (int i = 0; i < 256; i++)
                                    userUsed[i] = 0;

                                for (int i = 0; i < listKey.size(); i++) {
                                    MyLockUser tmpUser = new MyLockUser();
                                    tmpUser.myKey = listKey.get(i);
                                    myRecordListDisplay.add(tmpUser);
                                    userUsed[tmpUser.myKey.key_num] = 1;
                                }

                                // first unused key number becomes the id for a new user
                                for (int i = 1; i < 256; i++)
                                    if (userUsed[i] == 0) {
                                        // For keys numbered 1, 2 and 4, the scan stops at 3 and
                                        // userIDAdd becomes 3. Slot 0 is never chosen because the
                                        // scan starts at 1.
                                        userIDAdd = i;
                                        break;
                                    }
                            }



                            MyLog("mlog", "myu", "userIDAdd " + userIDAdd);
                            adapterUser.notifyDataSetChanged();
                        } else {
                            Dialog dialogView = new Dialog(AccountLockUserListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    }
                            );
                            // The failing return code is turned into user-visible text; the list
                            // itself is left as it was.
                            textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                            dialogView.show();

                        }
                        break;
                    }

                    default:
                }
            }
        }
    };

    /**
     * Backing list shared with adapterUser. It is only changed by the handler on the main thread.
     */
    ArrayList<MyLockUser> myRecordListDisplay = new ArrayList<MyLockUser>();
    ListView listUser = null;
    AccountLockUserListItemAdapter adapterUser = null;

    /**
     * Row model wrapping one MyKey from the lock client; myKey may be null, and both the adapter
     * and the delete worker check for that.
     */
    public class MyLockUser {
        MyKey myKey = null;
    }

    /**
     * If the stored send-log flag is 1, the flag is reset to 0 and the activity closes without
     * building its views. Otherwise the launching intent must carry extras, since getExtras is
     * dereferenced directly; a missing moduleID reads as 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            this.finish();
        } else {

            // Window features must be requested before setContentView, which is why this setup
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏

            setContentView(R.layout.account_lock_user_list);

            Bundle extras = getIntent().getExtras();
            account = extras.getString("account");
            password = extras.getString("password");
            deviceID = extras.getString("deviceID");
            moduleID = extras.getLong("moduleID");

            listUser = (ListView)findViewById(R.id.listUser);
            // The adapter receives myRecordListDisplay itself, so later changes to that list
            // appear after notifyDataSetChanged.
            adapterUser = new AccountLockUserListItemAdapter( AccountLockUserListActivity.this, R.layout.account_camera_record_listitem, myRecordListDisplay );
            listUser.setAdapter(adapterUser );



            // The first fetch starts as soon as the views exist; the view argument is unused, so
            // null is passed.
            OnClickRefresh(null);
        }
    }

    /**
     * Static counter shared by all instances. Each worker increments it and tags its Message with
     * the new value, and Back on the wait dialog increments it to orphan the pending reply.
     */
    static int requestSeq = 0;
    private ProgressDialog progressDialog = null;

    /**
     * Shows or hides a modal progress dialog. Before showing, any previous dialog is dismissed so
     * only one is referenced, and the dialog's content is replaced by a bare ProgressBar.
     */
    private void setUIToWait(boolean wait) {
        MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait) {
            if (progressDialog != null)
                progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Back cancels the pending request by moving the sequence on
                    boolean result = false;
                    // Only the first Back press counts; key repeats and other keys fall through to
                    // the default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        MyLog("e", "myu", "Cancel Request " + requestSeq);
                        requestSeq++;
                        progressDialog.dismiss();
                        result = true;
                    }

                    return result;
                }
            });
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * The dialog is hidden so it does not outlive the visible window, while isProgress stays set
     * so onResume can bring it back.
     */
    protected void onPause() {
        super.onPause();

        setUIToWait(false);
    }

    public void onResume() {
        super.onResume();

        if (isProgress)
            setUIToWait(true);
    }

    public void OnClickBack(View view){
        this.finish();
    }

    /**
     * The list is capped at 20 users: at 20 or more a notice is shown. Otherwise the add screen
     * opens with the connection values and the precomputed free key number, as request 8888.
     */
    public void OnClickAdd(View view){

        //account user password
        if ( myRecordListDisplay.size() >= 20) {
            Dialog dialogView = new Dialog(AccountLockUserListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    }
            );
            textView.setText(R.string.my_password_full);
            dialogView.show();


        } else {

            Intent intent = new Intent(AccountLockUserListActivity.this, AccountLockUserAddActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("deviceID",deviceID);
            bundle.putLong("moduleID", moduleID);
            bundle.putString("account",account);
            bundle.putString("password",password);
            bundle.putInt("userIDAdd",userIDAdd);
            intent.putExtras(bundle);
            // onActivityResult reloads the list when this request comes back with result code 999.
            startActivityForResult(intent,8888);

        }


    }

    /**
     * Starts a fetch by marking the request pending and showing the wait dialog; a worker then
     * asks the lock client for the key list and posts the result through the handler.
     */
    public void OnClickRefresh(View view) {
        isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Message msg = new Message();
                requestSeq++;
                // The handler compares this tag with requestSeq; replies from superseded requests
                // carry an older value and are dropped.
                msg.arg2 = requestSeq;
                ArrayList<MyKey> listKey = new ArrayList<MyKey>();
                // The client fills listKey in place and returns a code. listKey is sent even on
                // failure, but the handler only reads it when the code is zero.
                int retValue = myLockClient.RequestGetKeyList(deviceID,moduleID,listKey,1,255);
                msg.what = MY_MESSAGE_GET_USER;
                msg.arg1 = retValue;
                msg.obj =listKey;
                handler.sendMessage(msg);
            }
        });

        workThread.start();

    }


    /**
     * List adapter over the shared user list. Each row shows its key number and wires its edit and
     * delete actions to that row's MyLockUser.
     */
    class AccountLockUserListItemAdapter extends ArrayAdapter<MyLockUser> {

        List<MyLockUser> cameraRecordList = null;

        AccountLockUserListItemAdapter myThis = this;

        public AccountLockUserListItemAdapter(Context context, int textViewResourceId, List<MyLockUser> objects) {
            super(context, textViewResourceId, objects);
            this.cameraRecordList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Recycled rows are reused, and both click listeners below are replaced on every call
            // so they refer to the user at the current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_lock_user_listitem, null);
            }

            final MyLockUser tmpLockUser = cameraRecordList.get(position);

            TextView textUserID = (TextView)convertView.findViewById(R.id.textView163);
            if (tmpLockUser != null && tmpLockUser.myKey != null)
                textUserID.setText(getString(R.string.my_lock_user_password) + " " + String.format("%02d",tmpLockUser.myKey.key_num));
            FrameLayout frameLayoutEdit = (FrameLayout) convertView.findViewById(R.id.frameLayoutEdit);
            frameLayoutEdit.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {

                                                       // Zero is sent for both values when the row has no
                                                       // key.
                                                       int key_num = 0;
                                                       int key_type = 0;
                                                       if (tmpLockUser.myKey != null) {
                                                           key_num = tmpLockUser.myKey.key_num;
                                                           key_type = tmpLockUser.myKey.key_type;
                                                       }
                                                       Intent intent = new Intent(AccountLockUserListActivity.this, AccountLockUserEditActivity.class);
                                                       Bundle bundle=new Bundle();
                                                       bundle.putString("deviceID",deviceID);
                                                       bundle.putLong("moduleID",moduleID);
                                                       bundle.putString("account",account);
                                                       bundle.putString("password",password);
                                                       bundle.putInt("keyIndex",key_num);
                                                       bundle.putInt("keyType",key_type);
                                                       intent.putExtras(bundle);
                                                       // The edit screen is started without a result
                                                       // request, so this list is not reloaded when that
                                                       // screen returns.
                                                       startActivity(intent);

                                                   }
                                               }
            );



            FrameLayout frameLayoutDelete = (FrameLayout) convertView.findViewById(R.id.frameLayoutDelete);
            frameLayoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for confirmation before any delete request is made; Cancel only closes
                    // the dialog.
                    Dialog dialogView = new Dialog(AccountLockUserListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                    Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogView.dismiss();
                                                        }
                                                    }
                    );
                    buttonConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();

                            // Confirming runs the delete on a worker thread that reports
                            // MY_MESSAGE_DEL_USER, subject to the same sequence check as a fetch.
                            isProgress = true;
                            setUIToWait(true);
                            Thread workThread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    int key_num = 0;
                                    int key_type = 0;
                                    if (tmpLockUser.myKey != null) {
                                        key_num = tmpLockUser.myKey.key_num;
                                        key_type = tmpLockUser.myKey.key_type;
                                    }
                                    Message msg = new Message();
                                    requestSeq++;
                                    msg.arg2 = requestSeq;
                                    // Deletes by key number and type. The return code goes in
                                    // arg1, and no payload is attached.
                                    int retValue = myLockClient.RequestDeleteKey(deviceID,moduleID,key_num,key_type,"");
                                    msg.what = MY_MESSAGE_DEL_USER;
                                    msg.arg1 = retValue;
                                    handler.sendMessage(msg);
                                }
                            });

                            workThread.start();
                        }
                    });
                    textView.setText(getString(R.string.my_delete)+"?");
                    dialogView.show();


                }
            });

            return convertView;
        }
    }

    /**
     * Only the add request (8888) returning result 999 triggers a reload; any other result,
     * including a cancelled add, leaves the list unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        MyLog("e", "myu", "AccountLockUserList onActivityResult " + requestCode + " " + resultCode);

        if (requestCode == 8888 && resultCode == 999) {

            OnClickRefresh(null);
        }
    }


}
