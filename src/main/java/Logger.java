/**
 * Static logger that filters messages by a minimum level, prints each accepted one to standard
 * error, and keeps the latest ones in a fixed 25-slot ring of LogEntry objects. The static block
 * runs initBuffer before any logging can happen.
 */
public final class Logger {
    private static LogEntry[] entries;
    private static int oldestIndex;
    private static int newestIndex;
    private static LogLevel level = LogLevel.INFO;

    public static LogLevel getLevel() {
        return level;
    }

    public static void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    public static void logDebug(String message) {
        // A message passes when the configured level's number is at most the message level's
        // number, so a lower configured level admits more messages.
        if (level.level <= LogLevel.DEBUG.level) {
            writeLog(message, LogLevel.DEBUG, null);
        }
    }

    public static void logDebug(String message, Throwable e) {
        if (level.level <= LogLevel.DEBUG.level) {
            writeLog(message, LogLevel.DEBUG, e);
        }
    }

    public static void logInfo(String message) {
        if (level.level <= LogLevel.INFO.level) {
            writeLog(message, LogLevel.INFO, null);
        }
    }

    public static void logError(String message, Throwable e) {
        if (level.level <= LogLevel.ERROR.level) {
            writeLog(message, LogLevel.ERROR, e);
        }
    }

    private static synchronized void writeLog(String message, LogLevel level,
            Throwable e) {
        // A null message is logged as an empty string.
        String string = message == null ? "" : message;
        String string1 = string;
        if (e != null) {
            // Only the buffered copy gets the exception text appended; the console line below
            // prints the bare message, with the stack trace printed separately.
            string1 = new StringBuffer(String.valueOf(string1)).append("\n")
                    .append(e.toString()).toString();
        }
        System.err.print("[");
        System.err.print(level);
        System.err.print("] ");
        System.err.println(string);
        if (e != null) {
            e.printStackTrace();
        }
        // ring buffer of the last 25 entries; overwrites the oldest when full
        if ((newestIndex = (newestIndex + 1) % 25) == oldestIndex) {
            // Buffer full: the slot after the newest is the oldest, so that entry is reused in
            // place and the oldest index advances. After 25 writes newest is 24 and oldest 0; the
            // 26th write lands on slot 0 and oldest becomes 1.
            entries[newestIndex].update(level, string1);
            oldestIndex = (oldestIndex + 1) % 25;
        } else {
            entries[newestIndex] = new LogEntry(level, string1);
            // oldestIndex is -1 only before the first write, which always lands in slot 0.
            if (oldestIndex < 0) {
                oldestIndex = 0;
            }
        }
    }

    private static synchronized void initBuffer() {
        // Both indexes start at -1, so the first increment yields slot 0.
        oldestIndex = -1;
        newestIndex = -1;
        entries = new LogEntry[25];
    }

    static {
        initBuffer();
    }
}
