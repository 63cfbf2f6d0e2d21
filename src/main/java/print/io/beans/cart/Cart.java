/*
 * Holds the item list it is given, without copying it, so the screens, the adapter and the price
 * updater all see one list.
 */
package print.io.beans.cart;

import java.util.ArrayList;

public class Cart {

	private final ArrayList<CartItem> items;
	private double discountAmount;

	public Cart(ArrayList<CartItem> items) {
		this.items = items;
	}

	public ArrayList<CartItem> getItems() {
		return items;
	}

	public void removeItem(int position) {
		items.remove(position);
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	/** Unit price times quantity over all items, less the coupon discount. */
	public double getTotalWithDiscount() {
		// For one item of quantity 10 at 0.29 with a 0.29 discount, this gives 2.90 − 0.29 = 2.61.
		double total = 0;
		for (CartItem item : items) {
			total += item.getUnitPrice() * item.getQuantity();
		}
		return total - discountAmount;
	}

}
