import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The map on screen: its tiles, the actors who stand on it, its exits and its event spots, and
 * the view, which shows 15 x 20 tiles of it.
 */
public final class MapView {
	/** The map shown; its flying permission and its battle backdrop, one entry a map. */
	public static int currentMap;
	public static byte[] flyingAllowed, mapBackground;
	/** First visible tile and the offset of the view within it (0 to -15). */
	public static int mapCol, mapRow, camX, camY;
	/** Runtime tile state, cleared at a new game. */
	public static short[] tileIds, tileFlags;
	public static ImageBank tileBank;
	/** Tile attributes, one a tile: bit 0 is solid. */
	private static byte[] tileAttrs;
	private final GameScreen game;
	private final int cols, rows;
	private final byte[] tiles;
	private final boolean[] present = new boolean[38];
	/** Five bytes an exit: column, row, the map it leads to, and the column and row there. */
	private final byte[] exits;
	/** Two bytes a spot, column and row: event 38 + s of the map is on spot s. */
	private final byte[] spots;

	/** Stream 12: the tile count, then one attribute byte a tile. */
	public static void loadTiles(DataInputStream in) throws IOException {
		tileAttrs = new byte[in.readByte()];
		in.readFully(tileAttrs);
	}

	/** Stream 13: the map count, then flyingAllowed and mapBackground, one byte a map each. */
	public static void loadLayout(DataInputStream in) throws IOException {
		int n = in.readByte();
		flyingAllowed = new byte[n];
		mapBackground = new byte[n];
		in.readFully(flyingAllowed);
		in.readFully(mapBackground);
	}

	/**
	 * Reads map scene index: columns, rows, the tiles; the actors (index, figure, column, row,
	 * facing), who are put in place the first time they are met; the exits; the spots.
	 */
	public MapView(GameScreen game, DataInputStream in, int index) throws IOException {
		this.game = game;
		currentMap = index;
		GameMap.mapId = index + 1;
		cols = in.readByte();
		rows = in.readByte();
		tiles = new byte[cols * rows];
		in.readFully(tiles);
		for (int i = 0; i < 8; i++) {
			// Party heroes 0 to 7 always count as present on any map.
			present[i] = true;
		}
		for (int n = in.readByte(); n > 0; n--) {
			Hero actor = game.heroes[in.readByte()];
			int figure = in.readByte();
			int col = in.readByte();
			int row = in.readByte();
			int dir = in.readByte();
			present[actor.index] = true;
			// status is saved, so an actor already met keeps its place and figure when the map is
			// loaded again.
			if (actor.status == 0) {
				actor.loadSprite(figure, false);
				actor.setX(col << 4);
				actor.setY(row << 4);
				actor.setDir(dir);
				actor.visible = true;
				actor.status = 1;
			}
		}
		exits = new byte[in.readByte() * 5];
		in.readFully(exits);
		spots = new byte[in.readByte() * 2];
		in.readFully(spots);
	}

	/** Drops the map's tile images. */
	public final void close() {
		tileBank.clear();
	}

	/** Puts the view's top left corner at the pixel (x, y), kept within the map. */
	private void view(int x, int y) {
		// The view is 240 x 320 pixels. On a 20-column map (320 px) x stays within 0 to 80. A map
		// narrower than the view gives 0.
		x = Math.max(0, Math.min(x, (cols << 4) - 240));
		y = Math.max(0, Math.min(y, (rows << 4) - 320));
		mapCol = x >> 4;
		// For x 37, mapCol is 2 and camX is -5.
		camX = -(x & 15);
		mapRow = y >> 4;
		camY = -(y & 15);
	}

	/** Shows the map from tile (col, row) on, which centres tile (col + 7, row + 10). */
	public final void locate(int col, int row) {
		view(col << 4, row << 4);
	}

	public final void scrollLeft(int px) {
		// The current pixel origin is (mapCol << 4) - camX, because camX is zero or negative.
		view((mapCol << 4) - camX - px, (mapRow << 4) - camY);
	}

	public final void scrollRight(int px) {
		view((mapCol << 4) - camX + px, (mapRow << 4) - camY);
	}

	public final void scrollUp(int px) {
		view((mapCol << 4) - camX, (mapRow << 4) - camY - px);
	}

	public final void scrollDown(int px) {
		view((mapCol << 4) - camX, (mapRow << 4) - camY + px);
	}

	/** The tiles alone. */
	public final void drawLayer(Graphics g) {
		GameMain.fillScreen(0);
		// One row and column beyond the 20 x 15 that fit are drawn, to fill the gap left by a
		// partial offset.
		for (int row = mapRow; row < rows && row <= mapRow + 20; row++) {
			for (int col = mapCol; col < cols && col <= mapCol + 15; col++) {
				g.drawImage(tileBank.getImage(tiles[row * cols + col]),
						(col - mapCol << 4) + camX, (row - mapRow << 4) + camY, 20);
			}
		}
	}

	/** The tiles, then the actors shown on the map, the higher up drawn first. */
	public final void draw(Graphics g) {
		drawLayer(g);
		int left = (mapCol << 4) - camX;
		int top = (mapRow << 4) - camY;
		boolean[] drawn = new boolean[38];
		// Each pass draws the undrawn actor that stands highest, so lower actors overlap higher
		// ones. On a tie the lower index is drawn first.
		for (;;) {
			Hero next = null;
			for (int i = 0; i < 38; i++) {
				Hero actor = game.heroes[i];
				if (present[i] && actor.visible && !drawn[i]
						&& (next == null || actor.getY() < next.getY())) {
					next = actor;
				}
			}
			if (next == null) {
				return;
			}
			drawn[next.index] = true;
			// Positions are the top left of a 16-pixel tile; +8 and +16 give its bottom centre.
			next.draw(g, next.getX() + 8 - left, next.getY() + 16 - top);
		}
	}

	/** Animates the people on the map. */
	public final void tick() {
		// Party heroes 0 to 7 are not animated here.
		for (int i = 8; i < 38; i++) {
			if (present[i] && game.heroes[i].visible) {
				game.heroes[i].animator.advance();
			}
		}
	}

	private boolean solid(int x, int y) {
		return (tileAttrs[tiles[(y >> 4) * cols + (x >> 4)]] & 1) != 0;
	}

	/**
	 * Whether actor may stand at (x, y): within the map and, unless it flies, on no solid tile and
	 * on no other actor shown on the map.
	 */
	final boolean canMove(Hero actor, int x, int y) {
		// Subtraction binds before the shift, and the shift before the comparison, so x may reach
		// the top left of the last column.
		if (x < 0 || y < 0 || x > cols - 1 << 4 || y > rows - 1 << 4) {
			return false;
		}
		if (actor.kind == 0) {
			return true;
		}
		// Tests the four corners of the 16 x 16 box.
		if (solid(x, y) || solid(x + 15, y) || solid(x, y + 15) || solid(x + 15, y + 15)) {
			return false;
		}
		for (int i = 0; i < 38; i++) {
			Hero other = game.heroes[i];
			if (other != actor && present[i] && other.visible
					&& Math.abs(other.getX() - x) < 16 && Math.abs(other.getY() - y) < 16) {
				return false;
			}
		}
		return true;
	}

	/** An exit under the centre of the hero takes it to its map. */
	final void exit(Hero hero) {
		// The tile under the hero's centre.
		int col = hero.getX() + 8 >> 4;
		int row = hero.getY() + 8 >> 4;
		for (int i = 0; i < exits.length; i += 5) {
			if (exits[i] == col && exits[i + 1] == row) {
				game.loadMap(exits[i + 2], exits[i + 3], exits[i + 4]);
				hero.setX(exits[i + 3] << 4);
				hero.setY(exits[i + 4] << 4);
				return;
			}
		}
	}

	/**
	 * The action key before a person, or on or before an event spot, starts the script of that
	 * event while the event is on. sprite is the walking hero's figure.
	 */
	public final void triggerEvent(MenuItem sprite) {
		// Key code 53 is Canvas.KEY_NUM5.
		if (GameMain.keyCode != 53 && GameMain.keyCode != -5) {
			return;
		}
		Hero hero = game.heroes[game.selectedHero];
		// The pixel position one tile ahead of the hero.
		int x = hero.getX() + Hero.DX[hero.getDir()] * 16;
		int y = hero.getY() + Hero.DY[hero.getDir()] * 16;
		int target = -1;
		for (int i = 0; i < 38; i++) {
			Hero actor = game.heroes[i];
			if (actor != hero && present[i] && actor.visible
					&& Math.abs(actor.getX() - x) < 16 && Math.abs(actor.getY() - y) < 16) {
				// When several actors match, the highest index wins.
				target = i;
			}
		}
		// Spots count only when no actor is ahead. The spot may be ahead of the hero or under it.
		for (int s = 0; target < 0 && s < spots.length; s += 2) {
			if (spots[s] == x + 8 >> 4 && spots[s + 1] == y + 8 >> 4
					|| spots[s] == hero.getX() + 8 >> 4 && spots[s + 1] == hero.getY() + 8 >> 4) {
				target = 38 + (s >> 1);
			}
		}
		BattleScene events = game.gameState;
		// A map's events are a run starting at mapOffsets. Each holds two bytes, the target and
		// then the script number.
		for (int e = events.mapOffsets[currentMap]; target >= 0
				&& e < events.mapOffsets[currentMap] + events.mapEventCounts[currentMap]; e++) {
			// Only an event whose flag is 1 fires, and the first match wins.
			if (events.eventFlags[e] == 1 && events.eventData[e << 1] == target) {
				game.controller.jump(events.eventData[(e << 1) + 1]);
				return;
			}
		}
	}
}
