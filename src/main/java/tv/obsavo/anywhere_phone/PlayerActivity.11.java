package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import java.util.ArrayList;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.TVSString;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.anywhere.view.LibraryProgramDetail;
import tv.anywhere.view.LibraryProgramLineup;
import tv.anywhere.view.PackagePurchasingView;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.RedeemValueView;
import tv.anywhere.view.RedeemView;
import tv.anywhere.view.SearchView;
import tv.anywhere.view.ShelvePackageDetail;
import tv.anywhere.view.StoreView;
import tv.anywhere.view.WebViewView;
import tv.obsavo.tvsstreaming.TVSPlayer;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
	public enum MENU_SELECT {
		NONE, CHANNEL_LIST, TV_GUIDE, VOD, SETTING, STORE, LIBRARY, LIBRARY_DETAIL, SHELVE_DETAIL, 
		REDEEM, REDEEM_PACKAGE, REDEEM_VALUE, SEARCH
	}
	
	TVSPlayer mVideo = null;
	private MENU_SELECT mCurMenu;	// current menu    	
	
	ViewGroup viewGroups = null;
	SuperRelativeContainerView storeView = null;
	SuperRelativeContainerView webView = null;
	SuperRelativeContainerView libraryView = null;
	SuperRelativeContainerView libraryDetailView = null;
	SuperRelativeContainerView shelveDetailView = null;
	SuperRelativeContainerView purchaseView = null;
	SuperRelativeContainerView redeemView = null;
	SuperRelativeContainerView redeemValueView = null;
	SuperRelativeContainerView redeemPackageView = null;
	SuperRelativeContainerView searchView = null;
	int retryPurchaseCount = 0;
	boolean stopVideoOnPause = true;
	boolean openLibraryOnResume = false;
	View volumeController = null;	
	ArrayList<StreamHistory> playHistory = new ArrayList<StreamHistory>();
	int volumeThumbWidth = 30;
	boolean showVolumeControl = false;
	boolean openVerifyActivity = false;
	
	
	
	public void openStore(String main_shelve) {
		String storeUrl = ShareData.getGeneric().getString("web.store.url");
		if (storeUrl.length() == 0) 
			storeUrl = ShareData.resource().getString("anywhere_home"); 		
		// A non-empty store URL, from the generic settings or else from the anywhere_home
		// resource, opens the external browser. Only when both are empty is the in-app StoreView
		// built.
		if (storeUrl.length()>0) {				
			ShareData.anywhereAnalytic.sendEvent("/store", "open", null, GoogleTracking.VALUE);
			// The video is stopped while the browser is in front.
			stopVideoOnPause = true;
			Utils.openBrowserIntent(storeUrl+"?"+Utils.makeParam("code", main_shelve)	, false);
			// Leaving for the browser also closes an open library, and clears openLibraryOnResume
			// so it is not reopened when the activity comes back.
			if (libraryView.isOpening()) {
				openLibraryOnResume = false;
				libraryView.hide();
				updateViewBySelected(MENU_SELECT.NONE);
			}
		} else {
			if (storeView.isOpening() == false) {
				// Pending purchases are checked for a retry before the in-app store opens.
				checkRetryAll();
				StoreView v =(StoreView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.storeview, null);
				v.InitialView();
				v.setStartShelvesCode(main_shelve);
				storeView.addSubView(v);
				updateViewBySelected(MENU_SELECT.STORE);	
				// The tab toggles: the store is already drawn as selected, and the menu item goes
				// back to NONE if STORE was the current menu.
				if (mCurMenu != MENU_SELECT.STORE)
					UpdateMenuSelect(MENU_SELECT.STORE);
				else
					UpdateMenuSelect(MENU_SELECT.NONE);	
			}	
		}
	}
	
	public void openLibrary(String goto_class) {
		// openLibraryOnResume lets the library be rebuilt even while it already reports as
		// opening.
		if (libraryView.isOpening() == false || openLibraryOnResume) {
			LibraryProgramLineup v =(LibraryProgramLineup)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.library_ondemand, null);
			// An empty goto_class keeps the last saved library world code. A null goto_class
			// throws here.
			if (goto_class.isEmpty() == false) {
				ShareData.getSetting().setLibraryWorldcodeLastTime(goto_class);	
			}
			v.InitialView();
			libraryView.addSubView(v);
			updateViewBySelected(MENU_SELECT.LIBRARY);	
			if (mCurMenu != MENU_SELECT.LIBRARY)
				UpdateMenuSelect(MENU_SELECT.LIBRARY);
			else
				UpdateMenuSelect(MENU_SELECT.NONE);			
		}
	}
	
	public void openRedeem() {
		if (redeemView.isOpening() == false) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RedeemView v;
			if (Utils.isTablet())
				v = (RedeemView)inflater.inflate(R.layout.redeem_view_tablet, null);
			else
				v = (RedeemView)inflater.inflate(R.layout.redeem_view, null);
			v.InitialView();
			redeemView.addSubView(v);
			redeemView.show();
		}	
	}
	
	public void openRedeemValue(int price) {
		if (redeemPackageView.isOpening() == false) {
			// The redeem code is copied into redeemvalue_code before the view is built.
			ShareData.getSetting().redeemvalue_code = ShareData.getSetting().redeem_code;
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
			RedeemValueView v;
			if (Utils.isTablet())
				v = (RedeemValueView)inflater.inflate(R.layout.redeem_value_view_tablet, null);
			else
				v = (RedeemValueView)inflater.inflate(R.layout.redeem_value_view, null);
			// price has to be set before InitialView so the view starts from it. The same price is
			// then sent to requestPackageByValue.
			v.price = price;
			v.InitialView();
			redeemValueView.addSubView(v);
			redeemValueView.show();
			requestPackageByValue(price);
		}	
	}	
	
	public void openRedeemPackage(String package_code) {
		if (redeemPackageView.isOpening() == false) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RedeemPackageView v;
			if (Utils.isTablet())
				v = (RedeemPackageView)inflater.inflate(R.layout.redeem_package_view_tablet, null);
			else
				v = (RedeemPackageView)inflater.inflate(R.layout.redeem_package_view, null);	
			v.InitialView();
			redeemPackageView.addSubView(v);
			redeemPackageView.show();
			// The package info is requested after the view is shown.
			requestPackageInfo(package_code);
		}		
	}	
	
	public void openRedeemResult(String package_code) {	
		JSONWrapper pack = ShareData.getPackage().getPackageInfo(package_code);
		// products is checked first, so a package with both products and programs gets the product
		// popup.
		boolean products = pack.isNull("products") == false;
		boolean programs = pack.isNull("programs") == false;
		// The && short-circuit means getArray is called only when "programs" is not null. An empty
		// array counts as no programs.
		programs = programs && pack.getArray("programs").length() > 0;
		String lang = ShareData.getSetting().getGeneralLanguage();
		String title = ShareData.resource().getString("redeem_result_title", lang);
		String text;
		String ok = "";
		String cancel = "";
		final String redeem_library_class;
		Utils.OnClickPopupItemListener onOk = null;
		Utils.OnClickPopupItemListener onCancel = null;
		DialogInterface.OnDismissListener onDismis = null;
				
		if (products) {			
			text = ShareData.getGeneric().getString("text.redeem.result.product.text", lang); 
			// The first "()" in the text template is replaced by the package name in bold.
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();	
			onCancel = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();									
				}
			};			
			// Closing the product popup refreshes the user info with the current token.
			onDismis = new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());	
				}
			};
		} else if (programs) {
			// Only the first program's class is used as the library target for the OK button.
			redeem_library_class = pack.getArray("programs").getObject(0).getString("class");			
			text = ShareData.getGeneric().getString("text.redeem.result.program.text", lang);
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();	
			ok = " ";
			cancel = " ";
			onOk = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();	
					openLibrary(redeem_library_class);					
				}
			};			
			onCancel = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();	
				}
			};	
			// However the program popup closes, all three redeem panes are hidden.
			onDismis = new DialogInterface.OnDismissListener() {				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (redeemPackageView.isOpening()) redeemPackageView.hide();
					if (redeemValueView.isOpening()) redeemValueView.hide();
					if (redeemView.isOpening()) redeemView.hide();
				}
			};
		} else {			
			// With neither products nor programs, the program text is shown with a single OK
			// button and no dismiss action.
			text = ShareData.getGeneric().getString("text.redeem.result.program.text", lang);
			text = text.replace("()", "<b>"+pack.getString("name",lang)+"</b>").trim();
			ok = ShareData.resource().getString("redeem_products_button_ok", lang);
			onOk = new Utils.OnClickPopupItemListener() {				
				@Override
				public void onClick(Dialog dialog, View view) {
					dialog.dismiss();								
				}
			};	
		}	
		Utils.showPopupWith(R.layout.popup_redeem_result, this, title, text, ok, onOk, cancel, onCancel, onDismis);
	}	
	
	public void openSearch() {
		if (ShareData.getSetting().search_enable) {
			if (searchView.isOpening() == false) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				SearchView v;				
				if (Utils.isTablet())
					v = (SearchView)inflater.inflate(R.layout.search_view_tablet, null);
				else
					v = (SearchView)inflater.inflate(R.layout.search_view, null);
				v.InitialView();
				searchView.addSubView(v);
				searchView.show();
				hideMenu(null);
				
				// The settings are saved only when the search feature is newly recorded.
				if (ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_SEARCH)) {
					ShareData.getAppSetting().save();
				}
			}	
		}
	}		
	
	public void openVerify() {	
		boolean willVerify = ShareData.getUserInfo().isUserNeedRegister();	
		if (willVerify) {
			// The video keeps playing while VerifyActivity is in front. openVerifyActivity records
			// that it was opened.
			stopVideoOnPause = false;
			trackingGoTo("/users/verifysmc");
			openVerifyActivity = true;
			Utils.goNextScreen(VerifyActivity.class, true);
		} else {			
			showVerify();
		}
	}
	
	public void openLibraryDetail(String world, JSONWrapper progInfo, ArrayList<JSONWrapper> progList, boolean capture) {
		if (libraryDetailView.isOpening() == false) {	
			// The screen is captured only when the caller asks for it and the blur setting is on.
			// The capture is taken before the detail view is added.
			capture = capture & ShareData.getSetting().getBlurEffect();
			Utils.captureScreen(viewGroups, capture);			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LibraryProgramDetail v;
			if (Utils.isPhone()) {			
				v = (LibraryProgramDetail)inflater.inflate(R.layout.library_detail, null);
			} else {	
				v = (LibraryProgramDetail)inflater.inflate(R.layout.library_detail_tablet, null);
			}
			v.InitialView();	
			v.UpdateProgramData(world,progInfo, progList);	
			v.UpdateView();
			libraryDetailView.addSubView(v);
			libraryDetailView.show();
		}	
	}		
	
	public void openShelvePackage(String package_code) {
		if (shelveDetailView.isOpening() == false) {	
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ShelvePackageDetail v;
			if (Utils.isPhone()) {			
				v = (ShelvePackageDetail)inflater.inflate(R.layout.shelve_detail, null);
			} else {	
				v = (ShelvePackageDetail)inflater.inflate(R.layout.shelve_detail_tablet, null);
			}	
			v.InitialView();	
			v.currentPackageCode = package_code;
			shelveDetailView.addSubView(v);
			shelveDetailView.show();	
			// The library time is requested after the shelve view is on screen.
			requestLibraryTime();			
		}			
	}	

	public void openPurchasePackage(String package_code, String payment) {
		if (purchaseView.isOpening() == false) {					
			PackagePurchasingView v =(PackagePurchasingView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.package_purchasing, null);
			v.SetPayment(payment);
			v.InitialView();
			purchaseView.addSubView(v);
			purchaseView.show();
			v.SetPayment(payment);
			v.UpdateProgramInfo(ShareData.getPackage().getPackageInfo(package_code));	
			v.gotoPage(5);			
		}		
	}	
	
	public void openBuyCreditCard(String paymentType, final JSONWrapper libraryInfo) {
		String url = AnywhereConnect.getPaymentURL();
		Log.d("openBuyCreditCard", libraryInfo.getBase().toString());
		
		// Nothing opens unless libraryInfo has a "payments" entry for this paymentType.
		if (libraryInfo.getObject("payments") != null && libraryInfo.getObject("payments").getObject(paymentType) != null) {		
			String user_id = ShareData.getUserInfo().getUserId();
			String source = ShareData.getUserInfo().getExternalSystem();
			String package_code = libraryInfo.getString("package_code");
			String name = libraryInfo.getString("name", ShareData.getSetting().getGeneralLanguage());
			String amount = libraryInfo.getObject("payments").getObject(paymentType).getString("amount");
			String unit = libraryInfo.getObject("payments").getObject(paymentType).getString("unit");
			String type = "mobile";
			String redirect_url = ""; 
			String dev = "false";
			final WebViewView v = (WebViewView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.web_view, null);
			v.InitialView(this);	
			v.setVisibility(View.VISIBLE);
			v.setShowControl(false, false);
			v.loadUrl(
					url, 
					  "user_id="+user_id+"&" +
						"source="+source+"&" + 
						"package_code="+package_code+"&" +
						"name="+name+"&" +
						"channel="+paymentType+"&" + 
						"amount="+amount+"&" +
						"unit="+unit+"&" +
						"type="+type+"&" +
						"redirect_url="+redirect_url+"&" +
						"dev="+dev						
			);
			webView.addSubView(v);						
			webView.show();
			v.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor() {						
				@Override			
				public void handleOnProcessHtml(final String html, String url) {																		
					Log.d("onProcessHtml", url);
					// Only the gateway result page is handled. Its text is parsed as JSON, and any
					// status other than 200 is mapped to -1.
					if (url.contains(TVSString.API_PAYMENT_GATEWAY_RESULT)) {	
						Log.d(TVSString.API_PAYMENT_GATEWAY_RESULT, WebViewView.getPainText(html));							
						JSONWrapper json = JSONWrapper.createWithString(WebViewView.getPainText(html));						
						AnywhereConnect.Result wwResult = anywhereConnect().createResult();
						wwResult.description.addText("en", json.getString("description_en"));
						wwResult.description.addText("th", json.getString("description_th"));						
						wwResult.status = json.getLong("status")==200 ? 200 : -1;							
						// The library refresh and the hiding of the web pane are posted to the UI
						// thread, whichever thread delivers the HTML.
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								requestLibraryTime();
								webView.hide();
							}
						});
					}						
				}			
				@Override
				public void handleOnPageFinished(WebView view, String url) {
					// The result page is made invisible once it loads, so its raw text is not
					// shown.
					if (url.contains(TVSString.API_PAYMENT_GATEWAY_RESULT)) {
						view.setVisibility(View.INVISIBLE);	
					}
				}
			});
		}
	}	
	
	/**
	 * A stored AC purchase takes priority. CC transactions are only checked when there is none,
	 * and that path always returns false.
	 */
	public boolean checkRetryAll() {
		boolean didRetry;
		if (checkRetryAC()) {
			didRetry = true;
		} else {
			checkRetryCC(null);
			didRetry = false;
		}
		return didRetry;
	}
	
	public boolean checkRetryAC() {
		boolean didRetry = false;
		// Only the first stored purchase is offered for retry.
		final PurchaseLog.PurchaseData purchase = ShareData.getPurchase().getFirstPurchase();
		if (purchase != null) {
			retryBuyPackageAC(purchase);		
			didRetry = true;
		} 
		return didRetry;
	}	
	
	public boolean checkRetryCC(JSONWrapper json) {
		boolean didRetry = false;
		// With null, this only sends requestTransaction and returns false. A retry happens only
		// when the method is given a json whose "transactions" array is non-empty.
		if (json == null) {
			requestTransaction();
		} else {
			final JSONWrapperArray transactions = json.getArray("transactions");					
			if (transactions != null && transactions.length() > 0) {							
				retryBuyPackageCC(transactions);
				didRetry = true;
			}	
		}
		return didRetry;
	}	
	
	public void retryBuyPackageAC(final PurchaseLog.PurchaseData purchase) {
		String msg = ShareData.resource().getString("label_purchase_retry");
		Utils.showDialog(this, "", msg, 2, 0, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				buyPackageAC(purchase.package_code, purchase.ref_code);
				retryPurchaseCount++;
				Utils.showDialog(PlayerActivity.this, "", "Purchasing...", 0);
			}
		});		
	}	
	
	public void retryBuyPackageCC(final JSONWrapperArray transactions) {
		String msg = ShareData.resource().getString("label_purchase_retry");
		Utils.showDialog(this, "", msg, 2, 0, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {					
				// A single confirmation retries every transaction, and retryPurchaseCount goes up
				// once per transaction.
				for (int i = 0; i < transactions.length(); i++) {
					JSONWrapper json = transactions.getObject(i);
					buyPackageCC(json.getString("package_code"), json.getString("payment_ref"), json.getString("price") , json.getString("payload"));
					retryPurchaseCount++;
				}	
				Utils.showDialog(PlayerActivity.this, "", "Purchasing...", 0);
			}
		});		
	}	
	
	public void hideDialog() {
		Utils.hideDialog();
	}	
	
	public StreamHistory addPlayHistory(String code, String world) {	
		addPlayedProgram();
		StreamHistory h = new StreamHistory(code, world);
		
		// Ad codes are recorded as AD_STREAMING. Other entries keep the mode that StreamHistory
		// gives them.
		if (Utils.isAd(code)) h.streamingMode = StreamHistory.STREAM_TYPE.AD_STREAMING;
		playHistory.add(h);
		return h;
	}
	
	public StreamHistory addPlayHistory(String library_item_id) {	
		addPlayedProgram();
		StreamHistory h = new StreamHistory(library_item_id);
		playHistory.add(h);
		return h;
	}	
	
	public StreamHistory addPlayHistory(String channel, String title_id, String episode_id, long start_time, long end_time) {
		addPlayedProgram();		
		StreamHistory h = new StreamHistory(channel, title_id, episode_id, start_time, end_time);
		playHistory.add(h);	
		return h;
	}	
	
	public StreamHistory getLastPlayHistory() {
		// The most recent entry is last. Returns null when there is no history.
		return playHistory.size() > 0 ? playHistory.get(playHistory.size()-1) : null;
	}
	
	public StreamHistory getPlayHistory(StreamHistory.STREAM_TYPE type) {
		StreamHistory history = null;
		// The list is scanned newest first, so the latest entry of the given type wins.
		for (int i = playHistory.size()-1; i >= 0; i--) {
			if (playHistory.get(i).streamingMode == type) {
				history = playHistory.get(i);
				break;
			}
		}
		return history;
	}	
	
	public boolean hasPlayHistory() {
		return playHistory.size() > 0;
	}	
	
	public StreamHistory getHistory(StreamHistory.STREAM_TYPE type) {
		StreamHistory h = getPlayHistory(type);
		if (h == null) { // history not found
			// With no live entry in the history, the last saved channel and world code are used.
			// Other types fall back to an empty StreamHistory.
			if (type == StreamHistory.STREAM_TYPE.LIVE_STREAMING)
				h = new StreamHistory(ShareData.getSetting().getChannelLastTime(), ShareData.getSetting().getChannelWorldcodeLastTime());
			else
				h = new StreamHistory();			
		}
		return h;
	}	
	
	public void UpdateVolumeSeek(float volume) {
		// The thumb travels the track length minus the thumb width. For example, if getPixel
		// returned its argument, 150-30=120, and a volume of 0.5 gives a bottom margin of 60.
		int scroll = (int)(Utils.getPixel(150)-Utils.getPixel(volumeThumbWidth));
		
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) volumeController.findViewById(R.id.seekVolumeThumb).getLayoutParams();	
    	layout.bottomMargin = (int)(scroll*volume);
		
    	volumeController.requestLayout();		
	}
	 
	public void UpdateVolumeButton(View v) {	
		if (v != null) {
			int resId = 0;
			// Zero or less shows the mute icon. The pressed variants are used while the volume
			// control is shown.
			if (Utils.getVolume() <= 0) 
				resId = showVolumeControl ? R.drawable.btn_vol_0_press : R.drawable.bt_volume0;
			else {
				// A non-zero volume maps to three icons. 0.2 gives 0.6, which is step 0; 0.5 gives
				// 1.5, which is step 1; 0.9 gives 2.7, which is step 2. At 1.0 the value is 3,
				// which is clamped to step 2.
				int step = (int)Math.min(2, 3*Utils.getVolume());
				switch(step) {					
					case 0 : resId = showVolumeControl ? R.drawable.btn_vol_1_press : R.drawable.bt_volume1; break;
					case 1 : resId = showVolumeControl ? R.drawable.btn_vol_2_press : R.drawable.bt_volume2; break;
					case 2 : resId = showVolumeControl ? R.drawable.btn_vol_3_press : R.drawable.bt_volume3; break;
				}
			}
			
			if (resId > 0) {
				v.setBackgroundResource(resId);
			}
		}
	}
	
	public void UpdateTimeSeek(View controller, int progress, int width) {
		
		View thumb = controller.findViewById(R.id.progressTimeThumb);
		// progress is on a 0..1000 scale, and the thumb's width is kept inside the bar. For
		// example, progress 500 with width 400 and a 40-pixel thumb gives left 180.
		int left = (int)((progress/1000f)*(width-thumb.getWidth()));
		// The old margin is read before it is overwritten, so change_left is the distance the
		// thumb moved.
		int old_left = ((RelativeLayout.LayoutParams)thumb.getLayoutParams()).leftMargin;
		int change_left = left - old_left;
		((RelativeLayout.LayoutParams)thumb.getLayoutParams()).leftMargin = left;
		thumb.invalidate();
		thumb.requestLayout();
		
		if (mVideo!=null) {
			UpdateSeekBubble(thumb, change_left, progress/1000.0f, mVideo.getDuration());
		}
	}	
}
