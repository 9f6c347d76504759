/*
 * Draws and scrolls a horizontal time ruler for a TV guide, with one field per half hour and 48
 * fields per day, spanning a run of days from a few days before today to many days after.
 * InitialView must run first. It fixes the sizes, the day range and the time bounds, and builds
 * the front layout that PreloadScroll later fills with the "now" tag. Every scroll, whether by
 * touch, fling or the day methods, passes through onScrollChanged. That method keeps the guide
 * grid's horizontal scroll in step and gives the date view the current day index. Once scrolling
 * settles, the ruler snaps to whole fields.
 */
package tv.anywhere.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.R;

public class TVGTimeView extends SuperHorzScrollView {
    /*
     * 2. property members
     */
    public int mCurTime = -1;
    public Boolean mInitial = false;
    public RelativeLayout mRlMain = null;
    public RelativeLayout mRlLiveTag = null;
    public RelativeLayout mRlLiveTagFade = null;
    /**
     * True while a finger is down or moving on this view. The scroll-finish handler skips snapping
     * while it is set.
     */
    public Boolean bTouching = false;

    public final static int mNumTimeFieldInDay = 48;
    /**
     * These sizes are static and InitialView overwrites them by device type, so every instance in
     * the process shares the last values written.
     */
    public static int mTimeFieldH = 40;  // dpi
    public static int mLiveTagW = 89;
    public static int mLiveTagH = 40;
    public static int mFontH = 40; // dpi
    public final static float mScollStopDelay = 0.1f;

    Paint textPaint;

    int width = 1;
    int mTimeFieldWpx = 1;

    int color_text_past = 0;
    int color_text_future = 0xFFFFFFFF;
    int color_bg_past0 = 0xFFFFFFFF;
    int color_bg_past1 = 0xE5FFFFFF;
    int color_bg_future = 0xDD929497;

    int current_thumb_position = 0;

    /**
     * Day range around today. GetCountDay adds 1 for today itself, so after InitialView the strip
     * covers 2 + 1 + 30 = 33 days, or 1584 fields.
     */
    private int mNextDayCount = 30;
    private int mPreviousDayCount = 7;
    private int mTimeFieldW = 140;
    /*
     * 3.private member
     */
    private int mLastScrollIndex = -1;
    /**
     * Bounds of the strip in Unix seconds: its first day at 00:00:00 and its last day at 23:59:59.
     * getPositionHPixel maps times between them onto the strip width.
     */
    private long mStartScroll = 0, mEndScroll = 0;

    private TVGuideView mRoot = null;

    private TextView mTextLiveTag = null;

    /*
     * 4.common methods
     */
    public TVGTimeView( Context context ) {
        super( context );
    }

    public TVGTimeView( Context context , AttributeSet attrs ) {
        super( context , attrs );
    }

    public TVGTimeView( Context context , AttributeSet attrs , int defStyle ) {
        super( context , attrs , defStyle );
    }

    /*
     * 5.public methods
     */
    public void InitialView( TVGuideView root ) {
        // The guard keeps repeated calls from adding a second layout tree or new listeners.
        if( !mInitial ) {
            color_text_past = Utils.getResourceColor(getContext(), R.color.obsavo);

            mRoot = root;

            if(Utils.isTablet()){
                mTimeFieldW = 180;
                mTimeFieldH = 65;
                mLiveTagW = 160;
                mLiveTagH = 65;
            }else if(Utils.isPhone()){
                mTimeFieldW = 140;
                mTimeFieldH = 40;
                mLiveTagW = 90;
                mLiveTagH = 40;
            }

                 mNextDayCount = 30;
                 mPreviousDayCount = 2; // 今日を含むので -1 前

            // Both bounds come from server time shifted by whole days, with the pattern fixing the
            // clock part. They are divided by 1000 to get seconds.
            mStartScroll = Utils.unixTimeStampWithFormatToDate( Utils.nowOnServerMilliSecond() - mPreviousDayCount * 24L * 60L * 60L * 1000L,
                    "yyyy-MM-dd 00:00:00" ).getTime() / 1000;
            mEndScroll = Utils.unixTimeStampWithFormatToDate( Utils.nowOnServerMilliSecond() + mNextDayCount * 24L * 60L * 60L * 1000L,
                    "yyyy-MM-dd 23:59:59" ).getTime() / 1000;
            int nSum = GetCountFieldTime();

            // Main layout: 뒷면과 앞면을 담는다.
            final RelativeLayout rMain = new RelativeLayout( getContext() );
            addView( rMain );

            // 뒷면의 Layout을 할당한다.
            RelativeLayout rBack = new RelativeLayout( getContext() );
            rBack.setBackgroundColor( 0x00ffffff );
             /* 할당할 면의 높이를 정의한다. */
            rMain.addView( rBack , new RelativeLayout.LayoutParams(
                    (int)Utils.getPixel( mTimeFieldW ) * nSum ,
                    (int)Utils.getPixel( mTimeFieldH ) ) );

            RelativeLayout rFront = new RelativeLayout( getContext() );
            rFront.setBackgroundColor( 0x00ffffff );
            rMain.addView( rFront );
            // Kept so PreloadScroll can lay the live tag layers on top, which is why PreloadScroll
            // has to run after InitialView.
            mRlMain = rFront;

            // Total strip width in pixels, used by onDraw as the right end of the future
            // background. mTimeFieldWpx is one field's width and turns scroll positions into field
            // indexes.
            width = (int)Utils.getPixel( mTimeFieldW * 48 * (GetCountDay()) );
            mTimeFieldWpx = (int)Utils.getPixel( mTimeFieldW );

            // View Font setting
            textPaint = Utils.applyGrayscale(new Paint());
            textPaint.setTextAlign( Paint.Align.LEFT );
            textPaint.setStyle( Paint.Style.FILL );
            textPaint.setColor( color_text_past );
            textPaint.setAntiAlias( true );
            textPaint.setTypeface( ShareData.getFontMedium() );
            if(Utils.isTablet()){
                mFontH = ( int )Utils.getPixel( 32f );
            }else{
                mFontH = ( int )Utils.getPixel( 24f );
            }
            textPaint.setTextSize( mFontH );

            // Once scrolling has been still for mScollStopDelay, snap to the nearest field. This
            // happens only when neither this ruler nor the guide grid's scroll view is being
            // touched, so a snap never fights a drag on either.
            SetOnScrolled( new SuperHorzScrollView.OnScrollEvent() {

                @Override
                public boolean OnScrollFinish( SuperHorzScrollView view , int x , int y ) {
                    if( !bTouching ) {
                        if( mRoot.mGridSV == null ){
                            setSnapScrollX( x );
                        }else if( !mRoot.mGridSV.bTouching ) {
                            setSnapScrollX( x );
                        }
                    }
                    return true;
                }

                @Override
                public boolean OnScrollChange( SuperHorzScrollView view , int x , int y ) {
                    return false;
                }

            } , mScollStopDelay );

            /**
             * TV Guide 얼라인
             */
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch( View v , MotionEvent event ) {
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        bTouching = true;
                    }else if( event.getAction() == MotionEvent.ACTION_UP ) {
                        bTouching = false;
                        // When the finger lifts without scroll movement (mScrollMove from the
                        // superclass), snap right here. Returning false lets the scroll view still
                        // handle every event.
                        if( ! mScrollMove ) {
                            setSnapScrollX( getScrollX() );
                        }
                    }else if( event.getAction() == MotionEvent.ACTION_MOVE ) {
                        bTouching = true;
                    }else{
                        bTouching = false;
                    }
                    return false;
                }
            });

            mInitial = true;
        }
    }
    /**
     * Rounds a scroll position to the nearest field boundary, scrolls there if it differs, and
     * returns the target. With a 280-pixel field, x = 400 gives (400 + 140) / 280 = 1 and snaps to
     * 280, while x = 430 gives 570 / 280 = 2 and snaps to 560.
     */
    public int setSnapScrollX( int nCurScrollXPixel ) {
        int nNew = ( nCurScrollXPixel + (int)Utils.getPixel( mTimeFieldW/2 ) ) / (int)Utils.getPixel( mTimeFieldW );
        nNew *= (int)Utils.getPixel( mTimeFieldW );

        if( nNew != nCurScrollXPixel ) {
            smoothScrollTo( nNew , 0 );
        }

        return nNew;
    }

    /**
     * Builds the "now" tag: the triangle background with the label over it, inside a layer as wide
     * as the strip, plus a transparent fade layer of the same size, both laid on the front layout.
     * Resetting mLastScrollIndex to -1 makes RePositionScroll(0) act and place the tag at the
     * current time.
     */
    public void PreloadScroll() {
        mRlLiveTag = new RelativeLayout( getContext() );
        mRlLiveTagFade = new RelativeLayout( getContext() );
        RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams( (int)Utils.getPixel( mTimeFieldW * 48 * (GetCountDay()) ),
                (int)Utils.getPixel( mLiveTagH ) );
        mRlLiveTag.setLayoutParams( paramsMain );
        mRlLiveTagFade.setLayoutParams( paramsMain );

        RelativeLayout rl = new RelativeLayout( getContext() );
        RelativeLayout bg = new RelativeLayout( getContext() );
        RelativeLayout fade = new RelativeLayout( getContext() );
        RelativeLayout trg = new RelativeLayout( getContext() );
        bg.setBackgroundResource( R.drawable.triangle2x );

        RelativeLayout.LayoutParams paramsFade = new RelativeLayout.LayoutParams( (int)Utils.getPixel( mTimeFieldW * 48 * (GetCountDay()) ),
                (int)Utils.getPixel( mLiveTagH ) );
        fade.setLayoutParams(paramsFade);
        fade.setBackgroundColor( 0x00ffffff );
        TextView tv1 = new TextView( getContext() );
        tv1.setWidth( (int)Utils.getPixel( mLiveTagW ) );
        tv1.setHeight( (int)Utils.getPixel( mLiveTagH ) );
        tv1.setId( 0 );
        tv1.setTextColor( Color.WHITE );
        tv1.setPadding( 0, 0, 0, 0 );
        tv1.setGravity( Gravity.CENTER );
        tv1.setText( ShareData.resource().getString( "tvg_text_now" ) );
        Utils.setFont( tv1 , ShareData.getFontBold(), 18, 26 );
        mTextLiveTag = tv1;

        trg.addView( bg, new FrameLayout.LayoutParams( (int)Utils.getPixel( mLiveTagW ), (int)Utils.getPixel( mLiveTagH ) ) );
        trg.addView( tv1 );
        rl.addView( trg );

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( (int)Utils.getPixel( mLiveTagW ), (int)Utils.getPixel( mLiveTagH ) );
        mRlLiveTagFade.addView( fade );
        mRlLiveTag.addView( rl , params );
        ( ( RelativeLayout.LayoutParams ) ( mRlLiveTag.findViewById( 0 ).getLayoutParams() ) ).setMargins( 0 , 0 , 0 , (int)Utils.getPixel( 20f ) );
        mRlMain.addView( mRlLiveTagFade );
        mRlMain.addView( mRlLiveTag );

        mLastScrollIndex = -1;
        RePositionScroll( 0 );
    }

    public void RefreshLiveTagText() {
        if( mTextLiveTag != null )
            mTextLiveTag.setText( ShareData.resource().getString( "tvg_text_now" ) );
    }

    /**
     * Moves by whole days from the current scroll position, day times 48 fields. The tag update
     * runs with the target position at once, before the smooth scroll arrives there.
     */
    public int smoothScrollByDay( int day ) {
        int pixel = ( int )Utils.getPixel( mTimeFieldW * day * 48 );
        pixel = getScrollX() + pixel;
        this.smoothScrollTo( pixel , 0 );
        RePositionScroll( pixel );
        return pixel;
    }

    /**
     * nIndex counts days from the first day of the strip, so index 0 is its left edge.
     */
    public int smoothScrollToIndex( int nIndex ) {
        int nPixel = ( int ) Utils.getPixel( mTimeFieldW * nIndex * 48 );
        this.smoothScrollTo( nPixel , 0 );
        RePositionScrollToIndex( nIndex );
        return nPixel;
    }

    public void RePositionScrollToIndex( int nIndex ) {
        RePositionScroll( ( int ) Utils.getPixel( mTimeFieldW * nIndex * 48 ) );
    }

    public void RePositionScroll( int nScrollPosPixel ) {
        // Integer division turns pixels into a day index: with a 13440-pixel day, position 30000
        // gives day 2. The rest runs only when the day changes.
        int nCurScrollIndex = nScrollPosPixel / ( int ) Utils.getPixel( mTimeFieldW * 48 );
        if( nCurScrollIndex != mLastScrollIndex ) {
            if( mCurTime <= 0 ) {
                int curTime = ( int ) ( Utils.unixTimeStampWithFormatToDate( Utils.nowOnServerMilliSecond() ,
                        "yyyy-MM-dd HH:mm:ss" ).getTime() / 1000 );
                if( curTime != mCurTime ) {
                    mCurTime = curTime;
                    // Centres the tag on the current time by moving it left by half its width.
                    int nPosX = getPositionHPixel( curTime ) - ( int ) Utils.getPixel( mLiveTagW / 2 );
                    current_thumb_position = getPositionHPixel( curTime );
                    mRlLiveTag.setTranslationX( nPosX );
                    // Moves the fade layer out of sight
                    mRlLiveTagFade.setTranslationX( Integer.MAX_VALUE );
                    mRlLiveTag.setTranslationY( ( int ) Utils.getPixel( -1f ) );
                    if( mRoot.mGridSV != null ) {
                        mRoot.mGridSV.updateMainLayout( curTime );
                    }
                }
            }
            mLastScrollIndex = nCurScrollIndex;
        }
    }

    public int GetCountDay() {
        return mNextDayCount + 1 + mPreviousDayCount;
    }

    public int GetCountFieldTime() {
        return GetCountDay() * 48;
    }

    public String GetTimeTextByIndex( int index ) {
      // Half-hour labels: index / 2 is the hour within the day and an odd index adds 30 minutes.
      // So index 19 shows "09:30" and index 48 wraps to "00:00".
      return ((index/2%24 < 10)? "0" : "") + index / 2 % 24 + ":" + (index % 2 > 0? "30" : "00");
    };

    private int getPositionHPixel( long time ) {
        int pos = 0;
        // Linear interpolation between the strip's time bounds: a time halfway from mStartScroll
        // to mEndScroll lands halfway along the strip's pixel width.
        float ratio = ( float ) ( time - mStartScroll ) / ( mEndScroll - mStartScroll );
        float per = ( int ) Utils.getPixel( mTimeFieldW ) * 48 * GetCountDay();
        pos = ( int ) ( per * ratio );
        return pos;
    }

    /*
     * 6. override
     */
    @Override
    protected void onScrollChanged( int l , int t , int oldl , int oldt ) {
        // RePositionScroll runs before SetCurDayIndex so that mLastScrollIndex already reflects
        // the new position when the date view reads it.
        RePositionScroll( l );
        if( mRoot.mGridSV != null ) {
            mRoot.mGridSV.getHorzScrollView().setScrollX( l );
        }

        mRoot.mTvgDateView.SetCurDayIndex(mLastScrollIndex, false);

        super.onScrollChanged( l , t , oldl , oldt );
    }

    /**
     * Draw
     */
    @Override
    protected void onDraw( Canvas canvas ) {
        Rect rt = new Rect();
        getDrawingRect(rt);

        /** Background */
        Paint bg_paint1 = Utils.applyGrayscale(new Paint() );
        // Everything left of the current-time position gets a vertical gradient, and everything
        // right of it gets the flat future colour.
        bg_paint1.setShader(new LinearGradient(0, 0, 0, rt.height(), color_bg_past0, color_bg_past1,
                Shader.TileMode.CLAMP));

        Paint bg_paint2 = Utils.applyGrayscale(new Paint() );
        bg_paint2.setColor(color_bg_future);

        /** Background : before the current time */

        canvas.drawRect( 0, 0, current_thumb_position,  rt.height() , bg_paint1);

        /** Background : after the current time */

        canvas.drawRect( current_thumb_position, 0, width,  rt.height() , bg_paint2);


        /** Show time-text */
        int nStartIndex = getScrollX() / mTimeFieldWpx;

          // Starts at the field under the left edge of the scroll position. It draws enough fields
          // to cover the visible width plus three, so a partly visible field at the right edge
          // still gets its label.
          for( int index = nStartIndex ; index < ( rt.width() / mTimeFieldWpx ) + nStartIndex + 3  ; index++ ) {
            int startX = index * mTimeFieldWpx;
            final int fieldStartX = index * mTimeFieldWpx;
            final int fieldH = ( int ) Utils.getPixel( mTimeFieldH );
            // Baseline that centres the text vertically: half the canvas height minus half of
            // descent plus ascent, where ascent is negative.
            int y = (int)(canvas.getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2f);

          // A label turns past-coloured once the current-time position lies beyond its left edge
          // plus the 3-unit inset where the text starts.
          if ( current_thumb_position > (int) Utils.getPixel( 3f ) + startX) {
              textPaint.setColor(color_text_past);
          }else{
              textPaint.setColor(color_text_future);
          }

          canvas.drawText( GetTimeTextByIndex(index), (int) Utils.getPixel( 3f ) + startX, y, textPaint );
  }

        super.onDraw( canvas );

        }
}
