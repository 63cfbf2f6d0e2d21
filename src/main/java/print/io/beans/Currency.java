/*
 * Parses the currency that is saved in preferences and prefixes amounts with its symbol.
 */
package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class Currency {

	private String code = "USD";
	private String symbol = "$";

	/** Reads {"Code": ..., "Symbol": ...}; an empty or bad string gives US dollars. */
	public static Currency fromJsonString(String jsonString) {
		Currency currency = new Currency();
		try {
			JSONObject json = new JSONObject(jsonString);
			currency.code = json.getString("Code");
			currency.symbol = json.getString("Symbol");
		} catch (JSONException e) {
			// A fresh instance rather than the half-filled one, so a string with a Code but no
			// Symbol still gives the full dollar default.
			return new Currency();
		}
		return currency;
	}

	public String getCode() {
		return code;
	}

	/** Puts the currency's symbol on an amount that is already formatted. */
	public String format(String amount) {
		return symbol + amount;
	}

}
