package tv.obsavo.anywhere_phone;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.framework.VerticalSeekBar;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.view.WebViewView;
import tv.obsavo.tvsstreaming.TVSPlayer;

/**
 * Hosts the channel pager and three controllers (live, catch-up, library). It wires their buttons
 * and seek bars to one TVSPlayer and reports ad views and clicks.
 */
public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {

	PlayerControl playerControl;
	public AdData ad = new AdData();

	public enum MENU_SELECT {
		NONE, CHANNEL_LIST, TV_GUIDE, VOD, SETTING, STORE, LIBRARY, LIBRARY_DETAIL, SHELVE_DETAIL, REDEEM, REDEEM_PACKAGE, REDEEM_VALUE, SEARCH
	}

	PlayerProgramAdapter mAdapterWCP = null;
	ViewPager mViewFlipper = null;
	TVSPlayer mVideo = null;

	RelativeLayout playerLiveView = null;
	RelativeLayout controllerView = null;
	RelativeLayout closeView = null;
	int lastViewPage = -1;
	int currentPosition = -1;
	int autoPlayPosition = -1;
	int swipeDirection = 0;
	boolean bSwipe = false;
	boolean bSelfTune = false;
	long mMenuTime;
	boolean canClose = false;
	String currentChannelCode = "";
	String currentWorld = "";
	View.OnClickListener toggleChannelLineup = null;
	AnywhereImageLoadingListener onLoadAdBanner = null;
	boolean hdmi_connected = false;

	/**
	 * Uses controllerView and closeView directly, so both must be inflated before this runs.
	 * Volume and seek-bubble setup come last and look up views inside controllerView.
	 */
	public void InitialPlayerContoller() {
		UpdateMenuSelect(PlayerActivity.MENU_SELECT.NONE);
		// Alpha byte 0x00 makes the background fully transparent, whatever the RGB part.
		controllerView.setBackgroundColor(0x00FFFFFF);

		closeView.findViewById(R.id.btnCloseMenuContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until canClose is set, so the menu cannot be dismissed early.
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

		onLoadAdBanner = new AnywhereImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The view tracker fires only if the banner is still visible when its image
				// arrives and the ad controller is ready. A banner hidden during the load is not
				// counted.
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
		// An empty listener makes the container clickable, so taps on it stop here.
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
				View controller = controllerView.findViewById(R.id.controllerCatchupPlayer);
				int padding = 0;
				// getWidth() is 0 before layout, so early progress updates get a zero width.
				int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
				UpdateTimeSeek(controller, progress, width);
				if (fromUser) {
					// Only user drags refresh mMenuTime. Programmatic progress updates do not keep
					// the menu alive.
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
				// The ratio runs 0..1. For example, progress 250 of max 1000 seeks to 0.25.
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

		// Each tab and its container open the same screen. Exceptions are printed so a failed open
		// does not escape the click handler.
		controllerView.findViewById(R.id.tabChannelList).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
					// Only HTTP(S) URLs open the web view and count as an ad click.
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
					// Free-to-air channels get no lineup. Any failure, such as no live history or
					// an unknown code, is caught and printed. A channel without "present" uses an
					// empty title.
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

		// The button starts hidden, but its listener is attached now, so showing it later needs no
		// rewiring.
		controllerView.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.GONE);
		controllerView.findViewById(R.id.buttonShowChannelLineup).setOnClickListener(toggleChannelLineup);

		InitialVolumeController();
		InitialSeekBubble();
	}

	int seekBubbleControllerWidth = 100;
	int seekBubbleControllerHeight = 41;

	/**
	 * Phone and tablet get different bubble sizes: 100x41 and 140x61.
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

	View volumeController = null;
	View seekBubbleContainer = null;

	public void InitialVolumeController() {
		volumeController = controllerView.findViewById(R.id.volumeContainer);
		volumeController.setVisibility(View.GONE);
		volumeController.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false; // return false still consume touch event
			}
		});

		// The empty listener makes the volume panel clickable, so touches on its background do not
		// reach the views beneath.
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
				// Progress maps to a 0..1 volume. For example, 7 of max 10 gives 0.7.
				float volume = (float) progress / seekBar.getMax();

				Utils.setVolume(volume);
				UpdateVolumeSeek(volume);

				StreamHistory h = getLastPlayHistory();
				if (h != null) {
					View controller = GetController(h.streamingMode);
					UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
				}

				// Unlike the time seek bars, every change refreshes mMenuTime, including
				// programmatic ones.
				mMenuTime = Utils.nowOnDeviceMilliSecond();
			}
		});
	}

	public void InitialPlayControl(View controller) {
		controller.findViewById(R.id.btnPlayPause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideo != null) {
					// With no player this does nothing, but the controller is still shown and
					// refreshed.
					if (mVideo.isPlaying()) {
						mVideo.pause();
					} else {
						mVideo.resume();
					}
				}

				StreamHistory h = getLastPlayHistory();
				if (h != null) {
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
					// Steps back 1% of max. For example, with max 1000, progress 500 becomes 490.
					// SeekBar clamps to 0..max, so the ratio is taken from the clamped value.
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
					// (int) truncates, so the step is lost when max is below 100. For example, 20
					// + 0.5 stays 20.
					bar.setProgress((int) (bar.getProgress() + bar.getMax() * 0.01));
					float r = (float) bar.getProgress() / bar.getMax();
					seekPlayer(r);
				}
			}
		});
	}

	public void InitialVolumeButton(View controller) {
		controller.findViewById(R.id.btnOpenVolume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleVolumeController(v);
			}
		});
	}

	private Boolean mFirstInital = true;

	private ArrayList<ChannelList.ChannelData> currentChannelList = null;

	/**
	 * Rebuilds the pager for the queued channel. The channel list is refreshed when the queued
	 * world differs (case-insensitive), or when none exists yet.
	 */
	public void InitialChannelList() {
		mFirstInital = false;
		PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
		hideDialog();
		if (queue != null) {
			boolean bNeedUpdateChannelList = !currentWorld.equalsIgnoreCase(queue.channel_world);
			currentChannelCode = queue.channel_code;
			currentWorld = queue.channel_world;
			if (bNeedUpdateChannelList)
				UpdateChannelList("all");
		}
		if (currentChannelList == null)
			UpdateChannelList("all");
		// A new adapter is made on every call.
		mAdapterWCP = new PlayerProgramAdapter(getSupportFragmentManager());
		mViewFlipper = (ViewPager) playerLiveView.findViewById(R.id.playerViews);
		mViewFlipper.setAdapter(mAdapterWCP);
		mViewFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				boolean res = true;
				// A reselected current page is skipped only while HDMI is connected.
				if (currentPosition == position && hdmi_connected) {
					res = false;
				}
				if (res) {
					// Playback starts only on the page scheduled by onPageScrolled.
					if (autoPlayPosition == position) {
						startPlayerTimer(500);
						UpdateChannelSS(position);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mVideo != null) {
					int x;
					// Moves the video surface with the swipe but keeps 10 px on screen. For
					// example, with a display width of 1080 and an offset of 300, swiping back
					// gives 780 and swiping forward gives -300.
					if (position < currentPosition && positionOffsetPixels != 0) {
						x = Math.min(Utils.getDisplayWidth() - positionOffsetPixels, Utils.getDisplayWidth() - 10);
					} else {
						x = Math.max(-positionOffsetPixels, -Utils.getDisplayWidth() + 10);
					}
					mVideo.setViewPosition(x, 0);
				}
				checkViewSwipeAd(position);
				// A zero offset means the pager has settled on a page.
				if (positionOffsetPixels == 0 && positionOffset == 0) {
					ShareData.getSetting().ad_viewed_swipe = false;
					ShareData.getSetting().need_request_ss = true;
					boolean res = true;
					// Here any HDMI connection blocks the retune, unlike the && test in
					// onPageSelected.
					if (currentPosition == position || hdmi_connected) {
						res = false;
					}
					if (res) {
						if (position != lastViewPage) {
							// Positive means forward. For example, 3 to 5 gives 2. The first
							// settle counts from -1.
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
					// While dragging, the play timer is pushed to 1200 ms and the target reset to
					// the current page, so a partial drag does not retune. need_request_ss limits
					// UpdateChannelNearSS to one call per drag until the next settle sets it back.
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

		if (queue != null) {
			int index = Utils.indexChannelByCC(currentChannelList, queue.channel_code);
			// Jumps without animation to the queued channel.
			mViewFlipper.setCurrentItem(index, false);
		}
	}

	/**
	 * Resets the stored URL host, scheme and parameters. url_params must already exist.
	 */
	public void clearScheme() {
		ShareData.url_host = "";
		ShareData.url_scheme = "";
		ShareData.url_params.clear();
	}

}
