import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The purchase prompt, which offers a pay point and asks the billing service when the player
 * confirms, and the information page (mode 6). While it is up it replaces every scene.
 */
public final class OverlayManager {
	/** Frames the overlay has been up; 0 when it is hidden. */
	public static int animStep;
	/** 6 for the information page, 0 for the purchase prompt. */
	public int mode;
	private final GameScreen2 owner;
	private ImageBank pack;
	/** The texts of the pay points by number; entry 0 is the information page. */
	private StringTable texts;
	private int point;

	public OverlayManager(GameScreen2 owner) {
		this.owner = owner;
	}

	/** The data pack, whose stream after the game's own holds the overlay's texts. */
	public final void add(ImageBank pack) {
		this.pack = pack;
	}

	/** Shows the overlay, or hides it when code is 0. */
	public static void show(int code) {
		animStep = code == 0 ? 0 : 1;
	}

	/** Offers pay point point. The two flags are false at every call site and change nothing. */
	public final void show(int point, boolean unusedA, boolean unusedB) {
		this.point = point;
		mode = 0;
		show(point);
	}

	public final void paint(Graphics g) {
		if (texts == null) {
			try {
				// Read on the first paint; if reading fails nothing is drawn, texts stays null,
				// and the next paint reads again.
				texts = new StringTable(pack.nextStream());
			} catch (IOException e) {
				return;
			}
		}
		animStep++;
		int key = GameMain.keyCode;
		// show sets 1 and each paint adds one, so keys count from the second paint; the key that
		// opened the overlay never answers it.
		boolean any = key != GameMain.NO_KEY && animStep > 2;
		if (mode == 6) {
			if (any) {
				mode = 0;
				show(0);
				return;
			}
			draw(g, texts.getText(0), null);
			return;
		}
		// -6 is the left soft key, -5 fire, and 53 the char code of '5'.
		if (any && (key == -6 || key == -5 || key == 53)) {
			if (Billing.pay(point)) {
				show(0);
				owner.applyReward(point);
			} else {
				owner.selectOption(point);
			}
			return;
		}
		if (any && key == -7) {
			owner.selectOption(point);
			return;
		}
		draw(g, texts.getText(point), "\u8d2d\u4e70");
	}

	/** The text in a panel, split at '|' into lines, and the soft key labels. */
	private void draw(Graphics g, String text, String confirm) {
		g.setColor(16767143);
		g.fillRect(0, 100, 240, 120);
		g.setColor(5113350);
		// drawRect covers width + 1 by height + 1 pixels, so this outlines the 240 by 120 fill.
		g.drawRect(0, 100, 239, 119);
		int y = 112;
		// The <= gives a trailing '|' or an empty text an empty last line; lines are centred
		// (anchor 17, HCENTER | TOP) at x 120, 18 pixels apart.
		for (int from = 0; from <= text.length(); y += 18) {
			int to = text.indexOf('|', from);
			if (to < 0) {
				to = text.length();
			}
			g.drawString(text.substring(from, to), 120, y, 17);
			from = to + 1;
		}
		if (confirm != null) {
			GameScreen2.drawLeftLabel(confirm, 5113350);
		}
		GameScreen2.drawRightLabel("\u8fd4\u56de", 5113350);
	}
}
