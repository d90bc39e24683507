import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class StartTest {
	@Rule
	public Phone phone = new Phone();

	@Test
	public void theSoundPromptLeadsThroughTheIntroToTheTitleMenu() {
		Phone.frames(1);
		assertEquals(7, GameScreen2.state);
		Phone.press(Phone.FIRE, 1);
		assertEquals(80, GameMain.scrollOffset);
		assertEquals(0, GameScreen2.state);
		Phone.frames(110);
		Phone.press('5', 1);
		assertEquals(2, GameScreen2.state);
	}
}
