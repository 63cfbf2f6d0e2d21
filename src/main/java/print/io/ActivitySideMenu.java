/*
 * Gives every screen one process-wide cart and the currency and country read from the default
 * preferences. PriceEstimateTask.order reads the currency and country under the same keys. The
 * cart is restored from a file in the app's files directory on the first onCreate of any screen,
 * then priced by CartPricesUpdater. Screens read it through cart(), change its items, and call
 * syncCartItems to rewrite the file. The file holds the item list alone, so a discount amount is
 * never saved.
 */
package print.io;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.Cart;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;

import unnamed.CartPricesUpdater;

/**
 * Base of the app's screens: the cart that all of them share, the chosen currency and country,
 * and the progress and coming-soon overlays.
 */
public class ActivitySideMenu extends Activity {

	/** The app's one cart, loaded once per run. */
	static Cart cart;

	protected LayoutInflater inflater;
	protected Currency currency;
	protected Country country;
	protected OrderPriceResult couponResult;
	protected boolean resumed;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		currency = Currency.fromJsonString(prefs().getString("currency", ""));
		country = new Country(prefs().getString("country", ""));
		// Only the first screen of a run loads and prices the cart; later screens reuse the static
		// one. The empty cart is made before the read, so a missing or unreadable file leaves the
		// screen with an empty cart.
		if (cart == null) {
			cart = new Cart(new ArrayList<CartItem>());
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(cartFile()));
				cart = new Cart((ArrayList<CartItem>) in.readObject());
				in.close();
			} catch (Exception e) {
				// no saved cart yet
			}
			CartPricesUpdater.start(this, cart);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume and cleared before pausing, so it is true only while the screen is in the
		// foreground.
		resumed = true;
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	public Cart cart() {
		return cart;
	}

	public SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public void showProgress() {
		findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		// Posts to the UI thread, so callbacks running on other threads may call it; showProgress
		// does not post and must be called on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout_progress).setVisibility(View.GONE);
			}
		});
	}

	/** Saves the cart's items for the next run. */
	public void syncCartItems() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cartFile()));
			out.writeObject(cart.getItems());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File cartFile() {
		return new File(getFilesDir(), "cart");
	}

	public void onClickOk(View v) {
		findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
	}

}
