/*
 * Lays out a horizontally scrolling strip with one button per adapter item inside an absolute
 * layout, and pads both ends with spacers half the display wide so the first and last buttons can
 * reach the middle. InitialView must run before show or createWorldList, because it finds the
 * scroll view and creates the container they use. show fades the strip in and then builds the
 * list. A tap or a settled scroll goes through SetSelectWorld, which resets the old button,
 * records the new index and asks a timer task to smooth-scroll that button to the center. The
 * timer task runs the scroll on the UI thread through the hosting PlayerActivity, and hide cancels
 * both the task and the timer.
 */
package tv.anywhere.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class WorldTabView extends SuperRelativeLayout {
	public int worldButtonSpacing = 0;
	public int worldButtonWidth = 240;
	public int worldButtonHeight = 50;
	/**
	 * Button width as a fraction of the scroll view's inner width; an inner width of 1000 px gives
	 * buttons 400 px wide.
	 */
	public float worldButtonWidthRate = 0.4f;
	/**
	 * Captured in createWorldList and reused by scrollWorldToCenter, so centering follows the
	 * width measured at the last rebuild.
	 */
	public int scrollWidth = 0;
	public int worldButtonWidthPx = 0;
	public int colorWorldFontNormal = Color.WHITE;
	public int colorWorldFontHilight = Color.WHITE;
	public interface WorldTabEvent {
		public void OnCreated();
		public void OnSelected(int position);
	}
	public interface WorldTabAdapter {
		public String getTitle(int position);
		public int getCount();
		public View getView(int position);
	}
	LineupScrollTask lineupScroller = null;
	Timer timerScroller = null;

	WorldTabEvent event = null;
	/**
	 * Reports zero items, so until SetAdapter supplies a real adapter createWorldList builds only
	 * the two padding spacers.
	 */
	WorldTabAdapter adapter = new WorldTabAdapter(){

		@Override
		public String getTitle(int position) {
			return "Title";
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public View getView(int position) {
			return null;
		}};
	ArrayList<View> worldButtons = new ArrayList<View>();
	View lineupContainer;
	SuperHorzScrollView lineupScroll;
	/**
	 * Index into worldButtons of the selected tab, or -1 when none is selected.
	 */
	int worldSelected = -1;
	int worldScrollPosition = 0;

	public WorldTabView(Context context) {
		super(context);
	}
	public WorldTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public WorldTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	public void InitialView() {
		if (lineupScroller==null) lineupScroller=new LineupScrollTask();
		lineupScroll=(SuperHorzScrollView)findViewById(R.id.worldLineup);
		lineupScroll.setVisibility(View.GONE);
		lineupContainer = new AbsoluteLayout(getContext());
		// An empty listener still makes the view clickable, so taps are taken here instead of
		// passing through.
		lineupScroll.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { }});
		lineupContainer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { }});
		lineupScroll.SetOnScrolled(new SuperHorzScrollView.OnScrollEvent(){
			@Override
			public boolean OnScrollChange(SuperHorzScrollView view, int x,
					int y) {
				return false;
			}
			@Override
			public boolean OnScrollFinish(SuperHorzScrollView view, int x,
					int y) {
				// Grid mode has no tabs to snap to.
				if (worldButtons.isEmpty()) return false;
				// snap to the button whose center is closest to the middle of the visible area
				int view_mid=x+(view.getWidth()/2);
				int position=0;
				// Smallest distance found so far; the strict comparison keeps the earlier button
				// on a tie. With x=300 and width 1000, view_mid is 800, and a button at x=500 with
				// width 400 has its middle at 700, a distance of 100.
				int newtime=Integer.MAX_VALUE;
				for(int i=0;i<worldButtons.size();i++) {
					AbsoluteLayout.LayoutParams param=(AbsoluteLayout.LayoutParams)worldButtons.get(i).getLayoutParams();
					int button_mid=param.x+(param.width)/2;
					int len=Math.abs(button_mid-view_mid);
					if (len<newtime) {
						position=i;
						newtime=len;
					}
				}
				SetSelectWorld(position,true);
				
				// The loop picked an index within the list, so worldSelected now equals position.
				// Selection by tap does not enlarge the text; the enlarged, highlighted look is
				// applied here when a scroll settles.
				View button=worldButtons.get(worldSelected);
				button.findViewById(R.id.textWorld).setScaleX(1.25f);
				button.findViewById(R.id.textWorld).setScaleY(1.25f);
				((TextView)button.findViewById(R.id.textWorld)).setTextColor(colorWorldFontHilight);
				return false;
			}
		},0.10f);
	}
	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
		// hide discards the task, and a cancelled TimerTask cannot be scheduled again, so a fresh
		// one is made here.
		if (lineupScroller==null) lineupScroller=new LineupScrollTask();
		Utils.loadAnimation(lineupScroll, R.anim.fade_in, 0,0.4f,new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override
			public void onFinish(View target) {
				// createWorldList reads the scroll view's width and height, so it runs after the
				// animation rather than at once.
				createWorldList();
			}});
		super.show();
	}
	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		// Both fields are nulled so that the next show and startScrollTimer create a new task and
		// a new timer.
		if (lineupScroller!=null) { lineupScroller.cancel(); lineupScroller=null; }
		if (timerScroller!=null) { timerScroller.cancel(); timerScroller=null; }
		super.hide();
	}
	public void SetAdapter(WorldTabAdapter adapter) {
		this.adapter=adapter;
	}
	public void SetWorldTabEvent(WorldTabEvent event) {
		this.event=event;
	}
	public int getCurrentPosition() {
		return this.worldSelected;
	}
	/**
	 * The timer is created once and fires every sec seconds; later calls only retarget the running
	 * task. position is a scroll x in pixels. After hide, requests are dropped until show runs
	 * again.
	 */
	public void startScrollTimer(SuperHorzScrollView view,int position,float sec) {
		if (lineupScroller!=null) {
			lineupScroller.view=view;
			lineupScroller.position=position;
			if (timerScroller==null) {
				timerScroller = new Timer();
				timerScroller.schedule(lineupScroller, 0,(long)(1000*sec));
			}
		}
	}
	class LineupScrollTask extends TimerTask {
		public SuperHorzScrollView view = null;
		public int position = -1;
		public LineupScrollTask() { }

		@Override
		public void run() {
			// The task fires on every period but acts only when a target is pending, and it clears
			// position afterwards, so each request scrolls once.
			if (position>=0&&view!=null) {
				((PlayerActivity)WorldTabView.this.getContext()).runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (position>=0) {
							// The sign of position minus scrollX gives the direction to test. If
							// the view cannot move that way, it scrolls to x=1 instead.
							if (view.canScrollHorizontally(position-view.getScrollX()))
								view.smoothScrollTo(position,0);
							else view.smoothScrollTo(1,0);
						}
						position=-1;
					}});
			}
		}
	}
    /**
     * Removes the spacers and buttons and clears the selection; the scroll offset is not reset.
     */
    public void clearWorldList() {
    	((ViewGroup)lineupContainer).removeAllViews();
    	worldButtons.clear();
    	worldSelected=-1;
    }
	public void createWorldList() {
		clearWorldList();
		// With a display 1080 px wide, each spacer is 540 px, enough for an end button's center to
		// reach the screen middle.
		int paddding_width = (int)((float)Utils.getDisplayWidth()/2.0f);
		int paddding_width2 = (int)((float)Utils.getDisplayWidth()/2.0f);
		int position = 0;
		int total_length = 0;
		int one_spacing = (int)(Utils.getPixel(worldButtonSpacing));
		int one_width = (int)(Utils.getPixel(worldButtonWidth));
		int one_height = (int)(Utils.getPixel(worldButtonHeight));
		scrollWidth = lineupScroll.getWidth()-(lineupScroll.getPaddingLeft()+lineupScroll.getPaddingRight());
		int sw = worldButtonWidthPx=(int)(scrollWidth*worldButtonWidthRate);
		View view = new FrameLayout(getContext());
		ViewGroup.LayoutParams param = new AbsoluteLayout.LayoutParams(paddding_width,one_height,0,0);
		((ViewGroup)lineupContainer).addView(view,param);
		total_length += paddding_width;
		int count=adapter.getCount();
		for (int i=0;i<count;i++) {
			position = i;
			view = adapter.getView(position);
			// With sw=400 and no spacing, button 2 starts at 540+800=1340.
			int x = (sw+one_spacing)*i;
			int y = (int)((lineupScroll.getHeight()-one_height)/2.0f);
			param = new AbsoluteLayout.LayoutParams(sw,one_height,paddding_width+x,y);
			((ViewGroup)lineupContainer).addView(view,param);
			InitialWorldButton(view,adapter.getTitle(i));
			worldButtons.add(view);
			// The running total places the trailing spacer right after the last button; three 400
			// px buttons after a 540 px spacer put it at 1740.
			total_length = (int)(total_length+(sw+Utils.getPixel(worldButtonSpacing)));
		}
		view = new FrameLayout(getContext());
		param = new AbsoluteLayout.LayoutParams(paddding_width2,one_height,total_length,0);
		((ViewGroup)lineupContainer).addView(view,param);
		total_length += paddding_width2;
		// The container is attached only once; later rebuilds refill the same container.
		if (lineupContainer != null&&lineupContainer.getParent()==null) lineupScroll.addView(lineupContainer);
		if (event!=null) event.OnCreated();
	}
	public void InitialWorldButton(View view,String title) {
		Utils.setFont(view.findViewById(R.id.textWorld),ShareData.getFontBold(),28,32);
		((TextView)view.findViewById(R.id.textWorld)).setText(title);
		((TextView)view.findViewById(R.id.textWorld)).setTextColor(colorWorldFontNormal);
		view.findViewById(R.id.worldSelection).setVisibility(View.GONE);
		// An empty title hides the button and registers no tap, but the view still takes a slot
		// and can still be selected by scrolling.
		if (title.length()==0) {
			view.findViewById(R.id.buttonWorld).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.buttonWorld).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectWorld(v);
				}
			});
		}
	}
	public void SelectWorld(View view) {
		// Matches the clicked child by identity, not by equality.
		for(int i=0;i<worldButtons.size();i++) {
			if (worldButtons.get(i).findViewById(R.id.buttonWorld)==view) {
				SetSelectWorld(i,true);
			}
		}
	}
	public void SetSelectWorld(int position,boolean from_click) {
		// Negative positions clamp to 0. The current index only recenters and raises no event, and
		// an index past the end is ignored.
		if (position<0) position=0;
		if (position==worldSelected) scrollWorldToCenter(worldSelected);
		else if (position<worldButtons.size()) {
			if (worldSelected>=0&&worldSelected!=position) {
				View button=worldButtons.get(worldSelected);
				button.findViewById(R.id.textWorld).setScaleX(1.0f);
				button.findViewById(R.id.textWorld).setScaleY(1.0f);
				((TextView)button.findViewById(R.id.textWorld)).setTextColor(colorWorldFontNormal);
				button.findViewById(R.id.worldSelection).setVisibility(View.GONE);
				worldSelected=-1;
			}
			worldSelected = position;
			scrollWorldToCenter(worldSelected);

			// OnSelected fires only when from_click is true; both callers in this class pass true.
			if (from_click&&event!=null) {
				event.OnSelected(position);
			}
		}
	}
	public void scrollWorldToCenter(int position) {
		View view = worldButtons.get(position);
		AbsoluteLayout.LayoutParams param=(AbsoluteLayout.LayoutParams)view.getLayoutParams();
		int sw = this.scrollWidth;
		// A button at x=1340 with width 400 in a 1000 px view gives 1340+200-500=1040.
		int scrollTo = param.x+param.width/2-sw/2;
		startScrollTimer(lineupScroll,scrollTo,0.2f);
	}
}
