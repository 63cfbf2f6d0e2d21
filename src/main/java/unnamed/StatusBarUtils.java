/*
 * Hides the status bar by setting the window's full-screen flag.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtils {

	public static void hideStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
