/*
 * Runs the startup screen: it plays a loading animation, and when that animation ends it starts a
 * chain of server requests whose replies are handled in onAnywhereComplete by their urlTag. The
 * chain goes connect, then an optional whitelist check, then ad zones if ads are enabled, then the
 * notice, then user info if a stored token exists, then the authorized list. Each reply chooses
 * the next request or the next scene. animateHidePreload ends the chain by setting the scene and
 * fading out, but it first polls once a second while requestingUserInfoTrueId is true.
 * getUidFromToken sets that flag from onResume when the app was launched with a token, so the
 * profile lookup finishes before the screen moves on.
 */
package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserInfo;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;

public class MainActivity extends AnywhereFragmentActivity {

	/**
	 * True while the TrueID profile lookup is running. animateHidePreload keeps this screen up
	 * until the flag is false. A successful profile read, a tap on the error dialog button or an
	 * unreadable profile reply sets it back to false.
	 */
	boolean requestingUserInfoTrueId = false;

	/**
	 * Sets up the home layout, drawing the loading and background images at 1.5 times size on
	 * tablets. Any failure while building the screen is not rethrown; the app's launcher intent is
	 * started again with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			// ถ้ามี Custom Token ให้แสดง popup ให้ทราบว่ากำลังใช้ Custom Token อยู่
			if(!ShareData.getAppSetting().custom_token.isEmpty()){
				Utils.showDialog(this, "", "Anywhere use Custom Token" , 1);
			}

			setContentView(R.layout.home);

			if (Utils.isTablet())
			{
				View v = findViewById(R.id.imageLoading);
				v.setScaleX(1.5F);
				v.setScaleY(1.5F);

				v = findViewById(R.id.imageBG);
				v.setScaleX(1.5F);
				v.setScaleY(1.5F);
			}
			Utils.setFont( findViewById(R.id.homeInitialLabel), ShareData.getFontLight(), 18, 24);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * The token lookup starts before the preload animation, so requestingUserInfoTrueId is already
	 * true when the chain reaches animateHidePreload. If the launch URI has no token parameter,
	 * the exception that follows is caught here and no lookup starts. Every resume replays the
	 * preload, so the whole request chain restarts from the connect step.
	 */
	@Override
	protected void onResume()
	{
		if (ShareData.launch_uri != null)
		{
			try {
				if(ShareData.launchFromAppId.equalsIgnoreCase("trueid")){
					String token = ShareData.launch_uri.getQueryParameter("token");
					getUidFromToken(token);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		animateShowPreload();
		super.onResume();
	}

	//  ซ่อน popup ด้วยความเคลื่อนไหว เล่นเสร็จแล้วเรียก anywhereConnect().connectAnywhere()
	void animateHideLaunchPopup()
	{
		Utils.loadAnimation(findViewById(R.id.launch_popup) , R.anim.fade_out, View.GONE, 1
				, new AnywhereAnimationListener.AnywhereAnimationEvent()
		{
			@Override
			public void onFinish(View target)
			{
				anywhereConnect().connectAnywhere();
			}
		});
	}

	//  แสดงความเคลื่อนไหว initial เล่นเสร็จแล้วเรียก anywhereConnect().connectAnywhere()
	void animateShowPreload()
	{
		// Only the loading image's animation has a listener, so connectAnywhere runs once for each
		// show and not once for each animated view.
		Utils.loadAnimation(findViewById(R.id.imageBG), R.anim.push_top_fadein_noscale, View.VISIBLE, 0.5F, null);
		Utils.loadAnimation(findViewById(R.id.imageLoading)
				, R.anim.push_bottom_fadein_noscale, View.VISIBLE, 1F
				, new AnywhereAnimationListener.AnywhereAnimationEvent() {
					@Override
					public void onFinish(View target) {
						anywhereConnect().connectAnywhere();
					}
				});
	}

	//  ซ่อนความเคลื่อนไหว initial
	void animateHidePreload(final Class<?> clazz)
	{
		// ถ้ากำลัง request ข้อมูล user จาก TrueID อยู่ ให้รอ request เสร็จก่อน
		if(requestingUserInfoTrueId){
			// The Handler is bound to the calling thread's looper and retries every 1000 ms with
			// the same target class. If the flag never clears, for example because the error
			// dialog is never tapped, this screen stays up.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateHidePreload(clazz);
				}
			}, 1000);
		} else{
			// The target is stored before the fade so that goNextScreen(false) in the listener
			// knows where to go. The background fade has no listener, so navigation is tied to the
			// loading image's fade alone.
			Utils.setNextScene(clazz);
			Utils.loadAnimation(findViewById(R.id.imageBG), R.anim.push_top_fadeout_noscale, View.GONE, 0.5F, null);
			Utils.loadAnimation(findViewById(R.id.imageLoading)
					, R.anim.push_bottom_fadeout_noscale, View.GONE, 0.5F
					, new AnywhereAnimationListener.AnywhereAnimationEvent() {
						@Override
						public void onFinish(View target) //  เล่นความเคลื่อนไหวเสร็จ ไปหน้าจอถัดไปที่ตั้งไว้ด้วย Utils.setNextScene()
						{
							Utils.goNextScreen(false);
						}
					});
		}
	}

	//  ถ้าไม่มี AnywhereToken ไป GetStartActivity หรือ LoginActivity ถ้ามีการ auto login ด้วย TrueID token
	//  ถ้ามี AnywhereToken ทำการ request userInfo
	public void willGetUserInfo()
	{
		// An empty token means there is no stored sign-in, so no user-info request is made and the
		// chain ends here.
		if (ShareData.getSetting().getAnywhereToken().length() <= 0)
		{
			if(ShareData.autoLoginWithTrueIdToken.isEmpty()) {
				animateHidePreload(GetStartActivity.class);
			}else{
				animateHidePreload(LoginActivity.class);
			}
		}
		else
		{
			anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
		}
	}

	/**
	 * Both a touchscreen and Utils.isDeviceAllow() are required. A false result makes the connect
	 * reply request the whitelist instead of going straight on to ads or the notice.
	 */
	public boolean checkAllowDevice()
	{
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
				&& Utils.isDeviceAllow();
	}

	/**
	 * Status code 3803 is checked before the tag, so a reply with that code shows the update popup
	 * and stops the chain whatever request it answers.
	 */
	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result)
	{
		super.onAnywhereComplete(result);

		if (result.status_code == 3803)
		{
			Utils.showUpdatePopup(
					MainActivity.this,
					ShareData
							.getGeneric()
							.getString("app.update.text",
									ShareData.getSetting().getGeneralLanguage()),
					ShareData.getGeneric().getString("app.update.android.url"));

		}
		else if (result.urlTag.equalsIgnoreCase("connect_anywhere"))
		{
			if (result.status == 200)
			{
				// If VerifyApplication fails, the update popup is shown and no further request is
				// made.
				if (Utils.VerifyApplication())
				{
					if (checkAllowDevice()){
						// When ads are enabled the ad-zones reply requests the notice itself, so
						// both branches reach the notice step.
						if(ShareData.getSetting().ad_enable)
						{
							anywhereConnect().requestAdZones(ShareData.getGeneric().getApplicationCode());
						}
						else
						{
							anywhereConnect().requestNotice();
						}
					}
					else
						anywhereConnect().requestWhiteList();
				}
				else
					Utils.showUpdatePopup(
							MainActivity.this,
							ShareData
									.getGeneric()
									.getString(
											"app.update.text",
											ShareData.getSetting().getGeneralLanguage()),
							ShareData.getGeneric().getString("app.update.android.url"));
			}
			else
			{
				// A failed connect offers retry, which calls connectAnywhere again, or close,
				// which finishes the activity.
				String msg = result.description.getText(ShareData.getSetting().getGeneralLanguage());
				Utils.showPopup(
						MainActivity.this,
						"",
						msg,
						ShareData.resource().getString("generic_error_popup_retry", ShareData.getSetting().getGeneralLanguage()),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								anywhereConnect().connectAnywhere();
								dialog.dismiss();
							}
						},
						ShareData.resource().getString("generic_error_popup_close", ShareData.getSetting().getGeneralLanguage()),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						},
						null
				);
			}
		}
		else if (result.urlTag.equalsIgnoreCase("request_whiterlist"))
		{
			if (result.status == 200)
			{
				// A true allowed flag continues exactly like an allowed device. A false flag shows
				// the unsupported-device popup, and any dismissal of it finishes the activity.
				boolean allow = JSONWrapper.createWithString(result.handle.getResult()).getBool("allowed");
				if (allow){
					if(ShareData.getSetting().ad_enable)
					{
						anywhereConnect().requestAdZones(ShareData.getGeneric().getApplicationCode());
					}
					else
					{
						anywhereConnect().requestNotice();
					}
				}
				else
				{
					String msg = ShareData.getGeneric().getString("text.device.notsupport.text", ShareData.getSetting().getGeneralLanguage());
					String label_ok = ShareData.resource().getString("msg_verify_notice_button_ok", ShareData.getSetting().getGeneralLanguage());

					Utils.showPopup(MainActivity.this, "", msg, label_ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},
							null
							, null,
							new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog) {
									MainActivity.this.finish();
								}
							});
				}
			}
			else
			{
				// A failed whitelist request only shows a dialog, and no further request follows
				// from this branch.
				Utils.showDialog(MainActivity.this,
						getString(R.string.app_name),
						result.description.getText(ShareData.getSetting().getGeneralLanguage()), 1);
			}
		}
		else if (result.urlTag.equalsIgnoreCase("request_ad_zones"))
		{
			if (result.status == 200){

				// The notice is requested before the ad data is parsed, and a failed ad request
				// still goes on to the notice, so an ad failure does not stop startup.
				anywhereConnect().requestNotice();

				JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());

				ShareData.getAdsData().Update(json);
			}
			else
			{
				anywhereConnect().requestNotice();
			}
		}
		else if (result.urlTag.equalsIgnoreCase("request_notice"))
		{
			// With a notice reply, openWarning decides whether to show it. Without one, the chain
			// skips straight to user info.
			if (result.status == 200)
			{
				JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
				openWarning(json);
			}
			else
				willGetUserInfo();
		}
		else if (result.urlTag.equalsIgnoreCase("request_userinfo"))
		{
			if (result.status == 200)
			{
				// The parsed user replaces the shared one before the promotion request. When an
				// agreement review is needed, a popup opens and the authorized-list request is not
				// made from here.
				ShareData.setUserInfo(new UserInfo(JSONWrapper.createWithString(result.handle.getResult())));

				anywhereConnect().requestTrueIdPromotion();

				if (ShareData.getUserInfo().isNeedReviewAgreement())
				{
					Utils.openAgreementPopup(this);
				}
				else
					anywhereConnect().requestAuthorizedList(ShareData.getSetting().getAnywhereToken());
			}
			//  ไม่ 200 จะเรียกแสดง popup
			else
			{
				final Dialog dlg = Utils.showDialog(
						MainActivity.this,
						getString(R.string.app_name),
						result.description.getText(ShareData.getSetting().getGeneralLanguage()),
						1
				);

				// For these four codes, dismissing the dialog resets stored settings and returns
				// to the start or login scene through the preload fade. For 1413, it signs the
				// user out and jumps to GetStartActivity without the fade. Other codes get no
				// follow-up.
				if( result.status_code == 1403
					|| result.status_code == 3952
					|| result.status_code == 7999
					|| result.status_code == 7408)
				{
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							ShareData.getSetting().reset();
							if(ShareData.autoLoginWithTrueIdToken.isEmpty()) {
								animateHidePreload(GetStartActivity.class);
							}else{
								animateHidePreload(LoginActivity.class);
							}
						}
					});
				}
				if( result.status_code == 1413 )
				{
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							Utils.signOutUser();
							Utils.goNextScreen(GetStartActivity.class, false);
						}
					});
				}
			}
		}
		else if (result.urlTag.equalsIgnoreCase("request_authorizedlist"))
		{
			if (result.status == 200)
			{
				JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());

				// Only a subscriber with an active product goes to the player. Every other case,
				// including a failed request, goes to the login screen.
				ShareData.getUserInfo().UpdateAuthorizedList(json);

					if (ShareData.getUserInfo().isSubscriber())
					{
						if (ShareData.getUserInfo().isActiveProduct())
							animateHidePreload(PlayerActivity.class);
						else
							animateHidePreload(LoginActivity.class);
					}
					else
						animateHidePreload(LoginActivity.class);
			}
			else
			{
				// On failure the move to login is scheduled before the error dialog is shown, so
				// the dialog appears while the fade-out runs.
				animateHidePreload(LoginActivity.class);

				Utils.showDialog(
						MainActivity.this,
						getString(R.string.app_name),
						result.description.getText(ShareData.getSetting().getGeneralLanguage()),
						1
				);
			}
		}
	}

	/**
	 * With display false the chain goes on to user info at once. Otherwise the notice is shown
	 * full screen, and the chain goes on only through its dismiss listener, which is attached only
	 * when showDialog returned a dialog.
	 */
	public void openWarning(JSONWrapper json)
	{
		if (!json.getBool("display"))
		{
			willGetUserInfo();
		}

		else
		{
			String notice = json.getString("info_text", ShareData.getSetting().getGeneralLanguage());
			final Dialog n_dlg = Utils.showDialog(
					MainActivity.this,
					"",
					notice,
					1,
					R.layout.popup_tmh_warning,
					null);
			if(n_dlg != null){

				Utils.setFont(n_dlg.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24,  28);
				((ImageView)n_dlg.findViewById(R.id.imageLabel)).setImageDrawable(
						Utils.getResourceDrawable(getApplicationContext(), ShareData.resource().getResource("img_warning_label")));
				((Button)n_dlg.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_ok"));

				// The fullscreen flag and MATCH_PARENT layout make the warning cover the whole
				// screen.
				n_dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				n_dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The button only hides the dialog; the dismiss listener below is what moves on to
				// willGetUserInfo.
				n_dlg.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.hideDialog();
					}
				});
				n_dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface arg0)
					{
						willGetUserInfo();
					}
				});
			}
		}
	}

	/**
	 * Fetches the profile for a launch token asynchronously with OkHttp. Callbacks run on an
	 * OkHttp worker thread, so dialogs are posted with runOnUiThread. An empty token does nothing
	 * and leaves the flag unchanged. On a network failure or an error object in the reply, launch
	 * data is cleared and the message is shown in a dialog. The flag drops only when that dialog's
	 * button is tapped, so the preload waits for the user.
	 */
	public void getUidFromToken(String token)
	{
		if(!token.isEmpty()){

			requestingUserInfoTrueId = true;

			OkHttpClient client = new OkHttpClient();
			Request request = new Request.Builder()
					.url("https://data.example/profile/me?access_token="+token)
					.build();

			Call call =   client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					final String msg = e.getMessage();

					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							try {
								ShareData.clearLaunchData(true);
								Dialog dlg = Utils.showDialog(ShareData.getCurrentActivity(), "", msg, 2, 0
										, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												requestingUserInfoTrueId = false;
											}
										});

								if (dlg != null)
									dlg.setCanceledOnTouchOutside(false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// body().string() reads the whole reply at once, and OkHttp allows it to be
					// read only once.
					final String responseStr = response.body().string();

					try
					{
						JSONObject object = new JSONObject(responseStr);
						if(object.has("error")){
							JSONObject error = object.getJSONObject("error");
							String message;
							// An error may carry messages keyed by the general language code, or a
							// single message string.
							if(error.has("messages")){
								JSONObject messages = error.getJSONObject("messages");
								message = messages.getString(ShareData.getSetting().getGeneralLanguage());
							}else {
								message = error.getString("message");
							}
							final String msgPopup = message;

							MainActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									try {
										ShareData.clearLaunchData(true);
										Dialog dlg = Utils.showDialog(ShareData.getCurrentActivity(), "", msgPopup, 2, 0
												, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int i) {
														requestingUserInfoTrueId = false;
													}
												});

										if (dlg != null)
											dlg.setCanceledOnTouchOutside(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}else {
							// The full profile, its uid and its display_name are stored before the
							// flag clears, so the next scene can already read them.
							ShareData.userInfoTrueId = object;
							ShareData.uid_fromAccessToken = object.getString("uid");
							ShareData.trueIdDisplayname = object.getString("display_name");
							Log.e("share token",ShareData.uid_fromAccessToken);
							requestingUserInfoTrueId = false;
						}
					}catch (Exception e){
						e.printStackTrace();
						requestingUserInfoTrueId = false;
					}
				}
			});
		}
	}

}
