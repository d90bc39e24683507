/*
 * Follows the story's scripts by pressing keys through Phone: the opening of a new game, a new
 * game begun from the loading screen, a choice between two answers, a person joining the party and
 * a chest. Each test checks what the script leaves in GameScreen, its controller and BattleScene.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** The script controller and the story's scripts. */
public class ScriptTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void aNewGameRunsTheOpeningAndHandsTheHeroToTheMap() {
		GameScreen game = Phone.game();
		GameScreen2.setNextState(2);
		Phone.frames(1);
		// A single fire on the title menu starts the new game in state 17, and 130 frames later
		// the opening has reached state 6.
		Phone.press(Phone.FIRE, 1);
		assertEquals(17, game.state);
		Phone.frames(130);
		assertEquals("the transition of the opening", 6, game.state);
		assertTrue(game.controller.busy);
		// The opening is passed by waiting for state 1, firing until state 7, then waiting for
		// state 0, when the script has ended.
		Phone.until(1, Phone.NONE);
		Phone.until(7, Phone.FIRE);
		Phone.until(0, Phone.NONE);
		assertFalse(game.controller.busy);
		assertEquals(0, MapView.currentMap);
		assertEquals(5 << 4, game.heroes[0].getX());
		assertTrue(game.heroes[0].visible);
		assertEquals("the elder walked a tile", 9 << 4, game.heroes[8].getY());
		assertEquals(10, game.gameState.silver);
		assertEquals(2, game.gameState.potionCounts[0]);
		assertEquals(1, game.heroes[0].slotIds[0]);
	}

	@Test
	public void theLoadingScreenStartsTheNewGame() {
		GameScreen game = Phone.game();
		GameScreen2.setNextState(16);
		// State 25, with the screen's next state at 16, starts a new game without the title menu.
		game.setState(25);
		Phone.frames(5);
		assertTrue(game.controller.busy);
		assertEquals(10, game.gameState.silver);
	}

	@Test
	public void aChoiceBranchesOnTheCursor() {
		GameScreen game = Phone.newGame();
		Phone.act(8, 10, 0);
		Phone.until(29, Phone.FIRE);
		// Down, then fire picks the second answer, which refuses and sets questStatus[0] to 3;
		// asking again and taking the first answer accepts the quest.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals("refused", 1, game.state);
		Phone.until(0, Phone.FIRE);
		assertEquals(3, game.gameState.questStatus[0]);
		Phone.act(8, 10, 0);
		Phone.until(29, Phone.FIRE);
		Phone.press(Phone.FIRE, 3);
		assertEquals(0, game.state);
		assertEquals(1, game.gameState.questStatus[0]);
		assertEquals("the story's stage", 1, game.controller.flags[0]);
	}

	@Test
	public void aPersonJoinsThePartyAndAChestGivesItsItemOnce() {
		GameScreen game = Phone.newGame();
		Phone.toField();
		// The person at (6, 9) joins both heroJoined and heroInTeam, and heroes[11] leaves the
		// map.
		Phone.act(6, 9, 0);
		Phone.until(2, Phone.FIRE);
		assertEquals(1, game.gameState.heroJoined[1]);
		assertEquals(1, game.gameState.heroInTeam[1]);
		assertFalse(game.heroes[11].visible);
		Phone.until(0, Phone.NONE);
		int items = game.gameState.inventory.length();
		// The chest at (3, 19) adds one entry, four places in the inventory; acting on it again
		// leaves the world in state 0.
		Phone.act(3, 19, 2);
		assertEquals(30, game.state);
		Phone.press(Phone.FIRE, 3);
		assertEquals(0, game.state);
		assertEquals(items + 4, game.gameState.inventory.length());
		Phone.act(3, 19, 2);
		assertEquals("the chest is empty", 0, game.state);
	}
}
