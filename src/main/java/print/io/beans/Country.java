/*
 * Wraps a country code, falling back to "US" when the saved code is empty.
 */
package print.io.beans;

public class Country {

	private final String code;

	/** An empty code gives the United States. */
	public Country(String code) {
		this.code = code.isEmpty() ? "US" : code;
	}

	public String getCode() {
		return code;
	}

}
