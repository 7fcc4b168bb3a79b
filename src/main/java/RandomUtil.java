import java.util.Random;

/**
 * Returns an int from min to max inclusive, reseeding from the clock after a 10 ms pause.
 */
public final class RandomUtil {
  private static Random random = new Random();

  public static int randomInt(int min, int max) {
    if (min < 0 || max < 0 || min > max) {
      new IllegalArgumentException();
    }
    if (min == max) {
      return min;
    }
    try {
      Thread.sleep(10L);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    random.setSeed(System.currentTimeMillis());
    // With min 2 and max 5, the absolute remainder mod 4 is 0 to 3, giving 2 to 5.
    return Math.abs(random.nextInt() % (max - min + 1)) + min;
  }
}
