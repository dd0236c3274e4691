/*
 * Plays levels of the level game through real taps and flicks and checks the board, the birds, the
 * score and the screens that follow. A flick is a press on a bird's cell, a drag of 60 pixels one
 * way and a release, all on the event thread. The tests cover winning, shots straight down or
 * aslant, a blocked shot, a chain, pause, restart, sound, time running out and retrying. Raising
 * starCount first unlocks the higher levels they need.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
	MainCanvas canvas;

	@Before
	public void atTheMainMenu() throws Exception {
		canvas = Phone.toMenu();
	}

	@Test
	public void aFlickSendsTheLastBirdOffAndWinsTheLevelThenNextPlaysTheNext() throws Exception {
		Phone.playLevel(1);
		// Level 1 begins on its first stored stage.
		assertArrayEquals(canvas.level.stage1, canvas.grid);
		// Sends the bird at row 3, column 2 to the right.
		Phone.flickBird(3, 2, 0, 1);
		// The level passes through state 13 before the level-complete screen at 12.
		Phone.waitFor(13);
		Phone.waitFor(12);
		assertEquals(1, Phone.birdsLeft(canvas.grid));
		assertTrue("a bird has left the screen", canvas.birds[0].x > 640 || canvas.birds[1].x > 640);
		assertTrue(canvas.score > 0);
		// The score follows from the watch hand: at an angle of 100 it is 260 times timeLimit, and
		// a later hand scores less.
		assertEquals((360 - canvas.animAngle) * canvas.timeLimit, canvas.score);
		// The first win of the level is also its best, so it fills the first high-score slot and
		// shows the new-best badge.
		assertEquals(canvas.score, canvas.highScores[0]);
		assertTrue("the new-best badge", canvas.newRecord);
		// Next leads straight into play on level 2, with its own stage loaded.
		Phone.tap(320, 338); // Next
		assertEquals(10, AppState.state);
		assertEquals(2, canvas.levelIndex);
		assertArrayEquals(canvas.level.stage2, canvas.grid);
	}

	@Test
	public void aFlickStraightDownOrAslantShootsDown() throws Exception {
		// With starCount at 4, playLevel can reach levels 2 and 4.
		Phone.ui(() -> canvas.starCount = 4);
		Phone.playLevel(2);
		Phone.flickBird(3, 2, 1, 0); // straight down: 0 degrees
		Phone.waitFor(12);
		// From the level-complete screen this corner button leads to the main menu.
		Phone.tap(550, 18); // main menu
		Phone.ui(() -> canvas.starCount = 4);
		Phone.playLevel(4);
		int x = (int) canvas.cells[1][5].x;
		int y = (int) canvas.cells[1][5].y;
		Phone.flick(x, y, x + 40, y + 55); // 36 degrees off straight down
		Phone.waitFor(12);
	}

	@Test
	public void aSecondFlashEndsLikeTheFirst() throws Exception {
		Phone.playLevel(1);
		// spawnTicks and flashing are private to GameView, so reflection reads and sets them on
		// canvas.scene.
		Field spawnTicks = GameView.class.getDeclaredField("spawnTicks");
		Field flashing = GameView.class.getDeclaredField("flashing");
		spawnTicks.setAccessible(true);
		flashing.setAccessible(true);
		// Running twice checks that a second flash ends just as the first one did.
		for (int i = 0; i < 2; i++) {
			// The write runs on the event thread, so it lands between two frames.
			Phone.ui(() -> {
				try {
					spawnTicks.setInt(canvas.scene, 249);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			});
			Phone.waitUntil("a flash starts", () -> isSet(flashing));
			Phone.waitUntil("the flash ends", () -> !isSet(flashing));
		}
	}

	/**
	 * Polled from the test thread; a refused access becomes a test failure.
	 */
	boolean isSet(Field field) {
		try {
			return field.getBoolean(canvas.scene);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aBlockedFlickNudgesTheBoxBackAndAChainClearsTheWayForTheNext() throws Exception {
		Phone.ui(() -> canvas.starCount = 6);
		Phone.playLevel(6);
		// A copy of the board, to show that a blocked flick changes nothing.
		int[][] grid = Phone.copy(canvas.grid);
		float boxX = canvas.cells[2][1].x;
		Phone.flickBird(2, 1, 0, 1); // at the bird right beside it
		Phone.waitUntil("the box moves", () -> canvas.cells[2][1].dx != 0);
		// The box is back once it stands still at its old x.
		Phone.waitUntil("the box is back", () -> canvas.cells[2][1].dx == 0 && canvas.cells[2][1].x == boxX);
		assertArrayEquals(grid, canvas.grid);
		assertEquals(3, canvas.birdCount);
		for (int b = 0; b < 3; b++) {
			// After the blocked flick all three birds stand still and stay on the screen.
			assertTrue(canvas.birds[b].dx == 0 && canvas.birds[b].x < 640);
		}
		Phone.waitForPlay();
		Phone.flickBird(2, 2, 0, 1); // over the empty box at the bird beyond
		// rippleActive is set when the chain ends, and by then one bird has gone, leaving two.
		Phone.waitUntil("the chain ends", () -> canvas.rippleActive);
		assertEquals(2, Phone.birdsLeft(canvas.grid));
		Phone.waitForPlay(); // the chain's trail has ended
		// With the way clear, the same flick as before now wins the level.
		Phone.flickBird(2, 1, 0, 1);
		Phone.waitFor(12);
	}

	@Test
	public void pauseResumesTogglesSoundAndLeadsHomeAndTheSideButtonRestarts() throws Exception {
		Phone.ui(() -> canvas.starCount = 6);
		Phone.playLevel(6);
		// A tap without a drag picks a bird but does not flick it.
		Phone.tap((int) canvas.cells[2][2].x, (int) canvas.cells[2][2].y); // a bird picked, not flicked
		Phone.waitForPlay();
		Phone.tap(550, 18); // pause
		assertEquals(4, AppState.state);
		// Pausing right after a bird is picked must not fire it.
		for (int b = 0; b < 3; b++) {
			assertTrue("no bird fires", canvas.birds[b].dx == 0 && canvas.birds[b].dy == 0);
		}
		Phone.tap(550, 195); // resume
		assertEquals(10, AppState.state);
		Phone.flickBird(2, 2, 0, 1);
		Phone.waitUntil("the chain ends", () -> canvas.rippleActive);
		// During play the lower side button restarts the level: the stage and all three birds come
		// back.
		Phone.tap(550, 347); // restart
		assertEquals(10, AppState.state);
		assertArrayEquals(canvas.level.stage6, canvas.grid);
		assertEquals(3, canvas.birdCount);
		Phone.tap(550, 18);
		boolean sound = AppState.soundOn;
		// Toggling sound in the pause menu keeps the game paused.
		Phone.tap(550, 285); // sound
		assertEquals(!sound, AppState.soundOn);
		assertEquals(4, AppState.state);
		// Sound is toggled back so later tests start with it as before.
		Phone.tap(550, 285);
		Phone.tap(550, 105); // main menu
		assertEquals(1, AppState.state);
	}

	@Test
	public void timeOverOffersARetryAndTheMenu() throws Exception {
		Phone.playLevel(1);
		// With the hand at 359, time runs out within a few frames and the game shows state 2.
		Phone.ui(() -> canvas.animAngle = 359);
		Phone.waitFor(2);
		Phone.tap(550, 347); // retry
		assertEquals(10, AppState.state);
		// Retry starts the hand again from near zero.
		assertTrue(canvas.animAngle < 10);
		assertArrayEquals(canvas.level.stage1, canvas.grid);
		Phone.ui(() -> canvas.animAngle = 359);
		Phone.waitFor(2);
		Phone.tap(550, 18); // main menu
		assertEquals(1, AppState.state);
	}

	@Test
	public void levelCompleteRetriesTheLevelAndLeadsHome() throws Exception {
		Phone.playLevel(1);
		Phone.winTwoBirds();
		Phone.tap(550, 347); // retry
		assertEquals(10, AppState.state);
		assertEquals(1, canvas.levelIndex);
		// Winning again after a retry, with a worse score, shows no new-best badge.
		assertFalse(canvas.newRecord);
		assertArrayEquals(canvas.level.stage1, canvas.grid);
		Phone.waitForPlay();
		Phone.winTwoBirds();
		Phone.tap(550, 18); // main menu
		assertEquals(1, AppState.state);
	}
}
