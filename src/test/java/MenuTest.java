/*
 * Walks the main menu with taps at fixed points of the 640 by 360 screen and checks the state each
 * one leads to. The tests share one launched game, so each starts from Phone.toMenu and leaves its
 * screens through back buttons. They cover the Play, Options, About and Store entries, the sound
 * toggle and help row, paging and locked levels on the level screen, and the arcade countdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	MainCanvas canvas;

	/**
	 * The first call launches the game and gets past the splash and the start-up ad; later calls
	 * only set state 1 again.
	 */
	@Before
	public void atTheMainMenu() throws Exception {
		canvas = Phone.toMenu();
	}

	@Test
	public void menuOpensEachScreenAndItsBackButtonLeadsHome() throws Exception {
		Phone.tap(288, 72); // Play
		assertEquals(6, AppState.state);
		Phone.tap(393, 302); // back
		assertEquals(1, AppState.state);
		Phone.tap(288, 182); // Options
		assertEquals(9, AppState.state);
		Phone.tap(393, 302);
		assertEquals(1, AppState.state);
		Phone.tap(352, 237); // About
		assertEquals(5, AppState.state);
		Phone.tap(582, 329);
		assertEquals(1, AppState.state);
		// Store opens a link but leaves the menu showing, so the state stays at 1.
		Phone.tap(352, 127); // Store
		assertEquals(1, AppState.state);
		Phone.waitForOpened("http://store.ovi.com/publisher/");
	}

	@Test
	public void optionsToggleSoundAndOpenHelp() throws Exception {
		Phone.tap(288, 182);
		boolean sound = AppState.soundOn;
		Phone.tap(320, 117); // the sound row
		assertEquals(!sound, AppState.soundOn);
		Phone.tap(320, 117);
		assertEquals(sound, AppState.soundOn);
		Phone.tap(320, 207); // the help row
		assertEquals(7, AppState.state);
		// On the help screen the back button sits in the middle at the bottom, not at the side as
		// on the other screens.
		Phone.tap(320, 329); // back, in the middle on this screen
		assertEquals(1, AppState.state);
	}

	@Test
	public void levelScreenPagesAndKeepsLockedLevelsShut() throws Exception {
		Phone.tap(288, 72);
		Phone.tap(320, 144); // the level game
		assertEquals(14, AppState.state);
		assertEquals(1, canvas.gameMode);
		// Three taps on next page end on page 2, so paging stops at the third page.
		for (int i = 0; i < 3; i++) {
			Phone.tap(576, 180); // next page, at most the third
		}
		assertEquals(2, canvas.worldIndex);
		Phone.tap(64, 180); // previous page
		assertEquals(1, canvas.worldIndex);
		assertEquals(1, canvas.starCount);
		// On page 1 the second slot is level 12: i = (12 - 1) % 10 = 1 gives x = 160 + 1 * 93 =
		// 253 and, as i < 5, the top row at y = 99.
		Phone.tap(253, 99); // level 12, locked
		assertEquals(14, AppState.state);
		assertEquals(0, canvas.worldIndex);
		Phone.tap(560, 320); // back
		assertEquals(6, AppState.state);
	}

	@Test
	public void arcadeStartsFromItsFirstLevelAfterTheCountdown() throws Exception {
		Phone.tap(288, 72);
		Phone.tap(320, 224); // the arcade game
		assertEquals(11, AppState.state);
		assertEquals(2, canvas.gameMode);
		assertEquals(1, canvas.savedLevel);
		// The arcade game starts on its saved first level, so the grid matches that saved stage.
		assertTrue(java.util.Arrays.deepEquals(canvas.level.savedStage1, canvas.grid));
		long start = System.currentTimeMillis();
		// State 10 is play; reaching it more than 1.5 seconds after the tap shows the countdown
		// ran first.
		Phone.waitFor(10);
		assertTrue("3, 2, 1, go take their time", System.currentTimeMillis() - start > 1500);
		Phone.waitUntil("the watch hand turns", () -> canvas.animAngle > 5);
		assertFalse(AppState.state == 11);
	}
}
