/*
 * Tests the purchase prompt, through the pay menu and through a pay wall on the field, and the
 * information page on the title menu. Phone resets Billing.paid to false for each test, so a
 * prompt is declined unless a test sets it to true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** The purchase prompt, with the billing stand-in, and the information page. */
public class PurchaseTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void anUnpaidAnswerGrantsNothingAndTakesTheDeclinedPath() {
		GameScreen game = Phone.newGame();
		// The counters of both flags are read first, because earlier tests in the run may have
		// raised them.
		int declined = GameMain.getFlag(164868, 0);
		int bought = GameMain.getFlag(164804, 0);
		// The left soft key opens the pay menu; fire offers its point and a second fire confirms
		// it.
		Phone.press(Phone.SOFT_LEFT, 3);
		assertEquals("the pay menu", 23, game.state);
		Phone.press(Phone.FIRE, 3);
		assertTrue(OverlayManager.animStep > 0);
		Phone.press(Phone.FIRE, 3);
		assertEquals(0, OverlayManager.animStep);
		assertEquals(23, game.state);
		assertEquals(10, game.gameState.silver);
		assertEquals(declined + 1, GameMain.getFlag(164868, 0));
		assertEquals(bought, GameMain.getFlag(164804, 0));
		// a pay wall abandons its script
		Phone.press(Phone.SOFT_RIGHT, 3);
		Phone.toField();
		// The pay wall at (17, 19) goes to state 4 when declined, and leaving it abandons the
		// script.
		Phone.act(17, 19, 2);
		assertEquals(27, game.state);
		Phone.press(Phone.FIRE, 3);
		assertEquals(4, game.state);
		Phone.press(Phone.SOFT_RIGHT, 3);
		assertEquals(0, game.state);
		assertFalse(game.controller.busy);
		assertEquals(declined + 2, GameMain.getFlag(164868, 0));
	}

	@Test
	public void aPaidAnswerGetsItsReward() {
		GameScreen game = Phone.newGame();
		Billing.paid = true;
		Phone.press(Phone.SOFT_LEFT, 3);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals(10 + 3000, game.gameState.silver);
		assertEquals(0, OverlayManager.animStep);
	}

	@Test
	public void theInformationPageClosesOnAnyKey() {
		GameScreen2.setNextState(2);
		Phone.frames(1);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.FIRE, 3);
		assertTrue(OverlayManager.animStep > 0);
		assertEquals(6, GameMain.main.overlay.mode);
		// '0' is not a soft key but still closes the page, because the overlay takes any key once
		// animStep is above 2.
		Phone.press('0', 1);
		assertEquals(0, OverlayManager.animStep);
		assertEquals(2, GameScreen2.state);
		Settings.soundEnabled = 1;
	}
}
