/*
 * Converts colon-separated duration strings to second counts and formats second counts as
 * zero-padded clock text. parseDuration picks the unit of each field from how many fields there
 * are. formatDuration and formatDurationSpaced split seconds into hours, minutes and seconds with
 * the same arithmetic, differ only in separator, and leave out the hour field when it is zero.
 */
package com.yy.mobile.util;

import java.text.SimpleDateFormat;

/**
 * util class for duration
 */
public class DurationUtils {

    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60 * 60;

    static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");

    /**
     * parse raw duration string ("ss", "mm:ss" or "hh:mm:ss") to seconds
     */
    public static int parseDuration(String duration){
        // The field count sets the units, so "1:02:03" gives 1*3600 + 2*60 + 3 = 3723. An empty or
        // non-numeric field makes Integer.parseInt throw NumberFormatException, which is not
        // caught here.
        String[] pieces = duration.split(":");
        if (pieces.length == 1) return Integer.parseInt(pieces[0]);
        else if (pieces.length == 2) return Integer.parseInt(pieces[0]) * SECONDS_PER_MINUTE + Integer.parseInt(pieces[1]);
        else if (pieces.length > 2 ){
             // With more than three fields, only the first three are read.
             return Integer.parseInt(pieces[0]) * SECONDS_PER_HOUR
                    + Integer.parseInt(pieces[1]) * SECONDS_PER_MINUTE
                    + Integer.parseInt(pieces[2]);
        }
        else return 0;
    }

    public static String padTwoDigits(int number) {
        // A value under 10 gets a leading zero (7 becomes "07"), and larger values keep all their
        // digits.
        if (number < 10) {
            return "0" + String.valueOf(number);
        } else {
            return String.valueOf(number);
        }
    }

    public static String formatDuration(int rawDuration){
        if ( 0 == rawDuration){
            return "00:00";
        }
        // For 3723: hours = 1, minutes = (3723 - 3600) / 60 = 2, seconds = 123 - 120 = 3, giving
        // "01:02:03". For 125 the hour field is left out, giving "02:05".
        int hours = rawDuration / SECONDS_PER_HOUR;
        int minutes = (rawDuration - hours * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        int seconds = (rawDuration - hours * SECONDS_PER_HOUR) - minutes * SECONDS_PER_MINUTE;

        StringBuilder ret = new StringBuilder();

        if (hours > 0) {
            ret.append(padTwoDigits(hours));
            ret.append(":");
        }

        ret.append(padTwoDigits(minutes))
           .append(":")
           .append(padTwoDigits(seconds));

        return  ret.toString();
    }
    
    /**
     * Same arithmetic as formatDuration but with " : " separators, so 3723 becomes "01 : 02 : 03".
     */
    public static String formatDurationSpaced(int rawDuration){
        if ( 0 == rawDuration){
            return "00 : 00";
        }
        int hours = rawDuration / SECONDS_PER_HOUR;
        int minutes = (rawDuration - hours * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        int seconds = (rawDuration - hours * SECONDS_PER_HOUR) - minutes * SECONDS_PER_MINUTE;

        StringBuilder ret = new StringBuilder();

        if (hours > 0) {
            ret.append(padTwoDigits(hours));
            ret.append(" : ");
        }

        ret.append(padTwoDigits(minutes))
           .append(" : ")
           .append(padTwoDigits(seconds));

        return  ret.toString();
    }
}
