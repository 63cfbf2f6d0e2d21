/*
 * Two screen helpers: the display's width in pixels from the resource metrics, and closing the
 * soft keyboard. The keyboard helper passes each given view's window token to the input method
 * manager with no flags.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DisplayUtils {

	/** The screen's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideKeyboard(Activity activity, View[] views) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View view : views) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
