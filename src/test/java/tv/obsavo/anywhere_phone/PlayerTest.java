/*
 * Robolectric tests of the live player. Each test sets the default time zone to Asia/Bangkok,
 * starts the local backend and signs in through AppDriver, and most close the start-up popups and
 * wait for the default channel to play. Progress is observed by polling: until reruns a condition
 * up to 30 times with 300 ms sleeps and a settle between tries, and frames draws 60 frames while
 * advancing the main looper 16 ms each. Timers on the real clock are brought due by subtracting
 * from the player's stored timestamps rather than by waiting. Counts of named operations in the
 * backend's log show which requests the app sent.
 */
package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;
import backend.Purchases;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import tv.anywhere.data.ShareData;
import tv.anywhere.view.StorePerspItemListView;
import tv.anywhere.view.SuperHorzScrollView;

/** Jobs 16-26: the live player and its controls, from sign-in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Not final: the blackout test replaces it with one started on edited data.
	 */
	private Backend backend;
	private AppDriver app;
	/**
	 * The JVM's default zone, put back after each test so later tests see the zone they started
	 * with.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		// The test phone is set to Thailand's time zone.
		zone = TimeZone.getDefault();
		// Set before the backend starts and before sign-in, so all local times in the test are
		// read in this zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void startupPopupsBannerPrivilegeAlertOnceAndStartupPageAlwaysClose() {
		signIn();
		tap(button(app.dialog().getWindow().getDecorView())); // the promotion banner's close button
		assertTrue(app.screen(), app.screen().contains("Link your TrueVisions account."));
		// The account link prompt appears while the stored verification flag is still false.
		assertFalse(ShareData.getSetting().isCheckVerify());
		app.step("buttonCancel");
		assertTrue(app.screen(), app.screen().contains("Get free channels now."));
		app.step("buttonOk");
		assertTrue(app.screen(), app.screen().contains("buttonOk: Don't show again"));
		app.step("buttonOk");
		// Choosing the option on the last prompt leaves the stored start-up popup setting at 1.
		assertEquals(1, ShareData.getSetting().getStartupPopup());
	}

	@Test
	public void liveTvPlaysTheDefaultChannelAndASwipeTunesTheNext() throws Exception {
		final PlayerActivity player = signedIn();
		// Exo2VideoView reports ready and playing for the live playlist URL the backend gave.
		assertEquals(1, count("request_playlist_fta"));
		assertEquals("ch3", ShareData.getSetting().getChannelLastTime());
		// Position sampled now; the wait below passes only once the video is ready and has moved
		// past it.
		final int at = player.mVideo.getCurrentPosition();
		until(() -> player.mVideo.isReady() && player.mVideo.getCurrentPosition() > at);
		// Premium channels are in the list, locked by the authorized list; the free ones are not.
		assertTrue(ShareData.getChannelListWCP().getChannelByCode("tsport1").mbChannelLock);
		assertFalse(ShareData.getChannelListWCP().getChannelByCode("ch7").mbChannelLock);

		// A swipe alone only starts a fling; frames lets the scroll run so the next channel is
		// tuned.
		app.swipeLeft(app.view("playerViews"));
		frames();
		until(() -> count("request_playlist_fta") == 2 && player.mVideo.isPlaying());
		assertEquals("ch7", ShareData.getSetting().getChannelLastTime());

		// A pack bought elsewhere unlocks its channels when the player comes back to the front.
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		// Pausing and then resuming brings the player back to the front, the moment the unlock is
		// expected.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
		until(() -> !ShareData.getChannelListWCP().getChannelByCode("tsport1").mbChannelLock);
	}

	@Test
	public void aBlackedOutChannelShowsTheOverlayAndDoesNotPlay() throws Exception {
		// Data where True Sport 1 is blacked out all day and is the channel the player starts on.
		String json = new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8")
				.replace("\"blackout\": [\"20:00-21:00\"]", "\"blackout\": [\"00:00-00:00\"]")
				.replace("\"content.default.channel_code\": \"ch3\"", "\"content.default.channel_code\": \"tsport1\"");
		File data = File.createTempFile("data", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), json.getBytes("UTF-8"));
		backend.stop();
		backend = Backend.start(0, data);
		// The pack is granted so the channel is not locked, leaving the blackout as the only
		// reason it does not play.
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		final PlayerActivity player = signIn();
		closePopups();
		// For this channel the playlist is asked for with request_playlist rather than its _fta
		// form, along with one schedule fetch.
		until(() -> count("request_playlist") == 1 && count("channel_schedule") == 1);
		// The overlay is looked up in the live view tagged with the channel code.
		View overlay = player.playerLiveView.findViewWithTag("tsport1").findViewById(R.id.playerBlackoutOverlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(app.screen(), app.screen().contains("This program is not shown on the app until"));
		// No video view is created for the blacked-out channel.
		assertNull(player.mVideo);
	}

	@Test
	public void anHdmiDisplayLocksPlayback() throws Exception {
		final PlayerActivity player = signedIn();
		// A sticky broadcast is also delivered to receivers registered after it was sent, so the
		// plug state is seen whenever the listener registers.
		Intent hdmi = new Intent(HdmiListener.ACTION_HDMI_PLUGGED).putExtra("state", true);
		try {
			RuntimeEnvironment.getApplication().sendStickyBroadcast(hdmi);
			until(() -> !player.mVideo.isPlaying());
			assertTrue(app.screen(), app.screen().contains("Playback is locked while the screen is mirrored."));
		} finally {
			// Unplugging in finally keeps the sticky plugged state from carrying into later tests
			// when an assertion fails.
			RuntimeEnvironment.getApplication().sendStickyBroadcast(hdmi.putExtra("state", false));
			app.settle();
		}
		until(() -> player.mVideo.isPlaying());
	}

	@Test
	public void playerControls() throws Exception {
		final PlayerActivity player = playLibraryEpisode();
		// 24000 ms; the seek check below multiplies bar progress by 24 on that basis.
		assertEquals(24000, player.mVideo.getDuration());
		app.step("player");
		assertEquals(View.VISIBLE, player.controllerView.getVisibility());
		assertTrue(app.screen(), app.screen().contains("Kitchen Stars EP.1"));
		app.step("btnPlayPause");
		assertFalse(player.mVideo.isPlaying());
		SeekBar bar = (SeekBar) app.view("progressBarTime");
		int before = bar.getProgress(); // paused, so the clock doesn't move it meanwhile
		// Forward must move the bar by exactly 10 progress units.
		app.step("btnForward");
		assertEquals(before + 10, bar.getProgress());
		app.step("btnPlayPause");
		assertTrue(player.mVideo.isPlaying());
		// Dragging the time bar shows the seek bubble; letting go seeks there.
		drag(bar, 0.5f, MotionEvent.ACTION_DOWN);
		// Drags are raw touches at a fraction of the bar's width and half its height.
		drag(bar, 0.75f, MotionEvent.ACTION_MOVE);
		// Three quarters of 24 s is 18 s, so the bubble should read 00:18; only the prefix 00:1 is
		// checked.
		assertTrue(app.screen(), app.screen().contains("textSeekBubble: 00:1"));
		drag(bar, 0.75f, MotionEvent.ACTION_UP);
		app.settle();
		assertTrue(player.mVideo.getCurrentPosition() >= bar.getProgress() * 24);
		app.step("btnOpenVolume");
		assertTrue(app.view("seekVolume").isShown());
		// The menu hides itself 8 s after it was shown (the player's clock is the real one).
		player.mMenuTime -= 8000;
		until(() -> player.controllerView.getVisibility() == View.GONE);
		// Close goes back to live and to the library panel the item was played from.
		app.step("player");
		app.step("btnClosePlayer");
		// Closing returns to live, which asks for the free channel playlist a second time.
		until(() -> count("request_playlist_fta") == 2);
		assertTrue(app.screen(), app.screen().contains("textLibraryDetailTitle: Kitchen Stars"));
	}

	@Test
	public void aLibraryItemSwitchedAwayResumesWhereItStopped() throws Exception {
		final PlayerActivity player = playLibraryEpisode();
		// Waits until more than half of the 24 s episode has played before closing.
		until(() -> player.mVideo.getCurrentPosition() > 12000);
		app.step("player");
		app.step("btnClosePlayer");
		// Closing stores the position for this library item; playing it again must start there or
		// later.
		final int stopped = ShareData.getSetting().getPlayedLibraryPosition("LI-P-COOK-1");
		assertTrue("stopped at " + stopped, stopped > 12000);
		playEpisode();
		// The second play sends request_catchup again instead of reusing the first answer.
		assertEquals(2, count("request_catchup"));
		assertTrue(player.mVideo.getCurrentPosition() >= stopped);
	}

	@Test
	public void theLogoBannerOfTheChannelOpensItsLink() throws Exception {
		PlayerActivity player = signedIn();
		app.step("player");
		assertTrue(app.view("imageViewLogoBanner").isShown());
		app.step("imageViewLogoBanner");
		assertTrue(player.webView.isOpening());
		// The loaded page must be under the backend's /page/ad path, and the ad tracker must have
		// logged a click.
		assertTrue(shadowOf((WebView) app.view("web_view")).getLastLoadedUrl().startsWith(backend.baseUrl() + "/page/ad"));
		assertTrue(ShareData.adAnalytic.getTracker().getHits().toString().contains("click"));
		// The video is muted while the page is open, and heard again once it is closed.
		SimpleExoPlayer exo = ReflectionHelpers.getField(player.mVideo.getPlayer(), "player");
		assertEquals(0f, exo.getVolume(), 0f);
		app.step("bt_close_web");
		assertEquals(1f, exo.getVolume(), 0f);
	}

	@Test
	public void theTrueIdTvBannerOpensTheAppOrItsStorePage() {
		signIn();
		closePopups();
		app.step("player");
		app.step("imageTrueIDTVLogoBanner");
		// With the app not installed, the banner opens its store page; app.outside keeps the
		// intents sent out of the app, and the last one is checked.
		assertEquals("market://details?id=tv.trueid.app", app.outside.get(app.outside.size() - 1).getDataString());

		PackageInfo trueIdTv = new PackageInfo();
		trueIdTv.packageName = "tv.trueid.app";
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = "tv.trueid.app";
		main.activityInfo.name = "tv.trueid.app.Main";
		// Installing the package and a launcher activity for it makes the next tap start that app
		// instead of the store.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(trueIdTv);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("tv.trueid.app"), main);
		app.step("imageTrueIDTVLogoBanner");
		assertEquals("tv.trueid.app", app.outside.get(app.outside.size() - 1).getComponent().getPackageName());
	}

	@Test
	public void banServiceAtStartAndEachMinuteWithFingerprintAndWatermark() throws Exception {
		final PlayerActivity player = signedIn();
		// The unsigned ban configuration is not taken, so the fingerprint and watermark show the encoded user id.
		String mark = "  " + player.currentEncodedUID + ".\n";
		// Quoting makes the dot literal, and limit -1 keeps trailing empty pieces, so the piece
		// count minus one is the number of matches, here 2.
		assertEquals(2, app.screen().split(java.util.regex.Pattern.quote(mark), -1).length - 1);
		final int unions = count("union");
		// A minute on (the player's clock is the real one): the lists with current programs, the FTA list, the ban service.
		player.mBanServiceUpdateTime -= 61000;
		// Counted from the value read before the shift, so union calls made at start-up do not
		// matter.
		player.mRequestChannelListTime -= 61000;
		until(() -> count("union") == unions + 3);
		assertTrue(app.screen().contains(mark));
	}

	@Test
	public void statusSevenFourOhEightSignsTheUserOut() throws Exception {
		signedIn();
		// Ending the sessions on the backend makes the next request, sent when the swipe tunes a
		// channel, fail with the sign-out status.
		backend.endSessions("u1001");
		app.swipeLeft(app.view("playerViews"));
		frames();
		until(() -> app.current instanceof LoginActivity);
		// Sign-out leaves the stored token empty.
		assertEquals("", ShareData.getSetting().getAnywhereToken());
	}

	@Test
	public void screenTrackingAndHeartbeatGoToAnalytics() throws Exception {
		PlayerActivity player = signedIn();
		String hits = ShareData.anywhereAnalytic.getTracker().getHits().toString();
		assertTrue(hits, hits.contains("/play/live"));
		assertFalse(hits.contains("/heartbeat"));
		// Moving the stored heartbeat time back 21 minutes makes the heartbeat due on the next
		// timer tick.
		player.mHeartBeatTime -= 21 * 60000;
		until(() -> ShareData.anywhereAnalytic.getTracker().getHits().toString().contains("/heartbeat"));
	}

	@Test
	public void backWithNoPanelOpenAsksToQuitAndQuits() throws Exception {
		PlayerActivity player = signedIn();
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.settle();
		assertTrue(app.screen(), app.screen().contains("Exit the app?"));
		// A security manager that allows everything except exit turns System.exit into an
		// exception and records its code, so the quit path runs without ending the test JVM.
		SecurityManager before = System.getSecurityManager();
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs any work queued by the click inside the try, where the
			// exit exception is caught.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// the test JVM stays up
		} finally {
			// The earlier manager is put back whether or not the exit happened.
			System.setSecurityManager(before);
		}
		assertTrue(player.isFinishing());
		assertEquals(0, status[0]);
	}

	@Test
	public void pushRegistrationAtPlayerStartGoesThroughThePushStandIn() throws Exception {
		final PlayerActivity player = signIn();
		// Waits for the player to hold a registration id, then checks it equals what register
		// returns.
		until(() -> !player.gcmGetRegisterationId().isEmpty());
		assertEquals(player.gcmGetRegisterationId(), GoogleCloudMessaging.getInstance(player).register());
	}

	/**
	 * Returns the activity in front after sign-in, cast to the player; the cast fails if sign-in
	 * lands on another screen.
	 */
	private PlayerActivity signIn() {
		app = new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		return (PlayerActivity) app.current;
	}

	/** Signed in, the start-up popups closed and the default channel playing. */
	private PlayerActivity signedIn() throws Exception {
		// The popups must be closed before playback is awaited.
		final PlayerActivity player = signIn();
		closePopups();
		until(() -> player.mVideo != null && player.mVideo.isPlaying());
		return player;
	}

	/**
	 * The banner is closed by the first Button in its dialog; the named steps must match the order
	 * the prompts appear, each pressing a button on the current one.
	 */
	private void closePopups() {
		tap(button(app.dialog().getWindow().getDecorView()));
		for (String s : new String[] { "buttonCancel", "buttonOk", "buttonCancel" })
			app.step(s);
	}

	/** Plays Kitchen Stars EP.1, a free show, from the library's TV shows. */
	private PlayerActivity playLibraryEpisode() throws Exception {
		PlayerActivity player = signedIn();
		app.step("player");
		app.step("tabVOD");
		app.step("buttonTvShow");
		frames();
		// The touch goes to the horizontal scroller, while its position comes from the first
		// item's rectangle in the library carousel.
		View carousel = find(player.libraryView, SuperHorzScrollView.class);
		Rect r = ((StorePerspItemListView) find(player.libraryView, StorePerspItemListView.class)).GetItemRect(0, 0);
		long t = SystemClock.uptimeMillis();
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		// The up comes 50 ms after the down at the same point, so the pair is read as a tap.
		carousel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		app.settle();
		playEpisode();
		return player;
	}

	private void playEpisode() throws Exception {
		final PlayerActivity player = (PlayerActivity) app.current;
		// Counted before the tap, so the wait needs a new catch-up request and not an earlier one.
		final int asked = count("request_catchup");
		ListView episodes = (ListView) app.view("listLibraryDetailSchedule");
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		until(() -> count("request_catchup") > asked && player.mVideo.isPlaying() && player.mVideo.getDuration() > 0);
	}

	/** Lets the player's one-second timer (real time) and the app run until the condition holds. */
	private void until(Callable<Boolean> condition) throws Exception {
		// At most 30 tries 300 ms apart, about 9 s; on failure the assertion message shows the
		// screen text and the operation log.
		for (int i = 0; i < 30 && !condition.call(); i++) {
			Thread.sleep(300);
			app.settle();
		}
		assertTrue(app.screen() + backend.operations(), condition.call());
	}

	/** The test device draws nothing by itself: draws the screen for a second, so scrolls run on. */
	private void frames() {
		// A 1x1 bitmap is enough, as only the side effects of drawing matter.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each advance the looper by 960 ms.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			app.current.getWindow().getDecorView().draw(canvas);
		}
		app.settle();
	}

	private void tap(View v) {
		v.performClick();
		app.settle();
	}

	private static void drag(SeekBar bar, float at, int action) {
		long t = SystemClock.uptimeMillis();
		// x is the given fraction of the bar's width; down and event time are the same.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() * at, bar.getHeight() / 2f, 0));
	}

	private int count(String op) {
		int n = 0;
		for (String o : backend.operations())
			if (o.equals(op))
				n++;
		return n;
	}

	/**
	 * Depth-first and, unlike first in LibraryTest, it does not require the view to be shown;
	 * returns null when nothing matches.
	 */
	private static View find(View v, Class<?> c) {
		if (c.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * The first Button anywhere in the tree, shown or not.
	 */
	private static View button(View v) {
		return find(v, android.widget.Button.class);
	}
}
