/**
 * Holds the game's shared settings as static fields that any code can read or change, with no
 * locking.
 */
public final class AppState {
  /**
   * The screen in play: tests write it on the event thread and poll it from their own thread, and
   * 1 is the main menu.
   */
  public static int state = 0;
  public static boolean soundOn = true;
  public static float ballSpeed = 10.0f;
}
