/*
 * Draws a horizontal strip of day cells for the TV guide, from mPreviousDayCount days before today
 * to mNextDayCount days after. Each cell shows a short weekday name above the day of the month and
 * a short month name, and the current day is highlighted. InitialView sets the cell size by device
 * and builds the paints and click listener. PreloadScroll then lays out one transparent clickable
 * cell per day, whose id is its day index, and selects today. Tapping a cell smooth-scrolls the
 * program grid by the pixel offset the root's time view returns for the day difference, while
 * onDraw paints labels for the visible indexes only.
 */
package tv.anywhere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.R;

public class TVGDateView extends SuperHorzScrollView {

	/**
	 * Scroll-stop delay handed to SetOnScrolled.
	 */
	final static public float mScollStopDelay = 0.1f;
	/**
	 * These sizes are static, so they are shared by every instance; InitialView overwrites them,
	 * and the pixel values are computed from the defaults until then.
	 */
	static public int mFieldW = 100;
	static public int mFieldH = 50;
	static public int mFieldWpx = (int) Utils.getPixel(mFieldW);
	static public int mFieldHpx = (int) Utils.getPixel(mFieldH);
	public Boolean mInitial = false;
	public RelativeLayout mRlMain = null;
	Paint textPaint1_normal;
	Paint textPaint1_select;

	Paint textPaint2_normal;
	Paint textPaint2_select;
	int color_text_normal = 0xff000000;
	/**
	 * Replaced in InitialView by the app's resource color.
	 */
	int color_text_hilight = 0;
	int color_bg_normal = 0x00ffffff;
	int color_bg_hilight = 0xffdfe0e1;
	OnClickListener onClickDate = null;
	/**
	 * Day range around today; InitialView sets 30 ahead and 2 back, giving 33 cells.
	 */
	private int mNextDayCount = 30;

	private int mPreviousDayCount = 7;
	private TVGuideView mRoot = null;
	/**
	 * Selected day index, -1 until SetCurDayIndex runs.
	 */
	private int mCurDay = -1;

	public TVGDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TVGDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVGDateView(Context context) {
		super(context);
	}

	public void InitialView(TVGuideView root) {
		if (mInitial == false) {
			
			color_text_hilight = Utils.getResourceColor(this.getContext(), R.color.obsavo);


			 // Phones use 100x50 cells; everything else uses 140x65.
			 if(Utils.isPhone())
			 { 
				 mFieldW = 100;
	        		mFieldH = 50;

			 }else { 
				 	mFieldW = 140;
				 	mFieldH = 65;

			 }
			 
			mFieldWpx = (int) Utils.getPixel(mFieldW);
			mFieldHpx = (int) Utils.getPixel(mFieldH);
			this.setBackgroundColor(color_bg_normal);
			
			
			mRoot = root;
			mNextDayCount = 30;
			mPreviousDayCount = 2;
			int nSum = GetCountDay();
			RelativeLayout rMain = new RelativeLayout(this.getContext());
			this.addView(rMain);

			RelativeLayout rBack = new RelativeLayout(this.getContext());
			rBack.setBackgroundColor(0x00ffffff);
			// The back layer spans every cell, e.g. 33 * getPixel(100) wide, so the strip can
			// scroll across all days.
			rMain.addView(rBack, new RelativeLayout.LayoutParams(
					(int) Utils.getPixel(mFieldW) * nSum,
					(int) Utils.getPixel(mFieldH)));

			RelativeLayout rFront = new RelativeLayout(this.getContext());

			rFront.setBackgroundColor(0x00ffffff);
			rMain.addView(rFront);
			// The front layer receives the clickable cells from PreloadScroll, so PreloadScroll
			// needs InitialView to have run first.
			mRlMain = rFront;

			textPaint1_normal = Utils.applyGrayscale(new Paint());
			textPaint1_normal.setTextAlign(Paint.Align.CENTER);
			textPaint1_normal.setColor(color_text_normal);
			textPaint1_normal.setAntiAlias(true);
			textPaint1_normal.setTypeface(ShareData.getFontMedium());
			

			textPaint1_select = Utils.applyGrayscale(new Paint());
			textPaint1_select.setTextAlign(Paint.Align.CENTER);
			textPaint1_select.setColor(color_text_hilight);
			textPaint1_select.setAntiAlias(true);
			textPaint1_select.setTypeface(ShareData.getFontMedium());
			

			textPaint2_normal = Utils.applyGrayscale(new Paint());
			textPaint2_normal.setTextAlign(Paint.Align.CENTER);
			textPaint2_normal.setColor(color_text_normal);
			textPaint2_normal.setAntiAlias(true);
			textPaint2_normal.setTypeface(ShareData.getFontBold());
			

			textPaint2_select = Utils.applyGrayscale(new Paint());
			textPaint2_select.setTextAlign(Paint.Align.CENTER);
			textPaint2_select.setColor(color_text_hilight);
			textPaint2_select.setAntiAlias(true);
			textPaint2_select.setTypeface(ShareData.getFontBold());
			

			 if(Utils.isPhone())
			 {
				 textPaint1_normal.setTextSize((int) Utils.getPixel(14f));
				 textPaint1_select.setTextSize((int) Utils.getPixel(14f));
				 textPaint2_normal.setTextSize((int) Utils.getPixel(26f));
				 textPaint2_select.setTextSize((int) Utils.getPixel(26f));
			 }else {
				 textPaint1_normal.setTextSize((int) Utils.getPixel(22f));
				 textPaint1_select.setTextSize((int) Utils.getPixel(22f));
				 textPaint2_normal.setTextSize((int) Utils.getPixel(32f));
				 textPaint2_select.setTextSize((int) Utils.getPixel(32f));
			 }
			
			onClickDate = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRoot.mGridSV != null) {

						 // each day cell's id is its day index
						 int to_day=v.getId();
						 // Day offset from the current selection: tapping cell 5 while mCurDay is
						 // 2 scrolls 3 days forward.
						 int day = to_day-mCurDay;
						 int pixel = mRoot.mTvgTimeView.smoothScrollByDay(day);
						mRoot.mGridSV.getHorzScrollView().smoothScrollTo(pixel, 0);
					}
				}
			};

			super.SetOnScrolled(new OnScrollEvent() {
				@Override
				public boolean OnScrollFinish(SuperHorzScrollView view, int x, int y) {
					return false;
				}

				@Override
				public boolean OnScrollChange(SuperHorzScrollView view, int x, int y) {
					return false;
				}
			}, mScollStopDelay);
			mInitial = true;
		}
	}

	private ArrayList<TextView> mArrTextDay1 = null;
	private ArrayList<TextView> mArrTextDay2 = null;
	private ArrayList<View> mArrView = null;

	public void PreloadScroll() {

		mArrTextDay1 = new ArrayList<TextView>();
		mArrTextDay2 = new ArrayList<TextView>();
		mArrView = new ArrayList<View>();
		for (int i = 0; i < GetCountDay(); i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) Utils.getPixel(mFieldW),
					(int) Utils.getPixel(mFieldH));

			// Cell i sits at a left margin of i cell widths, e.g. getPixel(300) for i 3 with
			// 100-unit cells.
			params.setMargins((int) Utils.getPixel(mFieldW * (i)),
					0, 0, 0);

			RelativeLayout rl = new RelativeLayout(this.getContext());
			rl.setId(i);
			rl.setOnClickListener(this.onClickDate);

			mRlMain.addView(rl, params);
			mArrView.add(rl);
		}

		// Index mPreviousDayCount is today, the zero-day offset.
		SetCurDayIndex(mPreviousDayCount + 0, true);
	}

	public void RefreshAllText() {
		for (int i = 0; i < mArrTextDay1.size(); i++) {
			TextView tv1 = mArrTextDay1.get(i);

			tv1.setText(this.GetDayByIndex(i));

			tv1= mArrTextDay2.get(i);
			tv1.setText(this.GetTextByIndex(i));
		}

		// Resets the selection to today and forces a redraw.
		SetCurDayIndex(mPreviousDayCount + 0, true);
	}

	public int GetCountDay() {
		// Days back + today + days ahead, e.g. 2 + 1 + 30 = 33.
		return mNextDayCount + 1 + mPreviousDayCount;
	}

	public String GetDayByIndex(int i) {
		Calendar c = Calendar.getInstance();
		// Index i maps to today plus (i - mPreviousDayCount) days, so index 0 is two days ago.
		c.add(Calendar.DATE, i - mPreviousDayCount);

		// DAY_OF_WEEK runs 1 to 7 starting at Sunday, selecting keys day_short_name_1 to
		// day_short_name_7.
		int date = c.get(Calendar.DAY_OF_WEEK);
		return ShareData.resource().getString("day_short_name_" + date);
	}

	public String GetTextByIndex(int i) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, i - mPreviousDayCount);

		int date = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so adding 1 selects month_short_name_1 to
		// month_short_name_12.
		int month = (c.get(Calendar.MONTH)+1);

		return date + " "
				+ ShareData.resource().getString("month_short_name_" + month);
	}

	public void SetCurDayIndex(int nDayIndex, Boolean bForceScroll) {
		if (mInitial) {
			// Acts only after InitialView; it updates the root's date label and redraws when the
			// index changes or bForceScroll is set.
			if (bForceScroll == true || mCurDay != nDayIndex) {
				mCurDay = nDayIndex;
				mRoot.changeTextCurDate(this.GetTextByIndex(mCurDay));
				invalidate();
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rt = new Rect();
		getDrawingRect(rt);
		Paint bg_paint1 = Utils.applyGrayscale(new Paint());
		bg_paint1.setColor(color_bg_normal);

		Paint bg_paint2 = Utils.applyGrayscale(new Paint());
		bg_paint2.setColor(color_bg_hilight);

		// First cell touching the left edge; the loop draws three extra cells to cover partly
		// visible ones.
		int nStartIndex = ((int) this.getScrollX() / mFieldWpx);

		for (int i = nStartIndex; i < (rt.width() / mFieldWpx) + (nStartIndex)
				+ 3; i++) {
			int l = i * mFieldWpx;
			int t = 0;
			int r = l + mFieldWpx;
			int b = t + mFieldHpx;

			int margin_top = (int) Utils.getPixel(5);
			int margin_bottom = (int) Utils.getPixel(2);
			int tx = l + mFieldWpx / 2;
			// With a 50 px cell and 5 and 2 px margins, ty1 = 5 + 12 = 17 and ty2 = 12*3 - 2 = 34,
			// since 50/4 is integer division.
			int ty1 = margin_top + (mFieldHpx / 4);
			int ty2 = (int) ((float) (mFieldHpx / 4) * 3f) - margin_bottom;

			// The selected day gets the highlight background and the highlight text paints.
			if (mCurDay == i) {
				canvas.drawRect(l, t, r, b, bg_paint2);

				canvas.drawText(GetDayByIndex(i), tx, ty1, textPaint1_select);
				canvas.drawText(GetTextByIndex(i), tx, ty2, textPaint2_select);
			} else {
				canvas.drawRect(l, t, r, b, bg_paint1);

				canvas.drawText(GetDayByIndex(i), tx, ty1, textPaint1_normal);
				canvas.drawText(GetTextByIndex(i), tx, ty2, textPaint2_normal);
			}

		}

		super.onDraw(canvas);
	}

}
