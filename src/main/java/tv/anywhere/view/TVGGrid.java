package tv.anywhere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.R;

/**
 * Program grid of the TV guide. Row i is channel i of the guide's channel list and is blockheight
 * tall, like the channel column; each half hour is blockwidth wide, on the time axis of TVGTimeView
 * (midnight mDayPrevious days back to the end of mDayForward days ahead). The grid scrolls
 * vertically itself and horizontally through the HorizontalScrollView it holds. Either scroll
 * keeps the channel column or the time ruler in step, and requests the schedules of the visible
 * channel-days. Programs are painted in onDraw from rows that updateChannel copies out of the
 * shared schedule store.
 */
public class TVGGrid extends SuperVertScrollView
{
	private static final int DAY = 24 * 60 * 60;
	private static final int FIELD = 30 * 60;
	/**
	 * Days are requested from this long before the left edge, so a program that began the evening
	 * before the first visible day still shows.
	 */
	private static final int LEAD = 6 * 60 * 60;

	/**
	 * True while a finger is on the grid; TVGTimeView does not snap the ruler then.
	 */
	public boolean bTouching = false;

	private TVGuideView mRoot = null;
	private HorizontalScrollView mHorz = null;
	private View mContent = null;
	private long mStart;
	private long mEnd;
	private int mWidth;
	private long mNow;
	private String[] mDayKeys;
	/**
	 * Rows and days last requested, packed; -1 after clearAllView, so the next scroll requests
	 * again.
	 */
	private long mShownRange = -1;
	private final HashMap<String, ArrayList<ScheduleTVG.ProgramData>> mRows = new HashMap<String, ArrayList<ScheduleTVG.ProgramData>>();

	private Paint mPaintPast;
	private Paint mPaintLive;
	private Paint mPaintFuture;
	private Paint mPaintLine;
	private Paint mPaintText;
	private int mColorTextLive;

	public TVGGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Runs once, from TVGuideView.InitialView, after the block sizes and the channel list are set.
	 * It fixes the time axis and adds the horizontal scroller and the painted content.
	 */
	public void Initial(TVGuideView root)
	{
		mRoot = root;
		int days = TVGuideView.mDayPrevious + 1 + TVGuideView.mDayForward;
		long nowMs = Utils.nowOnServerMilliSecond();
		// Same bounds and formats as TVGTimeView, so both map a time to the same x.
		mStart = Utils.unixTimeStampWithFormatToDate(nowMs - TVGuideView.mDayPrevious * DAY * 1000L, "yyyy-MM-dd 00:00:00").getTime() / 1000;
		mEnd = Utils.unixTimeStampWithFormatToDate(nowMs + TVGuideView.mDayForward * DAY * 1000L, "yyyy-MM-dd 23:59:59").getTime() / 1000;
		mWidth = (int) mRoot.blockwidth * 48 * days;
		mNow = Utils.nowOnServerSecond();
		// Keyed like ScheduleTVG's dates; taken at midday so the key cannot slip to a neighbour.
		mDayKeys = new String[days];
		for (int i = 0; i < days; i++)
			mDayKeys[i] = Utils.unixTimeStampToStringWithFormat(String.valueOf(mStart + i * DAY + DAY / 2), "yyyyMMdd");

		mPaintPast = fillPaint(0xffe6e7e8);
		mPaintLive = fillPaint(Color.WHITE);
		mPaintFuture = fillPaint(0xfff1f2f2);
		mPaintLine = fillPaint(0xffd0d2d3);
		mPaintText = Utils.applyGrayscale(new Paint());
		mPaintText.setAntiAlias(true);
		mPaintText.setTypeface(ShareData.getFontMedium());
		mPaintText.setTextSize(Utils.getPixel(Utils.isPhone() ? 16f : 22f));
		mColorTextLive = Utils.getResourceColor(getContext(), R.color.obsavo);

		setBackgroundColor(0xffd0d2d3);
		setVerticalScrollBarEnabled(false);

		mContent = new GridContent(getContext());
		mHorz = new HorizontalScrollView(getContext())
		{
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt)
			{
				super.onScrollChanged(l, t, oldl, oldt);
				// The ruler sets this scroller back in its own onScrollChanged; the equal value
				// ends the exchange there.
				if (mRoot.mTvgTimeView != null && mRoot.mTvgTimeView.mInitial)
					mRoot.mTvgTimeView.setScrollX(l);
				showDisplayChannel();
			}
		};
		mHorz.setHorizontalScrollBarEnabled(false);
		mHorz.addView(mContent);
		addView(mHorz);
	}

	public HorizontalScrollView getHorzScrollView()
	{
		return mHorz;
	}

	/**
	 * Forgets every painted row. Nothing is requested again until the next scroll or
	 * showDisplayChannel.
	 */
	public void clearAllView()
	{
		mRows.clear();
		mShownRange = -1;
		mContent.invalidate();
	}

	/**
	 * Jumps to the half-hour field holding the server time, the boundary the ruler snaps to.
	 */
	public void setToPresent()
	{
		mHorz.setScrollX(getPresentX());
		showDisplayChannel();
	}

	public void smoothScrollToPresent()
	{
		mHorz.smoothScrollTo(getPresentX(), 0);
	}

	/**
	 * Requests, through TVGuideView.requestSchedule, every visible channel-day (once per range
	 * seen; the guide also sends each channel-day once) and repaints the visible part.
	 */
	public void showDisplayChannel()
	{
		int rowH = (int) mRoot.blockheight;
		int first = getScrollY() / rowH;
		int last = Math.min(mRoot.channelList.size() - 1, (getScrollY() + getHeight()) / rowH);
		int dayFirst = Math.max(0, (int) ((getTimeAt(mHorz.getScrollX()) - LEAD - mStart) / DAY));
		int dayLast = Math.min(mDayKeys.length - 1, (int) ((getTimeAt(mHorz.getScrollX() + mHorz.getWidth()) - mStart) / DAY));
		long range = (((long) first * 65536 + last) * 65536 + dayFirst) * 65536 + dayLast;
		if (range != mShownRange)
		{
			mShownRange = range;
			for (int i = first; i <= last; i++)
			{
				for (int d = dayFirst; d <= dayLast; d++)
				{
					long start = mStart + (long) d * DAY;
					mRoot.requestSchedule(mRoot.channelList.get(i).msChannelCode, String.valueOf(start), String.valueOf(start + DAY - 1));
				}
			}
		}
		// The content is recorded for the visible part only, so every scroll repaints it.
		mContent.invalidate();
	}

	/**
	 * Copies the channel's programs of the guide's days from the schedule store and repaints.
	 */
	public void updateChannel(String channel_code)
	{
		ScheduleTVG.ScheduleRow row = ShareData.getSchedule().getScheduleRow(channel_code);
		if (row == null)
			return;
		ArrayList<ScheduleTVG.ProgramData> programs = new ArrayList<ScheduleTVG.ProgramData>();
		for (String key : mDayKeys)
		{
			ScheduleTVG.ScheduleDate date = row.dates.get(key);
			if (date != null)
				programs.addAll(date.programs);
		}
		mRows.put(channel_code, programs);
		mContent.invalidate();
	}

	/**
	 * The ruler's current time in seconds; programs before it paint as past and the one around it
	 * as live.
	 */
	public void updateMainLayout(int curTime)
	{
		mNow = curTime;
		mContent.invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		int action = ev.getActionMasked();
		bTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// The channel column sets the grid back in its scroll listener; the equal value ends it.
		if (mRoot.mTvgChannelView != null)
			mRoot.mTvgChannelView.setScrollY(t);
		showDisplayChannel();
	}

	private Paint fillPaint(int color)
	{
		Paint paint = Utils.applyGrayscale(new Paint());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		return paint;
	}

	private int getPresentX()
	{
		return (int) ((Utils.nowOnServerSecond() - mStart) / FIELD) * (int) mRoot.blockwidth;
	}

	private int getPositionX(long time)
	{
		return (int) ((double) mWidth * (time - mStart) / (mEnd - mStart));
	}

	private long getTimeAt(int x)
	{
		return mStart + (long) ((double) x * (mEnd - mStart) / mWidth);
	}

	/**
	 * The painted programs: as wide as the time axis and as tall as all channel rows.
	 */
	private class GridContent extends View
	{
		GridContent(Context context)
		{
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(mWidth, mRoot.channelList.size() * (int) mRoot.blockheight);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			int rowH = (int) mRoot.blockheight;
			int left = mHorz.getScrollX();
			int right = left + mHorz.getWidth();
			long from = getTimeAt(left);
			long to = getTimeAt(right);
			int pad = (int) Utils.getPixel(8f);
			String lang = ShareData.getSetting().getGeneralLanguage();
			int last = Math.min(mRoot.channelList.size() - 1, (TVGGrid.this.getScrollY() + TVGGrid.this.getHeight()) / rowH);

			for (int i = TVGGrid.this.getScrollY() / rowH; i <= last; i++)
			{
				int top = i * rowH;
				int bottom = top + rowH - 1;
				ArrayList<ScheduleTVG.ProgramData> programs = mRows.get(mRoot.channelList.get(i).msChannelCode);
				if (programs != null)
				{
					for (ScheduleTVG.ProgramData p : programs)
					{
						if (p.end_time <= from || p.start_time >= to)
							continue;
						int l = getPositionX(p.start_time);
						int r = getPositionX(p.end_time);
						boolean past = p.end_time <= mNow;
						boolean live = !past && p.start_time <= mNow;
						canvas.drawRect(l, top, r, bottom, past ? mPaintPast : live ? mPaintLive : mPaintFuture);
						canvas.drawRect(r - 1, top, r, bottom, mPaintLine);

						// The title starts at the left edge of the view when the program began
						// off screen, and is clipped to its cell.
						mPaintText.setColor(past ? Color.GRAY : live ? mColorTextLive : 0xff414042);
						int ty = (int) (top + rowH / 2f - (mPaintText.descent() + mPaintText.ascent()) / 2f);
						canvas.save();
						canvas.clipRect(l, top, r - 1, bottom);
						canvas.drawText(p.title_name.getText(lang), Math.max(l, left) + pad, ty, mPaintText);
						canvas.restore();
					}
				}
				canvas.drawRect(left, bottom, right, bottom + 1, mPaintLine);
			}
		}
	}
}
