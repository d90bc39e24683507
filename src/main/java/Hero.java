import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An actor: a party hero (0-7) or a person or monster on the maps (8-37). The static tables hold
 * the kinds, heroes 0-7 first and then monsters and summons, and the skills.
 */
public final class Hero {
	/** Steps of the directions 0 up, 1 right, 2 down, 3 left. */
	static final int[] DX = { 0, 1, 0, -1 }, DY = { -1, 0, 1, 0 };

	// Kind tables, one entry a kind.
	public static byte[] baseLevels;
	public static byte[] questStartIds;
	public static byte[] itemIds;
	public static byte[] spriteIds;
	public static byte[] hitModes;
	public static byte[] targetKinds;
	public static byte[] attackEffects;
	public static byte[] baseCrit;
	/** Base and growth per level of hp, mp, attack, defence, constitution, experience, silver. */
	private static short[][] bases, growths;

	// Skill tables, one entry a skill.
	public static short[] skillMp;
	public static byte[] effectKinds;
	public static byte[] effectStyles;
	public static byte[] atkRatio;
	public static byte[] defRatio;
	public static byte[] skillAnim;
	public static byte[] effectSlotOf;

	// Party hero tables, one entry a hero.
	public static short[] typeMaskTable;
	public static byte[] levelTable;
	private static byte[][] firstSkills;

	public int index;
	/** Shown on the map. */
	public boolean visible;
	public byte[] skills = new byte[30];
	public int skillCount;
	public int hp, mp, level, exp, expPoints;
	/** The four equipment slots: item, type, level and quality; -1 when empty. */
	public short[] slotIds = new short[4], slotTypes = new short[4],
			slotValues = new short[4], slotMarks = new short[4];
	/** 0 flying on the cloud, 1 walking, 2 standing still. */
	public int kind = 2;
	/** 1 once the actor stands on its map; saved. */
	public int status;
	public int spriteId;
	public MenuItem animator;
	private int x, y, dir;
	private byte action;
	private final GameScreen game;

	public Hero(GameScreen game) {
		this.game = game;
	}

	private static byte[] readBytes(DataInputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/** Stream 4: the kind count, the byte tables, then base and growth of each figure. */
	public static void loadHeroKinds(DataInputStream in) throws IOException {
		int n = in.readByte();
		baseLevels = readBytes(in, n);
		questStartIds = readBytes(in, n);
		itemIds = readBytes(in, n);
		spriteIds = readBytes(in, n);
		hitModes = readBytes(in, n);
		targetKinds = readBytes(in, n);
		attackEffects = readBytes(in, n);
		baseCrit = readBytes(in, n);
		// Each figure is stored kind by kind, with the base followed by the growth.
		bases = new short[7][n];
		growths = new short[7][n];
		for (int s = 0; s < 7; s++) {
			for (int k = 0; k < n; k++) {
				bases[s][k] = in.readShort();
				growths[s][k] = in.readShort();
			}
		}
	}

	/** Stream 7: the skill tables, then each party hero's level, equipment types and skills. */
	public static void loadHeroStats(DataInputStream in) throws IOException {
		int n = in.readByte();
		skillMp = new short[n];
		for (int i = 0; i < n; i++) {
			skillMp[i] = in.readShort();
		}
		effectKinds = readBytes(in, n);
		effectStyles = readBytes(in, n);
		atkRatio = readBytes(in, n);
		defRatio = readBytes(in, n);
		skillAnim = readBytes(in, n);
		effectSlotOf = readBytes(in, n);
		levelTable = readBytes(in, 8);
		typeMaskTable = new short[8];
		firstSkills = new byte[8][];
		for (int i = 0; i < 8; i++) {
			typeMaskTable[i] = in.readShort();
			// For each hero, its type mask comes first, then a count byte and that many skills.
			firstSkills[i] = readBytes(in, in.readByte());
		}
	}

	private static int figure(int s, int kind, int level) {
		// The base applies at level 1, and each level above adds the growth. Level 0 also gives
		// the base. For base 50, growth 12 and level 5 the result is 98.
		return bases[s][kind] + growths[s][kind] * Math.max(level - 1, 0);
	}

	public static int calcHp(int kind, int level) {
		return figure(0, kind, level);
	}

	public static int calcMp(int kind, int level) {
		return figure(1, kind, level);
	}

	public static int calcAttack(int kind, int level) {
		return figure(2, kind, level);
	}

	public static int calcDefense(int kind, int level) {
		return figure(3, kind, level);
	}

	public static int calcRes(int kind, int level) {
		return figure(4, kind, level);
	}

	/** Experience that an enemy of this kind and level gives. */
	public static int calcExp(int kind, int level) {
		return figure(5, kind, level);
	}

	/** Silver that an enemy of this kind and level gives. */
	public static int calcGold(int kind, int level) {
		return figure(6, kind, level);
	}

	/** Sets up party hero i at its starting level with its first skills. */
	public final void initHero(int i, boolean flying) throws IOException {
		level = levelTable[i];
		loadSprite(i, true);
		if (flying) {
			kind = 0;
		}
		for (int j = 0; j < firstSkills[i].length; j++) {
			// Skills go in after those already held, in 30 slots.
			skills[skillCount++] = firstSkills[i][j];
		}
	}

	/** Takes the figure of the 'b' strip id; a party hero walks, anyone else stands. */
	public final void loadSprite(int id, boolean party) throws IOException {
		spriteId = id;
		// Every call builds a new animator from a newly decoded strip.
		animator = new MenuItem(game.imageSet.getSprite(id), id, game);
		// This overwrites kind, so initHero sets flying only after loading the sprite.
		kind = party ? 1 : 2;
	}

	public final int maxHp() {
		// index also serves as the kind in the kind tables.
		return calcHp(index, level);
	}

	public final int maxMp() {
		return calcMp(index, level);
	}

	public final int attack() {
		int value = calcAttack(index, level);
		for (int i = 0; i < 4; i++) {
			value += BattleScene.getBaseAtk(slotIds[i], slotValues[i], slotMarks[i]);
		}
		return value;
	}

	public final int defense() {
		int value = calcDefense(index, level);
		for (int i = 0; i < 4; i++) {
			value += BattleScene.getBaseDef(slotIds[i], slotValues[i], slotMarks[i]);
		}
		return value;
	}

	public final int resistance() {
		int value = calcRes(index, level);
		for (int i = 0; i < 4; i++) {
			value += BattleScene.getBaseRes(slotIds[i], slotValues[i], slotMarks[i]);
		}
		return value;
	}

	public final int critRate() {
		int value = baseCrit[index];
		for (int i = 0; i < 4; i++) {
			value += BattleScene.getBaseCrit(slotIds[i], slotMarks[i]);
		}
		return value;
	}

	/** One level up, to 49 at the most. */
	public final void levelUp() {
		// At 49 a level-up changes nothing.
		if (level < 49) {
			level++;
		}
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public final int getDir() {
		return dir;
	}

	public final void setDir(int dir) {
		this.dir = dir;
	}

	/**
	 * Faces dir and moves speed pixels that way. Walking freely on the map (state 0) it is stopped
	 * by the map, and an exit under it takes it to another map.
	 */
	public final void move(int dir, int speed) {
		this.dir = dir;
		animator.advance();
		int nx = x + DX[dir] * speed;
		int ny = y + DY[dir] * speed;
		// Outside free walking, as in a scripted walk, the move ignores walls, actors and exits.
		if (game.state != 0) {
			x = nx;
			y = ny;
		} else if (game.map.canMove(this, nx, ny)) {
			x = nx;
			y = ny;
			// Exits are checked only after a move that succeeded.
			game.map.exit(this);
		}
	}

	/** Restarts the animation: 0 stand, 1 attack, a skill's animation, 3 down. */
	public final void setAnim(byte action) {
		this.action = action;
		// The new action starts at its first frame.
		animator.frame = 0;
	}

	/** Draws the current frame with its bottom centre at (x, y); a hero who is down lies. */
	public final void draw(Graphics g, int x, int y) {
		animator.draw(g, x, y, true, true, action == 3 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE);
	}

	/** Takes off on the cloud. */
	public final void takeOff() {
		kind = 0;
		game.fastMode = true;
	}

	/** Lands, where the ground under the cloud can be walked on. */
	public final void land() {
		// kind is set to walking before the test, because canMove lets a flying actor stand
		// anywhere.
		kind = 1;
		if (game.map.canMove(this, x, y)) {
			game.fastMode = false;
		} else {
			// Where it cannot land, it stays on the cloud and fast mode stays on.
			kind = 0;
		}
	}

	/** After a load: the walking hero is shown, on foot and standing. */
	public final void refresh() {
		visible = true;
		kind = 1;
		setAnim((byte) 0);
	}
}
