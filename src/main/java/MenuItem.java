import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** An animation played frame by frame: a battle effect, or the figure of an actor. */
public final class MenuItem {
	/** The current frame. */
	public int frame;
	/** The span of a whole animation: length - span() runs from 0 to length over it. */
	public int length = 128;
	/**
	 * Drawing sets this sprite's frame, transform and position, so a later draw changes all three.
	 */
	private final Sprite sprite;

	public MenuItem(Sprite sprite, int spriteId, GameScreen game) {
		this.sprite = sprite;
	}

	/** Goes to the next frame; true when the animation has ended and starts again. */
	public final boolean advance() {
		if (++frame < frameCount()) {
			return false;
		}
		frame = 0;
		return true;
	}

	public final int frameCount() {
		return sprite.getRawFrameCount();
	}

	/** What is left of length at the current frame: length at the first, 0 at the last. */
	public final int span() {
		int last = frameCount() - 1;
		// With 5 frames and length 128, frame 2 gives 128 * (4 - 2) / 4 = 64; one frame gives 0
		// and avoids dividing by zero.
		return last > 0 ? length * (last - frame) / last : 0;
	}

	/**
	 * Draws the current frame turned by the transform, with its bottom centre at (x, y) when
	 * bottom is set, else its centre when centred is set, else its top left corner.
	 */
	public final void draw(Graphics g, int x, int y, boolean bottom, boolean centred,
			int transform) {
		sprite.setFrame(frame);
		// Set before the size is read and before setPosition, since a turned sprite may swap width
		// and height and setTransform moves it.
		sprite.setTransform(transform);
		if (bottom) {
			y -= sprite.getHeight();
		} else if (centred) {
			y -= sprite.getHeight() >> 1;
		}
		if (bottom || centred) {
			x -= sprite.getWidth() >> 1;
		}
		sprite.setPosition(x, y);
		sprite.paint(g);
	}

	public final void draw(Graphics g, int x, int y, boolean bottom, boolean centred) {
		draw(g, x, y, bottom, centred, Sprite.TRANS_NONE);
	}
}
