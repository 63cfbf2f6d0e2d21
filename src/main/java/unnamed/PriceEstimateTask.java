/*
 * Wraps a blocking price estimate in an AsyncTask and shares its order-building step with
 * CartPricesUpdater. doInBackground runs the RestClient thread's run() on the task's own worker,
 * so the callback has filled the holder before it returns. Any failure leaves null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import print.io.PIO;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.network.RestClient;

/** Estimates the price of the checkout's items in the background; get() gives the result, or null. */
public class PriceEstimateTask extends AsyncTask<Void, Void, OrderPriceResult> {

	private final ArrayList<CartItem> items;
	private final Context context;

	public PriceEstimateTask(ArrayList<CartItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	protected OrderPriceResult doInBackground(Void... params) {
		// A one-element array because the anonymous callback can only capture final locals.
		final OrderPriceResult[] result = new OrderPriceResult[1];
		// The typed code goes along only once the coupon is marked applied.
		String promoCode = PIO.isCouponApplied() ? PIO.getPromoCode() : null;
		RestClient.priceEstimate(context, order(items, context, promoCode), new ResultCallback<OrderPriceResult>() {
			@Override
			public void onResult(boolean success, boolean hasData, int errorType, OrderPriceResult arg) {
				result[0] = arg;
			}
		}).run();
		return result[0];
	}

	/** An order of the items for the saved currency and country. */
	static Order order(ArrayList<CartItem> items, Context context, String promoCode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
		for (CartItem item : items) {
			// Every line uses shipping method 1 and no images.
			orderItems.add(new OrderItem(item.getQuantity(), item.getProductVariant().getSku(), 1, null));
		}
		// Only the country code is sent as the address. It is read the same way ActivitySideMenu
		// reads it, so an empty setting gives US, and USD below.
		Address address = new Address(new JSONObject(Collections.singletonMap("CountryCode",
				new Country(prefs.getString("country", "")).getCode())));
		Payment payment = new Payment(new JSONObject(Collections.singletonMap("CurrencyCode",
				Currency.fromJsonString(prefs.getString("currency", "")).getCode())));
		// The order has no billing address, the source "android", no pre-submit and an empty
		// e-mail; a null promo code drops its key.
		return new Order(address, null, orderItems, payment, "android", false, "", promoCode);
	}

}
