/*
 * Wraps the JSON that Order.toJson puts under ShipToAddress or BillingAddress.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

/** An address as the price server reads it, e.g. {"CountryCode": "US"}. */
public class Address {

	final JSONObject json;

	public Address(JSONObject json) {
		this.json = json;
	}

}
