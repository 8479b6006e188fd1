/*
 * Sets up a fullscreen window that keeps the screen on and hides the semicircle chart in its
 * layout. It then shows a fullscreen translucent dialog built from the same layout, and only the
 * dialog's own chart receives sectors. Each sector is added with a value of 1.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AccountMotionDetect extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        setContentView(R.layout.account_motion_detect);


        SemiCircle semiChart = (SemiCircle) this.findViewById(R.id.semiCircle1);
        semiChart.setVisibility(View.GONE);

        Dialog d = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog inflates its own copy of the layout, so the findViewById below returns a
        // different SemiCircle from the hidden one in the activity.
        d.setContentView(R.layout.account_motion_detect);
        d.setTitle("");

        semiChart = (SemiCircle) d.findViewById(R.id.semiCircle1);;

        ChartData sectorData = new ChartData();
        sectorData.setSectorValue(1);
        semiChart.addSector(sectorData);

        ChartData sectorData1 = new ChartData();
        sectorData1.setSectorValue(1);
        semiChart.addSector(sectorData1);

        ChartData sectorData2 = new ChartData();
        sectorData2.setSectorValue(1);
        semiChart.addSector(sectorData2);

        ChartData sectorData3 = new ChartData();
        sectorData3.setSectorValue(1);
        semiChart.addSector(sectorData3);
        sectorData3.setSectorValue(1);
        semiChart.addSector(sectorData3);




        // setCancelable is never called on this dialog, so it keeps the Dialog default and can be
        // cancelled with Back.
        d.show();
    }
}
