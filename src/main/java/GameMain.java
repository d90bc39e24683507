import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet that the phone starts: the full-screen canvas and its frame loop, the keys, the save
 * store kept in a RecordStore, the drawing helpers and the sound.
 */
public final class GameMain extends MIDlet implements Runnable {
	/** The "no key" value of keyCode and lastKey. */
	static final int NO_KEY = 0xfffffff;
	/** The key pressed this frame, read once, and the key held down. */
	public static int keyCode = NO_KEY, lastKey = NO_KEY;
	/** The key pressed since the last frame. */
	static int pendingKey = NO_KEY;
	public static Graphics screen;
	public static Font font;
	/** Sound level, 0 (muted) to 80 in steps of 16. */
	public static int soundLevel;
	/**
	 * The save store. A key is (byteOffset << 3) | width, the width being 1, 2 or 4 bytes, and
	 * field idx of a key lies at (key >>> 3) + idx * width, big-endian.
	 */
	private static final byte[] store = new byte[20856];
	private static final Random random = new Random();
	private static Player music;
	static GameMain midlet;
	/** The scene object, the frame image the scenes draw on, and whether loading is done. */
	static GameScreen2 main;
	private static Image frame;
	static boolean loaded;
	private Canvas canvas;
	private Thread loop;

	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	/**
	 * The first start builds the canvas and loads the game, then queues the sound prompt. A later
	 * start, after the phone paused the game, only restarts the frame loop.
	 */
	protected void startApp() {
		if (canvas == null) {
			midlet = this;
			canvas = new Canvas() {
				protected void paint(Graphics g) {
					// Anchor 20 is TOP | LEFT.
					g.drawImage(frame, 0, 0, 20);
				}

				protected void keyPressed(int key) {
					// pendingKey keeps a press that arrives between frames until frame() takes it;
					// lastKey tracks the key held down.
					pendingKey = key;
					lastKey = key;
				}

				protected void keyReleased(int key) {
					// Releasing an older key keeps a newer key that is held.
					if (lastKey == key) {
						lastKey = NO_KEY;
					}
				}

				protected void hideNotify() {
					// Called when the canvas is hidden, for instance by an incoming call.
					pause();
				}
			};
			canvas.setFullScreenMode(true);
			frame = Image.createImage(240, 320);
			screen = frame.getGraphics();
			Display.getDisplay(this).setCurrent(canvas);
			try {
				main = new GameScreen2(this);
				main.loadResources();
				main.initUnits();
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameScreen2.setNextState(7);
			loaded = true;
		}
		// Each start makes a new thread. An older one stops because loop no longer refers to it.
		loop = new Thread(this);
		loop.start();
	}

	protected void pauseApp() {
		pause();
		loop = null;
	}

	protected void destroyApp(boolean unconditional) {
		loop = null;
		stopMusic();
	}

	/** Shows the pause panel, scene 6, once loading is done, unless it is already up. */
	private static void pause() {
		if (loaded && GameScreen2.state != 6) {
			GameScreen2.setNextState(6);
		}
	}

	public void run() {
		Thread self = Thread.currentThread();
		// pauseApp and destroyApp set loop to null, which ends this loop.
		while (loop == self) {
			synchronized (GameMain.class) {
				frame();
			}
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				// With the frame's own time added, this gives at most about 14 frames a second.
				Thread.sleep(70);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: the key pressed since the last frame, the pending scene, the scene. */
	static void frame() {
		// keyCode holds the press for this one frame only and is cleared after rendering.
		keyCode = pendingKey;
		pendingKey = NO_KEY;
		main.applyPendingState();
		screen.setClip(0, 0, 240, 320);
		screen.setFont(font);
		main.render(screen);
		keyCode = NO_KEY;
	}

	public static void clearKeys() {
		keyCode = NO_KEY;
		lastKey = NO_KEY;
		pendingKey = NO_KEY;
	}

	/** Fills the whole screen with the colour c. */
	public static void fillScreen(int c) {
		screen.setColor(c);
		screen.fillRect(0, 0, 240, 320);
	}

	/** A random number in [lo, hi], both included. */
	public static int randomInt(int lo, int hi) {
		// The mask keeps the remainder non-negative. hi must be at least lo, since hi = lo - 1
		// divides by zero. For lo 3 and hi 5 the result is 3 + x % 3.
		return lo + (random.nextInt() & 0x7fffffff) % (hi - lo + 1);
	}

	/** The index after i among n, back to 0 past the end if wrap is set, else kept at n - 1. */
	public static int stepUp(int i, int n, boolean wrap) {
		if (++i < n) {
			return i;
		}
		// With n of 0 the result is 0 whether wrap is set or not.
		return wrap || n == 0 ? 0 : n - 1;
	}

	/** The index before i among n, to n - 1 below 0 if wrap is set, else kept at 0. */
	public static int stepDown(int i, int n, boolean wrap) {
		if (--i >= 0) {
			return i;
		}
		return wrap && n > 0 ? n - 1 : 0;
	}

	/**
	 * Width 1 reads a signed byte, width 2 an unsigned 0 to 65535, and any other width four bytes
	 * as a signed int. For key (100 << 3) | 2 = 802 and idx 3, the bytes are at 106 and 107.
	 */
	public static int getFlag(int key, int idx) {
		int width = key & 7;
		int at = (key >>> 3) + idx * width;
		switch (width) {
		case 1:
			return store[at];
		case 2:
			return (store[at] & 0xff) << 8 | store[at + 1] & 0xff;
		default:
			return store[at] << 24 | (store[at + 1] & 0xff) << 16
					| (store[at + 2] & 0xff) << 8 | store[at + 3] & 0xff;
		}
	}

	public static void setFlag(int value, int key, int idx) {
		int width = key & 7;
		int at = (key >>> 3) + idx * width;
		// Writes from the last byte back, so the low byte goes last. Bits above width bytes are
		// dropped.
		for (int i = width - 1; i >= 0; i--, value >>= 8) {
			store[at + i] = (byte) value;
		}
	}

	public static void writeByte(byte b, int key) {
		// b is sign-extended, so a negative b fills the upper bytes of a wider key with 0xff.
		setFlag(b, key, 0);
	}

	/** Reads the save store from the RecordStore; a phone with no store keeps zeros. */
	public static void loadRecords() {
		try {
			RecordStore records = RecordStore.openRecordStore("save", true);
			if (records.getNumRecords() > 0) {
				// The whole store is kept as record 1, the only record.
				records.getRecord(1, store, 0);
			}
			records.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Writes the save store to the RecordStore. */
	public static void saveRecords() {
		try {
			RecordStore records = RecordStore.openRecordStore("save", true);
			if (records.getNumRecords() > 0) {
				// In a new RecordStore addRecord gives the first record id 1, so later saves
				// overwrite that record.
				records.setRecord(1, store, 0, store.length);
			} else {
				records.addRecord(store, 0, store.length);
			}
			records.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Closes a purchase: the store is saved and the key that answered is dropped. */
	public static void closePurchase() {
		saveRecords();
		clearKeys();
	}

	/** Plays the cue once; null, a muted level or sound turned off play nothing. */
	public static void playSound(Command c) {
		if (c != null) {
			c.play(false);
		}
	}

	/** Starts c as the looping music. */
	public static void playMusic(Command c) {
		// Stops the old music first, so that only one music player exists.
		stopMusic();
		// play returns null when sound is muted or off; music then stays null.
		music = c.play(true);
	}

	/** Stops the music. */
	public static void stopMusic() {
		if (music != null) {
			music.close();
			music = null;
		}
	}

	/** Leaves the game. */
	public static void exitGame() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/** Draws the rectangle (sx, sy, w, h) of img at (x, y). */
	public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h) {
		screen.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, 20);
	}

	/** Draws img mirrored left to right. */
	public static void drawMirrored(Image img, int x, int y, int anchor) {
		drawFrame(img, x, y, anchor, Sprite.TRANS_MIRROR);
	}

	/** Draws img flipped top to bottom. */
	public static void drawFlipped(Image img, int x, int y, int anchor) {
		// Mirroring and then turning by 180 degrees flips the image top to bottom.
		drawFrame(img, x, y, anchor, Sprite.TRANS_MIRROR_ROT180);
	}

	/** Draws img turned by the transform, anchored top left. */
	public static void drawTurned(Image img, int x, int y, int transform) {
		drawFrame(img, x, y, 20, transform);
	}

	public static void drawFrame(Image img, int x, int y, int anchor, int transform) {
		screen.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/** Opens a resource of the game's jar. */
	static InputStream open(String name) {
		return GameMain.class.getResourceAsStream(name);
	}
}
