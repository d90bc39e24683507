/*
 * Checks the start of the game: both answers to the sound prompt, an intro that leaves only once
 * it has run, the title menu's labels, and the stepped loading that fills the tables before the
 * prompt.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

/** The start: the sound prompt, the intro and the title menu. */
public class StartTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void theSoundPromptLeadsThroughTheIntroToTheTitleMenu() {
		GameScreen2.setNextState(7);
		Phone.frames(1);
		// The right soft key declines sound and sets soundLevel to 0; fire accepts it at 80.
		Phone.press(Phone.SOFT_RIGHT, 1);
		assertEquals(0, GameMain.soundLevel);
		assertEquals(0, GameScreen2.state);
		// '5' pressed during the first ten frames is ignored; after 110 more frames it opens the
		// title menu, state 2.
		Phone.press('5', 10);
		assertEquals("a key before the intro has run does not leave it", 0, GameScreen2.state);
		Phone.frames(110);
		Phone.press('5', 1);
		assertEquals(2, GameScreen2.state);
		String[] entries = { "继续游戏", "新的游戏", "音效设置", "游戏帮助", "关于游戏", "退出游戏" };
		for (int i = 0; i < 6; i++) {
			assertEquals(entries[i], GameMain.main.labels.getText(i));
		}
		GameScreen2.setNextState(7);
		Phone.frames(1);
		Phone.press(Phone.FIRE, 1);
		assertEquals(80, GameMain.soundLevel);
	}

	@Test
	public void theSteppedLoadingReadsEveryTableAndGoesOnToTheSoundPrompt() {
		GameScreen2.setNextState(9);
		// Ten frames in state 9 read every table and reach the sound prompt, state 7.
		Phone.frames(10);
		assertEquals(7, GameScreen2.state);
		GameScreen game = Phone.game();
		assertEquals(1, game.gameState.questCount);
		assertEquals(200, game.gameState.rewardValues[0]);
		assertEquals(1, game.questTitleTable.count);
		assertEquals(10, game.titleTable.count);
		assertEquals(game.textIds.length, game.textTable.count);
		Phone.press(Phone.FIRE, 1);
		assertEquals(0, GameScreen2.state);
	}
}
