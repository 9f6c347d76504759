/*
 * Robolectric tests of the library tab. Each test starts the local backend, signs in, closes the
 * start-up popups and opens the tab, then reads carousel state by reflection and touches items
 * through the scroller laid over each carousel. Carousels are found by walking the shown view
 * tree, and the screen is drawn before items are touched, because the carousels place their items
 * while drawing. Backend data is changed by writing an edited JSON copy to a temp file and
 * restarting the backend on it, and counts of named operations in the backend's log show which
 * requests the app made.
 */
package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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

import tv.anywhere.view.PerspItemListView;

/** Jobs 34-36: the library tab (tabVOD), its movies and a TV show's episodes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Not final: the paging test stops it and starts another on edited data.
	 */
	private Backend backend;
	/**
	 * Set by openLibrary; a test that never calls it leaves this null.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The shared route into the tab: sign in, dismiss the start-up popups, open the player, then
	 * the VOD tab.
	 */
	private void openLibrary() {
		app = new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001").closeStartupPopups();
		app.step("player");
		app.step("tabVOD");
	}

	@Test
	public void libraryListsOwnedShowsAndMoviesAndRefreshes() {
		openLibrary();
		assertEquals(Arrays.asList("Kitchen Stars", "Wild Thailand"), captions(app));
		app.step("buttonMovie");
		// Newest first; a movie shows the hours left to watch it, none once its period has ended.
		assertEquals(Arrays.asList("", "48 hr", "48 hr"), captions(app));

		// Granting a pack on the backend changes nothing on screen until the refresh button
		// fetches the library again.
		Purchases.grantPackage(backend, "u1001", "movie-pack");
		app.step("buttonLibraryRefresh");
		// The movie from the granted pack is the newest, so it comes first and the earlier three
		// move down one place each.
		assertEquals(Arrays.asList("48 hr", "", "48 hr", "48 hr"), captions(app));
		app.step("buttonTvShow");
		assertTrue(captions(app).contains("City Lights"));
	}

	@Test
	public void moviesArrivePageByPage() throws Exception {
		// Starts from the default stub data; the ten added movies are 50 to 59 days old, so with
		// newest first they list after the existing ones.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), StandardCharsets.UTF_8));
		for (int i = 0; i < 10; i++)
			data.getJSONArray("movies").put(new JSONObject().put("id", "M-X" + i).put("en", "X" + i).put("package", "").put("days_ago", 50 + i));
		backend.stop();
		backend = Backend.start(0, write(data));
		openLibrary();
		app.step("buttonMovie");
		// All 13 movies are listed, yet request_user_movie was sent twice, so the list arrived in
		// more than one page.
		assertEquals(13, captions(app).size());
		assertEquals(2, Collections.frequency(backend.operations(), "request_user_movie"));
		// Drawing makes the carousel decide which items it renders; item 12 is not among them.
		app.current.getWindow().getDecorView().draw(new Canvas());
		assertFalse(carousels(app).get(0).GetRenderingItemIndex().contains(12)); // far off screen
	}

	@Test
	public void anItemSinksWhenPressedAfterACancelledPress() throws Exception {
		openLibrary();
		touch(app, 0, 0, MotionEvent.ACTION_DOWN);
		touch(app, 0, 0, MotionEvent.ACTION_CANCEL); // sends every item back to 0, item 1 is there already
		touch(app, 0, 1, MotionEvent.ACTION_DOWN);
		// The per-item push depth is private, so it is read by reflection; item 1, pressed after
		// the cancel, is expected at 2.
		Field f = PerspItemListView.class.getDeclaredField("mArrayItemPushLength");
		f.setAccessible(true);
		assertEquals(2, ((int[]) f.get(carousels(app).get(0)))[1]);
	}

	@Test
	public void movieStartsItsViewingPeriodWhenFirstPlayed() {
		openLibrary();
		app.step("buttonMovie");
		tapItem(app, 0, 0); // Temple Run: its viewing period has ended
		assertEquals("This title has expired.", message(app));
		ok(app);
		tapItem(app, 0, 1); // Monsoon: never played
		assertEquals("Once started, you can watch for 48 hours.", message(app));
		// The question comes before any request; only confirming it sends request_catchup.
		assertFalse(backend.operations().contains("request_catchup"));
		ok(app);
		assertEquals(1, Collections.frequency(backend.operations(), "request_catchup"));

		app.step("player");
		app.step("tabVOD"); // the library changed: the app fetches it again
		assertEquals(2, Collections.frequency(backend.operations(), "request_user_movie"));
		tapItem(app, 0, 1);
		// A movie whose period has started plays straight away, yet still sends one more
		// request_catchup.
		assertNull(app.dialog()); // no second question
		assertEquals(2, Collections.frequency(backend.operations(), "request_catchup"));
	}

	@Test
	public void showDetailPlaysOnlyReleasedEpisodes() {
		openLibrary();
		tapItem(app, 0, 0);
		assertEquals("Kitchen Stars", ((TextView) app.view("textLibraryDetailTitle")).getText().toString());
		ListView episodes = (ListView) app.view("listLibraryDetailSchedule");
		// Four episode rows are laid out; the first three show a play icon, the fourth does not.
		assertEquals(4, episodes.getChildCount());
		for (int i = 0; i < 4; i++) // EP.4 is out next week
			assertEquals(i < 3, episodes.getChildAt(i).findViewById(R.id.imagePlayIcon).isShown());
		// Tapping the unreleased episode must send no request at all.
		episodes.performItemClick(episodes.getChildAt(3), 3, 0);
		app.settle();
		assertFalse(backend.operations().contains("request_catchup"));
		episodes.performItemClick(episodes.getChildAt(0), 0, 0);
		app.settle();
		assertTrue(backend.operations().contains("request_catchup"));
	}

	/**
	 * Writes the JSON to a temp file deleted when the JVM exits, for Backend.start to load.
	 */
	static File write(JSONObject data) throws Exception {
		File f = File.createTempFile("backend", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** The captions drawn under the items of the first shown carousel. */
	@SuppressWarnings("unchecked")
	static List<String> captions(AppDriver app) {
		try {
			// The captions are a private field of StorePerspItemListView read by reflection; a
			// missing field becomes an AssertionError that fails the test.
			Field f = tv.anywhere.view.StorePerspItemListView.class.getDeclaredField("mArrayItemString");
			f.setAccessible(true);
			return (List<String>) f.get(carousels(app).get(0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static List<PerspItemListView> carousels(AppDriver app) {
		// Every shown carousel under the current window, in depth-first order, so index 0 is the
		// first one met.
		List<PerspItemListView> out = new ArrayList<PerspItemListView>();
		collect(app.current.getWindow().getDecorView(), out);
		return out;
	}

	/** The first shown view of the class. */
	static <T extends View> T first(View v, Class<T> c) {
		// Depth-first: a match that is not shown is passed over but its children are still
		// searched; returns null when nothing matches.
		if (c.isInstance(v) && v.isShown())
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), c);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * A hidden carousel is left out, but its children are still visited.
	 */
	private static void collect(View v, List<PerspItemListView> out) {
		if (v instanceof PerspItemListView && v.isShown())
			out.add((PerspItemListView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps item i of the n-th carousel. */
	static void tapItem(AppDriver app, int n, int i) {
		// A tap is a down then an up, each on a freshly drawn screen and followed by a settle.
		touch(app, n, i, MotionEvent.ACTION_DOWN);
		touch(app, n, i, MotionEvent.ACTION_UP);
	}

	/**
	 * Draws the screen, as the carousels place their items while drawing, and sends the action to
	 * the visible part of item i of the n-th carousel (its touches go to the scroller laid over it).
	 */
	static void touch(AppDriver app, int n, int i, int action) {
		app.current.getWindow().getDecorView().draw(new Canvas());
		PerspItemListView carousel = carousels(app).get(n);
		Rect r = carousel.GetItemRect(i, 0);
		// The scroller is taken as the second child of the carousel's parent.
		View scroller = ((ViewGroup) carousel.getParent()).getChildAt(1);
		// The item is clipped to the scroller's width before taking its middle, so a partly
		// off-screen item is still hit: left -100 and right 300 on a 250-wide scroller give x = (0
		// + 250) / 2 = 125.
		int x = (Math.max(r.left, 0) + Math.min(r.right, scroller.getWidth())) / 2;
		long t = SystemClock.uptimeMillis();
		// The event uses one timestamp for both down and event time and no modifier state.
		scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, r.centerY(), 0));
		app.settle();
	}

	static String message(AppDriver app) {
		return ((TextView) app.dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps the dialog's first button. */
	static void ok(AppDriver app) {
		((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Settles so the effects of the click, such as a request, happen before the next check.
		app.settle();
	}
}
