/**
 * Fields are mutable and static, so changes reach every reader.
 */
public final class Defaults {
  public static int count = 0;
  public static boolean enabled = true;
  /**
   * 1e1f equals 10.0f.
   */
  public static float threshold = 1e1f;
}
