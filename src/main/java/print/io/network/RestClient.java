/*
 * Builds an unstarted thread that posts an order's JSON to the server's price estimate path. The
 * parsed answer is reported through a ResultCallback on that same thread. CartPricesUpdater starts
 * the thread, while PriceEstimateTask calls run() to block on its own background worker.
 */
package print.io.network;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.PIO;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.productvariants.Order;

import unnamed.ResultCallback;

public class RestClient {

	/**
	 * A thread that posts the order to the price server. The callback gets (false, false) when the
	 * server can't be reached, (true, false) when its answer can't be read, else (true, true) and
	 * the result.
	 */
	public static Thread priceEstimate(Context context, final Order order, final ResultCallback<OrderPriceResult> callback) {
		return new Thread() {
			@Override
			public void run() {
				String answer;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(PIO.getServerUrl() + "/orders/priceestimate").openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(order.toJson().toString().getBytes("UTF-8"));
					out.close();
					// The \A delimiter makes next() read the whole body. An HTTP error status or
					// an empty body throws here and is reported as unreachable.
					answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
				} catch (Exception e) {
					callback.onResult(false, false, -1, null);
					return;
				}
				OrderPriceResult result;
				try {
					result = new OrderPriceResult(new JSONObject(answer));
				} catch (JSONException e) {
					callback.onResult(true, false, -1, null);
					return;
				}
				// errorType is always -1 here.
				callback.onResult(true, true, -1, result);
			}
		};
	}

}
