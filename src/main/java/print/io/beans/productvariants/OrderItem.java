/*
 * One order line, holding quantity, SKU, shipping method id and images, written as JSON for
 * Order.toJson.
 */
package print.io.beans.productvariants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem {

	private final int quantity;
	private final String sku;
	private final int shipMethodId;
	private final JSONArray images;

	public OrderItem(int quantity, String sku, int shipMethodId, JSONArray images) {
		this.quantity = quantity;
		this.sku = sku;
		this.shipMethodId = shipMethodId;
		this.images = images;
	}

	JSONObject toJson() throws JSONException {
		// Null images, as PriceEstimateTask passes them, leave the Images key out.
		return new JSONObject().put("Quantity", quantity).put("Sku", sku)
				.put("ShipMethodId", shipMethodId).put("Images", images);
	}

}
