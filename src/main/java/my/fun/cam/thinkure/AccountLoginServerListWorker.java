/*
 * Runs on a background thread and reports back only through runOnUiThread. With result 0 it saves
 * the push, update, cloud, account, TURN and P2P addresses from the collection and then posts
 * AccountLoginServerListUpdated. Otherwise it posts AccountLoginServerListError carrying the code.
 */
package my.fun.cam.thinkure;

import com.ralnoria.provice_center.UserClientServerCollection;

/**
 * Background job that fetches the server list from the stored name server address. Any nonzero
 * result counts as failure and nothing is saved.
 */
class AccountLoginServerListWorker implements Runnable {

    final AccountLoginHandler handler;

    AccountLoginServerListWorker(AccountLoginHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // A fresh collection on every run, which GetServerCollection fills in place.
        UserClientServerCollection tmpCollection = new UserClientServerCollection();
        int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(this.handler.activity.getApplicationContext()), tmpCollection);
        if (retTmp == 0) {
            ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
            // Every endpoint is stored before the UI is told, so the next step reads the new
            // addresses.
            SystemParameterUtil.setPushServerIP(this.handler.activity.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmMasterServerUrl());
            // The alarm push server supplies both a master and a backup URL, saved as the first
            // and second push addresses.
            SystemParameterUtil.setPushServerIP2(this.handler.activity.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmBackupServerUrl());
            SystemParameterUtil.setUpdateServerIP(this.handler.activity.getApplicationContext(), tmpCollection.getmSoftUpdateServer().getServerUrl());
            SystemParameterUtil.setCloudServerIP(this.handler.activity.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            // The cloud and primary account addresses both come from the same user-system server.
            SystemParameterUtil.setAccountServerIP(this.handler.activity.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            // The second account address comes from a separate user-system entry, mUserSysServer2.
            SystemParameterUtil.setAccountServerIP2(this.handler.activity.getApplicationContext(), tmpCollection.getmUserSysServer2().getServerUrl());
            // This assumes the TURN array has at least two entries; a shorter array throws here on
            // the worker thread.
            SystemParameterUtil.setTurnServerIP(this.handler.activity.getApplicationContext(), tmpCollection.getmTurnServer()[0], tmpCollection.getmTurnServer()[1]);
            // The P2P entry is stored exactly as returned.
            SystemParameterUtil.setP2PPlatformIP(this.handler.activity.getApplicationContext(), tmpCollection.getmP2PPlatformEntry());
            this.handler.activity.runOnUiThread(new AccountLoginServerListUpdated(this));
            // This return skips the error post below, so each run that completes posts exactly one
            // UI runnable.
            return;
        }
        // The code is passed on to the UI thread because the dialog may only be built there.
        this.handler.activity.runOnUiThread(new AccountLoginServerListError(this, retTmp));
    }
}
