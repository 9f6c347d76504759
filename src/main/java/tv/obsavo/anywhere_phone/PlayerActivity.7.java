package tv.obsavo.anywhere_phone;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereViewPager;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.player.StreamPlaylist;
import tv.obsavo.tvsstreaming.setting.BitrateLogSetting;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
	// --------------- UI ------------------
	ViewPager mViewFlipper = null;
    TVSPlayer mVideo = null;
    RelativeLayout playerLiveView = null; 

	/**
	 * -1 means no page is current yet, so every page initialised before the first startPlayer
	 * shows its left panel.
	 */
	int currentPosition = -1;
	boolean fastScrollMode = false;
	String currentChannelCode = "";
	private ArrayList<ChannelList.ChannelData> currentChannelList = null;

	public void PlayLive(JSONWrapper playlist) {
		String url = playlist.getString("http_url");
		String drm = playlist.getString("drm");
		if (!url.isEmpty()) {
			// Every ".php?" gets the playlist path inserted. For example, "live.php?id=5" becomes
			// "live.php/playlist.m3u8?id=5". The rewritten url is used for both tuning and the
			// bitrate request.
			url = url.replace(".php?", ".php/playlist.m3u8?");
			// Only live playback records view history and starts it fresh. Catchup and ads switch
			// recording off.
			ShareData.allowViewHistory = true;
			ShareData.ClearViewHistory();

			if (mViewFlipper != null)
				((AnywhereViewPager) mViewFlipper).setPagingEnabled(true);

			TunePlayer(url, drm, true, playlist);

			// The master host URL is filled in asynchronously once the playlist has loaded, so it
			// is not set when this method returns.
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

	public void PlayAd(JSONWrapper playlist) {
		String url = playlist.getStringWithRetina("img");
		if (!url.isEmpty()) {
			ShareData.allowViewHistory = false;

			if (mViewFlipper != null)
				((AnywhereViewPager) mViewFlipper).setPagingEnabled(true);

			TunePlayer(url, "", false, playlist);
		}
	}
	
	public void addPlayedProgram() {
		if (mVideo == null) return;
		
		// Non-short-circuit OR, so all three state queries are made. True if the player is in any
		// of those states.
		boolean has_seek = mVideo.isPlaying() | mVideo.isPrepare() | mVideo.isPause();
		int position = mVideo.getCurrentPosition();
		
		StreamHistory h = this.getLastPlayHistory();
		if (h != null) {
			// Resume position is stored only for a started player past 0. Library items are keyed
			// by item id, catchup items by the programme tag.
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
	
	public void removePlayedProgram() {
		if (mVideo == null) return;
		
		StreamHistory h = this.getLastPlayHistory();
		int pos = mVideo.getCurrentPosition();
		long dur = mVideo.getDuration();
		// The entry is dropped when playback never got past 0 or sits within 1000 of the duration.
		// For example, with dur 600000, pos 599500 clears it. If the duration is 0, any pos from
		// -1000 up qualifies, so the entry is always removed.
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
	
    public void StopVideo() {
    	// Local copy so the null check and the calls below use one instance.
    	TVSPlayer video = mVideo;
    	if (video != null) {
    		video.pause();
        	video.stop();

        	showLoadingChannel(getCurrentChannelCode());
        	hideMessage();
		}    	
    }

	public void setEllipsizeText(View v, String text) {
		TextView tv = (TextView)v;
		TextPaint tP = tv.getPaint();
		// Shortened with a trailing ellipsis to 220 converted by Utils.getPixel. Text that fits is
		// kept whole.
		CharSequence strText = TextUtils.ellipsize(text, tP, Utils.getPixel(220), TextUtils.TruncateAt.END);
		tv.setText(strText.toString());
	}
	
    public void initialPlayer(View view, int position) {
    	ChannelList.ChannelData channel = null;
    	if (currentChannelList != null) {
    		// When the list is non-null, position must be a valid index, or get throws.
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
    	// The right panel uses smaller ad text sizes than the left.
    	Utils.setFont(v.findViewById(R.id.textAdTitle), ShareData.getFontLight(), 14, 18);		
    	Utils.setFont(v.findViewById(R.id.textAdDescription), ShareData.getFontLight(), 16, 20);		
    	Utils.setFont(v.findViewById(R.id.textSwipeStore), ShareData.getFontLight(), 18, 26);	
    	
    	Utils.setFont(view.findViewById(R.id.textDisplayMessage), ShareData.getFontBold(), 36, 42);
    	
	    // Set detail information...
    	if (channel != null) {
    		String lang = ShareData.getSetting().getGeneralLanguage();

    		// The FTA check uses the activity's currentChannelCode, not this page's channel. FTA
    		// pages show the short name and blank every other field and the ad block.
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
		    	// Fallback to an empty object so the getString calls below still have an object to
		    	// read.
		    	if (present == null) present = JSONWrapper.createWithString("{}");

		    	String sStart = Utils.unixTimeStampToStringWithFormat(String.valueOf(present.getString("start_time")), "HH:mm");
		    	String sEnd = Utils.unixTimeStampToStringWithFormat(String.valueOf(present.getString("end_time")), "HH:mm");

		    	// Ad zone channels show the swipe banner in place of programme info and skip
		    	// UpdateChannelSS.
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
			    	
			    	// Right panel texts are ellipsized to fit 220. The left panel sets the same
			    	// texts unshortened.
			    	v = view.findViewById(R.id.playerProgramInfoRight);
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

	    	// Info panel rule: fast scroll hides everything. A page before the current one shows
	    	// only the right panel. A page after it shows only the left panel. The current page
	    	// fades both panels out and drops the loading mask.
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
	    	
		// The field's current value is installed. Assigning toggleMenuListener later does not
		// reach pages already initialised.
		view.setOnClickListener(toggleMenuListener);
    }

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
        
        // Naming is reversed from startPlayer here. "right" holds the previous channel and is
        // captioned with a left arrow on the right panel. "left" holds the next channel, with a
        // right arrow on the left panel.
        if ((position - 1) >= 0) {
        	right = currentChannelList.get(position - 1);
        }
        if ((position + 1) < currentChannelList.size()) {
        	left = currentChannelList.get(position + 1);
        }

        loadAdBanner(channel, channel.zone.swipe);
        // loadAdBanner may not have finished. Until the banner is ready, url stays empty and both
        // ad blocks stay hidden.
        if (isBannerReady(channel, channel.zone.swipe)) {
            JSONWrapper zone = channel.banner.getZone(channel.zone.swipe);    	

            url = zone.getStringWithRetina("img");
            banner_label = zone.getString("banner_label");
        }
		// Base ad size, scaled by device class before conversion with getPixel. Phone: 185x255
		// becomes 138x191 after truncation. Small tablet: unchanged. Others: 277x382.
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
		// These text fields are all empty at this point, so each row here ends up GONE.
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
    
    View.OnClickListener toggleMenuListener = null;
    public void startPlayer(int position, String world) {
    	ChannelList.ChannelData channel = null;
    	ChannelList.ChannelData channelLeft = null;
    	ChannelList.ChannelData channelRight = null;
    	
    	if (currentChannelList != null) {
    		if (currentChannelList.size() > 0) {
    			// A non-empty list needs position in range, or get throws.
    			channel = currentChannelList.get(position);    	
    		}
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
    	// FTA channels and the others have separate readiness flags. If the matching one is not
    	// ready, this call does nothing at all.
    	if (Utils.isFTAChannel(channel_code)) {
    		if (Utils.isChannelFTAReady() == false) ready_ok = false;
    	} else {
    		if (Utils.isChannelWCPReady() == false) ready_ok = false;
    	}
    	
    	if (ready_ok) {
	    	// playerLiveView must be set before this runs. A missing centre page skips tuning but
	    	// still updates the neighbours.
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
		    	// Only retune when the page changed or nothing is playing, so settling on the
		    	// already playing channel does not restart it.
		    	if (position != currentPosition || !playing) {
		    		boolean process_schema = false;
		    		// Scheme launch handling. If the scheme tune already happened, clear the
		    		// request and skip the normal tune once. If it is ready now, mark it done,
		    		// start the library item when asked, and skip the normal tune. Otherwise the
		    		// normal tune runs and the request stays pending.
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
			    				// Channels with an ad zone play their tvc ad instead of a live
			    				// stream.
			    				TuneByAd(channel.msChannelCode, channel.zone.tvc);
			    			}    			    		
			    		}
		    		}
		    	}
	    	} 

	    	// leftView is the previous channel (position - 1), so it shows the right panel,
	    	// matching the rule in initialPlayer. rightView is the next channel and shows the left
	    	// panel.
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

			// Updated only when the channel group is ready, even if the centre page was not found.
			// When not ready, the next call treats the same position as new.
			currentPosition = position;
    	}
    }
}
