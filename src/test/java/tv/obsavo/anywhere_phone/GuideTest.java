/*
 * Drives the app's guide screens the way a user would, through AppDriver, against a Backend
 * started fresh for each test, then checks the rows the lists would show, the texts the guide
 * paints, the settings the app saved and the backend's log of operations. Each test signs in,
 * opens a player menu tab and taps, types or swipes; frames() and tick() let the looper and real
 * time pass so scrolls, timers and requests finish before anything is read. rows() and texts()
 * flatten each adapter row into one string, with "|" after every text and "<idName>" for leaf
 * views that have an id, and most assertions match against those strings. setUp sets the Bangkok
 * zone and starts the backend; tearDown ends every activity before it stops the backend and
 * restores the zone.
 */
package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import backend.Backend;
import backend.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.anywhere.view.TVGGrid;
import tv.anywhere.view.TVGuideView;

/** Jobs 27-33: channel list, TV guide, catch-up schedule and play, program details, search. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	Backend backend;
	AppDriver app;
	/**
	 * Captured when JUnit creates the instance for a test, before setUp changes the default, so
	 * tearDown can put the original zone back.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// The phone is in Thailand, like the service's users.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
		// Blackouts and package grants are set on this backend by a test before signIn, so the app
		// sees them from its first requests.
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// Leaves this test's activities while the backend is still up.
		AppDriver.end();
		backend.stop();
		TimeZone.setDefault(zone);
	}

	void signIn() {
		// Walks the developer screen, the splash, the tutorial and the TrueID sign-in, and ends on
		// PlayerActivity.
		app = new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		tick();
	}

	/** Waits for the player's one-second timer, which starts queued tunes. */
	void tick() {
		// Real time passes as well as looper time, so a timer measured by the wall clock also gets
		// past its one second; the extra 100 ms is a margin.
		sleep(1100);
		app.settle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interruption fails the test here, whereas AppDriver's sleep only restores the
			// interrupt flag.
			throw new IllegalStateException(e);
		}
	}

	/** Taps the player for its menu, unless the menu shows, and then the tab. */
	void open(String tab) {
		menu();
		app.step(tab);
		frames();
	}

	void menu() {
		// The menu counts as open when a shown TextView reads exactly "Channels"; otherwise a tap
		// on the player view opens it.
		if (find(app.current.getWindow().getDecorView(), "Channels") == null)
			app.step("player");
	}

	/** The texts of each row of a list, as the user scrolls through it. */
	static List<String> rows(AbsListView list) {
		// getView with a null convertView builds a fresh row for every adapter position, including
		// rows scrolled off screen, so the result does not depend on the scroll; an empty adapter
		// gives an empty list.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), sb);
			out.add(sb.toString());
		}
		return out;
	}

	static void texts(View v, StringBuilder sb) {
		// Rows built by getView are not attached to a window, where isShown would be false for
		// every view, so only each view's own visibility is checked.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// A TextView adds its text and '|' even when empty; a view with an id adds "<idName>|"
		// only when it has no children. For example, a row with an image and two texts gives
		// "<imageThumb>|Channel 3 HD|33|".
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		else if (v.getId() > 0 && (!(v instanceof ViewGroup) || ((ViewGroup) v).getChildCount() == 0))
			sb.append('<').append(v.getResources().getResourceEntryName(v.getId())).append(">|");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Scrolls the row holding the text into view and taps it. */
	void tapRow(AbsListView list, String text) {
		// The first matching row wins; when none matches, the AssertionError lists every row.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				// setSelection brings position i on screen, so i minus the first visible position
				// is its index among the list's children.
				list.setSelection(i);
				app.settle();
				// performItemClick goes to the list's item click listener, as a tap on the row
				// would.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				app.settle();
				return;
			}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** A finger's tap at (x, y) inside the view. */
	void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point, with no move between them, reads as a tap
		// rather than a drag; x and y are relative to the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		app.settle();
	}

	/** Ticks a setting's box, as a finger does. */
	void tickSetting(String text) {
		AbsListView list = (AbsListView) app.view("listSetting");
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (("|" + rows.get(i)).contains("|" + text + "|")) {
				list.setSelection(i);
				app.settle();
				View box = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.checkBoxSetting);
				// A touch at the checkbox's centre goes through the app's own touch handling
				// rather than a direct click.
				touch(box, box.getWidth() / 2f, box.getHeight() / 2f);
				return;
			}
		throw new AssertionError("no setting " + text);
	}

	/** The page a pager shows, found inside it by a view id. */
	View shown(String pagerId, String id) {
		ViewGroup pager = (ViewGroup) app.view(pagerId);
		View best = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, and the page whose left edge, less the padding, equals the
			// pager's scrollX is the one on screen: with no padding and scrollX 720, the page at
			// left 720. When several match, the last one wins.
			if (page.getLeft() - pager.getPaddingLeft() == pager.getScrollX())
				best = page.findViewById(app.current.getResources().getIdentifier(id, "id", app.current.getPackageName()));
		}
		assertNotNull(id + " on the shown page of " + pagerId, best);
		return best;
	}

	/** Taps the tab whose title is the text. */
	void tab(String title) {
		// The tab's title is a TextView; the clickable buttonWorld is looked up in its parent,
		// next to it.
		View t = find(app.view("worldMenu"), title);
		assertNotNull("no tab " + title, t);
		((View) t.getParent()).findViewById(R.id.buttonWorld).performClick();
		frames();
	}

	/**
	 * Lets a second or more pass frame by frame, as on the phone, until nothing has scrolled for a
	 * while: each frame moves the scrolls along as drawing would (the views are not drawn here, so
	 * their animations end on their own), and some scrolls are started by the app's timers, so
	 * real time passes too.
	 */
	void frames() {
		View root = app.current.getWindow().getDecorView();
		// At least 40 frames and at most 200; after the fortieth, the loop stops once the scroll
		// sum has stayed the same for 30 frames in a row. That is 1.28 to 6.4 s of looper time, at
		// 32 ms a frame.
		for (int i = 0, still = 0, last = 0; i < 200 && (i < 40 || still < 30); i++) {
			int scrolls = scrolls(root);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(32));
			sleep(8);
			// The sum is read before the idle, so still counts the frames in which no scroll moved
			// since the previous one.
			still = scrolls == last ? still + 1 : 0;
			last = scrolls;
		}
		app.settle();
	}

	/** Moves the scrolls under v one frame along and sums up their positions. */
	static int scrolls(View v) {
		v.computeScroll();
		// The sum is only compared from one frame to the next; int overflow just wraps, and
		// multiplying by 31 and 17 makes a move anywhere in the tree change it.
		int sum = v.getScrollX() * 31 + v.getScrollY();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sum = sum * 17 + scrolls(((ViewGroup) v).getChildAt(i));
		return sum;
	}

	/** The shown text view holding exactly the text. */
	static View find(View v, String text) {
		// Depth first, returning the first match; a hidden view hides its whole subtree.
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	@Test
	public void channelListTunesTheTappedChannelButNotABlackedOutOne() {
		long now = Instant.now().getEpochSecond();
		// The window runs from ten minutes ago to an hour ahead, so TNN is blacked out while the
		// test runs.
		backend.blackout("tnn", now - 600, now + 3600);
		signIn();
		open("tabChannelList");
		tab("News");
		AbsListView news = (AbsListView) shown("listChannelPager", "listChannel");
		List<String> rows = rows(news);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("TNN 16|") && rows.get(0).contains("<blackout_containter>"));
		assertTrue(rows.get(1), rows.get(1).contains("Thai PBS|") && !rows.get(1).contains("<blackout_containter>"));
		// A tap on the blacked-out row does not tune, so the list stays on screen.
		tapRow(news, "TNN 16");
		assertTrue(news.isShown());

		tab("Variety");
		app.step("btnChannelGridMode");
		AbsListView grid = (AbsListView) shown("listChannelPager", "gridChannel");
		// The log size before the tap, so that subList holds only the requests sent after it.
		int before = backend.operations().size();
		// Right after switching to grid mode the grid starts at position 0, so child 1 is position
		// 1, the Variety channel that the asserts below show is ch7, digit 35.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		app.settle();
		// Two timer periods pass before the tune and its stream request are checked.
		tick();
		tick();
		assertEquals("ch7", ShareData.getSetting().getChannelLastTime());
		assertTrue(backend.operations().subList(before, backend.operations().size()).contains("request_playlist_fta"));
		app.step("player");
		assertEquals("35", ((TextView) app.view("textViewChannelDigit")).getText().toString());
	}

	@Test
	public void lockedChannelsShowOnlyUnderAllChannelsAndAreNotTuned() {
		signIn();
		open("tabChannelList");
		assertFalse(rows((AbsListView) shown("listChannelPager", "listChannel")).toString().contains("True Sport 1"));
		app.step("btnCloseChannelLineUp");
		open("tabSetting");
		tickSetting("All channels");
		assertEquals("all", ShareData.getSetting().getChannelFilter());
		app.step("btnCloseChannelLineUp");
		open("tabChannelList");
		AbsListView list = (AbsListView) shown("listChannelPager", "listChannel");
		List<String> rows = rows(list);
		// True Sport 2: True Sport 1 is blacked out daily from 20:00 to 21:00, and a tap on it then does nothing.
		assertTrue(rows.toString(), rows.get(5).contains("True Sport 2|") && rows.get(5).contains("<channel_lock>"));
		tapRow(list, "True Sport 2");
		assertTrue(app.screen(), app.screen().contains("This channel is not in your package."));
		assertEquals("ch3", ShareData.getSetting().getChannelLastTime());
	}

	/**
	 * The texts a view paints, each with the row (of the given height) it is painted in; for the
	 * guide's grid, only those starting at its left edge (the time it shows first).
	 */
	static List<String> painted(View v, final float rowHeight) {
		// For other views left is -1 and every text is kept; for the grid, only texts drawn at
		// exactly the horizontal scroll plus Utils.getPixel(8f) count.
		final int left = v instanceof TVGGrid ? ((TVGGrid) v).getHorzScrollView().getScrollX() + (int) Utils.getPixel(8f) : -1;
		final List<String> out = new ArrayList<String>();
		// Drawing into a Canvas that overrides drawText records the texts and their positions
		// instead of pixels; the view needs a nonzero width and height for the bitmap.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (left < 0 || (int) x == left)
					out.add((int) (y / rowHeight) + ":" + text);
			}
		});
		return out;
	}

	/** The title of the channel's program on air at the time, in the schedule the app received. */
	static String onAir(String channel, long time) {
		String day = Utils.unixTimeStampToStringWithFormat(String.valueOf(time), "yyyyMMdd");
		// The expected titles come from the schedule the app itself holds, in English, so the test
		// follows whatever the backend served.
		return ShareData.getSchedule().getProgramData(channel, day, time).title_name.getText("en");
	}

	@Test
	public void guideShowsEachChannelsDayAndTunesATappedRow() {
		signIn();
		open("tabTVG");
		frames();
		TVGuideView guide = (TVGuideView) app.view("tv_guide");
		float rowH = guide.blockheight;
		// The channel column paints one digit per row, in the order 33, 35, 16, 3.
		assertEquals("[0:33, 1:35, 2:16, 3:3]", painted(app.view("listChannel"), rowH).toString());
		long now = Utils.nowOnServerSecond();
		List<String> grid = painted(guide.mGridSV, rowH);
		assertTrue(grid.toString(), grid.contains("0:" + onAir("ch3", now)) && grid.contains("3:" + onAir("thaipbs", now)));

		((ViewGroup) app.view("listTVGDate")).findViewById(3).performClick();
		frames();
		assertEquals(Utils.unixTimeStampToStringWithFormat(String.valueOf(now + 86400), "d MMM"), ((TextView) app.view("tv_text_showdate")).getText().toString());
		grid = painted(guide.mGridSV, rowH);
		assertTrue(grid.toString(), grid.contains("0:" + onAir("ch3", now + 86400)) && grid.contains("1:" + onAir("ch7", now + 86400)));

		app.step("tv_showCurrent");
		frames();
		grid = painted(guide.mGridSV, rowH);
		assertTrue(grid.toString(), grid.contains("0:" + onAir("ch3", now)));

		// x 10 is inside the channel column, and y at one and a half rows falls in row 1, digit
		// 35, which is ch7.
		touch(guide.mTvgChannelView.mMain, 10, rowH * 1.5f);
		tick();
		tick();
		assertEquals("ch7", ShareData.getSetting().getChannelLastTime());
	}

	/** Tunes the channel from the channel list, as the user does, and waits for the stream request. */
	void tune(String channel) {
		open("tabChannelList");
		int before = backend.operations().size();
		tapRow((AbsListView) shown("listChannelPager", "listChannel"), channel);
		// Up to eight ticks, about 8.8 s, until exactly "request_playlist" shows up in the new
		// operations ("request_playlist_fta" does not count), then one more tick.
		for (int i = 0; i < 8 && !backend.operations().subList(before, backend.operations().size()).contains("request_playlist"); i++)
			tick();
		tick();
	}

	/** The titles of the tabs along the top. */
	List<String> tabs() {
		List<String> out = new ArrayList<String>();
		tabs(app.view("worldMenu"), out);
		return out;
	}

	static void tabs(View v, List<String> out) {
		// No visibility check here, so tabs scrolled out of view are counted too.
		if (v.getId() == R.id.textWorld)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			tabs(((ViewGroup) v).getChildAt(i), out);
	}

	static String day(int days) {
		// 86400L keeps days * 86400 in long arithmetic; day(-7) is the date one week back,
		// formatted "d MMM".
		return Utils.unixTimeStampToStringWithFormat(String.valueOf(Utils.nowOnServerSecond() + days * 86400L), "d MMM");
	}

	@Test
	public void catchupScheduleShowsItsDaysAsListAndGrid() {
		// Grants sport-pack to the backend account u1001 before sign-in, which lets True Sport 2
		// be tuned.
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		signIn();
		tune("True Sport 2");
		open("buttonShowChannelLineup");
		List<String> tabs = tabs();
		assertEquals(tabs.toString(), 15, tabs.size());
		// Fifteen day tabs: seven before today, Today at index 7 and seven after, so index 6 is
		// Yesterday, 8 is Tomorrow and 14 is a week ahead.
		assertEquals(Arrays.asList(day(-7), "Yesterday", "Today", "Tomorrow", day(7)),
				Arrays.asList(tabs.get(0), tabs.get(6), tabs.get(7), tabs.get(8), tabs.get(14)));
		assertEquals("Today", ((TextView) shown("listSchedulePager", "textScheduleTitle")).getText().toString());
		List<String> rows = rows((AbsListView) shown("listSchedulePager", "listSchedule"));
		// Twenty-four rows for the day, the first starting at 00:00.
		assertEquals(rows.toString(), 24, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("00:00|Muay Thai Fight|"));

		tab("Yesterday");
		assertEquals(day(-1), ((TextView) shown("listSchedulePager", "textScheduleTitle")).getText().toString());
		rows = rows((AbsListView) shown("listSchedulePager", "listSchedule"));
		assertTrue(rows.toString(), rows.get(23).contains("|23:00|Sport Today|"));

		app.step("btnChannelGridMode");
		frames();
		rows = rows((AbsListView) shown("listSchedulePager", "gridSchedule"));
		assertTrue(rows.toString(), rows.toString().contains("Muay Thai Fight") && rows.toString().contains("Football Live"));
		// Grid mode is checked to have asked for channel_get_title at some point in the log.
		assertTrue(backend.operations().contains("channel_get_title"));

		app.step("btnChannelListMode");
		frames();
		// After switching back to list mode, picking Yesterday must still update the shown title.
		tab("Yesterday");
		assertEquals(day(-1), ((TextView) shown("listSchedulePager", "textScheduleTitle")).getText().toString());
	}

	/** Scrolls the row holding the text into view and taps the view with the id inside it (0: the row). */
	void tapIn(AbsListView list, String text, int id) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).contains(text)) {
				list.setSelection(i);
				app.settle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				(id == 0 ? row : row.findViewById(id)).performClick();
				app.settle();
				return;
			}
		throw new AssertionError("no row " + text + " in " + rows);
	}

	@Test
	public void scheduleRowPlaysCatchupOrGoesLive() {
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		signIn();
		tune("True Sport 2");
		open("buttonShowChannelLineup");
		tab("Yesterday");
		int before = backend.operations().size();
		tapIn((AbsListView) shown("listSchedulePager", "listSchedule"), "|00:00|Muay Thai Fight|", R.id.imageContainer);
		tick();
		// Exactly one request, request_catchup, follows the tap.
		assertEquals(Arrays.asList("request_catchup"), backend.operations().subList(before, backend.operations().size()));
		app.step("player");
		String screen = app.screen();
		assertTrue(screen, screen.contains("textViewEpisode: Muay Thai Fight " + Utils.unixTimeStampToStringWithFormat(String.valueOf(Utils.nowOnServerSecond() - 86400), "yyyy-MM-dd") + " 00:00"));

		app.step("btnClosePlayer"); // back to live, and to the schedule it came from
		frames();
		tab("Today");
		// The LIVE row goes back to live: the schedule closes and the player shows channel 662.
		tapIn((AbsListView) shown("listSchedulePager", "listSchedule"), "LIVE", R.id.imageContainer);
		tick();
		assertFalse(app.screen().contains("textScheduleTitle"));
		menu();
		assertEquals("662", ((TextView) app.view("textViewChannelDigit")).getText().toString());
		assertTrue(app.view("buttonShowChannelLineup").isShown()); // the live controller
	}

	@Test
	public void catchupPlaysOnlyEndedRecordedProgramsOutsideBlackouts() {
		// Today's midnight in Bangkok; yesterday's 05:00 to 06:00 is then midnight - 86400 + 18000
		// to midnight - 86400 + 21600, which covers row 5 but not row 4.
		long midnight = ZonedDateTime.now(ZoneId.of("Asia/Bangkok")).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
		backend.blackout("tsport2", midnight - 86400 + 5 * 3600, midnight - 86400 + 6 * 3600);
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		signIn();
		tune("True Sport 2");
		open("buttonShowChannelLineup");
		tab("Tomorrow");
		// Tomorrow's programs have not ended yet, so no row shows a play icon.
		assertFalse(rows((AbsListView) shown("listSchedulePager", "listSchedule")).toString().contains("<imagePlayIcon>"));
		tab("Yesterday");
		AbsListView list = (AbsListView) shown("listSchedulePager", "listSchedule");
		List<String> rows = rows(list);
		assertTrue(rows.get(5), rows.get(5).contains("<blackout_containter>") && !rows.get(5).contains("<imagePlayIcon>"));
		assertTrue(rows.get(4), rows.get(4).contains("<imagePlayIcon>") && !rows.get(4).contains("<blackout_containter>"));

		// The 01:00 row is tapped to check the app's no-catch-up message.
		tapIn(list, "|01:00|Football Live|", R.id.imageContainer);
		tick();
		assertTrue(app.screen(), app.screen().contains("Sorry Somchai, this program has no catch-up yet."));
	}

	@Test
	public void programDetailsShowEpisodesUpcomingAndSynopsis() {
		Purchases.grantPackage(backend, "u1001", "sport-pack");
		signIn();
		tune("True Sport 2");
		open("buttonShowChannelLineup");
		tab("Yesterday");
		// An id of 0 taps the row itself, which opens the program details rather than playing.
		tapIn((AbsListView) shown("listSchedulePager", "listSchedule"), "|02:00|Sport Today|", 0);
		frames();
		assertEquals("True Sport 2 Sport Today", ((TextView) shown("listProgramPager", "textDetailChannelName")).getText() + " "
				+ ((TextView) shown("listProgramPager", "textDetailTitle")).getText());
		List<String> episodes = rows((AbsListView) shown("listProgramPager", "listProgramCatchup"));
		// The oldest episode may be dated seven or six days back; either date is accepted.
		assertTrue(episodes.toString(), episodes.get(0).contains("|" + day(-7) + "|") || episodes.get(0).contains("|" + day(-6) + "|"));
		for (String e : episodes)
			assertTrue(e, e.contains("|Sport Today ") && e.endsWith("|Play|"));

		// The second tab lists upcoming airings, which start today or tomorrow and offer no Play.
		shown("listProgramPager", "buttonTab2").performClick();
		frames();
		List<String> coming = rows((AbsListView) shown("listProgramPager", "listProgramCatchup"));
		assertTrue(coming.toString(), coming.get(0).contains("|Today|Sport Today ") || coming.get(0).contains("|Tomorrow|Sport Today "));
		assertFalse(coming.toString().contains("Play"));

		shown("listProgramPager", "buttonTab3").performClick();
		frames();
		assertEquals("Sport headlines.", ((TextView) shown("listProgramPager", "textProgramSynopsis")).getText().toString());
		// The synopsis tab leaves the shared list empty.
		assertEquals(0, ((AbsListView) shown("listProgramPager", "listProgramCatchup")).getAdapter().getCount());

		shown("listProgramPager", "buttonTab1").performClick();
		frames();
		int before = backend.operations().size();
		tapIn((AbsListView) shown("listProgramPager", "listProgramCatchup"), episodes.get(0), R.id.buttonProgramInfoRowPlay);
		tick();
		assertEquals(Arrays.asList("request_catchup"), backend.operations().subList(before, backend.operations().size()));
	}

	/** Types the query and presses the keyboard's search key. */
	void search(String query) {
		app.step("editSearch=" + query);
		((TextView) app.view("editSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		app.settle();
		frames();
	}

	/** A finger drags the list's row leftwards across the list. */
	void swipeRow(AbsListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The drag runs through the row's centre, from 90% to 10% of the list's width in steps of
		// 10% over 90 ms: with a width of 720, x goes 648, 576, ... 72.
		float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		frames();
	}

	@Test
	public void searchFindsChannelsTitlesAndEpisodesAndKeepsAHistory() {
		signIn();
		open("tabSearch");
		search("Channel");
		assertEquals("[<imageThumb>|Channel 3 HD|33|, <imageThumb>|Channel 7 HD|35|]",
				rows((AbsListView) shown("searchResultPager", "listSearchResult")).toString());
		int before = backend.operations().size();
		// This time the Enter key of a keyboard starts the search, once.
		app.step("editSearch=news");
		app.view("editSearch").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		app.view("editSearch").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		app.settle();
		frames();
		List<String> sent = backend.operations().subList(before, backend.operations().size());
		// The first three new operations are the three searches in this order, and search_channel
		// is sent once for one key press and release.
		assertEquals(Arrays.asList("search_channel", "search_title", "search_episode"), sent.subList(0, 3));
		assertEquals(1, Collections.frequency(sent, "search_channel"));
		tab("Programs");
		List<String> titles = rows((AbsListView) shown("searchResultPager", "listSearchResult"));
		assertEquals(7, titles.size());
		assertTrue(titles.toString(), titles.toString().contains("|Morning News|Channel 7 HD|35|") && titles.toString().contains("|Evening News|TNN 16|16|"));
		tab("Episodes");
		List<String> episodes = rows((AbsListView) shown("searchResultPager", "listSearchResult"));
		assertTrue(episodes.toString(), episodes.size() > titles.size());
		for (String e : episodes)
			assertTrue(e, e.contains("News|") && e.contains(" News 20"));

		app.step("btnCloseResult");
		frames();
		AbsListView history = (AbsListView) app.view("listSearchHistory");
		// Both queries are kept in the history.
		assertEquals("[Channel|, news|]", rows(history).toString());
		swipeRow(history, 0);
		assertEquals("[news|]", rows(history).toString());
		// The swipe removed the entry from the saved history as well, which now holds one.
		assertEquals(1, ShareData.getSetting().getHistoryCount());

		before = backend.operations().size();
		app.step("buttonClear");
		// After buttonClear, an empty search sends no request and leaves the history as it was.
		search("");
		assertEquals(before, backend.operations().size());
		assertEquals("[news|]", rows((AbsListView) app.view("listSearchHistory")).toString());
	}

	@Test
	public void searchResultsTuneOpenTheProgramOrPlay() {
		signIn();
		open("tabSearch");
		search("Channel");
		int before = backend.operations().size();
		tapIn((AbsListView) shown("searchResultPager", "listSearchResult"), "|Channel 7 HD|", 0);
		tick();
		tick();
		// Tapping a channel result tunes it, like the channel list does.
		assertEquals("ch7", ShareData.getSetting().getChannelLastTime());
		assertTrue(backend.operations().subList(before, backend.operations().size()).contains("request_playlist_fta"));

		open("tabSearch");
		search("Weather");
		tab("Programs");
		tapIn((AbsListView) shown("searchResultPager", "listSearchResult"), "|TNN 16|16|", 0);
		frames();
		assertEquals("TNN 16 Weather Report", ((TextView) shown("listProgramPager", "textDetailChannelName")).getText() + " "
				+ ((TextView) shown("listProgramPager", "textDetailTitle")).getText());
		// A Back key down alone is dispatched to the activity to close the details.
		app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames();
		assertFalse(app.screen(), app.screen().contains("textDetailTitle"));

		tab("Episodes");
		String yesterday = Utils.unixTimeStampToStringWithFormat(String.valueOf(Utils.nowOnServerSecond() - 86400), "yyyy-MM-dd");
		AbsListView episodes = (AbsListView) shown("searchResultPager", "listSearchResult");
		int playable = 0;
		for (String e : rows(episodes))
			playable += e.contains("|16|") && e.contains("<liveIconContainer>") ? 1 : 0;
		assertTrue(playable <= 1); // TNN 16 keeps no catch-up: at most its live airing plays
		before = backend.operations().size();
		// The match covers the live icon, the title, yesterday's date at 02:00 and the digit 35,
		// which picks one airing out of the list.
		tapIn(episodes, "|<liveIconContainer>|Weather Report|Weather Report " + yesterday + " 02:00|35|", R.id.imageContainer);
		tick();
		assertEquals(Arrays.asList("request_catchup"), backend.operations().subList(before, backend.operations().size()));
		menu();
		assertTrue(app.screen(), app.screen().contains("textViewEpisode: Weather Report " + yesterday + " 02:00"));
	}

	@Test
	public void lockedChannelFoundBySearchIsNotTuned() {
		signIn();
		open("tabSearch");
		search("True");
		// Before the filter is changed, the search shows its no-result icon.
		assertTrue(shown("searchResultPager", "imageIconNoResult").isShown()); // not in my package
		app.step("btnCloseChannelLineUp");
		open("tabSetting");
		tickSetting("All channels");
		app.step("btnCloseChannelLineUp");
		open("tabSearch");
		search("True");
		AbsListView list = (AbsListView) shown("searchResultPager", "listSearchResult");
		// With All channels set, the search finds four locked channels.
		assertEquals("[<imageThumb>|<channel_lock>|True Sport 1|661|, <imageThumb>|<channel_lock>|True Sport 2|662|, "
				+ "<imageThumb>|<channel_lock>|True Film HD|301|, <imageThumb>|<channel_lock>|True Series|302|]", rows(list).toString());
		tapIn(list, "|True Sport 1|", 0);
		tick();
		// The tap on a locked result leaves the tuned channel at ch3 and the result list on
		// screen.
		assertEquals("ch3", ShareData.getSetting().getChannelLastTime());
		assertTrue(list.isShown());
	}
}
