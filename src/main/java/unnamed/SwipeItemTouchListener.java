/*
 * Turns touches on one cart row into a sideways drag, a swipe-menu toggle or a tap that opens the
 * item for editing. ACTION_DOWN must come first, since it sets the start points and clears the
 * moved flag.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import print.io.ActivityShoppingCart;

public class SwipeItemTouchListener implements OnTouchListener {

	/**
	 * Shared by all instances and reset by each constructor; a 1080-pixel-wide screen gives 108.
	 */
	static int swipeThreshold;
	
	private ActivityShoppingCart cartActivity;

	private float lastX;
	private float startX, endX;
	private float startY;

	private boolean moved;
	
	private int itemPosition;


	public SwipeItemTouchListener(ActivityShoppingCart cartActivity) {
		this.cartActivity = cartActivity ;
		// a tenth of the screen size counts as a swipe
		swipeThreshold = DisplayUtils.getScreenWidth(this.cartActivity)/10;
	}

	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	public boolean onTouch(View v, MotionEvent event) {
	 	switch(event.getAction()){
	 		case MotionEvent.ACTION_DOWN:
	 			startX = event.getRawX();
	 			startY = event.getY();
	 			lastX = event.getRawX();
	 			moved = false;
	 			cartActivity.setInterceptDisabled(true);
	 			break;
	 		case MotionEvent.ACTION_MOVE:
                // Measured from the previous event, so the row follows each small step of the
                // finger.
                float deltaX = lastX - event.getRawX();

	 			cartActivity.moveSwipeLayout(deltaX, itemPosition);

	 			float moveX = startX - event.getRawX();
	 			if (Math.abs(moveX) > swipeThreshold) {
	 				moved = true;
				}

                // a vertical drag hands the gesture back to the list
                if(Math.abs(startY - event.getY()) > swipeThreshold/3)
                {
                    // Reached once vertical travel exceeds a third of the threshold, 36 pixels
                    // when it is 108.
                    cartActivity.setInterceptDisabled(false);
                    cartActivity.toggleSwipeMenu(itemPosition);
                }

	 			lastX = event.getRawX();
	 			break;
	 		case MotionEvent.ACTION_UP:
	 			endX = event.getRawX();
	 			if (Math.abs(startX - endX) > swipeThreshold) {
	 				cartActivity.toggleSwipeMenu(itemPosition);
				} else if (!moved) {
					// A release counts as a tap only if no horizontal travel ever passed the
					// threshold.
					cartActivity.onClickEditItem(itemPosition, true);
				}
	 			break;
	 	}
	 	// Consuming every event keeps the rest of the gesture coming to this listener.
	 	return true;
	}
}
