/*
 * Checks walking on the maps through a simulated phone: each test starts a new game, feeds keys
 * through Phone for a number of frames, then asserts on the hero's position, the game state, the
 * camera and the map indexes. Positions count 16 per tile, so tile 5 is 5 << 4 = 80.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/** Walking the maps: moving, being stopped, the camera, exits, events, flying, the hint. */
public class WalkTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void walkingMovesTheHeroAndTheMapAndPeopleStopIt() {
		GameScreen game = Phone.newGame();
		Hero hero = game.heroes[0];
		assertEquals(5 << 4, hero.getX());
		// Four frames of RIGHT are expected to move exactly one tile, from 80 to 96.
		Phone.hold(Phone.RIGHT, 4);
		assertEquals(6 << 4, hero.getX());
		Phone.hold('6', 4 * 8);
		assertTrue("the camera follows", MapView.mapCol > 0);
		Phone.act(1, 5, 3);
		Phone.hold(Phone.LEFT, 8);
		// Eight frames would cover two tiles, yet the hero is expected to stay at tile 1 (16).
		assertEquals("the wall", 1 << 4, hero.getX());
		Phone.act(8, 10, 2);
		Phone.hold(Phone.UP, 8);
		assertEquals("the elder", 10 << 4, hero.getY());
		Phone.act(10, 18, 2);
		// Thirty-two frames would cover eight tiles, but y must end at tile 22 (352).
		Phone.hold(Phone.DOWN, 8 * 4);
		assertEquals("the map's edge", 22 << 4, hero.getY());
	}

	@Test
	public void anExitLoadsTheOtherMapAtItsEntry() {
		GameScreen game = Phone.newGame();
		Phone.toField();
		assertEquals(1, MapView.currentMap);
		assertEquals(2, GameMap.mapId);
		assertEquals(12 << 4, game.heroes[0].getY());
		assertTrue(game.heroes[0].getX() >> 4 <= 2);
	}

	@Test
	public void theActionKeyBeforeAPersonStartsItsScript() {
		GameScreen game = Phone.newGame();
		// Only the last argument differs from the next call: 2 counts as facing away, 0 as facing
		// the person.
		Phone.act(8, 10, 2);
		assertEquals("facing away", 0, game.state);
		Phone.act(8, 10, 0);
		assertEquals(1, game.state);
		assertTrue(game.controller.busy);
	}

	@Test
	public void key1ReplaysTheStoryHint() {
		GameScreen game = Phone.newGame();
		Phone.press('1', 1);
		assertEquals(1, game.state);
		assertFalse(game.controller.busy);
		Phone.until(0, Phone.FIRE);
		assertEquals(0, game.state);
	}

	@Test
	public void key9FliesOnlyWhereAllowedAndOnceBought() {
		GameScreen game = Phone.newGame();
		Hero hero = game.heroes[0];
		Phone.press('9', 1);
		assertEquals("not in the town", 2, game.state);
		Phone.frames(40);
		Phone.toField();
		Phone.press('9', 1);
		assertTrue("unbought, the purchase prompt opens", OverlayManager.animStep > 0);
		// With paid set, Billing.pay answers true, so confirming with FIRE completes the purchase.
		Billing.paid = true;
		Phone.press(Phone.FIRE, 3);
		Phone.frames(40);
		Phone.press('9', 1);
		assertTrue(game.fastMode);
		Phone.act(4, 5, 0);
		Phone.hold(Phone.UP, 2);
		assertEquals("over the trees", 4 << 4, hero.getY());
		Phone.press('9', 1);
		assertTrue("no landing on a tree", game.fastMode);
		Phone.act(3, 5, 0);
		Phone.press('9', 1);
		assertFalse(game.fastMode);
		GameMain.setFlag(0, 164932, 8);
	}

	@Test
	public void heroesLevelUpTo49AndTheirEquipmentAddsToThem() {
		GameScreen game = Phone.newGame();
		Hero hero = game.heroes[0];
		int bare = Hero.calcAttack(0, hero.level);
		assertTrue("the sword of a new game", hero.attack() > bare);
		hero.slotIds[0] = -1;
		assertEquals(bare, hero.attack());
		hero.level = 48;
		// Two level-ups from 48 must still end at 49.
		hero.levelUp();
		hero.levelUp();
		assertEquals(49, hero.level);
		assertEquals(Hero.calcHp(0, 49), hero.maxHp());
	}
}
