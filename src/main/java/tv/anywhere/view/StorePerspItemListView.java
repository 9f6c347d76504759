/*
 * Extends the perspective item list by drawing, under each visible item, a centered label with an
 * optional colored indicator dot, plus a pink badge with short text on the item's top-right
 * corner. Initial must run first, because it sizes the per-item string and indicator lists to
 * mItemCount, and the setters write into those lists by index. onDraw walks GetRenderingItemIndex
 * and draws relative to each item's rect. Clear empties the string lists and drops the pink
 * drawable, so Initial has to run again before the setters or badges work.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.R;

public class StorePerspItemListView extends PerspItemListView {

	/**
	 * One label per item index, padded to mItemCount by Initial.
	 */
	private ArrayList<String> mArrayItemString = new ArrayList<String>();
	/**
	 * Badge text per item; an empty string means no badge is drawn for that item.
	 */
	private ArrayList<String> mArrayCircleString = new ArrayList<String>();
	/**
	 * Sizes in units passed to Utils.getPixel; Utils.isTablet picks which one applies at draw
	 * time.
	 */
	private int mFontSizeSmartPhone = 24; 
	private int mFontSizeTablet = 28; 

	/**
	 * Both are converted through Utils.getPixel in onDraw; the width add is split evenly between
	 * the two sides of the label.
	 */
	private int mStringOffsetY = 0;
	private int mStringWidthAdd = 0;
	
	/**
	 * Pixel radius of the pink badge, set in Initial.
	 */
	private int mCircleRadius = 0;
	private Drawable mCirclePink = null;
	private Drawable mCircleBlue = null;
	
	/**
	 * Color per item; 0 means no indicator, so a color value of 0 cannot be drawn.
	 */
	private ArrayList<Integer> mArrayIndicator = null;
	private int mCircleIndicatorRadius = 0;
	
	public StorePerspItemListView(Context context) {
		super(context);
	}

	public StorePerspItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StorePerspItemListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Initial : Create item rect
	 */
	@Override
	public void Initial( int nItemCount, int nItemWidth, int nItemHeight ) {
		super.Initial(nItemCount, nItemWidth, nItemHeight);
		
		mCircleRadius = (int) Utils.getPixel( 15 );
		mCircleIndicatorRadius = (int) Utils.getPixel( 6 );
		
		// Only pads, never shrinks, so strings already set are kept when Initial runs again with
		// the same or a larger count.
		while( mArrayItemString.size() < mItemCount ) 
			mArrayItemString.add( "" );
		while( mArrayCircleString.size() < mItemCount ) 
			mArrayCircleString.add( "" );

		Resources res = getResources();
		// On failure the drawable stays null and onDraw skips every badge.
		try {
			mCirclePink = Drawable.createFromXml(res, res.getXml(R.drawable.circle_pink));
        } 
		catch (Exception e) {
        	Log.d("pet", "Exception loading R.drawable.circle_pink");
		}

		// Rebuilt on every Initial, with all indicators off.
		mArrayIndicator = new ArrayList<Integer>();
		for (int i = 0; i < mItemCount; i++)
			mArrayIndicator.add(0);
	}
	
	/**
	 * ArrayList.set throws for an index at or past the padded size, so Initial must run first.
	 */
	public void SetItemString( int nItemIndex, String text ) {
		mArrayItemString.set( nItemIndex, text );
	}
	
	public void SetCircleString( int nItemIndex, String text ) {
		mArrayCircleString.set( nItemIndex, text );
	}

	public void SetItemStringOffsetY( int nOffsetY )
	{
		mStringOffsetY = nOffsetY;
	}

	public void SetItemStringWidthAdd( int nWidthAdd )
	{
		mStringWidthAdd = nWidthAdd;
	}

	public void SetItemStringFontSize( int nFontSizeSmartPhone, int nFontSizeTablet ) {
		mFontSizeSmartPhone = nFontSizeSmartPhone;
		mFontSizeTablet = nFontSizeTablet; 
	}


	public void SetItemIndicator( int nItemIndex, int color )
	{
		mArrayIndicator.set( nItemIndex, color );
	}
	public void RemoveItemIndicator( int nItemIndex )
	{
		mArrayIndicator.set( nItemIndex, 0 );
	}
	
	@Override
	public void Clear() {
		super.Clear();
		mCirclePink = null;	
		mArrayItemString.clear();
		mArrayCircleString.clear();
	}

	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Strings
		int text_w = 0;
		int text_l = 0;
		int text_t = 0;
		// Black label paint; textPaint copies it here, so the white badge settings applied next do
		// not affect the labels.
		Paint paint = Utils.applyGrayscale( new Paint() );
		paint.setStyle(Paint.Style.FILL); 
		paint.setColor(0xff000000);
	    paint.setAntiAlias(true);
	    paint.setTypeface(ShareData.getFontMedium());
	    
	    if( Utils.isTablet() )
			paint.setTextSize( (int) Utils.getPixel( mFontSizeTablet ));
		else
			paint.setTextSize( (int) Utils.getPixel( mFontSizeSmartPhone ));
	    TextPaint textPaint = new TextPaint( paint );
	    

	    // circle string
		paint.setColor(0xffffffff);
	    paint.setTypeface(ShareData.getFontLight());
	    // Badge text is 8 pixels smaller than the label text.
	    paint.setTextSize( paint.getTextSize()-8 );
	    TextPaint textPaintW = new TextPaint( paint );
	    
	    // adjust positioning
	    int nStringWidthAdd = (int) Utils.getPixel( mStringWidthAdd );
		int nStringOffsetY = (int) Utils.getPixel( mStringOffsetY );

		for (int i : GetRenderingItemIndex()) {
			Rect rt = GetItemRect(i, 0);
			
			if (rt != null) {
				String text_indent = "";
				// With a 100-pixel item and a 20-pixel width add, the label is 120 pixels wide and
				// starts 10 pixels left of the item, staying centered under it.
				text_w = mItemWidth + nStringWidthAdd;					// text width
				text_l = rt.left - nStringWidthAdd / 2;
				// Labels start below the item's bottom edge, shifted by the vertical offset.
				text_t = rt.top + mItemHeight + nStringOffsetY; 
				
				// draw indicator
		        if (mArrayIndicator.get(i) != 0) {
		        	float r = mCircleIndicatorRadius;
		        	float rr = r * 2.0f;
		        	RectF rtCircle = new RectF();
		        	// The dot is 2r wide, placed 0.5r right of the item's left edge and 1.5r below
		        	// the label top; two spaces are added to the label to make room for it.
		        	rtCircle.set(rt.left + 0.5f * r, text_t + 1.5f * r, rt.left + 0.5f * r + rr, text_t + 1.5f * r + rr);
		        	
		        	Paint ovalPaint = Utils.applyGrayscale(new Paint());
		        	ovalPaint.setStyle(Paint.Style.FILL);
		        	ovalPaint.setColor(mArrayIndicator.get(i));
		        	ovalPaint.setAntiAlias(true);
		        	
		    	    canvas.drawOval(rtCircle, ovalPaint);
		    	    text_indent = "  ";
		        }
				
				StaticLayout layout = new StaticLayout( text_indent + mArrayItemString.get(i) , textPaint, 
						text_w, Layout.Alignment.ALIGN_CENTER, 0.7f, 0.0f, false);
				canvas.save();
				canvas.translate(text_l, text_t);
				layout.draw(canvas);
				canvas.restore();
				
				if (mCirclePink != null && !mArrayCircleString.get(i).isEmpty()) {
					Rect rtCircle = new Rect();
					// The badge is a square of side 2 × radius, centered on the item's top-right
					// corner; its text layout uses that same width and is centered vertically on
					// the item's top edge.
					rtCircle.set(rt.right - mCircleRadius, rt.top - mCircleRadius, rt.right + mCircleRadius, rt.top + mCircleRadius);
					mCirclePink.setBounds(rtCircle);
					mCirclePink.draw(canvas);
					
					int w = rtCircle.width();
					int l = rt.right - w / 2; 
					StaticLayout layout1 = new StaticLayout("" + mArrayCircleString.get(i), textPaintW, w , Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
					int t = rt.top - (layout1.getHeight() / 2);
					canvas.save();
					canvas.translate(l, t);
					layout1.draw(canvas);
					canvas.restore();
				}
			}
		}
	}	
}
