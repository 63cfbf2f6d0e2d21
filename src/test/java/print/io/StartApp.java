/*
 * Starts the app's launcher activity under Robolectric, pointing the app at a local price server,
 * and waits for cart price updates to finish. It then prints the text of every visible TextView on
 * the screen.
 */
package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PriceServer;
import unnamed.CartPricesUpdater;

/** The start: launches the app as a device does, against the price server stand-in, and prints the screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back here to build the URL.
		PIO.setServerUrl("http://127.0.0.1:" + PriceServer.start().getAddress().getPort());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("print.io");
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Polls up to 300 times at 10 ms, about 3 seconds. Each pass idles the main looper so that
		// posted results run. The loop stops early once no update is in progress; after the limit
		// the screen is printed as it stands.
		for (int i = 0; i < 300 && CartPricesUpdater.isUpdating(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first and prints a parent's text before its children's. isShown
	 * also requires every ancestor to be visible.
	 */
	static void print(View view) {
		if (view.isShown() && view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}

}
