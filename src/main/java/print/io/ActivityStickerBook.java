package print.io;

/** A screen that the cart opens; its own work lies outside the cart. */
public class ActivityStickerBook extends ActivitySideMenu {
}
