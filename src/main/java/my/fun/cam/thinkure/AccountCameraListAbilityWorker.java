/*
 * Fetches the ability flags of the camera named by the activity's cameraShowAdvance on a worker
 * thread and posts one message, what 35935, to the activity's handler. The client check runs
 * first, then the request repeats across re-logins until its code is none of -1113, -1114 or
 * -1117. On 0 or -1121 the module and PTZ flags are stored on the activity before the message goes
 * out, and obj carries the row camera's type.
 */
package my.fun.cam.thinkure;

import android.os.Message;

import com.ralnoria.cam_ctrl.DeviceAbilityResult;

/**
 * Background job that asks the cloud for the device ability flags of cameraShowAdvance and reports
 * the result code to the handler.
 */
class AccountCameraListAbilityWorker implements Runnable {
    final AccountCameraListItemClick listener;

    AccountCameraListAbilityWorker(AccountCameraListItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Message msg = new Message();
        // The sequence is bumped before the request so the handler can match arg2 against the
        // latest request and tell stale replies apart.
        AccountCameraListActivity.requestSeq++;
        msg.arg2 = AccountCameraListActivity.requestSeq;
        // Called before the static mCamCtrlClient is used below, with the same account and
        // password that the re-login uses.
        ValtaBexApplication.CheckmCamCtrlClient(AccountCameraListActivity.account, this.listener.adapter.activity.password, this.listener.adapter.activity.getApplicationContext());
        DeviceAbilityResult retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(this.listener.adapter.activity.cameraShowAdvance, ValtaBexApplication.GetVersionCode() + "");
        // On session errors, log in again and repeat the request
        while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
            // -1117 takes no login: the result is set to 0, so the request repeats at once. For
            // -1113 or -1114 the login's own code replaces the result. For example, if the login
            // returns -5, no ability request is made, the loop ends and arg1 is -5, the login's
            // code.
            if (retValue.getResult() == -1117) {
                retValue.setResult(0);
            } else {
                retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(AccountCameraListActivity.account, this.listener.adapter.activity.password, SystemParameterUtil.getCountry(this.listener.adapter.activity.getApplicationContext())));
            }
            if (retValue.getResult() == 0) {
                retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(this.listener.adapter.activity.cameraShowAdvance, ValtaBexApplication.GetVersionCode() + "");
            }
        }
        msg.what = 35935;
        // arg1 is the final code, whichever call produced it, the ability request or the last
        // login.
        msg.arg1 = retValue.getResult();
        // obj is the clicked row's camera type, not the ability data; the flags reach the handler
        // through the activity's fields instead.
        msg.obj = this.listener.tmpCameraMy.type;
        // -1121 is accepted alongside success, so the flags are copied whenever either code comes
        // back. They are written here on the worker thread before sendMessage, so the handler sees
        // them when it runs.
        if (msg.arg1 == 0 || msg.arg1 == -1121) {
            this.listener.adapter.activity.cameraModuleAbility = retValue.getModuleFlag();
            this.listener.adapter.activity.cameraPTZAbility = retValue.getPTZFlag();
            ValtaBexApplication.MyLog("e", "myu", "cameraModuleAbility cameraPTZAbility " + this.listener.adapter.activity.cameraModuleAbility + " " + this.listener.adapter.activity.cameraPTZAbility);
        }
        this.listener.adapter.activity.handler.sendMessage(msg);
    }
}
