package tv.obsavo.anywhere_phone;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.TimerTask;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.view.TVGuideView;
import tv.obsavo.tvsstreaming.TVSPlayer;


public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
	public enum LOGO_FLAG{NONE,REQUEST_LOGO,RESULT_LOGO,UPDATE_BANNER};
	public enum MENU_SELECT{NONE,CHANNEL_LIST,TV_GUIDE,VOD,SETTING,STORE,LIBRARY,LIBRARY_DETAIL,SHELVE_DETAIL,REDEEM,REDEEM_PACKAGE,REDEEM_VALUE, SEARCH};

	private MENU_SELECT mCurMenu;

	ViewPager mViewFlipper = null;
	long mMenuTime;

	TVSPlayer mVideo = null;
	PlayerControl playerControl;
	RelativeLayout playerLiveView = null;

	RelativeLayout controllerView = null;	
	SuperRelativeContainerView tvGuideView = null;

	int autoPlayPosition = -1;
	boolean appVersionAllowed = true;
	
	String currentChannelCode = "";
	String currentWorld = "";
	
	/* for countdown and periodic task */
	long mRequestChannelListTime;
	long mClearShceduleTime = 0;
	long mHeartBeatTime = 0;
	long mBlackoutUpdateTime = 0;
	long mBanServiceUpdateTime = 0;
	long mMenuShowingTime = 0;
	long mPlayVideoTime = 0;
	long mDelayPlayMS = 0;	
	long mGotoPlayerTime = 0;
	long mDelayGotoPosition = 0;
	long mGotoPosition = -1;
	long mVideoLoadingTime = 0;	
	
	boolean activity_active = false;
	
	boolean playFromChannelList = false;
	boolean hdmi_connected = false;
	
	private Boolean mFirstInital = true;		
	
	/**************** Watermark *************************/
	private ArrayList<ChannelList.ChannelData> currentChannelList = null;	//channels shown in the pager, in order
	
	String currentWaterMarkUID = "";		//UID the watermark currently shows
	String currentEncodedUID = "";

	TextView[] playerConfigView =  { null, null, null };

	/**
	 * Channel pages are tagged with their channel code. Does nothing if the page is not currently
	 * inflated.
	 */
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
			
			// Draws a shift from 1 to 9, never 0, so every digit actually changes and the leading
			// digit is never 0.
			_rand_num1 = (int)(Math.random() * 2147483647);
			_rand_num1 = (_rand_num1 % 9) + 1;
			
			// Example: uid "123" with shift 4 gives digits 5,6,7. The running sum mod 10 goes 5,
			// 1, 8, so the result is "4" + "567" + "8" = "45678". An empty uid returns "".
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

	public void updateBanConfig()
	{
		JSONWrapperArray channel_display_block = null;
		JSONWrapperArray channel_hidden = null;
		
		// Reset first so that a missing config, or a config without allow_version, lets the app
		// run.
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
		
		// Hidden channels are applied to both the WCP and FTA lists.
		if (channel_hidden != null)
		{
			// hide channel
			ShareData.getChannelListWCP().updateBanChannel(channel_hidden);
			ShareData.getChannelListFTA().updateBanChannel(channel_hidden);
		}
	}
	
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

						// pos_x and pos_y are percentages of the display. For example, 25 gives
						// 0.25 of the width in pixels.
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
						// The ban screen shows only for the user whose ID matches
						// test_user_id_real, ignoring case.
						needShowBanUser = showBanUser && ShareData.getUserInfo()!=null && ShareData.getUserInfo().getUserId().equalsIgnoreCase(banUID);
						if(needShowBanUser)
						{
							int fontColor = Integer.parseInt(ban_screen.getString("font_color"), 16);
							int fontAlpha = (int)(Float.parseFloat(ban_screen.getString("font_alpha"))*255);
							int bgColor = Integer.parseInt(ban_screen.getString("background_color"), 16);
							int bgAlpha = (int)(Float.parseFloat(ban_screen.getString("background_alpha"))*255);
							
							// Alpha is a 0.0 to 1.0 fraction scaled into the top byte. For
							// example, "0.5" with "FFFFFF" gives 0x7FFFFFFF.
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
			needShowWatermark = true;
			waterMarkTextColor = 0x80ffffff;
			waterMarkBGColor = 0x0ffffff;
			needShowBanUser = false;
			needShowFingerPrint = true;
		}
		
		// Re-encodes only when the user changes, so the random shift, and thus the shown code,
		// stays the same across periodic refreshes.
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
			// Creates the overlay views on first use. They must exist before being read from
			// playerConfigView below.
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
					
					// The configured font size is doubled, with a line height of 1.8 times that.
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
	 * Creates each overlay once and keeps it. Index 0 is the watermark, 1 the ban screen, 2 the
	 * fingerprint. They are added in this order, so the fingerprint draws above the ban screen,
	 * which draws above the watermark.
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
	
	public class PlayerProgramAdapter extends FragmentStatePagerAdapter {
		
		public PlayerProgramAdapter(FragmentManager fm)	{
			super(fm);			
		}

		/**
		 * Pages carry only their position. The view is built later by PlayerProgramFragment
		 * through initialPlayer.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new PlayerProgramFragment();
			Bundle args = new Bundle();
			
			args.putInt("position", position);			
			fragment.setArguments(args);
			
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Ad zone cleanup is best effort. Errors such as a code without "_" are logged and do
			// not stop page removal.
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
			
			// Releases the player before the page is removed by the superclass.
			View v = container.findViewById(R.id.videoMain);
			if (v != null && v instanceof TVSPlayer) {
				((TVSPlayer) v).destroy();
		    }
	   
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			// Reports 0 pages while the channel list is not set.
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
	 * Static, so the framework can recreate it. It relies on the host being a PlayerActivity to
	 * fill the view.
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
	
	class MenuBarTask extends TimerTask {
		public MenuBarTask() {

		}
		
		@Override
		public void run() {
			// TimerTask runs off the UI thread. All view and player work is posted to the UI
			// thread.
			runOnUiThread(new Runnable() {							
				@Override
				public void run() {
					if (activity_active) {
						//once HDMI was connected, tune back when it is disconnected
						if(hdmi_connected)
						{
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
								
								detectHDMI(true);
							} else {
								// While not playing, this keeps moving forward, so it marks the
								// last moment the video was still loading.
								mVideoLoadingTime = Utils.nowOnDeviceMilliSecond();
							}
						} else {
							mVideoLoadingTime = Utils.nowOnDeviceMilliSecond();
						}
						
						if(mMenuTime>0)
						{
							// The menu hides after 8 seconds, but the count stays at 0 while the
							// video is not playing.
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
						// Refreshes the channel data every 60 seconds, only after the first
						// initialisation.
						if (seconds >= 60 && mFirstInital==false) {
							mRequestChannelListTime = Utils.nowOnDeviceMilliSecond();
							anywhereConnect().updateChannelWithCurrentProgram();
							anywhereConnect().updateChannelWithFTA();
						}
						
						long delay;
						
						//PlayVideo notification
						if (mPlayVideoTime > 0) {	//PlayVideo is requested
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
							
							// Waits until the pager has pages to scroll to before moving.
							if (delay >= mDelayGotoPosition && (mViewFlipper.canScrollHorizontally(1) || mViewFlipper.canScrollHorizontally(-1))) {
								mViewFlipper.setCurrentItem((int)mGotoPosition, true);
								
								mGotoPosition = -1;
								mGotoPlayerTime = 0;
							}
						}
						
						if (mClearShceduleTime > 0)
						{
							int seconds_clear = (int)((Utils.nowOnDeviceMilliSecond() - mClearShceduleTime)/1000);
							
							// The schedule is kept while the TV guide is on screen.
							if (seconds_clear >= 1800 && mCurMenu != MENU_SELECT.TV_GUIDE) {	// >= 30 minutes
								//free the schedule in memory
								mClearShceduleTime = 0;
								
								TVGuideView tvGuide = (TVGuideView) tvGuideView.getSubView();
								if (tvGuide != null)
									tvGuide.ClearSchedule();							
							}
						}
						
						if (mHeartBeatTime > 0) {
							// Whole minutes with "> 20", so the heartbeat fires once 21 minutes
							// have passed.
							int minutes = (int)((Utils.nowOnDeviceMilliSecond() - mHeartBeatTime)/1000) / 60;
							
							if (minutes > 20) {	// > 20 minutes
								mHeartBeatTime = Utils.nowOnDeviceMilliSecond();
								ShareData.anywhereAnalytic.sendEvent("/heartbeat", "ping", null, GoogleTracking.VALUE);
							}
						}
						
						// Each of these timers is disabled while its start time is 0.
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
								
								// The ban config and overlays are re-applied from ShareData on the
								// same tick as the request.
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
