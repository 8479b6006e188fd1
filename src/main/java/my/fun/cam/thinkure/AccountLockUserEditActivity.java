/*
 * Shows and edits one lock user's settings for a device module: a permission picked from four
 * mutually exclusive check boxes, and a numeric password. Each action shows a progress dialog,
 * runs a blocking ValtaBexApplication.myLockClient call on a new thread, and posts the result code
 * to the main-thread handler, with the request's sequence number in arg2. The handler drops any
 * reply whose number no longer matches the shared counter requestSeq. Pressing Back on the
 * progress dialog increments that counter, which cancels the pending request. onCreate reads the
 * device, module and key from the intent extras, then starts a refresh that loads the current
 * permission into the check boxes.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.util.ArrayList;

/**
 * The activity state is the key identity from the extras plus the four check boxes. Every request
 * and every reply goes through the handler and the static requestSeq counter.
 */
public class AccountLockUserEditActivity extends Activity {
    String account="";
    String password="";
    String deviceID="";
    /**
     * Starts at -1 and is replaced in onCreate by the "moduleID" extra before any request is sent.
     */
    Long moduleID = Long.valueOf(-1);
    /**
     * keyIndex and keyType pick the key on the lock. Both are passed unchanged to every
     * lock-client call.
     */
    int keyIndex = 0;
    int keyType = 0;

    /**
     * The four boxes act as a radio group: each click listener and the refresh result leave
     * exactly one of them checked.
     */
    CheckBox permissionUserPassword = null;
    CheckBox permissionAdmin = null;
    CheckBox permissionDisable = null;
    CheckBox permissionOneTime = null;
    /**
     * Static, so it is shared by every instance of this activity. It is true from the start of a
     * request until its reply is handled, and onResume uses it to show the spinner again.
     */
    private static boolean isProgress=false;

    /**
     * Distinct msg.what codes, one per request kind, that the handler switches on. Each worker
     * thread sets one before posting its result.
     */
    static final int MY_MESSAGE_CHANGE_PASSWORD = 883453333;
    static final int MY_MESSAGE_CHANGE_PERMISSION_ONE_TIME = 90454540;
    static final int MY_MESSAGE_CHANGE_PERMISSION_DISABLE = 90454541;
    static final int MY_MESSAGE_CHANGE_PERMISSION_ADMIN = 90454542;
    static final int MY_MESSAGE_CHANGE_PERMISSION_USER_PASSWORD = 90454543;

    static final int MY_MESSAGE_GET_PROPERTY = 893453456;
    /**
     * Holds the spinner dialog currently shown, if any. setUIToWait dismisses it before creating a
     * new one, so only one is ever left on screen.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Static counter shared by all requests. Each worker increments it and stamps the new value
     * into msg.arg2. A later request or a Back-key cancel moves it on, so an older reply no longer
     * matches.
     */
    static int requestSeq = 0;
    /**
     * Built with the no-argument Handler constructor on the thread that creates the activity, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("mlog", "myu", "AccountLockUserEdit handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj+" "+requestSeq);
            ValtaBexApplication.MyLog("e", "myu", "AccountLockUserEdit handleMessage isFinishing" + isFinishing());
            // A reply that arrives after the screen started closing does nothing, so no dialog is
            // shown on a dying activity.
            if (isFinishing())
                return;

            // Ignore replies to requests that were superseded or cancelled
            if (msg.arg2 != requestSeq)
                return;

            // Example: requestSeq is 5 and the admin box is clicked. The worker sets it to 6 and
            // posts arg2 = 6. If Back is pressed first, requestSeq becomes 7, and the reply with
            // arg2 = 6 is dropped above.
            switch (msg.what) {
                case MY_MESSAGE_GET_PROPERTY: {
                    // Clear the busy flag and the spinner before branching, so they go away on
                    // success and on failure alike.
                    isProgress = false;
                    setUIToWait(false);
                    if (msg.arg1 == 0) {
                        @SuppressWarnings("unchecked")
                        ArrayList<MyLockClient.MyUserProperty> tmpList = (ArrayList<MyLockClient.MyUserProperty>) msg.obj;
                        // The refresh passes its list even when the call fails. Only the first
                        // entry is read, and an empty or null list leaves the boxes as they were.
                        if (tmpList != null && tmpList.size() > 0) {
                            MyLockClient.MyUserProperty tmpProperty = tmpList.get(0);
                            int keyProperty = tmpProperty.key_property;
                            // Clear all four boxes first, so the branch below leaves exactly one
                            // checked.
                            permissionUserPassword.setChecked(false);
                            permissionAdmin.setChecked(false);
                            permissionDisable.setChecked(false);
                            permissionOneTime.setChecked(false);
                            // These values match the ones the click listeners send: 3 is admin,
                            // 0xFE (254) is one-time, and 4 is disable. Any other value, including
                            // the 0 sent by the user/password box, checks the user/password box.
                            if (keyProperty == 3) {
                                permissionAdmin.setChecked(true);
                            } else if (keyProperty == 0xFE) {
                                permissionOneTime.setChecked(true);
                            } else if (keyProperty == 4) {
                                permissionDisable.setChecked(true);
                            } else  {
                                permissionUserPassword.setChecked(true);
                            }
                        }
                    } else {
                        // Failure dialog: a full-screen, translucent dialog that cannot be
                        // cancelled, so only its button closes it. It shows ERROR_CODE.CodeMessage
                        // for the nonzero result code.
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                case MY_MESSAGE_CHANGE_PASSWORD: {
                    isProgress = false;
                    setUIToWait(false);
                    // Zero means success and shows nothing more. Any other code opens the error
                    // dialog.
                    if (msg.arg1 != 0) {
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                // Handled like the password reply. On failure the check box set by the click stays
                // as clicked; OnClickRefresh reloads the stored value.
                case MY_MESSAGE_CHANGE_PERMISSION_USER_PASSWORD: {
                    isProgress = false;
                    setUIToWait(false);
                    if (msg.arg1 != 0) {
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                // Same handling as the other permission replies: clear the spinner, and show the
                // error text only for a nonzero code.
                case MY_MESSAGE_CHANGE_PERMISSION_ADMIN: {
                    isProgress = false;
                    setUIToWait(false);
                    if (msg.arg1 != 0) {
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                // Same handling as the other permission replies: clear the spinner, and show the
                // error text only for a nonzero code.
                case MY_MESSAGE_CHANGE_PERMISSION_DISABLE: {
                    isProgress = false;
                    setUIToWait(false);
                    if (msg.arg1 != 0) {
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                // Same handling as the other permission replies: clear the spinner, and show the
                // error text only for a nonzero code.
                case MY_MESSAGE_CHANGE_PERMISSION_ONE_TIME: {
                    isProgress = false;
                    setUIToWait(false);
                    if (msg.arg1 != 0) {
                        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        });
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                }
                break;
                // Any what code not listed above is ignored.
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity closes before any
        // UI is built. The next launch then proceeds normally.
        if (SystemParameterUtil.getSendLog(getApplicationContext())==1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }
        // Android requires window features to be requested before setContentView; the order below
        // relies on that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.account_lock_user_edit);
        // The intent must carry extras, since bundle is used without a null check. Missing keys
        // give the Bundle defaults: null strings and 0 numbers.
        Bundle bundle = getIntent().getExtras();
        account = bundle.getString("account");
        password = bundle.getString("password");
        deviceID = bundle.getString("deviceID");
        moduleID = bundle.getLong("moduleID");
        keyIndex = bundle.getInt("keyIndex");
        keyType = bundle.getInt("keyType");


        // Ties each permission box to its layout view. The listeners and the handler below use
        // these fields.
        permissionUserPassword=(CheckBox)findViewById(R.id.checkBox7);
        permissionAdmin=(CheckBox)findViewById(R.id.checkBox4);
        permissionDisable=(CheckBox)findViewById(R.id.checkBox5);
        permissionOneTime=(CheckBox)findViewById(R.id.checkBox6);

        permissionUserPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check this box and clear the others at once, before the lock confirms. On
                // failure the box is left as clicked.
                permissionUserPassword.setChecked(true);
                permissionAdmin.setChecked(false);
                permissionDisable.setChecked(false);
                permissionOneTime.setChecked(false);
                // Set the busy flag before the thread starts, so a pause and resume while the call
                // is running shows the spinner again.
                isProgress=true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        // The increment happens on the worker thread, just before the blocking
                        // call, and makes this request the one the handler will accept.
                        requestSeq++;
                        msg.arg2 = requestSeq;
                         // Sends property value 0. The refresh mapping shows any value other than
                         // 3, 4 or 0xFE as this user/password box.
                         int retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, keyIndex, keyType, 0);
                        msg.what = MY_MESSAGE_CHANGE_PERMISSION_USER_PASSWORD;
                        msg.arg1 = retValue;
                        AccountLockUserEditActivity.this.handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });
        permissionAdmin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionUserPassword.setChecked(false);
                permissionAdmin.setChecked(true);
                permissionDisable.setChecked(false);
                permissionOneTime.setChecked(false);
                isProgress=true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();

                        requestSeq++;
                        msg.arg2 = requestSeq;
                         // Sends property value 3, which the refresh maps back to the admin box.
                         int retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, keyIndex, keyType, 3);
                        msg.what = MY_MESSAGE_CHANGE_PERMISSION_ADMIN;
                        msg.arg1 = retValue;
                        AccountLockUserEditActivity.this.handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });
        permissionDisable.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionUserPassword.setChecked(false);
                permissionAdmin.setChecked(false);
                permissionDisable.setChecked(true);
                permissionOneTime.setChecked(false);
                isProgress=true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();

                        requestSeq++;
                        msg.arg2 = requestSeq;
                         // Sends property value 4, which the refresh maps back to the disable box.
                         int retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, keyIndex, keyType, 4);
                        msg.what = MY_MESSAGE_CHANGE_PERMISSION_DISABLE;
                        msg.arg1 = retValue;
                        AccountLockUserEditActivity.this.handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });
        permissionOneTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                permissionUserPassword.setChecked(false);
                permissionAdmin.setChecked(false);
                permissionDisable.setChecked(false);
                permissionOneTime.setChecked(true);
                isProgress=true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run() {
                        Message msg = new Message();

                        requestSeq++;
                        msg.arg2 = requestSeq;
                         // Sends property value 254, the same value as the 0xFE that the refresh
                         // maps to the one-time box.
                         int retValue = ValtaBexApplication.myLockClient.RequestSetLockUserProperty(deviceID, moduleID, keyIndex, keyType, 254);
                        msg.what = MY_MESSAGE_CHANGE_PERMISSION_ONE_TIME;
                        msg.arg1 = retValue;
                        AccountLockUserEditActivity.this.handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });
        // Load the current permission as soon as the screen is built. The View argument is not
        // used, so null is passed.
        OnClickRefresh(null);
    }
    /**
     * true shows a bare spinner dialog that Back can cancel; false only dismisses the current one.
     * Callers keep isProgress in step themselves.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait+" "+progressDialog);
        if (wait) {
            // Remove any spinner still showing, so repeated calls do not stack dialogs.
            if (progressDialog != null)
                progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(AccountLockUserEditActivity.this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar tmpProgressBar = new ProgressBar(AccountLockUserEditActivity.this);
            tmpLayout.addView(tmpProgressBar);
            // Shown with no title or message, then its content is replaced by a layout that holds
            // only the ProgressBar.
            progressDialog = ProgressDialog.show(AccountLockUserEditActivity.this, null, null);
                progressDialog.setContentView(tmpLayout);

                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent msg) {
                        // Requiring a repeat count of 0 means a held Back key cancels once, not
                        // once per repeat.
                        if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0) {
                            ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
                            // Moving the counter past the pending request's number makes the
                            // handler ignore its reply; the worker thread itself keeps running.
                            requestSeq+=1;
                            progressDialog.dismiss();
                            return true;
                        }
                        return false; // Event will be propagated!
                    }
                });
        } else {
            // Turn off the progress dialog
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }
    /**
     * The spinner is dismissed while paused, and isProgress is left unchanged so onResume can show
     * it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }
    @Override
    public void onResume() {

        super.onResume();
        // If a request was still pending when the activity paused, show the spinner again.
        if(isProgress) {
            setUIToWait(true);
        }
    }
    /**
     * Closes the screen. Replies still pending are then skipped by the handler's isFinishing
     * check.
     */
    public void OnClickBack(View view) {
        finish();
    }
    /**
     * Opens the two-field dialog layout with its second field hidden, and sends the new key only
     * if the entry passes validation.
     */
    public void OnClickChangePassword(View view) {
        final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_two_edittext_v2);
        dialogView.setCancelable(false);
        TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
        final EditText editPassword = (EditText)dialogView.findViewById(R.id.editText1);
        final EditText editPasswordConfirm = (EditText)dialogView.findViewById(R.id.editText2);
        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
        TextView textView1735 = (TextView)dialogView.findViewById(R.id.textView1735);
        textView1735.setText(R.string.my_lock_input_password);
        TextView textView173 = (TextView)dialogView.findViewById(R.id.textView173);
        // Hide the confirm label and field, so only one password entry is asked for.
        textView173.setVisibility(View.GONE);
        editPasswordConfirm.setVisibility(View.GONE);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordKey = editPassword.getText().toString();
                // Accepts 6 to 12 characters, digits only. For example, "1234567" passes, while
                // "12345" (too short) and "12a456" (not all digits) fail. The length bound also
                // rejects an empty entry.
                if(passwordKey.length()>=6 && passwordKey.length()<=12 && TextUtils.isDigitsOnly(passwordKey)) {

                    // The entry dialog closes only on valid input; the error branch leaves it open
                    // for another try.
                    dialogView.dismiss();
                    isProgress=true;
                    setUIToWait(true);
                    Thread workThread = new Thread(new Runnable() {
                        public void run() {
                            Message msg = new Message();
                            requestSeq++;
                            msg.arg2 = requestSeq;
                             // The key sent is the field's text, which has just passed the check
                             // above. The reply comes back as MY_MESSAGE_CHANGE_PASSWORD.
                             int retValue = ValtaBexApplication.myLockClient.RequestModifyKey(deviceID, moduleID, keyIndex, keyType, editPassword.getText().toString());
                            msg.what = MY_MESSAGE_CHANGE_PASSWORD;
                            msg.arg1 = retValue;
                            AccountLockUserEditActivity.this.handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
                } else {
                    // This inner dialogView shadows the entry dialog. It shows the wrong-password
                    // message on top of the still open entry dialog.
                    final Dialog dialogView = new Dialog(AccountLockUserEditActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                    });
                    textView.setText(R.string.my_lock_password_wrong);
                    dialogView.show();
                }
            }
        });
        // The title is set after the listeners are attached and just before the dialog is shown.
        textView.setText(R.string.my_lock_change_password);
        dialogView.show();
    }
    /**
     * Loads the stored permission for this key and applies it to the check boxes through
     * MY_MESSAGE_GET_PROPERTY.
     */
    public void OnClickRefresh(View view) {
        isProgress=true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                requestSeq++;
                msg.arg2 = requestSeq;
                // An empty list that the lock client fills. It is sent in msg.obj whatever the
                // result code, and the handler reads it only when arg1 is 0.
                ArrayList<MyLockClient.MyUserProperty> tmpList = new ArrayList<>();
                int retValue = ValtaBexApplication.myLockClient.RequestGetLockUserProperty(deviceID, moduleID, tmpList, keyIndex, keyType);
                msg.what = MY_MESSAGE_GET_PROPERTY;
                msg.arg1 = retValue;
                msg.obj=tmpList;
                AccountLockUserEditActivity.this.handler.sendMessage(msg);
            }
        });
        workThread.start();
    }
}
