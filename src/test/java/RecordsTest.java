/*
 * Checks that wins of the level game and of the arcade game are written to the record store, and
 * that a freshly built MainCanvas loads them back. Level 1 is won three times with the watch hand
 * at different angles, so its scores differ in a known order. The arcade game is then won twice,
 * and the new canvas must see the same unlocked levels, best scores and arcade best.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RecordsTest {
	MainCanvas canvas;

	@Before
	public void atTheMainMenu() throws Exception {
		canvas = Phone.toMenu();
	}

	/** Wins level 1 of the level game with the watch hand at the given angle. */
	private int winLevelOneAt(int angle) throws Exception {
		// The hand sets the score: at 100, 300 and 10 it is 260, 60 and 350 times timeLimit, so
		// the second win scores below the first and the third above it.
		Phone.ui(() -> canvas.animAngle = angle);
		Phone.winTwoBirds();
		return canvas.score;
	}

	/** A new MainCanvas, as when the MIDlet starts again, with the records it loads. */
	private MainCanvas startedAgain() throws Exception {
		MainCanvas[] again = new MainCanvas[1];
		// The constructor runs on the event thread, as the game's own canvas does, and reads the
		// records when it is built.
		Phone.ui(() -> again[0] = new MainCanvas(Phone.midlet));
		return again[0];
	}

	@Test
	public void wonLevelsAreKeptAndLoadedAgainWhenTheGameStartsAgain() throws Exception {
		Phone.playLevel(1);
		assertEquals(1, canvas.starCount);
		int first = winLevelOneAt(100);
		assertEquals(2, canvas.starCount);
		// getStars reads the unlocked-level record, now 2 after the first win.
		assertEquals(2, canvas.recordStore.getStars());
		assertEquals(first, canvas.recordStore.getScore(0));

		Phone.tap(550, 347); // retry
		Phone.waitForPlay();
		int worse = winLevelOneAt(300);
		assertTrue(worse < first);
		assertFalse("no new best", canvas.newRecord);
		// A worse score leaves the stored best as it was.
		assertEquals(first, canvas.recordStore.getScore(0));

		Phone.tap(550, 347);
		Phone.waitForPlay();
		int better = winLevelOneAt(10);
		assertTrue(better > first);
		assertTrue("a new best", canvas.newRecord);
		assertEquals(better, canvas.recordStore.getScore(0));

		Phone.tap(550, 18); // main menu
		Phone.tap(288, 72);
		Phone.tap(320, 224); // the arcade game
		Phone.waitForPlay();
		Phone.winTwoBirds();
		// The arcade best is stored as soon as its first level is won.
		assertEquals(1, canvas.recordStore.loadGameMode());
		Phone.tap(320, 338); // Next
		assertEquals(2, canvas.savedLevel);
		Phone.waitForPlay();
		Phone.winTwoBirds();
		assertEquals(2, canvas.recordStore.loadGameMode());

		MainCanvas again = startedAgain();
		assertEquals(2, again.starCount);
		assertEquals(better, again.highScores[0]);
		// Level 2 of the level game was never won, so its slot loads as 0.
		assertEquals(0, again.highScores[1]);
		assertEquals(2, again.recordStore.loadGameMode());
	}
}
