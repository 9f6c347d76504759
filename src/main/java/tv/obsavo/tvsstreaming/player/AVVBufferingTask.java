/*
 * Watchdog timer task for a stalled buffer: each run measures the milliseconds since the last
 * updateTime call and, when the shared context is an Activity, posts work to its UI thread. After
 * more than 10 seconds it stops the player and ends buffering, and every such run also logs a
 * tick.
 */
package tv.obsavo.tvsstreaming.player;

import android.app.Activity;

import java.util.TimerTask;

import tv.obsavo.data.ShareData;
import tv.obsavo.util.Log;

public class AVVBufferingTask extends TimerTask
{
	public VideoView videoView = null;
	long startTime = 0;
	
	public  AVVBufferingTask(VideoView videoView)
	{
		this.videoView = videoView;
	}
	
	public void updateTime()
	{
		// Callers must refresh this while buffering makes progress; until the first call startTime
		// stays 0, so the first run sees a huge diff and re-tunes at once.
		startTime = System.currentTimeMillis();
	}
	
	public void run() 
	{
		try
		{
	        long time = System.currentTimeMillis();
		    long diff = time - startTime;
		    if(ShareData.getContext() instanceof Activity )
		    {
		          Activity act = (Activity)ShareData.getContext();
		          if( diff > 10000 )
		          {
    		          act.runOnUiThread(new Runnable() 
    		          {
    		        	@Override
    					public void run() 
    					{
    		        		Log.w("Buffering","(re-Tune Buffering)=");
    		    			try
    		    			{
        		    			videoView.stopPlayer();
        		    			videoView.endBuffering();
    		    			}
    		    			catch(Exception e)
    		    			{
    		    				e.printStackTrace();
    		    			}
    					}
    				  });
		          }

		          act.runOnUiThread(new Runnable() 
		          {
		        	@Override
					public void run() 
					{
		        		Log.w("Buffering","(Timer Buffering)=");
		    					
					}
				  });
		    }
		} catch (Exception e) {
		}
	}
}
