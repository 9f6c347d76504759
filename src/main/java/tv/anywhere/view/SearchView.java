/*
 * Builds the search overlay: a text box with a swipe-to-dismiss history list, and a pager of
 * result pages with one page per search mode, linked to a tab strip. InitialView wires the views
 * and must run before show; show and hide animate the overlay in and out, and searchContent clears
 * old results, starts new searches through PlayerActivity and then switches from history to the
 * results pager. The array search_modes drives everything else: it fixes the page count, fills the
 * static worldList that the tabs read, and supplies the tag each page view carries, so tab index,
 * pager position and tag stay in step. Pages are found again by tag whenever results, loading
 * state or program info must change.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.swipedismiss.SwipeDismissListViewTouchListener;

import java.util.ArrayList;

import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereViewPager;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class SearchView extends SuperRelativeLayout {
	/**
	 * Creates a fresh page for each mode position, with the pager position as a fragment argument.
	 */
	public class LineupAdapter extends FragmentStatePagerAdapter {
		public LineupAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per search mode, so three pages.
			return search_modes.length;
		}

		@Override
		public Fragment getItem(int position) {
			LineupFragment fragment = new LineupFragment();
			// The owner is set on the instance here and not through the arguments.
			fragment.owner = SearchView.this;
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public float getPageWidth(int position) {
			return (1f);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * Inflates one SearchListPage for the mode named by its "position" argument.
	 */
	public static class LineupFragment extends Fragment {
		SearchView owner;

		public LineupFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v;
			// A fragment not built by LineupAdapter.getItem has no owner and returns no view.
			if (owner == null) {
				return null;
			}
			if (Utils.isPhone()) {
				v = inflater.inflate(R.layout.search_page, null);
			} else {
				v = inflater.inflate(R.layout.search_page_tablet, null);
			}

			// The position indexes search_modes, so it must lie below search_modes.length.
			int position = getArguments().getInt("position");
			((SearchListPage) v).parentPager = owner.lineupPager;
			((SearchListPage) v).parentView = owner;
			((SearchListPage) v).result_mode = owner.search_modes[position];
			// Tagging the page with its mode string lets SearchView find it later with
			// findViewWithTag in updateSearch, showSearchLineup, searchContent and
			// UpdateProgramInfoData.
			v.setTag(owner.search_modes[position]);
			((SearchListPage) v).show();
			((SearchListPage) v).InitialView();
			((SearchListPage) v).updateResult();
			return v;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public void onDetach() {
			super.onDetach();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

	/**
	 * Shows the saved search history, one row per entry held in the settings.
	 */
	public class HistoryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is read from the settings on every call, so removals show up after
			// notifyDataSetChanged.
			return ShareData.getSetting().getHistoryCount();
		}

		@Override
		public Object getItem(int position) {
			// Items are not used; the click listener in initialHistory reads the history text by
			// position from the settings.
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RelativeLayout view = null;

			// A new row is wrapped in an unclipped RelativeLayout; a recycled convertView is
			// assumed to be such a wrapper and is reused.
			if (convertView == null) {
				View rowView = View.inflate(getContext(), R.layout.row_search_history, null);

				view = new RelativeLayout(getContext());
				view.setClipChildren(false);
				view.setClipToPadding(false);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 0, 0);
				view.addView(rowView, lp);
			} else {
				view = (RelativeLayout) convertView;
			}

			TextView tv = (TextView) view.findViewById(R.id.textProgramTitle);
			Utils.setFont(tv, ShareData.getFontLight(), 22, 30);

			tv.setText(ShareData.getSetting().getHistory(position));

			return (view);
		}
	}

	LineupAdapter lineupAdapter;
	AnywhereViewPager lineupPager;
	ArrayList listTitle;
	SuperHorzScrollView worldLineup;
	TextView tvTitleGroup;

	/**
	 * Static, so the static title and code lookups below can reach it; filled from search_modes by
	 * createWorldAvailableList, which makes tab indices match pager positions.
	 */
	static ArrayList<String> worldList = new ArrayList<String>();
	
	RelativeLayout historyContainer;

	SwipeDismissListViewTouchListener touchListener;

	/**
	 * Set true by hide and false by show; the close buttons ignore taps while it is true.
	 */
	public boolean closingView = false;
	/**
	 * Read in InitialView, show and hide to decide whether the close button container is shown and
	 * animated.
	 */
	public boolean showClose = true;
	
	/**
	 * Updated both when a tab is picked and when the pager settles on a page.
	 */
	String currentWorld = "";
	
	WorldTabView worldTabView;

	int starting_page = -1;
	int currentPage = 0;

	/**
	 * The order here sets the pager order and must match listTitle in InitialView: channels, then
	 * title, then episode.
	 */
	String search_modes[] = new String[] { SearchListPage.mode_channels, SearchListPage.mode_title, SearchListPage.mode_episode };
	Runnable timerHideDialog = null;

	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Builds the resource key from the prefix "label_" and the code at that index, then looks it
	 * up in the general language setting.
	 */
	static public String getWorldTitle(int index){
		String code = worldList.get(index);
		
		Log.e("___code___", code);
		
		return ShareData.resource().getString("label_"+code, ShareData.getSetting().getGeneralLanguage());
	}
	
	static public String getWorldCode(int index){
		return worldList.get(index);
	}

	/**
	 * The comparison ignores case; it returns -1 when no code matches.
	 */
	static public int getWorldCodeIndex(String code){
		for(int i=0;i<worldList.size();i++){
			if(worldList.get(i).equalsIgnoreCase(code)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Must run before show; it installs every listener and leaves the loading view, history and
	 * results hidden.
	 */
	public void InitialView() {
		Utils.setFont(findViewById(R.id.editSearch), ShareData.getFontLight(), 22, 30);
		
		// initialHistory sets historyContainer, which showHistory and hideHistory rely on.
		initialHistory();
		
		// worldList is filled before the tab adapter below reads its size.
		createWorldAvailableList();

		findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpening() && !closingView) {
					hide();
				}
			}
		});

		findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpening() && !closingView) {
					hide();
				}
			}
		});
		
		SuperHorzScrollView worldLineupView = (SuperHorzScrollView) SearchView.this.findViewById(R.id.worldLineup);
		TextView tvTitleGroup =  (TextView) findViewById(R.id.tvTitleGroup);
		
		// Titles follow the order of search_modes, so position 0 reads "Channels", 1 "Show" and 2
		// "Programs".
		listTitle = new ArrayList();
		listTitle.add("Channels");
		listTitle.add("Show");
		listTitle.add("Programs");

		lineupAdapter = new LineupAdapter(((PlayerActivity) getContext()).getSupportFragmentManager());
		lineupPager = (AnywhereViewPager) findViewById(R.id.searchResultPager);

		Utils.setBlurBackground(this, 0);

		// Phones and small tablets pad the pager by 80 on each side, larger tablets by 160, each
		// converted by Utils.getPixel.
		if(Utils.isPhone()){
			lineupPager.setPadding((int)Utils.getPixel(80), 0, (int)Utils.getPixel(80), 0);
		}else if(Utils.isSmallTablet()){
			lineupPager.setPadding((int)Utils.getPixel(80), 0, (int)Utils.getPixel(80), 0);
		}else{
			lineupPager.setPadding((int)Utils.getPixel(160), 0, (int)Utils.getPixel(160), 0);
		}
		
		
		lineupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// direction is only logged.
				int direction=worldTabView.getCurrentPosition()-position;
			
				Log.d("", "direction="+direction+", position="+position+", positionOffset="+positionOffset+", positionOffsetPixels="+positionOffsetPixels);
				
				// The title follows the left-hand page on every scroll callback, not only once the
				// page has settled; the local tvTitleGroup is used here, not the field.
				tvTitleGroup.setText(listTitle.get(position).toString());
				
				// Select the tab once the page has fully settled
				if (positionOffsetPixels == 0 && positionOffset == 0.0d) {
					// worldTabView is assigned further down, before any scroll can happen.
					worldTabView.SetSelectWorld(position, false);
					currentWorld = getWorldCode(position);
				}
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
		
		worldTabView = (WorldTabView)SearchView.this.findViewById(R.id.worldMenu);
		
		worldTabView.InitialView();
		
		// Picking a tab scrolls the pager to the same index, which works because tab and page
		// indices both come from search_modes.
		worldTabView.SetWorldTabEvent(new WorldTabView.WorldTabEvent() {
			
			@Override
			public void OnSelected(int index) {
				lineupPager.setCurrentItem(index, true);
				currentWorld = getWorldCode(index);
			}
			
			@Override
			public void OnCreated() {
				// Restores the world used last time; if that code is not in the list, -1 is passed
				// on as is.
				int i = getWorldCodeIndex(ShareData.getSetting().getChanneListWorldLastTime());
				worldTabView.SetSelectWorld(i,true);
			}
		});
		
		worldTabView.SetAdapter(new WorldTabView.WorldTabAdapter() {
			
			@Override
			public View getView(int index) {
				View v = View.inflate(getContext(), R.layout.world_button, null);
				return v;
			}
			
			@Override
			public String getTitle(int index) {
				return getWorldTitle(index);
			}
			
			@Override
			public int getCount() {
				Log.e("__WorldList Size__", worldList.size()+"");
				return worldList.size();
			}
		});
		
		// The empty listeners consume taps on these containers so they do not reach the overlay's
		// own listener below.
		findViewById(R.id.searchBoxContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.searchHistoryContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.searchResultContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.btnCloseResultContainer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both result close buttons go back from the results to the history list.
				hideSearchLineup(false);
				showHistory();
			}
		});

		findViewById(R.id.btnCloseResult).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSearchLineup(false);
				showHistory();
			}
		});

		findViewById(R.id.buttonClear).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((EditText) findViewById(R.id.editSearch)).setText("");
			}
		});

		// Makes the whole overlay take taps, so touches do not pass through to views behind it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		((EditText) findViewById(R.id.editSearch)).setHint(ShareData.resource().getString("search_edit_hint", ShareData.getSetting().getGeneralLanguage()));

		((EditText) this.findViewById(R.id.editSearch)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepting only a null event or ACTION_DOWN keeps a hardware Enter from searching
				// twice, once on key down and again on key up.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					// An empty keyword makes searchContent read the text box, and true saves it to
					// history.
					searchContent("",true);
				}
				// Every editor action is consumed, including those that start no search.
				return true;
			}
		});

		Utils.setFont(findViewById(R.id.btnCloseChannelLineUp), ShareData.getFontMedium(), 24, 34);
		((Button) SearchView.this.findViewById(R.id.btnCloseChannelLineUp)).setText(ShareData.resource().getString("btn_search_close"));

		findViewById(R.id.btnCloseContainer).setVisibility(showClose ? View.VISIBLE : View.GONE);

		// force skips the animations, so the overlay starts with these parts hidden.
		hideLoading(true);
		hideHistory(true);
		hideSearchLineup(true);
	}
	
	/**
	 * Replaces the shared static list with the current modes, so a second call does not duplicate
	 * entries.
	 */
	public void createWorldAvailableList(){
		worldList.clear();
		for(int i=0; i<search_modes.length; i++){
			worldList.add(search_modes[i]);
		}
	}
	
	public int getWorldAvailableCount(){
		return worldList.size();
	}
	
	/**
	 * The list starts with no adapter; showHistory attaches one each time the history appears.
	 */
	public void initialHistory() {
		historyContainer = (RelativeLayout) SearchView.this.findViewById(R.id.searchHistoryContainer);
		

		ListView lv = ((ListView) historyContainer.findViewById(R.id.listSearchHistory));
		lv.setClipChildren(false);
		lv.setClipToPadding(false);
		lv.setAdapter(null);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				String text = ShareData.getSetting().getHistory(pos);
				((EditText) findViewById(R.id.editSearch)).setText(text);
				// false keeps a replayed history entry from being added to history again.
				searchContent(text,false);
			}
		});

		// Every row can be swiped away; each removal changes the stored history and is saved.
		touchListener = new SwipeDismissListViewTouchListener(lv, new SwipeDismissListViewTouchListener.DismissCallbacks() {
			@Override
			public boolean canDismiss(int position) {
				return true;
			}

			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				ListAdapter ls = listView.getAdapter();

				// Positions arrive in descending order, so earlier indices stay valid: for [3, 1],
				// removing 3 leaves entry 1 where it was.
				for (int pos : reverseSortedPositions) {
					ShareData.getSetting().removeHistory(pos);
				}
				// The adapter is cast to HistoryListAdapter, which showHistory installs whenever
				// the list is visible.
				ShareData.getSetting().save();
				((HistoryListAdapter) ls).notifyDataSetChanged();

			}
		});
		lv.setOnTouchListener(touchListener);
		lv.setOnScrollListener(touchListener.makeScrollListener());
	}

	@Override
	public void show() {
		super.setVisibility(View.VISIBLE);
		// Re-enables the close buttons after a previous hide.
		closingView = false;

		if (showClose) {
			Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_in, View.VISIBLE, 0.6F, null);
		}
		
		Utils.loadAnimation(findViewById(R.id.searchBoxContainer), R.anim.push_top_in, View.VISIBLE, 0.3F, null);

		// The tab strip and history are shown only after the overlay has finished fading in.
		Utils.loadAnimation(SearchView.this, R.anim.fade_in, View.VISIBLE, 0.5F, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override
			public void onFinish(View v) {
				if(Utils.isTablet()){
					worldTabView.createWorldList();
				}else{
					worldTabView.show();
				}
			
				// With an empty history the history panel stays hidden.
				boolean show_history =ShareData.getSetting().getHistoryCount()>0;
				if (show_history) {
					showHistory();
				}
			}
		});

		super.show();
	}

	@Override
	public void hide() {
		// Tracking fires only on the first hide, not when hide is called again while closing.
		if(!closingView){
			((PlayerActivity)getContext()).trackingBackFrom("/program/info/%@");
		}
		
		closingView = true;
		try {

			if (showClose) {
				Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_out, View.GONE, 0.4F, null);
			}

			this.hideKeyboard();
			hideHistory(false);
			hideSearchLineup(false);
			Utils.loadAnimation(findViewById(R.id.searchBoxContainer), R.anim.push_top_out, View.GONE, 0.3F, null);

			// After the fade-out, clearView removes every child of this view, so findViewById on
			// it finds nothing until children are added again.
			Utils.loadAnimation(SearchView.this, R.anim.fade_out, View.GONE, 0.3F, new AnywhereAnimationListener.AnywhereAnimationEvent() {
				@Override
				public void onFinish(View v) {
					worldTabView.hide();
					clearView();
					postHide();
				}
			});

		} catch (Exception e) {

		}

		super.hide();
	}

	public void showLoading() {
		try {

			// The visibility check keeps repeated calls from restarting the fade-in.
			if (findViewById(R.id.lineupLoading).getVisibility() != View.VISIBLE) {
				findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);

				Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1F, null);
				Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 34);
				((TextView) findViewById(R.id.lineupLoading).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));

			}

		} catch (Exception e) {
		}

	}

	public void hideLoading(boolean force) {

		try {
			// Nothing happens unless the loading view is visible; force hides it at once,
			// otherwise it fades out and ends as GONE.
			if (findViewById(R.id.lineupLoading).getVisibility() == View.VISIBLE) {
				if (force) {
					findViewById(R.id.lineupLoading).setVisibility(View.GONE);
				} else {
					Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.5F, null);
				}
			}
		} catch (Exception e) {
		}

	}

	public void showHistory() {

		try {

			// A new adapter is attached on every show, so the list reflects the stored history at
			// that moment.
			if (historyContainer.getVisibility() != View.VISIBLE) {
				ListView lv = ((ListView) historyContainer.findViewById(R.id.listSearchHistory));

				lv.setAdapter(new HistoryListAdapter());
				Utils.loadAnimation(historyContainer, R.anim.push_bottom_in, View.VISIBLE, 0.3F, null);
			}
		} catch (Exception e) {
		}

	}

	public void hideHistory(boolean force) {

		try {

			if (historyContainer.getVisibility() == View.VISIBLE) {
				((ListView) historyContainer.findViewById(R.id.listSearchHistory)).setAdapter(null);
				if (force) {
					historyContainer.setVisibility(View.GONE);
				} else {
					Utils.loadAnimation(historyContainer, R.anim.push_bottom_out, View.GONE, 0.8F, null);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Matches the argument against page tags, which onCreateView sets to mode strings; with no
	 * match only a log line is written.
	 */
	public void updateSearch(String date) {
		View view = lineupPager.findViewWithTag(date);
		if (view != null) {
			((SearchListPage) view).updateResult();
			Log.e("__test__", "ok");
		} else {
			Log.e("__test__", "not ok");
		}
	}

	public void showSearchLineup() {
		try {
			View v = (View) SearchView.this.findViewById(R.id.searchResultContainer);
			// The adapter is attached only after the slide-in finishes, so the result pages are
			// created once the container is in place.
			if (v.getVisibility() != View.VISIBLE) {

				Utils.loadAnimation(v, R.anim.push_bottom_in, View.VISIBLE, 0.3F, new AnywhereAnimationListener.AnywhereAnimationEvent() {
					@Override
					public void onFinish(View view) {
						lineupPager.setAdapter(lineupAdapter);
					}
				});

			} else {
				
				// When the results are already visible, each live page is instead reset to loading
				// with its list hidden.
				for(int i=0; i<search_modes.length; i++){
					SearchListPage view = (SearchListPage) lineupPager.findViewWithTag(search_modes[i]);
					
					if (view != null) {
						Log.e("___programcount___", view.getProgramCount()+"");
						view.showLoading();
						view.showList(false);
					} 
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Detaching the adapter lets the pager drop its pages; with force this happens at once,
	 * otherwise after the slide-out ends.
	 */
	public void hideSearchLineup(boolean force) {
		try {
			View resultContainer = (View) findViewById(R.id.searchResultContainer);
			if (resultContainer.getVisibility() == View.VISIBLE) {
				if (force) {
					resultContainer.setVisibility(View.GONE);
					lineupPager.setAdapter(null);
				} else {
					Utils.loadAnimation(resultContainer, R.anim.push_bottom_out, View.GONE, 0.3F, new AnywhereAnimationListener.AnywhereAnimationEvent() {
						@Override
						public void onFinish(View view) {
							lineupPager.setAdapter(null);
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	public void clearView() {
		lineupAdapter = null;
		lineupPager.setAdapter(null);
		lineupPager.removeAllViews();
		this.removeAllViews();
	}

	/**
	 * delay is in seconds and is converted to milliseconds with truncation, so 1.5 becomes 1500
	 * and 0.0015 becomes 1.
	 */
	public void startHideDialog(float delay) {
		final int threadDelay = (int) (1000 * delay);
		final Thread t = new Thread() {
			public void run() {
				try {
					sleep(threadDelay);
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideLoading(false);
						}
					});

				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		};

		t.start();
	}

	/**
	 * An empty keyword is replaced by the text box content; if that is also empty, the call does
	 * nothing.
	 */
	public void searchContent(String keyword, boolean save) {

		if(keyword.isEmpty()){
			keyword = ((EditText) SearchView.this.findViewById(R.id.editSearch)).getText().toString();
		}
		if(!keyword.isEmpty()){
			if(save){
				ShareData.getSetting().addHistory(keyword);
				ShareData.getSetting().save();
			}
			// Cached results for all three modes and the search schedule row are cleared before
			// the new requests go out, so pages do not keep earlier results.
			ShareData.clearSearch(SearchListPage.mode_channels);
			ShareData.clearSearch(SearchListPage.mode_title);
			ShareData.clearSearch(SearchListPage.mode_episode);
			ScheduleTVG.ScheduleRow row = ShareData.getSchedule().getScheduleRow(ScheduleTVG.search_key);
			if (row != null) {
				row.clearAll();
			}
			
			// Pages that already exist are cleared as well; pages not yet created start from the
			// cleared data.
			for(int i =0; i<search_modes.length; i++){
				SearchListPage view = (SearchListPage) lineupPager.findViewWithTag(search_modes[i]);
				if (view != null) {
					Log.e("__search__", search_modes[i].toString());
					view.clearSchedule();
				}
			}
			
			((PlayerActivity) getContext()).searchChannel(keyword);
			((PlayerActivity) getContext()).searchTitle(keyword);
			((PlayerActivity) getContext()).searchEpisode(keyword);
			
			// The results pager is shown before the history is hidden and the keyboard closed.
			showSearchLineup();
			hideHistory(false);
			this.hideKeyboard();
		}
	}

	public void updatePager(){
		
	}
	
	public void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) ShareData.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the search box's window token, so it hides the keyboard only while the search box
		// is attached to a window.
		imm.hideSoftInputFromWindow(SearchView.this.findViewById(R.id.editSearch).getWindowToken(), 0);
	}

	/**
	 * Passes the title to the page whose tag matches the argument; it returns false whether or not
	 * a page was found.
	 */
	public boolean UpdateProgramInfoData(String date, String program_title) {
		View view = lineupPager.findViewWithTag(date);

		if (view != null) {
			((SearchListPage) view).UpdateInfo(program_title);
		}
		return false;
	}

}
