import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * Starts the game once per test run as the phone does, in MicroEmulator without a window, and
 * runs each test holding the frame loop's lock, so that frames run only when the test runs them.
 */
public class Phone implements TestRule {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
			SOFT_RIGHT = -7, NONE = GameMain.NO_KEY;

	static {
		// Headless, MicroEmulator opens no window.
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "GameMain" });
		// Waits at most 200 * 50 ms, 10 seconds, for the game to load.
		for (int i = 0; i < 200 && !GameMain.loaded; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	public Statement apply(final Statement base, Description description) {
		return new Statement() {
			public void evaluate() throws Throwable {
				// The frame loop takes this lock, so it cannot run frames while a test holds it.
				synchronized (GameMain.class) {
					// Every test starts unpaid; aPaidAnswerGetsItsReward sets paid itself.
					Billing.paid = false;
					base.evaluate();
				}
			}
		};
	}

	/** Runs n frames with no key. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameMain.frame();
		}
	}

	/** Presses key for one frame, then runs n frames with no key. */
	static void press(int key, int n) {
		GameMain.pendingKey = key;
		// The first frame takes the pending key, hence n + 1.
		frames(n + 1);
	}

	/** Holds key down for n frames, then lets go. */
	static void hold(int key, int n) {
		GameMain.lastKey = key;
		frames(n);
		GameMain.lastKey = NONE;
	}

	/**
	 * Presses key every few frames until the world is in state, at most 80 times, then lets three
	 * frames pass, after which the state's screen takes keys.
	 */
	static void until(int state, int key) {
		// At most 80 presses, so a state that is never reached fails instead of hanging.
		for (int i = 0; i < 80 && game().state != state; i++) {
			press(key, 3);
		}
		frames(3);
	}

	static GameScreen game() {
		try {
			java.lang.reflect.Field field = GameScreen2.class.getDeclaredField("game");
			field.setAccessible(true);
			return (GameScreen) field.get(GameMain.main);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** From the title menu, a new game, through its captions and opening to the town. */
	static GameScreen newGame() {
		// Hides any overlay a previous test left up.
		OverlayManager.show(0);
		GameScreen2.setNextState(2);
		frames(1);
		// The 140 frames let the opening captions run.
		press(FIRE, 140);
		until(0, FIRE);
		return game();
	}

	/** Puts the walking hero on tile (col, row), facing dir, and presses the action key. */
	static void act(int col, int row, int dir) {
		Hero hero = game().heroes[game().selectedHero];
		// col << 4 turns a tile into pixels, 16 per tile.
		hero.setX(col << 4);
		hero.setY(row << 4);
		hero.setDir(dir);
		press(FIRE, 3);
	}

	/** Leaves the town for the field by its exit. */
	static void toField() {
		act(18, 12, 1);
		hold(RIGHT, 3);
	}
}
