import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * The real MIDlet in MicroEmulator's headless mode, one per test class (each runs in its own JVM),
 * and touches on its canvas. Touches and test set-ups run on the emulator's event thread, the one
 * that paints and so runs the game, so they never land in the middle of a frame.
 */
final class Phone {
	static MIDlet midlet;
	static MainCanvas canvas;
	/** The URLs the MIDlet has asked the phone to open. */
	static final List<String> opened = new ArrayList<String>();

	static MainCanvas launch() throws Exception {
		if (canvas == null) {
			Message.addListener((level, title, text, e) -> {
				synchronized (opened) {
					opened.add(text);
				}
			});
			new Thread(() -> Headless.main(new String[] { "--resizableDevice", "640", "360", "--rms", "memory",
					"--appclassloader", "system", "GameMIDlet" })).start();
			long end = System.currentTimeMillis() + 20000;
			while (canvas == null) {
				assertTrue("the MIDlet shows its canvas", System.currentTimeMillis() < end);
				Thread.sleep(20);
				midlet = MIDletBridge.getCurrentMIDlet();
				if (midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() instanceof MainCanvas) {
					canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
				}
			}
		}
		return canvas;
	}

	/** Launches the game past the splash and the start-up ad, or goes back, to the main menu. */
	static MainCanvas toMenu() throws Exception {
		if (canvas == null) {
			launch();
			waitFor(16);
			tap(600, 340); // Skip
			waitFor(1);
		}
		show(1);
		return canvas;
	}

	static void ui(Runnable action) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			done.countDown();
		});
		assertTrue("the event thread runs the action", done.await(10, TimeUnit.SECONDS));
		if (failure[0] instanceof Error) {
			throw (Error) failure[0];
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	static void tap(int x, int y) throws Exception {
		ui(() -> {
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		});
	}

	static void flick(int x, int y, int toX, int toY) throws Exception {
		ui(() -> {
			canvas.pointerPressed(x, y);
			canvas.pointerDragged(toX, toY);
			canvas.pointerReleased(toX, toY);
		});
	}

	static void show(int state) throws Exception {
		ui(() -> AppState.state = state);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(what + " (state " + AppState.state + ")", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void waitForOpened(String url) throws Exception {
		waitUntil(url + " opens", () -> {
			synchronized (opened) {
				return opened.toString().contains(url);
			}
		});
	}

	static int timesOpened(String url) {
		synchronized (opened) {
			return (int) opened.stream().filter(text -> text.contains(url)).count();
		}
	}

	static void waitFor(int state) throws Exception {
		waitUntil("state " + state + " comes", () -> AppState.state == state);
	}

	/** From the main menu, through the mode and level screens, into play on a level of the level game. */
	static void playLevel(int level) throws Exception {
		tap(288, 72); // Play
		tap(320, 144); // the level game
		waitFor(14);
		ui(() -> canvas.worldIndex = (level - 1) / 10);
		int i = (level - 1) % 10;
		tap(160 + (i % 5) * 93, (i < 5) ? 99 : 237);
		waitFor(11);
		waitForPlay();
	}

	/** Waits for play and for the moment a bird can be flicked. */
	static void waitForPlay() throws Exception {
		waitFor(10);
		waitUntil("a bird can be flicked", () -> canvas.scene.dragTicks > 15 && !canvas.rippleActive);
	}

	/** Flicks the bird in row r, column c one way: dr and dc are -1, 0 or 1. */
	static void flickBird(int r, int c, int dr, int dc) throws Exception {
		int x = (int) canvas.cells[r][c].x;
		int y = (int) canvas.cells[r][c].y;
		flick(x, y, x + 60 * dc, y + 60 * dr);
	}

	/** Wins a level of two birds by flicking the first toward the second. */
	static void winTwoBirds() throws Exception {
		int[] found = new int[4];
		int n = 0;
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				if (canvas.grid[r][c] != 0 && n < 4) {
					found[n++] = r;
					found[n++] = c;
				}
			}
		}
		assertTrue("two birds", n == 4 && birdsLeft(canvas.grid) == 2);
		flickBird(found[0], found[1], Integer.signum(found[2] - found[0]), Integer.signum(found[3] - found[1]));
		waitFor(12);
	}

	static int birdsLeft(int[][] grid) {
		int n = 0;
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				n += (grid[r][c] != 0) ? 1 : 0;
			}
		}
		return n;
	}

	static int[][] copy(int[][] grid) {
		int[][] copy = new int[7][];
		for (int r = 0; r < 7; r++) {
			copy[r] = grid[r].clone();
		}
		return copy;
	}
}
