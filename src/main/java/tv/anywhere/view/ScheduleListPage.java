/*
 * Shows the programs of one channel for one date as a list or a grid, chosen by the catchup list
 * mode setting. Callers set the channel and date with SetSchedule and prepare the widgets with
 * InitialView. show fades the page in, and once the fade ends UpdateSchedule pulls the date's
 * programs from the shared schedule and filters them into availablePrograms. showShcedule then
 * attaches a ScheduleAdapter, which binds each row and asks the PlayerActivity for program info it
 * lacks. UpdateInfo later refreshes on-screen rows, found by tag, as that info arrives, and
 * OnClickSchedule turns taps into playback or a detail view.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ChannelList.ChannelData;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ScheduleTVG.ProgramData;
import tv.anywhere.data.ScheduleTVG.ScheduleDate;
import tv.anywhere.data.ScheduleTVG.ScheduleRow;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

/**
 * Holds the filtered program list for one channel and date, plus the list or grid that shows it;
 * startUpDate, startUpRow and parentPager are read only during view setup and the first scroll.
 */
@SuppressLint("SimpleDateFormat")
public class ScheduleListPage extends SuperRelativeLayout{
	
	
	/**
	 * Row to scroll to on first display, used only when date_key equals startUpDate; otherwise
	 * showShcedule falls back to the program airing now.
	 */
	public String startUpDate="";
	public int startUpRow=-1;
	
	/**
	 * Set true when hide starts and false when show starts.
	 */
	public boolean closingView=false;
	public ScheduleLineupView lineupView=null;
	public ViewPager parentPager=null;
	
	/**
	 * Base cell size for grid mode; InitialView rescales both to the display width, and getView
	 * gives each inflated grid cell this size.
	 */
	public int gridW=120;
	public int gridH=110;
	/**
	 * needCol is the grid column count, chosen per device class in InitialView.
	 */
	public int needRow=4,needCol=4;
	
	/**
	 * Last non-null schedule passed to updateSchedule; hasSchedule tests it.
	 */
	ScheduleDate scheduleData=null;
	/**
	 * Programs that passed the display filter, in schedule order; adapter positions index straight
	 * into this list.
	 */
	ArrayList<ProgramData> availablePrograms=new ArrayList<ProgramData>();

	String sTypeOfListVisible="";
	int nPosSelected=-1;
	
	/**
	 * channel_code and date_key are set by SetSchedule and must be set before getProgramCount,
	 * which reads date_key without a null check.
	 */
	String channel_code;
	String date_key;
	String date_display;
	
	View.OnClickListener rowScheduleClickEvent;
	
	int loadingCount=0;
	
	/**
	 * Keyed by title_id and filled as grid cells are bound.
	 */
	HashMap<String,Boolean> gridAnimated=new  HashMap<String,Boolean>();
	
	int time_color_normal = Color.DKGRAY;
	/**
	 * Resolved from the app color resource when the view is constructed and used for the text of
	 * live rows.
	 */
	int time_color_live = Utils.getResourceColor(getContext(), R.color.obsavo);
	
	public ScheduleListPage(Context context)
	{
		super(context);
	}
	
	public ScheduleListPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScheduleListPage(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	/**
	 * Replaces the visible list with the given date's programs that pass a filter: programs
	 * flagged titles are always kept, and others only if Utils.isCatchupCanDisplay accepts their
	 * start time against the channel's catchup_day, or 2 when the channel code is unknown. A null
	 * schedule changes nothing; a schedule with null programs is stored but leaves the list as it
	 * was.
	 */
	public void updateSchedule(ScheduleDate schedule)
	{		
		if(schedule != null)
		{
			scheduleData = schedule;
			if(scheduleData.programs != null)
			{
				availablePrograms.clear();
				for(int i=0;i<schedule.programs.size();i++)
				{
					ProgramData prog = schedule.programs.get(i);
					
					
					ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(prog.channel_code);

					if(prog.titles){
						availablePrograms.add(prog);
					}else{
						if(Utils.isCatchupCanDisplay(prog.start_time, channel==null? 2 : channel.catchup_day)){
							availablePrograms.add(prog);
						}
					}
					
				}
						
			}
		}
	}
	
	public boolean hasSchedule()
	{
		return scheduleData != null;
	}
	
	public ScheduleDate getCurrentSchedule()
	{
		return scheduleData;
	}
	
	/**
	 * Row count used by the adapter. An empty date_key gives 0. The titles key returns the full
	 * list size. Any other key is parsed as yyyyMMdd, turned from milliseconds into seconds, and
	 * the blackout manager's answer for this channel and day chooses between 0 and the full size.
	 */
	public int getProgramCount()
	{
		int count=0;
		if(date_key.isEmpty()==false){
			
			if(!date_key.equalsIgnoreCase(ScheduleTVG.titles_key)){
					
				long date_start = Utils.StringToDate(date_key, "yyyyMMdd").getTime()/1000;	
				if(!ShareData.getBlackoutManager().isHasBlackoutForDate(channel_code,date_start))
				{
					count = 0;
				}else{
					count = availablePrograms.size();
				}
			}else{
				count = availablePrograms.size();
			}
			
		}
		return count;
	}
	
	/**
	 * No bounds check; index must be below the size of availablePrograms.
	 */
	public ProgramData getProgram(int index)
	{
		return availablePrograms.get(index);
	}
	/**
	 * Shows only the list or the grid (mode 1 means grid), clears its adapter and sets margins and
	 * pager padding. It must run before showShcedule or UpdateInfo, which both use listCurrent.
	 */
	public void InitialView()
	{	
		Utils.setFont(findViewById(R.id.textScheduleTitle),ShareData.getFontBold(),30,42);
		
		boolean gridView =  ShareData.getSetting().getCatchupListMode()==1;
		
		findViewById(R.id.listSchedule).setVisibility(gridView? View.GONE:View.VISIBLE);
		findViewById(R.id.gridSchedule).setVisibility(gridView? View.VISIBLE:View.GONE);
		View container = findViewById(R.id.scheduleContainer);
		if(gridView){
			
			// Phones and small tablets get 4 columns, larger tablets 5; the base cell is 120 by
			// 100 in each case.
			if(Utils.isPhone()){
				gridW = 120;
				gridH = 100;
				needCol=4;
			}else{
				if(Utils.isSmallTablet()){
					gridW = 120;
					gridH = 100;
					needCol=4;
				}else{
					gridW = 120;
					gridH = 100;
					needCol=5;
				}
			}
			
			
			listCurrent = (GridView)findViewById(R.id.gridSchedule); 
			listCurrent.setAdapter(null);
			((GridView)listCurrent).setNumColumns(needCol);
			
			((RelativeLayout.LayoutParams)container.getLayoutParams()).setMargins(0, 0, 0, 0);
			
			// scale the cell so that needCol columns fill the display width
			float gw = (Utils.getDisplayWidth() - Utils.getPixel(1*(needCol-1)))/needCol;
			// Scales both sides by one ratio, so the 120:100 shape is kept. For example, with a
			// 1080 px display and getPixel(3) near 3 px, gw is about 269, rw about 2.24, and the
			// cell becomes about 269 by 224.
			float rw = gw/gridW;
			gridW = (int)(gridW*rw);
			gridH = (int)(gridH*rw);
			// The grid spans the full pager width, so padding is removed; list mode pads the pager
			// instead.
			if(parentPager!=null)
				parentPager.setPadding(0, 0, 0, 0);
			
		}else{
			listCurrent = (ListView)findViewById(R.id.listSchedule);
			((ListView)listCurrent).setDividerHeight((int)Utils.getPixel(1));
			listCurrent.setAdapter(null); 
			
			// Margin and padding values are in density units, converted with Utils.getPixel.
			int padding,margin_left,margin_right;
			if(Utils.isPhone()){
				margin_left=margin_right= 30;
				padding = 60;
			}else{
				padding = 50;
				if(Utils.isSmallTablet()){
					margin_left = 50;
					margin_right = 60;
				}else{
					margin_left = 60;
					margin_right = 60;
				}
			}
			((RelativeLayout.LayoutParams)container.getLayoutParams()).setMargins((int)Utils.getPixel(margin_left), 0,(int)Utils.getPixel(margin_right), 0);	
			if(parentPager!=null)
				parentPager.setPadding((int)Utils.getPixel(padding), 0,(int)Utils.getPixel(padding), 0);
		}
		
		container.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{				
			}
		});	
	}
	
	/**
	 * The active list or grid, assigned by InitialView and null before it runs.
	 */
	AbsListView listCurrent;
	/**
	 * Created by showShcedule and dropped in hide, so a non-null adapter means the list is already
	 * populated for the current showing.
	 */
	BaseAdapter scheduleAdapter;
	
	/**
	 * Stores the channel and date for later lookups and sets the header. When key equals the date
	 * string built in yyyyMMdd format, the header shows the localized prog_info_today text;
	 * otherwise it shows display. No programs are loaded here.
	 */
	public void SetSchedule(String channel,String key,String display){
		channel_code=channel;
		date_key=key;
		date_display = display;
		
		String textTime = "";
		String currDate = Utils.unixTimeStampToStringWithFormat("","yyyyMMdd");
		if (currDate.equalsIgnoreCase(this.date_key))
		{
			textTime = ShareData.resource().getString("prog_info_today");
		}
		else
		{
			textTime = date_display;
		}
		
		((TextView)findViewById(R.id.textScheduleTitle)).setText(textTime);
	}
	
	/**
	 * Looks up this channel's row and its entry for date_key. The adapter is built and the spinner
	 * faded out only once a schedule is present. If the channel has no row, nothing changes and
	 * the spinner stays.
	 */
	public void UpdateSchedule(){
		ScheduleTVG schedules = ShareData.getSchedule();
		ScheduleRow row = schedules.getScheduleRow(channel_code);
		if(row!=null){			
			updateSchedule(row.dates.get(date_key));
			if(hasSchedule())
			{	
				showShcedule(true);
				hideLoading();
			}
		}
		
	}

	/**
	 * Called with a title id whose info has arrived. It refreshes the on-screen row of every
	 * program in the current schedule with that title, found through the tag set during binding.
	 * Rows scrolled out of view have no matching view and pick up the info when they are rebound.
	 */
	public void UpdateInfo(String title_id){
		if(hasSchedule()){
			ArrayList<ProgramData> programs = getCurrentSchedule().findProgramAll(title_id);
			for(int i=0;i< programs.size();i++)
			{
				ProgramData program = programs.get(i);
				
				View v = listCurrent.findViewWithTag(program.getTag());
				
				if(v!=null){
					if(ShareData.getSetting().getCatchupListMode()==1){
						UpdateRowInfoGrid(v,program.info);
					}else{
						UpdateRowInfoList(v,program);
					}
				}
				
			}
		}
	}
	
	/**
	 * Loads the info's image into the thumbnail with a 0.2 s fade and rounded corners, and hides
	 * the thumbnail when the image string is empty; null json leaves the cell untouched.
	 */
	public void UpdateRowInfoGrid(View view,JSONWrapper json)
	{
		if(json!=null ){
			String img = json.getString("image");
			AnywhereImageView imgView = (AnywhereImageView)view.findViewById(R.id.imageThumb);
			if(img.length() > 0)
			{
				Log.d("UPDATE",img);
				float f = (float) (0.1f+(Math.random()*0.5f));
				float time= 0.2f;
				imgView .Clear();
				imgView.setFadeTime(time);
				imgView .setRoundRadius(Utils.getPixel(10));
				ShareData.LoadImage(img,imgView);
				imgView.setVisibility(View.VISIBLE);
			}
			else
			{
				imgView.setVisibility(View.GONE);

			}
		}
	}
	
	/**
	 * Fills the parts of a list row that depend on program info: the play tap target, live icon,
	 * thumbnail and blackout overlay. Missing info is first fetched from the shared schedule; if
	 * it is still missing, the row's click listener is removed.
	 */
	public void UpdateRowInfoList(View view,ProgramData progData)
	{
		if(progData.info==null)
			progData.info = ShareData.getSchedule().getProgramInfo(progData.title_id);
		
		
		view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
		if(progData.info!=null){
			
			ChannelData channel =ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
			
			// Live means now lies strictly between start and end. Playable means the program has
			// ended and started after now minus catchup_time. For example, with now 10000 and
			// catchup_time 3600, a 7000–8000 program is playable and one starting at 6000 is not.
			// With an unknown channel, allow_time equals now, so no ended program counts as
			// playable and lock is false.
			boolean playable=false,live = false,lock = channel!=null && channel.mbChannelLock;
			long now = Utils.nowOnServerSecond();
			long start_time = progData.start_time;
			long end_time = progData.end_time;
			long allow_time = channel==null ? now : now - channel.catchup_time;
			
			if(start_time<now && end_time>now){
				live = true;
			}
			if(start_time>allow_time && end_time<now){
				playable = true;
			}
			
			boolean blackout = ShareData.getBlackoutManager().isChannelBlackout(progData.channel_code, start_time, end_time);
			
			if(ShareData.getUserInfo().IsHidePremiumChannel()){
				view.findViewById(R.id.imagePlayIcon).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.progressLive).setVisibility(View.INVISIBLE);
			}
			// Only an unlocked program that is live or playable, and not blacked out, gets the
			// play icon and an image tap that tunes; every other case clears both.
			if((playable|live) && !lock){
				if(!blackout)
				{
					view.findViewById(R.id.liveIconContainer).setVisibility(View.VISIBLE);
					OnClickSchedule event = new OnClickSchedule(progData, OnClickSchedule.MODE_TUNE_CHATCHUP);
					// The row's id is its adapter position, set in initialList; the handler uses
					// it for view history.
					event.position = view.getId();
					event.live = live;
					view.findViewById(R.id.imageContainer).setOnClickListener(event);
				}
				else
				{
					view.findViewById(R.id.imageContainer).setOnClickListener(null);
					view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
				}
			}else{
				view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
				view.findViewById(R.id.imageContainer).setOnClickListener(null);
			}
			
			String img = progData.info.getString("image");
			
			AnywhereImageView thumbImageView = (AnywhereImageView)view.findViewById(R.id.imageThumb);
			ImageView loadingImageView = (ImageView)view.findViewById(R.id.imageLoading);
			
			// The loading placeholder stays visible in both cases; the thumbnail, when there is
			// one, loads on top of it.
			if(img.length() > 0)
			{
				Log.d("UPDATE",img);
				loadingImageView.setVisibility(View.VISIBLE);
				thumbImageView.setVisibility(View.VISIBLE);
				thumbImageView .Clear();
				thumbImageView .setFadeTime(0.1f);
				thumbImageView.setRoundRadius(0);
				ShareData.LoadImage(img,thumbImageView);
			}
			else
			{
				loadingImageView.setVisibility(View.VISIBLE);
				thumbImageView.setVisibility(View.GONE);
			}
			
			if(blackout)
				view.findViewById(R.id.blackout_containter).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);
			
			
			if(live){
				long t1= end_time - start_time;
				long t2 = now - start_time;
				float running_time = (float)Math.min(t1, t2);
				float f = (float)((end_time - start_time))/running_time;
			}
		
		}else{
			view.setOnClickListener(null);
		}
	}
	
	/**
	 * Fades the page in over 0.5 s and loads the schedule only if the page is still visible when
	 * the fade ends.
	 */
	@Override
	public void show()
	{
		closingView=false;
		
	
		setVisibility(View.VISIBLE);
		Utils.loadAnimation(this,R.anim.fade_in,View.VISIBLE,0.5f,new AnywhereAnimationListener.AnywhereAnimationEvent(){
			@Override
			public void onFinish(View target)
			{
				if(target.getVisibility()==View.VISIBLE){
					UpdateSchedule();
				}	
			}
		});
		super.show();	
	}
		
	
	/**
	 * After the fade-out, drops the adapter and detaches it so the next show builds a new one
	 * through showShcedule, then runs postHide and clears the shared image loader.
	 */
	@Override
	public void hide()
	{
		closingView=true;
		Utils.loadAnimation(this,R.anim.fade_out,View.GONE,0.5f,new AnywhereAnimationListener.AnywhereAnimationEvent(){
			@Override
			public void onFinish(View target)
			{	
				scheduleAdapter=null;
				listCurrent.setAdapter(null);
				postHide();
				ShareData.clearImageLoader();
			}	
		});
		super.hide();	
	}

	/**
	 * Animates only when the spinner is not already gone, so repeated calls do not replay the
	 * fade.
	 */
	public void hideLoading(){
		if(findViewById(R.id.progressSchedule).getVisibility()!=View.GONE)
			Utils.loadAnimation(findViewById(R.id.progressSchedule),R.anim.fade_out,View.GONE,0.1f,null);
	}
	/**
	 * Does its work only while scheduleAdapter is null, so it builds the adapter once per showing;
	 * the update flag is only logged. The adapter is attached, and the list scrolled, when the
	 * list's fade-in ends.
	 */
	public void showShcedule(Boolean update){
		Log.d("showShcedule", "update="+update);
		if(scheduleAdapter==null){
			
			scheduleAdapter = new ScheduleAdapter();							

			listCurrent.setVisibility(View.VISIBLE);
			Utils.loadAnimation(listCurrent,R.anim.fade_in,View.VISIBLE,0.5f,new AnywhereAnimationListener.AnywhereAnimationEvent(){
				@Override
				public void onFinish(View target)
				{
					listCurrent.setAdapter(scheduleAdapter);
					scheduleAdapter.notifyDataSetChanged();
					
					
					// Picks startUpRow when this page shows startUpDate. Otherwise it scans for
					// the program airing now and puts it two rows below the top; for example, live
					// index 7 selects row 5. If several programs match, the last one wins, and
					// with none the position stays -1.
					int position = -1 ;
					
					if(date_key.equalsIgnoreCase(startUpDate) )
						position = startUpRow;
					
					if(position<0){
						long now = Utils.nowOnServerSecond();
						for(int i=0; i< getProgramCount(); i++)
						{

							ProgramData progData = getProgram(i);
							long start_time = progData.start_time;
							long end_time = progData.end_time;
							if(start_time<now && end_time>now){
								position = i-2;
							}
						}
					}
					
					listCurrent.setSelection(position);
				}
			});
					
		}	
	}
	
	/**
	 * Tap handler bound to one program. MODE_TUNE_CHATCHUP switches a live program to the
	 * channel's stream and starts catchup for any other program's time window. MODE_OPEN_DETAIL
	 * opens the lineup detail. The catchup path and the detail path record the page, date and
	 * position first, and every action casts the context to PlayerActivity.
	 */
	public class OnClickSchedule implements OnClickListener {
		
		public final static int MODE_TUNE_CHATCHUP = 1;
		public final static int MODE_OPEN_DETAIL = 2;
        public ProgramData program=null;

		public int click_mode = -1;
		public boolean live= false;
		/**
		 * Adapter position of the row the handler was bound from.
		 */
		public int position = 0;
        public OnClickSchedule(ProgramData progData,int mode) {
            program = progData;
            click_mode = mode;
        }

		@Override
		public void onClick(View v)
		{
			if(program != null)
			{
				if(click_mode== MODE_TUNE_CHATCHUP){
					
					
					if(live){
						
						ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(program.channel_code);
						// A live tap on an unknown channel code does nothing.
						if(channel!=null){
							((PlayerActivity)getContext()).gotoPlayerProgram(program.channel_code,channel.msChannelWorld,false);
							((PlayerActivity)getContext()).playerWillAppear();
						}
						
					}else{
						// The recorded position is one less than the row, floored at 0: position 0
						// records 0, and position 5 records 4.
						ShareData.AddViewHistory("schedule_page",date_key,Math.max(0, position-1));
						((PlayerActivity)getContext()).TuneCatchup(program.channel_code,
								program.title_id,program.episode_id,program.start_time,program.end_time,program);
					}
				}else if(click_mode== MODE_OPEN_DETAIL){
					ShareData.AddViewHistory("schedule_page",date_key,position-1);
					((PlayerActivity)getContext()).openProgramLineup(getCurrentSchedule(),program,true);
				}
			}						
		}
	};
	
	
	
	/**
	 * Serves rows for availablePrograms through getProgramCount and getProgram; getItem and
	 * getItemId carry no data, so rows are found by view tag instead.
	 */
	public class ScheduleAdapter extends BaseAdapter
	{
		
		public ScheduleAdapter()
		{			
			super();
		}
		
		@Override
		public int getCount()
		{
			return getProgramCount();
		}

		@Override
		public Object getItem(int position)
		{
			return "";	// there is no data is able to use for return 
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		/**
		 * Inflates a phone or tablet layout for list or grid mode and gives new grid cells the
		 * scaled size. Both new and recycled views are fully rebound for the position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{	
			
			boolean gridView = ShareData.getSetting().getCatchupListMode()==1;
			View view;
			
			if (convertView == null)
			{ 									
				Log.d("getView", "infrate position="+position);
				if(Utils.isPhone()){
					view = View.inflate(getContext(), gridView ?R.layout.row_schedule_grid: R.layout.row_schedule_phone, null);
				}else{
					view = View.inflate(getContext(), gridView ?R.layout.row_schedule_grid_tablet: R.layout.row_schedule_tablet, null);
				}
				
				if(gridView){
					view.setLayoutParams(new AbsListView.LayoutParams(gridW,gridH));
				}
			}
			else
			{
				Log.d("getView", "reuse position="+position+", id="+convertView.getId());
				view = convertView;
			}
				if(gridView){
					initialGrid(view,position);
				}else{
					initialList(view,position);
				}
			
			return view;
		}
		
		
		/**
		 * Binds the time, title, episode, lock, blackout and info of one list row. The view id
		 * becomes the position and the tag the program's tag, and both UpdateInfo and the click
		 * handlers rely on them.
		 */
		public void initialList(View view,int position){
			
			Utils.setFont(view.findViewById(R.id.textProgramTime),ShareData.getFontMedium(),24,32);
			Utils.setFont(view.findViewById(R.id.textProgramTitle),ShareData.getFontMedium(),22,30);
			Utils.setFont(view.findViewById(R.id.textProgramEpisode),ShareData.getFontLight(),16,20);
			
			view.setId(position);
			ProgramData progData = getProgram(position);
				
			boolean live=false;
			long now = Utils.nowOnServerSecond();
			long start_time = progData.start_time;
			long end_time = progData.end_time;
			
			if(start_time<now && end_time>now){
				live = true;
			}
			
			view.setTag(progData.getTag());
		
			
			String textTime = "";
			textTime += Utils.unixTimeStampToStringWithFormat(String.valueOf(progData.start_time), "HH:mm");
			// A live row gets the live label on its own line above the start time. Both branches
			// set all three colors and the icon, so a recycled row never keeps the previous row's
			// styling.
			if(live)
			{
				textTime = ShareData.resource().getString("label_live")+"\n"+textTime;		
				
				
				((TextView)view.findViewById(R.id.textProgramTime)).setTextColor(time_color_live);
				((TextView)view.findViewById(R.id.textProgramTitle)).setTextColor(time_color_live);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setTextColor(time_color_live);
				((ImageView)view.findViewById(R.id.imagePlayIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_catchup_live));

			}	
			else 
			{
				((TextView)view.findViewById(R.id.textProgramTime)).setTextColor(time_color_normal);
				((TextView)view.findViewById(R.id.textProgramTitle)).setTextColor(time_color_normal);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setTextColor(time_color_normal);
				((ImageView)view.findViewById(R.id.imagePlayIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_catchup_play));
			}

			((TextView)view.findViewById(R.id.textProgramTime)).setText(textTime);
			((TextView)view.findViewById(R.id.textProgramTitle)).setText(progData.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
			
			// The episode line appears only for series with a non-empty episode name; without it,
			// the title may wrap and the episode line is hidden.
			String epi = "";
			if(progData.series)
				epi = progData.episode_name;
			if(epi.length()==0){
				((TextView)view.findViewById(R.id.textProgramTitle)).setSingleLine(false);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setSingleLine(false);
				view.findViewById(R.id.textProgramEpisode).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setText(epi);
			}else{
				((TextView)view.findViewById(R.id.textProgramTitle)).setSingleLine(true);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setSingleLine(true);
				view.findViewById(R.id.textProgramEpisode).setVisibility(View.VISIBLE);
				((TextView)view.findViewById(R.id.textProgramEpisode)).setText(epi.trim());
			}

			ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
			boolean lock  = channel!=null && channel.mbChannelLock;
			view.findViewById(R.id.imageLock).setVisibility(lock?View.VISIBLE:View.GONE);
			view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
			
			boolean blackout =ShareData.getBlackoutManager().isChannelBlackout(progData.channel_code, start_time, end_time);
			
			if(blackout)
				view.findViewById(R.id.blackout_containter).setVisibility(View.VISIBLE);
			else
				view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);
				
			
			// Cached info binds at once. Otherwise the thumbnail is hidden, the image tap
			// disabled, and info requested from the activity only when addLoadingProgramInfo
			// returns true for the title.
			JSONWrapper info = ShareData.getSchedule().getProgramInfo(progData.title_id);
			if(info!=null){
				progData.info = info;
				UpdateRowInfoList(view,progData);
			}else{
				
				AnywhereImageView thumbImageView = (AnywhereImageView)view.findViewById(R.id.imageThumb);
				ImageView loadingImageView = (ImageView)view.findViewById(R.id.imageLoading);
				
				view.findViewById(R.id.imageContainer).setOnClickListener(null);
				view.findViewById(R.id.imageLoading).setVisibility(View.VISIBLE);
				thumbImageView.setVisibility(View.GONE);
				

				
				if(ShareData.getSchedule().addLoadingProgramInfo(progData.title_id))
					((PlayerActivity)getContext()).requestProgramInfo(progData.channel_code,getCurrentSchedule().date,progData.title_id);
			}
					
			// A tap on the whole row opens the detail, while the image container, wired in
			// UpdateRowInfoList, handles playback.
			OnClickSchedule event = new OnClickSchedule(progData, OnClickSchedule.MODE_OPEN_DETAIL);
			event.position = view.getId();
			view.setOnClickListener(event);

		}
		
		/**
		 * Grid version of initialList: thumbnail, title, lock icon and a tap that opens the
		 * detail. The lock state comes from the page's channel_code, not the program's own
		 * channel.
		 */
		public void initialGrid(View view,int position){

			AnywhereImageView imageView = (AnywhereImageView)view.findViewById(R.id.imageThumb);
			
			Utils.setFont(view.findViewById(R.id.textProgramTitle),ShareData.getFontMedium(),18,28);
			ProgramData progData = getProgram(position);
			
			view.setTag(progData.getTag());
			
			ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(channel_code);
			boolean lock  = channel.mbChannelLock;
			view.findViewById(R.id.imageLock).setVisibility(lock?View.VISIBLE:View.GONE);
			
			JSONWrapper info = ShareData.getSchedule().getProgramInfo(progData.title_id);
			
			if(info!=null){
				progData.info = info;
				UpdateRowInfoGrid(view,info);
			}else{
				imageView.setVisibility(View.GONE);
				
				if(ShareData.getSchedule().addLoadingProgramInfo(progData.title_id))
					((PlayerActivity)getContext()).requestProgramInfo(channel_code,getCurrentSchedule().date,progData.title_id);
				
			}
			
			((TextView)view.findViewById(R.id.textProgramTitle)).setText(progData.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
			
			OnClickSchedule event = new OnClickSchedule(progData, OnClickSchedule.MODE_OPEN_DETAIL);
			event.position = view.getId();
			view.setOnClickListener(event);
			
			
			// Each title is marked once; binding the same title again leaves its entry unchanged.
			if(!gridAnimated.containsKey(progData.title_id)){
				gridAnimated.put(progData.title_id, true);
			}
		}
	
	}
}
