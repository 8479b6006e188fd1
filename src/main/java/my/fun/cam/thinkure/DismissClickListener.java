/*
 * A click listener that dismisses the dialog it was constructed with; the owner object is only
 * stored.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener 
{
  final Object outer;
  final Dialog dialogView;
  
  DismissClickListener(Object owner, Dialog dialog)
  {
      super();
      this.outer = owner;
      this.dialogView = dialog;
  }
  
  @Override
  public void onClick(View view)
  {
    this.dialogView.dismiss();
  }
}
