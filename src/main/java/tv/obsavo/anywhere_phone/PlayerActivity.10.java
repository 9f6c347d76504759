package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.view.ChannelListView;
import tv.anywhere.view.HandleEventView;
import tv.anywhere.view.SettingView;
import tv.anywhere.view.TVGuideView;
import tv.anywhere.view.WebViewView;

/**
 * Hosts the channel list, TV guide, settings and privilege popups, and listens for connection
 * events.
 */
public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {

	/**
	 * Which menu panel is selected. NONE means every open* method treats its next call as opening
	 * its panel.
	 */
	public enum MENU_SELECT{
		NONE,
		CHANNEL_LIST,
		TV_GUIDE,
		VOD,
		SETTING,
		STORE,
		LIBRARY,
		LIBRARY_DETAIL,
		SHELVE_DETAIL,
		REDEEM,
		REDEEM_PACKAGE,
		REDEEM_VALUE,
		SEARCH,
	}

	
	/**
	 * The last value passed to UpdateMenuSelect. The open* methods compare against it to toggle
	 * between their panel and NONE.
	 */
	private MENU_SELECT mCurMenu;

	//Views
	ViewGroup viewGroups = null;
	SuperRelativeContainerView channelListView = null;
	SuperRelativeContainerView tvGuideView = null;
	SuperRelativeContainerView settingView = null;
	SuperRelativeContainerView webView = null;
	
	/**
	 * Read by the web view's onViewGone: true brings back the privilege popup once the web view is
	 * hidden. The back buttons and the TVS claim set it; close, success and URL-building paths
	 * clear it.
	 */
	boolean reopenPrivilegePopup = false;
	/**
	 * Device time in milliseconds of the last switch to the TV guide.
	 */
	long mClearShceduleTime = 0;

	/**
	 * Does nothing unless the user must register and has no privilege, or if the
	 * "privilege.popup01" config is absent.
	 */
	public void showVerifyAlert() {
		if(ShareData.getUserInfo().isUserNeedRegister() && !ShareData.getUserInfo().isUserHasPrivilege()){
			//Alert the dialog
			JSONWrapper privilege =  ShareData.getGeneric().getJsonBase().getObject("privilege");
			if (privilege==null) return;
			JSONWrapper popup01 = privilege.getObject("popup01");
			if (popup01==null) return;
				
			String lang = ShareData.getSetting().getGeneralLanguage();
			String title = popup01.getString("text1.text", lang);
			String text = popup01.getString("text2.text", lang);
			String buttonOK = popup01.getString("button.ok.text", lang);
			String buttonCancel = popup01.getString("button.cancel.text", lang);
			final Dialog dialog ;
			if(Utils.isPhone())
				dialog = Utils.showPopupWith(R.layout.popup_claim_privilege01, this, title, text, buttonOK, 
					new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							// Set before dismiss(), which runs the dismiss listener. Clearing it
							// here stops the notice from following the privilege popup.
							showVerifyNotice = false;
							dialog.dismiss();
							openPrivilegePopup();
						}}, 
						
						buttonCancel, 
						new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							// Because the flag starts true, the close button, which leaves it
							// alone, also leads to the notice.
							showVerifyNotice = true;
							dialog.dismiss();
						}}, 
						new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(showVerifyNotice)
									showVerifyNotice2();
							}
						});
			else
				dialog = Utils.showPopupWith(R.layout.popup_claim_privilege01_tablet, this, title, text, buttonOK, 
					new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = false;
							dialog.dismiss();
							openPrivilegePopup();
						}}, 
						
						buttonCancel, 
						new Utils.OnClickPopupItemListener(){
						@Override
						public void onClick(Dialog dialog, View view) {
							showVerifyNotice = true;
							dialog.dismiss();
						}}, 
						new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {
								if(showVerifyNotice)
									showVerifyNotice2();
							}
						});
			View view = dialog.findViewById(R.id.buttonClosePopup);
			if(view!=null)
			view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			Utils.setFont(dialog.findViewById(R.id.textTitle), ShareData.getFontBold(), 28, 36);
			Utils.setFont(dialog.findViewById(R.id.textContent), ShareData.getFontLight(), 24, 32);
			Utils.setFont(dialog.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24, 28);
			Utils.setFont(dialog.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 24, 28);
			
			((TextView)dialog.findViewById(R.id.textContent)).setText(text);
			// Fixed window size: 460x280 on phone and 720x480 on tablet, both passed through
			// Utils.getPixel.
			int w,h;
			if(Utils.isPhone()){
				w = (int)Utils.getPixel(460);
				h =(int) Utils.getPixel(280);
			}
			else{
				w = (int)Utils.getPixel(720);
				h =(int) Utils.getPixel(480);
			}
			dialog.getWindow().setLayout(w, h);
		}		
	}
	
	/**
	 * Shows one row per claim option found under "privilege.popup02". Rows without a config entry
	 * are hidden.
	 */
	public  void openPrivilegePopup(){
		JSONWrapper privilege =  ShareData.getGeneric().getJsonBase().getObject("privilege");
		if(privilege==null)return;
		JSONWrapper popup = privilege.getObject("popup02");
		if(popup ==null)return;
		String lang =ShareData.getSetting().getGeneralLanguage();
		String text ="";
		String title = popup.getString("title.text", lang);
		final Dialog dialog;
		if(Utils.isPhone())
			dialog = Utils.showPopupWith(R.layout.popup_claim_privilege02, this, title, text, "", 
				null, 
				"", 
				null, 
				new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface arg0) {
						}
				});
		else
			dialog = Utils.showPopupWith(R.layout.popup_claim_privilege02_tablet, this, title, text, "", 
					null, 
					"", 
					null, 
					new DialogInterface.OnDismissListener(){
							@Override
							public void onDismiss(DialogInterface arg0) {						
								
							}
					});
		View view = dialog.findViewById(R.id.buttonClosePopup);
		if(view!=null)
		view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		Utils.setFont(dialog.findViewById(R.id.textTitle), ShareData.getFontBold(), 28, 36);
		Utils.setFont(dialog.findViewById(R.id.textContent), ShareData.getFontLight(), 24, 32);
		Utils.setFont(dialog.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24, 28);
		Utils.setFont(dialog.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 24, 28);
		
		((TextView)dialog.findViewById(R.id.textContent)).setText(text);
		String[] rowName = {"TVS","TMH", "TMH4G", "TOL"};
		int[] rowId = {R.id.rowTVS, R.id.rowTMH4G,R.id.rowTMH, R.id.rowTOL};
		for(int i = 0 ; i< rowName.length ; ++i){
			JSONWrapper rowInfo = popup.getObject(rowName[i]);
			View rowView = dialog.findViewById(rowId[i]);
			// An absent entry hides the row and gives it no tag or listener, so it cannot be
			// clicked.
			if(rowInfo==null){
				rowView.setVisibility(View.GONE);
			}else{
				Utils.setFont(rowView.findViewById(R.id.buttonClaim), ShareData.getFontBold(), 24, 28);
				Utils.setFont(rowView.findViewById(R.id.textItemTitle), ShareData.getFontBold(), 20, 24);
				Utils.setFont(rowView.findViewById(R.id.textItemDescription), ShareData.getFontLight(), 18, 22);
				((TextView)rowView.findViewById(R.id.textItemTitle)).setText(rowInfo.getString("text1.text",lang));
				((TextView)rowView.findViewById(R.id.textItemDescription)).setText(rowInfo.getString("text2.text",lang));
				// The tag is the config key. onClickClaimItem and onClickClaimHelp dispatch on it,
				// so it has to match their comparisons.
				rowView.findViewById(R.id.buttonClaim).setTag(rowName[i]);
				rowView.findViewById(R.id.buttonClaim).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickClaimItem(v, dialog);
						
					}
				});
				rowView.setTag(rowName[i]);
				rowView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickClaimItem(v, dialog);
					}
				});
				if(rowView.findViewById(R.id.buttonHelp)!=null){
				// The help button appears only when "content.info.url" is non-empty. Its listener
				// is removed when hidden.
				boolean showInfo = !rowInfo.getString("content.info.url").isEmpty();
				if(!showInfo){
					rowView.findViewById(R.id.buttonHelp).setVisibility(View.GONE);
					rowView.findViewById(R.id.buttonHelp).setOnClickListener(null);
				}else{
					rowView.findViewById(R.id.buttonHelp).setVisibility(View.VISIBLE);
					rowView.findViewById(R.id.buttonHelp).setTag(rowName[i]);
					rowView.findViewById(R.id.buttonHelp).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onClickClaimHelp(v, dialog);
						}
					});
				}
				}
				
			}
			
		}
		int w,h;
		
		if(Utils.isPhone()){
			w = (int) Utils.getPixel(460);
			// The height wraps its content, so the window shrinks as rows are hidden.
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			w = (int) Utils.getPixel(720);
			h = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		dialog.getWindow().setLayout(w, h);
		 
	}
	/**
	 * Every failure in here is caught and only logged, and the dialog may already be dismissed.
	 */
	public void onClickClaimItem(View v,final Dialog dialog){
		try {
			final String tag = (String)v.getTag();
			if(tag !=null){
				String url ="";
				String title="";
				// TVS opens verification, not a web page. url stays empty, so the method returns
				// at the empty check.
				if(tag.equalsIgnoreCase("TVS")){
					reopenPrivilegePopup = true;
					dialog.dismiss();
					openVerify();
				}else if(tag.equalsIgnoreCase("TMH")){
					// If any config level or the token lookup throws, url stays empty and no web
					// view opens.
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url = Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TMH").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tmh"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(tag.equalsIgnoreCase("TOL")){
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url =Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TOL").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tol"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(tag.equalsIgnoreCase("TMH4G")){
					reopenPrivilegePopup = false;
					dialog.dismiss();
					try {
						url = Utils.makeUrl( ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("popup02").getObject("TMH4G").
								getString("content.web.url"), Utils.makeParam("getToken", ShareData.getSetting().getAnywhereToken(),
								"language", ShareData.getSetting().getGeneralLanguage(),
								"bu", "tmh"));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Nothing opens unless a claim page URL was built.
				if(url.isEmpty())return;
				WebViewView ww =  openWebView(false, true, true , url, "", title, R.layout.web_view_with_backbutton);
				ww.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor(){
					@Override
					public void handleShouldOverrideUrlLoading(WebView view,
							String url) {
						String success_url ="";
						String fail_url="";
						String close_url="";
						String close_reload_url ="";
						JSONWrapperArray open_browser_url = null ;
						try{	
							JSONWrapper web = ShareData.getGeneric().getJsonBase().getObject("privilege").getObject("web");
							fail_url = web.getString("close.url");
							success_url = web.getString("close.reload.info.url");
							close_url = web.getString("close.url");
							close_reload_url = web.getString("close.reload.info.url");
							open_browser_url = web.getArray("content.browser.url");
						}catch(Exception e){e.printStackTrace();}
						boolean closeWW= false ;
						boolean reloadInfo = false;
						boolean openExternalBrowser = false;
						boolean stopLoading = false;
						// A URL that starts with a configured browser prefix wins over the close
						// checks. It opens externally and loading stops.
						if(open_browser_url!=null)
						for(int i =0 ; i < open_browser_url.length() ; ++i){
							if(url.startsWith(open_browser_url.getString(i))){
								openExternalBrowser = true;
								closeWW = false;
								reloadInfo = false;
								stopLoading = true;
								break;
							}
						}
						// Any of the three success or close URLs refreshes user info and closes
						// the web view.
						if(!openExternalBrowser){
						// Determine the response Url.
						if 
						(  (success_url.equalsIgnoreCase(url))
						||(close_url.equalsIgnoreCase(url))
						||(close_reload_url.equalsIgnoreCase(url)) ){
							reloadInfo = true;
							through_ott = true;
							closeWW = true;
							reopenPrivilegePopup = false;
						}else 
						if (fail_url.equalsIgnoreCase(url)){
							reopenPrivilegePopup = false;
							closeWW = true;
						}
						}
						// Refreshing user info comes after showing a dialog. The requestUserInfo
						// response is handled elsewhere.
						if(reloadInfo){
							// Notice dialog then request info.
							Utils.showDialog(ShareData.getCurrentActivity(), "", "", 0);
							anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						}
						if(closeWW){
							if(webView.isOpening())
								webView.hide();
						}
						if(openExternalBrowser)
								Utils.openBrowserIntent(url, true);
						if(stopLoading)
							view.stopLoading();
						
						
					}	
				});
				// Close always refreshes user info and does not bring back the popup.
				ww.findViewById(R.id.bt_close_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Utils.showDialog(ShareData.getCurrentActivity(), "", "", 0);
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						through_ott = true;
						reopenPrivilegePopup = false;
						if(webView.isOpening())
							webView.hide();
					}
				});
				
				// Both back controls only hide the view. onViewGone then reopens the popup because
				// the flag is true.
				ww.findViewById(R.id.bt_back_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
					}
				});
				
				ww.findViewById(R.id.btnBackContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
					}
				});
				// Runs on every hide. It refreshes user info, sets through_ott and resets the
				// reopen flag, whichever control closed the view.
				ww.setEventHandle(new HandleEventView() {
					
					@Override
					public void onViewGone() {
						if(reopenPrivilegePopup)
							openPrivilegePopup();
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
						through_ott = true;
						reopenPrivilegePopup = false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the help page for a claim row. Unlike claim pages, closing it does not refresh user
	 * info.
	 */
	public void onClickClaimHelp(View v,final Dialog dialog){
		String tag =(String)v.getTag();
		if(tag !=null){
			String link="";
			try{
			JSONWrapper privilege = ShareData.getGeneric().getJsonBase().getObject("privilege");
			
			if(tag.equalsIgnoreCase("TVS")){
					link = privilege.getObject("popup02").getObject("TVS").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TMH")){
					link = privilege.getObject("popup02").getObject("TMH").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TOL")){
					link = privilege.getObject("popup02").getObject("TOL").getString("content.info.url");
				}else if(tag.equalsIgnoreCase("TMH4G")){
					link = privilege.getObject("popup02").getObject("TMH4G").getString("content.info.url");
				}
			}catch(Exception e){e.printStackTrace();}
			// With no link the popup stays open. It is dismissed only when a page will replace it.
			if(link.isEmpty())return;
				reopenPrivilegePopup = false;
				dialog.dismiss();
				WebViewView ww =  openWebView(false, true, true , link, "", "", R.layout.web_view_with_backbutton);
				ww.findViewById(R.id.bt_back_web).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
						
					}
				});
				
				ww.findViewById(R.id.btnBackContainer).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						reopenPrivilegePopup = true;
						if(webView.isOpening())
							webView.hide();
						
					}
				});
				// Only brings back the popup. It leaves user info and through_ott untouched.
				ww.setEventHandle(new HandleEventView() {
					
					@Override
					public void onViewGone() {
						if(reopenPrivilegePopup)
							openPrivilegePopup();
					}
				});
			}
		}
	/**
	 * Default true, so dismissing the verify alert by any path except OK leads to the second
	 * notice.
	 */
	boolean showVerifyNotice = true;
	/**
	 * Set whenever a privilege web view closes or reports a result.
	 */
	boolean through_ott = false;
	
	/*
	 * Phone and tablet both use this method
	 * */
	public void showVerifyNotice2(){
		
		String lang =  ShareData.getSetting().getGeneralLanguage();
		final String text = ShareData.getGeneric().getString("text.warning.popup.getfree", lang);
		// The dismiss listener always opens the startup popup, so every way out of this notice
		// leads there.
		Utils.showPopupWith(R.layout.popup_no_outlet, this, "", text,
				ShareData.resource().getString("msg_alert_verify_button_cancel"),
				new Utils.OnClickPopupItemListener(){
					@Override
					public void onClick(Dialog dialog, View view) {
						dialog.dismiss();
					}},
				"",
				null,
				new  DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface arg0) {
						openStartupPopup(false);
					}});
				
		
	}
	
	public void showVerify(){

		Utils.showPopup(this, "", ShareData.resource().getString("msg_user_has_outlet"),
				ShareData.resource().getString("msg_popup_already_subscribe_button_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}, "", null, null);


	}


	/**
	 * Confirming ends the process, not just this activity.
	 */
	public void showQuit(){

		Utils.showPopup(this, "", ShareData.resource().getString("msg_exit_Program"),
				ShareData.resource().getString("msg_exit_Program_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						PlayerActivity.this.finish();
						// Runs after finish(), so nothing else in the app survives the confirm.
						System.exit(0);

					}
				}, 
				ShareData.resource().getString("msg_exit_Program_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}, null);

	}

	/**
	 * Does nothing until channel data exists or while the panel is already opening.
	 */
	public void openChannelList(){
		if(ShareData.getChannelListWCP()==null)return;
		if(channelListView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final ChannelListView v ;
		if(Utils.isPhone()){
			v = (ChannelListView) inflater.inflate(R.layout.channel_list, null);
		}else
		{
			v = (ChannelListView) inflater.inflate(R.layout.channel_list_tablet, null);
		}

		v.InitialView();
		channelListView.addSubView(v);

		// Runs before UpdateMenuSelect, so the check below still sees the previous menu.
		updateViewBySelected(MENU_SELECT.CHANNEL_LIST);
		// A second call while the list is selected switches the menu to NONE instead of showing
		// the list again.
		if(mCurMenu != MENU_SELECT.CHANNEL_LIST){
			StreamHistory h = getHistory(
					StreamHistory.STREAM_TYPE.LIVE_STREAMING);
			UpdateMenuSelect(MENU_SELECT.CHANNEL_LIST);
			v.show(h.world, h.code);
		}else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}


	}

	public void openTVG(){
		if(ShareData.getChannelListWCP()==null)return;
		if(tvGuideView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final TVGuideView v;
		if(Utils.isPhone()){
			v= (TVGuideView) inflater.inflate(R.layout.tv_guide, null);
		}else{
			v = (TVGuideView) inflater.inflate(R.layout.tv_guide_tablet, null);
		}

		// The guide container is put into the view group at index 2 only the first time. Only then
		// is the schedule cleared.
		if(tvGuideView.getParent() !=viewGroups ){
			viewGroups.addView(tvGuideView, 2);
			v.ClearSchedule();
		}

		v.InitialView();
		tvGuideView.addSubView(v);

		updateViewBySelected(MENU_SELECT.TV_GUIDE);
		if(mCurMenu != MENU_SELECT.TV_GUIDE){
			// Records when the guide was last switched to, not when it was closed.
			mClearShceduleTime = Utils.nowOnDeviceMilliSecond();
			UpdateMenuSelect(MENU_SELECT.TV_GUIDE);
		}else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}


	}
	
	
	
	/**
	 * Toggles like the other panels: calling it while settings is selected switches the menu to
	 * NONE.
	 */
	public void openSetting(){
		if(settingView.isOpening())return;
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		SettingView v = (SettingView) inflater.inflate(R.layout.setting, null);
		settingView.addSubView(v);

		updateViewBySelected(MENU_SELECT.SETTING);
		if(mCurMenu != MENU_SELECT.SETTING){			
			UpdateMenuSelect(MENU_SELECT.SETTING);
		}
		else
		{
			UpdateMenuSelect(MENU_SELECT.NONE);
		}

	}

	
}
