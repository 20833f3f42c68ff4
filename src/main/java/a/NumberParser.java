/*
 * Each parser trims the text and returns def on any exception, including the NullPointerException
 * from trimming null. For example, parseToInt(" 42 ", 0) gives 42, and parseToInt("12a", 0) gives
 * 0.
 */
package a;

/**
 * Parses trimmed text; null or unparsable text gives the default.
 */
public class NumberParser {

    public static int parseToInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parseToLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double parseToDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

}
