/*
 * Turns a count into a short label: plain below 1000, else thousands or millions with one
 * truncated decimal.
 */
package app.kast.ui;

/**
 * Short form of a like or dislike count for a button label: 999 stays "999", 1200 becomes "1.2K"
 * and 3400000 becomes "3.4M".
 */
class CountFormatter {

    static String format(int count) {
        // Negative counts are also below 1000 and come back unchanged.
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return shorten(count / 1000.0) + "K";
        }
        return shorten(count / 1000000.0) + "M";
    }

    /** One decimal place, dropped when it is zero. */
    private static String shorten(double value) {
        // Truncates rather than rounds: 1999 gives 1.999, then 19.99 floored to 19, so "1.9K";
        // 1000 gives 1.0 and so "1K".
        double rounded = Math.floor(value * 10) / 10;
        if (rounded == Math.floor(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.valueOf(rounded);
    }
}
