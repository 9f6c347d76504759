package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.UserSetting;
import tv.galvodex.gcm.GcmIntentService;
import tv.obsavo.tvsstreaming.setting.BitrateLogSetting;

/** Jobs 47, 48 and 53 to 57: the Settings rows, the quick guide, the in-app browser and push messages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Job 47: audio, subtitles, picture size, Wi-Fi quality and autoplay are saved and shown; closing Settings retunes the channel. */
	@Test
	public void playbackPreferencesAreSavedAndApplied() {
		AppDriver app = settings(tuned(signedIn(backend), backend));
		touch(app, row(app, "Audio language").findViewById(R.id.buttonTextTH));
		touch(app, row(app, "Subtitles").findViewById(R.id.switchSettingOnOff));
		touch(app, row(app, "Zoom").findViewById(R.id.checkBoxSetting));
		touch(app, row(app, "Quality on Wi-Fi"));
		tap(app, "Low");
		touch(app, row(app, "Autoplay").findViewById(R.id.switchSettingOnOff));
		assertTrue(((ToggleButton) row(app, "Audio language").findViewById(R.id.buttonTH)).isChecked());
		assertTrue(((CheckBox) row(app, "Zoom").findViewById(R.id.checkBoxSetting)).isChecked());
		assertFalse(((CheckBox) row(app, "Normal").findViewById(R.id.checkBoxSetting)).isChecked());
		assertTrue(texts(row(app, "Quality on Wi-Fi")).contains("Low"));
		UserSetting saved = new UserSetting();
		saved.load();
		assertEquals("th", saved.getAudioLanguage());
		assertFalse(saved.getSubtitleVisible());
		assertEquals(1, saved.getDisplayScale());
		assertEquals("low", saved.getBitrateWifi());
		assertFalse(saved.isAutoplay());
		int sent = backend.operations().size();
		app.step("btnCloseChannelLineUp");
		assertTrue(backend.operations().subList(sent, backend.operations().size()).contains("request_playlist_fta"));
	}

	/** Job 48: the app language turns the Settings texts Thai at once; the channel filter is saved and closing resets the player and retunes. */
	@Test
	public void languageAndChannelFilter() {
		AppDriver app = settings(tuned(signedIn(backend), backend));
		touch(app, row(app, "Language").findViewById(R.id.buttonTextTH));
		assertEquals("\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32", ((TextView) app.view("textTitle")).getText().toString());
		touch(app, row(app, "\u0e17\u0e38\u0e01\u0e0a\u0e48\u0e2d\u0e07").findViewById(R.id.checkBoxSetting));
		UserSetting saved = new UserSetting();
		saved.load();
		assertEquals("th", saved.getGeneralLanguage());
		assertEquals("all", saved.getChannelFilter());
		int sent = backend.operations().size();
		app.step("btnCloseChannelLineUp");
		assertTrue(backend.operations().subList(sent, backend.operations().size()).contains("request_playlist_fta"));
		assertTrue(app.screen().contains("textPlayerChannelName"));
	}

	/** Job 53: help and terms pages, the mail and call intents, rating, the device-info popup and the emulator mark. */
	@Test
	public void helpAndContactRows() {
		AppDriver app = signedIn(backend);
		ShadowBuild.setFingerprint("generic/sdk_phone/generic:7.0/NYC/1:user/release-keys"); // an emulator
		settings(app);
		assertTrue(app.view("frameEmulator").isShown());
		assertFalse(app.current.findViewById(R.id.frameDebugable).isShown());
		assertFalse(app.current.findViewById(R.id.frameRooted).isShown());
		touch(app, row(app, "Frequently asked questions"));
		assertEquals(backend.baseUrl() + "/page/help-function?lang=en", lastUrl(app));
		app.step("bt_close_web");
		touch(app, row(app, "Terms and conditions"));
		assertEquals(backend.baseUrl() + "/page/terms?lang=en", lastUrl(app));
		app.step("bt_close_web");
		touch(app, row(app, "support@example.test"));
		Intent mail = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("App: 2.4.19"));
		touch(app, row(app, "020000000"));
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:020000000", app.outside.get(1).getDataString());
		touch(app, row(app, "Rate this app"));
		assertEquals("market://details?id=tv.obsavo.anywhere_phone", app.outside.get(2).getDataString());
		touch(app, row(app, "Android version"));
		assertTrue(message(app).contains("User ID: u1001"));
	}

	/**
	 * Job 54: holding the version row five seconds adds the developer rows; portrait applies at once and at the player's next start, the bandwidth limit
	 * is saved, the bitrate meter reads the retuned channel's master playlist, a new generic URL is saved and restarts the player.
	 */
	@Test
	public void developerRows() {
		AppDriver app = settings(tuned(signedIn(backend), backend));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.current.getRequestedOrientation());
		touch(app, row(app, "Version"), 4500);
		app.step("btnCloseChannelLineUp");
		settings(app);
		touch(app, row(app, "Allow portrait mode").findViewById(R.id.switchSettingOnOff));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.current.getRequestedOrientation());
		touch(app, row(app, "Show Bitrate Meter").findViewById(R.id.switchSettingOnOff));
		touch(app, row(app, "Limit Auto Bitrate Meter").findViewById(R.id.switchSettingOnOff));
		AppSetting limited = new AppSetting();
		limited.load();
		assertTrue(limited.isLimitBandwidth());
		BitrateLogSetting.masterHostPlaylistUrl = "";
		app.step("btnCloseChannelLineUp");
		for (int i = 0; i < 200 && BitrateLogSetting.masterHostPlaylistUrl.isEmpty(); i++)
			app.settle();
		assertEquals(backend.baseUrl() + "/stream/live", BitrateLogSetting.masterHostPlaylistUrl);
		settings(app);
		touch(app, row(app, "Settings server URL"));
		String url = backend.genericUrl() + "?dev=1";
		first(app.dialog().getWindow().getDecorView(), EditText.class).setText(url);
		app.press(AlertDialog.BUTTON_POSITIVE);
		Activity player = app.current;
		app.step("btnCloseChannelLineUp");
		assertTrue(player.isFinishing());
		assertEquals(PlayerActivity.class, app.current.getClass());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.current.getRequestedOrientation());
		AppSetting saved = new AppSetting();
		saved.load();
		assertEquals(url, saved.getGenericURL());
	}

	/** Job 55: the quick guide pages through three images, its indicator dot follows, and close leaves it. */
	@Test
	public void quickGuide() {
		AppDriver app = settings(signedIn(backend));
		touch(app, row(app, "Quick guide"));
		assertEquals(QuickGuideActivity.class, app.current.getClass());
		assertEquals(0, dot(app.view("indicator")));
		app.step("<imageslide");
		app.step("<imageslide");
		assertEquals(2, ((ViewPager) app.view("imageslide")).getCurrentItem());
		assertEquals(2, dot(app.view("indicator")));
		app.step("close");
		assertTrue(app.current.isFinishing());
	}

	/** The page whose dot the indicator fills: it draws each page's dot, then the filled one. */
	private static int dot(View indicator) {
		Canvas canvas = new Canvas();
		indicator.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		java.util.List<Float> pages = new java.util.ArrayList<Float>();
		int n = drawn.getCirclePaintHistoryCount();
		for (int i = 0; i < n - 1; i++)
			if (!pages.contains(drawn.getDrawnCircle(i).centerX))
				pages.add(drawn.getDrawnCircle(i).centerX);
		return pages.indexOf(drawn.getDrawnCircle(n - 1).centerX);
	}

	/** Job 56: the smartcard help in WebViewActivity: a link, back, forward, reload, an intent:// link without and with its app, the SSL prompt and close. */
	@Test
	public void inAppBrowser() {
		AppDriver app = settings(signedIn(backend));
		app.step("buttonRowRegister");
		app.step("buttonClaim");
		app.step("btnHelp");
		assertEquals(WebViewActivity.class, app.current.getClass());
		WebView page = (WebView) app.view("web_view");
		String help = backend.baseUrl() + "/page/smartcard-help?lang=en";
		assertEquals(help, shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		String link = backend.baseUrl() + "/page/help";
		shadowOf(page).pushEntryToHistory(help); // the pages the engine loads
		client.shouldOverrideUrlLoading(page, link);
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory(link);
		app.step("bt_web_go_back");
		assertEquals(help, page.getUrl());
		app.step("bt_web_go_forward");
		assertEquals(link, page.getUrl());
		app.step("bt_web_reload");
		assertEquals(1, shadowOf(page).getReloadInvocations());
		String fallback = backend.baseUrl() + "/page/ad";
		String scan = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=" + Uri.encode(fallback) + ";end";
		client.shouldOverrideUrlLoading(page, scan);
		assertEquals(fallback, shadowOf(page).getLastLoadedUrl());
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.example.scanner";
		scanner.activityInfo.name = "com.example.scanner.Scan";
		shadowOf(app.current.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zxing://scan/"))
				.addCategory(Intent.CATEGORY_BROWSABLE).setPackage("com.example.scanner"), scanner);
		client.shouldOverrideUrlLoading(page, scan);
		app.settle();
		assertEquals("zxing://scan/", app.outside.get(app.outside.size() - 1).getDataString());
		SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
		client.onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, help));
		app.settle();
		assertTrue(texts(app.view("textContent")).contains("The security certificate of 127.0.0.1 is not valid."));
		app.step("buttonOk");
		assertTrue(shadowOf(handler).wasProceedCalled());
		app.step("bt_close_web");
		assertTrue(app.current.isFinishing());
	}

	/** Job 57: a GCM message posts a notification that opens the app; the same text within the hour is not shown again. */
	@Test
	public void pushMessageNotifiesOnce() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		push(context, "Big match tonight on True Sport 1");
		assertEquals(1, shadowOf(notifications).size());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Big match tonight on True Sport 1", shadowOf(shown).getContentText());
		shown.contentIntent.send();
		assertEquals(AppLauncher.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
		push(context, "Big match tonight on True Sport 1");
		assertEquals(1, shadowOf(notifications).size());
		push(context, "New movies this week");
		assertEquals(2, shadowOf(notifications).size());
	}

	/** GCM's broadcast to the app, then the service the receiver hands the message to. */
	private static void push(Application context, String message) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName()).putExtra("message", message);
		// Robolectric leaves the manifest's receivers unregistered here: register those it declares for the intent, once.
		if (shadowOf(context).getRegisteredReceivers().isEmpty())
			for (ResolveInfo r : context.getPackageManager().queryBroadcastReceivers(gcm, 0))
				context.registerReceiver((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance(), new IntentFilter(gcm.getAction()));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
		context.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent work = shadowOf(context).getNextStartedService();
		// What the service's worker thread does with the intent, here on the test's thread.
		ReflectionHelpers.callInstanceMethod(Robolectric.buildService(GcmIntentService.class, work).create().get(), "onHandleIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, work));
	}

	// ---- the user's ways, shared with AccountTest

	/** Somchai signed in, the startup banner closed; without a linked account also the privilege alert ("Later"), its notice and the news page. */
	static AppDriver signedIn(Backend backend) {
		return new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001").closeStartupPopups();
	}

	/** Settles until the player has asked for a channel's stream (the default channel after sign-in). */
	static AppDriver tuned(AppDriver app, Backend backend) {
		for (int i = 0; i < 200 && !backend.operations().toString().contains("request_playlist"); i++)
			app.settle();
		return app;
	}

	/** The player's menu, then its Settings tab. */
	static AppDriver settings(AppDriver app) {
		app.step("player");
		app.step("tabSetting");
		return app;
	}

	/** Scrolls the Settings list to the row showing text and returns the row. */
	static View row(AppDriver app, String text) {
		ListView list = (ListView) app.view("listSetting");
		for (int p = 0; p < list.getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (texts(row).contains(text)) {
				list.setSelection(p);
				shadowOf(Looper.getMainLooper()).idle();
				return row;
			}
		}
		throw new AssertionError("no Settings row " + text);
	}

	/** A finger on the view and off again, held for holdMs. */
	static void touch(AppDriver app, View v, long holdMs) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(holdMs));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, 1, 1, 0));
		app.settle();
	}

	static void touch(AppDriver app, View v) {
		touch(app, v, 50);
	}

	static void click(AppDriver app, View v) {
		v.performClick();
		app.settle();
	}

	/** A tap on the showing dialog's text, taken by the nearest view around it that listens. */
	static void tap(AppDriver app, String text) {
		View v = find(app.dialog().getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		click(app, v);
	}

	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = first(((ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The view idName in the nearest group around the text. */
	static View near(View root, String text, String idName) {
		View v = find(root, text);
		int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v.findViewById(id);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Every text the view and its children show, joined by " | ". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String lastUrl(AppDriver app) {
		return shadowOf((WebView) app.view("web_view")).getLastLoadedUrl();
	}

	/** The showing message dialog's text. */
	static String message(AppDriver app) {
		return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
	}
}
