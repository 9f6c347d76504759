package tv.anywhere.framework;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages still change from code while it is off.
 */
public class AnywhereViewPager extends ViewPager
{
	private boolean mPagingEnabled = true;

	public AnywhereViewPager(Context context)
	{
		super(context);
	}

	public AnywhereViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled)
	{
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mPagingEnabled && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return mPagingEnabled && super.onInterceptTouchEvent(ev);
	}
}
