/*
 * Draws a debug overlay charting adaptive-bitrate state read from the static BitrateLogSetting and
 * BandwidthMeterSetting fields. While the view is attached to a window, a Timer calls
 * postInvalidate once per second, so onDraw re-reads those shared values on each redraw; detaching
 * cancels the timer. Values map onto a fixed 0 to 3,000,000 vertical scale inside margins. The
 * master, variant and chunk URLs are printed along the bottom in an outlined style.
 */
package tv.obsavo.tvsstreaming.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import tv.obsavo.tvsstreaming.setting.BandwidthMeterSetting;
import tv.obsavo.tvsstreaming.setting.BitrateLogSetting;
import tv.obsavo.util.DeviceUtils;

public class DebugBitrateView extends View 
{
	public DebugBitrateView(Context context) 
	{
		super(context);
	}

	private Timer timer;

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A fresh Timer is created on each attach because a cancelled Timer cannot be reused, and
		// postInvalidate is used because the task runs off the UI thread.
		timer = new Timer(); 
	    TimerTask updateTask = new TimerTask() 
	    {
			@Override
			public void run() 
			{
				postInvalidate();
			}
	    };
	    timer.schedule(updateTask, 1000, 1000);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		timer.cancel();
		super.onDetachedFromWindow();
	}

	@Override 
    protected void onDraw(Canvas canvas) 
	{ 
        super.onDraw(canvas); 
        Paint paint = new Paint(); 
        paint.setTextSize(DeviceUtils.getPixel(12));
        // The plot area starts 80 px from the left and keeps 50 px free on the right, top and
        // bottom; current_sy is its baseline.
        int sx = 80;
        int add_space = 50;
        int new_width = canvas.getWidth() - sx - add_space;
        int new_height = canvas.getHeight() - add_space - add_space;
        
    	float max_bitrate = 3000000; 
        float x_step = 0.0f;
        // Dividing the width into 100 steps fits 100 estimate samples across the plot; for
        // example, a 1100 px wide canvas gives new_width 970 and x_step 9.7.
        x_step = (float)new_width / (float)(100);
        
        int current_sy = (canvas.getHeight() - add_space);
        
        float _maxtrix_scale = 0;
 
        
        // 頻寬量參圖
        paint.setColor(Color.WHITE);
        // Draws one labelled horizontal line per available variant bitrate, reading the sequence
        // and blacklist lists by the same index, so they must be at least as long. For example,
        // 1,500,000 on a 600 px high plot is half of max_bitrate and sits 300 px above the
        // baseline.
        for(int i=0; i < BitrateLogSetting.bitrateAvailableList.size(); i++)
        {   
           float lvl = (float)BitrateLogSetting.bitrateAvailableList.get(i);

           float percent = lvl / max_bitrate;
           _maxtrix_scale = percent * new_height;   

           float pos = current_sy - _maxtrix_scale;
           
           paint.setColor(Color.WHITE);
           paint.setStyle(Paint.Style.FILL);
           canvas.drawText(String.format("%d kb\tsequence:%d\tchunk idx:%d\t\tblacklist:%d)",
        		   (int)(lvl)/1000,
        		   BitrateLogSetting.variantChunkMediaSequence.get(i),
        		   (BitrateLogSetting.variantChunkMediaSequence.get(i) - BitrateLogSetting.mainSequenceIndex),
        		   BitrateLogSetting.variantBlacklistTimes.get(i)
        		   ), 
        		   sx+5, pos - 5, paint);
           paint.setStyle(Paint.Style.STROKE); 
           paint.setStrokeWidth(1.0f);
           canvas.drawLine(sx, pos, sx + new_width, pos, paint);
        }
        
        
        // 目前的頻寬(variant bitrate)
        float display_current_variant_y =  (current_sy - ((BitrateLogSetting.variantBitrate / max_bitrate) * new_height)); 
        // The current variant bitrate is drawn as a thicker red line that starts at x 10, left of
        // the axis, with its value in kb as the label.
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(String.format("%d", (int)(BitrateLogSetting.variantBitrate)/1000),10, display_current_variant_y - 5, paint);
        paint.setStyle(Paint.Style.STROKE); 
        paint.setStrokeWidth(2.0f);
        canvas.drawLine(10, display_current_variant_y , sx + new_width, display_current_variant_y, paint);
        
        // 頻寬限制量
        float limit_bandwidht = BandwidthMeterSetting.bandwidthLimitation/max_bitrate;
        // The bandwidth limit gets only a red kb label at its height, with no line.
        display_current_variant_y =  (current_sy - limit_bandwidht * new_height); 
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(String.format("%d", (int)(BandwidthMeterSetting.bandwidthLimitation)/1000),10, display_current_variant_y - 5, paint);

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(sx                , current_sy                 , sx + new_width, current_sy                 , paint);
        canvas.drawLine(sx                , current_sy                 , sx            , current_sy - new_height , paint);

        // 顯示傳輸頻寬
        Path bitrateRoute  = new Path();
        Path bitrateRouteWithFrations  = new Path();
        // bitrateRoute follows each download estimate capped at the top of the plot, and
        // bitrateRouteWithFrations follows 80 percent of it, also capped; both start at the
        // origin.
        bitrateRoute.moveTo(sx, current_sy);
        bitrateRouteWithFrations.moveTo(sx, current_sy);
        
        for(int i=0; i < BitrateLogSetting.bitrateEstimateList.size(); i++)
        {
	        float  download_perc = (float)BitrateLogSetting.bitrateEstimateList.get(i) / max_bitrate;
	        float  download_fractions = ((float)BitrateLogSetting.bitrateEstimateList.get(i)/max_bitrate) * 0.8f;
	        
 
	        // Estimates above max_bitrate are clamped to full height and their sample dot is drawn
	        // red instead of green, so overflow stays visible.
	        if(download_perc > 1)
	        {
	        	download_perc = 1;
	        	paint.setColor(Color.RED);
	        }
	        else
	        	paint.setColor(Color.GREEN);
	        
	        if(download_fractions > 1)
	        {
	        	download_fractions = 1;
	        }

	        bitrateRoute.lineTo(sx + (i * x_step),  current_sy - (new_height * download_perc));
	        bitrateRouteWithFrations.lineTo(sx + (i * x_step),  current_sy - (new_height * download_fractions));
	        paint.setStrokeWidth(3.0f);
	        paint.setStyle(Paint.Style.FILL_AND_STROKE);
	        canvas.drawCircle(sx + (i * x_step), current_sy - (new_height * download_perc), 5.0f, paint);
        }
        
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bitrateRoute, paint);
        
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(1.0f);
        canvas.drawPath(bitrateRouteWithFrations, paint);
        
        // The three bottom rows sit one text line apart, the last on the canvas's bottom edge; the
        // variant and chunk URLs have the master host URL removed so only the differing part
        // shows.
        int lineHeight = (int) DeviceUtils.getPixel(12);
        int current_pos_y = canvas.getHeight();
        paint.setStyle(Paint.Style.FILL);
        
        // master playlist
        drawText(String.format("[%d] %s",BitrateLogSetting.mainSequenceIndex,BitrateLogSetting.masterHostPlaylistUrl),sx + 5 ,(current_pos_y-lineHeight*2),Color.BLACK,Color.CYAN, canvas, paint);
        // variant playlist
        drawText(String.format("[%d] %s",BitrateLogSetting.variantIndex,BitrateLogSetting.mediaPlaylistUrl.replace(BitrateLogSetting.masterHostPlaylistUrl, "")),sx + 5 ,(current_pos_y-lineHeight*1),Color.BLACK,Color.CYAN, canvas, paint);
        // chunk url
        drawText(String.format("[ts] %s",     BitrateLogSetting.mediaChunkUrl.replace(     BitrateLogSetting.masterHostPlaylistUrl, "")),sx + 5,  (current_pos_y-lineHeight*0),Color.BLACK,Color.CYAN, canvas, paint);
       
    }
	
	/**
	 * Draws the message in bg one pixel up-left and one pixel down-right, then in fg at the exact
	 * spot, giving a shadow behind the text.
	 */
	void drawText(String message,int x,int y,int bg,int fg,Canvas canvas, Paint paint)
	{
		paint.setColor(bg);
		canvas.drawText(message,x - 1,y - 1, paint);
		canvas.drawText(message,x + 1,y + 1, paint);
		paint.setColor(fg);
		canvas.drawText(message,x,y, paint);
	}

}
