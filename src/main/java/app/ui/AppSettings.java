package app.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. Time stamps are stored and exchanged with the server as
 * {@code yyyy-MM-dd HH:mm:ss} (19 characters) and shown as {@code dd-MM-yyyy hh:mm a}, whose
 * characters 11 and on are the time.
 */
public final class AppSettings {

    private static final String STAMP = "yyyy-MM-dd HH:mm:ss";
    private static final String STAMP_SHORT = "yyyy-MM-dd HH:mm";
    private static final String SHOW = "dd-MM-yyyy hh:mm a";

    public static final AppSettings instance = new AppSettings();
    public static final Companion Companion = new Companion();
    public static final Companion dateFormatter = Companion;

    public static final class Companion {
        private Companion() {
        }

        public AppSettings getInstance() {
            return instance;
        }
    }

    private AppSettings() {
    }

    public static AppSettings instance() {
        return instance;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    // SimpleDateFormat is not thread-safe: a new one per call.
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    private static SimpleDateFormat display(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /** The current time as a stamp. */
    public String getCurrentTimeStamp() {
        return format(STAMP).format(new Date());
    }

    public String getCurrentDate() {
        return getCurrentTimeStamp();
    }

    public String getEndTimeStamp() {
        return getCurrentTimeStamp();
    }

    public String generateRaceId() {
        return getCurrentTimeStamp();
    }

    public String formatCalendar(Calendar calendar) {
        return format(STAMP).format(calendar.getTime());
    }

    /**
     * Parses a stamp ({@code yyyy-MM-dd HH:mm:ss} or {@code yyyy-MM-dd HH:mm}).
     *
     * @throws IllegalArgumentException when the text is neither
     */
    public Date normalize(String text) {
        try {
            return format(STAMP).parse(text);
        } catch (ParseException e) {
            try {
                return format(STAMP_SHORT).parse(text);
            } catch (ParseException e2) {
                throw new IllegalArgumentException("not a time stamp: " + text, e2);
            }
        }
    }

    public Date convertDateTime(String text) {
        return normalize(text);
    }

    public Calendar toCalendar(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(normalize(text));
        return calendar;
    }

    public Calendar parseCalendar(String text) {
        return toCalendar(text);
    }

    public Calendar toCalendarFromStamp(String text) {
        return toCalendar(text);
    }

    /** A stamp as shown to the user; text that is no stamp is returned as it is. */
    public String formatDateTime(String text) {
        try {
            return format(SHOW).format(normalize(text));
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The stamp written out in full (19 characters); text that is no stamp is returned as it is. */
    public String formatTimeStamp(String text) {
        try {
            return format(STAMP).format(normalize(text));
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    public String formatTime(String text) {
        return formatTimeStamp(text);
    }

    public String formatTime(Date date) {
        return display("hh:mm a").format(date);
    }

    public String formatDate(Date date) {
        return display("dd MMM yyyy").format(date);
    }

    public String formatStartDate(Date date) {
        return display("dd").format(date);
    }

    public String formatStartDetails(Date date) {
        return display("MMM yyyy, EEEE").format(date);
    }

    public String formatStartTime(Date date) {
        return display("hh:mm a").format(date);
    }

    /** Seconds as {@code HH:mm:ss}; hours may pass 24. */
    public String formatDuration(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * (a − b) in whole units of the Calendar field (SECOND, MINUTE, HOUR/HOUR_OF_DAY,
     * DAY_OF_MONTH/DAY_OF_YEAR/DATE, WEEK_OF_YEAR), rounded toward zero.
     */
    public int getDifference(int field, Calendar a, Calendar b) {
        long millis = getMillisBetween(a, b);
        long unit;
        switch (field) {
            case Calendar.MILLISECOND:
                unit = 1L;
                break;
            case Calendar.SECOND:
                unit = 1000L;
                break;
            case Calendar.MINUTE:
                unit = 60_000L;
                break;
            case Calendar.HOUR:
            case Calendar.HOUR_OF_DAY:
                unit = 3_600_000L;
                break;
            case Calendar.DAY_OF_MONTH:
            case Calendar.DAY_OF_YEAR:
            case Calendar.DAY_OF_WEEK:
                unit = 86_400_000L;
                break;
            case Calendar.WEEK_OF_YEAR:
            case Calendar.WEEK_OF_MONTH:
                unit = 7L * 86_400_000L;
                break;
            default:
                throw new IllegalArgumentException("unsupported field " + field);
        }
        return (int) (millis / unit);
    }

    public int difference(int field, Calendar a, Calendar b) {
        return getDifference(field, a, b);
    }

    /** a − b in milliseconds. */
    public long getMillisBetween(Calendar a, Calendar b) {
        return a.getTimeInMillis() - b.getTimeInMillis();
    }

    public Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    public Calendar nowCalendar() {
        return Calendar.getInstance();
    }

    /**
     * The time from now until end, in milliseconds (what CountDownTimer takes).
     */
    public int millisUntil(Calendar end, Calendar now) {
        return (int) getMillisBetween(end, now);
    }

    /** The time part of a shown stamp, read out as "hh:mm a.m."/"hh:mm p.m.". */
    public String formatSpeechTime(String shown) {
        String time = shown.length() > 11 ? shown.substring(11) : shown;
        return time.replace("AM", "a.m.").replace("PM", "p.m.").replace("am", "a.m.").replace("pm", "p.m.");
    }
}
