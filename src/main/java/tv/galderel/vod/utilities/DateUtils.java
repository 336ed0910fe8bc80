package tv.galderel.vod.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the API's ISO-8601 strings. Timestamps are epoch seconds. The hour and day
 * truncations are in UTC; texts for the user are in the device's time zone and language.
 */
public class DateUtils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String ISO8601_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Now in UTC, e.g. "2024-05-01T10:15:00Z", as the API's eventStartDate query takes it.
     */
    public static String getISO8601UTCNow() {
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN + "'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(new Date());
    }

    public static long getUTCUnixTs() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Now, cut down to the start of its hour.
     */
    public static long getUTCUnixTsIgnoreMinSec() {
        return getUTCUnixTsIgnoreMinSec(getUTCUnixTs());
    }

    /**
     * Example: 10:42:17 becomes 10:00:00.
     */
    public static long getUTCUnixTsIgnoreMinSec(long ts) {
        return ts - (ts % 3600);
    }

    /**
     * Cuts ts down to 00:00:00 UTC of its day.
     */
    public static long getUTCUnixTsIgnoreTime(long ts) {
        return ts - (ts % (3600 * 24));
    }

    public static long ISO8601ToUnixTs(String iso) {
        return toDate(iso).getTime() / 1000;
    }

    /**
     * Formats epoch seconds with a SimpleDateFormat pattern, e.g. "HH" or "EEEE".
     */
    public static String UnixTsToDt(long ts, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ts * 1000));
    }

    /**
     * Re-formats an ISO-8601 string with a SimpleDateFormat pattern, e.g. "HH:mm".
     */
    public static String parseISO8601(String iso, String pattern) {
        return new SimpleDateFormat(pattern).format(toDate(iso));
    }

    /**
     * Date and time for the account lists (devices, payments, subscriptions), e.g.
     * "01.05.2024 12:15". A missing date gives "".
     */
    public static String formatISO8601DateTime(String iso) {
        if (Helper.isNullOrEmpty(iso)) {
            return "";
        }
        return parseISO8601(iso, "dd.MM.yyyy HH:mm");
    }

    /**
     * Start of a reminded event, e.g. "01.05.2024 . Wednesday . 12:15".
     */
    public static String eventDateStrToHumanDate(String iso) {
        return parseISO8601(iso, "dd.MM.yyyy . EEEE . HH:mm");
    }

    /**
     * Today's weekday name, in the same form UnixTsToDt(ts, "EEEE") gives.
     */
    public static String getTodayName() {
        return new SimpleDateFormat("EEEE").format(new Date());
    }

    /**
     * Takes "yyyy-MM-ddTHH:mm:ss" with optional fractional seconds and an optional zone ("Z" or
     * "+hh:mm"/"-hh:mm"). A string without a zone is UTC.
     */
    private static Date toDate(String iso) {
        String text = iso.trim();
        TimeZone zone = UTC;
        int len = text.length();
        if (text.endsWith("Z")) {
            text = text.substring(0, len - 1);
        } else if (len > 19 && (text.charAt(len - 6) == '+' || text.charAt(len - 6) == '-')
                && text.charAt(len - 3) == ':') {
            zone = TimeZone.getTimeZone("GMT" + text.substring(len - 6));
            text = text.substring(0, len - 6);
        }
        int dot = text.indexOf('.');
        if (dot >= 0) {
            text = text.substring(0, dot);
        }
        SimpleDateFormat format = new SimpleDateFormat(ISO8601_PATTERN, Locale.US);
        format.setTimeZone(zone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not an ISO-8601 date: " + iso, e);
        }
    }
}
