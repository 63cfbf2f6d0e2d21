/*
 * Wraps the JSON that Order.toJson puts under Payment.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

/** A payment as the price server reads it, e.g. {"CurrencyCode": "USD"}. */
public class Payment {

	final JSONObject json;

	public Payment(JSONObject json) {
		this.json = json;
	}

}
