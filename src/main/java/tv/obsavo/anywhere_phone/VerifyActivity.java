/*
 * Runs the smart-card verification flow as a set of page views inside one activity. The entry page
 * takes a card number or an ID number, plus an optional phone number, and the replies lead to a
 * detail, fail, subscription-list or finish page. gotoPage moves between pages: it hides the old
 * page, rebuilds the new one with initialPage and fills it with UpdateView. Requests started from
 * the pages are not sent at once: the caller sets one of the will* flags and calls pageOut, and
 * the exit animation sends the request when it ends. onAnywhereComplete routes each reply by its
 * url tag to the next page, while back and close keys go through checkBack, which steps between
 * pages or plays the exit animation and finishes.
 */
package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.Session;

import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserInfo;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;

/**
 * Receives every network reply through onAnywhereComplete as the AnywhereHandleEvent of its
 * anywhereConnect(). Page state lives in the fields below and is shared by the view listeners, the
 * reply handler and the key handling.
 */
public class VerifyActivity extends AnywhereFragmentActivity 
implements AnywhereConnect.AnywhereHandleEvent  {

    /*
     * View
     */
    final public static int      VIEW_SMC         = 2;
    /**
     * Page IDs double as indexes into mViewLogin and into the resource table in onCreate, so each
     * value must stay within 0..6 and match the layout at that index.
     */
    final public static int      VIEW_SMCDETAIL   = 4;
    final public static int      VIEW_SMCFINISH   = 5;
    final public static int      VIEW_SMCFAIL     = 3;
    final public static int      VIEW_SMCLIST     = 6;

    /**
     * Index of the page now shown, or -1 until the first gotoPage. pageIn and onResume skip their
     * work while it is negative, and pageOut skips its animation.
     */
    int                      mCurrPage       = -1;
    /**
     * Set when the help page is opened, so onResume can resend the page view once the user comes
     * back.
     */
    boolean                 open_ww         = false;
    ViewGroup                mViewGroups     = null;
    /**
     * One slot per page ID. onCreate fills only slots 2 to 6, so slots 0 and 1 stay null and must
     * never reach gotoPage or pageIn.
     */
    RelativeLayout[]         mViewLogin      = {null, null, null, null, null,null,null};

    /**
     * Pending-request flags. A caller sets one and calls pageOut, and the end of the animation
     * sends the matching request and clears the flag. Only the first set flag, in pageOut's order,
     * is acted on per animation.
     */
    boolean                 willVerifySMC       = false;
    boolean                 willVerifyIDCard       = false;
    boolean                    willConfirmSMC       = false;
    boolean                 willConfirmSMCWithSubscribeNumber       = false;
    boolean                    mWillFadeoutOnPause = false;
    boolean                    willRequestInfo       = false;
    /**
     * Position of the highlighted list row, or -1 for none. confirmSMCList accepts only values
     * inside the working subscribes array.
     */
    int                     mCurrSMCItem     = -1; 
    
    /**
     * Row view that carries the selection frame, kept so the frame can be hidden when another row
     * is chosen.
     */
    View                    mCurrViewSMCItem = null;
    
    /**
     * Subscription being confirmed. It is set from the verify_smc reply body or from a list row,
     * then read by the detail, fail and finish pages and by the link request in pageOut.
     */
    JSONWrapper                mJsonSMC        = null;
    /**
     * verify_idcard reply. While it is non-null, back from the detail page returns to the list
     * instead of the entry page.
     */
    JSONWrapper                mJsonSMCList    = null;
    JSONWrapper                mJsonBuyPackage = null;
    
    /**
     * Inputs captured when verification starts, then reused by the verify and link requests sent
     * after the page animation.
     */
    String                     mSmc             = null;
    String                     mPhoneNo         = null;
    String                     mCarrier         = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify);
        // Enter transition for this activity. onPause swaps in a fade-out only when startWithSMC
        // asked for it.
        overridePendingTransition(R.anim.fade_in, R.anim.zoom_exit_revert);
        mViewGroups = (ViewGroup) findViewById(R.id.loginViewGroup);
        LayoutInflater inflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        
        // Pages to build. Each entry indexes resource by page ID: for example VIEW_SMCFAIL (3) and
        // VIEW_SMCDETAIL (4) both pick login_smcdetail, and indexes 0 and 1 of resource are never
        // read.
        int[] useView           = { VIEW_SMC, VIEW_SMCDETAIL, VIEW_SMCFINISH, VIEW_SMCFAIL, VIEW_SMCLIST  };
        int[] resource        = { R.layout.login_main, R.layout.login_trueid, R.layout.login_smc, R.layout.login_smcdetail, R.layout.login_smcdetail, R.layout.login_smcfinish, R.layout.login_smclist };
        
        for (int page : useView) {
            // Every page is inflated once and kept hidden in the group; gotoPage only toggles and
            // re-initialises them.
            mViewLogin[page] = (RelativeLayout) inflator.inflate(resource[page], null);
            mViewLogin[page].setVisibility(View.GONE);
            mViewGroups.addView(mViewLogin[page]);
        }
        
        // hideLoading forces the overlay visible and then fades it to GONE, so the loading layer
        // ends up hidden at start.
        hideLoading();
        
        // Without cached user info, the page flow starts only after the request_userinfo and
        // request_authorizedlist replies reach checkUserInfo; otherwise it starts at once.
        if (ShareData.getUserInfo() == null) {
            anywhereConnect().requestUserInfo( ShareData.getSetting().getAnywhereToken() );
        }
        else {
            checkUserInfo();
        }
        
        
        findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                ShareData.anywhereAnalytic.sendView("/help/smartcard");
                // onResume reads this flag to resend the tracking view after the web view closes.
                open_ww = true;
                Bundle bd = new Bundle();
                bd.putString("url", ShareData.getGeneric().getLoginHelpURL());
                Utils.openWebViewActivity(bd, true);
            }
        });
        
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // Routed through onKeyDown with a null event. A null event counts as not coming
                // from the soft keyboard, so checkBack handles it like the hardware back key.
                VerifyActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                // The close button maps to KEYCODE_BUTTON_START. On the finish page it continues
                // with startUsing; on any other page checkBack plays the exit animation and
                // finishes.
                VerifyActivity.this.onKeyDown(KeyEvent.KEYCODE_BUTTON_START, null);
            }
        });

        Utils.loadAnimation(findViewById(R.id.buttonBack), R.anim.push_top_in, View.VISIBLE, 1.3f, null);
        Utils.loadAnimation(findViewById(R.id.buttonClose), R.anim.push_top_in, View.VISIBLE, 1.3f, null);
        
        Utils.loadAnimation(findViewById(R.id.btnHelp), R.anim.push_bottom_in, View.VISIBLE, 1.3f, null);
        
        ShareData.verifyComplete = false;
        ShareData.verifyBack = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        // Runs only after a return from the help web view while a page is shown. open_ww is
        // cleared so that later resumes do not resend.
        if (mCurrPage != -1 && open_ww) {
            open_ww = false;
            UpdateViewTracking(mCurrPage);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // One-shot: the fade-out replaces the default exit transition only for the pause that
        // startWithSMC causes.
        if (mWillFadeoutOnPause) {
            mWillFadeoutOnPause = false;
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }
        
        super.onPause();
    }
    
    /**
     * Requires the ShareData user info to be set. A user who needs no registration is marked
     * verified and the activity closes through startWithSMC; otherwise the entry page is shown and
     * tracked.
     */
    public void checkUserInfo()
    {
        boolean needRegister = ShareData.getUserInfo().isUserNeedRegister();

        if (needRegister == false) {
             ShareData.verifyComplete = true;
             startWithSMC();
        }
        else {
            gotoPage(VIEW_SMC);
            UpdateViewTracking(mCurrPage);
        }
    }
    
    public void pageOut(int someting) {
        // The outgoing page animates to GONE, and the pending request is sent only when that
        // animation ends, so its reply cannot switch pages while the old one is still leaving. The
        // branches exclude each other: if two flags were set, one is cleared and sent, and the
        // other waits for the next pageOut.
        if (someting >= 0)
            Utils.loadAnimation(mViewLogin[someting], R.anim.push_top_out, View.GONE, 0.4f,  new AnywhereAnimationListener.AnywhereAnimationEvent() {
                @Override
                public void onFinish(View v) {
                    if (willVerifySMC) {
                        willVerifySMC = false;  
                        anywhereConnect().verifySMC(mSmc, mPhoneNo, mCarrier);
                    }
                    else if (willVerifyIDCard) {
                        willVerifyIDCard = false;  
                        anywhereConnect().verifyIDCard(mSmc);
                    }
                    else if (willConfirmSMC) {
                        willConfirmSMC = false;  
                        anywhereConnect().linkWithSMCNumber( mJsonSMC.getString("package"), mSmc, mPhoneNo, mCarrier );
                    }
                    else if (willConfirmSMCWithSubscribeNumber) {
                        willConfirmSMCWithSubscribeNumber = false;  
                        // Uses the package and subscriber number of mJsonSMC, so mJsonSMC must be
                        // filled before the detail page is confirmed.
                        anywhereConnect().linkWithSubscriberNumber( mJsonSMC.getString("package"), mJsonSMC.getString("subscriber_number") );
                    }
                    else if (willRequestInfo) {
                        willRequestInfo = false;
                        // Reloading user info restarts the chain request_userinfo,
                        // request_authorizedlist, checkUserInfo, and that chain closes the
                        // activity once registration is no longer needed.
                        anywhereConnect().requestUserInfo( ShareData.getSetting().getAnywhereToken() );
                    }
                }
            });
        // Selection is cleared on every pageOut, even for a negative page, so a list row never
        // stays selected across page changes.
        mCurrSMCItem = -1;
        mCurrViewSMCItem = null;
    }
    
    public void pageIn(int someting) {
        // Negative pages are ignored. Used by gotoPage, and also to bring back the current page
        // after a failed request, because pageOut left that page GONE.
        if (someting >= 0)
            Utils.loadAnimation(mViewLogin[someting], R.anim.push_top_in, View.VISIBLE, 0.8f, null);
    }
    
    public void gotoPage(int someting) {
        // The previous page is hidden at once; only pageOut animates a page away.
        if (mCurrPage >=0) {
            mViewLogin[mCurrPage].setVisibility(View.GONE);    
        }
        mCurrPage = someting;

        // Closes any dialog still on screen before the new page appears.
        Utils.hideDialog();

        // Listeners, fonts and texts are set again on every visit, so each page starts from its
        // initial state; UpdateView then fills the page from the current data.
        initialPage(mViewLogin[mCurrPage], mCurrPage);
        pageIn(someting);
        UpdateView(someting);
    }

    @Override
    public void onAnywhereComplete(AnywhereConnect.Result result) {
        
        // Replies are routed by urlTag, compared without regard to case.
        if (result.urlTag.equalsIgnoreCase("request_userinfo")) {
            if (result.status == 200) {
                // Stores the new user info, then asks for the authorized list. That reply, not
                // this one, moves the flow on through checkUserInfo.
                ShareData.setUserInfo( new UserInfo(JSONWrapper.createWithString(result.handle.getResult())) );
                anywhereConnect().requestTrueIdPromotion();
                anywhereConnect().requestAuthorizedList( ShareData.getSetting().getAnywhereToken() );
            }
            else {
                Dialog dlg = Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
                // For status_code 1413, closing the dialog signs the user out and goes to
                // GetStartActivity. Other failures only show the message.
                if (result.status_code == 1413) {
                    dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Utils.signOutUser();
                            Utils.goNextScreen(GetStartActivity.class, false);
                        }
                    });
                }
            }
        }
        
        else
        if (result.urlTag.equalsIgnoreCase("request_authorizedlist")) {
            if (result.status == 200) {
                JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
                ShareData.getUserInfo().UpdateAuthorizedList(json);
                // checkUserInfo either closes the activity or opens the entry page, which itself
                // hides dialogs; the loading dialog is then hidden here as well.
                checkUserInfo();
                Utils.hideDialog();
            }
            else {
                Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
            }
        }
        
        else
        if (result.urlTag.equalsIgnoreCase("verify_smc")) {
            // The body is parsed before the status is checked, so even an error reply replaces
            // mJsonSMC.
            mJsonSMC = JSONWrapper.createWithString(result.handle.getResult());
            boolean canBuy = mJsonSMC.getBool("can_buy_outlet");

            if (result.status == 200) {
                // A verified card goes to the detail page only when can_buy_outlet is true;
                // otherwise it goes to the fail page. Both pages use the same layout.
                gotoPage(canBuy ? VIEW_SMCDETAIL : VIEW_SMCFAIL);
                hideLoading();
            }
            else {
                hideLoading();
                // pageOut left the entry page GONE, so it is animated back in before the error
                // dialog appears.
                pageIn(mCurrPage);
                Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
                // Except for status_code 28, each failure adds to the setting's fail-login count.
                // verifyBySMC refuses to send while isCanLogin is false.
                if (result.status_code != 28) {
                    ShareData.getSetting().addFailLoginCount();
                }
            }
        }
        
        else
        if (result.urlTag.equalsIgnoreCase("verify_idcard")) {
            // Kept even on failure. A successful reply opens the list built from its subscribes
            // and subscribes_notwork arrays.
            mJsonSMCList = JSONWrapper.createWithString(result.handle.getResult());

            if (result.status == 200) {
                gotoPage(VIEW_SMCLIST);
                hideLoading();
            }
            else {
                hideLoading();
                pageIn(mCurrPage);
                Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
                if (result.status_code != 28) {
                    ShareData.getSetting().addFailLoginCount();
                }
            }
        }
        
        else
        if (result.urlTag.equalsIgnoreCase("buy_by_smc")) {
            if (result.status == 200) {
                // On success the reply is kept in mJsonBuyPackage, while the finish page is filled
                // from mJsonSMC.
                mJsonBuyPackage = JSONWrapper.createWithString(result.handle.getResult());
                gotoPage(VIEW_SMCFINISH);
                hideLoading();
            }
            else {
                hideLoading();
                pageIn(mCurrPage);
                Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
            }
        }
    }
    
    public void verifyBySMC()
    {
        // While isCanLogin is false, no request is made and a limit message is shown instead.
        if (ShareData.getSetting().isCanLogin()) {
            mSmc = ((EditText)findViewById(R.id.editSMC)).getText().toString();
            mPhoneNo = ((EditText)findViewById(R.id.editTMH)).getText().toString();    
            mCarrier = Utils.getCarrier();
            
            // Input that isThaiIDNumber accepts is sent as an ID card lookup, which answers with a
            // subscription list. Anything else is verified as a card number together with the
            // optional phone number.
            if (Utils.isThaiIDNumber(mSmc)) {
                willVerifyIDCard = true;
            }
            else {
                willVerifySMC = true;
            }
            
            // The request leaves in pageOut's animation callback, and showLoading covers the wait.
            pageOut(VIEW_SMC); 
            showLoading();
        }
        else {
            Utils.showDialog(this, getString(R.string.app_name), ShareData.resource().getString("popup_login_fail_exceed"), 1);
        } 
    }
    
    public void verifyBySMCList()
    {
        if (ShareData.getSetting().isCanLogin()) {
            mSmc = ((EditText)findViewById(R.id.editSMC)).getText().toString();
            // This path sends only the number in editSMC, with an empty phone number and carrier,
            // as a card verification.
            mPhoneNo = "";    
            mCarrier = "";

            willVerifySMC = true;
            pageOut(VIEW_SMCLIST); 
            showLoading();
        }
        else {
            Utils.showDialog(this, getString(R.string.app_name), ShareData.resource().getString("popup_login_fail_exceed"), 1);
        } 
    }
    
    
    public void confirmSMC()
    {
        // Links by the subscriber number in mJsonSMC once the detail page has animated out.
        willConfirmSMCWithSubscribeNumber = true;
        pageOut(mCurrPage); 
        showLoading();
        
    }
    
    public void confirmSMCList()
    {
        if (mJsonSMCList != null) {
            // Rows follow getView's order: working subscribes first, then subscribes_notwork.
            JSONWrapperArray arraySubscribes         = mJsonSMCList.getArray("subscribes");
            JSONWrapperArray arraySubscribesNotWork = mJsonSMCList.getArray("subscribes_notwork");

            int subscribesCount  = (arraySubscribes                 == null) ? 0 : arraySubscribes.length();
            int allCount         = subscribesCount +
                                 ((arraySubscribesNotWork         == null) ? 0 : arraySubscribesNotWork.length());         

            boolean canBuy = false;
            
            // Only working subscriptions can be selected
            if ((allCount > 0 ) && mCurrSMCItem < subscribesCount && mCurrSMCItem >= 0) {
                // Example: 2 working and 1 non-working subscription give allCount 3 and
                // subscribesCount 2. A selection of 1 takes subscribes[1]; a selection of 2 (the
                // non-working row) or -1 leaves mJsonSMC as it was and canBuy false.
                mJsonSMC = arraySubscribes.getObject(mCurrSMCItem);
                canBuy = mJsonSMC.getBool("can_buy_outlet");
            }
            
            // canBuy stays false unless a valid working row was read above, so every other case
            // shows the not-selected message.
            if (mJsonSMC == null || !canBuy) {
                Utils.showDialog(this, getString(R.string.app_name), ShareData.resource().getString("text_smc_not_selected"), 1);
            }
            else {
                gotoPage(VIEW_SMCDETAIL);
            }
        }
    }
    
    public void startWithSMC()
    {
        // Marks the next pause for the fade-out transition, then leaves through onBackPressed.
        mWillFadeoutOnPause = true;
        onBackPressed();
    }
    
    public void startUsing()
    {
        // Asks for fresh user info once the page has left, and checkUserInfo then decides whether
        // to close.
        willRequestInfo = true;
        pageOut(mCurrPage); 
        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A waiting dialog is shown, then the result is passed to the active Facebook session so
        // its login can finish.
        Utils.showDialog(this, "", "Please Wait....", 0);
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }
    
    public void initialPage (View v, int page) {
        // v is the page's own root. Lookups through the activity's findViewById search every page,
        // and VIEW_SMCDETAIL and VIEW_SMCFAIL inflate the same layout, so those two pages are read
        // only through v.
        switch (page) {
            case VIEW_SMC: {
                
                Utils.setFont(v.findViewById(R.id.labelEnableTMH),            ShareData.FONT_TYPE_SMALL, 24, 28);
                Utils.setFont(v.findViewById(R.id.labelTMH),                ShareData.FONT_TYPE_SMALL, 24, 28);
                Utils.setFont(v.findViewById(R.id.editSMC),                    ShareData.FONT_TYPE_SMALL, 24, 28);
                Utils.setFont(v.findViewById(R.id.editTMH),                    ShareData.FONT_TYPE_SMALL, 24, 28);
                Utils.setFont(v.findViewById(R.id.switchEnableTMH),            ShareData.FONT_TYPE_SMALL, 32, 36);
                Utils.setFont(v.findViewById(R.id.btnVerifySMC),            ShareData.getFontMedium(), 32, 36);
                Utils.setFont(v.findViewById(R.id.textVerifyGuide),            ShareData.getFontMedium(), 26, 32);

                ((TextView)v.findViewById(R.id.textVerifyGuide)).setText(ShareData.resource().getString("label_login_smc"));
                ((EditText)v.findViewById(R.id.editSMC)).setHint(ShareData.resource().getString("hint_smc"));
                ((TextView)v.findViewById(R.id.labelEnableTMH)).setText(ShareData.resource().getString("hint_enabletmh"));
                ((TextView)v.findViewById(R.id.labelTMH)).setText(ShareData.resource().getString("hint_tmh"));
                ((Button)v.findViewById(R.id.btnVerifySMC)).setText(ShareData.resource().getString("label_login_verify_button"));
            
                ((Switch)v.findViewById(R.id.switchEnableTMH)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on reveals the phone field and expands its container.
                        // Turning it off empties the field, so a phone number that was hidden is
                        // not sent by verifyBySMC.
                        if (isChecked) {
                            findViewById(R.id.editTMH).setVisibility(View.VISIBLE);
                            
                            Utils.loadScaleInAnimation(findViewById(R.id.containerTMH), 0.15f, View.VISIBLE, 40, new AnywhereAnimationListener.AnywhereAnimationEvent() {
                                @Override
                                public void onFinish(View v) {
                                    
                                }
                            });
                            
                            UpdateNext(true);
                        }
                        else {
                            ((EditText)findViewById(R.id.editTMH)).setText("");
                            findViewById(R.id.editTMH).setVisibility(View.GONE);
                            
                            Utils.loadScaleOutAnimation(findViewById(R.id.containerTMH), 0.15f, View.VISIBLE, 40, new AnywhereAnimationListener.AnywhereAnimationEvent() {
                                @Override
                                public void onFinish(View v) {
                                    
                                }
                            });
                            
                            UpdateNext(false);
                        }
                    }
                });
                
                ((Switch)v.findViewById(R.id.switchEnableTMH)).setTextOn(ShareData.resource().getString("label_switch_on"));
                ((Switch)v.findViewById(R.id.switchEnableTMH)).setTextOff(ShareData.resource().getString("label_switch_off"));
                ((Switch)v.findViewById(R.id.switchEnableTMH)).setChecked(false);
                
                // Starts with the phone entry collapsed, to match the unchecked switch set just
                // above.
                UpdateNext(false);
                Utils.loadScaleOutAnimation(findViewById(R.id.containerTMH), 0.1f, View.VISIBLE, 40, null);
                
                ((ImageView)v.findViewById(R.id.imagePackgageGuide)).setImageDrawable(ShareData.resource().getDrawable("img_login_package_guide"));
                // verifyBySMC reads both fields through the activity, not through v.
                v.findViewById(R.id.btnVerifySMC).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyBySMC();
                    }
                });
            }break;
            
            
            case VIEW_SMCLIST: {
                
                // The list is rebuilt on every visit, so any earlier selection is dropped.
                mCurrSMCItem = -1;
                mCurrViewSMCItem = null;
                
                // Set Font
                Utils.setFont(v.findViewById(R.id.textLoginSMCListHead1),    ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_HEADER1, ShareData.FONT_SIZE_HEADER1);
                Utils.setFont(v.findViewById(R.id.labelSMCNumber),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                Utils.setFont(v.findViewById(R.id.labelSMCHolderName),        ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                Utils.setFont(v.findViewById(R.id.labelSMCCount),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                Utils.setFont(v.findViewById(R.id.btnVerifySMC),            ShareData.getFontMedium(), 32, 36);
                
                // Set Resource     
                ((TextView)v.findViewById(R.id.textLoginSMCListHead1)).setText(ShareData.resource().getString("label_smclist_header"));
                ((TextView)v.findViewById(R.id.labelSMCNumber)).setText(ShareData.resource().getString("hint_smcnumber_header"));
                ((TextView)v.findViewById(R.id.labelSMCHolderName)).setText(ShareData.resource().getString("hint_smcpackage_header"));
                ((TextView)v.findViewById(R.id.labelSMCCount)).setText(ShareData.resource().getString("hint_smccount_header"));
                ((Button)v.findViewById(R.id.btnVerifySMC)).setText(ShareData.resource().getString("label_smclist_verify_button"));

                v.findViewById(R.id.btnVerifySMC).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmSMCList();
                    }
                });
                
                
                ((ListView)v.findViewById(R.id.smcListView)).setAdapter(new SMCListAdapter());
                ((ListView)v.findViewById(R.id.smcListView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        
                        // Only rows inside subscribes whose can_buy_outlet is true can be
                        // selected. The non-working rows come after them, so any position past the
                        // length of subscribes is refused: with 2 working rows, tapping position 2
                        // shows the limit message.
                        boolean canSelect = false;
                        
                        JSONWrapperArray arraySubscribes         = mJsonSMCList.getArray("subscribes");
                        
                        if (arraySubscribes != null && position >=0 && position < arraySubscribes.length()) {
                            // mJsonSMC is replaced as soon as a working row is tapped, even when
                            // can_buy_outlet then rejects it.
                            mJsonSMC = arraySubscribes.getObject(position);
                            canSelect = true;
                            canSelect &= mJsonSMC.getBool("can_buy_outlet");
                        }
                        
                        if (canSelect) {
                            // Only one row carries the selection frame at a time.
                            if (mCurrViewSMCItem != null) {
                                mCurrViewSMCItem.findViewById(R.id.frameBGSelected).setVisibility(View.GONE);
                            }
                            mCurrViewSMCItem = view;
                            mCurrViewSMCItem.findViewById(R.id.frameBGSelected).setVisibility(View.VISIBLE);
                            mCurrSMCItem = position;
                        }
                        else {
                            Utils.showDialog(VerifyActivity.this, getString(R.string.app_name), ShareData.resource().getString("text_smc_limit_exceed"), 1);
                        }
                    }
                });
                
            }break;
            
            // Detail and fail pages share login_smcdetail. They differ in button text, info text
            // colour and what the button does.
            case VIEW_SMCDETAIL :
            case VIEW_SMCFAIL : {

                Utils.setFont(v.findViewById(R.id.btnSMCConfirm), ShareData.getFontMedium(), 32, 36);

                if (page == VIEW_SMCFAIL) {
                    ((Button)v.findViewById(R.id.btnSMCConfirm)).setText(ShareData.resource().getString("bt_smc_fail_close"));
                }
                else {
                    ((Button)v.findViewById(R.id.btnSMCConfirm)).setText(ShareData.resource().getString("label_confirm_button"));
                }

                ((TextView)v.findViewById(R.id.textLoginSMCDetailHead1)).setText(ShareData.resource().getString("label_confirm_header"));
                ((TextView)v.findViewById(R.id.textLoginSMCDetailLabelMemberNo)).setText(ShareData.resource().getString("label_member_no"));
                 ((TextView)v.findViewById(R.id.textLoginSMCDetailLabelMenberPackage)).setText(ShareData.resource().getString("label_package"));
                
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailHead1),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_HEADER1, ShareData.FONT_SIZE_HEADER1);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailLabelMemberNo),    ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailLabelMenberPackage),    ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailUsername),        ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailMemberNo),        ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailMamberPackage),    ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                 Utils.setFont(v.findViewById(R.id.textLoginSMCDetailInfo),    ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_INFO,ShareData.FONT_SIZE_INFO);
                 
                 if (page == VIEW_SMCFAIL) {
                     ((TextView)v.findViewById(R.id.textLoginSMCDetailInfo)).setTextColor(0xFFFF4444);
                 }
                 else {
                     ((TextView)v.findViewById(R.id.textLoginSMCDetailInfo)).setTextColor(Color.BLACK);
                 }
                 
                v.findViewById(R.id.btnSMCConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page is checked at click time. On the fail page the button acts like
                        // back and returns to the entry page; on the detail page it starts the
                        // link.
                        if (mCurrPage == VIEW_SMCFAIL) {
                            VerifyActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                        }
                        else {
                            confirmSMC();
                        }
                    }
                });
            }
            break;
            
            case VIEW_SMCFINISH : {
                Utils.setFont(v.findViewById(R.id.btnStartWithSMC), ShareData.getFontMedium(), 32, 36);
                ((Button)v.findViewById(R.id.btnStartWithSMC)).setText(ShareData.resource().getString("label_start_button"));
                ((TextView)v.findViewById(R.id.textLoginSMCFinishHead1)).setText(ShareData.resource().getString("label_finish_header"));
                Utils.setFont(v.findViewById(R.id.textLoginSMCFinishHead1),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_HEADER1, ShareData.FONT_SIZE_HEADER1 + 4);
                v.findViewById(R.id.btnStartWithSMC).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startUsing reloads user info so the flow can end through checkUserInfo.
                        startUsing();
                    }
                });
            }
            break;
            
        }
    }
    
    public void UpdateNext(boolean next_able)
    {
        Boolean disable = true;
        
        if (next_able && disable == false) {
            findViewById(R.id.editSMC).setNextFocusDownId(R.id.editTMH);
            findViewById(R.id.editSMC).setNextFocusForwardId(R.id.editTMH);
            findViewById(R.id.editSMC).setNextFocusLeftId(R.id.editTMH);
            findViewById(R.id.editSMC).setNextFocusRightId(R.id.editTMH);
            findViewById(R.id.editSMC).setNextFocusUpId(R.id.editTMH);
            ((EditText)findViewById(R.id.editSMC)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
            ((EditText)findViewById(R.id.editTMH)).setImeOptions(EditorInfo.IME_ACTION_DONE);
            findViewById(R.id.editTMH).requestFocus();
        } else {
            // NO_ID (-1) removes the explicit focus targets from editSMC, and IME_ACTION_DONE ends
            // input there instead of moving on to another field.
            findViewById(R.id.editSMC).setNextFocusDownId(-1);
            findViewById(R.id.editSMC).setNextFocusForwardId(-1);
            findViewById(R.id.editSMC).setNextFocusLeftId(-1);
            findViewById(R.id.editSMC).setNextFocusRightId(-1);
            findViewById(R.id.editSMC).setNextFocusUpId(-1);
            ((EditText)findViewById(R.id.editSMC)).setImeOptions(EditorInfo.IME_ACTION_DONE);
            findViewById(R.id.editSMC).requestFocus();
        }
    }

    public void UpdateViewTracking(int page)
    {
        // Only the entry page sends an analytics view; the other pages send nothing here.
        if (page == VIEW_SMC) {
            ShareData.anywhereAnalytic.sendView("/users/verifysmc");
        }
    }
    
    public void UpdateView(int pageRef) {
        
        // Runs after initialPage. The detail, fail and finish pages read mJsonSMC, which must be
        // set before gotoPage is called for them.
        View v = mViewLogin[pageRef]; 
        
        switch(pageRef) {
            // The entry page is cleared on every visit, including a return from the fail or list
            // page.
            case VIEW_SMC : {

                //Reset
                ((EditText)v.findViewById(R.id.editSMC)).setText("");
                ((EditText)v.findViewById(R.id.editTMH)).setText("");
                ((Switch)v.findViewById(R.id.switchEnableTMH)).setChecked(false);

            }break;
            case VIEW_SMCDETAIL :
            case VIEW_SMCFAIL: {
                ((TextView)v.findViewById(R.id.textLoginSMCDetailUsername)).setText(String.valueOf(mJsonSMC.getString("first_name") + " " + mJsonSMC.getString("last_name")));
                ((TextView)v.findViewById(R.id.textLoginSMCDetailMemberNo)).setText(mJsonSMC.getString("subscriber_number"));
                ((TextView)v.findViewById(R.id.textLoginSMCDetailMamberPackage)).setText(getPackageDisplayName(mJsonSMC));
                
                ((TextView)v.findViewById(R.id.textLoginSMCDetailInfo)).setText(mJsonSMC.getString("info_text", ShareData.getSetting().getGeneralLanguage()));
            }
            break;
            // The finish text comes from the localized description in mJsonSMC, not from the buy
            // reply.
            case VIEW_SMCFINISH : {
                ((TextView)v.findViewById(R.id.textLoginSMCFinishInfo)).setText(mJsonSMC.getString("description", ShareData.getSetting().getGeneralLanguage()));
                Utils.setFont(v.findViewById(R.id.textLoginSMCFinishInfo), ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_INFO, ShareData.FONT_SIZE_INFO + 4);
            }
            break;
        }
    }
    
    /**
     * Returns the localized name from main_package_info, or an empty string when the JSON or that
     * object is missing.
     */
    public String getPackageDisplayName(JSONWrapper json) {
        
        String pacakageName = "";
        
        if (json != null) {
            JSONWrapper main_package_info = json.getObject("main_package_info");
            if (main_package_info != null) {
                pacakageName = main_package_info.getString("name", ShareData.getSetting().getGeneralLanguage());
            }
        }
        return pacakageName;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Events from the soft keyboard skip checkBack and go to the superclass. A null event, as
        // the header buttons send, counts as a hardware key.
        boolean softKeboard = ((event != null) ? (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) : 0) != 0;
        if (softKeboard == false && checkBack(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean checkBack(int keyCode) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any back key sets ShareData.verifyBack, including one that ends up closing the
            // activity.
            ShareData.verifyBack = true;
            switch (mCurrPage) {
                
                case VIEW_SMCFAIL: {
                    // The fail page returns to the entry page, which UpdateView then clears.
                    pageOut(mCurrPage);
                    gotoPage(VIEW_SMC);
                    return true;
                }
                
                case VIEW_SMCFINISH: {
                    // Back on the finish page does not step back. Once the link is done, it
                    // continues the same way the start button does.
                    startUsing();
                    return true;
                }
                
                case VIEW_SMCLIST: {
                    // Dropping the list means a later back from the detail page goes to the entry
                    // page.
                    mJsonSMCList = null;
                    pageOut(mCurrPage);
                    gotoPage(VIEW_SMC);
                    return true;
                }
                
                case VIEW_SMCDETAIL: {
                    pageOut(mCurrPage);
                    // Back from the detail page returns to where the subscription came from: the
                    // list after an ID lookup, or the entry page after a card lookup.
                    gotoPage((mJsonSMCList != null) ? VIEW_SMCLIST : VIEW_SMC);
                    return true;
                } 
            }
        }
        
        else
        if (keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            switch (mCurrPage) {
                
                case VIEW_SMCFINISH: {
                    startUsing();
                    return true;
                }
            }
        }

        // Every case not returned above ends the activity. The header and help buttons slide out,
        // the root fades, and finish runs when that fade ends.
        Utils.loadAnimation(findViewById(R.id.buttonBack), R.anim.push_top_out, View.GONE, 1.0f, null);
        Utils.loadAnimation(findViewById(R.id.buttonClose), R.anim.push_top_out, View.GONE, 1.0f, null);
        
        Utils.loadAnimation(findViewById(R.id.btnHelp), R.anim.push_bottom_out, View.GONE, 1.0f, null);
        
        Utils.loadAnimation(findViewById(R.id.verify), R.anim.fade_out, View.GONE, 1.0f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View v) {
                VerifyActivity.this.finish();
            }
        });

        pageOut(mCurrPage);
        return true;
    }
    
    public void showLoading()
    {
        findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
        // Fades the loading layer in and sets its localized title on each call.
        Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 0.5f, null);
        Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 24);
        ((TextView)findViewById(R.id.lineupLoading).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));
        
    }
    
    public void hideLoading()
    {
        // Made visible first, so the fade-out is seen before the view ends as GONE.
        findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
        Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.3f, null);
    }
    
    /**
     * Reads mJsonSMCList directly on every call, so the list shows whichever reply is current when
     * the ListView asks.
     */
    public class SMCListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            
            int allCount = 0;
            
            if (mJsonSMCList != null) {
                JSONWrapperArray arraySubscribes         = (mJsonSMCList == null) ? null : mJsonSMCList.getArray("subscribes");
                JSONWrapperArray arraySubscribesNotWork = (mJsonSMCList == null) ? null : mJsonSMCList.getArray("subscribes_notwork");
    
                // Example: 3 subscribes and 2 subscribes_notwork give 5 rows, and a missing list
                // gives 0.
                allCount = ((arraySubscribes             == null) ? 0 : arraySubscribes.length()) +
                                     ((arraySubscribesNotWork         == null) ? 0 : arraySubscribesNotWork.length());                 
                
            }
            
            return allCount;
        }
        
        @Override
        public Object getItem(int position) {
            // The click handler looks rows up by position in mJsonSMCList and does not use getItem
            // or getItemId.
            return "";
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            
            View view = convertView;
            // Fonts are set only when a row is inflated; recycled rows keep the fonts they already
            // have.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.row_smc_item, null);
                Utils.setFont(view.findViewById(R.id.textSMCNumber),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                Utils.setFont(view.findViewById(R.id.textSMCHolderName),        ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
                Utils.setFont(view.findViewById(R.id.textSMCCount),            ShareData.FONT_TYPE_DETIAL, ShareData.FONT_SIZE_DETIAL, ShareData.FONT_SIZE_DETIAL);
            }
            
            // Exceptions while reading a row are caught below, and the row is returned with
            // whatever it showed before.
            try {
                
                if (mJsonSMCList != null) {
                    JSONWrapperArray arraySubscribes         = (mJsonSMCList == null) ? null : mJsonSMCList.getArray("subscribes");
                    JSONWrapperArray arraySubscribesNotWork = (mJsonSMCList == null) ? null : mJsonSMCList.getArray("subscribes_notwork");
                    
                    int subscribesCount                      = (arraySubscribes             == null) ? 0 : arraySubscribes.length();
                    int allCount                             = subscribesCount +
                                                             ((arraySubscribesNotWork         == null) ? 0 : arraySubscribesNotWork.length());         
                    
                    
                    // Working subscriptions come first, the non-working ones follow
                    boolean canBuy = index < subscribesCount;
                    
                    JSONWrapper smc = null; 
                    if (allCount > 0) {
                        // Example: with subscribesCount 2, index 3 reads subscribes_notwork[1].
                        if (index < subscribesCount) {
                            smc = arraySubscribes.getObject(index);
                        }
                        else {
                            smc = arraySubscribesNotWork.getObject(index - subscribesCount); 
                        }
                    }
                    
                    // A row shows as buyable only when it is a working subscription and its
                    // can_buy_outlet is true; all other rows get the dimmed text colour.
                    canBuy &= (smc != null ? smc.getBool("can_buy_outlet") : false);
                    
                    int textColor = canBuy ? Color.BLACK : 0xFFDDDDDD;
                                
                    JSONWrapper anywhere_outlet = smc.getObject("anywhere_outlet"); 
                    int maximum = anywhere_outlet.getInt("maximum");
                    int available = anywhere_outlet.getInt("available");
                                
                    // The selection frame is hidden on every bind, because convertView may be a
                    // recycled row that was highlighted.
                    view.findViewById(R.id.frameBGSelected).setVisibility(View.GONE);
                    
                    ((TextView)view.findViewById(R.id.textSMCNumber)).setText(smc.getString("subscriber_number"));
                    ((TextView)view.findViewById(R.id.textSMCHolderName)).setText(getPackageDisplayName(smc));
                    ((TextView)view.findViewById(R.id.textSMCCount)).setText(available + "/" + maximum);
                    
                    ((TextView)view.findViewById(R.id.textSMCNumber)).setTextColor(textColor);
                    ((TextView)view.findViewById(R.id.textSMCHolderName)).setTextColor(textColor);
                    ((TextView)view.findViewById(R.id.textSMCCount)).setTextColor(textColor);
                   
                }

                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return view;
        }
    }
}
