/**
 * Holds one log record's level and message for the Logger ring buffer; update lets a slot be
 * reused in place, and toString renders "[level] message".
 */
public final class LogEntry
{
    private LogLevel level;
    private String message;

    protected LogEntry(LogLevel level, String message)
    {
        update(level, message);
    }

    protected final void update(LogLevel level, String message)
    {
        this.level = level;
        this.message = message;
        System.currentTimeMillis();
    }

    public final String toString()
    {
        return new StringBuffer("[").append(level).append("] ").append(message).toString();
    }
}
