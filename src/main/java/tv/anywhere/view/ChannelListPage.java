/*
 * Shows the channel picker as either a vertical list or a grid, fills it from the shared channel
 * lists, and tunes the player when a row is tapped. InitialView must run first. It reads the
 * display mode, puts the list or grid widget into listCurrent and, in grid mode, computes the cell
 * size and the column and row counts that calcFillGridRow relies on. show(world) then builds
 * channelData from channels, ad entries, header separators and blank fillers that complete grid
 * rows, attaches a new CurrentProgramAdapter and scrolls to the last tuned channel. The adapter,
 * the click listener and the selection helpers share nPosSelected and sTypeOfListVisible so that
 * one row is highlighted at a time, and hide() detaches the adapter once its fade-out ends.
 */
package tv.anywhere.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.AdData;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

/**
 * A page hosted by PlayerActivity, since the click listener and the adapter cast getContext() to
 * that class. One AbsListView field serves both the list layout and the grid layout, chosen by
 * displayMode.
 */
@SuppressLint("SimpleDateFormat")
public class ChannelListPage extends SuperRelativeLayout {
	private static final String TAG = "ChannelListPage";
	/**
	 * Labels for the two selection domains: getViewWCP highlights a row only when the visible type
	 * equals OTT, and getViewFTA only when it equals FTA.
	 */
	private static final String OTT = ChannelList.WORLD_CODE.ALL.toString();
	private static final String FTA = ChannelList.WORLD_CODE.FTA.toString();

	public CurrentProgramAdapter currentProgramAdapter;

	/**
	 * Either the ListView or the GridView from the layout, assigned in InitialView; it stays null
	 * until that call, so show, showFTA and showCurrentProgram depend on InitialView having run.
	 */
	AbsListView listCurrent;
	/**
	 * Set by hide() and cleared by show(), so taps that arrive during the exit animation do not
	 * tune a channel.
	 */
	public boolean closingView = false;
	public ViewPager parentPager = null;
	
	/**
	 * Backing data for the adapter, rebuilt by each show(world); it may contain null-free
	 * placeholder entries such as separators and empty fillers alongside real channels.
	 */
	ArrayList<ChannelList.ChannelData> channelData = null;
	String sTypeOfListVisible = "";
	/**
	 * Adapter position of the highlighted row, or -1 when nothing is highlighted.
	 */
	int nPosSelected = -1;
	
	/**
	 * Cell size defaults in density-independent units; in grid mode InitialView replaces gridW
	 * with a pixel width and gridH with a scaled pixel height.
	 */
	int gridW = 118;
	int gridH = 80;
	/**
	 * Rows and columns per screen used by calcFillGridRow; grid mode of InitialView overwrites
	 * these defaults of 4 and 4.
	 */
	int needRow = 4;
	int needCol = 4;	
	
	
	/**
	 * Usable grid width in pixels after pager padding and side margins, stored by the grid branch
	 * of InitialView.
	 */
	float pageWidth = 0;
	public String currentWorld = "";
	
	/**
	 * 0 selects the list layout and 1 the grid layout; copied from the channel list mode setting
	 * in InitialView.
	 */
	public int displayMode = 0;

	public ChannelListPage(Context context) {
		super(context);
	}

	public ChannelListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelListPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Returns the single current list widget whatever type string is passed, so the FTA and OTT
	 * selections act on the same view.
	 */
	public AbsListView getListView(String sTypeOfListVisible) {
		
		return listCurrent;
    }

	/**
	 * Returns the list built by the last show(world); the world argument does not affect the
	 * result.
	 */
	private ArrayList<ChannelList.ChannelData> getChannelList(String world) {
		return channelData;
	}
	
    /**
     * Clears the highlight at the old nPosSelected before overwriting it; reversing the order
     * would leave the previous row highlighted.
     */
    private void didItemClick(int position, View viewUpdateSelected, String typeOfList) {
    	setSelectedByPosition(nPosSelected, false, typeOfList);

    	nPosSelected = position;
		if (viewUpdateSelected != null) {
	    	setSelectedByViewItem(viewUpdateSelected, position, true, typeOfList);    		
		}
    }
    
	/**
	 * Toggles the selection overlay inside a row view, and when selecting also records the
	 * position and list type so the adapter reproduces the highlight when rows are recycled.
	 */
	public void setSelectedByViewItem(View view, int position, boolean select, String typeOfList) {
		if (view != null) {
			if (select) {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.VISIBLE);
				nPosSelected = position;
				sTypeOfListVisible = typeOfList;
			} else {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.INVISIBLE);
			}
    	}
		else {
			Log.w(TAG, "Unable to setSelectedByViewItem by position " + position);
		}  	
	}  
	
	/**
	 * Translates an adapter position into a child index of the on-screen widget: with the first
	 * visible position 5, position 7 maps to child 2.
	 */
	public void setSelectedByPosition(int position, boolean select, String typeOfList) {
		AbsListView listView = getListView(typeOfList);
		if (listView == null) {
			Log.w(TAG, "Unable to get list view by " + typeOfList);
		}
		else {
			int firstPosition = listView.getFirstVisiblePosition();
			int wantedChild = position - firstPosition;
			// Positions above the visible range give a negative index, for which getChildAt
			// returns null, so setSelectedByViewItem only logs a warning; positions below the
			// range are rejected here.
			if (position >= 0 && wantedChild < listView.getChildCount()) {
				View wantedView = listView.getChildAt(wantedChild);
				setSelectedByViewItem(wantedView, position, select, typeOfList);
			}
			else {
				Log.w(TAG, "Unable to get view for desired position, because it's not being displayed on screen. positoin=" + position);
			}
		}
	}		
	
	/**
	 * Rebuilds channelData for a world and binds a new adapter. InitialView must already have set
	 * listCurrent and the grid dimensions.
	 */
	public void show(String world) {
		// Read before the list is built, so the scroll target is the channel that was tuned last.
		String channel_code = ShareData.getSetting().getChannelLastTime();
		currentWorld = world;

		// The FTA-only branch needs the world to equal "fta" and, in addition, either an FTA world
		// or a user who hides premium channels; any other world takes the OTT branch below.
		if ((Utils.isFTAWorld(world) || ShareData.getUserInfo().IsHidePremiumChannel()) && world.equalsIgnoreCase("fta")) {
			sTypeOfListVisible = FTA;
			String ad_zone = "";
			// Ad entries are requested only when channel list ads are enabled, with the zone
			// matching the layout; any other mode leaves the zone empty.
			if (ShareData.getSetting().ad_chlist_enable) {
				if (ShareData.getSetting().getChanneListMode() == 0) {
					ad_zone = ChannelList.AD_CHLIST;
				} else if (ShareData.getSetting().getChanneListMode() == 1) {
					ad_zone = ChannelList.AD_CHGRID;
				}
			}
			channelData = ShareData.getChannelListFTA().getListWith(currentWorld,	ad_zone);
			showFTA(false);
			// In grid mode, blank entries pad the list to complete rows, or to a full screen when
			// the list is short.
			if (ShareData.getSetting().getChanneListMode() == 1) {
				int fill = calcFillGridRow(channelData.size());
				for (int k=0;k<fill;k++) {
					channelData.add(ChannelList.makeChannelData());
				}
			}				
		} else {
			sTypeOfListVisible = OTT;
			String ad_zone = "";
			if (ShareData.getSetting().ad_chlist_enable) {
				if (ShareData.getSetting().getChanneListMode() == 0) {
					ad_zone = ChannelList.AD_CHLIST;
				} else if (ShareData.getSetting().getChanneListMode() == 1) {
					ad_zone = ChannelList.AD_CHGRID;
				}
			}
			
			// FTA channels are appended under the OTT ones only for the "all" and "freetv" worlds,
			// and only if the user has not hidden FTA channels.
			Boolean addFTA = false;
			if (world.equalsIgnoreCase("all") || world.equalsIgnoreCase("freetv")) {
				addFTA = !ShareData.getUserInfo().isHideFTAChannel();
			}
				
			if (ShareData.getSetting().getChanneListMode() == 0) {			
				channelData = ShareData.getChannelListWCP().getListWith(currentWorld,ad_zone);

				// The FTA section and its header are added only when the OTT list is non-empty, so
				// an empty world shows nothing rather than a lone header.
				if (addFTA && channelData.size() > 0) {
					ChannelList.ChannelData c = ChannelList.makeSeparator(true);
					c.msChannelWorld = "fta";			
					channelData.add(c);
					channelData.addAll(ShareData.getChannelListFTA().getListWith("all",ad_zone));
				}           
				
			} else if (ShareData.getSetting().getChanneListMode() == 1) {
				ArrayList<ChannelList.ChannelData> list_wcp = ShareData.getChannelListWCP().getListWith(currentWorld,ad_zone);
				// The grid path sorts the list before padding, whereas the list path keeps the
				// order returned by getListWith.
				ChannelList.SortChannel(list_wcp);
				
				channelData = new ArrayList<ChannelList.ChannelData>();
				channelData.addAll(list_wcp);
				
				// Padding the OTT block to a whole row makes the following header start at the
				// first column.
				int fill = calcFillGridRow(list_wcp.size());
				for (int i = 0; i < fill; i++) {
					channelData.add(ChannelList.makeChannelData());
				}
				
				// Checks channelData rather than list_wcp, so padding added when list_wcp is short
				// also counts toward this size test.
				if (addFTA && channelData.size() > 0) {
					ChannelList.ChannelData c = ChannelList.makeSeparator(true);
					c.msChannelWorld = "fta";
					channelData.add(c);
					
					// The header takes one cell, and needCol-1 untitled separators fill the rest
					// of its row so the FTA channels start on a new row.
					for (int i = 1;i<needCol;i++) {
						channelData.add(ChannelList.makeSeparator(false));
					}
					
					ArrayList<ChannelList.ChannelData> list_fta = ShareData.getChannelListFTA().getListWith("all",ad_zone);
					ChannelList.SortChannel(list_fta);					
					channelData.addAll(list_fta);

					// The FTA block is padded by its own size, on the assumption that it starts at
					// column zero after the header row.
					fill = calcFillGridRow(list_fta.size());
					for (int i = 0; i < fill; i++) {
						channelData.add(ChannelList.makeChannelData());
					}
				}				
			}
			showCurrentProgram(false);
		}
		AbsListView listView = getListView(sTypeOfListVisible);
		
		// Highlights the first entry whose channel code matches the last tuned code, ignoring
		// case; with no match nPosSelected stays -1 and the scroll position is left alone.
		if (channelData != null && listView != null) {
			nPosSelected = -1;
			for (int i = 0; i < channelData.size(); i++) {
				if (channelData.get(i) != null && channelData.get(i).msChannelCode.equalsIgnoreCase(channel_code)) {
					nPosSelected = i;
					break;
				}
			}			
			if (nPosSelected >= 0) {
				// Scrolls so that the selected row sits a few rows below the top: at index 10 on a
				// tablet setSelection(7) is used, and at index 2 the value is clamped to 0.
				int offset = 3; 
				if (Utils.isPhone()) offset = 1;					
				listView.setSelection(Math.max(0, nPosSelected-offset));
			}
		}
	}

	/**
	 * Un-highlights the current row if it is on screen and forgets the selection, so the adapter
	 * will not redraw the highlight.
	 */
	public void clearCurrentSeclect() {
		if (nPosSelected >= 0) {
			setSelectedByPosition(nPosSelected, false, sTypeOfListVisible);
			nPosSelected = -1;
		}
	}

	/**
	 * Picks the widget for the current mode, hides the other one and sizes margins and pager
	 * padding per device class. It must run before show(world).
	 */
	public void InitialView() {
		Rect		margin = new Rect();
		
		displayMode = ShareData.getSetting().getChanneListMode();

		if (displayMode == 0) {
			listCurrent = (ListView) findViewById(R.id.listChannel);
			((ListView) listCurrent).setDividerHeight((int)(Utils.getPixel(1)));
			// Detaching any old adapter prevents rows from a previous mode or world from being
			// drawn before show(world) binds a new one.
			listCurrent.setAdapter(null);
			
			findViewById(R.id.gridChannel).setVisibility(View.GONE);
			int margin_left=20;
			int margin_right=20;
			// Phones get no side margins; small tablets and larger tablets get wider margins and
			// also pad the parent pager when one has been set.
			if (Utils.isPhone()) {
				margin_left = (int) Utils.getPixel(0);
				margin_right = (int) Utils.getPixel(0);
			} else if (Utils.isSmallTablet()) {
				margin_left = (int) Utils.getPixel(20);
				margin_right = (int) Utils.getPixel(20);
				if (parentPager != null) {
					parentPager.setPadding((int) Utils.getPixel(100), 0,(int) Utils.getPixel(100), 0);
				}					
			} else {
				margin_left = (int) Utils.getPixel(50);
				margin_right = (int) Utils.getPixel(50);
				if (parentPager != null) {
					parentPager.setPadding((int) Utils.getPixel(120), 0,(int) Utils.getPixel(120), 0);
				}					
			}
			
			margin.left = margin_left;
			margin.right = margin_right;
			
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) findViewById(R.id.listChannel).getLayoutParams();

			if (params != null) {
				params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
			}							
			
		} else if (displayMode == 1) {
			listCurrent = (GridView) findViewById(R.id.gridChannel);
			listCurrent.setAdapter(null);
			
			findViewById(R.id.listChannel).setVisibility(View.GONE);
			
			int minCol = 0;
			int maxCol = 0;
			int padding = 0;
			int marginDP = 0;

			// Per-device starting values: the column range, pager padding, margin, default rows
			// and columns, and base cell size in density-independent units.
			if (Utils.isPhone()) {
				minCol = 4;
				maxCol = 5;
				padding = 50;
				marginDP = 20;
				needCol = 4;
				needRow = 5;
				gridW = 118;
				gridH = 100;
			} else if (Utils.isSmallTablet()) {
				minCol = 4;
				maxCol = 6;
				padding = 120;
				marginDP = 50;
				needCol = 4;
				needRow = 5;
				gridW = 135;
				gridH = 120;
			} else {
				minCol = 5;
				maxCol = 8;
				padding = 120;
				marginDP = 50;
				needCol = 5;
				needRow = 6;
				gridW = 150;
				gridH = 130;
			}
			
			if (parentPager != null) {
				parentPager.setPadding((int) Utils.getPixel(padding), 0,(int) Utils.getPixel(padding), 0);
			}				

			int dw = (int) Utils.getPixel(marginDP);
			// Example with a 1:1 pixel scale, a 1080-wide phone, padding 50 and margin 20: pageW =
			// 1080 - 100 - 40 = 940 and col = 940 / 119 ≈ 7.9, which is clamped into the range 4
			// to 5, giving 5 columns.
			float pageW = Utils.getDisplayWidth() - Utils.getPixel(padding) * 2 - dw * 2;
			pageWidth = pageW;
			float col = pageW / Utils.getPixel(gridW + 1);
			needCol = (int) Math.min(maxCol, Math.max(minCol, col));

			float mw = Utils.getPixel(marginDP);
			float gap = Utils.getPixel(1);

			// Continuing the example: sum_gap = 4, gw = (940 - 4) / 5 = 187.2, and the ideal width
			// is 118 * 5 + 4 = 594.
			float sum_gap = gap * (needCol - 1);			
			float ww = Utils.getDisplayWidth() - Utils.getPixel(padding) * 2 - 2 * mw;
			float gw = (ww - sum_gap) / needCol;
			float idealw = Utils.getPixel(gridW) * needCol + sum_gap;
			// r is the larger of the two width ratios, so it is at least 1 and cell height grows
			// whenever the real width differs from the ideal one; here r ≈ 1.58, so gridH becomes
			// about 158 from a base of 100.
			float r = Math.max(ww / idealw, idealw / ww);
			
			dw = (int) (2 * mw);			
			// From here on gridW and gridH hold pixels, which is how the adapter uses them for
			// cell layout parameters; the next InitialView call resets them to their base values
			// first.
			gridW = (int) gw;
			gridH = (int) Utils.getPixel(gridH * r);

			// Rows per screen are derived from the display height and the new cell height, for
			// example about 1920 / 158 ≈ 12.
			float row = Utils.getDisplayHeight() / gridH;
			needRow = Math.round(row);

			((GridView) listCurrent).setNumColumns(needCol);
			// The combined side margin is split evenly between left and right.
			margin.left = dw/2;
			margin.right = dw/2;
			Log.d("XXX","dw=" + dw + "dw/2=" + (dw/2));
			
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) findViewById(R.id.gridChannel).getLayoutParams();

			if (params != null) {
				params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
			}				
		}
		
		// Tap handling for both layouts; positions at or past channelData.size(), which can occur
		// in grid mode because of the adapter's extra count, are ignored.
		listCurrent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Blacked-out channels ignore taps entirely.
				if (position < channelData.size()) {
					ChannelList.ChannelData channel = channelData.get(position);

					if ( ShareData.getBlackoutManager().isChannelBlackoutNow(channel.msChannelCode) ) {
						return;
					}
					
					// Filler entries have no base info object, so tapping them does nothing.
					if (channel != null) {
						if (channel.mjChannelInfo.getBase() == null)
							return;
						
						// Tapping the channel that is already the last tuned one does nothing,
						// including not moving the highlight.
						if (!ShareData.getSetting().getChannelLastTime().equalsIgnoreCase(channel.msChannelCode)) {
							ChannelListPage.this.didItemClick(position, view, OTT);
							// A channel without its own world code is tuned in the world currently
							// shown.
							String world = channel.mjChannelInfo.getString("world_code");
							if (world.equalsIgnoreCase("")) {
								world = currentWorld;
							}							
							
							// Ad entries: an HTTP banner link opens a web view with navigation and
							// a close button; any other link tunes the ad's channel code, provided
							// the page is open and not closing.
							if (channel.zone != null) {
								JSONWrapper zone;
								
								if (displayMode == 1) {
									zone = channel.banner.getZone(channel.zone.chgrid);
								} else {
									zone = channel.banner.getZone(channel.zone.chlist);
								}

								if (zone != null) {
									String link = zone.getString("banner_link");
									if (Utils.isHTTPUrl(link)) {
										Bundle bundle = new Bundle();
										bundle.putString("url", link);
										bundle.putBoolean("show_nav", true);
										bundle.putBoolean("show_close", true);
										Utils.openWebViewActivity(bundle, true);
									}
									else {
										if (ChannelListPage.this.isOpening() && !closingView) {
											((PlayerActivity) ChannelListPage.this.getContext()).setSelfTune(true);
											((PlayerActivity) ChannelListPage.this.getContext()).gotoPlayerProgram(channel.msChannelCode,world,true);
											((PlayerActivity) ChannelListPage.this.getContext()).playerWillAppear();
											ChannelListPage.this.hide();
										}
									}
								}
							} else if (!channel.mbChannelLock) {					
								// This inner check always passes here because it sits in the
								// branch where zone is null; the tune proceeds only while the page
								// is open and not closing.
								if (channel.zone == null) {		
									if (ChannelListPage.this.isOpening() && !closingView) {
										// Remembers the shown world as the last list world and
										// saves it before tuning, so the next visit can reopen the
										// same world.
										String saveWorld = currentWorld;
										ShareData.getSetting().setChannelListWorldLastTime(saveWorld);
										ShareData.getSetting().save();
										
										((PlayerActivity) ChannelListPage.this.getContext()).setSelfTune(true);
										((PlayerActivity) ChannelListPage.this.getContext()).gotoPlayerProgram(channel.msChannelCode,world,true);
										((PlayerActivity) ChannelListPage.this.getContext()).playerWillAppear();
										ChannelListPage.this.hide();
									}								
								}
							} else {
								// Locked channels show a dialog instead of tuning.
								Utils.showDialog((PlayerActivity) ChannelListPage.this.getContext(), getContext().getString(R.string.app_name), ShareData.resource().getString("channel_lock"), 1);
							}
						}	
					}
				}
			}
		});
	}
	
	/**
	 * Entrance: the page fades in and, over the same 0.4 s, the list slides in, while the close
	 * button slides in over 0.8 s.
	 */
	@Override
	public void show() {
		closingView = false;
		this.setVisibility(View.VISIBLE);

		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.4f, null);
		Utils.loadAnimation(this.findViewById(R.id.listContainer), R.anim.push_left_in, View.VISIBLE, 0.4f, null);		
		Utils.loadAnimation(this.findViewById(R.id.btnCloseContainer), R.anim.push_right_in, View.VISIBLE, 0.8f, null);
		super.show();
	}

	/**
	 * Marks the page as closing first so the click listener rejects taps during the exit
	 * animations.
	 */
	@Override
	public void hide() {
		closingView = true;	

		Utils.loadAnimation(this.findViewById(R.id.btnCloseContainer), R.anim.push_right_out, View.GONE, 0.4f, null);
		Utils.loadAnimation(this.findViewById(R.id.listContainer), R.anim.push_left_out, View.GONE, 0.4f, null);
		// Teardown is deferred until the page fade ends: the adapter is dropped, postHide runs and
		// cached images are released. UpdateBanner must not be called after this because it uses
		// the adapter.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override
			public void onFinish(View target) {
				currentProgramAdapter = null;
				listCurrent.setAdapter(null);
				postHide();
				ShareData.clearImageLoader();
			}
		});
		
		super.hide();
	}

	/**
	 * Replaces the adapter on every call, which also resets the widget's recycled views; the
	 * update flag is not used.
	 */
	public void showCurrentProgram(Boolean update) {
		currentProgramAdapter = new CurrentProgramAdapter();
		listCurrent.setAdapter(currentProgramAdapter);
		currentProgramAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same body as showCurrentProgram; called from the FTA branch of show(world).
	 */
	public void showFTA(Boolean update) {
		currentProgramAdapter = new CurrentProgramAdapter();
		listCurrent.setAdapter(currentProgramAdapter);
		currentProgramAdapter.notifyDataSetChanged();
	}

	/**
	 * zone_code must contain an underscore, because the segment after the first one is passed to
	 * makeAdCode: "a_b_c" yields "b". Each non-null entry is then handed to the activity, and the
	 * adapter is refreshed, which requires an adapter bound by show(world).
	 */
	public void UpdateBanner(String zone_code, JSONWrapper json) {
		Utils.makeAdCode(zone_code.split("_")[1]);

		for (int i = 0; i < channelData.size(); i++) {
			ChannelList.ChannelData channel = channelData.get(i);
			if (channel != null) {
				((PlayerActivity) getContext()).UpdateAdZone(channel,zone_code, json);
			}
		}
		
		currentProgramAdapter.notifyDataSetChanged();
	}

	public class CurrentProgramAdapter extends BaseAdapter {

		public CurrentProgramAdapter() {
		}

		/**
		 * In grid mode, padding computed from the already padded list is added on top; those extra
		 * positions fall past channelData and render as blank headers in getView.
		 */
		public int getCount() {
			int fill = 0;
			if (displayMode == 1) {
				fill = calcFillGridRow(channelData.size());
			}
			return channelData.size() + fill;
		}

		public Object getItem(int position) {
			return "";
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Chooses the cell kind per entry: null or separator entries become headers, entries with
		 * no base info become blank fillers, entries with a world code use the OTT layout, and the
		 * rest use the FTA layout.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelList.ChannelData channel = null;
			
			if (position < channelData.size()) {
				channel = channelData.get(position);
			}
			
			if(channel==null){
				return getSepatorView(position, convertView, parent);
			}
			
			if (channel.separator) {
				return getSepatorView(position, convertView, parent);
			} else if (channel.mjChannelInfo.getBase() == null) {
				return getEmptyRow(position, convertView, parent);
			} else if (channel.mjChannelInfo.has("world_code")) {
				return getViewWCP(position, convertView, parent);
			} else {
				return getViewFTA(position, convertView, parent);
			}
		}
		
		// A null view counts as matching; otherwise the view must contain the given label.
		boolean viewForGrid(View view) {
			boolean result = true;
			if(view!=null){
				View iconSeparater = view.findViewById(R.id.textGridTitle);
				if (iconSeparater == null) {
					result = false;
				}
			}
			return result;
		}
		
		/**
		 * Uses the header title view to tell whether a recycled view is a header; getEmptyRow in
		 * list mode also relies on this test, including the null case.
		 */
		boolean viewForSeparator(View view) {
			boolean result = true;
			if(view!=null){
				View iconSeparater = view.findViewById(R.id.textHeaderTitle);
				if (iconSeparater == null) {
					result = false;
				}
			}
			return result;
		}		
		
		/**
		 * Matches recycled OTT list rows by their title view, so an FTA or header row is not
		 * rebound as an OTT row.
		 */
		boolean viewForWCP(View view) {
			boolean result = true;
			if(view!=null){
				View iconSeparater = view.findViewById(R.id.textChannelListTitle);
				if (iconSeparater == null) {
					result = false;
				}
			}
			return result;
		}

		/**
		 * Matches recycled FTA list rows by their digital label.
		 */
		boolean viewForFTA(View view) {
			boolean result = true;
			if(view!=null){
				View iconSeparater = view.findViewById(R.id.textChannelListDigital_FTA);
				if (iconSeparater == null) {
					result = false;
				}
			}
			return result;
		}
		
		/**
		 * Header cells are 40 units tall, full width in list mode and one column plus 3 units wide
		 * in grid mode, so the trailing separators of a header row line up with the channel cells.
		 */
		public View getSepatorView(int position, View convertView, ViewGroup parent) {
			View view = null;
						
			ChannelList.ChannelData channel = null;
			if (position < channelData.size()) {
				channel = channelData.get(position);
			}			
			
			if (displayMode == 0) {
				if (viewForSeparator(convertView) && convertView != null) {
					view = convertView;
				}
				else {
					view = View.inflate(getContext(),R.layout.row_channel_grid_header, null);
				}
				view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Utils.getPixel(40)));			
			} else if (displayMode == 1) {
				if (viewForSeparator(convertView) && convertView != null) {
					view = convertView;
				}
				else {
					view = View.inflate(getContext(),R.layout.row_channel_grid_header, null);
				}
				int w = (int) (gridW + Utils.getPixel(3));
				view.setLayoutParams(new AbsListView.LayoutParams(w, (int) Utils.getPixel(40)));
			}
			
			TextView tv = (TextView) view.findViewById(R.id.textHeaderTitle);
			if (tv != null) {
				Utils.setFont(tv, ShareData.getFontBold(), 20, 26);
				
				// Untitled separators and padding positions past the list get an empty title; only
				// entries with a world code show a world heading.
				if (channel==null) {
					tv.setText("");
				} else if (channel.msChannelWorld.isEmpty()) {
					tv.setText("");
				} else {
					tv.setText(ChannelListView.getWorldTitleByCode(channel.msChannelWorld));
				}
			}
			return view;
		}

		/**
		 * List mode builds a plain 40-unit frame unless convertView is a non-header view, in which
		 * case that view is returned unchanged. Grid mode shows an empty cell with the selection
		 * overlay visible and the thumbnail, lock, banner and blackout hidden.
		 */
		public View getEmptyRow(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if (displayMode == 0) {
				if (viewForSeparator(convertView)) {
					view = new FrameLayout(getContext());
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) Utils.getPixel(40));
					view.setLayoutParams(params);
					view.setBackgroundColor(0xDDFFFFFF);
				} else {
					view = convertView;
				}
			} else if (displayMode == 1) {
				if (viewForGrid(convertView) && convertView != null) {
					view = convertView;
				}
				else {
					view = View.inflate(getContext(),R.layout.row_channel_grid, null);
					view.setLayoutParams(new AbsListView.LayoutParams(gridW, gridH));					
				}
				AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageChannelListThumb);
				imageView.Clear();
				imageView.setVisibility(View.INVISIBLE);
				
				view.findViewById(R.id.channel_lock).setVisibility(View.GONE);
				view.findViewById(R.id.gridBottomBanner).setVisibility(View.GONE);
				view.findViewById(R.id.viewStateSelected).setVisibility(View.VISIBLE);

				view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);					
			}
			return view;
		}
		
		/**
		 * In list mode channel is dereferenced without a null check, so this relies on getView
		 * passing only in-range positions with real entries.
		 */
		public View getViewWCP(int position, View convertView, ViewGroup parent) {
			View view = null;
			ChannelList.ChannelData channel = null;
			boolean showlock = false;			
			
			if (position < channelData.size()) {
				channel = channelData.get(position);
			}
			
			if (displayMode == 0) {
				if (convertView!=null && viewForWCP(convertView)) {
					view = convertView;
				} else {
					if (Utils.isPhone()) {
						view = View.inflate(getContext(),R.layout.row_channel_wcp, null);
					} else {
						view = View.inflate(getContext(),R.layout.row_channel_wcp_tablet, null);
					}
				}
				
				// The lock icon is shown only for real channels; ad entries keep showlock false.
				if (channel.zone == null) {
					UpdateListWCP(view, channel);
					showlock = channel.mbChannelLock;
				} else {
					UpdateListAd(view, channel);
				}
			} else if (displayMode == 1) {
				if (viewForGrid(convertView) && convertView != null) {
					view = convertView;
				}
				else {
					if (Utils.isPhone()) {
						view = View.inflate(getContext(),R.layout.row_channel_grid, null);
					} else {
						view = View.inflate(getContext(),R.layout.row_channel_grid_tablet, null);
					}
					view.setLayoutParams(new AbsListView.LayoutParams(gridW, gridH));					
				}
				
				if (channel != null) {
					if (channel.zone == null) {
						UpdateGridWCP(view, channel);
						showlock = channel.mbChannelLock;
					} else {
						UpdateGridAd(view, channel);
					}
				} else {
					UpdateGridWCP(view, null);
				}				
			}
			
			// Asks the activity for blackout data each time a channel cell is bound, so scrolling
			// issues repeated requests for the same codes.
			if (channel != null) {
				((PlayerActivity) getContext()).requestBlackoutByDayFromNow(channel.msChannelCode, 0);
			}
			
			if(showlock){
				view.findViewById(R.id.channel_lock).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.channel_lock).setVisibility(View.GONE);
			}				
			
			// The overlay is reset on every bind, because a recycled view may carry the highlight
			// from another position.
			if (sTypeOfListVisible.equalsIgnoreCase(OTT) && nPosSelected == position) {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.VISIBLE);
			}
			else {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.INVISIBLE);
			}

			// Tags the view with its channel code.
			view.setTag(channel.msChannelCode);

			return view;
		}

		public View getViewFTA(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if (displayMode == 0) {
				if (convertView != null && viewForFTA(convertView)) {
					view = convertView;
				}
				else {
					if (Utils.isPhone()) {
						view = View.inflate(getContext(),R.layout.row_channel_fta, null);	
					} else {
						view = View.inflate(getContext(),R.layout.row_channel_fta_tablet, null);						
					}
				}
				if (position < channelData.size()) {
					UpdateListFTA(view,channelData.get(position));
				}
			} else if (displayMode == 1) {
				if (viewForGrid(convertView) && convertView != null) {
					view = convertView;
				}
				else {
					view = View.inflate(getContext(),R.layout.row_channel_grid, null);
					view.setLayoutParams(new AbsListView.LayoutParams(gridW, gridH));					
				}	
				// Unlike the list branch, this reads channelData without a bounds check; getView
				// only calls it for positions inside the list.
				UpdateGridFTA(view,channelData.get(position));
			}
			
			// FTA rows are highlighted only while the visible type is FTA, so the same index in
			// the OTT list does not light up here.
			if (sTypeOfListVisible.equalsIgnoreCase(FTA) && nPosSelected == position) {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.VISIBLE);
			}
			else {
				view.findViewById(R.id.viewStateSelected).setVisibility(View.INVISIBLE);
			}
						
			return view;
		}
		
		/**
		 * Shows the blackout overlay when the channel is blacked out now, then shows the loading
		 * indicator, clears the old image and starts an asynchronous load at 0.9 zoom.
		 */
		public void updateThumbWithBlackout(View view, String channelCode, String thumbUrl) {
			ImageView loadingImageView = (ImageView) view.findViewById(R.id.imageLoading);
			AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageChannelListThumb);			
			if ( ShareData.getBlackoutManager().isChannelBlackoutNow(channelCode)) {
				View blackoutContainer = view.findViewById(R.id.blackout_containter);
				blackoutContainer.setVisibility(View.VISIBLE);	
			} else {
				view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);
			}
			
			loadingImageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(null);
			imageView.setZoom(0.9f);
			ShareData.LoadImage(thumbUrl, imageView);			
		}
		
		public void UpdateListWCP(View view, ChannelList.ChannelData channel) {
			view.findViewById(R.id.infoWCPContainer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.infoADContainer).setVisibility(View.GONE);

			Utils.setFont(view.findViewById(R.id.textChannelListNumber),ShareData.getFontBold(), 42, 48);
			Utils.setFont(view.findViewById(R.id.textChannelListTitle),ShareData.getFontBold(), 26, 28);
			Utils.setFont(view.findViewById(R.id.textChannelListName),ShareData.getFontLight(), 20, 24);

			Utils.setFont(view.findViewById(R.id.textProgress),ShareData.getFontMedium(), 14, 18);

			// set number text
			((TextView) view.findViewById(R.id.textChannelListNumber)).setText(channel.mjChannelInfo.getString("digital"));
			// show channel long name
			((TextView) view.findViewById(R.id.textChannelListName)).setText(channel.mjChannelInfo.getString("long_name").trim());

			((ImageView)view.findViewById(R.id.imageChannelListThumb)).setImageResource(tv.obsavo.R.drawable.transparent);
			if (ShareData.getSetting().channellist_animating) {
				((AnywhereImageView)view.findViewById(R.id.imageChannelListThumb)).setFadeTime(0.1f);	
			}
			
			updateThumbWithBlackout(view, channel.msChannelCode, channel.mjChannelInfo.getString("thumbnail_url"));

			((ImageView)view.findViewById(R.id.imageChannelLogo)).setImageResource(tv.obsavo.R.drawable.transparent);
			if (ShareData.getSetting().channellist_animating) {
				((AnywhereImageView)view.findViewById(R.id.imageChannelLogo)).setFadeTime(0.1f);
			}
			
			ShareData.LoadImage(channel.getLogoUrl(), view.findViewById(R.id.imageChannelLogo));
			
			ProgressBar proc = (ProgressBar) view.findViewById(R.id.progChannelListRunning);
			// The bar uses a 0 to 1000 scale, matching the last argument of calculateProgressBar.
			proc.setMax(1000);

			String title;
			boolean showProgress = false;
			float ratio = 0;
			
			JSONWrapper present = channel.mjChannelInfo.getObject("present");

			if (present != null) {
				showProgress = true;
				// Progress of the current programme is computed from its start and end times and
				// the channel's stored current time.
				ratio = Utils.calculateProgressBar(present.getLong("start_time"), present.getLong("end_time"), channel.mlNow, 1000);
				title = present.getString("title", ShareData.getSetting().getGeneralLanguage());

				// An empty programme title falls back to the channel's long name.
				if (title.length() == 0) {
					title = channel.mjChannelInfo.getString("long_name");
				}
				
				((TextView) view.findViewById(R.id.textChannelListTitle)).setText(title.trim());

				proc.setProgress((int) ratio);

			} else {
				title = channel.mjChannelInfo.getString("long_name");				
				((TextView) view.findViewById(R.id.textChannelListTitle)).setText(title.trim());

				proc.setProgress((int) ratio);
			}
			
			int procWidth;
			int bubbleWidth;
			
			if (Utils.isPhone()) {					
				procWidth = (int) (Utils.getPixel(120) - Utils.getPixel(20));
				bubbleWidth = (int) Utils.getPixel(40);
			} else {
				procWidth = (int) (Utils.getPixel(140) - Utils.getPixel(20));
				bubbleWidth = (int) Utils.getPixel(60);
			}
			
			View bubble= view.findViewById(R.id.progressBubble);
			View label = view.findViewById(R.id.textProgress);

			// The bubble is centred on the progress point. Phone example at a 1:1 scale: procWidth
			// 100, bubbleWidth 40, ratio 250 gives r 0.25, left 25, leftMargin 25 - 20 = 5 and the
			// label "25%".
			float r = ratio / 1000;
			int max_margin = procWidth;
			int left = (int) (max_margin*r);
			
			RelativeLayout.LayoutParams paramBubble = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
			paramBubble.leftMargin=  left - bubbleWidth / 2 ; 			
			int percent =(int) (r*100);
			((TextView) label).setText(percent+"%");
			
			int catchup_time = channel.mjChannelInfo.getInt("catchup_time");
			int timeshift_time = channel.mjChannelInfo.getInt("timeshift_time");
			// The bar uses the pink drawable when the channel offers catch-up or time-shift or has
			// a current programme, and the gray one otherwise.
			boolean has_feature = (catchup_time > 0 || timeshift_time > 0);			
			
			if (has_feature || showProgress) {
				view.findViewById(R.id.progressBubble).setVisibility(View.VISIBLE);
				proc.setProgressDrawable(Utils.getResourceDrawable(getContext(), R.drawable.progressbar_channel_pink));
			} else {
				view.findViewById(R.id.progressBubble).setVisibility(View.GONE);
				proc.setProgressDrawable(Utils.getResourceDrawable(getContext(), R.drawable.progressbar_channel_gray));
			}
		}
		
		/**
		 * Switches the row to its ad panel. Text and thumbnail are cleared both when loadAdBanner
		 * returns true and when no banner is ready; otherwise the banner's image and label are
		 * shown.
		 */
		public void UpdateListAd(View view, ChannelList.ChannelData channel) {
			view.findViewById(R.id.infoWCPContainer).setVisibility(View.GONE);
			view.findViewById(R.id.infoADContainer).setVisibility(View.VISIBLE);

			if (channel.zone != null) {				
				String zone_code;
				if (displayMode == 1) {
					zone_code = channel.zone.chgrid;
				} else {
					zone_code = channel.zone.chlist;
				}				
				
				Utils.setFont(view.findViewById(R.id.textAdNumber),ShareData.getFontBold(), 42, 48);
				Utils.setFont(view.findViewById(R.id.textAdTitle),ShareData.getFontLight(), 24, 26);
				Utils.setFont(view.findViewById(R.id.textAdDesc),ShareData.getFontBold(), 26, 28);
				Utils.setFont(view.findViewById(R.id.textAdDuration),ShareData.getFontLight(), 20, 24);
				
				if (((PlayerActivity)getContext()).loadAdBanner(channel, channel.zone.chlist)) {
					((TextView) view.findViewById(R.id.textAdTitle)).setText("");
					((TextView) view.findViewById(R.id.textAdDesc)).setText("");
					((TextView) view.findViewById(R.id.textAdDuration)).setText("");
					((AnywhereImageView) view.findViewById(R.id.imageChannelListThumb)).Clear();
				} else if (((PlayerActivity)getContext()).isBannerReady(channel,zone_code)) {
					JSONWrapper zone = channel.banner.getZone(zone_code);					
				
					// The ad view is reported once per settings flag, not once per row or per
					// bind.
					if (!ShareData.getSetting().ad_viewed_channellist) {
						ShareData.getSetting().ad_viewed_channellist = true;
						((PlayerActivity) getContext()).adsViewTracker(AdData.getAd(zone));
					}					
					
					String url = "", title="", desc="", duration="";
								
					if (zone != null) {
						url = zone.getStringWithRetina("img");	
						// The split pattern matches a literal backslash followed by n, so a label
						// like "Title\nDetails\n30 sec" yields three parts; missing parts become
						// empty strings.
						String[] annot = zone.getString("banner_label").split("\\\\n");
						
						if (annot.length > 0) title = annot[0]; else title="";
						if (annot.length > 1) desc = annot[1]; else desc="";
						if (annot.length > 2) duration = annot[2]; else duration="";
					}
					
					((TextView) view.findViewById(R.id.textAdTitle)).setText(title);
					((TextView) view.findViewById(R.id.textAdDesc)).setText(desc);
					((TextView) view.findViewById(R.id.textAdDuration)).setText(duration);
					((ImageView)view.findViewById(R.id.imageChannelListThumb)).setImageResource(tv.obsavo.R.drawable.transparent);
					
					if (ShareData.getSetting().channellist_animating) {
						((AnywhereImageView)view.findViewById(R.id.imageChannelListThumb)).setFadeTime(0.1f);	
					}
					
					ShareData.LoadImage(url, view.findViewById(R.id.imageChannelListThumb));
				} else {
					((TextView) view.findViewById(R.id.textAdTitle)).setText("");
					((TextView) view.findViewById(R.id.textAdDesc)).setText("");
					((TextView) view.findViewById(R.id.textAdDuration)).setText("");
					((AnywhereImageView) view.findViewById(R.id.imageChannelListThumb)).Clear();
				}
			}
		}
		
		/**
		 * Grid version of the ad cell: when a banner is ready its image is loaded into the
		 * thumbnail, and the bottom banner and blackout overlay are hidden in every case.
		 */
		public void UpdateGridAd(View view, ChannelList.ChannelData channel) {
			if (channel.zone != null) {				
				String zone_code;
				if (displayMode == 1) {
					zone_code = channel.zone.chgrid;
				} else {
					zone_code = channel.zone.chlist;
				}					
				
				if (((PlayerActivity)getContext()).loadAdBanner(channel, channel.zone.chgrid)) {
				} else if (((PlayerActivity)getContext()).isBannerReady(channel,zone_code)) {
					JSONWrapper zone = channel.banner.getZone(zone_code);
				
					if (!ShareData.getSetting().ad_viewed_channelgrid) {
						ShareData.getSetting().ad_viewed_channelgrid = true;
						((PlayerActivity) getContext()).adsViewTracker(AdData.getAd(zone));
					}						
					
					String url = "";
					if (zone != null) {
						url = zone.getStringWithRetina("img");	
					} 
					
					AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageChannelListThumb);
					imageView.Clear();
					imageView.setVisibility(View.VISIBLE);					
					
					// Each cell gets a fade time between 0.3 and 0.8 seconds, so cells do not all
					// animate at the same moment.
					float time = (float) (0.3f + Math.random() * 0.5); 
					
					if (ShareData.getSetting().channellist_animating) {
						imageView.setFadeTime(time);
						imageView.setShowAnimation(R.anim.zoom_enter, time);
					}
					else {
						imageView.setFadeTime(0);
						imageView.setShowAnimation(0, 0);
					}
					
					ShareData.LoadImage(url, imageView);		
				}
			}
			view.findViewById(R.id.gridBottomBanner).setVisibility(View.GONE);
			view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);				
		}		
		
		/**
		 * Grid cell for an OTT channel: both image views are reset and the title is hidden, then
		 * the channel logo is loaded into the thumbnail view. A null channel leaves the cell
		 * blank.
		 */
		public void UpdateGridWCP(View view, ChannelList.ChannelData channel) {
			AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageChannelListThumb);
			AnywhereImageView imageLogoView = (AnywhereImageView) view.findViewById(R.id.imageChannelListLogo);
			
			imageView.Clear();			
			imageView.setVisibility(View.VISIBLE);
			imageLogoView.Clear();
			imageLogoView.setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.textChannelListTitle).setVisibility(View.GONE);
			
			view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);
			
			Utils.setFont(view.findViewById(R.id.textChannelListTitle),ShareData.getFontLight(), 14, 20);			
			
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageLogoView.setZoom(1.2f);			
			
			float time = (float) (0.3f + Math.random() * 0.5); 
			
			if (ShareData.getSetting().channellist_animating) {
				imageView.setFadeTime(time);
				imageView.setShowAnimation(R.anim.zoom_enter, time);
			}
			else {
				imageView.setFadeTime(0);
				imageView.setShowAnimation(0, 0);
			}			
		
			if (channel != null) {
				ShareData.LoadImage(channel.getLogoUrl(), imageView);	
				view.findViewById(R.id.gridBottomBanner).setVisibility(View.GONE);
				
				// The blackout overlay reflects the blackout state at bind time and is reset to
				// hidden for non-blacked-out channels, because views are recycled.
				if (ShareData.getBlackoutManager().isChannelBlackoutNow(channel.msChannelCode)) {
					View blackoutContainer = view.findViewById(R.id.blackout_containter);
					blackoutContainer.setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);	
				}
			} else {
				((TextView) view.findViewById(R.id.textChannelListTitle)).setText("");
				view.findViewById(R.id.gridBottomBanner).setVisibility(View.GONE);
			}
		}
		
		public void UpdateListFTA(View view,ChannelList.ChannelData channel) {
			Utils.setFont(view.findViewById(R.id.textChannelListDigital_FTA),ShareData.getFontMedium(), 22, 24);
			Utils.setFont(view.findViewById(R.id.textChannelListTitle_FTA),ShareData.getFontBold(), 26, 28);
			
			// The row title reads "digital | short_name", for example "12 | News"; the separate
			// digital label is hidden and emptied.
			String digital = channel.mjChannelInfo.getString("digital").trim();
			String short_name = channel.mjChannelInfo.getString("short_name").trim();
	
			view.findViewById(R.id.textChannelListDigital_FTA).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.textChannelListDigital_FTA)).setText("");
			((TextView)view.findViewById(R.id.textChannelListTitle_FTA)).setText(digital + " | " + short_name);
	
			((ImageView)view.findViewById(R.id.imageChannelListThumb_FTA)).setImageResource(tv.obsavo.R.drawable.transparent);
			if (ShareData.getSetting().channellist_animating) {
				((AnywhereImageView)view.findViewById(R.id.imageChannelListThumb_FTA)).setFadeTime(0.1f);
			}
			
			// Prefers the thumbnail URL, falls back to the logo URL, and loads nothing when both
			// are empty, leaving the transparent placeholder.
			if (channel.mjChannelInfo.getString("thumb_url").length() > 0) 
				ShareData.LoadImage(channel.mjChannelInfo.getString("thumb_url"),view.findViewById(R.id.imageChannelListThumb_FTA));
			else if(channel.getLogoUrl().length() > 0)
				ShareData.LoadImage(channel.getLogoUrl(),view.findViewById(R.id.imageChannelListThumb_FTA));
		}
		
		public void UpdateGridFTA(View view,ChannelList.ChannelData channel) {
			float time = (float) (0.3f + Math.random() * 0.5); 
			
			AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageChannelListThumb);			
			imageView.Clear();
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			view.findViewById(R.id.gridBottomBanner).setVisibility(View.GONE);
			view.findViewById(R.id.channel_lock).setVisibility(View.GONE);	
			view.findViewById(R.id.blackout_containter).setVisibility(View.GONE);	
			
			// With animation on, the zoom animation replaces the fade; with it off, only a
			// 0.1-second fade is used.
			if (channel != null) {
				if (ShareData.getSetting().channellist_animating) {
					imageView.setFadeTime(0);
					imageView.setShowAnimation(R.anim.zoom_enter, time);
				}
				else {
					imageView.setFadeTime(0.1f);	
					imageView.setShowAnimation(0, 0);
				}				
				ShareData.LoadImage(channel.mjChannelInfo.getString("thumb_url"), imageView);
			}
		}		
	}
	
	/**
	 * Returns how many blank cells to append after channelCount items. With 4 columns and 5 rows:
	 * 7 items give 20 - 7 = 13 fillers so a full screen is shown, 22 give 4 - 2 = 2, and 24 give
	 * 0.
	 */
	public int calcFillGridRow(int channelCount) {
		int fill = needCol * needRow;
	
		if (channelCount < fill) {
			fill = fill - channelCount;
		} else {
			fill = needCol - channelCount % needCol;
			// When channelCount is an exact multiple of needCol, the subtraction yields needCol, a
			// whole extra row, which is turned into 0; this also applies when the count equals a
			// full screen.
			if (fill > needCol-1) {
				fill = 0;
			}
		}
		
		return fill;
	}
}
