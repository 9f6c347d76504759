/*
 * A flip card for one program, shown inside a schedule lineup, with a front face and a back face
 * held in a ViewAnimator container. The front face shows the channel, title, episode, airing time,
 * an image and lock/live/play/info buttons. The back face lists the other airings of the same
 * title, with catchup play buttons. InitialView must run first: it inflates both faces, builds the
 * click and animator listeners and creates the list adapter. After that, updateInfo stores program
 * data and redraws both faces, flipCard animates between the faces, and the back list is filled
 * only once the flip-in animation ends.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimatorListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

/**
 * Expects its inflated layout to contain the program_info_card_container child; InitialView finds
 * it by id and treats it as a ViewAnimator.
 */
public class ProgramInfoView extends RelativeLayout {
	
	/**
	 * Null means an empty card; both update methods blank their face and drop click listeners in
	 * that case.
	 */
	ScheduleTVG.ProgramData progData = null;
	/**
	 * Set only in updateFront, from the "schedules" array of progData.info; the adapter, the row
	 * click listener and the scroll search in updateSchedule all index into it.
	 */
	JSONWrapperArray schedules = null;
	
	/**
	 * Both flags start true and clear sets them true again, so the next updateInfo redraws and the
	 * next updateProgramInfo sends a request.
	 */
	boolean 		waitUpdateView = true;
	boolean			waitUpdateInfo = true;
	
	ScheduleLineupView 	mParent = null;
	
	/**
	 * Set when a flip starts and reset by animatorGone when the outgoing face finishes, so taps
	 * during an animation are ignored.
	 */
	boolean fliping = false;
	/**
	 * live, playable and lock are recomputed by updateFront; onClickProgramCatchup reads live, and
	 * the adapter reads lock.
	 */
	boolean live = false;
	boolean playable = false;
	boolean lock = false;
	
	View.OnClickListener		flipCardListener = null;
	View.OnClickListener		onClickScheduleCatchup = null;
	View.OnClickListener		onClickProgramCatchup = null;
	
	/**
	 * Sizes in units converted with Utils.getPixel; the wings add horizontal room around the card
	 * in getCardWidth.
	 */
	int cardHeight = 0;
	int cardWidth = 0;
	int cardLeftWing = 0;
	int cardRightWing = 0;
	int cardWidthPx = 0;
	int textProgramInfoProgCodeWidth = 0;
	int textProgramInfoTimeWidth = 0;
	
	View frontView;
	View backView;
	View flipper;
	
	public ProgramInfoView(Context context) {
		super(context);
	}
	
	public ProgramInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ProgramInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}		
	
	public ScheduleTVG.ProgramData getProgramData() {
		return this.progData;
	}
	
	/**
	 * The parent must be a ScheduleLineupView or the cast throws; onClickProgramCatchup uses it to
	 * hide the lineup when jumping to live.
	 */
	public void SetParent(View parent) {
		mParent = (ScheduleLineupView)parent;
	}
	
	/**
	 * Must run after this view's layout is inflated and before any update or flip call, since
	 * every other method dereferences the faces and listeners created here.
	 */
	public void InitialView() {
		
		// Phones get a smaller card and narrower text columns than other devices.
		if (Utils.isPhone()) {
			cardWidth = 300;
			cardHeight = 300;
			cardLeftWing = 15;
			cardRightWing = 15;
			textProgramInfoProgCodeWidth = 130;
			textProgramInfoTimeWidth = 150;
		} else {
			cardWidth = 400;
			cardHeight = 400;
			cardLeftWing = 25;
			cardRightWing = 25;
			textProgramInfoProgCodeWidth = 180;
			textProgramInfoTimeWidth = 200;
		}
		
		flipper = (View)findViewById(R.id.program_info_card_container);
		frontView = inflate(getContext(), R.layout.program_info_front, null);
		backView = inflate(getContext(), R.layout.program_info_back, null);
		
		Utils.setFont(frontView.findViewById(R.id.textProgramInfoChannelName), ShareData.getFontBold(), 16, 20);	// normal
		Utils.setFont(frontView.findViewById(R.id.textProgramInfoProgName), ShareData.getFontBold(), 28, 30);		// large
		Utils.setFont(frontView.findViewById(R.id.textProgramInfoProgCode), ShareData.getFontLight(), 18, 24);		// medium
		Utils.setFont(frontView.findViewById(R.id.textProgramInfoTime), ShareData.getFontLight(), 18, 24);			// medium
		
		{
			View v = frontView.findViewById(R.id.textProgramInfoProgCode);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = (int)Utils.getPixel(textProgramInfoProgCodeWidth);
			v.setLayoutParams(params);
		}
		
		{
			View v = frontView.findViewById(R.id.textProgramInfoTime);
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.width = (int)Utils.getPixel(textProgramInfoTimeWidth);
			v.setLayoutParams(params);
		}
				
		Utils.setFont(backView.findViewById(R.id.textProgramInfoChannelName_Back), ShareData.getFontBold(), 24, 28);	// very large
		Utils.setFont(backView.findViewById(R.id.textProgramInfoProgName_Back), ShareData.getFontMedium(), 20, 24);	// large
		
		// cardWidth is used for both dimensions; in both branches cardHeight equals cardWidth, so
		// each face is square.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)Utils.getPixel(cardWidth), (int)Utils.getPixel(cardWidth));
		
		((ViewGroup)flipper).addView(backView, param);
		((ViewGroup)flipper).addView(frontView, param);

		((ViewAnimator)this.flipper).showNext();
		
		
		// The back face is added first and the front second, so showNext lands on the front;
		// hiding the back makes the front the face that flipCard sees as visible.
		this.backView.setVisibility(View.GONE);
		
		// One listener is shared by the front face, its info button and the back face, so a tap on
		// any of them flips the card.
		this.flipCardListener = new OnClickListener() {
			@Override
			public void onClick(View erasedView) {
				flipCard();
			}
		};
		
		this.onClickScheduleCatchup = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag set on the row and its play button in getView. A click
				// on a view with no tag does nothing.
				Integer pos = (Integer) v.getTag();
				
				if (pos != null) {
					// Channel and title come from the card's program, while episode and times come
					// from the tapped airing.
					JSONWrapper json = schedules.getObject(pos);
					
					((PlayerActivity)getContext()).TuneCatchup(
							progData.channel_code, 
							progData.title_id, 
							json.getString("episode_id"), 
							json.getLong("start_time"),
							json.getLong("end_time"),
							progData);
				}
				
			}
		};
		
		// Attached to the front play button only when the channel is not locked and premium
		// channels are not hidden. A live program switches the player to that channel and hides
		// the lineup. Any other program is tuned as catchup with its own episode and times.
		this.onClickProgramCatchup = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (live) 
				{
					ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
					// An unknown channel code makes the tap do nothing.
					if (channel != null)
					{
						((PlayerActivity)getContext()).gotoPlayerProgram(progData.channel_code, channel.msChannelWorld, false);
						mParent.hide();
						((PlayerActivity)getContext()).playerWillAppear();
					}
				} 
				else
				{
					((PlayerActivity)getContext()).TuneCatchup(
							progData.channel_code, 
							progData.title_id,
							progData.episode_id, 
							progData.start_time,
							progData.end_time,
							progData);
				}
			}
		};
		
		// Runs when the back face's flip-in animation ends; the list is filled only if the back is
		// still visible, so schedule loading waits for the flip to finish.
		this.animatorEvent = new AnywhereAnimatorListener.AnywhereAnimatorEvent() {
			
			@Override
			public void onFinish(View target) {
				if (target == backView)
				{
					if (backView.getVisibility() == View.VISIBLE)
					{
						updateSchedule(true);
					}
				}
			}
		};
		
		// Attached to whichever face is animating out, so the flip guard clears when that face
		// ends up GONE.
		this.animatorGone = new AnywhereAnimatorListener.AnywhereAnimatorEvent() {
			@Override
			public void onFinish(View target) {
				fliping = false;
			}
		};
		
		// Created once and reused; updateSchedule attaches and detaches it as the back face is
		// shown and hidden.
		this.scheduleAdapter = new ScheduleProgramAdapter();
		
		// With no program data yet, these blank both faces and leave no click listeners on them.
		updateFront();
		updateBack();
		
	}
	
	AnywhereAnimatorListener.AnywhereAnimatorEvent animatorEvent;
	AnywhereAnimatorListener.AnywhereAnimatorEvent animatorGone;
	
	
	/**
	 * Includes the side wings, for example 300 + 15 + 15 = 330 on a phone and 400 + 25 + 25 = 450
	 * otherwise.
	 */
	public int getCardWidth() {
		return this.cardWidth + this.cardLeftWing + this.cardRightWing;
	}
	
	public int getCardHeight() {
		return this.cardHeight;
	}
	
	/**
	 * Does nothing if the front is already showing; while a flip is running, flipCard ignores the
	 * call.
	 */
	public void bringFrontCard() {
		if (this.backView.getVisibility() == View.VISIBLE) 
		{
			this.flipCard();
		}
	}
	
	/**
	 * Both faces are made visible so that both render during the animation; each animator then
	 * sets its face's final visibility.
	 */
	public void flipCard() {
		
		if (!this.fliping)
		{
			this.fliping = true;
			// Front to back: the front ends GONE and the back ends VISIBLE, and animatorEvent then
			// fills the schedule list.
			if (this.frontView.getVisibility() == View.VISIBLE)
			{
				this.frontView.setVisibility(View.VISIBLE);		// show
				this.backView.setVisibility(View.VISIBLE);
				Utils.loadAnimator(this.frontView, R.animator.card_flip_left_out, View.GONE, animatorGone);
				Utils.loadAnimator(this.backView, R.animator.card_flip_left_in, View.VISIBLE, animatorEvent);
			}
			else 
			{
				// Back to front: the list is emptied at once, so the next flip to the back shows
				// the progress view until the list is filled again.
				this.frontView.setVisibility(View.VISIBLE);		// show
				this.backView.setVisibility(View.VISIBLE);
				Utils.loadAnimator(this.frontView, R.animator.card_flip_right_in, View.VISIBLE, null);
				Utils.loadAnimator(this.backView, R.animator.card_flip_right_out, View.GONE, animatorGone);
				updateSchedule(false);
			}
		}
	}
	
	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Does not redraw; the faces keep their content until the next updateInfo call.
	 */
	public void clear() {
		this.progData = null;
		this.waitUpdateView = true;
		this.waitUpdateInfo = true;
	}
	
	/**
	 * Sends at most one request per clear. If progData is null, the exception is caught before the
	 * flag is reset, so a later call tries again. A context that is not a PlayerActivity just
	 * marks the request as done.
	 */
	public void updateProgramInfo() {
		
		try {
			if (this.waitUpdateInfo) {
				
				if (getContext() instanceof PlayerActivity) {
					((PlayerActivity)getContext()).requestProgramInfo(this.progData.channel_code, "", this.progData.title_id);
				}
				
				this.waitUpdateInfo = false;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always replaces progData, but redraws only the first time after clear. Later calls change
	 * what the listeners and the adapter read without redrawing the faces.
	 */
	public void updateInfo(ScheduleTVG.ProgramData data) {
		
		this.progData = data;
		
		if (this.waitUpdateView) {
			
			updateFront();
			updateBack();
			
			this.waitUpdateView = false;
		}
	}
	
	/**
	 * Scratch field shared by updateFront and the adapter's getView for the program's yyyyMMdd
	 * date.
	 */
	String progDate;
	
	public void updateFront() {
		
		// Everything is blanked and both click listeners are removed, so an empty card neither
		// flips nor plays.
		if (this.progData == null) {
			
			((TextView) frontView.findViewById(R.id.textProgramInfoChannelName)).setText("");
			((TextView) frontView.findViewById(R.id.textProgramInfoProgName)).setText("");
			((TextView) frontView.findViewById(R.id.textProgramInfoProgCode)).setText("");
			((TextView) frontView.findViewById(R.id.textProgramInfoTime)).setText("");
			
			frontView.findViewById(R.id.buttonProgramInfoLock).setVisibility(View.INVISIBLE);
			frontView.findViewById(R.id.buttonProgramInfoInfo).setVisibility(View.INVISIBLE);
			frontView.findViewById(R.id.buttonProgramInfoLive).setVisibility(View.INVISIBLE);
			frontView.findViewById(R.id.buttonProgramInfoPlay).setVisibility(View.INVISIBLE);
			
			ImageView imgView = (ImageView)frontView.findViewById(R.id.imageProgramInfoScreen);
			imgView.setImageResource(tv.obsavo.R.drawable.transparent);
			
			frontView.setOnClickListener(null);
			frontView.findViewById(R.id.buttonProgramInfoPlay).setOnClickListener(null);
			
		} else {
			
			// The channel must be in the channel list, since its fields are read directly.
			ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);

			((TextView) frontView.findViewById(R.id.textProgramInfoChannelName)).setText(channel.digital + " | " + channel.long_name);
			((TextView) frontView.findViewById(R.id.textProgramInfoProgName)).setText(progData.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
			((TextView) frontView.findViewById(R.id.textProgramInfoProgCode)).setText(progData.episode_name);
			
			String textTime;
			{
				// Matching yyyyMMdd strings show the localized today label; otherwise the text is
				// day and short month, for example "5 Mar".
				String currDate = Utils.unixTimeStampToStringWithFormat("", "yyyyMMdd");
				progDate = Utils.unixTimeStampToStringWithFormat(String.valueOf(progData.start_time), "yyyyMMdd");
				
				if (currDate.equalsIgnoreCase(progDate)) {
					textTime = ShareData.resource().getString("prog_info_today");
				} else {
					textTime = Utils.unixTimeStampToStringWithFormat(String.valueOf(progData.start_time), "d MMM");
				}
				
				textTime += " " + Utils.unixTimeStampToStringWithFormat(String.valueOf(progData.start_time), "HH:mm");
				
				// times are in seconds
				int min = (int) ((progData.end_time - progData.start_time) / 1 / 60);
				// Example: a 5400-second program gives 90 minutes, so hour 1 and min 30, which
				// shows as "( 1.30 hour )"; 7200 seconds shows "( 120 min )", and 2700 seconds
				// shows "( 45 min )".
				int hour = (int) Math.floor(min / 60);
				min = min % 60;
				
				if (hour > 0) {
					if (min > 0) {
						textTime += " ( " + hour + "." + min + " " + ShareData.resource().getString("prog_info_hour") + " )";
					} else {
						textTime += " ( " + (hour * 60) + " " + ShareData.resource().getString("prog_info_min") + " )";
					}
				} else {
					textTime += " ( " + min + " " + ShareData.resource().getString("prog_info_min") + " )";
				}
				((TextView) frontView.findViewById(R.id.textProgramInfoTime)).setText(textTime);
			}			
			
			{
				lock = channel.mbChannelLock;
				if (lock)
					frontView.findViewById(R.id.buttonProgramInfoLock).setVisibility(View.VISIBLE);
				else
					frontView.findViewById(R.id.buttonProgramInfoLock).setVisibility(View.INVISIBLE);
			}
			
			// These buttons start hidden, and only the info block below can show them.
			frontView.findViewById(R.id.buttonProgramInfoInfo).setVisibility(View.INVISIBLE);
			frontView.findViewById(R.id.buttonProgramInfoLive).setVisibility(View.INVISIBLE);
			frontView.findViewById(R.id.buttonProgramInfoPlay).setVisibility(View.INVISIBLE);
			
			ImageView imgView = (ImageView)frontView.findViewById(R.id.imageProgramInfoScreen);
			imgView.setImageResource(tv.obsavo.R.drawable.transparent);

			if (progData.info != null)  
			{
				{	
					String img = progData.info.getString("image");
					Log.d("UPDATE", img);
					// An empty image key skips loading; the view must be an AnywhereImageView for
					// the fade setting.
					if (img.length() > 0)
					{
						((AnywhereImageView)imgView).setFadeTime(0.5f);
						ShareData.LoadImage(img, imgView);
					}
				}
				
				playable = false;
				live = false;
				
				// Example: with now 10000 and catchup_time 3600, allow_time is 6400. A 7000–9000
				// airing is playable, a 6000–9000 airing is not, and a 9500–10500 airing is live.
				long now = Utils.nowOnServerSecond();
				long start_time = progData.start_time;
				long end_time = progData.end_time;
				long catchup_time = channel.catchup_time;
				long allow_time = now - catchup_time;
				
				if (start_time < now && end_time > now)  // live
				{
					live = true;
				}
				
				if (start_time > allow_time && end_time < now) // play catchup
				{
					playable = true;
				}
				
				frontView.findViewById(R.id.buttonProgramInfoLive).setVisibility(live ? View.VISIBLE : View.INVISIBLE);

				// When premium channels are hidden, the play button stays hidden whatever the live
				// or catchup state.
				if (ShareData.getUserInfo().IsHidePremiumChannel()) {
					frontView.findViewById(R.id.buttonProgramInfoPlay).setVisibility(View.INVISIBLE);
					frontView.findViewById(R.id.buttonProgramInfoPlay).setOnClickListener(null);
				} else {
					if (!lock) {
						// The play button shows for a live or catchup-able program; the
						// non-short-circuit | gives the same result as || here.
						frontView.findViewById(R.id.buttonProgramInfoPlay).setVisibility(playable | live ? View.VISIBLE : View.INVISIBLE);
						frontView.findViewById(R.id.buttonProgramInfoPlay).setOnClickListener(onClickProgramCatchup);
					} else {
						frontView.findViewById(R.id.buttonProgramInfoPlay).setVisibility(View.INVISIBLE);
						frontView.findViewById(R.id.buttonProgramInfoPlay).setOnClickListener(null);
					}
				}
				
				schedules = progData.info.getArray("schedules");
				
				// Only a non-empty schedule list makes the front tappable and shows the info
				// button.
				if (schedules.length() > 0) {
					frontView.setOnClickListener(this.flipCardListener);
					frontView.findViewById(R.id.buttonProgramInfoInfo).setVisibility(View.VISIBLE);
					frontView.findViewById(R.id.buttonProgramInfoInfo).setOnClickListener(this.flipCardListener);
				} else {
					frontView.setOnClickListener(null);
				}
			}

		}				
	}
	
	/**
	 * Same blank-or-fill split as updateFront; the back's channel label is read from the channel's
	 * JSON info rather than its fields.
	 */
	public void updateBack() {
		
		if (this.progData == null) {
			
			((TextView) backView.findViewById(R.id.textProgramInfoChannelName_Back)).setText("");
			((TextView) backView.findViewById(R.id.textProgramInfoProgName_Back)).setText("");
			
			updateSchedule(false);
			backView.setOnClickListener(null);
			
		} else {					
			ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
			
			((TextView) backView.findViewById(R.id.textProgramInfoChannelName_Back)).setText(channel.mjChannelInfo.getString("digital") + " | " + channel.mjChannelInfo.getString("long_name"));
			((TextView) backView.findViewById(R.id.textProgramInfoProgName_Back)).setText(progData.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
			
			// The list is filled only while the back face is showing; otherwise it is left in the
			// progress state.
			updateSchedule(backView.getVisibility() == View.VISIBLE);
			
			backView.setOnClickListener(this.flipCardListener);
		}		
		
	}

	/**
	 * true shows the list, attaches the adapter and scrolls near the current airing; false
	 * detaches the adapter and shows the progress view.
	 */
	public void updateSchedule(boolean visible) {
		
		if (visible && this.progData != null) {
			
			backView.findViewById(R.id.progressProgramInfoSchedule).setVisibility(View.GONE);
			backView.findViewById(R.id.listScheduleByProgram).setVisibility(View.VISIBLE);
			
			if (this.progData.info != null) {
				
				if (this.schedules != null)
					Log.d("PI", "Update Schedule," + this.schedules.length());
					
				((ListView) backView.findViewById(R.id.listScheduleByProgram)).setAdapter(this.scheduleAdapter);
				
				// Keeps the airing whose start is nearest to now and stops at the first airing
				// that has not ended. Example: now 1000 and airings 200–500, 600–900, 950–1100
				// give distances 800, 400 and 50; the loop stops at the third and selects index 2.
				// If every airing has ended, all are scanned.
				if (this.schedules != null) {
	                long now = Utils.nowOnServerSecond();
	                int indexNearestNow = 0;
	                long nearestTime = Long.MAX_VALUE;
	                
	                for (int i = 0; i < this.schedules.length(); i++) {
	                    JSONWrapper json = this.schedules.getObject(i);
	                    long start_time = json.getLong("start_time");
	                    long end_time = json.getLong("end_time");
	                    
	                    long time = Math.abs(now - start_time);
	                    
	                    if (time < nearestTime) {
	                        indexNearestNow = i;
	                        nearestTime = time;
	                    }
	                    
	                    if (end_time > now) {
	                        break;
	                    }
	                }
	                
	            	((ListView) backView.findViewById(R.id.listScheduleByProgram)).setSelection(indexNearestNow);
				}
			}
		} else {
			((ListView) backView.findViewById(R.id.listScheduleByProgram)).setAdapter(null);
			
			backView.findViewById(R.id.progressProgramInfoSchedule).setVisibility(View.VISIBLE);
			backView.findViewById(R.id.listScheduleByProgram).setVisibility(View.GONE);
		}
	}
	
	ScheduleProgramAdapter scheduleAdapter;
	
	/**
	 * Rows come straight from schedules by position; getItem and getItemId return fixed
	 * placeholders.
	 */
	public class ScheduleProgramAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return schedules == null ? 0 : schedules.length();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View v;
			// Fonts are set only on newly inflated rows; recycled rows keep theirs.
			if (convertView == null) {
				v = View.inflate(getContext(), R.layout.row_programinfo_schedule, null);
				Utils.setFont(v.findViewById(R.id.textProgramInfoRowDate), ShareData.getFontLight(), 18, 24);	// medium
				Utils.setFont(v.findViewById(R.id.textProgramInfoRowTime), ShareData.getFontLight(), 18, 24);	// medium
			} else {
				v = convertView;
			}
			
			String date = "";
			String time = "";
			
			boolean hasCatchup = false;
			
			// Any exception leaves the row with empty date and time text and no catchup button.
			try {
				JSONWrapper json = schedules.getObject(position);
				ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(progData.channel_code);
				
				long now = Utils.nowOnServerSecond();
				long start_time = json.getLong("start_time");
	    		long end_time = json.getLong("end_time");
	    		long catchup_time = channel.catchup_time; 
	    		long allow_time = now - catchup_time;
				
				if (json != null) {
					
					String currDate = Utils.unixTimeStampToStringWithFormat("", "yyyyMMdd");
					progDate = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "yyyyMMdd");
		        	
					if (currDate.equalsIgnoreCase(progDate)) {
						date = ShareData.resource().getString("prog_info_today");
					} else {
						String d = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "dd");
						String m = Utils.unixTimeStampToStringWithFormat(String.valueOf(start_time), "M");
						// The "M" pattern gives the unpadded month number, so March looks up
						// "month_short_name_3".
						date = d + " " + ShareData.resource().getString("month_short_name_" + m);
					}
					
					time = Utils.unixTimeStampToStringWithFormat(String.valueOf(json.getLong("start_time")), "HH:mm")
                        + " - " + Utils.unixTimeStampToStringWithFormat(String.valueOf(json.getLong("end_time")), "HH:mm");
				}
				
				// Uses >= against allow_time, while updateFront uses >, so an airing starting
				// exactly at the catchup limit gets a row play button but not the front play
				// button.
				if (start_time >= allow_time && end_time < now) 
				{
					hasCatchup = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			((TextView) v.findViewById(R.id.textProgramInfoRowDate)).setText(date);
			((TextView) v.findViewById(R.id.textProgramInfoRowTime)).setText(time);
			
			// Every branch sets the button visibility and both listeners, because a recycled row
			// would otherwise keep the previous row's listener and tag.
			if (ShareData.getUserInfo().IsHidePremiumChannel()) {
				v.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
				v.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
				v.setOnClickListener(null);
			} else {
				if (hasCatchup && !lock) {
					v.findViewById(R.id.buttonProgramInfoRowPlay).setTag(Integer.valueOf(position));
					v.setTag(Integer.valueOf(position));
					v.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.VISIBLE);
					v.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(onClickScheduleCatchup);
					v.setOnClickListener(onClickScheduleCatchup);
				} else {
					v.findViewById(R.id.buttonProgramInfoRowPlay).setVisibility(View.GONE);
					v.findViewById(R.id.buttonProgramInfoRowPlay).setOnClickListener(null);
					v.setOnClickListener(null);
				}	        
			}
			
			return v;
		}
		
	}
	

}
