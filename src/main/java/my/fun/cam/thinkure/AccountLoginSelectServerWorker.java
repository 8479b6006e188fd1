/*
 * Background job started by the confirm listener. It asks the name server saved a moment earlier
 * for the server collection. With result 0 it writes every endpoint into the settings and then
 * posts the success runnable to the UI thread; any other result posts the error runnable with that
 * code instead. The busy flag and wait UI set by the listener are released by whichever runnable
 * runs.
 */
package my.fun.cam.thinkure;

import com.ralnoria.provice_center.UserClientServerCollection;

/**
 * Same refresh as the startup path, but it runs after the user picked a name server. Nothing is
 * saved unless the result is 0.
 */
class AccountLoginSelectServerWorker implements Runnable {

    final AccountLoginSelectServerConfirm confirm;

    AccountLoginSelectServerWorker(AccountLoginSelectServerConfirm confirm) {
        this.confirm = confirm;
    }

    public void run() {
        UserClientServerCollection tmpCollection = new UserClientServerCollection();
        // GetServerCollection fills tmpCollection in place, and its fields are read only when the
        // returned code is 0.
        int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(this.confirm.handler.activity.getApplicationContext()), tmpCollection);
        if (retTmp == 0) {
            ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
            SystemParameterUtil.setPushServerIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmMasterServerUrl());
            SystemParameterUtil.setPushServerIP2(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmAlarmPushServer().getmBackupServerUrl());
            SystemParameterUtil.setUpdateServerIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmSoftUpdateServer().getServerUrl());
            // Fails here if the TURN array has fewer than two entries. Because the exception
            // happens on the worker thread, the UI is never released.
            SystemParameterUtil.setCloudServerIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            // The cloud address above and this primary account address take the same user-system
            // URL.
            SystemParameterUtil.setAccountServerIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getUserSysServer().getServerUrl());
            SystemParameterUtil.setAccountServerIP2(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmUserSysServer2().getServerUrl());
            // Elements 0 and 1 of the TURN array are stored as two separate addresses.
            SystemParameterUtil.setTurnServerIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmTurnServer()[0], tmpCollection.getmTurnServer()[1]);
            SystemParameterUtil.setP2PPlatformIP(this.confirm.handler.activity.getApplicationContext(), tmpCollection.getmP2PPlatformEntry());
            // The UI callback is queued only after all the addresses are written.
            this.confirm.handler.activity.runOnUiThread(new AccountLoginSelectServerUpdated(this));
            return;
        }
        // Reached only with a nonzero code, which is handed on so the dialog can show its message.
        this.confirm.handler.activity.runOnUiThread(new AccountLoginSelectServerError(this, retTmp));
    }
}
