/*
 * Drives whole battles through Phone's frame loop and checks what they leave behind: experience
 * and silver after a win, a level up, the revive prompt and game over after a loss, a loss the
 * story expects, the mp a skill costs, and two cases on the result screen and turn order. Four
 * tests enter the field fight through fightTheDemons, which sets up hero 0 first; two call
 * startBattle directly after clearing mapMonsterIndex. Private BattleScene fields are read by
 * reflection through battleField.
 */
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
		// maxHp is read after the level is set, so the hero starts at full hp for that level.
		game.heroes[0].hp = game.heroes[0].maxHp();
		if (onTheQuest) {
			// Status 1 is what accepting the quest sets in ScriptTest's choice test; the win test
			// needs it for questStates[1] to become 2.
			game.gameState.questStatus[0] = 1;
		}
		Phone.toField();
		// Acting on tile (13, 12) facing dir 1 starts the fight, and until then fires until the
		// world reaches state 3.
		Phone.act(13, 12, 1);
		Phone.until(3, Phone.FIRE);
		return game;
	}

	@Test
	public void aWonBattleGivesItsExperienceAndSilverAndResumesTheScript() {
		GameScreen game = fightTheDemons(10, true);
		Phone.until(34, Phone.FIRE);
		// Two demons of kind 8 at level 1 each add calcGold(8, 1) to the 10 silver a new game
		// starts with.
		assertEquals(10 + 2 * Hero.calcGold(8, 1), game.gameState.silver);
		assertEquals(2 * Hero.calcExp(8, 1), game.heroes[0].exp);
		assertFalse("the demon is gone from the field", game.heroes[24].visible);
		assertEquals(2, game.gameState.questStates[1]);
		// The script that started the fight resumes only once the world is back in state 0, and it
		// then sets flags[0] to 2.
		Phone.until(0, Phone.NONE);
		assertEquals("the script went on", 2, game.controller.flags[0]);
		assertFalse(game.controller.busy);
	}

	@Test
	public void experienceLevelsUpTheLivingHeroes() {
		GameScreen game = fightTheDemons(1, false);
		// Both the hero's hp and the battle's heroHp are raised, so the level 1 hero lives to
		// collect the experience.
		game.heroes[0].hp = 1000;
		game.gameState.heroHp[0] = 1000;
		Phone.until(0, Phone.FIRE);
		assertEquals(2, game.heroes[0].level);
		// The level up to 2 takes 29 of the 2 * calcExp(8, 1) earned, and the remainder stays as
		// exp.
		assertEquals(2 * Hero.calcExp(8, 1) - 29, game.heroes[0].exp);
		assertTrue("the demon waits for another fight", game.heroes[24].visible);
	}

	@Test
	public void aLostBattleOffersTheReviveAndThenEndsTheGame() {
		GameScreen game = fightTheDemons(1, false);
		// With one hp left, hero 0 falls and the battle is lost.
		game.gameState.heroHp[0] = 1;
		// Fire is pressed through the battle, at most 80 times, until the overlay is up; animStep
		// is 0 while it is hidden.
		for (int i = 0; i < 80 && OverlayManager.animStep == 0; i++) {
			Phone.press(Phone.FIRE, 3);
		}
		assertTrue("the revive, pay point 14", OverlayManager.animStep > 0);
		// Phone resets Billing.paid to false for each test, so confirming the revive pays nothing
		// and the game goes to state 20.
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
		// After this loss the script keeps running and hero 0 is left at 1 hp, with no revive
		// offered.
		assertTrue(game.controller.busy);
		assertEquals(1, game.heroes[0].hp);
		Phone.until(0, Phone.FIRE);
		assertEquals(0, OverlayManager.animStep);
	}

	@Test
	public void aSkillCostsItsMp() {
		GameScreen game = fightTheDemons(1, false);
		// Thirty idle frames let the battle's opening play out before its menu takes keys.
		Phone.frames(30);
		int mp = game.gameState.heroMp[0];
		Phone.press(Phone.LEFT, 1);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 1);
		// mp stays the same after the first fire and falls only on the second, by half of
		// skillMp[0].
		assertEquals(mp, game.gameState.heroMp[0]);
		Phone.press(Phone.FIRE, 1);
		assertEquals(mp - Hero.skillMp[0] / 2, game.gameState.heroMp[0]);
	}

	/** A private figure of the battle: its mode, the cursors, the result's row. */
	private static int battleField(GameScreen game, String name) throws Exception {
		java.lang.reflect.Field field = BattleScene.class.getDeclaredField(name);
		field.setAccessible(true);
		// getInt reads from game.gameState, so the name must be an int field that BattleScene
		// itself declares.
		return field.getInt(game.gameState);
	}

	/** Presses each key of the string, F fire, L left, . none, with six frames after each. */
	private static void keys(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			char c = keys.charAt(i);
			// Any character other than F or L presses NONE, which only lets six frames run.
			Phone.press(c == 'F' ? Phone.FIRE : c == 'L' ? Phone.LEFT : Phone.NONE, 6);
		}
	}

	@Test
	public void withNoEquipmentDroppedTheResultStaysOnTheSilverLine() throws Exception {
		GameScreen game = Phone.newGame();
		game.heroes[0].level = 30;
		game.heroes[0].hp = game.heroes[0].maxHp();
		game.gameState.mapMonsterIndex = -1;
		// no equipment is of the tier of level 5 monsters
		game.gameState.startBattle(8, 1, 0, 0, 5);
		// Fire is pressed, at most 40 times, until the battle's mode field reaches 8.
		for (int i = 0; i < 40 && battleField(game, "mode") != 8; i++) {
			Phone.press(Phone.FIRE, 3);
		}
		Phone.press(Phone.FIRE, 5);
		assertEquals("the silver line", 1, battleField(game, "scrollIndex"));
	}

	@Test
	public void aHealAfterTheLastActingEnemyFellPlaysOut() throws Exception {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		battle.heroJoined[1] = 1;
		// Setting both heroJoined and heroInTeam puts hero 1 into the battle beside hero 0.
		battle.heroInTeam[1] = 1;
		game.heroes[0].level = 30;
		game.heroes[0].hp = game.heroes[0].maxHp();
		battle.mapMonsterIndex = -1;
		battle.startBattle(8, 3, 0, 0, 1);
		Phone.frames(24);
		// the first round: hero 0 fells demon 2, Ah Qing strikes demon 1, the demons act
		keys("FFF.FFF...");
		// the second: hero 0 fells the demon that acted last, Ah Qing heals herself
		keys("FFFL");
		assertEquals(battleField(game, "enemyCursor"), battleField(game, "slotCursor"));
		keys("F.");
		int mp = battle.heroMp[1];
		keys("LFFF");
		Phone.frames(20);
		// The heal must still play out and charge half of skillMp[1], with the world back in state
		// 3.
		assertEquals(mp - Hero.skillMp[1] / 2, battle.heroMp[1]);
		assertEquals(3, game.state);
	}
}
