/*
 * Robolectric tests of the app's store, package detail, purchases and redeem codes. Each test runs
 * the app through AppDriver against a new in-process Backend, which is started before the test and
 * stopped after it. A test signs in, moves through screens by step names, and then checks two
 * things: the text on screen, and the operation names that Backend.operations() assigned to each
 * API request. Backend always refuses billing and codes, so the purchase tests check how the app
 * handles a refusal and what it leaves in the saved purchase log. The helpers find dialogs by
 * their message and find list rows by their text.
 */
package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.obsavo.anywhere_phone.LibraryTest.captions;
import static tv.obsavo.anywhere_phone.LibraryTest.message;
import static tv.obsavo.anywhere_phone.LibraryTest.ok;
import static tv.obsavo.anywhere_phone.LibraryTest.tapItem;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.Purchases;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ShareData;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.RedeemValueView;

/** Jobs 37-44: the store, package detail, purchases and their retry, and redeem codes. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * A new server for each test; storeOpensBrowserWithStoreUrl swaps it for another, and tearDown
	 * then stops whichever one is current.
	 */
	private Backend backend;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the loopback server take any free port; the default data.json supplies the
		// users, packages and shelves.
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// Stops the server and its thread pool so that neither outlives this test.
		backend.stop();
	}

	private void signIn(String user, String password) {
		// The app loads its configuration from genericUrl, and that configuration points every API
		// call at this backend's /api.
		app = new AppDriver().signIn(backend.genericUrl(), user, password).closeStartupPopups();
		app.step("player");
	}

	/** The library's store button: the app keeps it hidden, so its own click handler is run. */
	private void openStore() {
		signIn("somchai@example.test", "somchai1001");
		app.step("tabVOD");
		View store = app.current.findViewById(R.id.buttonStore);
		// This assertion pins the hidden state that the helper relies on; performClick runs the
		// listener without any hit test, so the button works even while hidden.
		assertFalse(store.isShown());
		store.performClick();
		app.settle();
	}

	private void openRedeem(String user, String password) {
		signIn(user, password);
		app.step("tabSetting");
		// tapRow scrolls the settings list until a row with this text is laid out, then taps it.
		tapRow(app, "Redeem code");
	}

	@Test
	public void storeOpensInAppWithoutStoreUrl() {
		openStore();
		// A GET with a shelf_code and no type=price is named request_shelvesinfo.
		assertTrue(backend.operations().contains("request_shelvesinfo"));
		assertEquals("Store", ((TextView) app.view("imageSubHead")).getText().toString());
		assertEquals(2, captions(app).size()); // Sport Pack and Movie Pack
		assertTrue(app.outside.isEmpty());
	}

	@Test
	public void storeOpensBrowserWithStoreUrl() throws Exception {
		// The path is relative, so the test must run with the project root as the working
		// directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8));
		// Backend replaces "{base}" in each JSON reply with its own address, so the URL resolves
		// to the new server's /page/help-buy.
		data.getJSONObject("generic").put("web.store.url", "{base}/page/help-buy");
		backend.stop();
		// The data is only read when the server starts, so the change needs a fresh server.
		backend = Backend.start(0, LibraryTest.write(data));
		openStore();
		// A code parameter is added to the store URL; it is empty in this case.
		assertEquals(backend.baseUrl() + "/page/help-buy?code=", app.outside.get(0).getDataString());
		// When the store opens in the browser, the shelves are never fetched.
		assertFalse(backend.operations().contains("request_shelvesinfo"));
	}

	@Test
	public void packageDetailShowsPriceAndWarnsOfOwnedTitles() {
		// The grant is made before sign-in, so the session's first answers already include the
		// package.
		Purchases.grantPackage(backend, "u1001", "movie-pack");
		openStore();
		// Picks the second store item, which the next assertion confirms is Movie Pack.
		tapItem(app, 0, 1);
		assertTrue(backend.operations().contains("request_packageinfo"));
		assertEquals("Movie Pack", ((TextView) app.view("textLibraryDetailTitle")).getText().toString());
		assertEquals("Buy for 99 ฿", ((TextView) app.view("buttonBuyIAP")).getText().toString());
		assertTrue(app.screen().contains("textProgramTag: Owned"));
		app.step("buttonBuyAC");
		// The count of 1 is the number of granted titles in Movie Pack that the detail screen
		// tagged Owned.
		assertTrue(app.screen().contains("You already own 1 titles in this package. Buy the package anyway?"));
	}

	@Test
	public void accessCodePurchaseIsRefused() {
		openStore();
		tapItem(app, 0, 0); // Sport Pack
		app.step("buttonBuyAC");
		assertEquals("By buying you accept the terms of service.", ((TextView) app.view("editTextAgreement")).getText().toString());
		app.step("buttonOk");
		app.step("editBuyInput=1234567890");
		app.step("buttonOk");
		// The POST body sends package_code before access_code, so the request is named
		// buy_package_ac; the stub answers it with 2410.
		assertTrue(backend.operations().contains("buy_package_ac"));
		// The answer shows under the privilege alert that the player brings up meanwhile.
		boolean refused = false;
		// All shown dialogs are scanned, because the refusal need not be the newest one.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(android.R.id.message);
			refused |= d.isShowing() && t != null && t.getText().toString().equals("This access code is not valid for the package.");
		}
		assertTrue(refused);
		// Logged, then closed: 2410 is a status not to retry.
		assertEquals(1, ShareData.getPurchase().getPurchaseCount());
		assertNull(ShareData.getPurchase().getFirstPurchase());
	}

	@Test
	public void unfinishedPurchaseIsRetriedAtResume() {
		// A purchase the app sent but never heard back about, in its saved log.
		ShareData.Initial(RuntimeEnvironment.getApplication());
		ShareData.getPurchase().setPurchaseStatus("AC", "sport-pack", "1234567890", PurchaseLog.PURCHASE_OPEN, 0);
		ShareData.getPurchase().save();
		// closeStartupPopups is left out here, because the retry question must be answered while
		// those popups are showing.
		app = new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		// The player's start-up popups come up around the app's questions: look among all shown.
		shown("A purchase was not finished. Tap OK to finish it now.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertTrue(backend.operations().contains("buy_package_ac"));
		assertNotNull(shown("This access code is not valid for the package."));
		// The retry met the same 2410 refusal, so the log no longer holds an open purchase.
		assertNull(ShareData.getPurchase().getFirstPurchase());
	}

	/**
	 * Returns the first dialog that is still showing and whose message text matches exactly, or
	 * null; the matching dialog must be an AlertDialog.
	 */
	private static AlertDialog shown(String message) {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(android.R.id.message);
			if (d.isShowing() && t != null && t.getText().toString().equals(message))
				return (AlertDialog) d;
		}
		return null;
	}

	@Test
	public void redeemChecksTheCodeAndIsRefused() {
		openRedeem("somchai@example.test", "somchai1001");
		// 65 sevens, a length the app rejects before sending anything.
		char[] tooLong = new char[65];
		Arrays.fill(tooLong, '7');
		// The empty code and the overlong code must both be refused locally; ok(app) dismisses
		// each message before the next attempt.
		for (String code : new String[] { "", new String(tooLong) }) {
			app.step("editRedeem=" + code);
			app.step("btnVerifyRedeem");
			assertEquals("This code is not valid.", message(app));
			ok(app);
		}
		assertFalse(backend.operations().contains("verify_accesscode"));
		// Marks where this attempt's requests begin in the operation list.
		int before = backend.operations().size();
		app.step("editRedeem=ABCD1234");
		app.step("btnVerifyRedeem");
		assertFalse(beforeVerify(before).contains("union")); // the user has an OTT subscriber number
		// ABCD1234 is not a value code, so the stub answers 4201.
		assertEquals("This code is not valid.", message(app));
	}

	@Test
	public void redeemCreatesOttSubscriberFirst() {
		// Unlike somchai, this user makes the app send the extra GETs before it verifies the code.
		openRedeem("new@example.test", "new1004");
		int before = backend.operations().size();
		app.step("editRedeem=ABCD1234");
		app.step("btnVerifyRedeem");
		// create_ott, then user info: parameterless GETs the replacement can't tell apart
		assertTrue(beforeVerify(before).contains("union"));
		assertTrue(ShareData.getSetting().redeem_ott_register);
		assertEquals("This code is not valid.", message(app));
	}

	@Test
	public void valueCodeOffersPackagesAndLocksAfterThreeRefusals() {
		// The stub answers verify_accesscode for this code with status 3995 and a price of 199.
		Purchases.issueValueCode(backend, "VAL199", 199);
		openRedeem("somchai@example.test", "somchai1001");
		app.step("editRedeem=VAL199");
		app.step("btnVerifyRedeem");
		assertEquals("Your code is worth 199.00 Baht", ((TextView) app.view("textMainTitle")).getText().toString());
		// The stub lists the packages whose price is above 0 and at most 199.
		assertTrue(backend.operations().contains("request_shelve_by_price"));
		ListView packages = (ListView) app.view("listPackage");
		// getChildCount counts only the rows that are laid out; both packages fit on screen.
		assertEquals(2, packages.getChildCount()); // Sport Pack and Movie Pack cost up to 199
		packages.performItemClick(packages.getChildAt(1), 1, 0);
		app.settle();
		assertEquals("Movie Pack", ((TextView) app.view("textRedeemHeader")).getText().toString());
		// Each attempt is sent as purchase_accesscode, because access_code precedes package_code,
		// and each is refused with 4201, adding one to the fail count.
		for (int failures = 1; failures <= 3; failures++) {
			app.step("btnVerifyRedeem");
			assertEquals("This code is not valid.", message(app));
			ok(app);
			assertEquals(failures, ShareData.getSetting().getFailRedeemCount());
		}
		assertEquals(3, Collections.frequency(backend.operations(), "purchase_accesscode"));

		// The inner panel is closed first, then the value panel, which returns to the redeem
		// input.
		closePanel(RedeemPackageView.class);
		closePanel(RedeemValueView.class);
		app.step("btnVerifyRedeem");
		assertEquals("Too many wrong codes. Try again in 5 minutes.", message(app));
		ok(app);
		// The fourth attempt is blocked on the device: only the first verification ever reached
		// the server.
		assertEquals(1, Collections.frequency(backend.operations(), "verify_accesscode"));
		// Five minutes later: the device clock here is the real one, so the last failure moves back.
		ShareData.getSetting().setFailRedeemTime(ShareData.getSetting().getFailRedeemTime() - 5 * 60 * 1000);
		app.step("btnVerifyRedeem");
		assertEquals(2, Collections.frequency(backend.operations(), "verify_accesscode"));
	}

	/** What the app sent from the index on, up to its code verification. */
	private List<String> beforeVerify(int index) {
		List<String> ops = backend.operations();
		// If no verification was sent, lastIndexOf gives -1 and subList throws, which fails the
		// test.
		return ops.subList(index, ops.lastIndexOf("verify_accesscode"));
	}

	private void closePanel(Class<? extends View> panel) {
		LibraryTest.first(app.current.getWindow().getDecorView(), panel).findViewById(R.id.btnCloseChannelLineUp).performClick();
		app.settle();
	}

	/** Scrolls the shown list to the row that shows the text and taps the row. */
	static void tapRow(AppDriver app, String text) {
		ListView list = LibraryTest.first(app.current.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getCount(); i++) {
			// setSelection scrolls row i into the laid-out children, since only those can be
			// searched.
			list.setSelection(i);
			app.settle();
			for (int k = 0; k < list.getChildCount(); k++)
				if (shows(list.getChildAt(k), text)) {
					long t = SystemClock.uptimeMillis();
					// A real down and up touch at (5, 5), 50 ms apart, so the row goes through the
					// list's own touch handling.
					list.getChildAt(k).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
					list.getChildAt(k).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
					app.settle();
					return;
				}
		}
		// Every position has been tried without finding a row that shows the text.
		throw new AssertionError("no row " + text);
	}

	private static boolean shows(View v, String text) {
		// contentEquals compares with the CharSequence as shown, styled text included.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		// Searches depth-first through nested groups, so text anywhere inside the row counts.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}
}
