import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Battles from their start to their end. */
public class BattleTest {
	@Rule
	public Phone phone = new Phone();

	/** Fights the tree demons of the field with hero 0 at level. */
	private static GameScreen fightTheDemons(int level, boolean onTheQuest) {
		GameScreen game = Phone.newGame();
		game.heroes[0].level = level;
		game.heroes[0].hp = game.heroes[0].maxHp();
		if (onTheQuest) {
			game.gameState.questStatus[0] = 1;
		}
		Phone.toField();
		Phone.act(13, 12, 1);
		Phone.until(3, Phone.FIRE);
		return game;
	}

	@Test
	public void aWonBattleGivesItsExperienceAndSilverAndResumesTheScript() {
		GameScreen game = fightTheDemons(10, true);
		Phone.until(34, Phone.FIRE);
		assertEquals(10 + 2 * Hero.calcGold(8, 1), game.gameState.silver);
		assertEquals(2 * Hero.calcPower(8, 1), game.heroes[0].exp);
		assertFalse("the demon is gone from the field", game.heroes[24].visible);
		assertEquals(2, game.gameState.questStates[1]);
		Phone.until(0, Phone.NONE);
		assertEquals("the script went on", 2, game.controller.flags[0]);
		assertFalse(game.controller.busy);
	}

	@Test
	public void experienceLevelsUpTheLivingHeroes() {
		GameScreen game = fightTheDemons(1, false);
		game.heroes[0].hp = 1000;
		game.gameState.heroHp[0] = 1000;
		Phone.until(0, Phone.FIRE);
		assertEquals(2, game.heroes[0].level);
		assertEquals(2 * Hero.calcPower(8, 1) - 29, game.heroes[0].exp);
		assertTrue("the demon waits for another fight", game.heroes[24].visible);
	}

	@Test
	public void aLostBattleOffersTheReviveAndThenEndsTheGame() {
		GameScreen game = fightTheDemons(1, false);
		game.gameState.heroHp[0] = 1;
		for (int i = 0; i < 80 && OverlayManager.animStep == 0; i++) {
			Phone.press(Phone.FIRE, 3);
		}
		assertTrue("the revive, pay point 14", OverlayManager.animStep > 0);
		Phone.press(Phone.FIRE, 3);
		assertEquals("unpaid, the game is over", 20, game.state);
		assertEquals(0, OverlayManager.animStep);
		Phone.press(Phone.SOFT_RIGHT, 1);
		assertEquals(2, GameScreen2.state);
	}

	@Test
	public void aBattleThatMayBeLostGoesOnWithTheStory() {
		GameScreen game = Phone.newGame();
		Phone.act(15, 16, 2);
		Phone.until(3, Phone.FIRE);
		game.gameState.heroHp[0] = 1;
		Phone.until(1, Phone.FIRE);
		assertTrue(game.controller.busy);
		assertEquals(1, game.heroes[0].hp);
		Phone.until(0, Phone.FIRE);
		assertEquals(0, OverlayManager.animStep);
	}

	@Test
	public void aSkillCostsItsMp() {
		GameScreen game = fightTheDemons(1, false);
		Phone.frames(30);
		int mp = game.gameState.heroMp[0];
		Phone.press(Phone.LEFT, 1);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 1);
		assertEquals(mp, game.gameState.heroMp[0]);
		Phone.press(Phone.FIRE, 1);
		assertEquals(mp - Hero.skillMp[0] / 2, game.gameState.heroMp[0]);
	}
}
