/*
 * Lets the user view, add and delete the "socket_trigger" linkage rules stored on a camera for one
 * accessory. All rules live on the server as one JSON string. OnClickGetList fetches it on a
 * worker thread, and the handler parses it into listSensorActionAll (every rule) and
 * listSensorAction (this sensor's rules, shown through the adapter). Adding or deleting edits
 * listSensorActionAll, turns it back into JSON, sends it with RequestSetSensorAction, and reloads
 * the list on success. Each request increments the static requestSeq and tags its reply with it,
 * so the handler drops replies that are no longer current. isProgress records a pending request so
 * the spinner can be restored after a pause.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.SensorAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry extras with cameraID, account, password, sensorID, channel
 * and category; onCreate reads them all through getExtras without a null check.
 */
public class AccountAccessoryLinkageListActivity extends Activity {

    /**
     * One linkage rule, matching one JSON element: sensorID is "s" (the owning sensor),
     * sensorTriggeringID is "i", action is "o" (an index into actionListSocket) and delay is "d"
     * (the number from the chosen listDelay label).
     */
    public class MySensorAction {
        public int action;
        public int delay;
        public long sensorID;
        public long sensorTriggeringID;
    }

    /**
     * Read by the adapter to build the device-name prefix of each row's first line; when it is
     * null, rows get no prefix.
     */
    public static RFModuleCustomInfo customInfo = null;

    /**
     * The two "what" codes have distinct values so the handler's switch can tell a set reply from
     * a get reply.
     */
    final int MY_MESSAGE_SET_SENSOR_ACTION = 94856045;
    final int MY_MESSAGE_GET_SENSOR_ACTION = 89943453;
    String cameraID = "";
    String account = "";
    String password = "";
    /**
     * Filters which loaded rules are displayed, becomes the owner of newly added rules, and is the
     * sensor ID sent with every set request.
     */
    Long sensorID = -1L;
    Integer channelID = -1;
    /**
     * Of all categories, only 31 is checked here, to pick the LED wording of the missing-action
     * warning.
     */
    Integer categoty = -1;
    /**
     * The array index is the stored action code, 0 for the off label and 1 for the on label, and
     * the adapter indexes this array by each rule's action. It is filled during field
     * initialisation from ValtaBexApplication.mContext, so that context must exist before the
     * activity is constructed.
     */
    private String[] actionListSocket = {
            ValtaBexApplication.mContext.getString(R.string.my_socket_off_s),
            ValtaBexApplication.mContext.getString(R.string.my_socket_on_s)
    };
    /**
     * The picker shows these labels, and the digits of the chosen label become the rule's delay.
     */
    private String[] listDelay = {"0s", "10s", "20s", "30s", "60s"};
    /**
     * Rules whose sensorID equals this screen's sensorID; this is the adapter's backing list.
     */
    ArrayList<MySensorAction> listSensorAction = new ArrayList<MySensorAction>();
    /**
     * Every rule on the camera, including other sensors' rules. It is sent back in full on each
     * set, so rules for other sensors are preserved.
     */
    ArrayList<MySensorAction> listSensorActionAll = new ArrayList<MySensorAction>();
    private ProgressDialog progressDialog = null;
    /**
     * Created without a Looper on the thread that builds the activity, so replies are handled on
     * the UI thread. Message layout: what is the request kind, arg1 the client's result code, arg2
     * the request sequence number, and obj the payload.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
            ValtaBexApplication.MyLog("e", "myu", "account camera info handleMessage isFinishing" + isFinishing());
            // Replies that arrive while the activity is finishing are ignored, so no dialog is
            // shown over a closing screen.
            if (isFinishing() == false) {
                // Session errors send the user back to the login screen
                if (msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134 || msg.arg1 == -146 || msg.arg1 == -113 || msg.arg1 == -114 || msg.arg1 == -1113 || msg.arg1 == -1114) {
                    // Clears isProgress before hiding the spinner, so onResume does not show it
                    // again under the login dialog.
                    isProgress = false;
                    setUIToWait(false);

                    final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);


                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                            Intent intent = new Intent(AccountAccessoryLinkageListActivity.this, AccountLoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this screen from the back
                            // stack, so Back cannot return to it after logging in again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });


                    String tmpMessage = getString(R.string.my_error_146);
                    textMessage.setText(tmpMessage);
                    dialogView.show();
                } else if (msg.arg2 == requestSeq) {
                    switch (msg.what) {
                        case MY_MESSAGE_GET_SENSOR_ACTION:
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                @SuppressWarnings("unchecked")
                                ArrayList<SensorAction> sensorActions = (ArrayList<SensorAction>) msg.obj;
                                // If the result list is empty, both lists stay empty
                                // (OnClickGetList cleared them) and an empty adapter is still
                                // bound below.
                                if (sensorActions.size() > 0) {
                                    ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_SENSOR_ACTION ret" + sensorActions.get(0).getAction());

                                    // Only the first SensorAction's action string is read; it
                                    // carries the whole JSON document for the camera.
                                    String JsonResult = sensorActions.get(0).getAction();

                                    JSONObject jsonObject;
                                    try {
                                        jsonObject = new JSONObject(JsonResult);
                                        // Expected shape:
                                        // {"socket_trigger":[{"s":5,"i":7,"o":1,"d":10}]} gives
                                        // one rule with sensorID 5, sensorTriggeringID 7, action 1
                                        // (the on label) and delay 10.
                                        JSONArray log_list = jsonObject.getJSONArray("socket_trigger");
                                        for (int i = 0; i < log_list.length(); i++) {
                                            MySensorAction tmpAction = new MySensorAction();
                                            JSONObject tmp = log_list.getJSONObject(i);
                                            // The values are read with getInt and widened to long,
                                            // so IDs must fit in an int in the stored JSON.
                                            tmpAction.sensorID = tmp.getInt("s");
                                            tmpAction.sensorTriggeringID = tmp.getInt("i");
                                            tmpAction.action = tmp.getInt("o");
                                            tmpAction.delay = tmp.getInt("d");
                                            // A rule is displayed only if it belongs to this
                                            // sensor, but every rule goes into listSensorActionAll
                                            // so it can be resent unchanged.
                                            if (tmpAction.sensorID == sensorID) {
                                                listSensorAction.add(tmpAction);
                                            }
                                            listSensorActionAll.add(tmpAction);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A fresh adapter is bound on every successful load, replacing the
                                // static adapter field.
                                adapter = new AccountAccessoryActionListItemAdapter(AccountAccessoryLinkageListActivity.this, R.layout.account_accessory_action_listitem, listSensorAction);
                                ListView listView = (ListView) findViewById(R.id.listView1);
                                listView.setAdapter(adapter);
                            } else {
                                // When loading fails, the error dialog's button finishes the
                                // activity instead of leaving an empty list.
                                final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                                buttonCancel.setOnClickListener(new Button.OnClickListener() {
                                    @Override

                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                        finish();
                                    }
                                });

                                String tmpMessage = "" + ERROR_CODE.CodeMessage(msg.arg1);
                                textMessage.setText(tmpMessage);
                                dialogView.show();
                            }
                            break;
                        case MY_MESSAGE_SET_SENSOR_ACTION:
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                // After a successful set, the lists are reloaded from the server,
                                // so the display shows the stored rules rather than the local
                                // edits.
                                OnClickGetList(null);
                            } else {
                                // When a set fails, the dialog only closes, and the screen stays
                                // as it is.
                                final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);


                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                                buttonCancel.setOnClickListener(new Button.OnClickListener() {
                                    @Override

                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                String tmpMessage = "" + ERROR_CODE.CodeMessage(msg.arg1);
                                textMessage.setText(tmpMessage);
                                dialogView.show();
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * Shows a spinner-only progress dialog when wait is true and hides it when false. Callers pair
     * it with isProgress, which decides whether onResume shows the spinner again.
     */
    private void setUIToWait(boolean wait) {

        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);

        if (wait) {
            // The previous dialog is dismissed first, so only one progress dialog is referenced at
            // a time.
            if (progressDialog != null)
                progressDialog.dismiss();

            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar pBar = new ProgressBar(this);

            tmpLayout.addView(pBar);
            // Shown with a null title and message, then its content is replaced by a bare
            // ProgressBar inside a vertical layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back cancels the pending request by invalidating its sequence number
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        // Incrementing requestSeq makes the pending reply's arg2 stale, so the
                        // handler drops it when it arrives; the worker thread itself keeps
                        // running.
                        requestSeq++;
                        progressDialog.dismiss();
                        return true;
                    } else {
                        // Other keys, and repeated Back events, are returned unhandled so default
                        // dialog handling applies.
                        return false;
                    }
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
        // Only hides the spinner; isProgress keeps its value.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, if a get is still running when the user leaves and returns, isProgress is
        // still true and the spinner is shown again until the handler clears it.
        if (isProgress) {
            setUIToWait(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity finishes without
        // setting a layout or starting a request.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.account_accessory_linkage_list);

            Bundle b = getIntent().getExtras();
            cameraID = b.getString("cameraID");
            account = b.getString("account");
            password = b.getString("password");
            sensorID = b.getLong("sensorID");
            channelID = b.getInt("channel");
            categoty = b.getInt("category");
            // The rules load as soon as the screen is created; the null argument stands for the
            // view that layout click handlers receive.
            OnClickGetList(null);
        }

    }

    /**
     * Opens the add-rule dialog. Three buttons open pickers that fill the trigger, action and
     * delay text fields and store the choices in selectedSensor, selectedAction and selectedDelay.
     * Confirm validates the fields and then sends the updated rule set.
     */
    public void OnClickAddEvent(View view) {
        ValtaBexApplication.MyLog("e", "myu", "OnClickAddEvent");
        final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_sensor_add);
        dialogView.setCancelable(false);
        TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

        buttonCancel.setOnClickListener(new Button.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialogView.dismiss();
            }
        });

        buttonConfirm.setOnClickListener(new Button.OnClickListener() {
            @Override

            public void onClick(View v) {
                EditText textEvent = (EditText) dialogView.findViewById(R.id.editText1);
                EditText textAction = (EditText) dialogView.findViewById(R.id.editText2);
                EditText textDelay = (EditText) dialogView.findViewById(R.id.editText3);
                // Validation checks the text of the three fields, not the selected* fields; each
                // empty field gets its own warning, checked in trigger, action, delay order.
                if (textEvent.getText().toString().length() == 0) {
                    // This local dialogView hides the add dialog inside this branch. The add
                    // dialog stays open behind the warning so the user can finish choosing.
                    final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });

                    String tmpMessage = getString(R.string.my_event_select_1);
                    textMessage.setText(tmpMessage);
                    dialogView.show();
                } else if (textAction.getText().toString().length() == 0) {
                    final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    String tmpMessage = getString(R.string.my_event_select_2);
                    // Category 31 gets the LED wording of the missing-action warning; every other
                    // category gets the default text.
                    if (categoty == 31) {
                        tmpMessage = getString(R.string.my_event_select_2_led);
                    }
                    textMessage.setText(tmpMessage);
                    dialogView.show();
                } else if (textDelay.getText().toString().length() == 0) {
                    final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });

                    String tmpMessage = getString(R.string.my_event_select_3);
                    textMessage.setText(tmpMessage);
                    dialogView.show();
                } else {
                    // The add dialog is closed before the request starts, so the spinner is not
                    // shown on top of it.
                    dialogView.dismiss();
                    // The new rule is built only when sourceSensorType is 6, its initial value. It
                    // is owned by this screen's sensorID and uses the three picker selections.
                    if (sourceSensorType == 6) {
                        MySensorAction tmpAction = new MySensorAction();
                        tmpAction.action = selectedAction;
                        tmpAction.sensorID = sensorID;
                        tmpAction.sensorTriggeringID = selectedSensor;
                        tmpAction.delay = selectedDelay;
                        // The rule is appended only to listSensorActionAll, because the whole list
                        // is what gets sent. The displayed list is rebuilt by the reload after a
                        // successful set.
                        listSensorActionAll.add(tmpAction);
                    }

                    // isProgress is set before the spinner appears, so a pause and resume during
                    // the request shows the spinner again.
                    isProgress = true;
                    setUIToWait(true);
                    Thread tmpThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            int retValue = 0;
                            // The sequence number is incremented on the worker thread. The value
                            // captured in arg2 is what the handler compares with requestSeq.
                            requestSeq++;
                            msg.arg2 = requestSeq;
                            String tmpAction = "";
                            // The JSON is built by string concatenation, with commas between
                            // elements only. For example, two rules give
                            // {"socket_trigger":[{...},{...}]}. If the list is empty, an empty
                            // string is sent instead of a JSON object.
                            if (listSensorActionAll.size() > 0) {
                                tmpAction = tmpAction + "{\"socket_trigger\":[";
                                for (int i = 0; i < listSensorActionAll.size(); i++) {
                                    tmpAction = tmpAction + "{";
                                    tmpAction = tmpAction + "\"s\":" + listSensorActionAll.get(i).sensorID + ",";
                                    tmpAction = tmpAction + "\"i\":" + listSensorActionAll.get(i).sensorTriggeringID + ",";
                                    tmpAction = tmpAction + "\"o\":" + listSensorActionAll.get(i).action + ",";
                                    tmpAction = tmpAction + "\"d\":" + listSensorActionAll.get(i).delay;
                                    tmpAction = tmpAction + "}";
                                    if (i != listSensorActionAll.size() - 1) {
                                        tmpAction = tmpAction + ",";
                                    }
                                }
                                tmpAction = tmpAction + "]}";
                            }


                            // Every call on mCamCtrlClient in this file is preceded by
                            // CheckmCamCtrlClient with the same account and password.
                            ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, sensorID, tmpAction);

                            // Retry after re-login on connection errors
                            while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
                                // Code -1117 skips the login and resends directly. The other two
                                // codes trigger a login, and the set is resent only if the login
                                // returns 0. The loop ends on any other code; for example, set
                                // -1113, then login 0, then set 0 ends with 0. A failing login
                                // code ends the loop and is what the handler receives.
                                if (retValue == -1117) {
                                    retValue = 0;
                                } else {
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                }
                                if (retValue == 0) {
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, sensorID, tmpAction);
                                }
                            }

                            msg.what = MY_MESSAGE_SET_SENSOR_ACTION;
                            msg.arg1 = retValue;
                            // obj is not read by the set branch of the handler; only arg1 matters
                            // there.
                            msg.obj = 0;
                            handler.sendMessage(msg);
                        }
                    });
                    tmpThread.start();
                }
            }
        });

        // Builds the trigger picker from AccountNewMainActivity.moduleListDisplay. A first pass
        // counts the entries to size the arrays, and a second pass fills them, so both passes must
        // apply the same category rules.
        Button button1 = (Button) dialogView.findViewById(R.id.Button01);
        button1.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSensor = new String[0];
                listSensorID = new Long[0];
                // Categories 1 and 3 add one entry each, and category 2 adds two. For example,
                // modules of categories 1, 2, 3 and 5 give Count 4; the category 5 module is
                // skipped.
                int Count = 0;
                for (int i = 0; i < AccountNewMainActivity.moduleListDisplay.size(); i++) {
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 1 || AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 2
                            || AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 3) {
                        Count++;
                        if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 2) {
                            Count++;
                        }
                    }
                }
                listSensor = new String[Count];
                listSensorID = new Long[Count];

                // Count is reused as the write index, so after this loop it ends equal to the size
                // computed above.
                Count = 0;
                for (int i = 0; i < AccountNewMainActivity.moduleListDisplay.size(); i++) {
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 1) {
                        listSensor[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.PIRMotionSensor) + ")";
                        listSensorID[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID();
                        Count++;
                    } else if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 2) {
                        // A door sensor offers two triggers: ID + 2 and ID + 12
                        listSensor[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.DoorSensor1) + ")";
                        // The +2 and +12 offsets must match those in the adapter's getView, which
                        // maps a stored triggering ID back to a module and label.
                        listSensorID[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() + 2L;
                        Count++;
                        if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 2) {
                            listSensor[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.DoorSensor2) + ")";
                            listSensorID[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() + 12L;
                            Count++;
                        }
                    } else if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 3) {
                        listSensor[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.SmokeDetector) + ")";
                        listSensorID[Count] = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID();
                        Count++;
                    }
                }

                // Choosing an entry writes its label into the trigger field and its ID into
                // selectedSensor, at the same index in both parallel arrays.
                new AlertDialog.Builder(AccountAccessoryLinkageListActivity.this)
                        .setTitle("")
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(listSensor, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                ValtaBexApplication.MyLog("i", "myu", "i" + which);
                                EditText textTmp = (EditText) dialogView.findViewById(R.id.editText1);
                                textTmp.setText(listSensor[which]);
                                selectedSensor = listSensorID[which];
                            }
                        })
                        .show();
            }
        });
        Button button2 = (Button) dialogView.findViewById(R.id.Button02);
        button2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action picker lists actionListSocket, so selectedAction becomes the index of
                // the chosen label, which is the stored action code.
                new AlertDialog.Builder(AccountAccessoryLinkageListActivity.this)
                        .setTitle("")
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(actionListSocket, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                ValtaBexApplication.MyLog("i", "myu", "i" + which);
                                EditText textTmp = (EditText) dialogView.findViewById(R.id.editText2);
                                textTmp.setText(actionListSocket[which]);
                                selectedAction = which;
                            }
                        })
                        .show();
            }
        });

        Button button3 = (Button) dialogView.findViewById(R.id.Button03);
        button3.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AccountAccessoryLinkageListActivity.this)
                        .setTitle("")
                        .setIcon(R.drawable.ic_launcher)
                        .setItems(listDelay, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                ValtaBexApplication.MyLog("i", "myu", "i" + which);
                                EditText textTmp = (EditText) dialogView.findViewById(R.id.editText3);
                                textTmp.setText(listDelay[which]);
                                // Strips every non-digit from the label, so "30s" becomes "30" and
                                // selectedDelay becomes 30; "0s" gives 0.
                                selectedDelay = Integer.valueOf(listDelay[which].replaceAll("[^0-9]", ""));
                            }
                        })
                        .show();
            }
        });


        dialogView.show();
    }

    /**
     * Clears both lists before the request, so whatever the outcome, the handler starts from empty
     * lists. It shows the spinner and runs the fetch on a worker thread.
     */
    public void OnClickGetList(View view) {
        listSensorAction.clear();
        listSensorActionAll.clear();
        isProgress = true;
        setUIToWait(true);
        Thread tmpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                int retValue = 0;
                requestSeq++;
                msg.arg2 = requestSeq;

                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                ArrayList<SensorAction> sensorActions = new ArrayList<SensorAction>();
                // Passes sensor ID 0L, not this screen's sensorID. The handler does the per-sensor
                // filtering on the returned JSON.
                retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 0L, sensorActions);

                // Retry after re-login on connection errors
                while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
                    if (retValue == -1117) {
                        retValue = 0;
                    } else {
                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                    }
                    if (retValue == 0) {
                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                        retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 0L, sensorActions);
                    }
                }

                msg.what = MY_MESSAGE_GET_SENSOR_ACTION;
                msg.arg1 = retValue;
                // The list the client filled is handed to the handler, and the worker does not
                // touch it after sending.
                msg.obj = sensorActions;
                handler.sendMessage(msg);
            }
        });
        tmpThread.start();
    }

    public void OnClickBack(View view) {
        finish();
    }

    /**
     * These are static, so they are shared by every instance of this activity. A request from one
     * instance changes the requestSeq that another instance's handler compares against.
     */
    static AccountAccessoryActionListItemAdapter adapter = null;
    private static boolean isProgress = false;
    static int requestSeq = 0;

    /**
     * Renders one linkage rule per row from listSensorAction. Each row has a delete button that
     * removes the matching rule from listSensorActionAll and sends the rest.
     */
    class AccountAccessoryActionListItemAdapter extends ArrayAdapter<MySensorAction> {

        List<MySensorAction> recordList = null;
        AccountAccessoryActionListItemAdapter myThis = this;

        public AccountAccessoryActionListItemAdapter(Context context,
                                                     int textViewResourceId, List<MySensorAction> objects) {
            super(context, textViewResourceId, objects);
            recordList = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Recycled rows are reused, and every text and the delete listener are set again
            // below, so a reused row always reflects its current position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.account_accessory_action_listitem, null);

            final MySensorAction tmpInfo = recordList.get(position);
            TextView textEvent = (TextView) convertView.findViewById(R.id.TextView03);
            TextView textTrigger = (TextView) convertView.findViewById(R.id.TextView01);
            TextView textDelay = (TextView) convertView.findViewById(R.id.textView2);

            TextView textLine1 = (TextView) convertView.findViewById(R.id.textView148);
            TextView textLine2 = (TextView) convertView.findViewById(R.id.textView149);

            String text1Prefix = "";
            // The category number is compared as a string. Several categories share one label, for
            // example 2, 22, 32 and 40 all give the door-sensor text. An unlisted category gives
            // an empty source, so the prefix is just a space and the channel title.
            if (customInfo != null) {
                String sAlarmType = "" + customInfo.getCategory();
                ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);
                String alarmSource = "";
                if (sAlarmType.equals("0")) {
                    alarmSource = "";
                } else if (sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41")) {
                    alarmSource = getText(R.string.PIRMotionSensor).toString();
                } else if (sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40")) {
                    alarmSource = getText(R.string.DoorSensor).toString();
                } else if (sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42")) {
                    alarmSource = getText(R.string.SmokeDetector).toString();
                } else if (sAlarmType.equals("4") || sAlarmType.equals("24") || sAlarmType.equals("48")) {
                    alarmSource = getText(R.string.RCSOSKey).toString();
                } else if (sAlarmType.equals("5") || sAlarmType.equals("43")) {
                    alarmSource = getText(R.string.my_socket).toString();
                } else if (sAlarmType.equals("6") || sAlarmType.equals("49")) {
                    alarmSource = getText(R.string.my_siren).toString();
                } else if (sAlarmType.equals("7") || sAlarmType.equals("50")) {
                    alarmSource = getText(R.string.WaterSensor).toString();
                } else if (sAlarmType.equals("29") || sAlarmType.equals("47")) {
                    alarmSource = getText(R.string.PanicButton).toString();
                } else if (sAlarmType.equals("8")) {
                    alarmSource = getText(R.string.PanicButton).toString();
                } else if (sAlarmType.equals("9")) {
                    alarmSource = getText(R.string.SOSMedicalHelp).toString();
                } else if (sAlarmType.equals("10")) {
                    alarmSource = getText(R.string.HijackAlarm).toString();
                } else if (sAlarmType.equals("11")) {
                    alarmSource = getText(R.string.MotionDetectionAlarm).toString();
                } else if (sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51")) {
                    alarmSource = getText(R.string.Water_Detector).toString();
                } else if (sAlarmType.equals("13")) {
                    alarmSource = getText(R.string.Vibration_Detector).toString();
                } else if (sAlarmType.equals("14")) {
                    alarmSource = getText(R.string.CID_Detector).toString();
                } else if (sAlarmType.equals("15") || sAlarmType.equals("53")) {
                    alarmSource = getText(R.string.TEMP_Detector).toString();
                } else if (sAlarmType.equals("25") || sAlarmType.equals("44")) {
                    alarmSource = getText(R.string.GasDetector).toString();
                } else if (sAlarmType.equals("30") || sAlarmType.equals("52")) {
                    alarmSource = getText(R.string.GlassBrokenSensor).toString();
                } else if (sAlarmType.equals("31") || sAlarmType.equals("45")) {
                    alarmSource = getText(R.string.my_led).toString();
                }
                text1Prefix = alarmSource + " " + customInfo.getChannel_title().trim();
            }

            // The rule's action indexes actionListSocket directly, so only actions 0 and 1 have a
            // label.
            String text1 = text1Prefix + " " + actionListSocket[tmpInfo.action];
            textLine1.setText(text1);

            String tmpEvent = "";

            // Reverse lookup of the triggering ID, using the same categories and +2 and +12
            // offsets as the picker. If several modules match, the last one wins; if none match,
            // tmpEvent stays empty.
            for (int i = 0; i < AccountNewMainActivity.moduleListDisplay.size(); i++) {
                if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 1) {
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() == tmpInfo.sensorTriggeringID) {
                        tmpEvent = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.PIRMotionSensor) + ")";
                    }
                } else if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 2) {
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() + 2L == tmpInfo.sensorTriggeringID) {
                        tmpEvent = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.DoorSensor1) + ")";
                    }
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() + 12L == tmpInfo.sensorTriggeringID) {
                        tmpEvent = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.DoorSensor2) + ")";
                    }
                } else if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getCategory() == 3) {
                    if (AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getID() == tmpInfo.sensorTriggeringID) {
                        tmpEvent = AccountNewMainActivity.moduleListDisplay.get(i).customInfo.getChannel_title() + "(" + getString(R.string.SmokeDetector) + ")";
                    }
                }
            }

            // For a rule with delay 10, this reads as the event label, the first linkage text, "
            // 10 ", then the second linkage text.
            String text2 = tmpEvent + getString(R.string.my_senor_linkage_1) + " " + tmpInfo.delay + " " + getString(R.string.my_senor_linkage_2);
            textLine2.setText(text2);

            textEvent.setText(tmpEvent);
            textTrigger.setText(actionListSocket[tmpInfo.action]);
            textDelay.setText("" + tmpInfo.delay);
            Button buttonDelete = (Button) convertView.findViewById(R.id.button1);
            buttonDelete.setOnClickListener(new Button.OnClickListener() {
                @Override

                public void onClick(View view) {
                    // Asks for confirmation first; only the confirm button changes data.
                    final Dialog dialogView = new Dialog(AccountAccessoryLinkageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                    dialogView.setCancelable(false);
                    TextView textMessage = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });

                    buttonConfirm.setOnClickListener(new Button.OnClickListener() {
                        @Override

                        public void onClick(View v) {
                            dialogView.dismiss();
                            isProgress = true;
                            setUIToWait(true);
                            Thread tmpThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    int retValue = 0;
                                    // As in the other requests, the incremented value tags this
                                    // reply, so a later request or Back makes it stale.
                                    requestSeq++;
                                    msg.arg2 = requestSeq;


                                    // Removes the first rule in listSensorActionAll whose four
                                    // fields all equal this row's rule. The break stops after one
                                    // removal, so of two identical rules only one is deleted, and
                                    // the loop never continues over shifted indices.
                                    for (int i = 0; i < listSensorActionAll.size(); i++) {
                                        ValtaBexApplication.MyLog("e", "myu", " listSensorAction All Check " + i + " " + listSensorActionAll.get(i).sensorID + " " + tmpInfo.sensorID + " " + listSensorActionAll.get(i).sensorTriggeringID + " " + tmpInfo.sensorTriggeringID + " " + listSensorActionAll.get(i).action + " " + tmpInfo.action + " " + listSensorActionAll.get(i).delay + " " + tmpInfo.delay);
                                        if (listSensorActionAll.get(i).sensorID == tmpInfo.sensorID && listSensorActionAll.get(i).sensorTriggeringID == tmpInfo.sensorTriggeringID && listSensorActionAll.get(i).action == tmpInfo.action && listSensorActionAll.get(i).delay == tmpInfo.delay) {
                                            listSensorActionAll.remove(i);
                                            break;
                                        }
                                    }

                                    String tmpAction = "";
                                    {
                                        // Unlike the add path, the wrapper is always written, so
                                        // deleting the last rule sends {"socket_trigger":[]}
                                        // rather than an empty string.
                                        tmpAction = tmpAction + "{\"socket_trigger\":[";
                                        if (listSensorActionAll.size() > 0) {

                                            for (int i = 0; i < listSensorActionAll.size(); i++) {
                                                tmpAction = tmpAction + "{";
                                                tmpAction = tmpAction + "\"s\":" + listSensorActionAll.get(i).sensorID + ",";
                                                tmpAction = tmpAction + "\"i\":" + listSensorActionAll.get(i).sensorTriggeringID + ",";
                                                tmpAction = tmpAction + "\"o\":" + listSensorActionAll.get(i).action + ",";
                                                tmpAction = tmpAction + "\"d\":" + listSensorActionAll.get(i).delay;
                                                tmpAction = tmpAction + "}";
                                                if (i != listSensorActionAll.size() - 1) {
                                                    tmpAction = tmpAction + ",";
                                                }
                                            }


                                        }

                                        tmpAction = tmpAction + "]}";
                                    }

                                    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                    // Sent with this screen's sensorID, while the payload still
                                    // holds the rules of every sensor on the camera.
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, sensorID, tmpAction);

                                    // Retry after re-login on connection errors
                                    while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
                                        if (retValue == -1117) {
                                            retValue = 0;
                                        } else {
                                            ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                            retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                        }
                                        if (retValue == 0) {
                                            ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                            retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, sensorID, tmpAction);
                                        }
                                    }


                                    // The reply uses the set code, so success triggers a reload
                                    // through OnClickGetList just as after an add.
                                    msg.what = MY_MESSAGE_SET_SENSOR_ACTION;
                                    msg.arg1 = retValue;
                                    msg.obj = 0;
                                    handler.sendMessage(msg);
                                }
                            });
                            tmpThread.start();
                        }
                    });

                    String tmpMessage = getString(R.string.my_sensor_linkage_delete) + "?";
                    textMessage.setText(tmpMessage);
                    dialogView.show();
                }
            });
            return convertView;
        }
    }

    /**
     * Parallel arrays for the trigger picker: the label at each index goes into the text field,
     * and the ID at the same index goes into selectedSensor. Both are rebuilt each time the picker
     * opens.
     */
    String[] listSensor = new String[0];
    Long[] listSensorID = new Long[0];
    /**
     * Checked when adding; the new rule is created only while this is 6.
     */
    int sourceSensorType = 6;
    /**
     * These three stay at -1 until their pickers are used, and they keep their last values between
     * add dialogs.
     */
    long selectedSensor = -1;
    int selectedDelay = -1;
    int selectedAction = -1;
}
