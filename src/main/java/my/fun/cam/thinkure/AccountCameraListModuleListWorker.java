/*
 * Fetches the camera's module list from the cloud into a new list on a worker thread and posts the
 * list, with the result code, to the activity handler as what 777755553. The client check runs
 * before the request, and the request repeats across re-logins until the code is none of -1113,
 * -1114 or -1117. Unlike the ability worker, it writes nothing to the activity; everything travels
 * in the message.
 */
package my.fun.cam.thinkure;

import android.os.Message;

import com.ralnoria.cam_ctrl.DevModuleFromCloud;

import java.util.ArrayList;

/**
 * Background job that fetches the module list for cameraShowAdvance and posts the outcome to the
 * activity handler, so the UI thread never blocks on the cloud call.
 */
class AccountCameraListModuleListWorker implements Runnable {
    final AccountCameraListItemClick listener;

    AccountCameraListModuleListWorker(AccountCameraListItemClick listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Message msg = new Message();
        // A new list is made for each run, so a reply's obj is never shared with another run.
        ArrayList<DevModuleFromCloud> listResultModuleFromCloud = new ArrayList();
        ValtaBexApplication.CheckmCamCtrlClient(AccountCameraListActivity.account, this.listener.adapter.activity.password, this.listener.adapter.activity.getApplicationContext());
        int retValueModuleFromCloud = ValtaBexApplication.mCamCtrlClient.RequestGetDevModuleFromCloud(this.listener.adapter.activity.cameraShowAdvance, listResultModuleFromCloud);
        // On session errors, log in again and repeat the request
        while (retValueModuleFromCloud == -1113 || retValueModuleFromCloud == -1114 || retValueModuleFromCloud == -1117) {
            // -1117 skips the login and retries the fetch directly; -1113 and -1114 log in first.
            // The loop only ends when the code is none of the three, so repeated session errors
            // keep it running.
            if (retValueModuleFromCloud == -1117) {
                retValueModuleFromCloud = 0;
            } else {
                // The login's code replaces the fetch code. A login failure other than the three
                // codes ends the loop; for example, a login result of -5 sends arg1 -5 together
                // with whatever the list holds, possibly nothing.
                retValueModuleFromCloud = ValtaBexApplication.mCamCtrlClient.RequestLogin(AccountCameraListActivity.account, this.listener.adapter.activity.password, SystemParameterUtil.getCountry(this.listener.adapter.activity.getApplicationContext()));
            }
            if (retValueModuleFromCloud == 0) {
                // The same list is passed again, so entries from an earlier failed attempt, if any
                // were added, stay in it.
                retValueModuleFromCloud = ValtaBexApplication.mCamCtrlClient.RequestGetDevModuleFromCloud(this.listener.adapter.activity.cameraShowAdvance, listResultModuleFromCloud);
            }
        }
        msg.what = 777755553;
        msg.arg1 = retValueModuleFromCloud;
        // The list goes out even on failure; arg1 tells the handler whether to trust it.
        msg.obj = listResultModuleFromCloud;
        this.listener.adapter.activity.handler.sendMessage(msg);
    }
}
