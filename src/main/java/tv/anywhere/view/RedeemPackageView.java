/*
 * Shows one package's details with a verify button, placed in one of two layouts depending on
 * which image the package provides. InitialView sets fonts and blanks both layouts, then hides
 * them. updatePackage looks up the package through ShareData, chooses the top layout for a
 * landscape image or the left layout for a box, square or portrait image, fills in the texts,
 * loads the image and fades out the progress indicator. A tap on verify asks the PlayerActivity
 * for a redeem or purchase access code. show and hide have the activity store and later restore
 * its redeem views, and the children are removed once the hide animation ends.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class RedeemPackageView extends SuperRelativeLayout {
    /**
     * Set by updatePackage and read through getPackageCode when verify is tapped.
     */
    public String package_code = "";

    /**
     * Set to true by hide and to false by show. The close buttons ignore taps while it is true.
     */
    public boolean closingView = false;
    public RedeemPackageView(Context context) {
        super(context);
    }

    public RedeemPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedeemPackageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Run this before updatePackage. Both layouts start hidden, with blank text and no button
     * listener, so nothing can be submitted until updatePackage picks a layout.
     */
    public void InitialView(){
        // set listener for close button
        findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpening() && !closingView){
                    hide();
                }
            }
        });
        findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOpening() && !closingView){
                    hide();
                }
            }
        });
        // A click listener on the root makes it clickable, so taps on empty areas are consumed
        // here and do not reach the views underneath.
        setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // on nothing
            }
        });
        View view = findViewById(R.id.leftLayoutContainer);
        Utils.setFont(view.findViewById(R.id.textRedeemHeader), ShareData.getFontMedium(), 24, 30);
        Utils.setFont(view.findViewById(R.id.textRedeemDetail), ShareData.getFontLight(), 18, 20);
        Utils.setFont(view.findViewById(R.id.btnVerifyRedeem), ShareData.getFontMedium(), 30, 34);
        ((TextView)view.findViewById(R.id.textRedeemHeader)).setText("");
        ((TextView)view.findViewById(R.id.textRedeemDetail)).setText("");
        ((Button)view.findViewById(R.id.btnVerifyRedeem)).setText(ShareData.resource().getString("redeem_submit", ShareData.getSetting().getGeneralLanguage()));
        view.findViewById(R.id.btnVerifyRedeem).setOnClickListener(null);
        view.setVisibility(GONE);

        view = findViewById(R.id.topLayoutContainer);
        Utils.setFont(view.findViewById(R.id.textRedeemHeader), ShareData.getFontMedium(), 24, 30);
        Utils.setFont(view.findViewById(R.id.textRedeemDetail), ShareData.getFontLight(), 18, 24);
        Utils.setFont(view.findViewById(R.id.btnVerifyRedeem), ShareData.getFontMedium(), 30, 34);
        ((TextView)view.findViewById(R.id.textRedeemHeader)).setText("");
        ((TextView)view.findViewById(R.id.textRedeemDetail)).setText("");
        ((Button)view.findViewById(R.id.btnVerifyRedeem)).setText(ShareData.resource().getString("redeem_submit", ShareData.getSetting().getGeneralLanguage()));
        view.findViewById(R.id.btnVerifyRedeem).setOnClickListener(null);
        view.setVisibility(GONE);

        Utils.setFont(findViewById(R.id.textTitle), ShareData.getFontBold(), 30, 42);
        ((TextView)findViewById(R.id.textTitle)).setText(ShareData.resource().getString("redeem_package_info"));
    }

    /**
     * Image keys are checked in a fixed order: landscape (top layout), then box, square and
     * portrait (left layout). For example, a package with box and portrait images uses the left
     * layout with the box image. If none is present, no layout is filled and the progress
     * indicator stays.
     */
    public void updatePackage(String package_code){
        this.package_code = package_code;
        View view = null;

        // Expects the package info and its displayable object to be present for this code.
        JSONWrapper pack = ShareData.getPackage().getPackageInfo(package_code);
        JSONWrapper displayable = pack.getObject("displayable");
        String img_url = "";
        if (pack.isNull("programs")){
        }
        if (!displayable.isNull("landscape_image")){
            view = findViewById(R.id.topLayoutContainer);
            img_url = displayable.getString("landscape_image");
        } else if (!displayable.isNull("box")){
            view = findViewById(R.id.leftLayoutContainer);
            img_url = displayable.getString("box");
        } else if (!displayable.isNull("square_image")){
            view = findViewById(R.id.leftLayoutContainer);
            img_url = displayable.getString("square_image");
        } else if (!displayable.isNull("portrait_image")){
            view = findViewById(R.id.leftLayoutContainer);
            img_url = displayable.getString("portrait_image");
        }
        if (view != null) {
            TextView title = ((TextView)view.findViewById(R.id.textRedeemHeader));
            TextView detail = ((TextView)view.findViewById(R.id.textRedeemDetail));
            Button btn = ((Button)view.findViewById(R.id.btnVerifyRedeem));
            // The name and description are read in the general language from settings.
            title.setText(pack.getString("name", ShareData.getSetting().getGeneralLanguage()));
            detail.setText(pack.getString("package_description", ShareData.getSetting().getGeneralLanguage()));
            btn.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Settings are read at tap time. An empty redeemvalue_code requests a redeem
                    // access code; otherwise a purchase access code is requested for this package.
                    if (ShareData.getSetting().redeemvalue_code.isEmpty()) {
                        ((PlayerActivity)getContext()).requestRedeemAccessCode(ShareData.getSetting().redeem_code);
                    } else {
                        ((PlayerActivity)getContext()).requestPurchaseAccessCode(ShareData.getSetting().redeem_code, getPackageCode());
                    }
                }
            });

            ShareData.LoadImage(img_url, view.findViewById(R.id.imagePackage));
            Utils.loadAnimation(view, R.anim.fade_in, View.VISIBLE, 0.5f, null);
            // The progress indicator fades out only when a layout was chosen.
            Utils.loadAnimation(findViewById(R.id.progressLoading), R.anim.fade_out, View.GONE, 0.5f, null);
        }
    }

    public String getPackageCode(){
        return package_code;
    }
    @Override
    public void show() {
        closingView = false;
        this.setVisibility(View.VISIBLE);
        // The activity first tries to store the redeem-value view and falls back to the redeem
        // view when that call returns false.
        if (!((PlayerActivity) getContext()).storeRedeemValueView(0.5f))
            ((PlayerActivity) getContext()).storeRedeemView(0.5f);

        Utils.loadAnimation(this, R.anim.push_right_in, View.VISIBLE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View v) {}
        });
        super.show();
    }

    @Override
    public void hide() {
        if (!closingView){

        }
        closingView = true;
        try {

            // Mirrors show: the activity restores the redeem-value view, or the redeem view when
            // that call returns false.
            if (!((PlayerActivity) getContext()).restoreRedeemValueView(0.5f))
                ((PlayerActivity) getContext()).restoreRedeemView(0.5f);

            // After the slide-out, the children are removed and postHide runs.
            Utils.loadAnimation(this, R.anim.push_right_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
                @Override
                public void onFinish(View v) {
                    clearView();
                    postHide();
                }
            });
        } catch (Exception ex){}
        super.hide();
    }

    /**
     * Removes every child, so InitialView and updatePackage cannot find their views afterward.
     */
    public void clearView(){
        this.removeAllViews();
    }
}
