/*
 * Runs on the thread that AccountLoginBindConfirm starts. It sends this device's local id through
 * the shared user client's terminal-bind request, logs the code, then posts the same successful
 * login result that AccountLoginBindSkip posts.
 */
package my.fun.cam.thinkure;

import android.os.Message;

/**
 * Rebinds this device to the account, then continues the login whatever the bind result was.
 */
class AccountLoginBindWorker implements Runnable {

    final AccountLoginBindConfirm confirm;

    AccountLoginBindWorker(AccountLoginBindConfirm confirm) {
        this.confirm = confirm;
    }

    public void run() {
        String tmpPass = ValtaBexApplication.getLocaldeviceId(this.confirm.handler.activity);
        // The returned code is only logged; any failure here still leads to the same message
        // below.
        int retBind = ValtaBexApplication.mUserSysClient.Request_update_bind_terminal(tmpPass);
        ValtaBexApplication.MyLog("e", "myu", "Request_update_bind_terminal retBind " + retBind);
        Message msgT = new Message();
        // Carries the current sequence so a superseded login is ignored by the handler.
        msgT.arg2 = AccountLoginActivity.requestSeq;
        msgT.what = AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT;
        // arg1 is 0 even when retBind is not, so the handler goes on as it does after a successful
        // login.
        msgT.arg1 = 0;
        msgT.obj = Integer.valueOf(0);
        this.confirm.handler.activity.handler.sendMessage(msgT);
    }
}
