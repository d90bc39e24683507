import java.io.DataInputStream;
import java.io.IOException;

/**
 * The script controller. A script is a list of commands, each an opcode byte and its operands.
 * It runs until a command waits for the player, and advance() resumes it from there. The map
 * events start scripts by number, a new game runs script stage + 1.
 */
public final class EventTable {
	/** Commands; the operands follow each one, a byte each unless said. */
	static final int END = 0, DIALOGUE = 1, MESSAGE = 2, CHOICE = 3, DESCRIPTION = 4, POPUP = 5,
			LABEL = 6, TRANSITION = 7, WAIT = 8, WALK = 9, MAP = 10, PLACE = 11, SELECT = 12,
			JOIN = 13, SUMMON = 14, SILVER = 15, QUEST = 16, RECORD = 17, REWARD = 18, PHASE = 19,
			EVENT_OFF = 20, BATTLE = 21, SHOP = 22, SAVE = 23, PAY = 24, QUEST_LOG = 25,
			STATE = 26, SET = 27, IF = 28, GOTO = 29;
	/** Script variables, saved; flags[0] is the story stage, whose hint key 1 replays. */
	public byte[] flags = new byte[100];
	/** A script runs. */
	public boolean busy;
	/** Frames left of a wait. */
	public int timer;
	/** A choice adds its answer here, for the script to branch on. */
	public int total;
	/** A new game runs script stage + 1. */
	public int stage;
	/** The script ended; it was abandoned; it waits for the player. */
	public boolean done, skipped, paused;
	/** Where the command that waits starts, and the next command. */
	public int lastPos, nextPos;
	/** How often the script has waited for the player. */
	public int waitCount;
	private final GameScreen game;
	private byte[][] scripts;
	private byte[] script;

	public EventTable(GameScreen game) {
		this.game = game;
	}

	/** Stream 14: the script count, then each script as a short length and its commands. */
	public final void loadEvents(DataInputStream in) throws IOException {
		// Both counts are read as signed shorts.
		scripts = new byte[in.readShort()][];
		for (int i = 0; i < scripts.length; i++) {
			scripts[i] = new byte[in.readShort()];
			in.readFully(scripts[i]);
		}
	}

	/** Runs script n. */
	public final void jump(int n) {
		// busy must be set before advance(), whose loop runs only while it holds.
		script = scripts[n];
		nextPos = 0;
		busy = true;
		done = false;
		skipped = false;
		waitCount = 0;
		advance();
	}

	/**
	 * Resumes the script: runs its commands until one waits for the player or it ends. When no
	 * script runs, the game goes back to the map.
	 */
	public final void advance() {
		paused = false;
		while (busy) {
			// After a wait, lastPos still points at the command that waited.
			lastPos = nextPos;
			if (step()) {
				// A command that ends the script through finish() returns true with busy false, so
				// it does not count as a wait.
				paused = busy;
				if (paused) {
					waitCount++;
				}
				return;
			}
		}
		// Reached when a command cleared busy without waiting, as END and every unknown opcode do.
		game.setState(0);
	}

	/** Abandons the script and goes back to the map. */
	public final void reset() {
		busy = false;
		paused = false;
		skipped = true;
		game.setState(0);
	}

	/** After a load: no script runs. */
	public final void refresh() {
		busy = false;
		paused = false;
		timer = 0;
	}

	private int next() {
		// Operands are signed bytes, so a byte above 127 reads as negative.
		return script[nextPos++];
	}

	private int nextShort() {
		// High byte first; bytes 0x01 0x2C give 300. The high byte keeps its sign.
		return script[nextPos++] << 8 | script[nextPos++] & 0xff;
	}

	/** Ends the script where a command hands the player a screen of the game's own. */
	private boolean finish(int state) {
		busy = false;
		done = true;
		game.setState(state);
		return true;
	}

	/** Runs one command; true when it waits for the player or leaves the player a screen. */
	private boolean step() {
		BattleScene battle = game.gameState;
		// END shares the default case, which ends the script without handing over a screen.
		switch (next()) {
		case DIALOGUE:
			game.startDialogue(next(), 0);
			return true;
		case MESSAGE: {
			int scene = next();
			game.showTextByIndex(scene, next());
			return true;
		}
		case CHOICE: {
			// The answer is added to total later, so it starts from 0 here.
			total = 0;
			int question = next();
			int first = next();
			game.showChoice(question, first, next());
			return true;
		}
		case DESCRIPTION: {
			int scene = next();
			game.showDescription(scene, next());
			return true;
		}
		case POPUP: {
			int type = next();
			int id = next();
			int level = next();
			game.showPopup(type, id, level, next());
			return true;
		}
		case LABEL: {
			int index = next();
			game.showLabel(index, next());
			return true;
		}
		case TRANSITION:
			game.startTransition(next());
			game.setState(6);
			return true;
		case WAIT:
			timer = next();
			game.setState(5);
			return true;
		case WALK:
			// direction, steps, the first and second actor and a range of actors (-1: none)
			game.selectedRow = next();
			game.repeatCount = next();
			game.firstTarget = next();
			game.secondTarget = next();
			game.rangeStart = next();
			game.rangeEnd = next();
			game.multiTarget = next() != 0;
			game.setState(7);
			return true;
		case MAP: {
			// map, column, row: the walking hero stands there
			int map = next();
			int col = next();
			int row = next();
			game.loadMap(map, col, row);
			// A tile is 16 pixels, so column 5 is x 80.
			game.heroes[game.selectedHero].setX(col << 4);
			game.heroes[game.selectedHero].setY(row << 4);
			// The script goes on at once on the new map.
			return false;
		}
		case PLACE: {
			// actor, column, row, facing, shown
			Hero actor = game.heroes[next()];
			actor.setX(next() << 4);
			actor.setY(next() << 4);
			actor.setDir(next());
			actor.visible = next() != 0;
			return false;
		}
		case SELECT:
			game.selectHero(next());
			return false;
		case JOIN: {
			// hero, in the battle lineup
			int hero = next();
			battle.heroJoined[hero] = 1;
			battle.heroInTeam[hero] = (byte) next();
			return false;
		}
		case SUMMON: {
			int slot = next();
			battle.heroSummons[slot] = (byte) next();
			return false;
		}
		case SILVER:
			// a short
			battle.silver += nextShort();
			return false;
		case QUEST:
			battle.questStatus[next()] = 1;
			return false;
		case RECORD: {
			// goal kind, target; the lines of the quest log that it changed are shown
			int kind = next();
			battle.clearLogs();
			battle.recordAction(kind, next());
			// An empty first log line means nothing changed, and the script goes on without a
			// screen.
			if (battle.logLines[0].length() == 0) {
				return false;
			}
			game.setState(34);
			return true;
		}
		case REWARD:
			battle.grantReward(next());
			return true;
		case PHASE:
			battle.setPhase(next());
			return false;
		case EVENT_OFF:
			battle.eventFlags[next()] = 0;
			return false;
		case BATTLE: {
			// kind, count, extra kind, extra count, level, the map monster (-1: none), may lose
			int kind = next();
			int count = next();
			int extraKind = next();
			int extraCount = next();
			int level = next();
			battle.mapMonsterIndex = next();
			battle.fleeFlag = next() != 0;
			battle.startBattle(kind, count, extraKind, extraCount, level);
			return true;
		}
		case SHOP:
			// shop type, level of what it sells, tier of the equipment it sells
			game.shopIndex = next();
			game.shopLevel = next();
			game.shopTier = next();
			return finish(16);
		case SAVE:
			game.confirmPending = true;
			return finish(18);
		case PAY:
			game.setState(4);
			game.game.overlay.show(next(), false, false);
			return true;
		case QUEST_LOG:
			// the quests that run or are complete; none: "look around"
			battle.questList.delete(0, battle.questList.length());
			for (int i = 0; i < battle.questCount; i++) {
				if (battle.questStatus[i] == 1 || battle.questStatus[i] == 2) {
					// Each quest index is kept as one char of the list.
					battle.questList.append((char) i);
				}
			}
			battle.questCursor = 0;
			return finish(battle.questList.length() > 0 ? 33 : 32);
		case STATE:
			return finish(next());
		case SET: {
			int i = next();
			flags[i] = (byte) next();
			return false;
		}
		case IF: {
			// what (0 total, 1 a flag, 2 a quest's status), which, value, then a short target
			int what = next();
			int which = next();
			int value = next();
			int target = nextShort();
			// flags is read as a signed byte, the same way value was read.
			int actual = what == 0 ? total : what == 1 ? flags[which] : battle.questStatus[which];
			if (actual == value) {
				// target is an absolute position in this script, not relative to this command.
				nextPos = target;
			}
			return false;
		}
		case GOTO:
			// An absolute position in this script.
			nextPos = nextShort();
			return false;
		default:
			busy = false;
			done = true;
			return false;
		}
	}
}
