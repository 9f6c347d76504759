package tv.obsavo.anywhere_phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import java.util.ArrayList;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.anywhere.view.LibraryProgramDetail;
import tv.anywhere.view.PackagePurchasingView;
import tv.anywhere.view.ProgramLineupView;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.RedeemValueView;
import tv.anywhere.view.RedeemView;
import tv.anywhere.view.ScheduleLineupView;
import tv.anywhere.view.ScheduleProgramDetail;
import tv.anywhere.view.SearchView;
import tv.anywhere.view.ShelvePackageDetail;
import tv.anywhere.view.WebViewView;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent 
{

	
    /**
     * NONE means no panel is selected, so Back goes to the quit or close path.
     */
    public enum MENU_SELECT
	{
		NONE,
		CHANNEL_LIST,
		TV_GUIDE,
		VOD,
    	SETTING,
    	STORE,
    	LIBRARY,
    	LIBRARY_DETAIL,
    	SHELVE_DETAIL,
    	REDEEM,
    	REDEEM_PACKAGE,
    	REDEEM_VALUE,
    	SEARCH,
	}
    
    
    ///////////////////////////////////////////////////////////////////////////////////
    ///// View ////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////
    
    ViewGroup viewGroups = null;
    RelativeLayout playerLiveView = null;
	
	RelativeLayout controllerView = null;
	RelativeLayout closeView = null;	
	SuperRelativeContainerView lineupView = null;
	SuperRelativeContainerView channelListView = null;
	SuperRelativeContainerView tvGuideView = null;
	SuperRelativeContainerView settingView = null;
	SuperRelativeContainerView storeView = null;
	SuperRelativeContainerView webViewVOD = null;
	SuperRelativeContainerView webView = null;
	SuperRelativeContainerView libraryView = null;
	SuperRelativeContainerView libraryDetailView = null;
	SuperRelativeContainerView shelveDetailView = null;
	SuperRelativeContainerView purchaseView = null;
	SuperRelativeContainerView programDetail = null;
	SuperRelativeContainerView programLineup = null;
	SuperRelativeContainerView redeemView = null;
    SuperRelativeContainerView redeemValueView = null;
    SuperRelativeContainerView redeemPackageView = null;
	SuperRelativeContainerView searchView = null;
	int currentPosition = -1;
	boolean canClose = false;
	boolean closeWebViewOnBack = false;
	/*
	 *	 Menu Selected 
	 */
	private MENU_SELECT mCurMenu;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	// In BD dev builds Back does no navigation. It only offers to register the device for GCM
    	// or to unregister it, depending on whether a registration id is stored.
    	if( keyCode == KeyEvent.KEYCODE_BACK && AnywhereConnect.isBDDev()){
    		if(gcmGetRegisterationId().isEmpty()){
    			Utils.showPopup(this, "", "register device?", "ok", new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int id){
						registerClient();
			            dialog.cancel();
			        }},"",null,null);
    		}else{
        		Utils.showPopup(this, "", "unregister device?", "ok", new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int id){
						UnRegistration();
			            dialog.cancel();
			        }},"",null,null);
    		}
    		result = true;
    	}else{
	    	// Back closes only the first open overlay in this chain, so the order sets which
	    	// overlay is on top. The key is always consumed, even when nothing is closed.
	    	if((keyCode == KeyEvent.KEYCODE_BACK))    { 
	    		if( webView != null && webView.isOpening() ){
					// The web view closes on Back only when closeWebViewOnBack was set. The flag
					// is cleared so that it applies once.
					if( closeWebViewOnBack ){				
						closeWebViewOnBack = false;
						webView.hide();
					}
				}else if( libraryDetailView != null && libraryDetailView.isOpening() ){
					LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
					// Hiding is skipped while the subview is already closing, which avoids a
					// second hide during its close animation.
					if( v != null && ! v.closingView ){
						libraryDetailView.hide();
					}
				}else if( purchaseView != null && purchaseView.isOpening() ){
					PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
					if( v != null ){
						// The purchase flow handles Back itself rather than being hidden here.
						v.OnBack();
					}
				}else if( shelveDetailView != null && shelveDetailView.isOpening() ){
					ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
					if( v != null && ! v.closingView ){
						shelveDetailView.hide();
					}
				}else if( programDetail != null && programDetail.isOpening() ){
					ScheduleProgramDetail v = (ScheduleProgramDetail)programDetail.getSubView();
					if( v != null && ! v.closingView ){
						programDetail.hide();
					}
				}else if( programLineup != null && programLineup.isOpening() ){
					ProgramLineupView v = (ProgramLineupView)programLineup.getSubView();
					if( v != null && ! v.closingView ){
						programLineup.hide();
					}
				}else if( lineupView != null && lineupView.isOpening() ){
					ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
					if( v != null && ! v.closingView ){
						// The player is restored before the lineup is hidden.
						playerWillAppear();
						lineupView.hide();
					}
				}else if( redeemView != null && redeemView.isOpening() ){				
					RedeemView v = (RedeemView)redeemView.getSubView();
					if( v != null && ! v.closingView ){
						redeemView.hide();
					}
				}else if( redeemPackageView != null && redeemPackageView.isOpening() ){
					RedeemPackageView v = (RedeemPackageView)redeemPackageView.getSubView();
					if( v != null && ! v.closingView ){
						redeemPackageView.hide();
					}
				}else if( redeemValueView != null && redeemValueView.isOpening() ){
					RedeemValueView v = (RedeemValueView)redeemValueView.getSubView();
					if( v != null && ! v.closingView ){
						redeemValueView.hide();
					}
				}else if( searchView != null && searchView.isOpening() ){
					SearchView v = (SearchView)searchView.getSubView();
					if( v != null && ! v.closingView ){
						searchView.hide();
					}
				}else{
		    		// With a panel selected, Back returns to the player. With none, Back asks to
		    		// quit unless the last stream played was not live, in which case only the
		    		// player is closed.
		    		if( mCurMenu != MENU_SELECT.NONE ){
		    			playerWillAppear();
		            }else{
						if (!hasPlayHistory()) {
							showQuit();
						}else {
							StreamHistory h = getLastPlayHistory();
							if (h != null && h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
								showQuit();
							}else{
								ClosePlayer();
							}
						}
		            }
				}   
				
	        	return true;
	        
	        }else{
	        	result = super.onKeyDown(keyCode, event);
	        }
    	}
        return result;
    }
    
    /**
     * Returns null if the web view is already open or if inflating fails. The root of resId must
     * be a WebViewView, or the cast throws and null is returned.
     */
    public WebViewView openWebView(boolean nav, boolean close, boolean showTitle, String url, String postData, String title, int resId ){
    	WebViewView view = null;
		if( ! webView.isOpening() )
	    {
	    	try
	    	{
	    		LayoutInflater inflater = (LayoutInflater) PlayerActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
	    		View vv = inflater.inflate(resId, null);
	    		view = (WebViewView) vv;
	        	view.setShowControl(nav,close);
	    		view.InitialView(this);
	    		view.SetShowTitle(showTitle);
	    		view.SetTitle(title);
	    	    view.setVisibility(View.VISIBLE);
	    	    view.loadUrl(url,postData);
	    	    view.setNeedHideWhenResume(false);
	    		webView.addSubView(view);	
	    		webView.show();
	    	}
	    	catch(Throwable e){		
	        	e.printStackTrace();
	        	view = null;
	        }
	    }
		return view;
    }
    
    public void openChannelLineup(boolean hideMenu, String channel_code, String title_id, String date ){
    	// Does nothing while a lineup is already open.
    	if( ! lineupView.isOpening() ){
        	LayoutInflater inflater = (LayoutInflater) PlayerActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
        	ScheduleLineupView v = null;
        	if( Utils.isPhone() )
        		v = (ScheduleLineupView) inflater.inflate( R.layout.channel_lineup, null);
        	else	
        		v = (ScheduleLineupView) inflater.inflate( R.layout.channel_lineup_tablet, null);
        	
        	v.currentChannelCode = channel_code;
        	v.currentTitleCode = title_id;
        	v.currentDate = date;
        	v.InitialView();
        	
        	lineupView.addSubView(v);
        	v.hideLoading();
        	
    		if( needHideMenu() || hideMenu ){
	        	hideMenu(controllerView);
	        }
        	
        	ShareData.clearImageLoader();
        	v.showSchedule();
        	lineupView.show();
        	
			// Settings are saved only when addNewFeature reports true.
			if( ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUP) ){
        		ShareData.getAppSetting().save();
			}
        	updateFeatureIndicator(AppSetting.FEATURE_CATCHUPTITLE);
	    }
    }
    
    public void openProgramLineup(ScheduleTVG.ScheduleDate schedule, ScheduleTVG.ProgramData prog, boolean capture){
    	if( ! programLineup.isOpening() ){
    		// A capture is taken only if the caller asks for one and the blur effect is enabled.
    		// The non-short-circuit & evaluates both sides.
    		capture = capture & ShareData.getSetting().getBlurEffect();
    		Utils.captureScreen(viewGroups, capture);
    		
        	LayoutInflater inflater = (LayoutInflater) PlayerActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
        	ProgramLineupView v = null;
        	if( Utils.isPhone() )
        		v = (ProgramLineupView) inflater.inflate(R.layout.program_lineup, null);
        	else		
        		v = (ProgramLineupView) inflater.inflate(R.layout.program_lineup, null);
        	
        	v.InitialView();
        	v.UpdateScheduleData(schedule, prog);	
        	programLineup.addSubView(v);
        	programLineup.show();
	    }
    }
    
    /**
     * program must not be null. A convertView that is passed in must be a ScheduleProgramDetail
     * and is reinitialised. Missing program info is requested, and the detail is filled with
     * whatever is present now.
     */
    public ScheduleProgramDetail createProgramDetailView(View convertView, ScheduleTVG.ProgramData program, String date){
		ScheduleProgramDetail v = null;
		if( program.info == null ){
			requestProgramInfo(program.channel_code, date, program.title_id);
		}
		
		if( convertView == null ) {    		
    		LayoutInflater inflater = (LayoutInflater) PlayerActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
    		if( Utils.isPhone() )
    			v = (ScheduleProgramDetail)inflater.inflate(R.layout.program_detail, null);
    		else
    			v = (ScheduleProgramDetail)inflater.inflate(R.layout.program_detail_tablet, null);
    	}else{
    		v = (ScheduleProgramDetail)convertView;
    	}		
    	
    	v.InitialView();
    	v.date_key = date;
    	v.UpdateProgramData(program);
		return v;
    }
    
    /**
     * view must not be null. SuperRelativeLayout views are tracked by isOpening(), while others
     * are tracked by visibility. anim 0 means hide without animation. A view that is already
     * hidden is left alone.
     */
    public void hideView(View view, int anim){
		if( view instanceof SuperRelativeLayout ){
			if( ((SuperRelativeLayout)view).isOpening() ){
				((SuperRelativeLayout)view).hide();
			    if( anim != 0 ){ 
					Utils.loadAnimation(view, anim, View.GONE, 0.5F, null);
				}
			}
		}else{
			if( view.getVisibility() != View.GONE ){
			    if( anim != 0 ){  
					Utils.loadAnimation(view, anim, View.GONE, 0.5F, null);
				}else{
					view.setVisibility(View.GONE);
				}
			}
		}
    }
    
    /**
     * Mirror of hideView: a view that is already shown is left alone, and anim 0 means no
     * animation.
     */
    public void showView(View view, int anim){
		if( view instanceof SuperRelativeLayout ){
			if( ! ((SuperRelativeLayout)view).isOpening() ){
				((SuperRelativeLayout)view).show();
			    if( anim != 0 ){
					Utils.loadAnimation(view, anim, View.VISIBLE, 0.5F, null);
				}
			}
		}else{
			if( view.getVisibility() == View.GONE ){
			    if( anim != 0 ){
					Utils.loadAnimation(view, anim, View.VISIBLE, 0.5F, null);
				}else{
					view.setVisibility(View.VISIBLE);
				}
			}
		}
    }
    
    /**
     * Every selectable panel is hidden first, so at most one of them is shown afterwards.
     */
    public void updateViewBySelected(MENU_SELECT menuSelect){
		boolean showClose = false;
		hideView(channelListView, 0);
		hideView(tvGuideView, 0);
		hideView(settingView, 0);
		hideView(storeView, 0);
		hideView(webViewVOD, 0);
		hideView(libraryView, 0);
    	hideView(shelveDetailView, 0);
    	hideView(redeemView, 0);
    	hideView(redeemValueView, 0);
    	hideView(redeemPackageView, 0);
		hideView(searchView, 0);
    	
		if( needHideMenu() )
		{
    		hideMenu(controllerView);
    		mMenuTime = 0;
		}
    	else
    	{
			RelativeLayout menu_bar = (RelativeLayout) controllerView.findViewById(R.id.relativeLayout_menu_bar);
			RelativeLayout menu_banner = (RelativeLayout) controllerView.findViewById(R.id.relativeLayout_menu_banner);
    		// Choosing NONE or the current panel again slides the banner in. Any other choice
    		// slides it out.
    		if( menuSelect == MENU_SELECT.NONE || mCurMenu == menuSelect )
	    	{
				mMenuTime = Utils.nowOnDeviceMilliSecond();
				if( menu_bar.getVisibility() == View.VISIBLE && menu_banner.getVisibility() != View.VISIBLE ){
					Utils.loadAnimation(controllerView, menu_banner, R.anim.menubar_bot_in, 0);
					menu_banner.setVisibility(View.VISIBLE);
				}
	    	}
	    	else
	    	{
				if( menu_bar.getVisibility() == View.VISIBLE && menu_banner.getVisibility() == View.VISIBLE ){
					Utils.loadAnimation(controllerView, menu_banner, R.anim.menubar_bot_out, 0);
					menu_banner.setVisibility(View.INVISIBLE);
				}
	    	}
	    	
			mMenuTime = 0;
    	}
		
		if( menuSelect == MENU_SELECT.CHANNEL_LIST ){
			showView(channelListView, 0);	
		}else if( menuSelect == MENU_SELECT.TV_GUIDE ){
			// The TV guide opens only when the WCP channel list is non-empty. Otherwise no panel
			// is shown.
			if(  ShareData.getChannelListWCP() != null && ShareData.getChannelListWCP().length() > 0 ){
				showView(tvGuideView, 0);	
			}
		}else if( menuSelect == MENU_SELECT.VOD ){
			showView(webViewVOD, R.anim.push_left_in);			
		}else if( menuSelect == MENU_SELECT.SETTING ){
			showView(settingView, 0);			
		}else if( menuSelect == MENU_SELECT.SEARCH ){
			showView(searchView, 0);
		}else if( menuSelect == MENU_SELECT.STORE){
			showView(storeView, 0);
			showClose = true;
		}else if( menuSelect == MENU_SELECT.LIBRARY ){
			showView(libraryView, 0);
			showClose = true;
		}else if( menuSelect == MENU_SELECT.REDEEM){
			showView(redeemView, 0);		
			showClose = true;
		}else if( menuSelect == MENU_SELECT.REDEEM_PACKAGE ){
			showView(redeemPackageView, 0);
			showClose = true;
		}else if( menuSelect == MENU_SELECT.REDEEM_VALUE ){
			showView(redeemValueView, 0);
			showClose = true;
		}
		
		// Only store, library and redeem panels show the close button. canClose follows the
		// button.
		if( showClose ){
			canClose = true;
			showView(closeView, R.anim.push_top_in);		
		}else{
			canClose = false;
			hideView(closeView, R.anim.push_top_out);
		}	
    }
	
    long mMenuTime;
    long mMenuShowingTime = 0;
    public boolean isForceShowMenu(){
		return false;
    }
    
	public void toggleMenuBar(View view)
    {
		if( view.getVisibility() == View.GONE )
		{    		
			showMenu(view);
			mMenuTime = Utils.nowOnDeviceMilliSecond();
		}
		else
		{
			// While mMenuShowingTime is nonzero, or the menu is forced, the bar stays up.
			if( mMenuShowingTime > 0 || isForceShowMenu()  ){
			}else{
				hideMenu(view);
				mMenuTime = 0;
				mMenuShowingTime = Utils.nowOnDeviceMilliSecond();
			}
		}
    }
	
	public void setStatusBar(boolean show){
		if( show ){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}else{
			// Low profile dims the system bars instead of removing them.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} 
	}
	
    /**
     * A null view means controllerView. The volume controller and seek bubble are hidden even when
     * the menu was already gone.
     */
    public void hideMenu(View view){
		if( view == null ){
			view = controllerView;
		}
		setStatusBar(false);
   		if( view.getVisibility() != View.GONE ){
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_bar), R.anim.menubar_up_out, View.GONE);
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_banner), R.anim.menubar_bot_out, View.GONE);
		}
   		HideVolumeController(null);
		HideSeekBubble(null);
    }
    
    public void showMenu(View view){
		if( view == null ){
			view = controllerView;
		}	
    	// Indicators are refreshed on every call, even when the menu is already visible.
    	updateFeatureIndicator(AppSetting.FEATURE_SEARCH);
    	updateFeatureIndicator(AppSetting.FEATURE_CATCHUP);
		setStatusBar(true);
   		// The banner refresh and the ad view event happen only on the change from hidden to shown.
   		if( view.getVisibility() == View.GONE ){
   			updateBanner();
   			
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_bar), R.anim.menubar_up_in, View.VISIBLE);
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_banner), R.anim.menubar_bot_in, View.VISIBLE);
   			
   			view.setVisibility(View.VISIBLE);
   			
   			Log.d("showMenu", "call adsViewTracker");
   			
   			// No view event is sent until the banner logo bitmap has loaded.
   			if( isAdControllerReady() ){
   				adsViewTracker();
   			}   						
		}
    }
    
    public void updateFeatureIndicator(String feature){    	
		try{
			if( feature.equalsIgnoreCase(AppSetting.FEATURE_SEARCH) ){
				// A negative stored value shows the "new" indicator.
				boolean show = ShareData.getAppSetting().getNewFeature(feature) < 0;								
				controllerView.findViewById(R.id.indicatorSearch).setVisibility( show?View.VISIBLE:View.GONE );				
			}else if( feature.equalsIgnoreCase(AppSetting.FEATURE_CATCHUP) ){
				boolean show = ShareData.getAppSetting().getNewFeature(feature) < 0;
				// The catchup indicator also requires the lineup button to be visible.
				show = show & ( controllerView.findViewById(R.id.buttonShowChannelLineup).getVisibility() == View.VISIBLE);
				controllerView.findViewById(R.id.indicatorCatchup).setVisibility( show?View.VISIBLE:View.GONE );								
			}else if( feature.equalsIgnoreCase(AppSetting.FEATURE_CATCHUPTITLE) ){						
				View v = lineupView.getSubView();
				if( v != null ){
					boolean show = ShareData.getAppSetting().getNewFeature(feature) < 0;					
					v.findViewById(R.id.indicatorCatchupTitle).setVisibility( show?View.VISIBLE:View.GONE );
				}
			}
		}catch(Throwable th){
			th.printStackTrace();
		}
    }
    
    /**
     * True only when the controller is visible and the banner logo has a loaded bitmap.
     */
    public boolean isAdControllerReady(){
		if( controllerView.getVisibility() == View.VISIBLE ){
			AnywhereImageView logo = (AnywhereImageView) controllerView.findViewById(R.id.imageViewLogoBanner);
	    	if( logo != null && logo.getLoadedBitmap() != null ){
	    		return true;
	    	}
		}
    	return false;
    }
    
    ////////////////////////////////////////////////////////////////
    // Swipe Channel Ads - View Ads 
    ////////////////////////////////////////////////////////////////
    private ArrayList<ChannelList.ChannelData> currentChannelList =  null;
    public void checkViewSwipeAd(int position){    	
		// A position at or past the end of the list reports nothing. A null list does the same.
		if( currentChannelList != null && position < currentChannelList.size() ){
	    	ChannelList.ChannelData left = null;
			ChannelList.ChannelData center = null;
			ChannelList.ChannelData right = null;		
						
			// Only the neighbours of position are checked, and the slot equal to currentPosition
			// is skipped. With size 5, position 3 and currentPosition 2, left stays null and
			// center is 3 and right is 4. The initial -1 matches no index, so nothing is skipped
			// then.
			if( position > 0 && position - 1 != currentPosition  ){
				left = currentChannelList.get(position-1);
			}
			if( position != currentPosition ){
				center = currentChannelList.get(position);
			}
			if( position + 1 < currentChannelList.size() && position + 1 != currentPosition ){
				right = currentChannelList.get(position+1);
			}
			
			adsSwipeWillView(left);
			adsSwipeWillView(center);
			adsSwipeWillView(right);
		}    	
    }
    
    public void adsSwipeWillView(ChannelList.ChannelData channel){
    	if( channel != null && Utils.isAd(channel.msChannelCode) ){
    		View view = playerLiveView.findViewWithTag(channel.msChannelCode);    		
    		if( view != null ){
    			int[] pos = new int[2];
	    		View img_logo = view.findViewById(R.id.imageLogoAd);
	    		if( img_logo.getVisibility() == View.VISIBLE ){
	    			view.getLocationOnScreen(pos);
    				
    				int vw = view.getWidth();
    				int iw = img_logo.getWidth();		    				
    				int left = pos[0];
    				if( left < 0 ){
    					// When the cell has scrolled partly off the left edge, measure from its
    					// right edge instead. For example, pos[0] = -300, vw = 1080 and iw = 200
    					// give left = 580.
    					left = ( pos[0] + vw ) - iw;
    				}
	    			
	    			// Both the 20% and 50% points of the logo must be on screen before the swipe
	    			// counts as viewed. With left = 580 and iw = 200, r1 = 620 and r2 = 680.
	    			int r1 = (int)( left + iw*0.2f );
	    			int r2 = (int)( left + iw*0.5f );
	    			
	    			if( r1 >= 0 && r1 <= Utils.getDisplayWidth() && r2 >= 0 && r2 <= Utils.getDisplayWidth() ){	    				
	    				if( channel.banner != null && channel.zone != null ){
	    					JSONWrapper zone = channel.banner.getZone(channel.zone.swipe);
	    					// The flag is set before the event is sent, so only one swipe view is
	    					// reported while ad_viewed_swipe stays true.
	    					if( zone != null && ! ShareData.getSetting().ad_viewed_swipe ){
	    						ShareData.getSetting().ad_viewed_swipe = true;
	    						adsViewTracker(AdData.getAd(zone));
	    					}
    					}
	    			}			    						    			
	    		}
    		}
    	}    	
    }
    
    /////////////////////////////
    //  Ads Tracking /////
    /////////////////////////////
    public AdData ad = new AdData();
    public String adsMakeLabel(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = "";
		// Both codes must be non-null. The short zone/banner label is used only when the
		// application code and the campaign code are both empty.
		if( app_code.isEmpty() && campaign_code.isEmpty() ){			
			label = GoogleTracking.makeLabel("%@/%@",
					zone_code, 
					banner_code);
		}else{
			label = GoogleTracking.makeLabel("%@-%@/%@-%@",
					app_code,
					zone_code, 
					campaign_code, 
					banner_code);
		}
    	return label;
    }
    
    public void adsViewTracker(){
		adsViewTracker(null);
    }
    
    public void adsViewTracker(AdData _ad){
    	// A null argument falls back to the ad field.
    	if( _ad == null )
    		_ad = ad;
    	
    	// With no campaign_code, zone_id and campaign_id take the zone and banner slots, which
    	// gives the short label.
    	if( _ad.campaign_code.isEmpty() )
    		adsViewTracker("", _ad.zone_id, "", _ad.campaign_id);
    	else
    		adsViewTracker(_ad.application_code, _ad.zone_code, _ad.campaign_code, _ad.banner_code);
    }
    
    public void adsViewTracker(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = adsMakeLabel(app_code, zone_code, campaign_code, banner_code);
		ShareData.adAnalytic.sendEvent("/ad", "view", label, GoogleTracking.VALUE);
    }
    
    public void adsClickedTracker(){
		adsClickedTracker(null);
    }
    
    public void adsClickedTracker(AdData _ad){
    	if( _ad == null )
    		_ad = ad;
    	
    	// Same fallback rules as the view tracker.
    	if( _ad.campaign_code.isEmpty() )
    		adsClickedTracker("", _ad.zone_id, "", _ad.campaign_id);
    	else
    		adsClickedTracker(_ad.application_code, _ad.zone_code, _ad.campaign_code, _ad.banner_code);
    }
    
    public void adsClickedTracker(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = adsMakeLabel(app_code, zone_code, campaign_code, banner_code);
    	ShareData.adAnalytic.sendEvent("/ad", "click", label, GoogleTracking.VALUE);    	
    }
}
