/*
 * Binds one list row per cart item and wires each row's swipe to the cart screen. It reads the
 * cart's live list at each call, so a removal shows at the next refresh. The screen owns which row
 * is swiped, and every bind opens or closes the row's menu to match it. A recycled view therefore
 * never keeps another row's open state.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import print.io.ActivityShoppingCart;
import print.io.R;
import print.io.beans.Currency;
import print.io.beans.cart.Cart;
import print.io.beans.cart.CartItem;

/** A row per cart item: its image, SKU, quantity and line price, over its edit and delete menu. */
public class CartItemsAdapter extends BaseAdapter {

	private final ActivityShoppingCart cartActivity;
	private final Cart cart;
	private final Currency currency;

	public CartItemsAdapter(ActivityShoppingCart cartActivity, Cart cart, Currency currency, TextView priceLabel) {
		this.cartActivity = cartActivity;
		this.cart = cart;
		this.currency = currency;
	}

	@Override
	public int getCount() {
		return cart.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return cart.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one, so every field below must be set on each bind.
		View row = convertView != null ? convertView
				: cartActivity.getLayoutInflater().inflate(R.layout.item_shopping_cart, parent, false);
		// decodeFile gives null for a missing image file, which clears the view. The line price is
		// unit price times quantity, e.g. 2 × 34.99 gives "$69.98".
		CartItem item = cart.getItems().get(position);
		((ImageView) row.findViewById(R.id.imageview_product)).setImageBitmap(BitmapFactory.decodeFile(item.getProductImage()));
		((TextView) row.findViewById(R.id.textview_sku)).setText(item.getProductVariant().getSku());
		((TextView) row.findViewById(R.id.textview_quantity)).setText(cartActivity.getString(R.string.quantity, item.getQuantity()));
		((TextView) row.findViewById(R.id.textview_item_price)).setText(
				currency.format(String.format("%.2f", item.getUnitPrice() * item.getQuantity())));

		View swipeLayout = row.findViewById(R.id.swipe_layout_product);
		View deleteLayout = row.findViewById(R.id.layout_delete);
		View editLayout = row.findViewById(R.id.layout_edit);
		// A new listener per bind carries this row's current position, since the view may have
		// shown another item before.
		SwipeItemTouchListener listener = new SwipeItemTouchListener(cartActivity);
		listener.setItemPosition(position);
		swipeLayout.setOnTouchListener(listener);
		// A row bound again keeps its menu open only when it is the swiped one.
		if (position == cartActivity.getSwipedPosition()) {
			cartActivity.openSwipeMenu(row, swipeLayout, deleteLayout, editLayout);
		} else {
			cartActivity.closeSwipeMenu(row, swipeLayout, deleteLayout, editLayout, false);
		}
		return row;
	}

}
