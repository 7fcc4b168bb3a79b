/**
 * Named log levels, each with a display label and a numeric rank. Debug, Info and Error are
 * exposed as constants.
 */
public final class LogLevel {
  public static final LogLevel DEBUG = new LogLevel("Debug", 1);
  public static final LogLevel INFO = new LogLevel("Info", 2);
  public static final LogLevel ERROR;
  private String label;
  protected final int level;

  static {
    new LogLevel("Warn", 3);
    ERROR = new LogLevel("Error", 4);
    new LogLevel("Off", 5);
  }

  private LogLevel(String label, int level) {
    this.label = label;
    this.level = level;
  }

  public final String toString() {
    return label;
  }
}
