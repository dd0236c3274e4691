/*
 * Drives the real game from the main menu to its Exit screen, taps the ad so its link opens, then
 * taps Skip and waits for the game to end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void theExitAdOpensItsLinkAndSkipEndsTheGame() throws Exception {
		MainCanvas canvas = Phone.toMenu();
		Phone.tap(288, 292); // Exit
		assertEquals(17, AppState.state);
		assertNull("no ad server answers here", canvas.adImage);
		Phone.tap(320, 180);
		Phone.waitForOpened("http://store.ovi.com/content/000000");
		Phone.tap(600, 340); // Skip
		// Once the game has ended, the emulator's current MIDlet is no longer the one Phone
		// launched.
		Phone.waitUntil("the game has ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
