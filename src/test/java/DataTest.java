import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** The packs, as loadResources and initUnits read them, hold what their readers expect. */
public class DataTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void theTablesHoldWhatTheirReadersExpect() throws Exception {
		GameScreen game = Phone.newGame();
		BattleScene battle = game.gameState;
		// Menus and battles read labels up to index 34.
		assertTrue("labels of the menus and battles", GameMain.main.labels.count >= 35);
		assertEquals(10, game.titleTable.count);
		assertEquals(game.textIds.length, game.textTable.count);
		for (int i = 0; i < game.textIds.length; i++) {
			assertTrue(game.textIds[i] < game.nameTable.count);
		}
		// the quest's talk goal names a scene, its defeat goal a monster kind
		assertEquals(2, battle.questKinds[0]);
		assertTrue(battle.questTargets[0] < game.textOffsets.length);
		assertEquals(1, battle.questKinds[1]);
		assertTrue(battle.questTargets[1] < game.monsterNameTable.count);
		// item 1, which a new game gives, fits hero 0's first slot; the shops sell potion 4 on
		battle.inventory.setLength(0);
		battle.addEntry(1, 0, 0);
		battle.filterItems(0, battle.typeMasks[0]);
		assertEquals(1, battle.filteredItems.length());
		assertTrue(battle.potionTypeCount >= 5);
		// every map's scene reads whole: its exits and spots come last
		for (int m = 0; m < MapView.flyingAllowed.length; m++) {
			java.io.DataInputStream scene = game.archive.openScene(m);
			new MapView(game, scene, m);
			// Nothing left unread means MapView consumed the whole scene.
			assertEquals(0, scene.available());
		}
		assertEquals(34, game.menus.length);
		assertTrue(game.imageBank.getWidth(77) >= 78);
		assertTrue(game.imageBank.getHeight(93) >= 90);
	}
}
