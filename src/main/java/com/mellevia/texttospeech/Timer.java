/*
 * Keeps a countdown, five minutes by default, timed against System.currentTimeMillis, plus static
 * helpers that format minute:second strings and GPX or file-name timestamps. start sets
 * startedTime so that elapsed time is now minus startedTime, carrying over time saved by stop in
 * stoppedTime. update must run to refresh milliSeconds, showMinutes, showSeconds and the change
 * flags; at zero it restarts the countdown when repeatTimer is on and the length is not 0, and
 * otherwise lets the value go negative and counts up. syncDown, sync and syncUp move startedTime
 * so remaining time lands on a whole minute.
 */
package com.mellevia.texttospeech;

import android.text.format.Time;

public class Timer {
    public static final int FILE_NAME = 1;
    public static final int GPX_TIME = 0;
    public static final int POINT_NAME = 2;
    //use Timer.getGPXTime(Time, GPX_TIME/FILE_NAME/POINT_NAME) to get time in specific format
    private static final long DEFAULTCOUNTDOWN = 5 * 60 * 1000;
    /**
     * Long.MAX_VALUE means no GPS sync time is set; start skips the sync then.
     */
    private long GPSSyncTime;           // GPS sync offset, ms
    private long countdownLength;    // ms
    private long startedTime;        // ms
    private long stoppedTime;        // ms
    private boolean isRunning;
    private boolean roundSecondsHigher;
    /**
     * Remaining ms from the last update; negative once past zero without a restart.
     */
    private long milliSeconds;
    private boolean repeatTimer;
    private boolean timerStarted;
    private boolean GPSSync = false;
    private boolean countdown = true;
    /**
     * Values shown at the previous update, compared to set the update flags.
     */
    private int oldMinutes;
    private int oldSeconds;
    private boolean minUpdateNeeded = true;
    private boolean secUpdateNeeded = true;
    private int countdownRepeatedTimes;
    private int showMinutes;
    private int showSeconds;

    public Timer() {
        super();
        startedTime = 0;
        stoppedTime = 0;
        isRunning = false;
        roundSecondsHigher = true;
        countdownLength = DEFAULTCOUNTDOWN;
        setGPSSyncTime(Long.MAX_VALUE);
        setMilliSeconds(0);
        timerStarted = false;
        setRepeatTimer(true);
        setCountdownRepeatedTimes(0);
        setCountdown(true);
    }

    public static String getGPXTime(Time time, int timeType) {
        // Time.month is 0-based, hence the +1.
        String month = Integer.toString(time.month + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = Integer.toString(time.monthDay);
        if (day.length() == 1) {
            day = "0" + day;
        }

        String hour = Integer.toString(time.hour);
        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        String minute = Integer.toString(time.minute);
        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        String second = Integer.toString(time.second);
        if (second.length() == 1) {
            second = "0" + second;
        }

        // Milliseconds are padded to three digits: 7 gives "007", 45 gives "045".
        String millis = Long.toString(time.toMillis(false) % 1000);
        if (millis.length() == 1) {
            millis = "00" + millis;
        }
        if (millis.length() == 2) {
            millis = "0" + millis;
        }

        // GPX_TIME gives yyyy-MM-ddTHH:mm:ss.SSSZ, FILE_NAME gives yyyyMMdd-HHmmss, and POINT_NAME
        // leaves the hour unpadded, as in 9:05:03.
        if (timeType == GPX_TIME)
            return Integer.toString(time.year) + "-" + month +
                    "-" + day + "T" + hour + ":" + minute + ":" + second +
                    "." + millis + "Z";
        else if (timeType == FILE_NAME)
            return Integer.toString(time.year) + month + day + "" +
                    "-" + hour + minute + second;
        else if (timeType == POINT_NAME)
            return Integer.toString(time.hour)
                    + ":" + minute + ":" + second;

        // Any other timeType gives an empty string.
        return "";
    }

    /**
     * Division truncates toward zero: 125000 ms gives 2, and -30000 gives 0.
     */
    public static long getMin(long millis) {
        return millis / 60000;
    }

    public static long getSec(long millis, boolean roundUp) {
        // Truncating, 125900 gives 5; rounding, 125500 gives round(125.5) = 126, then 6. Java's
        // remainder keeps the sign, so -30000 gives -30, which update passes through Math.abs.
        if (!roundUp)
            return ((millis / 1000) % 60);
        else
            return (Math.round(((double) millis) / 1000) % 60);

    }

    public static String getMinSecString(int min, int sec, String separator) {
        String minSec = Integer.toString(min);
        // Only seconds are padded: (2, 5, ":") gives "2:05".
        if (sec < 10)
            minSec += separator + "0";
        else
            minSec += separator;
        minSec += Integer.toString(sec);

        return minSec;
    }

    public static String getMinSecString(long millis, boolean roundUp, String separator) {
        // Rounding applies to the whole time first, so 59600 gives 1:00 and not 0:00.
        if (roundUp)
            millis = Math.round(((double) millis) / 1000) * 1000;
        int min = (int) Timer.getMin(millis);
        int s = (int) Timer.getSec(millis, roundUp);
        return Timer.getMinSecString(min, s, separator);
    }


    public void start() {
        // Subtracting stoppedTime resumes a stopped timer: after a stop at 20000 ms elapsed,
        // startedTime becomes now - 20000.
        setStartedTime(System.currentTimeMillis() - getStoppedTime());
        setTimerStarted(true);

        //Here we also calculate the GPS offset (sync)
        if ((GPSSyncTime != Long.MAX_VALUE) && GPSSync && (countdownLength > 1000)) {
            // startedTime is shifted until it equals a whole minute minus GPSSyncTime. With
            // startedTime % 60000 = 10000 and GPSSyncTime = 5000: 50000 - 5000 = 45000, then minus
            // 60000, a net move of -15000, which lands on 55000.
            long syncTime = 60000 - (getStartedTime() % 60000);
            syncTime = (syncTime - GPSSyncTime) % 60000;

            setStartedTime(getStartedTime() + syncTime);
            // A positive shift would push startedTime later, so a minute is taken back and the
            // start moves earlier instead.
            if (syncTime > 0) {
                setStartedTime(getStartedTime() - 60000);
            }
        }

    }

    public void stop() {
        setStoppedTime(System.currentTimeMillis() - startedTime);
        setTimerStarted(false);

    }

    /**
     * startedTime is left as is; with length 0, update never restarts, so the timer counts up
     * until a new length is built with progMin or progSec.
     */
    public void clear() {
        setStoppedTime(0);
        setCountdownLength(0);
        setCountdownRepeatedTimes(0);
        setCountdown(true);


    }

    public void progMin() {

        setCountdownLength(getCountdownLength() + 60 * 1000);
    }

    public void update() {
        milliSeconds = getCountdownLength() - (System.currentTimeMillis() - getStartedTime());
        // While stopped, remaining time is frozen at length minus the elapsed time saved by stop.
        if (!timerStarted) {

            milliSeconds = countdownLength - stoppedTime;
        }

        if (milliSeconds <= 0) {
            if (repeatTimer && getCountdownLength() != 0) {

                setCountdown(true);

                setCountdownRepeatedTimes(getCountdownRepeatedTimes() + 1);
                //starts couting down again
                setStartedTime(System.currentTimeMillis());
                setStoppedTime(0);
                milliSeconds = getCountdownLength() - (System.currentTimeMillis() - getStartedTime());

            } else {
                setCountdown(false);


            }

        }


        // Math.abs shows time past zero as a positive count: -65000 ms shows 1:05.
        showSeconds = Math.abs((int) getSec(milliSeconds, false));
        showMinutes = Math.abs((int) getMin(milliSeconds));

        // while counting down, add 999 ms so each shown second (including 0) lasts a full second
        if (isRoundSecondsHigher() && milliSeconds > 0) {

            // For example, 4001 ms becomes 5000 and shows 0:05, and 1 ms shows 0:01, so 0:00
            // appears only once remaining is 0 or less.
            showSeconds = Math.abs((int) getSec(milliSeconds + 999, false));
            showMinutes = Math.abs((int) getMin(milliSeconds + 999));


        }


        // Each flag is true only when the shown value differs from the previous update, so a
        // second update in the same second clears it.
        if (oldSeconds != showSeconds)
            setSecUpdateNeeded(true);
        else
            setSecUpdateNeeded(false);
        if (oldMinutes != showMinutes)
            setMinUpdateNeeded(true);
        else
            setMinUpdateNeeded(false);

        oldSeconds = showSeconds;
        oldMinutes = showMinutes;

    }

    // sync down to the previous full minute of remaining time
    public void syncDown() {
        // Remaining 4:20 gives 20000, and moving startedTime back 20000 ms leaves 4:00. A negative
        // remaining gives a negative remainder, which moves it toward zero instead.
        long syncTime = (getCountdownLength() - (System.currentTimeMillis() - getStartedTime())) % 60000;
        setStartedTime(getStartedTime() - syncTime);
    }

    // round remaining time to the nearest full minute (up when 30 s or more past it)
    public void sync() {
        long syncTime = (getCountdownLength() - (System.currentTimeMillis() - getStartedTime())) % 60000;
        setStartedTime(getStartedTime() - syncTime);
        // Remaining 4:40 first becomes 4:00, then 5:00; remaining 4:20 stays at 4:00.
        if (syncTime >= 30000)
            setStartedTime(getStartedTime() + 60000);
    }

    public void syncUp() {
        long syncTime = (getCountdownLength() - (System.currentTimeMillis() - getStartedTime())) % 60000;
        // A minute is always added, so 4:20 becomes 5:00 and an exact 4:00 also becomes 5:00.
        setStartedTime(getStartedTime() - syncTime + 60000);
    }

    public void progSec() {
        setCountdownLength(getCountdownLength() + 1000);
    }

    public long getCountdownLength() {
        return countdownLength;
    }

    public void setCountdownLength(long countdownLength) {
        this.countdownLength = countdownLength;
    }

    public long getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(long startedTime) {
        this.startedTime = startedTime;
    }

    public long getStoppedTime() {
        return stoppedTime;
    }

    public void setStoppedTime(long stoppedTime) {
        this.stoppedTime = stoppedTime;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isRoundSecondsHigher() {
        return roundSecondsHigher;
    }

    public void setRoundSecondsHigher(boolean roundSecondsHigher) {
        this.roundSecondsHigher = roundSecondsHigher;
    }

    public long getGPSSyncTime() {
        return GPSSyncTime;
    }

    public void setGPSSyncTime(long GPSSyncTime) {
        this.GPSSyncTime = GPSSyncTime;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public int getShowMinutes() {
        return showMinutes;
    }

    public long getMilliSeconds() {
        return milliSeconds;
    }

    public void setMilliSeconds(long milliSeconds) {
        this.milliSeconds = milliSeconds;
    }

    public boolean isRepeatTimer() {
        return repeatTimer;
    }

    public void setRepeatTimer(boolean repeatTimer) {
        this.repeatTimer = repeatTimer;
    }

    public boolean isTimerStarted() {
        return timerStarted;
    }

    public void setTimerStarted(boolean timerStarted) {
        this.timerStarted = timerStarted;
    }

    public boolean isGPSSync() {
        return GPSSync;
    }

    public void setGPSSync(boolean GPSSync) {
        this.GPSSync = GPSSync;
    }

    public String getTimeString(String separator) {
        // This runs update, so it also restarts an expired countdown and resets the change flags.
        update();

        return getMinSecString(showMinutes, showSeconds, separator);
    }

    public int getCountdownRepeatedTimes() {
        return countdownRepeatedTimes;
    }

    public void setCountdownRepeatedTimes(int countdownRepeatedTimes) {
        this.countdownRepeatedTimes = countdownRepeatedTimes;
    }

    public boolean isCountdown() {
        return countdown;
    }

    public void setCountdown(boolean countdown) {
        this.countdown = countdown;
    }

    public boolean isMinUpdateNeeded() {
        return minUpdateNeeded;
    }

    public void setMinUpdateNeeded(boolean minUpdateNeeded) {
        this.minUpdateNeeded = minUpdateNeeded;
    }

    public boolean isSecUpdateNeeded() {
        return secUpdateNeeded;
    }

    public void setSecUpdateNeeded(boolean secUpdateNeeded) {
        this.secUpdateNeeded = secUpdateNeeded;
    }
}
