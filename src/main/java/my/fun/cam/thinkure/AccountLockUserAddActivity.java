/*
 * Adds a numeric PIN key for one lock user and, for some chosen user types, then sets that user's
 * property on the lock. The device, module and user ids come from the launching intent.
 * OnClickList picks the user type, and OnClickConfirm checks the PIN, shows a wait dialog and runs
 * the lock requests on a worker thread. The worker posts one MY_MESSAGE_ADD_USER message to
 * handler, which drops it unless its arg2 equals requestSeq, then clears the wait state and shows
 * a result dialog. The static isProgress flag lets onResume show the wait dialog again after
 * onPause removed it.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.util.ArrayList;

/**
 * The activity result is 0 by default and becomes 999 only when the user closes the success dialog
 * shown for result code 128.
 */
public class AccountLockUserAddActivity extends Activity {

    //readonly static
    static final int MY_MESSAGE_ADD_USER = 98430958;

    /**
     * The labels are read once, when the class loads, from the application context.
     * ValtaBexApplication.mContext must already be set at that point, and a later language change
     * does not update them.
     */
    public static final String[] listPermission = new String[]{
            ValtaBexApplication.mContext.getString(R.string.my_lock_user_type_password),
            ValtaBexApplication.mContext.getString(R.string.my_lock_user_type_admin),
            ValtaBexApplication.mContext.getString(R.string.my_lock_user_type_guest),
            ValtaBexApplication.mContext.getString(R.string.my_lock_user_type_ot)};

    //static
    private static boolean isProgress = false;
    /**
     * Ties replies to requests. The worker increments it and stamps the new value in arg2, and
     * Back on the wait dialog increments it again, so a reply still in flight no longer matches
     * and is dropped. It and isProgress are static, so they are shared by every instance of this
     * activity and outlive any one of them.
     */
    static int requestSeq = 0;

    /**
     * Shows the label of the chosen user type; the index of that label is kept in userType.
     */
    EditText editText = null;
    String account = "";
    String password = "";
    String deviceID = "";
    /**
     * moduleID and userIDAdd hold -1 only until onCreate overwrites them from the intent extras.
     */
    Long moduleID = -1L;
    int userIDAdd = -1;
    /**
     * An index into listPermission. The default 0 selects the first label, and for that index the
     * worker sends no property request.
     */
    int userType = 0;

    EditText editPassword = null;
    EditText editPasswordConfirm = null;
    /**
     * At most one wait dialog is kept here; setUIToWait dismisses the old one before it creates
     * another.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on that
     * thread and may touch views while the worker blocks.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("mlog", "myu", "AccountLockDetail handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj + " " + requestSeq);

            ValtaBexApplication.MyLog("e", "myu", "AccountLockDetail handleMessage isFinishing" + isFinishing());
            // A reply is handled only if the activity is not finishing and the reply carries the
            // current sequence; otherwise it is dropped and the wait dialog stays as it is.
            if ((isFinishing() == false) && (msg.arg2 == requestSeq)) {
                switch (msg.what) {
                    case MY_MESSAGE_ADD_USER: {
                        // The flag is cleared when a reply matches the current sequence, or by
                        // Back on the wait dialog.
                        isProgress = false;
                        setUIToWait(false);

                        // arg1 is the return value of the last request the worker made. That is
                        // RequestAddKey, or RequestSetLockUserProperty when the key was added with
                        // code 128 and userType is 1 to 3, so a failing property request lands in
                        // the else branch.
                        if (msg.arg1 == 0) {
                            ArrayList<MyLockClient.MyResultAddKey> tmpResultList =
                                    (ArrayList<MyLockClient.MyResultAddKey>) msg.obj;
                            // Only the first result entry is read. If arg1 is 0 and the list is
                            // empty, no dialog is shown and only the wait state is cleared.
                            if (tmpResultList != null && tmpResultList.size() > 0) {
                                // Code 128 is the only result that leads to the success text and
                                // closes the activity.
                                if (tmpResultList.get(0).lock_result == 128) {
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);

                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                            // The result is set before finish so that the caller
                                            // receives 999.
                                            setResult(999);
                                            finish();
                                        }
                                    });

                                    textView.setText(R.string.my_lock_add_user_ok);
                                    dialogView.show();
                                } else if (tmpResultList.get(0).lock_result == 142) {
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                    });

                                    textView.setText(R.string.my_lock_error_142);
                                    dialogView.show();
                                } else if (tmpResultList.get(0).lock_result == 141) {
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                    });

                                    textView.setText(R.string.my_lock_error_141);
                                    dialogView.show();
                                } else if (tmpResultList.get(0).lock_result == 131) {
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                    });

                                    textView.setText(R.string.my_lock_error_131);
                                    dialogView.show();
                                } else if (tmpResultList.get(0).lock_result == 134) {
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                    });

                                    textView.setText(R.string.my_lock_error_134);
                                    dialogView.show();
                                } else {
                                    // Any other code shows the failure text with the raw code
                                    // appended; for example, code 150 gives that text followed by
                                    // "150".
                                    final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                    });

                                    textView.setText(getString(R.string.my_lock_add_fail) + tmpResultList.get(0).lock_result);
                                    dialogView.show();
                                }
                            }
                        } else {
                            // A nonzero return value is turned into text by
                            // ERROR_CODE.CodeMessage; the "" + guards the text against a null
                            // lookup result.
                            final Dialog dialogView = new Dialog(AccountLockUserAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                            });

                            textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                            dialogView.show();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));

        // When the stored send-log flag is 1, the flag is reset to 0 and the activity finishes at
        // once, with no layout and no view fields set.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.account_lock_user_add);
            // Sets the default result, so leaving through Back or OnClickBack reports 0.
            setResult(0);

            // The extras must be present. For a missing key, Bundle.getLong and getInt return 0,
            // not the -1 defaults of the fields.
            Bundle extras = getIntent().getExtras();
            account = extras.getString("account");
            password = extras.getString("password");
            deviceID = extras.getString("deviceID");
            moduleID = extras.getLong("moduleID");
            userIDAdd = extras.getInt("userIDAdd");

            // editText1 shows the type label, editText15 holds the PIN, and editText14 holds its
            // confirmation.
            editText = (EditText) findViewById(R.id.editText1);

            editPassword = (EditText) findViewById(R.id.editText15);
            editPasswordConfirm = (EditText) findViewById(R.id.editText14);
        }
    }

    /**
     * With true it shows a modal spinner dialog whose Back key cancels the wait. With false it
     * only dismisses the current dialog.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait) {
            // Dismissing first keeps repeated calls, such as from onResume, from stacking dialogs.
            if (progressDialog != null)
                progressDialog.dismiss();

            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar bar = new ProgressBar(this);
            tmpLayout.addView(bar);
            // Shown with no title or message, then its content is replaced by the bare spinner
            // layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    // Only the first Back press acts, and repeats are ignored. Cancelling does not
                    // stop the worker: its request still runs, but the bumped requestSeq makes
                    // handler drop its reply.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        requestSeq++;
                        isProgress = false;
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

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the dialog while paused but leaves isProgress set, so the wait can be restored.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // isProgress is still true while a request is pending and not cancelled, so the spinner
        // comes back after the activity returns to the foreground.
        if (isProgress) {
            setUIToWait(true);
        }
    }

    public void OnClickBack(View view) {
        this.finish();
    }

    public void OnClickConfirm(View view) {
        Thread workThread;
        // Read on the main thread and captured by the worker, so edits made after the click do not
        // change the PIN that is sent.
        String passwordKey = editPassword.getText().toString();

        // The PIN must be 6 to 12 characters long and digits only. For example, "12345" and
        // "1234567890123" are rejected, and "123456" is accepted. An empty field is rejected
        // because of the length check. A confirmation, once typed, must equal the PIN.
        if (passwordKey.length() < 6 || passwordKey.length() > 12 || !TextUtils.isDigitsOnly(passwordKey)
                || (editPasswordConfirm.length() > 0 && !passwordKey.equals(editPasswordConfirm.getText().toString()))) {
            // The same message dialog is used for every rule the PIN breaks; the user stays on the
            // screen to correct it.
            final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
            });

            textView.setText(R.string.my_lock_password_wrong);
            dialogView.show();
        } else {
            // The flag is set before the thread starts, so a pause and resume in between still
            // shows the wait dialog.
            isProgress = true;
            setUIToWait(true);
            workThread = new Thread((new Runnable() {

                @Override
                public void run() {
                    Message msg = new Message();
                    // The sequence is taken inside the worker, and the reply carries the value it
                    // had at this point.
                    requestSeq++;

                    msg.arg2 = requestSeq;
                    // userIDAdd is copied once, so the add request and the property request use
                    // the same id.
                    int userIDAddTmp = userIDAdd;
                    ArrayList<MyLockClient.MyResultAddKey> tmpResultList = new ArrayList<>();
                    // Sends the PIN as key type 1 and fills tmpResultList with the lock's replies;
                    // the return value is 0 on success.
                    int retValue = ValtaBexApplication.myLockClient.RequestAddKey(deviceID, moduleID, userIDAddTmp, 1, passwordKey, tmpResultList);
                    try {
                        // Always waits ten seconds after the add request, whatever its outcome,
                        // before any property request and before the reply is posted; the spinner
                        // stays up all that time.
                        Thread.sleep(10000);
                    } catch (Exception e) {
                    }

                    // A property is set only when the add request returned 0 and its first result
                    // is code 128.
                    if (retValue == 0 && tmpResultList.size() > 0
                            && tmpResultList.get(0).lock_result == 128) {
                        // Maps the type index to a property value: 1 gives 3, 2 gives 4 and 3
                        // gives 254. userType is read when the worker reaches here, so a selection
                        // made during the wait counts.
                        if (userType == 1) {
                            retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, userIDAddTmp, 1, 3);
                        } else if (userType == 2) {
                            retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, userIDAddTmp, 1, 4);
                        } else if (userType == 3) {
                            retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, userIDAddTmp, 1, 254);
                        }
                    }

                    msg.what = MY_MESSAGE_ADD_USER;
                    // Holds the return value of the last request made, which may be the property
                    // request rather than the add request.
                    msg.arg1 = retValue;
                    msg.obj = tmpResultList;

                    // Hands the reply to the main thread, where handleMessage checks its sequence
                    // before using it.
                    handler.sendMessage(msg);
                }
            }));
            workThread.start();
        }
    }

    /**
     * Lists the user types in listPermission order, so the tapped index matches the index the
     * worker maps to a property value.
     */
    public void OnClickList(View view) {
        new AlertDialog.Builder(AccountLockUserAddActivity.this)
                .setTitle("")
                .setIcon(R.drawable.ic_launcher)
                .setItems(listPermission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValtaBexApplication.MyLog("i", "myu", "i" + which);
                        editText.setText(listPermission[which]);
                        // Only the index is stored, and the label in editText is just for display.
                        userType = which;
                    }
                })
                .show();

    }
}
