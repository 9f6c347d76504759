/*
 * Shows search results for one result mode as a list of programs or channels, with loading and
 * no-result states. updateResult and checkUpdateContent read the search row from the shared
 * schedule and take the date entry keyed by result_mode. updateSchedule keeps only programs whose
 * channel is in the channel list, and the adapter binds rows from that filtered list. The fade-in
 * started by show sets ready_update when it ends; results that arrive earlier are only flagged in
 * have_update and loaded then. Rows without program info ask PlayerActivity for it, and UpdateInfo
 * later refreshes visible rows by tag. InitialView must run first, because it assigns listCurrent,
 * which most other methods dereference.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

@SuppressLint("SimpleDateFormat")
public class SearchListPage extends SuperRelativeLayout {

	/**
	 * These values are compared case-insensitively against result_mode, used as the key into the
	 * search row's dates, and appended to "label_" to look up the page title.
	 */
	public static String mode_channels = "channelssearch";
	public static String mode_title = "titlesearch";
	public static String mode_episode = "episodesearch";
	public static String mode_store = "storesearch";
	
	public ViewPager parentPager = null;
	public View parentView = null;
	/**
	 * Created lazily by checkUpdateContent and set to null again when the hide animation finishes.
	 */
	public BaseAdapter currentProgramAdapter;
	/**
	 * Null until InitialView runs; clearSchedule and showList use it without a null check.
	 */
	AbsListView listCurrent;
	/**
	 * Set by show and cleared by hide. While it is true, a channel row click does not tune.
	 */
	public boolean closingView = false;
	/**
	 * Must be set before InitialView, which builds the title from it, and before any rows are
	 * bound.
	 */
	public String result_mode = "";
	ScheduleTVG.ScheduleDate scheduleData = null;
	/**
	 * Holds the subset of the schedule's programs whose channel exists in the channel list;
	 * adapter positions index into it.
	 */
	ArrayList<ScheduleTVG.ProgramData> availablePrograms = new ArrayList<ScheduleTVG.ProgramData>();
	/**
	 * Becomes true when the fade-in started by show finishes; from then on updateResult loads
	 * results at once.
	 */
	boolean ready_update = false;
	/**
	 * Set by updateResult so that a fade-in finishing later still loads the results that arrived
	 * first.
	 */
	boolean have_update = false;
	
	public SearchListPage(Context context) {
		super(context);
	}

	public SearchListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The adapter is detached before the data is cleared and reattached afterwards, so the list is
	 * not bound to an adapter while its data is being emptied. If no adapter exists yet, the list
	 * is simply left empty.
	 */
	public void clearSchedule(){
		listCurrent.setAdapter(null);
		scheduleData = null;
		availablePrograms.clear();
		listCurrent.setAdapter(currentProgramAdapter);
		if(currentProgramAdapter!=null){
			currentProgramAdapter.notifyDataSetChanged();
		}					
	}
	
	/**
	 * A null schedule leaves the current data untouched. A schedule with null programs replaces
	 * scheduleData but keeps the previous filtered list. Example: 5 programs, 2 of them on
	 * channels missing from the list, give 3 rows.
	 */
	public void updateSchedule(ScheduleTVG.ScheduleDate schedule){
		if(schedule!=null){//first populate program
			ChannelList channelList = ShareData.getChannelListWCP();							
			scheduleData = schedule;
			if(schedule.programs!=null){
				availablePrograms.clear();
				Log.e("__schedule__",""+schedule.programs.size());
				for(int i=0;i<schedule.programs.size();i++){
					ScheduleTVG.ProgramData prog = schedule.programs.get(i);
					// A program is kept only when its channel_code has a non-negative index in the
					// channel list.
					if(channelList.indexByChannel(prog.channel_code) >= 0){
						availablePrograms.add(prog);
					}
				}
			}
		}
	}
	public boolean hasSchedule(){
		return (scheduleData!=null);
	}
	public ScheduleTVG.ScheduleDate getCurrentSchedule(){
		return scheduleData;
	}
	public int getProgramCount(){
		return availablePrograms.size();
	}
	public ScheduleTVG.ProgramData getProgram(int index){
		return availablePrograms.get(index);
	}
	/**
	 * Phone: list margins of 40 and pager padding of 60 on each side. Small tablet: 50 and 100.
	 * Other tablet: 50 and 120. All values pass through Utils.getPixel. The page ends with the
	 * loading view shown and both the list and the no-result icon hidden.
	 */
	public void InitialView(){
		Rect margin = new Rect();

		Utils.setFont(findViewById(R.id.textTitle),ShareData.getFontBold(),24,36);
		((TextView)findViewById(R.id.textTitle)).setText(ShareData.resource().getString("label_"+result_mode, ShareData.getSetting().getGeneralLanguage()));
		
		listCurrent = (ListView)findViewById(R.id.listSearchResult);
		((ListView)listCurrent).setDividerHeight((int)Utils.getPixel(1));			
		listCurrent.setAdapter(null);
		if(Utils.isPhone()){			
			margin.left = (int)Utils.getPixel(40);
			margin.right = (int)Utils.getPixel(40);			
			if(parentPager!=null){
				parentPager.setPadding((int)Utils.getPixel(60), 0, (int)Utils.getPixel(60), 0);
			}
		}else{
			int margin_left = 0;
			int margin_right = 0;
			int padding = 0;
			if(Utils.isSmallTablet()){
				margin_left = (int)Utils.getPixel(50);
				margin_right = (int)Utils.getPixel(50);
				padding = 100;
			}else{
				margin_left = (int)Utils.getPixel(50);
				margin_right = (int)Utils.getPixel(50);
				padding = 120;
			}
			margin.left = margin_left;
			margin.right = margin_right;
			if(parentPager!=null){
				parentPager.setPadding((int)Utils.getPixel(padding), 0, (int)Utils.getPixel(padding), 0);
			}
		}
		// Only the left and right margins are set; top and bottom stay 0 from the new Rect.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.listContainer).getLayoutParams();
		if(params!=null){
			params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
		}
		showLoading();
		showList(false);
		showNoResult(false);
	}
	@Override
	public void show() {
		closingView = false;
		// The fade-in runs only when the inherited opening flag is false, so ready_update is set
		// only by a fade-in started here.
		if(!opening){			
			Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.4f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
				
				@Override
				public void onFinish(View root) {
					// Results that arrived during the fade-in are loaded now, before ready_update
					// lets updateResult load them directly.
					if(have_update){
						checkUpdateContent();
					}
					ready_update = true;
				}
			});
		}
		super.show();		
	}

	@Override
	public void hide() {
		closingView = true;
		// When the fade-out ends, the adapter is dropped and the list emptied before postHide runs
		// and the image loader is cleared.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			
			@Override
			public void onFinish(View root) {
				currentProgramAdapter = null;
				listCurrent.setAdapter(null);
				postHide();
				ShareData.clearImageLoader();
			}
		});
		super.hide();
	}
	public void onSelectItem(int channel_id){
		
	}
	/**
	 * The local scheduleData shadows the field. If the search row or its entry for result_mode is
	 * missing, updateSchedule receives null and the previous programs remain. The visible state is
	 * then chosen from getProgramCount: zero shows the no-result icon.
	 */
	public void checkUpdateContent(){
		ScheduleTVG.ScheduleRow rowData = ShareData.getSchedule().getScheduleRow(ScheduleTVG.search_key);
		if(rowData!=null&&rowData.dates!=null){
			ScheduleTVG.ScheduleDate scheduleData = rowData.dates.get(result_mode);
			updateSchedule(scheduleData);
		}
		if(getProgramCount()<=0){
			showNoResult(true);
			showList(false);
		}else{
			showNoResult(false);
			showList(true);
			if(currentProgramAdapter==null){
				currentProgramAdapter = new SearchResultAdapter();
			}
			// The adapter is reattached and notified, so rows are rebuilt from the newly filtered
			// programs.
			if(listCurrent!=null){
				listCurrent.setAdapter(currentProgramAdapter);
				currentProgramAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * The list is emptied at once. Content is filled now only if the fade-in has finished;
	 * otherwise have_update makes the fade-in callback do it. Either way the loading view fades
	 * out.
	 */
	public void updateResult(){
		if(listCurrent!=null){
			listCurrent.setAdapter(null);
		}
		if(ready_update){
			checkUpdateContent();
		}
		have_update = true;
		hideLoading(false);
	}
	
	public void showNoResult(boolean show){
		findViewById(R.id.imageIconNoResult).setVisibility(show?View.VISIBLE:View.GONE);
	}
	public void showList(boolean show){
		listCurrent.setVisibility(show?View.VISIBLE:View.GONE);
	}
	/**
	 * The fade-in starts only if the loading view is not already visible. Any exception, such as a
	 * missing view, is swallowed.
	 */
	public void showLoading(){
		try{
			if(findViewById(R.id.lineupLoading).getVisibility()!= View.VISIBLE){
				findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
				Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1.0f, null);
			}
		}catch (Exception e) {}
		
	}
	/**
	 * With force the view is hidden at once; otherwise it fades out over 0.5. Nothing happens if
	 * it is not visible.
	 */
	public void hideLoading(boolean force){
		try{
			if(findViewById(R.id.lineupLoading).getVisibility()== View.VISIBLE){
				if(force){
					findViewById(R.id.lineupLoading).setVisibility(View.GONE);
				}else{
					Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.5f, null);	
				}
			}
		}catch (Exception e) {}
	}
	/**
	 * Called with a title id when its program info is available. Every program in the current
	 * schedule with that title is refreshed, but only if its row is on screen and found by tag.
	 * Rows off screen are refreshed when getView binds them again.
	 */
	public void UpdateInfo(String title_id){
		if(hasSchedule()){
			ArrayList<ScheduleTVG.ProgramData> dataInfo = getCurrentSchedule().findProgramAll(title_id);
			for(int i=0;i<dataInfo.size();i++){
				ScheduleTVG.ProgramData progData = dataInfo.get(i);
				View v = listCurrent.findViewWithTag(progData.getTag());
				if(v!=null){
					UpdateRowInfoList(v,progData);
				}
			}
		}
	}
	/**
	 * Serves rows directly from availablePrograms; getItem and getItemId carry no data, and rows
	 * are identified by their tag instead.
	 */
	public class SearchResultAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getProgramCount();
		}

		@Override
		public Object getItem(int arg0) {
			return "";
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A new row is inflated only when no recycled view is given. A recycled row is reused
			// as it is, so it assumes result_mode has not changed since it was inflated.
			if(convertView==null){			
				if(result_mode.equalsIgnoreCase(mode_channels)){
					if(Utils.isPhone()){
						view = View.inflate(getContext(), R.layout.row_search_channel_phone, null);
					}else{
						view = View.inflate(getContext(), R.layout.row_search_channel_tablet, null);
					}
					Utils.setFont(view.findViewById(R.id.textProgramTitle),ShareData.getFontLight(),24,34);
					Utils.setFont(view.findViewById(R.id.textProgramEpisode),ShareData.getFontBold(),44,54);						
				}else if(result_mode.equalsIgnoreCase(mode_title)){
					if(Utils.isPhone()){
						view = View.inflate(getContext(), R.layout.row_search_show_phone, null);
					}else{
						view = View.inflate(getContext(), R.layout.row_search_show_tablet, null);
					}
					Utils.setFont(view.findViewById(R.id.textProgramTitle),ShareData.getFontBold(),24,34);
					Utils.setFont(view.findViewById(R.id.textProgramEpisode),ShareData.getFontLight(),20,30);
					Utils.setFont(view.findViewById(R.id.textProgramNext),ShareData.getFontBold(),22,32);
					view.findViewById(R.id.textProgramTitle).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textProgramEpisode).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textProgramNext).setVisibility(View.VISIBLE);
					view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
				}else if(result_mode.equalsIgnoreCase(mode_episode)){
					if(Utils.isPhone()){
						view = View.inflate(getContext(), R.layout.row_search_program_phone, null);
					}else{
						view = View.inflate(getContext(), R.layout.row_search_program_tablet, null);
					}
					Utils.setFont(view.findViewById(R.id.textProgramTitle),ShareData.getFontBold(),24,34);
					Utils.setFont(view.findViewById(R.id.textProgramEpisode),ShareData.getFontLight(),20,30);
					Utils.setFont(view.findViewById(R.id.textProgramNext),ShareData.getFontBold(),40,50);
					view.findViewById(R.id.textProgramTitle).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textProgramEpisode).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textProgramNext).setVisibility(View.VISIBLE);
					view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
				}
			}else{
				view = convertView;
			}			
			ScheduleTVG.ProgramData progData = getProgram(position);			
			JSONWrapper json = progData.baseJson;
			// This tag is what UpdateInfo searches for with findViewWithTag.
			view.setTag(progData.getTag());
			// Channel rows show name, number and logo from the JSON. The lock icon and tune click
			// are set only when the channel is found and the lock view exists.
			if(result_mode.equalsIgnoreCase(mode_channels)){
				String channel_code = json.getString("channel_code");
				ChannelList.ChannelData c = Utils.getChannelByCC(ShareData.getChannelListWCP().getListAll(), channel_code);
				((TextView)view.findViewById(R.id.textProgramTitle)).setText(json.getString("long_name"));
				((TextView)view.findViewById(R.id.textProgramEpisode)).setText(json.getString("digital"));					
				String url = json.getString("logo_url@2x");
				AnywhereImageView imageView = (AnywhereImageView)view.findViewById(R.id.imageThumb);										
				imageView.setFadeTime(0.2f);
				ShareData.LoadImage(url, imageView);						
				View lock = view.findViewById(R.id.channel_lock);
				if(c!=null&&lock!=null){
					lock.setVisibility(c.mbChannelLock?View.VISIBLE:View.GONE);
					OnClickSchedule event = new OnClickSchedule(progData,OnClickSchedule.MODE_TUNE_CHANNEL);
					event.position = view.getId();
					view.setOnClickListener(event);
				}
			}else
			if(result_mode.equalsIgnoreCase(mode_title)){
				String channel_code = json.getString("channel_code");
				ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByCode(channel_code);
				
				((TextView)view.findViewById(R.id.textProgramTitle)).setText(json.getString("title",ShareData.getSetting().getGeneralLanguage()));				
				((TextView)view.findViewById(R.id.textProgramEpisode)).setText(c.long_name);
				((TextView)view.findViewById(R.id.textProgramNext)).setText(c.digital);				
				// Cached program info fills the row immediately. Otherwise the live icon and
				// thumbnail are hidden, and info is requested only when addLoadingProgramInfo
				// returns true, so rebinding the same row does not send another request.
				JSONWrapper cinfo = ShareData.getSchedule().getProgramInfo(progData.title_id);
				if(cinfo!=null){//update from info
					progData.info = cinfo;
					UpdateRowInfoList(view,progData);
				}else{
					view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
					view.findViewById(R.id.imageThumb).setVisibility(View.GONE);
					if(ShareData.getSchedule().addLoadingProgramInfo(progData.title_id)){
						((PlayerActivity)getContext()).requestProgramInfo(progData.channel_code,result_mode,progData.title_id);
					}
				}
				// This is set after UpdateRowInfoList, so the row click is restored even when that
				// method cleared it.
				OnClickSchedule event = new OnClickSchedule(progData,OnClickSchedule.MODE_OPEN_DETAIL);				
				event.position = view.getId();
				view.setOnClickListener(event);
			}else if(result_mode.equalsIgnoreCase(mode_episode)){	
				json.getString("start");
				
				String channel_code = json.getString("channel_code");
				ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByCode(channel_code);
				
				((TextView)view.findViewById(R.id.textProgramTitle)).setText(json.getString("title",ShareData.getSetting().getGeneralLanguage()));
				((TextView)view.findViewById(R.id.textProgramEpisode)).setText(json.getString("episode_name"));
				((TextView)view.findViewById(R.id.textProgramNext)).setText(c.digital);				
				// Same info handling as title rows; only the episode name line differs.
				JSONWrapper cinfo = ShareData.getSchedule().getProgramInfo(progData.title_id);
				if(cinfo!=null){//update from info
					progData.info = cinfo;
					UpdateRowInfoList(view,progData);
				}else{
					view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
					view.findViewById(R.id.imageThumb).setVisibility(View.GONE);
					if(ShareData.getSchedule().addLoadingProgramInfo(progData.title_id)){
						((PlayerActivity)getContext()).requestProgramInfo(progData.channel_code,result_mode,progData.title_id);
					}
				}
				OnClickSchedule event = new OnClickSchedule(progData,OnClickSchedule.MODE_OPEN_DETAIL);				
				event.position = view.getId();
				view.setOnClickListener(event);
			}
			return view;
		}

	}
	/**
	 * The thumbnail uses "image", falling back to "logo_url@2x", and is hidden if both are empty.
	 * A program is live if it started before now and ends after now. It is catchup if it started
	 * after now minus the channel's catchup_time and has already ended. Example: now 10000 and
	 * catchup_time 3600 give allow_time 6400; 7000–9000 is catchup, 9500–10500 is live, 6000–9000
	 * is neither. Comparisons are strict, so a program ending exactly now is neither.
	 */
	public void UpdateRowInfoList(View view, ScheduleTVG.ProgramData progData){
		if(progData.info==null){
			progData.info = ShareData.getSchedule().getProgramInfo(progData.title_id);
		}
		
		view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);
		if(progData.info!=null){					
			ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
			//image thumbnail
			String img = progData.info.getString("image");
			AnywhereImageView imgView = ((AnywhereImageView)view.findViewById(R.id.imageThumb));
			if(img.length()<=0){
				img = progData.info.getString("logo_url@2x");
			}						    
			if(img.length()>0){//download image
				Log.d("UPDATE", img);						    			
				imgView.Clear();					    			
				imgView.setFadeTime(0.2f);
				ShareData.LoadImage(img,imgView);							    			
				imgView.setVisibility(View.VISIBLE);							    			
			}else{
				imgView.setVisibility(View.GONE);
			}
			boolean bLive = false , bCatchup = false;
			boolean bChannelLock = channel.mbChannelLock;
			long nowon = Utils.nowOnServerSecond();
			long start_time = progData.start_time;
			long end_time = progData.end_time;
			long allow_time = nowon - channel.catchup_time;
			if(start_time<nowon&&end_time>nowon){//current program
				bLive = true;
			}
			if(start_time>allow_time&&end_time<nowon){//ended within the catchup window
				bCatchup = true;
			}
			
			// Playback is offered only for live or catchup programs on unlocked channels.
			boolean can_play = (bLive|bCatchup)&&!bChannelLock;
			
			
			if(can_play){//program is in allow duration time
				view.findViewById(R.id.liveIconContainer).setVisibility(View.VISIBLE);
				OnClickSchedule event = new OnClickSchedule(progData,OnClickSchedule.MODE_TUNE_CHATCHUP);
				event.position = view.getId();
				event.live = bLive;
				// The play click is bound to the image container, so the row itself keeps its
				// open-detail listener.
				view.findViewById(R.id.imageContainer).setOnClickListener(event);
			}else{//not in duration or gray out
				view.findViewById(R.id.liveIconContainer).setVisibility(View.GONE);								
				view.findViewById(R.id.imageContainer).setOnClickListener(null);
			}										
		}else{//loading						
			// Without info the row click is cleared; getView then sets its own row listener again
			// afterwards.
			view.setOnClickListener(null);
		}
	}
	/**
	 * Carries one program and a mode constant; onClick uses them to choose a PlayerActivity call.
	 * live is set only for the catchup mode.
	 */
	public class OnClickSchedule implements OnClickListener{
		public ScheduleTVG.ProgramData program = null;
		public int click_mode = -1;
		public static final int MODE_TUNE_CHATCHUP = 1;
		public static final int MODE_OPEN_DETAIL = 2;
		public static final int MODE_TUNE_CHANNEL = 3;
		public boolean live = false;
		public int position = 0;
		public OnClickSchedule(ScheduleTVG.ProgramData progData,int mode){
			program = progData;
			click_mode = mode;
		}
		@Override
		public void onClick(View v) {
			if(program!=null){
				// 1 is MODE_TUNE_CHATCHUP. A live program opens the channel player; an ended one
				// is tuned as catchup with its start and end times.
				if(click_mode==1){
					if(live){
						ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(program.channel_code);
						if(channel!=null){
							((PlayerActivity)getContext()).gotoPlayerProgram(program.channel_code,channel.msChannelWorld,false);												
							((PlayerActivity)getContext()).playerWillAppear();
						}
					}else{
						((PlayerActivity)getContext()).TuneCatchup(program.channel_code,program.title_id,program.episode_id,program.start_time,program.end_time,program);	
					}
				}else if(click_mode==MODE_OPEN_DETAIL){
					
					((PlayerActivity)getContext()).openProgramLineup(getCurrentSchedule(),program,true);

				}else if(click_mode==MODE_TUNE_CHANNEL){
					// Tuning happens only while the page is open, not closing, and the channel is
					// unlocked. The page then hides itself.
					String channel_code = program.channel_code;
					ChannelList.ChannelData c = Utils.getChannelByCC(ShareData.getChannelListWCP().getListAll(), channel_code);
					if(c!=null){
						if(isOpening()&&!closingView&&!c.mbChannelLock){
							((PlayerActivity)getContext()).setSelfTune(true);										
							((PlayerActivity)getContext()).gotoPlayerProgram(c.msChannelCode,c.msChannelWorld,true);
							((PlayerActivity)getContext()).playerWillAppear();
							hide();
						}
					}
				}									
			}
		}
	}
}
