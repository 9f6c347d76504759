/*
 * Shows a browsable store of shelves, one full-screen StoreSubView page at a time inside the
 * storeViewCon container. show() asks the PlayerActivity for shelf JSON through getShelvesJSON,
 * and loadShelvesItem takes shelf JSON keyed by its shelf_code. ROOT data is collected in pages of
 * 100 items, and any other shelf is pushed onto a stack and opened as a new page. openNewSub and
 * backOldSub swap pages, keeping the outgoing one in mGoneSub so it can animate out. InitialView
 * must run first, because show and loadShelvesItem do nothing until mInitial is set.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class StoreView extends SuperRelativeLayout 
{
	public static final String ROOT_SHELF_CODE = "ROOT";
	/**
	 * Page size for ROOT requests; the next offset is pages held times this, so after one page the
	 * next request asks for offset 100.
	 */
	public static final int ITEM_COUNT_PER_JSON = 100;
	public Boolean mInitial = false;
	
	private String mStrStartShelvesCode = "";
	private RelativeLayout mRlMain = null;
	/**
	 * Page currently shown; mGoneSub holds the page being hidden until the next swap destroys it.
	 */
	private StoreSubView mCurSub = null;
	private StoreSubView mGoneSub = null;
	/**
	 * ROOT response pages in arrival order; only element 0 is ever turned into a page.
	 */
	private ArrayList<JSONWrapper> mArrRootStoreJSON = null;
	/**
	 * Stack of opened non-root shelves; the last element is the shelf on screen.
	 */
	private ArrayList<JSONWrapper> mArrStore = null;
	
	public StoreView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public StoreView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public StoreView(Context context) 
	{
		super(context);
	}
	
	public void InitialView()
	{
		if ( !mInitial )
		{
			mStrStartShelvesCode = "";
			mRlMain = (RelativeLayout)findViewById(R.id.storeViewCon);
			mCurSub = null;
			mGoneSub = null;
			mArrRootStoreJSON = new ArrayList<JSONWrapper>();
			mArrStore = new ArrayList<JSONWrapper>();
			
			// An empty listener makes the loading overlay consume taps, so views behind it cannot
			// be clicked while loading.
			findViewById( R.id.lineupLoading ).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) {}
			});
			
			setOnClickListener( null );

			mInitial = true;
		}
	}
	
	public void showLoading()
	{
		findViewById( R.id.lineupLoading ).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById( R.id.lineupLoading ), R.anim.fade_in, View.VISIBLE, 1.0f, null );
		Utils.setFont(findViewById( R.id.lineupLoading ).findViewById(R.id.textLoadingTitle),ShareData.getFontBold(),24, 24);
		((TextView)findViewById( R.id.lineupLoading ).findViewById(R.id.textLoadingTitle)).setText(ShareData.resource().getString("dialog_loading_title"));
	}
	
	public void hideLoading( float animSpeed )
	{
		if ( findViewById( R.id.lineupLoading ).getVisibility() == View.VISIBLE )
		{
			findViewById( R.id.lineupLoading ).setVisibility(View.VISIBLE);
			// Fades the overlay out and leaves it GONE, at the caller's speed factor.
			Utils.loadAnimation(findViewById( R.id.lineupLoading ), R.anim.fade_out, View.GONE, animSpeed, null );
		}
	}
	
	public void setStartShelvesCode( String strShelvesCode )
	{
		mStrStartShelvesCode = strShelvesCode;
	}
	
	@Override
	public void show() 
	{
		if ( mInitial )
		{
			Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 1.0f, null );
			ShareData.clearImageLoader();
			
			// A start shelf other than ROOT or empty is fetched directly from offset 0, and it
			// opens as a page through the non-root branch of loadShelvesItem.
			if ( !mStrStartShelvesCode.equalsIgnoreCase(ROOT_SHELF_CODE) && !mStrStartShelvesCode.equalsIgnoreCase("") )
			{
				showLoading();
				getShelvesJSON( mStrStartShelvesCode, 0 );
			}
			else
			{
				// With no cached ROOT pages the size is 0, so the first request uses offset 0;
				// otherwise reload rebuilds the root page from cache without a request.
				if ( mArrRootStoreJSON.size() <= 0 )
				{
					showLoading();				
					getShelvesJSON( ROOT_SHELF_CODE, mArrRootStoreJSON.size() * ITEM_COUNT_PER_JSON );
				}
				else
				{
					reload();
				}
			}
			
			setVisibility(View.VISIBLE);
			super.show();
		}
	}

	@Override
	public void hide() 
	{
		// Teardown and postHide wait for the fade-out to finish, so the pages stay visible while
		// fading.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent()
    	{
			@Override
			public void onFinish(View target) 
			{
				Destroy();
				postHide();
			}
    	} );
		
		if ( mCurSub != null )
			mCurSub.hide();
		
		super.hide();
	}
	
	public void Destroy()
	{
		mStrStartShelvesCode = "";
		if ( mRlMain != null ) mRlMain.removeAllViews();
		if ( mCurSub != null )
		{
			mCurSub.Destroy();
			mCurSub = null;
		}
		
		if ( mGoneSub != null )
		{
			mGoneSub.Destroy();
			mGoneSub = null;
		}
		
		mArrRootStoreJSON.clear();
		mArrStore.clear();
	}
	
	public void getShelvesJSON( String shelf_code, int offset )
	{
		((PlayerActivity)getContext()).requestShelvesInfo( shelf_code, offset+"" );
	}
	
	public void loadShelvesItem( JSONWrapper json )
	{
		if ( mInitial && json != null )
		{
			String strShelfCode = json.getString("shelf_code");
			if ( strShelfCode.isEmpty() ) return;
			
			if ( strShelfCode.equalsIgnoreCase(ROOT_SHELF_CODE) )
			{
				// First ROOT page: store it, request the next page if this one is full, else hide
				// loading; a root page is built only when nothing is shown, so an open start shelf
				// keeps the screen.
				if ( mArrRootStoreJSON.size() <= 0 )
				{
					mArrRootStoreJSON.add(json);
					// a full page means more root items may follow
					if ( getSubItemCount(json) >= ITEM_COUNT_PER_JSON )
					{
						getShelvesJSON( ROOT_SHELF_CODE, mArrRootStoreJSON.size() * ITEM_COUNT_PER_JSON );
					}
					else
						hideLoading( 1.0f );
					
					if ( mCurSub == null )
						reload();
				}
				else
				{
					// A later page is compared with the last stored one by full JSON text, and an
					// identical repeat is dropped rather than appended and re-requested.
					JSONWrapper jsonLast = mArrRootStoreJSON.get( mArrRootStoreJSON.size() -1 );
					if ( !jsonLast.getBase().toString().equals( json.getBase().toString() ) )
					{
						mArrRootStoreJSON.add(json);
						if ( getSubItemCount(json) >= ITEM_COUNT_PER_JSON )
						{
							getShelvesJSON( ROOT_SHELF_CODE, mArrRootStoreJSON.size() * ITEM_COUNT_PER_JSON );
						}
						else
							hideLoading( 1.0f );
					}
				}
			}
			else
			{
				mArrStore.add( json );
				openNewSub( json );
			}
		}
	}
	
	public void reload()
	{
		// Destroy clears the root list, so the pages are copied out first and restored after;
		// Destroy also empties the shelf stack and the start code.
		ArrayList<JSONWrapper> arJSON = new ArrayList<JSONWrapper>();
		for( JSONWrapper json : mArrRootStoreJSON )
		{
			arJSON.add(json);
		}
		
		Destroy();
		
		for( JSONWrapper json : arJSON )
		{
			mArrRootStoreJSON.add(json);
		}
		if ( mArrRootStoreJSON.size() > 0 )
		{
			mCurSub = new StoreSubView(getContext());
			mRlMain.addView( mCurSub, new RelativeLayout.LayoutParams( Utils.getDisplayWidth(), Utils.getDisplayHeight()) );
			mCurSub.InitialView(this);
			mCurSub.loadFromJSON( mArrRootStoreJSON.get( 0 ) );
			// The root page is the bottom of navigation, so it has no back button.
			mCurSub.ShowBackButton(false);
			mCurSub.show();
		}
	}
	
	private int getSubItemCount( JSONWrapper json )
	{
		JSONWrapperArray subItems = json.getArray("sub_items");
		// A missing sub_items array gives -1, which is below the page size and so stops paging.
		return (subItems == null) ? -1 : subItems.length();
	}
	
	public void openNewSub( JSONWrapper json )
	{
		// Only two pages are kept: the one left over from the last swap is removed and destroyed
		// before the current one is demoted.
		if ( mGoneSub != null )	
		{
			mRlMain.removeView(mGoneSub);
			mGoneSub.Destroy();
			mGoneSub = null;
		}
		
		if ( mCurSub != null )	mGoneSub = mCurSub;
		mCurSub = new StoreSubView(getContext());
		mRlMain.addView( mCurSub, new RelativeLayout.LayoutParams( Utils.getDisplayWidth(), Utils.getDisplayHeight()) );
		mCurSub.InitialView(this);
		mCurSub.loadFromJSON(json);
		// Back is offered when there is somewhere to return to; a start shelf opened with no root
		// data has stack size 1 and root size 0, so it gets none.
		mCurSub.ShowBackButton( (mArrStore.size() > 1 || mArrRootStoreJSON.size() > 0 ) ? true : false );
		mCurSub.show();
		if ( mGoneSub != null) mGoneSub.hide();
	}
	
	/**
	 * Pops the current shelf, then shows the new top, or root page 0 when the stack is empty; with
	 * neither, it returns and leaves the current page in place.
	 */
	public void backOldSub()
	{
		if ( mArrStore.size() > 0 )
			mArrStore.remove( mArrStore.size() - 1 );
		
		JSONWrapper json = null;
		if ( mArrStore.size() > 0 )
			json = JSONWrapper.createWithJSON( mArrStore.get(  mArrStore.size() - 1 ).getBase() );
		else if ( mArrRootStoreJSON.size() > 0 )
			json = JSONWrapper.createWithJSON( mArrRootStoreJSON.get(  0 ).getBase() );
		else return;
		
		if ( mGoneSub != null )	
		{
			mRlMain.removeView(mGoneSub);
			mGoneSub.Destroy();
			mGoneSub = null;
		}
		
		mGoneSub = mCurSub;
		mCurSub = new StoreSubView(getContext());
		mRlMain.addView( mCurSub, new RelativeLayout.LayoutParams( Utils.getDisplayWidth(), Utils.getDisplayHeight()) );
		mCurSub.InitialView(this);
		mCurSub.loadFromJSON(json);
		// Back stays only while stacked shelves remain; the root page gets none.
		mCurSub.ShowBackButton( mArrStore.size() > 0 );
		mCurSub.show();
		mGoneSub.hide();
	}
}
