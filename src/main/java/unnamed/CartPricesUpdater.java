/*
 * Runs one price estimate for the whole cart with no promo code. On the main thread it then
 * applies the answer, saves the cart and tells the one registered callback. The updating flag
 * stays true from start until that step, which lets screens show progress meanwhile.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import print.io.ActivitySideMenu;
import print.io.beans.cart.Cart;
import print.io.beans.cart.OrderPriceResult;
import print.io.network.RestClient;

/**
 * Sets the loaded cart's unit prices in the chosen currency from the price server, removes the
 * items that it no longer prices and saves the cart.
 */
public class CartPricesUpdater {

	private static boolean updating;
	/**
	 * Only one listener is kept; a later setCallback replaces it, and when it is null the result
	 * is applied without telling anyone.
	 */
	private static ResultCallback<Boolean> callback;

	public static boolean isUpdating() {
		return updating;
	}

	/** Called, on the UI thread, with (success, hasData, -1, itemsRemoved) when the update ends. */
	public static void setCallback(ResultCallback<Boolean> callback) {
		CartPricesUpdater.callback = callback;
	}

	public static void start(final ActivitySideMenu activity, final Cart cart) {
		updating = true;
		final Handler handler = new Handler(Looper.getMainLooper());
		RestClient.priceEstimate(activity, PriceEstimateTask.order(cart.getItems(), activity, null), new ResultCallback<OrderPriceResult>() {
			@Override
			public void onResult(final boolean success, final boolean hasData, int errorType, final OrderPriceResult result) {
				// The cart is changed on the UI thread, where the screens read it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						boolean itemsRemoved = false;
						// Without an answer the prices and items stay as they were and nothing is
						// saved.
						if (hasData) {
							// Walking backwards keeps unvisited indices valid after a removal.
							// With [CASE-IPHONE, RETIRED], index 1 is removed first, then index 0
							// gets 34.99.
							for (int i = cart.getItems().size() - 1; i >= 0; i--) {
								Double unitPrice = result.getUnitPrice(cart.getItems().get(i).getProductVariant().getSku());
								if (unitPrice == null) {
									cart.removeItem(i);
									itemsRemoved = true;
								} else {
									cart.getItems().get(i).setUnitPrice(unitPrice);
								}
							}
							activity.syncCartItems();
						}
						updating = false;
						if (callback != null) {
							callback.onResult(success, hasData, -1, itemsRemoved);
						}
					}
				});
			}
		}).start();
	}

}
