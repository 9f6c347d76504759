/*
 * Shows the user's library as two tabs, TV shows and movies, each drawn as one scrolling row of
 * perspective cards. updateAll groups the shared library data into TvShowInfo entries per world
 * and keeps each list sorted by newest content. showPrograms then builds the card row from
 * currentList and fills in labels and images through updateItems. Touches on the scroll view are
 * mapped to card indexes, which open a detail screen or start a movie. updatingCount and
 * loadingCount decide when the loading overlay and the refresh spinner stop, and InitialView must
 * run before show so that worldList is filled.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserSetting;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class LibraryProgramLineup extends SuperRelativeLayout {
	/**
	 * Shadow and icon sizes passed to SetImageSize, one pair for phones and one for tablets.
	 */
	public static final int ICONSHADOW_SIZE_SMARTPHONE = 64;
	public static final int ICONSHADOW_SIZE_TABLET = 128;

	public static final int ICON_SIZE_SMARTPHONE = 256;
	public static final int ICON_SIZE_TABLET = 512;

	/**
	 * Number of real cards in the row; the optional extra slot sits at index mItemCount.
	 */
	public int mItemCount = 0;

	/**
	 * Set by hide so that the back-tracking call is sent only once per close; show clears it.
	 */
	boolean closingView = false;
	/**
	 * Goes up once per updateAll call and down once per updateTemplateItem call; the loading
	 * overlay fades once it reaches zero or below, so with one updateAll the first updated item
	 * already hides it.
	 */
	int updatingCount = 0;
	/**
	 * Index into worldList and the tab position, -1 until a tab is pressed.
	 */
	int currentWorld = -1;

	boolean portrait_mode = false;
	/**
	 * Number of stacked layers drawn per card: 6 on the TV tab, 1 on the movie tab.
	 */
	int layer_count = 6;

	boolean show_getmore = false;

	/**
	 * Order matters: index 0 is the TV show world and index 1 the movie world, matching tab
	 * positions 0 and 1.
	 */
	ArrayList<String> worldList = new ArrayList<String>();

	Button selectedTab = null;
	int tabPosition = -1;

	/**
	 * Holds the same list object stored in infoList for the current world, so updateAll refilling
	 * that list in place also updates this view's items.
	 */
	private ArrayList<TvShowInfo> currentList = null;
	private HashMap<String, ArrayList<TvShowInfo>> infoList = new HashMap<String, ArrayList<TvShowInfo>>();

	RelativeLayout lineupContainer;

	/**
	 * When positive, this count replaces the size of currentList as the number of cards.
	 */
	private int mMock1RowItemCount = 0;
	private StorePerspItemListView mPerspView = null;
	private SuperHorzScrollView mMainHScroll = null;
	/**
	 * Card pressed on ACTION_DOWN, or -1 when no press is active.
	 */
	private int mOnTouchIndex = -1;

	/**
	 * Touch-down coordinates, used to tell a tap from a horizontal drag.
	 */
	private Point mSelectPoint = new Point();

	/**
	 * One grouped library entry (a show or a movie) with its programs, a live count and the newest
	 * creation time used for sorting.
	 */
	class TvShowInfo {
		JSONWrapper libraryInfo = null;
		ArrayList<JSONWrapper> programList = null;
		/**
		 * Unique program ids of this entry, checked by hasProgram when playability changes.
		 */
		ArrayList<String> programIDs = new ArrayList<String>();
		String tv_show_code = "";

		int last_numLive = -1;
		int last_numCatchup = -1;

		/**
		 * Largest "created" value seen among the programs; it only grows across UpdateNotification
		 * calls.
		 */
		long content_date = 0;

		public TvShowInfo() {

		}

		/**
		 * Takes tv_show_code from the info's own field when present, otherwise derives a movie
		 * code from the user's program record; with no info it reads the code from the first
		 * grouped program's library_program.
		 */
		public void updateInfo(JSONWrapper info,
				ArrayList<JSONWrapper> list)
		{
			libraryInfo = info;
			programList = list;
			if (libraryInfo != null) {
				if (libraryInfo.has("tv_show_code")) {
					tv_show_code = libraryInfo.getString("tv_show_code");
				} else {
					JSONWrapper library = ShareData.getLibrary().getMyProgram(info.getString("program_id"));
					tv_show_code = LibraryData.makeMovieCode(library);
				}
			} else if (programList != null && programList.get(0) != null && programList.get(0).getObject("library_program") != null) {
				tv_show_code = programList.get(0).getObject("library_program").getString("tv_show_code");
			}
			UpdateNotification();
		}

		/**
		 * Walks the program list, raising content_date, counting programs whose CanPlay reports
		 * live, and recording each program id once; entries missing library_program or program are
		 * skipped.
		 */
		public void UpdateNotification() {
			if (programList != null) {
				int numLive = 0;
				int numCatchup = 0;
				for (int i = 0; i < programList.size(); i++) {
					if (programList.get(i) != null) {
						JSONWrapper program_item = programList.get(i);
						if (program_item != null) {
							JSONWrapper lib_program = program_item
									.getObject("library_program");
							if (lib_program != null) {
								JSONWrapper program = lib_program.getObject("program");
								if (program != null) {
									String program_id = program.getString("program_id");
									long date = program_item
											.getLong("created");
									content_date = Math.max(date, content_date);

									LibraryData.CanPlay cp = ShareData.getLibrary()
											.getCanPlay(program_id);
									if (cp != null) {
										numLive += cp.isLive() ? 1 : 0;
									}
									if (! programIDs.contains(program_id))
										programIDs.add(program_id);
								}
							}
						}
					}
				}

				// Stored counts are replaced, not added to, so repeated calls reflect the current
				// CanPlay state.
				last_numLive = numLive;
				last_numCatchup = numCatchup;
			}
		}

		public int getLastNumLive() {
			return last_numLive;
		}

		public boolean hasProgram(String program_id) {
			return programIDs.contains(program_id);
		}
	};

	public LibraryProgramLineup(Context context) {
		super(context);
	}

	public LibraryProgramLineup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LibraryProgramLineup(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rebuilds the TvShowInfo lists for one world, or for every world when given class_all. Each
	 * new entry is inserted before the first entry with an older content_date. For example, with
	 * dates 30 and 10 already listed, a new 20 goes to index 1. Entries with equal dates stay in
	 * arrival order because the test is strict.
	 */
	public void updateAll(String worldNeedUpdate) {
		for (int w = 0; w < worldList.size(); w++) {
			String world = worldList.get(w);
			if (worldNeedUpdate.equalsIgnoreCase(LibraryData.class_all)
					|| world.equalsIgnoreCase(worldNeedUpdate)) {

				ArrayList<TvShowInfo> list;
				if (infoList.containsKey(world)) {
					list = infoList.get(world);
					// Cleared in place rather than replaced, so currentList, which may point at
					// this list, sees the new contents.
					list.clear();
				} else {
					list = new ArrayList<TvShowInfo>();
					infoList.put(world, list);
				}

				int count = ShareData.getLibrary().getGroupingCount(world);
				for (int i = 0; i < count; i++) {
					String tv_show_code = ShareData.getLibrary().getGroupName(
							world, i);
					TvShowInfo info = new TvShowInfo();
					info.updateInfo(
							ShareData.getLibrary().getInfo(world, tv_show_code),
							ShareData.getLibrary().getGroupingLibrary(world,
									tv_show_code));

					// keep the list sorted by newest content first
					for (int l = 0; l < list.size(); l++) {
						if (info.content_date > list.get(l).content_date) {
							list.add(l, info);
							info = null;
							break;
						}
					}
					if (info != null) {
						list.add(info);
					}
				}
			}
		}
		// Counted once per call, however many worlds were rebuilt.
		updatingCount++;
	}

	/**
	 * Refreshes the label and image of every card in list order; each call also counts down
	 * updatingCount.
	 */
	public void updateItems() {
		if (currentList != null) {
			for (int i = 0; i < currentList.size(); i++) {
				updateTemplateItem(currentList.get(i).tv_show_code);
			}
		}
	}

	/**
	 * Wires the buttons once. The empty listeners on the loading overlay and on this view make
	 * them clickable, so taps stop there instead of reaching views underneath.
	 */
	public void InitialView() {
		findViewById(R.id.lineupLoading).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
					}
				});
		findViewById(R.id.buttonStore).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((PlayerActivity) getContext()).requestStoreAccessCode();
			}
		});
		findViewById(R.id.buttonStore).setVisibility(View.GONE);
		findViewById(R.id.textLibraryDescription).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((PlayerActivity) getContext()).requestStoreAccessCode();
			}
		});
		findViewById(R.id.libraryDescriptionContainer).setVisibility(View.GONE);
		
		findViewById(R.id.buttonLibraryRefresh).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						// Ignored while a refresh is pending; loadingCount starts at 2 so that two
						// updateLoading completions are needed before the spinner stops.
						if (loadingCount <= 0) {
							refreshLibrary = true;
							refreshComplete = false;
							loadingCount = 2;
							((PlayerActivity) getContext()).refreshLibrary();

							Utils.loadAnimation(
									findViewById(R.id.buttonLibraryRefresh),
									R.anim.rotate, View.VISIBLE, 1.f, null);
						}
					}
				});
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {}
		});
		updatingCount = 0;

		// Tab position 0 must map to TV shows and 1 to movies, and InitialTab below reads these
		// entries.
		worldList.add(LibraryData.class_tvshow);
		worldList.add(LibraryData.class_movie);
		InitialTab();
	}
	boolean refreshLibrary = false;
	boolean refreshComplete = false;
	int loadingCount = 0;
	/**
	 * Counts down pending refresh work. For example, starting from 2, two calls with 1 bring it to
	 * 0, which stops the spinner and sets refreshComplete; that flag makes the next refreshProgram
	 * slide the row out first.
	 */
	public void updateLoading(int complete) {
		if (loadingCount > 0) {
			loadingCount -= complete;
			if (loadingCount <= 0) {
				refreshLibrary = false;
				refreshComplete = true;

				View v = findViewById(R.id.buttonLibraryRefresh);
				v.clearAnimation();
			}
		}
	}

	public boolean isRefreshingLibrary() {
		return loadingCount > 0 && refreshLibrary;
	}

	@Override
	public void show() {
		closingView = false;
		setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.textTitleFrame),
				R.anim.push_top_in, View.VISIBLE, 0.8f, null);
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 1f,
				new AnywhereAnimationListener.AnywhereAnimationEvent() {
					public void onFinish(View target) {
						showPrograms(true, LibraryData.class_all, true);
						((PlayerActivity) getContext()).checkRetryAll();
						((PlayerActivity) getContext()).requestLibraryTime();
						showLoading();
					}
				});
		((ImageView)findViewById(R.id.imageHeadOndemand)).setImageDrawable(ShareData.resource().getDrawable("library_head_ondemand"));
		Utils.setFont(findViewById(R.id.textLibraryEmpty),
				ShareData.getFontMedium(), 24, 30);

		Utils.setFont(findViewById(R.id.buttonStore),
				ShareData.getFontMedium(), 32, 42);

		Utils.setFont(findViewById(R.id.buttonTvShow),
				ShareData.getFontLight(), 24, 30);
		
		Utils.setFont(findViewById(R.id.buttonMovie),
				ShareData.getFontLight(), 24, 30);
		
		Utils.setFont(findViewById(R.id.textLibraryDescription),
				ShareData.getFontMedium(), 18, 22);
		((Button)findViewById(R.id.buttonStore)).setText(ShareData.resource().getString("library_store_button",ShareData.getSetting().getGeneralLanguage()));
		((Button)findViewById(R.id.buttonTvShow)).setText(ShareData.resource().getString("library_cat_tvshow",ShareData.getSetting().getGeneralLanguage()));
		((Button)findViewById(R.id.buttonMovie)).setText(ShareData.resource().getString("library_cat_movie",ShareData.getSetting().getGeneralLanguage()));
		((TextView)findViewById(R.id.textLibraryDescription)).setText(Html.fromHtml(ShareData.resource().getString("library_store_guide",ShareData.getSetting().getGeneralLanguage())));
		

		findViewById(R.id.textLibraryEmpty).setVisibility(View.GONE);
		
		hideLoading(0);
		super.show();
	}

	/**
	 * Picks the empty-library text for the current world; with no selected world, or a world that
	 * is neither TV nor movie, the text is blank.
	 */
	public void showNoLibraryItem() {
		String text = "";
		if (currentWorld >= 0 && worldList != null) {
			String world = worldList.get(currentWorld);
			if (world.equalsIgnoreCase(LibraryData.class_tvshow)) {
				text = ShareData.getGeneric().getString("text.no.library.text",ShareData.getSetting().getGeneralLanguage());
			} else if (world.equalsIgnoreCase(LibraryData.class_movie)) {
				text = ShareData.getGeneric().getString("text.no.library.movie.text",ShareData.getSetting().getGeneralLanguage());
			}
		}
		((TextView) findViewById(R.id.textLibraryEmpty)).setText(text);

		if (findViewById(R.id.textLibraryEmpty).getVisibility() != View.VISIBLE) {
			Utils.loadAnimation(findViewById(R.id.textLibraryEmpty),
					R.anim.fade_in, View.VISIBLE, 0.2f, null);
		}
	}

	public void hideNoLibraryItem() {
		if (findViewById(R.id.textLibraryEmpty).getVisibility() == View.VISIBLE) {
			Utils.loadAnimation(findViewById(R.id.textLibraryEmpty),
					R.anim.fade_out, View.GONE, 0.2f, null);
		}
	}

	/**
	 * Chooses the starting tab from the last saved world. If any world lists exist, or nothing was
	 * saved, it instead uses the first world with entries, else the TV tab. For example, a saved
	 * movie world with infoList still empty gives tab 1.
	 */
	public void InitialTab() {
		findViewById(R.id.buttonTvShow).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onPressTabButon(0, v);
					}
				});
		findViewById(R.id.buttonMovie).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						onPressTabButon(1, v);
					}
				});

		findViewById(R.id.buttonTvShow).setEnabled(true);
		findViewById(R.id.buttonMovie).setEnabled(true);

		int lastTabPosition = -1;
		if (ShareData.getSetting().getLibraryWorldcodeLastTime().equalsIgnoreCase(LibraryData.class_tvshow)) {
			lastTabPosition = 0;
		} else if (ShareData.getSetting().getLibraryWorldcodeLastTime().equalsIgnoreCase(LibraryData.class_movie)) {
			lastTabPosition = 1;
		}

		View tabView = null;

		if (infoList.size() > 0 || lastTabPosition < 0) {
			if (infoList.get(worldList.get(0)) != null && infoList.get(worldList.get(0)).size() > 0) {
				lastTabPosition = 0;
			} else if (infoList.get(worldList.get(1)) != null && infoList.get(worldList.get(1)).size() > 0) {
				lastTabPosition = 1;
			} else {
				lastTabPosition = 0;
			}
		}

		if (lastTabPosition == 0) {
			tabView = findViewById(R.id.buttonTvShow);
		} else if (lastTabPosition == 1) {
			tabView = findViewById(R.id.buttonMovie);
		}

		// On the first call selectedTab is null, so onPressTabButon only records the world without
		// redrawing; show draws the row later.
		onPressTabButon(lastTabPosition, tabView);
	}

	/**
	 * Builds a ColorStateList from a color XML resource and applies it to the button; if loading
	 * fails, the color is left unchanged. The parser is always closed.
	 */
	public void setTextColor(View view, int id) {
		ColorStateList cl = null;
		XmlResourceParser xrp = null;
		try {
			xrp = getContext().getResources().getXml(id);
			cl = ColorStateList.createFromXml(getContext().getResources(), xrp);

		} catch (Exception e) {
		} finally {
			if (xrp != null)
				xrp.close();
		}

		if (cl != null)
			((Button) view).setTextColor(cl);
	}

	/**
	 * Both arrays hold the same drawable at both indexes, so position only has to be 0 or 1. It
	 * styles the button held in selectedTab, which is why onPressTabButon calls it before and
	 * after reassigning that field.
	 */
	public void setTabButton(View view, boolean selected, int position) {
		int[] normal = { R.drawable.bt_program_tab0, R.drawable.bt_program_tab0 };
		int[] select = { R.drawable.bt_program_tab0_p, R.drawable.bt_program_tab0_p };

		if (selected) {
			setTextColor(selectedTab, R.color.bt_label_program_tab_p);
			selectedTab.setBackgroundResource(select[position]);
		} else {
			setTextColor(selectedTab, R.color.bt_label_program_tab_n);
			selectedTab.setBackgroundResource(normal[position]);
		}
	}

	/**
	 * Styles the old and new tabs, and only when the tab actually changes it switches currentList
	 * and card layout, tracks the page and saves the world as the last one used. The row is
	 * rebuilt only if some tab was selected before.
	 */
	public boolean onPressTabButon(int pos, View view) {
		boolean update = view != selectedTab;
		boolean has_last_selected = selectedTab != null;

		if (selectedTab != null) {
			setTabButton(selectedTab, false, tabPosition);
		}

		selectedTab = (Button) view;

		if (selectedTab != null) {
			setTabButton(selectedTab, true, pos);
			tabPosition = pos;
		}

		if (update) {
			currentWorld = pos;
			if (pos == 0) {
				currentList = infoList.get(worldList.get(pos));
				portrait_mode = false;
				layer_count = 6;
				show_getmore = false;
				((PlayerActivity) getContext()).trackingGoTo("/library/tvshow");
				ShareData.getSetting().setLibraryWorldcodeLastTime(LibraryData.class_tvshow);
				ShareData.getSetting().save();
			} else if (pos == 1) {
				currentList = infoList.get(worldList.get(pos));
				portrait_mode = true;
				layer_count = 1;
				show_getmore = false;
				((PlayerActivity) getContext()).trackingGoTo("/library/movie");
				ShareData.getSetting().setLibraryWorldcodeLastTime(LibraryData.class_movie);
				ShareData.getSetting().save();
			}
			if (has_last_selected)
				refreshProgram(false, worldList.get(currentWorld));
		}
		return false;
	}

	@Override
	public void hide() {
		if (!closingView) {
			if (currentWorld == 0)
				((PlayerActivity) getContext()).trackingBackFrom("/library/tvshow");
			else if (currentWorld == 1)
				((PlayerActivity) getContext()).trackingBackFrom("/library/movie");
		}
		closingView = true;
		Utils.loadAnimation(findViewById(R.id.textTitleFrame),
				R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(
				(LinearLayout) findViewById(R.id.storeContainer),
				R.anim.push_bottom_out, View.GONE, 0.3f, null);
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f,
				new AnywhereAnimationListener.AnywhereAnimationEvent() {
					public void onFinish(View target) {
						Log.d("hide", "clear view");
						clearView();
						postHide();
						ShareData.clearImageLoader();
					}
				});
		super.hide();
	}

	/**
	 * A full data rebuild is skipped while a refresh is still loading. When the current list is
	 * empty or a refresh just completed, the old row slides out first and the new one slides in
	 * after it. Otherwise the row is rebuilt at once without animation.
	 */
	public void refreshProgram(boolean update_all, final String world) {
		final boolean _update_all = update_all && (loadingCount <= 0);
		final String worldNeedUpdate = world;
		boolean needInAnimation = currentList != null && currentList.size() == 0;
		final boolean needOutAnimation = needInAnimation || refreshComplete;

		if (needInAnimation || needOutAnimation) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.storeContainer);
			Utils.loadAnimation(ll, R.anim.push_left_out, View.GONE, 0.3f,
					new AnywhereAnimationListener.AnywhereAnimationEvent() {
						public void onFinish(View target) {
							clearPerspectiveView();
							showPrograms(_update_all, worldNeedUpdate, true);

							PopupRemovedLibrary();
						}
					});
		} else {
			clearPerspectiveView();
			showPrograms(_update_all, worldNeedUpdate, needInAnimation);

			PopupRemovedLibrary();
		}
	}

	/**
	 * Order matters: updateAll must refill the lists before currentList is read, the card row is
	 * built from that list, and only then are labels and images filled. An empty list never
	 * reaches updateTemplateItem, so the overlay is hidden here instead.
	 */
	public void showPrograms(boolean update_all, String world, boolean animation) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.storeContainer);

		if (animation) {
			ll.setVisibility(View.INVISIBLE);
			Utils.loadAnimation(ll, R.anim.push_right_in, View.VISIBLE, 0.5f, null);
		} else {
			ll.setVisibility(View.VISIBLE);
		}
		if (update_all) {
			updateAll(world);
		}

		if (currentWorld >=0) {
			if (currentList == null) {
				currentList = infoList.get(worldList.get(currentWorld));
			}
		}
		InitialProgram(null);
		updateItems();
		if (currentList != null && currentList.size() == 0) {
			hideLoading(1.0f);
		}
	}

	public void checkNoLibrary() {
		// Shows the empty message when currentList is null or empty, and hides it otherwise.
		if (currentList != null && (currentList == null || currentList.size() > 0)) {
			hideNoLibraryItem();
		} else {
			showNoLibraryItem();
		}
	}

	public void showLoading() {
		try {
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
			Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1f, null);
			Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle),
					ShareData.getFontBold(), 24, 34);
			((TextView) findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle))
					.setText(ShareData.resource().getString("dialog_loading_title"));
		} catch (Exception e) {
		}
	}

	/**
	 * The overlay is made visible first so that the fade-out has something to play; it ends GONE
	 * after the given duration.
	 */
	public void hideLoading(final float duration) {
		try {
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
			Utils.loadAnimation(findViewById(R.id.lineupLoading),
					R.anim.fade_out, View.GONE, duration, null);
		} catch (Exception e) {
		}
	}

	public void UpdateProgramData(JSONWrapper json) {
	}

	public void InitialProgram(JSONWrapper json) {
		initTemplate1Row();
		checkNoLibrary();
	}

	public void UpdateItemDetail() {
	}

	/**
	 * Drops the row views and releases the perspective view; both fields are null until
	 * initTemplate1Row runs again.
	 */
	public void clearPerspectiveView() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.storeContainer);
		if (ll != null) {
			ll.removeAllViews();
		}
		if (mPerspView != null) {
			mPerspView.Clear();
		}

		mPerspView = null;
		mMainHScroll = null;
	}

	public void clearView() {
		clearPerspectiveView();

		for (int i = 0; i < worldList.size(); i++) {
			ArrayList<TvShowInfo> list = infoList.get(worldList.get(i));
			if (list != null)
				list.clear();
		}
		currentList = null;
	}

	/**
	 * Recomputes the live count of every entry that holds the program and updates the badge of its
	 * card. Index i matches the card index because the row is built from currentList in the same
	 * order; a zero count clears the badge.
	 */
	public void UpdateCanPlay(String program_id) {
		if (currentList != null) {
			for (int i = 0; i < currentList.size(); i++) {
				TvShowInfo info = currentList.get(i);
				if (info.hasProgram(program_id)) {
					info.UpdateNotification();
					if (info.getLastNumLive() > 0) {
						mPerspView.SetCircleString(i, "" + info.getLastNumLive());
						mPerspView.invalidate();
					} else {
						mPerspView.SetCircleString(i, "");
						mPerspView.invalidate();
					}
				}
			}
		}
	}

	public static final int TEMPLATE_1ROW_SIDEGAP = 100;
	public static final int TEMPLATE_1ROW_ITEM_TEXTAREA_H = 40;

	public static final int PLACEHOLDER_W_TABLET = 86;
	public static final int PLACEHOLDER_H_TABLET = 70;
	public static final int PLACEHOLDER_W_SMARTPHONE = 43;
	public static final int PLACEHOLDER_H_SMARTPHONE = 35;

	/**
	 * Sizes cards from the container width less 200 pixels, twice the side gap. For example, a
	 * width of 1280 leaves 1080: the gap is 70, landscape cards are 313 square, and portrait cards
	 * are 234 wide by 351 tall. The container must already be laid out, because getWidth and
	 * getHeight read 0 before layout.
	 */
	private void initTemplate1Row() {
		if (mMock1RowItemCount > 0) {
			mItemCount = mMock1RowItemCount;
		} else if (currentList != null) {
			mItemCount = currentList.size();
		} else {
			mItemCount = 0;
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.storeContainer);
		RelativeLayout rlMain = new RelativeLayout(getContext());
		ll.addView(rlMain);

		int nViewW = ll.getWidth();
		int nViewH = ll.getHeight();

		int nCenterY = (int) Utils.getPixel(Utils.getDisplayHeight());
		int nItemGapW = (int) ((nViewW - 200) * 0.13 / 2);
		int nItemW, nItemH;

		if (!portrait_mode) {
			nItemW = (int) ((nViewW - 200) * 0.87 / 3);
			nItemH = nItemW;
		} else {
			nItemW = (int) ((nViewW - 200) * 0.87 / 4);
			nItemH = (int) (nItemW * 1.5f);
		}

		// Create PerspItemListView and set position
		mPerspView = new StorePerspItemListView(getContext());
		mPerspView.Initial(mItemCount, nItemW, nItemH);
		mPerspView.SetItemGapW(nItemGapW);
		// Centers the card plus its text area vertically. For example, a height of 600, a text
		// area of 40 and a card of 313 give a top of 123.
		mPerspView.SetRenderStartPos(TEMPLATE_1ROW_SIDEGAP, (nViewH - ((int) Utils.getPixel(TEMPLATE_1ROW_ITEM_TEXTAREA_H) + nItemH)) / 2);
		// The center point lies above the view, at the negative of Utils.getPixel applied to the
		// display height.
		mPerspView.SetCenterPos(new Point(nViewW / 2, nCenterY * -1));
		mPerspView.SetAllItemLayerCount(6);
		mPerspView.SetItemStringFontSize(22, 32);
		mPerspView.SetItemStringWidthAdd(20);
		mPerspView.SetFadeTime(0.1f);
		if (Utils.isPhone()) {
			mPerspView.SetItemStringOffsetY(8);
			mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xffe6e6e6, PLACEHOLDER_W_SMARTPHONE, PLACEHOLDER_H_SMARTPHONE);
		} else {
			mPerspView.SetItemStringOffsetY(20);
			mPerspView.SetPlaceHolderBitmapFromResource(1, R.drawable.placeholder_logo, 0xffe6e6e6, PLACEHOLDER_W_TABLET, PLACEHOLDER_H_TABLET);
		}

		rlMain.addView(mPerspView, new RelativeLayout.LayoutParams(nViewW, nViewH));

		// Create MainHorizontalScrollView
		mMainHScroll = new SuperHorzScrollView(getContext());
		rlMain.addView(mMainHScroll, new RelativeLayout.LayoutParams(nViewW, nViewH));

		RelativeLayout rl = new RelativeLayout(getContext());
		// The scroll content is as wide as all cards plus one side gap, so the scroll range
		// reaches the last card.
		mMainHScroll.addView(rl, new RelativeLayout.LayoutParams(mPerspView.GetSumWidth() + TEMPLATE_1ROW_SIDEGAP, nViewH));

		// Set up MainHorizontalScrollView
		mMainHScroll.SetOnScrolled(new SuperHorzScrollView.OnScrollEvent() {
			public boolean OnScrollFinish(SuperHorzScrollView view, int old_scrollX, int scrollY) {
				return false;
			}
			// Keeps the perspective drawing in step with the horizontal scroll offset.
			public boolean OnScrollChange(SuperHorzScrollView view, int scrollX, int scrollY) {
				if (mPerspView != null) {
					mPerspView.SetRenderPosX(scrollX, null);
					mPerspView.invalidate();
				}
				return false;
			}
		}, 0.1f);

		// Let the perspective view listen touch event from MainHorizontalScrollView
		mMainHScroll.setOnTouchListener(new View.OnTouchListener() {
			// Pressing a card pushes it down. Releasing over the same card opens it, moving more
			// than 20 scaled pixels sideways cancels the press, and a cancel releases all cards.
			// Returning false lets the scroll view still scroll.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Point pos = new Point((int) event.getX(), (int) event.getY());
					mOnTouchIndex = mPerspView.GetItemIntersect(pos);
					if (mOnTouchIndex >= 0) {
						mPerspView.PushItem(mOnTouchIndex, 2);
					}
					mSelectPoint.x = (int) event.getX();
					mSelectPoint.y = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					pos = new Point((int) event.getX(), (int) event.getY());
					int nItem = mPerspView.GetItemIntersect(pos);
					if (mOnTouchIndex >= 0) {
						if (nItem == mOnTouchIndex)
							OpenLibraryItem(nItem);

						mPerspView.PushItem(mOnTouchIndex, 0);
						mOnTouchIndex = -1;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int nMovedX = (int) event.getX();
					int allow_distance = (int) Utils.getPixel(20);
					if (Math.abs(mSelectPoint.x - nMovedX) > allow_distance && mOnTouchIndex >= 0) {
						mPerspView.PushItem(mOnTouchIndex, 0);
						mOnTouchIndex = -1;
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (mOnTouchIndex >= 0) {
						mPerspView.PushAllItem(0);
						mOnTouchIndex = -1;
					}

					break;
				}

				return false;
			}
		});

		String world = worldList.get(currentWorld);

		// While this is false, every card gets exactly layer_count layers.
		boolean real_layer = false;
		for (int i = 0; i < mItemCount; i++) {
			int layer = layer_count;

			if (real_layer) {
				if (currentList != null) {
					layer = Math.min(layer_count, currentList.get(i).programList.size());
				} else {
					int size = currentList.get(i).programList.size();
					layer = Math.min(layer_count, Math.max(1, size));
				}
			}

			mPerspView.SetItemLayerCount(i, layer);
			mPerspView.SetItemDrawStroke(i, true);
			// Movies whose program record has a null "activated" field get an indicator in the app
			// color; other cards have theirs removed.
			if (world.equalsIgnoreCase(LibraryData.class_movie)) {
				int activated_color = 0;
				mPerspView.RemoveItemIndicator(i);

				if (currentList != null) {
					TvShowInfo program = currentList.get(i);
					JSONWrapper library = ShareData.getLibrary().getMyProgram(program.libraryInfo.getString("program_id"));
					if (library != null && library.isNull("activated")) {
						activated_color = Utils.getResourceColor(getContext(), R.color.anywhere);
						mPerspView.SetItemIndicator(i, activated_color);
					}
				}
			} else {
				mPerspView.RemoveItemIndicator(i);
			}

			if (Utils.isPhone()) {
				mPerspView.SetImageSize(ICONSHADOW_SIZE_SMARTPHONE, ICON_SIZE_SMARTPHONE);
			} else {
				mPerspView.SetImageSize(ICONSHADOW_SIZE_TABLET, ICON_SIZE_TABLET);
			}
		}

		// Adds an extra card after the real ones at index mItemCount; OpenLibraryItem treats a tap
		// on it as a store request.
		if (show_getmore) {
			mPerspView.SetItemLayerCount(mItemCount, 1);
			mPerspView.SetItemDrawStroke(mItemCount, false);
			mPerspView.SetBitmapFromResource(mItemCount, ShareData.resource().getResource("library_button_addpackage_image"));
		}
	}

	/**
	 * Matches codes ignoring case and returns -1 when none matches; currentList must not be null.
	 */
	public int getIndexFromCurrent(String tv_show_code) {
		for (int i = 0; i < currentList.size(); i++)
			if (currentList.get(i).tv_show_code.equalsIgnoreCase(tv_show_code))
				return i;
		return -1;
	}

	/**
	 * Labels movie cards with their remaining time and other cards with their name, then loads the
	 * image in the tab's orientation. An unknown code only logs. Any exception is swallowed, which
	 * also skips the updatingCount decrement.
	 */
	public void updateTemplateItem(String tv_show_code) {
		if (currentWorld >= 0 && currentList != null) {
			try {
				String world = worldList.get(currentWorld);
				int index = getIndexFromCurrent(tv_show_code);
				JSONWrapper libInfo = ShareData.getLibrary().getInfo(world, tv_show_code);
				if (index < 0) {
					Log.d("dana", "updateTemplateItem: " + tv_show_code + " = " + index);
				} else if (libInfo != null) {
					if (world.equalsIgnoreCase(LibraryData.class_movie)) {
						mPerspView.SetItemString(index, Utils.GetLibraryRemain(libInfo));
					} else {
						mPerspView.SetItemString(index, Utils.GetLibraryName(libInfo));
					}

					if (Utils.isPhone()) {
						mPerspView.SetImageSize(ICONSHADOW_SIZE_SMARTPHONE, ICON_SIZE_SMARTPHONE);
					} else {
						mPerspView.SetImageSize(ICONSHADOW_SIZE_TABLET, ICON_SIZE_TABLET);
					}
					mPerspView.LoadItemImage(index, Utils.GetLibraryImageUrl(libInfo, portrait_mode, false, true));
				}

				mPerspView.invalidate();
				updatingCount--;
				if (updatingCount <= 0) {
					hideLoading(1.0f);
				}
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * The not-activated indicator is removed only when Utils.PlayLibrary reports success.
	 */
	public void PlayMovie(int index) {
		TvShowInfo program = currentList.get(index);
		if (Utils.PlayLibrary((PlayerActivity) getContext(), program.programList, 0, false)) {
			mPerspView.RemoveItemIndicator(index);
			mPerspView.invalidate();
		}
	}

	/**
	 * Handles a tap on card index. The extra card asks for store access. On the movie tab, a
	 * notice with a link is shown first when nxp_library_enable is off. A not-yet-activated movie
	 * asks for consent before playing, and other movies play at once. TV entries open the detail
	 * screen. Indexes at or past the grouping count are ignored.
	 */
	public void OpenLibraryItem(int index) {
		if (currentWorld >= 0) {
			String world = worldList.get(currentWorld);

			if (index == mItemCount && show_getmore) {
				((PlayerActivity) getContext()).requestStoreAccessCode();
			} else if (world.equalsIgnoreCase(LibraryData.class_movie)) {

				if (!ShareData.getSetting().nxp_library_enable) {
					String msg = ShareData.getGeneric().getString("text.movie.nxp.notice.text", ShareData.getSetting().getGeneralLanguage());
					String label_ok = ShareData.getGeneric().getString("text.movie.nxp.notice.button.text",ShareData.getSetting().getGeneralLanguage());
					String label_close = ShareData.resource().getString("msg_verify_notice_button_ok", ShareData.getSetting().getGeneralLanguage());

					Utils.showPopup((Activity) getContext(),
							"",
							msg,
							label_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Utils.openBrowserIntent(ShareData.getGeneric().getString("content.movie.nxp.notice.url"), true);
									dialog.cancel();
								}
							},
							label_close,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							},
							null);
					return;
				}

				if (index < ShareData.getLibrary().getGroupingCount(world)) {
					String tv_show_code = currentList.get(index).tv_show_code;
					JSONWrapper libInfo = ShareData.getLibrary().getInfo(world, tv_show_code);
					if (libInfo != null) {
						ShareData.AddViewHistory("library_lineup", world, index);

						TvShowInfo program = currentList.get(index);
						JSONWrapper library = ShareData.getLibrary().getMyProgram(program.libraryInfo.getString("program_id"));
						if (library != null && library.isNull("activated")) {
							JSONWrapper library_program = library.getObject("library_program");
							if (library_program != null) {
								JSONWrapper movie_license = library_program.getObject("movie_license");
								if (movie_license != null) {
									String msg = ShareData.getGeneric().getString("text.movie.activate.agreement.text",
											ShareData.getSetting().getGeneralLanguage());
									// The license duration is in days; for example, 2 becomes 48
									// hours, which replaces each "()" in the agreement text.
									int hours = movie_license.getInt("active_duration") * 24;
									final int movieIndex = index;
									Utils.showPopup((PlayerActivity) getContext(), "", msg.replace("()", "" + hours),
										ShareData.resource().getString("library_movie_ok", ShareData.getSetting().getGeneralLanguage()),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												PlayMovie(movieIndex);
											}
										},
										ShareData.resource().getString("library_movie_cancel", ShareData.getSetting().getGeneralLanguage()),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										},
										null);
								}
							}
						} else {
							PlayMovie(index);
						}
					}
				}
			} else {
				if (index < ShareData.getLibrary().getGroupingCount(world)) {
					String tv_show_code = currentList.get(index).tv_show_code;
					JSONWrapper libInfo = ShareData.getLibrary().getInfo(world, tv_show_code);
					if (libInfo != null) {
						ShareData.AddViewHistory("library_lineup", world, index);

						((PlayerActivity) getContext()).openLibraryDetail(world, libInfo, ShareData.getLibrary().getGroupingLibrary(world, tv_show_code), true);
					}
				}
			}
		}
	}
	
	/**
	 * Tells the user about removed library items once, then clears the removed list. With more
	 * than one, the first title and the count of others fill the two "()" slots; for example, 3
	 * removals give the title and "2". Otherwise the single-item text is used. Thai titles are
	 * used when the language is "th".
	 */
	public void PopupRemovedLibrary() {
		int count = ShareData.getLibrary().getRemoveLibraryCount();
		
		if ( count > 0 ) {
			String msg = "";
			
			String lib_title = "", lang = "";
			UserSetting.LibraryDataCatch info; 
			
			if ( count > 1 ) {
				info = ShareData.getLibrary().getRemoveLibrary(0); 
				if ( ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th") ) {
					lang = info.title_th;
				}
				else {
					lang = info.title_en;
				}
				
				if (!lang.isEmpty()) {
					lib_title = "<b>" + lang + "</b>";

					msg = ShareData.getGeneric().getString("text.movie.expired.notice.many.text",
							ShareData.getSetting().getGeneralLanguage());

					// quoteReplacement keeps any "$" or "\" in a title from being read as
					// replacement syntax.
					msg = msg.replaceFirst("\\(\\)", Matcher.quoteReplacement(lib_title));
					msg = msg.replaceFirst("\\(\\)", "" + (count - 1));
				}
			}
			
			// Also reached when there are several removals but the first title is empty, so the
			// single-item text is tried instead.
			if (msg.isEmpty()) {
				info = ShareData.getLibrary().getRemoveLibrary(0); 
				if ( ShareData.getSetting().getGeneralLanguage().equalsIgnoreCase("th") )
					lang = info.title_th;
				else
					lang = info.title_en;
				
				if (!lang.isEmpty()) {
					lang = "<b>" + lang + "</b>";
					msg = ShareData.getGeneric().getString("text.movie.expired.notice.text",
							ShareData.getSetting().getGeneralLanguage());
				}
				
				// When the title is empty, msg stays blank and the popup shows no text.
				msg = msg.replaceFirst("\\(\\)", Matcher.quoteReplacement(lang));
			}
			
			Utils.showPopup((PlayerActivity) getContext(), "", msg,
					ShareData.resource().getString("library_movieremove_ok", ShareData.getSetting().getGeneralLanguage()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					},
					"",
					null,
					null);
			
			ShareData.getLibrary().clearRemoveLibrary();
		}
	}
}
