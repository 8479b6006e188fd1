/*
 * An Android screen that adds an NB sensor to a chosen gateway ("address") and saves emergency
 * contacts for that gateway. Each network call runs on a new worker thread and posts its result to
 * `handler`. The handler drops stale results, hides the wait spinner and either shows an error
 * dialog or starts the next step. The usual order is: `OnClickAddress` loads and shows the gateway
 * list, and confirming a pick calls `GetContactList`. `OnClickSensorType` sets the model, and
 * `OnClickAdd` validates the IMEI and adds the channel, RF module and scan. Its success triggers
 * the contact upload, and a zero result from that closes the activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.DeviceDiscriptor;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AccountNBAddNew extends Activity {
    /**
     * Labels offered by `OnClickSensorType`, whose handler maps indexes 0 to 4 to fixed model
     * codes, so the order must stay in step with that handler. Because the strings are read from
     * `ValtaBexApplication.mContext` while the class is initialised, that context must already be
     * set when this class is first loaded.
     */
    public final static String[] modelTypeList = {
        	ValtaBexApplication.mContext.getString(R.string.PIRMotionSensor),
        	ValtaBexApplication.mContext.getString(R.string.DoorSensor),
        	ValtaBexApplication.mContext.getString(R.string.SmokeDetector),
        	ValtaBexApplication.mContext.getString(R.string.GasDetector),
        	ValtaBexApplication.mContext.getString(R.string.Water_Detector)};
    /**
     * Static, so it outlives this activity instance. `onResume` reads it to show the spinner again
     * after a pause if a request is still pending.
     */
    private static boolean   isProgress = false;
    /**
     * Shared request counter. Each worker increments it and stamps the new value into `msg.arg2`,
     * and the handler ignores any message whose stamp no longer matches. Cancelling with Back, or
     * any later request, therefore makes earlier pending results be discarded.
     */
    static int requestSeq = 0;

    /**
     * One contact entry (name and phone number) read from the service for the selected gateway.
     * The fields start as empty strings, not null.
     */
    class MyGWContact {
	    public String name = "";
	    public String number = "";

    }
    /**
     * Room-name suggestions listed by `OnClickSensorName`, which copies the picked one into the
     * nickname field. Like `modelTypeList`, they are read from the application context when the
     * instance is created.
     */
    private final String[] cameraTmpName = {
        	ValtaBexApplication.mContext.getString(R.string.Living_room),
        	ValtaBexApplication.mContext.getString(R.string.bedroom),
        	ValtaBexApplication.mContext.getString(R.string.balcony),
        	ValtaBexApplication.mContext.getString(R.string.corridor),
        	ValtaBexApplication.mContext.getString(R.string.Hall)};
    /**
     * RF module description sent by `RequestAddRFModule`. `onCreate` resets its flags,
     * `OnClickSensorType` sets model, category and enable, and `OnClickAdd` sets the ID and
     * channel before sending it.
     */
    RFModuleInfo modulteAdd = new RFModuleInfo();

	/**
	 * Read by `OnClickSensorType` to build a provisional ID. `OnClickAdd` declares its own local
	 * of the same name and sets the module ID itself.
	 */
	String tmpSensorID_hex = "";
    String cameraIDDelete = "";
    int isUnknownType = 0;
    /**
     * Model code chosen in the sensor-type list. `OnClickAdd` refuses to proceed while it is empty
     * and uses it to pick the last hex digit of the sensor ID.
     */
    String modelUnknownType = "";

    /**
     * Arbitrary distinct `what` codes for handler messages, plus one request code for the
     * sub-activity that adds a gateway.
     */
    final int MY_MESSAGE_SET_PHONE_RESULT = 43453453;
    final int MY_MESSAGE_GET_VIRTUAL_GW_LIST = 873495345;
    final int MY_REQUEST_CODE_ADD_VIRTUAL_GW_2 = 34543235;
    final int MY_MESSAGE_GET_PHONE_RESULT = 98902434;
    final int MY_MSG_RELEASE_VGW_2 = 43545545;
    final int MY_MSG_RELEASE_VGW = 43045344;
    final int MY_MESSAGE_ADD_MODULE = 89405345;

    String account = "";
    String password = "";

    /**
     * Gateway ID currently highlighted in the list dialog. It is reset each time the list is
     * rebuilt, so a pick only counts if it is made in the current dialog.
     */
    String selectedVirtualGW = "";
    /**
     * Gateway ID the user confirmed. Every later request (contacts, channel, module, scan) targets
     * this ID, and `OnClickAdd` checks it is non-empty before anything else.
     */
    String selectedVirtualGW_confirm = "";

    TextView textSelectGWName = null;
    TextView textSelectGWAddress = null;
    Dialog dialogViewShowAddress = null;


    EditText editContact1 = null;
    EditText editContact2 = null;
    EditText editPhone1 = null;
    EditText editPhone2 = null;
    /**
     * Contact payload built after a successful module add and uploaded in the
     * `MY_MESSAGE_ADD_MODULE` step. It is empty when all four contact fields are blank.
     */
    String deviceContact = "";

    private ProgressDialog progressDialog = null;

    /**
     * Shows or hides the single modal spinner. Showing always dismisses any previous spinner
     * first, so two are never stacked. Hiding only dismisses; callers clear `isProgress`
     * themselves.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait) {
            // Start Progress Dialog
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The dialog's content is replaced with a bare vertical layout holding a
            // `ProgressBar`, so no title or message is shown.
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            // Back cancels the wait. Bumping `requestSeq` makes the handler drop the result the
            // worker will post later, although the worker thread itself keeps running.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Only the first Back press (repeat count 0) cancels; other keys go on to the
                    // dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    	ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        ++requestSeq;
                        isProgress = false;
                        progressDialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Hides the spinner without touching `isProgress`, so `onResume` can restore it if the request
     * has not finished.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }

    /**
     * Re-shows the spinner if a request started before the pause is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isProgress) {
            setUIToWait(true);
        }
    }

    /**
     * Receives every worker result on the thread that created the activity, so UI work here is
     * allowed. `msg.what` selects the step, `msg.arg1` carries the service return code (0 means
     * success) and `msg.obj` carries list payloads.
     */
    private final Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
        	ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
        	ValtaBexApplication.MyLog("e", "myu", "account gw setting handleMessage isFinishing" + AccountNBAddNew.this.isFinishing());
        	// Results arriving after the activity has begun finishing are dropped so no dialogs
        	// are created for a dead window.
        	if(AccountNBAddNew.this.isFinishing()) {
                return;
            }
            // Drops stale results. For example, if the user cancels with Back (`requestSeq` goes
            // from 5 to 6), the worker's message stamped 5 is ignored.
            if (msg.arg2 != requestSeq) {
                return;
            }
            switch (msg.what) {
            // First step of deleting a gateway. If the release succeeded, the device is then
            // removed from the user's device list with a password derived from its ID; otherwise
            // the error text is shown.
            case MY_MSG_RELEASE_VGW:
                isProgress = false;
                setUIToWait(false);
                // Reads `cameraIDDelete`, which the delete worker set before posting this message,
                // and copies it to a final local so the new thread sees a fixed value.
                if (msg.arg1 == 0) {
                    final String cameraID = cameraIDDelete;
                    isProgress = true;
                    setUIToWait(true);

                    Thread workThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Device password is derived from the group name and its MD5 digest
                            String PasswordCorrectTmp = "";
                            // The group name returned for the camera ID is the input to the
                            // derivation. Its UTF-8 bytes, not the digest, supply the first four
                            // parts.
                            String yourString = ValtaBexApplication.camID2GroupName(cameraID);
                            ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + yourString);
                            try {
                                byte[] bytesOfMessage = yourString.getBytes("UTF-8");
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                byte[] thedigest = md.digest(bytesOfMessage);
                                // Derivation only runs when the input encodes to exactly 16 bytes.
                                // Otherwise `PasswordCorrectTmp` stays empty and the delete
                                // request is sent with that.
                                if (bytesOfMessage.length == 16 && thedigest.length > 0) {
                                    PasswordCorrectTmp = "";
                                    // Four decimal numbers from bytes 15, 13, 14 and 12 of the
                                    // input, each subtracted from 57. A result can be negative or
                                    // multi-digit, so the length of this part varies.
                                    PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[15]);
                                    PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[13]);
                                    PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[14]);
                                    PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[12]);
                                    // Followed by the first and last digest bytes as two uppercase
                                    // hex digits each. `%02X` on a byte gives two digits even for
                                    // negative values.
                                    PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[0]);
                                    PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[thedigest.length - 1]);
                                    ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                            String passwordDevice = PasswordCorrectTmp;

                            Message msg = new Message();
                            // New stamp for this worker's result. Any result still pending from
                            // earlier is now stale.
                            msg.arg2 = ++requestSeq;
                            // Ensures the user-system client exists for the current login before
                            // deleting.
                            ValtaBexApplication.CheckmUserSysClient(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword, getApplicationContext());
                            int retValue = ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, passwordDevice);
                            msg.arg1 = retValue;
                            msg.what = MY_MSG_RELEASE_VGW_2;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
                } else {
                    // Release failed: show the service's message for the code in a non-cancellable
                    // dialog that closes only with its button.
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                    dialogView.show();
                }
                break;
            // Second delete step. On success the gateway list is reloaded, which also rebuilds and
            // re-shows the list dialog.
            case MY_MSG_RELEASE_VGW_2:
                isProgress = false;
                setUIToWait(false);
                if (msg.arg1 == 0) {
                    // Starts a new request, so the list dialog that was open is replaced by a
                    // fresh one when the list arrives.
                    OnClickAddress(null);
                } else {
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                    dialogView.show();
                }
                break;
            // Result of `OnClickAdd`. On success, the contact fields are packed into
            // `deviceContact` and uploaded to every active service; a zero result from that step
            // finishes the screen.
            case MY_MESSAGE_ADD_MODULE:
                isProgress = false;
                setUIToWait(false);
                ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_ADD_MODULE " + msg.arg1);
                if (msg.arg1 == 0) {
                	String stringPhone1 = editPhone1.getText().toString();
                	String stringContact1 = editContact1.getText().toString();
                	String stringPhone2 = editPhone2.getText().toString();
                	String stringContact2 = editContact2.getText().toString();
                	
                	// All four fields blank sends an empty contact string, which leaves no
                	// contacts on the device.
                	if(stringPhone1.length() == 0 &&
                			stringContact1.length() == 0 &&
                			stringPhone2.length() == 0 &&
                			stringContact2.length() == 0) {
                		deviceContact = "";
                	} else {
                		// A single blank field is replaced by one space so every slot in the
                		// packed string stays present.
                		if(stringPhone1.length() == 0) {
                			stringPhone1 = " ";
                		}
                		if(stringContact1.length() == 0) {
                			stringContact1 = " ";
                		}
                		if(stringPhone2.length() == 0) {
                			stringPhone2 = " ";
                		}
                		if(stringContact2.length() == 0) {
                			stringContact2 = " ";
                		}
                		deviceContact = "";
                		// Format is `phone##name;phone##name;`. For example, phone1 "123", name1
                		// "A" and the second pair empty give "123##A; ## ;".
                		deviceContact = deviceContact + stringPhone1 + "##" + stringContact1 + ";" + stringPhone2 + "##" + stringContact2 + ";";
                		
                	}
                	
                	isProgress = true;
                    setUIToWait(true);

                    Thread workThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();                     
                            msg.arg2 = ++requestSeq;

                            // The ARP client is created or refreshed for this account before the
                            // context query.
                            ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
                        	ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
                        	int retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
                        	// Session errors (-113, -114, -1002) trigger a re-login and a retry of
                        	// the query. The loop repeats until a code other than those three
                        	// comes back, from either the login or the query.
                        	while(retValue == -113 ||
                        			retValue == -114 ||
                        			retValue == -1002) {
                        		ValtaBexApplication.CheckArpSysClient(account, password, getApplicationContext());
                        		retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, password);
                        		if(retValue == 0) {
                        			retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
                        		}
                        	}
                        	
                        	// Sentinel result. If no service has status 1, the loop below sends
                        	// nothing and this value is what the handler reports.
                        	retValue = -12345;

                        	// The contact is set for each active service in turn. Only the last
                        	// service's result reaches the handler, so an earlier failure can be
                        	// hidden by a later success.
                        	for (int iService = 0; iService < lUser.size(); iService++) {
                				if (lUser.get(iService).getService_status() == 1) {
                					
                					ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
                					// Each call is retried with the same re-login loop as the
                					// context query.
                					retValue = ValtaBexApplication.mArpSysClient.RequestSetDeviceContact(selectedVirtualGW_confirm, deviceContact, lUser.get(iService).getCompany_id());
                					while(retValue == -113 ||
                							retValue == -114 ||
                							retValue == -1002) {
                						ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
                						retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, password);
                						if(retValue == 0) {
                							retValue = ValtaBexApplication.mArpSysClient.RequestSetDeviceContact(selectedVirtualGW_confirm, deviceContact, lUser.get(iService).getCompany_id());
                						}
                					}
                				}
                        	}
                        	
                        	// The worker posts `MY_MESSAGE_SET_PHONE_RESULT` with that last
                        	// result.
                        	msg.what = MY_MESSAGE_SET_PHONE_RESULT;
                        	msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
                	
                } else {
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                    dialogView.show();
                }
                break;
            // Final step of adding a sensor. Success closes the screen; failure shows the error
            // and leaves the form so the user can retry.
            case MY_MESSAGE_SET_PHONE_RESULT:
                isProgress = false;
                setUIToWait(false);
                // `finish` returns to the caller with no result set.
                if (msg.arg1 == 0) {
                	finish();
                } else {
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                    dialogView.show();
                }
                break;
            
            // Fills the contact fields for the confirmed gateway from the list built in
            // `GetContactList`.
            case MY_MESSAGE_GET_PHONE_RESULT:
            	 isProgress = false;
                 setUIToWait(false);
                 if (msg.arg1 == 0) {
                	 	@SuppressWarnings("unchecked")
                		ArrayList<MyGWContact> device_contact = (ArrayList<MyGWContact>) msg.obj;
                		if(device_contact != null) {
                			// Fields are filled only when the list has at least three entries, and
                			// only the first two are shown. `GetContactList` always adds three at
                			// once, so an empty list (no matching device) leaves the fields as
                			// they were cleared.
                			if(device_contact.size() >= 3) {
                				editPhone1.setText(device_contact.get(0).number.trim());
                				editPhone2.setText(device_contact.get(1).number.trim());
                				
                				editContact1.setText(device_contact.get(0).name.trim());
                				editContact2.setText(device_contact.get(1).name.trim());
                			}
                		}
                 	} else {
                     final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                     dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                     dialogView.setContentView(R.layout.account_dialog);
                     dialogView.setCancelable(false);
                     TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                     Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                     buttonCancel.setOnClickListener(new Button.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             dialogView.dismiss();
                         }
                     });
                     textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                     dialogView.show();
                 }
                 break;
            
            // Shows the gateway picker. The list is copied into `listNBAddress` and shown in a
            // full-screen dialog with cancel, confirm and add-new buttons.
            case MY_MESSAGE_GET_VIRTUAL_GW_LIST:
                isProgress = false;
                setUIToWait(false);
                if (msg.arg1 == 0) {
                    @SuppressWarnings("unchecked")
                    ArrayList<MyNBAddress> tmpVirtualGWList = (ArrayList<MyNBAddress>) msg.obj;
                    if (tmpVirtualGWList != null) {
                    	ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_VIRTUAL_GW_LIST " + tmpVirtualGWList.size());
                        // The backing list is cleared and refilled in place, because the adapter's
                        // row listeners read `listNBAddress` directly.
                        listNBAddress.clear();
                        if (tmpVirtualGWList.size() > 0) {
                        	ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_VIRTUAL_GW_LIST > 0");
                            listNBAddress.addAll(tmpVirtualGWList);
                        } else {
                        	ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_VIRTUAL_GW_LIST <= 0");
                        }
                    }
                    // A new adapter is built on each load. The row select handler calls
                    // `notifyDataSetChanged` on this field, so it must refer to the adapter of the
                    // visible list.
                    adapter = new AccountNBAddressItemAdapter(AccountNBAddNew.this, R.layout.account_nb_select_address_item, listNBAddress);
                    // Clears any earlier highlight so confirm does nothing until a row is picked
                    // in this dialog.
                    selectedVirtualGW = "";
                    // Any earlier picker is closed before a new one is made; an exception from
                    // dismissing is ignored.
                    try {
                    	if(dialogViewShowAddress != null) {
                    		dialogViewShowAddress.dismiss();
                    	}
                    } catch(Exception e) {}
                    dialogViewShowAddress = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogViewShowAddress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogViewShowAddress.setContentView(R.layout.account_dialog_nb_select_address);
                    dialogViewShowAddress.setCancelable(false);
                    TextView view = (TextView) dialogViewShowAddress.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogViewShowAddress.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                        	dialogViewShowAddress.dismiss();
                        }
                    });
                    Button buttonConfirm = (Button) dialogViewShowAddress.findViewById(R.id.button2);
                    // Confirm commits the highlighted gateway, clears the contact form, shows the
                    // gateway's name and address, and loads its stored contacts.
                    buttonConfirm.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            // With nothing highlighted, confirm is ignored and the dialog stays
                            // open.
                            if(selectedVirtualGW.length() > 0) {
                            	dialogViewShowAddress.dismiss();
                            	editContact1.setText("");
                            	editContact2.setText("");
                            	editPhone1.setText("");
                            	editPhone2.setText("");
                            	
                                // The committed ID is what all later requests use. Changing
                                // gateways therefore switches the target of channel, module and
                                // contact calls.
                                selectedVirtualGW_confirm = selectedVirtualGW;
                                ValtaBexApplication.MyLog("mlog", "myu", "selectedVirtualGW_confirm " + selectedVirtualGW_confirm);
                                for (int i = 0; i < listNBAddress.size(); i++) {
                                    if (listNBAddress.get(i).devID.equals(selectedVirtualGW_confirm)) {
                                        textSelectGWAddress.setText(listNBAddress.get(i).address);
                                        textSelectGWName.setText(listNBAddress.get(i).name);
                                        // An address that is null or the literal text "null" is
                                        // shown as blank.
                                        if(listNBAddress.get(i).address == null || listNBAddress.get(i).address.equals("null") ) {
        		                        	textSelectGWAddress.setText("");
        		                        }
                                        
                                        // Starts loading the stored contacts for the new gateway;
                                        // the `MY_MESSAGE_GET_PHONE_RESULT` step fills the fields.
                                        GetContactList();
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    // Opens the add-gateway screen with the same credentials. When it returns
                    // result code 8888, `onActivityResult` reloads this list.
                    Button buttonAdd = (Button) dialogViewShowAddress.findViewById(R.id.buttonC);
                    buttonAdd.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            dialogViewShowAddress.dismiss();
                            
                            Intent intent = new Intent(AccountNBAddNew.this, AccountNBAddNew2.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("account", account);
                            bundle.putString("password", password);
                            intent.putExtras(bundle);
                            // The result comes back through `onActivityResult` under
                            // `MY_REQUEST_CODE_ADD_VIRTUAL_GW_2`.
                            startActivityForResult(intent, MY_REQUEST_CODE_ADD_VIRTUAL_GW_2);
                        }
                    });

                    ListView listView = (ListView) dialogViewShowAddress.findViewById(R.id.listAddress);
                    listView.setAdapter(adapter);

                    dialogViewShowAddress.show();

                } else {
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
                    textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                    dialogView.show();
                }
                break;

            default: break;
            }
        }
    };

    /**
     * If the send-log flag is 1, it is reset to 0 and the activity closes at once without building
     * any UI. Otherwise the full-screen layout is set up and the module defaults are prepared.
     */
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
        	ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	finish();
        	return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_nb_add_new);
        
        // A fresh module is built with alarm voice, delay, email, on/off, plan, recording and PTZ
        // tracking all set to 0. Model, category, enable, ID and channel are filled in later.
        modulteAdd = new RFModuleInfo();
        modulteAdd.setAlarmVoice(0);
        modulteAdd.setDelay(0);
        modulteAdd.setEmail(0);
        modulteAdd.setOnOff(0);
        modulteAdd.setPlan(0);
        RFModuleInfo.PTZTrack tmpPTZTrack = new RFModuleInfo.PTZTrack();
        tmpPTZTrack.setEnable(0);
        tmpPTZTrack.setX(0);
        tmpPTZTrack.setY(0);
        modulteAdd.setPtztrack(tmpPTZTrack);
        modulteAdd.setRecord(0);
        
        editContact1 = (EditText)findViewById(R.id.editText16);
        editPhone1 = (EditText)findViewById(R.id.editText17);
        editContact2 = (EditText)findViewById(R.id.editText18);
        editPhone2 = (EditText)findViewById(R.id.editText19);
                
        textSelectGWName = (TextView) findViewById(R.id.textView223);
        textSelectGWName.setText("");
        textSelectGWAddress = (TextView) findViewById(R.id.textView224);
        textSelectGWAddress.setText("");
        
        // The sensor-type field is read-only; it is only set from the `OnClickSensorType` list.
        EditText editSensorType = (EditText) findViewById(R.id.editText21);
        editSensorType.setEnabled(false);

        // The extras must include "account" and "password"; every service call on this screen logs
        // in with them. A launch without extras makes `b` null.
        Bundle b = getIntent().getExtras();
        account = b.getString("account");
        password = b.getString("password");

        selectedVirtualGW = "";
        selectedVirtualGW_confirm = "";
    }

    public void OnClickBack(View view) {
        finish();
    }

    /**
     * Starts a barcode/QR scan of any format. The result arrives in `onActivityResult` through the
     * else branch and fills the IMEI field.
     */
    public void OnClickQR(View view) {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }


    AccountNBAddressItemAdapter adapter = null;
    ArrayList<MyNBAddress> listNBAddress = new ArrayList<AccountNBAddNew.MyNBAddress>();
    
    /**
     * True only for ASCII '0' to '9'; other Unicode digits are rejected.
     */
    static boolean isDigit(char ch)
	{
		return ch >= '0' && ch <= '9';
	}
    
    /**
     * Validates the inputs and runs the whole add sequence on one worker thread. It checks, in
     * order, for a confirmed gateway, a chosen sensor model, and an IMEI field with at least 10
     * ASCII digits. An empty or invalid IMEI makes the method return silently without a message.
     */
    public void OnClickAdd(View view) {
    	if(selectedVirtualGW_confirm.length() == 0) {
    		final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            // Shown when no gateway has been confirmed; the text is a fixed string rather than a
            // resource.
            textView.setText("请选择设备地点");
            dialogView.show();
    	} else if(modelUnknownType.length() == 0) {
    		final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog);
            dialogView.setCancelable(false);
            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
            buttonCancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            textView.setText(R.string.my_error_select_sensor_model);
            dialogView.show();
    	} else if (selectedVirtualGW_confirm.length() > 0) {
        	EditText editImei = (EditText)findViewById(R.id.editText20);
    		if(editImei != null && editImei.getText() != null &&
    				editImei.getText().toString() != null && editImei.getText().toString().length() > 0) {
    			String stringImei = editImei.getText().toString();
    			int isCorrectIMEI = 1;
    			// IMEI rule: at least 10 characters, all ASCII digits. Shorter input or any other
    			// character fails.
    			if(stringImei.length() >= 10) {
    				for(int i = 0; i < stringImei.length(); i++) {
	    				if(!isDigit(stringImei.charAt(i))) {
	    					isCorrectIMEI = 0;
	    					break;
	    				}
	    			}
    			} else {
    				isCorrectIMEI = 0;
    			}
    			
    			if(isCorrectIMEI != 0) {
    				
                	// Only the last 10 digits are used, so the value is at most 9999999999 and
                	// fits in a long.
                	long tmpSensorID_long = Long.parseLong(stringImei.substring(stringImei.length() - 10));
                    ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew tmpSensorID_long " + tmpSensorID_long);
    				// Worked example: IMEI "0000000255" gives 255, hex "FF", padded to "00000FF".
    				// With model WD10 the suffix is "B", giving "00000FFB", which is 4091.
    				String tmpSensorID_hex = String.format("%X", tmpSensorID_long);
                	
                	ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew tmpSensorID_hex " + tmpSensorID_hex);
                	// Left-pads to exactly 7 hex digits.
                	while(tmpSensorID_hex.length() < 7) {
                		tmpSensorID_hex = "0" + tmpSensorID_hex;
                	}
                	// Values above 0xFFFFFFF keep only their low 7 hex digits. For example,
                	// "1104478CB" becomes "04478CB".
                	if(tmpSensorID_hex.length() > 7) {
                		tmpSensorID_hex = tmpSensorID_hex.substring(tmpSensorID_hex.length() - 7);
                	}
                	ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew tmpSensorID_hex updated " + tmpSensorID_hex);
                	
                	// The eighth hex digit encodes the model: "2" for MS10, "3" for SD50, and "B"
                	// for every other model.
                	String tmpSensorIDAll = tmpSensorID_hex + (modelUnknownType.equals("MS10") ? "2" : modelUnknownType.equals("SD50") ? "3" : "B");
                	// Eight hex digits give at most 0xFFFFFFFF, so parsing as a long cannot
                	// overflow.
                	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                    ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew tmpSensorIDAll_long " + tmpSensorIDAll_long);
                	
                	modulteAdd.setID(tmpSensorIDAll_long);
                	
                	EditText tmpText = (EditText) findViewById(R.id.editText22);
                    // An empty nickname is allowed; the worker then names the channel after the
                    // sensor type and the new channel ID.
                    final String nickname = tmpText.getText().toString().trim();
                    ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew modulteAdd ID" + modulteAdd.getID() + "Model" + modulteAdd.getModel() + "Category" + modulteAdd.getCategory());
                    
                    // Set before the worker starts so a pause and resume during the request shows
                    // the spinner again.
                    isProgress = true;
                    setUIToWait(true);

                    Thread workThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            // Every later request gets a higher stamp, which makes this worker's
                            // result stale.
                            msg.arg2 = ++requestSeq;

                            // Title and description both take the nickname; an empty one is
                            // replaced after the channel ID is known.
                            AlarmChannelInfo channel = new AlarmChannelInfo();
                            channel.setChannel_title(nickname);
                            channel.setChannel_desc(nickname);
                    		
                    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                    		int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(selectedVirtualGW_confirm, channel);
                    		ValtaBexApplication.MyLog("e", "myu", "RequestAddAlarmChannel retValue " + retValue);
                    		// -1113 and -1114 trigger a re-login followed by a retry. -1117 skips
                    		// the login and retries directly. The loop ends on any other code.
                    		while(retValue == -1113 ||
                    				retValue == -1114 ||
                    				retValue == -1117) {
                    			if(retValue == -1117) {
                    				retValue = 0;
                    			} else {
                    				ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin c");
                        			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                        			retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                    			}
                    			if (retValue == 0) {
	                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(selectedVirtualGW_confirm, channel);
	                            }
                    		}
                    		
                    		// A non-negative result from adding the channel is the new channel ID;
                    		// a negative result skips both the rename and the module add.
                    		if(retValue >= 0) {
                    			// No nickname: the channel is renamed to the sensor label plus its
                    			// ID, for example a channel ID of 3 gives the label followed by "
                    			// 3".
                    			if(nickname.length() == 0) {
                    				int channelID = retValue;
                    				String nickname_n = sensorTypeSelect + " " + retValue;
                    				channel.setChannel_title(nickname_n);
                                    channel.setChannel_desc(nickname_n);
                                    channel.setChannel_id(retValue);
                                    
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(selectedVirtualGW_confirm, channel);
                                    ValtaBexApplication.MyLog("e", "myu", "RequestModifyAlarmChannel retValue " + retValue);
                                    while(retValue == -1113 ||
                                    		retValue == -1114 ||
                                    		retValue == -1117) {
                                    	if(retValue == -1117) {
                            				retValue = 0;
                            			} else {
                            				ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin c");
	                            			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                            			}
                            			if(retValue == 0) {
		                                    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(selectedVirtualGW_confirm, channel);
		                                }
                                    }
                                    // Waits two seconds after the rename before the module is
                                    // added; an interruption is ignored.
                                    try {
    	                        		Thread.sleep(2000);
    	                        	} catch(Exception e) {
    	                        		
    	                        	}
                    				
                    				// The rename result is discarded and the channel ID restored,
                    				// so a failed rename does not stop the module add.
                    				retValue = channelID;
                    			}
                    			
                    			// Links the RF module to the new alarm channel.
                    			modulteAdd.setChannel(retValue);
                    			
                    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                            // Uses the same retry rule as the channel request. This call's
	                            // result becomes the code the handler reports.
	                            retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(selectedVirtualGW_confirm, modulteAdd);
	                            while(retValue == -1113 ||
	                            		retValue == -1114 ||
	                            		retValue == -1117) {
	                            	if(retValue == -1117) {
                        				retValue = 0;
                        			} else {
                        				ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin d");
		                    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));	
                        			} 
	                            	
	                            	if(retValue == 0) {
	                            		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	    	                            retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(selectedVirtualGW_confirm, modulteAdd);
	                            	}
	                            }
                    		}
                    		
                    		// The RF scan always runs, even when the channel or module add failed,
                    		// and its result does not affect the reported code.
                    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                            int retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(selectedVirtualGW_confirm , 0);
                            while(retScan == -1113 ||
                            		retScan == -1114 ||
                            		retScan == -1117) {
                            	if(retScan == -1117) {
                            		retScan = 0;
                        		} else {
                        			ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin e");
		                			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                            retScan = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));	
                        		} 
                            	if(retScan == 0) {
	                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(selectedVirtualGW_confirm , 0);
                            	}
                            }

                            // When this application flag is 1, the add is reported as successful
                            // whatever the service returned.
                            if (ValtaBexApplication.myAccessoryHC == 1) {
                            	retValue = 0;
                            }                            	

                        	msg.what = MY_MESSAGE_ADD_MODULE;
                        	msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
    			}
    		}
    	}
    }

    /**
     * Clears the list and fetches the user's devices on a worker, keeping only gateways. A device
     * counts when its op type is 0 and its ability says device type 4 or model "VG01". The result
     * is posted as `MY_MESSAGE_GET_VIRTUAL_GW_LIST`.
     */
    public void OnClickAddress(View view) {
        
        // Emptied before the fetch so any adapter still showing it does not show stale rows.
        listNBAddress.clear();
        isProgress = true;
        setUIToWait(true);

        Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg2 = ++requestSeq;

                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                int retValueList = 0;
                ArrayList<MyNBAddress> listAddedVirtualGW = new ArrayList<AccountNBAddNew.MyNBAddress>();
                
                // Without a user-system client, the reported code stays 0 and the picker opens
                // with an empty list.
                if (ValtaBexApplication.mUserSysClient != null) {
                    retValueList = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
                    if (retValueList == 0) {
                        List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
                        for (int i = 0; i < tmpList.size(); i++) {
                            DeviceDiscriptor tmpDev = tmpList.get(i);
                            // Only devices with op type 0 are considered; all others are skipped.
                            if (tmpDev.getOp_type() == 0) {
                            } else {
                                continue;
                            }
                            DeviceAbilityResult retTmpAbility = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(tmpDev.getDeviceId(), "" + ValtaBexApplication.GetVersionCode());
                            // One ability request per device, so the cost grows with the number of
                            // devices.
                            if (retTmpAbility.getDevice_type() == 4 || retTmpAbility.getModel().equals("VG01")) {                                    
                                DeviceDetail d = new DeviceDetail();
                                int retValueDetail = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(tmpDev.getDeviceId(), d);                                    
                                MyNBAddress tmpAddress = new MyNBAddress();
                                tmpAddress.devID = tmpDev.getDeviceId();
                                tmpAddress.name = tmpDev.getDeviceName();
                                // The address is filled only when the detail request succeeds;
                                // otherwise it stays "".
                                if (retValueDetail == 0) {
                                    tmpAddress.address = d.getDevLocation();
                                }
                                listAddedVirtualGW.add(tmpAddress);
                            }
                        }
                    }                            
                }
                               
                // The reported code is that of the device-list request; failures of the per-device
                // ability or detail calls are not reported.
                msg.what = MY_MESSAGE_GET_VIRTUAL_GW_LIST;
                msg.arg1 = retValueList;
                msg.obj = listAddedVirtualGW;
                handler.sendMessage(msg);
            }
        });
        workThread.start();
    }
    
    /**
     * Loads the stored contacts of the confirmed gateway from each active service on a worker. The
     * contacts of the matching device are packed as exactly three entries in `device_contact`,
     * which is posted as `MY_MESSAGE_GET_PHONE_RESULT`.
     */
    void GetContactList() {
    	isProgress = true;
        setUIToWait(true);

        Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg2 = ++requestSeq;
                
                ArrayList<MyGWContact> device_contact = new ArrayList<MyGWContact>();

                ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
            	ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
            	int retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
            	// Same re-login loop as in the contact upload: repeats while the code is -113,
            	// -114 or -1002.
            	while(retValue == -113 ||
            			retValue == -114 ||
            			retValue == -1002) {
            		ValtaBexApplication.CheckArpSysClient(account, password, getApplicationContext());
            		retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, password);
            		if(retValue == 0) {
            			retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
            		}
            	}
            	
            	// Stays -12345 if no service is active, which the handler shows as an error.
            	retValue = -12345;

            	for (int iService = 0; iService < lUser.size(); iService++) {
    				if (lUser.get(iService).getService_status() == 1) {
    					
    					ValtaBexApplication.CheckArpSysClient(account, password, getApplicationContext());
    					ArrayList<ARDeviceInfo> lDev = new ArrayList<ARDeviceInfo>();
    					// Each active service is queried for the confirmed gateway. Contacts from
    					// a later service are appended after those of an earlier one.
    					retValue = ValtaBexApplication.mArpSysClient.RequestQueryServiceDevice(lUser.get(iService).getCompany_id(), lDev, selectedVirtualGW_confirm);
    					while(retValue == -113 ||
    							retValue == -114 ||
    							retValue == -1002) {
    						ValtaBexApplication.CheckArpSysClient(account, password, getApplicationContext());
    						retValue = ValtaBexApplication.mArpSysClient.RequestLogin(account, password);
    						if(retValue == 0) {
    							retValue = ValtaBexApplication.mArpSysClient.RequestQueryServiceDevice(lUser.get(iService).getCompany_id(), lDev, selectedVirtualGW_confirm);
    						}
    					}
    					
    					// No device returned counts as success with no contacts.
    					if(lDev.size() == 0) {
    						retValue = 0;
    					} else {
    						// Only the entry whose ID equals the confirmed gateway is used. Three
    						// contacts are always added together, which the handler relies on when
    						// it checks for at least three.
    						for(int iDev = 0; iDev < lDev.size(); iDev++) {
    							if(lDev.get(iDev).getDevice_id().equals(selectedVirtualGW_confirm)) {
    								MyGWContact tmpContact1 = new MyGWContact();
    								MyGWContact tmpContact2 = new MyGWContact();
    								MyGWContact tmpContact3 = new MyGWContact();
    								
    								tmpContact1.number = lDev.get(iDev).contact1;
    								tmpContact2.number = lDev.get(iDev).contact2;
    								tmpContact3.number = lDev.get(iDev).contact3;
    								
    								tmpContact1.name = lDev.get(iDev).contactName1;
    								tmpContact2.name = lDev.get(iDev).contactName2;
    								tmpContact3.name = lDev.get(iDev).contactName3;
    								
    								device_contact.add(tmpContact1);
    								device_contact.add(tmpContact2);
    								device_contact.add(tmpContact3);
    								break;
    							}
    						}
    					}
    				}
            	}
            	// Reports the result of the last query made, or 0 if that service returned no
            	// device.
            	msg.what = MY_MESSAGE_GET_PHONE_RESULT;
            	msg.arg1 = retValue;
            	msg.obj = device_contact;
            	handler.sendMessage(msg);
            }
        });
        workThread.start();
    }
    
    /**
     * Display label of the chosen sensor type, used to name the channel when no nickname is given.
     */
    String sensorTypeSelect="";
    /**
     * Shows the sensor-type list. The chosen index sets the model code, category and enable value
     * of `modulteAdd`, as well as `modelUnknownType`, which `OnClickAdd` checks.
     */
    public void OnClickSensorType(View view) {
        new AlertDialog.Builder(this).setTitle("")
                .setIcon(R.drawable.ic_launcher)
                .setItems(modelTypeList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValtaBexApplication.MyLog("i", "myu", "i" + which);
                        EditText textTmp = (EditText) findViewById(R.id.editText21);
                        textTmp.setText(modelTypeList[which]);
                        
                        sensorTypeSelect = modelTypeList[which];
                        
                        // Index order matches `modelTypeList`: 0 PD20, 1 MS10, 2 SD50, 3 GD10, 4
                        // WD10, each with its own category and enable values.
                        if (which == 0) {
                            modelUnknownType = "PD20";
                            modulteAdd.setModel(modelUnknownType);
                            modulteAdd.setCategory(41);
                            modulteAdd.setEnable(0);
                        	// The ID set here is provisional; `OnClickAdd` always replaces it with
                        	// one computed from the IMEI before sending the module.
                        	String tmpSensorIDAll = tmpSensorID_hex + "B";
                        	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                            ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
                        	modulteAdd.setID(tmpSensorIDAll_long);
                        } else if (which == 1) {
                            modelUnknownType = "MS10";
                            modulteAdd.setModel(modelUnknownType);
                            modulteAdd.setCategory(40);
                            modulteAdd.setEnable(1);
                        	String tmpSensorIDAll = tmpSensorID_hex + "2";
                        	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                            ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
                        	modulteAdd.setID(tmpSensorIDAll_long);
                        } else if (which == 2) {
                            modelUnknownType = "SD50";
                            modulteAdd.setModel(modelUnknownType);
                            modulteAdd.setCategory(42);
                            modulteAdd.setEnable(2);
                        	String tmpSensorIDAll = tmpSensorID_hex + "3";
                        	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                            ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
                        	modulteAdd.setID(tmpSensorIDAll_long);
                        } else if (which == 3) {
                            modelUnknownType = "GD10";
                            modulteAdd.setModel(modelUnknownType);
                            modulteAdd.setCategory(44);
                            modulteAdd.setEnable(2);
                        	String tmpSensorIDAll = tmpSensorID_hex + "B";
                        	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                            ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
                        	modulteAdd.setID(tmpSensorIDAll_long);
                        } else if (which == 4) {
                            modelUnknownType = "WD10";
                            modulteAdd.setModel(modelUnknownType);
                            modulteAdd.setCategory(51);
                            modulteAdd.setEnable(1);
                        	String tmpSensorIDAll = tmpSensorID_hex + "B";
                        	long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
                            ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
                        	modulteAdd.setID(tmpSensorIDAll_long);
                            
                        }
                    }
                }).show();
    }

    /**
     * Offers room names as nickname suggestions; the pick is only copied into the nickname field,
     * which the user can still edit.
     */
    public void OnClickSensorName(View view) {
        new AlertDialog.Builder(this).setTitle("")
                .setIcon(R.drawable.ic_launcher)
                .setItems(cameraTmpName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValtaBexApplication.MyLog("i", "myu", "i" + which);
                        EditText textTmp = (EditText) findViewById(R.id.editText22);
                        textTmp.setText(cameraTmpName[which]);
                    }
                }).show();
    }

    /**
     * Handles two results: the add-gateway screen and the barcode scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 ValtaBexApplication.MyLog("e", "myu", "onActivityResult " + requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 8888 from the add-gateway screen reloads the gateway list; any other code
        // leaves it unchanged.
        if(requestCode == MY_REQUEST_CODE_ADD_VIRTUAL_GW_2) {
            if (resultCode == 8888) {
                OnClickAddress(null);
            }
        } else {
            // Any other request code is passed to the scanner helper, which returns null when the
            // result is not its own.
            IntentResult tmpResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (tmpResult != null) {
                String tmpQR = tmpResult.getContents();
                ValtaBexApplication.MyLog("e", "myu", "tmpQR " + tmpQR);
                if (tmpQR != null) {
                	// Only the text before the first space is kept. For example, a scan of "ABC
                	// 123" puts "ABC" in the IMEI field.
                	int indexSpace = tmpQR.indexOf(" ");
                	if(indexSpace >= 0) {
                		tmpQR = tmpQR.substring(0, indexSpace);
                	}
                	EditText editImei = (EditText)findViewById(R.id.editText20);
                	editImei.setText(tmpQR);
                }
            }
        }
    }
    /**
     * One gateway row. `isSelected` is 1 for the highlighted row and 0 otherwise; the list's
     * select button keeps at most one row at 1.
     */
    class MyNBAddress {
        String devID = "";
        String name = "";
        String address = "";
        int isSelected = 0;
    }
    /**
     * Row adapter for the gateway picker. Each row has a select button and a delete button, both
     * of which act on the activity's `listNBAddress` and fields.
     */
    class AccountNBAddressItemAdapter extends ArrayAdapter<MyNBAddress> {
        List<MyNBAddress> recordList = null;
        AccountNBAddressItemAdapter myThis = this;

        /**
         * Keeps its own reference to the list passed in so `getView` can read rows by position.
         */
        public AccountNBAddressItemAdapter(Context context, int textViewResourceId, List<MyNBAddress> objects) {
            super(context, textViewResourceId, objects);
            recordList = objects;
        }
        /**
         * Builds or reuses a row and binds name, address and selection icon. The button listeners
         * are attached again on every call, so they always capture the current position and item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            // A recycled view is reused as is; all fields below are reset, so no old row data
            // remains.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.account_nb_select_address_item, null);
            }
            final MyNBAddress tmpInfo = recordList.get(position);
            ImageView imageSelect = (ImageView) convertView.findViewById(R.id.imageView127);
            TextView textName = (TextView) convertView.findViewById(R.id.textView148);
            TextView textAddress = (TextView) convertView.findViewById(R.id.textView149);
            Button buttonDelete = (Button) convertView.findViewById(R.id.button110);
            
            textName.setText(tmpInfo.name);
            textAddress.setText(tmpInfo.address);
            // A null address or the literal text "null" is shown blank, as in the confirm handler.
            if(tmpInfo.address == null || tmpInfo.address.equals("null") ) {
            	textAddress.setText("");
            }
            // The unselected icon is set first so a reused view never keeps the selected icon.
            imageSelect.setImageResource(R.drawable.account_icon_nb_address_n);
            if (tmpInfo.isSelected == 1) {
                imageSelect.setImageResource(R.drawable.account_icon_nb_address_y);
            }

            Button buttonSelect = (Button) convertView.findViewById(R.id.button109);
            // Select clears the flag on every row, then marks this one and records its ID. Confirm
            // then commits that ID.
            buttonSelect.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew buttonSelect position" + position);
                    // A single pass keeps at most one row with the flag set.
                    for (int i = 0; i < listNBAddress.size(); i++) {
                        MyNBAddress nInfo = listNBAddress.get(i);
                        nInfo.isSelected = 0;
                        listNBAddress.set(i, nInfo);
                    }
                    selectedVirtualGW = tmpInfo.devID; 
                    ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew buttonSelect  selectedVirtualGW " + selectedVirtualGW);
                    tmpInfo.isSelected = 1;
                    listNBAddress.set(position, tmpInfo);
                    adapter.notifyDataSetChanged();
                }
            });
            // Delete asks for a yes/no confirmation and then starts the two-step removal: release,
            // then device delete. The handler carries it on and reloads the list on success.
            buttonDelete.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialogView = new Dialog(AccountNBAddNew.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                    dialogView.setCancelable(false);

                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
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
                            
                            Thread workThread = new Thread(new Runnable() {
                                public void run() {
                                    Message msg = new Message();
                                    msg.arg2 = ++requestSeq;
                                    // Stored in a field because the release result handler reads
                                    // it to run the second step.
                                    cameraIDDelete = tmpInfo.devID;
                                    int retValue = ValtaBexApplication.myLockClient.RequestReleaseVGW(password, tmpInfo.devID);
                                    // On -1002 or -11002 the worker logs in once, waits one second
                                    // and retries the release a single time. The retry's code is
                                    // reported whether it succeeds or fails.
                                    if(retValue == -1002 ||
                            				retValue == -11002) {
                                    	ValtaBexApplication.myLockClient.RequestLogin(account, password);
                                    	try {
                            	        	Thread.sleep(1000);
                            	        } catch(Exception e) {}
                                    	
                                    	retValue = ValtaBexApplication.myLockClient.RequestReleaseVGW(password, tmpInfo.devID);
                            		}
                                    msg.arg1 = retValue;
                                    msg.what = MY_MSG_RELEASE_VGW;
                                    msg.obj = null;
                                    handler.sendMessage(msg);
                                }
                            });
                            workThread.start();
                    }
                    });

                    textView.setText(getString(R.string.my_delete) + "?");
                    dialogView.show();
                }
            });

            // The returned view is the inflated or recycled row with its listeners attached.
            return convertView;
        }

    }

}
