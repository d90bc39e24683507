/** The size of a map tile in pixels. */
public final class TileMetrics {
	/**
	 * 16 pixels: the tests place heroes at col << 4.
	 */
	public static final int tileWidth = 16;
	public static final int tileHeight = 16;
}
