import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * A sound cue of the game, by number; its sound is the resource /snd/number.wav. A phone that
 * cannot play it plays nothing and the game goes on.
 */
public final class Command implements PlayerListener {
	private final int id;

	public Command(int id) {
		this.id = id;
	}

	/**
	 * Plays the cue at the sound level, looping when loop is set. Returns the player, or null when
	 * the level is 0, sound is turned off or the phone has no sound.
	 */
	final Player play(boolean loop) {
		if (GameMain.soundLevel == 0 || Settings.soundEnabled == 0) {
			return null;
		}
		try {
			Player p = Manager.createPlayer(GameMain.open("/snd/" + id + ".wav"), "audio/x-wav");
			p.realize();
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null) {
				// Maps the sound level 0 to 80 onto the volume scale 0 to 100; level 48 gives 60.
				volume.setLevel(GameMain.soundLevel * 100 / 80);
			}
			if (loop) {
				// A loop count of -1 repeats without end, so only stopMusic closes this player.
				p.setLoopCount(-1);
			} else {
				// Only a cue played once listens for its end, so that playerUpdate can close it.
				p.addPlayerListener(this);
			}
			p.start();
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	/** A cue played once is closed when it ends. */
	public void playerUpdate(Player player, String event, Object data) {
		if (PlayerListener.END_OF_MEDIA.equals(event)) {
			player.close();
		}
	}
}
