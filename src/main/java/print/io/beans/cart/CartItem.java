/*
 * Holds one cart line read from JSON. A list of these is what the cart file stores through Java
 * serialization, with a ProductVariant serialized inside each item. The unit price is the only
 * field that can change, when the price updater replaces it.
 */
package print.io.beans.cart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductVariant;

public class CartItem implements Serializable {

	/**
	 * Saved carts are read back with this value. Changing it makes old files fail to load, and the
	 * screen then starts with an empty cart.
	 */
	private static final long serialVersionUID = 1L;

	private final int productId;
	private final int productType;
	private final int quantity;
	private final String productImage;
	private final ProductVariant productVariant;
	private final ArrayList<String> selectedPhotosNames = new ArrayList<String>();
	private final ArrayList<String> selectedPhotosJson = new ArrayList<String>();
	private double unitPrice;

	/**
	 * Reads ProductId, ProductType, Quantity, ProductImage (a file path), ProductVariant,
	 * UnitPrice and Photos, each photo an object with its Name.
	 */
	public CartItem(JSONObject json) throws JSONException {
		productId = json.getInt("ProductId");
		productType = json.optInt("ProductType");
		quantity = json.getInt("Quantity");
		productImage = json.optString("ProductImage");
		productVariant = new ProductVariant(json.getJSONObject("ProductVariant"));
		// Zero when absent, until CartPricesUpdater sets the server's price.
		unitPrice = json.optDouble("UnitPrice", 0);
		JSONArray photos = json.optJSONArray("Photos");
		// The two lists stay parallel: index i in each is the same photo, as its Name and as its
		// whole JSON. A photo without a Name throws and fails the whole item.
		for (int i = 0; photos != null && i < photos.length(); i++) {
			selectedPhotosNames.add(photos.getJSONObject(i).getString("Name"));
			selectedPhotosJson.add(photos.getJSONObject(i).toString());
		}
	}

	public int getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getProductImage() {
		return productImage;
	}

	public ProductVariant getProductVariant() {
		return productVariant;
	}

	public ArrayList<String> getSelectedPhotosNames() {
		return selectedPhotosNames;
	}

	public ArrayList<String> getSelectedPhotosJson() {
		return selectedPhotosJson;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}

}
