package my.fun.cam.thinkure;

import android.os.Message;

/**
 * Rebinds this device to the account, then continues the login whatever the bind result was.
 */
class AccountLoginActivity$5$7$1 implements Runnable {

    final AccountLoginActivity$5$7 this$2;

    AccountLoginActivity$5$7$1(AccountLoginActivity$5$7 this$2) {
        this.this$2 = this$2;
    }

    public void run() {
        String tmpPass = ValtaBexApplication.getLocaldeviceId(this.this$2.this$1.this$0);
        // The returned code is only logged; any failure here still leads to the same message
        // below.
        int retBind = ValtaBexApplication.mUserSysClient.Request_update_bind_terminal(tmpPass);
        ValtaBexApplication.MyLog("e", "myu", "Request_update_bind_terminal retBind " + retBind);
        Message msgT = new Message();
        // Carries the current sequence so a superseded login is ignored by the handler.
        msgT.arg2 = AccountLoginActivity.requestSeq;
        msgT.what = AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT;
        msgT.arg1 = 0;
        msgT.obj = Integer.valueOf(0);
        this.this$2.this$1.this$0.handler.sendMessage(msgT);
    }
}
