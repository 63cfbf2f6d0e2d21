/*
 * Shows the shopping cart as a list of items, lets the user swipe a row open to reveal edit and
 * delete buttons, apply or remove a promo coupon, and go on to checkout. On resume it either waits
 * for a running cart price update through a callback, or rebuilds the list at once through
 * refreshCart, which also recomputes the total label. Applying a coupon builds an Order from the
 * cart's SKUs and quantities and asks RestClient for a price estimate. The answer sets the cart's
 * discount and decides which of the promo, subtotal and coupon entry panels are visible. The swipe
 * methods share swipeOpen and swipedPosition, and the edit and delete buttons read swipedPosition
 * to know which cart item they act on.
 */
package print.io;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.PublicConstants.ProductIds;
import print.io.beans.Currency;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.OrderPriceResult;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.network.RestClient;

import unnamed.CartItemsAdapter;
import unnamed.DialogUtils;
import unnamed.StatusBarUtils;
import unnamed.PriceEstimateTask;
import unnamed.SwipeAnimator;
import unnamed.ResultCallback;
import unnamed.CartPricesUpdater;
import unnamed.DisplayUtils;

@SuppressLint("NewApi")
public class ActivityShoppingCart extends ActivitySideMenu {
	
	private ListView cartListView;
	/**
	 * Static so that onResume can cancel an estimate started by startCheckout when the user comes
	 * back to this screen; it is null when no estimate is pending.
	 */
	public static PriceEstimateTask priceTask;
	/**
	 * When true, the checkout button shows the help dialog instead of checking out directly;
	 * startCheckout resets it to false.
	 */
	private boolean helpDialogShown;
	private EditText couponInput;
	private TextView promoLabel, priceLabel;	
	
	private CartItemsAdapter cartAdapter;
	/**
	 * True while some row's swipe menu is open; it is paired with swipedPosition, which
	 * refreshCart and onCreate set to -1 for "no row".
	 */
	public boolean swipeOpen;
	/**
	 * Adapter position of the open row. The edit and delete listeners read it when clicked, not
	 * when attached, so it must point at the open row by the time they fire.
	 */
	public int swipedPosition;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_shopping_cart);	
		swipedPosition = -1;
		
		cartListView = (ListView) findViewById(R.id.listview_shopping_cart);
		promoLabel = (TextView) findViewById(R.id.textview_promo_code);
		couponInput = (EditText) findViewById(R.id.edittext_coupon);
		priceLabel = (TextView) findViewById(R.id.textview_price);
		
		// The footer is inflated against the list as parent but not attached, so that
		// addFooterView places it below the last cart item.
		View addMoreProductsFooter = inflater.inflate(R.layout.item_add_more_products, cartListView, false);
		if (!PIO.isRemovePlusFromAddMoreProductsButton()) {
			View addMoreProductsButton = addMoreProductsFooter.findViewById(R.id.textview_add_more_products);
			((TextView) addMoreProductsButton).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add_more_products, 0, 0, 0);
		}
		addMoreProductsFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onClickAddMoreProducts(v);				
			}
		});
		
		cartListView.addFooterView(addMoreProductsFooter);
		
		// Restores the saved code. If a coupon was marked applied, it is checked again without a
		// dialog; applyCoupon clears the applied flag first and sets it again only after a
		// successful server answer.
		couponInput.setText(PIO.getPromoCode());
		
		if (PIO.isCouponApplied()) {
			applyCoupon(false);
		}
		
		if (PIO.isHideStatusBar()) {
			StatusBarUtils.hideStatusBar(this);
		}
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		currency = Currency.fromJsonString(prefs().getString("currency", ""));
		
		// While a background price update is running, progress is shown and the list is drawn only
		// from the callback, so stale prices are not displayed.
		if (CartPricesUpdater.isUpdating()) {
			
			showProgress();
			
			CartPricesUpdater.setCallback(new ResultCallback<Boolean>() {					
				@Override
				public void onResult(final boolean success, final boolean hasData, final int errorType, final Boolean arg) {
					
					// Unregisters itself before handling the result, so this handler runs its UI
					// work only once.
					CartPricesUpdater.setCallback(null);
					hideProgress();
					
					// Toasts and list updates are posted to the main thread because the callback
					// may arrive on another thread.
					runOnUiThread(new Runnable() {								
						@Override
						public void run() {
							if (success) {
								if (hasData) {
									// Case by case: success, data and arg true refreshes only when
									// errorType is -1, after warning that items were removed, and
									// does nothing for other error types. Success with arg false
									// just refreshes. Success without data warns that prices could
									// not be fetched. Failure shows a connection error.
									if (arg) {
										if (errorType == -1) {
											Toast.makeText(ActivityShoppingCart.this, 
													R.string.error_some_items_were_removed_from_shopping_cart, Toast.LENGTH_LONG).show();
											refreshCart();
										}
									} else {
										refreshCart();
									}
								} else {
									Toast.makeText(ActivityShoppingCart.this, 
										R.string.error_getting_shopping_cart_items_prices, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(ActivityShoppingCart.this, R.string.internet_connection_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					
				}
			});
			
		} else {
			refreshCart();
		}
		
		// Any estimate started by an earlier checkout is cancelled on return; the next checkout
		// starts a new one.
		if (priceTask != null) {
			priceTask.cancel(true);
			priceTask = null;
		}
		
	}

	
	private void startCheckout() {
		
		helpDialogShown = false;
		
		// Both branches end with a fresh PriceEstimateTask over the current cart items, cancelling
		// any old one first. The estimate runs in the background while the shipping address screen
		// opens.
		if (priceTask == null) {
			priceTask = new PriceEstimateTask(cart().getItems(), getApplicationContext());		
		} else {
			priceTask.cancel(true);
			priceTask = null;
			priceTask = new PriceEstimateTask(cart().getItems(), getApplicationContext());
		}
		
		priceTask.execute();
		
		Intent intent = new Intent(this, ActivityChooseShippingAddress.class);
		startActivity(intent);
		
	}
	

	@Override
	public void onBackPressed() {
		// A visible coming-soon overlay is closed first. Only a back press with it hidden leaves
		// the screen, and leaving also drops the coupon result and zeroes the discount.
		if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		} else {
			couponResult = null;
			cart().setDiscountAmount(0);
			// Only the jump-to-screen value 1 looks at the flags; any other value does a normal
			// back with the slide-right transition.
			if (PIO.getJumpToScreen() == 1) {
				// The lowest bit of the jump flags sends back to the featured products screen
				// instead of the previous one.
				if ((PIO.getJumpToScreenFlags() & 1) != 0) {
					openAddMoreProducts();
				} else {
					super.onBackPressed();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			} else {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}	
		}
	}
	
	/**
	 * Opens an editor for the cart item at position, choosing the activity by product id. Preview
	 * true opens a read-only view and highlights the row; preview false opens edit mode with
	 * auto-arrange blocked.
	 */
	public void onClickEditItem(int position, boolean preview) {
		
		if (preview) {		
			try {				
				// The child index is position minus the first visible position. For an off-screen
				// row getChildAt returns null, and the resulting exception is only logged, so the
				// highlight is skipped.
				View item = cartListView.getChildAt(position - cartListView.getFirstVisiblePosition()); 
				item.findViewById(R.id.swipe_layout_product).setPressed(true);
			} catch (NullPointerException e) {
				Log.d("devlog", "ActivityShoppingCart, onClickEditItem(int, boolean), " + e.getMessage());
			}			
		}
		
		// position indexes the cart items directly, so callers pass it without any list header
		// offset.
		CartItem cartItem = cart().getItems().get(position);
		
		int productId = cartItem.getProductId();
		Intent intent = null;
		
		if (productId == ProductIds.PHONE_CASES
				|| productId == ProductIds.TABLET_CASES
				|| productId == ProductIds.CANVAS_WRAPS
				|| productId == ProductIds.FRAMED_PRINTS
				|| productId == ProductIds.ACRYLIC_PRINTS
				|| productId == ProductIds.ACRYLIC_BLOCKS
				|| productId == ProductIds.METAL_PRINTS
				|| productId == ProductIds.FLEECE_BLANKETS
				|| productId == ProductIds.WOVEN_BLANKETS
				|| productId == ProductIds.SHOWER_CURTAINS
				|| productId == ProductIds.THROW_PILLOWS
				|| productId == ProductIds.WOOD_PRINTS
				|| productId == ProductIds.BEACH_BAGS
				|| productId == ProductIds.MOUSEPADS
				) {
			
			intent = new Intent(this, ActivityCustomizeProduct.class);
			
		} else if (productId == ProductIds.STICKERBOOKS
				|| productId == ProductIds.THICK_PRINTS
				|| productId == ProductIds.MINIBOOKS
				|| productId == ProductIds.TINYBOOKS
				|| productId == ProductIds.METAL_MAGNETS
				|| productId == ProductIds.MAGNETGRAM
				|| productId == ProductIds.PRINTS
				) {
			
			intent = new Intent(this, ActivityStickerBook.class);
			
		} else if (productId == ProductIds.COASTERS) {
			
			// Coasters go to either editor by product type: type 1 uses the customize screen, any
			// other type uses the sticker book screen.
			if (cartItem.getProductType() == 1) {
				
				intent = new Intent(this, ActivityCustomizeProduct.class);		
				
			} else {
				
				intent = new Intent(this, ActivityStickerBook.class);	
				
			}
			
		} else {
			
			// Unsupported product ids show a toast and return before any extras are built.
			Toast.makeText(getApplicationContext(), R.string.product_not_supported, Toast.LENGTH_SHORT).show();
			return;
			
		}
		
		
		intent.putExtra("cart_item", cartItem);
		intent.putExtra("cart_item_position", position);
		intent.putExtra("com.picture.app.edit", !preview);
		intent.putExtra("com.picture.app.preview", preview);
		if (!preview) {
			intent.putExtra("com.picture.app.block_auto_arrange", true);
		}
		// Each selected photo is rebuilt from its JSON and keyed by its name. The name and JSON
		// lists are read together by index, so the JSON list must be at least as long. A malformed
		// entry is printed and skipped, leaving the bundle one photo short.
		Bundle photos = new Bundle();
		for (int i = 0; i < cartItem.getSelectedPhotosNames().size(); i++) {
			try {
				photos.putParcelable(cartItem.getSelectedPhotosNames().get(i),
						new GenericPhoto(new JSONObject(cartItem.getSelectedPhotosJson().get(i))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		intent.putExtra("photos", photos);
		
		if (intent != null) {
			startActivity(intent);
		}
		
	}
	
	
	@Override
	protected void onPause() {
		// The typed code is saved only while no coupon is applied; with one applied, applyCoupon
		// has already stored the code it sent.
		if (!PIO.isCouponApplied()) {
			PIO.setPromoCode(couponInput.getText().toString());
		}		
		super.onPause();
	}
	
	
	/**
	 * Slides the row's content left by distance, or right when distance is negative. A move that
	 * would go past the fully open position or more than 1px right of zero is dropped, not
	 * clamped. Example: edit 100px, delete 120px, x at -200, distance 30 gives -230, which is
	 * below -220, so the row stays at -200.
	 */
	public void moveSwipeLayout(float distance, int pos) {
		// Converts an adapter position into an index among the list's visible children.
		int posDelta = pos - (cartListView.getFirstVisiblePosition() - cartListView.getHeaderViewsCount());
		
		if (posDelta >= 0 && posDelta < cartListView.getChildCount()) {
			View swipeRow = cartListView.getChildAt(posDelta);
			RelativeLayout relativeSwipeLayout = (RelativeLayout) swipeRow.findViewById(R.id.swipe_layout_product);
			LinearLayout linearDeleteLayout = (LinearLayout) swipeRow.findViewById(R.id.layout_delete);
			LinearLayout linearEditLayout = (LinearLayout) swipeRow.findViewById(R.id.layout_edit);
			
			if (relativeSwipeLayout.getX() - distance < -(linearEditLayout.getWidth() + linearDeleteLayout.getWidth()) 
					|| relativeSwipeLayout.getX() - distance > 1) {
				return;
			}
			
			relativeSwipeLayout.setX(relativeSwipeLayout.getX() - distance);		
		}		
	}	
	
	/**
	 * Snaps a row after a swipe. If it was dragged less than the delete button's width it closes;
	 * otherwise it opens fully. Example: delete width 120, x at -80 is above -120, so it closes to
	 * 0; x at -150 opens to minus the edit plus delete widths.
	 */
	public void toggleSwipeMenu(int pos) {
		int firstVisiblePos = cartListView.getFirstVisiblePosition() - cartListView.getHeaderViewsCount();
		int posDelta = pos - firstVisiblePos;
		
		View swipeRow;
		RelativeLayout swipeLayout;
		LinearLayout editLayout;
		LinearLayout deleteLayout;
		
		if (posDelta >= 0 && posDelta < cartListView.getChildCount()) {
			swipeRow = cartListView.getChildAt(posDelta);			
			swipeLayout = (RelativeLayout) swipeRow.findViewById(R.id.swipe_layout_product);
			deleteLayout = (LinearLayout) swipeRow.findViewById(R.id.layout_delete);
			editLayout = (LinearLayout) swipeRow.findViewById(R.id.layout_edit);
			
			// Closing removes the listeners and clickability so the hidden buttons cannot fire.
			// The false tag records the closed state that openSwipeMenu and closeSwipeMenu read.
			if (swipeLayout.getX() > -deleteLayout.getWidth()) {
				swipeLayout.setX(0);
				// The shared state is reset only when this row is the one recorded as open.
				if (swipedPosition == pos) {
					swipeOpen = false;
					swipedPosition = -1;
				}
				
				editLayout.setOnClickListener(null);
				deleteLayout.setOnClickListener(null);
				editLayout.setClickable(false);
				deleteLayout.setClickable(false);
				swipeLayout.setTag(false);
								
			} else if (swipeLayout.getX() <= -deleteLayout.getWidth()) {
				
				// Close the row that was open before this one
				if (swipeOpen && pos != swipedPosition) {
					// The earlier row is closed only if it is still on screen; an off-screen row's
					// view is left as it is.
					int posDeltaPrevious = swipedPosition - firstVisiblePos;
					if (posDeltaPrevious >= 0 && posDeltaPrevious < cartListView.getChildCount()) {
						RelativeLayout swipeLayoutPrevious; 
						LinearLayout editLayoutPrevious; 
						LinearLayout deleteLayoutPrevious;
						View swipeRowPrevious = cartListView.getChildAt(posDeltaPrevious);
						swipeLayoutPrevious = (RelativeLayout) swipeRowPrevious.findViewById(R.id.swipe_layout_product);
						deleteLayoutPrevious = (LinearLayout) swipeRowPrevious.findViewById(R.id.layout_delete);
						editLayoutPrevious = (LinearLayout) swipeRowPrevious.findViewById(R.id.layout_edit);
						
						SwipeAnimator.animateClose(swipeLayoutPrevious);
						editLayoutPrevious.setOnClickListener(null);
						deleteLayoutPrevious.setOnClickListener(null);
						editLayoutPrevious.setClickable(false);
						deleteLayoutPrevious.setClickable(false);						
					}
				}
				
				// Records this row as open before attaching the listeners, which read
				// swipedPosition when clicked.
				swipeLayout.setX(-(editLayout.getWidth() + deleteLayout.getWidth()));
				swipeLayout.setTag(true);		
				swipedPosition = pos;
				swipeOpen = true;
				
				editLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						onClickEditItem(swipedPosition, false);
					}
				});
				deleteLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						showDeleteConfirmation();
					}
				});
				
			}
			
		}
		
	}
	
	/**
	 * Opens the given row's menu without animation unless its tag already says open. Unlike
	 * toggleSwipeMenu it does not set swipedPosition, so edit and delete act on whatever position
	 * was recorded last.
	 */
	public void openSwipeMenu(View swipeRow, View swipeLayout, View deleteLayout, View editLayout) {
		
		boolean swipeMenuOpen = false;
		try {				
			swipeMenuOpen = (Boolean) swipeLayout.getTag();
		} catch (NullPointerException e) {
			// no tag yet: menu is closed
		}
		
		if (!swipeMenuOpen) {
			swipeLayout.setX(-(editLayout.getWidth() + deleteLayout.getWidth()));
			swipeOpen = true;
			
			editLayout.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					onClickEditItem(swipedPosition, false);
				}
			});
			deleteLayout.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					showDeleteConfirmation();
				}
			});
			
			swipeLayout.setTag(true);
		}
		
	}
	
	/**
	 * Closes the given row, animated or at once, only when its tag says open. It clears swipeOpen
	 * but leaves swipedPosition unchanged.
	 */
	public void closeSwipeMenu(View swipeRow, View swipeLayout, View deleteLayout, 
			View editLayout, boolean animation) {		
		
		boolean swipeMenuOpen = false;
		try {				
			swipeMenuOpen = (Boolean) swipeLayout.getTag();
		} catch (NullPointerException e) {
			// no tag yet: menu is closed
		}
		
		if (swipeMenuOpen) {
			if (animation) {
				SwipeAnimator.animateClose(swipeLayout);
			} else {
				swipeLayout.setX(0);
			}
			swipeOpen = false;
			
			editLayout.setOnClickListener(null);
			deleteLayout.setOnClickListener(null);
			editLayout.setClickable(false);
			deleteLayout.setClickable(false);
			
			swipeLayout.setTag(false);
		}
		
	}	
	
	/**
	 * Closes the row at an adapter position with animation, and does nothing when that row is not
	 * on screen.
	 */
	public void closeSwipeMenuAt(int pos) {
		int firstVisiblePos = cartListView.getFirstVisiblePosition() - cartListView.getHeaderViewsCount();
		int posDelta = pos - firstVisiblePos;
		
		View swipeRow;
		View swipeLayout;
		View editLayout;
		View deleteLayout;
		
		if (posDelta >= 0 && posDelta < cartListView.getChildCount()) {
			swipeRow = cartListView.getChildAt(posDelta);			
			swipeLayout = swipeRow.findViewById(R.id.swipe_layout_product);
			deleteLayout = swipeRow.findViewById(R.id.layout_delete);
			editLayout = swipeRow.findViewById(R.id.layout_edit);
			
			closeSwipeMenu(swipeRow, swipeLayout, deleteLayout, editLayout, true);
		}
		
	}
	
	/**
	 * Passing true asks the list's parents not to intercept touch events, so a row drag in
	 * progress is not taken over by them.
	 */
	public void setInterceptDisabled(boolean disabled) {
		cartListView.requestDisallowInterceptTouchEvent(disabled);
	}
	
	public int getSwipedPosition() {
		return swipedPosition;
	}
	
	public void setHelpDialogShown(boolean helpDialogShown) {
		this.helpDialogShown = helpDialogShown;
	}
	
	/**
	 * Sets a new adapter, which rebuilds the rows with their menus closed, so the swipe state is
	 * reset to match.
	 */
	public void refreshCart() {		
		swipedPosition = -1;
		swipeOpen = false;
		
		cartAdapter = new CartItemsAdapter(this, cart(), currency, priceLabel);
		cartListView.setAdapter(cartAdapter);
		
		// An empty cart hides the promo, coupon entry and checkout views, shows the subtotal and
		// zeroes the discount. A non-empty cart does not show these views again here.
		if (cart().getItems().size() == 0) {
	    	findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
			findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
	    	findViewById(R.id.button_checkout).setVisibility(View.GONE);
	    	cart().setDiscountAmount(0);
		}
		
		// The total is formatted to two decimals before the currency formats it; for example 12.5
		// becomes "12.50".
		priceLabel.setText(currency.format(String.format("%.2f", cart().getTotalWithDiscount())));
	}
	
	
	public void showDeleteConfirmation() {
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Deletion uses swipedPosition, so this dialog must be reached from a row's delete button.
	 */
	public void onClickYesDeleteConfirmation(View view) {
		onClickDeleteItem(view);
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.GONE);
	}
	
	public void onClickNoDeleteConfirmation(View view) {
		cartAdapter.notifyDataSetChanged();
		findViewById(R.id.dialog_delete_confirmation).setVisibility(View.GONE);
	}
	
	public void onClickAddMoreProducts(View button) {
		openAddMoreProducts();
	}
	
	/**
	 * CLEAR_TOP together with SINGLE_TOP returns to a featured products screen already in the back
	 * stack instead of stacking a new one, and finish removes the cart screen.
	 */
	public void openAddMoreProducts() {
		final Intent featuredProductsIntent = new Intent(this, ActivityFeaturedProducts.class);
    	
    	featuredProductsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	featuredProductsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	
    	startActivity(featuredProductsIntent);
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	
    	finish();
	}
	
	/**
	 * Checkout needs at least one item. With the help flag set, the help dialog appears instead;
	 * its Yes button syncs the cart items and then checks out, and its No button only hides the
	 * dialog.
	 */
	public void onClickCheckout(View button) {
		if (cart().getItems().size() > 0) {
			if (helpDialogShown) {
				findViewById(R.id.layout_dialog_help).setVisibility(View.VISIBLE);
			} else {
				startCheckout();
			}	        	
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.shopping_cart_empty, Toast.LENGTH_SHORT).show();
		}
	}
	

	public void onClickYesDialogHelp(View button) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
		syncCartItems();
		startCheckout();
	}

	public void onClickNoDialogHelp(View button) {
		findViewById(R.id.layout_dialog_help).setVisibility(View.GONE);
	}

	public void onClickPromoCode(View v) {
		findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
		findViewById(R.id.layout_subtotal).setVisibility(View.GONE);		
		findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
		
	}	
	
	public void onClickPromoCodeCancel(View v) {
		findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
		
		// After cancelling, the label shows coupon savings only while a coupon result reports that
		// a coupon applied.
		if (couponResult != null && couponResult.isHadCouponApply()) {
			promoLabel.setText(R.string.coupon_savings_short);
			findViewById(R.id.textview_discount).setVisibility(View.VISIBLE);
		} else {
			promoLabel.setText(R.string.promo_code);
			findViewById(R.id.textview_discount).setVisibility(View.GONE);
		}
		
		DisplayUtils.hideKeyboard(this, new View[] { couponInput });
	}		
	
	public void onClickApplyCoupon(View v) {
		DisplayUtils.hideKeyboard(this, new View[] { couponInput });
		applyCoupon(true);
	}
	
	
	/**
	 * Clears the code, applied flag, result and discount without any server call, then reuses the
	 * cancel handler to restore the panels and the label.
	 */
	public void onClickRemoveCoupon(View v) {		
		couponInput.setText("");
		PIO.setPromoCode(null);
		PIO.setCouponApplied(false);
		couponResult = null;
		cart().setDiscountAmount(0);
		priceLabel.setText(currency.format(String.format("%.2f", cart().getTotalWithDiscount())));
		onClickPromoCodeCancel(null);
	}
	
	
	/**
	 * Prices the cart with the typed code on the server and sets the discount from the answer.
	 * showDialog false is used for silent checks on create and after deletes, so only the labels
	 * change.
	 */
	public void applyCoupon(final boolean showDialog) {
		
		PIO.setCouponApplied(false);
		
		final View couponDialog = findViewById(R.id.dialog_coupon);		
		final TextView message = (TextView) couponDialog.findViewById(R.id.textview_message);
		
		String code = couponInput.getText().toString();		
		// An empty code clears the stored code and result and returns without a request. The cart
		// discount is not changed on this path.
		if (code.equals("")) {
			couponResult = null;
			PIO.setPromoCode(null);
			if (showDialog) {
				message.setText(R.string.enter_promo_code);
				couponDialog.setVisibility(View.VISIBLE);
			}
			return;
		}
		
		PIO.setPromoCode(code);
		
    	try {			    	
			ArrayList<CartItem> list = cart().getItems();
			
			final ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();			
						
			// Each cart item becomes an OrderItem with its quantity and variant SKU; the 1 and
			// null are passed for every item.
			for (CartItem item : list) {
				String sku = item.getProductVariant().getSku();
				orderItems.add(new OrderItem(item.getQuantity(), sku, 1, null));
			}
			
			// The address carries only the country code, and the payment only the currency code.
			JSONObject addressJson = new JSONObject();
			addressJson.put("CountryCode", country.getCode());
			final Address address = new Address(addressJson);
			
			JSONObject paymentJson = new JSONObject();
			paymentJson.put("CurrencyCode", currency.getCode());
			final Payment payment = new Payment(paymentJson);
			
			final Order order = new Order(address, null, orderItems, payment, "android", false, "", code);
			
			showProgress();
    		
			final ResultCallback<OrderPriceResult> callback = new ResultCallback<OrderPriceResult>() {
				@Override
				public void onResult(final boolean success, final boolean hasData, final int errorType, final OrderPriceResult arg) {
							
					runOnUiThread(new Runnable() {								
						@Override
						public void run() {
							
							hideProgress();
							// An answer that arrives while the activity is not resumed is dropped
							// after hiding the progress, so no coupon state changes.
							if (!resumed) {
								return;
							}
							
							if (!success) {
								message.setText(R.string.internet_connection_error);
								DialogUtils.showConnectionError(ActivityShoppingCart.this);
								return;
							}
							
							if (!hasData) {
								message.setText(R.string.error_happened);
								return;
							}
							
							couponResult = arg;								
							
							// On success the coupon savings become the cart discount. Labels and
							// panels update only when that discount is positive. Example: savings
							// 5.00 on a 40.00 cart shows "-" plus the formatted savings and a
							// total of 35.00.
							if (couponResult != null && !couponResult.isHadError() && couponResult.isHadCouponApply()) {
								
								PIO.setCouponApplied(true);
								
								message.setText(getResources().getString(R.string.coupon_applied, couponResult.getCouponSavings().getFormattedPrice()));								
								
								cart().setDiscountAmount(couponResult.getCouponSavings().getPrice());
								if (cart().getDiscountAmount() > 0) {							
									promoLabel.setText(R.string.coupon_savings_short);
									((TextView) findViewById(R.id.textview_discount)).setText("-" + couponResult.getCouponSavings().getFormattedPrice());
									findViewById(R.id.textview_discount).setVisibility(View.VISIBLE);
									priceLabel.setText(currency.format(String.format("%.2f", cart().getTotalWithDiscount())));						
									findViewById(R.id.layout_promo_code).setVisibility(View.VISIBLE);
									findViewById(R.id.layout_coupon_entry).setVisibility(View.GONE);
									findViewById(R.id.layout_subtotal).setVisibility(View.VISIBLE);
								}							
								
							} else {
								((TextView) findViewById(R.id.textview_discount)).setText("");								
								findViewById(R.id.textview_discount).setVisibility(View.GONE);
								
								findViewById(R.id.layout_promo_code).setVisibility(View.GONE);
								findViewById(R.id.layout_subtotal).setVisibility(View.GONE);
								findViewById(R.id.layout_coupon_entry).setVisibility(View.VISIBLE);
								
								// A server error shows invalid coupon; no error but no coupon
								// applied shows not applied. With a null result neither message is
								// set, so the dialog keeps its earlier text.
								if (couponResult != null) {
									if (couponResult.isHadError()) {
										message.setText(R.string.invalid_coupon);									
									} else if (!couponResult.isHadCouponApply()) {
										message.setText(R.string.coupon_not_applied);			
									}
								}
								
								// The failure path zeroes the discount and redraws the total
								// without it.
								couponResult = null;
								cart().setDiscountAmount(0);
								priceLabel.setText(currency.format(String.format("%.2f", cart().getTotalWithDiscount())));
								
							}
							
							if (showDialog) {
								couponDialog.setVisibility(View.VISIBLE);
				    		}
						}
					});
					
				}
			};
			
			// start runs the request; the callback itself moves its work onto the UI thread.
			RestClient.priceEstimate(this, order, callback).start();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	

	@Override
	public void onClickOk(View v) {
		// The OK button first closes the coupon dialog if it is showing; otherwise it is handled
		// by the superclass.
		if (findViewById(R.id.dialog_coupon).isShown()) {
			findViewById(R.id.dialog_coupon).setVisibility(View.GONE);
			return;
		}
		super.onClickOk(v);
	}
	
	/**
	 * Removes the item at swipedPosition: its image file is deleted from disk if present, the item
	 * leaves the cart, the cart is synced and the list rebuilt. An applied coupon is checked again
	 * because the cart total changed.
	 */
	public void onClickDeleteItem(View v) {
		
		// Read before refreshCart resets swipedPosition to -1.
		int deletePosition = swipedPosition;
		
		File temp = new File(cart().getItems().get(deletePosition).getProductImage());
		if (temp.exists()) {
			temp.delete();
		}
		
		cart().removeItem(deletePosition);
		
		cartAdapter.notifyDataSetChanged();		
		
		syncCartItems();

		refreshCart();
		
		if (PIO.isCouponApplied()) {
			applyCoupon(false);
		}
		
	}
	
	public boolean isHelpDialogShown() {
		return helpDialogShown;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For request code 52428, RESULT_OK is passed on to this screen's caller and the cart
		// closes; any other result for that code does nothing. Other request codes go to the
		// superclass.
		if (requestCode == 52428) {
			
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

}
