/*
 * Draws a fixed ring and, over it, a progress arc whose sweep is mProgress times 360 degrees;
 * setProgress stores the value and asks for a redraw.
 */
package tv.anywhere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.anywhere.framework.Utils;

public class CircleProgressBar extends View {

	float mProgress = 0.0f;
	
	public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setProgress(float p){
    	mProgress = p;
    	this.invalidate();
    }
    
    @Override  
    protected void onDraw(Canvas canvas) {  
            super.onDraw(canvas);   
            
            Paint paint = new Paint();
    		paint = Utils.applyGrayscale(paint);
    		paint.setAntiAlias(true);   
    		paint.setStyle( Paint.Style.STROKE );
    		paint.setStrokeWidth(Utils.getPixel(3));   
    		paint.setColor(0xFF888888);
    		// Radius 0.8 × width / 2 matches the arc rectangle inset 10% per side. For a 100-pixel
    		// view both give radius 40, so on a square view the arc lies on the ring.
    		canvas.drawCircle(this.getWidth()/2, this.getHeight()/2, (float) (0.8 * this.getWidth() / 2), paint);
    		
    		// progress arc starts at the top (270 degrees)
    		RectF rectF = new RectF(this.getWidth()*0.1f, this.getHeight()*0.1f, this.getWidth()*0.9f, this.getHeight()*0.9f);
    		paint.setColor(0xFFE53D7B);
    		// Starts at the top and sweeps clockwise. Progress 0.25 gives a sweep of 90 degrees,
    		// ending at the right.
    		canvas.drawArc(rectF, 270, 360 * mProgress, false, paint);
    		
    }
}
