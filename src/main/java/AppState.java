/**
 * Fields are mutable and static, so changes reach every reader.
 */
public final class AppState {
  public static int state = 0;
  public static boolean soundOn = true;
  /**
   * 1e1f equals 10.0f.
   */
  public static float ballSpeed = 1e1f;
}
