/*
 * Confirm button of the server chooser. It maps the chosen index to a name-server host and saves
 * the index and the host in the settings. It then marks the screen busy and starts the worker. The
 * chooser dialog stays open; the worker's success callback is what dismisses it.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Applies the chosen name server, then refreshes the server list in the background.
 */
class AccountLoginSelectServerConfirm implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginSelectServerConfirm(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        // Index 0 selects the first host; any other index selects the second.
        if (this.handler.activity.mywhichserver == 0) {
            ValtaBexApplication.serverAddress = "nameserver-a.example";
            SystemParameterUtil.setServerIndex(this.handler.activity.getApplicationContext(), this.handler.activity.mywhichserver);
            // The index and the address are both saved so the choice lasts after a restart.
            SystemParameterUtil.SetNameServerAddress(this.handler.activity.getApplicationContext(), ValtaBexApplication.serverAddress);
        } else {
            ValtaBexApplication.serverAddress = "nameserver-b.example";
            SystemParameterUtil.setServerIndex(this.handler.activity.getApplicationContext(), this.handler.activity.mywhichserver);
            SystemParameterUtil.SetNameServerAddress(this.handler.activity.getApplicationContext(), ValtaBexApplication.serverAddress);
        }
        // The busy flag and wait UI are set before the thread starts; both result callbacks clear
        // them.
        AccountLoginActivity.isProgress = true;
        this.handler.activity.setUIToWait(true);
        // The worker reads the name-server address through getNameServerAddress, so it depends on
        // SetNameServerAddress above having run first.
        new Thread(new AccountLoginSelectServerWorker(this)).start();
    }
}
