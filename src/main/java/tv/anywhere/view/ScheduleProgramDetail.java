/*
 * Shows a detail panel for one scheduled program: a header with channel name, title, thumbnail and
 * logo, and three tabs for past airings that can be replayed, upcoming airings and a synopsis.
 * UpdateProgramData splits the program's schedule entries by end time into catchupList and
 * comingList, asks PlayerActivity for blackout data for each airing's day, and rebuilds once
 * updateBlackout sees that all of it has arrived. The shared programList field points at the list
 * of the selected tab and drives ProgramDetailAdapter, whose row listeners tune live or catch-up
 * playback through PlayerActivity. UpdateProgramData2 reuses the same adapter to fill a library
 * list from entries passed in. InitialView must run first, because it assigns listSchedule and
 * synopsisView and attaches the adapter that the tab code uses.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class ScheduleProgramDetail extends SuperRelativeLayout {

	/**
	 * Set by hide and cleared by show; the close button checks it so a second tap during the
	 * fade-out does not start hide again.
	 */
	public  boolean 			closingView = false;	
	public  boolean 			showClose   = false;
	/**
	 * Passed along with scheduleData to the view history when a catch-up airing is played.
	 */
	public  String				date_key;
	public  ScheduleTVG.ScheduleDate	scheduleData = null;
	
	ListView        			listSchedule = null;
	View            			synopsisView = null;
	TextView        			synopsisTextView = null;
	
	View.OnClickListener 		onClickScheduleCatchup  = null;
	View.OnClickListener 		onClickScheduleLive     = null;
	ScheduleTVG.ProgramData		programData		        = null;

	JSONWrapperArray 			schedules               = null;
	/**
	 * Airings that have already ended and are still shown as replayable; rebuilt on each list
	 * update and shown by tab 0.
	 */
	ArrayList<JSONWrapper>		catchupList    			= new ArrayList<JSONWrapper>();
	ArrayList<JSONWrapper>      comingList              = new ArrayList<JSONWrapper>();
	
	String						synopsisData            = "";
	/**
	 * True when the channel is locked or cannot be found; rows then get no play action even if the
	 * airing is live or replayable.
	 */
	boolean						lock 					= false;

	/**
	 * Becomes true only when the show animation finishes; until then UpdateProgramData skips
	 * building the schedule lists.
	 */
	boolean                     view_needupdate         = false;
	/**
	 * Each of these flags makes its section of UpdateProgramData run once; nothing in this class
	 * resets update_bmp or update_proginfo, and update_list is reset only by updateBlackout.
	 */
	boolean						update_proginfo			= false;
	boolean						update_list				= false;
	boolean						update_bmp				= false;
	
	JSONWrapper 				libraryInfo 			= null;
	/**
	 * Holds the same list object as catchupList or comingList, or null on the synopsis tab;
	 * getView compares it by reference to tell which row layout to use.
	 */
	ArrayList<JSONWrapper>		programList 			= null;
	HashMap<Integer, Integer>  	programPlayable			= new HashMap<Integer, Integer>();

	/**
	 * Stays at -1 until a tab is first selected; setTabButton is called with tabPosition only once
	 * selectedTab is non-null, so the -1 never indexes its arrays.
	 */
	Button                      selectedTab             = null;
	int                         tabPosition             = -1;
	
	/**
	 * Start and end times whose blackout data was requested and has not yet arrived; while it is
	 * non-empty the adapter reports no rows.
	 */
	ArrayList<Long>				blackoutRequestedTime   = new ArrayList<Long>();
	
	public ScheduleProgramDetail(Context context) {
		super(context);
	}
	public ScheduleProgramDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ScheduleProgramDetail(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Sets fonts and localized tab labels, wires the click handlers, hides the list and the
	 * synopsis until a tab is chosen, and sizes the side margins of the detail container to the
	 * screen.
	 */
	public void InitialView(){
		//change font
		Utils.setFont(findViewById(R.id.buttonTab1), ShareData.getFontLight(), 18, 24);
		Utils.setFont(findViewById(R.id.buttonTab2), ShareData.getFontLight(), 18, 24);
		Utils.setFont(findViewById(R.id.buttonTab3), ShareData.getFontLight(), 18, 24);
		
		Utils.setFont(findViewById(R.id.textDetailChannelName), ShareData.getFontLight(), 20, 24);
		Utils.setFont(findViewById(R.id.textDetailTitle), ShareData.getFontBold(), 24, 38);

		Utils.setFont(findViewById(R.id.textProgramSynopsis), ShareData.getFontLight(), 20, 26);

		((TextView)findViewById(R.id.buttonTab1)).setText(ShareData.resource().getString("programdetail_tab1", ShareData.getSetting().getGeneralLanguage()));
		((TextView)findViewById(R.id.buttonTab2)).setText(ShareData.resource().getString("programdetail_tab2", ShareData.getSetting().getGeneralLanguage()));
		((TextView)findViewById(R.id.buttonTab3)).setText(ShareData.resource().getString("programdetail_tab3", ShareData.getSetting().getGeneralLanguage()));		

		// Runs while all three tab sources are still empty, so it only wires the tab listeners and
		// disables the buttons; it never reaches listSchedule, which is assigned below.
		InitialTab();		
		// assign
		listSchedule = (ListView)findViewById(R.id.listProgramCatchup);
		synopsisView = findViewById(R.id.textProgramSynopsisContainer);
		synopsisTextView = (TextView)findViewById(R.id.textProgramSynopsis);
		
		listSchedule.setAdapter(new ProgramDetailAdapter());
		
		// initial event
		findViewById(R.id.btnCloseProgramDetail).setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				// isOpening and closingView together keep hide from running twice while the
				// fade-out is still playing.
				if(isOpening() && !ScheduleProgramDetail.this.closingView){
					hide();
				}
			}
		});
		
		// A tap on the dimmed area around the panel is sent to PlayerActivity as a back key press.
		setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				((PlayerActivity) ScheduleProgramDetail.this.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		// The empty listener makes the container clickable, so taps inside the panel are taken
		// there instead of reaching the root's back-key handler.
		findViewById(R.id.frameDetailContainer).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			}
		});
		

		// set properties
		setBackgroundColor(0);
		// check blur
		View view = findViewById(R.id.frameDetailContainer);
		// With blur enabled the container is fully transparent; otherwise it gets a white
		// background with an alpha of 0xCC.
		if (view!=null) view.setBackgroundColor(ShareData.getSetting().getBlurEffect()?0x00FFFFFF:0xCCFFFFFF);
		// event
		onClickScheduleCatchup = new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				// The tag is the row position that getView stored on the row or on its play
				// button; it indexes programList, which is catchupList at that moment.
				Integer pos = (Integer)v.getTag();
					if (pos!=null){
						JSONWrapper json = programList.get(pos);
						
						long start = json.getLong("start_time");
						long end = json.getLong("end_time");
						
						// Blackout is checked again at click time for the exact airing window,
						// because the blackout data may have changed since the row was drawn.
						boolean blackout = ShareData.getBlackoutManager().isChannelBlackout(programData.channel_code, start, end);
						if (!blackout){
							// Saves the airing one above the tapped one, never below index 0:
							// tapping position 3 records 2, and tapping 0 records 0.
							ShareData.AddViewHistory("schedule_program", scheduleData, programData, date_key, Math.max(0, pos-1));
							
							((PlayerActivity) getContext()).TuneCatchup(programData.channel_code, programData.title_id, json.getString("episode_id"),start, end, createEpisodeData(programData, json));
							((PlayerActivity) getContext()).playerWillAppear();
						}
					}
			}
		};
		
		onClickScheduleLive = new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				// Live playback needs the channel's record for its world value; if the code is
				// unknown the tap does nothing.
				ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(programData.channel_code);
				if(channel!=null){
					boolean blackout = ShareData.getBlackoutManager().isChannelBlackoutNow(programData.channel_code);

					if (!blackout){
						((PlayerActivity) getContext()).gotoPlayerProgram(programData.channel_code, channel.msChannelWorld, false);
						((PlayerActivity) getContext()).playerWillAppear();
					}
				}
			}
		};

		// set default
		findViewById(R.id.listProgramCatchup).setVisibility(View.GONE);
		findViewById(R.id.textProgramSynopsisContainer).setVisibility(View.GONE);
		// showClose has to be set before InitialView runs, because the close button's visibility
		// is decided only here.
		findViewById(R.id.btnCloseProgramDetail).setVisibility(showClose?View.VISIBLE:View.GONE);

		// fix width
		int padding = 0, desireWidth = 0;
		// The wanted width per device class plus padding on both sides is subtracted from the
		// screen width, and half of the rest goes to each side. If getPixel returned its input on
		// a phone 600 wide: 600-160-390 = 50, margins 25 each.
		Rect margin = new Rect();
		if(Utils.isPhone()){
			padding = 80;
			desireWidth = 390;
			desireWidth = (int)Utils.getPixel(desireWidth);
		}else if(Utils.isSmallTablet()){
			padding = 80;
			desireWidth = 750;
			desireWidth = (int)Utils.getPixel(desireWidth);
		}else{
			padding = 160;
			desireWidth = 750;
			desireWidth = (int)Utils.getPixel(desireWidth);
		}
		float ww = Utils.getDisplayWidth();
		float pw = Utils.getPixel(padding)*2.0f;
		int dw = (int)(ww-pw-desireWidth);
		// Clamps the leftover to between 0 and 80 pixels, so a wide screen never gets margins over
		// 40 on each side.
		dw = (int) Math.max(0.0f, Math.min(Utils.getPixel(80.0f), dw));
		// A leftover under 10 pixels, including a negative one clamped to 0, is raised to 20: a
		// phone 500 wide gives -50, then 0, then 20, so margins of 10 each.
		if (dw<Utils.getPixel(10.0f)) dw = (int)Utils.getPixel(20.0f);
		margin.left  = (int)(dw/2.0f);
		margin.right = (int)(dw/2.0f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.frameDetailContainer).getLayoutParams();
        if (params!=null) params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
	}

	/**
	 * Wires the three tab buttons, enables each one only when its data is non-empty, then selects
	 * the first tab that has data in the order catch-up, coming, synopsis; with no data at all
	 * nothing is selected.
	 */
	public void InitialTab(){
		// assign tab
		findViewById(R.id.buttonTab1).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onPressTabButon(0, v);
			}
		});
		findViewById(R.id.buttonTab2).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onPressTabButon(1, v);
			}
		});
		findViewById(R.id.buttonTab3).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onPressTabButon(2, v);
			}
		});

		// validation
		findViewById(R.id.buttonTab1).setEnabled(catchupList.size()>0);
		// Called again from each UpdateProgramData, so the enabled state follows the lists as they
		// are rebuilt.
		findViewById(R.id.buttonTab2).setEnabled(comingList.size()>0);
		findViewById(R.id.buttonTab3).setEnabled(synopsisData.length()>0);

		// select valid tab
		if      (catchupList.size()>0) onPressTabButon(0, findViewById(R.id.buttonTab1));
		else if (comingList.size()>0) onPressTabButon(1, findViewById(R.id.buttonTab2));
		else if (synopsisData.length()>0) onPressTabButon(2, findViewById(R.id.buttonTab3));
	}

	/*===============================================================*/
	/*                        Public Function                        */
	/*===============================================================*/
	@Override public void show(){
		// Clears the closing flag so the close button works again after an earlier hide.
		this.closingView = false;
		
		Utils.setFont(findViewById(R.id.textDetailTitle), ShareData.getFontBold(), 24, 28);
		setVisibility(View.VISIBLE);
		if(showClose) Utils.loadAnimation(findViewById(R.id.btnCloseProgramDetail), R.anim.push_top_in, View.VISIBLE, 0.5f, null);
		
		// play animation 
		float time = (float)(0.2f+Math.random()*0.3f);
		// The fade-in lasts between 0.2 and 0.5 seconds at random; only when it finishes is the
		// schedule list allowed to build, so list parsing does not run during the animation.
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, time, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override public void onFinish(View target) {
				view_needupdate = true;
				if (programData!=null && programData.info!=null) UpdateProgramData(programData);
			}
		});
		
		// Without program data the loading indicator shows until UpdateProgramData finishes the
		// list and calls hideLoading.
		if (programData==null) showLoading();
		
		super.show();
	}
	@Override public void hide(){
		// Set before the animations start so that clicks during the fade-out are ignored.
		this.closingView = true;
		if(showClose) Utils.loadAnimation(findViewById(R.id.btnCloseProgramDetail), R.anim.push_top_out, View.GONE, 0.3f, null);
		// play animation 
		float time = (float)(0.1f+Math.random()*0.2f);
		// The adapter is detached and postHide runs only after the fade-out of 0.1 to 0.3 seconds
		// ends, so rows stay visible while fading.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, time, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override public void onFinish(View target) {
				clearView();
				postHide();
			}
		});
		
		super.hide();
	}
	
	/**
	 * Detaches the adapter; InitialView is where an adapter gets attached again.
	 */
	public void clearView(){
		listSchedule.setAdapter(null);
	}
	
	public void showLoading(){
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 0.5f, null);
	}
	
	/**
	 * The indicator is made visible first so the fade-out animation has something to play on, and
	 * the animation leaves it GONE.
	 */
	public void hideLoading(){
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.5f, null);
	}
	
	public boolean checkProgramInfo(ScheduleTVG.ProgramData prog){
		// Case-insensitive match on title_id; false while no program is loaded.
		return programData!=null?programData.title_id.equalsIgnoreCase(prog.title_id):false;
	}
	
	public ScheduleTVG.ProgramData createEpisodeData(ScheduleTVG.ProgramData progData, JSONWrapper episodeInfo){
		// Builds a single-airing copy: the program-wide fields are the same references as in
		// progData, and the episode id, name and times come from this schedule entry.
		ScheduleTVG.ProgramData prog  = ShareData.getSchedule().createProgramData();

		// copy
		prog.channel_code  = progData.channel_code;
		prog.title_id      = progData.title_id;
		prog.title_name    = progData.title_name;
		prog.series        = progData.series;
		prog.titles        = progData.titles;
		prog.baseJson      = progData.baseJson;
		prog.info          = progData.info;
		
		prog.schedulesProgram = progData.schedulesProgram;
		
		// new
		prog.episode_id    = episodeInfo.getString("episode_id");
		prog.episode_name  = episodeInfo.getString("episode_name");
		prog.start_time    = episodeInfo.getLong("start_time");
		prog.end_time      = episodeInfo.getLong("end_time");
		// create tag
		prog.createTag();
		
		return prog;
	}
	
	public void updateBlackout(JSONWrapper json){
		// Only acts while requests are pending; each call drops the times whose day now has
		// blackout data.
		if (programData!=null && blackoutRequestedTime.size()>0){
			// Walking from the end lets remove(i) run without shifting entries that have not been
			// checked yet.
			for (int i=blackoutRequestedTime.size()-1;i>=0;i--){
				long reqTime = blackoutRequestedTime.get(i).longValue();
				if (ShareData.getBlackoutManager().isHasBlackoutForDate(programData.channel_code, reqTime)) blackoutRequestedTime.remove(i);
			}
			// When the last request is answered the list flag is reset, so UpdateProgramData
			// rebuilds both lists; the days now have data, no new requests are made, and
			// hideLoading runs.
			if (blackoutRequestedTime.size()<=0){
				if (programData!=null) update_list = false;
				UpdateProgramData(programData);
			}
		}
	}
	
	/**
	 * Stores the program and updates the header, the two airing lists and the synopsis in turn,
	 * then refreshes the tabs. It can be called many times: from the end of the show animation,
	 * from updateBlackout and from outside, and the flags decide which sections run again.
	 */
	public void UpdateProgramData(ScheduleTVG.ProgramData program){
		this.programData = program;

		// get channel information
		ChannelList.ChannelData channeldata = Utils.getChannelByCC(ShareData.getChannelListWCP().getListAll(), program.channel_code);

		// An unknown channel counts as locked, so no row gets a play action until the channel list
		// has it.
		if(channeldata!=null){
			// get lock
			this.lock = channeldata.mbChannelLock;
		}else{
			// data not ready or invalid channel
			this.lock = true;
		}

		// update picture
		if(!update_bmp){
			// An empty or missing image string skips the thumbnail and leaves update_bmp false, so
			// a later call can still load it.
			String img = "";
			if (program.info!=null) img = program.info.getString("image");
			if (img.length()>0){
				update_bmp = true;
				AnywhereImageView imgView = ((AnywhereImageView) findViewById(R.id.imageProgramThumb));
				imgView.setFadeTime(0.2f);
				imgView.setRoundRadius(Utils.getPixel(5.0f));
				ShareData.LoadImage(img, imgView);
			}
			((ImageView) findViewById(R.id.imageLogo)).setImageResource(tv.obsavo.R.drawable.transparent);
			// The logo is reset to a transparent drawable first, so a missing channel leaves no
			// old logo showing.
			if (channeldata!=null) ShareData.LoadImage(channeldata.mjChannelInfo.getString("logo_url@2x"), ((ImageView) findViewById(R.id.imageLogo)));
		}
		
		// update program info
		if(!update_proginfo){
			// Channel name and title are written once; later calls with a different program do not
			// change them.
			update_proginfo = true;
			
			if (channeldata!=null) ((TextView) findViewById(R.id.textDetailChannelName)).setText(channeldata.long_name);
			else                   ((TextView) findViewById(R.id.textDetailChannelName)).setText("");
			((TextView) findViewById(R.id.textDetailTitle)).setText(program.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
		}

		// update schedule information
		if(!update_list){
			// The lists are cleared even when the build below is skipped, so before the show
			// animation ends or without info the tabs see empty lists.
			catchupList.clear();
			comingList.clear();
			// update_list is set only when the build really runs, so a call made too early does
			// not block the later one.
			if(programData.info!=null&&view_needupdate){
				update_list = true;
				schedules = programData.info.getArray("schedules");
				long now = Utils.nowOnServerSecond();
				for(int i=0;i<schedules.length();i++){
					JSONWrapper json = schedules.getObject(i);
					// check program
					if (program.channel_code.equalsIgnoreCase(json.getString("channel_code"))){
						// add to list
						long start_time = json.getLong("start_time");
						long end_time = json.getLong("end_time");
						long allow_time = now-(channeldata==null?0:(channeldata.catchup_time));
						// An entry goes to exactly one list: ended airings to catch-up, if still
						// inside the channel's catch-up days, and airings that are running or
						// ahead to coming.
						if (end_time<now){
						    ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(programData.channel_code);
						    // If the channel is not found, 2 days is used as the catch-up window.
						    if(Utils.isCatchupCanDisplay(start_time, channel!=null?channel.catchup_day:2L))
						        catchupList.add(json);
						}else{
							comingList.add(json);
						} 
						
						if (getContext()!=null){
							// Blackout data is requested per day for both the start and the end
							// time, so an airing that crosses midnight covers both days; each
							// requested time is kept until updateBlackout sees its data.
							if(!ShareData.getBlackoutManager().isHasBlackoutForDate(programData.channel_code, start_time)){
								((PlayerActivity) getContext()).requestBlackoutByDayWithTime(programData.channel_code, start_time);
								blackoutRequestedTime.add(start_time);
							}
							if(!ShareData.getBlackoutManager().isHasBlackoutForDate(programData.channel_code, end_time)){
								((PlayerActivity) getContext()).requestBlackoutByDayWithTime(programData.channel_code, end_time);
								blackoutRequestedTime.add(end_time);
							}
						}
					}
				}
				// With nothing requested the list is already complete; otherwise hideLoading waits
				// for the rebuild that updateBlackout starts.
				if(blackoutRequestedTime.size()==0) hideLoading();
			}
		}
		
		// The synopsis is read in the current language on every call, so the synopsis tab follows
		// the latest info.
		if (programData.info!=null) this.synopsisData = programData.info.getString("synopsis", ShareData.getSetting().getGeneralLanguage());
		
		// Enables the tabs for the rebuilt lists and selects the first one that has data.
		InitialTab();
	}
	
	/**
	 * Switches to the catch-up tab and scrolls to the given row; a negative position does nothing.
	 */
	public void SelectSchedule(int position){
		if (position>=0){
			onPressTabButon(0, findViewById(R.id.buttonTab1));
			listSchedule.setSelection(position);
		}
	}
	
	/**
	 * Fills the library detail list from entries passed in; programList is set straight to that
	 * list, so the adapter shows those entries. When info is non-null, list must hold at least one
	 * entry, because the expiry label is taken from entry 0.
	 */
	public void UpdateProgramData2(JSONWrapper info, ArrayList<JSONWrapper> list){
		libraryInfo = info;
		programList = list;
		
		if (libraryInfo!=null){
			String imgUrl  = Utils.GetLibraryImageUrl(libraryInfo, false, false, true);
			String title   = Utils.GetLibraryName(libraryInfo);
			long   expiration = programList.get(0).getLong("expiration");
			String d = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "dd");
			String m = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "M");
			String y = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "yyyy");
			// The label is built as the expiry label, then the day, the month from the
			// month_short_name_ key picked by the month number, and the year passed through
			// Utils.convertYear.
			String date = d+" "+ShareData.resource().getString("month_short_name_"+m)+" "+Utils.convertYear(Integer.parseInt(y));
			       date = ShareData.resource().getString("library_expire_label")+date;
			       
			((TextView) findViewById(R.id.textLibraryDetailTitle)).setText(title);
			((TextView) findViewById(R.id.textProgramDetailExpire)).setText(date);
			
			// Load picture
			ImageView imgView = (ImageView)findViewById(R.id.imageLibraryDisplay);
			Log.d("Schedule", "load="+imgUrl);
			imgView.setVisibility(View.VISIBLE);
			((AnywhereImageView)imgView).setFadeTime(0.1f);
			((AnywhereImageView)imgView).setRoundRadius(Utils.getPixel(5.0f));
			ShareData.LoadImage(imgUrl, imgView);

		}
		
		((ListView)findViewById(R.id.listLibraryDetailSchedule)).setAdapter(new ProgramDetailAdapter());
		((ListView)findViewById(R.id.listLibraryDetailSchedule)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CircleProgressBar bar = (CircleProgressBar)view.findViewById(R.id.progressLive);
				View playIcon = (View)view.findViewById(R.id.imagePlayIcon);
				// Only rows whose play icon is visible react; the program_id stays empty when the
				// entry has no library_program.
				if (playIcon.getVisibility() == View.VISIBLE){				
					String program_id = "";
					JSONWrapper library = programList.get(position);
					final JSONWrapper library_program;
					if (library!=null){
						library_program = library.getObject("library_program");
						if (library_program!=null){
							JSONWrapper program    = library_program.getObject("program");
							JSONWrapper streaminginfo = library_program.getObject("streaminginfo");
							JSONWrapper streaming  = library_program.getObject("streaming");
							
							program_id = program.getString("program_id");
						}
					}else library_program = null;
					
					long        now = Utils.nowOnServerSecond();
					long 	    expiration = library.getLong("expiration");
					// An expired entry shows the expiry message; otherwise the library's play
					// check decides, and when it has no result yet the tap does nothing.
					if (expiration >= now){
						LibraryData.CanPlay cp = ShareData.getLibrary().getCanPlay(program_id);
						if(cp!=null){
							if(cp.isCanPlay()){
								String library_item_id = library.getString("library_item_id");
								((PlayerActivity) getContext()).TuneLibraryCatchup(library_item_id,library_program);			
							}else if(cp.isFail()){									
								Utils.showDialog((Activity) getContext(), "", ShareData.getGeneric().getString("ondemand.program.status.unknow.text_"+ShareData.getSetting().getGeneralLanguage()), 1);
							}						
						}
					}else{			
						Utils.showDialog((Activity) getContext(), "", ShareData.resource().getString("library_msg_expire"), 1);
					}						
					
				}
			}
		});
	}
	
	/**
	 * Redraws the library list rows by notifying its adapter; the given id is not used to pick a
	 * row.
	 */
	public void UpdateProgram(final String program_id){
		ListView lv = (ListView)findViewById(R.id.listLibraryDetailSchedule);
		if (lv!=null && lv.getAdapter()!=null) ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Turns the entries in programList into rows; the row layout and the play actions depend on
	 * whether programList is catchupList.
	 */
	public class ProgramDetailAdapter extends BaseAdapter{

		public ProgramDetailAdapter(){
		}
		
		@Override
		public int getCount() {
			// Reports no rows while any blackout request is pending, so rows are never drawn
			// without their blackout state; also no rows on the synopsis tab.
			return programList!=null&&blackoutRequestedTime.size()<=0?programList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reference comparison: true only while programList is the catchupList object, never
			// merely an equal list.
			boolean catchup_mode = catchupList == programList;
			View view = null;
			// Catch-up rows have no imageScheduleIcon and coming rows do, so a recycled row of the
			// wrong kind is inflated again instead of reused.
			if (convertView == null){
				view = inflateRow(catchup_mode);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowDate), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowEpisode), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowTime), ShareData.getFontLight(), 18, 24);
			}else if (catchup_mode && convertView.findViewById(R.id.imageScheduleIcon) != null){
				view = inflateRow(catchup_mode);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowDate), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowEpisode), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowTime), ShareData.getFontLight(), 18, 24);
			}else if (catchup_mode == false && convertView.findViewById(R.id.imageScheduleIcon) == null){
				view = inflateRow(catchup_mode);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowDate), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowEpisode), ShareData.getFontMedium(), 20, 28);
				Utils.setFont(view.findViewById(R.id.textProgramInfoRowTime), ShareData.getFontLight(), 18, 24);
			}else{
				view = convertView;
			}

			// prepare data
			String time  	= "";
            String image 	= "";
            String episode 	= "";
			boolean playable = false;
			boolean live = false;
			boolean blackout = false;
			
			long now = 0;
			long showing_date = 0;
			
			// If the channel lookup returns null the access to catchup_time throws; the catch
			// leaves live, playable and blackout false, so the row gets no action.
			try{
				JSONWrapper json = programList.get(position);
				// set data
				episode = json.getString("episode_name").trim();
				ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(programData.channel_code);
				now = Utils.nowOnServerSecond();				
				long start_time = json.getLong("start_time");
				long end_time = json.getLong("end_time");
				long catchup_time = channel.catchup_time;
				long allow_time = now-catchup_time;
				showing_date = start_time;
				
				if (json!=null){
					String d, m, s;
					String currDate = Utils.unixTimeStampToStringWithFormat("", "yyyyMMdd");
					String progDate = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "yyyyMMdd");
					if (currDate.equalsIgnoreCase(progDate)){
						s = ShareData.resource().getString("prog_info_today");
					}else {
						// get date
						d = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "dd");
						m = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "M");
						// get string
						s = d+" "+ShareData.resource().getString("month_short_name_"+m);
					}
					
					time = Utils.unixTimeStampToStringWithFormat(String.valueOf(json.getLong("start_time")), "HH:mm")+" - "+
						   Utils.unixTimeStampToStringWithFormat(String.valueOf(json.getLong("end_time")), "HH:mm");
				}
				
				// Live means started before now and not yet ended, with both bounds strict.
				if (start_time < now && end_time>now) live = true;
				// Playable means already ended and started after now minus the catch-up window:
				// with now 10000, catchup_time 3600, start 7000 and end 9000, 7000 > 6400 and 9000
				// < 10000, so it is playable.
				if (start_time > allow_time && end_time < now) playable = true;
				blackout = ShareData.getBlackoutManager().isChannelBlackout(channel.msChannelCode, start_time, end_time);
				image = json.getString("image");	
			}catch (Exception e) {
				e.printStackTrace();
			}
			((TextView)view.findViewById(R.id.textProgramInfoRowDate)).setText(Utils.getProgramDate(now,showing_date));
			
			if (episode.length()>0) view.findViewById(R.id.textProgramInfoRowEpisode).setVisibility(View.VISIBLE);
			else                    view.findViewById(R.id.textProgramInfoRowEpisode).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.textProgramInfoRowEpisode)).setText(episode);
			((TextView)view.findViewById(R.id.textProgramInfoRowTime)).setText(time);

			// Three cases in order: with premium channels hidden no row is tappable; a live or
			// playable row on an unlocked channel gets an action unless it is blacked out; any
			// other row gets none. Catch-up rows show or hide their play button, and coming rows
			// change their icon.
			if (ShareData.getUserInfo().IsHidePremiumChannel()){
				if (catchup_mode){
					view.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
					view.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
				}else{
					view.findViewById(R.id.imageScheduleIcon).setVisibility(View.GONE);
				}
				view.setOnClickListener(null);
			}else if ((playable|live)&&!lock){
				// normal mode
				if (blackout){
					if (catchup_mode){
						view.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
						view.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
					}else{
						((ImageView) view.findViewById(R.id.imageScheduleIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_blackout_black));
					}
					// The position is tagged even though no listener is set here, so the tag stays
					// correct on a recycled row.
					view.setTag(position);
					view.setOnClickListener(null);
				}else{
					if (catchup_mode){
						view.findViewById(R.id.buttonProgramInfoRowPlay).setTag(position);
						view.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.VISIBLE);
						view.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(live?onClickScheduleLive:onClickScheduleCatchup);
					}else{
						((ImageView) view.findViewById(R.id.imageScheduleIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_comming_live));
					}
					// Both the row and its play button carry the position, because
					// onClickScheduleCatchup reads it from whichever view was tapped.
					view.setTag(position);
					view.setOnClickListener(live?onClickScheduleLive:onClickScheduleCatchup);
				}
			}else{
				if (blackout){
					if (catchup_mode){
						view.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
						view.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
					}else{
						((ImageView) view.findViewById(R.id.imageScheduleIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_blackout_black));
					}
				}else{
					if (catchup_mode){
						view.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
						view.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
					}else{
						((ImageView) view.findViewById(R.id.imageScheduleIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_comming));
					}
				}
				// Clears any listener left from an earlier use of this recycled row.
				view.setOnClickListener(null);
			}

			// setup image loading
			ImageView    loadingImageView = (ImageView) view.findViewById(R.id.imageLoading);
			AnywhereImageView thumbImageView   = (AnywhereImageView) view.findViewById(R.id.imageThumb);
			
			// Only layouts with a thumbnail get it; the old image is cleared first so a recycled
			// row does not show the previous airing's picture while loading.
			if (thumbImageView!=null){
				loadingImageView.setVisibility(View.VISIBLE);
	            thumbImageView.setImageDrawable(null);
	            thumbImageView.Clear();
	            thumbImageView.setFadeTime(0.1f);
	            ShareData.LoadImage(image, thumbImageView);
			}
			
			// check blackout
			if (view.findViewById(R.id.blackout_containter) != null){
				// The blackout overlay is set in both directions, so a recycled row never keeps an
				// old state.
				if (blackout) view.findViewById(R.id.blackout_containter).setVisibility(View.VISIBLE);
				else		  view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);
			}
			
			return view;
		}
	}

    /**
     * Picks one of four row layouts: catch-up or coming, each in a phone or tablet form.
     */
    public View inflateRow(boolean catchup_row){
        if (catchup_row)
            return Utils.isPhone()?inflate(getContext(), R.layout.row_programinfo_schedule_catchup, null):
                                   inflate(getContext(), R.layout.row_programinfo_schedule_catchup_tablet, null);
        else
            return Utils.isPhone()?inflate(getContext(), R.layout.row_programinfo_schedule_comming, null):
                                   inflate(getContext(), R.layout.row_programinfo_schedule_comming_tablet, null);
    }

    /*===============================================================*/
	/*                            Tab                                */
	/*===============================================================*/

    public void setTextColor(View view, int id){
        // Loads a color state list from an XML resource; any failure is swallowed and the text
        // color stays as it was, and the parser is closed in either case.
        ColorStateList cl = null;
        XmlResourceParser xrp = null;
        try{
            xrp = getContext().getResources().getXml(id);
            cl  = ColorStateList.createFromXml(getContext().getResources(), xrp);
        }catch(Exception e){
        }finally{
            if (xrp!=null) xrp.close();
        }

        if (cl!=null){
            ((Button)view).setTextColor(cl);
        }
    }

    /**
     * Styles the button held in selectedTab with the pressed or normal text color and background
     * for tab index 0 to 2; onPressTabButon sets selectedTab before calling it with true.
     */
    public void setTabButton(View view, boolean selected, int position){
        int normal[] = {R.drawable.bt_program_tab1, R.drawable.bt_program_tab2, R.drawable.bt_program_tab3};
        int select[] = {R.drawable.bt_program_tab1_p, R.drawable.bt_program_tab2_p, R.drawable.bt_program_tab3_p};
        if (selected){
            setTextColor(selectedTab, R.color.bt_label_program_tab_p);
            selectedTab.setBackgroundResource(select[position]);
        }else{
            setTextColor(selectedTab, R.color.bt_label_program_tab_n);
            selectedTab.setBackgroundResource(normal[position]);
        }
    }

    /**
     * Moves the selection to the given tab and, when it is a different button, swaps programList
     * and the visible panel. Pressing the current tab again only refreshes the list. listSchedule
     * and synopsisView must be set, so InitialView has to run before any tab has data.
     */
    public boolean onPressTabButon(int pos, View view){
        // Computed before selectedTab changes; a press on the button that is already selected only
        // refreshes the rows.
        boolean update = view!=selectedTab;
        if(selectedTab!=null) setTabButton(selectedTab, false, tabPosition);
        selectedTab = (Button)view;
        if(selectedTab!=null){
            setTabButton(selectedTab, true, pos);
            tabPosition = pos;
        }

        // update
        if (update){
            // Tabs 0 and 1 point programList at their list and fade in the list; tab 2 clears
            // programList, so the adapter reports no rows, and fades in the synopsis instead.
            if (pos == 0){
                programList = catchupList;
                ((ProgramDetailAdapter)listSchedule.getAdapter()).notifyDataSetChanged();
                // show/hide
                if(synopsisView.getVisibility()==View.VISIBLE) Utils.loadAnimation(synopsisView, R.anim.fade_out, View.GONE, 0.1f, null);
                if(listSchedule.getVisibility()!=View.VISIBLE) Utils.loadAnimation(listSchedule, R.anim.fade_in, View.VISIBLE, 0.1f, null);
            }else if (pos == 1){
                programList = comingList;
                ((ProgramDetailAdapter)listSchedule.getAdapter()).notifyDataSetChanged();
                // show/hide
                if(synopsisView.getVisibility()==View.VISIBLE) Utils.loadAnimation(synopsisView, R.anim.fade_out, View.GONE, 0.1f, null);
                if(listSchedule.getVisibility()!=View.VISIBLE) Utils.loadAnimation(listSchedule, R.anim.fade_in, View.VISIBLE, 0.1f, null);
            }else if (pos == 2){
                // With programList null the adapter reports no rows, so any list left showing is
                // empty.
                programList = null;
                synopsisTextView.setText(synopsisData.toString());
                // show/hide
                if(listSchedule.getVisibility()==View.VISIBLE) Utils.loadAnimation(listSchedule, R.anim.fade_out, View.GONE, 0.1f, null);
                if(synopsisView.getVisibility()!=View.VISIBLE) Utils.loadAnimation(synopsisView, R.anim.fade_in, View.VISIBLE, 0.1f, null);
            }
        }else if (programList!=null && listSchedule.getAdapter()!=null){
            ((BaseAdapter)listSchedule.getAdapter()).notifyDataSetChanged();
        }

        // Always false; callers cannot tell from the result whether the selection changed.
        return false;
    }
}
