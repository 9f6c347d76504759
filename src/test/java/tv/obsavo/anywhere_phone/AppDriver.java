package tv.obsavo.anywhere_phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tv.anywhere.data.ShareData;

/**
 * Plays the user's part for the start and the tests: launches AppLauncher from the manifest's
 * launcher intent, follows the activities the app starts, taps and types, and reads the screen.
 */
public class AppDriver {
	public Activity current;
	/** Intents the app sent outside itself (browser, other apps), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** When set, each screen is printed and saved as a PNG under this folder as the app leaves it. */
	public File screens;
	private int shown;
	/** AsyncTask work (the app's requests) handed out and not yet done; it runs one at a time in call order, as AsyncTask.execute does. */
	private static final AtomicInteger running = new AtomicInteger();
	private static final ExecutorService serial = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "app-asynctask");
		t.setDaemon(true);
		return t;
	});

	public AppDriver() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			serial.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		// A phone without a SIM card says "", where Robolectric's says null.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
	}

	/** Saves the app's own custom generic URL setting, then launches the app. */
	public AppDriver launch(String genericUrl) {
		Application app = RuntimeEnvironment.getApplication();
		ShareData.Initial(app);
		ShareData.getAppSetting().custom_generic = genericUrl;
		ShareData.getAppSetting().save();
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public AppDriver launch(Intent intent) {
		endEarlierTests();
		current = keep(Robolectric.buildActivity(AppLauncher.class, intent)).setup().get();
		settle();
		return this;
	}

	/**
	 * The user's way in: from the developer screen (saved generic URL) through the splash and
	 * the tutorial to the TrueID id/password sign-in, which leads to PlayerActivity.
	 */
	public AppDriver signIn(String genericUrl, String user, String password) {
		launch(genericUrl);
		for (String s : new String[] { "btnSaveConfig", "<imageslide", "<imageslide", "btnGetStart", "btnLoginWithTrueID",
				"editTrueID=" + user, "editTrueIDPass=" + password, "btnLoginTrueID" })
			step(s);
		return this;
	}

	/** Runs the main looper and the app's background requests until both are quiet, and follows started activities. */
	public void settle() {
		Application app = RuntimeEnvironment.getApplication();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 40 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				follow(next);
				quiet = 0;
			} else if (running.get() > 0 || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
				sleep(10);
				quiet = 0;
			} else {
				quiet++;
				sleep(1); // a request just handed to a new pool thread shows as neither active nor queued
			}
		}
	}

	private void follow(Intent next) {
		if (screens != null)
			show();
		try {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = keep(Robolectric.buildActivity(cls, next)).setup().get();
				return;
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		outside.add(next);
	}

	/** A shown view of the current screen (the showing dialog first) by its id name. */
	public View view(String idName) {
		int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
		Dialog d = dialog();
		View v = d != null ? find(d.getWindow().getDecorView(), id) : null;
		if (v == null)
			v = find(current.getWindow().getDecorView(), id);
		if (v == null)
			throw new AssertionError("no view " + idName + " shown on " + current.getClass().getSimpleName());
		return v;
	}

	private static View find(View v, int id) {
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** One step: "id" taps that view, "id=text" types the text into that EditText, "<id" swipes it leftwards, "back" presses Back. */
	public void step(String step) {
		int eq = step.indexOf('=');
		if (step.equals("back"))
			back();
		else if (step.startsWith("<"))
			swipeLeft(view(step.substring(1)));
		else if (eq > 0)
			((EditText) view(step.substring(0, eq))).setText(step.substring(eq + 1));
		else
			view(step).performClick();
		settle();
	}

	/** The Back key, pressed and released, on the showing dialog or else the current screen. */
	private void back() {
		android.view.Window.Callback target = dialog() != null ? dialog() : current;
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP })
			target.dispatchKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK));
	}

	/** A finger drag from the right edge of the view to its left edge. */
	public void swipeLeft(View v) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, w = v.getWidth();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		settle();
		// Nothing is drawn here, so the fling's remaining scroll is stepped by hand to its end.
		v.computeScroll();
		v.computeScroll();
		settle();
	}

	/** The newest dialog still showing over the current activity (one closed on top uncovers the one below). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && c != current)
				c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == current)
				return d;
		}
		return null;
	}

	/** The screen as text: the activity, then each shown text with its view's id name. */
	public String screen() {
		StringBuilder sb = new StringBuilder("== " + current.getClass().getSimpleName() + "\n");
		texts(current.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
			sb.append("  ").append(name).append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/**
	 * Prints the current screen and draws it into screens/N-Activity.png. The host JVM paints it
	 * (Robolectric's native graphics has no build for every machine): backgrounds of plain colour,
	 * an outline for each image and button, and the texts in their colours, the dialog on top.
	 */
	public void show() {
		System.out.print(screen());
		View root = current.getWindow().getDecorView();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		paint(root, g);
		Dialog d = dialog();
		if (d != null)
			paint(d.getWindow().getDecorView(), g);
		screens.mkdirs();
		try {
			javax.imageio.ImageIO.write(img, "png", new File(screens, shown++ + "-" + current.getClass().getSimpleName() + ".png"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void paint(View v, java.awt.Graphics2D g) {
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0)
			return;
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
			g.setColor(new java.awt.Color(((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor(), true));
			g.fillRect(at[0], at[1], v.getWidth(), v.getHeight());
		}
		if (v instanceof android.widget.ImageView || v instanceof android.widget.Button) {
			g.setColor(java.awt.Color.GRAY);
			g.drawRect(at[0], at[1], v.getWidth() - 1, v.getHeight() - 1);
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			TextView t = (TextView) v;
			g.setColor(new java.awt.Color(t.getCurrentTextColor(), true));
			g.setFont(g.getFont().deriveFont(Math.max(8f, t.getTextSize())));
			g.drawString(t.getText().toString(), at[0] + t.getPaddingLeft(), at[1] + (v.getHeight() + g.getFontMetrics().getAscent()) / 2);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				paint(((ViewGroup) v).getChildAt(i), g);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the system alert showing over the current screen. */
	public void press(int which) {
		((android.app.AlertDialog) dialog()).getButton(which).performClick();
		settle();
	}

	private static final List<org.robolectric.android.controller.ActivityController<?>> started = new ArrayList<>();

	private static <T extends org.robolectric.android.controller.ActivityController<?>> T keep(T controller) {
		started.add(controller);
		return controller;
	}

	/**
	 * Nothing here ever leaves an activity, so those of earlier tests (another Application) would
	 * stay resumed, their timers sending requests to this test's backend: they are stopped now.
	 */
	private static void endEarlierTests() {
		end(false);
	}

	/** Leaves every activity of this test too, while its data still matches its views. */
	public static void end() {
		end(true);
	}

	private static void end(boolean all) {
		for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> i = started.iterator(); i.hasNext();) {
			org.robolectric.android.controller.ActivityController<?> c = i.next();
			if (!all && c.get().getApplication() == RuntimeEnvironment.getApplication())
				continue;
			i.remove();
			try {
				c.pause().stop().destroy();
			} catch (Throwable e) {
				// an activity of an ended test may fail on the way out; it is stopped either way
			}
		}
	}

	/** Closes the player's start-up popups as a user would: back on the banner, "later" on the privilege alert, then its notes. */
	public AppDriver closeStartupPopups() {
		step("back");
		if (dialog() != null)
			for (String s : new String[] { "buttonCancel", "buttonOk", "buttonCancel" })
				step(s);
		return this;
	}
}
