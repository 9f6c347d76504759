package tv.obsavo.anywhere_phone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher opens the developer screen when overrides are saved, else the splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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
}
