package tv.anywhere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of a ViewPager, centred in the view. Every page gets a circle in
 * the page colour with a stroke ring, and a circle in the fill colour marks the current page. With
 * snap on, the mark jumps when a page is selected; otherwise it follows the swipe.
 */
public class CirclePageIndicator extends View implements PageIndicator
{
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager = null;
	private ViewPager.OnPageChangeListener mListener = null;
	private float mRadius = 3;
	private boolean mSnap = false;
	private int mCurrentPage = 0;
	private int mSnapPage = 0;
	private float mPageOffset = 0;

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(0);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xffffffff);
	}

	public void setFillColor(int color)
	{
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setPageColor(int color)
	{
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color)
	{
		mPaintStroke.setColor(color);
		invalidate();
	}

	/**
	 * Pixels; 0 draws no ring.
	 */
	public void setStrokeWidth(float width)
	{
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Pixels. Circle centres are three radii apart.
	 */
	public void setRadius(float radius)
	{
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setSnap(boolean snap)
	{
		mSnap = snap;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view)
	{
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mSnapPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition)
	{
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item)
	{
		mViewPager.setCurrentItem(item);
		mCurrentPage = mSnapPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged()
	{
		requestLayout();
		invalidate();
	}

	/**
	 * The listener hears the pager's page events after this indicator.
	 */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		mSnapPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	private int getPageCount()
	{
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return 0;
		return mViewPager.getAdapter().getCount();
	}

	/**
	 * Wraps the row of circles plus the padding, unless the size is exact.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = getPageCount();
		float ring = mPaintStroke.getStrokeWidth();
		int w = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + ring);
		int h = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + ring);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0)
			return;

		float step = 3 * mRadius;
		int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft() + (innerW - (count - 1) * step) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++)
		{
			float cx = left + i * step;
			if (mPaintPage.getAlpha() > 0)
				canvas.drawCircle(cx, cy, mRadius, mPaintPage);
			if (mPaintStroke.getStrokeWidth() > 0)
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}

		float page = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(left + page * step, cy, mRadius, mPaintFill);
	}
}
