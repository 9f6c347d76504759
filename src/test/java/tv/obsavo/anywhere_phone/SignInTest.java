/*
 * Drives the app under Robolectric through AppDriver against a local Backend, covering the
 * splash's start-up checks, the tutorial pages, sign-in by password, Facebook and TrueID links,
 * and the developer config screen. Most tests launch with the backend's generic URL and leave the
 * developer screen with Save before anything else runs. Assertions read the shown screen text, the
 * current activity class, intents sent outside the app and the ordered list of operations the
 * backend recorded. Each test gets a fresh backend and driver, so recorded operations and screens
 * never carry over between tests.
 */
package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import backend.Backend;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import tv.anywhere.data.ShareData;

/** Jobs 3-15: the splash's start-up checks, the tutorial, sign-in and the developer screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * The positive-button index that app.press uses to dismiss the alert dialogs these tests
	 * expect.
	 */
	private static final int OK = DialogInterface.BUTTON_POSITIVE;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test method, so each test has its own driver and shares
	 * no activity with another test.
	 */
	private final AppDriver app = new AppDriver();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// A new backend per test starts with no recorded operations, which
		// aRefusedDeviceIsToldSoAndTheAppCloses needs because it compares the whole list.
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void sim(String carrier) {
		// Sets the SIM operator name the shadowed telephony service reports; the start-up test
		// that calls this expects the mobile-data notice.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(carrier);
	}

	/** Launches from the launcher (or a link) and leaves the developer screen with Save. */
	private void start(Intent link) {
		app.launch(backend.genericUrl());
		if (link != null)
			app.launch(link);
		// Save comes after the optional link launch, so the link reaches the app before the
		// developer screen is left.
		app.step("btnSaveConfig");
	}

	private void toLogin() {
		start(null);
		// Each "<imageslide" step moves the pager one page, so two steps reach index 2, the last
		// of the three pages, where btnGetStart is shown.
		for (String s : new String[] { "<imageslide", "<imageslide", "btnGetStart" })
			app.step(s);
	}

	private Intent link(String uri) {
		// The explicit AppLauncher component sends the link straight to the launcher activity
		// rather than through intent resolution.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClassName(context, AppLauncher.class.getName());
	}

	private List<String> opsSince(int n) {
		// Only the operations recorded after the first n; for example n = 3 taken before
		// start(null) leaves just what start caused.
		return backend.operations().subList(n, backend.operations().size());
	}

	private boolean shows(String text) {
		return app.screen().contains(text);
	}

	/** For what arrives from outside the app's request pool (a lookup, a push registration). */
	private void waitUntil(java.util.function.BooleanSupplier done) {
		// Polls at most 200 times with a 50 ms sleep, about ten seconds, settling the app after
		// each sleep so posted work can run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			app.settle();
		}
		// The screen text is the failure message, so a timeout shows what was showing.
		assertTrue(app.screen(), done.getAsBoolean());
	}

	@Test
	public void trueIdHandOffIsDroppedWhenTheProfileCannotBeRead() {
		start(link("anywhere://open?app_name=trueid&token=trueid-token-u1001"));
		StringBuilder seen = new StringBuilder(); // the lookup's failure, under or over the splash's own popups
		// Each poll presses OK on any open dialog and keeps its text, because the lookup's failure
		// may appear before or after the splash's own popups.
		waitUntil(() -> {
			if (app.dialog() != null) {
				seen.append(app.screen());
				app.press(OK);
			}
			return app.current instanceof GetStartActivity;
		});
		// The failure text names the lookup's host, and no connect_trueid call proves the hand-off
		// was dropped.
		assertTrue(seen.toString().contains("data.example"));
		assertFalse(backend.operations().contains("connect_trueid"));
	}

	@Test
	public void startUpChecksShowTheNoticeThenOpenThePlayer() {
		app.signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		sim("TrueMove H");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		// Counted after signIn, so only the operations caused by the restart are compared.
		int n = backend.operations().size();
		start(null);
		assertTrue(shows("Streaming over mobile data uses your data allowance."));
		app.step("buttonOk");
		assertEquals(PlayerActivity.class, app.current.getClass());
		// Only the first five are fixed, in this order: the whitelist check, the notice, then
		// three union calls.
		assertEquals(Arrays.asList("request_whiterlist", "request_notice", "union", "union", "union"), opsSince(n).subList(0, 5));
	}

	@Test
	public void aRefusedDeviceIsToldSoAndTheAppCloses() {
		ShadowBuild.setModel("BLOCKED-MODEL");
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
		start(null);
		assertTrue(shows("This device is not supported."));
		app.press(OK);
		assertTrue(app.current.isFinishing());
		// The refused model stops the app after its first request, so the whitelist check is the
		// only operation.
		assertEquals(Arrays.asList("request_whiterlist"), backend.operations());
	}

	@Test
	public void aRetiredVersionGetsTheUpdatePopup() {
		app.signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		// The backend now demands version 9.0, above the app's own, so the splash shows the update
		// popup.
		backend.requireAppVersion("9.0");
		start(null);
		assertTrue(shows("A new version is available. Please update."));
		app.press(OK);
		assertTrue(app.current.isFinishing());
		// Pressing OK sends the update page URL outside the app as the last outgoing intent, and
		// the activity finishes.
		assertEquals(Uri.parse(backend.baseUrl() + "/page/update"), app.outside.get(app.outside.size() - 1).getData());
	}

	@Test
	public void tutorialPagesOfferEnglishOrThaiOnTheLast() {
		start(null);
		assertEquals(3, ((android.support.v4.view.ViewPager) app.view("imageslide")).getAdapter().getCount());
		// btn_th is hidden on the first page; the language choice appears only on the last one.
		assertEquals(View.GONE, app.current.findViewById(R.id.btn_th).getVisibility());
		app.step("<imageslide");
		app.step("<imageslide");
		app.step("btn_th");
		assertEquals("th", ShareData.getSetting().getGeneralLanguage());
		app.step("btnGetStart");
		// A Thai label on the next screen shows the choice took effect at once.
		assertTrue(shows("กลับ"));
	}

	@Test
	public void getStartedOpensSignIn() {
		toLogin();
		assertEquals(LoginActivity.class, app.current.getClass());
	}

	@Test
	public void theSecretEnThSequenceOpensTheDeveloperScreen() {
		start(null);
		app.step("<imageslide");
		app.step("<imageslide");
		// Each '0' taps btn_en and each '1' taps btn_th; this sequence differs from the next one
		// only in its last tap and leaves btnDevMode hidden.
		for (char c : "0110011100011000".toCharArray())
			app.step(c == '0' ? "btn_en" : "btn_th");
		assertEquals(View.GONE, app.current.findViewById(R.id.btnDevMode).getVisibility());
		for (char c : "0110011100011001".toCharArray())
			app.step(c == '0' ? "btn_en" : "btn_th");
		app.step("btnDevMode");
		assertEquals(CustomLoginActivity.class, app.current.getClass());
	}

	@Test
	public void facebookSessionWithATokenSignsIn() {
		toLogin();
		// What Facebook hands back: a token for the user, kept by the SDK from an earlier login.
		Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken("fb-token-u1002",
				null, null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null), null).close();
		app.step("btnLoginWithFB");
		assertEquals(PlayerActivity.class, app.current.getClass());
		assertTrue(backend.operations().contains("connect_facebook"));
		// The Facebook token belongs to a different backend user than the password sign-in, so the
		// saved user name shows which account signed in.
		assertEquals("Malee", ShareData.getSetting().getUserName());
	}

	@Test
	public void trueIdPasswordSignsIn() {
		app.signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		assertEquals(PlayerActivity.class, app.current.getClass());
		assertEquals("Somchai", ShareData.getSetting().getUserName());
	}

	@Test
	public void trueIdSignInAsksForEmptyFieldsAndShowsTheServersRefusal() {
		toLogin();
		app.step("btnLoginWithTrueID");
		app.step("btnLoginTrueID");
		assertTrue(shows("Please enter your user ID."));
		app.press(OK);
		// Each empty field is refused in turn, first the user ID and then the password, before the
		// server's refusal of a wrong password.
		app.step("editTrueID=somchai@example.test");
		app.step("btnLoginTrueID");
		assertTrue(shows("Please enter your password."));
		app.press(OK);
		app.step("editTrueIDPass=wrong");
		app.step("btnLoginTrueID");
		assertTrue(shows("Incorrect user ID or password."));
		assertEquals(LoginActivity.class, app.current.getClass());
	}

	@Test
	public void trueIdSdkCallbacksRunAsWritten() {
		toLogin();
		LoginActivity login = (LoginActivity) app.current;
		// The SDK callbacks are called directly on the activity; the error is shown with a service
		// prefix, and a success with empty JSON sends no connect_trueid.
		login.onLoginError("TrueID app not found");
		assertTrue(shows("(TrueID Service) TrueID app not found"));
		login.onLoginSuccess("{}", 3600);
		app.settle();
		assertFalse(backend.operations().contains("connect_trueid"));
	}

	private String opened(String tap) {
		app.step(tap);
		assertEquals(WebViewActivity.class, app.current.getClass());
		// The URL the in-app browser opened for the tapped view.
		return shadowOf((WebView) app.view("web_view")).getLastLoadedUrl();
	}

	@Test
	public void forgotPasswordSignUpAndHelpOpenTheirPages() {
		toLogin();
		app.step("btnLoginWithTrueID");
		android.app.Activity login = app.current;
		assertEquals(backend.baseUrl() + "/page/forgot-password?lang=en", opened("textLoginForgotTrueId"));
		// The driver acts only on app.current, so setting it back to the sign-in activity stands
		// for pressing back.
		app.current = login; // back
		assertEquals(backend.baseUrl() + "/page/sign-up?lang=en", opened("textLoginSignUpTrueId"));
		app.current = login;
		assertEquals(backend.baseUrl() + "/page/smartcard-help?lang=en", opened("btnHelp"));
	}

	@Test
	public void aTestTokenCannotBeHadFromTheHiddenServers() {
		app.launch(backend.genericUrl());
		((Spinner) app.view("spinnerServer")).setSelection(3);
		app.settle();
		// Choosing spinner entry 3 clears the generic URL field, and the token request then fills
		// nothing in.
		assertEquals("", ((EditText) app.view("editGenericUrl")).getText().toString());
		app.step("editUserID=u1001");
		app.step("btnCreateToken");
		assertEquals("", ((EditText) app.current.findViewById(R.id.editToken)).getText().toString());
	}

	@Test
	public void aSavedCustomTokenIsUsedThenClearedConfigRestarts() {
		app.launch(backend.genericUrl());
		app.step("editToken=stale-token");
		app.step("btnSaveConfig");
		assertEquals("stale-token", ShareData.getAppSetting().custom_token);
		// The saved token is sent and refused, which brings the session-expired popup and leads
		// back to GetStartActivity.
		assertTrue(shows("Your session has expired. Please sign in again."));
		app.press(OK);
		assertEquals(GetStartActivity.class, app.current.getClass());
		app.launch(backend.genericUrl());
		app.step("btnClearConfig");
		assertEquals(MainActivity.class, app.current.getClass());
		// The joined string is empty only when both custom_token and custom_generic are empty.
		assertEquals("", ShareData.getAppSetting().custom_token + ShareData.getAppSetting().custom_generic);
	}

	@Test
	public void pushRegisterShowsTheIdAndUnregisterForgetsIt() {
		app.launch(backend.genericUrl());
		app.step("btnRegister");
		waitUntil(() -> shows("Register ID="));
		// The registration id saved under registration_id must be non-empty and shown on screen.
		String id = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE).getString("registration_id", "");
		assertTrue(!id.isEmpty() && shows("Register ID=" + id));
		app.step("btnUnRegister");
		// Waits for the activity's stored id to become empty; a relaunch then shows the editRID
		// line with no id.
		waitUntil(() -> ((CustomLoginActivity) app.current).gcmGetRegisterationId().isEmpty());
		app.launch(backend.genericUrl());
		assertTrue(shows("editRID: RegisterID=\n"));
	}
}
