/*
 * Carries an item's SKU, the key the price server prices by. It is Serializable because it is
 * saved inside each CartItem.
 */
package print.io.beans.productvariants;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** The variant of a product that an item is made as, named by its SKU. */
public class ProductVariant implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sku;

	public ProductVariant(JSONObject json) throws JSONException {
		sku = json.getString("Sku");
	}

	public String getSku() {
		return sku;
	}

}
