package my.fun.cam.thinkure;

import com.ralnoria.provice_center.UserClientServerCollection;

/**
 * Background job that fetches the server list from the stored name server address. Any nonzero
 * result counts as failure and nothing is saved.
 */
class AccountLoginActivity$5$1 implements Runnable {

    final AccountLoginActivity$5 this$1;

    AccountLoginActivity$5$1(AccountLoginActivity$5 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        UserClientServerCollection tmpCollection = new UserClientServerCollection();
        int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(this.this$1.this$0.getApplicationContext()), tmpCollection);
        if (retTmp == 0) {
            ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
            // Every endpoint is stored before the UI is told, so the next step reads the new
            // addresses.
            SystemParameterUtil.setPushServerIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmMasterServerUrl());
            SystemParameterUtil.setPushServerIP2(this.this$1.this$0.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmBackupServerUrl());
            SystemParameterUtil.setUpdateServerIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getmSoftUpdateServer().getServerUrl());
            SystemParameterUtil.setCloudServerIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            // The cloud and primary account addresses both come from the same user-system server.
            SystemParameterUtil.setAccountServerIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            SystemParameterUtil.setAccountServerIP2(this.this$1.this$0.getApplicationContext(), tmpCollection.getmUserSysServer2().getServerUrl());
            // This assumes the TURN array has at least two entries; a shorter array throws here on
            // the worker thread.
            SystemParameterUtil.setTurnServerIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getmTurnServer()[0], tmpCollection.getmTurnServer()[1]);
            SystemParameterUtil.setP2PPlatformIP(this.this$1.this$0.getApplicationContext(), tmpCollection.getmP2PPlatformEntry());
            this.this$1.this$0.runOnUiThread(new AccountLoginActivity$5$1$1(this));
            return;
        }
        // The code is passed on to the UI thread because the dialog may only be built there.
        this.this$1.this$0.runOnUiThread(new AccountLoginActivity$5$1$2(this, retTmp));
    }
}
