/*
 * Wraps one untitled waiting dialog built from R.layout.waitting, with an animated image and a
 * text, plus simple one-button alerts. Back on the waiting dialog dismisses it and, if a handler
 * is set, sends it message 8898435. setHandler changes or clears that target. showWaittingDlg
 * leaves the animation stopped, so startWaiteAnim must be called after it. hideWaittingDlg
 * dismisses the dialog and stops the animation.
 */
package my.fun.cam.thinkure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogUtil {
	private Dialog WaittingDialog;
	private AnimationDrawable waitting_anim;
	private Handler handler = null;
	private Context mContext;
	private TextView WaittingText;
	public DialogUtil(Context mContext, Handler _handler) {
		handler = _handler;
		this.mContext = mContext;
		WaittingDialog = new Dialog(mContext);
		WaittingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WaittingDialog.setContentView(R.layout.waitting);

		ImageView waitting_image = (ImageView) WaittingDialog.findViewById(R.id.waitting_image);
		// The image's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		waitting_anim = (AnimationDrawable) waitting_image.getDrawable();		
		
		WaittingText = (TextView) WaittingDialog.findViewById(R.id.waitting_text);

		WaittingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					ValtaBexApplication.MyLog("mlog", "myu", "WaittingDialog Cancel Request handler" + handler);
					WaittingDialog.dismiss();
					// The receiver must handle what == 8898435 to react to the cancel; a null
					// handler just dismisses.
					if (handler != null)
						handler.sendEmptyMessage(8898435);
					// Returning true consumes back, so the dialog's default cancel does not run;
					// the dismiss above replaces it.
					return true;
				}
				return false;
			}
		});

		WaittingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (handler != null) {}
			}
		});
	}
	public void setWaittingText(String msg) {
		WaittingText.setText(msg);
	}

	public void setWaittingText(int msg){
		WaittingText.setText(msg);
	}
	public void showWaittingDlg() {
			// Stopping first resets an animation left running from an earlier show.
			waitting_anim.stop();
			WaittingDialog.show();
	}
	
	public void startWaiteAnim(){
		waitting_anim.start();
	}
	
	public void hideWaittingDlg(){
		WaittingDialog.dismiss();
		waitting_anim.stop();
	}
	
	public boolean isShowing(){
		return WaittingDialog.isShowing();
	}

	
	/**
	 * The confirm button has an empty listener; AlertDialog closes on its own when the button is
	 * clicked.
	 */
	public void showAlertDialog(String msg){
		new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		}).show();	
	}
	
	public void showAlertDialog(int msg){
		new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				
			}
		}).show();	
	}
	
	public void setHandler(Handler _handler) {
		handler = _handler;
	}

}
