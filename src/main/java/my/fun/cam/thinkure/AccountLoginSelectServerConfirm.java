package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Applies the chosen name server, then refreshes the server list in the background.
 */
class AccountLoginActivity$5$3 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$3(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        // Index 0 selects the first host; any other index selects the second.
        if (this.this$1.this$0.mywhichserver == 0) {
            ValtaBexApplication.serverAddress = "nameserver-a.example";
            SystemParameterUtil.setServerIndex(this.this$1.this$0.getApplicationContext(), this.this$1.this$0.mywhichserver);
            // The index and the address are both saved so the choice lasts after a restart.
            SystemParameterUtil.SetNameServerAddress(this.this$1.this$0.getApplicationContext(), ValtaBexApplication.serverAddress);
        } else {
            ValtaBexApplication.serverAddress = "nameserver-b.example";
            SystemParameterUtil.setServerIndex(this.this$1.this$0.getApplicationContext(), this.this$1.this$0.mywhichserver);
            SystemParameterUtil.SetNameServerAddress(this.this$1.this$0.getApplicationContext(), ValtaBexApplication.serverAddress);
        }
        // The busy flag and wait UI are set before the thread starts; both result callbacks clear
        // them.
        AccountLoginActivity.isProgress = true;
        this.this$1.this$0.setUIToWait(true);
        new Thread(new AccountLoginActivity$5$3$1(this)).start();
    }
}
