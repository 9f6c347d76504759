/*
 * Vertical twin of the horizontal scroll view, without size reporting. It tracks scrollY instead
 * of scrollX. After SetOnScrolled, the first vertical movement starts a poll that calls
 * OnScrollFinish once two reads a delay apart match.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SuperVertScrollView extends ScrollView
{
	/**
	 * True while a poll is pending, so only one chain runs at a time.
	 */
	protected boolean mScrollMove = false;
	
    private OnScrollEvent				mScrollEvent = null;
    /**
     * Poll interval in milliseconds, from the delay in seconds; for example, 0.5 gives 500.
     */
    private int							elapsedtime = 1000;
    private int 						mCurScroll = 0;
    
    public interface OnScrollEvent
	{
		public boolean OnScrollChange( SuperVertScrollView view, int scrollX, int scrollY);
		public boolean OnScrollFinish( SuperVertScrollView view, int scrollX, int scrollY);
	}
	
	// polls the scroll position until it stops changing, then reports the stop
	Runnable scrollerTask = new Runnable() 
 	{
 		public void run() 
   		{                               
            int newPosition = getScroll();                  
            // Matching samples mean the view stopped; the flag is reset before reporting so later
            // movement can restart polling.
            if( mCurScroll - newPosition == 0)
            {
            	if ( mScrollMove )
            	{
            		mScrollMove = false;
            		onScrollStop();
            	}                             
            }
            else
            {
            	mCurScroll = getScroll();
            	SuperVertScrollView.this.postDelayed(scrollerTask, elapsedtime);
            }                         
   		}
  	};
  	
  	public void startScrollerTask()
    {
    	mScrollMove = true;
    	mCurScroll = getScroll();
    	SuperVertScrollView.this.postDelayed(scrollerTask, elapsedtime);
    }
  	
  	public SuperVertScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public SuperVertScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SuperVertScrollView(Context context) 
	{
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		if ( mScrollEvent != null )
		{
			// Only a change in y starts polling; horizontal-only changes do not.
			if ( !mScrollMove && t - oldt != 0 )
			{
				startScrollerTask();
			}
			
			mScrollEvent.OnScrollChange( this, l, t );
		}
	}
	
	private int getScroll()
    {
    	return getScrollY();
    }
	
	public void SetOnScrolled( OnScrollEvent event, float delay )
    {
    	elapsedtime = (int)(1000*delay);
    	mScrollEvent = event;
    }
	
	private void onScrollStop()
	{
		if ( mScrollEvent != null )
			mScrollEvent.OnScrollFinish( this, getScrollX(), getScrollY() );
	}
}
