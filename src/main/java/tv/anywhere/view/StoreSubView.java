/*
 * Shows one store page inside a parent StoreView, built from a JSON object whose "template" string
 * picks one of three layouts: a horizontal row of tiles, or a horizontal row above a scrolling
 * grid. loadFromJSON stores the JSON, inflates the layout and raises a pending flag. The Runnable
 * started by InitialView polls every 500 ms; once the target container has a nonzero size it runs
 * the matching build method and the entry animation, then keeps redrawing the list views as their
 * loaded-image counts change. Each list is a StorePerspItemListView drawing sitting under a scroll
 * view. The scroll view forwards its offsets as render positions, and its touch listener turns a
 * tap into an item index that opens a shelf or a package. InitialView resets the pending flags on
 * its first call, so it must run before loadFromJSON or no build happens.
 */
package tv.anywhere.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

/**
 * Relies on SuperRelativeLayout for the base show and hide behaviour, which the overrides below
 * extend with animations.
 */
public class StoreSubView extends SuperRelativeLayout{

	/**
	 * Sizes for the large row tiles of the row-plus-grid template, converted through
	 * Utils.getPixel; on tablets the width and gap come from the container width instead, and this
	 * width/height pair only sets the aspect ratio.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE = 231 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE = 100 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM1_GAP = 18 ;
	/**
	 * Passed to SetItemLimitPerRow for the grid; the grid tile-width formula divides by 5 and
	 * counts 4 gaps on its own, so both must change together.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_NUMPERROW = 5 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_W = 91 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_H = 115 ;
	/**
	 * Height kept below each 1-row tile for its caption, subtracted when centring the row
	 * vertically.
	 */
	public static final int TEMPLATE_1ROW_ITEM_TEXTAREA_H = 40 ;
	/**
	 * Used in raw pixels, without Utils.getPixel, as the left start of the 1-row tiles and as
	 * trailing scroll space.
	 */
	public static final int TEMPLATE_1ROW_SIDEGAP = 100 ;
	
	/**
	 * Grid spacing for phones; the top gap is also added to the grid's vertical item gap.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_SMARTPHONE = 50 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_BOTTOMGAP = 20 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_SIDEGAP = 35 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_GAP_H_SMARTPHONE = 50 ;

	/**
	 * Tablet grid spacing; here the side gap comes from the container width, not from a constant.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_TABLET = 80 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_ITEM2_GAP_H_TABLET = 80 ;
	/**
	 * Subtitle heights, part of the upper-area height that the grid's scroll and touch coordinates
	 * are shifted by.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_SMARTPHONE = 30 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_TABLET = 45 ;
	/**
	 * Phone/tablet font size pairs handed to Utils.setFont, which picks one for the device.
	 */
	public static final int TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_SMARTPHONE = 26 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_TABLET = 36 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_FEATURE_FONTSIZE_SMARTPHONE = 24 ;
	public static final int TEMPLATE_1ROWANDDEFAULT_FEATURE_FONTSIZE_TABLET = 34 ;

	/**
	 * Placeholder bitmap sizes passed to the list views while item images are still loading.
	 */
	public static final int PLACEHOLDER_W_TABLET = 86 ;
	public static final int PLACEHOLDER_H_TABLET = 70 ;
	public static final int PLACEHOLDER_W_SMARTPHONE = 43 ;
	public static final int PLACEHOLDER_H_SMARTPHONE = 35 ;
	
	/**
	 * Passed to SetImageSize as (shadow size, icon size) before each image load.
	 */
	public static final int ICON_SIZE_SMARTPHONE = 256 ;
	public static final int ICONSHADOW_SIZE_SMARTPHONE = 64 ;
	public static final int ICON_SIZE_TABLET = 512 ;
	public static final int ICONSHADOW_SIZE_TABLET = 128 ;
	
	/**
	 * Set once InitialView has run; it is never cleared, so later InitialView calls do nothing.
	 */
	public Boolean 				mInitial = false ;
	public Boolean 				mShowBackButton = false ;
	/**
	 * Item counts for the first list and for the grid, taken from the JSON arrays unless a mock
	 * count overrides them.
	 */
	public int 					mItemCount = 0 ;
	public int 					mItemCount2 = 0 ;
	/**
	 * Last seen loaded-image counts; the poll loop redraws a list only when its count moves away
	 * from these.
	 */
	public int 					mImageLoadCount = 0 ;
	public int 					mImageLoadCount2 = 0 ;
	/**
	 * When above zero this replaces the matching JSON item count; at the initial zero the array
	 * length is used.
	 */
	private int 				mMockDefaultItemCount = 0 ;		//for testing
	private int 				mMock1RowItemCount = 0 ;		//for testing
	private int 				mMock1RowAndDefaultItemCount1 = 0 ;		//for testing
	private int 				mMock1RowAndDefaultItemCount2 = 0 ;		//for testing
	/**
	 * True from ACTION_DOWN until release, unless the finger moves more than 50 px on either axis
	 * or the gesture is cancelled; only then does ACTION_UP count as a tap. The row lists use
	 * mSelecting and the grid uses mSelecting2.
	 */
	private Boolean 			mSelecting = false ;
	private Boolean 			mSelecting2 = false ;
	/**
	 * Pending-build flags raised by ReloadTemplate and cleared by the poll loop just before it
	 * runs the matching build.
	 */
	private Boolean 			mInitTemplateDefault = false ;
	private Boolean 			mInitTemplate1Row = false ;
	private Boolean 			mInitTemplate1RowAndDefault = false ;
	/**
	 * 0 selects the default build, 1 the "1-row" build and 2 the "1-row_and_default" build.
	 */
	private int 				mTemplateIndex = 0 ;
	
	/**
	 * Finger-down positions, compared against move events to tell taps from drags.
	 */
	private Point 				mSelectPoint = new Point() ;
	private Point 				mSelectPoint2 = new Point() ;
	private StoreView 			mParent = null ;
	/**
	 * Scroll views layered over the list drawings; they only supply scroll offsets and touches,
	 * and the drawings are moved to match.
	 */
	private SuperHorzScrollView mMainHScroll = null ;
	private SuperVertScrollView  mMainVScroll = null ;
	/**
	 * mPerspView is the horizontal tile row in every template; mPerspView2 is the grid and exists
	 * only in template 2 when a second group is present.
	 */
	private StorePerspItemListView mPerspView = null ;
	private StorePerspItemListView mPerspView2 = null ;
	private JSONWrapper 		mStoreJSON = null ;
	private LinearLayout		mLlMain = null ;
	private Button				mBtnBack = null ;
	private RelativeLayout		mAreaBtnBack = null ;
	/**
	 * Item arrays of the first and second groups in template 2, read by the tap handlers to find
	 * what a tapped index opens.
	 */
	private JSONWrapperArray	mSubItemsL = null ;
	private JSONWrapperArray	mSubItemsP = null ;
	/**
	 * Polling task; setting it to null stops the loop, because a run that finds it null does not
	 * post itself again.
	 */
	private Runnable 			threadLoad = null ;
	
 	/**
 	 * All three constructors only defer to the superclass; setup waits for InitialView and
 	 * loadFromJSON.
 	 */
 	public StoreSubView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StoreSubView(Context context)
    {
        super(context);
    }
    
    public StoreSubView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
	
	/**
	 * Stores the parent, resets counters and flags, and starts the 500 ms polling loop, only on
	 * the first call for this instance.
	 */
	public void InitialView(StoreView parentView){
		
		if(mInitial == false){
			mShowBackButton = false ;
			mInitTemplateDefault = false ;
			mInitTemplate1Row = false ;
			mInitTemplate1RowAndDefault = false ;
			mItemCount = 0 ;
			mItemCount2 = 0 ;
			mImageLoadCount = 0 ;
			mImageLoadCount2 = 0 ;
			mTemplateIndex = 0 ;
			mParent = parentView ;
			
			// polls until the layout has a size, then builds the template and refreshes on image loads
			threadLoad = new Runnable() {
				
				@Override
				public void run() {
					
					// Destroy nulls threadLoad, so a run already queued returns here without
					// re-posting and the loop ends.
					if(threadLoad != null){
						// The default and 1-row builds size their tiles from storeContainer's
						// measured width and height, so they wait until layout has given it a
						// nonzero size.
						if(mInitTemplateDefault){
							LinearLayout ll = (LinearLayout)mLlMain.findViewById(R.id.storeContainer) ;
							if(ll.getHeight() > 0 && ll.getWidth() > 0){
								mInitTemplateDefault = false ;
								initTemplateDefault();
								showAnimation() ;
							}
						}
						if(mInitTemplate1Row){
							LinearLayout ll = (LinearLayout)mLlMain.findViewById(R.id.storeContainer) ;
							if(ll.getHeight() > 0 && ll.getWidth() > 0){
								mInitTemplate1Row = false ;
								initTemplate1Row();
								showAnimation() ;
							}
						}
						// Template 2 waits on the scroll container's size, although its build
						// sizes items from mainStoreCon's layout parameters.
						if(mInitTemplate1RowAndDefault){
							SuperVertScrollView ll = (SuperVertScrollView)mLlMain.findViewById(R.id.storeScrollCon) ;
							if(ll.getHeight() > 0 && ll.getWidth() > 0){
								mInitTemplate1RowAndDefault = false ;
								initTemplate1RowAndDefault();
								showAnimation() ;
							}
						}
						
						// Keeps polling every 500 ms until the list view and JSON exist. Template
						// 2 also waits until its build has run; the second list view may stay
						// null when fewer than two sub_items are present.
						if(mPerspView == null || mStoreJSON == null ||
							((mTemplateIndex == 2 && mInitTemplate1RowAndDefault))){
							postDelayed(threadLoad	,500) ;
							return ;
						}
						// Redraws only when the loaded-image count changed since the last poll, so
						// the drawings pick up images as they arrive without redrawing every 500
						// ms.
						if(mPerspView != null){
							if(mImageLoadCount != mPerspView.GetCountImageLoaded()){
								mImageLoadCount = mPerspView.GetCountImageLoaded() ;
								mPerspView.invalidate();
							}
						}
						if(mPerspView2 != null){
							if(mImageLoadCount2 != mPerspView2.GetCountImageLoaded()){
								mImageLoadCount2 = mPerspView2.GetCountImageLoaded() ;
								mPerspView2.invalidate();
							}							
						}
						
						postDelayed(threadLoad	,500) ;
					}
				}
			} ;
			
			// First poll runs 500 ms after setup; later polls reschedule themselves.
			postDelayed(threadLoad	,500) ;
			
			// Passing null still marks this view clickable, so taps on empty areas stop here
			// instead of reaching views beneath.
			setOnClickListener(null) ;
			
	        mInitial = true ;
		}
	}
	
	/**
	 * Runs once a template has been built: the title slides in from the top, whichever content
	 * container the inflated layout has slides in from the bottom, and the whole page fades in.
	 */
	private void showAnimation(){
		
		// The title container is looked up on this view, the content containers on mLlMain; the
		// null checks let one routine serve both inflated layouts.
		Utils.loadAnimation(findViewById(R.id.storeTitleCon), R.anim.push_top_in, View.VISIBLE, 0.8f, null) ;
		LinearLayout ll1 = (LinearLayout)mLlMain.findViewById(R.id.storeContainer) ;
		if(ll1!=null)
			Utils.loadAnimation(ll1, R.anim.push_bottom_in, View.VISIBLE, 0.8f, null) ;
		RelativeLayout ll2 = (RelativeLayout)mLlMain.findViewById(R.id.storeScrollContainer) ;
		if(ll2!=null)
			Utils.loadAnimation(ll2, R.anim.push_bottom_in, View.VISIBLE, 0.8f, null) ;
		Utils.loadAnimation(mLlMain, R.anim.fade_in, View.VISIBLE, 1.0f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			
			// The parent's loading indicator stays up until the fade-in ends, covering the time
			// the page was built invisible.
			public void onFinish(View target){
				mParent.hideLoading(1.0f) ;
			}
		}) ;

		// Undoes the INVISIBLE set by show, so the page appears only after its content is built.
		setVisibility(View.VISIBLE) ;
	}
	
	/**
	 * Keeps the page invisible until showAnimation runs after the build.
	 */
	public void show(){
		setVisibility(View.INVISIBLE) ;
		super.show();
	}
	/**
	 * Plays the reverse animations, ending in GONE; when the fade-out ends the content is torn
	 * down and postHide runs. super.hide is called right away, before the animations finish.
	 */
	public void hide(){
		Utils.loadAnimation(findViewById(R.id.storeTitleCon), R.anim.push_top_out, View.GONE, 0.5f, null) ;
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.storeContainer) ;
		if(ll1 != null)
			Utils.loadAnimation(ll1, R.anim.push_bottom_out, View.GONE, 0.3f, null) ;
		RelativeLayout ll2 = (RelativeLayout)findViewById(R.id.storeScrollContainer) ;
		if(ll2 != null)
			Utils.loadAnimation(ll2, R.anim.push_bottom_out, View.GONE, 0.3f, null) ;
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			
			public void onFinish(View target){
				Destroy();
				postHide() ;
			}
		}) ;
		super.hide();
	}
	
	/**
	 * Ends the polling loop, removes the views added by the builds, clears both list views and
	 * drops the references. mInitial and mStoreJSON are kept, so InitialView cannot restart
	 * polling on this instance.
	 */
	public void Destroy(){
		if(threadLoad != null){
			threadLoad = null ;
		}
		LinearLayout ll = (LinearLayout)findViewById(R.id.storeContainer) ;
		if(ll != null)
			ll.removeAllViews() ;
		LinearLayout ll1 = (LinearLayout)findViewById(R.id.storePackageLarge) ;
		if(ll1 != null)
			ll1.removeAllViews() ;
		RelativeLayout ll2 = (RelativeLayout)findViewById(R.id.storePackageSmall) ;
		if(ll2 != null)
			ll2.removeAllViews() ;
		if(mPerspView != null)
			mPerspView.Clear() ;
		if(mPerspView2 != null)
			mPerspView2.Clear() ;
		mPerspView = null ;
		mPerspView2 = null ;
		mMainHScroll = null ;
		mMainVScroll = null ;
		mImageLoadCount = 0 ;
		mImageLoadCount2 = 0 ;
		
	}
	
	/**
	 * Maps the "template" string to mTemplateIndex case-insensitively ("1-ROW" gives 1,
	 * "1-row_and_default" gives 2, anything else 0), then rebuilds. If reading the string throws,
	 * the exception is printed and the layout is left as it was.
	 */
	public void loadFromJSON(JSONWrapper json){
		mStoreJSON = json ;
		try {
			 String strTemplate = mStoreJSON.getString("template") ;
			 if(strTemplate.equalsIgnoreCase("1-row")){
				 mTemplateIndex = 1 ;
			 }
			 else if(strTemplate.equalsIgnoreCase("1-row_and_default")){
				 mTemplateIndex = 2 ;
			 }
			 else{
				 mTemplateIndex = 0 ;
			 }
			 ReloadTemplate() ;
		}
		catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * The value is saved even when the button does not exist yet; each build calls this again with
	 * the saved value after it finds the button.
	 */
	public void ShowBackButton(Boolean bShow){
		mShowBackButton = bShow ;
		if(mBtnBack!=null){
			if(bShow){
				mBtnBack.setVisibility(View.VISIBLE) ;
				if(mAreaBtnBack != null)
					mAreaBtnBack.setVisibility(View.VISIBLE) ;
			}
			else{
				mBtnBack.setVisibility(View.INVISIBLE) ;
				if(mAreaBtnBack != null)
					mAreaBtnBack.setVisibility(View.INVISIBLE) ;
			}
		}
	}
	/**
	 * Drops the previous page, inflates storesubview2 for template 2 and storesubview1 otherwise,
	 * sized to the display, then raises the pending flag that lets the poll loop build it.
	 */
	private void ReloadTemplate(){
		removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mTemplateIndex == 1){
			mLlMain = (LinearLayout)inflater.inflate(R.layout.storesubview1, null);
			this.addView(mLlMain, new LayoutParams(Utils.getDisplayWidth(), Utils.getDisplayHeight())) ;
		}
		else if (mTemplateIndex == 2){
			mLlMain = (LinearLayout)inflater.inflate(R.layout.storesubview2, null);
			this.addView(mLlMain, new LayoutParams(Utils.getDisplayWidth(), Utils.getDisplayHeight())) ;
		}
		else{
			mLlMain = (LinearLayout)inflater.inflate(R.layout.storesubview1, null);
			this.addView(mLlMain, new LayoutParams(Utils.getDisplayWidth(), Utils.getDisplayHeight())) ;
		}

		if (mTemplateIndex == 1){
			mInitTemplate1Row = true ;
		}
		else if (mTemplateIndex == 2){
			mInitTemplate1RowAndDefault = true ;
		}
		else{
			mInitTemplateDefault = true ;
		}
	}
	
	/**
	 * Gives the height of the upper area (subtitle, row tile and a gap above and below) by the
	 * same formula as nUpperH in initTemplate1RowAndDefault. The grid's scroll and touch handlers
	 * subtract it to turn scroll-view coordinates into grid coordinates. Example: on a tablet with
	 * mainStoreCon width 1280 and Utils.getPixel returning its argument, the gap is 40, the tile
	 * is 480 wide and 100*480/231 = 207 high, and the subtitle is 45, giving 45+207+40+40 = 332. A
	 * device that is neither phone nor tablet keeps the phone values.
	 */
	private int Get1RowAndDefaultItem1AreaH(){
		
		int nItem1W = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
		int nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) ;
		int nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_SMARTPHONE) ;
		int nItem1GapW = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_GAP) ;
		
		if (Utils.isPhone()){
			nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_SMARTPHONE) ;
			nItem1W = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
			nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) ;
		}
		else if (Utils.isTablet()){
			LinearLayout llMain = (LinearLayout)mLlMain.findViewById(R.id.mainStoreCon) ;
			int nMainW = llMain.getLayoutParams().width ;
			nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_TABLET) ;
			nItem1W = nMainW / 32 * 12 ;
			nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) * nItem1W / (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
			nItem1GapW = nMainW / 32 ;
		}
		return nSubTitleH + nItem1H + nItem1GapW + nItem1GapW;
		
	}
	
	/**
	 * Builds template 2. The first element of sub_items supplies the horizontal row and the second
	 * supplies the grid below it, and each list is built only if its element exists. Both heading
	 * texts get the page name in the current language.
	 */
	private void initTemplate1RowAndDefault(){
		
		JSONWrapperArray subItems = mStoreJSON.getArray("sub_items") ;
		JSONWrapper item ;
		
		ImageView imageHead = (ImageView)mLlMain.findViewById(R.id.imageHead) ;
		TextView textHead = (TextView)mLlMain.findViewById(R.id.imageSubHead) ;
		TextView textHead2 = (TextView)mLlMain.findViewById(R.id.imageSubHead2) ;
		Utils.setFont(textHead, ShareData.getFontBold(), TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_SMARTPHONE, TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_TABLET) ;
		Utils.setFont(textHead2, ShareData.getFontBold(), TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_SMARTPHONE, TEMPLATE_1ROWANDDEFAULT_SUBTITLE_FONTSIZE_TABLET) ;
		if (ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th")){
			imageHead.setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.store_topic_th)) ;
			textHead.setText(mStoreJSON.getString("name_th"));
			textHead2.setText(mStoreJSON.getString("name_th"));
		}
		else{
			imageHead.setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.store_topic_en)) ;
			textHead.setText(mStoreJSON.getString("name_en"));
			textHead2.setText(mStoreJSON.getString("name_en"));
		}
		
		int nItem1W = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
		int nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) ;
		int nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_SMARTPHONE) ;
		int nItem1GapW = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_GAP) ;
		int nItem2W = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_W) ;
		int nItem2H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_H) ;
		int nItem2GapW = 0 ;
		int nItem2GapH = 0 ;
		int nItem2TopGap = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_SMARTPHONE) ;
		int nItem2SideGap = 0 ;
		
		// Sizes come from the layout parameters declared for mainStoreCon, not from a measured
		// size.
		LinearLayout llMain = (LinearLayout)mLlMain.findViewById(R.id.mainStoreCon) ;
		int nMainH = llMain.getLayoutParams().height ;
		int nMainW = llMain.getLayoutParams().width ;
		
		if (Utils.isPhone()){
			nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_SMARTPHONE) ;
			nItem1W = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
			nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) ;
			nItem2TopGap = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_SMARTPHONE) ;
			nItem2SideGap = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_SIDEGAP) ;
			// Phone grid: with width 1000 and Utils.getPixel returning its argument, the gap is 20
			// and the side gap 35, so a tile is (1000-(70+80))/5 = 170 wide and 115*170/91 = 214
			// high.
			nItem2GapW = nMainW * 2 / 100 ;
			nItem2GapH = nItem2GapW + (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_SMARTPHONE) ;
			nItem2W = (nMainW - (nItem2SideGap*2 + nItem2GapW *4))/5 ;
			nItem2H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_H) * nItem2W / (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_W) ;
		}
		else if (Utils.isTablet()){
			nSubTitleH = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_SUBTITLE_H_TABLET) ;
			nItem1W = nMainW / 32 * 12 ;
			nItem1H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_H_SMARTPHONE) * nItem1W / (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM1_W_SMARTPHONE) ;
			nItem1GapW = nMainW / 32 ;
			nItem2TopGap = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_TABLET) ;
			nItem2SideGap = nMainW * 5/100 ;
			nItem2GapW = nMainW*2/100 ;
			nItem2GapH = nItem2GapW + (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_TOPGAP_TABLET) ;
			nItem2W = (nMainW - (nItem2SideGap*2 + nItem2GapW *4))/5 ;
			nItem2H = (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_H) * nItem2W / (int)Utils.getPixel(TEMPLATE_1ROWANDDEFAULT_ITEM2_W) ;	
		}
		
		// Must match Get1RowAndDefaultItem1AreaH, which the scroll and touch handlers use for the
		// same offset.
		int nUpperH = nSubTitleH + nItem1H + nItem1GapW + nItem1GapW;
		
		RelativeLayout rlUpper = (RelativeLayout)mLlMain.findViewById(R.id.storeUpperCon) ;
		if(rlUpper != null){
			rlUpper.getLayoutParams().height = nUpperH ;
			rlUpper.invalidate();
		}
		RelativeLayout rlSubTitle = (RelativeLayout)mLlMain.findViewById(R.id.storeSubTitleCon) ;
		RelativeLayout rlSubTitle2 = (RelativeLayout)mLlMain.findViewById(R.id.storeSubTitleCon2) ;
		if(rlSubTitle != null){
			rlSubTitle.getLayoutParams().height = nSubTitleH ;
			rlSubTitle.invalidate();
		}
		if(rlSubTitle2 != null){
			rlSubTitle2.getLayoutParams().height = nSubTitleH ;
			rlSubTitle2.invalidate();
		}
		// Phones show the first subtitle container and other devices the second; both are expected
		// to exist in storesubview2.
		if (Utils.isPhone()){
			rlSubTitle.setVisibility(View.VISIBLE) ;
			rlSubTitle2.setVisibility(View.INVISIBLE) ;
		}
		else{
			rlSubTitle.setVisibility(View.INVISIBLE) ;
			rlSubTitle2.setVisibility(View.VISIBLE) ;			
		}

		mSubItemsL = null;
		mSubItemsP = null;
		// The row is built only when at least one group exists, so with an empty sub_items array
		// mPerspView stays null and the poll loop keeps waiting.
		if(subItems.length() > 0 && subItems.getObject(0) != null){
			JSONWrapper subObject = subItems.getObject(0) ;
			if(subObject != null){
				mSubItemsL = subObject.getArray("sub_items") ;
				if(mMock1RowAndDefaultItemCount1 > 0)
					mItemCount = mMock1RowAndDefaultItemCount1 ;
				else
					mItemCount = mSubItemsL.length() ;
			}
			else{
				mItemCount = 0 ;
			}
			LinearLayout ll = (LinearLayout)mLlMain.findViewById(R.id.storePackageLarge) ;
			// The drawing and a scroll view of the same size are stacked in rlMain; the scroll
			// view's empty child is as wide as all tiles plus one trailing gap, which sets how far
			// the row can scroll.
			RelativeLayout rlMain = new RelativeLayout(getContext()) ;
			ll.addView(rlMain);
			mPerspView = new StorePerspItemListView(getContext()) ;
			mPerspView.Initial(mItemCount, nItem1W, nItem1H) ;
			mPerspView.SetItemGapW(nItem1GapW) ;
			mPerspView.SetRenderStartPos(nItem1GapW, nItem1GapW) ;
			mPerspView.SetCenterPos(new Point(0, 0)) ;
			mPerspView.SetAllItemLayerCount(1) ;
			if (Utils.isPhone()){
				mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_SMARTPHONE, PLACEHOLDER_H_SMARTPHONE) ;
			}
			else{
				mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_TABLET, PLACEHOLDER_H_TABLET) ;
			}
			rlMain.addView(mPerspView, new LayoutParams(nMainW, nMainH)) ;

			mMainHScroll = new SuperHorzScrollView(getContext()) ;
			rlMain.addView(mMainHScroll, new LayoutParams(nMainW, nMainH)) ;
			
			RelativeLayout rl = new RelativeLayout(getContext()) ;
			mMainHScroll.addView(rl,new LayoutParams(mPerspView.GetSumWidth() + nItem1GapW, nMainH)) ;
			// Each scroll step moves the drawing's render origin to the scroll offset, so the
			// drawn tiles follow the user's scroll.
			mMainHScroll.SetOnScrolled(new SuperHorzScrollView.OnScrollEvent() {
				@Override
				public boolean OnScrollFinish(SuperHorzScrollView view, int l, int t) {
					return false;
				}
				@Override
				public boolean OnScrollChange(SuperHorzScrollView view, int l, int t) {
					if(mPerspView != null){
						mPerspView.SetRenderPosX(l, null);
						mPerspView.invalidate() ;
					}
					return false;
				}
			}, 0.1f) ;
			// Returns false for every event so the scroll view still scrolls. A tap is a press
			// released within 50 px of where it started; the release point is hit-tested against
			// the drawing, the tile gets a push effect, and its "class" decides the action.
			// "shelf" asks the parent to load that shelf, "package" opens the package in
			// PlayerActivity, and any other class does nothing more.
			mMainHScroll.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent ev) {
					int nItem = -1;
					switch(ev.getAction()){
					case MotionEvent.ACTION_DOWN:
						mSelecting = true ;
						mSelectPoint.x = (int)ev.getX() ;	
						mSelectPoint.y = (int)ev.getY() ;						
						break;
					case MotionEvent.ACTION_CANCEL:
						mSelecting = false ;
						break;
					case MotionEvent.ACTION_MOVE:
						if(mSelecting){
							if(Math.abs(mSelectPoint.x - (int)ev.getX()) > 50 ||
								Math.abs(mSelectPoint.y - (int)ev.getY()) > 50){
								mSelecting = false ;				
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						if(mSelecting){
							if((nItem = mPerspView.GetItemIntersect(new Point((int)ev.getX(),(int)ev.getY()))) >= 0){
								mPerspView.PushItem(nItem,3);
								
								if(mSubItemsL != null && mSubItemsL.length() > 0 && nItem < mSubItemsL.length()){
									JSONWrapper item = mSubItemsL.getObject(nItem) ;
									String strClass = item.getString("class") ;
									if (strClass.equalsIgnoreCase("shelf")){
										mParent.showLoading() ;
										mParent.getShelvesJSON(item.getString("shelf_code"), 1) ;

									}
									else if (strClass.equalsIgnoreCase("package")){
										((PlayerActivity)getContext()).openShelvePackage(item.getString("package_code")) ;
									}
								}
								
							}
						
							mSelecting = false ;
						}
						break;
					}
					return false;
				}
			}) ;
			

			// The larger area around the back button forwards its clicks to the button, so both
			// trigger the parent's return to the previous sub page.
			mBtnBack = (Button)mLlMain.findViewById(R.id.storeBtnBack) ;
			mBtnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mParent.showLoading() ;
					mParent.backOldSub();
				}
			}) ;
			mAreaBtnBack = (RelativeLayout)mLlMain.findViewById(R.id.storeBtnBackArea) ;
			mAreaBtnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mBtnBack.performClick() ;
				}
			}) ;
			
			ShowBackButton(mShowBackButton);
			
			//get logo
			for(int i = 0; i < mItemCount ; i ++){
				if(mSubItemsL != null && mSubItemsL.length() > 0 && i < mSubItemsL.length()){
					item = mSubItemsL.getObject(i) ;	
				}
				else{
					item = null ;
				}
				if(item != null){
					JSONWrapper display = item.getObject("displayable") ;
					if(display != null){
						if (Utils.isPhone()){
							mPerspView.SetImageSize(ICONSHADOW_SIZE_SMARTPHONE, ICON_SIZE_SMARTPHONE) ;							
						}
						else{
							mPerspView.SetImageSize(ICONSHADOW_SIZE_TABLET, ICON_SIZE_TABLET) ;
						}
						mPerspView.LoadItemImage(i, display.getString("landscape_image"));
					}	
				}
	    	}
		}

		// The grid is built only when a second group exists; otherwise mPerspView2 stays null and
		// the poll loop does not wait for it.
		if (subItems.length() > 1 && subItems.getObject(1) != null){
			TextView tv = (TextView)mLlMain.findViewById(R.id.textFeature) ;
			Utils.setFont(tv, ShareData.getFontBold(), TEMPLATE_1ROWANDDEFAULT_FEATURE_FONTSIZE_SMARTPHONE, TEMPLATE_1ROWANDDEFAULT_FEATURE_FONTSIZE_TABLET) ;
			tv.setPadding(nItem2SideGap, 0, 0, 0) ;
			if (ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th")){
				tv.setText("Feature Programs");
			}
			else{
				tv.setText("Feature Programs");
			}
			
			// Grid items come from the second group's own sub_items array, separate from the
			// top-level list.
			mSubItemsP = subItems.getObject(1).getArray("sub_items") ;
			if(mMock1RowAndDefaultItemCount2 > 0)
				mItemCount2 = mMock1RowAndDefaultItemCount2 ;
			else
				mItemCount2 = mSubItemsP.length() ;
			
			mPerspView2 = new StorePerspItemListView(getContext()) ;
			mPerspView2.Initial(mItemCount2, nItem2W, nItem2H) ;
			mPerspView2.SetItemGapW(nItem2GapW) ;
			mPerspView2.SetItemGapH(nItem2GapH) ;
			mPerspView2.SetRenderStartPos(nItem2SideGap, nItem2TopGap) ;
			// The grid starts shifted up by the upper-area height, the same offset OnScrollChange
			// applies at scroll position 0, so the first frame matches later ones.
			mPerspView2.SetCenterPos(new Point(nMainW / 2, (int)Utils.getPixel(-100))) ;
			mPerspView2.SetRenderPosY(0 - nUpperH, null);
			mPerspView2.SetRenderScopeH(nMainH);
			mPerspView2.SetItemLimitPerRow(TEMPLATE_1ROWANDDEFAULT_ITEM2_NUMPERROW) ;
			mPerspView2.SetAllItemLayerCount(1) ;
			mPerspView2.SetItemStringFontSize(18, 28);
			mPerspView2.SetItemStringWidthAdd(0);
			if (Utils.isPhone()){
				mPerspView2.SetItemStringOffsetY(5);
				mPerspView2.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_SMARTPHONE, PLACEHOLDER_H_SMARTPHONE) ;				
			}
			else{
				mPerspView2.SetItemStringOffsetY(20);
				mPerspView2.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_TABLET, PLACEHOLDER_H_TABLET) ;
			}
			RelativeLayout rl = (RelativeLayout)mLlMain.findViewById(R.id.storePackageSmall) ;

			RelativeLayout rlMain = new RelativeLayout(getContext()) ;
			// The grid host is as tall as the grid plus a small margin, which gives the vertical
			// scroll view its scroll range.
			rl.addView(rlMain,new LayoutParams(nMainW, (int)Utils.getPixel(20)+mPerspView2.GetSumHeight())) ;
			rlMain.setBackgroundColor(0xFF);
			rlMain.addView(mPerspView2, new LayoutParams(nMainW, (int)Utils.getPixel(20)+mPerspView2.GetSumHeight())) ;
			
			// The vertical scroll view comes from the inflated layout and scrolls the whole page,
			// upper area and grid together.
			mMainVScroll = (SuperVertScrollView)mLlMain.findViewById(R.id.storeScrollCon) ;
			mMainVScroll.SetOnScrolled(new SuperVertScrollView.OnScrollEvent() {
				@Override
				public boolean OnScrollFinish(SuperVertScrollView view, int l, int t) {
					return false;
				}
				@Override
				public boolean OnScrollChange(SuperVertScrollView view, int l, int t) {
					if(mPerspView2 != null){
						// Converts the scroll offset to grid space by removing the upper-area
						// height, so the grid is drawn in step with the scrolled page.
						mPerspView2.SetRenderPosY(t - Get1RowAndDefaultItem1AreaH(), null);
						mPerspView2.invalidate() ;
					}
					return false;
				}
			}, 0.1f) ;
			mMainVScroll.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent ev) {
					int nItem = -1;
					switch(ev.getAction()){
					case MotionEvent.ACTION_DOWN:
						mSelecting2 = true ;
						mSelectPoint2.x = (int)ev.getX() ;	
						mSelectPoint2.y = (int)ev.getY() ;						
						break;
					case MotionEvent.ACTION_CANCEL:
						mSelecting2 = false ;
						break;
					case MotionEvent.ACTION_MOVE:
						if(mSelecting2){
							if(Math.abs(mSelectPoint2.x - (int)ev.getX()) > 50 ||
								Math.abs(mSelectPoint2.y - (int)ev.getY()) > 50){
								mSelecting2 = false ;				
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						if(mSelecting2){
							
	    					Point p = new Point() ;
	    					// Touch coordinates are local to the visible scroll area, so the
	    					// scroll offset is added and the upper area removed. Example: scrollY
	    					// 500, upper height 332 and touch y 100 give grid y 268.
	    					p.set((int)ev.getX(), mMainVScroll.getScrollY()-Get1RowAndDefaultItem1AreaH() + (int)ev.getY()) ;
							if((nItem = mPerspView2.GetItemIntersect(p)) >= 0){
								mPerspView2.PushItem(nItem,3);
								
								if(mSubItemsP != null && mSubItemsP.length() > 0 && nItem < mSubItemsP.length()){
									JSONWrapper item = mSubItemsP.getObject(nItem) ;
									String strClass = item.getString("class") ;
									if (strClass.equalsIgnoreCase("shelf")){
										mParent.showLoading() ;
										mParent.getShelvesJSON(item.getString("shelf_code"), 1) ;
									}
									else if (strClass.equalsIgnoreCase("package")){
										((PlayerActivity)getContext()).openShelvePackage(item.getString("package_code")) ;
									}
								}
								
							}
						
							mSelecting2 = false ;
						}
						break;
					}
					return false;
				}
			}) ;
			
			//get logo
			for(int i = 0; i < mItemCount2 ; i ++){
				if(mSubItemsP != null && mSubItemsP.length() > 0 && i < mSubItemsP.length()){
					item = mSubItemsP.getObject(i) ;	
				}
				else{
					item = null ;
				}
				if(item != null){
					JSONWrapper display = item.getObject("displayable") ;
					if (ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th")){
						mPerspView2.SetItemString(i, item.getString("name_th")) ;
					}
					else{
						mPerspView2.SetItemString(i, item.getString("name_en")) ;
					}
					
					if(display != null){
						if (Utils.isPhone()){
							mPerspView2.SetImageSize(ICONSHADOW_SIZE_SMARTPHONE, ICON_SIZE_SMARTPHONE) ;							
						}
						else{
							mPerspView2.SetImageSize(ICONSHADOW_SIZE_TABLET, ICON_SIZE_TABLET) ;
						}
						mPerspView2.LoadItemImage(i, display.getString("portrait_image"));
					}	
				}
	    	}
		}
		
	}
	
	/**
	 * Builds the single-row page from the top-level sub_items, sizing tiles from storeContainer's
	 * measured size, which the poll loop ensures is nonzero.
	 */
	private void initTemplate1Row(){
		
		JSONWrapperArray subItems = mStoreJSON.getArray("sub_items") ;
		if(mMock1RowItemCount > 0)
			mItemCount = mMock1RowItemCount ;
		else
			mItemCount = subItems.length() ;
		LinearLayout ll = (LinearLayout)mLlMain.findViewById(R.id.storeContainer) ;
		RelativeLayout rlMain = new RelativeLayout(getContext()) ;
		ll.addView(rlMain);
		ImageView imageHead = (ImageView)mLlMain.findViewById(R.id.imageHead) ;
		if (ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th")){
			imageHead.setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.store_topic_th)) ;
		}
		else{
			imageHead.setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.store_topic_en)) ;
		}
		
		int nViewW = ll.getWidth() ;
		int nViewH = ll.getHeight() ;
		// About 87% of the width inside the side gaps goes to three tiles and 13% to two gaps.
		// Example: width 1080 leaves 880, so tiles are 255 wide and gaps 57, and three tiles with
		// two gaps fill 879.
		int nItemW = (int)((nViewW-TEMPLATE_1ROW_SIDEGAP*2) * 0.87 / 3) ;
		int nItemGapW = (int)((nViewW-TEMPLATE_1ROW_SIDEGAP*2) * 0.13 / 2) ;
		int nItemH = nItemW ;
		// The centre point sits far above the view, a display height converted by Utils.getPixel,
		// and is passed negated.
		int nCenterY = (int)Utils.getPixel(Utils.getDisplayHeight()) ;
		
		mPerspView = new StorePerspItemListView(getContext()) ;
		mPerspView.Initial(mItemCount, nItemW, nItemH) ;
		mPerspView.SetItemGapW(nItemGapW) ;
		// Centres tile plus caption area vertically: the top offset is half of what remains after
		// the tile height and caption height.
		mPerspView.SetRenderStartPos(TEMPLATE_1ROW_SIDEGAP, (nViewH - ((int)Utils.getPixel(TEMPLATE_1ROW_ITEM_TEXTAREA_H) + nItemH))/2) ;
		mPerspView.SetCenterPos(new Point(nViewW/2,nCenterY * -1)) ;
		// Six layers by default; items whose package_code is "outlet" are set back to one layer in
		// the image loop below.
		mPerspView.SetAllItemLayerCount(6) ;
		mPerspView.SetItemStringFontSize(24, 28);
		mPerspView.SetItemStringWidthAdd(20);
		if (Utils.isPhone()){
			mPerspView.SetItemStringOffsetY(8);
			mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_SMARTPHONE, PLACEHOLDER_H_SMARTPHONE) ;				
		}
		else{
			mPerspView.SetItemStringOffsetY(20);
			mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xFFE6E6E6, PLACEHOLDER_W_TABLET, PLACEHOLDER_H_TABLET) ;
		}

		rlMain.addView(mPerspView, new LayoutParams(nViewW, nViewH)) ;
		
		
		mMainHScroll = new SuperHorzScrollView(getContext()) ;
		rlMain.addView(mMainHScroll, new LayoutParams(nViewW, nViewH)) ;
		
		RelativeLayout rl = new RelativeLayout(getContext()) ;
		// Scroll range is the total tile width plus one raw side gap of trailing space.
		mMainHScroll.addView(rl,new LayoutParams(mPerspView.GetSumWidth() + TEMPLATE_1ROW_SIDEGAP, nViewH)) ;
		mMainHScroll.SetOnScrolled(new SuperHorzScrollView.OnScrollEvent() {
			@Override
			public boolean OnScrollFinish(SuperHorzScrollView view, int l, int t) {
				return false;
			}
			@Override
			public boolean OnScrollChange(SuperHorzScrollView view, int l, int t) {
				if(mPerspView != null){
					mPerspView.SetRenderPosX(l, null);
					mPerspView.invalidate() ;
				}
				return false;
			}
		}, 0.1f) ;
		mMainHScroll.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				int nItem = -1;
				switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					mSelecting = true ;
					mSelectPoint.x = (int)ev.getX() ;	
					mSelectPoint.y = (int)ev.getY() ;						
					break;
				case MotionEvent.ACTION_CANCEL:
					mSelecting = false ;
					break;
				case MotionEvent.ACTION_MOVE:
					if(mSelecting){
						if(Math.abs(mSelectPoint.x - (int)ev.getX()) > 50 ||
							Math.abs(mSelectPoint.y - (int)ev.getY()) > 50){
							mSelecting = false ;				
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if(mSelecting){
						// Unlike template 2, the tapped item is read from a fresh lookup of the
						// top-level sub_items. A package whose code is "outlet" opens the verify
						// screen, other packages open their package, "shelf" loads the shelf, and
						// any other class only shows the parent's loading indicator.
						if((nItem = mPerspView.GetItemIntersect(new Point((int)ev.getX(),(int)ev.getY()))) >= 0){
							mPerspView.PushItem(nItem,3);
							
							JSONWrapperArray subItems = mStoreJSON.getArray("sub_items") ;
							if(subItems != null && subItems.length() > 0 && nItem < subItems.length()){
								JSONWrapper item = subItems.getObject(nItem) ;
								String strClass = item.getString("class") ;
								if(strClass.equalsIgnoreCase("package")){
									if (item.getString("package_code").equalsIgnoreCase("outlet")){
										((PlayerActivity)getContext()).openVerify() ;
									}
									else{
										((PlayerActivity)getContext()).openShelvePackage(item.getString("package_code")) ;
									}
								}
								else if (strClass.equalsIgnoreCase("shelf")){
									mParent.showLoading() ;
									mParent.getShelvesJSON(item.getString("shelf_code"), 1) ;
								}
								else{
									mParent.showLoading() ;
								}
							}														
						}
					
						mSelecting = false ;
					}
					break;
				}
				return false;
			}
		}) ;
		

		mBtnBack = (Button)mLlMain.findViewById(R.id.storeBtnBack) ;
		mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mParent.showLoading() ;
				mParent.backOldSub();
			}
		}) ;
		mAreaBtnBack = (RelativeLayout)mLlMain.findViewById(R.id.storeBtnBackArea) ;
		mAreaBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnBack.performClick() ;
			}
		}) ;
		
		ShowBackButton(mShowBackButton);	
		
		//get logo
		for(int i = 0; i < mItemCount ; i ++){
			JSONWrapper item ;
			if(i < subItems.length())
				item = subItems.getObject(i) ;
			else
				item = null ;
			if(item != null){
				JSONWrapper display = item.getObject("displayable") ;
				String str = item.getString("package_code") ;
				// The same case-insensitive "outlet" code that opens the verify screen on tap is
				// drawn with one layer and no stroke, unlike the six-layer stroked tiles of other
				// items.
				if(str.equalsIgnoreCase("OUTLET")){
					mPerspView.SetItemLayerCount(i, 1);
					mPerspView.SetItemDrawStroke(i, false) ;
				}
				else{
					mPerspView.SetItemLayerCount(i, 6);
					mPerspView.SetItemDrawStroke(i, true) ;
				}
				if (ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th")){
					mPerspView.SetItemString(i, item.getString("name_th"));
				}
				else{
					mPerspView.SetItemString(i, item.getString("name_en"));
				}
				if(display != null){
					if (Utils.isPhone()){
						mPerspView.SetImageSize(ICONSHADOW_SIZE_SMARTPHONE, ICON_SIZE_SMARTPHONE) ;							
					}
					else{
						mPerspView.SetImageSize(ICONSHADOW_SIZE_TABLET, ICON_SIZE_TABLET) ;
					}
					// This template uses each item's square_image, where template 2 uses landscape
					// and portrait images.
					mPerspView.LoadItemImage(i, display.getString("square_image"));
				}	
			}
    	}
		
	}
	
	/**
	 * The default template builds the same row as "1-row", so the two differ only in the template
	 * string.
	 */
	private void initTemplateDefault(){
		
		initTemplate1Row() ;
		
	}
}
