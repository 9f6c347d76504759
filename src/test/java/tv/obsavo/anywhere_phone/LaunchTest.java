package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1: the launcher opens the developer screen when overrides are saved, else the splash.
 * Job 2: an anywhere:// link is read at launch and acted on when the player opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * A fresh instance per test; each test reads its URL and its operation log from it.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void savedGenericUrlOpensCustomLogin() {
		AppDriver app = new AppDriver().launch(backend.genericUrl());
		assertEquals(CustomLoginActivity.class, app.current.getClass());
	}

	@Test
	public void noOverridesOpensMainActivity() {
		Application context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		AppDriver app = new AppDriver().launch(launcher);
		assertEquals(MainActivity.class, app.current.getClass());
	}

	@Test
	public void openLibraryLinkLandsInTheLibrary() {
		AppDriver app = new AppDriver().signIn(backend.genericUrl(), "somchai@example.test", "somchai1001");
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("anywhere://open_library?library_movie=1"));
		// The link is addressed explicitly to AppLauncher, the activity that reads it at launch.
		link.setClassName(RuntimeEnvironment.getApplication(), AppLauncher.class.getName());
		// Log length before the link, so the check below looks only at requests made after it.
		int before = backend.operations().size();
		app.launch(link);
		// The link is acted on only when the player opens, so the app is stepped on to the player
		// before checking.
		app.step("btnSaveConfig");
		assertEquals(PlayerActivity.class, app.current.getClass());
		assertTrue(app.view("buttonMovie").isShown());
		assertTrue(backend.operations().subList(before, backend.operations().size()).contains("request_user_movie"));
		// Back from the background: the link is handled, so the app does not start over.
		Activity player = app.current;
		// A pause followed by a resume mimics a return from the background; settle runs what that
		// queued.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
		app.settle();
		assertEquals(player, app.current);
	}
}
