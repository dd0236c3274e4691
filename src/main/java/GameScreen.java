/*
 * Drives one game screen: it turns touches into actions for whichever screen AppState.state names,
 * advances the board simulation once per frame, and paints the play panel, a three-row menu and a
 * title screen. On the board screen (state 10), a press picks a resting ball under the finger and
 * a release turns the drag into a velocity plus game.moveDir. The next advanceFrame calls then
 * turn that into a grid slide or a moving cell, move cells and balls, pass velocity between
 * colliding balls, and end the level once all but one ball has left the screen. All shared state
 * lives in the GameState fields reached through game. Layout uses toScreenX/toScreenY, which map
 * coordinates from -1 to 1 onto pixels, so a touch area and the image drawn for it must use the
 * same coordinates.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class GameScreen {
	/**
	 * Shared model that every instance method reads and writes; the board, the balls, the timers
	 * and the stores all live there.
	 */
	GameState game;
	int auxValue;
	/**
	 * Advanced on every second tick by advanceFrame and checked by the drag handler, which needs
	 * it above 10 and then resets it to 0, so two ball launches are at least about 22 frames
	 * apart.
	 */
	int halfTicks;
	int auxCounter;
	private int tick;
	/**
	 * Level result set by advanceFrame at the end of a level: in mode 1, game.bonusFactor times
	 * (360 - game.rotation), so a factor of 3 at rotation 120 gives 720; in other modes 0.
	 */
	int score;
	int auxStep;
	private int flashFrames;
	private int ticks;
	/**
	 * Sound cycle position; advanceFrame plays sound 1 at 1, sound 2 at 101 and sound 3 at 201,
	 * then wraps to 0, so the cycle repeats every 201 frames.
	 */
	private int soundTimer;
	int auxPhase;
	int auxIndex;
	/**
	 * Index of the ball that took the final hit of a level, saved before game.heldBall is cleared
	 * to -1.
	 */
	int lastSlot;
	int auxSlot;
	/**
	 * Direction of the last accepted drag (0 right, 1 left, 2 down, 3 up); advanceFrame copies it
	 * into the hovered ball's dir when a slide is confirmed.
	 */
	int pendingDir;
	private int flashTicks;
	private boolean flashing;
	/**
	 * Counts frames without reset; each multiple of 250 starts the random-ball effect.
	 */
	private int spawnTicks;
	/**
	 * Ball chosen for the timed effect, or -1 while no effect runs.
	 */
	int randomIndex;
	int frame20;
	int frame13;
	int frame11;
	int frame4;
	int frame15;
	int frame11b;
	int frame13b;
	int frame4b;
	int frame30;
	int frame17;
	int frame18;
	int frame6;
	private int flashFrame36;
	private int flashFrame20;
	private int flashFrame12;
	/**
	 * Countdown shown on the play panel; it starts at 60, advanceFrame lowers it each time
	 * game.elapsed rises, and the restart paths in handleTouch set it back to 60.
	 */
	int countdown;
	int levelIndex;

	/**
	 * frame11, frame13b and frame18 start at 2 rather than 0, so they stay two steps ahead of
	 * counters that advance on the same period, such as frame11b; randomIndex starts at -1 so no
	 * ball begins with the effect.
	 */
	GameScreen(GameState gg) {
		randomIndex = -1;
		frame11 = 2;
		frame13b = 2;
		frame18 = 2;
		countdown = 60;
		game = gg;
	}

	/**
	 * e 0 is a press: it only sets the highlight in game.selected. e 2 is a release: it acts on
	 * the button under the finger and clears the highlight. AppState.state selects the current
	 * screen. The method always returns true.
	 */
	public final boolean handleTouch(int e, int x, int y) {
		// Press and release repeat the same hitTest rectangles for each button, so moving or
		// resizing a button means changing both branches, and the matching paint call, together.
		switch (AppState.state) {
		case 2:
			if (e == 0) {
				game.selected = 0;
				// hitTest takes half the image size as a half-extent and adds a 5-pixel margin, so
				// a button 80 by 40 accepts touches within 45 pixels across and 25 pixels up or
				// down of its centre.
				if (hitTest(toScreenX(-0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 1;
				}
				if (hitTest(toScreenX(0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 2;
				}
			}
			if (e == 2) {
				if (hitTest(toScreenX(-0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					AppState.state = 1;
					countdown = 60; // reset counter
				}
				if (hitTest(toScreenX(0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					// Timers, countdown and rotation are cleared before startLevel, so the fresh
					// level starts with a full clock on the board screen.
					game.secondTicks = 0;
					game.elapsed = 0;
					countdown = 60;
					game.rotation = 0;
					game.subTicks = 0;
					game.startLevel();
					AppState.state = 10;
				}
				// Release always clears the highlight, whether or not a button was under the
				// finger.
				game.selected = 0;
			}
			break;
		case 4:
			if (e == 0) {
				game.selected = 0;
				// Three rows stacked downward from toScreenY(0.5) at rowBg height plus 10 pixels
				// each; a hit on row i highlights it as i + 1.
				for (int i = 0; i < 3; i++) {
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.5f) + i * (game.rowBg.getHeight() + 10),
							game.rowBg.getWidth() / 2,
							game.rowBg.getHeight() / 2,
							x, y, 5)) {
						game.selected = i + 1;
					}
				}
			}
			if (e == 2) {
				for (int i = 0; i < 3; i++) {
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.5f) + i * (game.rowBg.getHeight() + 10),
							game.rowBg.getWidth() / 2,
							game.rowBg.getHeight() / 2,
							x, y, 5)) {
						// The action comes from the row remembered at press time (game.selected),
						// not from the row under the release, so releasing on any row runs the
						// pressed row's action; 0 runs nothing.
						switch (game.selected) {
						case 1: AppState.state = 1; break;
						case 2: AppState.state = 10; break;
						case 3: AppState.soundOn = !AppState.soundOn; break;
						default: break;
						}
					}
				}
				game.selected = 0;
			}
			break;
		// States 5 and 8 share one button at (0.72, -0.9) that leads to state 9.
		case 5:
		case 8:
			if (e == 0) {
				game.selected = 0;
				if (hitTest(toScreenX(0.72f), toScreenY(-0.9f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 1;
				}
			}
			if (e == 2) {
				if (hitTest(toScreenX(0.72f), toScreenY(-0.9f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					AppState.state = 9;
				}
				game.selected = 0;
			}
			break;
		case 6:
			if (e == 0) {
				// the two play options
				game.selected = 0;
				for (int i = 0; i < 2; i++) {
					// wideBtn uses its full height as the vertical half-extent, so its touch area
					// is twice as tall as the image.
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.2f) + i * (game.wideBtn.getHeight() + 30),
							game.wideBtn.getWidth() / 2,
							game.wideBtn.getHeight(),
							x, y, 5)) {
						game.selected = i + 1;
					}
				}
				if (hitTest(toScreenX(0.38f), toScreenY(-0.72f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 3;
				}
			}
			if (e == 2) {
				for (int i = 0; i < 2; i++) {
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.2f) + i * (game.wideBtn.getHeight() + 30),
							game.wideBtn.getWidth() / 2,
							game.wideBtn.getHeight(),
							x, y, 5)) {
						// Choice 1 sets mode 1 and opens the level menu (state 14); any other
						// value of game.selected takes the else branch, which sets mode 2 with
						// game.altCount at 1 and starts play at once in state 11.
						if (game.selected == 1) {
							game.mode = 1;
							// then change to level menu
							AppState.state = 14;
						} else {
							game.mode = 2;
							game.altCount = 1;
							game.startLevel();
							game.secondTicks = 0;
							game.elapsed = 0;
							countdown = 60;
							game.rotation = 0;
							game.subTicks = 0;
							AppState.state = 11;
						}
					}
				}
				if (hitTest(toScreenX(0.38f), toScreenY(-0.72f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					AppState.state = 1;
				}
				game.selected = 0;
			}
			break;
		case 9:
			if (e == 0) {
				for (int i = 0; i < 3; i++) {
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.5f) + i * (game.rowBg.getHeight() + 5),
							game.rowBg.getWidth() / 2,
							game.rowBg.getHeight() / 2,
							x, y, 5)) {
						game.selected = i + 1;
					}
				}
				if (hitTest(toScreenX(0.38f), toScreenY(-0.72f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 4;
				}
			}
			if (e == 2) {
				for (int i = 0; i < 3; i++) {
					if (hitTest(toScreenX(0.0f),
							toScreenY(0.5f) + i * (game.rowBg.getHeight() + 5),
							game.rowBg.getWidth() / 2,
							game.rowBg.getHeight() / 2,
							x, y, 5)) {
						// Row choice from the press: 1 toggles sound, 2 goes to state 8, any other
						// value goes to state 5.
						if (game.selected == 1) {
							AppState.soundOn = !AppState.soundOn;
						} else if (game.selected == 2) {
							AppState.state = 8;
						} else {
							AppState.state = 5;
						}
					}
					if (hitTest(toScreenX(0.38f), toScreenY(-0.72f),
							game.buttonBg.getWidth() / 2,
							game.buttonBg.getHeight() / 2,
							x, y, 5)) {
						AppState.state = 1;
					}
				}
				game.selected = 0;
			}
			break;
		case 10: {
			// The raw touch is kept in game.touchX/touchY because the board scan and the drag
			// release both read it from there.
			game.touchX = x;
			game.touchY = y;
			// xOffset and yOffset anchor the cell grid; cells repeat every cellImg size minus 15
			// pixels, so neighbouring cells overlap by 15 pixels (a 60-pixel cell gives a 45-pixel
			// step).
			int xOffset = toScreenX(-1.0f) + game.boardX - 17;
			int yOffset = toScreenY(1.0f) + game.boardY + 20;
			if (e == 0) {
				game.selected = 0;
				// The play-screen buttons use the full image width as the half-extent and an
				// 8-pixel margin, wider than the buttons on other screens.
				if (hitTest(toScreenX(-0.78f), toScreenY(-0.9f),
						game.buttonBg.getWidth(),
						game.buttonBg.getHeight() / 2,
						x, y, 8)) {
					game.selected = 1;
					game.playClip(0);
				}
				if (hitTest(toScreenX(0.78f), toScreenY(-0.9f),
						game.buttonBg.getWidth(),
						game.buttonBg.getHeight() / 2,
						x, y, 8)) {
					game.selected = 2;
				}
			}
			if (e == 2) {
				if (hitTest(toScreenX(-0.78f), toScreenY(-0.9f),
						game.buttonBg.getWidth(),
						game.buttonBg.getHeight() / 2,
						x, y, 8)) {
					countdown = 60;
					AppState.state = 4;
				}
				if (hitTest(toScreenX(0.78f), toScreenY(-0.9f),
						game.buttonBg.getWidth(),
						game.buttonBg.getHeight() / 2,
						x, y, 8)) {
					// Restart rebuilds the level but resets countdown only in mode 1; rotation and
					// the tick counters keep their values here.
					game.startLevel();
					if (game.mode == 1) {
						countdown = 60;
					}
					AppState.state = 10;
				}
				game.selected = 0;
			}
			// touched screen, now process board
			if (e == 0) {
				// Press stores the drag start and clears the previous pick, so a release without a
				// valid pick cannot move a ball.
				game.downX = x;
				game.downY = y;
				game.heldBall = -1;
				game.hoverBall = -1;
				game.hoverCol = -1;
				game.hoverRow = -1;
				game.moved = false;
				// Column and row are found separately: the column test takes the cell's span from
				// its left edge, the row test takes the span that ends at yOffset plus the row
				// step. Because cells overlap, the later index wins; with a 45-pixel step and
				// 60-pixel width, a touch 50 pixels right of xOffset matches columns 0 and 1 and
				// keeps 1.
				for (int a = 0; a < game.rows; a++) {
					for (int b = 0; b < game.cols; b++) {
						if (game.touchX > xOffset + b * (game.cellImg.getWidth() - 15)
								&& game.touchX < xOffset + b * (game.cellImg.getWidth() - 15) + game.cellImg.getWidth()) {
							game.hoverCol = b;
						}
						if (game.touchY < yOffset + a * (game.cellImg.getHeight() - 15)
								&& game.touchY > yOffset + a * (game.cellImg.getHeight() - 15) - game.cellImg.getHeight()) {
							game.hoverRow = a;
						}
					}
				}
				// A ball is picked only when it is under the finger and at rest, its grid cell is
				// occupied and at rest, and the level is not done; if several balls qualify, the
				// last index wins.
				if (game.hoverCol != -1 && game.hoverRow != -1) {
					for (int a = 0; a < game.ballCount; a++) {
						if (hitTest(game.balls[a].x,
								game.balls[a].y,
								game.cellImg.getWidth() / 2 - 10,
								game.cellImg.getHeight() / 2 - 10,
								game.touchX,
								game.touchY,
								5)
								&& game.balls[a].vx == 0.0f
								&& game.balls[a].vy == 0.0f
								&& game.grid[game.hoverRow][game.hoverCol] != 0
								&& game.cells[game.hoverRow][game.hoverCol].vx == 0.0f
								&& game.cells[game.hoverRow][game.hoverCol].vy == 0.0f
								&& !game.levelDone) {
							game.hoverBall = a;
						}
					}
				}
			}

			if (e == 2) {
				// dx and dy are start minus end, the opposite sign of deltaX/deltaY, so dx < 0
				// means the finger moved right and dy < 0 means it moved down the screen.
				float dx = game.downX - game.touchX;
				float dy = game.downY - game.touchY;
				double deltaY = game.touchY - game.downY;
				double deltaX = game.touchX - game.downX;

				// drag angle in degrees: 0 down, 90 right, 180 up, 270 left
				double angle = Math.toDegrees(deltaY == 0.0
						? (deltaX >= 0.0 ? Math.PI / 2 : -Math.PI / 2)
						: (deltaY > 0.0 ? atanSigned(deltaX / deltaY) : atanSigned(deltaX / deltaY) + Math.PI));
				// Worked values: a straight drag right gives deltaY 0 and deltaX > 0, so 90. A
				// straight drag left gives -90, which becomes 270. A straight drag up gives
				// atan(0) + pi, so 180. A straight drag down gives 0, in the down band.
				if (angle < 0.0) {
					angle = angle + 360.0;
				}

				// Direction is chosen only when a ball was picked at press time and the cooldown
				// has passed; the four angle bands are open intervals, so an exact 45, 135, 225 or
				// 315 degrees matches none.
				if (game.hoverBall >= 0 && halfTicks > 10) {
					// Right also needs dx < 0, and down also needs dy < 0; left and up test the
					// angle alone. Since the bands do not overlap, at most one direction is set.
					if (dx < 0 && angle > 45.0 && angle < 135.0) { // right
						game.moved = true;
						game.dirCode = 0;
						game.moveDir = 1;
						pendingDir = 0;
						game.balls[game.hoverBall].vx = AppState.ballSpeed;
					} else if (angle > 225.0 && angle < 315.0) { // left
						game.moved = true;
						game.dirCode = 1;
						game.moveDir = 2;
						pendingDir = 1;
						game.balls[game.hoverBall].vx = -AppState.ballSpeed;
					}

					// The down band covers 315 to 45, through 0.
					if (dy < 0 && (angle > 315.0 && angle < 360.0 || angle >= 0.0 && angle < 45.0)) { // down
						game.moved = true;
						game.dirCode = 2;
						game.moveDir = 4;
						game.balls[game.hoverBall].vy = AppState.ballSpeed;
						pendingDir = 2;
					} else if (angle > 135.0 && angle < 225.0) { // up
						game.moved = true;
						game.dirCode = 3;
						game.moveDir = 3;
						game.balls[game.hoverBall].vy = -AppState.ballSpeed;
						pendingDir = 3;
					}
					// The cooldown restarts after any release on a picked ball, even when no band
					// matched.
					halfTicks = 0;
				}

				// heldBall is set only when a direction was accepted, so a tap without a drag
				// leaves it at -1.
				if (game.moved) {
					game.heldBall = game.hoverBall;
				}
			}
			break;
		}
		case 12:
			if (e == 0) {
				game.selected = 0;
				// Three bottom buttons: the centre (4) moves on to the next level or count, the
				// left (1) returns to state 1, and the right (2) replays the same level.
				if (hitTest(toScreenX(0.0f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					game.selected = 4;
				}
				if (hitTest(toScreenX(-0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					game.selected = 1;
				}
				if (hitTest(toScreenX(0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					game.selected = 2;
				}
			}

			if (e == 2) {
				if (hitTest(toScreenX(0.0f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					game.rotation = 0;
					game.elapsed = 0;
					game.secondTicks = 0;
					game.subTicks = 0;
					countdown = 60;
					// The level or count is raised before startLevel, so the new level is built
					// from the advanced value.
					if (game.mode == 1) { game.level += 1; }
					if (game.mode == 2) { game.altCount = game.altCount + 1; }
					game.startLevel(); // setup new level
					AppState.state = 10;
				}

				if (hitTest(toScreenX(-0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					AppState.state = 1;
				}
				if (hitTest(toScreenX(0.76f), toScreenY(-0.89f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight(),
						x, y, 5)) {
					// Replay clears newRecord so the panel's best row goes back to the stored
					// best.
					game.newRecord = false;
					game.rotation = 0;
					game.elapsed = 0;
					game.secondTicks = 0;
					game.subTicks = 0;
					countdown = 60;
					game.startLevel(); // setup new level
					AppState.state = 10;
				}
				game.selected = 0;
			}
			break;
		case 14: // level menu
			if (e == 0) {
				game.selected = 0;
				if (hitTest(toScreenX(-0.8f), toScreenY(0.0f),
						game.arrowBtns[0].getWidth() / 2,
						game.arrowBtns[0].getHeight() / 2,
						x, y, 5)) {
					game.selected = 1; // previous page
				}
				if (hitTest(toScreenX(0.8f), toScreenY(0.0f),
						game.arrowBtns[0].getWidth() / 2,
						game.arrowBtns[0].getHeight() / 2,
						x, y, 5)) {
					game.selected = 2; // next page
				}
				if (hitTest(toScreenX(0.75f), toScreenY(-0.9f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.selected = 3;
				}
				// Ten tiles per page in two rows of five, 49 pixels apart from toScreenX(-0.62). A
				// tile maps to level levelPage * 10 + b + 1, so page 1, tile 7 gives level 18.
				// Tiles act on press, not release.
				for (int b = 0; b < 10; b++) {
					int column = b % 5; // column of the tile
					// tiles 0-4 on the upper row, 5-9 on the lower row
					if (hitTest(toScreenX(-0.62f) + column * 49,
							b < 5 ? toScreenY(0.45f) : toScreenY(-0.32f),
							game.levelTiles[0].getWidth() / 2,
							game.levelTiles[0].getHeight() / 2,
							x, y, 5)) {
						game.level = game.levelPage * 10 + b + 1;
						// only unlocked levels can be loaded
						if (game.level <= game.unlocked) {
							game.startLevel();
							AppState.state = 11;
						}
						// Any tile hit resets the page to 0, whether or not the level was
						// unlocked.
						game.levelPage = 0;
					}
				}
			}
			if (e == 2) {
				// Paging is held between 0 and 2, so three pages of ten tiles cover levels 1 to
				// 30.
				if (hitTest(toScreenX(-0.8f), toScreenY(0.0f),
						game.arrowBtns[0].getWidth() / 2,
						game.arrowBtns[0].getHeight() / 2,
						x, y, 5)
						&& game.levelPage != 0) {
					game.levelPage--;
				}
				if (hitTest(toScreenX(0.8f), toScreenY(0.0f),
						game.arrowBtns[0].getWidth() / 2,
						game.arrowBtns[0].getHeight() / 2,
						x, y, 5)
						&& game.levelPage != 2) {
					game.levelPage++;
				}
				if (hitTest(toScreenX(0.72f), toScreenY(-0.9f),
						game.buttonBg.getWidth() / 2,
						game.buttonBg.getHeight() / 2,
						x, y, 5)) {
					game.levelPage = 0;
					levelIndex = 0;
					AppState.state = 6;
				}
				game.selected = 0;
			}
			break;
		case 15:
			if (e == 0) {
				game.selected = 0;
				// Two stacked wide buttons: the upper one returns to state 1, the lower one hands
				// a store address to game.openUrl.
				if (hitTest(toScreenX(0.0f), toScreenY(-0.2f),
						game.wideBtn.getWidth() / 2,
						game.wideBtn.getHeight() / 2,
						x, y, 5)) {
					game.selected = 1;
				}
				if (hitTest(toScreenX(0.0f), toScreenY(-0.6f),
						game.wideBtn.getWidth() / 2,
						game.wideBtn.getHeight() / 2,
						x, y, 5)) {
					game.selected = 2;
				}
			}
			if (e == 2) {
				if (hitTest(toScreenX(0.0f), toScreenY(-0.2f),
						game.wideBtn.getWidth() / 2,
						game.wideBtn.getHeight() / 2,
						x, y, 5)) {
					AppState.state = 1;
				}
				if (hitTest(toScreenX(0.0f), toScreenY(-0.6f),
						game.wideBtn.getWidth() / 2,
						game.wideBtn.getHeight() / 2,
						x, y, 5)) {
					game.openUrl("http://store.example/publisher/Example%20Games/");
				}
				game.selected = 0;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Runs one simulation step in a fixed order: tick counters, the random effect, clock and
	 * rotation, the sound cycle, slide resolution, cell motion, ball motion and collisions, and
	 * the end-of-level check. The collision step reads velocities that the slide step may have
	 * just moved from a ball to a cell.
	 */
	final void advanceFrame() {
		// secondTicks counts toward a 24-tick unit of game.elapsed and is wrapped to 0 further
		// down.
		game.secondTicks++;
		ticks++;

		// Each frameN counter advances once every N ticks, and halfTicks advances once every 2.
		if (ticks % 2 == 0) {
			halfTicks++;
		}
		if (ticks % 11 == 0) {
			frame11++;
		}
		if (ticks % 20 == 0) {
			frame20++;
		}
		if (ticks % 13 == 0) {
			frame13++;
		}
		if (ticks % 4 == 0) {
			frame4++;
		}
		if (ticks % 13 == 0) {
			frame13b++;
		}
		if (ticks % 15 == 0) {
			frame15++;
		}
		if (ticks % 11 == 0) {
			frame11b++;
		}
		if (ticks % 4 == 0) {
			frame4b++;
		}
		if (ticks % 18 == 0) {
			frame18++;
		}
		if (ticks % 30 == 0) {
			frame30++;
		}
		if (ticks % 17 == 0) {
			frame17++;
		}
		if (ticks % 6 == 0) {
			frame6++;
		}
		spawnTicks++;
		if (spawnTicks % 250 == 0) {
			// every 250 frames a random ball gets a short effect
			flashing = true;
			// Java's % keeps the sign of nextInt(), so randomIndex lies between -(ballCount - 1)
			// and ballCount - 1. A ballCount of 0 throws ArithmeticException. The effect lasts 150
			// flash ticks, after which randomIndex returns to -1.
			randomIndex = game.random.nextInt() % game.ballCount;
		}
		// While the effect runs, its own counters step every 12, 20 and 36 flash ticks;
		// flashFrames is never reset, so it keeps counting across effects.
		if (flashing) {
			flashTicks++;
			flashFrames++;
			if (flashTicks % 12 == 0) {
				flashFrame12++;
			}
			if (flashTicks % 20 == 0) {
				flashFrame20++;
			}
			if (flashTicks % 36 == 0) {
				flashFrame36++;
			}
			if (flashTicks == 150) {
				randomIndex = -1;
				flashing = false;
				flashTicks = 0;
			}
		}
		// Rotation rises by 1 every 4 ticks and reaches 360 after 1440 ticks; elapsed rises every
		// 24 ticks, so over the same 1440 ticks countdown falls by 60, from 60 to 0, when all of
		// them started from their reset values together.
		game.subTicks++;
		if (game.subTicks % 4 == 0) { // frames per rotation step
			game.subTicks = 0;
			game.rotation += 1;
		}
		if (game.secondTicks % 24 == 0) {
			game.elapsed++;
			countdown--;
			game.secondTicks = 0;
		}
		// When rotation reaches 360 the time-up screen (state 2) takes over, whose buttons
		// handleTouch offers as back or retry.
		if (game.rotation >= 360) {
			AppState.state = 2;
		}
		soundTimer++;
		if (soundTimer > 0 && soundTimer <= 1) {
			game.playSound(1);
		}
		if (soundTimer > 100 && soundTimer <= 101) {
			game.playSound(2);
		}
		if (soundTimer > 200 && soundTimer <= 201) {
			game.playSound(3);
		}
		if (soundTimer > 200) {
			soundTimer = 0;
		}
		tick++;
		// Slide handling runs only while a cell is hovered; moveDir 1 to 4 comes from the last
		// accepted drag.
		if (game.hoverRow >= 0 && game.hoverCol >= 0) {
			// For moveDir 1, the scan moves right from the hovered column to the first occupied
			// cell. A slide is flagged only when that cell is two or more columns away; for
			// example, with the hovered column 1, column 2 empty and column 3 occupied, x reaches
			// 2 and the slide is set. When the neighbour is occupied or the row is empty to the
			// edge, moveDir stays 1.
			switch (game.moveDir) {
			case 1:
				for (int x = game.hoverCol; x < game.cols; x++) {
					if (x == game.cols - 1) {
						break;
					} else if (game.grid[game.hoverRow][x + 1] != 0) {
						if (x != game.hoverCol) { // must move at least one cell
							game.slideRight = true;
							game.balls[game.hoverBall].dir = pendingDir;
							game.moveDir = 0;
						}
						break;
					}
				}
				break;
			case 2:
				// Mirror of the right scan, moving toward column 0.
				for (int x = game.hoverCol; x >= 0; x--) {
					if (x == 0) {
						break;
					} else if (game.grid[game.hoverRow][x - 1] != 0) {
						if (x != game.hoverCol) {
							game.balls[game.hoverBall].dir = pendingDir;
							game.slideLeft = true;
							game.moveDir = 0;
						}
						break;
					}
				}
				break;
			case 3:
				// Same rule moving up the rows toward row 0.
				for (int x = game.hoverRow; x >= 0; x--) {
					if (x == 0) {
						break;
					} else if (game.grid[x - 1][game.hoverCol] != 0) {
						if (x != game.hoverRow) {
							game.balls[game.hoverBall].dir = pendingDir;
							game.slideUp = true;
							game.moveDir = 0;
						}
						break;
					}
				}
				break;
			case 4:
				// Same rule moving down the rows toward the last row.
				for (int x = game.hoverRow; x < game.rows; x++) {
					if (x == game.rows - 1) {
						break;
					} else if (game.grid[x + 1][game.hoverCol] != 0) {
						if (x != game.hoverRow) {
							game.balls[game.hoverBall].dir = pendingDir;
							game.slideDown = true;
							game.moveDir = 0;
						}
						break;
					}
				}
				break;
			default:
				break;
			}
			// horizontal move: hand the velocity to the cell
			if (game.moveDir == 1 || game.moveDir == 2) {
				if (game.hoverBall != -1) {
					game.cells[game.hoverRow][game.hoverCol].vx = game.balls[game.hoverBall].vx;
					game.balls[game.hoverBall].vx = 0.0f;
					game.moveDir = 0;
				}
			}
			// vertical move
			if (game.moveDir == 3 || game.moveDir == 4) {
				if (game.hoverBall != -1) {
					game.cells[game.hoverRow][game.hoverCol].vy = game.balls[game.hoverBall].vy;
					game.balls[game.hoverBall].vy = 0.0f;
					game.moveDir = 0;
				}
			}

			// A level counts as done when hits is one below targetHits (4 targets, 3 hits) and
			// targetHits is not zero; both are cleared then.
			if (game.targetHits - 1 == game.hits && game.targetHits != 0) {
				game.targetHits = 0;
				game.hits = 0;
				game.levelDone = true;
			}
			// shift the grid row or column in the slide direction
			if (game.slideRight) {
				for (int x = game.hoverCol; x < game.cols; x++) {
					if (game.grid[game.hoverRow][x] != 0) {
						game.lastRow = game.hoverRow;
						game.lastCol = x;
						game.targetHits += 1;
					}
					if (x == game.cols - 1) { // last slot
						game.grid[game.hoverRow][x] = 0;
					} else {
						game.grid[game.hoverRow][x] = game.grid[game.hoverRow][x + 1];
					}
				}
				game.slideRight = false;
			}
			if (game.slideLeft) {
				for (int x = game.hoverCol; x >= 0; x--) {
					if (game.grid[game.hoverRow][x] != 0) {
						game.lastRow = game.hoverRow;
						game.lastCol = x;
						game.targetHits += 1;
					}
					if (x == 0) {
						game.grid[game.hoverRow][x] = 0;
					} else {
						game.grid[game.hoverRow][x] = game.grid[game.hoverRow][x - 1];
					}
				}
				game.slideLeft = false;
			}

			if (game.slideDown) {
				for (int x = game.hoverRow; x < game.rows; x++) {
					if (game.grid[x][game.hoverCol] != 0) {
						game.lastRow = x;
						game.lastCol = game.hoverCol;
						game.targetHits += 1;
					}
					if (x == game.rows - 1) {
						game.grid[x][game.hoverCol] = 0;
					} else {
						game.grid[x][game.hoverCol] = game.grid[x + 1][game.hoverCol];
					}
				}
				game.slideDown = false;
			}
			if (game.slideUp) {
				for (int x = game.hoverRow; x >= 0; x--) {
					if (game.grid[x][game.hoverCol] != 0) {
						game.lastRow = x;
						game.lastCol = game.hoverCol;
						game.targetHits += 1;
					}
					if (x == 0) {
						game.grid[x][game.hoverCol] = 0;
					} else {
						game.grid[x][game.hoverCol] = game.grid[x - 1][game.hoverCol];
					}
				}
				game.slideUp = false;
			}
		}

		// Cells move by their velocity. One that passes any screen edge (toScreenY(1.0f) is the
		// top, toScreenY(-1.0f) the bottom) is stopped and placed back at its grid spot, without
		// the -17/+20 touch offsets.
		for (int a = 0; a < game.rows; a++) {
			for (int b = 0; b < game.cols; b++) {
				game.cells[a][b].x += game.cells[a][b].vx;
				game.cells[a][b].y += game.cells[a][b].vy;
				if (game.cells[a][b].x > toScreenX(1.0f) || game.cells[a][b].x < toScreenX(-1.0f)
						|| game.cells[a][b].y < toScreenY(1.0f)
						|| game.cells[a][b].y > toScreenY(-1.0f)) {
					// off screen: stop and put back at its grid position
					game.cells[a][b].vx = 0.0f;
					game.cells[a][b].vy = 0.0f;
					game.cells[a][b].place(game.screen.toScreenX(-1.0f) + game.boardX + b * (game.cellImg.getWidth() - 15),
							game.screen.toScreenY(1.0f) + game.boardY + a * (game.cellImg.getHeight() - 15),
							0.0f, 0.0f, true);
				}
			}
		}
		// move balls and check ball-to-ball collisions
		for (int a = 0; a < game.ballCount; a++) {
			game.balls[a].x += game.balls[a].vx;
			game.balls[a].y += game.balls[a].vy;
			for (int b = 0; b < game.ballCount; b++) {
				if (hitTest(game.balls[a].x,
						game.balls[a].y,
						game.cellImg.getWidth() / 2 - 10,
						game.cellImg.getHeight() / 2 - 10,
						game.balls[b].x,
						game.balls[b].y,
						5)
						&& a != b) {
					// the moving ball stops and passes its velocity on
					if (game.balls[a].vx == AppState.ballSpeed) {
						// Every passed velocity counts as one hit and plays sound 0.
						game.hits += 1;
						game.playSound(0);
						game.balls[b].vx = game.balls[a].vx;
						game.balls[a].vx = 0.0f;
						game.balls[a].x = game.balls[b].x - (game.cellImg.getWidth() - 15);
						game.heldBall = b;
						// On the final hit the five trail points are set to the receiving ball,
						// the burst effect starts, that ball is marked done, and its index moves
						// from heldBall to lastSlot.
						if (game.targetHits - 1 == game.hits && game.targetHits != 0) {
							lastSlot = game.heldBall;
							game.heldBall = -1;
							for (int i = 0; i < 5; i++) {
								game.trailX[i] = game.balls[b].x;
								game.trailY[i] = game.balls[b].y;
							}
							game.effect.burst();
							game.balls[b].done = true;
						}
					} else if (game.balls[b].vx == -AppState.ballSpeed) {
						game.hits += 1;
						game.playSound(0);
						game.balls[a].vx = game.balls[b].vx;
						game.balls[b].vx = 0.0f;
						game.balls[b].x = game.balls[a].x + (game.cellImg.getWidth() - 15);
						game.heldBall = a;
						if (game.targetHits - 1 == game.hits && game.targetHits != 0) {
							lastSlot = game.heldBall;
							game.heldBall = -1;
							for (int i = 0; i < 5; i++) {
								game.trailX[i] = game.balls[a].x;
								game.trailY[i] = game.balls[a].y;
							}
							game.effect.burst();
							game.balls[a].done = true;
						}
					} else if (game.balls[a].vy == AppState.ballSpeed) {
						game.hits += 1;
						game.playSound(0);
						game.balls[b].vy = game.balls[a].vy;
						game.balls[a].vy = 0.0f;
						game.balls[a].y = game.balls[b].y - (game.cellImg.getHeight() - 15);
						game.heldBall = b;
						if (game.targetHits - 1 == game.hits && game.targetHits != 0) {
							lastSlot = game.heldBall;
							game.heldBall = -1;
							for (int i = 0; i < 5; i++) {
								game.trailX[i] = game.balls[b].x;
								game.trailY[i] = game.balls[b].y;
							}
							game.effect.burst();
							game.balls[b].done = true;
						}
					} else if (game.balls[b].vy == -AppState.ballSpeed) {
						game.hits += 1;
						game.playSound(0);
						game.balls[a].vy = game.balls[b].vy;
						game.balls[b].vy = 0.0f;
						game.balls[b].y = game.balls[a].y + (game.cellImg.getHeight() - 15);
						game.heldBall = a;
						if (game.targetHits - 1 == game.hits && game.targetHits != 0) {
							lastSlot = game.heldBall;
							game.heldBall = -1;
							for (int i = 0; i < 5; i++) {
								game.trailX[i] = game.balls[a].x;
								game.trailY[i] = game.balls[a].y;
							}
							game.effect.burst();
							game.balls[a].done = true;
						}
					}

					// pick the first occupied grid slot as the new hover cell
					boolean controlOut = true;
					for (int x = 0; x < game.rows && controlOut; x++) {
						for (int y = 0; y < game.cols && controlOut; y++) {
							game.searchSteps++;
							if (game.grid[x][y] != 0) {
								controlOut = false;
								game.hoverRow = x;
								game.hoverCol = y;
							}
						}
					}
				}
			}
		}

		// Counts the balls past any screen edge, using the same edge test as the cells.
		int ballsOut = 0;
		// count the balls that left the screen
		for (int o = 0; o < game.ballCount; o++) {
			if (game.balls[o].x > toScreenX(1.0f)
					|| game.balls[o].x < toScreenX(-1.0f)
					|| game.balls[o].y < toScreenY(1.0f)
					|| game.balls[o].y > toScreenY(-1.0f)) {
				ballsOut++;
			}
		}

		// The level ends when exactly one ball is still on screen: with 5 balls, 4 must be out.
		if (game.ballCount - 1 == ballsOut) {
			if (game.mode == 1) {
				score = game.bonusFactor * (360 - game.rotation);
			} else {
				score = 0;
			}

			// In mode 1 a level past the stored count unlocks the next one and stores level + 1 as
			// decimal text in record 1 of levelStore; a failing write is silently skipped.
			if (game.mode == 1 && game.level + 1 > game.store.levelCount()) {
				game.unlocked = game.level + 1;
				byte[] record = ((game.level + 1) + "").getBytes();
				try {
					game.store.levelStore.setRecord(1, record, 0, record.length); // replaces existing
				} catch (Exception ex) {
				}
			}

			// A new best is kept in bestScores at level - 1 and written as a 4-byte big-endian int
			// to the bestStore record whose id is the level number, so level must be at least 1.
			if (game.mode == 1 && score > game.bestScores[game.level - 1]) {
				game.bestScores[game.level - 1] = score;
				game.newRecord = true;
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(stream);
					out.writeInt(game.bestScores[game.level - 1]);
					out.flush();
					byte[] record = stream.toByteArray();
					game.store.bestStore.setRecord(game.level, record, 0, record.length);
					stream.reset();
					stream.close();
					out.close();
				} catch (Exception ex) {
				}
			}

			// In mode 2 a count past the stored coins is saved as decimal text in record 1 of
			// coinStore and flagged as a new record.
			if (game.mode == 2 && game.altCount + 1 > game.store.coins()) {
				game.newRecord = true;
				byte[] record = (game.altCount + "").getBytes();
				try {
					game.store.coinStore.setRecord(1, record, 0, record.length);
				} catch (Exception ex) {
				}
			}

			// State 13 follows whether or not anything was saved.
			AppState.state = 13;
		}
	}

	/**
	 * Panel centre is toScreenX(1.0f) - w / 2, which puts the panel flush with the right edge;
	 * with screenW 240 and w 80 the centre is x 200. Rows, labels and counters are placed from
	 * that same centre.
	 */
	final void paintPlay(Graphics d) {
		int w = game.panelImg.getWidth();
		// HCENTER | VCENTER anchors give image centres. Anchor 0 draws from the top-left corner.
		d.drawImage(game.panelImg, toScreenX(1.0f) - w / 2, toScreenY(0.0f), Graphics.HCENTER | Graphics.VCENTER);
		d.drawImage(game.buttonBg, toScreenX(-0.78f), toScreenY(-0.89f), Graphics.HCENTER | Graphics.VCENTER);
		if (AppState.state == 10) {
			d.drawImage(game.leftPlayBtns[0], toScreenX(-0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		} else {
			d.drawImage(game.leftBtns[0], toScreenX(-0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		}
		d.drawImage(game.buttonBg, toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		// The right button shows the play variant in mode 1 and in states 2 and 12; otherwise it
		// shows rightBtns.
		if (game.mode == 1) {
			d.drawImage(game.rightPlayBtns[0], toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		} else if (AppState.state != 2 && AppState.state != 12) {
			d.drawImage(game.rightBtns[0], toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		} else {
			d.drawImage(game.rightPlayBtns[0], toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
		}
		// Three label rows go down from toScreenY(0.8) at rowIcon height plus 20 pixels; row 0 and
		// row 1 switch to play labels in mode 1, and row 1 gets a badge to its left on a new
		// record.
		for (int a = 0; a < 3; a++) {
			d.drawImage(game.rowIcon, toScreenX(1.0f) - w / 2 + 10,
					toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
			switch (a) {
			case 0:
				if (game.mode == 1) {
					d.drawImage(game.row0PlayImg, toScreenX(1.0f) - w / 2 + 10,
							toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
					break;
				}
				d.drawImage(game.row0Img, toScreenX(1.0f) - w / 2 + 10,
						toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				if (game.newRecord) {
					d.drawImage(game.badgeImg, toScreenX(1.0f) - w / 2 - 45,
							toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
				}
				if (game.mode == 1) {
					d.drawImage(game.row1PlayImg, toScreenX(1.0f) - w / 2 + 10,
							toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
					break;
				}
				d.drawImage(game.row1Img, toScreenX(1.0f) - w / 2 + 10,
						toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 2:
				d.drawImage(game.row2Img, toScreenX(1.0f) - w / 2 + 10,
						toScreenY(0.8f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				break;
			}
		}
		for (int a = 0; a < 3; a++) {
			d.drawImage(game.statusImg, toScreenX(1.0f) - w / 2 + 10,
					toScreenY(0.58f) + a * (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);
		}
		// State 12 shows the centre continue button with its highlight for selection 4; all other
		// states show the footer and the countdown.
		if (AppState.state == 12) {
			d.drawImage(game.buttonBg, toScreenX(0.0f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
			d.drawImage(game.extraBtns[0], toScreenX(0.0f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
			if (game.selected == 4) {
				d.drawImage(game.extraBtns[1], toScreenX(0.0f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			d.drawImage(game.footerImg, toScreenX(1.0f) - w / 2 + 10, toScreenY(-0.55f), Graphics.HCENTER | Graphics.VCENTER);
			drawCounter(d, countdown, toScreenX(1.0f) - w / 2 + 5, toScreenY(-0.7f));
		}

		// Each counter is shifted left by half its digit count times the digit width, so "250"
		// with 10-pixel digits moves left 15 pixels. On a new record the best row shows game.score
		// instead of the stored best.
		if (game.mode == 1) {
			String bestText = game.bestScores[game.level - 1] + "";
			int bestShift = bestText.length() * game.counterDigits[0].getWidth() / 2;
			String scoreText = game.score + "";
			int scoreShift = scoreText.length() * game.counterDigits[0].getWidth() / 2;

			drawCounter(d, game.score, toScreenX(1.0f) - w / 2 + 12 - scoreShift, toScreenY(0.58f));

			if (!game.newRecord) {
				drawCounter(d, game.bestScores[game.level - 1], toScreenX(1.0f) - w / 2 + 12 - bestShift,
						toScreenY(0.58f) + (game.rowIcon.getHeight() + 20));
			} else {
				drawCounter(d, game.score, toScreenX(1.0f) - w / 2 + 12 - bestShift,
						toScreenY(0.58f) + (game.rowIcon.getHeight() + 20));
			}

			drawCounter(d, game.level, toScreenX(1.0f) - w / 2 + 10,
					toScreenY(0.58f) + 2 * (game.rowIcon.getHeight() + 20));
		} else {
			// Other modes show elapsed time, the coin icon with the stored coin count beside it,
			// and the current count.
			String elapsedText = game.elapsed + "";
			int elapsedShift = elapsedText.length() * game.counterDigits[0].getWidth() / 2;
			drawCounter(d, game.elapsed, toScreenX(1.0f) - w / 2 + 12 - elapsedShift, toScreenY(0.58f));

			d.drawImage(game.coinImg, toScreenX(1.0f) - w / 2 + 20,
					toScreenY(0.58f) + (game.rowIcon.getHeight() + 20), Graphics.HCENTER | Graphics.VCENTER);

			drawCounter(d, game.store.coins(), toScreenX(1.0f) - w / 2 - 15,
					toScreenY(0.58f) + (game.rowIcon.getHeight() + 20));

			drawCounter(d, game.altCount, toScreenX(1.0f) - w / 2 + 10,
					toScreenY(0.58f) + 2 * (game.rowIcon.getHeight() + 20));
		}

		// Highlight images are drawn last, over the base button; both return paths end painting.
		switch (game.selected) {
		case 1:
			if (AppState.state == 10) {
				d.drawImage(game.leftPlayBtns[1], toScreenX(-0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
				return;
			}
			d.drawImage(game.leftBtns[1], toScreenX(-0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
			return;
		case 2:
			// Picks the highlight from rightBtns or rightPlayBtns by state and mode.
			if (AppState.state != 2 && AppState.state != 12 && (AppState.state != 10 || game.mode != 1)) {
				d.drawImage(game.rightBtns[1], toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			d.drawImage(game.rightPlayBtns[1], toScreenX(0.78f), toScreenY(-0.9f), Graphics.HCENTER | Graphics.VCENTER);
			return;
		default:
			break;
		}
	}

	/**
	 * Lays out the three-row menu whose touch areas case 9 of handleTouch tests: rows at rowBg
	 * height plus 5 and a back button at (0.38, -0.72), which must stay in step with that handler.
	 * bgFrame % 4 picks one of four background frames.
	 */
	final void paintBoard(Graphics d) {
		d.drawImage(game.bgFrames[game.bgFrame % 4], 0, 0, 0); // full screen image
		d.drawImage(game.boardImg, toScreenX(0.0f), toScreenY(0.0f), Graphics.HCENTER | Graphics.VCENTER);
		for (int a = 0; a < 3; a++) {
			d.drawImage(game.rowBg, toScreenX(0.0f), toScreenY(0.5f)
					+ a * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
			switch (a) {
			case 0:
				d.drawImage(game.row0Imgs[0], toScreenX(0.0f), toScreenY(0.5f) + 0 * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
				// The muted overlay sits on row 0 while sound is off.
				if (!AppState.soundOn) {
					d.drawImage(game.mutedImg, toScreenX(-0.15f),
							toScreenY(0.5f) + 0 * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 2:
				d.drawImage(game.row2Imgs[0], toScreenX(0.0f), toScreenY(0.5f) + 2 * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
				break;
			default:
				// Row 1 is drawn by the default branch, the only index left after 0 and 2.
				d.drawImage(game.row1Imgs[0], toScreenX(0.0f), toScreenY(0.5f) + 1 * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		}
		// highlight
		switch (game.selected) {
		case 1:
			d.drawImage(game.row0Imgs[1], toScreenX(0.0f), toScreenY(0.5f)
					+ (game.selected - 1) * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			d.drawImage(game.row1Imgs[1], toScreenX(0.0f), toScreenY(0.5f)
					+ (game.selected - 1) * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			d.drawImage(game.row2Imgs[1], toScreenX(0.0f), toScreenY(0.5f)
					+ (game.selected - 1) * (game.rowBg.getHeight() + 5), Graphics.HCENTER | Graphics.VCENTER);
			break;
		default:
			break;
		}

		d.drawImage(game.buttonBg, toScreenX(0.38f), toScreenY(-0.72f), Graphics.HCENTER | Graphics.VCENTER);
		d.drawImage(game.leftBtns[0], toScreenX(0.38f), toScreenY(-0.72f), Graphics.HCENTER | Graphics.VCENTER);
		// Selection 4 is the back button set by case 9's press handler.
		if (game.selected == 4) {
			d.drawImage(game.leftBtns[1], toScreenX(0.38f), toScreenY(-0.72f), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// logo at center and a back button
	final void paintTitle(Graphics d) {
		d.drawImage(game.titleBg, 0, 0, 0);
		d.drawImage(game.titleLogo,
				toScreenX(0.0f), toScreenY(0.0f),
				Graphics.HCENTER | Graphics.VCENTER);

		// This button shares position and target with the back button handled for states 5 and 8;
		// selection 1 draws its highlight.
		d.drawImage(game.buttonBg,
				toScreenX(0.72f),
				toScreenY(-0.9f),
				Graphics.HCENTER | Graphics.VCENTER);
		d.drawImage(game.leftBtns[0],
				toScreenX(0.72f),
				toScreenY(-0.9f),
				Graphics.HCENTER | Graphics.VCENTER);
		if (game.selected == 1) {
			d.drawImage(game.leftBtns[1],
					toScreenX(0.72f),
					toScreenY(-0.9f),
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The test is inclusive at the edges, and pw and ph are half-extents: with px 100, pw 20 and o
	 * 5, any ox from 75 to 125 passes.
	 */
	static boolean hitTest(float px, float py, float pw, float ph, float ox, float oy, float o) {
		// box test used for touches and ball collisions; o widens the box on each side
		if ((Math.abs(ox - px) <= pw + o) && (Math.abs(oy - py) <= ph + o)) {
			return true;
		}
		return false;
	}

	/**
	 * Maps -1..1 onto 0..screenW and truncates toward zero; with screenW 240, -1 gives 0, 0 gives
	 * 120 and 1 gives 240, one past the last column.
	 */
	final int toScreenX(float x) {
		return (int) (((x + 1) * game.screenW) / 2);
	}

	/**
	 * Flips the axis so that 1 is the top: with screenH 320, y = 1 gives 0, y = 0.5 gives 80 and y
	 * = -1 gives 320.
	 */
	final int toScreenY(float y) {
		return (int) (((1 - y) * game.screenH) / 2);
	}

	/**
	 * Draws the magnitude one centred digit image at a time, each width further right: 305 with
	 * 12-pixel digits at x 100 has centres at 100, 112 and 124. Integer.MIN_VALUE stays negative
	 * after negation, and its '-' maps below 0 and is skipped.
	 */
	private void drawCounter(Graphics g, int value, int x, int y) {
		String s;
		int c;
		if (value < 0) value = -value;
		s = "" + value;
		float width = game.counterDigits[0].getWidth();
		for (int a = 0; a < s.length(); a++) {
			// '0' to '9' map to 0 to 9.
			c = s.charAt(a) - '0';
			if (c < 0 || c >= game.counterDigits.length) continue;
			g.drawImage(game.counterDigits[c], (int) (x + a * width), y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Same digit layout as drawCounter but with the scoreDigits images.
	 */
	final void drawScore(Graphics g, int value, int x, int y) {
		String s;
		int c;
		if (value < 0) value = -value;
		s = "" + value;
		float width = game.scoreDigits[0].getWidth();
		for (int a = 0; a < s.length(); a++) {
			c = s.charAt(a) - '0';
			if (c < 0 || c >= game.scoreDigits.length) continue;
			g.drawImage(game.scoreDigits[c], (int) (x + a * width), y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// rational approximation of atan for small arguments, in radians
	private static double atanCore(double t) {
		double t2 = t * t;
		double num = (((t2 * 16.15364129822302 + 268.42548195503974) * t2 + 1153.029351540485) * t2
				+ 1780.406316433197) * t2 + 896.7859740366387;
		double den = ((((t2 + 58.95697050844462) * t2 + 536.2653740312153) * t2 + 1666.7838148816338) * t2
				+ 2079.33497444541) * t2 + 896.7859740366387;
		return num / den * t;
	}

	// atan for non-negative arguments, reduced into the approximation's range
	private static double atanReduce(double t) {
		// Range reduction at tan(pi/8) = sqrt(2) - 1 and tan(3pi/8) = sqrt(2) + 1 keeps the
		// argument of atanCore within about ±0.4142. Example: t = 1 takes the last branch,
		// giving pi/4 + atanCore(0) = pi/4.
		if (t < 0.41421356237309503) {
			return atanCore(t);
		}
		if (t > 2.414213562373095) {
			// Uses atan(t) = pi/2 - atan(1/t); t = 4 takes 0.25 into atanCore.
			return Math.PI / 2 - atanCore(1.0 / t);
		}
		// Uses atan(t) = pi/4 + atan((t - 1)/(t + 1)); t = 1.5 takes 0.2 into atanCore.
		return Math.PI / 4 + atanCore((t - 1.0) / (t + 1.0));
	}

	// returns an angle between -pi/2 and pi/2
	private static double atanSigned(double t) {
		// Negative arguments use atan(-t) = -atan(t); an input of 0 returns -0.0, which the angle
		// code treats as 0.
		if (t > 0.0) {
			return atanReduce(t);
		}
		return -atanReduce(-t);
	}

	/**
	 * Leaves game null; every instance method dereferences game, so only the static helpers work
	 * on an instance built this way.
	 */
	public GameScreen() {
	}
}
