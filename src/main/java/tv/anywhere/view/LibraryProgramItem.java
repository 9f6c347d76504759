/*
 * Draws one library card. With no program list it becomes an open-store card; otherwise it shows
 * the show's image and title and a badge counting programs currently live. updateInfo stores the
 * data, takes tv_show_code from the library or the first program, and calls updateFront, which
 * picks the layout and runs UpdateNotification. The program ids collected there, and the show
 * code, let hasProgram and CheckTVCode match later updates to this card. clear resets the data for
 * reuse.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ShareData;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class LibraryProgramItem extends RelativeLayout {
	
	/**
	 * Set in InitialView to 180×240 on phones and 280×360 otherwise; the wings are always zero
	 * there.
	 */
	int cardHeight = 0;
	int cardWidth = 0;
	int cardLeftWing = 0;
	int cardRightWing = 0;
	
	View mParent = null;
	boolean waitUpdateView = true;
	/**
	 * Makes updateProgramInfo send its request at most once until clear sets it again.
	 */
	boolean waitUpdateInfo = true;
	
	JSONWrapper libraryInfo = null;
	ArrayList<JSONWrapper> programList = null;
	ArrayList<String> programIDs = new ArrayList<String>();
	String tv_show_code = "";
	String currentWorld = "";
	
	/**
	 * Stays -1 until a positive live count is seen, then keeps the last positive count even after
	 * live programs drop to zero.
	 */
	int last_numLive = -1;
	int last_numCatchup = -1;
	
	public LibraryProgramItem(Context context) {
		super(context);
	}

	public LibraryProgramItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LibraryProgramItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void InitialView() {
		if (Utils.isPhone()) {
			cardWidth = 180;
			cardHeight = 240;
			cardLeftWing = 0;
			cardRightWing = 0;
		} else {
			cardWidth = 280;
			cardHeight = 360;
			cardLeftWing = 0;
			cardRightWing = 0;
		}

		Utils.setFont(findViewById(R.id.textIndicator), ShareData.getFontLight(), 20, 32);
		Utils.setFont(findViewById(R.id.textLibraryProgramInfo), ShareData.getFontBold(), 24, 36);
		
		findViewById(R.id.buttonLibraryToStore).setBackgroundResource(ShareData.resource().getResource("library_button_addpackage"));
	}
	
	/**
	 * Clears the flag after one attempt, even when the context is not a PlayerActivity and nothing
	 * was sent.
	 */
	public void updateProgramInfo() {
		try {
			if (waitUpdateInfo) {
				if (getContext() instanceof PlayerActivity) {
					((PlayerActivity) getContext()).requestTvShowInfo(tv_show_code);
				}
				waitUpdateInfo = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updateInfo(String world, JSONWrapper library, ArrayList<JSONWrapper> programs) {
		libraryInfo = library;
		programList = programs;
		currentWorld = world;
		if (libraryInfo != null) {
			tv_show_code = libraryInfo.getString("tv_show_code");
		} else if (programList != null && programList.get(0) != null && programList.get(0).getObject("library_program") != null){
			tv_show_code = programList.get(0).getObject("library_program").getString("tv_show_code");
		}
		updateFront();
	}
	
	public void updateFront() {
		findViewById(R.id.buttonLibraryToStore).setBackgroundResource(ShareData.resource().getResource("library_button_addpackage"));
		findViewById(R.id.indicatorContainer).setVisibility(View.GONE);
		
		// A null list turns the card into an open-store card whose button opens the store with an
		// empty shelf name.
		if (programList == null) {
			findViewById(R.id.imageInfo).setVisibility(View.GONE);
			((TextView) (findViewById(R.id.textLibraryProgramInfo))).setText("");
			
			findViewById(R.id.imageLibraryItemPlaceHolder).setVisibility(View.GONE);
			findViewById(R.id.openStoreContainer).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonLibraryItem).setVisibility(View.GONE);
	        
	        findViewById(R.id.buttonLibraryToStore).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String default_shelf = "";
					((PlayerActivity) getContext()).openStore(default_shelf);
				}
			});
		} else {
			findViewById(R.id.openStoreContainer).setVisibility(View.GONE);
			findViewById(R.id.imageLibraryItemPlaceHolder).setBackgroundResource(R.drawable.placeholder_with_logo);
			findViewById(R.id.imageLibraryItemPlaceHolder).setVisibility(View.VISIBLE);
			findViewById(R.id.imageInfo).setVisibility(View.VISIBLE);
			
			if (libraryInfo != null) {
				String img = Utils.GetLibraryImageUrl(libraryInfo, false, false, true);
				String title = Utils.GetLibraryName(libraryInfo);
				
				((TextView) (findViewById(R.id.textLibraryProgramInfo))).setText(title);
				ShareData.LoadImage(img, findViewById(R.id.imageInfo));

			} else {
				waitUpdateView = true;
				((TextView) (findViewById(R.id.textLibraryProgramInfo))).setText("");
			}
			
			findViewById(R.id.buttonLibraryItem).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (libraryInfo != null) {
						long now = Utils.nowOnServerSecond();
						long expire = libraryInfo.getLong("expiration");
						// When the expiration is at or after server time now, a dialog with
						// library_package_expire text is shown; otherwise the detail overlay opens
						// with its close button.
						if (expire >= now)
							Utils.showDialog((Activity) getContext(), getContext().getString(R.string.app_name), ShareData.resource().getString("library_package_expire",ShareData.getSetting().getGeneralLanguage()), 1);
						else
							((PlayerActivity) getContext()).openLibraryDetail(currentWorld, libraryInfo, programList, true);
					}
				}
			});
			
			UpdateNotification();
		}
	}
	
	public void UpdateNotification() {
		if (programList != null) {
			// Only programs whose CanPlay reports live are counted; programs with no CanPlay yet
			// add nothing.
			int numCatchup = 0, numLive = 0;
			for (int i = 0; i < programList.size(); i++) {
				JSONWrapper program_item = null;
				if (programList.get(i) != null) {
					program_item = programList.get(i);
					if (program_item != null) {
						JSONWrapper lib_program = program_item.getObject("library_program");
						if (lib_program != null) {
							JSONWrapper program = lib_program.getObject("program");
							if (program != null) {
								String program_id = program.getString("program_id");
								
								LibraryData.CanPlay cp = ShareData.getLibrary().getCanPlay(program_id);
								
								if (cp != null) {
									numLive += cp.isLive() ? 1 : 0;
								}
								
								// Ids collect across updates without duplicates and are removed
								// only by clear.
								if (!programIDs.contains(program_id))
									programIDs.add(program_id);
							}
						}
					}
				}
			}
			
			// A live count wins over catch-up and gets the pink badge; catch-up would use blue.
			if (numLive > 0) {
				last_numLive = numLive;
				findViewById(R.id.indicatorContainer).setBackgroundResource(R.drawable.circle_pink);
				// The indicator is looked up as an EditText, and a missing view leaves the count
				// unset.
				EditText textIndicator = (EditText) findViewById(R.id.textIndicator);
				if (textIndicator != null)
					textIndicator.setText(""+numLive);
			} else if (numCatchup > 0) {
				last_numCatchup = numCatchup;
				findViewById(R.id.indicatorContainer).setBackgroundResource(R.drawable.circle_blue);
				EditText textIndicator = (EditText) findViewById(R.id.textIndicator);
				if (textIndicator != null)
					textIndicator.setText(""+numCatchup);
			}
			
			if (numLive > 0 || numCatchup > 0)
				findViewById(R.id.indicatorContainer).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.indicatorContainer).setVisibility(View.GONE);
		}
		
	}
	
	public int getLastNumLive() {
		return last_numLive;
	}
	
	public boolean hasProgram(String program_id) {
		return programIDs.contains(program_id);
	}
	
	public void SetParent(View parent) {
		mParent = parent;
	}
	
	public void clear() {
		libraryInfo = null;
		programList = null;
		programIDs.clear();
		waitUpdateView = true;
		waitUpdateInfo = true;
	}

	/**
	 * Full card width, including both side wings.
	 */
	public int getCardWidth() {
		return cardWidth + cardLeftWing + cardRightWing;
	}
	
	public int getCardHeight() {
		return cardHeight;
	}
	
	/**
	 * Case-insensitive match against the code set by updateInfo; a null id returns false.
	 */
	public boolean CheckTVCode(String tvshow_id) {
		if (tv_show_code.equalsIgnoreCase(tvshow_id))
			return true;
		return false;
	}
}
