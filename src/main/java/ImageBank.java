import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A resource pack of the game's jar, /id.pak: a short count, then each entry as an int length and
 * its bytes. The 'r' pack holds the data streams, the 'd' pack the map scenes and the others PNG
 * images, decoded when first asked for.
 */
public final class ImageBank {
	/** The image that the last image accessor returned. */
	public Image image;
	private final char id;
	private final int cache;
	private byte[][] entries;
	private Image[] images;
	private int decoded;
	private int next;
	private DataInputStream scene;

	/** count is the number of entries the game uses, cache how many decoded images to keep. */
	public ImageBank(char id, int count, int cache) {
		this.id = id;
		this.cache = cache;
	}

	/** Reads the pack's entries, once. */
	public final void load() throws IOException {
		// Calling this again does nothing.
		if (entries != null) {
			return;
		}
		DataInputStream in = new DataInputStream(GameMain.open("/" + id + ".pak"));
		entries = new byte[in.readShort()][];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new byte[in.readInt()];
			in.readFully(entries[i]);
		}
		in.close();
		images = new Image[entries.length];
	}

	/** Drops the decoded images; they are decoded again when asked for. */
	public final void clear() {
		if (images != null) {
			images = new Image[images.length];
		}
		decoded = 0;
	}

	private DataInputStream stream(int n) throws IOException {
		load();
		return new DataInputStream(new ByteArrayInputStream(entries[n]));
	}

	/** The next data stream of the pack, in order. */
	public final DataInputStream nextStream() throws IOException {
		// Each call takes the next entry, so the streams must be read in the pack's order.
		return stream(next++);
	}

	/** The scene of map n. */
	public final DataInputStream openScene(int n) throws IOException {
		return scene = stream(n);
	}

	public final void closeScene() throws IOException {
		scene.close();
		scene = null;
	}

	/** Image n; once cache images are decoded they are all dropped before the next one. */
	public final Image getImage(int n) {
		// images is null until load() has run. Unlike stream() and getSprite(), this method does
		// not call load().
		if (images[n] == null) {
			// With a cache of 20, decoding a 21st image drops all 20 first.
			if (decoded >= cache) {
				clear();
			}
			images[n] = Image.createImage(entries[n], 0, entries[n].length);
			decoded++;
		}
		return image = images[n];
	}

	public final int getWidth(int n) {
		return getImage(n).getWidth();
	}

	public final int getHeight(int n) {
		return getImage(n).getHeight();
	}

	/** Animation n: the frames of a strip of square frames as high as the image. */
	public final Sprite getSprite(int n) throws IOException {
		load();
		// Strips are not cached; each call decodes the image again.
		Image strip = Image.createImage(entries[n], 0, entries[n].length);
		// Frames are square, as wide as the strip is high, so a 96 x 32 strip gives 3 frames.
		return new Sprite(strip, strip.getHeight(), strip.getHeight());
	}
}
