/*
 * Collects what a price estimate request needs and turns it into the JSON body that RestClient
 * posts.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** An order as sent for a price estimate. */
public class Order {

	private final Address shipToAddress;
	private final Address billingAddress;
	private final ArrayList<OrderItem> items;
	private final Payment payment;
	private final String source;
	private final boolean isPreSubmit;
	private final String customerEmail;
	private final String promoCode;

	public Order(Address shipToAddress, Address billingAddress, ArrayList<OrderItem> items, Payment payment,
			String source, boolean isPreSubmit, String customerEmail, String promoCode) {
		this.shipToAddress = shipToAddress;
		this.billingAddress = billingAddress;
		this.items = items;
		this.payment = payment;
		this.source = source;
		this.isPreSubmit = isPreSubmit;
		this.customerEmail = customerEmail;
		this.promoCode = promoCode;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray jsonItems = new JSONArray();
		for (OrderItem item : items) {
			jsonItems.put(item.toJson());
		}
		// Under org.json, put with a null value removes the key, so a null billing address or
		// promo code is left out of the body rather than sent as null. The ship-to address and
		// payment must not be null, since their json fields are read directly.
		return new JSONObject().put("ShipToAddress", shipToAddress.json)
				.put("BillingAddress", billingAddress == null ? null : billingAddress.json)
				.put("Items", jsonItems).put("Payment", payment.json).put("Source", source)
				.put("IsPreSubmit", isPreSubmit).put("CustomerEmail", customerEmail).put("PromoCode", promoCode);
	}

}
