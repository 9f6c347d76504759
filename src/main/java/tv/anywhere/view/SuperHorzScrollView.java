/*
 * Reports horizontal scroll changes, the moment scrolling stops, and size changes to listeners.
 * Once SetOnScrolled installs a listener, the first horizontal movement starts scrollerTask.
 * scrollerTask re-reads scrollX every interval and calls OnScrollFinish when two reads match.
 * mScrollMove keeps a single poll chain running. Without a scroll listener, neither scroll
 * callback fires.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SuperHorzScrollView extends HorizontalScrollView
{
	/**
	 * True while a poll is pending; it blocks a second chain from being started.
	 */
	protected boolean mScrollMove = false;
	
	int viewWidth = 0;
    int viewHeight = 0;
    private OnScrollEvent				mScrollEvent = null;
    private OnSizeChanged				mSizeEvent = null;
    /**
     * Poll interval in milliseconds, set from SetOnScrolled's delay in seconds; for example, 0.2
     * gives 200.
     */
    private int							elapsedtime = 1000;
    /**
     * Position sampled at the previous poll, compared with the next one.
     */
    private int 						mCurScroll = 0;
    
    public interface OnScrollEvent
	{
		public boolean OnScrollChange( SuperHorzScrollView view, int scrollX, int scrollY);
		public boolean OnScrollFinish( SuperHorzScrollView view, int scrollX, int scrollY);
	}
	
	public interface OnSizeChanged
	{
		public void OnSizeChange( SuperHorzScrollView view, int w, int h );
	}
	
	// polls the scroll position until it stops changing, then reports the stop
	Runnable scrollerTask = new Runnable() 
 	{
 		public void run() 
   		{                               
            int newPosition = getScroll();                  
            // An unchanged position means scrolling stopped; the flag is cleared before reporting
            // so the next movement starts a fresh poll.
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
                SuperHorzScrollView.this.postDelayed(scrollerTask, elapsedtime);
            }                         
   		}
  	};
  	
  	public void startScrollerTask()
    {
    	mScrollMove = true;
    	mCurScroll = getScroll();
        this.postDelayed(scrollerTask, elapsedtime);
    }
	
	public SuperHorzScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public SuperHorzScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public SuperHorzScrollView(Context context) 
	{
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		if ( mScrollEvent != null )
		{
			// Polling starts only if none is running and x actually moved, so vertical-only
			// changes never start it.
			if ( !mScrollMove && l - oldl != 0 )
			{
				startScrollerTask();
			}
			
			mScrollEvent.OnScrollChange( this, l, t );
		}
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		// Cached here so getViewWidth and getViewHeight return the latest laid-out size.
		viewWidth = w;
	    viewHeight = h;
	    if ( mSizeEvent != null )
	    	mSizeEvent.OnSizeChange( this, w, h );
	    
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public int getViewWidth()
	{
		return viewWidth;
	}
	
	public int getViewHeight()
	{
		return viewHeight;
	}
	
	private int getScroll()
    {
    	return getScrollX();
    }
	
	public void SetOnSizeChange( OnSizeChanged event )
	{
		mSizeEvent = event;
	}
    
    public void SetOnScrolled( OnScrollEvent event, float delay )
    {
    	// The cast truncates, so delays under 0.001 seconds give an interval of 0.
    	elapsedtime = (int)(1000*delay);
    	mScrollEvent = event;
    }

	private void onScrollStop()
	{
		if ( mScrollEvent != null )
			mScrollEvent.OnScrollFinish( this, getScrollX(), getScrollY() );
	}
}
