/*
 * Exercises the map menu and the scenes reached from it by pressing keys through Phone: saving to
 * a slot and loading it back after the record store is read again, buying and selling in the shop,
 * wearing and forging equipment, quest goals and rewards, the party lineup, the system menu, and
 * the title menu's pause, help and sound screens. Several tests set BattleScene fields directly to
 * reach a case quickly. Phone starts the game once for the whole run and every test shares it, so
 * tests that change the quest tables, the rewards or the sound level put them back afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** The map menu, the shop, quests, saving and loading, and the title menu's other entries. */
public class MenuTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void savingAndLoadingASlotRoundTripsThePartySilverAndPosition() {
		GameScreen game = Phone.newGame();
		game.gameState.silver = 1234;
		game.heroes[0].level = 7;
		game.gameState.heroJoined[1] = 1;
		// Acting on tile (3, 13) facing dir 2 opens the save point.
		Phone.act(3, 13, 2);
		assertEquals("the save point", 18, game.state);
		Phone.press(Phone.FIRE, 3);
		// The save may stop in state 15 first, which takes one more fire.
		if (game.state == 15) {
			Phone.press(Phone.FIRE, 3);
		}
		// The save is written at once: getFlag(3553, 0) already holds hero 0's level of 7.
		assertEquals(7, GameMain.getFlag(3553, 0));
		Phone.until(0, Phone.SOFT_RIGHT);
		// The live values are changed after saving, so only a real load can bring them back.
		game.gameState.silver = 0;
		game.heroes[0].level = 1;
		Phone.toField();
		// closing and starting the game again reads the store back from the phone
		GameMain.setFlag(0, 1, 0);
		GameMain.loadRecords();
		GameScreen2.setNextState(2);
		Phone.frames(1);
		Phone.press(Phone.UP, 1);
		// Up, then fire on the title menu, reaches the entry that the assertion names continue,
		// state 22.
		Phone.press(Phone.FIRE, 3);
		assertEquals("continue", 22, GameScreen2.state);
		Phone.press(Phone.FIRE, 1);
		assertEquals(16, GameScreen2.state);
		assertEquals(0, game.state);
		assertEquals(1234, game.gameState.silver);
		assertEquals(7, game.heroes[0].level);
		assertEquals(1, game.gameState.heroJoined[1]);
		assertEquals(0, MapView.currentMap);
		// Positions are in pixels: tile (3, 13) shifted left by 4 is the tile times 16.
		assertEquals(3 << 4, game.heroes[0].getX());
		assertEquals(13 << 4, game.heroes[0].getY());
		assertEquals(1, game.heroes[0].slotIds[0]);
	}

	@Test
	public void buyingTakesItsPriceAndShortSilverIsRefused() {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		// Acting on tile (13, 9) facing dir 0 opens the shop; down, then fire picks the potions,
		// state 16.
		Phone.act(13, 9, 0);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals("the potions", 16, game.state);
		Phone.press(Phone.FIRE, 3);
		// With only 10 silver the potion is refused, so silver and potionCounts[4] stay as they
		// were.
		Phone.press(Phone.FIRE, 3);
		assertEquals("not enough silver", 10, battle.silver);
		assertEquals(0, battle.potionCounts[4]);
		// Waiting with NONE lets the refusal finish and the world go back to state 16 before the
		// next purchase.
		Phone.until(16, Phone.NONE);
		battle.silver = 100;
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		// At 100 silver the same two fires buy potion 4 for calcPotionPrice(4).
		assertEquals(100 - GameScreen.calcPotionPrice(4), battle.silver);
		assertEquals(1, battle.potionCounts[4]);
		Phone.until(16, Phone.NONE);
		Phone.press(Phone.SOFT_RIGHT, 3);
		// equipment is bought with the shop's grade, and sold for a quarter of its value
		Phone.act(13, 9, 0);
		Phone.press(Phone.FIRE, 3);
		// filteredItems holds item ids as chars, and its first one is the piece bought next.
		int item = battle.filteredItems.charAt(0);
		int silver = battle.silver;
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals(silver - GameScreen.calcItemValue(item, 5, 0), battle.silver);
		// Nothing else is in the inventory here, so its length of 4 after one purchase means each
		// entry takes four places.
		assertEquals(4, battle.inventory.length());
		Phone.until(16, Phone.NONE);
		Phone.press(Phone.SOFT_RIGHT, 3);
		Phone.act(13, 9, 0);
		// Up, then fire turns the shop to selling, which pays a quarter of the same value, rounded
		// down by integer division.
		Phone.press(Phone.UP, 3);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals(silver - GameScreen.calcItemValue(item, 5, 0)
				+ GameScreen.calcItemValue(item, 5, 0) / 4, battle.silver);
		assertEquals(0, battle.inventory.length());
	}

	@Test
	public void equipmentIsWornAndItemsAreForged() {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		// addEntry(2, 0, 0) puts item 2 in the inventory for hero 0 to wear.
		battle.addEntry(2, 0, 0);
		Phone.press(Phone.SOFT_RIGHT, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals(9, game.state);
		// Fire on hero 0 opens state 13; confirming there puts on item 2 and returns the sword,
		// item 1, to entry 0.
		Phone.press(Phone.FIRE, 3);
		assertEquals(13, game.state);
		Phone.press(Phone.FIRE, 3);
		assertEquals(9, game.state);
		assertEquals(2, game.heroes[0].slotIds[0]);
		assertEquals("the sword taken off", 1, battle.entryField(0, 0));
		Phone.press(Phone.SOFT_RIGHT, 3);
		// Right, then fire opens the items screen, state 10, which lists the two potions.
		Phone.press(Phone.RIGHT, 1);
		Phone.press(Phone.FIRE, 3);
		assertEquals("the items", 10, game.state);
		assertEquals("potions 0 and 2", 2, battle.filteredItems.length());
		Phone.press(Phone.RIGHT, 3);
		// With 600 silver the forge takes 500 and raises field 3 of entry 0 to 1.
		battle.silver = 600;
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 3);
		assertEquals(100, battle.silver);
		assertEquals(1, battle.entryField(0, 3));
		// with no equipment left, forging asks nothing
		battle.inventory.setLength(0);
		Phone.until(10, Phone.FIRE);
		// Right moves to the forging tab, itemTab 1; fire there must leave the state and the
		// silver alone.
		Phone.press(Phone.RIGHT, 3);
		assertEquals(1, game.itemTab);
		Phone.press(Phone.FIRE, 3);
		assertEquals(10, game.state);
		assertEquals(100, battle.silver);
	}

	@Test
	public void aQuestCompletesFromItsGoalsAndGivesItsReward() {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		// Talking at (8, 10) and confirming the choice takes the quest; acting at (5, 16) then
		// meets its talk goal.
		Phone.act(8, 10, 0);
		Phone.until(29, Phone.FIRE);
		Phone.press(Phone.FIRE, 3);
		Phone.act(5, 16, 2);
		Phone.until(34, Phone.FIRE);
		assertEquals(2, battle.questStates[0]);
		assertEquals(1, battle.questStatus[0]);
		Phone.until(0, Phone.NONE);
		Phone.act(10, 14, 2);
		// Tile (10, 14) facing dir 2 opens the quest log, which two presses of the right soft key
		// close.
		assertEquals("the quest log", 33, game.state);
		Phone.press(Phone.SOFT_RIGHT, 1);
		Phone.press(Phone.SOFT_RIGHT, 1);
		battle.clearLogs();
		// recordAction(1, 8) is a defeat of monster kind 8, which meets the second goal and
		// completes the quest with status 2.
		battle.recordAction(1, 8);
		assertEquals(2, battle.questStatus[0]);
		assertTrue(battle.logLines[1].toString().endsWith("完成"));
		// Reporting back at (8, 10) pays the reward, 200 silver on top of the starting 10, and
		// sets status 4.
		Phone.act(8, 10, 0);
		Phone.until(2, Phone.FIRE);
		assertEquals(10 + 200, battle.silver);
		assertEquals(4, battle.questStatus[0]);
		Phone.until(22, Phone.FIRE);
		// The last scene reaches state 22, and the right soft key then goes back to the intro.
		Phone.press(Phone.SOFT_RIGHT, 1);
		assertEquals("the end goes back to the intro", 0, GameScreen2.state);
	}

	@Test
	public void anExperienceRewardGoesToTheHeroesWhoJoined() {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		battle.heroJoined[1] = 1;
		battle.questStatus[0] = 2;
		// Kind 2 makes the reward experience; the finally block sets it back to 0 because every
		// test shares the table.
		battle.rewardKinds[0] = 2;
		try {
			Phone.act(8, 10, 0);
			Phone.until(2, Phone.FIRE);
		} finally {
			battle.rewardKinds[0] = 0;
		}
		// Heroes 0 and 1 have joined and each gets the full 200; hero 2 has not joined and gets
		// none, and silver stays at 10.
		assertEquals(200, game.heroes[0].exp);
		assertEquals(200, game.heroes[1].exp);
		assertEquals(0, game.heroes[2].exp);
		assertEquals(10, battle.silver);
		assertEquals(4, battle.questStatus[0]);
	}

	@Test
	public void moreLinesThanTheLogHoldsStillCompleteTheQuest() {
		BattleScene battle = Phone.newGame().gameState;
		// The goal tables are cloned and copied back in finally, so later tests see the real
		// goals.
		byte[] kinds = (byte[]) battle.questKinds.clone();
		byte[] targets = (byte[]) battle.questTargets.clone();
		battle.questStatus[0] = 1;
		try {
			// all four goals of the quest: defeat the tree demon
			for (int k = 0; k < 4; k++) {
				battle.questKinds[k] = 1;
				battle.questTargets[k] = 8;
			}
			battle.clearLogs();
			battle.recordAction(1, 8);
		} finally {
			System.arraycopy(kinds, 0, battle.questKinds, 0, kinds.length);
			System.arraycopy(targets, 0, battle.questTargets, 0, targets.length);
		}
		assertEquals(2, battle.questStatus[0]);
		// The fourth log line must still be written even though the quest completes.
		assertTrue(battle.logLines[3].length() > 0);
	}

	@Test
	public void thePartyKeepsAtMostThreeAndHeroZero() {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		// Heroes 1 to 4 join, more than the lineup can take.
		for (int i = 1; i < 5; i++) {
			battle.heroJoined[i] = 1;
		}
		Phone.press(Phone.SOFT_RIGHT, 3);
		Phone.press(Phone.LEFT, 1);
		// Two lefts, then fire on the map menu open the lineup, state 11.
		Phone.press(Phone.LEFT, 1);
		Phone.press(Phone.FIRE, 3);
		assertEquals(11, game.state);
		// Fire on hero 0 must not take hero 0 out of the lineup.
		Phone.press(Phone.FIRE, 1);
		assertEquals("hero 0 stays", 1, battle.heroInTeam[0]);
		// Heroes 1, 2 and 3 are toggled in turn; the first two join, and the third is refused once
		// three are in.
		for (int i = 1; i < 4; i++) {
			Phone.press(Phone.DOWN, 1);
			Phone.press(Phone.FIRE, 1);
		}
		assertEquals(1, battle.heroInTeam[1]);
		assertEquals(1, battle.heroInTeam[2]);
		assertEquals("the lineup is full", 0, battle.heroInTeam[3]);
	}

	@Test
	public void theSystemMenuSavesOnlyOnceBoughtAndSetsTheSound() {
		GameScreen game = Phone.newGame();
		// soundLevel is set to 80 so that left has room to lower it by 16.
		GameMain.soundLevel = 80;
		Phone.press(Phone.SOFT_RIGHT, 3);
		Phone.press(Phone.LEFT, 1);
		Phone.press(Phone.FIRE, 3);
		assertEquals(12, game.state);
		Phone.press(Phone.FIRE, 3);
		assertTrue("saving needs pay point 9", OverlayManager.animStep > 0);
		// With Billing.paid false, the right soft key backs out of the prompt to state 12.
		Phone.press(Phone.SOFT_RIGHT, 3);
		assertEquals(12, game.state);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.FIRE, 3);
		assertEquals(14, game.state);
		int level = GameMain.soundLevel;
		Phone.press(Phone.LEFT, 1);
		// One press of left lowers soundLevel by one step of 16.
		assertEquals(level - 16, GameMain.soundLevel);
		Phone.press(Phone.FIRE, 3);
		assertEquals(12, game.state);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.DOWN, 1);
		// The third entry, rest, takes a second fire before it goes to the title.
		Phone.press(Phone.FIRE, 3);
		Phone.press(Phone.FIRE, 1);
		assertEquals("rest: back to the title", 2, GameScreen2.state);
		// The level is put back for later tests.
		GameMain.soundLevel = level;
	}

	@Test
	public void theTitleMenuShowsHelpPagesSoundAndThePausePanel() {
		GameScreen game = Phone.newGame();
		// pauseApp puts the screen in state 6 at the next frame, and fire resumes the game in
		// state 16.
		GameMain.midlet.pauseApp();
		Phone.frames(1);
		assertEquals("paused", 6, GameScreen2.state);
		Phone.press(Phone.FIRE, 1);
		assertEquals(16, GameScreen2.state);
		assertEquals(0, game.state);
		GameMain.midlet.startApp();
		GameScreen2.setNextState(2);
		Phone.frames(1);
		// Two downs, then fire open help, state 4; right turns its pages and the right soft key
		// goes back.
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.FIRE, 1);
		assertEquals("help", 4, GameScreen2.state);
		Phone.press(Phone.RIGHT, 1);
		Phone.press(Phone.RIGHT, 1);
		Phone.press(Phone.SOFT_RIGHT, 1);
		assertEquals(2, GameScreen2.state);
		Phone.press(Phone.DOWN, 1);
		Phone.press(Phone.FIRE, 1);
		assertEquals("sound", 8, GameScreen2.state);
		int level = GameMain.soundLevel;
		Phone.press(Phone.RIGHT, 1);
		// Right raises soundLevel by 16, capped at 80.
		assertEquals(Math.min(level + 16, 80), GameMain.soundLevel);
		Phone.press(Phone.FIRE, 1);
		assertEquals(2, GameScreen2.state);
	}
}
