package my.fun.cam.thinkure;

import com.ralnoria.provice_center.UserClientServerCollection;

/**
 * Same refresh as the startup path, but it runs after the user picked a name server. Nothing is
 * saved unless the result is 0.
 */
class AccountLoginActivity$5$3$1 implements Runnable {

    final AccountLoginActivity$5$3 this$2;

    AccountLoginActivity$5$3$1(AccountLoginActivity$5$3 this$2) {
        this.this$2 = this$2;
    }

    public void run() {
        UserClientServerCollection tmpCollection = new UserClientServerCollection();
        int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(this.this$2.this$1.this$0.getApplicationContext()), tmpCollection);
        if (retTmp == 0) {
            ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
            SystemParameterUtil.setPushServerIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmMasterServerUrl());
            SystemParameterUtil.setPushServerIP2(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmBackupServerUrl());
            SystemParameterUtil.setUpdateServerIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmSoftUpdateServer().getServerUrl());
            // Fails here if the TURN array has fewer than two entries. Because the exception
            // happens on the worker thread, the UI is never released.
            SystemParameterUtil.setCloudServerIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            SystemParameterUtil.setAccountServerIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            SystemParameterUtil.setAccountServerIP2(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmUserSysServer2().getServerUrl());
            SystemParameterUtil.setTurnServerIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmTurnServer()[0], tmpCollection.getmTurnServer()[1]);
            SystemParameterUtil.setP2PPlatformIP(this.this$2.this$1.this$0.getApplicationContext(), tmpCollection.getmP2PPlatformEntry());
            // The UI callback is queued only after all the addresses are written.
            this.this$2.this$1.this$0.runOnUiThread(new AccountLoginActivity$5$3$1$1(this));
            return;
        }
        this.this$2.this$1.this$0.runOnUiThread(new AccountLoginActivity$5$3$1$2(this, retTmp));
    }
}
