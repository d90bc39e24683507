/** The game's settings. */
public final class Settings {
	/** Sound on (1) or off (0); sound plays only while this is on and the level is above 0. */
	public static int soundEnabled = 1;
}
