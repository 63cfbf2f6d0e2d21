/*
 * Fixed product ids, the values that a CartItem's ProductId carries. The test's saved items use 1,
 * 21 and 22. It also uses an id of 99, which no constant here names, and previewing that item
 * draws the not-supported toast.
 */
package print.io;

public class PublicConstants {

	public static class ProductIds {
		public static final int PHONE_CASES = 1;
		public static final int TABLET_CASES = 2;
		public static final int CANVAS_WRAPS = 3;
		public static final int FRAMED_PRINTS = 4;
		public static final int ACRYLIC_PRINTS = 5;
		public static final int ACRYLIC_BLOCKS = 6;
		public static final int METAL_PRINTS = 7;
		public static final int FLEECE_BLANKETS = 8;
		public static final int WOVEN_BLANKETS = 9;
		public static final int SHOWER_CURTAINS = 10;
		public static final int THROW_PILLOWS = 11;
		public static final int WOOD_PRINTS = 12;
		public static final int BEACH_BAGS = 13;
		public static final int MOUSEPADS = 14;
		public static final int STICKERBOOKS = 15;
		public static final int THICK_PRINTS = 16;
		public static final int MINIBOOKS = 17;
		public static final int TINYBOOKS = 18;
		public static final int METAL_MAGNETS = 19;
		public static final int MAGNETGRAM = 20;
		public static final int PRINTS = 21;
		public static final int COASTERS = 22;
	}

}
