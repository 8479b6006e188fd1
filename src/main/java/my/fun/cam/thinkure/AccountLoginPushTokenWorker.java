/*
 * Runs on a background thread after a successful login and sends the device's two push tokens to
 * the account server. Each token goes through a newly created doorbellclient that is stored in the
 * shared static field. For each token the worker resets the activity's retry counter and sends the
 * token with the device id, account and password. When the token is empty it also sends a
 * placeholder and, if that push switch is on, posts a delayed message to the activity's handler.
 * An exception in either block is swallowed, so the thread ends quietly.
 */
package my.fun.cam.thinkure;

import com.ralnoria.doorbellclient.doorbellclient;

/**
 * Registers the push tokens for both services with the account server. Each block is independent,
 * so a failure in the first does not skip the second.
 */
class AccountLoginPushTokenWorker implements Runnable {

    final AccountLoginHandler handler;

    AccountLoginPushTokenWorker(AccountLoginHandler handler) {
        this.handler = handler;
    }

    public void run() {
        // The retry counters are reset so the delayed retries start counting from zero.
        this.handler.activity.countRequestUpdateThirdPass = 0;
        try {
            String tmpHuaweiToken = SystemParameterUtil.getHuaweiToken(this.handler.activity.getApplicationContext());
            ValtaBexApplication.MyLog("mlog", "myu", "AccountNewMainActivity tmpHuaweiToken " + tmpHuaweiToken);
            // The client is built from the stored primary and backup account-server addresses, so
            // a server change saved earlier takes effect here.
            ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(this.handler.activity.getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(this.handler.activity.getApplicationContext()), null, null);
            // A token that is null throws at the length check. The empty catch swallows that, and
            // then no placeholder or retry is sent.
            ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass(this.handler.activity.getLocaldeviceId(this.handler.activity.getApplicationContext()), this.handler.activity.accountLogin, this.handler.activity.passwordLogin, tmpHuaweiToken);
            // An empty token is sent first and then resent as the placeholder.
            if (tmpHuaweiToken.length() <= 0) {
                // no token yet: register a placeholder and retry later
                ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass(this.handler.activity.getLocaldeviceId(this.handler.activity.getApplicationContext()), this.handler.activity.accountLogin, this.handler.activity.passwordLogin, "XXXXXX");
                // huawaiPush is a static switch on the application. When it is 0, an empty token
                // gets only the placeholder.
                if (ValtaBexApplication.huawaiPush == 1) {
                    // The retry is scheduled only when this push service is enabled.
                    this.handler.activity.handler.sendEmptyMessageDelayed(5445645, 1000);
                }
            }
        } catch (Exception e) {
        }
        // Second block: the same steps for the other token, with its own counter, request method
        // and message.
        this.handler.activity.countRequestUpdateThirdPass_firebase = 0;
        try {
            String tmpGoogleToken = SystemParameterUtil.getGoogleToken(this.handler.activity.getApplicationContext());
            ValtaBexApplication.MyLog("mlog", "myu", "AccountNewMainActivity tmpGoogleToken " + tmpGoogleToken);
            // A new client replaces the shared instance, so earlier references to it become stale.
            ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(this.handler.activity.getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(this.handler.activity.getApplicationContext()), null, null);
            ValtaBexApplication.MyLog("mlog", "myu", "AccountNewMainActivity 2 tmpGoogleToken " + tmpGoogleToken);
            ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass_google(this.handler.activity.getLocaldeviceId(this.handler.activity.getApplicationContext()), this.handler.activity.accountLogin, this.handler.activity.passwordLogin, tmpGoogleToken);
            // Same rule as above: an empty token gets the placeholder, and a retry only if this
            // push service is enabled.
            if (tmpGoogleToken.length() <= 0) {
                ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass_google(this.handler.activity.getLocaldeviceId(this.handler.activity.getApplicationContext()), this.handler.activity.accountLogin, this.handler.activity.passwordLogin, "XXXXXX");
                if (ValtaBexApplication.isGooglePush == 1) {
                    // The message is posted to the activity's handler with a one-second delay;
                    // this worker itself never loops or retries.
                    this.handler.activity.handler.sendEmptyMessageDelayed(58375032, 1000);
                }
            }
        } catch (Exception e2) {
        }
    }
}
