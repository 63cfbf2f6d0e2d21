/*
 * Shows a plain alert with the connection error text and an OK button that only dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import print.io.R;

public class DialogUtils {

	public static void showConnectionError(Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.internet_connection_error)
				.setPositiveButton(R.string.ok, null).show();
	}

}
