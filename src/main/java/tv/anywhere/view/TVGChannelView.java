/*
 * Draws the channel column of a TV guide and tunes to a channel when a row is tapped. Each channel
 * gets a fixed-height row, with its logo scaled into the left part and its channel number centered
 * on the right. InitialView must run first: it sets the row size by device type, builds the paints
 * and calls createAllChannel. That method asks ShareData to load each logo into its own image view
 * and sizes the scroll content to the full list height. onDraw paints only the rows near the
 * current scroll offset, and StartLoadChannelLogo makes the root's program grid follow the
 * vertical scroll. Row index i everywhere means entry i of the root's channel list.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereImageView;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class TVGChannelView extends SuperVertScrollView {

	static final public int mFirstTimeChannelLogoLoadCount = 10;
	static final public int mNextChannelLogoLoadCount = 8;
	static final public int mPreviousChannelLogoLoadCount = 2;
	static final public int mAutoLoadMillis = 1000;
	/**
	 * Scroll-stop delay handed to SetOnScrolled in StartLoadChannelLogo.
	 */
	static final public float mScollStopDelay = 0.05f;
	/**
	 * Guards InitialView so it runs once; StartLoadChannelLogo does nothing until this is true.
	 */
	public Boolean mInitial = false;
	public Boolean mStartLoadLogo = false;
	public int mChannelCount = 0;
	public int mAutoLoadIndex = 0;
	public ViewGroup mMain = null;
	/**
	 * Row index captured on ACTION_DOWN, or -1 when no press is in progress.
	 */
	int pressChannel = -1;

	Paint textPaint;
	Paint linePaint;
	Paint lineBottomPaint;

	/**
	 * Row size in unscaled units; the Wpx/Hpx pair below holds the same sizes after
	 * Utils.getPixel. The defaults match the tablet values.
	 */
	private int mChannelFieldW = 180;
	private int mChannelFieldH = 80;
	private int mChannelFieldWpx = 180;
	private int mChannelFieldHpx = 80;
	private TVGuideView mRoot = null;
	private int nLoadLogoLoopCount = 0;
	private Point ptTouch = new Point();

	/**
	 * One image view per channel, in channel-list order; onDraw reads bitmaps from it by row
	 * index, so it must be rebuilt whenever the channel list changes.
	 */
	private ArrayList<AnywhereImageView> listImageView = null;

	/**
	 * Rows placed by AddRow; the row click listener maps a row view back to its channel through
	 * its index here.
	 */
	private ArrayList<View> mArrChannel = null;

	/**
	 * Rows inflated by CreateRow and held until AddRow moves them into mArrChannel.
	 */
	private ArrayList<View> mArrChannelReserve = null;

	private Runnable threadLoadLogo = null;

	public ArrayList<ChannelList.ChannelData> getChannelList() {
		return mRoot.channelList;
	}

	public TVGChannelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TVGChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TVGChannelView(Context context) {
		super(context);
	}

	OnClickListener onClickRow;

	public void InitialView(TVGuideView root) {
		if (mInitial == false) {
			mRoot = root;
			// Phones get 140x60 rows and tablets 180x80; a device that is neither keeps the 180x80
			// defaults.
			if (Utils.isTablet()) {
				mChannelFieldW = 180;
				mChannelFieldH = 80;
			} else if (Utils.isPhone()) {
				mChannelFieldW = 140;
				mChannelFieldH = 60;
			}
			mChannelFieldWpx = (int) Utils
					.getPixel((int) mChannelFieldW);
			mChannelFieldHpx = (int) Utils
					.getPixel((int) mChannelFieldH);
			mArrChannel = new ArrayList<View>();
			mArrChannelReserve = new ArrayList<View>();
			onClickRow = new OnClickListener() {
				public void onClick(View v) {
					
					// While premium channels are hidden, row clicks do nothing.
					if (ShareData.getUserInfo().IsHidePremiumChannel() == false) {

						tv.anywhere.data.ChannelList.ChannelData ccData = getChannelList().get(
								mArrChannel.indexOf(v));

						// Tuning is skipped when the channel is already the last-tuned one (codes
						// compared ignoring case) or when it is locked.
						if (!ShareData
								.getSetting()
								.getChannelLastTime()
								.equalsIgnoreCase(ccData.msChannelCode)) {
							if(!ccData.mbChannelLock) {
								((PlayerActivity) getContext())
								.setSelfTune(true);

						((PlayerActivity) getContext()).gotoPlayerProgram(
								ccData.msChannelCode,
								ccData.mjChannelInfo.getString("world_code"),
								false);
						}
						}

					} 
				}
			};
			int color_bg = 0xffd0d2d3;
			int color_text = Color.GRAY;
			int color_line = Color.GRAY;
			int color_line_bottom = Color.WHITE;

			setBackgroundColor(color_bg);
			textPaint = Utils.applyGrayscale(new Paint());
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(color_text);
			textPaint.setAntiAlias(true);
			textPaint.setTypeface(ShareData.getFontMedium());
			if (Utils.isPhone())
				textPaint.setTextSize(Utils.getPixel(16f));
			else
				textPaint.setTextSize(Utils.getPixel(26f));

			linePaint = Utils.applyGrayscale(new Paint());
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setColor(color_line);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(Utils.getPixel(1f));

			lineBottomPaint = Utils.applyGrayscale(new Paint());
			lineBottomPaint.setStyle(Paint.Style.STROKE);
			lineBottomPaint.setColor(color_line_bottom);
			lineBottomPaint.setAntiAlias(true);
			lineBottomPaint.setStrokeWidth(Utils.getPixel(0.1f));

			// Must come after mRoot and the pixel sizes are set, because createAllChannel reads
			// both.
			createAllChannel();
			
			mInitial = true;
		}
	}

	public void clearAllChannel() {
		if (mArrChannel != null)
			mArrChannel.clear();
		if(mMain!=null)
			mMain.removeAllViews();
		this.removeAllViews();
		// Leaves listImageView null, so createAllChannel has to run before the next onDraw;
		// reloadChannel keeps that order.
		listImageView.clear();
		listImageView = null;
		ShareData.clearImageLoader();
	}

	
	public void createAllChannel() {
		mChannelCount = getChannelList().size();

		int w_px = mChannelFieldWpx;
		w_px = (int) Utils.getPixel((int) mChannelFieldW);
		// Total list height, e.g. 50 channels with 80-unit rows gives 50 * getPixel(80).
		int h_px = mChannelCount * mChannelFieldHpx;
		h_px = (int) (Utils.getPixel((int) mChannelFieldH) * mChannelCount);

		mMain = new AbsoluteLayout(getContext());
		
		AbsoluteLayout.LayoutParams main_param = new
				AbsoluteLayout.LayoutParams(w_px, AbsoluteLayout.LayoutParams.MATCH_PARENT,
						0,
						0);

		// A transparent 1-pixel view placed at the bottom edge of the list, which makes the
		// AbsoluteLayout's content reach the full list height so every row can be scrolled into
		// view.
		RelativeLayout footer = new RelativeLayout(getContext());
		footer.setBackgroundColor(0x00ffffff);

		AbsoluteLayout.LayoutParams footer_params = new
				AbsoluteLayout.LayoutParams(w_px, (int) Utils.getPixel(1), 0, h_px-(int) Utils.getPixel(1));
		
		mMain.addView(footer, footer_params);
		
		listImageView = new ArrayList<AnywhereImageView>();
		for(int index=0;index<mChannelCount;index++)
		{
			AnywhereImageView view = new AnywhereImageView(getContext());
			
			tv.anywhere.data.ChannelList.ChannelData ccData = getChannelList().get( index);
			
			// onDraw draws a logo only once this view's getLoadedBitmap returns non-null.
			ShareData.LoadImage(ccData.getLogoUrl(), view);
			
			listImageView.add(view);
					
		}
		
		addView(mMain, main_param);
		mMain.setOnTouchListener(new OnTouchListener() {
			

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ptTouch.x = (int) event.getX();
					ptTouch.y = (int) event.getY();

					// The row comes from the root's blockheight, e.g. y 250 with blockheight 120
					// gives row 2.
					pressChannel = (int) (ptTouch.y / mRoot.blockheight);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int iPos = (int) (y / mRoot.blockheight);
					// Tunes only when the release lands in the same row as the press, so a drag
					// across rows does not change channel.
					if (iPos == pressChannel) {
						tv.anywhere.data.ChannelList.ChannelData ccData = getChannelList().get(
								pressChannel);

						if (!ShareData
								.getSetting()
								.getChannelLastTime()
								.equalsIgnoreCase(ccData.msChannelCode)) {
							if(!ccData.mbChannelLock) {
								((PlayerActivity) getContext())
								.setSelfTune(true);

						((PlayerActivity) getContext()).gotoPlayerProgram(
								ccData.msChannelCode,
								ccData.mjChannelInfo.getString("world_code"),
								false);
						}
						}
					}

					pressChannel = -1;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				

				}
				// Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events
				// of the gesture coming to this listener.
				return true;
			}

		});

	}
	
	/**
	 * mArrChannelReserve is padded with nulls up to position, then set replaces the entry at
	 * position.
	 */
	public void CreateRow(int position)
	{
		Log.d("CreateRow", "Begin at "+position);
		
		RelativeLayout row = (RelativeLayout) View.inflate(getContext(), R.layout.row_tvguide_channel, null);
		row.setOnClickListener(onClickRow);
		// For example, position 3 on an empty list adds four nulls and then fills index 3.
		while (mArrChannelReserve.size() <= position)
			mArrChannelReserve.add(null);
		mArrChannelReserve.set(position, row);
		Log.d("CreateRow", "End at "+position);		
	}
	
	public void AddRow(int position)
	{
		// Position must already exist in mArrChannelReserve, or get throws.
		View row = mArrChannelReserve.get(position);
		
		int channel_w =  (int) Utils.getPixel(mChannelFieldW);
		int channel_h = (int) Utils.getPixel(mChannelFieldH);
		int channel_y = (int) Utils.getPixel(mChannelFieldH*(position));
		
		while (mArrChannel.size() <= position)
			mArrChannel.add(null);
		mArrChannel.set(position,row );
	}
	
	/**
	 * Fills an inflated channel row with the channel's number and logo for the given list
	 * position.
	 */
	public void UpdateRow(View view,int position)
	{
		
		ImageView imv = (ImageView) view
				.findViewById(R.id.channel_img);
		
		tv.anywhere.data.ChannelList.ChannelData ccData = this.getChannelList().get( position);
		
		TextView tv1 = (TextView) view
				.findViewById(R.id.channel_no);
		Utils.setFont(tv1,ShareData.getFontMedium() , 16, 26);
		tv1.setText(ccData.digital + "");
		ShareData.LoadImage(ccData.getLogoUrl(),imv);
	}

	/**
	 * Clears before rebuilding so that the views, image list and image loader all start from the
	 * current channel list.
	 */
	public void reloadChannel() {
		clearAllChannel();
		createAllChannel();
		Log.d("pet", "StartLoadChannelLogo 1");
		StartLoadChannelLogo();
	}

	
	public void StartLoadChannelLogo() {
		if (mInitial) {
			// The lookup result is clamped by LoadChannelLogo, so a code that is not in the list
			// still starts from a valid row.
			int channelindex = Utils.indexChannelByCC(getChannelList(), ShareData.getSetting()
					.getChannelLastTime());
			LoadChannelLogo(channelindex);

			this.SetOnScrolled(new OnScrollEvent() {
				@Override
				public boolean OnScrollFinish(SuperVertScrollView view, int x, int y) {
					return false;
				}

				@Override
				public boolean OnScrollChange(SuperVertScrollView view, int x, int y) {
					// keep the program grid in step with the channel column
					if (mRoot.mGridSV != null) {
						mRoot.mGridSV.setScrollY(y);
					}
					return false;
				}
			}, mScollStopDelay);
		}
	}
	
	/**
	 * Clamps nStart into 0..mChannelCount-1, then alternately steps nBefore down and nAfter up,
	 * backward first, until nBefore drops below 0 and nAfter reaches mChannelCount.
	 */
	public void LoadChannelLogo(int nStart) {
		if (nStart < 0) {
			nStart = 0;
		}
		if (nStart >= mChannelCount) {
			nStart = mChannelCount - 1;
		}

		int nBefore = nStart;
		int nAfter = nStart + 1;
		Boolean bForward = false;
		while (nBefore >= 0 || nAfter < mChannelCount) {
			if (bForward) {
				bForward = false;
				if (nAfter < mChannelCount) {
					
					nAfter++;
				}
			} else {
				bForward = true;
				
				
				if (nBefore >= 0) 
					nBefore--;
				
			}			
		}

	}

	public int CalChannelIndexByTopBound(int nTopBound) {
		// Division truncates toward zero: a top bound of 250 px with 80 px rows gives index 3.
		int div = (int) (nTopBound / Utils
				.getPixel((int) mChannelFieldH));
		int nIndex = div;
		return nIndex;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int width = (int) Utils.getPixel(mChannelFieldW);
		int totalHeight = (int) Utils.getPixel(mChannelFieldH
				* mChannelCount);
		int hPx = (int) Utils.getPixel(mChannelFieldH);

		int startIndex = t/hPx;
		
		
		int count = this.getHeight()/hPx;
		int lastIndex = startIndex+count;
	}

	/**
	 * Returns the displayed channel number (digital), not msChannelCode.
	 */
	public String getChannelCode(int position) {
		tv.anywhere.data.ChannelList.ChannelData ccData = getChannelList().get(position);
		
		return ccData.digital;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Rect rt = new Rect();
		getDrawingRect(rt);
		Rect rtRow;

		
		// First row touching the top edge, e.g. scrollY 170 with 80 px rows gives row 2.
		int nStartIndex = this.getScrollY() / mChannelFieldHpx;

		Rect textBounds = new Rect();
		// Rows that fit fully; the loop draws two more to cover partly visible rows, and indexes
		// past the list end are skipped. With height 400 the example above draws rows 2 through 8.
		int size = Math.min(mChannelCount, rt.height() / mChannelFieldHpx);

		for (int i = nStartIndex; i < nStartIndex + size + 2; i++) {
			if (i >= mChannelCount)
				continue;

			int ry = i * mChannelFieldHpx;

			// The left 70% of the row holds the logo and the rest holds the channel number.
			int img_w = (int) (mChannelFieldWpx * 0.7f);

			rtRow = new Rect(0, ry, mChannelFieldWpx, ry + mChannelFieldHpx);

			Rect rtChannelCode = new Rect(rtRow.left + img_w, rtRow.top,
					rtRow.right, rtRow.bottom);

			int image_padding = (int) Utils.getPixel(5);
			int line_margin = (int) Utils.getPixel(20);

			Bitmap bmp = listImageView.get(i).getLoadedBitmap();

			if (bmp != null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				Paint bmp_paint = new Paint();
				bmp_paint = Utils.applyGrayscale(bmp_paint);
				bmp_paint.setFilterBitmap(true);

				// scale the logo to fit the image area, keeping its aspect ratio
				float r_h = (float) (rtRow.bottom - rtRow.top - (image_padding * 1.f))
						/ (float) bmp.getHeight();
				float r_w = (float) (img_w - (image_padding * 1.f))
						/ (float) bmp.getWidth();

				// Uses the smaller ratio for both axes: a 200x100 logo in a 121x75 area scales by
				// 0.605 to 121x60.5, giving a top offset of (75-60.5)/2 = 7.25 and a left offset
				// of 0.
				r_h = Math.min(r_h, r_w);
				r_w = r_h;
				float top = ((rtRow.bottom - rtRow.top - (image_padding * 1.f)) - (bmp
						.getHeight() * r_w)) / 2f;
				float left = ((img_w - (image_padding * 1.f)) - (bmp.getWidth() * r_w)) / 2f;
				int img_left = rtRow.left + (int) (image_padding + left);
				int img_top = rtRow.top + (int) (image_padding + top);
				Rect rtImage = new Rect(
						img_left,
						img_top,
						img_left + (int) (width * r_w),
						img_top + (int) (height * r_h));

				Rect rtBitmap = new Rect(0, 0, width, height);
				canvas.drawBitmap(bmp, rtBitmap, rtImage, bmp_paint);
			}
			// A separator is drawn one pixel above the row's bottom edge.
			canvas.drawLine(rtRow.left, rtRow.bottom - 1,
					rtRow.right, rtRow.bottom - 1,
					lineBottomPaint);
			
			// Vertical divider between the logo and number areas, inset by line_margin at the top
			// and bottom.
			canvas.drawLine(rtChannelCode.left, rtChannelCode.top + line_margin,
					rtChannelCode.left, rtChannelCode.bottom
							- line_margin, linePaint);

			String text = getChannelCode(i);

			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			// Baseline at the center plus half the text height, so the number sits vertically
			// centered.
			int ty = (int) (rtChannelCode.centerY() + textBounds.height() / 2.f);
			canvas.drawText(text, rtChannelCode.centerX(), ty, textPaint);
		}

		super.onDraw(canvas);
	}

}
