/*
 * Singleton timer task that, once a second, splits the current GMT+8 wall-clock time into single
 * decimal digits: slots 0-1 hold the hour, 2-3 the minute and 4-5 the second, so 14:37:05 gives
 * 1,4,3,7,0,5. The first getInstance call builds the task and starts its Timer, and getTimeDigits
 * hands out the same array the timer thread rewrites; slots 6 and 7 are never written.
 */
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public final class ClockTask extends TimerTask
{
    private static ClockTask instance;
    private Timer timer;
    private int[] timeDigits = new int[8];
    private int lastMinute = -1;

    private ClockTask()
    {
        timer = new Timer();
        // Delay 0 runs the first tick right away, then every 1000 ms; a TimerTask can be scheduled
        // only once, so this constructor must not run a second time.
        timer.schedule(this, 0L, 1000L);
    }

    public static ClockTask getInstance()
    {
        if (instance == null)
            instance = new ClockTask();
        return instance;
    }

    public final void run()
    {
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hour and minute digits are recomputed only when the minute changes; lastMinute starts at
        // -1, so the first tick always fills them.
        if (lastMinute != calendar.get(Calendar.MINUTE))
        {
            timeDigits[0] = currentHour >= 20 ? 2 : currentHour >= 10 ? 1 : 0;
            timeDigits[1] = currentHour - timeDigits[0] * 10;
            int currentMinute = calendar.get(Calendar.MINUTE);
            timeDigits[2] = currentMinute >= 50 ? 5 : (currentMinute >= 40 ? 4 : (currentMinute >= 30 ? 3 : (currentMinute >= 20 ? 2 : (currentMinute >= 10 ? 1 : 0))));
            timeDigits[3] = currentMinute - timeDigits[2] * 10;
            lastMinute = currentMinute;
        }
        int currentSecond = calendar.get(Calendar.SECOND);
        // Tens digit found by range checks, units by subtraction: second 47 gives 4, then 47 - 40
        // = 7.
        timeDigits[4] = currentSecond >= 50 ? 5 : (currentSecond >= 40 ? 4 : (currentSecond >= 30 ? 3 : (currentSecond >= 20 ? 2 : (currentSecond >= 10 ? 1 : 0))));
        timeDigits[5] = currentSecond - timeDigits[4] * 10;
    }

    public final int[] getTimeDigits()
    {
        return timeDigits;
    }
}
