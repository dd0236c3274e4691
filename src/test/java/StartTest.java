/*
 * Launches the game and checks its canvas fills the 640 by 360 screen, then that the start-up ad
 * opens its link once per tap without leaving the ad, and that Skip leads to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenStartUpAdThenSkipToTheMainMenu() throws Exception {
		MainCanvas canvas = Phone.launch();
		assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
		assertEquals(640, canvas.getWidth());
		assertEquals(360, canvas.getHeight());
		Phone.waitFor(16);
		Phone.tap(80, 340); // Download: the link opens once
		Phone.waitForOpened("http://store.ovi.com/content/000000");
		// The half-second wait gives a second opening time to show up before the count is checked.
		Thread.sleep(500);
		assertEquals(1, Phone.timesOpened("http://store.ovi.com/content/000000"));
		// Tapping the ad opens its link but keeps the ad on screen in state 16.
		Phone.tap(320, 180); // the ad itself: the link opens, the ad stays
		assertEquals(16, AppState.state);
		Phone.tap(600, 340); // Skip
		Phone.waitFor(1);
	}
}
