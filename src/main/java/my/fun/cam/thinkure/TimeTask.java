/*
 * Moves a SeekBar's progress forward on a timer that fires every 2 seconds, after Schedule is
 * called; Cancel stops it. Each step is 2 << (SpeedMode-1), so SpeedMode 3 steps 8.
 */
package my.fun.cam.thinkure;

import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTask 
{
	int SpeedMode;
	Timer mT ;
	TimerTask mTT;
	int PlaySecond = 0;
	SeekBar mSeekBar;
	public TimeTask(final int SpeedMode, SeekBar seekbar, int now) 
	{
		this.SpeedMode = SpeedMode;
		mT = new Timer();
		mSeekBar = seekbar;
		// Starts one step past now: now 10 with SpeedMode 2 gives 14.
		PlaySecond = now +(1<<(SpeedMode-1))*2;
		mTT = new TimerTask() 
		{
			@Override
			public void run() 
			{
				mSeekBar.setProgress(PlaySecond);
				// The step is added after setting progress, so getPlaySecond returns the value for
				// the next tick.
				PlaySecond += (1<<(SpeedMode-1))*2;
			}
		};
	}

	public void Schedule()
	{
		mT.schedule(mTT, 2000, 2000);
	}

	public void Cancel() 
	{
		mT.cancel();
	}
	public int getPlaySecond()
	{
		return PlaySecond;
	}
}
