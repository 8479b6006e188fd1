/*
 * Item listener of the server list that only records the choice; AccountLoginSelectServerConfirm
 * later reads mywhichserver to set the host. For example, picking the second row sets
 * mywhichserver to 1 and the field to serverName[1].
 */
package my.fun.cam.thinkure;

import android.content.DialogInterface;

/**
 * The chosen index is stored on the activity and shown as the matching server name.
 */
class AccountLoginServerPickerItem implements DialogInterface.OnClickListener {

    final AccountLoginServerPicker picker;

    AccountLoginServerPickerItem(AccountLoginServerPicker picker) {
        this.picker = picker;
    }

    public void onClick(DialogInterface dialog, int which) {
        ValtaBexApplication.MyLog("i", "myu", "i" + which);
        this.picker.handler.activity.mywhichserver = which;
        // which indexes serverName, so the list items and the name array must share the same
        // order.
        this.picker.textView.setText(this.picker.serverName[this.picker.handler.activity.mywhichserver]);
    }
}
