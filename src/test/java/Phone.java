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
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "GameMain" });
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
				synchronized (GameMain.class) {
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
		frames(n + 1);
	}

	/** Holds key down for n frames, then lets go. */
	static void hold(int key, int n) {
		GameMain.lastKey = key;
		frames(n);
		GameMain.lastKey = NONE;
	}
}
