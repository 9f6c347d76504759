/*
 * Runs the sign-in screen: a paged view shows a main page with Facebook and TrueID buttons and a
 * TrueID username and password page, and the network callbacks chain the steps of a login. A
 * Facebook session token, a typed TrueID login or a TrueID launch token goes to anywhereConnect();
 * onAnywhereComplete then matches each reply by its urlTag, saves the returned access token,
 * requests user info, then the authorized list, and finally opens PlayerActivity. If a saved token
 * already exists when the screen is created, the login pages are skipped and that chain starts at
 * user info. mCurrPage and static ShareData fields hold the state that back(), the analytics calls
 * and onResume rely on.
 */
package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.vellelia.truelifelogin.authentication.LoginService;
import com.vellelia.truelifelogin.interfaces.LoginServiceListener;

import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserInfo;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.anywhere.view.StillViewPager;

/**
 * Receives network replies through onAnywhereComplete and TrueID library callbacks through the
 * LoginServiceListener methods near the end of the class.
 */
public class LoginActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent,LoginServiceListener {
	private static final String TAG = "LoginActivity";
	
	StillViewPager mViewFlipper;
	LoginAdapter   mAdapter;
	
	/**
	 * Index of the page last set by gotoPage; back() and UpdateViewTracking branch on it. It stays
	 * -1 when onCreate takes the saved-token path and gotoPage is never called, so back() then
	 * matches no case and does nothing.
	 */
	int   mCurrPage = -1;
	
	public static final int VIEW_MAIN   = 0;
	public static final int VIEW_TRUEID = 1;
	
	LoginService trueIdService;
	
	/**
	 * When true, the TrueID button calls trueIdService.logout() instead of opening the in-app
	 * TrueID form.
	 */
	boolean use_trueid_framework = false; 
	/**
	 * Set while the Facebook login runs so that the next onResume skips the view tracking call;
	 * onResume always clears it again.
	 */
	boolean connecting_facebook  = false; 
	/**
	 * Static flag set by the forgot-password link before the web view opens; onResume reads it to
	 * send the page's view event again when the user comes back.
	 */
	static  boolean open_ww         = false; 
	
	View.OnClickListener onHelp = null;
	View.OnClickListener onBack = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The adapter and pager are built only when mAdapter is still null for this instance.
		if (mAdapter == null) {
			mAdapter    = new LoginAdapter(this.getSupportFragmentManager());
			mViewFlipper  = (StillViewPager) findViewById(R.id.loginViews);
			mViewFlipper.setAdapter(mAdapter);
			mViewFlipper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}

		// Cleared on every creation of this screen, before either login path starts.
		ShareData.verifySMC = false;
		
		// With no saved token the user must log in, so the main page is shown and a token handed
		// over at launch may trigger a login right away. With a saved token the chain skips
		// straight to user info, or to PlayerActivity if user info is already loaded.
		if (ShareData.getSetting().getAnywhereToken().isEmpty()) {
			gotoPage(VIEW_MAIN);
			checkAutoLogin();
		}
		else {
			if (ShareData.getUserInfo() == null) {
				anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());	
			}
			else {
				checkUserInfo();
			}
		}
		
		onHelp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
	    		bundle.putString("url", ShareData.getGeneric().getLoginHelpURL());
	    		Utils.openWebViewActivity(bundle, true);	
			}
		};
		
		onBack = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();	
			}
		};
		
		findViewById(R.id.helpContainer).setOnClickListener(onHelp);
		findViewById(R.id.btnHelp).setOnClickListener(onHelp);
		findViewById(R.id.backContainer).setOnClickListener(onBack);
		findViewById(R.id.btnBack).setOnClickListener(onBack);
		
		Utils.setFont(findViewById(R.id.textBack), ShareData.getFontLight(), 24, 34);
		Utils.setFont(findViewById(R.id.textHelp), ShareData.getFontLight(), 24, 34);
		
		((TextView)findViewById(R.id.textBack)).setText(ShareData.resource().getString("login_back", ShareData.getSetting().getGeneralLanguage()));
		((TextView)findViewById(R.id.textHelp)).setText(ShareData.resource().getString("login_help", ShareData.getSetting().getGeneralLanguage()));
		
		trueIdService = new LoginService(this);
	}
	
	private void checkAutoLogin() {
		// Runs only when the app was launched with the id "trueid" (case-insensitive) and a
		// non-empty token was passed in.
		if (ShareData.launchFromAppId.equalsIgnoreCase("trueid") && !ShareData.autoLoginWithTrueIdToken.isEmpty()) {
			anywhereConnect().connectTrueID(ShareData.autoLoginWithTrueIdToken);
			// The token is cleared right after use, so a later onCreate will not send the same
			// launch token again.
			ShareData.autoLoginWithTrueIdToken = "";
			Utils.showDialog(this, "", "", 0);
		}
	}
	
	@Override
    protected void onStart() {
		super.onStart();
    }
	
    protected void onResume() {
		// Sends the current page's view event again only after a return from the forgot-password
		// web view, and not after the Facebook flow.
		if (!connecting_facebook && open_ww) 
			UpdateViewTracking(mCurrPage);
		
    	open_ww         = false;
    	connecting_facebook = false;
    	
    	// Passes the resume on to the TrueID library service created at the end of onCreate.
    	trueIdService.onResume();
        super.onResume();
    }
    
    public void checkUserInfo()
	{
		startWithSMC();
	}
	
	public class LoginAdapter extends FragmentPagerAdapter {
	    /**
	     * Page index i shows layout mLayouts[i], so the order must match VIEW_MAIN = 0 and
	     * VIEW_TRUEID = 1. Only those two indexes get listeners in initialPage; the other four
	     * layouts are inflated with no setup.
	     */
	    int[] mLayouts = new int[]{
	    	R.layout.login_main,
	    	R.layout.login_trueid,
	    	R.layout.login_smc,
	    	R.layout.login_smcfail,
	    	R.layout.login_smcdetail,
	    	R.layout.login_smcfinish
	    };
	    
	    public LoginAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return null;
	    }

	    @Override
	    public int getCount() {
	        return mLayouts.length;
	    }

	    @Override
	    public Fragment getItem(int position) {
	        // The layout id and the index travel in the fragment's arguments, so a fragment
	        // recreated by the FragmentManager can still inflate and set up the right page.
	        Fragment fragment = new LoginFragment();
	        Bundle args = new Bundle();
	        args.putInt("view_res", mLayouts[position]);
	        args.putInt("position", position);
	        fragment.setArguments(args);
	        return fragment;
	    }
	}
	
	public static class LoginFragment extends Fragment {

		public LoginFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
 
			// Inflated with a null parent, so layout parameters from the container are not applied
			// to the root view.
			View v = inflater.inflate(getArguments().getInt("view_res"), null);
			initialPage(v, getArguments().getInt("position"));
			return v;
		}
		
		/**
		 * Sets up the images, texts, fonts and listeners for one page. Each click reaches the
		 * activity only through getActivity(), and only if that activity is a LoginActivity.
		 */
		public void initialPage(View view, int page) {
			switch(page) {
				case VIEW_MAIN: {
					view.findViewById(R.id.btnLoginWithFB)     .setBackgroundResource(ShareData.resource().getResource("bt_login_fb"));
					view.findViewById(R.id.btnLoginWithTrueID) .setBackgroundResource(ShareData.resource().getResource("bt_login_trueid"));
					
					((ImageView)view.findViewById(R.id.loginOrLine)).setImageDrawable(Utils.getResourceDrawable(getActivity(), ShareData.resource().getResource("text_login_or")));
					
					View v = null;
					
					v = view.findViewById(R.id.btnLoginWithFB);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() instanceof LoginActivity) {
								((LoginActivity)getActivity()).loginWithFB();		
							}
						}
					});
					
					v = view.findViewById(R.id.btnLoginWithTrueID);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() instanceof LoginActivity) {
								((LoginActivity)getActivity()).loginWithTrueID();
							}
						}
					});
				} break;
				
				case VIEW_TRUEID: {
					Utils.setFont(view.findViewById(R.id.editTrueID),      ShareData.FONT_TYPE_SMALL, 24, 28);
					Utils.setFont(view.findViewById(R.id.editTrueIDPass),  ShareData.FONT_TYPE_SMALL, 24, 28);
					
					((TextView)view.findViewById(R.id.textHeaderLoginTrueID)).setText(ShareData.resource().getString("header_login_trueid"));
					Utils.setFont(view.findViewById(R.id.textHeaderLoginTrueID),  ShareData.FONT_TYPE_HEADER, ShareData.FONT_SIZE_HEADER, ShareData.FONT_SIZE_HEADER + 4);
					((EditText)view.findViewById(R.id.editTrueID)).setHint(ShareData.resource().getString("hint_userid"));
					((EditText)view.findViewById(R.id.editTrueIDPass)).setHint(ShareData.resource().getString("hint_password"));
					view.findViewById(R.id.btnLoginTrueID).setBackgroundResource(ShareData.resource().getResource("bt_login_signin"));
					
					((TextView)view.findViewById(R.id.textLoginForgotTrueId)).setText(ShareData.resource().getString("label_forgot"));
					Utils.setFont(view.findViewById(R.id.textLoginForgotTrueId),  ShareData.FONT_TYPE_SMALL, ShareData.FONT_SIZE_SMALL, ShareData.FONT_SIZE_SMALL + 4);
					((TextView)view.findViewById(R.id.textLoginSignUpTrueId)).setText(ShareData.resource().getString("label_signup"));
					Utils.setFont(view.findViewById(R.id.textLoginSignUpTrueId),  ShareData.FONT_TYPE_SMALL, ShareData.FONT_SIZE_SMALL, ShareData.FONT_SIZE_SMALL + 4);
					
					View v = view.findViewById(R.id.btnLoginTrueID);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getActivity() instanceof LoginActivity) {
								((LoginActivity)getActivity()).loginTrueID();
							}
						}
					});
					
					view.findViewById(R.id.editTrueIDPass).setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Only the key-down of Enter submits, so one press does not start the
							// login twice through its key-up.
							if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) { 
						    	if (getActivity() instanceof LoginActivity) {
									((LoginActivity)getActivity()).loginTrueID();
								}
						    	
						    	// Returning true consumes Enter, so the password field does not
						    	// handle it as well.
						    	return true;
						    }
							
							return false;
						}
					});
					
					view.findViewById(R.id.textLoginForgotTrueId).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Marks the trip to the web view so that onResume sends the view event
							// again on return.
							open_ww = true;
							ShareData.anywhereAnalytic.sendView("/web/forgotpass");
							Bundle bundle = new Bundle();
				    		bundle.putString("url", ShareData.getGeneric().getTrueIdForgotURL());
				    		Utils.openWebViewActivity(bundle, true);	
						}
					});
					
					view.findViewById(R.id.textLoginSignUpTrueId).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
				    		bundle.putString("url", ShareData.getGeneric().getTrueIdSignUpURL());
				    		Utils.openWebViewActivity(bundle, true);	
						}
					});
					
				} break;
				
			}
		}
	}
	
	/**
	 * Records the page, removes any open dialog and moves the pager with animation; callers that
	 * want analytics call UpdateViewTracking(mCurrPage) afterwards.
	 */
	public void gotoPage(int page) {
		mCurrPage = page;
		Utils.hideDialog();
		mViewFlipper.setCurrentItem(page, true);
	}
	
	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result) {
		
		// Status code 3803 only shows the update popup; no urlTag handling runs for that reply.
		if(result.status_code == 3803)
		{
			Utils.showUpdatePopup(this,ShareData.getGeneric().getString("app.update.text", ShareData.getSetting().getGeneralLanguage()),ShareData.getGeneric().getString("app.update.android.url"));
		}
		else
		{
			// Step two of the chain: a successful user info reply is parsed into ShareData, then
			// either the agreement popup opens or the authorized list is requested.
			if (result.urlTag.equalsIgnoreCase("request_userinfo"))
			{
				if(result.status==200)
				{
					ShareData.setUserInfo (new UserInfo(JSONWrapper.createWithString(result.handle.getResult())));
					
					// The promotion request is sent on every successful user info reply, before
					// the agreement check.
					anywhereConnect().requestTrueIdPromotion();
					
					if (ShareData.getUserInfo().isNeedReviewAgreement()) {
						
						Utils.openAgreementPopup(this);
						
					} else {
						
						anywhereConnect().requestAuthorizedList(ShareData.getSetting().getAnywhereToken());	
					}

				}
				else
				{
					Dialog dlg = Utils.showDialog(this, getString(R.string.app_name),result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
					
					
					// For status code 1413 the error dialog also signs the user out when closed
					// and goes to GetStartActivity.
					if (result.status_code == 1413 ) {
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
				
			else if (result.urlTag.equalsIgnoreCase("request_authorizedlist"))
			{
				if(result.status==200)
				{
					// Step three: the authorized list is merged into the user info stored above,
					// which must already be set or this call fails.
					JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
					
					ShareData.getUserInfo().UpdateAuthorizedList(json);
					
					checkUserInfo();
					Utils.hideDialog();
					
				}
				else if(result.urlTag.equalsIgnoreCase("request_authorizedlist") && result.status_code == 2201)
			{
				// Status code 2201 on a failed reply is handled like success: the app goes on to
				// PlayerActivity without updating the authorized list. Any other failure only
				// shows the message.
				checkUserInfo();
				Utils.hideDialog();
			
			}
				else{ 
					Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);	
				}
				
			}
			
			// This is a new if and not an else-if, but each reply carries only one urlTag, so at
			// most one of these branches runs.
			if (result.urlTag.equalsIgnoreCase("connect_facebook"))
			{
				if(result.status==200)
				{
					
					ShareData.anywhereAnalytic.sendEvent("/users", "siginin", "facebook", GoogleTracking.VALUE);
					JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
					
					// An empty access_token counts as a failure even with HTTP 200, and only the
					// server's description is shown.
					String token = json.getString("access_token");
					if (token.length() > 0) 
					{
						ShareData.getSetting().setAnywhereToken(token);
						ShareData.getSetting().setUserName(json.getString("display_name"));
						// The old user info is dropped and the settings are saved before the
						// request, so the user info reply fills ShareData for the new token.
						ShareData.setUserInfo(null);
						ShareData.getSetting().save();
						
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					}
					else
					{
						Utils.hideDialog();
						Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
					}
				}
				else {
					Utils.hideDialog();
					Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
				}
			} else if (result.urlTag.equalsIgnoreCase("connect_trueid")) {
				if(result.status==200)
				{
					ShareData.anywhereAnalytic.sendEvent("/users", "siginin", "trueid", GoogleTracking.VALUE);
					JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
					
					String token = json.getString("access_token");
					if (token.length() > 0) 
					{
						ShareData.getSetting().setAnywhereToken(token);
						ShareData.getSetting().setUserName(json.getString("display_name"));
						ShareData.setUserInfo(null);
						ShareData.getSetting().save();
						
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					}
					else
					{
						Utils.showDialog(this, getString(R.string.app_name), result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
					}
				}
				else
				{
					// A failed TrueID connect clears the launch data, so the same launch login is
					// not tried again.
					ShareData.clearLaunchData(true);
					Utils.showDialog(this, getString(R.string.app_name), result.description.getText(
							ShareData.getSetting().getGeneralLanguage()), 1);
				}
			}
		}
	}
	
	public void loginWithFB() {
		// Set before the Facebook screen opens so that onResume, which runs when the user comes
		// back, does not send a view event.
		connecting_facebook = true;
		
    	Session.openActiveSession(this, true, new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
		    	// The callback can run several times during one login; only an opened session
		    	// sends its token.
		    	Log.d(TAG, session.getState().toString());
		        if (session.isOpened()) {
		            String fbToken = session.getAccessToken();
		            Log.d(TAG, "Facebook session opened");
		            ShareData.getSetting().setFacebookToken(fbToken);
		            anywhereConnect().connectFB(fbToken);
		            // The Facebook session is closed and its data cleared once the token is kept
		            // in the settings, and the server token is used from then on.
		            session.closeAndClearTokenInformation();
		        }
		        else if(session.isClosed() && ShareData.getSetting().getFacebookToken().isEmpty()){
		        	Utils.hideDialog();
		        }
		    }
		});
	}
	
	public void loginWithTrueID() {
	if(use_trueid_framework)
	{	
		trueIdService.logout();
	}
	else
	{
		gotoPage(VIEW_TRUEID);
		UpdateViewTracking(mCurrPage);
	}	
		
	}
	
	public void loginTrueID() {
		// Reads the fields straight from the activity's view tree, so this works only while the
		// TrueID page is inflated.
		String user = ((EditText) findViewById(R.id.editTrueID)).getText().toString();
		String pass = ((EditText) findViewById(R.id.editTrueIDPass)).getText().toString();
		
		// The username is checked before the password, so with both empty only the username
		// message appears.
		if (user.isEmpty()) {
			Utils.showDialog(this, getString(R.string.app_name), ShareData.resource().getString("popup_nousername"), 1);
		}
		else if (pass.isEmpty()) {
			Utils.showDialog(this, getString(R.string.app_name), ShareData.resource().getString("popup_nopassword"), 1);
		}
		else {
			anywhereConnect().connectTrueID(user, pass);
			// The dialog opened here is removed by gotoPage or Utils.hideDialog later in the
			// chain.
			Utils.showDialog(this, "", "", 0);
		}
	}

	public void startWithSMC() {
		Utils.goNextScreen(PlayerActivity.class, false);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A wait dialog opens on every activity result, before the result goes to the Facebook
		// session. It is removed later in the Facebook callback or in the connect_facebook reply
		// handler.
		Utils.showDialog(this, "", "Please Wait....", 0);
		// Calls getActiveSession() with no null check, so any result that comes back while no
		// Facebook session is open makes this line fail.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data); 
	}
	
	/**
	 * Sends a view event only for the two named pages; any other value, such as -1, sends nothing.
	 */
	public void UpdateViewTracking(int MV)
	{
		if (MV == VIEW_MAIN) {
			ShareData.anywhereAnalytic.sendView("/sigin");
		}
		else if (MV == VIEW_TRUEID) {
			ShareData.anywhereAnalytic.sendView("/sigin/trueid");
		}
	}
	public void back() {
		// On the TrueID page, back returns to the main page and sends its view event. On the main
		// page it leaves for GetStartActivity, and on any other page it does nothing.
		switch (mCurrPage) {
			case VIEW_MAIN: {
				Utils.goNextScreen(GetStartActivity.class, false);
				} break;
	
			case VIEW_TRUEID: {
	        	gotoPage(VIEW_MAIN);
	        	UpdateViewTracking(mCurrPage);
				} break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    boolean handled = false;
	    
	    // Every back key goes to back(), and the key counts as handled even when back() does
	    // nothing.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	back();
	        handled = true;
	    } else
	        handled = super.onKeyDown(keyCode, event);
	    
	    return handled;
	}
	//TrueId Callback

	@Override
	public void onLoginSuccess(String rawUserProfileData,
			int ExpiredTimeInSecond) {
		// Ignores the profile data and expiry time and only takes the access token from
		// trueIdService.
		onTrueIDComplete();
		
	}

	@Override
	public void onLoginError(String msg) {
		Log.d("[onLoginError]", "msg=" + msg);
		// The message is shown in a dialog of type 2 with the service name added in front.
		Utils.showDialog(this, "", "(TrueID Service) "+msg, 2);
	}

	@Override
	public void onLogoutRespond(boolean success, String message) {
		

	}

	@Override
	public void onRefreshAccessToken(boolean isSuccess) {
		Log.d("[onRefreshAccessToken]", "isSuccess=" + isSuccess);
		
	}

	@Override
	public void onCanceled() {
		Log.d("[onCanceled]", "");	
	}

	@Override
	public void onFindTrueIDApp(boolean isFound) {
		Log.d("[onFindTrueIDApp]", "isFound=" + isFound);
	}
	
	public void onTrueIDComplete() {
		try {
			// Sends the token only if it is non-empty; the reply then goes through the
			// connect_trueid branch of onAnywhereComplete.
			if (!trueIdService.getAccessToken().isEmpty()) {
				this.anywhereConnect().connectTrueID(trueIdService.getAccessToken());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
