/*
 * Parses the price estimate answer: the error and coupon flags, the optional coupon savings, and a
 * SKU-to-unit-price map. CartPricesUpdater uses that map to reprice items or drop them.
 */
package print.io.beans.cart;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The price server's answer to a price estimate. */
public class OrderPriceResult {

	private final boolean hadError;
	private final boolean hadCouponApply;
	private final Price couponSavings;
	private final HashMap<String, Double> unitPrices = new HashMap<String, Double>();

	public OrderPriceResult(JSONObject json) throws JSONException {
		hadError = json.getBoolean("HadError");
		hadCouponApply = json.getBoolean("HadCouponApply");
		JSONObject savings = json.optJSONObject("CouponSavings");
		couponSavings = savings == null ? null : new Price(savings);
		// Items must be present, or the constructor throws and RestClient reports an unreadable
		// answer. When two entries share a SKU, the later price wins.
		JSONArray items = json.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			unitPrices.put(items.getJSONObject(i).getString("Sku"), items.getJSONObject(i).getDouble("UnitPrice"));
		}
	}

	public boolean isHadError() {
		return hadError;
	}

	public boolean isHadCouponApply() {
		return hadCouponApply;
	}

	public Price getCouponSavings() {
		return couponSavings;
	}

	/** The unit price of a SKU in the order's currency, or null when the server does not price it. */
	public Double getUnitPrice(String sku) {
		return unitPrices.get(sku);
	}

	/**
	 * A savings amount paired with the formatted text the server sent for it.
	 */
	public static class Price {

		private final double price;
		private final String formattedPrice;

		Price(JSONObject json) throws JSONException {
			price = json.getDouble("Price");
			formattedPrice = json.getString("FormattedPrice");
		}

		public double getPrice() {
			return price;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}

	}

}
