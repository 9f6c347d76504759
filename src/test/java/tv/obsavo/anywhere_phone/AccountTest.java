package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.obsavo.anywhere_phone.SettingsTest.*;

import android.app.AlertDialog;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ShareData;

/** Jobs 45, 46 and 49 to 52: privileges, card verification and the account rows of Settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Job 45: Settings' register row opens the privilege popup: a help page, a claim page whose shop link opens the browser, and its close reloads user info. */
	@Test
	public void privilegeRowsOpenHelpAndClaimPages() {
		AppDriver app = settings(signedIn(backend));
		app.step("buttonRowRegister");
		app.step("buttonHelp");
		assertEquals(backend.baseUrl() + "/page/privilege-info?lang=en", lastUrl(app));
		app.step("bt_back_web");
		click(app, near(app.dialog().getWindow().getDecorView(), "TrueMove H customer", "buttonClaim"));
		String claim = lastUrl(app);
		assertTrue(claim, claim.startsWith(backend.baseUrl() + "/page/claim?")
				&& claim.contains("getToken=" + ShareData.getSetting().getAnywhereToken()) && claim.contains("&bu=tmh"));
		WebView page = (WebView) app.view("web_view");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, backend.baseUrl() + "/page/shop");
		app.settle();
		assertEquals(backend.baseUrl() + "/page/shop", app.outside.get(app.outside.size() - 1).getDataString());
		Purchases.grantPackage(backend, "u1001", "outlet"); // claimed on the page
		app.step("bt_close_web");
		assertNull(app.dialog());
		assertFalse(app.current.findViewById(R.id.registerContainer).isShown());
	}

	/** Job 46: every card is refused and shown; the third refusal locks further tries; a Thai ID goes as an ID card only with a right check digit. */
	@Test
	public void refusedCardsCountTowardTheLock() {
		AppDriver app = settings(signedIn(backend));
		app.step("buttonRowRegister");
		app.step("buttonClaim");
		assertEquals(VerifyActivity.class, app.current.getClass());
		app.step("switchEnableTMH");
		app.step("editTMH=0812345678");
		for (String card : new String[] { "1234567890", "1101700203671", "1101700203672" }) {
			app.step("editSMC=" + card);
			app.step("btnVerifySMC");
			assertTrue(message(app).contains("No TrueVisions subscriber matches"));
			app.press(AlertDialog.BUTTON_POSITIVE);
		}
		app.step("btnVerifySMC");
		assertEquals("Too many failed attempts. Please try again later.", message(app));
		List<String> sent = new ArrayList<String>();
		for (String op : backend.operations())
			if (op.startsWith("verify_"))
				sent.add(op);
		assertEquals(Arrays.asList("verify_smc", "verify_idcard", "verify_smc"), sent);
	}

	/** Job 49: the account rows show the user name, the OTT number, the package and its expiry date. */
	@Test
	public void accountRowsShowUserInfo() {
		long granted = System.currentTimeMillis();
		Purchases.grantPackage(backend, "u1001", "outlet");
		AppDriver app = settings(signedIn(backend));
		row(app, "Somchai");
		row(app, "Member no. OTT1001");
		String expiry = new SimpleDateFormat("d MMM yyyy", Locale.US).format(new Date(granted + 30 * 86400000L));
		assertTrue(texts(row(app, "Package: TrueVisions Anywhere")).contains("Expires " + expiry));
	}

	/** Job 50: the manage-devices row opens its web page with the user's token. */
	@Test
	public void manageDevicesOpensItsPage() {
		AppDriver app = settings(signedIn(backend));
		touch(app, row(app, "Manage devices"));
		String url = lastUrl(app);
		assertTrue(url, url.startsWith(backend.baseUrl() + "/page/manage-device?")
				&& url.contains("&getToken=" + ShareData.getSetting().getAnywhereToken() + "&language=en&time="));
	}

	/** Job 51: sign out asks first, tells the server, forgets the user and leaves (to the developer screen, as a custom generic URL is saved). */
	@Test
	public void signOutConfirmsAndLeaves() {
		AppDriver app = settings(signedIn(backend));
		touch(app, row(app, "Sign out"));
		int sent = backend.operations().size();
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(backend.operations().subList(sent, backend.operations().size()).contains("union"));
		assertEquals("", ShareData.getSetting().getAnywhereToken());
		assertEquals(CustomLoginActivity.class, app.current.getClass());
	}

	/** Job 51: an unfinished purchase is offered again instead of signing out. */
	@Test
	public void signOutWaitsForAnUnfinishedPurchase() {
		AppDriver app = settings(signedIn(backend));
		ShareData.getPurchase().setPurchaseStatus("AC", "sport-pack", "CODE-1", PurchaseLog.PURCHASE_OPEN, 0);
		touch(app, row(app, "Sign out"));
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("A purchase was not finished. Tap OK to finish it now.", message(app));
		assertEquals(PlayerActivity.class, app.current.getClass());
		assertTrue(ShareData.getSetting().getAnywhereToken().length() > 0);
	}

	/** Job 52: a linked user unlinks the TV subscription, is signed out and lands on the login screen. */
	@Test
	public void unlinkSignsOut() {
		Purchases.grantPackage(backend, "u1001", "outlet");
		AppDriver app = settings(signedIn(backend));
		touch(app, row(app, "Unlink TV subscription"));
		app.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(backend.operations().contains("request_unlinktvsid"));
		assertEquals("", ShareData.getSetting().getAnywhereToken());
		assertEquals(LoginActivity.class, app.current.getClass());
	}
}
