/**
 * A short effect of a fixed number of frames, such as the trail behind a freed bird.
 */
public class Wave
{
	static final int FRAMES = 20;
	boolean running;
	private int frame;

	void start()
	{
		running = true;
		frame = 0;
	}

	/**
	 * Counts one frame and ends the effect after FRAMES; returns whether it still runs.
	 */
	boolean tick()
	{
		if (running && ++frame >= FRAMES)
		{
			running = false;
		}
		return running;
	}
}
