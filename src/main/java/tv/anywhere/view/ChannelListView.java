/*
 * Full-screen overlay that pages through channel lists, one pager page per world code, with a
 * world tab strip kept in step with the pager. createWorldAvailableList fills the static
 * worldList. The static title and index helpers, the pager adapter and the tab adapter all read
 * that list, so pager positions and tab positions match. InitialView must run before show, hide or
 * a mode switch, because it wires the buttons, creates the adapter and looks up the pager and the
 * tab view. Each fragment records its page view in allPages, which is how blackout and banner
 * updates reach every page that currently exists.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.WorldData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereViewPager;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

@SuppressLint("SimpleDateFormat")
public class ChannelListView extends SuperRelativeLayout {
	/**
	 * Set true by hide and false by show; the close and mode buttons check it, so taps during the
	 * closing animation do nothing.
	 */
	public boolean closingView = false;
	WorldTabView worldTabView;
	String sTypeOfListVisible = "";
	AnywhereViewPager channelPager;
	ChannelAdapter channelAdapter;
	int nPosSelected = -1;

	/**
	 * Code of the world whose page last settled or whose tab was tapped. It stays empty until
	 * then, and while empty the mode switches fall back to the saved last-time world.
	 */
	String currentWorld = "";
	/**
	 * Static, so every instance and the static helpers share one list, and rebuilding it for one
	 * view changes it for all. Its order defines the pager and tab positions.
	 */
	static ArrayList<String> worldList = new ArrayList<String>();

	/**
	 * Maps pager position to the inflated page view. ChannelFragment.onCreateView adds entries,
	 * destroyItem removes them, and the end of hide clears the map.
	 */
	HashMap<Integer,View> allPages = new HashMap<Integer, View>();

	/**
	 * The index must lie within worldList, otherwise ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	static public String getWorldTitle(int index){
		String code = worldList.get(index);

		return getWorldTitleByCode(code);
	}

	/**
	 * For "fta" and "all" the generic text is tried first, and the resource string is used when
	 * that text is empty. Any other code, including "freetv", is looked up in the world data. All
	 * comparisons ignore case.
	 */
	static public String getWorldTitleByCode(String code){
		String world_title = "";
		if(code.equalsIgnoreCase("fta")){
			world_title = ShareData.getGeneric().getString("text.world.fta.name.text", ShareData.getSetting().getGeneralLanguage());
			if(world_title.equalsIgnoreCase("")) world_title = ShareData.resource().getString("world_fta", ShareData.getSetting().getGeneralLanguage());
		}
		else if(code.equalsIgnoreCase("all")){
			world_title =  ShareData.getGeneric().getString("text.world.all.name.text", ShareData.getSetting().getGeneralLanguage());
			if(world_title.equalsIgnoreCase("")) world_title = ShareData.resource().getString("world_all", ShareData.getSetting().getGeneralLanguage());
		}else{
			WorldData.World world = ShareData.getWorlds().getWorld(code);
			world_title = world.getName(ShareData.getSetting().getGeneralLanguage());			
		}

		return world_title;
	}

	static public String getWorldCode(int index){
		String code = worldList.get(index);

		return code;
	}

	/**
	 * Case-insensitive linear search that returns the first matching position, or -1 when the code
	 * is not in the list.
	 */
	static public int getWorldCodeIndex(String code){
		for (int i = 0; i < worldList.size(); i++) {
			if(worldList.get(i).equalsIgnoreCase(code)) {
				return i;
			}
		}

		return -1;
	}

	public ChannelListView(Context context) {
		super(context);
	}

	public ChannelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void InitialView(){
		// Stays true until the tab view reports OnCreated and the pager fade-in has started.
		ShareData.getSetting().channellist_animating = true;
		
		// Must come before the adapter is built, because the adapter's getCount reads the size of
		// worldList.
		createWorldAvailableList();

		findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the view is opening and not already closing, so one close cannot
				// start twice.
				if(isOpening() && !closingView){
					((PlayerActivity)getContext()).playerWillAppear();
					hide();
				}
			}
		});

		findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpening() && !closingView){
					((PlayerActivity)getContext()).playerWillAppear();
					hide();
				}
			}
		});

		findViewById(R.id.btnChannelListMode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpening() && !closingView){
					SwitchToListMode();					
				}
			}
		});

		findViewById(R.id.btnChannelGridMode).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpening() && !closingView){
					SwitchToGridMode();					
				}
			}
		});

		UpdateButtonChannelMode();

		channelAdapter = new ChannelAdapter(((PlayerActivity)getContext()).getSupportFragmentManager());

		channelPager = (AnywhereViewPager) findViewById(R.id.listChannelPager);
		channelPager.setAdapter(channelAdapter);

		// Reopens on the world that was shown last time.
		int page =  getWorldCodeIndex(ShareData.getSetting().getChanneListWorldLastTime());	

		channelPager.setCurrentItem(page, false);
		// The pager stays invisible until the tab strip is created, and then OnCreated fades it
		// in.
		channelPager.setVisibility(View.INVISIBLE);
		// With clipping off, pages can draw into the side padding set by UpdateChannelListView, so
		// neighbouring pages show at the edges.
		channelPager.setClipChildren(false);
		channelPager.setClipToPadding(false);		

		UpdateChannelListView();

		channelPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// direction is only logged.
				int direction= worldTabView.getCurrentPosition()-position;
				Log.d("","direction="+direction+", position="+position+", positionOffset="+positionOffset+", positionOffsetPixels="+positionOffsetPixels);

				// the page has settled: sync the world tab with it
				if(positionOffsetPixels==0 && positionOffset==0){
					worldTabView.SetSelectWorld(position, false);
					currentWorld = getWorldCode(position);		
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		channelPager.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

			}			
		});		

		worldTabView = (WorldTabView)findViewById(R.id.worldMenu);
		worldTabView.InitialView();
		worldTabView.SetWorldTabEvent(new WorldTabView.WorldTabEvent() {			
			@Override
			public void OnSelected(int position) {				
				// Tapping a tab scrolls the pager with animation. currentWorld is set at once
				// instead of waiting for the scroll to settle.
				channelPager.setCurrentItem(position, true);				
				currentWorld = getWorldCode(position);				
			}

			@Override
			public void OnCreated() {
				// After the tabs exist, the saved world is selected in the strip, then the pager
				// fades in and the animating flag is cleared.
				int page = getWorldCodeIndex(ShareData.getSetting().getChanneListWorldLastTime());
				worldTabView.SetSelectWorld(page, true);

				Utils.loadAnimation(channelPager, R.anim.fade_in, View.VISIBLE, 0.5f, null);			
				
				ShareData.getSetting().channellist_animating = false;
			}
		});
		// The count and titles come from worldList, the same list the pager uses, so tab N and
		// page N name the same world.
		worldTabView.SetAdapter(new WorldTabView.WorldTabAdapter() {

			@Override
			public View getView(int position) {
				View v = View.inflate(getContext(), R.layout.world_button, null);
				return v;
			}
			@Override
			public int getCount() {
				return worldList.size();
			}
			@Override
			public String getTitle(int position) {
				return getWorldTitle(position);
			}
		});


		// A click listener on the overlay root makes it clickable, so taps on empty areas are
		// consumed instead of reaching views behind it.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	public void show(String world, String code){
	}

	@Override
	public void show(){
		// Resetting the flag re-enables the buttons. The tab strip's own show waits until the
		// slower close-button animation finishes.
		closingView = false;
		setVisibility(View.VISIBLE);

		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.4f, null);	

		Utils.loadAnimation(worldTabView, R.anim.push_top_in, View.VISIBLE, 0.4f, null);

		Utils.loadAnimation(findViewById(R.id.listContainer), R.anim.push_bottom_in, View.VISIBLE, 0.4f, null);

		Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_in, View.VISIBLE, 0.8f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

			@Override
			public void onFinish(View target) {
				worldTabView.show();
			}
		});

		super.show();
	}

	@Override
	public void hide(){
		// Tracking is reported only on the first hide call, so a repeated hide during the close
		// does not report twice.
		if(!closingView){
			if(ShareData.getSetting().getChanneListMode()==0){
				((PlayerActivity)getContext()).trackingBackFrom("/epg/channellist?filter=%@");
			} else if(ShareData.getSetting().getChanneListMode()==1){
				((PlayerActivity)getContext()).trackingBackFrom("/epg/channellistIcon?filter=%@");
			}
		}
		closingView = true;

		Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_out, View.GONE, 0.4f, null);

		Utils.loadAnimation(findViewById(R.id.worldMenu), R.anim.push_top_out, View.GONE, 0.4f, null);

		Utils.loadAnimation(findViewById(R.id.listContainer), R.anim.push_bottom_out, View.GONE, 0.4f, null);		

		// After the fade-out, the adapter and pager pages are dropped, allPages is emptied, and
		// the ad-viewed flags and ad zones for both list and grid are reset.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

			@Override
			public void onFinish(View target) {
				worldTabView.hide();

				channelAdapter = null;
				channelPager.setAdapter(null);
				channelPager.removeAllViews();
				allPages.clear();
				
				ShareData.getSetting().ad_viewed_channellist = false;
				ShareData.getSetting().ad_viewed_channelgrid = false;

				ShareData.getChannelListWCP().resetAdByZone("",ChannelList.AD_CHLIST);
				ShareData.getChannelListWCP().resetAdByZone("",ChannelList.AD_CHGRID);
				
				postHide();
				ShareData.clearImageLoader();
			}
		});
		super.hide();
	}

	/**
	 * Shows the button for the mode that is not active and hides the current one, then reports the
	 * page. Mode 0 (list) therefore shows the grid button. Any other mode value leaves the buttons
	 * unchanged.
	 */
	public void UpdateButtonChannelMode(){
		if(ShareData.getSetting().getChanneListMode()==0){
			Utils.loadAnimation(findViewById(R.id.btnChannelListMode), R.anim.fade_out, View.GONE, 0.3f, null);			
			Utils.loadAnimation(findViewById(R.id.btnChannelGridMode), R.anim.fade_in, View.VISIBLE, 0.3f, null);
			
			((PlayerActivity)getContext()).trackingGoTo("/epg/channellist?filter=%@");
		} else if(ShareData.getSetting().getChanneListMode()==1){
			Utils.loadAnimation(findViewById(R.id.btnChannelGridMode), R.anim.fade_out, View.GONE, 0.3f, null);
			Utils.loadAnimation(findViewById(R.id.btnChannelListMode), R.anim.fade_in, View.VISIBLE, 0.3f, null);
			
			((PlayerActivity)getContext()).trackingGoTo("/epg/channellistIcon?filter=%@");
		}

	}

	public void SwitchToListMode(){
		// Does nothing if list mode is already active. The new mode is saved before the fade, so
		// pages rebuilt afterwards read mode 0.
		if(ShareData.getSetting().getChanneListMode()!=0){
			ShareData.getSetting().setChannelListMode(0);
			ShareData.getSetting().save();

			UpdateButtonChannelMode();

			Utils.loadAnimation(channelPager, R.anim.fade_out, View.GONE, 0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

				@Override
				public void onFinish(View target) {
					// worldList is not rebuilt here, so the set of worlds stays the one computed
					// at InitialView.
					UpdateChannelListAll();

					int page = 0;
					// For example, currentWorld "all" gives page 0. If no page has settled yet,
					// the saved world is used instead.
					if(currentWorld.length()>0){
						page = getWorldCodeIndex(currentWorld);
					}else{
						page = getWorldCodeIndex(ShareData.getSetting().getChanneListWorldLastTime());
					}
					channelPager.setCurrentItem(page, false);

					Utils.loadAnimation(channelPager, R.anim.fade_in, View.VISIBLE, 0.2f, null);
				}
			});
			
		}
	}

	public void SwitchToGridMode(){
		if(ShareData.getSetting().getChanneListMode()!=1){
			// Unlike the list switch, the grid switch holds the animating flag until its fade-in
			// ends.
			ShareData.getSetting().channellist_animating = true;
			
			ShareData.getSetting().setChannelListMode(1);
			ShareData.getSetting().save();

			UpdateButtonChannelMode();

			Utils.loadAnimation(channelPager, R.anim.fade_out, View.GONE, 0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

				@Override
				public void onFinish(View target) {
					UpdateChannelListAll();

					int page = 0;
					if(currentWorld.length()>0){
						page = getWorldCodeIndex(currentWorld);
					}else{
						page = getWorldCodeIndex(ShareData.getSetting().getChanneListWorldLastTime());
					}
					channelPager.setCurrentItem(page, false);	

					Utils.loadAnimation(channelPager, R.anim.fade_in, View.VISIBLE, 0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

						@Override
						public void onFinish(View target) {
							ShareData.getSetting().channellist_animating = false;
						}
					});
				}
			});
		}
	}

	/**
	 * Walks positions 0 to count-1 and skips positions with no live page or no program adapter.
	 * The channel's row is found by a view tag equal to its channel code, and the page's display
	 * mode chooses the list or grid updater.
	 */
	public void UpdateBlackout(final JSONWrapper json) {
		String channelCode = json.getString("channel_code");

		for (int i = 0; i < getWorldAvailableCount(); i++) {
			ChannelListPage page = (ChannelListPage) allPages.get(i);

			if(page!=null && page.currentProgramAdapter!=null){
				View row = page.getListView("").findViewWithTag(channelCode);
				if(row!=null){
					if(page.displayMode==0){
						page.currentProgramAdapter.UpdateListWCP(row, ShareData.getChannelListWCP().getChannelByCode(channelCode));
					}
					else if(page.displayMode==1){
						page.currentProgramAdapter.UpdateGridWCP(row, ShareData.getChannelListWCP().getChannelByCode(channelCode));
					}
				}
			}
		}		
	}

	/**
	 * Setting the adapter again makes the pager recreate its pages, so they pick up the new mode
	 * and padding.
	 */
	public void UpdateChannelListAll(){
		UpdateChannelListView();

		channelPager.setAdapter(channelAdapter);
		channelAdapter.notifyDataSetChanged();
	}

	/**
	 * Side padding passed through Utils.getPixel. On a phone it is 0 in list mode and 50 in grid
	 * mode; on larger devices it is 200 in both. Any other mode leaves it at 0.
	 */
	public void UpdateChannelListView(){
		int left = 0;
		int right = 0;
		if(ShareData.getSetting().getChanneListMode()==0){
			if(Utils.isPhone()){
				left = (int) Utils.getPixel(0);
				right = (int) Utils.getPixel(0);
			}else{
				left = (int) Utils.getPixel(200);
				right = (int) Utils.getPixel(200);
			}			
		}
		else if(ShareData.getSetting().getChanneListMode()==1){
			if(Utils.isPhone()){
				left = (int) Utils.getPixel(50);
				right = (int) Utils.getPixel(50);
			}else{
				left = (int) Utils.getPixel(200);
				right = (int) Utils.getPixel(200);
			}
		}
		channelPager.setPadding(left, 0, right, 0);		
	}

	/**
	 * Static nested fragment. The adapter sets owner; a fragment created any other way has no
	 * owner and returns no view.
	 */
	public static class ChannelFragment extends Fragment {
		ChannelListView owner;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
			if(owner == null) return null;
			final View v = inflater.inflate(R.layout.channel_list_page, null);

			// The position given by getItem selects the world code for this page.
			int position = getArguments().getInt("position");
			// An alpha of zero makes the page background fully transparent.
			int color=0x00ffffff;
			v.setBackgroundColor(color);	

			String world_code = owner.getWorldCode(position);

			((ChannelListPage) v).parentPager = owner.channelPager;
			((ChannelListPage) v).InitialView();
			((ChannelListPage) v).show();
			((ChannelListPage) v).show(world_code);

			// Registers the page so blackout and banner updates can find it; destroyItem removes
			// it again.
			owner.allPages.put(position, v);

			return v;
		}	
	}

	/**
	 * State-saving pager adapter. Its page count follows worldList.
	 */
	public class ChannelAdapter extends FragmentStatePagerAdapter {

		public ChannelAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {		
			ChannelFragment fragment = new ChannelFragment();
			fragment.owner = ChannelListView.this;
			Bundle args = new Bundle();
			args.putInt("position", i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry is dropped before the fragment is destroyed, so later updates skip
			// this page.
			allPages.remove(Integer.valueOf(position));
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return getWorldAvailableCount();
		}

		@Override
		public float getPageWidth(int position){
			// Each page fills the full pager width.
			return 1.0f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getWorldTitle(position);
		}
	}

	public void showFTA(Boolean update){
	}

	public void showCurrentProgram(Boolean update){
	}

	/**
	 * Always starts with "all" and "freetv". It then appends, in world-data order, each other
	 * world with at least one channel in the current mode. For example, channels in worlds sport,
	 * sport and news, with worlds freetv, sport, news and kids, give all, freetv, sport, news. A
	 * mode other than 0 or 1 leaves just the first two.
	 */
	public void createWorldAvailableList()
	{	
		worldList.clear();

		worldList.add("all");
		worldList.add("freetv");

		ArrayList<ChannelList.ChannelData> availChannels = null;

		if(ShareData.getSetting().getChanneListMode()==0){
			availChannels = ShareData.getChannelListWCP().getListWith("all", ChannelList.AD_CHLIST);
		}
		else if(ShareData.getSetting().getChanneListMode()==1){
			availChannels = ShareData.getChannelListWCP().getListWith("all", ChannelList.AD_CHGRID);
		}

		if(availChannels!=null){
			for(int i=0; i<ShareData.getWorlds().getWorldCount(); i++){
				WorldData.World w = ShareData.getWorlds().getWorld(i);
				String wc = w.getWorldCode();

				// only worlds that have at least one channel get a page
				if(!wc.equalsIgnoreCase("freetv")){
					int channel=0;
					for(int c=0; c<availChannels.size(); c++){
						if(availChannels.get(c).msChannelWorld.equalsIgnoreCase(wc)) channel++;
					}

					if(channel>0){
						worldList.add(wc); 
					}
				}
			}
		}
	}

	public int getWorldAvailableCount(){
		return worldList.size();
	}

	public void UpdateBanner(String zone_code, JSONWrapper json) {
		// The keys are copied to an array first, and views that are not ChannelListPage are
		// skipped.
		Object[] keys = allPages.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			Object key = keys[i];			
			View view = allPages.get(key);
			if(view instanceof ChannelListPage){
				((ChannelListPage)view).UpdateBanner(zone_code, json);
			}
		}
	}


}
