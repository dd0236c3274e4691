/**
 * A bird or a box of the board: its centre, its speed per frame and how it is drawn.
 */
public class Sprite
{
	float x;
	float y;
	float dx;
	float dy;
	/**
	 * The column of the turned image tables: 0 right, 1 left, 2 down, 3 up.
	 */
	int dir;
	int variant;
	/**
	 * Set on boxes and on a bird that a chain has freed.
	 */
	boolean stuck;

	/**
	 * Starts the sprite afresh for a new level, facing right.
	 */
	void init(float x, float y, float dx, float dy, boolean stuck)
	{
		place(x, y, dx, dy, stuck);
		dir = 0;
	}

	/**
	 * Puts the sprite at (x, y) with the speed (dx, dy).
	 */
	void place(float x, float y, float dx, float dy, boolean stuck)
	{
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.stuck = stuck;
	}
}
