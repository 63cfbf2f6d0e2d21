/*
 * Answers requests at /orders/priceestimate on a free loopback port, using stubs/prices.json read
 * relative to the working directory. Each known Sku is priced at its unit price times the currency
 * rate, rounded to cents, and unknown Skus are dropped. An unknown coupon sets HadError.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the shop's price server, for the tests and the start example: answers the price
 * estimate that RestClient posts, from the unit prices, currencies and coupons in stubs/prices.json.
 */
public class PriceServer {

	/** Starts the server on a free port of 127.0.0.1. */
	public static HttpServer start() throws IOException, JSONException {
		final JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/prices.json")), "UTF-8"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/orders/priceestimate", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer;
				try {
					answer = estimate(data, new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()))
							.toString().getBytes("UTF-8");
				} catch (JSONException e) {
					throw new IOException(e);
				}
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		return server;
	}

	static JSONObject estimate(JSONObject data, JSONObject order) throws JSONException {
		JSONObject currency = data.getJSONObject("Currencies").getJSONObject(order.getJSONObject("Payment").getString("CurrencyCode"));
		double rate = currency.getDouble("Rate");
		JSONArray items = new JSONArray();
		double subtotal = 0;
		JSONArray orderItems = order.getJSONArray("Items");
		for (int i = 0; i < orderItems.length(); i++) {
			String sku = orderItems.getJSONObject(i).getString("Sku");
			if (data.getJSONObject("UnitPrices").has(sku)) {
				double unitPrice = round(data.getJSONObject("UnitPrices").getDouble(sku) * rate);
				subtotal += unitPrice * orderItems.getJSONObject(i).getInt("Quantity");
				items.put(new JSONObject().put("Sku", sku).put("UnitPrice", unitPrice));
			}
		}
		JSONObject result = new JSONObject().put("Items", items).put("HadError", false).put("HadCouponApply", false);
		String code = order.optString("PromoCode");
		if (code.isEmpty()) {
			return result;
		}
		JSONObject coupon = data.getJSONObject("Coupons").optJSONObject(code);
		if (coupon == null) {
			return result.put("HadError", true);
		}
		if (subtotal < coupon.getDouble("MinSubtotal") * rate) {
			return result;
		}
		double savings = round(coupon.has("Percent") ? subtotal * coupon.getDouble("Percent") / 100 : coupon.getDouble("Amount") * rate);
		return result.put("HadCouponApply", true).put("CouponSavings", new JSONObject().put("Price", savings)
				.put("FormattedPrice", currency.getString("Symbol") + String.format(java.util.Locale.US, "%.2f", savings)));
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

}
