/*
 * Starts an animation back to x 0; the test idles one second for it to end.
 */
package unnamed;

import android.view.View;

public class SwipeAnimator {

	/** Slides a swiped row back to its closed place. */
	public static void animateClose(View view) {
		view.animate().x(0);
	}

}
