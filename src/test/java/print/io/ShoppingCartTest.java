/*
 * Robolectric tests that drive ActivityShoppingCart end to end against a stub price server,
 * started once and kept in a static field. Each test resets the server address, the coupon
 * settings and the static cart. open then writes a saved cart file and builds the screen through
 * create, start and resume. settle lets the price threads answer and their posted work run. Prices
 * asserted here are the stub's: CASE-IPHONE at 34.99, PRINT-4X6 at 0.29, and TENOFF saving 0.29 on
 * ten prints.
 */
package print.io;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.cart.CartItem;
import stubs.PriceServer;
import unnamed.CartPricesUpdater;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

	static HttpServer server;
	ActivityController<ActivityShoppingCart> controller;
	ActivityShoppingCart cart;

	@Before
	public void setUp() throws Exception {
		if (server == null) server = PriceServer.start();
		PIO.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
		PIO.setPromoCode(null);
		PIO.setCouponApplied(false);
		// Clearing the static cart makes the next screen load the file that open writes.
		ActivitySideMenu.cart = null;
	}

	/**
	 * Builds a cart item's JSON with one photo named after the SKU and an image path under /tmp.
	 * It has no UnitPrice, so the price comes from the server.
	 */
	static JSONObject item(int productId, String sku, int quantity, int productType) throws Exception {
		return new JSONObject().put("ProductId", productId).put("ProductType", productType).put("Quantity", quantity)
				.put("ProductVariant", new JSONObject().put("Sku", sku)).put("ProductImage", "/tmp/" + sku + ".png")
				.put("Photos", new JSONArray().put(new JSONObject().put("Name", sku + ".jpg")));
	}

	/** Leaves the items as a run before saved them, then opens the cart as the launcher does. */
	void open(JSONObject... items) throws Exception {
		ArrayList<CartItem> list = new ArrayList<CartItem>();
		for (JSONObject item : items) list.add(new CartItem(item));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cart")));
		out.writeObject(list);
		out.close();
		// The screen is built after the file is written, since onCreate reads the file only when
		// the static cart is null.
		controller = Robolectric.buildActivity(ActivityShoppingCart.class).create().start().resume();
		cart = controller.get();
	}

	/** Waits for the price server's answers and runs what they post. */
	void settle() throws Exception {
		// Attaches the window on the first call so the list lays out its rows.
		if (!cart.getWindow().getDecorView().isAttachedToWindow()) controller.visible();
		// Runs at least three 10 ms rounds, then more while the updater runs or progress shows, up
		// to 300 rounds or about 3 s. Each round idles the main looper so posted results run.
		for (int i = 0; i < 300 && (i < 3 || CartPricesUpdater.isUpdating() || shown(R.id.layout_progress)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	boolean shown(int id) {
		return cart.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	View row(int position) {
		// getChildAt only sees rows that are laid out on screen; the five-item test asks for a
		// 640dp tall screen.
		return ((ListView) cart.findViewById(R.id.listview_shopping_cart)).getChildAt(position);
	}

	void swipe(int position, float... xs) {
		View swipeLayout = row(position).findViewById(R.id.swipe_layout_product);
		for (int i = 0; i < xs.length; i++) {
			// The first x is a press, the last a release, and any between are moves, all at y 10;
			// two equal xs make a tap.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs[i], 10, 0));
		}
	}

	Intent started() {
		// Each call takes the next started intent off the queue, so a second call sees only later
		// starts.
		return shadowOf(cart).getNextStartedActivity();
	}

	@Test
	public void opensTheSavedCart() throws Exception {
		PIO.setHideStatusBar(true);
		// A promo code that is set but not applied still shows in the coupon field.
		PIO.setPromoCode("TYPED");
		open(item(1, "CASE-IPHONE", 2, 0), item(21, "PRINT-4X6", 10, 0));
		settle();
		// The adapter counts one row more than the items. The total is 2 × 34.99 + 10 × 0.29 =
		// 72.88, and the first row shows 69.98. The extra row at index 2 carries a left drawable
		// while the plus is not removed.
		assertEquals(2, ((ListView) cart.findViewById(R.id.listview_shopping_cart)).getAdapter().getCount() - 1);
		assertEquals("$72.88", text(R.id.textview_price));
		assertEquals("$69.98", ((TextView) row(0).findViewById(R.id.textview_item_price)).getText().toString());
		assertEquals("TYPED", text(R.id.edittext_coupon));
		assertTrue(shown(R.id.button_checkout));
		assertNotNull(((TextView) row(2)).getCompoundDrawables()[0]);
		// Hiding the status bar before open leads to the full-screen window flag.
		assertTrue((cart.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void emptyCart() throws Exception {
		PIO.setRemovePlusFromAddMoreProductsButton(true);
		open();
		settle();
		assertFalse(shown(R.id.layout_promo_code) || shown(R.id.button_checkout) || shown(R.id.layout_coupon_entry));
		// With the plus removed, the lone row after the empty list has no left drawable.
		assertNull(((TextView) row(0)).getCompoundDrawables()[0]);
		// Checkout with no items shows a toast and starts nothing.
		cart.onClickCheckout(null);
		assertEquals(cart.getString(R.string.shopping_cart_empty), ShadowToast.getTextOfLatestToast());
		assertNull(started());
		// Reset here because setUp does not reset this flag.
		PIO.setRemovePlusFromAddMoreProductsButton(false);
	}

	@Test
	public void checkoutAsksHelpThenEstimatesAndOpensShipping() throws Exception {
		open(item(1, "CASE-IPHONE", 2, 0));
		settle();
		// Marks the help dialog as pending, so the next checkout shows it before anything else.
		cart.setHelpDialogShown(true);
		cart.onClickCheckout(null);
		assertTrue(shown(R.id.layout_dialog_help));
		// No hides the dialog without leaving. Yes, after a new checkout, opens shipping and
		// clears the flag.
		cart.onClickNoDialogHelp(null);
		assertFalse(shown(R.id.layout_dialog_help));
		assertNull(started());
		cart.onClickCheckout(null);
		cart.onClickYesDialogHelp(null);
		assertEquals(ActivityChooseShippingAddress.class.getName(), started().getComponent().getClassName());
		assertFalse(cart.isHelpDialogShown());
		// The checkout also started a price task for its items; get waits up to 5 s for its
		// result, which prices CASE-IPHONE at 34.99.
		assertEquals(34.99, ActivityShoppingCart.priceTask.get(5, TimeUnit.SECONDS).getUnitPrice("CASE-IPHONE"), 0);
	}

	@Test
	public void leavingTheCart() throws Exception {
		open(item(1, "CASE-IPHONE", 1, 0));
		settle();
		// Clicking the row after the single item opens featured products with clear-top and
		// single-top and finishes the cart.
		row(1).performClick();
		Intent featured = started();
		assertEquals(ActivityFeaturedProducts.class.getName(), featured.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, featured.getFlags());
		assertTrue(cart.isFinishing());

		open();
		cart.findViewById(R.id.item_coming_soon).setVisibility(View.VISIBLE);
		// Back first closes the coming-soon overlay without leaving.
		cart.onBackPressed();
		assertFalse(shown(R.id.item_coming_soon) || cart.isFinishing());
		// With a jump screen set, back opens featured products; the jump is reset afterwards.
		PIO.setJumpToScreen(1);
		PIO.setJumpToScreenFlags(1);
		cart.onBackPressed();
		PIO.setJumpToScreen(0);
		assertEquals(ActivityFeaturedProducts.class.getName(), started().getComponent().getClassName());

		open();
		// Request code 1 leaves the cart open; 52428 finishes it and passes RESULT_OK up.
		cart.onActivityResult(1, Activity.RESULT_OK, null);
		assertFalse(cart.isFinishing());
		cart.onActivityResult(52428, Activity.RESULT_OK, null);
		assertTrue(cart.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
	}

	@Test
	public void couponCodes() throws Exception {
		open(item(21, "PRINT-4X6", 10, 0));
		settle();
		cart.onClickPromoCode(null);
		assertTrue(shown(R.id.layout_coupon_entry));
		// Each code draws its own message in the coupon dialog: empty, unknown, not applied to a
		// 2.90 order, and TENOFF saving 0.29.
		String[][] cases = { { "", "Enter a promo code." }, { "NOSUCH", "Invalid coupon." },
				{ "FIVEOVER50", "Coupon not applied to this order." }, { "TENOFF", "Coupon applied. You save $0.29." } };
		for (String[] c : cases) {
			((TextView) cart.findViewById(R.id.edittext_coupon)).setText(c[0]);
			cart.onClickApplyCoupon(null);
			settle();
			assertEquals(c[1], text(R.id.textview_message));
			assertTrue(shown(R.id.dialog_coupon));
			cart.onClickOk(null);
			assertFalse(shown(R.id.dialog_coupon));
		}
		assertTrue(PIO.isCouponApplied());
		// Opening and cancelling the entry keeps the applied coupon, so the discount line shows
		// -0.29 and the total is 2.90 − 0.29 = 2.61. Removing the coupon restores 2.90 and clears
		// the stored code.
		cart.onClickPromoCode(null);
		cart.onClickPromoCodeCancel(null);
		assertEquals("Coupon savings", text(R.id.textview_promo_code));
		assertEquals("-$0.29", text(R.id.textview_discount));
		assertEquals("$2.61", text(R.id.textview_price));
		cart.onClickRemoveCoupon(null);
		assertEquals("$2.90", text(R.id.textview_price));
		assertEquals("Promo code", text(R.id.textview_promo_code));
		assertNull(PIO.getPromoCode());

		// An unused port makes the next apply fail to connect. The coupon dialog shows the
		// connection error, an alert also appears, and the coupon stays unapplied.
		PIO.setServerUrl("http://127.0.0.1:1");
		((TextView) cart.findViewById(R.id.edittext_coupon)).setText("TENOFF");
		cart.onClickApplyCoupon(null);
		settle();
		assertEquals(cart.getString(R.string.internet_connection_error), text(R.id.textview_message));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(PIO.isCouponApplied());
	}

	@Test
	public void storedCouponIsPricedOnOpenAndTypedCodeKeptOnPause() throws Exception {
		PIO.setPromoCode("TENOFF");
		PIO.setCouponApplied(true);
		// An applied coupon held in PIO is priced when the screen opens, without opening the
		// coupon dialog.
		open(item(21, "PRINT-4X6", 10, 0));
		settle();
		assertEquals("$2.61", text(R.id.textview_price));
		assertFalse(shown(R.id.dialog_coupon));
		// Pausing stores the coupon field's text as the promo code, whether applied or only typed.
		controller.pause();
		assertEquals("TENOFF", PIO.getPromoCode());
		controller.resume();
		cart.onClickRemoveCoupon(null);
		((TextView) cart.findViewById(R.id.edittext_coupon)).setText("TYPED");
		controller.pause();
		assertEquals("TYPED", PIO.getPromoCode());
	}

	@Test
	public void pricesUpdateWhenTheCartOpens() throws Exception {
		open(item(1, "CASE-IPHONE", 1, 0), item(99, "RETIRED", 1, 0));
		// Progress shows from the first frame until the update ends.
		assertTrue(shown(R.id.layout_progress));
		settle();
		assertFalse(shown(R.id.layout_progress));
		// RETIRED gets no price, so it is removed with a toast, leaving one item at 34.99.
		assertEquals(cart.getString(R.string.error_some_items_were_removed_from_shopping_cart), ShadowToast.getTextOfLatestToast());
		assertEquals("$34.99", text(R.id.textview_price));
		assertEquals(1, cart.cart().getItems().size());

		// Clearing the static cart makes the next open run a fresh update. This time it runs
		// against an unused port and ends in the connection error toast.
		ActivitySideMenu.cart = null;
		PIO.setServerUrl("http://127.0.0.1:1");
		open(item(1, "CASE-IPHONE", 1, 0));
		settle();
		assertEquals(cart.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipeOpensOneMenuAtATime() throws Exception {
		open(item(1, "CASE-IPHONE", 1, 0), item(21, "PRINT-4X6", 1, 0));
		settle();
		// A left drag from 300 to 150 opens row 0's menu, with its foreground resting at -220 and
		// the screen recording the row as swiped.
		swipe(0, 300, 200, 150, 150);
		assertEquals(-220, row(0).findViewById(R.id.swipe_layout_product).getX(), 0);
		assertEquals(0, cart.getSwipedPosition());
		// Opening row 1 makes it the swiped one and animates row 0 closed; one second of idling
		// ends the animation.
		swipe(1, 300, 200, 150, 150);
		assertEquals(1, cart.getSwipedPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, row(0).findViewById(R.id.swipe_layout_product).getX(), 0);
		// A right drag closes the open menu and sets the swiped position to -1.
		swipe(1, 100, 200, 250, 250);
		assertEquals(0, row(1).findViewById(R.id.swipe_layout_product).getX(), 0);
		assertEquals(-1, cart.getSwipedPosition());
		swipe(0, 300, 200, 150, 150);
		// closeSwipeMenuAt closes a menu from code, with the same animation.
		cart.closeSwipeMenuAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, row(0).findViewById(R.id.swipe_layout_product).getX(), 0);
		// A drag that ends 10 px from its start, and a move that goes mostly downward, must
		// neither take the touch from the list nor start a screen.
		swipe(0, 300, 150, 290, 290);
		View swipeLayout = row(0).findViewById(R.id.swipe_layout_product);
		swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
		swipeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 290, 40, 0));
		assertFalse(shadowOf((ListView) cart.findViewById(R.id.listview_shopping_cart)).getDisallowInterceptTouchEvent());
		assertNull(started());
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void tapPreviewsAndEditOpensEditMode() throws Exception {
		// Items 0 to 3 each map to a screen by product id and type. Phone cases go to customizing
		// and prints to the sticker book. Coasters go to customizing for type 1 and to the sticker
		// book for type 2. Product 99 is not supported.
		open(item(1, "CASE-IPHONE", 1, 0), item(21, "PRINT-4X6", 1, 0), item(22, "COASTER-SQ", 1, 1),
				item(22, "COASTER-SQ", 1, 2), item(99, "PRINT-4X6", 1, 0));
		settle();
		Class<?>[] screens = { ActivityCustomizeProduct.class, ActivityStickerBook.class, ActivityCustomizeProduct.class,
				ActivityStickerBook.class };
		for (int i = 0; i < 4; i++) {
			// A tap opens the item's screen in preview mode. The intent carries the position, the
			// item itself and a bundle of its photos keyed by photo name.
			swipe(i, 100, 100);
			Intent intent = started();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertTrue(intent.getBooleanExtra("com.picture.app.preview", false));
			assertEquals(i, intent.getIntExtra("cart_item_position", -1));
			assertNotNull(intent.getBundleExtra("photos").getParcelable(((CartItem) intent.getSerializableExtra("cart_item")).getSelectedPhotosNames().get(0)));
		}
		swipe(4, 100, 100);
		assertEquals(cart.getString(R.string.product_not_supported), ShadowToast.getTextOfLatestToast());
		// Edit from an opened menu opens the same screen in edit mode with auto-arrange blocked.
		swipe(1, 300, 200, 150, 150);
		row(1).findViewById(R.id.layout_edit).performClick();
		Intent intent = started();
		assertEquals(ActivityStickerBook.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("com.picture.app.edit", false));
		assertTrue(intent.getBooleanExtra("com.picture.app.block_auto_arrange", false));
	}

	@Test
	public void deleteAsksThenRemovesItemAndImage() throws Exception {
		PIO.setPromoCode("TENOFF");
		PIO.setCouponApplied(true);
		// Creates the first item's image file so the test can see the delete remove it.
		new File("/tmp/CASE-IPHONE.png").createNewFile();
		open(item(1, "CASE-IPHONE", 1, 0), item(21, "PRINT-4X6", 10, 0));
		settle();
		swipe(0, 300, 200, 150, 150);
		row(0).findViewById(R.id.layout_delete).performClick();
		assertTrue(shown(R.id.dialog_delete_confirmation));
		cart.onClickNoDeleteConfirmation(null);
		assertFalse(shown(R.id.dialog_delete_confirmation));
		assertEquals(2, cart.cart().getItems().size());
		row(0).findViewById(R.id.layout_delete).performClick();
		// Yes removes the item and its image file, then reprices with the applied coupon: 2.90 −
		// 0.29 = 2.61.
		cart.onClickYesDeleteConfirmation(null);
		settle();
		assertFalse(new File("/tmp/CASE-IPHONE.png").exists());
		assertEquals("$2.61", text(R.id.textview_price));
		// A fresh screen with a cleared static cart reads the file back, showing that the deletion
		// was saved.
		ActivitySideMenu.cart = null;
		controller = Robolectric.buildActivity(ActivityShoppingCart.class).setup();
		assertEquals("PRINT-4X6", controller.get().cart().getItems().get(0).getProductVariant().getSku());
		assertEquals(1, controller.get().cart().getItems().size());
	}
}
