/*
 * Shows a slide-in panel where the user types a redeem code and sends it to the hosting
 * PlayerActivity. InitialView sets up the close and verify buttons and fills the labels from
 * resource and generic config text in the current general language. show and hide slide the panel
 * in and out and record entering and leaving /redeem for tracking. The closingView flag, shared by
 * hide and the close buttons, stops repeated taps from starting a second hide.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class RedeemView extends SuperRelativeLayout {

	// data
	public  boolean closingView = false;
	
	public RedeemView(Context context) {
		super(context);
	}
	
    public RedeemView(Context context, AttributeSet attrs) {
        
    	super(context, attrs);
    }
	
    public RedeemView(Context context, AttributeSet attrs, int defStyle) {
        
    	super(context, attrs, defStyle);    	
    }

    public void InitialView(){

		findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// close redeem view.
				if ( RedeemView.this.isOpening() && !closingView ){
					// The keyboard is dismissed before the slide-out starts.
					Utils.hideSoftKeyboard((PlayerActivity)getContext());
					hide();
				}
			}
		});  
		
		findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// close redeem view.
				if ( RedeemView.this.isOpening() && !closingView ){
					Utils.hideSoftKeyboard((PlayerActivity)getContext());
					hide();
				}
			}
		});		
		
		// Passes the field's text as typed, even when empty, to redeemByCode after dismissing the
		// keyboard.
		findViewById(R.id.btnVerifyRedeem).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// submit the entered redeem code.
				
				String code = ((EditText)findViewById(R.id.editRedeem)).getText().toString();

				Utils.hideSoftKeyboard((PlayerActivity)getContext());
				
				((PlayerActivity)getContext()).redeemByCode(code);
			}
		});		
		
		// disable background click
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {}
		});
		
		findViewById(R.id.editRedeem).setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key-up of Enter or Search dismisses the keyboard. Returning false
				// leaves the event to the field's default handling, so no code is submitted from
				// here.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH ) {
						Utils.hideSoftKeyboard((PlayerActivity)getContext());
					}
				}
				return false;
			}
		});
		
		// set default binding data
		Utils.setFont ( findViewById(R.id.textTitle), ShareData.getFontBold(), 30, 42 );
		Utils.setFont ( findViewById(R.id.textRedeemHeader), ShareData.getFontMedium(), 30, 34 );
		Utils.setFont ( findViewById(R.id.editRedeem), ShareData.getFontLight(), 26, 32 );
		Utils.setFont ( findViewById(R.id.btnVerifyRedeem), ShareData.getFontMedium(), 30, 34 );
		Utils.setFont ( findViewById(R.id.textDetailTitle), ShareData.getFontMedium(), 24, 30 );
		Utils.setFont ( findViewById(R.id.textDetail), ShareData.getFontLight(), 18, 22 );
		
		// binding data into view
		((TextView)findViewById(R.id.textTitle)).setText( ShareData.resource().getString("redeem_title") );
		((TextView)findViewById(R.id.textRedeemHeader)).setText( ShareData.getGeneric().getString("text.redeem.header.text", ShareData.getSetting().getGeneralLanguage()) );
		((TextView)findViewById(R.id.textDetailTitle)).setText( ShareData.getGeneric().getString("text.redeem.info.header.text", ShareData.getSetting().getGeneralLanguage()) );
		((TextView)findViewById(R.id.textDetail)).setText( ShareData.getGeneric().getString("text.redeem.info.detail.text", ShareData.getSetting().getGeneralLanguage()) );
		
		((EditText)findViewById(R.id.editRedeem)).setHint( ShareData.resource().getString("redeem_hint", ShareData.getSetting().getGeneralLanguage()) );
		((Button)findViewById(R.id.btnVerifyRedeem)).setText( ShareData.resource().getString("redeem_submit", ShareData.getSetting().getGeneralLanguage()) );
	}

	@Override
	public void show ( ){
		
		// tracking
		((PlayerActivity) getContext()).trackingGoTo("/redeem");
			
		// Cleared so the close buttons work again and the next hide records its tracking event.
		closingView = false;
		
		setVisibility(View.VISIBLE);
		
		Utils.loadAnimation(this, R.anim.push_right_in, View.VISIBLE, 0.3f, new AnywhereAnimationListener.AnywhereAnimationEvent(){
			@Override
			public void onFinish(View target) {
				
			}
		});
		
		super.show();
	}

	@Override
	public void hide ( ){
		
		// Leaving /redeem is tracked only on the first hide, so a repeated hide during the
		// slide-out records no second event.
		if ( !closingView ){
			
			// tracking
			((PlayerActivity) getContext()).trackingBackFrom("/redeem");
		}
		
		closingView = true;
		
		try {

			((PlayerActivity) getContext()).restoreSettingView( 0.3f );
			
			// The slide-out lasts 0.5 against the 0.3 of the slide-in; children are removed only
			// when it ends, and then postHide runs.
			Utils.loadAnimation(this, R.anim.push_right_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent(){
				@Override
				public void onFinish(View target) {

					clearView();
					
					postHide();
				}
			});
			
		} catch ( Exception e )
		{}
		
		super.hide();
	}
	
	public void clearView ( ){
		
		removeAllViews();
	}
}
