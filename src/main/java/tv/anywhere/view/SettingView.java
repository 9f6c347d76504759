/*
 * Builds and runs the player's settings overlay as a list of rows, one SettingListData per
 * SETTING_LIST_ constant, and each row owns its own inflated view and touch listener.
 * CreateSettingList adds the rows in constant order, so a constant is also that row's list
 * position. UpdateUniqueSettingListData copies values from the shared ShareData settings into a
 * row, and the refresh methods push those values to the row's widgets. A touch writes the new
 * value back to ShareData, saves it, rereads it and redraws the row. Effects that need the player,
 * such as retuning, reloading packages or restarting the activity, are recorded in flags and run
 * when the hide animation finishes, after which the list is torn down and rebuilt on the next
 * show.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.obsavo.util.RootUtils;
import tv.obsavo.anywhere_phone.CustomLoginActivity;
import tv.obsavo.anywhere_phone.LoginActivity;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.QuickGuideActivity;
import tv.obsavo.anywhere_phone.R;

public class SettingView extends SuperRelativeLayout
{
	/**
	 * Rows in position order: position i holds the row whose indexList is i, and every
	 * getSettingList().get(SETTING_LIST_...) lookup relies on this. CreateSettingList rebuilds it
	 * and the hide animation's finish callback clears it.
	 */
	private ArrayList<SettingListData> mSettingDataArrayList;
	/**
	 * Set by InitialList and set to null at the end of hide, so it is only usable from the build
	 * in show until the next hide finishes.
	 */
	private ListView lvMain;

	/**
	 * Position of the version row. The hold-to-unlock timer uses it to relabel the row, and it
	 * equals SETTING_LIST_APPINFO_VERSION because rows are added in constant order.
	 */
	public int	appVersionIndex = SETTING_LIST_APPINFO_VERSION;

	public SettingView(Context context)
	{
		super(context);
	}

	public SettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SettingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	// Setting list
	public static final int SETTING_LIST_ALL = -1;

	// Audio
	public static final int SETTING_LIST_AUDIO_HEAD = 0;
	/**
	 * The audio language row has two toggles; UpdateUniqueSettingListData maps a stored "en" to
	 * the first toggle and any other value to the second.
	 */
	public static final int SETTING_LIST_AUDIO_LANGUAGE = 1;

	// Subtitle
	public static final int SETTING_LIST_SUBTITLE_VISIBLE = 2;

	// Display
	public static final int SETTING_LIST_DISPLAY_HEAD = 3;
	/**
	 * Display rows 4 to 6 act as a radio group: each is ticked when getDisplayScale returns 0, 1
	 * or 2 respectively.
	 */
	public static final int SETTING_LIST_DISPLAY_NORMAL = 4;
	public static final int SETTING_LIST_DISPLAY_ZOOM = 5;
	public static final int SETTING_LIST_DISPLAY_STRETCH = 6;

	// Bitrate
	public static final int SETTING_LIST_BITRATE_HEAD = 7;
	/**
	 * These two rows do not toggle in place. Releasing either opens a picker dialog backed by
	 * BitrateListAdapter.
	 */
	public static final int SETTING_LIST_BITRATE_WIFI = 8;
	public static final int SETTING_LIST_BITRATE_CELLULAR = 9;

	// Channel Display List
	public static final int SETTING_LIST_CHNDISPLAY_HEAD = 10;
	public static final int SETTING_LIST_CHNDISPLAY_ALL = 11;
	public static final int SETTING_LIST_CHNDISPLAY_MY_PACK = 12;

	// General
	public static final int SETTING_LIST_GENERAL_HEAD = 13;
	public static final int SETTING_LIST_GENERAL_LANGUAGE = 14;
	public static final int SETTING_LIST_GENERAL_AUTOPLAY = 15;

	// User
	public static final int SETTING_LIST_USER_HEAD_1 = 16;
	public static final int SETTING_LIST_USER_HEAD_SUB1 = 17;
	public static final int SETTING_LIST_USER_HEAD_SUB2 = 18;
	public static final int SETTING_LIST_USER_HEAD_SUB3 = 19;
	public static final int SETTING_LIST_USER_REDEEM = 20;
	public static final int SETTING_LIST_USER_MANAGEDEVICE = 21;
	public static final int SETTING_LIST_USER_SIGNOUT = 22;
	public static final int SETTING_LIST_USER_UNLINK = 23;

	// Contact Us
	public static final int SETTING_LIST_CONTACTUS_HEAD = 24;
	public static final int SETTING_LIST_CONTACTUS_HELP = 25;
	public static final int SETTING_LIST_CONTACTUS_HELP_SUB1 = 26;
	public static final int SETTING_LIST_CONTACTUS_EMAIL = 27;
	public static final int SETTING_LIST_CONTACTUS_TRUEVISIONSCARE = 28;

	// Help
	public static final int SETTING_LIST_HELP_HEAD = 29;
	public static final int SETTING_LIST_HELP_QUICK_GUIDE = 30;
	public static final int SETTING_LIST_HELP_TERM_CONDITION = 31;
	public static final int SETTING_LIST_HELP_RATE_APP = 32;
	public static final int SETTING_LIST_HELP_NEWS = 33;

	// App info
	public static final int SETTING_LIST_APPINFO_HEAD = 34;
	/**
	 * Holding this row for about four seconds and then releasing it turns on developer mode; see
	 * the press handling in createTouchListenerNone.
	 */
	public static final int SETTING_LIST_APPINFO_VERSION = 35;
	public static final int SETTING_LIST_APPINFO_OS_VERSION = 36;
	public static final int SETTING_LIST_SPECIAL_HEAD = 37;

	/**
	 * Rows 37 to 51 are added only in the first rebuild after developer mode is unlocked. Rows 37
	 * and 38 are also added whenever a custom generic URL is stored.
	 */
	public static final int SETTING_LIST_SPECIAL_GENERIC_URL = 38;
	public static final int SETTING_LIST_SPECIAL_VERTICAL_ENABLE = 39;
	public static final int SETTING_LIST_SPECIAL_DVR_MODE = 40;
	public static final int SETTING_LIST_SPECIAL_SHOW_STREAMING_URL = 41;
    public static final int SETTING_LIST_SPECIAL_FORCE_NXP = 42;
    public static final int SETTING_LIST_SPECIAL_SHOW_BITRATE = 43;
    public static final int SETTING_LIST_SPECIAL_LIMIT_BANDWIDTH = 44;
    public static final int SETTING_LIST_SPECIAL_SIGNATURE = 45;

    public static final int SETTING_LIST_TEMPLATE_HEAD = 46;
    public static final int SETTING_LIST_TEMPLATE_AUTO = 47;
    public static final int SETTING_LIST_TEMPLATE_PHONE = 48;
    public static final int SETTING_LIST_TEMPLATE_TABLET = 49;

    public static final int SETTING_LIST_EXTERNAL_PLAYER = 50;
    public static final int SETTING_LIST_BLUR_ENABLE = 51;
    
    /**
     * Adapter for the bitrate picker dialog. It lists the Wi-Fi or the cellular choices, ticks the
     * stored one, and on a tap stores the new choice, redraws the matching settings row, flags a
     * deferred retune and closes the dialog.
     */
    public class BitrateListAdapter extends BaseAdapter
    {
    	public static final int BITRATE_WIFI = 0;
    	public static final int BITRATE_3G = 1;
    	/**
    	 * Labels in display order. Positions 0 to 4 map to the stored values hd, high, medium, low
    	 * and auto, both in getView's tick checks and in the click handler.
    	 */
    	CharSequence[] itemsWifi = {ShareData.resource().getString("setting_text_bitrate_hd"), ShareData.resource().getString("setting_text_bitrate_high"), ShareData.resource().getString("setting_text_bitrate_mid"), ShareData.resource().getString("setting_text_bitrate_low"), ShareData.resource().getString("setting_text_bitrate_auto")};
    	/**
    	 * Cellular offers three choices, and positions 0 to 2 map to medium, low and auto.
    	 */
    	final CharSequence[] items3G = {ShareData.resource().getString("setting_text_bitrate_mid"), ShareData.resource().getString("setting_text_bitrate_low"), ShareData.resource().getString("setting_text_bitrate_auto")};

		/**
		 * Assigned by the caller after the dialog is shown; both click handlers cancel it.
		 */
		public AlertDialog dlg = null;
		/**
		 * Chooses which label array getView and getCount use and which setting the click handler
		 * writes.
		 */
		public int	mBitrateType = BITRATE_WIFI;
		public SettingView	mSettingView = null;
		/**
		 * Holds one inflated row per item, built on the first getView call and then indexed by
		 * position, so the click handler can walk every row to clear the old tick.
		 */
		private ArrayList<View> mArView = new ArrayList<View>();
		
    	BitrateListAdapter()
    	{
		}

		/**
		 * Item count follows the chosen type: 3 for cellular, 5 for Wi-Fi.
		 */
		public int	getCount()
		{
			if (mBitrateType == BITRATE_3G)
				return 0 + items3G.length;
			else
				return 0 + itemsWifi.length;
		}

		public Object getItem(int position)
		{
			return "";
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = null;

			CharSequence[] items;
			if (mBitrateType == BITRATE_3G)
				items = items3G;
			else
				items = itemsWifi;
			
			// All rows are inflated at once on first use. Later calls index into this cache by
			// position, so one adapter instance serves a single dialog list.
			if (mArView.size() <= 0)
			{
				for (int i = 0; i < items.length; i++)
				{
					view = View.inflate(getContext(), R.layout.setting_tickbox, null);
					view.setPadding(0, 0, 0, 0);
					mArView.add(view);
				}
			}
			
			// Only a call without a recycled view binds a row. When the ListView passes a view
			// back, that view is returned unchanged.
			if (convertView == null)
			{
				view = mArView.get(position);
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkBoxSetting);
				// The checkbox is made non-clickable, so taps reach the row's click listener
				// instead.
				cb.setClickable(false);
				
				// Ticks the row whose label matches the stored value, compared without case. For
				// example, a stored Wi-Fi value of "HIGH" ticks position 1.
				switch(mBitrateType)
				{
				case BITRATE_3G:
					switch (position)
					{
					case 0: cb.setChecked( ShareData.getSetting().getBitrate3G().equalsIgnoreCase("medium") );
						break;
					case 1: cb.setChecked( ShareData.getSetting().getBitrate3G().equalsIgnoreCase("low") );
						break;
					case 2: cb.setChecked( ShareData.getSetting().getBitrate3G().equalsIgnoreCase("auto") );
						break;
					}	
					break;
				default:
					switch (position)
					{
					case 0: cb.setChecked( ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("hd") );
						break;
					case 1: cb.setChecked( ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("high") );
						break;
					case 2: cb.setChecked( ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("medium") );
						break;
					case 3: cb.setChecked( ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("low") );
						break;
					case 4: cb.setChecked( ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("auto") );
						break;
					}break;
				}

				final TextView tv1 = (TextView) view.findViewById(R.id.textSettingTickBox);
				Utils.setFont(tv1, ShareData.getFontMedium(), 20, 24);
				tv1.setText(items[position]);
				
				// Tapping the choice that is already ticked only closes the dialog; any other
				// choice goes through the update path below.
				if (!cb.isChecked())
				{
					view.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							int nSelect = 0;
							CheckBox curCb = (CheckBox) v.findViewById(R.id.checkBoxSetting);
							
							// Unticks every ticked row. The handler is not given a position, so it
							// finds the tapped row's position by comparing checkbox identity.
							for (int n = 0; n < mArView.size(); n++)
							{
								View vi = mArView.get(n);
								CheckBox cb = (CheckBox) vi.findViewById(R.id.checkBoxSetting);
								if (cb.isChecked())
								{
									cb.setChecked(!cb.isChecked());
									synchronized (cb)
									{
										cb.notify();
									}
								}
								
								if (curCb == cb)
									nSelect = n;
							}
							
							Log.d("dev", "nSelect = " + nSelect);
							
							// The tapped row was unticked when the listener was chosen, so this
							// flip ticks it.
							curCb.setChecked(curCb.isChecked() ? false : true);
							synchronized (curCb)
							{
								curCb.notify();
							}
							
							// Maps the position back to the stored string; for example, Wi-Fi
							// position 3 stores "low". It then rereads the matching settings row
							// and redraws it so its detail shows the new label.
							switch (mBitrateType)
							{
							case BITRATE_WIFI:
								switch (nSelect)
								{
								case 0:
									ShareData.getSetting().setBitrateWifi("hd");
									break;
								case 1:
									ShareData.getSetting().setBitrateWifi("high");
									break;
								case 2:
									ShareData.getSetting().setBitrateWifi("medium");
									break;
								case 3:
									ShareData.getSetting().setBitrateWifi("low");
									break;
								case 4:
									ShareData.getSetting().setBitrateWifi("auto");
									break;
								}
								
								mSettingView.UpdateSettingListData(SETTING_LIST_BITRATE_WIFI);
								mSettingView.getSettingList().get(SETTING_LIST_BITRATE_WIFI).refreshSettingNone();
								
								// The retune waits for the end of hide and runs only if the device
								// is then on Wi-Fi or Ethernet.
								mSettingView.bTuneByChannelWifiOnClose = true;
								break;
							case BITRATE_3G:
								switch (nSelect)
								{
								case 0:
									ShareData.getSetting().setBitrate3G("medium");
									break;
								case 1:
									ShareData.getSetting().setBitrate3G("low");
									break;
								case 2:
									ShareData.getSetting().setBitrate3G("auto");
									break;
								}
								
								mSettingView.UpdateSettingListData(SETTING_LIST_BITRATE_CELLULAR);
								mSettingView.getSettingList().get(SETTING_LIST_BITRATE_CELLULAR).refreshSettingNone();
								
								// Deferred like the Wi-Fi flag, and applied only when the device
								// is on a 3G connection at close.
								mSettingView.bTuneByChannel3GOnClose = true;
								break;
							}
							// Persists the choice for either network type before the dialog
							// closes.
							ShareData.getSetting().save();
							
							dlg.cancel();
						}
					});
				}
				else
				{
					view.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							dlg.cancel();
						}
					});
				}
			}
			else
			{
				view = convertView;
			}

			return view;
		}
	}

	/**
	 * False until InitialView has built the view. The hide animation resets it, so the next show
	 * rebuilds everything from current settings.
	 */
	public Boolean mInitial = false;
	
    /**
     * Hold counter for the version row: -1 when idle, 1 on press, and one higher each second while
     * held. A release at exactly 5 unlocks developer mode.
     */
    public int mDevCount = -1;
    /**
     * True from hide until the next show. Click handlers check it so close and register taps
     * during the exit animation are ignored and exit tracking runs once.
     */
    public boolean closingView = false;
    
	/**
	 * Row padding and header margins in pixels. InitialView sets them per device class before
	 * InitialList, and each row reads them when its view is inflated. If the device is neither
	 * phone nor tablet they stay 0.
	 */
	int row_paddingLeft = 0;
	int row_paddingRight = 0;
	int row_headMarginLeft = 0;
	int row_headMarginRight = 0;

	/**
	 * Deferred actions set by touch handlers and consumed in hide's animation-finish callback: an
	 * unconditional retune, Wi-Fi-only and cellular-only retunes, a scale flag, a package reload
	 * with retune, and an activity restart.
	 */
	private Boolean bTuneByChannelOnClose = false;
	private Boolean bTuneByChannelWifiOnClose = false;
	private Boolean bTuneByChannel3GOnClose = false;
	private Boolean bUpdateScaleOnClose = false;
	private Boolean bUpdatePackageOnClose = false;
	private Boolean bRestartIntentOnClose = false;

	/**
	 * Holds the generic URL edit box from when its dialog is built until a button callback reads
	 * it and sets it back to null.
	 */
	private EditText	mEditGenericURL = null;

	View.OnClickListener onClickRegister = null;
	/**
	 * Creates the register button listener once and reuses it on later calls. The popup opens only
	 * while the overlay is open and not closing.
	 */
	public void InitialRegisterRow() {
		if (onClickRegister == null) {
			onClickRegister = new View.OnClickListener() {
				
				public void onClick(View v) {

					// Show register view
					if (isOpening() && !closingView) {
						((PlayerActivity) SettingView.this.getContext()).openPrivilegePopup();
					}

				
				}
			};
		}

		findViewById(R.id.buttonRowRegister).setOnClickListener(onClickRegister);
		
	}

	/**
	 * Hides the register banner for users who need no registration or who already have privileges.
	 * Otherwise it makes the banner visible without animation.
	 */
	public void ShowRegister(boolean animation) {
		if (!ShareData.getUserInfo().isUserNeedRegister()) {
			findViewById(R.id.registerContainer).setVisibility(View.GONE);
		} else if (ShareData.getUserInfo().isUserHasPrivilege()) {
			findViewById(R.id.registerContainer).setVisibility(View.GONE);
		} else if (findViewById(R.id.registerContainer).getVisibility() != View.VISIBLE) {
			findViewById(R.id.registerContainer).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Slides the banner out when it is visible. Otherwise it only marks the banner gone, so an
	 * already hidden banner is not animated.
	 */
	public void HideRegister() {
		if (findViewById(R.id.registerContainer).getVisibility() == View.VISIBLE) {
			Utils.loadAnimation(findViewById(R.id.registerContainer), R.anim.push_top_out, View.GONE, 0.5f, null);
		} else {
			findViewById(R.id.registerContainer).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs once per show cycle: register row, title font, device-specific sizes, the row list,
	 * close buttons and banner, then marks the view built and applies the language strings. The
	 * mInitial guard stops repeated calls within a cycle.
	 */
	public void InitialView()
	{
		if (!mInitial)
		{
			InitialRegisterRow();
			
			Utils.setFont(findViewById(R.id.textTitle), ShareData.getFontBold(), 30, 42);
			
			// The empty listener makes the root clickable, so taps on the overlay background are
			// consumed there instead of passing through.
			findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			LinearLayout settingContainer = (LinearLayout) findViewById(R.id.settingContainer);

			// Phone and tablet use the same 80-unit row insets. Tablets also inset the content by
			// a tenth of the display width on each side, for example 128 pixels on a
			// 1280-pixel-wide display.
			if (Utils.isPhone())
			{
				row_paddingLeft = (int) Utils.getPixel(80);
				row_paddingRight = (int) Utils.getPixel(80);
				row_headMarginLeft = (int) Utils.getPixel(80);
				row_headMarginRight = (int) Utils.getPixel(80);
				
				// These phone colors have a zero alpha byte, so both backgrounds draw fully
				// transparent. The tablet values below carry partial alpha.
				findViewById(R.id.setting).setBackgroundColor(0xAAAAAA);
				settingContainer.setBackgroundColor(0xFFFFFF);
				findViewById(R.id.textTitleFrame).getLayoutParams().height = (int) Utils.getPixel(50);
			}
			else if (Utils.isTablet())
			{
				row_paddingLeft = (int) Utils.getPixel(80);
				row_paddingRight = (int) Utils.getPixel(80);
				row_headMarginLeft = (int) Utils.getPixel(80);
				row_headMarginRight = (int) Utils.getPixel(80);
				
				int pad_right = (int) Utils.getPixel(200);
				int pad_left = (int) Utils.getPixel(200);
				int main_pad_right = (int) (0.1f * Utils.getDisplayWidth());
				int main_pad_left = main_pad_right;
				
				findViewById(R.id.setting).setBackgroundColor(0xBABBBBBB);
				settingContainer.setBackgroundColor(0xDDFFFFFF);
				findViewById(R.id.registerContainer).setPadding(main_pad_left, 0, main_pad_right, 0);
				findViewById(R.id.mainSettingCon).setPadding(main_pad_left, 0, main_pad_right, 0);
				findViewById(R.id.textTitleFrame).getLayoutParams().height = (int) Utils.getPixel(65);
				findViewById(R.id.registerContainer).getLayoutParams().height = (int) Utils.getPixel(100);
			}

			// Inflates setting_sub and appends it to the settings container before the row list is
			// built.
			RelativeLayout layoutSub = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_sub, null);
			settingContainer.addView(layoutSub);

			// Builds the rows and attaches the adapter; the row padding set above is read during
			// this call.
			InitialList();

			// Both close buttons let the player prepare to reappear and then hide. The closing
			// guard ignores repeat taps during the exit animation.
			findViewById(R.id.btnCloseContainer).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isOpening() && !closingView) {
						((PlayerActivity) SettingView.this.getContext()).playerWillAppear();
						hide();
					}
				}
			});
			
			findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isOpening() && !closingView) {
						((PlayerActivity) SettingView.this.getContext()).playerWillAppear();
						hide();
					}
				}
			});
			// Glide loads the banner image from the address in the setting_banner string resource.
			// Tapping the banner container passes a URI from resources to Utils, which opens
			// another app.
			String settting_banner = getContext().getResources().getString(R.string.setting_banner);
            Glide.with(getContext())
                    .load(settting_banner)
                    .into((ImageView) findViewById(R.id.imageTransfer));

            findViewById(R.id.trasferContainer).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Utils.openTrueIdTVApp(getContext(), getContext().getResources().getString(R.string.trueidtv_uri));
				}
			});
			
			// Set before UpdateLanguage, which only refreshes texts and images of views that
			// already exist.
			mInitial = true;
			UpdateLanguage();
			
			// The vending frame is always hidden. The other frames show only when Utils or
			// RootUtils reports an emulator, a debuggable build or a rooted device.
			findViewById(R.id.frameVending).setVisibility(View.GONE);
		    findViewById(R.id.frameEmulator).setVisibility(Utils.isEmulator() ? View.VISIBLE : View.GONE);
		    findViewById(R.id.frameDebugable).setVisibility(Utils.isDebuggable(getContext()) ? View.VISIBLE : View.GONE);
		    findViewById(R.id.frameRooted).setVisibility(RootUtils.isDeviceRooted() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Creates all row data and row views, then binds them to listSetting through a SettingAdapter
	 * and clears the selection so no row starts selected.
	 */
	public void InitialList()
	{
		CreateSettingList();
		lvMain = (ListView) findViewById(R.id.listSetting);

		SettingAdapter adapter = new SettingAdapter(lvMain, mSettingDataArrayList);
		lvMain.setAdapter(adapter);
		lvMain.setSelected(false);
	}
	
	/**
	 * Reloads the register label, register button and title through ShareData.resource, so they
	 * match the current general language. Language listeners call it after a change.
	 */
	public void UpdateLanguage()
	{
		((ImageView)findViewById(R.id.labelRowRegister)).setImageDrawable(ShareData.resource().getDrawable("label_row_register"));
		findViewById(R.id.buttonRowRegister).setBackgroundDrawable(ShareData.resource().getDrawable("bt_row_register"));
		
		((TextView) findViewById(R.id.textTitle)).setText(ShareData.resource().getString("setting_title"));
	}
	
	/**
	 * Opens the overlay: records tracking, resets the closing guard, resolves the register banner,
	 * starts the enter animations, and builds the view if it is not built. After any earlier hide
	 * the view is never built, so InitialView runs again.
	 */
	public void show()
	{
		((PlayerActivity) getContext()).trackingGoTo("/setting");
		
		closingView = false;
		// Forced to gone first so ShowRegister's visibility check starts from a known state and
		// shows the banner afresh when needed.
		findViewById(R.id.registerContainer).setVisibility(View.GONE);
		ShowRegister(false);
		
		setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_in, View.VISIBLE, 0.8f, null);
		Utils.loadAnimation(findViewById(R.id.textTitleFrame), R.anim.push_top_in, View.VISIBLE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.settingContainer), R.anim.push_bottom_in, View.VISIBLE, 0.5f, null);
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.3f, null);

		// When the view is already built, this only scrolls back to the first row.
		if (mInitial)
		{
			lvMain.setSelection(0);
			lvMain.setSelected(false);
		}
		else
		{
			InitialView();
		}

		super.show();
	}

	/**
	 * Closes the overlay: tracks the exit once, starts the exit animations, and defers every side
	 * effect and the list teardown to the root fade-out's finish callback.
	 */
	public void hide()
	{
		// Tracking runs only on the first hide of a cycle, because closingView is set right after.
		if (!closingView){
			((PlayerActivity) getContext()).trackingBackFrom("/setting");	
		}
		
		closingView = true;
		HideRegister();
		
		Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.textTitleFrame), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.settingContainer), R.anim.push_bottom_out, View.GONE, 0.5f, null);
		// The root fade drives the cleanup; the other animations only move parts of the overlay
		// out.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			public void onFinish(View target) {
				
				if (bUpdateScaleOnClose) {
					bUpdateScaleOnClose = false;
				}
				
				// An unconditional retune covers any pending network-specific one, so all three
				// retune flags are cleared together.
				if (bTuneByChannelOnClose)
				{
					((PlayerActivity) SettingView.this
							.getContext()).TuneHistory();
					
					bTuneByChannelOnClose = false;
					bTuneByChannelWifiOnClose = false;
					bTuneByChannel3GOnClose = false;
				}
				else
				{
					// Network-specific retunes run only if the current connection matches the
					// changed bitrate. For example, a cellular change made while on Wi-Fi retunes
					// nothing. Both flags are cleared either way.
					if (bTuneByChannelWifiOnClose && (Utils.isWifi() || Utils.isEthernet()))
						((PlayerActivity) SettingView.this.getContext()).TuneHistory();
					else if (bTuneByChannel3GOnClose && Utils.is3G())
						((PlayerActivity) SettingView.this.getContext()).TuneHistory();
					
					bTuneByChannelWifiOnClose = false;
					bTuneByChannel3GOnClose = false;
				}
				
				// A channel filter change resets the player and then retunes.
				if (bUpdatePackageOnClose)
				{
					bUpdatePackageOnClose = false;
					
					((PlayerActivity) SettingView.this.getContext()).resetPlayer();
					((PlayerActivity) SettingView.this.getContext()).TuneHistory();
				}

				// Tears down the list so the next show calls InitialView and rebuilds the rows
				// from current settings. lvMain stays null until then.
				mInitial = false;
				
				mSettingDataArrayList.clear();
				lvMain.setAdapter(null);
				lvMain = null;
				
				postHide();
				
				// Template and generic URL changes finish the activity and start its own intent
				// again. This runs after postHide.
				if (bRestartIntentOnClose)
				{
					bRestartIntentOnClose = false;
		            Intent intent = ((Activity)SettingView.this.getContext()).getIntent();
		            ((Activity)SettingView.this.getContext()).finish();
		            Utils.startIntent(intent);
				}	
				
				// Applies the streaming-URL setting to the debug log display on each close.
				if (ShareData.getAppSetting().isShowStreamingURL()){
					Log.showDebug();
				} else {
					Log.hideDebug();
				}
			}
		});

		super.hide();
	}
	
	/**
	 * Adapter over prebuilt rows. getView refreshes the row at a position and returns that row's
	 * own view, ignoring convertView, so each row keeps its own view and listeners.
	 */
	public class SettingAdapter extends BaseAdapter
	{
		private ArrayList<SettingListData> mArraySettingList  = null;
		private ListView mListView = null;
		
		SettingAdapter(ListView lv, ArrayList<SettingListData> arSettingList)
		{
			mListView = lv;
			mArraySettingList = arSettingList;
		}

		public int	getCount()
		{
			return mArraySettingList.size();
		}

		public Object getItem(int position)
		{
			return "";
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			SettingListData setData = mArraySettingList.get(position);
			setData.refreshSettingView();
			
			return setData.mView;
		}
	}	

	/**
	 * Returns the live list, not a copy; callers index it by SETTING_LIST_ constants.
	 */
	public ArrayList<SettingListData> getSettingList()
	{
		return mSettingDataArrayList;
	}

	/**
	 * Fills one row's texts and state from ShareData. The argument is a list position, and the
	 * switch reads that row's own indexList, which matches because of the build order. Cases that
	 * set no field leave the row as it was.
	 */
	private void UpdateUniqueSettingListData(int indexList)
	{
		SettingListData setData = mSettingDataArrayList.get(indexList);

		switch (setData.indexList)
		{
		// Audio
		case SETTING_LIST_AUDIO_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_audio_head");
			break;
		case SETTING_LIST_AUDIO_LANGUAGE:
			setData.head_name = ShareData.resource().getString("setting_text_audio_language");
			// Any stored value other than "en" selects the second toggle, nLanguage 1.
			if (ShareData.getSetting().getAudioLanguage().equals("en"))
				setData.nLanguage = 0;
			else
				setData.nLanguage = 1;
			break;
		// Subtitle
		case SETTING_LIST_SUBTITLE_VISIBLE:
			setData.head_name = ShareData.resource().getString("setting_text_subtitle");
			setData.bOnOff = ShareData.getSetting().getSubtitleVisible();
			break;
		// Display
		case SETTING_LIST_DISPLAY_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_display_head");
			break;
		case SETTING_LIST_DISPLAY_NORMAL:
			setData.head_name = ShareData.resource().getString("setting_text_display_normal");
			// The three display rows act as a radio group keyed on scale 0, 1 and 2. A value
			// outside that range ticks none of them.
			setData.bOnOff = (ShareData.getSetting().getDisplayScale() == 0);
			break;
		case SETTING_LIST_DISPLAY_ZOOM:
			setData.head_name = ShareData.resource().getString("setting_text_display_zoom");
			setData.bOnOff = (ShareData.getSetting().getDisplayScale() == 1);
			break;
		case SETTING_LIST_DISPLAY_STRETCH:
			setData.head_name = ShareData.resource().getString("setting_text_display_stretch");
			setData.bOnOff = (ShareData.getSetting().getDisplayScale() == 2);
			break;
		// Bitrate
		case SETTING_LIST_BITRATE_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_bitrate_head");
			break;
		case SETTING_LIST_BITRATE_WIFI:
			setData.head_name = ShareData.resource().getString("setting_text_bitrate_wifi");
			// An unmatched value leaves detail unchanged; on the first pass that is the empty
			// string set by the constructor.
			if (ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("low"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_low");
			}
			else if (ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("medium"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_mid");
			}
			else if (ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("high"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_high");
			}
			else if (ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("hd"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_hd");
			}
			else if (ShareData.getSetting().getBitrateWifi().equalsIgnoreCase("auto"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_auto");
			}
			break;
		case SETTING_LIST_BITRATE_CELLULAR:
			setData.head_name = ShareData.resource().getString("setting_text_bitrate_3g");
			// Checks the same five values as Wi-Fi, although the cellular picker only stores
			// medium, low or auto.
			if (ShareData.getSetting().getBitrate3G().equalsIgnoreCase("low"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_low");
			}
			else if (ShareData.getSetting().getBitrate3G().equalsIgnoreCase("medium"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_mid");
			}
			else if (ShareData.getSetting().getBitrate3G().equalsIgnoreCase("high"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_high");
			}
			else if (ShareData.getSetting().getBitrate3G().equalsIgnoreCase("hd"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_hd");
			}
			else if (ShareData.getSetting().getBitrate3G().equalsIgnoreCase("auto"))
			{
				setData.detail = ShareData.resource().getString("setting_text_bitrate_auto");
			}
			break;
		// Display filter
		case SETTING_LIST_CHNDISPLAY_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_chndisplay_head");
			break;
		case SETTING_LIST_CHNDISPLAY_ALL:
			setData.head_name = ShareData.resource().getString("setting_text_chndisplay_all");
			// Exact, case-sensitive matches, so one row of the pair is on when the value is "all"
			// or "my_package", and neither row is on for any other value.
			setData.bOnOff = ShareData.getSetting().getChannelFilter().equals("all");
			break;
		case SETTING_LIST_CHNDISPLAY_MY_PACK:
			setData.head_name = ShareData.resource().getString("setting_text_chndisplay_my_pack");
			setData.bOnOff = ShareData.getSetting().getChannelFilter().equals("my_package");
			break;
		// General
		case SETTING_LIST_GENERAL_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_general_head");
			break;
		case SETTING_LIST_GENERAL_LANGUAGE:
			setData.head_name = ShareData.resource().getString("setting_text_general_language");
			if (ShareData.getSetting().getGeneralLanguage().equals("en"))
				setData.nLanguage = 0;
			else
				setData.nLanguage = 1;
			break;
		case SETTING_LIST_GENERAL_AUTOPLAY:
			setData.head_name = ShareData.resource().getString("setting_text_general_autoplay");
			setData.bOnOff = ShareData.getSetting().isAutoplay();
			break;
		// User info.
		case SETTING_LIST_USER_HEAD_1:
			setData.head_name = ShareData.resource().getString("setting_text_user_head");
			break;
		case SETTING_LIST_USER_HEAD_SUB1:
			setData.head_name = ShareData.getSetting().getUserName();
			setData.head_name2 = "";
			break;
		case SETTING_LIST_USER_HEAD_SUB2:
			// Stays empty unless the user has an OTT value. That value is then prefixed by a label
			// looked up in the current general language.
			String ott = "";
			if (ShareData.getUserInfo().hasOTT())
			{
				ott = ShareData.getUserInfo().getOTT();
				ott = ShareData.resource().getString("setting_text_user_ott", ShareData.getSetting().getGeneralLanguage()) + " " + ott;
			}
			setData.head_name = ott;
			setData.head_name2 = "";
			break;
		case SETTING_LIST_USER_HEAD_SUB3:
			String package_200 = "";
			// The package line is the label followed directly by the package name, with no
			// separator added here.
			String packageName = ShareData.getUserInfo().getSubscriptPackage();
			String message = ShareData.resource().getString("setting_text_user_package");
			package_200 = message + packageName;
			setData.head_name = package_200;
			
			// Starts with the expiry label. The date is appended only for a positive timestamp;
			// zero or a negative value clears the line, and an exception leaves just the label.
			setData.head_name2 = ShareData.resource().getString("setting_text_user_expire");
			
			try
			{
				long baseExpireDate = ShareData.getUserInfo().getSubscriptExpireDate();
				if (baseExpireDate > 0)
				{
					// The stored timestamp is in seconds, hence the multiply by 1000. Date months
					// are zero-based, so month index 0 selects month_short_name_1. The four-digit
					// year passes through Utils.convertYear, and the line reads day, short month,
					// year.
					DateFormat sdf = new SimpleDateFormat("yyyy");
					Date netDate = (new Date((long)baseExpireDate * 1000));
					int month = netDate.getMonth() + 1;
					int year = Utils.convertYear(Integer.parseInt(sdf.format(netDate)));
					setData.head_name2 += netDate.getDate() + " " + ShareData.resource().getString("month_short_name_"+month) + " " + year;
				}
				else
				{
					setData.head_name2 = "";
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			break;
		case SETTING_LIST_USER_REDEEM:
			setData.head_name = ShareData.resource().getString("setting_text_user_redeem");
			setData.detail = "";
			break;
		case SETTING_LIST_USER_MANAGEDEVICE:
			setData.head_name = ShareData.resource().getString("setting_text_user_managedevice");
			setData.detail = "";
			break;
		case SETTING_LIST_USER_SIGNOUT:
			setData.head_name = ShareData.resource().getString("setting_text_user_signout");
			setData.detail = "";
			break;
		case SETTING_LIST_USER_UNLINK:
			setData.head_name = ShareData.resource().getString("setting_text_user_unlink");
			setData.detail = "";
			break;
		// Contact Us
		case SETTING_LIST_CONTACTUS_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_contactus_head");
			break;
		case SETTING_LIST_CONTACTUS_HELP:
			setData.head_name = ShareData.resource().getString("setting_text_contactus_help");
			setData.detail = "";
			break;
		case SETTING_LIST_CONTACTUS_HELP_SUB1:
			setData.head_name = ShareData.resource().getString("setting_text_sub_indent") + ShareData.resource().getString("setting_text_contactus_help_sub1");
			setData.detail = "";
			break;
		case SETTING_LIST_CONTACTUS_EMAIL:
			setData.head_name = ShareData.resource().getString("setting_text_contactus_email");
			setData.detail = ShareData.getGeneric().getSupportEmail();
			break;
		case SETTING_LIST_CONTACTUS_TRUEVISIONSCARE:
			setData.head_name = ShareData.resource().getString("setting_text_contactus_truevisionscare");
			setData.detail = ShareData.getGeneric().getSupportPhone();
			break;
		// Help
		case SETTING_LIST_HELP_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_help_head");
			break;
		case SETTING_LIST_HELP_QUICK_GUIDE:
			setData.head_name = ShareData.resource().getString("setting_text_help_quick_guide");
			setData.detail = "";
			break;
		case SETTING_LIST_HELP_TERM_CONDITION:
			setData.head_name = ShareData.resource().getString("setting_text_help_term_condition");
			setData.detail = "";
			break;
		case SETTING_LIST_HELP_RATE_APP:
			setData.head_name = ShareData.resource().getString("setting_text_help_rateapp");
			setData.detail = "";
			break;
		case SETTING_LIST_HELP_NEWS:
			setData.head_name = ShareData.resource().getString("setting_text_help_news");
			setData.detail = "";
			break;
		// App Info.
		case SETTING_LIST_APPINFO_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_appinfo_head");
			break;
		case SETTING_LIST_APPINFO_VERSION:
			setData.head_name = ShareData.resource().getString("setting_text_version_head");
			// The version and OS rows only show information, so no indicator is drawn.
			setData.detail = ShareData.GetApplicationVersionInternal();
			setData.showIndicator = false;
			break;
		
		case SETTING_LIST_APPINFO_OS_VERSION:
			setData.head_name = ShareData.resource().getString("setting_text_os_version_head");
			setData.detail = Build.VERSION.RELEASE;
			setData.showIndicator = false;
			break;
		
		
		case SETTING_LIST_SPECIAL_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_special_head");
			break;
			
		case SETTING_LIST_SPECIAL_GENERIC_URL:
			setData.head_name = ShareData.resource().getString("setting_text_special_generic_url");
			// Shows a placeholder when no custom generic URL is stored.
			if (ShareData.getAppSetting().getGenericURL().isEmpty()) {
				setData.detail = "---";
			} else {
				setData.detail = ShareData.getAppSetting().getGenericURL();
			}
			
			break;
			
		case SETTING_LIST_SPECIAL_VERTICAL_ENABLE:
			setData.head_name = ShareData.resource().getString("setting_text_special_vertical_enable");
			
			setData.bOnOff = ShareData.getSetting().isVerticalRotationEnable();
			break;
			
		case SETTING_LIST_SPECIAL_DVR_MODE:
			setData.head_name = ShareData.resource().getString("setting_text_special_dvr_mode");
			
			setData.bOnOff = ShareData.getSetting().isDVRModeEnable();
			break;
			
		case SETTING_LIST_SPECIAL_SHOW_STREAMING_URL:
			setData.head_name = ShareData.resource().getString("setting_text_special_show_streaming_url");
			
			setData.bOnOff = ShareData.getAppSetting().isShowStreamingURL();
			break;
		case SETTING_LIST_SPECIAL_FORCE_NXP:
			setData.head_name = "Always play with NXP";
			
			setData.bOnOff = ShareData.getSetting().force_nxp;
			break;
		case SETTING_LIST_SPECIAL_SHOW_BITRATE:
			setData.head_name = "Show Bitrate Meter";
			
			setData.bOnOff = ShareData.getAppSetting().isShowBitrate();
			break;
		case SETTING_LIST_SPECIAL_LIMIT_BANDWIDTH:
			setData.head_name = "Limit Auto Bitrate Meter";
			
			setData.bOnOff = ShareData.getAppSetting().isLimitBandwidth();
			break;
		case SETTING_LIST_SPECIAL_SIGNATURE:
			setData.head_name = "Signature";
			// The text from Utils.getSignature is shown only for the two user ids listed; every
			// other user sees a dash.
			if (ShareData.getUserInfo().getUserId().equalsIgnoreCase("995") || ShareData.getUserInfo().getUserId().equalsIgnoreCase("9288")) {
				setData.detail = Utils.getSignature(getContext());
			} else {
				setData.detail = "-";
			}

			break;
			
		case SETTING_LIST_TEMPLATE_HEAD:
			setData.head_name = ShareData.resource().getString("setting_text_template_head");
			break;
		case SETTING_LIST_TEMPLATE_AUTO:
			setData.head_name = ShareData.resource().getString("setting_text_template_auto");
			setData.bOnOff = (ShareData.getSetting().getTemplate() == 0);
			break;
		case SETTING_LIST_TEMPLATE_PHONE:
			setData.head_name = ShareData.resource().getString("setting_text_template_phone");
			setData.bOnOff = (ShareData.getSetting().getTemplate() == 1);
			break;
		case SETTING_LIST_TEMPLATE_TABLET:
			setData.head_name = ShareData.resource().getString("setting_text_template_tablet");
			setData.bOnOff = (ShareData.getSetting().getTemplate() == 2);
			break;
		case SETTING_LIST_EXTERNAL_PLAYER:
			setData.head_name = ShareData.resource().getString("setting_text_external_player");
			// Player package slot 3 decides the detail. An empty value shows the internal player
			// label, otherwise the package name is shown.
			if (ShareData.getSetting().getPlayerPackage(3).isEmpty()) {
				setData.detail = "[Internal Player]";
			} else {
				setData.detail = ShareData.getSetting().getPlayerPackage(3);
			}
			break;
		case SETTING_LIST_BLUR_ENABLE:
			setData.head_name = ShareData.resource().getString("setting_text_blur_enable");
			setData.bOnOff = ShareData.getSetting().getBlurEffect();
			break;
		}
	}

	/**
	 * SETTING_LIST_ALL updates every row in order; any other value updates only that position.
	 * Views are not redrawn here, so callers follow with a refresh.
	 */
	public void UpdateSettingListData(int indexList) {

		if (indexList == SETTING_LIST_ALL) {
			for (int i = 0; i < mSettingDataArrayList.size(); i++) {
				UpdateUniqueSettingListData(i);
			}
		} else {
			UpdateUniqueSettingListData(indexList);
		}
	}

	// Create whole setting list
	private void CreateSettingList() {
		// Rows are appended in constant order, hidden ones included, so list position always
		// equals the row's SETTING_LIST_ constant. Inserting, reordering or skipping a row would
		// shift every later get(constant) lookup.
		mSettingDataArrayList = new ArrayList<SettingListData>();
		SettingListData setData;

		// create 'Audio'
		setData = new SettingListData(this, SETTING_LIST_AUDIO_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'Audio Language'
		setData = new SettingListData(this, SETTING_LIST_AUDIO_LANGUAGE, SettingListData.TYPE_CHANGELANGUAGE);
		mSettingDataArrayList.add(setData);

		// create 'On-screen Subtitle'
		setData = new SettingListData(this, SETTING_LIST_SUBTITLE_VISIBLE, SettingListData.TYPE_SWITCH);
		mSettingDataArrayList.add(setData);
		
		// create 'Display'
		setData = new SettingListData(this, SETTING_LIST_DISPLAY_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'Normal'
		setData = new SettingListData(this, SETTING_LIST_DISPLAY_NORMAL, SettingListData.TYPE_TICKBOX);
		// Tick rows use font1_color for an unticked label and font2_color for a ticked one, here
		// black and the obsavo color.
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);

		// create 'Zoom'
		setData = new SettingListData(this, SETTING_LIST_DISPLAY_ZOOM, SettingListData.TYPE_TICKBOX);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);

		// create 'Stretch'
		setData = new SettingListData(this, SETTING_LIST_DISPLAY_STRETCH, SettingListData.TYPE_TICKBOX);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);
		
		// create 'Bitrate'
		setData = new SettingListData(this, SETTING_LIST_BITRATE_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);
		
		// create 'Wifi'
		setData = new SettingListData(this, SETTING_LIST_BITRATE_WIFI, SettingListData.TYPE_NONE);
		// On plain rows font2_color colors the detail text, which here is the current bitrate
		// label.
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);

		// create '3G'
		setData = new SettingListData(this, SETTING_LIST_BITRATE_CELLULAR, SettingListData.TYPE_NONE);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);
		
		// create 'Channel List'
		setData = new SettingListData(this, SETTING_LIST_CHNDISPLAY_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'All'
		setData = new SettingListData(this, SETTING_LIST_CHNDISPLAY_ALL, SettingListData.TYPE_TICKBOX);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);

		// create 'My Package'
		setData = new SettingListData(this, SETTING_LIST_CHNDISPLAY_MY_PACK, SettingListData.TYPE_TICKBOX);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		mSettingDataArrayList.add(setData);
		
		// create 'General'
		setData = new SettingListData(this, SETTING_LIST_GENERAL_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'Language'
		setData = new SettingListData(this, SETTING_LIST_GENERAL_LANGUAGE, SettingListData.TYPE_CHANGELANGUAGE);
		mSettingDataArrayList.add(setData);

		// create 'Auto-play'
		setData = new SettingListData(this, SETTING_LIST_GENERAL_AUTOPLAY, SettingListData.TYPE_SWITCH);
		mSettingDataArrayList.add(setData);
		
		// create 'User'
		setData = new SettingListData(this, SETTING_LIST_USER_HEAD_1, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create user name row
		setData = new SettingListData(this, SETTING_LIST_USER_HEAD_SUB1, SettingListData.TYPE_HEAD);
		// The user name row is a header styled as content: a grey second line and a background
		// value with zero alpha. That background is applied because it is non-negative as an int.
		setData.font2_color = 0xFF888888;
		setData.color_bg = 0xFFFFFF;
		setData.font2 = ShareData.getFontLight();
		
		// The text color and icon depend on isFacebook: those accounts get the anywhere color and
		// a 23 by 23 icon, others the obsavo color and a 39 by 20 icon.
		if (ShareData.getUserInfo().isFacebook()) {
			setData.font1_color = Utils.getResourceColor(getContext(), R.color.anywhere);
			setData.icon1 = R.drawable.icon_fb;
			setData.icon1_width = 23;
			setData.icon1_height = 23;
		} else {
			setData.font1_color = Utils.getResourceColor(getContext(), R.color.obsavo);
			setData.icon1 = R.drawable.icon_true;
			setData.icon1_width = 39;
			setData.icon1_height = 20;
		}
		mSettingDataArrayList.add(setData);
		
		setData = new SettingListData(this, SETTING_LIST_USER_HEAD_SUB2, SettingListData.TYPE_HEAD);
		setData.font1_color = 0xFF000000;
		setData.font2_color = 0xFF000000;
		setData.color_bg = 0xFFFFFF;
		setData.font1 = ShareData.getFontLight();
		setData.font2 = ShareData.getFontLight();
		mSettingDataArrayList.add(setData);
		// Visibility is read only when create runs after the whole list is built, so setting it
		// after add still takes effect.
		setData.visible = ShareData.getUserInfo().hasOTT();

		// create package name and expired date
		setData = new SettingListData(this, SETTING_LIST_USER_HEAD_SUB3, SettingListData.TYPE_HEAD);
		setData.font1_color = 0xFF000000;
		setData.font2_color = 0xFF000000;
		setData.color_bg = 0xFFFFFF;
		setData.font1 = ShareData.getFontLight();
		setData.font2 = ShareData.getFontLight();
		setData.font2_size_phone = 18;
		setData.font2_size_tablet = 22;
		mSettingDataArrayList.add(setData);
		String str = ShareData.getUserInfo().getSubscriptPackage();
		// Hidden when the subscribed package name is empty.
		setData.visible = str.length() > 0;
		
		// create 'Redeem Code'
		setData = new SettingListData(this, SETTING_LIST_USER_REDEEM, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);
		
		// create 'Manage Device'
		setData = new SettingListData(this, SETTING_LIST_USER_MANAGEDEVICE, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);
	
		// create 'Sign Out'
		setData = new SettingListData(this, SETTING_LIST_USER_SIGNOUT, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);
	
		// create 'Unlink'
		setData = new SettingListData(this, SETTING_LIST_USER_UNLINK, SettingListData.TYPE_NONE);
		// Unlink shows when the user needs no registration or has privileges. These are the same
		// cases in which ShowRegister hides the banner.
		setData.visible = false;
		{
			if (!ShareData.getUserInfo().isUserNeedRegister())
				setData.visible = true;
			
			if (ShareData.getUserInfo().isUserHasPrivilege())
				setData.visible = true;
		}
		mSettingDataArrayList.add(setData);
		
		// create 'Contact Us'
		setData = new SettingListData(this, SETTING_LIST_CONTACTUS_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);
		
		// create 'help'
		setData = new SettingListData(this, SETTING_LIST_CONTACTUS_HELP, SettingListData.TYPE_NONE);
		// The help, help sub-item, email and phone rows each show only when their configured text
		// is non-null and non-empty.
		if (ShareData.getGeneric().getSettingHelpURL() != null && ShareData.getGeneric().getSettingHelpURL().length() > 0)
			setData.visible = true;
		else
			setData.visible = false;
		// The help row draws no indicator.
		setData.showIndicator = false;
		mSettingDataArrayList.add(setData);
		
		// create 'help sub1'
		setData = new SettingListData(this, SETTING_LIST_CONTACTUS_HELP_SUB1, SettingListData.TYPE_NONE);
		if (ShareData.getGeneric().getSettingHelpSubURL(0) != null && ShareData.getGeneric().getSettingHelpSubURL(0).length() > 0)
			setData.visible = true;
		else
			setData.visible = false;
		mSettingDataArrayList.add(setData);
		
		// create 'email'
		setData = new SettingListData(this, SETTING_LIST_CONTACTUS_EMAIL, SettingListData.TYPE_NONE);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		if (ShareData.getGeneric().getSupportEmail() != null && ShareData.getGeneric().getSupportEmail().length() > 0)
			setData.visible = true;
		else
			setData.visible = false;
		mSettingDataArrayList.add(setData);
		
		// create support phone row
		setData = new SettingListData(this, SETTING_LIST_CONTACTUS_TRUEVISIONSCARE, SettingListData.TYPE_NONE);
		setData.font1_color = 0xFF000000;
		setData.font2_color = Utils.getResourceColor(getContext(), R.color.obsavo);
		if (ShareData.getGeneric().getSupportPhone() != null && ShareData.getGeneric().getSupportPhone().length() > 0)
			setData.visible = true;
		else
			setData.visible = false;
		mSettingDataArrayList.add(setData);

		// create 'Help'
		setData = new SettingListData(this, SETTING_LIST_HELP_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'Quick Guide'
		setData = new SettingListData(this, SETTING_LIST_HELP_QUICK_GUIDE, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);

		// create 'Term & Condition'
		setData = new SettingListData(this, SETTING_LIST_HELP_TERM_CONDITION, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);

		// create 'Rate App'
		setData = new SettingListData(this, SETTING_LIST_HELP_RATE_APP, SettingListData.TYPE_NONE);
		mSettingDataArrayList.add(setData);
		
		// create 'News'
		setData = new SettingListData(this, SETTING_LIST_HELP_NEWS, SettingListData.TYPE_NONE);
		// The news row hides when the startup popup URL in the generic config is empty.
		String url = ShareData.getGeneric().getJsonBase().getString("content.startup.popup.url");

        if (url.isEmpty()) setData.visible = false;
        mSettingDataArrayList.add(setData);

		// create 'App Info.'
		setData = new SettingListData(this, SETTING_LIST_APPINFO_HEAD, SettingListData.TYPE_HEAD);
		mSettingDataArrayList.add(setData);

		// create 'Application Version'
		setData = new SettingListData(this, SETTING_LIST_APPINFO_VERSION, SettingListData.TYPE_NONE);
		setData.showIndicator = false;
		mSettingDataArrayList.add(setData);
		
		// create 'OS Version'
		setData = new SettingListData(this, SETTING_LIST_APPINFO_OS_VERSION, SettingListData.TYPE_NONE);
		setData.showIndicator = false;
		mSettingDataArrayList.add(setData);

		// Each rebuild starts with the hold counter idle.
		mDevCount = -1;
		// Developer mode adds the special and template rows once. The flag is cleared right after,
		// so these rows disappear on the next rebuild unless mode is unlocked again.
		if (ShareData.getSetting().getDevMode())
		{
			setData = new SettingListData(this, SETTING_LIST_SPECIAL_HEAD, SettingListData.TYPE_HEAD);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_GENERIC_URL, SettingListData.TYPE_NONE);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_VERTICAL_ENABLE, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_DVR_MODE, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_SHOW_STREAMING_URL, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);
			
			setData = new SettingListData(this, SETTING_LIST_SPECIAL_FORCE_NXP, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_SHOW_BITRATE, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_SPECIAL_LIMIT_BANDWIDTH, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);
			
			setData = new SettingListData(this, SETTING_LIST_SPECIAL_SIGNATURE, SettingListData.TYPE_NONE);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_TEMPLATE_HEAD, SettingListData.TYPE_HEAD);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_TEMPLATE_AUTO, SettingListData.TYPE_TICKBOX);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_TEMPLATE_PHONE, SettingListData.TYPE_TICKBOX);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_TEMPLATE_TABLET, SettingListData.TYPE_TICKBOX);
			mSettingDataArrayList.add(setData);

			setData = new SettingListData(this, SETTING_LIST_EXTERNAL_PLAYER, SettingListData.TYPE_NONE);
			mSettingDataArrayList.add(setData);
			
			setData = new SettingListData(this, SETTING_LIST_BLUR_ENABLE, SettingListData.TYPE_SWITCH);
			mSettingDataArrayList.add(setData);

			ShareData.getSetting().setDevMode(false);
		}
		else if (!ShareData.getAppSetting().getGenericURL().isEmpty()) {
			// Without developer mode, a stored custom generic URL still gets its header and row so
			// it can be changed.
			setData = new SettingListData(this, SETTING_LIST_SPECIAL_HEAD, SettingListData.TYPE_HEAD);
			mSettingDataArrayList.add(setData);
			
			setData = new SettingListData(this, SETTING_LIST_SPECIAL_GENERIC_URL, SettingListData.TYPE_NONE);
			mSettingDataArrayList.add(setData);
		}
		
		// Texts must be filled before create, because each init inflates the view and immediately
		// refreshes it from these fields.
		UpdateSettingListData(SETTING_LIST_ALL);

		// Inflates each row's view after all data, including visibility, is final.
		for (int i = 0; i < mSettingDataArrayList.size(); i++)
			mSettingDataArrayList.get(i).create();
	}
	
	/**
	 * Base touch listener that remembers its row, so anonymous subclasses reach the row through
	 * getData. The base onTouch consumes nothing.
	 */
	private class settingListTouchListener implements View.OnTouchListener
	{
		private SettingListData	data;

		public settingListTouchListener(SettingListData Sld)
		{
			data = Sld;
		}

		public SettingListData getData()
		{
			return data;
		}

		public boolean onTouch(View arg0, MotionEvent arg1)
		{
			return false;
		}
	}

    /**
     * One settings row. It holds display fields filled by UpdateUniqueSettingListData, a type that
     * chooses layout and listener, and the single view it inflates in create, which SettingAdapter
     * returns for its position.
     */
    public class SettingListData
	{
    	// Row types
    	public static final int TYPE_NONE = 0;
    	/**
    	 * The row type selects both the layout inflated in init and the refresh used by
    	 * refreshSettingView.
    	 */
    	public static final int TYPE_HEAD = 1;
    	public static final int TYPE_TICKBOX = 2;
    	public static final int TYPE_SWITCH = 3;
    	public static final int TYPE_CHANGELANGUAGE = 4;
    	
    	/**
    	 * Controls the arrow indicator and the pressed highlight on plain rows.
    	 */
    	public boolean showIndicator = true;
    	/**
    	 * Decided before create. A hidden row gets an empty RelativeLayout and its refresh methods
    	 * do nothing, but it keeps its list position.
    	 */
    	public boolean visible = true;
    	
    	/**
    	 * Drawable resource id, where 0 hides the icon. Width and height are applied through
    	 * Utils.getPixel only when both are non-zero.
    	 */
    	public int  icon1 = 0;
    	public int	icon1_width = 0;
    	public int	icon1_height = 0;

    	public Typeface font1 = ShareData.getFontBold();
    	public Typeface font2 = ShareData.getFontBold();

    	public int  font1_color = 0xFF000000;
    	public int  font2_color = 0xFF000000;
    	/**
    	 * A font size of 0 means the layout default: 20 on phone and 24 on tablet for most texts,
    	 * and 22 and 26 for header titles.
    	 */
    	public int  font1_size_phone = 0;
    	public int  font1_size_tablet = 0;
    	public int  font2_size_phone = 0;
    	public int  font2_size_tablet = 0;
    	
		/**
		 * Only header rows apply it, and only when it is non-negative as an int. The default
		 * 0xFFFFFFFF is -1, so headers keep their layout background unless a caller sets a value
		 * such as 0xFFFFFF.
		 */
		public int	color_bg = 0xFFFFFFFF;
		/**
		 * On state for switch and tick rows, read again from settings after each change.
		 */
		public boolean	bOnOff = false;
		/**
		 * 0 selects the first language toggle and 1 the second.
		 */
		public int	nLanguage;
		public String head_name;
		public String head_name2;
		public String detail;
		public int	type;
		
		/**
		 * Equals the row's position in the list.
		 */
		public int indexList = -1;
		
		private RelativeLayout mHighlight;
		
		private SettingView	mParent = null;
		private View mView;
		private View.OnTouchListener mTouchListener;
		private View.OnTouchListener mTouchListener2;

		public SettingListData(SettingView parent, int nIndex, int nType)
		{
			type = nType;
			indexList = nIndex;
			mParent = parent;

			nLanguage = 0;
			head_name = "";
			head_name2 = "";
			detail = "";
			mView = null;
			mHighlight = null;
			mTouchListener = null;
			mTouchListener2 = null;
			
			// Headers default to white text and other rows to black; callers may override the
			// colors after construction.
			if (type == TYPE_HEAD) {
				font1_color = 0xFFFFFFFF;
				font2_color = 0xFFFFFFFF;
			} else {
				font1_color = 0xFF000000;
				font2_color = 0xFF000000;
			}
		}
        
        /**
         * Builds the row view, so the row's fields and visibility must be final before it runs.
         */
        public void create() {
        	init();
        }

		/**
		 * Listener for plain rows: a press moves the highlight into place, and a release or cancel
		 * moves it away. A release also runs the row's action. The listener drives the
		 * hold-to-unlock timer on the version row too.
		 */
		private settingListTouchListener createTouchListenerNone()
		{
			settingListTouchListener newListener = new settingListTouchListener(this) {

				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					switch (arg1.getAction())
					{
						case MotionEvent.ACTION_UP:
						{
							RelativeLayout highlight = (RelativeLayout) arg0.findViewById(R.id.setting_none_highlight);
							// A translation of 1000 pushes the highlight out of view; a press sets
							// it back to 0.
							highlight.setTranslationY(1000);
							
							// Releasing the version row while the counter is exactly 5 unlocks
							// developer mode. Resetting the counter to -1 stops the repeating
							// timer.
							if (getData().indexList == SETTING_LIST_APPINFO_VERSION)
							{
								if (mDevCount == 5)
								{
									ShareData.getSetting().setDevMode(true);
								}
								mDevCount = -1;
							}
							
							switch(getData().indexList)
							{
							case SETTING_LIST_USER_MANAGEDEVICE:
								// WEB VIEW
								final String url = ShareData.getGeneric().getString("web.manage_device.signin.url");
								// Builds the manage-device page URL with the token, the general
								// language and the current device time as parameters, then opens
								// it in a web view with zoom off.
								String finalURL = Utils.makeUrl(url, Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(), "language", ShareData.getSetting().getGeneralLanguage(), "time", String.valueOf(Utils.nowOnDeviceMilliSecond())));
								Log.d("", "manage url="+finalURL);
								WebViewView ww = ((PlayerActivity) SettingView.this.getContext()).openWebView( false, true, true, finalURL, "", ShareData.resource().getString("setting_text_user_managedevice", ShareData.getSetting().getGeneralLanguage()), R.layout.web_view);
								ww.SetEnableZoom(false);
								break;
							
							case SETTING_LIST_USER_SIGNOUT:
								// Sign-out confirmation. On confirm nothing happens while
								// checkRetryAll returns true. Otherwise the connection signs out,
								// and if local sign-out succeeds the login screen opens: the
								// custom one when a custom generic value or a custom token is
								// stored.
								AlertDialog.Builder alDlg = new AlertDialog.Builder(getData().mView.getContext());
								TextView myMsg = new TextView( getData().mView.getContext() );
								myMsg.setText("\n" + ShareData.resource().getString("setting_text_popsignout_message") + "\n");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								alDlg.setView(myMsg);
								alDlg.setPositiveButton(ShareData.resource().getString("setting_text_popsignout_btn_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											if (!((PlayerActivity) SettingView.this.getContext()).checkRetryAll()) {
												((PlayerActivity) SettingView.this.getContext()).anywhereConnect().signOut();
												if (Utils.signOutUser()) {
													if (ShareData.getAppSetting().custom_generic.isEmpty() && ShareData.getAppSetting().custom_token.isEmpty()) {
														Utils.goNextScreen(LoginActivity.class, false);
													} else {
														Utils.goNextScreen(CustomLoginActivity.class, false);
													}
													
												}
											}
										}
								});
								
								alDlg.setNegativeButton(ShareData.resource().getString("setting_text_popsignout_btn_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
								});
								
								AlertDialog dialog = alDlg.show();
								
								View v;
								// Restyles whichever standard dialog buttons exist; each lookup
								// may return null.
								v = dialog.findViewById(android.R.id.closeButton);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button1);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button2);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								v = dialog.findViewById(android.R.id.button3);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								Utils.setFont(myMsg, ShareData.getFontMedium(), 18, 24);

								break;

							case SETTING_LIST_USER_UNLINK:
								// The unlink confirmation closes and requests the unlink only when
								// checkRetryAll returns false; otherwise the dialog stays open.
								alDlg = new AlertDialog.Builder(getData().mView.getContext());
								myMsg = new TextView( getData().mView.getContext() );
								myMsg.setText("\n" + ShareData.resource().getString("setting_text_popunlink_message") + "\n");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								alDlg.setView(myMsg);
								alDlg.setPositiveButton(ShareData.resource().getString("setting_text_popunlink_btn_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (!((PlayerActivity) SettingView.this.getContext()).checkRetryAll()) {
												dialog.cancel();
												((PlayerActivity) SettingView.this.getContext()).requestUnlinkTvsId();
											}
										}
								});
								
								alDlg.setNegativeButton(ShareData.resource().getString("setting_text_popunlink_btn_cancel"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.cancel();
											}
									});
								
								dialog = alDlg.show();
								
								v = dialog.findViewById(android.R.id.closeButton);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button1);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button2);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								v = dialog.findViewById(android.R.id.button3);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								Utils.setFont(myMsg, ShareData.getFontMedium(), 18, 24);

								break;
								
							// Redeem, quick guide, terms, news, rate and help sub-item rows hand
							// off to the activity, Utils or a web view right away.
							case SETTING_LIST_USER_REDEEM:
								((PlayerActivity) SettingView.this.getContext()).openRedeem();
								break;

							case SETTING_LIST_HELP_QUICK_GUIDE:
								((PlayerActivity) SettingView.this.getContext()).trackingGoTo("/help/tutorial");
								Utils.goNextScreen(QuickGuideActivity.class, true);
								break;
								
							case SETTING_LIST_HELP_TERM_CONDITION:
								((PlayerActivity) SettingView.this.getContext()).trackingGoTo("/web/term");
								((PlayerActivity) SettingView.this.getContext()).openWebView( false, true, true, ShareData.getGeneric().getTermConditionURL(), "", ShareData.resource().getString("setting_text_help_term_condition"), R.layout.web_view);
								break;
								
							case SETTING_LIST_HELP_NEWS:
								((PlayerActivity) SettingView.this.getContext()).openStartupPopup(true);
								break;
								
							case SETTING_LIST_HELP_RATE_APP:
								Utils.rateApp(SettingView.this.getContext());
								break;
								
							case SETTING_LIST_CONTACTUS_HELP_SUB1:
								((PlayerActivity) SettingView.this.getContext()).openWebView( false, true, true, ShareData.getGeneric().getSettingHelpSubURL(0), "", ShareData.resource().getString("setting_text_contactus_help_sub1"), R.layout.web_view);
								break;
							
							case SETTING_LIST_CONTACTUS_EMAIL:
								sendmail();
								break;
							
							case SETTING_LIST_CONTACTUS_TRUEVISIONSCARE:
								// Confirming this dialog starts a phone call to the support number
								// through call.
								alDlg = new AlertDialog.Builder(getData().mView.getContext());
								myMsg = new TextView( getData().mView.getContext() );
								myMsg.setText("\n" + ShareData.resource().getString("setting_text_popcall_message") + "\n");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								alDlg.setView(myMsg);
								alDlg.setPositiveButton(ShareData.resource().getString("setting_text_popcall_btn_ok"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											call();
										}
								});
								
								alDlg.setNegativeButton(ShareData.resource().getString("setting_text_popcall_btn_cancel"),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.cancel();
										}
								});
								
								dialog = alDlg.show();
								
								v = dialog.findViewById(android.R.id.closeButton);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button1);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
								
								v = dialog.findViewById(android.R.id.button2);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								v = dialog.findViewById(android.R.id.button3);
								if (v != null)
									Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

								Utils.setFont(myMsg, ShareData.getFontMedium(), 18, 24);
								
								break;

							case SETTING_LIST_BITRATE_WIFI:
								// Bitrate picker: a custom title and a ListView with a
								// BitrateListAdapter. The adapter receives the dialog after show
								// so its rows can close it.
								myMsg = new TextView( getData().mView.getContext() );
								myMsg.setText("\n" + ShareData.resource().getString("setting_text_bitrate_wifi") + "\n");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								Utils.setFont(myMsg, ShareData.getFontBold(), 24, 28);
								
								alDlg = new AlertDialog.Builder(getData().mView.getContext());
								alDlg.setCustomTitle(myMsg);
								
								ListView lv = new ListView(SettingView.this.getContext());
								BitrateListAdapter ba = new BitrateListAdapter();
								ba.mBitrateType = BitrateListAdapter.BITRATE_WIFI;
								ba.mSettingView = getData().mParent;
								lv.setAdapter(ba);
								
								alDlg.setView(lv);
								dialog = alDlg.show();
							
								ba.dlg = dialog;
								
								// Recolors the dialog's title divider, which is looked up by its
								// platform identifier name.
								int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
								View divider = dialog.findViewById(dividerId);
								divider.setBackgroundColor(Utils.getResourceColor(SettingView.this.getContext(), R.color.obsavo));

								break;

							case SETTING_LIST_BITRATE_CELLULAR:
								myMsg = new TextView( getData().mView.getContext() );
								myMsg.setText("\n" + ShareData.resource().getString("setting_text_bitrate_3g") + "\n");
								myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
								Utils.setFont(myMsg, ShareData.getFontBold(), 24, 28);
								
								alDlg = new AlertDialog.Builder(getData().mView.getContext());
								alDlg.setCustomTitle(myMsg);
								
								lv = new ListView(SettingView.this.getContext());
								ba = new BitrateListAdapter();
								ba.mBitrateType = BitrateListAdapter.BITRATE_3G;
								ba.mSettingView = getData().mParent;
								lv.setAdapter(ba);
								
								alDlg.setView(lv);
								dialog = alDlg.show();
							
								ba.dlg = dialog;
								
								dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
								divider = dialog.findViewById(dividerId);
								divider.setBackgroundColor(Utils.getResourceColor(SettingView.this.getContext(), R.color.obsavo));
								break;

							case SETTING_LIST_SPECIAL_GENERIC_URL:
								{
									// The edit box is filled with the stored custom URL, or with
									// the default from AnywhereConnect when none is stored.
									final View item = getData().mView;
									
									AlertDialog.Builder alert = new AlertDialog.Builder(item.getContext());
									alert.setMessage(ShareData.resource().getString("setting_text_special_generic_url"));
			
									// Set an EditText view to get user input
									mEditGenericURL = new EditText(item.getContext());
									if (ShareData.getAppSetting().getGenericURL().isEmpty()) {
										mEditGenericURL.setText(AnywhereConnect.getGenericURL());
									} else {
										mEditGenericURL.setText(ShareData.getAppSetting().getGenericURL());
									}
									alert.setView(mEditGenericURL);
			
									alert.setPositiveButton(ShareData.resource().getString("setting_text_special_generic_url_popup_save"), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Saving stores the text, rereads and redraws row 38,
											// persists the app settings, and requests an activity
											// restart once the overlay closes.
											ShareData.getAppSetting().setGenericURL(mEditGenericURL.getText().toString());
											UpdateSettingListData(SETTING_LIST_SPECIAL_GENERIC_URL);
											getSettingList().get(SETTING_LIST_SPECIAL_GENERIC_URL).refreshSettingNone();
											ShareData.getAppSetting().save();
											bRestartIntentOnClose = true;
											
											dialog.cancel();
											mEditGenericURL = null;
										}
									});
			
									alert.setNegativeButton(ShareData.resource().getString("setting_text_special_generic_url_popup_cancel"), new DialogInterface.OnClickListener()
									{
			
										public void onClick(DialogInterface dialog, int whichButton)
										{
											dialog.cancel();
											mEditGenericURL = null;
										}
									});
									AlertDialog dialog1 = alert.show();
									
									View v1;
									v1 = dialog1.findViewById(android.R.id.message);
									if (v1 != null)
										Utils.setFont(v1, ShareData.getFontMedium(), 18, 24);
									
									v1 = dialog1.findViewById(android.R.id.closeButton);
									if (v1 != null)
										Utils.setFont(v1, ShareData.getFontMedium(), 18, 24);
									
									v1 = dialog1.findViewById(android.R.id.button1);
									if (v1 != null)
										Utils.setFont(v1, ShareData.getFontMedium(), 18, 24);
									
									v1 = dialog1.findViewById(android.R.id.button2);
									if (v1 != null)
										Utils.setFont(v1, ShareData.getFontMedium(), 18, 24);

									v1 = dialog1.findViewById(android.R.id.button3);
									if (v1 != null)
										Utils.setFont(v1, ShareData.getFontMedium(), 18, 24);

								}
								
								break;
							case SETTING_LIST_APPINFO_OS_VERSION:
								
								// Shows device information in a popup with a single Close button
								// whose handler is empty.
								Utils.showPopup((PlayerActivity) SettingView.this
										.getContext(), "Information", Utils.getDeviceInfoText(true), "Close", new DialogInterface.OnClickListener() {							
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										}, "", null, null, false);
				
								
								break;
							}
						}
						
						break;

						// On press, shows the highlight unless the row turns off its indicator. On
						// the version row it also starts the hold counter if the counter is idle.
						case MotionEvent.ACTION_DOWN:
							RelativeLayout highlight = (RelativeLayout) arg0.findViewById(R.id.setting_none_highlight);
							if (getData().showIndicator)
								highlight.setTranslationY(0);
							
							// Holding the version row counts seconds; releasing at 5 enables dev mode
							if (getData().indexList == SETTING_LIST_APPINFO_VERSION && mDevCount < 0)
							{
								// Counter trace with 1000 ms ticks: 1 at press, 2 after one
								// second, and 5 after four seconds, when a dot is appended to the
								// label. At 6 the dot is removed, so a release between the fourth
								// and fifth second unlocks.
								mDevCount = 1;
								final int wait = 1000;
								Runnable threadDev = new Runnable()
								{
									public void run()
									{
										// Stops rescheduling once a release or cancel has set the
										// counter back to -1.
										if (mDevCount >= 0)
										{
											mDevCount++;
											Log.d("dev", "mDevCount: " + mDevCount);
						
											if (mDevCount == 5)
											{
												SettingListData setData = mSettingDataArrayList.get(appVersionIndex);
												setData.head_name = ShareData.resource().getString("setting_text_version_head") + ".";
												setData.refreshSettingView();
											}
											else
											{
												SettingListData setData = mSettingDataArrayList.get(appVersionIndex);
												setData.head_name = ShareData.resource().getString("setting_text_version_head");
												setData.refreshSettingView();
											}
											
											SettingView.this.postDelayed(this, wait);
										}
									}
								};
						        
								SettingView.this.postDelayed(threadDev, wait);
							}
							
						break;

						case MotionEvent.ACTION_MOVE:
							break;

						case MotionEvent.ACTION_CANCEL:
							highlight = (RelativeLayout) arg0.findViewById(R.id.setting_none_highlight);
							highlight.setTranslationY(1000);
							
							if (getData().indexList == SETTING_LIST_APPINFO_VERSION)
							{
								if (mDevCount == 5)
								{
									ShareData.getSetting().setDevMode(true);
								}
								mDevCount = -1;
							}
							break;

						// Any other action on the version row also resets the counter, which stops
						// the timer.
						default:
							if (getData().indexList == SETTING_LIST_APPINFO_VERSION)
								mDevCount = -1;
					}

					// Every event is consumed, so the row's own click handling never sees it.
					return true;
				}
			};
			return newListener;
		}

		/**
		 * Tick rows: a release stores the choice, then rereads, saves and redraws every row of its
		 * group so only the chosen row stays ticked.
		 */
		private settingListTouchListener createTouchListenerTickBox()
		{
			settingListTouchListener newListener = new settingListTouchListener(this) {

				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					switch (arg1.getAction())
					{
						case MotionEvent.ACTION_UP:

							switch(getData().indexList)
							{
								// Display
								case SETTING_LIST_DISPLAY_NORMAL:
									// Display scale changes apply to the video at once rather than
									// at close.
									ShareData.getSetting().setDisplayScale(0);
									((PlayerActivity) SettingView.this.getContext()).UpdateVideoScale(null);
									break;
									
								case SETTING_LIST_DISPLAY_ZOOM:
									ShareData.getSetting().setDisplayScale(1);
									((PlayerActivity) SettingView.this.getContext()).UpdateVideoScale(null);
									break;
									
								case SETTING_LIST_DISPLAY_STRETCH:
									ShareData.getSetting().setDisplayScale(2);
									((PlayerActivity) SettingView.this.getContext()).UpdateVideoScale(null);
									break;
									
								// Display filter
								case SETTING_LIST_CHNDISPLAY_ALL:
									ShareData.getSetting().setChannelFilter("all");
									// Channel filter changes defer a player reset and retune to
									// hide and mark the schedule to be cleared.
									bUpdatePackageOnClose = true;
									ShareData.clearSchedule = true;
									break;
									
								case SETTING_LIST_CHNDISPLAY_MY_PACK:
									ShareData.getSetting().setChannelFilter("my_package");
									bUpdatePackageOnClose = true;
									ShareData.clearSchedule = true;
									break;
									
								// template
								case SETTING_LIST_TEMPLATE_AUTO:
									ShareData.getSetting().setTemplate(0);
									
									// Template changes take effect through the activity restart at
									// close.
									bRestartIntentOnClose = true;
									break;
									
								case SETTING_LIST_TEMPLATE_PHONE:
									ShareData.getSetting().setTemplate(1);
									bRestartIntentOnClose = true;
									break;
									
								case SETTING_LIST_TEMPLATE_TABLET:
									ShareData.getSetting().setTemplate(2);
									
									bRestartIntentOnClose = true;
									break;
							}
							
							switch(getData().indexList)
							{
							case SETTING_LIST_DISPLAY_NORMAL:
							case SETTING_LIST_DISPLAY_ZOOM:
							case SETTING_LIST_DISPLAY_STRETCH:
								UpdateSettingListData(SETTING_LIST_DISPLAY_NORMAL);
								UpdateSettingListData(SETTING_LIST_DISPLAY_ZOOM);
								UpdateSettingListData(SETTING_LIST_DISPLAY_STRETCH);
								ShareData.getSetting().save();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_DISPLAY_NORMAL)).refreshSettingView();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_DISPLAY_ZOOM)).refreshSettingView();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_DISPLAY_STRETCH)).refreshSettingView();
								break;
								
							// Channel filter
							case SETTING_LIST_CHNDISPLAY_ALL:
							case SETTING_LIST_CHNDISPLAY_MY_PACK:
								UpdateSettingListData(SETTING_LIST_CHNDISPLAY_ALL);
								UpdateSettingListData(SETTING_LIST_CHNDISPLAY_MY_PACK);
								ShareData.getSetting().save();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_CHNDISPLAY_ALL)).refreshSettingView();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_CHNDISPLAY_MY_PACK)).refreshSettingView();
								break;
								
							// template
							case SETTING_LIST_TEMPLATE_AUTO:
							case SETTING_LIST_TEMPLATE_PHONE:
							case SETTING_LIST_TEMPLATE_TABLET:
								UpdateSettingListData(SETTING_LIST_TEMPLATE_AUTO);
								UpdateSettingListData(SETTING_LIST_TEMPLATE_PHONE);
								UpdateSettingListData(SETTING_LIST_TEMPLATE_TABLET);
								ShareData.getSetting().save();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_TEMPLATE_AUTO)).refreshSettingView();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_TEMPLATE_PHONE)).refreshSettingView();
								((SettingListData) getData().mParent.getSettingList().get(SETTING_LIST_TEMPLATE_TABLET)).refreshSettingView();
								break;
							}
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_DOWN:
							break;
						default:
							break;
					}

					return true;
				}
			};
			return newListener;
		}

		/**
		 * Switch rows: a release stores the opposite of the row's current bOnOff, then rereads the
		 * value from settings, saves and redraws the row.
		 */
		private settingListTouchListener createTouchListenerSwitch()
		{
			settingListTouchListener newListener = new settingListTouchListener(this) {

				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					switch (arg1.getAction())
					{
						case MotionEvent.ACTION_UP:
							switch(getData().indexList)
							{
								case SETTING_LIST_SUBTITLE_VISIBLE:
									// bOnOff == false is the inverted value, so a switch currently
									// showing on stores false.
									ShareData.getSetting().setSubtitleVisible(getData().bOnOff == false);
									((PlayerActivity) SettingView.this.getContext()).updateSubtitleVisible();
									break;
									
								case SETTING_LIST_GENERAL_AUTOPLAY:
									ShareData.getSetting().setAutoplay(getData().bOnOff == false);
									break;
								case SETTING_LIST_SPECIAL_VERTICAL_ENABLE:
									ShareData.getSetting().setVerticalRotationEnable(getData().bOnOff == false);
									Utils.updateRotationScreenOption((Activity) SettingView.this.getContext());
									break;
								case SETTING_LIST_SPECIAL_DVR_MODE:
									ShareData.getSetting().setDVRModeEnable(getData().bOnOff == false);
									// DVR mode, the forced player and the bandwidth limit request
									// a retune when the overlay closes.
									bTuneByChannelOnClose = true;
									break;
								case SETTING_LIST_SPECIAL_SHOW_STREAMING_URL:
									ShareData.getAppSetting().setShowStreamingURL(getData().bOnOff == false);
									ShareData.getAppSetting().save();
									break;
	                            case SETTING_LIST_SPECIAL_FORCE_NXP:
	                            	ShareData.getSetting().force_nxp = (getData().bOnOff == false);
									ShareData.getSetting().save();
	                                bTuneByChannelOnClose = true;
	                                break;
	                            case SETTING_LIST_SPECIAL_SHOW_BITRATE:
	                                ShareData.getAppSetting().setShowBitrate(getData().bOnOff == false);
	                                ShareData.getAppSetting().save();
	                                break;
	                            case SETTING_LIST_SPECIAL_LIMIT_BANDWIDTH:
	                            	ShareData.getAppSetting().setLimitBandwidth(getData().bOnOff == false);
	                            	ShareData.getAppSetting().save();
	                                bTuneByChannelOnClose = true;
	                                break;
	                            case SETTING_LIST_BLUR_ENABLE:
	                            	ShareData.getSetting().setBlurEffect(getData().bOnOff == false);
	                                // Toggling blur also drops the shared captured bitmap.
	                                ShareData.captureBitmap = null;
	                                break;
							}

							// The general settings are saved here for every switch; app-level
							// switches already saved their own store above.
							UpdateSettingListData(getData().indexList);
							ShareData.getSetting().save();
							getData().refreshSettingView();
							
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_DOWN:
							break;
						default:
							break;
					}

					return true;
				}
			};
			return newListener;
		}

		/**
		 * English toggle. An audio language change saves and requests a retune at close. A general
		 * language change rereads and redraws every row and the overlay texts, then returns early.
		 */
		private settingListTouchListener createTouchListenerChangeLanguageEN()
		{
			settingListTouchListener newListener = new settingListTouchListener(this) {

				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					switch (arg1.getAction())
					{
						case MotionEvent.ACTION_UP:
							switch(getData().indexList)
							{
								case SETTING_LIST_AUDIO_LANGUAGE:
									ShareData.getSetting().setAudioLanguage("en");
									ShareData.getSetting().save();
									bTuneByChannelOnClose = true;
									break;

								case SETTING_LIST_GENERAL_LANGUAGE:
									ShareData.getSetting().setGeneralLanguage("en");

									// Every row is reread because its label comes from the newly
									// selected language.
									UpdateSettingListData(SETTING_LIST_ALL);
									ShareData.getSetting().save();
									
									for (SettingListData s : getData().mParent.getSettingList())
										s.refreshSettingView();
									
									UpdateLanguage();
									
									return true;
							}
							
							// Reached only for the audio row; rereading it makes the English
							// toggle show as selected.
							UpdateSettingListData(getData().indexList);
							ShareData.getSetting().save();
							getData().refreshSettingView();
							
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_DOWN:
							break;
						default:
							break;
					}

					return true;
				}
			};
			return newListener;
		}

		/**
		 * Thai counterpart of the English listener: it stores "th" and follows the same paths.
		 */
		private settingListTouchListener createTouchListenerChangeLanguageTH()
		{
			settingListTouchListener newListener = new settingListTouchListener(this) {

				public boolean onTouch(View arg0, MotionEvent arg1)
				{
					switch (arg1.getAction())
					{
						case MotionEvent.ACTION_UP:
							switch(getData().indexList)
							{
								case SETTING_LIST_AUDIO_LANGUAGE:
									ShareData.getSetting().setAudioLanguage("th");
									ShareData.getSetting().save();
									bTuneByChannelOnClose = true;
									break;

								case SETTING_LIST_GENERAL_LANGUAGE:
									ShareData.getSetting().setGeneralLanguage("th");
								
									UpdateSettingListData(SETTING_LIST_ALL);
									ShareData.getSetting().save();
									
									for (SettingListData s : getData().mParent.getSettingList())
										s.refreshSettingView();
									
									UpdateLanguage();
									
									return true;
							}
							
							UpdateSettingListData(getData().indexList);
							ShareData.getSetting().save();
							getData().refreshSettingView();
							
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_DOWN:
							break;
						default:
							break;
					}

					return true;
				}
			};
			return newListener;
		}

        /**
         * Plain row: a hidden row gets an empty layout. A visible one inflates setting_none with
         * the shared insets, fills it, attaches the touch listener and moves the highlight out of
         * view.
         */
        private void initSettingNone() {
        	if (!visible) {
				mView = new RelativeLayout(getContext());
			} else 
			{
				mView = View.inflate(getContext(), R.layout.setting_none, null);
				mView.setPadding(SettingView.this.row_paddingLeft, 0
						, SettingView.this.row_paddingRight, 0);
				refreshSettingNone();
				
				mTouchListener = createTouchListenerNone();
				mView.setOnTouchListener(mTouchListener);
				
				synchronized (mView)
				{
					mView.notify();
				}

				mHighlight = (RelativeLayout) mView.findViewById(R.id.setting_none_highlight);
				mHighlight.setTranslationY(1000);
			}
		}
        
        private void refreshSettingNone() {
        	if (!visible) {
        		
        	} else {
        		// The first text is the row name and the second the detail. Each has its own font
        		// and color, with size defaults of 20 and 24.
        		TextView tv1 = (TextView) mView.findViewById(R.id.textSettingNone);
             	tv1.setText(head_name);
             	tv1.setTextColor(font1_color);
             	Utils.setFont(tv1, font1, font1_size_phone > 0 ? font1_size_phone : 20, font1_size_tablet > 0 ? font1_size_tablet : 24);
             	synchronized (tv1)
				{
					tv1.notify();
				}
             	
				tv1 = (TextView) mView.findViewById(R.id.textSettingNone2);             	
             	tv1.setText(detail);
             	tv1.setTextColor(font2_color);
             	Utils.setFont(tv1, font2, font2_size_phone > 0 ? font2_size_phone : 20, font2_size_tablet > 0 ? font2_size_tablet : 24);

            	synchronized (tv1)
				{
					tv1.notify();
				}
            	
				// The indicator follows showIndicator, and UpdateIcon shows or hides the icon.
				mView.findViewById(R.id.textSettingIndicator).setVisibility(showIndicator ? View.VISIBLE : View.GONE);
				UpdateIcon();
			}
		}
            
        /**
         * Header row: applies the shared head margins to headContainer before filling it.
         */
        private void initSettingHead() {
        	if (!visible) {
				mView = new RelativeLayout(getContext());
			} else {
				mView = View.inflate(getContext(), R.layout.setting_head, null);
				
				((RelativeLayout.LayoutParams) mView.findViewById(R.id.headContainer).getLayoutParams()).leftMargin = SettingView.this.row_headMarginLeft;
				((RelativeLayout.LayoutParams) mView.findViewById(R.id.headContainer).getLayoutParams()).rightMargin = SettingView.this.row_headMarginRight;
				
				refreshSettingHead();
			}
		}
        
        private void refreshSettingHead() {
			if (!visible) {
				
			} else {
				TextView tv1 = (TextView) mView.findViewById(R.id.textSettingHead);
				tv1.setText(head_name);
				tv1.setTextColor(font1_color);
				Utils.setFont(tv1, font1, font1_size_phone > 0 ? font1_size_phone : 22, font1_size_tablet > 0 ? font1_size_tablet : 26);
				synchronized (tv1)
				{
					tv1.notify();
				}

				tv1 = (TextView) mView.findViewById(R.id.textSettingHead2);
				tv1.setText(head_name2);
				tv1.setTextColor(font2_color);
				Utils.setFont(tv1, font2, font2_size_phone > 0 ? font2_size_phone : 20, font2_size_tablet > 0 ? font2_size_tablet : 24);

				// Only non-negative colors are applied; see color_bg.
				if (color_bg >= 0)
				{
					mView.setBackgroundColor(color_bg);
				}

				UpdateIcon();
				
				synchronized (tv1)
				{
					tv1.notify();
				}
			}
		}
        
        /**
         * Tick row: the touch listener is attached to the checkbox only, not to the whole row.
         */
        private void initSettingTickBox() {
        	if (!visible) {
				mView = new RelativeLayout(getContext());
			} else 
			{
				mView = View.inflate(getContext(), R.layout.setting_tickbox, null);
				mView.setPadding(SettingView.this.row_paddingLeft, 0
						, SettingView.this.row_paddingRight, 0);
				refreshSettingTickBox();
				
				mTouchListener = createTouchListenerTickBox();
				CheckBox chkBox = (CheckBox) mView.findViewById(R.id.checkBoxSetting);
				chkBox.setOnTouchListener(mTouchListener);
            	synchronized (chkBox)
				{
					chkBox.notify();
				}
			}
		}
        
        
        private void refreshSettingTickBox() {
        	if (!visible) {
				
			} else {
				TextView tv1 = (TextView) mView.findViewById(R.id.textSettingTickBox);
				tv1.setText(head_name);
				Utils.setFont(tv1, font1, font1_size_phone > 0 ? font1_size_phone : 20, font1_size_tablet > 0 ? font1_size_tablet : 24);
				synchronized (tv1)
				{
					tv1.notify();
				}
				
				CheckBox chkBox = (CheckBox) mView.findViewById(R.id.checkBoxSetting);
				chkBox.setChecked(bOnOff);
				
				// A ticked row shows its label in font2_color, an unticked one in font1_color.
				if (bOnOff)
					tv1.setTextColor(font2_color);
				else
					tv1.setTextColor(font1_color);
				
				synchronized (chkBox)
				{
					chkBox.notify();
				}
			}
		}
            
        /**
         * Switch row: the listener is on the switch itself, which also gets a bold font.
         */
        private void initSettingSwitch() {
			if (!visible) {
				mView = new RelativeLayout(getContext());
			} else {
				mView = View.inflate(getContext(), R.layout.setting_switch, null);
				mView.setPadding(SettingView.this.row_paddingLeft, 0, SettingView.this.row_paddingRight, 0);
				
				refreshSettingSwitch();
				
				mTouchListener = createTouchListenerSwitch();
				Switch sw = (Switch) mView.findViewById(R.id.switchSettingOnOff);
				sw.setOnTouchListener(mTouchListener);
				Utils.setFont(sw, ShareData.getFontBold(), 22, 30);
            	synchronized (sw)
				{
					sw.notify();
				}
			}
		}
        
        
        private void refreshSettingSwitch() {
			if (!visible) {

			} else {
				TextView tv1 = (TextView) mView.findViewById(R.id.textSettingSwitch);
				tv1.setText(head_name);
				Utils.setFont(tv1, font1, font1_size_phone > 0 ? font1_size_phone : 20, font1_size_tablet > 0 ? font1_size_tablet : 24);
				synchronized (tv1)
				{
					tv1.notify();
				}

				Switch sw = (Switch) mView.findViewById(R.id.switchSettingOnOff);
				sw.setChecked(bOnOff);
				synchronized (sw)
				{
					sw.notify();
				}
			}
		}
        
        /**
         * Language row: each language has a toggle and a text button that share one listener, so
         * either control starts the same change.
         */
        private void initSettingChangeLanguage() {
			if (!visible) {
				mView = new RelativeLayout(getContext());
			} else {
				mView = View.inflate(getContext(), R.layout.setting_changelang, null);
				mView.setPadding(SettingView.this.row_paddingLeft, 0, SettingView.this.row_paddingRight, 0);
				refreshSettingChangeLanguage();
				
				ToggleButton tbEN = (ToggleButton) mView.findViewById(R.id.buttonEN);
				ToggleButton tbTH = (ToggleButton) mView.findViewById(R.id.buttonTH);
				
				Button btnEN = (Button) mView.findViewById( R.id.buttonTextEN );
				Button btnTH = (Button) mView.findViewById( R.id.buttonTextTH );
				
				Utils.setFont(btnEN, ShareData.getFontBold(), 22, 30);
				Utils.setFont(btnTH, ShareData.getFontBold(), 22, 30);
				
				mTouchListener = createTouchListenerChangeLanguageEN();
				mTouchListener2 = createTouchListenerChangeLanguageTH();
				
				tbEN.setOnTouchListener(mTouchListener);
				tbTH.setOnTouchListener(mTouchListener2);
				
				btnEN.setOnTouchListener( mTouchListener );
				btnTH.setOnTouchListener( mTouchListener2 );
				
            	synchronized (tbEN)
				{
					tbEN.notify();
				}
            	
            	synchronized (tbTH)
				{
					tbTH.notify();
				}
            	
            	synchronized (btnEN) { btnEN.notify(); }
            	synchronized (btnTH) { btnTH.notify(); }
			}
		}
        
        
        private void refreshSettingChangeLanguage() {
			if (!visible) {
				
			} else {
				TextView tv1 = (TextView) mView.findViewById(R.id.textSettingChgLan);
				tv1.setText(head_name);
				Utils.setFont(tv1, font1, font1_size_phone > 0 ? font1_size_phone : 20, font1_size_tablet > 0 ? font1_size_tablet : 24);
				synchronized (tv1)
				{
					tv1.notify();
				}
				
				ToggleButton tbEN = (ToggleButton) mView.findViewById(R.id.buttonEN);
				ToggleButton tbTH = (ToggleButton) mView.findViewById(R.id.buttonTH);

				// One toggle is checked for nLanguage 0 or 1, and the backgrounds swap between the
				// selected and dimmed resources.
				tbEN.setChecked(nLanguage == 0);
				tbTH.setChecked(nLanguage == 1);
				
				if (nLanguage == 0) {
					tbEN.setBackgroundResource(ShareData.resource().getResource("language_en_button"));
					tbTH.setBackgroundResource(ShareData.resource().getResource("language_d_th_button"));
				} else if (nLanguage == 1) {
					tbEN.setBackgroundResource(ShareData.resource().getResource("language_d_en_button"));
					tbTH.setBackgroundResource(ShareData.resource().getResource("language_th_button"));
				}

            	synchronized (tbEN)
				{
					tbEN.notify();
				}
            	
            	synchronized (tbTH)
				{
					tbTH.notify();
				}
			}
		}
    	
        /**
         * Chooses the layout builder by type; a type outside the five constants leaves mView null.
         */
        private void init()
		{
        	switch(type)
        	{
        	case TYPE_NONE:
				initSettingNone();
				break;
        	case TYPE_HEAD:
				initSettingHead();
				break;
        	case TYPE_TICKBOX:
				initSettingTickBox();
				break;
        	case TYPE_SWITCH:
				initSettingSwitch();
				break;
        	case TYPE_CHANGELANGUAGE:
				initSettingChangeLanguage();
				break;
        	}
		}
        
        /**
         * Hides the icon when icon1 is 0. Otherwise it sets the drawable and, when both sizes are
         * non-zero, converts them with Utils.getPixel and requests a layout of the whole settings
         * view.
         */
        public void UpdateIcon()
		{
        	if (icon1 == 0)
        	{
        		mView.findViewById( R.id.imageIcon1 ).setVisibility( View.GONE );
        	}
        	else
        	{
        		ImageView img = (ImageView) mView.findViewById( R.id.imageIcon1 );
        		img.setVisibility( View.VISIBLE );
        		img.setImageDrawable( Utils.getResourceDrawable( getContext(), icon1 ) );
        		
        		if (icon1_width != 0 && icon1_height != 0)
	        	{
	        		ViewGroup.LayoutParams params = img.getLayoutParams();
	        		
	        		params.width = (int) Utils.getPixel( icon1_width );
	        		params.height = (int) Utils.getPixel( icon1_height );
	        		
	        		img.setLayoutParams( params );
	        		
	        		SettingView.this.requestLayout();
	        	}
        		
        	}
		}
        
        
        /**
         * Dispatches to the refresh for the row type; each refresh does nothing for hidden rows.
         */
        public void refreshSettingView() {
			switch (type) {
			case TYPE_NONE:
				refreshSettingNone();
				break;
			case TYPE_HEAD:
				refreshSettingHead();
				break;
			case TYPE_TICKBOX:
				refreshSettingTickBox();
				break;
			case TYPE_SWITCH:
				refreshSettingSwitch();
				break;
			case TYPE_CHANGELANGUAGE:
				refreshSettingChangeLanguage();
				break;
			}
        }
        
        /**
         * Dials the support number with dashes removed, so 12-34 becomes tel:1234. A missing
         * handler is only logged.
         */
        private void call()
        {
			try
    		{
    			Intent callIntent = new Intent(Intent.ACTION_CALL);
    			String tel = ShareData.getGeneric().getSupportPhone().replace("-", "");
    			callIntent.setData(Uri.parse("tel:" + tel));
    			Utils.startIntent(callIntent);
    		}
    		catch (ActivityNotFoundException ex)
    		{
    			Log.d("dialing", "Call failed");
    		}
        }
        
        /**
         * Opens a chooser for a plain-text mail to the support address, with device information as
         * the body. A missing handler is only logged.
         */
        private void sendmail()
		{
			try
			{
				String text = Utils.getDeviceInfoText(false);
				
				Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
				sendMailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ShareData.getGeneric().getSupportEmail() });
				sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, "Example TV");
				sendMailIntent.putExtra(Intent.EXTRA_TEXT, text);
				sendMailIntent.setType("plain/text");

				Utils.startIntent(Intent.createChooser(sendMailIntent, "Support mail :"));
			}
			catch (ActivityNotFoundException ex)
			{
				Log.d("sending mail", "Send failed");
			}
		}
	}
}
