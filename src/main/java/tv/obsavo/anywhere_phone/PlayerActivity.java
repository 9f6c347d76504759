/*
 * Hosts the full-screen live, catch-up, library and ad player, plus every menu panel, as layers in
 * one view flipper that becomes the content view. Channels are paged sideways by a pager whose
 * fragments are built from currentChannelList. When a page settles, a delayed-play deadline is
 * set, and a one-second timer task later turns it into startPlayer or gotoPlayerProgram, which
 * tune a channel, an ad or a library item. Each stream or data request goes out through the
 * connection helper, and its reply comes back to onAnywhereComplete, which dispatches on the URL
 * tag to play a playlist or refresh whichever panel is open. playHistory is the shared record of
 * what was tuned; its last entry decides which controller bar, overlay and saved resume position
 * apply.
 */
package tv.obsavo.anywhere_phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.bumptech.glide.Glide;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ChannelList.ChannelData;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.TVSString;
import tv.anywhere.framework.AnywhereExceptionHandler;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.anywhere.framework.AnywhereViewPager;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.anywhere.framework.VerticalSeekBar;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.util.TVSSignature;
import tv.anywhere.view.ChannelListView;
import tv.anywhere.view.HandleEventView;
import tv.anywhere.view.LibraryProgramDetail;
import tv.anywhere.view.LibraryProgramLineup;
import tv.anywhere.view.PackagePurchasingView;
import tv.anywhere.view.ProgramLineupView;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.RedeemValueView;
import tv.anywhere.view.RedeemView;
import tv.anywhere.view.ScheduleLineupView;
import tv.anywhere.view.ScheduleProgramDetail;
import tv.anywhere.view.SearchListPage;
import tv.anywhere.view.SearchView;
import tv.anywhere.view.SettingView;
import tv.anywhere.view.ShelvePackageDetail;
import tv.anywhere.view.StoreView;
import tv.anywhere.view.TVGuideView;
import tv.anywhere.view.WebViewView;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.builder.Exo2Builder;
import tv.obsavo.tvsstreaming.player.DebugBitrateView;
import tv.obsavo.tvsstreaming.player.StreamPlaylist;
import tv.obsavo.tvsstreaming.setting.BitrateLogSetting;

/**
 * Receives every server reply through onAnywhereComplete, because it implements the connection's
 * event interface. It also owns the one-second MenuBarTask, which carries out the delayed play and
 * pager moves that other methods arm.
 */
public class PlayerActivity extends AnywhereFragmentActivity				implements AnywhereConnect.AnywhereHandleEvent{
	
	private static final String TAG = "PlayerActivity";
	private static final String DLNA_TAG = "DLNA";

	/**
	 * NONE means no panel is selected, so Back goes to the quit or close path.
	 *
	 * Which menu panel is selected. NONE means every open* method treats its next call as opening
	 * its panel.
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
		SEARCH;
	}

	/**
	 * Starts as null rather than NONE. The first UpdateMenuSelect(NONE), from
	 * InitialPlayerContoller, therefore sees a change, stores NONE and paints the unfocused tabs.
	 */
	private MENU_SELECT mCurMenu;	
    /**
     * The ad behind the controller's logo banner. updateLogoBanner fills it from a banner reply,
     * and the banner click handler and the no-argument tracker overloads read it.
     */
    public AdData ad = new AdData();
    /**
     * Inflates one pager page. When the bitrate display setting is on, a debug bitrate view is
     * added on top, which requires the layout root to be a RelativeLayout. Any failure yields
     * null, and PlayerProgramFragment then returns null as its view.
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
	
	/**
	 * Created in InitialChannelList and set on the pager again by every resetPlayer.
	 */
	PlayerProgramAdapter mAdapterWCP = null;
	/**
	 * The channel ViewPager found inside playerLiveView. It stays null until InitialChannelList
	 * runs, so methods that use it either check for null or catch the failure.
	 */
	ViewPager mViewFlipper = null;
	/**
	 * The player currently in use; all play, pause, seek, progress and volume calls go through it.
	 * createMediaplayer stops and detaches the previous one before replacing it.
	 */
	TVSPlayer mVideo = null;
	TVSPlayer mVideoNative = null;
	TVSPlayer mVideoNXP = null;
	/**
	 * The instance last built by createMediaplayer. It keeps that instance even when mVideo is set
	 * to null after a failed widevine check.
	 */
	TVSPlayer mVideoExo = null;

	/**
	 * Root content view: a ViewFlipper used as a plain stack of layers, holding the live player,
	 * the controller, the close bar and every panel container in the order onCreate adds them.
	 */
	ViewGroup viewGroups = null;
	
	/**
	 * Layout holding the pager, the shared loading view and, once setPlayerConfigScreen runs, the
	 * watermark, ban and fingerprint text views.
	 */
	RelativeLayout playerLiveView = null;
	/**
	 * Overlay with the menu bar, the menu banner and the three controller bars (live, catch-up and
	 * library). Phone and tablet inflate different layouts that share the same view ids.
	 */
	RelativeLayout controllerView = null;
	/**
	 * Close bar. updateViewBySelected shows it only for the store, library and redeem panels, and
	 * its buttons act only while canClose is true.
	 */
	RelativeLayout closeView = null;
	/**
	 * Container for the schedule lineup of one channel. openChannelLineup fills it, and
	 * ClosePlayer and several replies cast its sub view to ScheduleLineupView.
	 */
	SuperRelativeContainerView lineupView = null;
	
	
	/**
	 * Each panel container is created once in onCreate and lives as long as the activity. The open
	 * methods add a freshly inflated sub view to it and show it, and the activity reads that sub
	 * view back through getSubView when replies arrive.
	 */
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
	
	/**
	 * Host for ScheduleProgramDetail. Back and the program info reply read its sub view while it
	 * is open; createProgramDetailView builds such views but does not attach them here.
	 */
	SuperRelativeContainerView programDetail = null;
	SuperRelativeContainerView programLineup = null;


	SuperRelativeContainerView redeemView = null;

	SuperRelativeContainerView redeemValueView = null;

	SuperRelativeContainerView redeemPackageView = null;

	SuperRelativeContainerView searchView = null;

	/**
	 * Page index of the last settled swipe. The difference to the next settled page becomes
	 * swipeDirection; starting from -1, a first swipe that settles on page 3 gives 4.
	 */
	int lastViewPage = -1;

	/**
	 * Holds the pending channel queue. gotoStartChannel and gotoPlayerProgram add to it,
	 * InitialChannelList reads it to choose the first page, and the timer drains it once the play
	 * delay has passed.
	 */
	PlayerControl playerControl;

	/**
	 * Purchase retries still waiting for a reply. Every buy_package_ac or buy_package_cc reply
	 * lowers it, and the success dialog appears only when a successful reply brings it to zero.
	 */
	int retryPurchaseCount = 0;

	/**
	 * -1 means no page is selected yet; a world switch sets it back to -1.
	 *
	 * -1 means no page is current yet, so every page initialised before the first startPlayer
	 * shows its left panel.
	 *
	 * -1 means no position in the current channel list. getCurrentChannelCode then falls back to
	 * history or currentChannelCode.
	 *
	 * Starts at -1, so onVideoComplete's +1 picks index 0 when no position has been set.
	 */
	int currentPosition = -1;

	/**
	 * Pager index the timer should start once mDelayPlayMS has passed; -1 means none. A settled
	 * swipe sets it to the new page, a scroll still in motion sets it back to currentPosition, and
	 * gotoPlayerProgram sets it to the jump target.
	 */
	int autoPlayPosition = -1;

	/**
	 * Signed page distance of the last settled swipe, or 0 after a direct jump. onVideoComplete
	 * moves on to the next channel only when it is non-zero.
	 */
	int swipeDirection = 0;
	/**
	 * Set while gotoPlayerProgram jumps the pager; pages built during the jump hide both info
	 * panels and the message. TunePlayer clears it once playback starts.
	 */
	boolean fastScrollMode = false;

	/**
	 * When true, dismissing the startup banner also shows the on-screen debug log.
	 */
	boolean enableDebug = false;

	/**
	 * Marks that the next playlist reply came from a swipe, so its analytics event uses the swipe
	 * action. That reply clears it.
	 */
	boolean bSwipe = false;
	
	/**
	 * Lets TuneByChannel request a stream even when autoplay is off. A settled swipe, the replay
	 * button and setSelfTune set it.
	 */
	boolean bSelfTune = false;
	
	/**
	 * The first onResume reports the live-play screen; every later one reports a return from
	 * another activity.
	 */
	boolean firstStart = true;
	
	/**
	 * Whether the close bar reacts to taps. updateViewBySelected sets it together with the close
	 * bar's visibility.
	 */
	boolean canClose = false;
	/**
	 * When true, onPause stops playback and clears the overlays, and onResume retunes. openVerify
	 * sets it false before leaving for another screen, and onResume sets it back to true at the
	 * end, so only one pause is spared.
	 */
	boolean stopVideoOnPause = true;
	/**
	 * Asks onResume to open the library, and lets openLibrary rebuild a library that is already
	 * open. openStore clears it.
	 */
	boolean openLibraryOnResume = false;
	
	/**
	 * Back closes an open web view only while this is set, and clears it. Otherwise Back does
	 * nothing while a web view is open.
	 */
	boolean closeWebViewOnBack = false;

	/**
	 * Whether the privilege popup returns after its web page closes or after coming back from
	 * verification.
	 */
	boolean reopenPrivilegePopup = false;
	
	boolean createdActivity = false;
	
	/**
	 * Result of the ban config's allowed-version check. TunePlayer refuses to start playback while
	 * it is false.
	 */
	boolean appVersionAllowed = true;
	
	boolean need_request_user_info = false;
	
	/**
	 * Code of the channel the pager is set to. Its FTA test decides which list UpdateChannelList
	 * reads and which channel list update may reset the player.
	 */
	String currentChannelCode = "";
	/**
	 * World code of the current list. It is empty before the first tune, which gotoPlayerProgram
	 * handles separately for FTA channels.
	 */
	String currentWorld = "";

	
	/**
	 * Digit colour for non-FTA channels, read from resources in onCreate; FTA digits use color_fta
	 * instead.
	 */
	int color_wcp = 0;
	int color_fta = Color.DKGRAY;
	
	/**
	 * Set on the player surface and on every pager page, so a tap anywhere on the video toggles
	 * the controller.
	 */
	View.OnClickListener toggleMenuListener = null;
	/**
	 * Opens the lineup for the current live channel with today's date and its present title. FTA
	 * channels are skipped.
	 */
	View.OnClickListener toggleChannelLineup = null;
	
	/**
	 * Listener used for every logo banner load. It sends a view event only when the logo is
	 * visible and the controller is ready.
	 */
	AnywhereImageLoadingListener onLoadAdBanner = null;
	
	/**
	 * Both are found in controllerView by InitialVolumeController and InitialSeekBubble, and both
	 * start GONE.
	 */
	View volumeController = null;
	View seekBubbleContainer = null;
	/**
	 * Every tune appends an entry and nothing in this class removes one. The last entry is
	 * therefore the current stream, and getPlayHistory searches the earlier ones newest first.
	 */
	ArrayList<StreamHistory> playHistory = new ArrayList<StreamHistory>();

	/**
	 * Runs MenuBarTask once a second from onCreate until onDestroy cancels it.
	 */
	Timer mTimer = null;
	
	/**
	 * Device-millisecond timestamps read by MenuBarTask, where 0 means the job is idle. The
	 * schedule is released 30 minutes after the guide opens if the guide is no longer selected, a
	 * heartbeat goes out after more than 20 minutes, and blackout and ban data refresh after more
	 * than 60 seconds.
	 */
	long mClearShceduleTime = 0;
	long mHeartBeatTime = 0;
	long mBlackoutUpdateTime = 0;
	long mBanServiceUpdateTime = 0;
	/**
	 * Set when a toggle hides the menu. While it is non-zero, a toggle on a controller that is
	 * still visible does nothing; the timer clears it once 100 ms have passed.
	 */
	long mMenuShowingTime = 0;
	/**
	 * Last time both channel lists were refreshed. The timer refreshes them every 60 seconds once
	 * the pager has been built.
	 */
	long mRequestChannelListTime;
	/**
	 * startPlayerTimer sets this and mDelayPlayMS together. Once the delay has passed since this
	 * time, the timer drains the channel queue or starts autoPlayPosition; a 500 ms delay set at
	 * time T plays at the first tick at or after T+500.
	 */
	long mPlayVideoTime = 0;
	long mDelayPlayMS = 0;
	/**
	 * startGotoPlayerTimer sets this, the delay and the target. The timer then animates the pager
	 * to mGotoPosition and clears all three.
	 */
	long mGotoPlayerTime = 0;
	long mDelayGotoPosition = 0;
	long mGotoPosition = -1;
	long mVideoLoadingTime = 0;
	
	/**
	 * Seek bar of the catch-up, library or ad controller. It is null for live streams, which stops
	 * UpdateVideoProgress from moving any bar.
	 */
	SeekBar currentVideoSeek = null;
	
	/**
	 * True between start or resume and pause or stop. The timer does nothing while it is false,
	 * and onLowMemory exits the process when it is false.
	 */
	boolean activity_active = false;

	/**
	 * Whether the current tune came from the channel list. onVideoComplete does not move on to the
	 * next channel in that case, and it clears the flag.
	 */
	boolean playFromChannelList = false;
	/**
	 * When the menu was last shown or touched. MenuBarTask hides the menu 8 seconds after this
	 * time; 0 turns the auto-hide off.
	 */
	long mMenuTime;
	
	/**
	 * Seek bubble size in units passed to Utils.getPixel. InitialSeekBubble sets 100×41 on phones
	 * and 140×61 otherwise.
	 */
	int seekBubbleControllerWidth = 100;
	int seekBubbleControllerHeight = 41;
	
	boolean showSeekBubbleControl = false;

	static private final int volumeControllerWidth = 30;
	static private final int volumeControllerHeight = 150 ;
	/**
	 * Thumb size subtracted from the 150-unit track in UpdateVolumeSeek to get the distance the
	 * thumb can travel.
	 */
	int volumeThumbWidth = 30;
	/**
	 * Whether the volume slider is open; UpdateVolumeButton uses the pressed icon set while it is
	 * true.
	 */
	boolean showVolumeControl = false;
	
	/**
	 * Whether dismissing the verify alert shows the second notice. OK clears it, Cancel sets it,
	 * and the close button keeps its last value.
	 */
	boolean showVerifyNotice = true;
	/**
	 * Set when VerifyActivity is launched. The next onResume opens the startup popup and clears
	 * it.
	 */
	boolean openVerifyActivity = false;
	/**
	 * Set once an OTT subscriber was created or the privilege web flow ran. redeemByCode then
	 * skips creating a subscriber again.
	 */
	boolean through_ott = false;

	/**
	 * Analytics screen stack. trackingGoTo pushes, and trackingBackFrom pops and reads the new top
	 * to choose which screen to report.
	 */
	ArrayList<String> screenStack = new ArrayList<String>();
	/**
	 * Local copy of the HDMI state, kept in step by detectHDMI. While it is true, settled swipes
	 * do not tune, and the timer retunes once the receiver reports a disconnect.
	 */
	boolean hdmi_connected = false;
	/**
	 * Broadcast receiver registered in onCreate and unregistered in onDestroy. Its static
	 * hdmi_connected is what detectHDMI reads.
	 */
	HdmiListener hdmiListener = new HdmiListener();
	/**
	 * True until InitialChannelList runs. Until then, a channel list reply builds the pager when
	 * the queued channel belongs to that list; afterwards a list reply may reset the player
	 * instead.
	 */
	private Boolean mFirstInital = true;
	//channels shown in the pager, in order
	private ArrayList<ChannelList.ChannelData> currentChannelList = null;

	/**
	 * Builds every view once and starts the background work, in an order that matters. Features
	 * are flagged and saved first, and a failure there restarts the app. The containers are
	 * created GONE and stacked before setContentView, the controller is wired, the timer starts,
	 * the world request goes out, and the startup banner is shown.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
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

    	// Read before super.onCreate; it needs only the application context.
    	color_wcp = Utils.getResourceColor(getApplicationContext(), R.color.obsavo);
    	super.onCreate(savedInstanceState);
		Utils.updateRotationScreenOption(this);
		// From here on, uncaught exceptions on every thread go to the app's own handler.
		Thread.setDefaultUncaughtExceptionHandler(new AnywhereExceptionHandler(this));

    	System.gc();

    	Log.d(TAG, "onCreate");

    	System.gc();
    	
    	registerClient();
    	// Listens for HDMI plug broadcasts. onDestroy unregisters the receiver after
    	// super.onDestroy.
    	registerReceiver(hdmiListener, new android.content.IntentFilter(HdmiListener.ACTION_HDMI_PLUGGED));
    	
        // Only a container for the layers: nothing here calls showNext or showPrevious, and
        // visibility is set per view instead.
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
		
		// Phone and tablet inflate different controller and close layouts. Every later
		// findViewById relies on both layouts having the same ids.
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
        
        // The add order sets the stacking, since later children draw over earlier ones. The two
        // web views, added last, cover everything, and the close bar sits above the menu panels
        // but below the lineups and details.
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

        
        // PlayerControl is initialised against the live layout before the controller listeners are
        // wired.
        playerControl = new PlayerControl();
        playerControl.Initial(playerLiveView);
        InitialPlayerContoller();
        
        viewGroups.setBackgroundColor(Color.BLACK);
        setContentView(viewGroups);
        
		// Starts the one-second housekeeping at once. Each run does nothing while activity_active
		// is false.
		mTimer = new Timer();
		mTimer.schedule(new MenuBarTask(), 0, 1000);
		
		// Starts the clock for the 60-second channel list refresh.
		mRequestChannelListTime = Utils.nowOnDeviceMilliSecond();
		
    	toggleMenuListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				toggleMenuBar(controllerView);
			}
		};
		
		// Hides the loading view without animation. The pager does not exist yet, so the mask step
		// inside hideLoadingChannel is skipped.
		hideLoadingChannel(getCurrentChannelCode(), false, true);
		
		// Taps on the player surface toggle the controller.
		findViewById(R.id.player).setOnClickListener(toggleMenuListener);

		
        // get world info first
        anywhereConnect().requestWorldInfo();

		// Routes debug text to the on-screen view and hides it. Dismissing the startup banner
		// shows it again when debug is on.
		Log.setOSDView((TextView)viewGroups.findViewById(R.id.textDebugInfo));
		
		Log.hideDebug();

		// Dismissing this banner continues startup, with the verify alert or the startup web
		// popup.
		showPopupAlert();
		// Builds a comma-joined list of active test overrides; for example, token and uid
		// overrides give "token, uid".
		if(playerLiveView != null)
		{
			TextView debugChecker = (TextView) playerLiveView.findViewById(R.id.textDebugChecker);
			String debugList = "";
			if (TVSString.debug8080) debugList += (debugList.isEmpty()?"":", ")+"debug_8080";
			if (!ShareData.getAppSetting().custom_generic.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"generic";
			if (!ShareData.getAppSetting().custom_token.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"token";
			if (!ShareData.getAppSetting().custom_uid.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"uid";
			if (!ShareData.getAppSetting().test_playlist.isEmpty()) debugList += (debugList.isEmpty()?"":", ")+"playlist";
			debugChecker.setText(debugList);
		}
		
		// Requests a fresh ban config, then applies whatever config is already stored to the
		// watermark layers.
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

	/**
	 * Marks the activity active again before a later resume.
	 */
	@Override
	protected void onStart() {
		activity_active = true;
		super.onStart();
	}
	
    /**
     * Re-applies the ban config, resets the periodic timers and, when onPause stopped playback,
     * retunes whatever the history says was playing. It then handles flags left by other screens:
     * finished verification, the privilege popup, the verify activity, a library request and a
     * user info refresh. Any exception restarts the application.
     */
    @Override
    protected void onResume() 
    {
		try {
			updateBanConfig();
			
			activity_active = true;
			// Resetting all three to now pushes the next heartbeat, blackout and ban refresh a
			// full period into the future.
			mHeartBeatTime = mBlackoutUpdateTime = mBanServiceUpdateTime = Utils.nowOnDeviceMilliSecond();

			
			// The first resume reports the live screen, and later ones report a return from
			// another activity.
			if(firstStart){
				firstStart = false;
				trackingGoTo("/play/live");
			} else {
				trackingBackFrom("ACTIVITY");
			}
			
			super.onResume();
			
			setStatusBar(false);
			// Clears overlays left by onPause and marks the guide for a fresh first load. A
			// pending launch scheme takes priority; otherwise purchase retries are checked, unless
			// a web view is open.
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

			// When the last entry is not the newest live entry (a catch-up, library or ad was
			// playing), the pager index goes back to the live channel, the stop position is put in
			// seek_onresume and the last item is retuned. When they are the same, the live channel
			// is reopened through gotoPlayerProgram.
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
			
			// After verification the authorised channels may differ, so both lists are rebuilt
			// from their stored JSON, the player is reset and the live channel is reopened. The
			// flag is then cleared so this happens once.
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
			
			// Coming back from verification with the popup flagged reopens the privilege list.
			if(ShareData.verifyBack && reopenPrivilegePopup)
			{
				openPrivilegePopup();
			}
			
			if(openVerifyActivity)
			{
				openStartupPopup(false);
			}
			openVerifyActivity = false;

			if(openLibraryOnResume)
			{
				openLibrary("");
				openLibraryOnResume = false;
			}
			// onPause set this flag, so each resume after a pause asks for fresh user info exactly
			// once.
			if (need_request_user_info)
			{
				Log.d("onResume", "request UserInfo from PlayActivity");
				need_request_user_info = false;
				anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
			}
			
			// Refreshes the registration row of an open setting panel and trims the played
			// catch-up list. Errors are only logged, so the rest of onResume still runs.
			try {
				if(settingView.isOpening())
				{
					((SettingView)settingView.getSubView()).ShowRegister(true);
				}
				ShareData.getSetting().cleanPlayedCatchupProgram(2);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			// Restored only after the resume work, so a pause caused by openVerify skips stopping
			// just once.
			stopVideoOnPause = true;

			// createdActivity is true only from the end of onCreate until the next pause. A resume
			// without a fresh create while launch data is pending clears that data and restarts
			// the application. The launch this player was created for is handled by now.
			if (!createdActivity && !ShareData.launchFromAppId.isEmpty())
			{
				ShareData.clearLaunchData(true);
				Utils.restartApplication(this);
			}
			// Cleared on every resume, so the restart check above can fire only on the first
			// resume that finds launch data.
			ShareData.launchFromAppId = "";
		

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
    
	/**
	 * Saves the played position and clears the redeem codes before the super call. Playback is
	 * stopped only when stopVideoOnPause is true.
	 */
	@Override
	protected void onPause() {
		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;

		// Redeem codes never survive a pause, so a redeem left half done must be started again.
		ShareData.getSetting().redeem_code = "";
		ShareData.getSetting().redeemvalue_code = "";
		
		// Must run while mVideo still reports its position, before ClearPlayer stops it.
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
	
	/**
	 * Always clears the player, even when stopVideoOnPause spared it during onPause.
	 */
	@Override
	protected void onStop() {
		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;
 
		super.onStop();
		
		// Stops playback and forgets the queue and current position.
		ClearPlayer();
	}
	
	/**
	 * Releases what onCreate built: the receiver, the player, all views and the timer. Each field
	 * is set to null after the root view drops its children.
	 */
	@Override
	protected void onDestroy() 
	{
		ShareData.clearImageLoader();

		createdActivity = false;
		activity_active = false;
		
		// user info is requested again on the next resume
		need_request_user_info = true;
 
		super.onDestroy();
		// Unregistered after super.onDestroy. It must pair with the registration in onCreate,
		// since unregistering a receiver that is not registered throws.
		unregisterReceiver(hdmiListener);
					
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
        // Stops further MenuBarTask runs.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
    	toggleMenuListener = null;
	}
	
	/**
	 * In the background the activity finishes and the process exits. In the foreground only the
	 * image cache is cleared.
	 */
	@Override
	public void onLowMemory()
	{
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
	 * Drops any queued channel and the current position, then stops the video. With
	 * currentPosition at -1, the next startPlayer retunes even the same page.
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

	
	//UID the watermark currently shows
	String currentWaterMarkUID = "";
	/**
	 * Encoded form of currentWaterMarkUID. It is recomputed only when the user id changes, so the
	 * random leading digit stays the same across refreshes.
	 */
	String currentEncodedUID = "";

	/**
	 * Watermark, ban and fingerprint text views, in that order. setPlayerConfigScreen creates them
	 * lazily.
	 */
	TextView[] playerConfigView = {null, null, null};


	/**
	 * Leaves catch-up, library or ad playback. It first reopens the screen recorded in the view
	 * history, then returns to live. The history is walked from its last entry back: a schedule
	 * page, the library lineup or the guide is reopened and ends the walk, while program and
	 * library detail entries are reopened and the walk goes on.
	 */
	public void ClosePlayer() {

		// Hides an open controller first, so the reopened panel is not left under the menu.
		if (controllerView.getVisibility() == View.VISIBLE)
			toggleMenuBar(controllerView);
		
		Object tempObj;

		for(int i = ShareData.GetViewHistoryCount() - 1; i >= 0; i--)
		{
			ShareData.ViewStack history = ShareData.GetViewHistory(i);
			// The lineup's start date and row come from the saved entry. They are set even when no
			// history entry opened a new lineup, so lineupView must already hold a
			// ScheduleLineupView.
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
		
		// Cleared after the walk so the same screens are not reopened next time.
		ShareData.ClearViewHistory();
		
		// Saves the position of the stream being left before switching.
		addPlayedProgram();

		StreamHistory h = getLastPlayHistory();
		
		if (h != null)
		{
			// For an ad, a playing video first takes the normal completion path, and the last live
			// channel is reopened only when that does not move to another channel. For catch-up or
			// library, the last live entry is tuned directly.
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

	/**
	 * Reapplies the display scale setting after a configuration change such as a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		UpdateVideoScale(mVideo);
	}

    /**
     * In the build where AnywhereConnect.isBDDev() is true, Back offers to register or unregister
     * the device. Otherwise Back closes the topmost open panel in a fixed order, with the web view
     * first. With no panel open, it returns from a menu to the player, asks to quit while live, or
     * closes catch-up and library playback.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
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
	    	// Every Back press is consumed here, and the default handling never runs, even when
	    	// nothing closes.
	    	if((keyCode == KeyEvent.KEYCODE_BACK))    { 
	    		// With a web view open, Back closes it only when closeWebViewOnBack is set;
	    		// otherwise the press is swallowed.
	    		if( webView != null && webView.isOpening() ){
					if( closeWebViewOnBack ){				
						closeWebViewOnBack = false;
						webView.hide();
					}
				}else if( libraryDetailView != null && libraryDetailView.isOpening() ){
					// Detail and lineup views refuse to close while their own closingView flag is
					// set.
					LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
					if( v != null && ! v.closingView ){
						libraryDetailView.hide();
					}
				}else if( purchaseView != null && purchaseView.isOpening() ){
					// The purchasing view is asked to handle Back itself instead of being hidden.
					PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
					if( v != null ){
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
					// Closing the lineup also resets the menu state through playerWillAppear.
					ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
					if( v != null && ! v.closingView ){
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
		    		// With a menu panel selected, Back returns to the bare player. With none, an
		    		// empty history or a live stream asks to quit, and any other stream is closed
		    		// back to live.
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
	        	// Every other key goes to the default handling.
	        	result = super.onKeyDown(keyCode, event);
	        }
    	}
        return result;
    }
    
    /**
     * Inflates resId, which must be a WebViewView layout, loads url with postData and shows it in
     * the webView container. It returns null when a web view is already open or inflation fails.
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
	    	    // Cleared by default. The logo banner click sets it afterwards, so onResume closes
	    	    // that page.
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
    
    /**
     * Opens the schedule lineup for channel_code with the given title and date (yyyyMMdd, as
     * toggleChannelLineup builds it), hides the menu, and marks the catch-up feature as seen.
     * Nothing happens while a lineup is already open.
     */
    public void openChannelLineup(boolean hideMenu, String channel_code, String title_id, String date ){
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
        	
    		// needHideMenu is true on phones and tablets, so the hideMenu argument matters only on
    		// devices that are neither.
    		if( needHideMenu() || hideMenu ){
	        	hideMenu(controllerView);
	        }
        	
        	// Clears the image cache before the schedule loads its images.
        	ShareData.clearImageLoader();
        	v.showSchedule();
        	lineupView.show();
        	
			// Saves the setting only when addNewFeature returns true.
			if( ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUP) ){
        		ShareData.getAppSetting().save();
			}
        	// Updates the catch-up title dot on the lineup just added.
        	updateFeatureIndicator(AppSetting.FEATURE_CATCHUPTITLE);
	    }
    }
    
    /**
     * Shows the program lineup for prog in schedule, after asking Utils.captureScreen for a
     * capture. Nothing happens while one is already open.
     */
    public void openProgramLineup(ScheduleTVG.ScheduleDate schedule, ScheduleTVG.ProgramData prog, boolean capture){
    	if( ! programLineup.isOpening() ){
    		// The single & evaluates both sides; capture stays true only when the blur setting is
    		// on too, so capture true with blur off gives false.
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
     * Builds a program detail view, or reuses convertView, for program on date. When the program
     * has no info yet, an info request goes out first, and its request_programinfo reply later
     * refreshes an open detail. The view is returned but not attached anywhere.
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
     * Hides a panel container through its own hide(), or a plain view by its visibility, playing
     * anim when it is non-zero. A closed container or a GONE view is left alone, so a second call
     * changes nothing.
     */
    public void hideView(View view, int anim){
		if( view instanceof SuperRelativeLayout ){
			if( ((SuperRelativeLayout)view).isOpening() ){
				((SuperRelativeLayout)view).hide();
			    // For containers the animation runs after hide() and ends at GONE over 0.5.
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
     * Mirror of hideView. Only a closed container or a GONE view is shown, and for a plain view
     * with an animation, the animation alone makes it visible.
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
     * Hides every menu panel, adjusts the menu banner, then shows the panel for menuSelect and,
     * for some panels, the close bar. On phones and tablets the menu is hidden outright. On other
     * devices the banner slides in for NONE or a repeat selection and slides out when a different
     * panel opens. NONE shows no panel and hides the close bar.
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
    	
		// Setting the time to 0 stops the auto-hide, since the menu is already hidden.
		if( needHideMenu() )
		{
    		hideMenu(controllerView);
    		mMenuTime = 0;
		}
    	else
    	{
			RelativeLayout menu_bar = (RelativeLayout) controllerView.findViewById(R.id.relativeLayout_menu_bar);
			RelativeLayout menu_banner = (RelativeLayout) controllerView.findViewById(R.id.relativeLayout_menu_banner);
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
			// The guide opens only when the main channel list has at least one channel.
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
		
		// Store, library and the three redeem panels show the close bar and enable canClose; every
		// other selection hides the bar with an animation.
		if( showClose ){
			canClose = true;
			showView(closeView, R.anim.push_top_in);		
		}else{
			canClose = false;
			hideView(closeView, R.anim.push_top_out);
		}	
    }
    /**
     * Always false here, so the menu is never held open by force.
     */
    public boolean isForceShowMenu(){
		return false;
    }
    
	/**
	 * Shows a GONE view and starts the auto-hide clock. A visible view is hidden, unless a hide
	 * happened within the last 100 ms, and the time of this hide is recorded.
	 */
	public void toggleMenuBar(View view)
    {
		if( view.getVisibility() == View.GONE )
		{    		
			showMenu(view);
			mMenuTime = Utils.nowOnDeviceMilliSecond();
		}
		else
		{
			if( mMenuShowingTime > 0 || isForceShowMenu()  ){
			}else{
				hideMenu(view);
				mMenuTime = 0;
				mMenuShowingTime = Utils.nowOnDeviceMilliSecond();
			}
		}
    }
	
	/**
	 * Low-profile mode dims the system bars while the menu is hidden; showing the menu makes them
	 * visible again.
	 */
	public void setStatusBar(boolean show){
		if( show ){
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		} 
	}
	
    /**
     * Null means controllerView. Slides the menu bar up and the banner down to GONE, and always
     * closes the volume slider and seek bubble, even when the controller was already hidden.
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
    
    /**
     * Null means controllerView. The feature dots refresh on every call. Only a hidden controller
     * gets a banner refresh, the slide-in animations and an ad view event once its logo has
     * loaded.
     */
    public void showMenu(View view){
		if( view == null ){
			view = controllerView;
		}	
    	updateFeatureIndicator(AppSetting.FEATURE_SEARCH);
    	updateFeatureIndicator(AppSetting.FEATURE_CATCHUP);
		setStatusBar(true);
   		if( view.getVisibility() == View.GONE ){
   			updateBanner();
   			
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_bar), R.anim.menubar_up_in, View.VISIBLE);
   			Utils.loadAnimation(view, view.findViewById(R.id.relativeLayout_menu_banner), R.anim.menubar_bot_in, View.VISIBLE);
   			
   			view.setVisibility(View.VISIBLE);
   			
   			Log.d("showMenu", "call adsViewTracker");
   			
   			if( isAdControllerReady() ){
   				adsViewTracker();
   			}   						
		}
    }
    
    /**
     * Shows a feature's dot while getNewFeature returns a negative value. The catch-up dot also
     * needs the lineup button visible, and the catch-up title dot lives in the lineup and is
     * skipped when none is open. Failures such as a missing view are logged and ignored.
     */
    public void updateFeatureIndicator(String feature){    	
		try{
			if( feature.equalsIgnoreCase(AppSetting.FEATURE_SEARCH) ){
				boolean show = ShareData.getAppSetting().getNewFeature(feature) < 0;								
				controllerView.findViewById(R.id.indicatorSearch).setVisibility( show?View.VISIBLE:View.GONE );				
			}else if( feature.equalsIgnoreCase(AppSetting.FEATURE_CATCHUP) ){
				boolean show = ShareData.getAppSetting().getNewFeature(feature) < 0;
				// The single & evaluates both sides; a new feature with the lineup button GONE
				// still hides the dot.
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
     * True only when the controller is visible and its logo banner holds a loaded bitmap. Ad view
     * events are sent only then, so a banner that was never seen is not counted.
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
    /**
     * Called on every scroll step with the index of the leftmost visible page. It checks that page
     * and its two neighbours, skips whichever is current, and lets adsSwipeWillView count any ad
     * page that has come into view.
     */
    public void checkViewSwipeAd(int position){    	
		// Indexes past the end are ignored, and index 0 has no left neighbour.
		if( currentChannelList != null && position < currentChannelList.size() ){
	    	ChannelList.ChannelData left = null;
			ChannelList.ChannelData center = null;
			ChannelList.ChannelData right = null;		
						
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
    
    /**
     * Counts a swipe ad as viewed when both the point 20% and the point 50% across its logo are on
     * screen. For a page that starts left of the screen, the logo is measured from the page's
     * right side. Example: page at x=-300, 1080 wide, with a 400-wide logo: left becomes 380, so
     * points 460 and 580 are tested. A swipe counts at most once, because ad_viewed_swipe stays
     * set until a page settles.
     */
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
    					left = ( pos[0] + vw ) - iw;
    				}
	    			
	    			int r1 = (int)( left + iw*0.2f );
	    			int r2 = (int)( left + iw*0.5f );
	    			
	    			if( r1 >= 0 && r1 <= Utils.getDisplayWidth() && r2 >= 0 && r2 <= Utils.getDisplayWidth() ){	    				
	    				if( channel.banner != null && channel.zone != null ){
	    					JSONWrapper zone = channel.banner.getZone(channel.zone.swipe);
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
    /**
     * Builds the analytics label: zone/banner when both the app code and the campaign code are
     * empty, otherwise app-zone/campaign-banner, through GoogleTracking.makeLabel.
     */
    public String adsMakeLabel(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = "";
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
    
    /**
     * Null means the current logo banner ad. Without a campaign code, the zone id and campaign id
     * fill the zone and banner slots, which gives the two-part label.
     */
    public void adsViewTracker(AdData _ad){
    	if( _ad == null )
    		_ad = ad;
    	
    	if( _ad.campaign_code.isEmpty() )
    		adsViewTracker("", _ad.zone_id, "", _ad.campaign_id);
    	else
    		adsViewTracker(_ad.application_code, _ad.zone_code, _ad.campaign_code, _ad.banner_code);
    }
    
    /**
     * Sends a view event under /ad with the built label.
     */
    public void adsViewTracker(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = adsMakeLabel(app_code, zone_code, campaign_code, banner_code);
		ShareData.adAnalytic.sendEvent("/ad", "view", label, GoogleTracking.VALUE);
    }
    
    public void adsClickedTracker(){
		adsClickedTracker(null);
    }
    
    /**
     * Picks the label the same way as the view tracker and sends it as a click event.
     */
    public void adsClickedTracker(AdData _ad){
    	if( _ad == null )
    		_ad = ad;
    	
    	if( _ad.campaign_code.isEmpty() )
    		adsClickedTracker("", _ad.zone_id, "", _ad.campaign_id);
    	else
    		adsClickedTracker(_ad.application_code, _ad.zone_code, _ad.campaign_code, _ad.banner_code);
    }
    
    public void adsClickedTracker(String app_code, String zone_code, String campaign_code, String banner_code){
    	String label = adsMakeLabel(app_code, zone_code, campaign_code, banner_code);
    	ShareData.adAnalytic.sendEvent("/ad", "click", label, GoogleTracking.VALUE);    	
    }

	// Updates the tab background images so that the selected menu's tab is highlighted.
	public void UpdateMenuSelect(MENU_SELECT menuSelect)
	{
		if (mCurMenu != menuSelect)
		{
			// Stored before the repaint, so a failed repaint still leaves the new selection in
			// place.
			mCurMenu = menuSelect;
			
			try
			{
				int menu_chl, menu_tvg, menu_vod, menu_sch, menu_set;
				int menu_chl_focus, menu_tvg_focus, menu_vod_focus, menu_sch_focus, menu_set_focus;
				// Tab images are looked up by name from the resource helper, from the phone or the
				// tablet set.
				if(Utils.isPhone())
				{
					menu_chl = ShareData.resource().getResource("bt_tab1_phone");
					menu_tvg = ShareData.resource().getResource("bt_tab2_phone");
					menu_vod = ShareData.resource().getResource("bt_tab3_phone");
					menu_set = ShareData.resource().getResource("bt_tab4_phone");
					menu_sch = ShareData.resource().getResource("bt_tab5_phone");
					
					menu_chl_focus = ShareData.resource().getResource("bt_tab1_phone_focus");
					menu_tvg_focus = ShareData.resource().getResource("bt_tab2_phone_focus");
					menu_vod_focus = ShareData.resource().getResource("bt_tab3_phone_focus");
					menu_set_focus = ShareData.resource().getResource("bt_tab4_phone_focus");
					menu_sch_focus = ShareData.resource().getResource("bt_tab5_phone_focus");
				}
				else
				{
					menu_chl = ShareData.resource().getResource("bt_tab1_tablet");
					menu_tvg = ShareData.resource().getResource("bt_tab2_tablet");
					menu_vod = ShareData.resource().getResource("bt_tab3_tablet");
					menu_set = ShareData.resource().getResource("bt_tab4_tablet");
					menu_sch = ShareData.resource().getResource("bt_tab5_tablet");
					
					menu_chl_focus = ShareData.resource().getResource("bt_tab1_tablet_focus");
					menu_tvg_focus = ShareData.resource().getResource("bt_tab2_tablet_focus");
					menu_vod_focus = ShareData.resource().getResource("bt_tab3_tablet_focus");
					menu_set_focus = ShareData.resource().getResource("bt_tab4_tablet_focus");
					menu_sch_focus = ShareData.resource().getResource("bt_tab5_tablet_focus");
				}
				
				//unfocused
				controllerView.findViewById(R.id.tabChannelList).setBackgroundResource(menu_chl);
				controllerView.findViewById(R.id.tabTVG).setBackgroundResource(menu_tvg);
				controllerView.findViewById(R.id.tabVOD).setBackgroundResource(menu_vod);
				controllerView.findViewById(R.id.tabSetting).setBackgroundResource(menu_set);
				controllerView.findViewById(R.id.tabSearch).setBackgroundResource(menu_sch);
				
				//focused
				if (mCurMenu == MENU_SELECT.CHANNEL_LIST)
				{
					controllerView.findViewById(R.id.tabChannelList).setBackgroundResource(menu_chl_focus);
				}
				else if (mCurMenu == MENU_SELECT.TV_GUIDE)
				{
					// When premium channels are hidden for this user, the guide tab is never drawn
					// as focused.
					if (!ShareData.getUserInfo().IsHidePremiumChannel())
					{
						controllerView.findViewById(R.id.tabTVG).setBackgroundResource(menu_tvg_focus);
					}
					
				}
				else if (mCurMenu == MENU_SELECT.VOD)
				{
					controllerView.findViewById(R.id.tabVOD).setBackgroundResource(menu_vod_focus);
				}
				else if (mCurMenu == MENU_SELECT.SETTING)
				{
					controllerView.findViewById(R.id.tabSetting).setBackgroundResource(menu_set_focus);
				}
				else if (mCurMenu == MENU_SELECT.SEARCH)
				{
					controllerView.findViewById(R.id.tabSearch).setBackgroundResource(menu_sch_focus);
				}
			}
			catch(Exception e)
			{e.printStackTrace();}
		}
	}

	/**
	 * Steps of updateLogoBanner: REQUEST_LOGO asks for a logo, RESULT_LOGO applies a reply, and
	 * UPDATE_BANNER redraws the stored ad. NONE takes no branch there.
	 */
	public enum LOGO_FLAG {
		NONE,
		REQUEST_LOGO,
		RESULT_LOGO,
		UPDATE_BANNER,
	}

	/**
	 * Single dispatcher for every server reply. Two status codes are handled first. Replies with
	 * status 200 are routed by urlTag to update stored data and any open panel. Failed replies are
	 * either logged and ignored, shown as a dialog, or turned into a message on the player. The
	 * handle's text is parsed once into json, defaulting to an empty object.
	 */
	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result) {
		// English is the fallback when the language setting cannot be read.
		String generalLang = "en";
		try {
			generalLang = ShareData.getSetting().getGeneralLanguage();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// These two status codes are checked before status and urlTag, so they act whichever
		// request produced them.
		if (result.status_code == 7408) {// force logout
			if (Utils.signOutUser()) {
				Utils.goNextScreen(LoginActivity.class, false);
			}
		} else if (result.status_code == 3803) {// app update
			StopVideo();
			Utils.showUpdatePopup(this,
					ShareData.getGeneric().getString("app.update.text", ShareData.getSetting().getGeneralLanguage()),
					ShareData.getGeneric().getString("app.update.android.url"));
		} else {
			JSONWrapper json;
			if (result != null && result.handle!=null) {
				json = JSONWrapper.createWithString(result.handle.getResult());
			} else {
				json = JSONWrapper.createWithString("{}");
			}

			if (result.status == 200) {
				// World info is the first reply after onCreate. It triggers both channel list
				// refreshes and queues the start channel; the first matching list reply then
				// builds the pager around that channel.
				if (result.urlTag.equalsIgnoreCase("request_worlds")) {
					ShareData.getWorlds().UpdateData(json);
					anywhereConnect().updateChannelWithCurrentProgram();
					anywhereConnect().updateChannelWithFTA();

					gotoStartChannel();
				} else if (result.urlTag.equalsIgnoreCase("request_ad_banner")) {
					// The ad code comes from the part after the first underscore, so a zone such
					// as "X_7" passes "7" to Utils.makeAdCode. A zone code with no underscore
					// gives an empty code.
					String zone_code = json.getString("zone_code");
					String[] t = zone_code.split("_");
					String ad_code;
					if (t.length > 1) {
						ad_code = Utils.makeAdCode(t[1]);
					} else {
						ad_code = "";
					}

					// With the channel list open, the reply goes only to it. Otherwise the zone is
					// stored on the matching ad channel and then handled by zone prefix.
					if (channelListView.isOpening()) {
						((ChannelListView)channelListView.getSubView()).UpdateBanner(zone_code, json);
					} else {
						ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
						int ad_pos = Utils.indexChannelByCC(currentChannelList, ad_code);

						UpdateAdZone(channel, zone_code, json);

						// A TVC zone plays its video only when the reply is for the channel's own
						// tvc zone and the banner type is video. A TVC banner zone updates the
						// logo, and any other zone refreshes the swipe page tagged with the ad
						// code.
						if (zone_code.indexOf(ChannelList.AD_TVC + "_") == 0) {

							if (channel!=null &&
									channel.banner!=null) {
								JSONWrapper zone = channel.banner.getZone(channel.zone.tvc);
								if(zone != null) {
									if(channel.zone.tvc.equalsIgnoreCase(zone_code) &&
											zone.getString("banner_type").equalsIgnoreCase("video"))
										PlayAd(zone);
								}
							}
						} else if (zone_code.indexOf(ChannelList.AD_TVCBANNER + "_") == 0) {
							updateLogoBanner(LOGO_FLAG.RESULT_LOGO, json);
						} else {
							View v = mViewFlipper.findViewWithTag(ad_code);
							if (v != null) {
								InitialAdSwipe(v, channel, ad_pos);
							}
						}
					}
				} else if (result.urlTag.equalsIgnoreCase("update_channel_wcp")) {
					// The old count decides the reset. Once the pager exists, a changed count
					// resets the player if a non-FTA channel is current; before that, the first
					// reply matching the queued channel's list builds the pager.
					int count = ShareData.getChannelListWCP().length();
					ShareData.getChannelListWCP().UpdateChannelList(json, ChannelList.WORLD_CODE.ALL, ShareData.getUserInfo().mAuthorizeds);
					
					if (!mFirstInital) {
						if (ShareData.getChannelListWCP().length()!=count &&
								!Utils.isFTAChannel(currentChannelCode))
							resetPlayer();
					}else{
						PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
						if(queue!=null && !Utils.isFTAChannel(queue.channel_code))
							InitialChannelList();
					}
					
					// Any existing guide view is rebuilt against the new list.
					if (tvGuideView!=null) {
						TVGuideView tvg = (TVGuideView)tvGuideView.getSubView();
						if (tvg!=null)
							tvg.InitialView();
					}
					
				} else if (result.urlTag.equalsIgnoreCase("update_channel_fta")) {
					int count = ShareData.getChannelListFTA().length();
					ShareData.getChannelListFTA().UpdateChannelList(json, ChannelList.WORLD_CODE.FTA, null);
					
					if (!mFirstInital) {
						// An FTA list change resets the player only while neither mPlayVideoTime
						// nor mGotoPlayerTime is pending, that is, both are zero.
						if (mPlayVideoTime<=0 && mGotoPlayerTime<=0) {
							if (ShareData.getChannelListFTA().length()!=count &&
									Utils.isFTAChannel(currentChannelCode))
								resetPlayer();
						}
					} else {
						PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
						if(queue!=null && Utils.isFTAChannel(queue.channel_code))
							InitialChannelList();
					}
				} else if (result.urlTag.equalsIgnoreCase("request_blackout_period")) {
					// The new periods go to whichever of the three schedule views are open. The
					// player's own overlay refreshes only when the reply is for the current
					// channel.
					ShareData.getBlackoutManager().updateBlackoutPeriod(json);
					
					if ((channelListView!=null)&&channelListView.isOpening()) {
						ChannelListView v = (ChannelListView)channelListView.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					if ((lineupView!=null) && lineupView.isOpening()) {
						ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					if ((programLineup!=null) && programLineup.isOpening()) {
						ProgramLineupView v = (ProgramLineupView)programLineup.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					String channelCode = json.getString("channel_code");
					if (channelCode.equalsIgnoreCase(currentChannelCode)) {
						updateBlackout();
					}
				} else if (result.urlTag.equalsIgnoreCase("request_playlist")) {
					// The analytics label is the channel's short name, or the code when the
					// channel cannot be found. bSwipe picks the swipe action and is then cleared.
					StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					String channelLabel = h.code;
					try {
						ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(h.code);
						channelLabel = channel.mjChannelInfo.getString("short_name");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bSwipe) {
						bSwipe = false;
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_swipe",
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					} else {
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live", 
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					}

					PlayLive(json);
				} else if (result.urlTag.equalsIgnoreCase("request_playlist_fta")) {

					StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					String channelLabel = h.code;
					try {
						ChannelList.ChannelData channel = ShareData.getChannelListFTA().getChannelByCode(h.code);
						channelLabel = channel.mjChannelInfo.getString("short_name");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bSwipe) {
						bSwipe = false;
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_swipe_fta",
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					} else {
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_fta", 
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					}

					PlayLive(json);
				} else if (result.urlTag.equalsIgnoreCase("request_catchup")) {
					// Hides the dialog shown by TuneCatchup or TuneLibraryCatchup before playing.
					// Analytics are sent only for a non-empty URL, and tagOption[5] picks catch-up
					// or library.
					hideDialog();
					PlayCatchup(json);
					String url = json.getString("http_url");
					if (!url.isEmpty()) {
						if (result.tagOption[5].equalsIgnoreCase("play_catchup")) {
							String label = GoogleTracking.makeLabel("%@/%@", result.tagOption[6], result.tagOption[7]);
							ShareData.anywhereAnalytic.sendEvent("/play", "catchup", label, GoogleTracking.VALUE);
						} else if (result.tagOption[5].equalsIgnoreCase("play_library") ) {
							String label = GoogleTracking.makeLabel("%@", result.tagOption[6]);
							ShareData.anywhereAnalytic.sendEvent("/play", "library_item", label, GoogleTracking.VALUE);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("ads_logo_by_channel")) {
					updateLogoBanner(LOGO_FLAG.RESULT_LOGO, json);
				} else if(result.urlTag.equalsIgnoreCase("channel_get_title")) {
					// tagOption[1] is the channel code the titles were requested for.
					String channel_code = result.tagOption[1];
					
					ShareData.getSchedule().updateTitle(json, channel_code);
					
					if (lineupView.isOpening()) {
						if (channel_code.length()>0) {
							ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
							v.UpdateScheduleGrid(channel_code);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("channel_schedule")) {
					String channel_code = result.tagOption[1];
					String start_time = result.tagOption[2];
					String end_time = result.tagOption[3];
					
					// updateSchedule returns a date key, and an empty key skips the lineup
					// refresh. The lineup is given that date's schedule together with the present
					// program's start and end times.
					String key = ShareData.getSchedule().updateSchedule(json, channel_code, start_time, end_time);
					
					TVGuideView tvg = (TVGuideView)tvGuideView.getSubView();
					if (tvg != null)
						tvg.updateSchedule(json);
					
					if ((lineupView.isOpening())&&(key.length()>0)) {
						ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
						ScheduleTVG schedules = ShareData.getSchedule();
						ScheduleTVG.ScheduleRow row = schedules.getScheduleRow(v.currentChannelCode);
						if (row!=null) {
							ScheduleTVG.ScheduleDate scheduleDate = row.dates.get(key);
							if (scheduleDate!=null) {
								ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(row.channel_code);
								if (channel!=null && channel.mjChannelInfo != null) {
									JSONWrapper prog = channel.mjChannelInfo.getObject("present");
									if (prog != null)
										v.SetProgramData(scheduleDate, v.currentTitleCode, prog.getLong("start_time"), prog.getLong("end_time"));
								}
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_unlinktvsid")) {
					// Signs out locally, and after a successful sign-out sends the analytics event
					// and goes to login.
					anywhereConnect().signOut();

					if (Utils.signOutUser()) {
						ShareData.anywhereAnalytic.sendEvent("/users", "unlink", null, GoogleTracking.VALUE);
						
						Utils.goNextScreen(LoginActivity.class, false);
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programinfo")) {
					// tagOption[1] to tagOption[3] carry the channel, title id and date. The first
					// program matching the title becomes progData; if the lookup fails it stays
					// null, and only the lineup and search views are refreshed.
					String channel_code = result.tagOption[1];
					String title_id = result.tagOption[2];
					String date = result.tagOption[3];
					
					json = JSONWrapper.createWithString(result.handle.getResult());
					ScheduleTVG.ProgramData progData = null;
					try {
						ShareData.getSchedule().updateProgramInfo(json, title_id);
						ScheduleTVG.ScheduleDate schedule = ShareData.getSchedule().getScheduleRow(channel_code).dates.get(date);
						schedule.updateProgramInfo(title_id, json);
						ArrayList<ScheduleTVG.ProgramData> programs = schedule.findProgramAll(title_id);
						if (programs.size()>0){
							progData = programs.get(0);	
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					if (lineupView.isOpening()) {
						if (title_id.length()>0) {
							ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
							v.UpdateProgramInfoData(date, title_id);
						}
					}
					
					if (searchView.isOpening()) {
						if (title_id.length()>0) {
							SearchView v = (SearchView)searchView.getSubView();
							v.UpdateProgramInfoData(date, title_id);
						}
					}
					
					if (programDetail.isOpening()) {
						if (progData!=null) {
							ScheduleProgramDetail detail = (ScheduleProgramDetail)programDetail.getSubView();
							if (detail.checkProgramInfo(progData))
								detail.UpdateProgramData(progData);
						}
					}
					
					if (programLineup.isOpening()) {
						if (progData!=null) {
							ProgramLineupView v = (ProgramLineupView)programLineup.getSubView();
							v.UpdateProgramData(progData);
						}
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_library_item_by_program_id")) {
					// For a launch carrying a tv show code, the first matching library item is
					// tuned at once and marks the scheme as tuned, which makes startPlayer skip
					// its own tune once. Later matches only record their item id and mark it
					// ready.
					if (json!=null) {
						String tvShowCodeFromScheme = "";
						try {
							tvShowCodeFromScheme = ShareData.launchParams.get("tv_showcode");
						}catch (Exception e){
							e.printStackTrace();
						}
						
						JSONWrapperArray libraries = json.getArray("libraries");
						if (libraries != null && libraries.length() > 0) {
							for (int i=0; i < libraries.length(); i++) {
								JSONWrapper libraryItem = libraries.getObject(i);
								String tv_show_code = libraryItem.getString("tv_show_code");
								String library_item_id = libraryItem.getString("library_item_id");
								if (tv_show_code.equalsIgnoreCase(tvShowCodeFromScheme)) {
									if(!ShareData.tuneFromSchemeAlready){
										ShareData.needTuneFromScheme = true;
										ShareData.tuneFromSchemeAlready = true;
										TuneLibraryCatchup(library_item_id, libraryItem);
									}else{
										ShareData.tuneFromSchemeReady = true;
										ShareData.tuneFromSchemeLibraryItemId = library_item_id;
									}
								}
							}

						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programlist_updatetime")) {
					// A newer library update time clears the library and starts paging both lists
					// from page 1. Otherwise the open purchase, shelve and library views are told
					// the library is current.
					ShareData.getLibrary().updateTime(json.getLong("update_time"));
					if (ShareData.getLibrary().needUpdate()) {
						ShareData.getLibrary().clear();
						requestLibraryTvShowList(1);
						requestLibraryMovieList(1);
					} else {

						if (purchaseView.isOpening()) {
							PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
							if (v != null)
								v.OnComplete(json, result);
						}
						
						if (shelveDetailView.isOpening()) {
							ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
	            			requestPackageInfo(v.currentPackageCode);
						}

						if (libraryView.isOpening()) {
							LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
							if (v != null) {
								v.hideLoading(1);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_movie") ||
						result.urlTag.equalsIgnoreCase("request_user_tvshow")) {

					// Each page reply returns the next page number, or a negative value when done.
					// Any positive page number is requested, so the list loads one page after
					// another.
					int next_offset;
					String world;
					if (result.urlTag.equalsIgnoreCase("request_user_tvshow")) {
						world = LibraryData.class_tvshow;
						next_offset = ShareData.getLibrary().UpdateTvShowList(json);
						if (next_offset >= 0) {
							requestLibraryTvShowList(next_offset);
						}
					} else {
						world = LibraryData.class_movie;
						next_offset = ShareData.getLibrary().UpdateMovieList(json, this);
						if (next_offset >= 0) {
							requestLibraryMovieList(next_offset);
						}
					}

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							// Progress is 1 once the list is complete and 0 while more pages are
							// coming.
							v.updateLoading((next_offset<0)?1:0);
							if (!v.isRefreshingLibrary()) {
								v.refreshProgram(true, LibraryData.class_all);
								v.hideLoading(0.5f);
							}
						}


						// A launch naming a library class and tv show code opens that show's
						// detail once its info has arrived. The keys are removed so this happens
						// only once, and with a program id also present the show code is kept for
						// later.
						if (ShareData.launchParams.containsKey("class") &&
								ShareData.launchParams.containsKey("tv_showcode")) {
							String className = ShareData.launchParams.get("class");
							String tv_showcode = ShareData.launchParams.get("tv_showcode");
							JSONWrapper libInfo = ShareData.getLibrary().getInfo(className, tv_showcode);
							if (libInfo!=null) {
								ShareData.launchParams.remove("class");
								ShareData.launchParams.remove("tv_showcode");

								if (ShareData.launchParams.containsKey("program_id")) {
									ShareData.tvShowCodeFromScheme = tv_showcode;
								}
								ShareData.AddViewHistory("library_lineup", world,  ShareData.getLibrary().getGroupListIndex(world, tv_showcode));
								openLibraryDetail(world, libInfo, ShareData.getLibrary().getGroupingLibrary(world, tv_showcode), true);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_tvshow_program")) {
					// Episode pages load until done. Only then is the open detail refreshed, and a
					// program id from the launch is played once and removed.
					int next_offset = ShareData.getLibrary().UpdateTvShowProgramList(json, this);
					String tv_show_code = json.getString("tvshow_code");
					String world = LibraryData.class_tvshow;
					if (next_offset >= 0) {
						requestLibraryTvShowProgramList(tv_show_code, next_offset);
					} else if (libraryDetailView.isOpening()) {
						LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
						if (v != null) {
							
							JSONWrapper libInfo = ShareData.getLibrary().getInfo(world, tv_show_code);
							v.UpdateProgramData(world, libInfo, ShareData.getLibrary().getGroupingLibrary(world, tv_show_code));

							v.UpdateProgram("");
							
							if (ShareData.launchParams.containsKey("program_id")) {
								String program_id = ShareData.launchParams.get("program_id");
								ShareData.launchParams.remove("program_id");
								v.PlayProgram(program_id, false);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programlist")) {

					// A non-negative result asks for the next page, which
					// requestLibraryProgramList sends as offset-1 and skips when it is 0. Only a
					// negative result refreshes the open views.
					int next_offset = ShareData.getLibrary().UpdateLibrary(json, this);
					if (next_offset >= 0) {
						requestLibraryProgramList(next_offset);
					} else {

						if (purchaseView.isOpening()) {
							PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
							if (v != null)
								v.OnComplete(json, result);
						}
						
						if (shelveDetailView.isOpening()) {
							ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
							requestPackageInfo(v.currentPackageCode);
						}

						if (libraryView.isOpening()) {
							LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
							if (v != null) {
								if (ShareData.getLibrary().getProgramCount() > 0) {
									v.refreshProgram(true, LibraryData.class_all);
								} else
									v.hideLoading(0.5f);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_tvshow_info")) {
					// tagOption[1] is the show code; the raw reply is stored as that show's info,
					// and the open lineup updates that item.
					String tv_show_code = result.tagOption[1];
					
					json = JSONWrapper.createWithString(result.handle.getResult());
					ShareData.getLibrary().addInfo(LibraryData.class_tvshow, tv_show_code, json);
					
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateTemplateItem(tv_show_code);
						}
					}	
				}  else if(result.urlTag.equalsIgnoreCase("request_shelvesinfo")) {
					ShareData.getShelve().UpdateShelve(json);
					
					if ((storeView!=null)&&storeView.isOpening()) {
						StoreView v = (StoreView)storeView.getSubView();
						if (v != null)
							v.loadShelvesItem(json);
					}	
				} else if(result.urlTag.equalsIgnoreCase("request_packageinfo")) {
					// Package details feed both the shelve detail and the redeem package view. For
					// the latter, tagOption[1] names the package, and the busy dialog is closed.
					ShareData.getPackage().UpdatePackage(json);
					
					if (shelveDetailView.isOpening()) {
						ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
						if (v!=null) {
							v.UpdateProgramData(ShareData.getPackage().getPackageInfo(v.currentPackageCode));
							v.hideLoading(1);
						}
					}	
					
					if (redeemPackageView.isOpening()) {
						String package_code = result.tagOption[1];
						RedeemPackageView v = (RedeemPackageView)redeemPackageView.getSubView();
						v.updatePackage(package_code);
						Utils.hideDialog();
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_shelve_by_price")) {
					
					if (redeemValueView.isOpening()) {
						RedeemValueView v = (RedeemValueView)redeemValueView.getSubView();
						if (v!=null)
							v.updatePackage(json);
					}	
				}  else if(result.urlTag.equalsIgnoreCase("buy_package_iap")) {
					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_ac")) {
					// tagOption[1] and tagOption[2] are the package and access codes. The stored
					// access-code purchase is marked closed and saved.
					String package_code = result.tagOption[1];
					String access_code = result.tagOption[2];
					
					ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_CLOSE, 0);
					ShareData.getPurchase().save();
					
					if (purchaseView.isOpening()) {
						requestLibraryTime();
					}
					
					// Counts down pending retries, and the success dialog appears when the last
					// reply succeeds. With two retries, only the second reply can show it.
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
							Utils.showDialog(PlayerActivity.this, "", ShareData.resource().getString("label_purchase_retry_success"), 2, 0, null);
						}
					}
					
					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("buy_package_cc")) {

					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
							Utils.showDialog(PlayerActivity.this, "", ShareData.resource().getString("label_purchase_retry_success"), 2, 0, null);
						}
					}

					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("request_transection_list")) {
					// The transaction list goes to checkRetryCC, which offers a retry when any
					// transaction is listed.
					hideDialog();
					checkRetryCC(json);
				} else if(result.urlTag.equalsIgnoreCase("request_canplay")) {
					String program_id = result.tagOption[1];
					
					// Stores whether tagOption[1] can be played and refreshes that program in the
					// open library views.
					ShareData.getLibrary().addCanPlay(program_id, json);
					
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.UpdateCanPlay(program_id);
						}
					}	
					
					if (libraryDetailView.isOpening()) {
						LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
						if (v != null) {
							v.UpdateProgram(program_id);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_store_accesscode")) {

					hideDialog();
					openStore(json.getString("code"));
					
				}  else if(result.urlTag.equalsIgnoreCase("request_userinfo")) {
					// User info is followed by promotion and authorised-list requests; the
					// authorised-list reply then rebuilds the channel lists.
					ShareData.getUserInfo().updateInfo(json);
					anywhereConnect().requestTrueIdPromotion();
					anywhereConnect().requestAuthorizedList(ShareData.getSetting().getAnywhereToken());
				} else if(result.urlTag.equalsIgnoreCase("request_authorizedlist")) {
					
					// The change check runs before UpdateAuthorizedList stores the new list, so it
					// compares against the old one.
					boolean needRefresh = ShareData.getUserInfo().isAuthorizedListChange(json);
					
					Utils.hideDialog();
					// A redeem code kept across OTT creation resumes here. Without one, an open
					// redeem view is closed.
					if (ShareData.getSetting().redeem_code.isEmpty()) {
						if (redeemView.isOpening()) {
							redeemView.hide();
						}
					} else {
						redeemByCode(ShareData.getSetting().redeem_code);
					}
					
					try {
						if (settingView.isOpening()) {
							SettingView v = (SettingView)settingView.getSubView();
							v.InitialList();
							v.ShowRegister(true);
						}	
					} catch (Throwable e) {
						e.printStackTrace();
					}

					if (needRefresh) {
						ShareData.getUserInfo().UpdateAuthorizedList(json);
					}
					// Both lists are rebuilt from their stored JSON on every reply, but the player
					// is reset only when the authorised list changed.
					JSONWrapper jsons = ShareData.getChannelListWCP().getJSON();
					ShareData.getChannelListWCP().UpdateChannelList(jsons, ChannelList.WORLD_CODE.ALL, ShareData.getUserInfo().mAuthorizeds);
					jsons = ShareData.getChannelListFTA().getJSON();
					ShareData.getChannelListFTA().UpdateChannelList(jsons, ChannelList.WORLD_CODE.FTA, null);

					if (needRefresh) {
						resetPlayer();
					}
					
				} else if(result.urlTag.equalsIgnoreCase("create_ott")) {
					// After OTT creation, user info is fetched again, and through_ott stops
					// redeemByCode from creating another subscriber.
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					through_ott = true;
				} else if(result.urlTag.equalsIgnoreCase("redeem_accesscode")) {
					// The first four characters of tagOption[1] become the analytics label.
					String redeem_cat = result.tagOption[1].substring(0, 4);
					ShareData.anywhereAnalytic.sendEvent("/users", "redeem",
							GoogleTracking.makeLabel("%@", redeem_cat),
							GoogleTracking.VALUE);
					
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					
					// The value-redeem code is preferred over the plain one, and both are cleared
					// before checkRedeemSuccess.
					String access_code = ShareData.getSetting().redeemvalue_code;
					if (access_code.isEmpty())
						access_code = ShareData.getSetting().redeem_code;
					
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					checkRedeemSuccess(access_code, result.status);

				} else if(result.urlTag.equalsIgnoreCase("purchase_accesscode")) {
					
					String redeem_cat = result.tagOption[1].substring(0, 4);
					ShareData.anywhereAnalytic.sendEvent("/users", "redeem",
							GoogleTracking.makeLabel("%@", redeem_cat),
							GoogleTracking.VALUE);
					
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					
					String access_code = ShareData.getSetting().redeemvalue_code;
					if (access_code.isEmpty())
						access_code = ShareData.getSetting().redeem_code;
					
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					checkRedeemSuccess(access_code, result.status);
	
				} else if(result.urlTag.equalsIgnoreCase("verify_accesscode")) {
					
					// An access code without a package is a value code: its price, truncated to
					// int, opens the value panel. Otherwise the package panel opens.
					String package_code = json.getString("package_code");
					ShareData.getAccessCode().UpdateAccessCode(json);
					
					if (package_code.isEmpty()) {
						double value = json.getDouble("price");
						openRedeemValue((int)value);
					} else {
						openRedeemPackage(package_code);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_channel")) {
					
					// Each search reply updates the schedule's search results and the channel
					// search store, then refreshes the open search view in that mode.
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_channels, "channels", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_channels);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_channels);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_title")) {
					
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_title, "schedules", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_title);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_title);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_episode")) {
					
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_episode, "schedules", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_episode);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_episode);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_ban_service")) {
					// Stores the ban config with its raw text, then re-applies it to the version
					// check, hidden channels and the watermark.
					ShareData.updateBanConfig(json,result.handle.getResult());

					updateBanConfig();
					updateWaterMarkDisplay();
				}
			} else {
				// Failures of background requests, and any reply with status 5401, are only
				// logged.
				if (result.urlTag.equalsIgnoreCase("ads_logo_by_channel") ||
						result.urlTag.equalsIgnoreCase("request_transection_list") ||
						result.urlTag.equalsIgnoreCase("request_ad_banner") || 
						result.urlTag.equalsIgnoreCase("update_channel_wcp") ||
						result.urlTag.equalsIgnoreCase("update_channel_fta") ||
						result.status_code == 5401) {
					Log.d("onAnywhereComplete", "Fail and ignore. "+ result.description.getText("en"));
				} else if(result.urlTag.equalsIgnoreCase("request_userinfo")) {
					// Only status 1413 is handled: its message is shown, and dismissing it signs
					// out and goes to the start screen.
					if (result.status_code == 1413) {
						Dialog dlg = Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Utils.signOutUser();
								Utils.goNextScreen(GetStartActivity.class, false);
							}
						});
					}
				} else if(result.urlTag.equalsIgnoreCase("request_unlinktvsid")) {
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("request_catchup")) {    	        		
					// A failed catch-up closes playback back to live before the message. Status
					// 2201 uses the local no-data text, with the user name in place of %@.
					ClosePlayer();
					
					if (result.status_code == 2201) {
						String msg = ShareData.resource().getString("popup_chatchup_nodata").replace("%@", ShareData.getSetting().getUserName());
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  msg, 1);
					} else {
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);    				
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_programlist")) {

					ShareData.getLibrary().updateTime(0);
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.hideLoading(1);
						}
					}	
					
				} else if(result.urlTag.equalsIgnoreCase("request_packageinfo")) {
					if ((shelveDetailView!=null)&&shelveDetailView.isOpening())
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					else
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("request_programlist_updatetime")) {
					ShareData.getLibrary().updateTime(0);

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateLoading(10);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_movie") ||
						result.urlTag.equalsIgnoreCase("request_user_tvshow")) {

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateLoading(1);
						}
					}

				} else if(result.urlTag.equalsIgnoreCase("buy_package_iap")) {
					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_ac")) {
					String package_code = "";
					String access_code = "";
					// tagOption may be shorter on failure, so each code is read only when present.
					if(result.tagOption.length >= 2)
						package_code = result.tagOption[1];
					if(result.tagOption.length >= 3)
						access_code = result.tagOption[2];
					
					// Status codes on the no-retry list close the purchase record, and any other
					// failure marks it as failed; either way it is saved.
					if(ShareData.getGeneric().getNoRetryCodeAC("" + result.status_code) >= 0) {
						ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_CLOSE, 0);
						ShareData.getPurchase().save();
					}
					else {
						ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_FAIL, 0);
						ShareData.getPurchase().save();
						
					}


					hideDialog();

					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}else
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_cc")) {
					
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
						}
					}
					
					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("request_store_accesscode")) {

					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
				}  else if(result.urlTag.equalsIgnoreCase("create_ott")) {
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("verify_accesscode")) {
					// Status 3995 still opens the value panel, with the price from the reply's
					// attributes or 0 when they are missing. Other failures clear both codes and
					// show the message.
					if (result.status_code == 3995) {
						JSONWrapper attr = json.getObject("attributes");
						double value = 0;
						if (attr != null)
							value = attr.getDouble("price");
						openRedeemValue((int)value);
						Utils.hideDialog();
					} else {
						ShareData.getSetting().redeem_code = "";
						ShareData.getSetting().redeemvalue_code = "";

						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					}
				} else if(result.urlTag.equalsIgnoreCase("redeem_accesscode")) {
					
					// A failed redeem raises the fail count and shows the message;
					// checkRedeemSuccess does nothing for a non-200 status.
					ShareData.getSetting().addFailRedeemCount();
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					checkRedeemSuccess("", result.status);

				} else if(result.urlTag.equalsIgnoreCase("purchase_accesscode")) {
					
					ShareData.getSetting().addFailRedeemCount();
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					checkRedeemSuccess("", result.status);
	
				} else if(result.urlTag.equalsIgnoreCase("request_shelve_by_price")) {
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
				}
				else if(result.urlTag.equalsIgnoreCase("request_playlist") ||
						result.urlTag.equalsIgnoreCase("request_playlist_fta")) {

					boolean isBlackout = false;
					// Status 3998 is treated as blackout. The overlay uses the reply's attributes
					// when present, otherwise the stored period for the last live entry, or no
					// times at all. Any other playlist failure shows the message on the player.
					if (result.status_code == 3998)
						isBlackout = true;

					if (isBlackout) {
						boolean hasAttributes = false;
						if (json != null) {
							JSONWrapper attributes = json.getObject("attributes");
							if (attributes != null) {
								hasAttributes = true;
								showBlackout(attributes.getString("channelCode"), attributes.getLong("start"), attributes.getLong("end"));
							}
						}

						if (!hasAttributes) {
							StreamHistory h = getLastPlayHistory();
							if(h != null) {
								if(h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
									JSONWrapper period =  ShareData.getBlackoutManager().getBlackoutPeriod(h.code, Utils.nowOnServerSecond());
									String cc = "";
									if(h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING)
										cc = h.code;
									else if(h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING)
										cc = h.channel;

									if(period!=null)
										showBlackout(cc, period.getLong("start"), period.getLong("end"));
									else
										showBlackout(cc, 0, 0);
								}
							}
						}
					} else {
						hideDialog();
						displayMessage(result.description.getText(generalLang), true);
					}
				} else if(result.urlTag.equalsIgnoreCase("request_ban_service")) {
					// A failed ban request still updates the stored config with a null object and
					// the raw text, then re-applies it.
					ShareData.updateBanConfig(null,result.handle.getResult());
					updateBanConfig();
					updateWaterMarkDisplay();
				} else {
					// Any other failure hides the busy dialog and shows the message on the live
					// page, or as a dialog when that page cannot be found.
					hideDialog();
					displayMessage(result.description.getText(generalLang), true);
				}
			}
		}
	}

	/**
	 * Wires every control in controllerView and closeView once, from onCreate. It sets fonts, the
	 * catch-up and library seek bars, play controls, the tab buttons and their containers, the
	 * logo banner click and the lineup button, then prepares the volume slider and seek bubble.
	 */
	public void InitialPlayerContoller() {
		// mCurMenu is null before this, so the call always stores NONE and paints the unfocused
		// tabs.
		UpdateMenuSelect(PlayerActivity.MENU_SELECT.NONE);
		controllerView.setBackgroundColor(0x00FFFFFF);

		closeView.findViewById(R.id.btnCloseMenuContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close acts only while the shown panel allows it.
				if (canClose) {
					playerWillAppear();
				}
			}
		});

		closeView.findViewById(R.id.btnCloseMenu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (canClose) {
					playerWillAppear();
				}
			}
		});

		// One listener shared by every logo banner load.
		onLoadAdBanner = new AnywhereImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (view.getVisibility() == View.VISIBLE) {
					Log.d("onLoadingComplete", "call adsViewTracker");
					if (isAdControllerReady()) {
						adsViewTracker();
					}
				}
			}
		};

		View controller;
		controller = controllerView.findViewById(R.id.controllerLivePlayer);
		Utils.setFont(controller.findViewById(R.id.textViewTitle), ShareData.getFontBold(), 22, 28);
		Utils.setFont(controller.findViewById(R.id.textViewEpisode), ShareData.getFontMedium(), 18, 20);
		Utils.setFont(controller.findViewById(R.id.textViewTimeStart), ShareData.getFontLight(), 14, 24);
		Utils.setFont(controller.findViewById(R.id.textViewTimeEnd), ShareData.getFontLight(), 14, 24);

		controller = controllerView.findViewById(R.id.controllerCatchupPlayer);
		Utils.setFont(controller.findViewById(R.id.textViewChannelDigit), ShareData.getFontMedium(), 50, 60);
		Utils.setFont(controller.findViewById(R.id.textViewTitle), ShareData.getFontBold(), 22, 28);
		Utils.setFont(controller.findViewById(R.id.textViewEpisode), ShareData.getFontMedium(), 18, 20);
		// An empty click listener makes the seek area consume taps, so they do not reach the
		// player surface below and toggle the menu.
		controller.findViewById(R.id.seekContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		controller.findViewById(R.id.btnClosePlayer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClosePlayer();
			}
		});

		SeekBar seek = (SeekBar) controller.findViewById(R.id.progressBarTime);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Moves the thumb with the bar, and a change made by the user also restarts the
				// auto-hide clock.
				View controller = controllerView.findViewById(R.id.controllerCatchupPlayer);
				int padding = 0;
				int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
				UpdateTimeSeek(controller, progress, width);
				if (fromUser) {
					mMenuTime = Utils.nowOnDeviceMilliSecond();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				View thumb = controllerView.findViewById(R.id.controllerCatchupPlayer).findViewById(R.id.progressTimeThumb);
				ShowSeekBubble(thumb, (float) 0, (float) 0);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is applied only on release, as a fraction of the bar; progress 250 of
				// 1000 seeks to a quarter of the duration.
				float r = (float) seekBar.getProgress() / seekBar.getMax();
				seekPlayer(r);
				HideSeekBubble(null);
			}
		});

		InitialPlayControl(controller);

		controller = controllerView.findViewById(R.id.controllerLibraryPlayer);
		Utils.setFont(controller.findViewById(R.id.textViewTitle), ShareData.getFontBold(), 22, 28);
		controller.findViewById(R.id.seekContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		controller.findViewById(R.id.btnClosePlayer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClosePlayer();
			}
		});
		seek = (SeekBar) controller.findViewById(R.id.progressBarTime);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				View controller = controllerView.findViewById(R.id.controllerLibraryPlayer);
				int padding = 0;
				int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
				UpdateTimeSeek(controller, progress, width);
				if (fromUser) {
					mMenuTime = Utils.nowOnDeviceMilliSecond();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				View thumb = controllerView.findViewById(R.id.controllerLibraryPlayer).findViewById(R.id.progressTimeThumb);
				ShowSeekBubble(thumb, (float) 0, (float) 0);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				float r = (float) seekBar.getProgress() / seekBar.getMax();
				seekPlayer(r);
				HideSeekBubble(null);
			}
		});

		InitialPlayControl(controller);

		controllerView.findViewById(R.id.tabChannelList).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab and its larger container open the same panel. Exceptions are logged so
				// a failing panel does not crash the tap.
				try {
					openChannelList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabContainerCHL).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openChannelList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabTVG).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openTVG();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabContainerTVG).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openTVG();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabVOD).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openLibrary("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabContainerVOD).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openLibrary("");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabSetting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openSetting();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabContainerSetting).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openSetting();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openSearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.tabContainerSearch).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openSearch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		controllerView.findViewById(R.id.imageViewLogoBanner).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Only an http link opens the in-app web view. It is marked to close on
					// resume, and the click is counted.
					if (Utils.isHTTPUrl(ad.logo_banner_url)) {
						WebViewView ww = openWebView(true, true, true, ad.logo_banner_url, "", "", R.layout.web_view_bottom_bar);
						ww.SetEnableZoom(false);
						ww.setNeedHideWhenResume(true);
						adsClickedTracker();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ImageView imageView = (ImageView) controllerView.findViewById(R.id.imageTrueIDTVLogoBanner);
		// Loads an animated image with Glide from a URL string resource.
		Glide.with(this).load(getResources().getString(R.string.gif_url)).asGif().into(imageView);

		controllerView.findViewById(R.id.imageTrueIDTVLogoBanner).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openTrueIdTVApp(PlayerActivity.this, getResources().getString(R.string.trueidtv_uri));
			}
		});

		toggleChannelLineup = new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uses the newest live entry, or the saved last channel when there is none.
					// FTA channels have no lineup.
					StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					if (!Utils.isFTAChannel(h.code)) {
						String title = "";
						ChannelList.ChannelData data = ShareData.getChannelListWCP().getChannelByCode(h.code);
						JSONWrapper present = data.mjChannelInfo.getObject("present");
						if (present != null) {
							title = present.getString("title_id");
						}
						openChannelLineup(true, h.code, title, Utils.unixTimeStampToStringWithFormat("", "yyyyMMdd"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// Hidden until updateBanner shows it for a non-FTA live channel.
		controllerView.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.GONE);
		controllerView.findViewById(R.id.buttonShowChannelLineup).setOnClickListener(toggleChannelLineup);

		InitialVolumeController();
		InitialSeekBubble();
	}

	/**
	 * The bubble size depends on the device class, and UpdateSeekBubble uses it to centre the
	 * bubble over the thumb.
	 */
	public void InitialSeekBubble() {
		if (Utils.isPhone()) {
			seekBubbleControllerWidth = 100;
			seekBubbleControllerHeight = 41;
		} else {
			seekBubbleControllerWidth = 140;
			seekBubbleControllerHeight = 61;
		}
		seekBubbleContainer = controllerView.findViewById(R.id.seekBubble);
		seekBubbleContainer.setVisibility(View.GONE);
		Utils.setFont(seekBubbleContainer.findViewById(R.id.textSeekBubble), ShareData.getFontLight(), 14, 20);
	}

	public void InitialVolumeController() {
		volumeController = controllerView.findViewById(R.id.volumeContainer);
		volumeController.setVisibility(View.GONE);
		volumeController.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // return false still consume touch event
			}
		});

		// An empty click listener makes the slider container consume taps that would otherwise
		// reach the player surface and toggle the menu.
		volumeController.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		VerticalSeekBar seek = (VerticalSeekBar) volumeController.findViewById(R.id.seekVolume);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps progress to 0..1 of the bar maximum; 50 of 100 sets volume 0.5, moves the
				// thumb and picks the matching button icon.
				float volume = (float) progress / seekBar.getMax();

				Utils.setVolume(volume);
				UpdateVolumeSeek(volume);

				StreamHistory h = getLastPlayHistory();
				if (h != null) {
					View controller = GetController(h.streamingMode);
					UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
				}

				// Any volume change keeps the menu up.
				mMenuTime = Utils.nowOnDeviceMilliSecond();
			}
		});
	}

	/**
	 * Sets play/pause, rewind and forward on one controller bar. Rewind and forward move 1% of the
	 * bar, for example from 500 of 1000 to 490 or 510, and seek to the new fraction at once.
	 */
	public void InitialPlayControl(View controller) {
		controller.findViewById(R.id.btnPlayPause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideo != null) {
					if (mVideo.isPlaying()) {
						mVideo.pause();
					} else {
						mVideo.resume();
					}
				}

				StreamHistory h = getLastPlayHistory();
				if (h != null) {
					// ShowController also makes the bar for the current stream type visible before
					// its icon is refreshed.
					View controller = ShowController(h.streamingMode);
					UpdatePlayControl(controller);
				}
			}
		});

		controller.findViewById(R.id.btnRewind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StreamHistory h = getLastPlayHistory();
				if (h != null) {
					SeekBar bar = (SeekBar) ShowController(h.streamingMode).findViewById(R.id.progressBarTime);
					bar.setProgress((int) (bar.getProgress() - bar.getMax() * 0.01));
					float r = (float) bar.getProgress() / bar.getMax();
					seekPlayer(r);
				}
			}
		});

		controller.findViewById(R.id.btnForward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StreamHistory h = getLastPlayHistory();
				if (h != null) {
					SeekBar bar = (SeekBar) ShowController(h.streamingMode).findViewById(R.id.progressBarTime);
					bar.setProgress((int) (bar.getProgress() + bar.getMax() * 0.01));
					float r = (float) bar.getProgress() / bar.getMax();
					seekPlayer(r);
				}
			}
		});
	}

	/**
	 * updateBanner calls this on every refresh, and each call replaces the previous listener.
	 */
	public void InitialVolumeButton(View controller) {
		controller.findViewById(R.id.btnOpenVolume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleVolumeController(v);
			}
		});
	}

	/**
	 * Builds the channel pager once the first usable channel list has arrived. It takes the world
	 * and code from the queued channel, builds currentChannelList, attaches the adapter and the
	 * page listener, and jumps to the queued channel. mFirstInital becomes false, which sends
	 * later list replies down the reset path.
	 */
	public void InitialChannelList() {
		mFirstInital = false;
		PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
		hideDialog();
		if (queue != null) {
			// A change of world rebuilds the list, and a null list is built in any case.
			boolean bNeedUpdateChannelList = !currentWorld.equalsIgnoreCase(queue.channel_world);
			currentChannelCode = queue.channel_code;
			currentWorld = queue.channel_world;
			if (bNeedUpdateChannelList)
				UpdateChannelList("all");
		}
		if (currentChannelList == null)
			UpdateChannelList("all");
		mAdapterWCP = new PlayerProgramAdapter(getSupportFragmentManager());
		mViewFlipper = (ViewPager) playerLiveView.findViewById(R.id.playerViews);
		mViewFlipper.setAdapter(mAdapterWCP);
		mViewFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				boolean res = true;
				// Selecting the current page while HDMI is connected is ignored. Otherwise only
				// the page already chosen for autoplay gets a 500 ms play timer and a thumbnail
				// refresh.
				if (currentPosition == position && hdmi_connected) {
					res = false;
				}
				if (res) {
					if (autoPlayPosition == position) {
						startPlayerTimer(500);
						UpdateChannelSS(position);
					}
				}
			}

			// While scrolling, the video surface moves with the page, kept within 10 pixels of the
			// screen edge. On a 1080-wide screen, scrolling right from the current page by 300
			// pixels gives x = -300; scrolling left with a 700-pixel offset gives x = 380.
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mVideo != null) {
					int x;
					if (position < currentPosition && positionOffsetPixels != 0) {
						x = Math.min(Utils.getDisplayWidth() - positionOffsetPixels, Utils.getDisplayWidth() - 10);
					} else {
						x = Math.max(-positionOffsetPixels, -Utils.getDisplayWidth() + 10);
					}
					mVideo.setViewPosition(x, 0);
				}
				checkViewSwipeAd(position);
				// An offset of 0 means the page has settled. The swipe-ad and thumbnail flags
				// reset, and a new page becomes the autoplay target in 500 ms with its neighbours'
				// thumbnails refreshed, unless it is already current or HDMI is connected.
				if (positionOffsetPixels == 0 && positionOffset == 0) {
					ShareData.getSetting().ad_viewed_swipe = false;
					ShareData.getSetting().need_request_ss = true;
					boolean res = true;
					if (currentPosition == position || hdmi_connected) {
						res = false;
					}
					if (res) {
						if (position != lastViewPage) {
							swipeDirection = position - lastViewPage;
						}
						lastViewPage = position;
						startPlayerTimer(500);
						autoPlayPosition = position;
						bSwipe = true;
						bSelfTune = true;
						UpdateChannelNearSS(position);
					}
				} else {
					// While the page still moves, play is pushed back to 1200 ms on the current
					// page, and the neighbours' thumbnails refresh only once per swipe.
					startPlayerTimer(1200);
					autoPlayPosition = currentPosition;
					if (ShareData.getSetting().need_request_ss) {
						ShareData.getSetting().need_request_ss = false;
						UpdateChannelNearSS(position);
					}
				}
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		// Jumps without animation to the queued channel. An unknown code gives -1, which ViewPager
		// clamps to page 0.
		if (queue != null) {
			int index = Utils.indexChannelByCC(currentChannelList, queue.channel_code);
			mViewFlipper.setCurrentItem(index, false);
		}
	}

	/**
	 * Forgets the launch URL so checkApplicationScheme acts on it only once.
	 */
	public void clearScheme() {
		ShareData.url_host = "";
		ShareData.url_scheme = "";
		ShareData.url_params.clear();
	}

    // Handles a pending launch URL scheme and launch parameters; returns true when the scheme was consumed.
    public boolean checkApplicationScheme() {
        try {
            // Only three hosts are consumed: play_library, whose first parameter is the item id,
            // play_tvc, which is dropped without action, and open_library. A host without
            // parameters falls through to the login and landing checks.
            if (ShareData.url_scheme.equalsIgnoreCase("anywhere")) {
                if (ShareData.url_host.equalsIgnoreCase("play_library")) {
                    if (ShareData.url_params.size() > 0) {
                        String library_item_id = ShareData.url_params.get(0);
                        TuneLibraryCatchup(library_item_id, null);
                        clearScheme();
                        return true;
                    }
                } else if (ShareData.url_host.equalsIgnoreCase("play_tvc")) {
                    if (ShareData.url_params.size() > 0) {
                        clearScheme();
                        return true;
                    }
                } else if (ShareData.url_host.equalsIgnoreCase("open_library")) {
                    openLibrary("");
                    clearScheme();
                    return true;
                }
            }

            boolean needLogin = false;
            // A launch token for the same external user only clears the launch data. A different
            // user gets a popup offering to sign out and log in again, or to drop the launch data.
            if (!ShareData.uid_fromAccessToken.isEmpty()) {
                if (ShareData.getUserInfo().getExternalSystem().equalsIgnoreCase("trueid")
                        && ShareData.uid_fromAccessToken.equalsIgnoreCase(ShareData.getUserInfo().getExternalID())) {
                    needLogin = false;
                    ShareData.uid_fromAccessToken = "";
                    ShareData.autoLoginWithTrueIdToken = "";
                    ShareData.launch_uri = null;
                } else {
                    needLogin = true;
                    ShareData.uid_fromAccessToken = "";
                    String msg = String.format(ShareData.resource().getString("msg_alert_change_user"), ShareData.trueIdDisplayname);
                    Utils.showPopup(this, "", msg, "yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Utils.signOutUser();
                            Utils.goNextScreen(LoginActivity.class, Boolean.valueOf(false));
                        }
                    }, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ShareData.clearLaunchData(true);
                        }
                    }, null).setCanceledOnTouchOutside(false);
                }
            }

            // Landing pages open only when no auto-login token is pending, and the landing page is
            // always cleared then.
            if (!needLogin) {
                if (ShareData.autoLoginWithTrueIdToken.isEmpty()) {
                    if (ShareData.launchLandingPage.equalsIgnoreCase("library_tv")) {
                        openLibrary(LibraryData.class_tvshow);
                    } else if (ShareData.launchLandingPage.equalsIgnoreCase("library_movie")) {
                        openLibrary(LibraryData.class_movie);
                    }
                    ShareData.launchLandingPage = "";
                }
                // Arms the scheme tune by resetting its flags; startPlayer checks these flags
                // before its normal tune.
                if (ShareData.launchParams.containsKey("program_id") && ShareData.launchParams.containsKey("library_tv")) {
                    ShareData.needTuneFromScheme = true;
                    ShareData.tuneFromSchemeReady = false;
                    ShareData.tuneFromSchemeAlready = false;
                }
                if (ShareData.launchParams.containsKey("play_library")) {
                    ShareData.needTuneFromScheme = true;
                    ShareData.tuneFromSchemeReady = false;
                    ShareData.tuneFromSchemeAlready = false;
                    if (ShareData.launchParams.containsKey("play_library")) {
                        String program_id = ShareData.launchParams.get("program_id");
                        ShareData.launchParams.remove("program_id");
                        // The reply arrives as request_library_item_by_program_id and is matched
                        // there against the launch's show code.
                        anywhereConnect().requestUserLibraryItem(program_id, "1");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whenever the URL scheme was not consumed, including after the login popup
        // or the landing page handling.
        return false;
    }

    /**
     * Picks the first channel to play and queues it. With premium channels hidden, an FTA channel
     * is required: the last live code if it is FTA, else the configured FTA default, else the
     * first FTA channel. Otherwise the last live code wins, then the default code, then the first
     * channel of the main list, in world "all".
     */
    public void gotoStartChannel() {
        StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
        String code, world;
        if (ShareData.getUserInfo().IsHidePremiumChannel()) {
            if (h.code.length() > 0) {
                if (Utils.isFTAChannel(h.code)) {
                    code = h.code;
                    world = h.world;
                } else {
                    if (ShareData.getGeneric().getDefaultCodeFTA().length() > 0) {
                        code = ShareData.getGeneric().getDefaultCodeFTA();
                        world = "fta";
                    } else {
                        code = ShareData.getChannelListFTA().getChannelCodesByIndex(0);
                        world = "fta";
                    }
                }
            } else {
                if (ShareData.getGeneric().getDefaultCodeFTA().length() > 0) {
                    code = ShareData.getGeneric().getDefaultCodeFTA();
                    world = "fta";
                } else {
                    code = ShareData.getChannelListFTA().getChannelCodesByIndex(0);
                    world = "fta";
                }
            }
        } else {
            if (h.code.length() > 0) {
                code = h.code;
                world = h.world;
            } else {
                if (ShareData.getGeneric().getDefaultCode().length() > 0) {
                    code = ShareData.getGeneric().getDefaultCode();
                    world = "all";
                } else {
                    code = ShareData.getChannelListWCP().getChannelCodesByIndex(0);
                    world = "all";
                }
            }
        }
        playerControl.addChannelQueue(code, world);
    }

    /**
     * Rebuilds currentChannelList for category_code, passing AD_SWIPE. It reads the FTA list when
     * the current channel is FTA and the current world's list otherwise.
     */
    public void UpdateChannelList(String category_code) {
        if (Utils.isFTAChannel(currentChannelCode)) {
            currentChannelList = Utils.getChannelList("fta").getListWith(category_code, ChannelList.AD_SWIPE);
        } else {
            currentChannelList = Utils.getChannelList(currentWorld).getListWith(category_code, ChannelList.AD_SWIPE);
        }
    }

    /**
     * Stops playback and rebuilds the pager from a fresh list. Setting the adapter again and
     * notifying it makes the pager recreate its pages, and a 500 ms timer then plays. Before
     * InitialChannelList has built the pager, only the stop happens.
     */
    public void resetPlayer() {
        StopVideo();
        if (mViewFlipper != null) {
            UpdateChannelList("all");
            mViewFlipper.removeAllViews();
            mViewFlipper.setAdapter(mAdapterWCP);
            mAdapterWCP.notifyDataSetChanged();
            startPlayerTimer(500);
        }
    }

    /**
     * Moves the pager to channel code in world and arranges for it to play. It first decides
     * whether the list must be rebuilt: moving between the main and FTA lists, or between worlds
     * when FTA is involved, resets currentPosition and the pager. Non-ad channels are saved as the
     * last channel. If the target is already the current page, a 200 ms play timer starts;
     * otherwise a 200 ms goto timer is armed and the pager jumps at once.
     */
    public void gotoPlayerProgram(String code, String world, boolean playCHL) {
        addPlayedProgram();

        boolean resetView = false;

        playFromChannelList = playCHL;

        Log.d("gotoPlayerProgram", "switch world " + currentWorld + " to " + world);

        boolean gotoChannelInWCP = false;
        if (ShareData.getChannelListWCP().getChannelByCode(code) != null) {
            gotoChannelInWCP = true;
        }
        // In world "all", a reset happens only when membership in the main list changes, for
        // example from an FTA code to a main-list code.
        if (world.equalsIgnoreCase("all")) {
            if ((ShareData.getChannelListWCP().getChannelByCode(currentChannelCode) != null) != gotoChannelInWCP) {
                currentPosition = -1;
                resetView = true;
            }
        } else if (Utils.isFTAChannel(code)) {
            if (currentWorld.length() > 0 && !world.equals(currentWorld)) {
                currentPosition = -1;
                resetView = true;
            }
        } else {
            if (currentWorld.length() > 0 && (Utils.isFTAChannel(currentChannelCode) || Utils.isFTAChannel(code)) && !world.equals(currentWorld)) {
                currentPosition = -1;
                resetView = true;
            }
        }

        // The very first tune (no world yet) of an FTA channel always rebuilds the list.
        if (currentWorld.length() == 0 && Utils.isFTAChannel(code)) {
            currentPosition = -1;
            resetView = true;
        }

        currentChannelCode = code;
        currentWorld = world;

        if (resetView) {
            UpdateChannelList("all");
        }

        if (!Utils.isAd(code)) {
            ShareData.getSetting().setChannelLastTime(code);
            ShareData.getSetting().setChannelWorldcodeLastTime(world);
            ShareData.getSetting().setChannelListWorldLastTimeFromCC(code);
            ShareData.getSetting().save();
        }

        if (resetView) {
            resetPlayer();
        }

        // A code missing from the list gives -1, and nothing is started, although the code and
        // world are already recorded.
        int index = Utils.indexChannelByCC(currentChannelList, code);
        if (index >= 0) {
            try {
                swipeDirection = 0;
                autoPlayPosition = index;
                fastScrollMode = true;
                if (mViewFlipper.getCurrentItem() == index) {
                    startPlayerTimer(200);
                } else {
                    // After a reset the channel is also queued, so the play timer armed by
                    // resetPlayer tunes it by code.
                    if (resetView) {
                        playerControl.addChannelQueue(code, world);
                    }
                    startGotoPlayerTimer(200, index);
                    mViewFlipper.setCurrentItem(index, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keeps an open menu up for another 8 seconds.
        mMenuTime = Utils.nowOnDeviceMilliSecond();
    }

    /**
     * Replays the last history entry according to its type, and each replay appends a new entry.
     * AD entries are not replayed here.
     */
    public void TuneHistory() {
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                TuneByChannel(h.code, h.world);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                TuneCatchup(h.channel, h.title_id, h.episode_id, h.start_time, h.end_time, h.prog_data);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                TuneLibraryCatchup(h.library_item_id, h.library_program);
            }
        }
    }

    /**
     * Starts a library item. It records the item in history, requests its stream with the audio
     * language, bitrate and a protocol chosen from the program's DRM field, and shows the busy
     * dialog and loading view; the reply arrives as request_catchup. When library_program is null,
     * the item id is used as the title and no DRM is passed.
     */
    public void TuneLibraryCatchup(String library_item_id, JSONWrapper library_program) {
        ShareData.getSetting().canopen_external_player = true;

        if (libraryView.isOpening()) {
            LibraryProgramLineup v = (LibraryProgramLineup) libraryView.getSubView();
            if (v != null) {
                v.UpdateItemDetail();
            }
        }

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        addPlayHistory(library_item_id).library_program = library_program;

        String title = null;
        if (library_program != null) {
            title = library_program.getString("title", "en");
        }
        if (title == null || title.isEmpty()) {
            title = library_item_id;
        }
        String drm = "";
        JSONWrapper library_program_program = library_program != null ? library_program.getObject("program") : null;
        if (library_program_program != null) {
            drm = library_program_program.getString("DRM");
        }
        anywhereConnect().requestLibraryCatchup(library_item_id, ShareData.getSetting().getAudioLanguage(), title, ShareData.getSetting().getUserBitrate(), Utils.getStreamingProtocol(drm));
        Utils.showDialog(this, "", "", 0);

        showLoadingChannel(getCurrentChannelCode());

        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                hideBlackout(h.code);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                hideBlackout(h.channel);
            } else {
                // The entry just added is a library entry, so this branch always runs. It clears
                // the blackout overlay of the main-list channel at currentPosition, if there is
                // one.
                ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                if (c != null) {
                    hideBlackout(c.msChannelCode);
                }
            }
        }
    }

    /**
     * Starts a catch-up program. The entry is added and the stream requested only when prog_data's
     * channel is in the current list. The last entry then decides which blackout overlay is
     * cleared.
     */
    public void TuneCatchup(String channel, String title_id, String episode_id, long start_time, long end_time, ScheduleTVG.ProgramData prog_data) {
        ShareData.getSetting().canopen_external_player = true;

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        ChannelList.ChannelData channel_data = Utils.getChannelByCC(currentChannelList, prog_data.channel_code);
        if (channel_data != null) {
            StreamHistory h = addPlayHistory(channel, title_id, episode_id, start_time, end_time);
            h.prog_data = prog_data;
            anywhereConnect().requestCatchup(channel, Utils.getStreamingProtocol(channel_data.drm), title_id, episode_id, ShareData.getSetting().getAudioLanguage(), start_time, end_time, channel_data.mjChannelInfo.getString("short_name"), prog_data.title_name.getText("en"), ShareData.getSetting().getUserBitrate());
            Utils.showDialog(this, "", "", 0);

            showLoadingChannel(channel);
        }

        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                hideBlackout(h.code);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                hideBlackout(h.channel);
            } else {
                ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                if (c != null) {
                    hideBlackout(c.msChannelCode);
                }
            }
        }
    }

    /**
     * Tunes a live channel. It records the history and last-channel settings and refreshes the
     * banner and logo ad. It then shows the blackout overlay, requests a playlist, or shows the
     * replay button when neither autoplay nor a self tune applies. Today's blackout periods are
     * requested in every case.
     */
    public void TuneByChannel(String code, String world) {
        Log.d("TuneByChannel", "code=" + code + ", world=" + world);
        ShareData.getSetting().canopen_external_player = true;

        addPlayHistory(code, world);
        ShareData.getSetting().setChannelLastTime(code);
        ShareData.getSetting().setChannelWorldcodeLastTime(world);
        ShareData.getSetting().setChannelListWorldLastTimeFromCC(code);
        ShareData.getSetting().save();

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        boolean blackout = ShareData.getBlackoutManager().isChannelBlackoutNow(code);
        if (blackout) {
            JSONWrapper period = ShareData.getBlackoutManager().getBlackoutPeriod(code, Utils.nowOnServerSecond());
            if (period != null) {
                showBlackout(code, period.getLong("start"), period.getLong("end"));
            } else {
                showBlackout(code, 0, 0);
            }
            if (mVideo != null) {
                mVideo.stop();
            }
            currentChannelCode = code;
            currentWorld = world;
        } else if (ShareData.getSetting().isAutoplay() || bSelfTune) {
            if (Utils.isFTAChannel(code)) {
                anywhereConnect().requestPlaylistFTA(code, Utils.getStreamingProtocol(""));
            } else {
                int currentapiVersion = Build.VERSION.SDK_INT;
                boolean dvr_mode = ShareData.getSetting().isDVRModeEnable();

                // DVR mode is forced on for API level 18 and above when Utils flags the device
                // maker and either the native player is forced or the Exo player cannot be used.
                if ((ShareData.getSetting().isForceNativePlayer() || !ShareData.getSetting().canUseEXOPlayer()) && currentapiVersion >= 18 && Utils.isSamsung()) {
                    dvr_mode = true;
                }

                ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(code);
                anywhereConnect().requestPlaylist(dvr_mode, code, Utils.getStreamingProtocol(channel.drm), ShareData.getSetting().getAudioLanguage(), ShareData.getSetting().getUserBitrate());
                Log.w("PLAYER", "requestStreaming dvr=" + dvr_mode + ", code=" + code + ", lang=" + ShareData.getSetting().getAudioLanguage() + ", bitrate=" + ShareData.getSetting().getUserBitrate());

            }

            if (mVideo != null) {
                mVideo.stop();
            }
            showLoadingChannel(code);
            hideMessage();

            hideBlackout(code);
        } else {
            showPlayButton();
        }

        // request blackout
        requestBlackoutByDayFromNow(code, 0);
    }

    /**
     * Catch-up days for the channel, or 2 when it is not in the main list.
     */
    public int getPrevDay(String channelCode) {
        int day = 2;
        ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(channelCode);
        if (channel != null) {
            day = (int)channel.catchup_day;
        }
        return day;
    }


    public int getNextDay() {
        return 7;
    }

    /**
     * Requests blackout periods for a whole local day, dayIndex days from today, as seconds from
     * 00:00:00 to 23:59:59. dayIndex 0 covers today from midnight to one second before the next
     * midnight.
     */
    public void requestBlackoutByDayFromNow(final String channelCode, final int dayIndex) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayIndex);
        final String date = sdf.format(calendar.getTime());

        final long start_date = Utils.StringToDate(date, "yyyyMMdd").getTime()/1000;
        final long end_date = Utils.StringToDate(date + " 23:59:59", "yyyyMMdd HH:mm:ss").getTime()/1000;

        requestBlackoutByTime(channelCode, start_date, end_date);
    }

    /**
     * Same, for the local day containing time, which is given in seconds.
     */
    public void requestBlackoutByDayWithTime(final String channelCode, final long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dayDate = new Date(time * 1000);
        final String date = sdf.format(dayDate.getTime());

        final long start_date = Utils.StringToDate(date, "yyyyMMdd").getTime()/1000;
        final long end_date = Utils.StringToDate(date + " 23:59:59", "yyyyMMdd HH:mm:ss").getTime()/1000;

        requestBlackoutByTime(channelCode, start_date, end_date);
    }

    /**
     * Skips the request when the blackout manager reports it already holds that period.
     */
    public void requestBlackoutByTime(final String channelCode, final long startTime, final long endTime) {
        if (ShareData.getBlackoutManager().isNeedUpdateBlackoutPeriod(channelCode, startTime, endTime)) {
            anywhereConnect().requestBlackoutPeriod(channelCode, startTime, endTime);
        }
    }

    /**
     * Tunes an ad page. It records an AD history entry, with zone_code stored in the world slot,
     * then either requests the zone banner or opens a web link. A video banner or a link that is
     * not http is requested, and an http link opens the web activity. The banner reply arrives as
     * request_ad_banner.
     */
    public void TuneByAd(String ad_code, String zone_code) {
        Log.d("TuneByAd", "ad_code=" + ad_code + ", zone_code=" + zone_code);
        ShareData.getSetting().canopen_external_player = true;

        addPlayHistory(ad_code, zone_code);

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
        // A channel with no banner store gets no request here; only the loading view is shown.
        if (channel != null && channel.banner != null) {
            JSONWrapper zone = channel.banner.getZone(zone_code);
            if (zone != null) {
                String link = zone.getString("banner_link");
                if (zone.getString("banner_type").equalsIgnoreCase("video") || !Utils.isHTTPUrl(link)) {
                    requestZoneBanner(zone_code, "");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", link);
                    bundle.putBoolean("show_nav", true);
                    bundle.putBoolean("show_close", true);
                    Utils.openWebViewActivity(bundle, true);
                }
            } else {
                requestZoneBanner(zone_code, "");
            }
        }

        showLoadingChannel(ad_code);

        hideMessage();
    }

    /**
     * Starts playback of url on a newly created player. A forced external player hands the URL to
     * another app instead. Playback is skipped while HDMI is connected or the app version is not
     * allowed, and a test playlist setting replaces url. After play starts, library and catch-up
     * entries seek to their saved position.
     */
    public void TunePlayer(String url, String drm, boolean autoResume, JSONWrapper playlist) {
        Log.w("PLAYER", "TunePlayer url=" + url + ", drm=" + drm);

        if (ShareData.getSetting().force_external_player && ShareData.getSetting().canopen_external_player) {
            Utils.openVideoIntent(url);
            return;
        }

        // When HDMI is connected, detectHDMI(false) also shows the lock message.
        if (!detectHDMI(false) && appVersionAllowed) {
            if (!ShareData.getAppSetting().test_playlist.isEmpty()) {
                url = ShareData.getAppSetting().test_playlist;
            }

            TVSSignature.updateSignatureData(url);
            mVideo = createMediaplayer(drm);

            // Widevine needs the Exo player. Without it, the new player is removed, a popup
            // explains, and the method returns after hiding the dialog.
            if (drm.equalsIgnoreCase("widevine") && !ShareData.getSetting().canUseEXOPlayer()) {
                if (mVideo != null && mVideo.getParent() != null) {
                    mVideo.stop();
                    mVideo.removeFromParent();
                }
                mVideo = null;
                showExoPlayerNotsupport();
                hideLoadingChannel(currentChannelCode, false, false);
            }

            if (mVideo == null) {
                hideDialog();
                return;
            }

            TVSPlayer video = mVideo;
            video.visibility(View.VISIBLE);
            video.play(url, playlist.getBase().toString());
            fastScrollMode = false;
            UpdateVideoScale(video);

            // A pending resume seek is only cleared; the saved position below is what decides
            // where playback starts.
            if (ShareData.getSetting().seek_onresume > 0) {
                ShareData.getSetting().seek_onresume = 0;
            }

            // For example, a library item saved at 120000 ms resumes there, while 0 or no record
            // starts from the beginning.
            int seek = 0;
            StreamHistory h = getLastPlayHistory();
            if (h != null) {
                if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                    seek = ShareData.getSetting().getPlayedLibraryPosition(h.library_item_id);
                } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                    seek = ShareData.getSetting().getPlayedCatchupPosition(h.prog_data.getTag());
                }
            }

            if (seek > 0) {
                mVideo.seekTo(seek);
            }

            hideBlackout(currentChannelCode);
        }
    }

    /**
     * Shows the popup on the current activity. Closing it closes the player when that activity is
     * a PlayerActivity, and any failure there is ignored.
     */
    public void showExoPlayerNotsupport() {
        ShareData.getSetting().getGeneralLanguage();
        String msg = ShareData.resource().getString("msg_exoplayer_notsupport");
        Utils.showPopup(ShareData.getCurrentActivity(), "", msg, ShareData.resource().getString("generic_error_popup_close"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try {
                            PlayerActivity activity = (PlayerActivity) ShareData.getCurrentActivity();
                            if (activity != null) {
                                activity.ClosePlayer();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, "",
                null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

	/**
	 * Plays a live playlist reply. Live playback turns view history on and clears it, and paging
	 * is enabled again.
	 */
	public void PlayLive(JSONWrapper playlist) {
		String url = playlist.getString("http_url");
		String drm = playlist.getString("drm");
		if (!url.isEmpty()) {
			// Rewrites the ".php?" form to a playlist path, so "a.php?x=1" becomes
			// "a.php/playlist.m3u8?x=1".
			url = url.replace(".php?", ".php/playlist.m3u8?");
			ShareData.allowViewHistory = true;
			ShareData.ClearViewHistory();

			if (mViewFlipper != null)
				((AnywhereViewPager) mViewFlipper).setPagingEnabled(true);

			TunePlayer(url, drm, true, playlist);

			if (ShareData.getAppSetting().isShowBitrate()) {
				StreamPlaylist pl = new StreamPlaylist();
				pl.startRequest(url, new StreamPlaylist.StreamPlaylistEvent() {
					@Override
					public void onPlaylistReady(StreamPlaylist pl) {
						BitrateLogSetting.masterHostPlaylistUrl = pl.masterPlaylist.m_hostUrl;
					}
				});
			}
		}
	}

	/**
	 * Plays a catch-up or library reply. It closes every panel first and sets allowViewHistory
	 * false, as PlayAd does; only PlayLive turns it on.
	 */
	public void PlayCatchup(JSONWrapper playlist) {
		String url = playlist.getString("http_url");
		String drm = playlist.getString("drm");
		if (!url.isEmpty()) {
			playerWillAppear();

			ShareData.allowViewHistory = false;

			if (mViewFlipper != null)
				((AnywhereViewPager) mViewFlipper).setPagingEnabled(true);

			TunePlayer(url, drm, true, playlist);
		}
	}

	/**
	 * Plays a video ad from the zone's retina image URL, without auto-resume.
	 */
	public void PlayAd(JSONWrapper playlist) {
		String url = playlist.getStringWithRetina("img");
		if (!url.isEmpty()) {
			ShareData.allowViewHistory = false;

			if (mViewFlipper != null)
				((AnywhereViewPager) mViewFlipper).setPagingEnabled(true);

			TunePlayer(url, "", false, playlist);
		}
	}
	
	/**
	 * Saves the current position of a library or catch-up stream so it can resume there. Only a
	 * player that is playing, preparing or paused, at a position above 0, is saved. It runs before
	 * every new history entry and every play timer, so switching streams keeps the old position.
	 */
	public void addPlayedProgram() {
		if (mVideo == null) return;
		
		// The bitwise | evaluates all three queries, and any one of them being true is enough.
		boolean has_seek = mVideo.isPlaying() | mVideo.isPrepare() | mVideo.isPause();
		int position = mVideo.getCurrentPosition();
		
		StreamHistory h = this.getLastPlayHistory();
		if (h != null) {
			if (has_seek && position > 0) {
				if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
					// Add item...
					ShareData.getSetting().addPlayedLibraryProgram(h.library_item_id, position);
					ShareData.getSetting().save();
				} else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
					ShareData.getSetting().addPlayeCatchupProgram(h.prog_data.getTag(), position);
					ShareData.getSetting().save();
				}					
			} 
		}
	}
	
	/**
	 * Forgets the saved position when playback is at the start or within the last second; with a
	 * duration of 600000, a position of 599500 counts as finished.
	 */
	public void removePlayedProgram() {
		if (mVideo == null) return;
		
		StreamHistory h = this.getLastPlayHistory();
		int pos = mVideo.getCurrentPosition();
		long dur = mVideo.getDuration();
		if (h != null && (pos <= 0 || pos >= dur - 1000)) {
			if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
				ShareData.getSetting().removePlayedLibraryProgram(h.library_item_id);
				ShareData.getSetting().save();
			} else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
				ShareData.getSetting().removePlayedCatchupProgram(h.prog_data.getTag());
				ShareData.getSetting().save();
			}
		}
		
	}
	
    /**
     * Pauses, then stops the player and shows the loading view. The player object stays in mVideo.
     */
    public void StopVideo() {
    	TVSPlayer video = mVideo;
    	if (video != null) {
    		video.pause();
        	video.stop();

        	showLoadingChannel(getCurrentChannelCode());
        	hideMessage();
		}    	
    }

	/**
	 * Cuts text with a trailing ellipsis to fit 220 units, measured with the view's own paint.
	 */
	public void setEllipsizeText(View v, String text) {
		TextView tv = (TextView)v;
		TextPaint tP = tv.getPaint();
		CharSequence strText = TextUtils.ellipsize(text, tP, Utils.getPixel(220), TextUtils.TruncateAt.END);
		tv.setText(strText.toString());
	}
	
    /**
     * Fills one pager page for position: fonts, channel and program info on the left and right
     * info panels, ad swipe content for ad channels, and which panel is visible. The page is
     * tagged with the channel code, which is how the other methods find it.
     */
    public void initialPlayer(View view, int position) {
    	ChannelList.ChannelData channel = null;
    	// A null list leaves channel null and the page blank; otherwise position must be inside
    	// the list.
    	if (currentChannelList != null) {
    		channel = currentChannelList.get(position);
    	}

    	// Set theme font	    	
    	View v = view.findViewById(R.id.playerProgramInfoLeft);		
    	Utils.setFont(v.findViewById(R.id.textPlayerChannelName), ShareData.getFontBold(), 28, 34);
    	Utils.setFont(v.findViewById(R.id.textPlayerProgramName), ShareData.getFontBold(), 22, 28);		
    	Utils.setFont(v.findViewById(R.id.textPlayerEpisodeName), ShareData.getFontLight(), 22, 28);		
    	Utils.setFont(v.findViewById(R.id.textPlayerTime), ShareData.getFontLight(), 22, 28);
    	Utils.setFont(v.findViewById(R.id.textAdTitle), ShareData.getFontLight(), 16, 20);		
    	Utils.setFont(v.findViewById(R.id.textAdDescription), ShareData.getFontLight(), 18, 22);		
    	Utils.setFont(v.findViewById(R.id.textSwipeStore), ShareData.getFontLight(), 18, 26);		

    	v = view.findViewById(R.id.playerProgramInfoRight);		
    	Utils.setFont(v.findViewById(R.id.textPlayerChannelName), ShareData.getFontBold(), 28, 34);
    	Utils.setFont(v.findViewById(R.id.textPlayerProgramName), ShareData.getFontBold(), 22, 28);		
    	Utils.setFont(v.findViewById(R.id.textPlayerEpisodeName), ShareData.getFontLight(), 22, 28);		
    	Utils.setFont(v.findViewById(R.id.textPlayerTime), ShareData.getFontLight(), 22, 28);
    	Utils.setFont(v.findViewById(R.id.textAdTitle), ShareData.getFontLight(), 14, 18);		
    	Utils.setFont(v.findViewById(R.id.textAdDescription), ShareData.getFontLight(), 16, 20);		
    	Utils.setFont(v.findViewById(R.id.textSwipeStore), ShareData.getFontLight(), 18, 26);	
    	
    	Utils.setFont(view.findViewById(R.id.textDisplayMessage), ShareData.getFontBold(), 36, 42);
    	
	    // Set detail information...
    	if (channel != null) {
    		String lang = ShareData.getSetting().getGeneralLanguage();

    		// FTA pages show only the digit and short name, with no ad or swipe text.
    		if (Utils.isFTAChannel(currentChannelCode)) {
    			v = view.findViewById(R.id.playerProgramInfoLeft);
		    	((TextView)v.findViewById(R.id.textPlayerChannelName)).setText(String.valueOf(channel.mjChannelInfo.getString("digital") + " | " + channel.mjChannelInfo.getString("short_name")));
		    	((TextView)v.findViewById(R.id.textPlayerProgramName)).setText("");
		    	((TextView)v.findViewById(R.id.textPlayerEpisodeName)).setText("");
		    	((TextView)v.findViewById(R.id.textPlayerTime)).setText("");
		    	((TextView)v.findViewById(R.id.textAdTitle)).setText("");
		    	((TextView)v.findViewById(R.id.textAdDescription)).setText("");
		    	((TextView)v.findViewById(R.id.textSwipeStore)).setText("");
		    	v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
		    	
		    	v = view.findViewById(R.id.playerProgramInfoRight);
		    	((TextView)v.findViewById(R.id.textPlayerChannelName)).setText(String.valueOf(channel.mjChannelInfo.getString("digital") + " | " + channel.mjChannelInfo.getString("short_name")));
		    	((TextView)v.findViewById(R.id.textPlayerProgramName)).setText("");
		    	((TextView)v.findViewById(R.id.textPlayerEpisodeName)).setText("");
		    	((TextView)v.findViewById(R.id.textPlayerTime)).setText("");
		    	((TextView)v.findViewById(R.id.textAdTitle)).setText("");
		    	((TextView)v.findViewById(R.id.textAdDescription)).setText("");
		    	((TextView)v.findViewById(R.id.textSwipeStore)).setText("");
		    	v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
    		} else {
		    	JSONWrapper present = channel.mjChannelInfo.getObject("present");
		    	// A channel without a present program gets an empty object, so the lookups below
		    	// still have something to read.
		    	if (present == null) present = JSONWrapper.createWithString("{}");

		    	String sStart = Utils.unixTimeStampToStringWithFormat(String.valueOf(present.getString("start_time")), "HH:mm");
		    	String sEnd = Utils.unixTimeStampToStringWithFormat(String.valueOf(present.getString("end_time")), "HH:mm");

		    	// A channel with an ad zone is an ad page and gets the swipe ad content instead.
		    	if (channel.zone != null) {
		    		InitialAdSwipe(view, channel, position);
		    	} else {
			    	v = view.findViewById(R.id.playerProgramInfoLeft);
			    	((TextView)v.findViewById(R.id.textPlayerChannelName)).setText(String.valueOf(channel.mjChannelInfo.getString("digital") + " | " + channel.mjChannelInfo.getString("long_name")));
			    	((TextView)v.findViewById(R.id.textPlayerProgramName)).setText(present.getString("title", lang));
			    	((TextView)v.findViewById(R.id.textPlayerEpisodeName)).setText(present.getString("episode_name"));
			    	((TextView)v.findViewById(R.id.textPlayerTime)).setText(String.valueOf(sStart + " - " + sEnd));
			    	((TextView)v.findViewById(R.id.textAdTitle)).setText("");
			    	((TextView)v.findViewById(R.id.textAdDescription)).setText("");
			    	((TextView)v.findViewById(R.id.textSwipeStore)).setText(ShareData.getGeneric().getString("text.swipe.text", ShareData.getSetting().getGeneralLanguage()));
			    	v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
			    	
			    	v = view.findViewById(R.id.playerProgramInfoRight);
			    	// The right panel cuts long text with an ellipsis; the left panel does not.
			    	setEllipsizeText(v.findViewById(R.id.textPlayerChannelName), channel.mjChannelInfo.getString("digital") + " | " + channel.mjChannelInfo.getString("long_name"));
			    	setEllipsizeText(v.findViewById(R.id.textPlayerProgramName), present.getString("title", lang));
			    	setEllipsizeText(v.findViewById(R.id.textPlayerEpisodeName), present.getString("episode_name"));
			    	setEllipsizeText(v.findViewById(R.id.textPlayerTime), sStart + " - " + sEnd);
			    	((TextView)v.findViewById(R.id.textAdTitle)).setText("");
			    	((TextView)v.findViewById(R.id.textAdDescription)).setText("");		
			    	((TextView)v.findViewById(R.id.textSwipeStore)).setText(ShareData.getGeneric().getString("text.swipe.text", ShareData.getSetting().getGeneralLanguage()));				    	
			    	v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
			    	
			    	UpdateChannelSS(channel.msChannelCode, view);
		    	}
    		}
		    	
			((TextView)view.findViewById(R.id.textDisplayMessage)).setText("");
	    	view.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
	    															
			// Set tag
	    	view.setTag(channel.msChannelCode);

	    	// During a pager jump both info panels stay hidden. Otherwise a page left of the
	    	// current one shows its right panel, a page right of it shows its left panel, and the
	    	// current page fades both out and drops its loading mask.
	    	if (fastScrollMode) {
	    		view.findViewById(R.id.playerProgramInfoLeft).setVisibility(View.GONE);
				view.findViewById(R.id.playerProgramInfoRight).setVisibility(View.GONE);
				view.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
	    	} else if (position < currentPosition) {
				view.findViewById(R.id.playerProgramInfoLeft).setVisibility(View.GONE);
				view.findViewById(R.id.playerProgramInfoRight).setVisibility(View.VISIBLE);
				view.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
			} else if (position > currentPosition) {
				view.findViewById(R.id.playerProgramInfoLeft).setVisibility(View.VISIBLE);
				view.findViewById(R.id.playerProgramInfoRight).setVisibility(View.GONE);
				view.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
			} else {
				Utils.loadAnimation(view.findViewById(R.id.playerProgramInfoLeft), R.anim.fade_out, View.GONE, 0.3f, null);
				Utils.loadAnimation(view.findViewById(R.id.playerProgramInfoRight), R.anim.fade_out, View.GONE, 0.3f, null);
				view.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
				view.findViewById(R.id.maskPlayerLoading).setVisibility(View.GONE);
	    	}								
    	} else {
	    	// Hide all information
	    	Utils.loadAnimation(view.findViewById(R.id.playerProgramInfoLeft), R.anim.fade_out, View.GONE, 0.3f, null);
	    	Utils.loadAnimation(view.findViewById(R.id.playerProgramInfoRight), R.anim.fade_out, View.GONE, 0.3f, null);
			view.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
			view.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
    	}
	    	
		view.setOnClickListener(toggleMenuListener);
    }

    /**
     * Fills both info panels of an ad page with the swipe banner image and label and the name of
     * the neighbouring channel. The right panel names the previous channel with a left arrow, and
     * the left panel names the next channel with a right arrow. The text fields stay empty and
     * hidden. The banner is requested if needed, and the image shows only once its zone is cached.
     */
    public void InitialAdSwipe(View view, ChannelList.ChannelData channel, int position) {
        String url = "";
        String banner_label = "";
        String textCnName = "";
        String textProgName = "";
        String textEpiName = "";
        String textTimeName = "";

        ChannelList.ChannelData left = null;
        ChannelList.ChannelData right = null;
        View v = null;
        
        if ((position - 1) >= 0) {
        	right = currentChannelList.get(position - 1);
        }
        if ((position + 1) < currentChannelList.size()) {
        	left = currentChannelList.get(position + 1);
        }

        loadAdBanner(channel, channel.zone.swipe);
        if (isBannerReady(channel, channel.zone.swipe)) {
            JSONWrapper zone = channel.banner.getZone(channel.zone.swipe);    	

            url = zone.getStringWithRetina("img");
            banner_label = zone.getString("banner_label");
        }
		// The base ad size of 185×255 is scaled by 0.75 on phones (138×191), by 1.0 on small
		// tablets and by 1.5 otherwise (277×382), then converted with Utils.getPixel.
		int ad_w = 185;
		int ad_h = 255;
		if (Utils.isPhone()) {
			ad_w = (int)(ad_w * 0.75);
			ad_h = (int)(ad_h * 0.75);
		} else if (Utils.isSmallTablet()) {
			ad_w = (int)(ad_w * 1.0);
			ad_h = (int)(ad_h * 1.0);
		} else {
			ad_w = (int)(ad_w * 1.5);
			ad_h = (int)(ad_h * 1.5);
		}

        // Show text
		v = view.findViewById(R.id.playerProgramInfoRight);
		v.findViewById(R.id.textPlayerChannelName).setVisibility(textCnName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerProgramName).setVisibility(textProgName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerEpisodeName).setVisibility(textEpiName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerTime).setVisibility(textTimeName.length() > 0 ? View.VISIBLE : View.GONE);
    	setEllipsizeText(v.findViewById(R.id.textPlayerChannelName), textCnName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerProgramName), textProgName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerEpisodeName), textEpiName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerTime), textTimeName);
		setEllipsizeText(v.findViewById(R.id.textSwipeStore), "");
		// An empty URL means the banner is not ready, so the ad block stays hidden until a banner
		// reply runs this again.
		if (url.isEmpty()) {
			v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.playerProgramAd).setVisibility(View.VISIBLE);
			ShareData.LoadImage(url, v.findViewById(R.id.imageLogoAd));

			String next_channel = "";
			if (right != null)
				next_channel = "\u25c0 " + right.mjChannelInfo.getString("digital") + " | " + right.mjChannelInfo.getString("long_name");

			((TextView)v.findViewById(R.id.textAdTitle)).setText(banner_label);
			((TextView)v.findViewById(R.id.textAdDescription)).setText(next_channel);

			View imgView = v.findViewById(R.id.imageLogoAd);
			imgView.setBackgroundResource(R.drawable.transparent);
			imgView.getLayoutParams().width = (int)Utils.getPixel(ad_w);
			imgView.getLayoutParams().height = (int)Utils.getPixel(ad_h);
		}		

		v = view.findViewById(R.id.playerProgramInfoLeft);
		v.findViewById(R.id.textPlayerChannelName).setVisibility(textCnName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerProgramName).setVisibility(textProgName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerEpisodeName).setVisibility(textEpiName.length() > 0 ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.textPlayerTime).setVisibility(textTimeName.length() > 0 ? View.VISIBLE : View.GONE);
    	setEllipsizeText(v.findViewById(R.id.textPlayerChannelName), textCnName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerProgramName), textProgName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerEpisodeName), textEpiName);
    	setEllipsizeText(v.findViewById(R.id.textPlayerTime), textTimeName);
		setEllipsizeText(v.findViewById(R.id.textSwipeStore), "");
		if (url.isEmpty()) {
			v.findViewById(R.id.playerProgramAd).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.playerProgramAd).setVisibility(View.VISIBLE);
			ShareData.LoadImage(url, v.findViewById(R.id.imageLogoAd));

			String next_channel = "";
			if (left != null)
				next_channel = "\u25b6 " + left.mjChannelInfo.getString("digital") + " | " + left.mjChannelInfo.getString("long_name");

			((TextView)v.findViewById(R.id.textAdTitle)).setText(banner_label);
			((TextView)v.findViewById(R.id.textAdDescription)).setText(next_channel);

			View imgView = v.findViewById(R.id.imageLogoAd);
			imgView.setBackgroundResource(R.drawable.transparent);
			imgView.getLayoutParams().width = (int)Utils.getPixel(ad_w);
			imgView.getLayoutParams().height = (int)Utils.getPixel(ad_h);
		}		
    }
    /**
     * Plays the channel at position once its channel list is ready. The centre page's info panels
     * fade out. When the position differs from the current one or nothing is playing, the channel
     * or ad is tuned, unless a launch scheme tune takes its place. The neighbours get their side
     * panels, and currentPosition becomes position.
     */
    public void startPlayer(int position, String world) {
    	ChannelList.ChannelData channel = null;
    	ChannelList.ChannelData channelLeft = null;
    	ChannelList.ChannelData channelRight = null;
    	
    	if (currentChannelList != null) {
    		if (currentChannelList.size() > 0) {
    			channel = currentChannelList.get(position);    	
    		}
    		// Neighbours exist only inside the list, so position 0 has no left channel.
    		if (position > 0) {
        		if (currentChannelList.size() > (position - 1)) {
        			channelLeft = currentChannelList.get(position - 1);
        		}    			
    		}
    		if (position < (currentChannelList.size() - 1)) {
        		if (currentChannelList.size() > (position + 1)) {
        			channelRight = currentChannelList.get(position + 1);
        		}    			
    		}
    	}
    	
    	String channel_code = "";
    	if (channel != null) channel_code = channel.msChannelCode;
    	
    	boolean ready_ok = true; 
    	if (Utils.isFTAChannel(channel_code)) {
    		if (Utils.isChannelFTAReady() == false) ready_ok = false;
    	} else {
    		if (Utils.isChannelWCPReady() == false) ready_ok = false;
    	}
    	
    	if (ready_ok) {
	    	View centerView = playerLiveView.findViewWithTag(channel_code);
			View leftView = null;
			View rightView = null;
	    	if (channelLeft != null)
	    		leftView = playerLiveView.findViewWithTag(channelLeft.msChannelCode);
	    	if (channelRight != null)
	        	rightView = playerLiveView.findViewWithTag(channelRight.msChannelCode);
	    	
	    	if (centerView != null) {    	    	
				centerView.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
				if (centerView.findViewById(R.id.playerProgramInfoLeft).getVisibility() == View.VISIBLE)
					Utils.loadAnimation(centerView.findViewById(R.id.playerProgramInfoLeft), R.anim.fade_out, View.GONE, 0.3f, null);
				if (centerView.findViewById(R.id.playerProgramInfoRight).getVisibility() == View.VISIBLE)
					Utils.loadAnimation(centerView.findViewById(R.id.playerProgramInfoRight), R.anim.fade_out, View.GONE, 0.3f, null);

				boolean playing = mVideo != null && mVideo.isPlaying();
		    	// The same position while playing does nothing, so a repeated timer tick does not
		    	// restart the stream.
		    	if (position != currentPosition || !playing) {
		    		boolean process_schema = false;
		    		// A scheme tune that has already started, or is ready, replaces the normal
		    		// tune once, and the flags ensure this happens only a single time.
		    		if (ShareData.needTuneFromScheme) {
		    			if (ShareData.tuneFromSchemeAlready) {
		    				ShareData.needTuneFromScheme = false;
		    				ShareData.tuneFromSchemeAlready = true;
		
			    			process_schema = true;
		    			} else {
			    			if (ShareData.tuneFromSchemeReady) {
			    				ShareData.needTuneFromScheme = false;
			    				ShareData.tuneFromSchemeAlready = true;
			
			    				// Process library here.
			    				if (ShareData.launchParams.containsKey("play_library")) {
			    		        	TuneLibraryCatchup(ShareData.tuneFromSchemeLibraryItemId, null);
			    				}
			
			    				process_schema = true;
			    			}
		    		    }
		    		}
		    		
		    		if (process_schema == false) {
			    		if (channel != null) {    	    		
			    			if (channel.zone == null) {
			    				TuneByChannel(channel_code, world);    				
			    			} else {
			    				TuneByAd(channel.msChannelCode, channel.zone.tvc);
			    			}    			    		
			    		}
		    		}
		    	}
	    	} 

	    	if (leftView != null) { 
				leftView.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
				leftView.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
				leftView.findViewById(R.id.playerProgramInfoLeft).setVisibility(View.GONE);
				leftView.findViewById(R.id.playerProgramInfoRight).setVisibility(View.VISIBLE);	    		
	    	}

	    	if (rightView != null) {
				rightView.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
				rightView.findViewById(R.id.textDisplayMessage).setVisibility(View.GONE);
				rightView.findViewById(R.id.playerProgramInfoLeft).setVisibility(View.VISIBLE);
				rightView.findViewById(R.id.playerProgramInfoRight).setVisibility(View.GONE);
	    	}

			// Set only when the list is ready. A call before that does nothing, and the timer has
			// already cleared its request.
			currentPosition = position;
    	}
    }

    /**
     * Ad streams share the library bar. NO_STREAMING and any other type return null.
     */
    public View GetController(StreamHistory.STREAM_TYPE streamType) {
        if (streamType == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
            return controllerView.findViewById(R.id.controllerLibraryPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.AD_STREAMING) {
            return controllerView.findViewById(R.id.controllerLibraryPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
            return controllerView.findViewById(R.id.controllerCatchupPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
            return controllerView.findViewById(R.id.controllerLivePlayer);
        }
        return null;
    }

    /**
     * Makes only the bar for streamType visible; NO_STREAMING hides all three.
     */
    public View ShowController(StreamHistory.STREAM_TYPE streamType) {
        boolean isLibraryStreamType = (streamType == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) || (streamType == StreamHistory.STREAM_TYPE.AD_STREAMING);

        controllerView.findViewById(R.id.controllerLibraryPlayer).setVisibility(isLibraryStreamType ? View.VISIBLE : View.GONE);
        controllerView.findViewById(R.id.controllerCatchupPlayer).setVisibility(streamType == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING ? View.VISIBLE : View.GONE);
        controllerView.findViewById(R.id.controllerLivePlayer).setVisibility(streamType == StreamHistory.STREAM_TYPE.LIVE_STREAMING ? View.VISIBLE : View.GONE);

        return GetController(streamType);
    }

    /**
     * Fades the bubble in if it is hidden, then updates its text and position.
     */
    public void ShowSeekBubble(View view, Float proc, Float duration) {
        if (seekBubbleContainer.getVisibility() != View.VISIBLE) {
            showSeekBubbleControl = true;
            Utils.loadAnimation(seekBubbleContainer, R.anim.push_bottom_fadein, View.VISIBLE, 0.2f, null);
        }
        UpdateSeekBubble(view, 0, proc, duration);
    }

    public void HideSeekBubble(View view) {
        if (seekBubbleContainer.getVisibility() == View.VISIBLE) {
            Utils.loadAnimation(seekBubbleContainer, R.anim.push_bottom_fadeout, View.GONE, 0.2f, null);
        }
        showSeekBubbleControl = false;
    }

    /**
     * Shows "position / duration" for the fraction proc of duration in milliseconds, with hours
     * only when they are non-zero, and centres the bubble above view. Example: 0.5 of 5400000
     * gives "45:00 / 01:30:00", and 0.25 of 600000 gives "02:30 / 10:00".
     */
    public void UpdateSeekBubble(View view, int change_offset, float proc, float duration) {
        if (seekBubbleContainer.getVisibility() == View.VISIBLE) {
            int time_a = (int)((float)duration * proc);
            int time_b = (int)duration;

            String res = "";
            int sec = time_a / 1000;
            int min = sec / 60;
            sec %= 60;

            int hour = min / 60;
            min %= 60;

            if (hour > 0) {
                res += String.format("%02d:%02d:%02d", hour, min, sec);
            }
            else {
                res += String.format("%02d:%02d", min, sec);
            }

            sec = time_b / 1000;
            min = sec / 60;
            sec %= 60;

            hour = min / 60;
            min %= 60;

            if (hour > 0) {
                res += " / " + String.format("%02d:%02d:%02d", hour, min, sec);
            }
            else {
                res += " / " + String.format("%02d:%02d", min, sec);
            }

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // change_offset shifts the anchor by the thumb's pending move, because its new margin
            // has not been laid out yet.
            location[0] += change_offset;

            int x = (int)((float)location[0] + ((float)view.getWidth() - Utils.getPixel((float)seekBubbleControllerWidth)) / 2);
            // Clamped so the bubble's right edge stays within the display width; the left side is
            // not clamped.
            x = (int)Math.min(x, (float)Utils.getDisplayWidth() - (float)Utils.getPixel((float)seekBubbleControllerWidth) / 1.0f);
            int y = (int)((float)location[1] - Utils.getPixel((float)seekBubbleControllerHeight));
            ((RelativeLayout.LayoutParams) seekBubbleContainer.getLayoutParams()).leftMargin = x;
            ((RelativeLayout.LayoutParams) seekBubbleContainer.getLayoutParams()).topMargin = y;
            ((TextView)seekBubbleContainer.findViewById(R.id.textSeekBubble)).setText(res);
        }
    }

    public void ToggleVolumeController(View view) {
        if (volumeController.getVisibility() == View.VISIBLE) {
            HideVolumeController(view);
        }
        else {
            ShowVolumeController(view);
        }
    }

    /**
     * Opens the slider at the current volume, switches the button to its pressed icon, and places
     * the slider centred above view, 150 units up. At volume 0.4 on a bar whose maximum is 100,
     * the progress is 40.
     */
    public void ShowVolumeController(View view) {
        volumeController.setVisibility(View.VISIBLE);

        SeekBar seek = (SeekBar)volumeController.findViewById(R.id.seekVolume);
        float v = Utils.getVolume();

        seek.setProgress(Math.round((float)seek.getMax() * v));

        showVolumeControl = true;

        UpdateVolumeButton(view);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ((RelativeLayout.LayoutParams)volumeController.getLayoutParams()).leftMargin = (int)((float)location[0] + ((float)view.getWidth() - Utils.getPixel(30)) / 2);
        ((RelativeLayout.LayoutParams)volumeController.getLayoutParams()).topMargin = (int)((float)location[1] - Utils.getPixel(150));
    }

    /**
     * Always clears the pressed state; the button refresh is skipped when view is null.
     */
    public void HideVolumeController(View view) {
        if (volumeController.getVisibility() == View.VISIBLE) {
            volumeController.setVisibility(View.GONE);
        }
        showVolumeControl = false;
        UpdateVolumeButton(view);
    }

    /**
     * Refreshes the controller bar for the last history entry. Live shows the channel logo, digit,
     * present program with progress and times, the catch-up marker and the lineup button, or only
     * the digit and short name for FTA. Catch-up shows the title, episode, digit and logo, library
     * shows the item title, and ad shows the first line of the banner label. The three on-demand
     * types also hook their seek bar to UpdateVideoProgress. Any failure is logged and leaves the
     * bar partly filled.
     */
    public void updateBanner() {
        try {
            StreamHistory h = getLastPlayHistory();

            if (h == null) {
                ShowController(StreamHistory.STREAM_TYPE.NO_STREAMING);
                return;
            }

            View controller = ShowController(h.streamingMode);

            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                // Live has no seekable bar, so the progress updates leave every bar alone.
                currentVideoSeek = null;
                ((ImageView) controller.findViewById(R.id.imageChannelLogo)).setImageResource(R.drawable.transparent);
                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");
                ((TextView) controller.findViewById(R.id.textViewEpisode)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTimeStart)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTimeEnd)).setText("");

                ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, h.code);
                    if (channel != null) {
                        if (channel.mjChannelInfo != null) {
                            String logo = channel.mjChannelInfo.getString("logo_url@2x");

                            ShareData.LoadImage(logo, controller.findViewById(R.id.imageChannelLogo));
                            if (Utils.isFTAChannel(h.code)) {
                                Utils.setFont(controller.findViewById(R.id.textViewChannelDigit), ShareData.getFontMedium(), 40, 50);
                                String digital_code = channel.mjChannelInfo.getString("digital");
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(digital_code);
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setTextColor(color_fta);
                                controller.findViewById(R.id.seekContainer).setVisibility(View.GONE);
                                ((TextView) controller.findViewById(R.id.textViewTitle)).setText(channel.mjChannelInfo.getString("short_name"));
                            }
                            else {
                                Utils.setFont(controller.findViewById(R.id.textViewChannelDigit), ShareData.getFontMedium(), 60, 70);
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(channel.mjChannelInfo.getString("digital"));
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setTextColor(color_wcp);
                                controller.findViewById(R.id.seekContainer).setVisibility(View.VISIBLE);

                                JSONWrapper present = channel.mjChannelInfo.getObject("present");
                                // A positive catchup_time shows the catch-up marker.
                                int catchup_time = channel.mjChannelInfo.getInt("catchup_time");
                                int visibleCatchup = View.GONE;

                                if (catchup_time > 0) {
                                    visibleCatchup = View.VISIBLE;
                                }

                                int visibleInfo = View.VISIBLE;

                                if (present == null) {
                                    visibleInfo = View.GONE;
                                } else {
                                    long nNow = channel.mlNow;
                                    long nStart = present.getLong("start_time");
                                    long nEnd = present.getLong("end_time");
                                    float ratio = Utils.calculateProgressBar(nStart, nEnd, nNow, 1000f);

                                    ProgressBar mProgress = (ProgressBar) controller.findViewById(R.id.progressBarTime);
                                    mProgress.setMax(1000);
                                    mProgress.setProgress((int) ratio);

                                    // The thumb is placed over a fixed 150-unit track on phones
                                    // and a 200-unit track otherwise, not the measured width.
                                    if (Utils.isPhone() == true) {
                                        UpdateTimeSeek(controller, (int) ratio, (int) Utils.getPixel(150f));
                                    } else {
                                        UpdateTimeSeek(controller, (int) ratio, (int) Utils.getPixel(200f));
                                    }

                                    ((TextView) controller.findViewById(R.id.textViewTitle)).setText(present.getString("title", ShareData.getSetting().getGeneralLanguage()));
                                    ((TextView) controller.findViewById(R.id.textViewEpisode)).setText(present.getString("episode_name").trim());

                                    String sStart = Utils.unixTimeStampToStringWithFormat(present.getString("start_time"), "HH:mm");
                                    String sEnd = Utils.unixTimeStampToStringWithFormat(present.getString("end_time"), "HH:mm");

                                    ((TextView) controller.findViewById(R.id.textViewTimeStart)).setText(sStart);
                                    ((TextView) controller.findViewById(R.id.textViewTimeEnd)).setText(sEnd);
                                }

                                controller.findViewById(R.id.linearProgramInfo).setVisibility(visibleInfo);
                                controller.findViewById(R.id.seekContainer).setVisibility(visibleInfo);
                                controller.findViewById(R.id.channelLineupContainer).setVisibility(visibleCatchup);
                            }

                            updateLogoBanner(LOGO_FLAG.UPDATE_BANNER, null);
                        }
                }

                if (Utils.isFTAChannel(h.code)) {
                    controller.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.GONE);
                }
                else {
                    controller.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.VISIBLE);
                }

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));

                Utils.loadAnimation(controller.findViewById(R.id.controllerLiveInfo), R.anim.fade_in, View.VISIBLE, 0.2f, null);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                ((ImageView) controller.findViewById(R.id.imageChannelLogo)).setImageResource(R.drawable.transparent);
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");
                ((TextView) controller.findViewById(R.id.textViewEpisode)).setText("");
                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText("");

                if (h.channel.equals("") == false) {
                    ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(h.channel);

                    if (channel != null) {
                        if (channel.mjChannelInfo != null) {
                            String logo = channel.mjChannelInfo.getString("logo_url@2x");
                            String episodeName = h.prog_data.episode_name;
                            ((TextView) controller.findViewById(R.id.textViewTitle)).setText(h.prog_data.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
                            ((TextView) controller.findViewById(R.id.textViewEpisode)).setText(episodeName.trim());
                            ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(channel.digital);

                            if (logo.length() > 0) {
                                ShareData.LoadImage(logo, controller.findViewById(R.id.imageChannelLogo));
                            }
                        }
                    }
                }

                // Catch-up, library and ad bars all use a 0..1000 scale, filled from the player's
                // position.
                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");

                if (h.library_program != null) {
                    ((TextView) controller.findViewById(R.id.textViewTitle)).setText(h.library_program.getString("title", ShareData.getSetting().getGeneralLanguage()));
                }

                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.AD_STREAMING) {
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");

                ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, h.code);

                if (channel != null) {
                    if (channel.banner != null) {
                        JSONWrapper zone = channel.banner.getZone(channel.zone.tvcbanner);

                        if (zone != null) {
                            // Splits on a literal backslash followed by n, not a newline
                            // character, and shows only the first part.
                            String[] lines = zone.getString("banner_label").split("\\\\n");

                            ((TextView) controller.findViewById(R.id.textViewTitle)).setText(lines[0]);
                        }
                    }
                }

                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drives the controller's logo banner. For an ad stream, REQUEST asks for the tvc banner zone
     * and RESULT shows the reply's image and first label line. For other streams the logo is
     * hidden first: REQUEST clears the ad and asks for the newest live channel's logo, RESULT
     * replaces the ad from the reply, and UPDATE redraws the stored ad. A shown logo sends a view
     * event only when the controller is visible with a loaded logo.
     */
    public void updateLogoBanner(LOGO_FLAG flag, JSONWrapper json) {
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.AD_STREAMING) {
                if (flag == LOGO_FLAG.REQUEST_LOGO) {
                    String ad_code = h.code;
                    ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
                    if (channel != null) {
                        if (channel.zone != null) {
                            requestZoneBanner(channel.zone.tvcbanner, "");
                        }
                    }
                }
                else
                if (flag == LOGO_FLAG.RESULT_LOGO) {
                    if (json != null) {
                        // On the ad path the stored ad is updated without being cleared first,
                        // unlike the other path.
                        ad.update(json);
                        if (ad.logo_banner_image.isEmpty() == false) {
                            ImageView logo = (ImageView)controllerView.findViewById(R.id.imageViewLogoBanner);
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            String[] lines = json.getString("banner_label").split("\\\\n");

                            ((TextView)GetController(h.streamingMode).findViewById(R.id.textViewTitle)).setText(lines[0]);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
            }
            else {
                h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);

                ImageView logo = (ImageView)controllerView.findViewById(R.id.imageViewLogoBanner);
                ((AnywhereImageView) logo).Clear();
                logo.setVisibility(View.INVISIBLE);

                if (flag == LOGO_FLAG.REQUEST_LOGO) {
                    ad.clear();

                    if (h.code.isEmpty() == false) {
                        anywhereConnect().adsLogoByChannel(h.code);
                    }
                }
                else
                if (flag == LOGO_FLAG.RESULT_LOGO) {
                    ad.clear();

                    if (json != null) {
                        ad.update(json);
                        if (ad.logo_banner_image.isEmpty() == false) {
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
                else
                if (flag == LOGO_FLAG.UPDATE_BANNER) {
                    if (ad != null) {
                        if (ad.logo_banner_image.isEmpty() == false) {
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * start_time and end_time are decimal seconds held as strings; they are parsed for the
     * blackout request, so a value that is not a number throws.
     */
    public void requestSchedule(final String channel_code, final String start_time, final String end_time) {
        if (channel_code.isEmpty() == false) {
            anywhereConnect().channelSchedule(channel_code, start_time, end_time);
            requestBlackoutByTime(channel_code, Long.parseLong(start_time), Long.parseLong(end_time));
        } else {
            Utils.showDialog(this, getString(R.string.app_name), "Channel Code invalid when Request Schedule", Toast.LENGTH_LONG);
        }
    }

    /**
     * The window spans the configured periods before and after the server's current time.
     */
    public void requestScheduleGrid(final String channel_code) {
        long start_date = Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.catchup.grid.before.period.time");
        long end_date = Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.catchup.grid.after.period.time");

        if (channel_code.isEmpty() == false) {
            anywhereConnect().channelGetTitle(channel_code, String.valueOf(start_date), String.valueOf(end_date));
        } else {
            Utils.showDialog(this, getString(R.string.app_name), "Channel Code invalid when Request Schedule", Toast.LENGTH_LONG);
        }
    }

    public void requestProgramInfo(final String channel_code, final String date, final String title_id){
        anywhereConnect().requestProgramInfo(channel_code, date, title_id, "OTT");
    }

    public void requestTvShowInfo(final String tv_show_code){
        if (tv_show_code.length() > 0) {
            anywhereConnect().requestTvShowInfo(tv_show_code);
        }
    }

    public void requestUnlinkTvsId(){
        anywhereConnect().requestUnlinkTvsId(ShareData.getSetting().getAnywhereToken());
    }

    public void requestShelvesInfo(final String shelf_code, final String offset){
       anywhereConnect().requestShelvesInfo(shelf_code, offset);
    }

    public void requestPackageInfo(final String package_code){
        anywhereConnect().requestPackageInfo(package_code);
    }

    public void requestPackageByValue(int price){
        anywhereConnect().requestSearchShelveByValue(price);
    }

    /**
     * Clears the stored update time, then asks the server for the current one; that reply's
     * needUpdate check decides whether the library reloads.
     */
    public void refreshLibrary() {
        ShareData.getLibrary().updateTime(0L);
        requestLibraryTime();
    }

    public void requestLibraryTime(){
        anywhereConnect().requestLibraryTime();
    }

    public void requestTransaction(){
    }

    /**
     * Offsets are one-based here and sent zero-based, and an offset of 0 or less sends nothing.
     */
    public void requestLibraryProgramList(int offset){
        if (offset > 0) {
            anywhereConnect().requestProgramList("" + (offset - 1));
        }
    }

    /**
     * Page numbers start at 1, and 0 or less sends nothing.
     */
    public void requestLibraryTvShowList(int page){
        if (page > 0) {
            anywhereConnect().requestUserLibraryTvShow("" + page);
        }
    }

    public void requestLibraryTvShowProgramList(String tv_show_code, int page){
        if (page > 0) {
            anywhereConnect().requestUserLibraryTvShowItem(tv_show_code, "" + page);
        }
    }


    public void requestLibraryMovieList(int page){
        if (page > 0) {
            anywhereConnect().requestUserLibraryMovie("" + page);
        }
    }

    /**
     * Opens the store with no shelf code.
     */
    public void requestStoreAccessCode() {
        openStore("");
    }

    public void requestZoneBanner(String zone_code, String channel_code) {
        anywhereConnect().requestAdBanner(ShareData.getGeneric().getApplicationCode(), zone_code, channel_code);
    }

    public void requestCreateOTT() {
        anywhereConnect().createOTTSubscriber(ShareData.getUserInfo().getUserId());
    }

    public void requestVerifyRedeemCode(String redeem_code) {
        anywhereConnect().verifyRedeemCode(redeem_code);
    }

    /**
     * The purchase is logged as open and saved before the request goes out, so the record exists
     * even if no reply arrives.
     */
    public void buyPackageAC(String package_code, String access_code) {
        Log.d("buyPackageAC", "package_code=" + package_code + ", access_code=" + access_code);
        ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_OPEN, 0L);
        ShareData.getPurchase().save();
        anywhereConnect().requestBuyPackageAC(package_code, access_code);
    }

    public void buyPackageCC(String package_code, String payment_ref, String price, String payload) {
        Log.d("buyPackageCC", "package_code=" + package_code + ", payment_ref=" + payment_ref + ", price=" + price + ", payload=" + payload);
        anywhereConnect().requestBuyPackageCC(package_code, payment_ref, price, payload);
    }

    /**
     * Saves the current position, then arms the play deadline; a later call restarts it. Called
     * with 500 at time T, it plays at the first timer tick at or after T+500.
     */
    public void startPlayerTimer(long ms) {
        addPlayedProgram();
        mDelayPlayMS = ms;
        mPlayVideoTime = Utils.nowOnDeviceMilliSecond();
    }

    /**
     * Arms a delayed, animated pager move to pos; the timer performs it once the delay has passed
     * and the pager can scroll.
     */
    public void startGotoPlayerTimer(long ms, int pos) {
        mDelayGotoPosition = ms;
        mGotoPlayerTime = Utils.nowOnDeviceMilliSecond();
        mGotoPosition = pos;
    }

    /**
     * Shows text on the page of the newest live channel, but only while no video is playing. If
     * the message was hidden and the text is not empty, the loading view fades out, along with the
     * mask when hideMask is set. If the page cannot be found, the text is shown as a dialog
     * instead.
     */
    public void displayMessage(String text, boolean hideMask) {
        boolean willHideLoading = false;
        if (mVideo == null || !mVideo.isPlaying()) {
            Log.d("", "Will display : " + text);
            try {

                StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
                TextView tv1 = (TextView) mViewFlipper.findViewWithTag(h.code).findViewById(R.id.textDisplayMessage);
                if (tv1.getVisibility() != View.VISIBLE) {
                    willHideLoading = true;
                }
                tv1.setText(text);
                tv1.setVisibility(View.VISIBLE);

                if (willHideLoading && text.length() > 0) {
                    hideLoadingChannel(h.code, true, hideMask);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showDialog(this, getString(R.string.app_name), text, 1);
            }
        }
    }

    /**
     * Blanks the message on the live channel's page; a missing page is only logged.
     */
    public void hideMessage() {
        try {
            StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
            TextView tv1 = (TextView) mViewFlipper.findViewWithTag(h.code).findViewById(R.id.textDisplayMessage);
            tv1.setText("");
            tv1.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called every second while video plays, to clear the replay button, the message, the loading
     * view and the play icon.
     */
    public void hidePlayerOverlay() {
        hidePlayButton();
        hideMessage();
        hideLoadingChannel(getCurrentChannelCode(), true, true);
        UpdatePlayControl(null);
    }

    public void setSelfTune(boolean tune) {
        bSelfTune = tune;

    }

    /**
     * The menu is shown automatically only on phones, and only while no large panel is open.
     */
    public boolean canShowMenu() {
        return Utils.isPhone() && !channelListView.isOpening() && !tvGuideView.isOpening() && !libraryView.isOpening() && !settingView.isOpening() && !lineupView.isOpening();
    }

    /**
     * Shows the replay button on the live channel's page; tapping it retunes the last history
     * entry as a self tune.
     */
    public void showPlayButton() {

        StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
        View v = mViewFlipper.findViewWithTag(h.code);
        if (v != null) {
            v.findViewById(R.id.buttonReplay).setVisibility(View.VISIBLE);
            v.findViewById(R.id.buttonReplay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bSelfTune = true;
                    if (hasPlayHistory()) {
                        hidePlayButton();
                        TuneHistory();
                    }
                }
            });
        }
        if (canShowMenu()) {
            showMenu(controllerView);
        }

    }

    public void hidePlayButton() {
        try {
            StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
            View v = mViewFlipper.findViewWithTag(h.code);
            if (v != null) {
                v.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
                v.findViewById(R.id.buttonReplay).setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the bare player: clears the menu selection and hides every panel, including
     * lineups, details and web views. updateViewBySelected also hides the redeem and search panels
     * and the close bar.
     */
    public void playerWillAppear() {
        updateViewBySelected(MENU_SELECT.NONE);
        UpdateMenuSelect(MENU_SELECT.NONE);
        hideView(channelListView, 0);
        hideView(tvGuideView, 0);
        hideView(libraryView, 0);
        hideView(libraryDetailView, 0);
        hideView(shelveDetailView, 0);
        hideView(settingView, 0);
        hideView(lineupView, 0);
        hideView(programLineup, 0);
        hideView(programDetail, 0);
        hideView(storeView, 0);
        hideView(purchaseView, 0);
        hideView(webViewVOD, 0);
        hideView(webView, 0);


        if (isForceShowMenu()) {
            showMenu(controllerView);
        }

    }

    /**
     * Sets the seek bar from the player on a 0..1000 scale, unless the user is dragging (the
     * bubble is visible). 30000 of 120000 ms gives 250. It returns 0 when it cannot compute a
     * value.
     */
    public int UpdateVideoProgress() {
        int proc = 0;
        if (currentVideoSeek != null && mVideo != null && seekBubbleContainer.getVisibility() != View.VISIBLE) {
            if (mVideo.getDuration() > 0) {
                float r = (float) mVideo.getCurrentPosition() / (float) mVideo.getDuration();
                proc = (int) (1000 * r);
                currentVideoSeek.setProgress(proc);

            } else {
                currentVideoSeek.setProgress(0);
            }

        }
        return proc;
    }

    /**
     * Null means mVideo; applies the display scale setting.
     */
    public void UpdateVideoScale(TVSPlayer v) {
        if (v == null) {
            v = mVideo;

        }
        if (v != null) {

            int display = ShareData.getSetting().getDisplayScale();
            v.setPlayerScale(display);
        }
    }

    /**
     * Seeks to a fraction of the duration; ratio 0.25 of 600000 ms seeks to 150000.
     */
    public void seekPlayer(float ratio) {
        if (mVideo != null) {
            int prog = (int) (mVideo.getDuration() * ratio);
            mVideo.seekTo(prog);
        }
    }


    /**
     * A position outside the list also falls back to the history entry's code.
     */
    public String getCurrentChannelCode() {

        StreamHistory h = getLastPlayHistory();
        String msChannelCode;
        if (currentPosition >= 0 && currentChannelList != null && currentChannelList.size() > currentPosition) {
            ChannelData channel = currentChannelList.get(currentPosition);
            msChannelCode = channel.msChannelCode;

        } else {
            if (h == null || h.code.isEmpty()) {
                msChannelCode = currentChannelCode;
            } else {
                msChannelCode = h.code;
            }
        }

        return msChannelCode;
    }

    /**
     * Shows the shared loading view, with its title hidden and scaled 1.25 on tablets. When the
     * channel's page is found, its mask and thumbnail are shown too.
     */
    public void showLoadingChannel(String channelCode) {

        if (playerLiveView != null) {

            View v = playerLiveView.findViewById(R.id.playerLoadingChannel);
            String title = ShareData
                    .resource().getString("dialog_loading_title");

            ((TextView) v.findViewById(R.id.textTitle)).setText(title);

            Utils.setFont(v.findViewById(R.id.textTitle),
                    ShareData.getFontBold(), 20, 20);
            v.findViewById(R.id.textTitle).setVisibility(View.GONE);

            if (Utils.isTablet()) {
                v.setScaleX(1.25f);
                v.setScaleY(1.25f);
            }

            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            if (mViewFlipper != null) {
                String code = channelCode;
                View player = mViewFlipper.findViewWithTag(channelCode);
                if (player != null) {
                    player.findViewById(R.id.maskPlayerLoading).setVisibility(View.VISIBLE);
                    UpdateChannelSS(code, player);

                }
            }
        }
    }

    /**
     * Refreshes both neighbours' thumbnails. An index outside the list throws and is only logged,
     * which is how the list edges are handled.
     */
    public void UpdateChannelNearSS(int position) {
        try {
            ChannelData c = currentChannelList.get(position - 1);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ChannelData c = currentChannelList.get(position + 1);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative position means the current one.
     */
    public void UpdateChannelSS(int position) {
        int i;
        if (position < 0) {
            i = currentPosition;
        } else {
            i = position;
        }
        try {
            ChannelData c = currentChannelList.get(i);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads a preview image into the loading mask of the page for code, using v or a lookup by
     * tag. With thumbnails enabled and some history, a live stream uses the channel's large or
     * small thumbnail. Otherwise a page other than the current one uses its channel thumbnail, and
     * the current page uses the program or library art. With thumbnails off or no history, the
     * image is cleared.
     */
    public void UpdateChannelSS(String code, View v) {
        try {
            //set channel image to imageview
            String url = "";
            boolean live = false;
            View player = v;
            if (player == null) {
                player = mViewFlipper.findViewWithTag(code);
            }
            if (player != null) {

                if (ShareData.getSetting().channel_thumbnail_enable && hasPlayHistory()) {
                    StreamHistory h = getLastPlayHistory();
                    if (h != null) {
                        boolean catchup = false;
                        boolean library = false;
                        if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {

                            ChannelData channel;
                            if (Utils.isFTAChannel(code)) {
                                channel = ShareData.getChannelListFTA().getChannelByCode(code);
                            } else {
                                channel = ShareData.getChannelListWCP().getChannelByCode(code);
                            }
                            if (channel != null) {
                                live = true;
                                url = channel.mjChannelInfo.getString("thumbnail_large_url");
                                if (url.isEmpty()) {
                                    url = channel.mjChannelInfo.getString("thumbnail_url");
                                }
                            }
                        } else {
                            ChannelData currChannel;
                            ChannelData channel;
                            if (Utils.isFTAChannel(code)) {
                                currChannel = ShareData.getChannelListFTA().getChannelByIndex(currentPosition);
                                channel = ShareData.getChannelListFTA().getChannelByCode(code);
                            } else {
                                currChannel = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                                channel = ShareData.getChannelListWCP().getChannelByCode(code);
                            }
                            if (channel != currChannel) {
                                if (channel != null) {
                                    catchup = true;
                                    url = channel.mjChannelInfo.getString("thumbnail_large_url");
                                    if (url.isEmpty()) {
                                        url = channel.mjChannelInfo.getString("thumbnail_url");
                                    }
                                } else if (h.prog_data != null) {
                                    url = h.prog_data.info.getString("image");
                                } else if (h.library_program != null) {
                                    String prog_class = h.library_program.getString("class");
                                    if (prog_class.equalsIgnoreCase(LibraryData.class_movie)) {
                                        library = true;
                                        url = Utils.GetLibraryImageUrl(h.library_program, false, true, true);
                                    } else if (prog_class.equalsIgnoreCase(LibraryData.class_tvshow)) {
                                        JSONWrapper info = ShareData.getLibrary().getInfo(LibraryData.class_tvshow, h.library_program.getString("tv_show_code"));
                                        if (info != null) {
                                            library = true;
                                            url = Utils.GetLibraryImageUrl(info, false, true, true);
                                        }

                                    }
                                }
                            } else {
                                if (h.prog_data != null) {
                                    url = h.prog_data.info.getString("image");
                                } else if (h.library_program != null) {
                                    String prog_class = h.library_program.getString("class");
                                    if (prog_class.equalsIgnoreCase(LibraryData.class_movie)) {
                                        library = true;
                                        url = Utils.GetLibraryImageUrl(h.library_program, false, true, true);
                                    } else if (prog_class.equalsIgnoreCase(LibraryData.class_tvshow)) {
                                        JSONWrapper info = ShareData.getLibrary().getInfo(LibraryData.class_tvshow, h.library_program.getString("tv_show_code"));
                                        if (info != null) {
                                            library = true;
                                            url = Utils.GetLibraryImageUrl(info, false, true, true);
                                        }

                                    }
                                }
                            }
                        }
                        if (!url.isEmpty()) {

                            AnywhereImageView ss_image = player.findViewById(R.id.maskPlayerLoading).findViewById(R.id.imageChannelSS);

                            if (ss_image != null) {
                                if (!url.isEmpty()) {
                                    Log.d("UpdateChannelSS", "load img=" + url);
                                    if (live) {
                                        // Scale settings 0, 1 and 2 map to fit-centre, centre-crop
                                        // and fit-XY; any other value keeps the current scale
                                        // type.
                                        switch (ShareData.getSetting().getDisplayScale()) {
                                            case 0:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                break;
                                            case 1:
                                                ss_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                break;
                                            case 2:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                                break;
                                            default:
                                                break;

                                        }
                                    } else if (catchup) {
                                        switch (ShareData.getSetting().getDisplayScale()) {
                                            case 0:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                break;
                                            case 1:
                                                ss_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                break;
                                            case 2:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                                break;
                                            default:
                                                break;

                                        }
                                    } else if (library) {
                                        ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                    ShareData.LoadImage(url, ss_image);

                                }
                            }
                        }

                    }
                } else {
                    AnywhereImageView ss_image = player.findViewById(R.id.maskPlayerLoading).findViewById(R.id.imageChannelSS);
                    ss_image.Clear();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the shared loading view, animated or not, and does nothing if it is already GONE. With
     * hideMask, the page mask is made visible and then fades out over 2.0, and an ad page also
     * sends a view event for its tvc zone.
     */
    public void hideLoadingChannel(String channelCode, boolean ani, boolean hideMask) {
        if (playerLiveView != null) {
            View v = playerLiveView.findViewById(R.id.playerLoadingChannel);

            if (v.getVisibility() != View.GONE) {

                if (ani) {
                    Utils.loadAnimation(v, R.anim.fade_out, View.GONE, 0.5f, null);
                } else {
                    v.setVisibility(View.GONE);
                }
                if (mViewFlipper != null && hideMask) {
                    View player = mViewFlipper.findViewWithTag(channelCode);
                    if (Utils.isAd(channelCode)) {


                        JSONWrapper zone = null;
                        ChannelData channel = Utils.getChannelByCC(currentChannelList, channelCode);
                        if (channel != null && channel.banner != null) {
                            if (channel.zone != null) {
                                zone = channel.banner.getZone(channel.zone.tvc);
                            }
                        }

                        if (zone != null) {
                            adsViewTracker(AdData.getAd(zone));
                        }
                    }
                    if (player != null) {
                        View mask = player.findViewById(R.id.maskPlayerLoading);
                        mask.setVisibility(View.VISIBLE);

                        Utils.loadAnimation(mask, R.anim.fade_out, View.GONE, 2.0f, null);
                    } else {
                        Log.d("hideLoadingChannel", "not found PLAYER code=" + channelCode);
                    }
                }
            }
        }
    }

    /**
     * Shows a full-screen image banner from a phone or tablet URL resource, with a close button,
     * and tapping the banner opens another app through a URI resource. Dismissing it continues
     * startup: the debug log when enabled, then either the verify alert once (its flag cleared and
     * saved) or the startup web popup.
     */
    public void showPopupAlert() {

        String string = getResources().getString(R.string.banner_phone_url);
        String tabletUrl = getResources().getString(R.string.banner_tablet_url);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout frame = new FrameLayout(this);

        ImageView imageView = new ImageView(this);
        Button close = new Button(this);
        close.setBackgroundResource(R.drawable.bt_close3);

        Glide.with(this).load( !Utils.isPhone() ? tabletUrl : string).into(imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Utils.getPixel(33), (int) Utils.getPixel(33));
        layoutParams.gravity = Gravity.RIGHT;
        close.setLayoutParams(layoutParams);

        frame.addView(imageView);
        frame.addView(close);

        // Width and height are the display's longer and shorter sides, so the banner is laid out
        // landscape whatever the current orientation.
        int width = (Utils.getDisplayWidth() > Utils.getDisplayHeight() ? Utils.getDisplayWidth() : Utils.getDisplayHeight());
        int height = (Utils.getDisplayHeight() < Utils.getDisplayWidth() ? Utils.getDisplayHeight() : Utils.getDisplayWidth());

        frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(width, height);

        dialog.setContentView(frame);
        dialog.show();

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openTrueIdTVApp(PlayerActivity.this, getResources().getString(R.string.trueidtv_uri));
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ShareData.getAppSetting() != null) {
                    if (enableDebug || ShareData.getAppSetting().isShowStreamingURL()) {
                        Log.showDebug();
                        Log.clearDebug();
                    }
                    if (ShareData.getSetting().isCheckVerify()) {
                        showVerifyAlert();
                        ShareData.getSetting().setCheckVerify(false);
                        ShareData.getSetting().save();
                    } else {
                        openStartupPopup(false);
                    }
                }
            }
        });

    }

	/**
	 * Only for users who need to register and have no privilege. The texts come from the
	 * privilege.popup01 config, and the popup is skipped if either object is missing. OK opens the
	 * privilege list; closing with showVerifyNotice set shows the second notice.
	 */
	public void showVerifyAlert() {
		if(ShareData.getUserInfo().isUserNeedRegister() && !ShareData.getUserInfo().isUserHasPrivilege()){
			//Alert the dialog
			JSONWrapper privilege =  ShareData.getGeneric().getJsonBase().getObject("privilege");
			if (privilege==null) return;
			JSONWrapper popup01 = privilege.getObject("popup01");
			if (popup01==null) return;
				
			String lang = ShareData.getSetting().getGeneralLanguage();
			String title = popup01.getString("text1.text", lang);
			String text = popup01.getString("text2.text", lang);
			String buttonOK = popup01.getString("button.ok.text", lang);
			String buttonCancel = popup01.getString("button.cancel.text", lang);
			final Dialog dialog ;
			if(Utils.isPhone())
				dialog = Utils.showPopupWith(R.layout.popup_claim_privilege01, this, title, text, buttonOK, 
					new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = false;
							dialog.dismiss();
							openPrivilegePopup();
						}}, 
						
						buttonCancel, 
						new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = true;
							dialog.dismiss();
						}}, 
						new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(showVerifyNotice)
									showVerifyNotice2();
							}
						});
			else
				dialog = Utils.showPopupWith(R.layout.popup_claim_privilege01_tablet, this, title, text, buttonOK, 
					new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = false;
							dialog.dismiss();
							openPrivilegePopup();
						}}, 
						
						buttonCancel, 
						new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = true;
							dialog.dismiss();
						}}, 
						new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(showVerifyNotice)
									showVerifyNotice2();
							}
						});
			View view = dialog.findViewById(R.id.buttonClosePopup);
			if(view!=null)
			view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			Utils.setFont(dialog.findViewById(R.id.textTitle), ShareData.getFontBold(), 28, 36);
			Utils.setFont(dialog.findViewById(R.id.textContent), ShareData.getFontLight(), 24, 32);
			Utils.setFont(dialog.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24, 28);
			Utils.setFont(dialog.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 24, 28);
			
			((TextView)dialog.findViewById(R.id.textContent)).setText(text);
			// Fixed popup size per device class.
			int w,h;
			if(Utils.isPhone()){
				w = (int)Utils.getPixel(460);
				h =(int) Utils.getPixel(280);
			}
			else{
				w = (int)Utils.getPixel(720);
				h =(int) Utils.getPixel(480);
			}
			dialog.getWindow().setLayout(w, h);
		}		
	}
	
	/**
	 * Lists privilege claim rows from privilege.popup02. Each configured row gets its texts, a
	 * claim button and a row tap that both go to onClickClaimItem, and a help button when it has
	 * an info URL. Rows with no config are hidden.
	 */
	public  void openPrivilegePopup(){
		JSONWrapper privilege =  ShareData.getGeneric().getJsonBase().getObject("privilege");
		if(privilege==null)return;
		JSONWrapper popup = privilege.getObject("popup02");
		if(popup ==null)return;
		String lang =ShareData.getSetting().getGeneralLanguage();
		String text ="";
		String title = popup.getString("title.text", lang);
		final Dialog dialog;
		if(Utils.isPhone())
			dialog = Utils.showPopupWith(R.layout.popup_claim_privilege02, this, title, text, "", 
				null, 
				"", 
				null, 
				new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface arg0) {
						}
				});
		else
			dialog = Utils.showPopupWith(R.layout.popup_claim_privilege02_tablet, this, title, text, "", 
					null, 
					"", 
					null, 
					new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {						
								
							}
					});
		View view = dialog.findViewById(R.id.buttonClosePopup);
		if(view!=null)
		view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		Utils.setFont(dialog.findViewById(R.id.textTitle), ShareData.getFontBold(), 28, 36);
		Utils.setFont(dialog.findViewById(R.id.textContent), ShareData.getFontLight(), 24, 32);
		Utils.setFont(dialog.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24, 28);
		Utils.setFont(dialog.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 24, 28);
		
		((TextView)dialog.findViewById(R.id.textContent)).setText(text);
		String[] rowName = {"TVS","TMH", "TMH4G", "TOL"};
		int[] rowId = {R.id.rowTVS, R.id.rowTMH4G,R.id.rowTMH, R.id.rowTOL};
		for(int i = 0 ; i< rowName.length ; ++i){
			JSONWrapper rowInfo = popup.getObject(rowName[i]);
			View rowView = dialog.findViewById(rowId[i]);
			if(rowInfo==null){
				rowView.setVisibility(View.GONE);
			}else{
				Utils.setFont(rowView.findViewById(R.id.buttonClaim), ShareData.getFontBold(), 24, 28);
				Utils.setFont(rowView.findViewById(R.id.textItemTitle), ShareData.getFontBold(), 20, 24);
				Utils.setFont(rowView.findViewById(R.id.textItemDescription), ShareData.getFontLight(), 18, 22);
				((TextView)rowView.findViewById(R.id.textItemTitle)).setText(rowInfo.getString("text1.text",lang));
				((TextView)rowView.findViewById(R.id.textItemDescription)).setText(rowInfo.getString("text2.text",lang));
				rowView.findViewById(R.id.buttonClaim).setTag(rowName[i]);
				rowView.findViewById(R.id.buttonClaim).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickClaimItem(v, dialog);
						
					}
				});
				rowView.setTag(rowName[i]);
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickClaimItem(v, dialog);
					}
				});
				if(rowView.findViewById(R.id.buttonHelp)!=null){
				boolean showInfo = !rowInfo.getString("content.info.url").isEmpty();
				if(!showInfo){
					rowView.findViewById(R.id.buttonHelp).setVisibility(View.GONE);
					rowView.findViewById(R.id.buttonHelp).setOnClickListener(null);
				}else{
					rowView.findViewById(R.id.buttonHelp).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.buttonHelp).setTag(rowName[i]);
					rowView.findViewById(R.id.buttonHelp).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onClickClaimHelp(v, dialog);
						}
					});
				}
				}
				
			}
			
		}
		int w,h;
		
		if(Utils.isPhone()){
			w = (int) Utils.getPixel(460);
			// The height wraps its content; only the width is fixed.
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			w = (int) Utils.getPixel(720);
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		dialog.getWindow().setLayout(w, h);
		 
	}
	/**
	 * Acts on the tapped row's tag. TVS keeps the popup set to reopen and opens verification. The
	 * others build a web URL from the row's content.web.url with token, language and bu parameters
	 * and open it in a web view. The web view's URL hook watches the configured close and reload
	 * URLs and sends configured prefixes to the browser, and every way out requests fresh user
	 * info.
	 */
	public void onClickClaimItem(View v,final Dialog dialog){
		try {
			final String tag = (String)v.getTag();
			if(tag !=null){
				String url ="";
				String title="";
				if(tag.equalsIgnoreCase("TVS")){
					reopenPrivilegePopup = true;
					dialog.dismiss();
					openVerify();
				}else if(tag.equalsIgnoreCase("TMH")){
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url = Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TMH").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tmh"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(tag.equalsIgnoreCase("TOL")){
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url =Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TOL").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tol"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(tag.equalsIgnoreCase("TMH4G")){
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url = Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TMH4G").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tmh"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// TVS and unknown tags leave url empty and stop here.
				if(url.isEmpty())return;
				WebViewView ww =  openWebView(false, true, true , url, "", title, R.layout.web_view_with_backbutton);
				ww.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor(){
					@Override
					public void handleShouldOverrideUrlLoading(WebView view,
							String url) {
						String success_url ="";
						String fail_url="";
						String close_url="";
						String close_reload_url ="";
						JSONWrapperArray open_browser_url = null ;
						try{	
							JSONWrapper web = ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("web");
							fail_url = web.getString("close.url");
							success_url = web.getString("close.reload.info.url");
							close_url = web.getString("close.url");
							close_reload_url = web.getString("close.reload.info.url");
							open_browser_url = web.getArray("content.browser.url");
						}catch(Exception e){e.printStackTrace();}
						boolean closeWW= false ;
						boolean reloadInfo = false;
						boolean openExternalBrowser = false;
						boolean stopLoading = false;
						// A URL starting with a configured browser prefix opens externally and
						// stops loading, skipping the close checks.
						if(open_browser_url!=null)
						for(int i =0 ; i < open_browser_url.length() ; ++i){
							if(url.startsWith(open_browser_url.getString(i))){
								openExternalBrowser = true;
								closeWW = false;
								reloadInfo = false;
								stopLoading = true;
								break;
							}
						}
						// Reaching a close or reload URL refreshes user info, closes the web view
						// and keeps the popup closed.
						if(!openExternalBrowser){
						// Determine the response Url.
						if 
						(  (success_url.equalsIgnoreCase(url))
						||(close_url.equalsIgnoreCase(url))
						||(close_reload_url.equalsIgnoreCase(url)) ){
							reloadInfo = true;
							through_ott = true;
							closeWW = true;
							reopenPrivilegePopup = false;
						}else 
						if (fail_url.equalsIgnoreCase(url)){
							reopenPrivilegePopup = false;
							closeWW = true;
						}
						}
						if(reloadInfo){
							// Notice dialog then request info.
							Utils.showDialog(ShareData.getCurrentActivity(), "", "", 0);
							anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						}
						if(closeWW){
							if(webView.isOpening())
								webView.hide();
						}
						if(openExternalBrowser)
								Utils.openBrowserIntent(url, true);
						if(stopLoading)
							view.stopLoading();
						
						
					}	
				});
				ww.findViewById(R.id.bt_close_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.showDialog(ShareData.getCurrentActivity(), "", "", 0);
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						through_ott = true;
						reopenPrivilegePopup = false;
						if(webView.isOpening())
							webView.hide();
					}
				});
				
				// Back keeps reopenPrivilegePopup true, so onViewGone brings the list back.
				ww.findViewById(R.id.bt_back_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
					}
				});
				
				ww.findViewById(R.id.btnBackContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
					}
				});
				// Whenever the web view goes away, the popup may reopen, user info is requested,
				// and the flag is cleared.
				ww.setEventHandle(new HandleEventView() {
					
					@Override
					public void onViewGone() {
						if(reopenPrivilegePopup)
							openPrivilegePopup();
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						through_ott = true;
						reopenPrivilegePopup = false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the row's info URL in a web view, where Back returns to the privilege list. Unknown
	 * tags and missing URLs do nothing.
	 */
	public void onClickClaimHelp(View v,final Dialog dialog){
		String tag =(String)v.getTag();
		if(tag !=null){
			String link="";
			try{
			JSONWrapper privilege = ShareData.getGeneric().getJsonBase().getObject("privilege");
			
			if(tag.equalsIgnoreCase("TVS")){
					link = privilege.getObject("popup02").getObject("TVS").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TMH")){
					link = privilege.getObject("popup02").getObject("TMH").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TOL")){
					link = privilege.getObject("popup02").getObject("TOL").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TMH4G")){
					link = privilege.getObject("popup02").getObject("TMH4G").getString("content.info.url");
				}
			}catch(Exception e){e.printStackTrace();}
			if(link.isEmpty())return;
				reopenPrivilegePopup = false;
				dialog.dismiss();
				WebViewView ww =  openWebView(false, true, true , link, "", "", R.layout.web_view_with_backbutton);
				ww.findViewById(R.id.bt_back_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
						
					}
				});
				
				ww.findViewById(R.id.btnBackContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
						
					}
				});
				ww.setEventHandle(new HandleEventView() {
					
					@Override
					public void onViewGone() {
						if(reopenPrivilegePopup)
							openPrivilegePopup();
					}
				});
			}
		}
	
	/*
	 * Phone and tablet both use this method
	 * */
	public void showVerifyNotice2(){
		
		// Dismissing the notice continues to the startup popup.
		String lang =  ShareData.getSetting().getGeneralLanguage();
		final String text = ShareData.getGeneric().getString("text.warning.popup.getfree", lang);
		Utils.showPopupWith(R.layout.popup_no_outlet, this, "", text,
				ShareData.resource().getString("msg_alert_verify_button_cancel"),
				new Utils.OnClickPopupItemListener(){
					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}},
				"",
				null,
				new  DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface arg0) {
						openStartupPopup(false);
					}});
				
		
	}
	
	public void showVerify(){

		Utils.showPopup(this, "", ShareData.resource().getString("msg_user_has_outlet"),
				ShareData.resource().getString("msg_popup_already_subscribe_button_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, "", null, null);


	}


	/**
	 * Confirming finishes the activity and exits the process.
	 */
	public void showQuit(){

		Utils.showPopup(this, "", ShareData.resource().getString("msg_exit_Program"),
				ShareData.resource().getString("msg_exit_Program_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						PlayerActivity.this.finish();
						System.exit(0);

					}
				}, 
				ShareData.resource().getString("msg_exit_Program_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}, null);

	}

	/**
	 * Inflates a channel list and shows its panel. The selection then toggles: it becomes
	 * CHANNEL_LIST when another menu was selected, and NONE otherwise. It returns early when the
	 * list is missing or already open.
	 */
	public void openChannelList(){
		if(ShareData.getChannelListWCP()==null)return;
		if(channelListView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ChannelListView v ;
		if(Utils.isPhone()){
			v = (ChannelListView) inflater.inflate(R.layout.channel_list, null);
		}else
		{
			v = (ChannelListView) inflater.inflate(R.layout.channel_list_tablet, null);
		}

		v.InitialView();
		channelListView.addSubView(v);

		updateViewBySelected(MENU_SELECT.CHANNEL_LIST);
		if(mCurMenu != MENU_SELECT.CHANNEL_LIST){
			StreamHistory h = getHistory(
					StreamHistory.STREAM_TYPE.LIVE_STREAMING);
			UpdateMenuSelect(MENU_SELECT.CHANNEL_LIST);
			// Highlights the newest live channel's world and code.
			v.show(h.world, h.code);
		}else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}


	}

	/**
	 * Works like openChannelList, for the guide. Opening it starts the clock that releases the
	 * schedule after 30 minutes.
	 */
	public void openTVG(){
		if(ShareData.getChannelListWCP()==null)return;
		if(tvGuideView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final TVGuideView v;
		if(Utils.isPhone()){
			v= (TVGuideView) inflater.inflate(R.layout.tv_guide, null);
		}else{
			v = (TVGuideView) inflater.inflate(R.layout.tv_guide_tablet, null);
		}

		// If the container is not a child of the root, it is put back at index 2 and the schedule
		// is cleared.
		if(tvGuideView.getParent() !=viewGroups ){
			viewGroups.addView(tvGuideView, 2);
			v.ClearSchedule();
		}

		v.InitialView();
		tvGuideView.addSubView(v);

		updateViewBySelected(MENU_SELECT.TV_GUIDE);
		if(mCurMenu != MENU_SELECT.TV_GUIDE){
			mClearShceduleTime = Utils.nowOnDeviceMilliSecond();
			UpdateMenuSelect(MENU_SELECT.TV_GUIDE);
		}else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}


	}
	
	
	
	public void openSetting(){
		if(settingView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		SettingView v = (SettingView) inflater.inflate(R.layout.setting, null);
		settingView.addSubView(v);

		updateViewBySelected(MENU_SELECT.SETTING);
		if(mCurMenu != MENU_SELECT.SETTING){			
			UpdateMenuSelect(MENU_SELECT.SETTING);
		}
		else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}

	}

	/**
	 * When a store URL exists (from the config or the built-in home resource), the store opens in
	 * the browser with the shelf code as "code", and an open library is closed. Only when neither
	 * URL exists is the in-app store panel used, after purchase retries are checked.
	 */
	public void openStore(String main_shelve) {
		String storeUrl = ShareData.getGeneric().getString("web.store.url");
		if (storeUrl.length() == 0) 
			storeUrl = ShareData.resource().getString("anywhere_home"); 		
		if (storeUrl.length()>0) {				
			ShareData.anywhereAnalytic.sendEvent("/store", "open", null, GoogleTracking.VALUE);
			stopVideoOnPause = true;
			Utils.openBrowserIntent(storeUrl+"?"+Utils.makeParam("code", main_shelve)	, false);
			if (libraryView.isOpening()) {
				openLibraryOnResume = false;
				libraryView.hide();
				updateViewBySelected(MENU_SELECT.NONE);
			}
		} else {
			if (storeView.isOpening() == false) {
				checkRetryAll();
				StoreView v =(StoreView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.storeview, null);
				v.InitialView();
				v.setStartShelvesCode(main_shelve);
				storeView.addSubView(v);
				updateViewBySelected(MENU_SELECT.STORE);	
				if (mCurMenu != MENU_SELECT.STORE)
					UpdateMenuSelect(MENU_SELECT.STORE);
				else
					UpdateMenuSelect(MENU_SELECT.NONE);	
			}	
		}
	}
	
	/**
	 * goto_class, when set, is saved as the last library world before the lineup is built.
	 * openLibraryOnResume allows a library that is already open to be rebuilt.
	 */
	public void openLibrary(String goto_class) {
		if (libraryView.isOpening() == false || openLibraryOnResume) {
			LibraryProgramLineup v =(LibraryProgramLineup)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_ondemand, null);
			if (goto_class.isEmpty() == false) {
				ShareData.getSetting().setLibraryWorldcodeLastTime(goto_class);	
			}
			v.InitialView();
			libraryView.addSubView(v);
			updateViewBySelected(MENU_SELECT.LIBRARY);	
			if (mCurMenu != MENU_SELECT.LIBRARY)
				UpdateMenuSelect(MENU_SELECT.LIBRARY);
			else
				UpdateMenuSelect(MENU_SELECT.NONE);			
		}
	}
	
	public void openRedeem() {
		if (redeemView.isOpening() == false) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RedeemView v;
			if (Utils.isTablet())
				v = (RedeemView)inflater.inflate(R.layout.redeem_view_tablet, null);
			else
				v = (RedeemView)inflater.inflate(R.layout.redeem_view, null);
			v.InitialView();
			redeemView.addSubView(v);
			redeemView.show();
		}	
	}
	
	/**
	 * Copies the typed code to redeemvalue_code, which redeem replies prefer, and requests
	 * packages of that price.
	 */
	public void openRedeemValue(int price) {
		if (redeemValueView.isOpening() == false) {
			ShareData.getSetting().redeemvalue_code = ShareData.getSetting().redeem_code;
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			RedeemValueView v;
			if (Utils.isTablet())
				v = (RedeemValueView)inflater.inflate(R.layout.redeem_value_view_tablet, null);
			else
				v = (RedeemValueView)inflater.inflate(R.layout.redeem_value_view, null);
			v.price = price;
			v.InitialView();
			redeemValueView.addSubView(v);
			redeemValueView.show();
			requestPackageByValue(price);
		}	
	}	
	
	/**
	 * The package info reply fills this view and closes the busy dialog.
	 */
	public void openRedeemPackage(String package_code) {
		if (redeemPackageView.isOpening() == false) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RedeemPackageView v;
			if (Utils.isTablet())
				v = (RedeemPackageView)inflater.inflate(R.layout.redeem_package_view_tablet, null);
			else
				v = (RedeemPackageView)inflater.inflate(R.layout.redeem_package_view, null);	
			v.InitialView();
			redeemPackageView.addSubView(v);
			redeemPackageView.show();
			requestPackageInfo(package_code);
		}		
	}	
	
	/**
	 * Picks the result popup by what the package grants. Products: dismissing refreshes user info.
	 * Programs: OK opens the library at the first program's class, and dismissing closes the
	 * redeem panels. Neither: a single OK. The package name, in bold, replaces "()" in the
	 * configured text.
	 */
	public void openRedeemResult(String package_code) {	
		JSONWrapper pack = ShareData.getPackage().getPackageInfo(package_code);
		boolean products = pack.isNull("products") == false;
		boolean programs = pack.isNull("programs") == false;
		programs = programs && pack.getArray("programs").length() > 0;
		String lang = ShareData.getSetting().getGeneralLanguage();
		String title = ShareData.resource().getString("redeem_result_title", lang);
		String text;
		String ok = "";
		String cancel = "";
		final String redeem_library_class;
		Utils.OnClickPopupItemListener onOk = null;
		Utils.OnClickPopupItemListener onCancel = null;
		DialogInterface.OnDismissListener onDismis = null;
				
		if (products) {			
			text = ShareData.getGeneric().getString("text.redeem.result.product.text", lang); 
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();	
			onCancel = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();									
				}
			};			
			onDismis = new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());	
				}
			};
		} else if (programs) {
			redeem_library_class = pack.getArray("programs").getObject(0).getString("class");			
			text = ShareData.getGeneric().getString("text.redeem.result.program.text", lang);
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();	
			ok = " ";
			cancel = " ";
			onOk = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();	
					openLibrary(redeem_library_class);					
				}
			};			
			onCancel = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();	
				}
			};	
			onDismis = new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (redeemPackageView.isOpening()) redeemPackageView.hide();
					if (redeemValueView.isOpening()) redeemValueView.hide();
					if (redeemView.isOpening()) redeemView.hide();
				}
			};
		} else {			
			text = ShareData.getGeneric().getString("text.redeem.result.program.text", lang);
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();
			ok = ShareData.resource().getString("redeem_products_button_ok", lang);
			onOk = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();								
				}
			};	
		}	
		Utils.showPopupWith(R.layout.popup_redeem_result, this, title, text, ok, onOk, cancel, onCancel, onDismis);
	}	
	
	/**
	 * Works only while search is enabled; it marks the feature as seen and hides the menu.
	 */
	public void openSearch() {
		if (ShareData.getSetting().search_enable) {
			if (searchView.isOpening() == false) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				SearchView v;				
				if (Utils.isTablet())
					v = (SearchView)inflater.inflate(R.layout.search_view_tablet, null);
				else
					v = (SearchView)inflater.inflate(R.layout.search_view, null);
				v.InitialView();
				searchView.addSubView(v);
				searchView.show();
				hideMenu(null);
				
				if (ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_SEARCH)) {
					ShareData.getAppSetting().save();
				}
			}	
		}
	}		
	
	/**
	 * Users who need registration go to VerifyActivity with playback left running, and onResume
	 * then shows the startup popup. Everyone else gets a notice.
	 */
	public void openVerify() {	
		boolean willVerify = ShareData.getUserInfo().isUserNeedRegister();	
		if (willVerify) {
			stopVideoOnPause = false;
			trackingGoTo("/users/verifysmc");
			openVerifyActivity = true;
			Utils.goNextScreen(VerifyActivity.class, true);
		} else {			
			showVerify();
		}
	}
	
	/**
	 * Uses the same capture rule as openProgramLineup.
	 */
	public void openLibraryDetail(String world, JSONWrapper progInfo, ArrayList<JSONWrapper> progList, boolean capture) {
		if (libraryDetailView.isOpening() == false) {	
			capture = capture & ShareData.getSetting().getBlurEffect();
			Utils.captureScreen(viewGroups, capture);			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LibraryProgramDetail v;
			if (Utils.isPhone()) {			
				v = (LibraryProgramDetail)inflater.inflate(R.layout.library_detail, null);
			} else {	
				v = (LibraryProgramDetail)inflater.inflate(R.layout.library_detail_tablet, null);
			}
			v.InitialView();	
			v.UpdateProgramData(world,progInfo, progList);	
			v.UpdateView();
			libraryDetailView.addSubView(v);
			libraryDetailView.show();
		}	
	}		
	
	/**
	 * The library time request's reply leads to a package info request for this package.
	 */
	public void openShelvePackage(String package_code) {
		if (shelveDetailView.isOpening() == false) {	
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ShelvePackageDetail v;
			if (Utils.isPhone()) {			
				v = (ShelvePackageDetail)inflater.inflate(R.layout.shelve_detail, null);
			} else {	
				v = (ShelvePackageDetail)inflater.inflate(R.layout.shelve_detail_tablet, null);
			}	
			v.InitialView();	
			v.currentPackageCode = package_code;
			shelveDetailView.addSubView(v);
			shelveDetailView.show();	
			requestLibraryTime();			
		}			
	}	

	/**
	 * The payment is set before and after InitialView, and the view opens on page 5.
	 */
	public void openPurchasePackage(String package_code, String payment) {
		if (purchaseView.isOpening() == false) {					
			PackagePurchasingView v =(PackagePurchasingView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.package_purchasing, null);
			v.SetPayment(payment);
			v.InitialView();
			purchaseView.addSubView(v);
			purchaseView.show();
			v.SetPayment(payment);
			v.UpdateProgramInfo(ShareData.getPackage().getPackageInfo(package_code));	
			v.gotoPage(5);			
		}		
	}	
	
	/**
	 * Posts the package and payment details as form data to the payment URL in a web view, but
	 * only when the package lists that payment type. The result page is hidden when it loads, and
	 * its text is parsed; then the library time is requested and the web view closed on the UI
	 * thread.
	 */
	public void openBuyCreditCard(String paymentType, final JSONWrapper libraryInfo) {
		String url = AnywhereConnect.getPaymentURL();
		Log.d("openBuyCreditCard", libraryInfo.getBase().toString());
		
		if (libraryInfo.getObject("payments") != null && libraryInfo.getObject("payments").getObject(paymentType) != null) {		
			String user_id = ShareData.getUserInfo().getUserId();
			String source = ShareData.getUserInfo().getExternalSystem();
			String package_code = libraryInfo.getString("package_code");
			String name = libraryInfo.getString("name", ShareData.getSetting().getGeneralLanguage());
			String amount = libraryInfo.getObject("payments").getObject(paymentType).getString("amount");
			String unit = libraryInfo.getObject("payments").getObject(paymentType).getString("unit");
			String type = "mobile";
			String redirect_url = ""; 
			String dev = "false";
			final WebViewView v = (WebViewView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.web_view, null);
			v.InitialView(this);	
			v.setVisibility(View.VISIBLE);
			v.setShowControl(false, false);
			v.loadUrl(
					url, 
					  "user_id="+user_id+"&" +
						"source="+source+"&" + 
						"package_code="+package_code+"&" +
						"name="+name+"&" +
						"channel="+paymentType+"&" + 
						"amount="+amount+"&" +
						"unit="+unit+"&" +
						"type="+type+"&" +
						"redirect_url="+redirect_url+"&" +
						"dev="+dev						
			);
			webView.addSubView(v);						
			webView.show();
			v.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor() {						
				@Override			
				public void handleOnProcessHtml(final String html, String url) {																		
					Log.d("onProcessHtml", url);
					// The result is recognised by the gateway result path appearing in the page
					// URL.
					if (url.contains(TVSString.API_PAYMENT_GATEWAY_RESULT)) {	
						Log.d(TVSString.API_PAYMENT_GATEWAY_RESULT, WebViewView.getPainText(html));							
						JSONWrapper json = JSONWrapper.createWithString(WebViewView.getPainText(html));						
						AnywhereConnect.Result wwResult = anywhereConnect().createResult();
						wwResult.description.addText("en", json.getString("description_en"));
						wwResult.description.addText("th", json.getString("description_th"));						
						wwResult.status = json.getLong("status")==200 ? 200 : -1;							
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								requestLibraryTime();
								webView.hide();
							}
						});
					}						
				}			
				@Override
				public void handleOnPageFinished(WebView view, String url) {
					// Hides the result page so its raw text is not shown.
					if (url.contains(TVSString.API_PAYMENT_GATEWAY_RESULT)) {
						view.setVisibility(View.INVISIBLE);	
					}
				}
			});
		}
	}	
	
	/**
	 * Offers an access-code retry first; otherwise it calls checkRetryCC with no data, which calls
	 * requestTransaction. It returns true only in the access-code case.
	 */
	public boolean checkRetryAll() {
		boolean didRetry;
		if (checkRetryAC()) {
			didRetry = true;
		} else {
			checkRetryCC(null);
			didRetry = false;
		}
		return didRetry;
	}
	
	public boolean checkRetryAC() {
		boolean didRetry = false;
		final PurchaseLog.PurchaseData purchase = ShareData.getPurchase().getFirstPurchase();
		if (purchase != null) {
			retryBuyPackageAC(purchase);		
			didRetry = true;
		} 
		return didRetry;
	}	
	
	/**
	 * With json, any listed transaction triggers a retry offer.
	 */
	public boolean checkRetryCC(JSONWrapper json) {
		boolean didRetry = false;
		if (json == null) {
			requestTransaction();
		} else {
			final JSONWrapperArray transactions = json.getArray("transactions");					
			if (transactions != null && transactions.length() > 0) {							
				retryBuyPackageCC(transactions);
				didRetry = true;
			}	
		}
		return didRetry;
	}	
	
	/**
	 * On confirmation, the stored purchase is sent again and counted in retryPurchaseCount.
	 */
	public void retryBuyPackageAC(final PurchaseLog.PurchaseData purchase) {
		String msg = ShareData.resource().getString("label_purchase_retry");
		Utils.showDialog(this, "", msg, 2, 0, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				buyPackageAC(purchase.package_code, purchase.ref_code);
				retryPurchaseCount++;
				Utils.showDialog(PlayerActivity.this, "", "Purchasing...", 0);
			}
		});		
	}	
	
	/**
	 * Sends every listed transaction again and counts each one; three transactions raise the count
	 * by 3, so the success dialog waits for the third reply.
	 */
	public void retryBuyPackageCC(final JSONWrapperArray transactions) {
		String msg = ShareData.resource().getString("label_purchase_retry");
		Utils.showDialog(this, "", msg, 2, 0, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				for (int i = 0; i < transactions.length(); i++) {
					JSONWrapper json = transactions.getObject(i);
					buyPackageCC(json.getString("package_code"), json.getString("payment_ref"), json.getString("price") , json.getString("payload"));
					retryPurchaseCount++;
				}	
				Utils.showDialog(PlayerActivity.this, "", "Purchasing...", 0);
			}
		});		
	}	
	
	public void hideDialog() {
		Utils.hideDialog();
	}	
	
	/**
	 * Saves the old stream's position before appending; an ad code makes the entry an AD entry.
	 */
	public StreamHistory addPlayHistory(String code, String world) {	
		addPlayedProgram();
		StreamHistory h = new StreamHistory(code, world);
		
		if (Utils.isAd(code)) h.streamingMode = StreamHistory.STREAM_TYPE.AD_STREAMING;
		playHistory.add(h);
		return h;
	}
	
	public StreamHistory addPlayHistory(String library_item_id) {	
		addPlayedProgram();
		StreamHistory h = new StreamHistory(library_item_id);
		playHistory.add(h);
		return h;
	}	
	
	public StreamHistory addPlayHistory(String channel, String title_id, String episode_id, long start_time, long end_time) {
		addPlayedProgram();		
		StreamHistory h = new StreamHistory(channel, title_id, episode_id, start_time, end_time);
		playHistory.add(h);	
		return h;
	}	
	
	public StreamHistory getLastPlayHistory() {
		return playHistory.size() > 0 ? playHistory.get(playHistory.size()-1) : null;
	}
	
	/**
	 * Newest entry of the given type, or null.
	 */
	public StreamHistory getPlayHistory(StreamHistory.STREAM_TYPE type) {
		StreamHistory history = null;
		for (int i = playHistory.size()-1; i >= 0; i--) {
			if (playHistory.get(i).streamingMode == type) {
				history = playHistory.get(i);
				break;
			}
		}
		return history;
	}	
	
	public boolean hasPlayHistory() {
		return playHistory.size() > 0;
	}	
	
	/**
	 * Never returns null. A missing live entry is built from the saved last channel and world, and
	 * any other type gets an empty entry.
	 */
	public StreamHistory getHistory(StreamHistory.STREAM_TYPE type) {
		StreamHistory h = getPlayHistory(type);
		if (h == null) { // history not found
			if (type == StreamHistory.STREAM_TYPE.LIVE_STREAMING)
				h = new StreamHistory(ShareData.getSetting().getChannelLastTime(), ShareData.getSetting().getChannelWorldcodeLastTime());
			else
				h = new StreamHistory();			
		}
		return h;
	}	
	
	/**
	 * Moves the thumb up by volume times its travel (150 minus the thumb width, in pixels); with
	 * 120 pixels of travel, volume 0.5 gives a 60-pixel bottom margin.
	 */
	public void UpdateVolumeSeek(float volume) {
		int scroll = (int)(Utils.getPixel(150)-Utils.getPixel(volumeThumbWidth));
		
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) volumeController.findViewById(R.id.seekVolumeThumb).getLayoutParams();	
    	layout.bottomMargin = (int)(scroll*volume);
		
    	volumeController.requestLayout();		
	}
	 
	/**
	 * Picks the icon from the volume: 0 uses the mute icon, and above 0 the step is min(2,
	 * 3×volume) truncated, so 0.2 gives step 0, 0.5 step 1 and 0.8 step 2. The pressed variants
	 * show while the slider is open.
	 */
	public void UpdateVolumeButton(View v) {	
		if (v != null) {
			int resId = 0;
			if (Utils.getVolume() <= 0) 
				resId = showVolumeControl ? R.drawable.btn_vol_0_press : R.drawable.bt_volume0;
			else {
				int step = (int)Math.min(2, 3*Utils.getVolume());
				switch(step) {					
					case 0 : resId = showVolumeControl ? R.drawable.btn_vol_1_press : R.drawable.bt_volume1; break;
					case 1 : resId = showVolumeControl ? R.drawable.btn_vol_2_press : R.drawable.bt_volume2; break;
					case 2 : resId = showVolumeControl ? R.drawable.btn_vol_3_press : R.drawable.bt_volume3; break;
				}
			}
			
			if (resId > 0) {
				v.setBackgroundResource(resId);
			}
		}
	}
	
	/**
	 * Places the thumb at progress/1000 of the usable width (width minus thumb width) and moves
	 * the bubble with it; progress 500, width 400 and a thumb of 40 give a left margin of 180.
	 */
	public void UpdateTimeSeek(View controller, int progress, int width) {
		
		View thumb = controller.findViewById(R.id.progressTimeThumb);
		int left = (int)((progress/1000f)*(width-thumb.getWidth()));
		int old_left = ((RelativeLayout.LayoutParams)thumb.getLayoutParams()).leftMargin;
		int change_left = left - old_left;
		((RelativeLayout.LayoutParams)thumb.getLayoutParams()).leftMargin = left;
		thumb.invalidate();
		thumb.requestLayout();
		
		if (mVideo!=null) {
			UpdateSeekBubble(thumb, change_left, progress/1000.0f, mVideo.getDuration());
		}
	}

    /**
     * A null controller means the bar for the last entry. The pause icon shows while playing or
     * when ready and not paused, and the play icon when not ready or paused; with no player, the
     * pause icon shows.
     */
    public void UpdatePlayControl(View controller) {
        StreamHistory h;
        View v;
        Drawable d;
        try {
            if (controller == null && (h = getLastPlayHistory()) != null) {
                controller = GetController(h.streamingMode);
            }
            if (this.mVideo != null && controller != null) {
                boolean isPlaying = this.mVideo.isPlaying();
                boolean isReady = this.mVideo.isReady();
                boolean isPause = this.mVideo.isPause();
                if (isPlaying) {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_pause);
                } else if (!isReady || isPause) {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_play2);
                } else {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_pause);
                }
                if (v != null && d != null) {
                    v.setBackgroundDrawable(d);
                }
            } else if (controller != null) {
                View btnPlay = controller.findViewById(R.id.btnPlayPause);
                if (btnPlay != null) {
                    btnPlay.setBackgroundResource(R.drawable.bt_player_pause);
                }
            }
            if (controller != null) {
                controller.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True on phones and tablets.
     */
    public boolean needHideMenu() {
        return Utils.isPhone() || Utils.isTablet();
    }

    /**
     * Makes sure contentZone is requested. A channel with no banner store gets a new store and a
     * request, and a store lacking the zone gets a request; otherwise nothing happens. Returns
     * whether a request was sent, and a null channel returns false.
     */
    public boolean loadAdBanner(ChannelList.ChannelData channel, String contentZone) {
        if (channel == null || channel.banner != null) {
            if (channel != null && !channel.banner.hasZone(contentZone)) {
                Log.d("loadAdBanner", "no zone channel=" + channel);
                requestZoneBanner(contentZone, "");
                return true;
            }
            return false;
        }
        Log.d("", "new banner channel=" + channel);
        channel.banner = new ChannelList.AdsBanner();
        requestZoneBanner(contentZone, "");
        return true;
    }

    public boolean isBannerReady(ChannelList.ChannelData channel, String contentZone) {
        return channel != null && channel.banner != null && channel.banner.hasZone(contentZone);
    }

    /**
     * Stores the zone reply only on an ad channel that has a banner store.
     */
    public void UpdateAdZone(ChannelList.ChannelData channel, String contentZone, JSONWrapper data) {
        if (channel != null && channel.zone != null && channel.banner != null) {
            Log.d("UpdateAdZone", "update banner channel=" + channel);
            channel.banner.addZone(contentZone, data);
        }
    }

    /**
     * Runs when playback ends, and also from ClosePlayer for ads. It clears the saved position if
     * playback reached the end and refreshes the play icon. After a swipe that did not come from
     * the channel list, it moves to the next channel, staying on the last one at the end of the
     * list, so position 9 in a 10-channel list stays at 9. Returns whether it moved, and both
     * flags are cleared either way.
     */
    public boolean onVideoComplete() {
        Log.d("onVideoComplete", "swipeDirection=" + this.swipeDirection + ", playFromChannelList=" + this.playFromChannelList);
        removePlayedProgram();
        boolean tune = false;
        UpdatePlayControl(null);
        if (this.swipeDirection != 0 && !this.playFromChannelList) {
            // Clamp the next position to the bounds of the channel list
            int nextPos = Math.max(0, Math.min(this.currentPosition + 1, this.currentChannelList.size() - 1));
            ChannelList.ChannelData c = this.currentChannelList.get(nextPos);
            gotoPlayerProgram(c.msChannelCode, c.msChannelWorld, false);
            this.swipeDirection = 0;
            tune = true;
        }
        this.swipeDirection = 0;
        this.playFromChannelList = false;
        return tune;
    }

    /**
     * Stops and detaches the old player, then builds an Exo player in the player container with
     * the user, scale, subtitle and streaming settings, unless the native player is forced.
     * Returns null when no player could be built, and TunePlayer then gives up.
     */
    public TVSPlayer createMediaplayer(String playerName) {
        boolean force_nxp = ShareData.getSetting().force_nxp;
        if (this.mVideo != null && this.mVideo.getParent() != null) {
            this.mVideo.stop();
            this.mVideo.removeFromParent();
        }
        this.mVideo = null;
        TVSPlayer p = null;
        if (0 == 0 && !ShareData.getSetting().isForceNativePlayer()) {
            try {
                if (ShareData.getSetting().canUseEXOPlayer()) {
                    this.mVideoExo = new Exo2Builder(getBaseContext()).setEventHandler(null).setViewContainer((ViewGroup) this.playerLiveView.findViewById(R.id.anywherePlayerContainer)).setUser(ShareData.getUserInfo().getUserId(), ShareData.getSetting().getAnywhereToken()).setVideoScale(ShareData.getSetting().getDisplayScale()).setSubtitle(ShareData.getSetting().getSubtitleVisible(), "th").setStreamingConfig(ShareData.getSetting().getAudioLanguage(), ShareData.getSetting().getBitrateWifi(), ShareData.getSetting().getBitrate3G()).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            p = this.mVideoExo;
        }
        try {
            this.mVideo = p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Retunes the last history entry.
     */
    public void onPlayerIntializeComplete() {
        TuneHistory();
    }

    public void requestRedeemAccessCode(String code) {
        anywhereConnect().redeemAccessCode(code);
    }

    public void requestPurchaseAccessCode(String access_code, String package_code) {
        anywhereConnect().purchaseAccessCode(access_code, package_code);
    }

    /**
     * Checks the redeem lock and the code length (1 to 64 characters) and clears the stored codes.
     * Without an OTT subscriber it creates one first, keeping the code for the authorised-list
     * reply to resume; otherwise it verifies the code directly.
     */
    public void redeemByCode(String code) {
        if (!ShareData.getSetting().isCanRedeem()) {
            Utils.showDialog(this, "", ShareData.getGeneric().getString("text.redeem.lock.text", ShareData.getSetting().getGeneralLanguage()), 2);
            return;
        }
        boolean fail = false;
        if (code.length() < 1 || code.length() > 64) {
            Utils.showDialog(this, "", ShareData.getGeneric().getString("text.redeem.wrong.text", ShareData.getSetting().getGeneralLanguage()), 2);
            fail = true;
        }
        ShareData.getSetting().redeem_code = "";
        ShareData.getSetting().redeemvalue_code = "";
        if (!fail) {
            if (!ShareData.getUserInfo().hasOTT() && !this.through_ott) {
                ShareData.getSetting().redeem_ott_register = true;
                ShareData.getSetting().redeem_code = code;
                requestCreateOTT();
                Utils.showDialog(this, "", "", 0);
                return;
            }
            if (!Utils.isShowDialog()) {
                Utils.showDialog(this, "", "", 0);
            }
            ShareData.getSetting().redeem_code = code;
            requestVerifyRedeemCode(code);
        }
    }

    /**
     * Slides the panel back in; target visibility 0 is VISIBLE, while 8, used by the store
     * methods, is GONE.
     */
    public boolean restoreSettingView(float duration) {
        if (this.settingView.isOpening()) {
            Utils.loadAnimation(this.settingView, R.anim.push_left_in, 0, duration, null);
            return true;
        }
        return false;
    }

    /**
     * Slides the redeem panel out to GONE when it is open.
     */
    public boolean storeRedeemView(float duration) {
        if (!this.redeemView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemView, R.anim.push_left_out, 8, duration, null);
        return true;
    }

    public boolean restoreRedeemView(float duration) {
        if (!this.redeemView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemView, R.anim.push_left_in, 0, duration, null);
        return true;
    }

    public boolean storeRedeemValueView(float duration) {
        if (!this.redeemValueView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemValueView, R.anim.push_left_out, 8, duration, null);
        return true;
    }

    public boolean restoreRedeemValueView(float duration) {
        if (!this.redeemValueView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemValueView, R.anim.push_left_in, 0, duration, null);
        return true;
    }

    /**
     * Pushes newScreen onto the analytics stack and sends a view for known screens. Filter screens
     * substitute the channel filter, reporting my_package as "my". Unknown names are pushed
     * without a view.
     */
    public void trackingGoTo(String newScreen, String... param) {
        this.screenStack.add(newScreen);
        if (newScreen.equalsIgnoreCase("/play/live")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/tvshow")) {
            ShareData.anywhereAnalytic.sendView("/library/tvshow");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/movie")) {
            ShareData.anywhereAnalytic.sendView("/library/movie");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellist?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/channellist?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellistIcon?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/channellistIcon?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/grid?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/list")) {
            ShareData.anywhereAnalytic.sendView("/epg/list");
            return;
        }
        if (newScreen.equalsIgnoreCase("/program/info/%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/program/info/%@", param[0]));
            return;
        }
        if (newScreen.equalsIgnoreCase("/setting")) {
            ShareData.anywhereAnalytic.sendView("/setting");
            return;
        }
        if (newScreen.equalsIgnoreCase("/redeem")) {
            ShareData.anywhereAnalytic.sendView("/redeem");
        } else if (newScreen.equalsIgnoreCase("/web/store_register")) {
            ShareData.anywhereAnalytic.sendView("/web/store_register");
        } else if (newScreen.equalsIgnoreCase("/web/term")) {
            ShareData.anywhereAnalytic.sendView("/web/term");
        }
    }

    /**
     * Pops the stack and reports the screen returned to. Most panels go back to live play and
     * redeem goes back to settings. Program info returns to the grid or list it came from, and web
     * views or other activities return to settings or live, depending on the new top.
     */
    public void trackingBackFrom(String newScreen) {
        String prevScreen = "";
        if (this.screenStack.size() > 0) {
            this.screenStack.remove(this.screenStack.size() - 1);
        }
        if (this.screenStack.size() > 0) {
            prevScreen = this.screenStack.get(this.screenStack.size() - 1);
        }
        if (newScreen.equalsIgnoreCase("/library/tvshow")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/movie")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellist?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellistIcon?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/list")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/setting")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/redeem")) {
            ShareData.anywhereAnalytic.sendView("/setting");
            return;
        }
        if (newScreen.equalsIgnoreCase("/program/info/%@")) {
            if (prevScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
                ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/grid?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
                return;
            } else {
                if (prevScreen.equalsIgnoreCase("/epg/list")) {
                    ShareData.anywhereAnalytic.sendView("/epg/list");
                    return;
                }
                return;
            }
        }
        if (newScreen.equalsIgnoreCase("WEB_VIEW")) {
            if (prevScreen.equalsIgnoreCase("/redeem")) {
                ShareData.anywhereAnalytic.sendView("/redeem");
                return;
            } else {
                if (prevScreen.equalsIgnoreCase("/setting")) {
                    ShareData.anywhereAnalytic.sendView("/setting");
                    return;
                }
                return;
            }
        }
        if (newScreen.equalsIgnoreCase("ACTIVITY")) {
            if (prevScreen.equalsIgnoreCase("/setting")) {
                ShareData.anywhereAnalytic.sendView("/setting");
            } else if (prevScreen.equalsIgnoreCase("/play/live")) {
                ShareData.anywhereAnalytic.sendView("/play/live");
            }
        }
    }

    public void updateSubtitleVisible() {
        if (this.mVideo != null) {
            this.mVideo.setSubtitleVisibility(ShareData.getSetting().getSubtitleVisible());
            this.mVideo.setSubtitleLanguage("th-TH");
        }
    }

    /**
     * Keeps hdmi_connected in step with the listener. When HDMI is connected, it optionally saves
     * and stops playback, shows the lock text and returns true; otherwise it returns false.
     */
    public boolean detectHDMI(boolean willStop) {
        if (!HdmiListener.hdmi_connected) {
            if (this.hdmi_connected) {
                this.hdmi_connected = false;
                return false;
            }
            return false;
        }
        if (!this.hdmi_connected) {
            this.hdmi_connected = true;
        }
        if (willStop) {
            addPlayedProgram();
            StopVideo();
        }
        String str = ShareData.getGeneric().getString("text.screen.lock.text", ShareData.getSetting().getGeneralLanguage());
        // A single space keeps the length above 0, so displayMessage still hides the loading view.
        if (str.isEmpty()) {
            str = " ";
        }
        displayMessage(str, false);
        return true;
    }

    public void searchChannel(String keyword) {
        anywhereConnect().searchChannel(keyword);
    }

    /**
     * The search window spans the configured periods around the server's current time, in seconds.
     */
    public void searchTitle(String keyword) {
        String start = String.valueOf(Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.search.before.period.time"));
        String end = String.valueOf(Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.search.after.period.time"));
        anywhereConnect().searchTitle(keyword, start, end);
    }

    public void searchEpisode(String keyword) {
        String start = String.valueOf(Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.search.before.period.time"));
        String end = String.valueOf(Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.search.after.period.time"));
        anywhereConnect().searchEpisode(keyword, start, end);
    }

    /**
     * Acts only on status 200. It closes the redeem package and value panels and records a store
     * transaction for the access code, except in the build where isBDDev() is true. It then shows
     * the result popup for the package, which is empty when no package panel was open.
     */
    public void checkRedeemSuccess(String access_code, int statusCode) {
        if (statusCode == 200) {
            String package_code = "";
            if (this.redeemPackageView.isOpening()) {
                package_code = ((RedeemPackageView) this.redeemPackageView.getSubView()).package_code;
                this.redeemPackageView.hide();
                this.redeemValueView.hide();
            }
            if (!access_code.isEmpty() && !AnywhereConnect.isBDDev()) {
                JSONWrapper ac_info = ShareData.getAccessCode().getPackageInfo(access_code);
                JSONWrapper pack = ShareData.getPackage().getPackageInfo(package_code);
                ShareData.storeAnalytic.sendTransection(ac_info.getString("access_code"), "Android", ac_info.getDouble("price"), 0.0d, 0.0d, "THB", pack.getString("name_en") + ":" + pack.getString("name_th"), pack.getString("package_code"), "item", ac_info.getDouble("price"), 1L);
            }
            openRedeemResult(package_code);
        }
    }

    /**
     * Shows the startup web page when its config version is newer than the saved one, or when
     * forced. "Always close" saves the version so it is not shown again, "close" only hides it,
     * and links open in the browser.
     */
    public void openStartupPopup(boolean forceopen) {
        try {
            int now = ShareData.getSetting().getStartupPopup();
            int curr = ShareData.getGeneric().getJsonBase().getInt("content.startup.popup.version");
            String url = ShareData.getGeneric().getJsonBase().getString("content.startup.popup.url");
            if ((now < curr || forceopen) && !url.isEmpty()) {
                WebViewView v = openWebView(false, true, false, url, "", "", R.layout.web_view_startup);
                Utils.setFont(v.findViewById(R.id.buttonOk), ShareData.getFontLight(), 22, 32);
                Utils.setFont(v.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 22, 32);
                ((Button) v.findViewById(R.id.buttonOk)).setText(ShareData.getGeneric().getJsonBase().getString("content.startup.popup.button.always.close.text", ShareData.getSetting().getGeneralLanguage()));
                ((Button) v.findViewById(R.id.buttonCancel)).setText(ShareData.getGeneric().getJsonBase().getString("content.startup.popup.button.close.text", ShareData.getSetting().getGeneralLanguage()));
                v.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int version = ShareData.getGeneric().getJsonBase().getInt("content.startup.popup.version");
                        ShareData.getSetting().setStartupPopup(version);
                        ShareData.getSetting().save();
                        if (PlayerActivity.this.webView.isOpening()) {
                            PlayerActivity.this.webView.hide();
                        }
                    }
                });
                v.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PlayerActivity.this.webView.isOpening()) {
                            PlayerActivity.this.webView.hide();
                        }
                    }
                });
                v.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor() {
                    @Override
                    public void handleShouldOverrideUrlLoading(WebView view, String linkUrl) {
                        Utils.openBrowserIntent(linkUrl, false);
                        view.stopLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void muteVideo() {
        if (this.mVideo != null) {
            this.mVideo.setVolume(0.0f, 0.0f);
        }
    }

    public void unMuteVideo() {
        if (this.mVideo != null) {
            this.mVideo.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Runs every 60 seconds and on blackout replies. A live channel in blackout stops playing and
     * shows the overlay; otherwise the overlay of currentChannelCode is cleared.
     */
    public void updateBlackout() {
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                if (ShareData.getBlackoutManager().isChannelBlackoutNow(h.code)) {
                    if (this.mVideo != null && this.mVideo.isPlaying()) {
                        StopVideo();
                    }
                    JSONWrapper period = ShareData.getBlackoutManager().getBlackoutPeriod(h.code, Utils.nowOnServerSecond());
                    if (period != null) {
                        showBlackout(h.code, period.getLong("start"), period.getLong("end"));
                    } else {
                        showBlackout(h.code, 0L, 0L);
                    }
                } else {
                    hideBlackout(this.currentChannelCode);
                }
            } else {
                if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                    String liveChannelCode = h.code;
                } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                    String catchupChannelCode = h.channel;
                }
                hideBlackout(this.currentChannelCode);
            }
        }
    }

    /**
     * Shows the blackout overlay on the channel's page, with the end time as HH:mm or the no-date
     * texts when end is 0, then hides the loading view.
     */
    public void showBlackout(String channel_code, long start, long end) {
        View v;
        if (this.playerLiveView != null) {
            View channelView = this.playerLiveView.findViewWithTag(channel_code);
            if (channelView != null && (v = channelView.findViewById(R.id.playerBlackoutOverlay)) != null) {
                v.setVisibility(0);
                Utils.setFont(v.findViewById(R.id.textBlackout1), ShareData.getFontBold(), 24, 32);
                Utils.setFont(v.findViewById(R.id.textBlackout2), ShareData.getFontLight(), 22, 28);
                if (end > 0) {
                    String timeEnd = Utils.unixTimeStampToStringWithFormat("" + end, "HH:mm");
                    ((TextView) v.findViewById(R.id.textBlackout1)).setText(String.format(ShareData.resource().getString("blackout_ln1"), timeEnd));
                    ((TextView) v.findViewById(R.id.textBlackout2)).setText(String.format(ShareData.resource().getString("blackout_ln2"), timeEnd));
                } else {
                    ((TextView) v.findViewById(R.id.textBlackout1)).setText(ShareData.resource().getString("blackout_ln1_nodate"));
                    ((TextView) v.findViewById(R.id.textBlackout2)).setText(ShareData.resource().getString("blackout_ln2_nodate"));
                }
            }
        }
        hideLoadingChannel(channel_code, false, true);
    }

	public void hideBlackout(String channelCode)
	{
		if (playerLiveView != null) {
			View channelView = playerLiveView.findViewWithTag(channelCode);
			if (channelView != null) {
				View v = channelView.findViewById(R.id.playerBlackoutOverlay);
				if (v != null)
					v.setVisibility(View.GONE);
			}
		}
	}
	
	/* shifts every digit by a random number, which is put in front, and appends a checksum digit */
	public String encodeUID(String uid)
	{
		String encodeUID = "";
		
		if (!uid.isEmpty()) {
			int _rand_num1, _rand_num2=0, _uid_num, _enc_dig;
			char _c;
			
			_rand_num1 = (int)(Math.random() * 2147483647);
			// The random shift is reduced to 1..9. For example, uid "123" with shift 4 gives
			// digits 5, 6 and 7 and checksum (5+6+7)%10 = 8, so the result is "45678".
			_rand_num1 = (_rand_num1 % 9) + 1;
			
			for (int i=0; i<uid.length(); i++) {
				_c = uid.charAt(i);
				_uid_num = Character.getNumericValue(_c);
				_enc_dig = (_uid_num + _rand_num1) % 10;

				encodeUID = String.format("%s%d", encodeUID, _enc_dig);
				
				_rand_num2 = (_rand_num2 + _enc_dig) % 10;
			}
			
			encodeUID = _rand_num1+encodeUID+_rand_num2;			
		}
		
		return encodeUID;
	}

	public void updateBanService()
	{
		anywhereConnect().requestBanService();
	}

	/**
	 * Applies the stored ban config. The app version is checked against allow_version and counts
	 * as allowed when that list is absent; a disallowed version stops playback and shows the
	 * update popup. Listed channels are hidden in both lists.
	 */
	public void updateBanConfig()
	{
		JSONWrapperArray channel_display_block = null;
		JSONWrapperArray channel_hidden = null;
		
		appVersionAllowed = true;

		if(ShareData.getBanConfig()!=null)
		{
			JSONWrapper authorization = ShareData.getBanConfig().getObject("authorization");
			if(authorization!=null)
			{
				JSONWrapper android = authorization.getObject("android");
				if(android!=null)
				{
					JSONWrapperArray allow_version = android.getArray("allow_version");
					if(allow_version!=null)
					{
						appVersionAllowed = Utils.VerifyApplicationWith(allow_version);
					}
					channel_hidden = android.getArray("channel_hidden");
					channel_display_block = android.getArray("channel_display_block");		
				}
			}
		}

		if(!appVersionAllowed)
		{
			StopVideo();
			// show popup, require update
			Utils.showUpdatePopup(this, ShareData.getGeneric().getString("app.update.text", ShareData.getSetting().getGeneralLanguage()), ShareData.getGeneric().getString("app.update.android.url"));
		}
		
		if (channel_hidden != null)
		{
			// hide channel
			ShareData.getChannelListWCP().updateBanChannel(channel_hidden);
			ShareData.getChannelListFTA().updateBanChannel(channel_hidden);
		}
	}
	
	/**
	 * Decides from the ban config whether to show the fingerprint (its position as a percentage of
	 * the screen, and its font size), the full-screen watermark, and the ban screen for one
	 * configured user id. It then applies those decisions to the three overlay views. An expired
	 * or invalid config forces the watermark and fingerprint on and the ban screen off.
	 */
	public void updateWaterMarkDisplay()
	{
		Boolean needShowFingerPrint = false;
		float fingerPosX = 0.1f;
		float fingerPosY = 0.1f;
		float fpsize = 10;
		Boolean needShowWatermark = false;
		int waterMarkTextColor = 0x0bffffff;
		int waterMarkBGColor = 0xffffff;
		Boolean needShowBanUser = false;
		String banText = "";
		int banTextColor = 0xffffffff;
		int banBgColor = 0xDDFF0000;
		
		if(ShareData.getBanConfig()!=null)
		{
			JSONWrapper authorization = ShareData.getBanConfig().getObject("authorization");
			if(authorization!=null)
			{
				JSONWrapper piracy_display = authorization.getObject("piracy_display");
				if(piracy_display!=null)
				{
					JSONWrapper fingerprint = piracy_display.getObject("fingerprint");
					if(fingerprint!=null)
					{
						needShowFingerPrint = !(fingerprint.getString("show").equalsIgnoreCase("0"));

						// Positions are percentages: pos_x 25 on a 1080-wide display puts the
						// fingerprint at x = 270.
						int x = Integer.parseInt(fingerprint.getString("pos_x"));
						int y = Integer.parseInt(fingerprint.getString("pos_y"));
						fpsize = fingerprint.getInt("font_size");
						fingerPosX = x/100.0f;
						fingerPosY = y/100.0f;
					}
					
					JSONWrapper watermark = piracy_display.getObject("watermark");
					if(watermark!=null)
					{
						needShowWatermark = !(watermark.getString("show").equalsIgnoreCase("0"));
					}
					
					JSONWrapper ban_screen = piracy_display.getObject("ban_screen");
					if(ban_screen!=null)
					{
						boolean showBanUser = !(ban_screen.getString("show").equalsIgnoreCase("0"));
						String banUID = ban_screen.getString("test_user_id_real");
						needShowBanUser = showBanUser && ShareData.getUserInfo()!=null && ShareData.getUserInfo().getUserId().equalsIgnoreCase(banUID);
						if(needShowBanUser)
						{
							int fontColor = Integer.parseInt(ban_screen.getString("font_color"), 16);
							int fontAlpha = (int)(Float.parseFloat(ban_screen.getString("font_alpha"))*255);
							int bgColor = Integer.parseInt(ban_screen.getString("background_color"), 16);
							int bgAlpha = (int)(Float.parseFloat(ban_screen.getString("background_alpha"))*255);
							
							// Colours are hex RGB with a 0..1 alpha scaled to 255 in the top byte;
							// FF0000 with alpha 0.5 gives 0x7FFF0000.
							banTextColor = (fontAlpha<<24) | (fontColor);
							banBgColor = (bgAlpha<<24) | (bgColor);
							String ln1 = ban_screen.getString("text_line_1");
							String ln2 = ban_screen.getString("text_line_2");
							String ln3 = ban_screen.getString("text_line_3");
							banText = ln1;
							if(!ln2.isEmpty())
								banText+="\n"+ln2;
							if(!ln3.isEmpty())
								banText+="\n"+ln3;
						}
					}
						
				}
			}
		}
		
		//allow worst, when can not read config
		if(ShareData.isBanConfigExpire() || !ShareData.isBanConfigValid())
		{
			// The forced watermark text uses alpha 0x80.
			needShowWatermark = true;
			waterMarkTextColor = 0x80ffffff;
			waterMarkBGColor = 0x0ffffff;
			needShowBanUser = false;
			needShowFingerPrint = true;
		}
		
		if(ShareData.getUserInfo()!=null && !currentWaterMarkUID.equalsIgnoreCase(ShareData.getUserInfo().getUserId()))
		{
			currentWaterMarkUID = ShareData.getUserInfo().getUserId();
			currentEncodedUID = encodeUID(currentWaterMarkUID);
		}
		
		/* log the attached displays */
		if (Build.VERSION.SDK_INT >= 17) {
			try {
				DisplayManager dm = (DisplayManager) this.getApplication().getSystemService(Context.DISPLAY_SERVICE);
				Display[] displayList = dm.getDisplays();
				for (int index=0; index < displayList.length; index++) {
					Log.d("display", displayList[index].getName());
				}			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (playerLiveView != null) {
			setPlayerConfigScreen();
			final View wmv = playerConfigView[0];
			final View buv = playerConfigView[1];
			final View fpv = playerConfigView[2];
			
			if (fpv != null) {
				float x = fingerPosX * Utils.getDisplayWidth();
				float y = fingerPosY * Utils.getDisplayHeight();
				
				if (needShowFingerPrint) {
					fpv.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fpv.getLayoutParams();
					lp.leftMargin = (int)x;
					lp.topMargin = (int)y;
					
					fpv.setLayoutParams(lp);
					
					// The font size is twice the configured size, with a line size 1.8 times that,
					// and the text ends with a dot.
					Utils.setFont(fpv, ShareData.getFontLight(), (int) (fpsize * 2), (int) (fpsize * 2 * 1.8) );
					((TextView)fpv).setText(currentEncodedUID+".");
				} else {
					fpv.setVisibility(View.GONE);
				}
			}
			
			if(wmv!=null)
			{
				if(needShowWatermark)
				{
					wmv.setVisibility(View.VISIBLE);
					((TextView)wmv).setText(currentEncodedUID + ".");
					((TextView)wmv).setTextColor(waterMarkTextColor);
					((TextView)wmv).setBackgroundColor(waterMarkBGColor);
				}
				else
					wmv.setVisibility(View.GONE);
			}
		

			if(buv!=null)
			{
				if(needShowBanUser)
				{
					buv.setVisibility(View.VISIBLE);
					((TextView)buv).setText(banText);
					((TextView)buv).setTextColor(banTextColor);
					((TextView)buv).setBackgroundColor(banBgColor);
				}
				else
					buv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Creates the three overlay views once, on top of playerLiveView, disabled and GONE. The
	 * watermark and ban views fill the screen, and the fingerprint wraps its text.
	 */
	public void setPlayerConfigScreen()
	{
		if (playerLiveView != null) {
			if (playerConfigView[0] == null) {
				final TextView wmv = new TextView(this);
				playerLiveView.addView(wmv, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				wmv.setEnabled(false);
				wmv.setGravity(Gravity.CENTER);
				wmv.setBackgroundColor(0x0);
				Utils.setFont(wmv, ShareData.getFontBold(), 180, 300);
				wmv.setTextColor(0xffffffff);
				wmv.setVisibility(View.GONE);
				
				playerConfigView[0] = wmv;
			}
			
			if (playerConfigView[1] == null) {
				final TextView buv = new TextView(this);
				playerLiveView.addView(buv, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				buv.setEnabled(false);
				buv.setGravity(Gravity.CENTER);
				buv.setBackgroundColor(0x0);
				Utils.setFont(buv, ShareData.getFontBold(), 40, 60);
				buv.setTextColor(0xffffffff);
				buv.setVisibility(View.GONE);
				
				playerConfigView[1] = buv;
			}
			
			if (playerConfigView[2] == null) {
				final TextView fpv = new TextView(this);
				playerLiveView.addView(fpv, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				fpv.setEnabled(false);
				fpv.setGravity(Gravity.CENTER);
				fpv.setBackgroundColor(0x0);
				Utils.setFont(fpv, ShareData.getFontBold(), 18, 32);
				fpv.setTextColor(0xffffffff);
				fpv.setVisibility(View.GONE);
				
				playerConfigView[2] = fpv;
			}
		}
	}
	
	/**
	 * Supplies one fragment per channel in currentChannelList, and each fragment fills its page
	 * through initialPlayer.
	 */
	public class PlayerProgramAdapter extends FragmentStatePagerAdapter {
		
		public PlayerProgramAdapter(FragmentManager fm)	{
			super(fm);			
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new PlayerProgramFragment();
			Bundle args = new Bundle();
			
			args.putInt("position", position);			
			fragment.setArguments(args);
			
			return fragment;
		}

		/**
		 * Dropping a non-FTA swipe ad page resets its ad and its swipe zone, so the banner is
		 * requested again next time. A player view inside the container is then destroyed.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				if (!Utils.isFTAChannel(currentChannelCode)) {
					ChannelList.ChannelData channel = currentChannelList.get(position);			
					if (channel != null && Utils.isAd(channel.msChannelCode) && 
							!Utils.isFTAChannel(channel.msChannelCode)) {
						ShareData.getChannelListWCP().resetAdByZone(channel.msChannelCode, ChannelList.AD_SWIPE);
						if (channel.banner != null) {
							String[] token = channel.msChannelCode.split("_");
							channel.banner.removeZone(ChannelList.AD_SWIPE + "_" + token[1]);						
						}
					}
				}
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			
			View v = container.findViewById(R.id.videoMain);
			if (v != null && v instanceof TVSPlayer) {
				((TVSPlayer) v).destroy();
		    }
	   
			super.destroyItem(container, position, object);
		}
		
		/**
		 * Returns 0 while the list is null.
		 */
		@Override
		public int getCount() {
			int size = 0;
			
			try {
				size = currentChannelList.size();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
			
			return size;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
	
	/**
	 * Static, as the system requires in order to recreate fragments; the page position comes from
	 * its arguments.
	 */
	public static class PlayerProgramFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = createPlayerView(inflater);
			
			if (v != null && getActivity() instanceof PlayerActivity) {
				((PlayerActivity) getActivity()).initialPlayer(v,
					getArguments().getInt("position"));
			}
			
			return v;
		}
	}	
	
	/**
	 * Housekeeping run once a second on the UI thread, only while the activity is active. It
	 * watches HDMI, clears overlays and updates progress while playing, hides the menu after 8
	 * seconds, refreshes the channel lists every 60 seconds, fires the play and goto deadlines,
	 * and runs the schedule, heartbeat, blackout and ban timers.
	 */
	class MenuBarTask extends TimerTask {
		public MenuBarTask() {

		}
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					if (activity_active) {
						//once HDMI was connected, tune back when it is disconnected
						if(hdmi_connected)
						{
							// When HDMI goes away, the last entry is tuned again.
							if(!detectHDMI(false))
							{
								TuneHistory();
							}
						}

						if (mVideo != null) {
							if(mVideo.isPlaying())
							{
								/* force hide overlay */
								hidePlayerOverlay();
								UpdateVideoProgress();
								
								// Stops playback if HDMI is connected while a video is playing.
								detectHDMI(true);
							} else {
								mVideoLoadingTime = Utils.nowOnDeviceMilliSecond();
							}
						} else {
							mVideoLoadingTime = Utils.nowOnDeviceMilliSecond();
						}
						
						if(mMenuTime>0)
						{
							// Shown at time T, the menu hides at the first tick with 8 whole
							// seconds elapsed; a paused or loading video keeps it up.
							int seconds = (int)((Utils.nowOnDeviceMilliSecond()-mMenuTime)/1000);
							//keep the menu on while the video is not playing
							if(mVideo!=null && mVideo.isPlaying()==false)
								seconds = 0;
							
							if(seconds>=8)
							{
								//menu time out
								hideMenu(controllerView);								
								UpdateMenuSelect(MENU_SELECT.NONE);
								mMenuTime = 0;
							}
						}
						
						if (mMenuShowingTime > 0 && Utils.nowOnDeviceMilliSecond() - mMenuShowingTime >= 100) {
							mMenuShowingTime = 0;
						}
						int seconds = (int)((Utils.nowOnDeviceMilliSecond()-mRequestChannelListTime)/1000);
						if (seconds >= 60 && mFirstInital==false) {
							mRequestChannelListTime = Utils.nowOnDeviceMilliSecond();
							anywhereConnect().updateChannelWithCurrentProgram();
							anywhereConnect().updateChannelWithFTA();
						}
						
						long delay;
						
						//PlayVideo notification
						if (mPlayVideoTime > 0) {	//PlayVideo is requested
							// A queued channel takes precedence over autoPlayPosition, and both
							// paths clear the deadline. If neither exists, the deadline stays
							// armed and is checked again on each tick.
							delay = Utils.nowOnDeviceMilliSecond() - mPlayVideoTime;
							if (delay >= mDelayPlayMS) {
								PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
								
								if (queue != null) {
									playerControl.clearChannelQueue();
									autoPlayPosition = -1;
									mPlayVideoTime = 0;
									gotoPlayerProgram(queue.channel_code, queue.channel_world, playFromChannelList);
								}
								else {
									if (autoPlayPosition >= 0) {
										startPlayer(autoPlayPosition, currentWorld);
										autoPlayPosition = -1;
										mPlayVideoTime = 0;
									}
								}
							}
						}
						
						//delayed move of the pager to the requested channel
						if (mGotoPlayerTime > 0) {
							delay = Utils.nowOnDeviceMilliSecond() - mGotoPlayerTime;
							
							// The pager must be able to scroll, which needs pages, before the move
							// happens; until then the goto stays pending.
							if (delay >= mDelayGotoPosition && (mViewFlipper.canScrollHorizontally(1) || mViewFlipper.canScrollHorizontally(-1))) {
								mViewFlipper.setCurrentItem((int)mGotoPosition, true);
								
								mGotoPosition = -1;
								mGotoPlayerTime = 0;
							}
						}
						
						if (mClearShceduleTime > 0)
						{
							int seconds_clear = (int)((Utils.nowOnDeviceMilliSecond() - mClearShceduleTime)/1000);
							
							// The schedule is released only while the guide is not the selected
							// menu.
							if (seconds_clear >= 1800 && mCurMenu != MENU_SELECT.TV_GUIDE) {	// >= 30 minutes
								//free the schedule in memory
								mClearShceduleTime = 0;
								
								TVGuideView tvGuide = (TVGuideView) tvGuideView.getSubView();
								if (tvGuide != null)
									tvGuide.ClearSchedule();							
							}
						}
						
						if (mHeartBeatTime > 0) {
							int minutes = (int)((Utils.nowOnDeviceMilliSecond() - mHeartBeatTime)/1000) / 60;
							
							if (minutes > 20) {	// > 20 minutes
								mHeartBeatTime = Utils.nowOnDeviceMilliSecond();
								ShareData.anywhereAnalytic.sendEvent("/heartbeat", "ping", null, GoogleTracking.VALUE);
							}
						}
						
						if (mBlackoutUpdateTime > 0)
						{
							int seconds_blackoutupdate = (int)((Utils.nowOnDeviceMilliSecond() - mBlackoutUpdateTime)/1000);
							
							if (seconds_blackoutupdate > 60) {	// > 60 seconds
								mBlackoutUpdateTime = Utils.nowOnDeviceMilliSecond();
								updateBlackout();
							}
						}
						
						if (mBanServiceUpdateTime > 0)
						{
							int seconds_banupdate = (int)((Utils.nowOnDeviceMilliSecond() - mBanServiceUpdateTime)/1000);
							if (seconds_banupdate > 60) {	// > 60 seconds
								
								mBanServiceUpdateTime = Utils.nowOnDeviceMilliSecond();
								updateBanService();
								
								updateBanConfig();
								updateWaterMarkDisplay(); 
							}
						}
					}
				}
			});				
		}			
	}
}
