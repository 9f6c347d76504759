package tv.anywhere.framework;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserInfo;
import tv.anywhere.data.UserSetting;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.anywhere_phone.AppLauncher;
import tv.obsavo.anywhere_phone.GetStartActivity;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;
import tv.obsavo.anywhere_phone.WebViewActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.Log;
import tv.obsavo.util.NetUtils;
import tv.obsavo.util.TimeUtils;
import tv.obsavo.util.ViewUtils;

/**
 * The app's static helpers. Device facts, the clocks and URL building delegate to tv.obsavo.util;
 * dates are read and written in the server's zone, GMT+7, as TimeUtils does.
 */
public class Utils {
	private static final String TAG = "Utils";
	private static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("GMT+7:00");
	private static final String AD_PREFIX = "ad_";

	private static Dialog sDialog = null;
	private static Dialog sUpdatePopup = null;
	private static Class<?> sNextScene = null;
	private static String sUID = null;

	public interface OnClickPopupItemListener {
		void onClick(Dialog dialog, View view);
	}

	// ---- delegates to tv.obsavo.util ----

	public static float getPixel(float dp) { return DeviceUtils.getPixel(dp); }
	public static int getDisplayWidth() { return DeviceUtils.getDisplayWidth(); }
	public static int getDisplayHeight() { return DeviceUtils.getDisplayHeight(); }
	public static String getDeviceModel() { return DeviceUtils.getDeviceModel(); }
	public static String getBluetoothName() { return DeviceUtils.getBluetoothName(); }
	public static String getNetworkName() { return DeviceUtils.getNetworkName(); }
	public static String getCarrier() { return DeviceUtils.getCarrier(); }
	public static String getSignature(Context context) { return DeviceUtils.getSignature(context); }
	public static boolean isPhone() { return DeviceUtils.isPhone(); }
	public static boolean isTablet() { return DeviceUtils.isTablet(); }
	public static boolean isSmallTablet() { return DeviceUtils.isSmallTablet(); }
	public static boolean isSamsung() { return DeviceUtils.isSamsung(); }
	public static boolean isWifi() { return DeviceUtils.isWifi(); }
	public static boolean is3G() { return DeviceUtils.is3G(); }
	public static boolean isEthernet() { return DeviceUtils.isEthernet(); }

	public static long nowOnServerSecond() { return TimeUtils.nowOnServerSecond(); }
	public static long nowOnServerMilliSecond() { return TimeUtils.nowOnServerMilliSecond(); }
	public static long nowOnDeviceSecond() { return TimeUtils.nowOnDeviceSecond(); }
	public static long nowOnDeviceMilliSecond() { return TimeUtils.nowOnDeviceMilliSecond(); }
	public static void updateServerTime(long now) { TimeUtils.updateServerTime(now); }

	public static String unixTimeStampToStringWithFormat(String unixSeconds, String format) {
		return TimeUtils.unixTimeStampToStringWithFormat(unixSeconds, format);
	}

	public static void setFont(View view, Typeface typeface, int sizePhone, int sizeTablet) {
		ViewUtils.setFont(view, typeface, sizePhone, sizeTablet);
	}

	public static String makeUrl(String urlBase, String params) { return NetUtils.makeUrl(urlBase, params); }
	public static String makeParam(String... keyValues) { return NetUtils.makeParam(keyValues); }
	public static String getStreamingProtocol(String drm) { return NetUtils.getStreamingProtocol(drm); }

	// ---- dialogs and popups ----

	public static Dialog showDialog(Activity parent, String title, String message, int type) {
		return showDialog(parent, title, message, type, 0, null);
	}

	/**
	 * Type 0 is the full-screen loading dialog; any other type is a message with one OK button,
	 * and type 2 can't be cancelled by back or a touch outside. A non-zero layout replaces the
	 * message box: its textTitle and textContent are filled and its buttonOk closes it. hideDialog
	 * closes the loading dialog (ShareData's) while one is up, else the newest layout popup, whose
	 * callers close it that way; a plain message closes by its own button. A loading
	 * dialog still up is closed first, so spinners never pile up; messages do stack. Returns null
	 * when the activity is gone.
	 */
	public static Dialog showDialog(Activity parent, String title, String message, int type, int layout,
			final DialogInterface.OnClickListener onOk) {
		if (parent == null || parent.isFinishing())
			return null;
		ShareData.destroyDialog();

		final Dialog dlg;
		if (type == 0) {
			ProgressDialog progress = (ProgressDialog) ShareData.createDialog(0, parent);
			progress.setMessage(message);
			progress.setCancelable(false);
			dlg = progress;
		} else if (layout != 0) {
			dlg = createPopup(parent, layout, title, message);
			View ok = dlg.findViewById(R.id.buttonOk);
			if (ok != null) {
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onOk != null)
							onOk.onClick(dlg, DialogInterface.BUTTON_POSITIVE);
						dlg.dismiss();
					}
				});
			}
		} else {
			dlg = new AlertDialog.Builder(parent).setTitle(title).setMessage(toText(message))
					.setPositiveButton(label("button_purchase_ok", parent, android.R.string.ok), onOk).create();
			dlg.getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
		}
		if (type == 2)
			dlg.setCancelable(false);

		if (layout != 0)
			sDialog = dlg;
		showStyled(dlg);
		return dlg;
	}

	public static void hideDialog() {
		Dialog loading = ShareData.getDialog();
		if (loading != null && loading.isShowing()) {
			ShareData.destroyDialog();
			return;
		}
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (RuntimeException e) {
				Log.w(TAG, "hideDialog: " + e);
			}
		}
		sDialog = null;
	}

	public static boolean isShowDialog() {
		return sDialog != null && sDialog.isShowing() || ShareData.getDialog() != null && ShareData.getDialog().isShowing();
	}

	public static Dialog showPopup(Activity parent, String title, String message,
			String okLabel, DialogInterface.OnClickListener onOk,
			String cancelLabel, DialogInterface.OnClickListener onCancel,
			DialogInterface.OnDismissListener onDismiss) {
		return showPopup(parent, title, message, okLabel, onOk, cancelLabel, onCancel, onDismiss, true);
	}

	/**
	 * A system alert with up to two buttons; a button with an empty label is left out, and a
	 * button without a listener just closes the popup.
	 */
	public static Dialog showPopup(Activity parent, String title, String message,
			String okLabel, DialogInterface.OnClickListener onOk,
			String cancelLabel, DialogInterface.OnClickListener onCancel,
			DialogInterface.OnDismissListener onDismiss, boolean cancelable) {
		if (parent == null || parent.isFinishing())
			return null;
		AlertDialog.Builder builder = new AlertDialog.Builder(parent)
				.setTitle(title).setMessage(toText(message)).setCancelable(cancelable);
		if (!TextUtils.isEmpty(okLabel))
			builder.setPositiveButton(okLabel, onOk);
		if (!TextUtils.isEmpty(cancelLabel))
			builder.setNegativeButton(cancelLabel, onCancel);
		if (onDismiss != null)
			builder.setOnDismissListener(onDismiss);
		AlertDialog dlg = builder.create();
		dlg.getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
		showStyled(dlg);
		return dlg;
	}

	/**
	 * Shows a popup layout with textTitle, textContent (HTML allowed), buttonOk, buttonCancel and
	 * buttonClosePopup, each used when present. A button with neither label nor listener is
	 * hidden; a labelled one without a listener, and buttonClosePopup, just close the popup.
	 */
	public static Dialog showPopupWith(int layout, Activity parent, String title, String message,
			String okLabel, OnClickPopupItemListener onOk,
			String cancelLabel, OnClickPopupItemListener onCancel,
			DialogInterface.OnDismissListener onDismiss) {
		if (parent == null || parent.isFinishing())
			return null;
		Dialog dlg = createPopup(parent, layout, title, message);
		bindPopupButton(dlg, R.id.buttonOk, okLabel, onOk);
		bindPopupButton(dlg, R.id.buttonCancel, cancelLabel, onCancel);
		bindPopupButton(dlg, R.id.buttonClosePopup, "", null);
		if (onDismiss != null)
			dlg.setOnDismissListener(onDismiss);
		showStyled(dlg);
		return dlg;
	}

	/**
	 * The server refuses this version: OK opens the store page (when given) and closes the
	 * activity, so the app can't be used until it is updated. Only one is shown at a time.
	 */
	public static void showUpdatePopup(final Activity parent, String message, final String url) {
		if (sUpdatePopup != null && sUpdatePopup.isShowing())
			return;
		sUpdatePopup = showPopup(parent, "", message, label("button_purchase_ok", parent, android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!TextUtils.isEmpty(url))
							openBrowserIntent(url, true);
						parent.finish();
					}
				}, null, null, null, false);
	}

	/**
	 * Shows the current terms (UserInfo.getAgreementURL, or the generic agreement text when there
	 * is no URL). Accepting records the version with requestSetAgreement and goes on with
	 * requestAuthorizedList, the step the caller skipped; declining signs out to GetStartActivity.
	 */
	public static void openAgreementPopup(final Activity parent) {
		final UserInfo user = ShareData.getUserInfo();
		if (parent == null || parent.isFinishing() || user == null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(parent).setCancelable(false);
		String url = user.getAgreementURL();
		if (!TextUtils.isEmpty(url)) {
			WebView web = new WebView(parent);
			web.loadUrl(url);
			builder.setView(web);
		} else {
			builder.setMessage(toText(ShareData.getGeneric().getAgreement(lang())));
		}
		builder.setPositiveButton(label("button_purchase_agree", parent, android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (parent instanceof AnywhereFragmentActivity) {
							AnywhereConnect connect = ((AnywhereFragmentActivity) parent).anywhereConnect();
							connect.requestSetAgreement(user.getCurrentTermsVersion());
							connect.requestAuthorizedList(ShareData.getSetting().getAnywhereToken());
						}
					}
				});
		builder.setNegativeButton(label("button_purchase_cancel", parent, android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signOutUser();
						goNextScreen(GetStartActivity.class, false);
					}
				});
		AlertDialog dlg = builder.create();
		dlg.getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
		showStyled(dlg);
	}

	private static Dialog createPopup(Activity parent, int layout, String title, String message) {
		Dialog dlg = new Dialog(parent, R.style.NewDialog);
		dlg.setContentView(layout);
		dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dlg.getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
		View titleView = dlg.findViewById(R.id.textTitle);
		if (titleView instanceof TextView) {
			((TextView) titleView).setText(title);
			titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		}
		View content = dlg.findViewById(R.id.textContent);
		if (content instanceof TextView)
			((TextView) content).setText(toText(message));
		return dlg;
	}

	private static void bindPopupButton(final Dialog dlg, int id, String label, final OnClickPopupItemListener listener) {
		View button = dlg.findViewById(id);
		if (button == null)
			return;
		if (TextUtils.isEmpty(label) && listener == null && id != R.id.buttonClosePopup) {
			button.setVisibility(View.GONE);
			return;
		}
		if (!TextUtils.isEmpty(label) && button instanceof TextView)
			((TextView) button).setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(dlg, v);
				else
					dlg.dismiss();
			}
		});
	}

	/**
	 * Shows the dialog, then gives a system alert's message and buttons the app's font. A window
	 * that can't be shown any more (activity gone) is only logged.
	 */
	private static void showStyled(Dialog dlg) {
		try {
			dlg.show();
			if (dlg instanceof AlertDialog && !(dlg instanceof ProgressDialog)) {
				int[] ids = {android.R.id.message, android.R.id.button1, android.R.id.button2};
				for (int id : ids)
					setFont(dlg.findViewById(id), ShareData.getFontMedium(), 18, 24);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "showDialog: " + e);
		}
	}

	/**
	 * Resource texts carry HTML such as <b> and <br>; plain text keeps its line breaks.
	 */
	private static CharSequence toText(String text) {
		if (text == null)
			return "";
		if (text.indexOf('<') < 0)
			return text;
		return Html.fromHtml(text.replace("\n", "<br>"));
	}

	private static String label(String key, Context context, int fallback) {
		String text = ShareData.resource() != null ? ShareData.resource().getString(key) : "";
		return TextUtils.isEmpty(text) ? context.getString(fallback) : text;
	}

	private static String lang() {
		return ShareData.getSetting().getGeneralLanguage();
	}

	// ---- screens and intents ----

	public static void setNextScene(Class<?> scene) {
		sNextScene = scene;
	}

	/**
	 * Opens the screen set by setNextScene.
	 */
	public static void goNextScreen(boolean keepCurrent) {
		if (sNextScene != null)
			goNextScreen(sNextScene, keepCurrent);
	}

	/**
	 * Starts next from the current activity. keepCurrent false finishes the current one, the usual
	 * move between screens; true leaves it underneath (Verify over the player, the quick guide).
	 */
	public static void goNextScreen(Class<?> next, boolean keepCurrent) {
		Activity current = ShareData.getCurrentActivity();
		startScreen(new Intent(current != null ? current : ShareData.getContext(), next), keepCurrent);
	}

	/**
	 * Opens WebViewActivity with the bundle's url, show_nav and show_close.
	 */
	public static void openWebViewActivity(Bundle bundle, boolean keepCurrent) {
		Activity current = ShareData.getCurrentActivity();
		Intent intent = new Intent(current != null ? current : ShareData.getContext(), WebViewActivity.class);
		if (bundle != null)
			intent.putExtras(bundle);
		startScreen(intent, keepCurrent);
	}

	private static void startScreen(Intent intent, boolean keepCurrent) {
		Activity current = ShareData.getCurrentActivity();
		startIntent(intent);
		if (current != null && !keepCurrent)
			current.finish();
	}

	/**
	 * Starts from the current activity, or as a new task from the application. A missing
	 * target throws ActivityNotFoundException to the caller.
	 */
	public static void startIntent(Intent intent) {
		Activity current = ShareData.getCurrentActivity();
		if (current != null) {
			current.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ShareData.getContext().startActivity(intent);
		}
	}

	/**
	 * Relaunches from AppLauncher in a fresh task.
	 */
	public static void restartApplication(Activity activity) {
		Intent intent = new Intent(activity, AppLauncher.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * newTask puts the browser in a task of its own.
	 */
	public static void openBrowserIntent(String url, boolean newTask) {
		if (TextUtils.isEmpty(url))
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startQuietly(intent);
	}

	public static void openVideoIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startQuietly(intent);
	}

	/**
	 * Opens the TrueID TV app (uri is its package name), or its store page when it is not installed.
	 */
	public static void openTrueIdTVApp(Context context, String uri) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(uri);
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No app for " + uri);
		}
	}

	/**
	 * The Play Store app, or its web page when the app is missing.
	 */
	public static void rateApp(Context context) {
		String pkg = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
			startQuietly(intent);
		}
	}

	private static void startQuietly(Intent intent) {
		try {
			startIntent(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No activity for " + intent);
		}
	}

	/**
	 * Portrait is allowed only with the vertical-rotation setting on.
	 */
	public static void updateRotationScreenOption(Activity activity) {
		activity.setRequestedOrientation(ShareData.getSetting().isVerticalRotationEnable()
				? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null)
			focus = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/**
	 * Forgets the signed-in user on this device: token, names, cached user info and library. The
	 * server sign-out is the caller's business. False only when the settings could not be saved.
	 */
	public static boolean signOutUser() {
		try {
			UserSetting setting = ShareData.getSetting();
			setting.setAnywhereToken("");
			setting.setUserName("");
			setting.setFacebookToken("");
			setting.user_libraries.clear();
			setting.save();
			ShareData.setUserInfo(null);
			ShareData.getLibrary().destroy();
			ShareData.getLibrary().clear();
			return true;
		} catch (RuntimeException e) {
			Log.e(TAG, "signOutUser", e);
			return false;
		}
	}

	// ---- animations ----

	/**
	 * Plays animRes on target over duration seconds, then sets visibilityAfter and calls
	 * onFinish. The target is shown while it animates. Hiding a view that is already not shown
	 * finishes at once, since an animation on it would never run. A new animation replaces a
	 * running one, whose end is then never told (as View.startAnimation does).
	 */
	public static void loadAnimation(View target, int animRes, int visibilityAfter, float duration,
			AnywhereAnimationListener.AnywhereAnimationEvent onFinish) {
		if (target == null)
			return;
		AnywhereAnimationListener listener = new AnywhereAnimationListener(target, visibilityAfter, onFinish);
		if (visibilityAfter != View.VISIBLE && target.getVisibility() != View.VISIBLE) {
			listener.onAnimationEnd(null);
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(target.getContext(), animRes);
		anim.setDuration((long) (duration * 1000));
		target.setVisibility(View.VISIBLE);
		startAnimation(target, anim, listener);
	}

	/**
	 * Plays animRes on target at its own duration, then gives parent, the panel holding target,
	 * parentVisibilityAfter (the player menu hides its whole panel this way). target's own
	 * visibility is left to the caller.
	 */
	public static void loadAnimation(View parent, View target, int animRes, int parentVisibilityAfter) {
		if (parent == null || target == null)
			return;
		Animation anim = AnimationUtils.loadAnimation(target.getContext(), animRes);
		startAnimation(target, anim, new AnywhereAnimationListener(parent, parentVisibilityAfter, null));
	}

	/**
	 * A view that is never drawn (hidden window, or no display under test) never starts its
	 * animation, so the end is given by hand shortly after it was due.
	 */
	private static void startAnimation(final View target, final Animation anim, final AnywhereAnimationListener listener) {
		anim.setAnimationListener(listener);
		target.startAnimation(anim);
		target.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (target.getAnimation() == anim && !anim.hasStarted()) {
					anim.setAnimationListener(null);
					target.clearAnimation();
					listener.onAnimationEnd(anim);
				}
			}
		}, anim.getDuration() + 200);
	}

	/**
	 * Runs a property animator (res/animator) on target, then sets visibilityAfter and calls
	 * onFinish.
	 */
	public static void loadAnimator(View target, int animatorRes, int visibilityAfter,
			AnywhereAnimatorListener.AnywhereAnimatorEvent onFinish) {
		Animator animator = AnimatorInflater.loadAnimator(target.getContext(), animatorRes);
		animator.setTarget(target);
		animator.addListener(new AnywhereAnimatorListener(target, visibilityAfter, onFinish));
		target.setVisibility(View.VISIBLE);
		animator.start();
	}

	/**
	 * Unfolds target from collapsedDp to its natural height over duration seconds.
	 */
	public static void loadScaleInAnimation(View target, float duration, int visibilityAfter, int collapsedDp,
			AnywhereAnimationListener.AnywhereAnimationEvent onFinish) {
		target.setVisibility(View.VISIBLE);
		int width = target.getWidth();
		target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		animateHeight(target, (int) getPixel(collapsedDp), target.getMeasuredHeight(), width > 0 ? duration : 0,
				visibilityAfter, onFinish);
	}

	/**
	 * Folds target from its current height to collapsedDp over duration seconds.
	 */
	public static void loadScaleOutAnimation(View target, float duration, int visibilityAfter, int collapsedDp,
			AnywhereAnimationListener.AnywhereAnimationEvent onFinish) {
		animateHeight(target, target.getHeight(), (int) getPixel(collapsedDp), target.getHeight() > 0 ? duration : 0,
				visibilityAfter, onFinish);
	}

	/**
	 * The layout height is driven from one value to the other and given back its own setting at
	 * the end.
	 */
	private static void animateHeight(final View target, int from, int to, float duration, final int visibilityAfter,
			final AnywhereAnimationListener.AnywhereAnimationEvent onFinish) {
		final ViewGroup.LayoutParams lp = target.getLayoutParams();
		final int originalHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration((long) (duration * 1000));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				target.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				lp.height = originalHeight;
				target.setLayoutParams(lp);
				target.setVisibility(visibilityAfter);
				if (onFinish != null)
					onFinish.onFinish(target);
			}
		});
		animator.start();
	}

	// ---- drawing ----

	/**
	 * Keeps a quarter-size copy of the view in ShareData.captureBitmap for setBlurBackground, or
	 * drops it when capture is false.
	 */
	public static void captureScreen(ViewGroup view, boolean capture) {
		ShareData.captureBitmap = null;
		if (!capture || view == null || view.getWidth() < 4 || view.getHeight() < 4)
			return;
		try {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / 4, view.getHeight() / 4, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(0.25f, 0.25f);
			view.draw(canvas);
			ShareData.captureBitmap = bitmap;
		} catch (Throwable t) {
			Log.w(TAG, "captureScreen: " + t);
		}
	}

	/**
	 * Backs view with a blurred copy of the last capture under color (ARGB), or with color alone
	 * when there is none.
	 */
	public static void setBlurBackground(View view, int color) {
		Bitmap capture = ShareData.captureBitmap;
		if (capture == null) {
			view.setBackgroundColor(color);
			return;
		}
		int w = capture.getWidth(), h = capture.getHeight();
		// Shrinking by 8 and stretching back with filtering gives a cheap blur.
		Bitmap small = Bitmap.createScaledBitmap(capture, Math.max(1, w / 8), Math.max(1, h / 8), true);
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blurred);
		canvas.drawBitmap(small, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		canvas.drawColor(color);
		view.setBackground(new BitmapDrawable(view.getResources(), blurred));
	}

	/**
	 * Desaturates paint when the app setting enableGrayScale is on.
	 */
	public static Paint applyGrayscale(Paint paint) {
		if (ShareData.getAppSetting() != null && ShareData.getAppSetting().enableGrayScale) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(ShareData.getAppSetting().grayScaleSaturation);
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		return paint;
	}

	/**
	 * How far now is between start and end, on a 0..max scale.
	 */
	public static float calculateProgressBar(long start, long end, long now, float max) {
		if (end <= start)
			return 0;
		float ratio = (float) (now - start) / (end - start);
		return Math.max(0f, Math.min(1f, ratio)) * max;
	}

	public static int getResourceColor(Context context, int id) {
		return ContextCompat.getColor(context, id);
	}

	/**
	 * Null for an unknown id, such as 0 for a missing localized resource.
	 */
	public static Drawable getResourceDrawable(Context context, int id) {
		try {
			return ContextCompat.getDrawable(context, id);
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "No drawable " + id);
			return null;
		}
	}

	// ---- time ----

	public static long getMillisec(long days, long hours, long minutes, long seconds) {
		return (((days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000L;
	}

	private static SimpleDateFormat serverFormat(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
		formatter.setTimeZone(SERVER_ZONE);
		return formatter;
	}

	/**
	 * Parses text in the server zone; bad text gives the epoch.
	 */
	public static Date StringToDate(String text, String format) {
		try {
			return serverFormat(format).parse(text);
		} catch (ParseException e) {
			Log.w(TAG, "StringToDate: " + text);
			return new Date(0);
		}
	}

	/**
	 * Rounds a moment to what format keeps, in the server zone: the formatted text is read back as
	 * yyyy-MM-dd HH:mm:ss, so "yyyy-MM-dd 00:00:00" gives the start of that day and
	 * "yyyy-MM-dd 23:59:59" its last second.
	 */
	public static Date unixTimeStampWithFormatToDate(long millis, String format) {
		try {
			return serverFormat("yyyy-MM-dd HH:mm:ss").parse(serverFormat(format).format(new Date(millis)));
		} catch (ParseException e) {
			return new Date(millis);
		}
	}

	/**
	 * Thai text counts years in the Buddhist era (543 ahead).
	 */
	public static int convertYear(int year) {
		return UserSetting.LANGUAGE_THAI.equalsIgnoreCase(lang()) ? year + 543 : year;
	}

	/**
	 * "Today", "tomorrow" or "yesterday" against now, otherwise the day and short month name; both
	 * are Unix seconds.
	 */
	public static String getProgramDate(long now, long date) {
		if (date <= 0)
			return "";
		long offset = SERVER_ZONE.getRawOffset() / 1000;
		long days = (date + offset) / 86400 - (now + offset) / 86400;
		if (days == 0)
			return ShareData.resource().getString("prog_info_today");
		if (days == 1)
			return ShareData.resource().getString("prog_info_tomorrow");
		if (days == -1)
			return ShareData.resource().getString("prog_info_yesterday");
		String d = unixTimeStampToStringWithFormat(String.valueOf(date), "dd");
		String m = unixTimeStampToStringWithFormat(String.valueOf(date), "M");
		return d + " " + ShareData.resource().getString("month_short_name_" + m);
	}

	public static String getProgramTime(long date) {
		return date <= 0 ? "" : unixTimeStampToStringWithFormat(String.valueOf(date), "HH:mm");
	}

	/**
	 * Whether a program that started at start (Unix seconds) is still inside the channel's
	 * catch-up window of catchupDays.
	 */
	public static boolean isCatchupCanDisplay(long start, long catchupDays) {
		return start >= nowOnServerSecond() - catchupDays * 86400L;
	}

	// ---- channels and ads ----

	public static boolean isFTAWorld(String world) {
		return ChannelList.WORLD_CODE.FTA.toString().equalsIgnoreCase(world);
	}

	public static ChannelList getChannelList(String world) {
		return isFTAWorld(world) ? ShareData.getChannelListFTA() : ShareData.getChannelListWCP();
	}

	/**
	 * True for codes in the free-to-air list, their ad entries included.
	 */
	public static boolean isFTAChannel(String code) {
		ChannelList fta = ShareData.getChannelListFTA();
		return code != null && fta != null && fta.getChannelByCode(code) != null;
	}

	public static boolean isChannelFTAReady() {
		return ShareData.getChannelListFTA() != null && !ShareData.getChannelListFTA().getChannelCodes().isEmpty();
	}

	public static boolean isChannelWCPReady() {
		return ShareData.getChannelListWCP() != null && !ShareData.getChannelListWCP().getChannelCodes().isEmpty();
	}

	public static ChannelList.ChannelData getChannelByCC(ArrayList<ChannelList.ChannelData> list, String code) {
		int index = indexChannelByCC(list, code);
		return index < 0 ? null : list.get(index);
	}

	/**
	 * Position of the channel code (any case) in list, or -1.
	 */
	public static int indexChannelByCC(ArrayList<ChannelList.ChannelData> list, String code) {
		if (list != null && code != null) {
			for (int i = 0; i < list.size(); i++) {
				ChannelList.ChannelData channel = list.get(i);
				if (channel != null && code.equalsIgnoreCase(channel.msChannelCode))
					return i;
			}
		}
		return -1;
	}

	/**
	 * The code of the ad page that follows a channel: "ad_" + the channel code, so that splitting
	 * on "_" gives the channel code back as the second piece.
	 */
	public static String makeAdCode(String channelCode) {
		return AD_PREFIX + channelCode;
	}

	public static boolean isAd(String code) {
		return code != null && code.startsWith(AD_PREFIX);
	}

	/**
	 * Whether the ad entry carries a zone of the given kind (ChannelList.AD_SWIPE, AD_CHLIST, ...).
	 */
	public static boolean hasAdZone(ChannelList.ChannelData channel, String zone) {
		if (channel == null || channel.zone == null || zone == null)
			return false;
		ChannelList.AdsZone z = channel.zone;
		String name = zone.equalsIgnoreCase(ChannelList.AD_CHLIST) ? z.chlist
				: zone.equalsIgnoreCase(ChannelList.AD_CHGRID) ? z.chgrid
				: zone.equalsIgnoreCase(ChannelList.AD_SWIPE) ? z.swipe
				: zone.equalsIgnoreCase(ChannelList.AD_TVC) ? z.tvc
				: zone.equalsIgnoreCase(ChannelList.AD_TVCBANNER) ? z.tvcbanner : "";
		return !TextUtils.isEmpty(name);
	}

	public static boolean isHTTPUrl(String url) {
		if (url == null)
			return false;
		String lower = url.trim().toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	// ---- library ----

	/**
	 * The first image of the allowed kinds, looked up in "displayable" and then in the object
	 * itself, with "image" as the last resort; "" when there is none.
	 */
	public static String GetLibraryImageUrl(JSONWrapper info, boolean portrait, boolean landscape, boolean square) {
		if (info == null)
			return "";
		ArrayList<String> keys = new ArrayList<String>();
		if (portrait)
			Collections.addAll(keys, "portrait_image", "box");
		if (landscape)
			keys.add("landscape_image");
		if (square)
			keys.add("square_image");
		keys.add("image");
		JSONWrapper[] sources = {info.getObject("displayable"), info};
		for (String key : keys) {
			for (JSONWrapper source : sources) {
				if (source != null && !source.getString(key).isEmpty())
					return source.getString(key);
			}
		}
		return "";
	}

	/**
	 * The name in the app language (English as fallback) from name_*, title_* or title_name_*:
	 * packages and shows, library programs and movie programs use these in turn.
	 */
	public static String GetLibraryName(JSONWrapper info) {
		if (info == null)
			return "";
		String[] keys = {"name", "title", "title_name"};
		for (String key : keys) {
			String name = info.getString(key, lang());
			if (name.isEmpty())
				name = info.getString(key, UserSetting.LANGUAGE_ENGLISH);
			if (!name.isEmpty())
				return name;
		}
		return "";
	}

	/**
	 * Time left on an owned movie ("N hours" or "N minutes"). A movie not yet activated shows the
	 * whole licence time, an expired one "". info is the movie's program object or its library
	 * item.
	 */
	public static String GetLibraryRemain(JSONWrapper info) {
		JSONWrapper item = info == null ? null
				: info.has("library_item_id") ? info : ShareData.getLibrary().getMyProgram(info.getString("program_id"));
		if (item == null)
			return "";
		String hourLabel = " " + ShareData.resource().getString("prog_info_hour");
		if (item.isNull("activated")) {
			JSONWrapper program = item.getObject("library_program");
			JSONWrapper license = program != null ? program.getObject("movie_license") : null;
			return license == null ? "" : (license.getInt("active_duration") * 24) + hourLabel;
		}
		long remain = item.getLong("expiration") - nowOnServerSecond();
		if (remain <= 0)
			return "";
		if (remain >= 3600)
			return (remain / 3600) + hourLabel;
		return Math.max(1, remain / 60) + " " + ShareData.resource().getString("prog_info_min");
	}

	public static boolean PlayLibrary(PlayerActivity activity, ArrayList<JSONWrapper> items, int index, boolean knownPlayable) {
		if (items == null || index < 0 || index >= items.size())
			return false;
		return PlayLibrary(activity, items.get(index), knownPlayable);
	}

	/**
	 * Plays one owned library item (an entry of "libraries"). An expired item shows the expiry
	 * notice. Unless knownPlayable, the program's CanPlay state is checked first: a failed one
	 * shows the unknown-status notice, a future one is not played, and an item without a state
	 * (movies) is left to the server. A movie played for the first time is marked activated.
	 * Returns whether playback was asked for.
	 */
	public static boolean PlayLibrary(PlayerActivity activity, JSONWrapper item, boolean knownPlayable) {
		if (activity == null || item == null)
			return false;
		JSONWrapper libraryProgram = item.getObject("library_program");
		JSONWrapper program = libraryProgram != null ? libraryProgram.getObject("program") : null;

		long expiration = item.getLong("expiration");
		if (expiration > 0 && expiration < nowOnServerSecond()) {
			showDialog(activity, "", ShareData.resource().getString("library_msg_expire"), 1);
			return false;
		}
		if (!knownPlayable && program != null) {
			LibraryData.CanPlay canPlay = ShareData.getLibrary().getCanPlay(program.getString("program_id"));
			if (canPlay != null) {
				if (program.getLong("content_date") > 0)
					canPlay.updateTime(program.getLong("content_date"));
				if (!canPlay.isCanPlay()) {
					if (canPlay.isFail())
						showDialog(activity, "", ShareData.getGeneric().getString("ondemand.program.status.unknow.text", lang()), 1);
					return false;
				}
			}
		}
		if (libraryProgram != null && LibraryData.class_movie.equalsIgnoreCase(libraryProgram.getString("class"))
				&& item.isNull("activated")) {
			try {
				item.getBase().put("activated", nowOnServerSecond());
			} catch (org.json.JSONException e) {
				Log.w(TAG, "activated: " + e);
			}
		}
		activity.TuneLibraryCatchup(item.getString("library_item_id"), libraryProgram);
		return true;
	}

	/**
	 * The currency's symbol as shown in Thailand (THB gives ฿), or unit itself when unknown.
	 */
	public static String GetCurrencySign(String unit) {
		try {
			return Currency.getInstance(unit.trim().toUpperCase(Locale.US)).getSymbol(new Locale("th", "TH"));
		} catch (RuntimeException e) {
			return unit;
		}
	}

	// ---- application and device ----

	/**
	 * Checks this build against the held ban config's authorization.android.allow_version, the
	 * list PlayerActivity.updateBanConfig checks; no config or no list allows every version.
	 */
	public static boolean VerifyApplication() {
		JSONWrapper ban = ShareData.getBanConfig();
		JSONWrapper authorization = ban == null ? null : ban.getObject("authorization");
		JSONWrapper android = authorization == null ? null : authorization.getObject("android");
		return android == null || VerifyApplicationWith(android.getArray("allow_version"));
	}

	/**
	 * True when the list names this build: the internal version (ShareData.GetApplicationVersion-
	 * Internal) or the APK versionName. "*" allows all and a trailing "*" a prefix, e.g. "2.4.*".
	 * A null list allows every version, an empty one none.
	 */
	public static boolean VerifyApplicationWith(JSONWrapperArray allowed) {
		if (allowed == null)
			return true;
		String internal = ShareData.GetApplicationVersionInternal();
		String apk = ShareData.GetApplicationVersionApk();
		for (int i = 0; i < allowed.length(); i++) {
			String version = allowed.getString(i).trim();
			if (version.endsWith("*")) {
				String prefix = version.substring(0, version.length() - 1);
				if (internal.startsWith(prefix) || apk.startsWith(prefix))
					return true;
			} else if (version.equalsIgnoreCase(internal) || version.equalsIgnoreCase(apk)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Emulators are not allowed here; the server whitelist decides for them.
	 */
	public static boolean isDeviceAllow() {
		return !isEmulator();
	}

	public static boolean isEmulator() {
		String fingerprint = String.valueOf(Build.FINGERPRINT);
		String model = String.valueOf(Build.MODEL);
		String hardware = String.valueOf(Build.HARDWARE);
		return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
				|| model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
				|| String.valueOf(Build.MANUFACTURER).contains("Genymotion")
				|| hardware.contains("goldfish") || hardware.contains("ranchu")
				|| "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT);
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) ShareData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * 13 digits whose last is the check digit: (11 - sum of digit i * (13 - i) over the first 12)
	 * mod 11, mod 10.
	 */
	public static boolean isThaiIDNumber(String id) {
		if (id == null || !id.matches("\\d{13}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 12; i++)
			sum += (id.charAt(i) - '0') * (13 - i);
		return (11 - sum % 11) % 10 == id.charAt(12) - '0';
	}

	/**
	 * The device id sent as deviceId and player_id: ANDROID_ID, or a random id kept in a private
	 * file when the system has none.
	 */
	public static String getUID() {
		if (sUID == null) {
			String id = Settings.Secure.getString(ShareData.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				id = loadFile("device.uid");
				if (TextUtils.isEmpty(id)) {
					id = UUID.randomUUID().toString();
					saveFile("device.uid", id);
				}
			}
			sUID = id;
		}
		return sUID;
	}

	/**
	 * Hardware addresses of all network interfaces that report one, comma separated ("" when the
	 * system hides them, as newer Android does).
	 */
	public static String getMACAddressAll() {
		StringBuilder all = new StringBuilder();
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				if (mac == null || mac.length == 0)
					continue;
				if (all.length() > 0)
					all.append(',');
				for (int i = 0; i < mac.length; i++)
					all.append(String.format(Locale.US, i == 0 ? "%02X" : ":%02X", mac[i]));
			}
		} catch (Exception e) {
			Log.w(TAG, "getMACAddressAll: " + e);
		}
		return all.toString();
	}

	/**
	 * App, system, device and network facts, one per line, for the info popup and support mail;
	 * detail adds the screen, device id and user id.
	 */
	public static String getDeviceInfoText(boolean detail) {
		StringBuilder text = new StringBuilder();
		text.append("App: ").append(ShareData.GetApplicationVersionApk())
				.append(" (").append(ShareData.GetApplicationVersionInternal()).append(")\n");
		text.append("OS: Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
		text.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		text.append("Network: ").append(getNetworkName()).append(' ').append(getCarrier());
		if (detail) {
			text.append("\nScreen: ").append(getDisplayWidth()).append('x').append(getDisplayHeight());
			text.append("\nDevice ID: ").append(getUID());
			if (ShareData.getUserInfo() != null)
				text.append("\nUser ID: ").append(ShareData.getUserInfo().getUserId());
		}
		return text.toString();
	}

	/**
	 * Media volume, 0..1.
	 */
	public static float getVolume() {
		AudioManager audio = (AudioManager) ShareData.getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return max > 0 ? (float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
	}

	public static void setVolume(float volume) {
		AudioManager audio = (AudioManager) ShareData.getContext().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(Math.max(0f, Math.min(1f, volume)) * max), 0);
	}

	// ---- files (app private storage) ----

	public static void saveFile(String name, String content) {
		saveFile(ShareData.getContext(), name, content, Context.MODE_PRIVATE);
	}

	public static void saveFile(Context context, String name, String content, int mode) {
		try (FileOutputStream out = context.openFileOutput(name, mode)) {
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "saveFile " + name, e);
		}
	}

	public static String loadFile(String name) {
		return loadFile(ShareData.getContext(), name);
	}

	/**
	 * The file's text, or null when there is no such file.
	 */
	public static String loadFile(Context context, String name) {
		try (InputStream in = context.openFileInput(name)) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				data.write(buffer, 0, n);
			return data.toString("UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			Log.e(TAG, "loadFile " + name, e);
			return null;
		}
	}

	public static void deleteFile(String name) {
		deleteFile(ShareData.getContext(), name);
	}

	public static void deleteFile(Context context, String name) {
		context.deleteFile(name);
	}
}
