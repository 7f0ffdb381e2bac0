/*
 * Formats millisecond durations and large counts as short localized strings. Both public methods
 * choose a unit by threshold and round with roundToOneDecimal. They then replace the '.' decimal
 * point with the locale's splitter string resource.
 */
package de.quavotix.cardcontest.util;

import android.content.Context;

import de.quavotix.cardcontest.R;

public class TimeCalculator {

    /**
     * Unit sizes in milliseconds, each built from the one before, so day is 86,400,000.
     */
    private static final long second = 1000;
    private static final long minute = second*60;
    private static final long hour = minute*60;
    private static final long day = hour*24;

    public static String calculate(Context context, long timeDifference){
        // A negative difference means the moment has passed. Zero is not negative, so it is shown
        // as 0 seconds.
        if(timeDifference<0){
            return context.getString(R.string.finished);
        }
        else if(timeDifference < minute){
            // Integer division truncates, so 59,999 ms shows as "59".
            return timeDifference/second+" "+context.getString(R.string.time_seconds);
        }
        else if(timeDifference < hour){
            // For example, 150,000 ms is 2.5 minutes, which shows as "2,5" when the splitter is a
            // comma.
            return String.valueOf(roundToOneDecimal((double) timeDifference/minute)).replaceAll("\\.",context.getString(R.string.decimalSplitter)) + " " + context.getString(R.string.time_minutes);
        }
        else if(timeDifference < day){
            return String.valueOf(roundToOneDecimal((double) timeDifference/hour)).replaceAll("\\.",context.getString(R.string.decimalSplitter)) + " " + context.getString(R.string.time_hours);
        }
        else{
            return String.valueOf(roundToOneDecimal((double) timeDifference/day)).replaceAll("\\.",context.getString(R.string.decimalSplitter)) + " " + context.getString(R.string.time_days);
        }
    }

    public static String getRounded(Context context, long count) {
        // The thresholds are strict, so exactly 1000 stays "1000", while 1001 becomes 1.0 followed
        // by " K".
        if (count > 1000000000) {
            return String.valueOf(roundToOneDecimal((double) count / 1000000000)).replaceAll("\\.", context.getString(R.string.decimalSplitter)) + " G";
        } else if (count > 1000000) {
            return String.valueOf(roundToOneDecimal((double) count / 1000000)).replaceAll("\\.", context.getString(R.string.decimalSplitter)) + " M";
        } else if (count > 1000) {
            return String.valueOf(roundToOneDecimal((double) count / 1000)).replaceAll("\\.", context.getString(R.string.decimalSplitter)) + " K";
        } else {
            return String.valueOf(count);
        }
    }

    private static double roundToOneDecimal(double d){
        // Scales by ten, rounds half up to a long, then divides back: 2.46 becomes 24.6, then 25,
        // then 2.5.
        return (double)Math.round(d*10)/10;
    }
}
