package tv.obsavo.anywhere_phone;

import java.io.File;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: what a launcher tap does, with Robolectric as the host. Points the app's custom
 * generic URL at the backend replacement, launches AppLauncher, prints each screen the app reaches
 * and saves it as target/screens/N-Activity.png. Optional steps (comma-separated): an id name to
 * tap, or id=text to type.
 *
 *     mvn -q test -Dtest=AppStart -Dsteps=btnSaveConfig
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		AppDriver app = new AppDriver();
		app.screens = new File("target/screens");
		app.launch(backend.genericUrl());
		app.show();
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println(">> " + step.trim());
			app.step(step.trim());
			app.show();
		}
		backend.stop();
	}
}
