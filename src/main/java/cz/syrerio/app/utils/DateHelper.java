package cz.syrerio.app.utils;

/**
 * Static class for date and time constants
 */
public final class DateHelper {
    /**
     * Pattern for all dates and time in API
     */
    public static final String API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
}
