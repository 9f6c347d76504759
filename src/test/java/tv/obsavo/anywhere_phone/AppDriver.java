package tv.obsavo.anywhere_phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
			} else if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || serialBusy()) {
				sleep(10);
				quiet = 0;
			} else {
				quiet++;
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

	/** One step: "id" taps that view, "id=text" types the text into that EditText, "<id" swipes it leftwards. */
	public void step(String step) {
		int eq = step.indexOf('=');
		if (step.startsWith("<"))
			swipeLeft(view(step.substring(1)));
		else if (eq > 0)
			((EditText) view(step.substring(0, eq))).setText(step.substring(eq + 1));
		else
			view(step).performClick();
		settle();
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
	}

	/** The latest dialog, while it shows over the current activity. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		Context c = d.getContext();
		while (c instanceof ContextWrapper && c != current)
			c = ((ContextWrapper) c).getBaseContext();
		return c == current ? d : null;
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

	/** Prints the current screen and draws it into screens/N-Activity.png. */
	public void show() {
		System.out.print(screen());
		View root = current.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		screens.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(screens, shown++ + "-" + current.getClass().getSimpleName() + ".png"));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The app's requests run one at a time on AsyncTask's serial executor, which hands each to the
	 * pool; a task handed over but not yet picked up by a (descheduled) pool thread shows in
	 * neither the pool's active count nor its queue, only as the serial executor's active task.
	 */
	private static boolean serialBusy() {
		try {
			java.lang.reflect.Field f = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
			f.setAccessible(true);
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				return f.get(AsyncTask.SERIAL_EXECUTOR) != null;
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
		for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> i = started.iterator(); i.hasNext();) {
			org.robolectric.android.controller.ActivityController<?> c = i.next();
			if (c.get().getApplication() == RuntimeEnvironment.getApplication())
				continue;
			i.remove();
			try {
				c.pause().stop().destroy();
			} catch (Throwable e) {
				// an activity of an ended test may fail on the way out; it is stopped either way
			}
		}
	}
}
