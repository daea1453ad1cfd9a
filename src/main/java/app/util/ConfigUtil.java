/*
 * Static entry points that forward each call unchanged to PlatformConfig or ConfigParser and
 * return that result, adding no logic of their own. The class is abstract, so it cannot be
 * instantiated directly.
 */
package app.util;

public abstract class ConfigUtil {
    public static final int platformDefault() {
        return PlatformConfig.platformDefault();
    }

    /**
     * Argument order is key, default, minimum, maximum, passed on exactly as received.
     */
    public static final int parseIntInRange(String key, int defaultValue, int minValue, int maxValue) {
        return ConfigParser.parseIntInRange(key, defaultValue, minValue, maxValue);
    }

    public static final long parseLongInRange(String key, long defaultValue, long minValue, long maxValue) {
        return ConfigParser.parseLongInRange(key, defaultValue, minValue, maxValue);
    }

    public static final String trimOrEmpty(String value) {
        return PlatformConfig.trimOrEmpty(value);
    }

    public static final String firstNonBlank(String first, String second) {
        return ConfigParser.firstNonBlank(first, second);
    }

    public static final boolean booleanOrDefault(String key, boolean defaultValue) {
        return ConfigParser.booleanOrDefault(key, defaultValue);
    }

    /**
     * The mask and the trailing object go through untouched, so any handling of defaults happens
     * in ConfigParser.
     */
    public static int getIntOr$default(String key, int defaultValue, int minValue, int maxValue, int mask, Object unused) {
        return ConfigParser.getIntOr$default(key, defaultValue, minValue, maxValue, mask, unused);
    }

    public static long getLongOr$default(String key, long defaultValue, long minValue, long maxValue, int mask, Object unused) {
        return ConfigParser.getLongOr$default(key, defaultValue, minValue, maxValue, mask, unused);
    }
}
