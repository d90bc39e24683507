/** The current map and the per-map state that the save keeps. */
public final class GameMap {
	/** The current map + 1. */
	public static int mapId;
	/**
	 * Maps store mapId as index + 1, so mapId stays 0 until a map is loaded.
	 */
	public static short[] states = new short[65];
	public static byte[] flags = new byte[65];
}
