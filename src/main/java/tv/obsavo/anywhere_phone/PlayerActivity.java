package tv.obsavo.anywhere_phone;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.Timer;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.TVSString;
import tv.anywhere.framework.AnywhereExceptionHandler;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.view.ScheduleLineupView;
import tv.anywhere.view.SettingView;
import tv.anywhere.view.TVGuideView;
import tv.anywhere.view.WebViewView;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.player.DebugBitrateView;

/**
 * Single activity hosting the live player and every overlay screen as children of one ViewFlipper.
 */
public class PlayerActivity extends AnywhereFragmentActivity				implements AnywhereConnect.AnywhereHandleEvent{
	
	private static final String TAG = "PlayerActivity";
	private static final String DLNA_TAG = "DLNA";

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
		SEARCH;
	}

	private MENU_SELECT mCurMenu;	
    public AdData ad = new AdData();
    /**
     * Returns null if inflation fails or the layout root is not a RelativeLayout, so callers must
     * handle null. The bitrate overlay is added only when isShowBitrate is on.
     */
    public static View createPlayerView(LayoutInflater inflater)
	{
    	View localView = null;
    	try {
    		localView = inflater.inflate(R.layout.player_program, null);
    		if (ShareData.getAppSetting().isShowBitrate())
    			((RelativeLayout) localView).addView(new DebugBitrateView(inflater.getContext()));
		} catch (Exception e) {
			e.printStackTrace();
			localView = null;
		}
		return localView;
	}
	
	PlayerProgramAdapter mAdapterWCP = null;
	ViewPager mViewFlipper = null;
	TVSPlayer mVideo = null;
	TVSPlayer mVideoNative = null;
	TVSPlayer mVideoNXP = null;
	TVSPlayer mVideoExo = null;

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

	int lastViewPage = -1;

	PlayerControl playerControl;

	int retryPurchaseCount = 0;

	int currentPosition = -1;

	int autoPlayPosition = -1;

	int swipeDirection = 0;
	boolean fastScrollMode = false;

	boolean enableDebug = false;

	boolean bSwipe = false;
	
	boolean bSelfTune = false;
	
	boolean firstStart = true;
	
	boolean canClose = false;
	boolean stopVideoOnPause = true;
	boolean openLibraryOnResume = false;
	
	boolean closeWebViewOnBack = false;

	boolean reopenPrivilegePopup = false;
	
	boolean createdActivity = false;
	
	boolean appVersionAllowed = true;
	
	boolean need_request_user_info = false;
	
	String currentChannelCode = "";
	String currentWorld = "";

	
	int color_wcp = 0;
	int color_fta = Color.DKGRAY;
	
	View.OnClickListener toggleMenuListener = null;
	View.OnClickListener toggleChannelLineup = null;
	
	AnywhereImageLoadingListener onLoadAdBanner = null;
	
	View volumeController = null;
	View seekBubbleContainer = null;
	ArrayList<StreamHistory> playHistory = new ArrayList<StreamHistory>();

	Timer mTimer = null;
	
	long mClearShceduleTime = 0;
	long mHeartBeatTime = 0;
	long mBlackoutUpdateTime = 0;
	long mBanServiceUpdateTime = 0;
	long mMenuShowingTime = 0;
	long mRequestChannelListTime;
	long mPlayVideoTime = 0;
	long mDelayPlayMS = 0;
	long mGotoPlayerTime = 0;
	long mDelayGotoPosition = 0;
	long mGotoPosition = -1;
	long mVideoLoadingTime = 0;
	
	SeekBar currentVideoSeek = null;
	
	boolean activity_active = false;

	boolean playFromChannelList = false;
	long mMenuTime;
	
	int seekBubbleControllerWidth = 100;
	int seekBubbleControllerHeight = 41;
	
	boolean showSeekBubbleControl = false;

	static private final int volumeControllerWidth = 30;
	static private final int volumeControllerHeight = 150 ;
	int volumeThumbWidth = 30;
	boolean showVolumeControl = false;
	
	boolean showVerifyNotice = true;
	boolean openVerifyActivity = false;
	boolean through_ott = false;

	ArrayList<String> screenStack = new ArrayList<String>();
	boolean hdmi_connected = false;
	private Boolean mFirstInital = true;
	private ArrayList<ChannelList.ChannelData> currentChannelList = null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		// Runs before super.onCreate; if the features cannot be saved, the application restarts.
		try {
			ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_SEARCH);
			ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUP);
			ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUPTITLE);
			ShareData.getAppSetting().save();
		} catch (Exception e1) {
			e1.printStackTrace();
			Utils.restartApplication(this);
		}
		activity_active = true;

    	color_wcp = Utils.getResourceColor(getApplicationContext(), R.color.obsavo);
    	super.onCreate(savedInstanceState);
		// Replaces the handler for every thread in the process, not just this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new AnywhereExceptionHandler(this));

    	System.gc();

    	Log.d(TAG, "onCreate");

    	System.gc();
    	
    	registerClient();
    	
        viewGroups = new ViewFlipper(this);
        
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        
        playerLiveView = (RelativeLayout) vi.inflate(R.layout.player_live, null);

		channelListView  = new SuperRelativeContainerView(this);
		tvGuideView   = new SuperRelativeContainerView(this);
		settingView   = new SuperRelativeContainerView(this);
		storeView   = new SuperRelativeContainerView(this);
		webViewVOD   = new SuperRelativeContainerView(this);
		webView   = new SuperRelativeContainerView(this);

		lineupView  = new SuperRelativeContainerView(this);
		
		libraryView  = new SuperRelativeContainerView(this);
		purchaseView = new SuperRelativeContainerView(this);
		libraryDetailView  = new SuperRelativeContainerView(this);
		shelveDetailView  = new SuperRelativeContainerView(this);
		
		programDetail = new SuperRelativeContainerView(this);
		programLineup = new SuperRelativeContainerView(this);
		redeemView = new SuperRelativeContainerView(this);
		redeemValueView = new SuperRelativeContainerView(this);
		redeemPackageView = new SuperRelativeContainerView(this);
		searchView = new SuperRelativeContainerView(this);
		
		if (Utils.isPhone())
		{
			controllerView = (RelativeLayout) vi.inflate(R.layout.player_controller, null);
			closeView = (RelativeLayout) vi.inflate(R.layout.closing_view, null);
		}
		else
		{
			controllerView = (RelativeLayout) vi.inflate(R.layout.player_controller_tablet, null);
			closeView = (RelativeLayout) vi.inflate(R.layout.closing_view_tablet, null);
		}
		
		// all views start hidden
		controllerView.setVisibility(View.GONE);
		channelListView.setVisibility(View.GONE);

		tvGuideView.setVisibility(View.GONE);

		settingView.setVisibility(View.GONE);
		storeView.setVisibility(View.GONE);
		webViewVOD.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		lineupView.setVisibility(View.GONE);
    	closeView.setVisibility(View.GONE);
    	
		libraryView.setVisibility(View.GONE);
		libraryDetailView.setVisibility(View.GONE);
		shelveDetailView.setVisibility(View.GONE);
		purchaseView.setVisibility(View.GONE);
		
		programDetail.setVisibility(View.GONE);
		programLineup.setVisibility(View.GONE);
		redeemView.setVisibility(View.GONE);
		redeemValueView.setVisibility(View.GONE);
		redeemPackageView.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
        
        // ViewFlipper children stack like a FrameLayout, so later ones draw above earlier ones.
        // webViewVOD and webView cover everything, and playerLiveView, the only child not set to
        // GONE, sits at the bottom.
        viewGroups.addView(playerLiveView);
        viewGroups.addView(channelListView);
        viewGroups.addView(tvGuideView);
        viewGroups.addView(settingView);
        viewGroups.addView(controllerView);
        viewGroups.addView(storeView);
        viewGroups.addView(libraryView);
        viewGroups.addView(redeemView);
        viewGroups.addView(redeemValueView);
        viewGroups.addView(redeemPackageView);
        viewGroups.addView(searchView);
        viewGroups.addView(closeView);
        viewGroups.addView(lineupView);
        viewGroups.addView(programLineup);
        viewGroups.addView(programDetail);
        viewGroups.addView(libraryDetailView);
        viewGroups.addView(shelveDetailView);
        viewGroups.addView(purchaseView);
        viewGroups.addView(webViewVOD);
        viewGroups.addView(webView);

        
        playerControl = new PlayerControl();
        playerControl.Initial(playerLiveView);
        InitialPlayerContoller();
        
        viewGroups.setBackgroundColor(Color.BLACK);
        setContentView(viewGroups);
        
		mTimer = new Timer();
		// Fires immediately and then every 1000 ms on the Timer's own background thread.
		mTimer.schedule(new MenuBarTask(), 0, 1000);
		
		mRequestChannelListTime = Utils.nowOnDeviceMilliSecond();
		
    	toggleMenuListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				toggleMenuBar(controllerView);
			}
		};
		
		hideLoadingChannel(getCurrentChannelCode(), false, true);
		
		// findViewById on the activity only finds R.id.player after setContentView, so this must
		// stay below it.
		findViewById(R.id.player).setOnClickListener(toggleMenuListener);

		
        // get world info first
        anywhereConnect().requestWorldInfo();

		Log.setOSDView((TextView)viewGroups.findViewById(R.id.textDebugInfo));
		
		Log.hideDebug();

		showPopupAlert();
		if(playerLiveView != null)
		{
			TextView debugChecker = (TextView) playerLiveView.findViewById(R.id.textDebugChecker);
			String debugList = "";
			// Each enabled debug override adds its name, with a separator only after the first.
			// With custom_token and custom_uid set the text is "token, uid"; with none it is
			// empty.
			if (TVSString.debug8080) debugList += (debugList.isEmpty()?"":", ")+"debug_8080";
			if (!ShareData.getAppSetting().custom_generic.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"generic";
			if (!ShareData.getAppSetting().custom_token.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"token";
			if (!ShareData.getAppSetting().custom_uid.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"uid";
			if (!ShareData.getAppSetting().test_playlist.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"playlist";
			debugChecker.setText(debugList);
		}
		
		updateBanService();
		updateWaterMarkDisplay();
		System.gc();
		
		if(controllerView != null)
		{
			Button castDLNAButton = (Button)controllerView.findViewById(R.id.btnCastDLNA);
			if(castDLNAButton != null)
			{
				castDLNAButton.setVisibility(View.GONE);
				
				castDLNAButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}
		}

		createdActivity = true;
	}

	@Override
	protected void onStart() {
		activity_active = true;
		super.onStart();
	}
	
    @Override
    protected void onResume() 
    {
		try {
			updateBanConfig();
			
			activity_active = true;
			// The heartbeat, blackout and ban-service clocks all restart from the same moment.
			mHeartBeatTime = mBlackoutUpdateTime = mBanServiceUpdateTime = Utils.nowOnDeviceMilliSecond();

			
			// The first resume tracks entry to "/play/live"; later resumes report a return from
			// "ACTIVITY".
			if(firstStart){
				firstStart = false;
				trackingGoTo("/play/live");
			} else {
				trackingBackFrom("ACTIVITY");
			}
			
			super.onResume();
			
			setStatusBar(false);
			if(stopVideoOnPause)
			{
				hideLoadingChannel(getCurrentChannelCode(), false, true);
				hidePlayButton();
				hideMessage();
				TVGuideView tvg = (TVGuideView)tvGuideView.getSubView();
				if(tvg != null)tvg.mFirstLoadeFinish = false;
				if (!checkApplicationScheme())
				{
					if(webView != null && !webView.isOpening())
						checkRetryAll();
				}
			}

			// The reference comparison asks whether the last played entry is a different object
			// from the live entry. If so, the live channel position is restored and the last
			// entry's stop position is kept for seeking after resume; if not, the live channel is
			// simply tuned again.
			if(stopVideoOnPause && mVideo != null)
			{
				StreamHistory h0 = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
				StreamHistory h1 = getLastPlayHistory();
				if (h0 != null && h1 != null)
				{
					if (h1 != h0)
					{
						currentPosition = Utils.indexChannelByCC(currentChannelList, h0.code);
						ShareData.getSetting().seek_onresume = h1.stop_position;
						TuneHistory();
					}
					else
					{
						gotoPlayerProgram(h0.code, h0.world, false);
					}
				}
			}
			
			// Rebuilds both channel lists, WCP with the user's authorizations and FTA with none,
			// then resets the player and tunes the live channel. The flag is cleared afterwards so
			// this runs once per verification.
			if(ShareData.verifyComplete)
			{
				StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
				JSONWrapper temp = ShareData.getChannelListWCP().getJSON();
				ShareData.getChannelListWCP().UpdateChannelList(temp, ChannelList.WORLD_CODE.ALL,  ShareData.getUserInfo().mAuthorizeds);
				
				temp = ShareData.getChannelListFTA().getJSON();
				ShareData.getChannelListFTA().UpdateChannelList(temp, ChannelList.WORLD_CODE.FTA, null);
				resetPlayer();
				gotoPlayerProgram(h.code, h.world, false);
				
				ShareData.verifyComplete = false;
			}
			
			if(ShareData.verifyBack && reopenPrivilegePopup)
			{
				openPrivilegePopup();
			}
			
			if(openVerifyActivity)
			{
				openStartupPopup(false);
			}
			// Cleared on every resume, whether or not the popup was opened.
			openVerifyActivity = false;

			if(openLibraryOnResume)
			{
				openLibrary("");
				openLibraryOnResume = false;
			}
			if (need_request_user_info)
			{
				Log.d("onResume", "request UserInfo from PlayActivity");
				need_request_user_info = false;
				anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
			}
			
			// Kept in its own try so a failure here is only logged and does not reach the outer
			// catch that restarts the application.
			try {
				if(settingView.isOpening())
				{
					((SettingView)settingView.getSubView()).ShowRegister(true);
				}
				ShareData.getSetting().cleanPlayedCatchupProgram(2);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			// Reset on every resume, so setting stopVideoOnPause to false keeps video running
			// through one pause only.
			stopVideoOnPause = true;

			// createdActivity is true only from the end of onCreate until the next pause. A resume
			// without a fresh create while launch data is pending clears that data and restarts
			// the application.
			if (!createdActivity && !ShareData.launchFromAppId.isEmpty())
			{
				ShareData.clearLaunchData(true);
				Utils.restartApplication(this);
			}
		

			// Check Need WebView Hide
			if (webView != null && webView.isOpening())
			{
				SuperRelativeLayout subView = webView.getSubView();
				if (subView instanceof WebViewView)
				{
					WebViewView wvv = (WebViewView)subView;							
					if (wvv.isNeedHideWhenResume())
					{
						hideView(webView, 0);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Utils.restartApplication(this);
		}
    }
    
	@Override
	protected void onPause() {
		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;

		// Pending redeem codes do not survive leaving the screen.
		ShareData.getSetting().redeem_code = "";
		ShareData.getSetting().redeemvalue_code = "";
		
		// Recorded before super.onPause and before the player is cleared below.
		addPlayedProgram();
		
		super.onPause();
		
		if(stopVideoOnPause)
		{
			ClearPlayer();
			
			hideLoadingChannel(getCurrentChannelCode(), true, true);
			hidePlayButton();
			hideMessage();
		}
	}
	
	@Override
	protected void onStop() {
		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;
 
		super.onStop();
		
		// Unlike onPause, this clears the player whatever stopVideoOnPause says, so playback never
		// outlasts onStop.
		ClearPlayer();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Views are removed and fields nulled so the view tree is no longer referenced from this
		// instance.
		ShareData.clearImageLoader();

		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;
 
		super.onDestroy();
					
		ClearPlayer();

		
		if(viewGroups != null)
			viewGroups.removeAllViews();

		
		viewGroups = null;

		
		playerLiveView = null;

		
		channelListView = null;
		tvGuideView = null;
		settingView = null;
		storeView = null;
		webViewVOD = null;
		webView = null;
		lineupView = null;
		
		libraryView = null;
		purchaseView = null;
		libraryDetailView = null;
		shelveDetailView = null;
		programDetail = null;
		programLineup = null;
		redeemView = null;
		redeemValueView = null;
		redeemPackageView = null;
		searchView = null;
		
		controllerView = null;
		closeView = null;
		
		playerControl = null;
        mTimer = null;
    	toggleMenuListener = null;
	}
	
	@Override
	public void onLowMemory()
	{
		// When inactive, the activity finishes and the whole process exits. When active, only the
		// image cache is cleared.
		if(!activity_active)
		{
			finish();
			System.exit(0);
		}
		else
		{
			ShareData.clearImageLoader();
		}
		
		super.onLowMemory();
	}
	
	public void onCloseWebView(){
		trackingBackFrom("WEB_VIEW");
	}

	/**
	 * currentPosition -1 means no channel is selected.
	 */
	public void ClearPlayer()
	{
		if (playerControl != null)
		{
			playerControl.clearChannelQueue();
		}
		currentPosition = -1;
		StopVideo();
	}

	
	String currentWaterMarkUID = "";
	String currentEncodedUID = "";

	TextView[] playerConfigView = {null, null, null};


	/**
	 * Hides the menu bar, reopens the screen recorded in the view history, clears the history,
	 * then resumes playback from the play history.
	 */
	public void ClosePlayer() {

		if (controllerView.getVisibility() == View.VISIBLE)
			toggleMenuBar(controllerView);
		
		Object tempObj;

		// Walks the view history from newest to oldest. schedule_program and library_detail reopen
		// their screen and keep walking; schedule_page, library_lineup and tvgrid reopen theirs
		// and stop.
		for(int i = ShareData.GetViewHistoryCount() - 1; i >= 0; i--)
		{
			ShareData.ViewStack history = ShareData.GetViewHistory(i);
			if(history.getName().equalsIgnoreCase("schedule_page"))
			{
				StreamHistory h = getLastPlayHistory();
				if(h != null)
					openChannelLineup(true, h.channel, h.title_id, history.getString(0));
				((ScheduleLineupView)lineupView.getSubView()).startUpDate = history.getString(0);
				((ScheduleLineupView)lineupView.getSubView()).startUpRow = history.getInt(1);
				break;
			}else if(history.getName().equalsIgnoreCase("schedule_program"))
			{
				openProgramLineup((ScheduleTVG.ScheduleDate)history.getParam(0), (ScheduleTVG.ProgramData)history.getParam(1), false);
			}else if(history.getName().equalsIgnoreCase("library_lineup"))
			{
				openLibrary("");
				break;
			}else if(history.getName().equalsIgnoreCase("library_detail"))
			{
				tempObj = history.getParam(1);
				@SuppressWarnings("unchecked")
				ArrayList<JSONWrapper> temp = (ArrayList<JSONWrapper>)tempObj;
				openLibraryDetail(
						(String)history.getParam(2), (JSONWrapper)history.getParam(0), temp, false);
			}else if(history.getName().equalsIgnoreCase("tvgrid"))
			{
				openTVG();
				break;
			}
			
		}
		
		ShareData.ClearViewHistory();
		
		addPlayedProgram();

		StreamHistory h = getLastPlayHistory();
		
		if (h != null)
		{
			// After an ad, a playing video first gets onVideoComplete. If that does not handle it,
			// or nothing is playing, playback jumps back to the live entry.
			if (h.streamingMode == StreamHistory.STREAM_TYPE.AD_STREAMING)
			{

				if (mVideo != null && mVideo.isPlaying())
				{
					boolean handled = onVideoComplete();
					if (!handled)
					{
						h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
						if (h != null)
						{
							gotoPlayerProgram(h.code, h.world, false);
						}
					}
				}else
				{
					h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					if (h != null)
					{
						gotoPlayerProgram(h.code, h.world, false);
					}
				}
			}else
			{
				h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
				if (h != null)
					TuneByChannel(h.code, h.world);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Called for configuration changes the activity handles itself; the video scale is
		// recomputed for the new size.
		UpdateVideoScale(mVideo);
	}
}
