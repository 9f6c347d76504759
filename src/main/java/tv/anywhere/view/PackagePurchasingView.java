/*
 * Runs a purchase overlay for one package: six popup pages (in-app purchase, access-code entry,
 * their two success screens, a guide and an agreement) are inflated once into a container and
 * shown one at a time. gotoPage makes a page current, animates it in and fills its text from
 * libraryInfo, while pageOut animates the current page away and moves its index into mLastPage.
 * The hosting PlayerActivity supplies the package JSON through UpdateProgramInfo and the payment
 * type through SetPayment, and reports the purchase outcome to OnComplete, which uses mLastPage to
 * choose a success page or to return after an error dialog. InitialView must run before any page
 * is shown, and again after hide, because clearView drops every page once the fade-out ends.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class PackagePurchasingView extends SuperRelativeLayout{

	/**
	 * Page indices; each one is also the slot in views and the position of its layout in the array
	 * built by InitialView.
	 */
	public final static int BUY_IAP = 0;
	public final static int BUY_IAP_SUCCESS = 1;
	public final static int BUY_AC = 2;
	public final static int BUY_AC_SUCCESS = 3;	
	public final static int PURCHASE_GUIDE = 4;
	public final static int PURCHASE_AGREEMENT = 5;	
	public String currentPackageCode = "";

	
	/**
	 * Container found in InitialView that holds every inflated page.
	 */
	ViewGroup viewGroup;
	/**
	 * Package JSON set by UpdateProgramInfo; UpdateView fills nothing while it is null.
	 */
	JSONWrapper libraryInfo = null;
	JSONWrapper resultJSON = null;
	/**
	 * Index of the page on screen, or -1 when none is; pageOut always resets it to -1.
	 */
	int mCurrPage = -1;
	/**
	 * Page that was current at the last pageOut call; OnComplete reads it to decide where to go
	 * after a result.
	 */
	int mLastPage = -1;
	/**
	 * Set by SetPayment; OnNext matches it case-insensitively against "iap", "ac" and
	 * paymentField, and UpdateView uses it as the key into the package's payments object.
	 */
	String paymentType = "";
	/**
	 * Payment type that OnNext routes to the credit-card purchase through openBuyCreditCard.
	 */
	String paymentField = "CC";
	/**
	 * One slot per page constant; filled by InitialView and emptied by clearView.
	 */
	RelativeLayout views[] = new RelativeLayout[] { null, null, null, null, null, null };	
	
	public PackagePurchasingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public PackagePurchasingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PackagePurchasingView(Context context) {
		super(context);
	}	
	
	public void InitialView() {
		
		System.gc();
		this.viewGroup = (ViewGroup) findViewById(R.id.pruchaseViewGroup);		
		
		// The order here must match the page constants, since index i is used both as the views
		// slot and as the page index handed to initialPage.
		int array[] = new int[]{ 
				R.layout.popup_buy_iap,
				R.layout.popup_buy_iap_success,
				R.layout.popup_buy_ac,
				R.layout.popup_buy_ac_success,
				R.layout.popup_buy_purchase_guide,
				R.layout.popup_buy_agreement
		};
		
		for(int i=0;i<array.length;i++){			
			// Inflated without a parent, so each page is attached explicitly on the following
			// lines.
			views[i] = (RelativeLayout)inflate(getContext(), array[i], null);
			initialPage(views[i], i);
			viewGroup.addView(views[i]);
			// Every page starts hidden; only pageIn reveals one.
			views[i].setVisibility(GONE);		
		}
		
		
		// The empty listener consumes taps on the loading overlay so they do not reach the outer
		// listener that calls OnBack.
		this.findViewById(R.id.lineupLoading).setOnClickListener(new OnClickListener() { public void onClick(View v) { } });		
		// A tap that no page consumes acts as the back action.
		this.setOnClickListener(new OnClickListener() { public void onClick(View v) {	OnBack(); } });


	}
	
	@Override
	public void show(){		
		// A zero-length fade removes at once any loading overlay left over from an earlier
		// purchase.
		hideLoading(0);
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.3f, null);
		super.show();
	}	

	
	@Override
	public void hide(){		
		// Uses whatever page is current; the page fields are reset just below anyway.
		pageOut(mCurrPage);		
		// clearView runs only when the fade-out ends, so the pages stay attached while the overlay
		// is still animating.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE ,0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent(){

			@Override
			public void onFinish(View v) {
				clearView();
				
				postHide();				
			}
			
		});
		// The next session starts with no current or last page and no payment type until
		// SetPayment is called again.
		mLastPage = -1;
		mCurrPage = -1;
		paymentType = "";
		// The context is cast to PlayerActivity here and in OnNext, so this view must live inside
		// that activity.
		Utils.hideSoftKeyboard((PlayerActivity)getContext());
		super.hide();
	}
	
	/**
	 * Detaches all pages and drops their references, so views holds only nulls until InitialView
	 * runs again.
	 */
	public void clearView() {
		mCurrPage = -1;
		libraryInfo = null;
		resultJSON = null;
		viewGroup.removeAllViews();		
		for(int i=0;i<views.length;i++)
			views[i] = null;
		System.gc();
	}
	
	public void showLoading(){
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1.0f, null);
		Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle), ShareData.getFontBold(), 24, 24);
		((TextView)findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle)).setText(ShareData.resource().getString("dialog_loading_title"));	
	}
	
	public void hideLoading(float duration){
		// Made visible first so the fade-out starts from a shown overlay, even when it was already
		// hidden.
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, duration, null);
	}
	
	public void ShowGuide() {		
		
		// The stored setting is read but the guide is always shown
		ShareData.getSetting().isShowPurchaseGuide();
		boolean mShowGuide = true;
		
		if(mShowGuide) {
			// Clears and persists the stored guide flag before the guide page is shown.
			ShareData.getSetting().setShowPurchaseGuide(false);
			ShareData.getSetting().save();
		}

		if(mShowGuide) {
			
			// The current page is animated out before the guide replaces it, because gotoPage does
			// not remove the previous page.
			pageOut(mCurrPage);
			gotoPage(PURCHASE_GUIDE);			
		}
		else {
			pageOut(mCurrPage);
			hide();
		}
	}
	
	public void OnBack() {

		// Ignored while the overlay is not open, so a stray tap during the closing fade does
		// nothing.
		if(isOpening() == false) return;
		
		// On a success page, back leads to the guide instead of closing, just as OnNext does.
		if(mCurrPage == BUY_AC_SUCCESS || mCurrPage == BUY_IAP_SUCCESS)	
			ShowGuide();
		else {
			pageOut(mCurrPage);
			hide();
		}		
	}

	public void OnNext() {
		
		if(mCurrPage == BUY_AC) {
			// The code is read before pageOut, because pageOut sets mCurrPage to -1 and views[-1]
			// would then fail.
			String mCode = ((EditText)views[mCurrPage].findViewById(R.id.editBuyInput)).getText().toString();
			// pageOut stores BUY_AC in mLastPage, which OnComplete later uses to choose
			// BUY_AC_SUCCESS.
			pageOut(mCurrPage);			
			showLoading();			
			((PlayerActivity)getContext()).buyPackageAC(libraryInfo.getString("package_code"), mCode);
		}
		else if(mCurrPage == BUY_IAP){
			// nothing to do on the in-app purchase page
			
		} else if(mCurrPage == BUY_AC_SUCCESS || mCurrPage == BUY_IAP_SUCCESS) {					
			ShowGuide();
		} else if(mCurrPage == PURCHASE_GUIDE) {
			pageOut(mCurrPage);			
			hide();			
		} else if(mCurrPage == PURCHASE_AGREEMENT) {
			pageOut(mCurrPage);	
			// For example, SetPayment("IAP") leads to the in-app page, "ac" to the code page, "cc"
			// matches paymentField "CC" and starts a card purchase, and any other value closes the
			// overlay.
			if(paymentType.equalsIgnoreCase("iap")) 
				gotoPage(BUY_IAP);						
			else if(paymentType.equalsIgnoreCase("ac")) 
				gotoPage(BUY_AC);						
			else if(paymentType.equalsIgnoreCase(paymentField)) {				
				// The loading overlay stays up until OnComplete fades it out.
				showLoading();
				((PlayerActivity)getContext()).openBuyCreditCard(paymentField, libraryInfo);
			} else 
				hide();
		} 
	}
	
	public void OnComplete(JSONWrapper json, AnywhereConnect.Result result) {
		
		resultJSON = json;
		
		// A purchase counts as successful only when the result status is 200.
		boolean isSuccess = (result.status == 200 || result == null) ? true : false;
		// Localized in the app's general language; it is shown only in the failure dialog.
		String des = result.description.getText(ShareData.getSetting().getGeneralLanguage());
		
		if(isSuccess) {						
			hideLoading(1.0f);			
			// mLastPage is the page left when the purchase began: a card purchase leaves
			// PURCHASE_AGREEMENT (5) there, so it also ends on BUY_IAP_SUCCESS, while BUY_AC (2)
			// leads to BUY_AC_SUCCESS and any other value shows no page.
			if(mLastPage == BUY_IAP || mLastPage == PURCHASE_AGREEMENT) 
				gotoPage(BUY_IAP_SUCCESS);
			else if(mLastPage == BUY_AC)  								
				gotoPage(BUY_AC_SUCCESS);				
			
		} else {			
			// After the error dialog closes, a purchase begun from the agreement page closes the
			// overlay, any other page is shown again under a fading loading overlay, and with no
			// last page (-1) the overlay closes.
			Utils.showDialog((Activity)getContext(), getContext().getString(R.string.app_name), des, 1).setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(mLastPage >= 0) { 
						//back to last page...
						if(mLastPage == PURCHASE_AGREEMENT) {
							hide();								
						}  else {
							gotoPage(mLastPage);
							hideLoading(0.5f);
						}
					}
					else hide();
				}
			});
			

		}
	}
	
	/**
	 * Negative indices do nothing; the access-code and guide pages are made visible first and
	 * animate their inner parts, and every other page animates as a whole.
	 */
	public void pageIn(int pageIndex){
		
		if(pageIndex >= 0) {
			if(pageIndex == BUY_AC) {
				views[pageIndex].setVisibility(View.VISIBLE);
				// The container slides in from the top while the info image rises from the bottom
				// with a longer duration.
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.popupContainer), R.anim.push_top_in, View.VISIBLE, 0.5f, null);
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.imageInfo), R.anim.push_bottom_in, View.VISIBLE, 0.8f, null);
			} else if(pageIndex == PURCHASE_GUIDE) {
				views[pageIndex].setVisibility(View.VISIBLE);				
				Utils.loadAnimation(views[pageIndex], R.anim.fade_in, View.VISIBLE, 0.5f, null);
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.popupContainer), R.anim.push_bottom_in, View.VISIBLE, 0.5f, null);
			} else 
				Utils.loadAnimation(views[pageIndex], R.anim.push_top_in, View.VISIBLE, 0.5f, null);
		}
	}
	
	/**
	 * Animates the given page out, but the bookkeeping below always uses mCurrPage, not the
	 * argument.
	 */
	public void pageOut(int pageIndex){
		
		if(pageIndex >= 0){
			
			if(pageIndex == BUY_AC) {	
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.popupContainer), R.anim.push_top_out, View.GONE, 0.5f, null);
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.imageInfo), R.anim.push_bottom_out, View.GONE, 0.3f, null);				
			} else if(pageIndex == PURCHASE_GUIDE) {		
				Utils.loadAnimation(views[pageIndex], R.anim.fade_out, View.GONE, 0.5f, null);
				Utils.loadAnimation(views[pageIndex].findViewById(R.id.popupContainer), R.anim.push_bottom_out, View.GONE, 0.5f, null);				
			} else
				Utils.loadAnimation(views[pageIndex], R.anim.push_top_out, View.GONE, 0.5f, null);
		}
		// For example, on the access-code page one call leaves mLastPage 2 and mCurrPage -1, and a
		// second call in a row makes mLastPage -1.
		mLastPage = mCurrPage;
		mCurrPage = -1;		
	}
	
	/**
	 * Must be set before the agreement page's OnNext and before UpdateView fills BUY_IAP or
	 * BUY_AC, which look up prices under this key.
	 */
	public void SetPayment(String mPayment) {
		paymentType = mPayment;
	}
	
	public void gotoPage(int page){		

		if(mCurrPage >= 0){			
		}
		// Set before pageIn and UpdateView, because the access-code OK listener reads
		// views[mCurrPage].
		mCurrPage = page;
        // Any dialog still open is dismissed before the new page appears.
        Utils.hideDialog();
		pageIn(page);
		// Text is refilled each time a page is shown, so the code inputs start empty every time.
		UpdateView(page);
	}	
	
	/**
	 * Sets fonts and click handlers once per inflated page, chosen by its page index.
	 */
	public void initialPage(View view, int pageIndex) {
		switch (pageIndex) {
		//BUY_IAP
		case BUY_IAP:
			Utils.setFont(view.findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 26);
			Utils.setFont(view.findViewById(R.id.textDesc), ShareData.getFontMedium(), 20, 22);
			Utils.setFont(view.findViewById(R.id.textDesc2), ShareData.getFontMedium(), 18, 20);
			Utils.setFont(view.findViewById(R.id.editBuyInput), ShareData.getFontMedium(), 20, 22);
			Utils.setFont(view.findViewById(R.id.buttonCancel), ShareData.getFontMedium(), 24, 30);
			Utils.setFont(view.findViewById(R.id.buttonOk), ShareData.getFontMedium(), 24, 30);

			// The empty listener consumes taps inside the popup so they do not fall through to the
			// outer back action.
			view.findViewById(R.id.popupContainer).setOnClickListener(new OnClickListener() { public void onClick(View v) {} });			
			view.findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener() { public void onClick(View v) {	OnBack();} });			
			view.findViewById(R.id.buttonOk).setOnClickListener(new OnClickListener() { public void onClick(View v) {OnNext(); } });			
			break;
		//BUY_IAP_SUCCESS
		case BUY_IAP_SUCCESS:
		// Both success layouts use the same ids, so they share this setup.
		case BUY_AC_SUCCESS:
			Utils.setFont(view.findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 30);
			Utils.setFont(view.findViewById(R.id.textDesc), ShareData.getFontMedium(), 22, 28);
			Utils.setFont(view.findViewById(R.id.textDesc2), ShareData.getFontLight(), 20, 26);	
			Utils.setFont(view.findViewById(R.id.buttonOk), ShareData.getFontMedium(), 24, 30);

			view.findViewById(R.id.popupContainer).setOnClickListener(new OnClickListener() { public void onClick(View v) {} });		
			view.findViewById(R.id.buttonOk).setOnClickListener(new OnClickListener() { public void onClick(View v) {OnNext(); } });
			break;
		//BUY_AC	
		case BUY_AC:
			Utils.setFont(view.findViewById(R.id.textDesc), ShareData.getFontMedium(), 20, 22);
			Utils.setFont(view.findViewById(R.id.textDesc2), ShareData.getFontMedium(), 18, 20);
			Utils.setFont(view.findViewById(R.id.editBuyInput), ShareData.getFontMedium(), 20, 22);
			Utils.setFont(view.findViewById(R.id.buttonCancel), ShareData.getFontMedium(), 24, 30);
			Utils.setFont(view.findViewById(R.id.buttonOk), ShareData.getFontMedium(), 24, 30);			

			view.findViewById(R.id.popupContainer).setOnClickListener(new OnClickListener() { public void onClick(View v) {} });
			view.findViewById(R.id.imageInfo).setOnClickListener(new OnClickListener() { public void onClick(View v) {	 } });
			view.findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener() { public void onClick(View v) {	OnBack(); } });			
			view.findViewById(R.id.buttonOk).setOnClickListener(new OnClickListener() { public void onClick(View v) {
					// Relies on the access-code page being current, which gotoPage ensures before
					// the page can be tapped.
					EditText mInput = ((EditText)views[mCurrPage].findViewById(R.id.editBuyInput));
					String mCode = mInput.getText().toString();
					// A code already marked as used keeps the user on this page behind a dialog;
					// any other code is submitted by OnNext.
					if(ShareData.getPurchase().isUsedCode(mCode)) {
						Utils.showDialog((Activity)getContext(), "", "Access Code has been use.", 1);
					}
					else OnNext();
				}
			});
			break;
		case PURCHASE_GUIDE:
			// A tap anywhere on the guide page runs OnNext, which closes the overlay.
			view.setOnClickListener(new OnClickListener() { public void onClick(View v) {OnNext();} });
			view.findViewById(R.id.buttonOpenOD).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The overlay is closed before the activity opens its library.
					hide();
					((PlayerActivity)getContext()).openLibrary("");
				}
			});
			break;
		case PURCHASE_AGREEMENT:
			Utils.setFont(view.findViewById(R.id.editTextAgreement), ShareData.getFontLight(), 22, 24);
			Utils.setFont(view.findViewById(R.id.textTitleAgreement), ShareData.getFontBold(), 26, 28);
			Utils.setFont(view.findViewById(R.id.buttonCancel), ShareData.getFontMedium(), 24, 30);
			Utils.setFont(view.findViewById(R.id.buttonOk), ShareData.getFontMedium(), 24, 30);
			
			view.findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener() { public void onClick(View v) {	OnBack();	} });			
			view.findViewById(R.id.buttonOk).setOnClickListener(new OnClickListener() { public void onClick(View v) {	OnNext();	} });		
			break;

		default:
		}
	}	
	

	/**
	 * Fills the given page from libraryInfo; if the payments object or its entry for paymentType
	 * is missing, it returns early and the page keeps its earlier text.
	 */
	public void UpdateView(int page){		
		RelativeLayout view = views[page];

		if(libraryInfo != null) {
			if(page == BUY_IAP) {						

				JSONWrapper paymentr = libraryInfo.getObject("payments");
				if(paymentr == null) return;
				JSONWrapper paremp = paymentr.getObject(paymentType);
				if(paremp == null) return;				
				
				// The amount, a space, then the sign Utils.GetCurrencySign returns for the unit.
				String package_price = paremp.getString("amount") + " " + Utils.GetCurrencySign(paremp.getString("unit"));
				String programName = libraryInfo.getString("name", ShareData.getSetting().getGeneralLanguage());  
				String textTitleStr = ShareData.resource().getString("label_purchase_iap");
				// The "%@" placeholder in the resource string is replaced by the package name in
				// the general language.
				String packageName = ShareData.resource().getString("label_purchase_title_iap").replace("%@", programName);
				String textDesc2Str = ShareData.resource().getString("label_purchase_price") + " " + package_price;	
			
				((TextView)view.findViewById(R.id.textTitle)).setText(textTitleStr);
				((TextView)view.findViewById(R.id.textDesc)).setText(packageName);
				((TextView)view.findViewById(R.id.textDesc2)).setText(textDesc2Str);
				((EditText)view.findViewById(R.id.editBuyInput)).setText("");
				((EditText)view.findViewById(R.id.editBuyInput)).setHint(ShareData.resource().getString("hint_purchase_input_iap"));				
				((Button)view.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_ok"));	
				((Button)view.findViewById(R.id.buttonCancel)).setText(ShareData.resource().getString("button_purchase_cancel"));	
				
			} else if(page == BUY_AC) {				
				
				JSONWrapper paymentr = libraryInfo.getObject("payments");
				if(paymentr == null) return;
				JSONWrapper paremp = paymentr.getObject(paymentType);
				if(paremp == null) return;				
				
				String package_price = paremp.getString("amount") + " " + Utils.GetCurrencySign(paremp.getString("unit"));
				String textDesc2Str = ShareData.resource().getString("label_purchase_price") + " " + package_price;	
				String packageName = ShareData.resource().getString("label_purchase_title_ac");
				String programName = Utils.GetLibraryName(libraryInfo);
				String ImageUrl = Utils.GetLibraryImageUrl(libraryInfo,false, false,true);
								
				((TextView)view.findViewById(R.id.textDesc)).setText(packageName.replace("%@", programName));
				((TextView)view.findViewById(R.id.textDesc2)).setText(textDesc2Str);
				// Focus goes to the input so the code can be typed at once.
				view.findViewById(R.id.editBuyInput).requestFocus();
				((EditText)view.findViewById(R.id.editBuyInput)).setText("");
				((EditText)view.findViewById(R.id.editBuyInput)).setHint(ShareData.resource().getString("hint_purchase_input_ac"));				
				((Button)view.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_ok"));	
				((Button)view.findViewById(R.id.buttonCancel)).setText(ShareData.resource().getString("button_purchase_cancel"));	

				ShareData.LoadImage(ImageUrl, view.findViewById(R.id.imageThumb));

				
			} else if(page == BUY_IAP_SUCCESS) {
				
				// Expiry comes from the first program's tv_license; a missing first program or
				// license returns early.
				JSONWrapperArray mFiles = libraryInfo.getArray("programs");
				JSONWrapper mFile = mFiles.getObject(0);
				
				if(mFile == null) return;
				if(mFile.getObject("tv_license") == null) return;
				
				// The cutoff timestamp is formatted three times: "dd" gives a two-digit day, "M" a
				// month number without padding that picks a resource key such as
				// "month_short_name_3", and the "yyyy" year passes through Utils.convertYear
				// before the three parts are joined with spaces.
				long cutoffTime = mFile.getObject("tv_license").getLong("cutoff");
				String mDay = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "dd");
				String mMonth = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "M");
				String mYear = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "yyyy");
				String expired = mDay+" "+ShareData.resource().getString("month_short_name_"+mMonth) + " "+Utils.convertYear(Integer.parseInt(mYear));

				String programName = libraryInfo.getString("name", ShareData.getSetting().getGeneralLanguage());  
				String textTitleStr = ShareData.resource().getString("label_purchase_thanks");
				String packageName = ShareData.resource().getString("label_purchase_result_title").replace("%@", programName);
				String textDesc2Str = ShareData.resource().getString("label_purchase_expire") + " " + expired;				
				
				((TextView)view.findViewById(R.id.textTitle)).setText(textTitleStr);
				((TextView)view.findViewById(R.id.textDesc)).setText(packageName);
				((TextView)view.findViewById(R.id.textDesc2)).setText(textDesc2Str);			
				((Button)view.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_start"));	

			}
			else if(page == BUY_AC_SUCCESS) {
				
				// Builds the same expiry and title text as the in-app success page.
				JSONWrapperArray mFiles = libraryInfo.getArray("programs");
				JSONWrapper mFile = mFiles.getObject(0);
				if(mFile == null) return;
				if(mFile.getObject("tv_license") == null) return;
				
				long cutoffTime = mFile.getObject("tv_license").getLong("cutoff");
				String mDay = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "dd");
				String mMonth = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "M");
				String mYear = Utils.unixTimeStampToStringWithFormat(String.valueOf(cutoffTime), "yyyy");
				String expired = mDay+" "+ShareData.resource().getString("month_short_name_"+mMonth) + " "+Utils.convertYear(Integer.parseInt(mYear));
				

				String programName = libraryInfo.getString("name", ShareData.getSetting().getGeneralLanguage());  
				String textTitleStr = ShareData.resource().getString("label_purchase_thanks");
				String packageName = ShareData.resource().getString("label_purchase_result_title").replace("%@", programName);
				String textDesc2Str = ShareData.resource().getString("label_purchase_expire") + " " + expired;		
				
				((TextView)view.findViewById(R.id.textTitle)).setText(textTitleStr);
				((TextView)view.findViewById(R.id.textDesc)).setText(packageName);
				((TextView)view.findViewById(R.id.textDesc2)).setText(textDesc2Str);			
				((Button)view.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_start"));
				
			} else if(page == PURCHASE_GUIDE) {				
				// The guide page only shows the package image; its text comes from the layout.
				String ImageUrl = Utils.GetLibraryImageUrl(libraryInfo,false, false,true);			
				ShareData.LoadImage(ImageUrl, view.findViewById(R.id.imageThumb));			

			} else if(page == PURCHASE_AGREEMENT) {				
				String agreementTxt = ShareData.getGeneric().getAgreement(ShareData.getSetting().getGeneralLanguage());
				((TextView)view.findViewById(R.id.editTextAgreement)).setText(agreementTxt);
				// Scrolled back to the top so an agreement shown again starts at its beginning.
				view.findViewById(R.id.scrollTextAgreement).scrollTo(0, 0);
				((TextView)view.findViewById(R.id.textTitleAgreement)).setText(ShareData.resource().getString("label_purchase_agreement"));
				((Button)view.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_agree"));	
				((Button)view.findViewById(R.id.buttonCancel)).setText(ShareData.resource().getString("button_purchase_cancel"));	

			}			
			
			
		}
	}

	/**
	 * Stores the reference; it must be set before gotoPage for the pages to get content.
	 */
	public void UpdateProgramInfo(JSONWrapper json) {		
		libraryInfo = json;
	}
}
