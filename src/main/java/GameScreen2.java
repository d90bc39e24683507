/*
 * Runs the scenes shown before and around play: loading, the intro animation, the six-entry title
 * menu, the paged help text, the pause and sound prompts and the sound level panel. Loading runs
 * either all at once (loadResources, then initUnits) or spread over frames in scene 9, filling the
 * GameScreen, BattleScene and MapView tables from a resource bank's parts in a fixed order. A
 * scene change happens in two steps: any code writes nextState, and applyPendingState later moves
 * it into state, keeps the old scene in prevState and resets the tick and time counters. render
 * runs once per frame, reads GameMain.keyCode, draws the current scene and queues the next, and
 * scene 16 hands each frame to the GameScreen. applyReward and selectOption carry out a numbered
 * option and then call GameMain.closePurchase.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Title workflow and splash/loading/help/pause/sound screens.
 */
public final class GameScreen2 {
	/** Current, pending and previous menu scene ids. */
	static int state, nextState = -1, prevState = -1, tick;
	/**
	 * Frame counter for drawIntro, which uses its value before the increment as the intro frame
	 * number. applyPendingState sets it to 0, and scene 2 lifts it to at least 110 so that the
	 * menu background shows only the looping part of the intro.
	 */
	static int time;
	/**
	 * Position in the title menu. applyPendingState sets it to 1 on entering scene 2, and render
	 * takes it modulo 6 to choose the highlighted label and the action on confirm.
	 */
	private int idx;
	/**
	 * Built by loadResources or by step 1 of the staged load, and used by every later scene, so no
	 * scene that touches it may run before loading.
	 */
	private GameScreen game;
	/**
	 * Number of MenuItem objects built from the icon bank. Both load paths set it to 34.
	 */
	private int menuCount;
	/**
	 * Help text, one string per line. The help scene shows 16 lines per page.
	 */
	private StringTable text;
	/**
	 * Labels for the title menu: render draws the entries at indexes 0..5 of this table, three
	 * rows at a time.
	 */
	public StringTable labels;
	/**
	 * page is the help page on screen (0-based). pageCount is the number of 16-line pages, rounded
	 * up. textCount is the number of lines in text.
	 */
	private int page, pageCount, textCount;
	/**
	 * Measured once when the class initialises, from the font width of a one-character string.
	 * With a 12-pixel glyph, glyphWidth is 12 and panelW is 12 * 6 + 12 + 26 + 10 = 120.
	 */
	private static int glyphWidth, panelW = (glyphWidth = GameMain.font
			.stringWidth("\u83dc")) * 6 + glyphWidth + 26 + 10;
	/**
	 * Progress of the staged load in scene 9, from 0 to 7. Each frame runs at most one step, and
	 * the loading bar width is scaled from this value.
	 */
	private int loadStep;
	/**
	 * Resource bank used only by the staged load. Step 1 creates it, steps 1 to 3 read its parts,
	 * and step 3 sets it back to null once its parts are consumed.
	 */
	private ImageBank loader;
	/**
	 * Kept private because only this class plays them: the theme for scenes 0 and 16, and the
	 * game-over sound in selectOption.
	 */
	private static Command themeMusic, gameOverSound;
	/**
	 * Created by initUnits and left package-visible as statics so that other classes can pass them
	 * to GameMain without holding this object.
	 */
	static Command battleSound, victorySound, hitSound, hurtSound, confirmSound, cmd102;
	/**
	 * imageBank supplies every intro, menu and sound-panel image here and is also handed to the
	 * GameScreen. effectBank is loaded with it.
	 */
	public ImageBank imageBank, effectBank;
	/**
	 * Receives the resource bank when loading, and while OverlayManager.animStep is positive it
	 * paints the whole frame in place of the current scene.
	 */
	public OverlayManager overlay;

	/**
	 * Sets loadStep to 0 so a later scene 9 starts its load from the beginning. A state of -1
	 * matches no case in render or applyPendingState, so until a scene is queued only the overlay
	 * can draw.
	 */
	public GameScreen2(GameMain main) {
		loadStep = 0;
		state = -1;
	}

	/** Load the first title-screen banks and game-state tables. */
	public final void loadResources() throws IOException {
		// The validator and record loading run before any object is built, and the staged load in
		// scene 9 keeps the same order in its step 1.
		new Validator().validate("APP_ID_PLACEHOLDER");
		GameMain.loadRecords();
		// The overlay and the GameScreen both receive this object. The GameScreen is built before
		// any of its tables are assigned, so the assignments below fill an object that already
		// exists.
		overlay = new OverlayManager(this);
		game = new GameScreen(this);
		// Every nextStream call below takes the next part of this bank, so the order of the calls
		// has to match the order of the parts. Moving, adding or removing a call shifts every
		// later table onto the wrong data. The staged load in scene 9 repeats the same order and
		// must be changed with it.
		ImageBank loader = new ImageBank('r', 0, 0);
		overlay.add(loader);
		// The controller and the BattleScene have to exist before the item, event and quest parts
		// are read, because those parts are stored straight into them.
		game.controller = new EventTable(game);
		game.gameState = new BattleScene(game);
		game.gameState.itemNameTable = new StringTable(loader.nextStream());
		game.gameState.loadItems(loader.nextStream());
		game.gameState.potionNameTable = new StringTable(loader.nextStream());
		game.monsterNameTable = new StringTable(loader.nextStream());
		// Hero kinds are read here and hero stats three parts later, with the hero name and skill
		// tables in between. Both are static loads on Hero.
		Hero.loadHeroKinds(loader.nextStream());
		game.heroNameTable = new StringTable(loader.nextStream());
		game.skillTable = new StringTable(loader.nextStream());
		Hero.loadHeroStats(loader.nextStream());
		game.gameState.loadMapEvents(loader.nextStream());
		BattleScene battle = game.gameState;
		// Quest records are read inside a try block, so a short or malformed part stops the loop
		// without aborting the rest of the load. Any arrays filled so far stay partly zero.
		DataInputStream part = loader.nextStream();
		try {
			// A negative count makes the array allocation below throw, and the catch absorbs it
			// before any array is replaced. Reading continues with the next part.
			battle.questCount = part.readShort();
			// Each quest owns four consecutive goal slots, so the slot arrays hold questCount * 4
			// entries. For example, 3 quests give 12 entries.
			int size = battle.questCount << 2;
			battle.questKinds = new byte[size];
			battle.questTargets = new byte[size];
			battle.questNeeds = new byte[size];
			battle.questProgress = new byte[size];
			// questStates and questStatus are allocated here but not filled from the stream. Only
			// kinds, targets, needs and the rewards come from the data.
			battle.questStates = new byte[size];
			battle.questStatus = new int[battle.questCount];
			battle.rewardKinds = new byte[battle.questCount];
			battle.rewardValues = new short[battle.questCount];
			for (int i = 0; i < battle.questCount; i++) {
				for (int i1 = 0; i1 < 4; i1++) {
					// Slot i1 of quest i is at i*4 + i1. For example, quest 2, slot 1 is at
					// index 9.
					int index = (i << 2) + i1;
					battle.questKinds[index] = part.readByte();
					battle.questTargets[index] = part.readByte();
					battle.questNeeds[index] = part.readByte();
					// Progress is not stored in the stream and always starts at 0.
					battle.questProgress[index] = 0;
				}
				// After the four slot records, each quest has one reward kind byte and one short
				// reward value, in that order.
				battle.rewardKinds[i] = part.readByte();
				battle.rewardValues[i] = part.readShort();
			}
			// Runs only when every quest record was read. If the part ends early, the exception
			// skips this call and the remaining parts are still read.
			battle.resetQuests();
		} catch (Exception ignored) {
		}
		// After the quest part come the quest text tables, the map tiles and layout, the
		// controller's events, and the name, text and scene data, in that order.
		game.questTable = new StringTable(loader.nextStream());
		game.questTitleTable = new StringTable(loader.nextStream());
		MapView.loadTiles(loader.nextStream());
		MapView.loadLayout(loader.nextStream());
		game.controller.loadEvents(loader.nextStream());
		game.nameTable = new StringTable(loader.nextStream());
		game.textTable = new StringTable(loader.nextStream());
		game.readSceneData(loader.nextStream());
		// The help text and the title labels come after the scene data. Their page count is worked
		// out straight away so that the help scene never has to count again.
		text = new StringTable(loader.nextStream());
		textCount = text.count;
		// Rounds up to whole pages of 16 lines. For example, 35 lines give 35 / 16 = 2, and the
		// remainder of 3 adds a third page. An empty table gives 0 pages.
		pageCount = text.count / 16;
		if (textCount % 16 != 0) {
			pageCount++;
		}
		labels = new StringTable(loader.nextStream());
		game.titleTable = new StringTable(loader.nextStream());
		game.narrationTable = new StringTable(loader.nextStream());
		// Called only after the last nextStream, once every part the code needs has been taken
		// from the bank.
		loader.load();
		// The intro, menu and sound-panel images come from imageBank. Both banks are loaded here
		// so that the first call to render can draw them.
		imageBank = new ImageBank('p', 100, 32);
		imageBank.load();
		effectBank = new ImageBank('h', 15, 2);
		effectBank.load();
		// The GameScreen holds the same bank object, so images drawn through game.imageBank in the
		// menu scene come from this bank too.
		game.imageBank = imageBank;
	}

	/**
	 * Needs the GameScreen built by loadResources, because it assigns the GameScreen's image banks
	 * and menus. It also creates the sound commands, which the staged load in scene 9 does not
	 * create.
	 */
	public final void initUnits() throws IOException {
		// Each Command wraps a numeric id. Commands stored in the static fields are the ones
		// GameMain.playMusic and playSound receive elsewhere in this class.
		themeMusic = new Command(0);
		battleSound = new Command(1);
		victorySound = new Command(2);
		gameOverSound = new Command(3);
		hitSound = new Command(4);
		hurtSound = new Command(7);
		confirmSound = new Command(101);
		cmd102 = new Command(102);
		(MapView.tileBank = new ImageBank('m', 64, 10)).load();
		game.imageSet = new ImageBank('b', 334, 32);
		game.imageSet.load();
		game.archive = new ImageBank('d', 0, 0);
		game.archive.load();
		game.effectSet = new ImageBank('u', 132, 32);
		game.effectSet.load();
		game.iconSet = new ImageBank('s', 0, 0);
		menuCount = 34;
		game.menus = new MenuItem[menuCount];
		// Menu item i takes icon sprite i + 59 and that same number as its id. For example, item 0
		// uses 59 and item 33 uses 92.
		for (int i = 0; i < menuCount; i++) {
			game.menus[i] = new MenuItem(game.iconSet.getSprite(i + 59), i + 59,
					game);
		}
		// Here the icon bank is loaded after the menu items have taken their sprites. Step 5 of
		// the staged load calls load before building the items.
		game.iconSet.load();
	}

	/** Applies a queued state change. */
	public final void applyPendingState() {
		// A negative nextState means nothing is queued, so a frame with no request leaves every
		// counter alone.
		if (nextState < 0) {
			return;
		}

		// The old scene is saved before the switch so that help, pause and the sound panel can
		// return to it through prevState. Each transition overwrites it, so only one level of
		// return exists.
		prevState = state;
		state = nextState;
		nextState = -1;
		tick = 0;
		time = 0;
		// Clearing the keys keeps the key that caused the change from also acting in the new scene
		// on its first frame.
		GameMain.clearKeys();
		// One-time setup on entering a scene. Scenes without a case need no setup. Scenes 0 and 16
		// both start the theme music.
		switch (state) {
		case 0:
			GameMain.playMusic(themeMusic);
			return;
		case 2:
			// The menu opens with entry 1 in the middle row. In render, confirming entry 1 starts
			// scene 16.
			idx = 1;
			return;
		case 3:
			return;
		case 4:
			page = 0;
			return;
		case 5:
			return;
		case 16:
			GameMain.playMusic(themeMusic);
			break;
		case 22:
			// The save-slot scene starts with its cursor on the first slot.
			game.cursor = 0;
			return;
		}
	}

	public static void drawOutlinedText(Graphics g, String value, int x, int y,
			int fill, int outline, int anchor) {
		// Draws the string four times in the outline color, shifted one pixel right, left, down
		// and up, then once in the fill color on top, which leaves a one-pixel border around the
		// glyphs.
		g.setColor(outline);
		g.drawString(value, x + 1, y, anchor);
		g.drawString(value, x - 1, y, anchor);
		g.drawString(value, x, y + 1, anchor);
		g.drawString(value, x, y - 1, anchor);
		g.setColor(fill);
		g.drawString(value, x, y, anchor);
	}

	/**
	 * Queues a change without making it. The current frame finishes in the old scene, and
	 * applyPendingState makes the switch later.
	 */
	public static void setNextState(int value) {
		nextState = value;
	}

	/**
	 * Draws at (19, 301) with anchor 20, TOP | LEFT in MIDP Graphics terms, which puts the text at
	 * the bottom-left of the 240-by-320 layout used here.
	 */
	public static void drawLeftLabel(String value, int color) {
		GameMain.screen.setColor(color);
		// A color of -1 selects the outlined style with fixed fill and outline colors. Any other
		// value is drawn plainly in that color.
		if (color == -1) {
			drawOutlinedText(GameMain.screen, value, 19, 301, 16776192,
					9062144, 20);
			return;
		}
		GameMain.screen.drawString(value, 19, 301, 20);
	}

	/**
	 * Mirrors drawLeftLabel, but at x 221 with anchor 24, TOP | RIGHT, so the text ends at the
	 * right edge.
	 */
	public static void drawRightLabel(String value, int color) {
		GameMain.screen.setColor(color);
		if (color == -1) {
			drawOutlinedText(GameMain.screen, value, 221, 301, 16776192,
					9062144, 24);
			return;
		}
		GameMain.screen.drawString(value, 221, 301, 24);
	}

	/** Renders and advances the current title-flow scene. */
	public final void render(Graphics g) {
		// While the overlay animates it owns the whole frame: no scene is drawn and no keys are
		// handled here.
		if (OverlayManager.animStep > 0) {
			overlay.paint(g);
			return;
		}
		// Each case draws its scene and reads GameMain.keyCode for this frame. Scene changes are
		// only queued through nextState.
		switch (state) {
		case 0: {
			drawIntro(g);
			return;
		}
		case 2: {
			// Forces the intro counter into its looping phase so that the menu sits over the
			// repeating background and not over the opening animation.
			if (time < 110) {
				time = 110;
			}
			GameMain.fillScreen(0);
			drawIntro(g);
			// drawIntro also increments tick at its end, so tick goes up by 2 per frame in this
			// scene. The spread below therefore reaches its full 42 on the fourth frame: 10, 20,
			// 30, then 42.
			tick++;
			int selected = -1;
			// 53, 56 and 50 are the MIDP Canvas codes for the number keys 5, 8 and 2. Each number
			// key shares its case with a negative key code.
			switch (GameMain.keyCode) {
			case -6:
			case -5:
			case 53:
				selected = idx;
				break;
			case -2:
			case 56:
				// Both moves call GameMain with a count of 6 and true as the last argument. The
				// modulo arithmetic below takes whatever idx becomes and turns it into label
				// indexes.
				idx = GameMain.stepUp(idx, 6, true);
				break;
			case -1:
			case 50:
				idx = GameMain.stepDown(idx, 6, true);
				break;
			}
			// Confirming entry 0 opens the save slots, 1 starts play in scene 16, 2 opens the
			// sound panel, 3 opens help and 5 exits. Entry 4 is handled by the next switch.
			switch (selected) {
			case 0:
				nextState = 22;
				break;
			case 1:
				nextState = 16;
				// The GameScreen receives its own state 17 in the same frame that scene 16 is
				// queued, so it is set up when render first reaches case 16.
				game.setState(17);
				break;
			case 2:
				nextState = 8;
				break;
			case 3:
				nextState = 4;
				break;
			case 5:
				GameMain.exitGame();
				break;
			}
			switch (selected) {
			case 4: {
				// Entry 4 turns sound off and starts an overlay with mode 6, then returns at once,
				// so the menu is not drawn this frame and the overlay takes over while it
				// animates.
				Settings.soundEnabled = 0;
				overlay.mode = 6;
				OverlayManager.show(17413);
				return;
			}
			}
			// Java's remainder keeps the sign of idx - 1, so idx 0 gives -1, and adding 6 turns it
			// into 5. The top row then shows the last entry when the first is highlighted.
			int prev;
			if ((prev = (idx - 1) % 6) < 0) {
				prev += 6;
			}
			int current = idx % 6;
			int next = (idx + 1) % 6;
			// The bottom image is centred at x 120 with its top at y 302 (anchor 17, TOP |
			// HCENTER). Image 0 is also drawn flipped, anchored at its bottom centre (33) at y
			// 172.
			g.drawImage(imageBank.getImage(0), 120, 302, 17);
			// The rows spread out from the centre over the first few frames after entering the
			// menu, and tick alone drives the spread. Before tick reaches 8 the gap is 5 * tick.
			// After that it stays at 42.
			int spacing = tick < 8 ? 5 * tick : 42;
			GameMain.drawFlipped(game.imageBank.getImage(0), 120, 172, 33);
			for (int i = 0; i < 3; i++) {
				// The middle row stays at y 216. With the full gap of 42 the three rows sit at y
				// 174, 216 and 258.
				int y = 216 + (i - 1) * spacing;
				// The middle row is the selection: it gets image 75, drawn 9 pixels higher, and
				// its own text color. The other rows use image 74 and color 0.
				if (i == 1) {
					g.drawImage(imageBank.getImage(75), 120, y - 9, 17);
					g.setColor(16767143);
				} else {
					g.setColor(0);
					g.drawImage(imageBank.getImage(74), 120, y, 17);
				}
				int entry = 0;
				switch (i) {
				case 0:
					entry = prev;
					break;
				case 1:
					entry = current;
					break;
				case 2:
					entry = next;
					break;
				}
				// Labels are centred at x 120, 12 pixels below the row's y, on top of the row
				// image.
				g.drawString(labels.getText(entry), 120, y + 12, 17);
			}
			return;
		}
		case 3:
			return;
		case 4: {
			// -7 returns to the scene that opened help. The number keys 6 and 4 (54 and 52), with
			// their negative codes, turn the page forward and back.
			switch (GameMain.keyCode) {
			case -7:
				nextState = prevState;
				break;
			case -4:
			case 54:
				// With false as the last argument the page is not expected to wrap. The arrow
				// drawing below assumes page stays within 0..pageCount - 1.
				page = GameMain.stepUp(page, pageCount, false);
				break;
			case -3:
			case 52:
				page = GameMain.stepDown(page, pageCount, false);
				break;
			}
			// The panel fills the full 240-by-320 area, so help hides whatever scene lies
			// underneath.
			game.drawPanel(g, 0, 0, 240, 320);
			g.setColor(5113350);
			// A left-pointing mark at the left edge shows that an earlier page exists. A matching
			// right-pointing mark at x 233 to 237 shows that a later one exists.
			if (page > 0) {
				g.drawLine(6, 160, 6, 154);
				g.drawLine(5, 160, 2, 157);
				g.drawLine(2, 157, 5, 154);
			}
			if (page < pageCount - 1) {
				g.drawLine(233, 160, 233, 154);
				g.drawLine(234, 160, 237, 157);
				g.drawLine(237, 157, 234, 154);
			}
			int y = 7;
			int line = page << 4;
			for (int i = 0; i < 16 && line < textCount; i++, line++) {
				g.drawString(text.getText(line), 10, y, 20);
				// Lines are 18 pixels apart starting at y 7, so the sixteenth line of a page sits
				// at y 7 + 15 * 18 = 277, above the footer at 302.
				y += 18;
			}
			// The footer shows the 1-based page and the total. For example, page index 2 of 5
			// pages reads "- 3/5 -".
			g.drawString(
					new StringBuffer().append("- ").append(page + 1)
							.append("/").append(pageCount).append(" -")
							.toString(), 120, 302, 17);
			// Drawn in a plain color, not the outlined -1 style.
			drawRightLabel("\u8fd4\u56de", 5113350);
			return;
		}
		case 5:
			return;
		case 6: {
			// Pause: -7 goes to the title menu, and confirm (the two negative codes or key 5)
			// returns to the scene that was paused.
			switch (GameMain.keyCode) {
			case -7:
				nextState = 2;
				break;
			case -6:
			case -5:
			case 53:
				nextState = prevState;
				break;
			}
			// Two bars the width of the screen, one behind the title at y 142 and one behind the
			// soft-key labels at y 299.
			g.setColor(14932401);
			g.fillRect(0, 142, 240, 20);
			g.fillRect(0, 299, 240, 20);
			g.setColor(5113350);
			g.drawString("\u6682        \u505c", 120, 143, 17);
			drawLeftLabel("\u7ee7\u7eed", 5113350);
			drawRightLabel("\u9000\u51fa", 5113350);
			return;
		}
		case 7: {
			GameMain.fillScreen(0);
			// The answer sets GameMain.soundLevel to 0 or to its maximum of 80, and both answers
			// go on to the intro in scene 0.
			switch (GameMain.keyCode) {
			case -7:
				GameMain.soundLevel = 0;
				nextState = 0;
				break;
			case -6:
			case -5:
			case 53:
				GameMain.soundLevel = 80;
				nextState = 0;
				break;
			}
			// Drawn with the BattleScene's panel routine, not the GameScreen's, after the screen
			// has been cleared to black.
			game.gameState.drawPanel(g, 0, 142, 240, 38);
			g.setColor(5113350);
			g.drawString("\u8981\u6253\u5f00\u97f3\u6548\u5417?", 120, 152, 17);
			// The two answers are outlined and anchored to the bottom corners: 36 is BOTTOM | LEFT
			// at x 2 and 40 is BOTTOM | RIGHT at x 237, both at y 317.
			drawOutlinedText(g, "\u6253\u5f00", 2, 317, 16170857, 9062144, 36);
			drawOutlinedText(g, "\u5173\u95ed", 237, 317, 16170857, 9062144, 40);
			break;
		}
		case 8: {
			drawSoundPanel(g);
			return;
		}
		case 9: {
			GameMain.fillScreen(0);
			g.setColor(65280);
			g.drawString("\u8f7d\u5165\u4e2d......", 120, 244, 17);
			try {
				// The staged load does one step per frame so the loading screen can redraw between
				// steps. An exception leaves loadStep as it was, so the same step runs again on
				// the next frame.
				switch (loadStep) {
				case 0:
					// Step 0 loads nothing, so the first frame only draws the loading text and an
					// empty bar.
					loadStep++;
					break;
				case 1:
					// Step 1 repeats the start of loadResources: validation, records, the overlay,
					// the GameScreen and the resource bank, and it reads only the first part.
					new Validator().validate("APP_ID_PLACEHOLDER");
					GameMain.loadRecords();
					overlay = new OverlayManager(this);
					game = new GameScreen(this);
					loader = new ImageBank('r', 0, 0);
					overlay.add(loader);
					game.controller = new EventTable(game);
					game.gameState = new BattleScene(game);
					game.gameState.itemNameTable = new StringTable(loader.nextStream());
					loadStep++;
					break;
				case 2:
					// Step 2 reads the next six parts: items, potion and monster names, hero
					// kinds, hero names, skills and hero stats, in the order loadResources uses.
					game.gameState.loadItems(loader.nextStream());
					game.gameState.potionNameTable = new StringTable(loader.nextStream());
					game.monsterNameTable = new StringTable(loader.nextStream());
					Hero.loadHeroKinds(loader.nextStream());
					game.heroNameTable = new StringTable(loader.nextStream());
					game.skillTable = new StringTable(loader.nextStream());
					Hero.loadHeroStats(loader.nextStream());
					loadStep++;
					break;
				case 3:
					// Step 3 reads all remaining parts, so the bank can be loaded and released at
					// its end.
					game.gameState.loadMapEvents(loader.nextStream());
					// The quests and their two tables, read as loadResources reads them.
					BattleScene battle = game.gameState;
					DataInputStream part = loader.nextStream();
					try {
						battle.questCount = part.readShort();
						int size = battle.questCount << 2;
						battle.questKinds = new byte[size];
						battle.questTargets = new byte[size];
						battle.questNeeds = new byte[size];
						battle.questProgress = new byte[size];
						battle.questStates = new byte[size];
						battle.questStatus = new int[battle.questCount];
						battle.rewardKinds = new byte[battle.questCount];
						battle.rewardValues = new short[battle.questCount];
						for (int i = 0; i < battle.questCount; i++) {
							for (int i1 = 0; i1 < 4; i1++) {
								int index = (i << 2) + i1;
								battle.questKinds[index] = part.readByte();
								battle.questTargets[index] = part.readByte();
								battle.questNeeds[index] = part.readByte();
								battle.questProgress[index] = 0;
							}
							battle.rewardKinds[i] = part.readByte();
							battle.rewardValues[i] = part.readShort();
						}
						battle.resetQuests();
					} catch (Exception ignored) {
					}
					game.questTable = new StringTable(loader.nextStream());
					game.questTitleTable = new StringTable(loader.nextStream());
					MapView.loadTiles(loader.nextStream());
					MapView.loadLayout(loader.nextStream());
					game.controller.loadEvents(loader.nextStream());
					game.nameTable = new StringTable(loader.nextStream());
					game.textTable = new StringTable(loader.nextStream());
					game.readSceneData(loader.nextStream());
					text = new StringTable(loader.nextStream());
					textCount = text.count;
					pageCount = text.count / 16;
					if (textCount % 16 != 0) {
						pageCount++;
					}
					labels = new StringTable(loader.nextStream());
					game.titleTable = new StringTable(loader.nextStream());
					game.narrationTable = new StringTable(loader.nextStream());
					loader.load();
					// Dropping the bank here leaves the overlay as the only holder this class
					// knows of.
					loader = null;
					loadStep++;
					break;
				case 4:
					// Step 4 loads the image banks that loadResources and initUnits load: the
					// intro and menu bank, the effect bank, the map tiles and the GameScreen's
					// image set.
					imageBank = new ImageBank('p', 100, 32);
					imageBank.load();
					effectBank = new ImageBank('h', 15, 2);
					effectBank.load();
					game.imageBank = imageBank;
					(MapView.tileBank = new ImageBank('m', 64, 10)).load();
					game.imageSet = new ImageBank('b', 334, 32);
					game.imageSet.load();
					loadStep++;
					break;
				case 5:
					// Step 5 loads the archive, effect and icon banks and builds the 34 menu
					// items, with the icon bank already loaded when the items take their sprites.
					game.archive = new ImageBank('d', 0, 0);
					game.archive.load();
					game.effectSet = new ImageBank('u', 132, 32);
					game.effectSet.load();
					game.iconSet = new ImageBank('s', 0, 0);
					menuCount = 34;
					game.iconSet.load();
					game.menus = new MenuItem[menuCount];
					for (int i = 0; i < menuCount; i++) {
						game.menus[i] = new MenuItem(game.iconSet
								.getSprite(i + 59), i + 59, game);
					}
					loadStep++;
					break;
				case 6:
					// Step 6 loads nothing. The bar reaches 6/7 full before the switch to the next
					// scene is queued.
					loadStep++;
					break;
				// Loading is done: the sound prompt comes next, as after loadResources.
				case 7:
					// loadStep stays at 7, so if this scene is still shown on the next frame the
					// same request is simply repeated.
					nextState = 7;
					break;
				}
			} catch (Exception e) {
			}
			// The bar has a white 92-by-9 frame with a black fill inside it one pixel in, up to 90
			// pixels wide.
			g.setColor(16777215);
			g.fillRect(75, 279, 92, 9);
			g.setColor(0);
			// The fill width is 90 * loadStep / 7 in integer maths. For example, step 3 gives 270
			// / 7 = 38 pixels, and step 7 fills all 90.
			g.fillRect(76, 280, 90 * loadStep / 7, 7);
			return;
		}
		case 16: {
			// The game state advances before it is painted, so each frame shows the result of that
			// frame's update.
			game.onTick();
			game.paint(g);
			return;
		}
		case 17: {
			return;
		}
		case 18: {
			return;
		}
		case 19: {
			return;
		}
		case 21: {
			return;
		}
		case 22: {
			// The save-slot screen is drawn with false as its second argument, and frameTick
			// counts its frames for the GameScreen.
			game.paintSaveSlots(g, false);
			game.frameTick++;
			return;
		}
		}
	}

	/**
	 * This draws the intro animation by frame number. In every scene except 2, once time reaches
	 * 110, any key queues the title menu.
	 */
	private void drawIntro(Graphics g) {
		// The key check happens before time increments. Because scene 2 sets time to at least 110
		// and is excluded here, the menu never queues itself and the prompt is never drawn over
		// it.
		if (GameMain.keyCode != GameMain.NO_KEY && state != 2 && time >= 110) {
			setNextState(2);
		}
		GameMain.fillScreen(0);
		int scene;
		// scene is time before the increment, so the first call after a reset draws frame 0, which
		// is only the black fill.
		if ((scene = ++time - 1) < 0) {
			return;
		}
		GameMain.fillScreen(0);
		// Frames 1 to 10 slide images 24 and 27 across each other by 25 pixels per frame, 24 to
		// the right and 27 to the left. A white band behind them grows from 3 to 88 pixels tall
		// and shrinks back.
		if (scene == 1) {
			g.drawImage(imageBank.getImage(24), -47, 105, 20);
			g.drawImage(imageBank.getImage(27), 215, 120, 20);
		}
		if (scene == 2) {
			g.setColor(16777215);
			g.fillRect(0, 170, 240, 3);
			g.drawImage(imageBank.getImage(24), -22, 105, 20);
			g.drawImage(imageBank.getImage(27), 190, 120, 20);
		}
		if (scene == 3) {
			g.setColor(16777215);
			g.fillRect(0, 145, 240, 51);
			g.drawImage(imageBank.getImage(24), 3, 105, 20);
			g.drawImage(imageBank.getImage(27), 165, 120, 20);
		}
		if (scene == 4) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(24), 28, 105, 20);
			g.drawImage(imageBank.getImage(27), 140, 120, 20);
		}
		if (scene == 5) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(24), 53, 105, 20);
			g.drawImage(imageBank.getImage(27), 115, 120, 20);
		}
		if (scene == 6) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(24), 78, 105, 20);
			g.drawImage(imageBank.getImage(27), 90, 120, 20);
		}
		if (scene == 7) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(24), 103, 105, 20);
			g.drawImage(imageBank.getImage(27), 65, 120, 20);
		}
		if (scene == 8) {
			g.setColor(16777215);
			g.fillRect(0, 145, 240, 51);
			g.drawImage(imageBank.getImage(24), 128, 105, 20);
			g.drawImage(imageBank.getImage(27), 40, 120, 20);
		}
		if (scene == 9) {
			g.setColor(16777215);
			g.fillRect(0, 170, 240, 3);
			g.drawImage(imageBank.getImage(24), 153, 105, 20);
			g.drawImage(imageBank.getImage(27), 15, 120, 20);
		}
		if (scene == 10) {
			g.drawImage(imageBank.getImage(24), 178, 105, 20);
			g.drawImage(imageBank.getImage(27), -10, 120, 20);
		}
		// Frames 11 to 14 are black.
		if (scene == 11) {
			GameMain.fillScreen(0);
		}
		if (scene == 12) {
			GameMain.fillScreen(0);
		}
		if (scene == 13) {
			GameMain.fillScreen(0);
		}
		if (scene == 14) {
			GameMain.fillScreen(0);
		}
		// Frames 15 to 23 repeat the crossing with images 25 and 26 at other heights, behind the
		// same growing and shrinking band.
		if (scene == 15) {
			g.setColor(16777215);
			g.fillRect(0, 170, 240, 3);
			g.drawImage(imageBank.getImage(25), -22, 95, 20);
			g.drawImage(imageBank.getImage(26), 190, 147, 20);
		}
		if (scene == 16) {
			g.setColor(16777215);
			g.fillRect(0, 145, 240, 51);
			g.drawImage(imageBank.getImage(25), 3, 95, 20);
			g.drawImage(imageBank.getImage(26), 165, 147, 20);
		}
		if (scene == 17) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(25), 28, 95, 20);
			g.drawImage(imageBank.getImage(26), 140, 147, 20);
		}
		if (scene == 18) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(25), 53, 95, 20);
			g.drawImage(imageBank.getImage(26), 115, 147, 20);
		}
		if (scene == 19) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(25), 78, 95, 20);
			g.drawImage(imageBank.getImage(26), 90, 147, 20);
		}
		if (scene == 20) {
			g.setColor(16777215);
			g.fillRect(0, 119, 240, 88);
			g.drawImage(imageBank.getImage(25), 103, 95, 20);
			g.drawImage(imageBank.getImage(26), 65, 147, 20);
		}
		if (scene == 21) {
			g.setColor(16777215);
			g.fillRect(0, 145, 240, 51);
			g.drawImage(imageBank.getImage(25), 128, 95, 20);
			g.drawImage(imageBank.getImage(26), 40, 147, 20);
		}
		if (scene == 22) {
			g.setColor(16777215);
			g.fillRect(0, 170, 240, 3);
			g.drawImage(imageBank.getImage(25), 153, 95, 20);
			g.drawImage(imageBank.getImage(26), 15, 147, 20);
		}
		if (scene == 23) {
			g.drawImage(imageBank.getImage(25), 178, 95, 20);
			g.drawImage(imageBank.getImage(26), -10, 147, 20);
		}
		// Frames 24 to 28 alternate black and white fills of the whole screen.
		if (scene == 24) {
			GameMain.fillScreen(0);
		}
		if (scene == 25) {
			GameMain.fillScreen(16777215);
		}
		if (scene == 26) {
			GameMain.fillScreen(0);
		}
		if (scene == 27) {
			GameMain.fillScreen(16777215);
		}
		if (scene == 28) {
			GameMain.fillScreen(0);
		}
		// From frame 29 on, a strip of fifteen images (3 to 17) is drawn 16 pixels apart, from x 0
		// to 224 at y 93. Every two frames each image moves one slot to the right, and the one at
		// x 224 wraps round to x 0.
		if (scene == 29 || scene == 30) {
			g.drawImage(imageBank.getImage(3), 224, 93, 20);
			g.drawImage(imageBank.getImage(4), 208, 93, 20);
			g.drawImage(imageBank.getImage(5), 192, 93, 20);
			g.drawImage(imageBank.getImage(6), 176, 93, 20);
			g.drawImage(imageBank.getImage(7), 160, 93, 20);
			g.drawImage(imageBank.getImage(8), 144, 93, 20);
			g.drawImage(imageBank.getImage(9), 128, 93, 20);
			g.drawImage(imageBank.getImage(10), 112, 93, 20);
			g.drawImage(imageBank.getImage(11), 96, 93, 20);
			g.drawImage(imageBank.getImage(12), 80, 93, 20);
			g.drawImage(imageBank.getImage(13), 64, 93, 20);
			g.drawImage(imageBank.getImage(14), 48, 93, 20);
			g.drawImage(imageBank.getImage(15), 32, 93, 20);
			g.drawImage(imageBank.getImage(16), 16, 93, 20);
			g.drawImage(imageBank.getImage(17), 0, 93, 20);
			// The image at (30, 150) changes along with the strip, cycling through images 18, 19
			// and 20.
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 31 || scene == 32) {
			g.drawImage(imageBank.getImage(17), 224, 93, 20);
			g.drawImage(imageBank.getImage(3), 208, 93, 20);
			g.drawImage(imageBank.getImage(4), 192, 93, 20);
			g.drawImage(imageBank.getImage(5), 176, 93, 20);
			g.drawImage(imageBank.getImage(6), 160, 93, 20);
			g.drawImage(imageBank.getImage(7), 144, 93, 20);
			g.drawImage(imageBank.getImage(8), 128, 93, 20);
			g.drawImage(imageBank.getImage(9), 112, 93, 20);
			g.drawImage(imageBank.getImage(10), 96, 93, 20);
			g.drawImage(imageBank.getImage(11), 80, 93, 20);
			g.drawImage(imageBank.getImage(12), 64, 93, 20);
			g.drawImage(imageBank.getImage(13), 48, 93, 20);
			g.drawImage(imageBank.getImage(14), 32, 93, 20);
			g.drawImage(imageBank.getImage(15), 16, 93, 20);
			g.drawImage(imageBank.getImage(16), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 33 || scene == 34) {
			g.drawImage(imageBank.getImage(16), 224, 93, 20);
			g.drawImage(imageBank.getImage(17), 208, 93, 20);
			g.drawImage(imageBank.getImage(3), 192, 93, 20);
			g.drawImage(imageBank.getImage(4), 176, 93, 20);
			g.drawImage(imageBank.getImage(5), 160, 93, 20);
			g.drawImage(imageBank.getImage(6), 144, 93, 20);
			g.drawImage(imageBank.getImage(7), 128, 93, 20);
			g.drawImage(imageBank.getImage(8), 112, 93, 20);
			g.drawImage(imageBank.getImage(9), 96, 93, 20);
			g.drawImage(imageBank.getImage(10), 80, 93, 20);
			g.drawImage(imageBank.getImage(11), 64, 93, 20);
			g.drawImage(imageBank.getImage(12), 48, 93, 20);
			g.drawImage(imageBank.getImage(13), 32, 93, 20);
			g.drawImage(imageBank.getImage(14), 16, 93, 20);
			g.drawImage(imageBank.getImage(15), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
		}
		if (scene == 35 || scene == 36) {
			g.drawImage(imageBank.getImage(15), 224, 93, 20);
			g.drawImage(imageBank.getImage(16), 208, 93, 20);
			g.drawImage(imageBank.getImage(17), 192, 93, 20);
			g.drawImage(imageBank.getImage(3), 176, 93, 20);
			g.drawImage(imageBank.getImage(4), 160, 93, 20);
			g.drawImage(imageBank.getImage(5), 144, 93, 20);
			g.drawImage(imageBank.getImage(6), 128, 93, 20);
			g.drawImage(imageBank.getImage(7), 112, 93, 20);
			g.drawImage(imageBank.getImage(8), 96, 93, 20);
			g.drawImage(imageBank.getImage(9), 80, 93, 20);
			g.drawImage(imageBank.getImage(10), 64, 93, 20);
			g.drawImage(imageBank.getImage(11), 48, 93, 20);
			g.drawImage(imageBank.getImage(12), 32, 93, 20);
			g.drawImage(imageBank.getImage(13), 16, 93, 20);
			g.drawImage(imageBank.getImage(14), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 37 || scene == 38) {
			g.drawImage(imageBank.getImage(14), 224, 93, 20);
			g.drawImage(imageBank.getImage(15), 208, 93, 20);
			g.drawImage(imageBank.getImage(16), 192, 93, 20);
			g.drawImage(imageBank.getImage(17), 176, 93, 20);
			g.drawImage(imageBank.getImage(3), 160, 93, 20);
			g.drawImage(imageBank.getImage(4), 144, 93, 20);
			g.drawImage(imageBank.getImage(5), 128, 93, 20);
			g.drawImage(imageBank.getImage(6), 112, 93, 20);
			g.drawImage(imageBank.getImage(7), 96, 93, 20);
			g.drawImage(imageBank.getImage(8), 80, 93, 20);
			g.drawImage(imageBank.getImage(9), 64, 93, 20);
			g.drawImage(imageBank.getImage(10), 48, 93, 20);
			g.drawImage(imageBank.getImage(11), 32, 93, 20);
			g.drawImage(imageBank.getImage(12), 16, 93, 20);
			g.drawImage(imageBank.getImage(13), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
		}
		if (scene == 39 || scene == 40) {
			g.drawImage(imageBank.getImage(13), 224, 93, 20);
			g.drawImage(imageBank.getImage(14), 208, 93, 20);
			g.drawImage(imageBank.getImage(15), 192, 93, 20);
			g.drawImage(imageBank.getImage(16), 176, 93, 20);
			g.drawImage(imageBank.getImage(17), 160, 93, 20);
			g.drawImage(imageBank.getImage(3), 144, 93, 20);
			g.drawImage(imageBank.getImage(4), 128, 93, 20);
			g.drawImage(imageBank.getImage(5), 112, 93, 20);
			g.drawImage(imageBank.getImage(6), 96, 93, 20);
			g.drawImage(imageBank.getImage(7), 80, 93, 20);
			g.drawImage(imageBank.getImage(8), 64, 93, 20);
			g.drawImage(imageBank.getImage(9), 48, 93, 20);
			g.drawImage(imageBank.getImage(10), 32, 93, 20);
			g.drawImage(imageBank.getImage(11), 16, 93, 20);
			g.drawImage(imageBank.getImage(12), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 41 || scene == 42) {
			g.drawImage(imageBank.getImage(12), 224, 93, 20);
			g.drawImage(imageBank.getImage(13), 208, 93, 20);
			g.drawImage(imageBank.getImage(14), 192, 93, 20);
			g.drawImage(imageBank.getImage(15), 176, 93, 20);
			g.drawImage(imageBank.getImage(16), 160, 93, 20);
			g.drawImage(imageBank.getImage(17), 144, 93, 20);
			g.drawImage(imageBank.getImage(3), 128, 93, 20);
			g.drawImage(imageBank.getImage(4), 112, 93, 20);
			g.drawImage(imageBank.getImage(5), 96, 93, 20);
			g.drawImage(imageBank.getImage(6), 80, 93, 20);
			g.drawImage(imageBank.getImage(7), 64, 93, 20);
			g.drawImage(imageBank.getImage(8), 48, 93, 20);
			g.drawImage(imageBank.getImage(9), 32, 93, 20);
			g.drawImage(imageBank.getImage(10), 16, 93, 20);
			g.drawImage(imageBank.getImage(11), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
		}
		if (scene == 43 || scene == 44) {
			g.drawImage(imageBank.getImage(11), 224, 93, 20);
			g.drawImage(imageBank.getImage(12), 208, 93, 20);
			g.drawImage(imageBank.getImage(13), 192, 93, 20);
			g.drawImage(imageBank.getImage(14), 176, 93, 20);
			g.drawImage(imageBank.getImage(15), 160, 93, 20);
			g.drawImage(imageBank.getImage(16), 144, 93, 20);
			g.drawImage(imageBank.getImage(17), 128, 93, 20);
			g.drawImage(imageBank.getImage(3), 112, 93, 20);
			g.drawImage(imageBank.getImage(4), 96, 93, 20);
			g.drawImage(imageBank.getImage(5), 80, 93, 20);
			g.drawImage(imageBank.getImage(6), 64, 93, 20);
			g.drawImage(imageBank.getImage(7), 48, 93, 20);
			g.drawImage(imageBank.getImage(8), 32, 93, 20);
			g.drawImage(imageBank.getImage(9), 16, 93, 20);
			g.drawImage(imageBank.getImage(10), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 45 || scene == 46) {
			g.drawImage(imageBank.getImage(10), 224, 93, 20);
			g.drawImage(imageBank.getImage(11), 208, 93, 20);
			g.drawImage(imageBank.getImage(12), 192, 93, 20);
			g.drawImage(imageBank.getImage(13), 176, 93, 20);
			g.drawImage(imageBank.getImage(14), 160, 93, 20);
			g.drawImage(imageBank.getImage(15), 144, 93, 20);
			g.drawImage(imageBank.getImage(16), 128, 93, 20);
			g.drawImage(imageBank.getImage(17), 112, 93, 20);
			g.drawImage(imageBank.getImage(3), 96, 93, 20);
			g.drawImage(imageBank.getImage(4), 80, 93, 20);
			g.drawImage(imageBank.getImage(5), 64, 93, 20);
			g.drawImage(imageBank.getImage(6), 48, 93, 20);
			g.drawImage(imageBank.getImage(7), 32, 93, 20);
			g.drawImage(imageBank.getImage(8), 16, 93, 20);
			g.drawImage(imageBank.getImage(9), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
		}
		if (scene == 47 || scene == 48) {
			g.drawImage(imageBank.getImage(9), 224, 93, 20);
			g.drawImage(imageBank.getImage(10), 208, 93, 20);
			g.drawImage(imageBank.getImage(11), 192, 93, 20);
			g.drawImage(imageBank.getImage(12), 176, 93, 20);
			g.drawImage(imageBank.getImage(13), 160, 93, 20);
			g.drawImage(imageBank.getImage(14), 144, 93, 20);
			g.drawImage(imageBank.getImage(15), 128, 93, 20);
			g.drawImage(imageBank.getImage(16), 112, 93, 20);
			g.drawImage(imageBank.getImage(17), 96, 93, 20);
			g.drawImage(imageBank.getImage(3), 80, 93, 20);
			g.drawImage(imageBank.getImage(4), 64, 93, 20);
			g.drawImage(imageBank.getImage(5), 48, 93, 20);
			g.drawImage(imageBank.getImage(6), 32, 93, 20);
			g.drawImage(imageBank.getImage(7), 16, 93, 20);
			g.drawImage(imageBank.getImage(8), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 49 || scene == 50) {
			g.drawImage(imageBank.getImage(8), 224, 93, 20);
			g.drawImage(imageBank.getImage(9), 208, 93, 20);
			g.drawImage(imageBank.getImage(10), 192, 93, 20);
			g.drawImage(imageBank.getImage(11), 176, 93, 20);
			g.drawImage(imageBank.getImage(12), 160, 93, 20);
			g.drawImage(imageBank.getImage(13), 144, 93, 20);
			g.drawImage(imageBank.getImage(14), 128, 93, 20);
			g.drawImage(imageBank.getImage(15), 112, 93, 20);
			g.drawImage(imageBank.getImage(16), 96, 93, 20);
			g.drawImage(imageBank.getImage(17), 80, 93, 20);
			g.drawImage(imageBank.getImage(3), 64, 93, 20);
			g.drawImage(imageBank.getImage(4), 48, 93, 20);
			g.drawImage(imageBank.getImage(5), 32, 93, 20);
			g.drawImage(imageBank.getImage(6), 16, 93, 20);
			g.drawImage(imageBank.getImage(7), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
		}
		if (scene == 51 || scene == 52) {
			g.drawImage(imageBank.getImage(7), 224, 93, 20);
			g.drawImage(imageBank.getImage(8), 208, 93, 20);
			g.drawImage(imageBank.getImage(9), 192, 93, 20);
			g.drawImage(imageBank.getImage(10), 176, 93, 20);
			g.drawImage(imageBank.getImage(11), 160, 93, 20);
			g.drawImage(imageBank.getImage(12), 144, 93, 20);
			g.drawImage(imageBank.getImage(13), 128, 93, 20);
			g.drawImage(imageBank.getImage(14), 112, 93, 20);
			g.drawImage(imageBank.getImage(15), 96, 93, 20);
			g.drawImage(imageBank.getImage(16), 80, 93, 20);
			g.drawImage(imageBank.getImage(17), 64, 93, 20);
			g.drawImage(imageBank.getImage(3), 48, 93, 20);
			g.drawImage(imageBank.getImage(4), 32, 93, 20);
			g.drawImage(imageBank.getImage(5), 16, 93, 20);
			g.drawImage(imageBank.getImage(6), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 53 || scene == 54) {
			g.drawImage(imageBank.getImage(6), 224, 93, 20);
			g.drawImage(imageBank.getImage(7), 208, 93, 20);
			g.drawImage(imageBank.getImage(8), 192, 93, 20);
			g.drawImage(imageBank.getImage(9), 176, 93, 20);
			g.drawImage(imageBank.getImage(10), 160, 93, 20);
			g.drawImage(imageBank.getImage(11), 144, 93, 20);
			g.drawImage(imageBank.getImage(12), 128, 93, 20);
			g.drawImage(imageBank.getImage(13), 112, 93, 20);
			g.drawImage(imageBank.getImage(14), 96, 93, 20);
			g.drawImage(imageBank.getImage(15), 80, 93, 20);
			g.drawImage(imageBank.getImage(16), 64, 93, 20);
			g.drawImage(imageBank.getImage(17), 48, 93, 20);
			g.drawImage(imageBank.getImage(3), 32, 93, 20);
			g.drawImage(imageBank.getImage(4), 16, 93, 20);
			g.drawImage(imageBank.getImage(5), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
		}
		if (scene == 55 || scene == 56) {
			g.drawImage(imageBank.getImage(5), 224, 93, 20);
			g.drawImage(imageBank.getImage(6), 208, 93, 20);
			g.drawImage(imageBank.getImage(7), 192, 93, 20);
			g.drawImage(imageBank.getImage(8), 176, 93, 20);
			g.drawImage(imageBank.getImage(9), 160, 93, 20);
			g.drawImage(imageBank.getImage(10), 144, 93, 20);
			g.drawImage(imageBank.getImage(11), 128, 93, 20);
			g.drawImage(imageBank.getImage(12), 112, 93, 20);
			g.drawImage(imageBank.getImage(13), 96, 93, 20);
			g.drawImage(imageBank.getImage(14), 80, 93, 20);
			g.drawImage(imageBank.getImage(15), 64, 93, 20);
			g.drawImage(imageBank.getImage(16), 48, 93, 20);
			g.drawImage(imageBank.getImage(17), 32, 93, 20);
			g.drawImage(imageBank.getImage(3), 16, 93, 20);
			g.drawImage(imageBank.getImage(4), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 57 || scene == 58) {
			g.drawImage(imageBank.getImage(4), 224, 93, 20);
			g.drawImage(imageBank.getImage(5), 208, 93, 20);
			g.drawImage(imageBank.getImage(6), 192, 93, 20);
			g.drawImage(imageBank.getImage(7), 176, 93, 20);
			g.drawImage(imageBank.getImage(8), 160, 93, 20);
			g.drawImage(imageBank.getImage(9), 144, 93, 20);
			g.drawImage(imageBank.getImage(10), 128, 93, 20);
			g.drawImage(imageBank.getImage(11), 112, 93, 20);
			g.drawImage(imageBank.getImage(12), 96, 93, 20);
			g.drawImage(imageBank.getImage(13), 80, 93, 20);
			g.drawImage(imageBank.getImage(14), 64, 93, 20);
			g.drawImage(imageBank.getImage(15), 48, 93, 20);
			g.drawImage(imageBank.getImage(16), 32, 93, 20);
			g.drawImage(imageBank.getImage(17), 16, 93, 20);
			g.drawImage(imageBank.getImage(3), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
		}
		if (scene == 59 || scene == 60) {
			g.drawImage(imageBank.getImage(3), 224, 93, 20);
			g.drawImage(imageBank.getImage(4), 208, 93, 20);
			g.drawImage(imageBank.getImage(5), 192, 93, 20);
			g.drawImage(imageBank.getImage(6), 176, 93, 20);
			g.drawImage(imageBank.getImage(7), 160, 93, 20);
			g.drawImage(imageBank.getImage(8), 144, 93, 20);
			g.drawImage(imageBank.getImage(9), 128, 93, 20);
			g.drawImage(imageBank.getImage(10), 112, 93, 20);
			g.drawImage(imageBank.getImage(11), 96, 93, 20);
			g.drawImage(imageBank.getImage(12), 80, 93, 20);
			g.drawImage(imageBank.getImage(13), 64, 93, 20);
			g.drawImage(imageBank.getImage(14), 48, 93, 20);
			g.drawImage(imageBank.getImage(15), 32, 93, 20);
			g.drawImage(imageBank.getImage(16), 16, 93, 20);
			g.drawImage(imageBank.getImage(17), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		// The blocks for frames 61 to 110 appear in the code in a different order from the frames.
		// Each frame number matches exactly one block, so their order on the page makes no
		// difference.
		if (scene == 87 || scene == 88) {
			g.drawImage(imageBank.getImage(4), 224, 93, 20);
			g.drawImage(imageBank.getImage(5), 208, 93, 20);
			g.drawImage(imageBank.getImage(6), 192, 93, 20);
			g.drawImage(imageBank.getImage(7), 176, 93, 20);
			g.drawImage(imageBank.getImage(8), 160, 93, 20);
			g.drawImage(imageBank.getImage(9), 144, 93, 20);
			g.drawImage(imageBank.getImage(10), 128, 93, 20);
			g.drawImage(imageBank.getImage(11), 112, 93, 20);
			g.drawImage(imageBank.getImage(12), 96, 93, 20);
			g.drawImage(imageBank.getImage(13), 80, 93, 20);
			g.drawImage(imageBank.getImage(14), 64, 93, 20);
			g.drawImage(imageBank.getImage(15), 48, 93, 20);
			g.drawImage(imageBank.getImage(16), 32, 93, 20);
			g.drawImage(imageBank.getImage(17), 16, 93, 20);
			g.drawImage(imageBank.getImage(3), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
		}
		if (scene == 85 || scene == 86) {
			g.drawImage(imageBank.getImage(5), 224, 93, 20);
			g.drawImage(imageBank.getImage(6), 208, 93, 20);
			g.drawImage(imageBank.getImage(7), 192, 93, 20);
			g.drawImage(imageBank.getImage(8), 176, 93, 20);
			g.drawImage(imageBank.getImage(9), 160, 93, 20);
			g.drawImage(imageBank.getImage(10), 144, 93, 20);
			g.drawImage(imageBank.getImage(11), 128, 93, 20);
			g.drawImage(imageBank.getImage(12), 112, 93, 20);
			g.drawImage(imageBank.getImage(13), 96, 93, 20);
			g.drawImage(imageBank.getImage(14), 80, 93, 20);
			g.drawImage(imageBank.getImage(15), 64, 93, 20);
			g.drawImage(imageBank.getImage(16), 48, 93, 20);
			g.drawImage(imageBank.getImage(17), 32, 93, 20);
			g.drawImage(imageBank.getImage(3), 16, 93, 20);
			g.drawImage(imageBank.getImage(4), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
		}
		if (scene == 83 || scene == 84) {
			g.drawImage(imageBank.getImage(6), 224, 93, 20);
			g.drawImage(imageBank.getImage(7), 208, 93, 20);
			g.drawImage(imageBank.getImage(8), 192, 93, 20);
			g.drawImage(imageBank.getImage(9), 176, 93, 20);
			g.drawImage(imageBank.getImage(10), 160, 93, 20);
			g.drawImage(imageBank.getImage(11), 144, 93, 20);
			g.drawImage(imageBank.getImage(12), 128, 93, 20);
			g.drawImage(imageBank.getImage(13), 112, 93, 20);
			g.drawImage(imageBank.getImage(14), 96, 93, 20);
			g.drawImage(imageBank.getImage(15), 80, 93, 20);
			g.drawImage(imageBank.getImage(16), 64, 93, 20);
			g.drawImage(imageBank.getImage(17), 48, 93, 20);
			g.drawImage(imageBank.getImage(3), 32, 93, 20);
			g.drawImage(imageBank.getImage(4), 16, 93, 20);
			g.drawImage(imageBank.getImage(5), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 10, 20);
		}
		if (scene == 81 || scene == 82) {
			g.drawImage(imageBank.getImage(7), 224, 93, 20);
			g.drawImage(imageBank.getImage(8), 208, 93, 20);
			g.drawImage(imageBank.getImage(9), 192, 93, 20);
			g.drawImage(imageBank.getImage(10), 176, 93, 20);
			g.drawImage(imageBank.getImage(11), 160, 93, 20);
			g.drawImage(imageBank.getImage(12), 144, 93, 20);
			g.drawImage(imageBank.getImage(13), 128, 93, 20);
			g.drawImage(imageBank.getImage(14), 112, 93, 20);
			g.drawImage(imageBank.getImage(15), 96, 93, 20);
			g.drawImage(imageBank.getImage(16), 80, 93, 20);
			g.drawImage(imageBank.getImage(17), 64, 93, 20);
			g.drawImage(imageBank.getImage(3), 48, 93, 20);
			g.drawImage(imageBank.getImage(4), 32, 93, 20);
			g.drawImage(imageBank.getImage(5), 16, 93, 20);
			g.drawImage(imageBank.getImage(6), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
		}
		if (scene == 79 || scene == 80) {
			g.drawImage(imageBank.getImage(8), 224, 93, 20);
			g.drawImage(imageBank.getImage(9), 208, 93, 20);
			g.drawImage(imageBank.getImage(10), 192, 93, 20);
			g.drawImage(imageBank.getImage(11), 176, 93, 20);
			g.drawImage(imageBank.getImage(12), 160, 93, 20);
			g.drawImage(imageBank.getImage(13), 144, 93, 20);
			g.drawImage(imageBank.getImage(14), 128, 93, 20);
			g.drawImage(imageBank.getImage(15), 112, 93, 20);
			g.drawImage(imageBank.getImage(16), 96, 93, 20);
			g.drawImage(imageBank.getImage(17), 80, 93, 20);
			g.drawImage(imageBank.getImage(3), 64, 93, 20);
			g.drawImage(imageBank.getImage(4), 48, 93, 20);
			g.drawImage(imageBank.getImage(5), 32, 93, 20);
			g.drawImage(imageBank.getImage(6), 16, 93, 20);
			g.drawImage(imageBank.getImage(7), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(31), 58, 8, 20);
		}
		if (scene == 77 || scene == 78) {
			g.drawImage(imageBank.getImage(9), 224, 93, 20);
			g.drawImage(imageBank.getImage(10), 208, 93, 20);
			g.drawImage(imageBank.getImage(11), 192, 93, 20);
			g.drawImage(imageBank.getImage(12), 176, 93, 20);
			g.drawImage(imageBank.getImage(13), 160, 93, 20);
			g.drawImage(imageBank.getImage(14), 144, 93, 20);
			g.drawImage(imageBank.getImage(15), 128, 93, 20);
			g.drawImage(imageBank.getImage(16), 112, 93, 20);
			g.drawImage(imageBank.getImage(17), 96, 93, 20);
			g.drawImage(imageBank.getImage(3), 80, 93, 20);
			g.drawImage(imageBank.getImage(4), 64, 93, 20);
			g.drawImage(imageBank.getImage(5), 48, 93, 20);
			g.drawImage(imageBank.getImage(6), 32, 93, 20);
			g.drawImage(imageBank.getImage(7), 16, 93, 20);
			g.drawImage(imageBank.getImage(8), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
		}
		if (scene == 75 || scene == 76) {
			g.drawImage(imageBank.getImage(10), 224, 93, 20);
			g.drawImage(imageBank.getImage(11), 208, 93, 20);
			g.drawImage(imageBank.getImage(12), 192, 93, 20);
			g.drawImage(imageBank.getImage(13), 176, 93, 20);
			g.drawImage(imageBank.getImage(14), 160, 93, 20);
			g.drawImage(imageBank.getImage(15), 144, 93, 20);
			g.drawImage(imageBank.getImage(16), 128, 93, 20);
			g.drawImage(imageBank.getImage(17), 112, 93, 20);
			g.drawImage(imageBank.getImage(3), 96, 93, 20);
			g.drawImage(imageBank.getImage(4), 80, 93, 20);
			g.drawImage(imageBank.getImage(5), 64, 93, 20);
			g.drawImage(imageBank.getImage(6), 48, 93, 20);
			g.drawImage(imageBank.getImage(7), 32, 93, 20);
			g.drawImage(imageBank.getImage(8), 16, 93, 20);
			g.drawImage(imageBank.getImage(9), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
		}
		if (scene == 73 || scene == 74) {
			g.drawImage(imageBank.getImage(11), 224, 93, 20);
			g.drawImage(imageBank.getImage(12), 208, 93, 20);
			g.drawImage(imageBank.getImage(13), 192, 93, 20);
			g.drawImage(imageBank.getImage(14), 176, 93, 20);
			g.drawImage(imageBank.getImage(15), 160, 93, 20);
			g.drawImage(imageBank.getImage(16), 144, 93, 20);
			g.drawImage(imageBank.getImage(17), 128, 93, 20);
			g.drawImage(imageBank.getImage(3), 112, 93, 20);
			g.drawImage(imageBank.getImage(4), 96, 93, 20);
			g.drawImage(imageBank.getImage(5), 80, 93, 20);
			g.drawImage(imageBank.getImage(6), 64, 93, 20);
			g.drawImage(imageBank.getImage(7), 48, 93, 20);
			g.drawImage(imageBank.getImage(8), 32, 93, 20);
			g.drawImage(imageBank.getImage(9), 16, 93, 20);
			g.drawImage(imageBank.getImage(10), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
		}
		if (scene == 71 || scene == 72) {
			g.drawImage(imageBank.getImage(12), 224, 93, 20);
			g.drawImage(imageBank.getImage(13), 208, 93, 20);
			g.drawImage(imageBank.getImage(14), 192, 93, 20);
			g.drawImage(imageBank.getImage(15), 176, 93, 20);
			g.drawImage(imageBank.getImage(16), 160, 93, 20);
			g.drawImage(imageBank.getImage(17), 144, 93, 20);
			g.drawImage(imageBank.getImage(3), 128, 93, 20);
			g.drawImage(imageBank.getImage(4), 112, 93, 20);
			g.drawImage(imageBank.getImage(5), 96, 93, 20);
			g.drawImage(imageBank.getImage(6), 80, 93, 20);
			g.drawImage(imageBank.getImage(7), 64, 93, 20);
			g.drawImage(imageBank.getImage(8), 48, 93, 20);
			g.drawImage(imageBank.getImage(9), 32, 93, 20);
			g.drawImage(imageBank.getImage(10), 16, 93, 20);
			g.drawImage(imageBank.getImage(11), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
		}
		if (scene == 69 || scene == 70) {
			g.drawImage(imageBank.getImage(13), 224, 93, 20);
			g.drawImage(imageBank.getImage(14), 208, 93, 20);
			g.drawImage(imageBank.getImage(15), 192, 93, 20);
			g.drawImage(imageBank.getImage(16), 176, 93, 20);
			g.drawImage(imageBank.getImage(17), 160, 93, 20);
			g.drawImage(imageBank.getImage(3), 144, 93, 20);
			g.drawImage(imageBank.getImage(4), 128, 93, 20);
			g.drawImage(imageBank.getImage(5), 112, 93, 20);
			g.drawImage(imageBank.getImage(6), 96, 93, 20);
			g.drawImage(imageBank.getImage(7), 80, 93, 20);
			g.drawImage(imageBank.getImage(8), 64, 93, 20);
			g.drawImage(imageBank.getImage(9), 48, 93, 20);
			g.drawImage(imageBank.getImage(10), 32, 93, 20);
			g.drawImage(imageBank.getImage(11), 16, 93, 20);
			g.drawImage(imageBank.getImage(12), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 16, 20);
		}
		if (scene == 67 || scene == 68) {
			g.drawImage(imageBank.getImage(14), 224, 93, 20);
			g.drawImage(imageBank.getImage(15), 208, 93, 20);
			g.drawImage(imageBank.getImage(16), 192, 93, 20);
			g.drawImage(imageBank.getImage(17), 176, 93, 20);
			g.drawImage(imageBank.getImage(3), 160, 93, 20);
			g.drawImage(imageBank.getImage(4), 144, 93, 20);
			g.drawImage(imageBank.getImage(5), 128, 93, 20);
			g.drawImage(imageBank.getImage(6), 112, 93, 20);
			g.drawImage(imageBank.getImage(7), 96, 93, 20);
			g.drawImage(imageBank.getImage(8), 80, 93, 20);
			g.drawImage(imageBank.getImage(9), 64, 93, 20);
			g.drawImage(imageBank.getImage(10), 48, 93, 20);
			g.drawImage(imageBank.getImage(11), 32, 93, 20);
			g.drawImage(imageBank.getImage(12), 16, 93, 20);
			g.drawImage(imageBank.getImage(13), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 12, 20);
		}
		if (scene == 65 || scene == 66) {
			g.drawImage(imageBank.getImage(15), 224, 93, 20);
			g.drawImage(imageBank.getImage(16), 208, 93, 20);
			g.drawImage(imageBank.getImage(17), 192, 93, 20);
			g.drawImage(imageBank.getImage(3), 176, 93, 20);
			g.drawImage(imageBank.getImage(4), 160, 93, 20);
			g.drawImage(imageBank.getImage(5), 144, 93, 20);
			g.drawImage(imageBank.getImage(6), 128, 93, 20);
			g.drawImage(imageBank.getImage(7), 112, 93, 20);
			g.drawImage(imageBank.getImage(8), 96, 93, 20);
			g.drawImage(imageBank.getImage(9), 80, 93, 20);
			g.drawImage(imageBank.getImage(10), 64, 93, 20);
			g.drawImage(imageBank.getImage(11), 48, 93, 20);
			g.drawImage(imageBank.getImage(12), 32, 93, 20);
			g.drawImage(imageBank.getImage(13), 16, 93, 20);
			g.drawImage(imageBank.getImage(14), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			// From frame 65 on, extra images are layered over the strip. Image 28 comes first, and
			// image 29 follows with a y position that changes slightly from step to step.
			g.drawImage(imageBank.getImage(28), 9, 5, 20);
		}
		if (scene == 63 || scene == 64) {
			g.drawImage(imageBank.getImage(16), 224, 93, 20);
			g.drawImage(imageBank.getImage(17), 208, 93, 20);
			g.drawImage(imageBank.getImage(3), 192, 93, 20);
			g.drawImage(imageBank.getImage(4), 176, 93, 20);
			g.drawImage(imageBank.getImage(5), 160, 93, 20);
			g.drawImage(imageBank.getImage(6), 144, 93, 20);
			g.drawImage(imageBank.getImage(7), 128, 93, 20);
			g.drawImage(imageBank.getImage(8), 112, 93, 20);
			g.drawImage(imageBank.getImage(9), 96, 93, 20);
			g.drawImage(imageBank.getImage(10), 80, 93, 20);
			g.drawImage(imageBank.getImage(11), 64, 93, 20);
			g.drawImage(imageBank.getImage(12), 48, 93, 20);
			g.drawImage(imageBank.getImage(13), 32, 93, 20);
			g.drawImage(imageBank.getImage(14), 16, 93, 20);
			g.drawImage(imageBank.getImage(15), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
		}
		if (scene == 61 || scene == 62) {
			g.drawImage(imageBank.getImage(17), 224, 93, 20);
			g.drawImage(imageBank.getImage(3), 208, 93, 20);
			g.drawImage(imageBank.getImage(4), 192, 93, 20);
			g.drawImage(imageBank.getImage(5), 176, 93, 20);
			g.drawImage(imageBank.getImage(6), 160, 93, 20);
			g.drawImage(imageBank.getImage(7), 144, 93, 20);
			g.drawImage(imageBank.getImage(8), 128, 93, 20);
			g.drawImage(imageBank.getImage(9), 112, 93, 20);
			g.drawImage(imageBank.getImage(10), 96, 93, 20);
			g.drawImage(imageBank.getImage(11), 80, 93, 20);
			g.drawImage(imageBank.getImage(12), 64, 93, 20);
			g.drawImage(imageBank.getImage(13), 48, 93, 20);
			g.drawImage(imageBank.getImage(14), 32, 93, 20);
			g.drawImage(imageBank.getImage(15), 16, 93, 20);
			g.drawImage(imageBank.getImage(16), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
		}
		if (scene == 89 || scene == 90) {
			g.drawImage(imageBank.getImage(3), 224, 93, 20);
			g.drawImage(imageBank.getImage(4), 208, 93, 20);
			g.drawImage(imageBank.getImage(5), 192, 93, 20);
			g.drawImage(imageBank.getImage(6), 176, 93, 20);
			g.drawImage(imageBank.getImage(7), 160, 93, 20);
			g.drawImage(imageBank.getImage(8), 144, 93, 20);
			g.drawImage(imageBank.getImage(9), 128, 93, 20);
			g.drawImage(imageBank.getImage(10), 112, 93, 20);
			g.drawImage(imageBank.getImage(11), 96, 93, 20);
			g.drawImage(imageBank.getImage(12), 80, 93, 20);
			g.drawImage(imageBank.getImage(13), 64, 93, 20);
			g.drawImage(imageBank.getImage(14), 48, 93, 20);
			g.drawImage(imageBank.getImage(15), 32, 93, 20);
			g.drawImage(imageBank.getImage(16), 16, 93, 20);
			g.drawImage(imageBank.getImage(17), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
		}
		if (scene == 91 || scene == 92) {
			g.drawImage(imageBank.getImage(17), 224, 93, 20);
			g.drawImage(imageBank.getImage(3), 208, 93, 20);
			g.drawImage(imageBank.getImage(4), 192, 93, 20);
			g.drawImage(imageBank.getImage(5), 176, 93, 20);
			g.drawImage(imageBank.getImage(6), 160, 93, 20);
			g.drawImage(imageBank.getImage(7), 144, 93, 20);
			g.drawImage(imageBank.getImage(8), 128, 93, 20);
			g.drawImage(imageBank.getImage(9), 112, 93, 20);
			g.drawImage(imageBank.getImage(10), 96, 93, 20);
			g.drawImage(imageBank.getImage(11), 80, 93, 20);
			g.drawImage(imageBank.getImage(12), 64, 93, 20);
			g.drawImage(imageBank.getImage(13), 48, 93, 20);
			g.drawImage(imageBank.getImage(14), 32, 93, 20);
			g.drawImage(imageBank.getImage(15), 16, 93, 20);
			g.drawImage(imageBank.getImage(16), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
		}
		if (scene == 93 || scene == 94) {
			g.drawImage(imageBank.getImage(16), 224, 93, 20);
			g.drawImage(imageBank.getImage(17), 208, 93, 20);
			g.drawImage(imageBank.getImage(3), 192, 93, 20);
			g.drawImage(imageBank.getImage(4), 176, 93, 20);
			g.drawImage(imageBank.getImage(5), 160, 93, 20);
			g.drawImage(imageBank.getImage(6), 144, 93, 20);
			g.drawImage(imageBank.getImage(7), 128, 93, 20);
			g.drawImage(imageBank.getImage(8), 112, 93, 20);
			g.drawImage(imageBank.getImage(9), 96, 93, 20);
			g.drawImage(imageBank.getImage(10), 80, 93, 20);
			g.drawImage(imageBank.getImage(11), 64, 93, 20);
			g.drawImage(imageBank.getImage(12), 48, 93, 20);
			g.drawImage(imageBank.getImage(13), 32, 93, 20);
			g.drawImage(imageBank.getImage(14), 16, 93, 20);
			g.drawImage(imageBank.getImage(15), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			// Images 21, 22 and 23 join the layer from frame 93. The looping part below keeps
			// images 29, 32 and 22 fixed in the positions they reach here.
			g.drawImage(imageBank.getImage(21), 115, 0, 20);
		}
		if (scene == 95 || scene == 96) {
			g.drawImage(imageBank.getImage(15), 224, 93, 20);
			g.drawImage(imageBank.getImage(16), 208, 93, 20);
			g.drawImage(imageBank.getImage(17), 192, 93, 20);
			g.drawImage(imageBank.getImage(3), 176, 93, 20);
			g.drawImage(imageBank.getImage(4), 160, 93, 20);
			g.drawImage(imageBank.getImage(5), 144, 93, 20);
			g.drawImage(imageBank.getImage(6), 128, 93, 20);
			g.drawImage(imageBank.getImage(7), 112, 93, 20);
			g.drawImage(imageBank.getImage(8), 96, 93, 20);
			g.drawImage(imageBank.getImage(9), 80, 93, 20);
			g.drawImage(imageBank.getImage(10), 64, 93, 20);
			g.drawImage(imageBank.getImage(11), 48, 93, 20);
			g.drawImage(imageBank.getImage(12), 32, 93, 20);
			g.drawImage(imageBank.getImage(13), 16, 93, 20);
			g.drawImage(imageBank.getImage(14), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		if (scene == 97 || scene == 98) {
			g.drawImage(imageBank.getImage(14), 224, 93, 20);
			g.drawImage(imageBank.getImage(15), 208, 93, 20);
			g.drawImage(imageBank.getImage(16), 192, 93, 20);
			g.drawImage(imageBank.getImage(17), 176, 93, 20);
			g.drawImage(imageBank.getImage(3), 160, 93, 20);
			g.drawImage(imageBank.getImage(4), 144, 93, 20);
			g.drawImage(imageBank.getImage(5), 128, 93, 20);
			g.drawImage(imageBank.getImage(6), 112, 93, 20);
			g.drawImage(imageBank.getImage(7), 96, 93, 20);
			g.drawImage(imageBank.getImage(8), 80, 93, 20);
			g.drawImage(imageBank.getImage(9), 64, 93, 20);
			g.drawImage(imageBank.getImage(10), 48, 93, 20);
			g.drawImage(imageBank.getImage(11), 32, 93, 20);
			g.drawImage(imageBank.getImage(12), 16, 93, 20);
			g.drawImage(imageBank.getImage(13), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 17, 20);
		}
		if (scene == 99 || scene == 100) {
			g.drawImage(imageBank.getImage(13), 224, 93, 20);
			g.drawImage(imageBank.getImage(14), 208, 93, 20);
			g.drawImage(imageBank.getImage(15), 192, 93, 20);
			g.drawImage(imageBank.getImage(16), 176, 93, 20);
			g.drawImage(imageBank.getImage(17), 160, 93, 20);
			g.drawImage(imageBank.getImage(3), 144, 93, 20);
			g.drawImage(imageBank.getImage(4), 128, 93, 20);
			g.drawImage(imageBank.getImage(5), 112, 93, 20);
			g.drawImage(imageBank.getImage(6), 96, 93, 20);
			g.drawImage(imageBank.getImage(7), 80, 93, 20);
			g.drawImage(imageBank.getImage(8), 64, 93, 20);
			g.drawImage(imageBank.getImage(9), 48, 93, 20);
			g.drawImage(imageBank.getImage(10), 32, 93, 20);
			g.drawImage(imageBank.getImage(11), 16, 93, 20);
			g.drawImage(imageBank.getImage(12), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		if (scene == 101 || scene == 102) {
			g.drawImage(imageBank.getImage(12), 224, 93, 20);
			g.drawImage(imageBank.getImage(13), 208, 93, 20);
			g.drawImage(imageBank.getImage(14), 192, 93, 20);
			g.drawImage(imageBank.getImage(15), 176, 93, 20);
			g.drawImage(imageBank.getImage(16), 160, 93, 20);
			g.drawImage(imageBank.getImage(17), 144, 93, 20);
			g.drawImage(imageBank.getImage(3), 128, 93, 20);
			g.drawImage(imageBank.getImage(4), 112, 93, 20);
			g.drawImage(imageBank.getImage(5), 96, 93, 20);
			g.drawImage(imageBank.getImage(6), 80, 93, 20);
			g.drawImage(imageBank.getImage(7), 64, 93, 20);
			g.drawImage(imageBank.getImage(8), 48, 93, 20);
			g.drawImage(imageBank.getImage(9), 32, 93, 20);
			g.drawImage(imageBank.getImage(10), 16, 93, 20);
			g.drawImage(imageBank.getImage(11), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
			g.drawImage(imageBank.getImage(30), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		if (scene == 103 || scene == 104) {
			g.drawImage(imageBank.getImage(11), 224, 93, 20);
			g.drawImage(imageBank.getImage(12), 208, 93, 20);
			g.drawImage(imageBank.getImage(13), 192, 93, 20);
			g.drawImage(imageBank.getImage(14), 176, 93, 20);
			g.drawImage(imageBank.getImage(15), 160, 93, 20);
			g.drawImage(imageBank.getImage(16), 144, 93, 20);
			g.drawImage(imageBank.getImage(17), 128, 93, 20);
			g.drawImage(imageBank.getImage(3), 112, 93, 20);
			g.drawImage(imageBank.getImage(4), 96, 93, 20);
			g.drawImage(imageBank.getImage(5), 80, 93, 20);
			g.drawImage(imageBank.getImage(6), 64, 93, 20);
			g.drawImage(imageBank.getImage(7), 48, 93, 20);
			g.drawImage(imageBank.getImage(8), 32, 93, 20);
			g.drawImage(imageBank.getImage(9), 16, 93, 20);
			g.drawImage(imageBank.getImage(10), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(30), 9, 13, 20);
			g.drawImage(imageBank.getImage(33), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		if (scene == 105 || scene == 106) {
			g.drawImage(imageBank.getImage(10), 224, 93, 20);
			g.drawImage(imageBank.getImage(11), 208, 93, 20);
			g.drawImage(imageBank.getImage(12), 192, 93, 20);
			g.drawImage(imageBank.getImage(13), 176, 93, 20);
			g.drawImage(imageBank.getImage(14), 160, 93, 20);
			g.drawImage(imageBank.getImage(15), 144, 93, 20);
			g.drawImage(imageBank.getImage(16), 128, 93, 20);
			g.drawImage(imageBank.getImage(17), 112, 93, 20);
			g.drawImage(imageBank.getImage(3), 96, 93, 20);
			g.drawImage(imageBank.getImage(4), 80, 93, 20);
			g.drawImage(imageBank.getImage(5), 64, 93, 20);
			g.drawImage(imageBank.getImage(6), 48, 93, 20);
			g.drawImage(imageBank.getImage(7), 32, 93, 20);
			g.drawImage(imageBank.getImage(8), 16, 93, 20);
			g.drawImage(imageBank.getImage(9), 0, 93, 20);
			g.drawImage(imageBank.getImage(20), 30, 150, 20);
			g.drawImage(imageBank.getImage(30), 9, 13, 20);
			g.drawImage(imageBank.getImage(33), 83, 7, 20);
			g.drawImage(imageBank.getImage(23), 158, 13, 20);
		}
		if (scene == 107 || scene == 108) {
			g.drawImage(imageBank.getImage(9), 224, 93, 20);
			g.drawImage(imageBank.getImage(10), 208, 93, 20);
			g.drawImage(imageBank.getImage(11), 192, 93, 20);
			g.drawImage(imageBank.getImage(12), 176, 93, 20);
			g.drawImage(imageBank.getImage(13), 160, 93, 20);
			g.drawImage(imageBank.getImage(14), 144, 93, 20);
			g.drawImage(imageBank.getImage(15), 128, 93, 20);
			g.drawImage(imageBank.getImage(16), 112, 93, 20);
			g.drawImage(imageBank.getImage(17), 96, 93, 20);
			g.drawImage(imageBank.getImage(3), 80, 93, 20);
			g.drawImage(imageBank.getImage(4), 64, 93, 20);
			g.drawImage(imageBank.getImage(5), 48, 93, 20);
			g.drawImage(imageBank.getImage(6), 32, 93, 20);
			g.drawImage(imageBank.getImage(7), 16, 93, 20);
			g.drawImage(imageBank.getImage(8), 0, 93, 20);
			g.drawImage(imageBank.getImage(18), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		if (scene == 109 || scene == 110) {
			g.drawImage(imageBank.getImage(8), 224, 93, 20);
			g.drawImage(imageBank.getImage(9), 208, 93, 20);
			g.drawImage(imageBank.getImage(10), 192, 93, 20);
			g.drawImage(imageBank.getImage(11), 176, 93, 20);
			g.drawImage(imageBank.getImage(12), 160, 93, 20);
			g.drawImage(imageBank.getImage(13), 144, 93, 20);
			g.drawImage(imageBank.getImage(14), 128, 93, 20);
			g.drawImage(imageBank.getImage(15), 112, 93, 20);
			g.drawImage(imageBank.getImage(16), 96, 93, 20);
			g.drawImage(imageBank.getImage(17), 80, 93, 20);
			g.drawImage(imageBank.getImage(3), 64, 93, 20);
			g.drawImage(imageBank.getImage(4), 48, 93, 20);
			g.drawImage(imageBank.getImage(5), 32, 93, 20);
			g.drawImage(imageBank.getImage(6), 16, 93, 20);
			g.drawImage(imageBank.getImage(7), 0, 93, 20);
			g.drawImage(imageBank.getImage(19), 30, 150, 20);
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
		}
		// After frame 110 the strip loops with a period of 30 frames, two frames per position over
		// fifteen positions. For example, frame 143 gives (143 - 110) % 30 = 3 and draws the
		// second position.
		if (scene > 110) {
			int frame = (scene - 110) % 30;
			g.drawImage(imageBank.getImage(29), 9, 13, 20);
			g.drawImage(imageBank.getImage(32), 83, 7, 20);
			g.drawImage(imageBank.getImage(22), 158, 13, 20);
			switch (frame) {
			case 0:
			case 1:
				g.drawImage(imageBank.getImage(3), 224, 93, 20);
				g.drawImage(imageBank.getImage(4), 208, 93, 20);
				g.drawImage(imageBank.getImage(5), 192, 93, 20);
				g.drawImage(imageBank.getImage(6), 176, 93, 20);
				g.drawImage(imageBank.getImage(7), 160, 93, 20);
				g.drawImage(imageBank.getImage(8), 144, 93, 20);
				g.drawImage(imageBank.getImage(9), 128, 93, 20);
				g.drawImage(imageBank.getImage(10), 112, 93, 20);
				g.drawImage(imageBank.getImage(11), 96, 93, 20);
				g.drawImage(imageBank.getImage(12), 80, 93, 20);
				g.drawImage(imageBank.getImage(13), 64, 93, 20);
				g.drawImage(imageBank.getImage(14), 48, 93, 20);
				g.drawImage(imageBank.getImage(15), 32, 93, 20);
				g.drawImage(imageBank.getImage(16), 16, 93, 20);
				g.drawImage(imageBank.getImage(17), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 2:
			case 3:
				g.drawImage(imageBank.getImage(17), 224, 93, 20);
				g.drawImage(imageBank.getImage(3), 208, 93, 20);
				g.drawImage(imageBank.getImage(4), 192, 93, 20);
				g.drawImage(imageBank.getImage(5), 176, 93, 20);
				g.drawImage(imageBank.getImage(6), 160, 93, 20);
				g.drawImage(imageBank.getImage(7), 144, 93, 20);
				g.drawImage(imageBank.getImage(8), 128, 93, 20);
				g.drawImage(imageBank.getImage(9), 112, 93, 20);
				g.drawImage(imageBank.getImage(10), 96, 93, 20);
				g.drawImage(imageBank.getImage(11), 80, 93, 20);
				g.drawImage(imageBank.getImage(12), 64, 93, 20);
				g.drawImage(imageBank.getImage(13), 48, 93, 20);
				g.drawImage(imageBank.getImage(14), 32, 93, 20);
				g.drawImage(imageBank.getImage(15), 16, 93, 20);
				g.drawImage(imageBank.getImage(16), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 4:
			case 5:
				g.drawImage(imageBank.getImage(16), 224, 93, 20);
				g.drawImage(imageBank.getImage(17), 208, 93, 20);
				g.drawImage(imageBank.getImage(3), 192, 93, 20);
				g.drawImage(imageBank.getImage(4), 176, 93, 20);
				g.drawImage(imageBank.getImage(5), 160, 93, 20);
				g.drawImage(imageBank.getImage(6), 144, 93, 20);
				g.drawImage(imageBank.getImage(7), 128, 93, 20);
				g.drawImage(imageBank.getImage(8), 112, 93, 20);
				g.drawImage(imageBank.getImage(9), 96, 93, 20);
				g.drawImage(imageBank.getImage(10), 80, 93, 20);
				g.drawImage(imageBank.getImage(11), 64, 93, 20);
				g.drawImage(imageBank.getImage(12), 48, 93, 20);
				g.drawImage(imageBank.getImage(13), 32, 93, 20);
				g.drawImage(imageBank.getImage(14), 16, 93, 20);
				g.drawImage(imageBank.getImage(15), 0, 93, 20);
				g.drawImage(imageBank.getImage(19), 30, 150, 20);
				break;
			case 6:
			case 7:
				g.drawImage(imageBank.getImage(15), 224, 93, 20);
				g.drawImage(imageBank.getImage(16), 208, 93, 20);
				g.drawImage(imageBank.getImage(17), 192, 93, 20);
				g.drawImage(imageBank.getImage(3), 176, 93, 20);
				g.drawImage(imageBank.getImage(4), 160, 93, 20);
				g.drawImage(imageBank.getImage(5), 144, 93, 20);
				g.drawImage(imageBank.getImage(6), 128, 93, 20);
				g.drawImage(imageBank.getImage(7), 112, 93, 20);
				g.drawImage(imageBank.getImage(8), 96, 93, 20);
				g.drawImage(imageBank.getImage(9), 80, 93, 20);
				g.drawImage(imageBank.getImage(10), 64, 93, 20);
				g.drawImage(imageBank.getImage(11), 48, 93, 20);
				g.drawImage(imageBank.getImage(12), 32, 93, 20);
				g.drawImage(imageBank.getImage(13), 16, 93, 20);
				g.drawImage(imageBank.getImage(14), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 8:
			case 9:
				g.drawImage(imageBank.getImage(14), 224, 93, 20);
				g.drawImage(imageBank.getImage(15), 208, 93, 20);
				g.drawImage(imageBank.getImage(16), 192, 93, 20);
				g.drawImage(imageBank.getImage(17), 176, 93, 20);
				g.drawImage(imageBank.getImage(3), 160, 93, 20);
				g.drawImage(imageBank.getImage(4), 144, 93, 20);
				g.drawImage(imageBank.getImage(5), 128, 93, 20);
				g.drawImage(imageBank.getImage(6), 112, 93, 20);
				g.drawImage(imageBank.getImage(7), 96, 93, 20);
				g.drawImage(imageBank.getImage(8), 80, 93, 20);
				g.drawImage(imageBank.getImage(9), 64, 93, 20);
				g.drawImage(imageBank.getImage(10), 48, 93, 20);
				g.drawImage(imageBank.getImage(11), 32, 93, 20);
				g.drawImage(imageBank.getImage(12), 16, 93, 20);
				g.drawImage(imageBank.getImage(13), 0, 93, 20);
				g.drawImage(imageBank.getImage(20), 30, 150, 20);
				break;
			case 10:
			case 11:
				g.drawImage(imageBank.getImage(13), 224, 93, 20);
				g.drawImage(imageBank.getImage(14), 208, 93, 20);
				g.drawImage(imageBank.getImage(15), 192, 93, 20);
				g.drawImage(imageBank.getImage(16), 176, 93, 20);
				g.drawImage(imageBank.getImage(17), 160, 93, 20);
				g.drawImage(imageBank.getImage(3), 144, 93, 20);
				g.drawImage(imageBank.getImage(4), 128, 93, 20);
				g.drawImage(imageBank.getImage(5), 112, 93, 20);
				g.drawImage(imageBank.getImage(6), 96, 93, 20);
				g.drawImage(imageBank.getImage(7), 80, 93, 20);
				g.drawImage(imageBank.getImage(8), 64, 93, 20);
				g.drawImage(imageBank.getImage(9), 48, 93, 20);
				g.drawImage(imageBank.getImage(10), 32, 93, 20);
				g.drawImage(imageBank.getImage(11), 16, 93, 20);
				g.drawImage(imageBank.getImage(12), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 12:
			case 13:
				g.drawImage(imageBank.getImage(12), 224, 93, 20);
				g.drawImage(imageBank.getImage(13), 208, 93, 20);
				g.drawImage(imageBank.getImage(14), 192, 93, 20);
				g.drawImage(imageBank.getImage(15), 176, 93, 20);
				g.drawImage(imageBank.getImage(16), 160, 93, 20);
				g.drawImage(imageBank.getImage(17), 144, 93, 20);
				g.drawImage(imageBank.getImage(3), 128, 93, 20);
				g.drawImage(imageBank.getImage(4), 112, 93, 20);
				g.drawImage(imageBank.getImage(5), 96, 93, 20);
				g.drawImage(imageBank.getImage(6), 80, 93, 20);
				g.drawImage(imageBank.getImage(7), 64, 93, 20);
				g.drawImage(imageBank.getImage(8), 48, 93, 20);
				g.drawImage(imageBank.getImage(9), 32, 93, 20);
				g.drawImage(imageBank.getImage(10), 16, 93, 20);
				g.drawImage(imageBank.getImage(11), 0, 93, 20);
				g.drawImage(imageBank.getImage(19), 30, 150, 20);
				break;
			case 14:
			case 15:
				g.drawImage(imageBank.getImage(11), 224, 93, 20);
				g.drawImage(imageBank.getImage(12), 208, 93, 20);
				g.drawImage(imageBank.getImage(13), 192, 93, 20);
				g.drawImage(imageBank.getImage(14), 176, 93, 20);
				g.drawImage(imageBank.getImage(15), 160, 93, 20);
				g.drawImage(imageBank.getImage(16), 144, 93, 20);
				g.drawImage(imageBank.getImage(17), 128, 93, 20);
				g.drawImage(imageBank.getImage(3), 112, 93, 20);
				g.drawImage(imageBank.getImage(4), 96, 93, 20);
				g.drawImage(imageBank.getImage(5), 80, 93, 20);
				g.drawImage(imageBank.getImage(6), 64, 93, 20);
				g.drawImage(imageBank.getImage(7), 48, 93, 20);
				g.drawImage(imageBank.getImage(8), 32, 93, 20);
				g.drawImage(imageBank.getImage(9), 16, 93, 20);
				g.drawImage(imageBank.getImage(10), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 16:
			case 17:
				g.drawImage(imageBank.getImage(10), 224, 93, 20);
				g.drawImage(imageBank.getImage(11), 208, 93, 20);
				g.drawImage(imageBank.getImage(12), 192, 93, 20);
				g.drawImage(imageBank.getImage(13), 176, 93, 20);
				g.drawImage(imageBank.getImage(14), 160, 93, 20);
				g.drawImage(imageBank.getImage(15), 144, 93, 20);
				g.drawImage(imageBank.getImage(16), 128, 93, 20);
				g.drawImage(imageBank.getImage(17), 112, 93, 20);
				g.drawImage(imageBank.getImage(3), 96, 93, 20);
				g.drawImage(imageBank.getImage(4), 80, 93, 20);
				g.drawImage(imageBank.getImage(5), 64, 93, 20);
				g.drawImage(imageBank.getImage(6), 48, 93, 20);
				g.drawImage(imageBank.getImage(7), 32, 93, 20);
				g.drawImage(imageBank.getImage(8), 16, 93, 20);
				g.drawImage(imageBank.getImage(9), 0, 93, 20);
				g.drawImage(imageBank.getImage(20), 30, 150, 20);
				break;
			case 18:
			case 19:
				g.drawImage(imageBank.getImage(9), 224, 93, 20);
				g.drawImage(imageBank.getImage(10), 208, 93, 20);
				g.drawImage(imageBank.getImage(11), 192, 93, 20);
				g.drawImage(imageBank.getImage(12), 176, 93, 20);
				g.drawImage(imageBank.getImage(13), 160, 93, 20);
				g.drawImage(imageBank.getImage(14), 144, 93, 20);
				g.drawImage(imageBank.getImage(15), 128, 93, 20);
				g.drawImage(imageBank.getImage(16), 112, 93, 20);
				g.drawImage(imageBank.getImage(17), 96, 93, 20);
				g.drawImage(imageBank.getImage(3), 80, 93, 20);
				g.drawImage(imageBank.getImage(4), 64, 93, 20);
				g.drawImage(imageBank.getImage(5), 48, 93, 20);
				g.drawImage(imageBank.getImage(6), 32, 93, 20);
				g.drawImage(imageBank.getImage(7), 16, 93, 20);
				g.drawImage(imageBank.getImage(8), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 20:
			case 21:
				g.drawImage(imageBank.getImage(8), 224, 93, 20);
				g.drawImage(imageBank.getImage(9), 208, 93, 20);
				g.drawImage(imageBank.getImage(10), 192, 93, 20);
				g.drawImage(imageBank.getImage(11), 176, 93, 20);
				g.drawImage(imageBank.getImage(12), 160, 93, 20);
				g.drawImage(imageBank.getImage(13), 144, 93, 20);
				g.drawImage(imageBank.getImage(14), 128, 93, 20);
				g.drawImage(imageBank.getImage(15), 112, 93, 20);
				g.drawImage(imageBank.getImage(16), 96, 93, 20);
				g.drawImage(imageBank.getImage(17), 80, 93, 20);
				g.drawImage(imageBank.getImage(3), 64, 93, 20);
				g.drawImage(imageBank.getImage(4), 48, 93, 20);
				g.drawImage(imageBank.getImage(5), 32, 93, 20);
				g.drawImage(imageBank.getImage(6), 16, 93, 20);
				g.drawImage(imageBank.getImage(7), 0, 93, 20);
				g.drawImage(imageBank.getImage(19), 30, 150, 20);
				break;
			case 22:
			case 23:
				g.drawImage(imageBank.getImage(7), 224, 93, 20);
				g.drawImage(imageBank.getImage(8), 208, 93, 20);
				g.drawImage(imageBank.getImage(9), 192, 93, 20);
				g.drawImage(imageBank.getImage(10), 176, 93, 20);
				g.drawImage(imageBank.getImage(11), 160, 93, 20);
				g.drawImage(imageBank.getImage(12), 144, 93, 20);
				g.drawImage(imageBank.getImage(13), 128, 93, 20);
				g.drawImage(imageBank.getImage(14), 112, 93, 20);
				g.drawImage(imageBank.getImage(15), 96, 93, 20);
				g.drawImage(imageBank.getImage(16), 80, 93, 20);
				g.drawImage(imageBank.getImage(17), 64, 93, 20);
				g.drawImage(imageBank.getImage(3), 48, 93, 20);
				g.drawImage(imageBank.getImage(4), 32, 93, 20);
				g.drawImage(imageBank.getImage(5), 16, 93, 20);
				g.drawImage(imageBank.getImage(6), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 24:
			case 25:
				g.drawImage(imageBank.getImage(6), 224, 93, 20);
				g.drawImage(imageBank.getImage(7), 208, 93, 20);
				g.drawImage(imageBank.getImage(8), 192, 93, 20);
				g.drawImage(imageBank.getImage(9), 176, 93, 20);
				g.drawImage(imageBank.getImage(10), 160, 93, 20);
				g.drawImage(imageBank.getImage(11), 144, 93, 20);
				g.drawImage(imageBank.getImage(12), 128, 93, 20);
				g.drawImage(imageBank.getImage(13), 112, 93, 20);
				g.drawImage(imageBank.getImage(14), 96, 93, 20);
				g.drawImage(imageBank.getImage(15), 80, 93, 20);
				g.drawImage(imageBank.getImage(16), 64, 93, 20);
				g.drawImage(imageBank.getImage(17), 48, 93, 20);
				g.drawImage(imageBank.getImage(3), 32, 93, 20);
				g.drawImage(imageBank.getImage(4), 16, 93, 20);
				g.drawImage(imageBank.getImage(5), 0, 93, 20);
				g.drawImage(imageBank.getImage(20), 30, 150, 20);
				break;
			case 26:
			case 27:
				g.drawImage(imageBank.getImage(5), 224, 93, 20);
				g.drawImage(imageBank.getImage(6), 208, 93, 20);
				g.drawImage(imageBank.getImage(7), 192, 93, 20);
				g.drawImage(imageBank.getImage(8), 176, 93, 20);
				g.drawImage(imageBank.getImage(9), 160, 93, 20);
				g.drawImage(imageBank.getImage(10), 144, 93, 20);
				g.drawImage(imageBank.getImage(11), 128, 93, 20);
				g.drawImage(imageBank.getImage(12), 112, 93, 20);
				g.drawImage(imageBank.getImage(13), 96, 93, 20);
				g.drawImage(imageBank.getImage(14), 80, 93, 20);
				g.drawImage(imageBank.getImage(15), 64, 93, 20);
				g.drawImage(imageBank.getImage(16), 48, 93, 20);
				g.drawImage(imageBank.getImage(17), 32, 93, 20);
				g.drawImage(imageBank.getImage(3), 16, 93, 20);
				g.drawImage(imageBank.getImage(4), 0, 93, 20);
				g.drawImage(imageBank.getImage(18), 30, 150, 20);
				break;
			case 28:
			case 29:
				g.drawImage(imageBank.getImage(4), 224, 93, 20);
				g.drawImage(imageBank.getImage(5), 208, 93, 20);
				g.drawImage(imageBank.getImage(6), 192, 93, 20);
				g.drawImage(imageBank.getImage(7), 176, 93, 20);
				g.drawImage(imageBank.getImage(8), 160, 93, 20);
				g.drawImage(imageBank.getImage(9), 144, 93, 20);
				g.drawImage(imageBank.getImage(10), 128, 93, 20);
				g.drawImage(imageBank.getImage(11), 112, 93, 20);
				g.drawImage(imageBank.getImage(12), 96, 93, 20);
				g.drawImage(imageBank.getImage(13), 80, 93, 20);
				g.drawImage(imageBank.getImage(14), 64, 93, 20);
				g.drawImage(imageBank.getImage(15), 48, 93, 20);
				g.drawImage(imageBank.getImage(16), 32, 93, 20);
				g.drawImage(imageBank.getImage(17), 16, 93, 20);
				g.drawImage(imageBank.getImage(3), 0, 93, 20);
				g.drawImage(imageBank.getImage(19), 30, 150, 20);
				break;
			}
		}
		// The prompt shows once time has reached 110, and it blinks: (tick & 7) < 4 keeps it on
		// for four ticks and off for the next four.
		if (state != 2 && (tick & 7) < 4 && time >= 110) {
			drawOutlinedLabel(g, "\u6309\u4efb\u610f\u952e\u5f00\u59cb", 120,
					284, 17, 0, 16777215);
		}
		// Incrementing here drives the blink above. In scene 2, render adds a second increment on
		// each frame.
		tick++;
	}

	/** Draws the prompt outlined in black at its fixed position near the bottom. */
	private static void drawOutlinedLabel(Graphics g, String value, int x,
			int y, int anchor, int spare, int fill) {
		// Drawn at fixed coordinates: four copies in color 0 shifted one pixel around (120, 284),
		// then the fill color on top, centred with anchor 17.
		g.setColor(0);
		g.drawString(value, 119, 284, 17);
		g.drawString(value, 121, 284, 17);
		g.drawString(value, 120, 283, 17);
		g.drawString(value, 120, 285, 17);
		g.setColor(fill);
		g.drawString(value, 120, 284, 17);
	}

	/** Renders the sound level panel and handles its keys. */
	public final void drawSoundPanel(Graphics g) {
		// The screen is cleared only when the panel is the title-menu scene 8. When it is called
		// from elsewhere, it is drawn over whatever is already on screen.
		if (state == 8) {
			GameMain.fillScreen(0);
		}
		// The panel is 71 pixels tall starting at y 124, and the level band drawn inside it is 29
		// by 15 pixels at (105, 144).
		game.gameState.drawPanel(g, 0, 124, 240, 71);
		// The level image is clipped to one 15-pixel-high band per step: row 15 * (soundLevel /
		// 16). For example, a level of 48 shows rows 45..59, and levels 0..80 give 6 bands.
		GameMain.drawRegion(imageBank.getImage(93), 105, 144, 0,
				15 * (GameMain.soundLevel / 16), 29, 15);
		// Two images frame the level band: 91 is right-anchored (24) at x 97 and 92 is
		// left-anchored (20) at x 142.
		g.drawImage(imageBank.getImage(91), 97, 150, 24);
		g.drawImage(imageBank.getImage(92), 142, 150, 20);
		// Drawn outlined at the bottom-left corner (anchor 36).
		drawOutlinedText(g, "\u786e\u5b9a", 2, 317, 16170857, 9062144, 36);
		switch (GameMain.keyCode) {
		case -6:
		case -5:
		case 53:
			// In scene 8, confirm returns to the scene that opened the panel. When called from
			// another scene, confirm puts the GameScreen in its state 12.
			if (state == 8) {
				nextState = prevState;
				return;
			}
			game.setState(12);
			break;
		case -4:
		case 54:
			// Each press moves the level by 16, clamped to the range 0..80. For example, 80 + 16
			// is reset to 80, and the method returns early without the break.
			if ((GameMain.soundLevel += 16) > 80) {
				GameMain.soundLevel = 80;
				return;
			}
			break;
		case -3:
		case 52:
			// Lowering works the same way: 0 - 16 is clamped back to 0.
			if ((GameMain.soundLevel -= 16) < 0) {
				GameMain.soundLevel = 0;
				return;
			}
			break;
		}
	}

	/**
	 * The counter at 164804/0 and the per-index counter at 164932/index are both incremented
	 * before the reward for that index is applied. closePurchase always runs last.
	 */
	public final void applyReward(int index) {
		// setFlag takes the new value first, then the key and index it is stored under. For
		// example, a count of 4 is written back as 5.
		GameMain.setFlag(GameMain.getFlag(164804, 0) + 1, 164804, 0);
		GameMain.setFlag(GameMain.getFlag(164932, index) + 1, 164932, index);

		// Indexes without a case only update the counters and close the purchase. Cases 1, 2, 12
		// and 13 all advance the controller.
		switch (index) {
		case 1:
		case 2: {
			game.controller.advance();
			break;
		}
		case 3: {
			game.showMessage("\u5f97\u5230\u4e09\u5343\u4e24\u767d\u94f6", 1);
			// The message is shown before the silver is added. Nothing here limits the total.
			game.gameState.silver += 3000;
			break;
		}
		case 4: {
			// Only the heroes who have joined (heroJoined entry 1) are levelled.
			for (int i = 0; i < 8; i++) {
				if (game.gameState.heroJoined[i] == 1) {
					game.heroes[i].levelUp();
				}
			}
			game.showMessage("\u5168\u5458\u5347\u7ea7!", 2);
			break;
		}
		case 5: {
			game.showMessage(
					"\u51fb\u8d25\u654c\u4eba\u7ecf\u9a8c\u52a0\u500d!", 2);
			break;
		}
		case 6: {
			game.showMessage(
					"\u654c\u4eba\u6389\u843d\u7684\u91d1\u94b1\u589e\u52a0\u52304\u500d!",
					2);
			break;
		}
		case 7: {
			game.showMessage(
					"\u5b9d\u7269\u6389\u843d\u51e0\u7387\u589e\u52a0\u5230\u56db\u500d!",
					2);
			break;
		}
		case 8: {
			game.showMessage(
					"\u73b0\u5728\u63099\u80fd\u817e\u4e91\u98de\u884c\u4e86!", 2);
			break;
		}
		case 9: {
			game.setState(18);
			break;
		}
		case 10: {
			// Cases 10 and 11 save into slots 1 and 2 and then show the same message.
			game.gameState.saveGame(1);
			game.showMessage("\u5b58\u50a8\u5b8c\u6210\uff01", 2);
			break;
		}
		case 11: {
			game.gameState.saveGame(2);
			game.showMessage("\u5b58\u50a8\u5b8c\u6210\uff01", 2);
			break;
		}
		case 12: {
			game.controller.advance();
			break;
		}
		case 13: {
			game.controller.advance();
			break;
		}
		case 14: {
			BattleScene battle = game.gameState;
			// Three are added to the last entry of potionCounts. The rest of this case restores
			// the party and changes the battle mode.
			battle.potionCounts[battle.potionCounts.length - 1] += 3;
			battle.effectActive = false;
			// setupHeroes runs before the refill, so the refill sees the slot kinds and active
			// flags it sets up.
			battle.setupHeroes();
			// Each of the five battle slots that is active (heroActive 1) and has a kind of 0 or
			// more gets HP and MP set to that hero's maxima, read from game.heroes by kind.
			for (int slot = 0; slot < 5; slot++) {
				byte kind = battle.heroKinds[slot];
				if (battle.heroActive[slot] == 1 && kind >= 0) {
					battle.heroHp[slot] = battle.game.heroes[kind].maxHp();
					battle.heroMp[slot] = battle.game.heroes[kind].maxMp();
				}
			}
			// The battle mode changes only after the party has been restored.
			battle.setMode(4);
			break;
		}
		}
		// Runs after every index, including those without a case.
		GameMain.closePurchase();
	}

	/**
	 * Counts each selection under key 164868, index 0, and calls OverlayManager.show(0) before
	 * acting on index. Only indexes 1, 2, 12, 13 and 14 do anything further, and every index ends
	 * by closing the purchase.
	 */
	public final void selectOption(int index) {
		GameMain.setFlag(GameMain.getFlag(164868, 0) + 1, 164868, 0);
		OverlayManager.show(0);
		switch (index) {
		case 1:
		case 2: {
			// Indexes 1 and 2 reset the controller here, while applyReward advances it for the
			// same indexes.
			game.controller.reset();
			break;
		}
		case 12: {
			game.controller.advance();
			break;
		}
		case 13: {
			game.controller.advance();
			break;
		}
		case 14: {
			// Index 14 moves the GameScreen to its state 20, and the game-over sound starts with
			// it.
			game.setState(20);
			// The game-over sound plays as the game moves to state 20.
			GameMain.playSound(gameOverSound);
			break;
		}
		}
		// Called last whatever the index, as in applyReward.
		GameMain.closePurchase();
	}

}
