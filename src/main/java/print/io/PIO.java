/*
 * Holds process-wide static settings that the host app sets and the cart screens read. RestClient
 * reads the server address at each request, so a change applies to the next estimate. The test
 * points it at an unused port to force a connection failure.
 */
package print.io;

/** Settings that the host app sets before it opens the cart. */
public class PIO {

	private static String promoCode;
	/**
	 * PriceEstimateTask sends the promo code only while this is true; a code that is set but not
	 * applied stays out of the estimate.
	 */
	private static boolean couponApplied;
	private static boolean removePlusFromAddMoreProductsButton;
	private static boolean hideStatusBar;
	private static int jumpToScreen;
	private static int jumpToScreenFlags;
	private static String serverUrl = "http://localhost:8080";

	public static String getPromoCode() { return promoCode; }
	public static void setPromoCode(String promoCode) { PIO.promoCode = promoCode; }

	public static boolean isCouponApplied() { return couponApplied; }
	public static void setCouponApplied(boolean couponApplied) { PIO.couponApplied = couponApplied; }

	public static boolean isRemovePlusFromAddMoreProductsButton() { return removePlusFromAddMoreProductsButton; }
	public static void setRemovePlusFromAddMoreProductsButton(boolean remove) { removePlusFromAddMoreProductsButton = remove; }

	public static boolean isHideStatusBar() { return hideStatusBar; }
	public static void setHideStatusBar(boolean hideStatusBar) { PIO.hideStatusBar = hideStatusBar; }

	public static int getJumpToScreen() { return jumpToScreen; }
	public static void setJumpToScreen(int jumpToScreen) { PIO.jumpToScreen = jumpToScreen; }

	public static int getJumpToScreenFlags() { return jumpToScreenFlags; }
	public static void setJumpToScreenFlags(int jumpToScreenFlags) { PIO.jumpToScreenFlags = jumpToScreenFlags; }

	/** The price server's address that RestClient posts to. */
	public static String getServerUrl() { return serverUrl; }
	public static void setServerUrl(String serverUrl) { PIO.serverUrl = serverUrl; }

}
