package app.util;

/**
 * Static forwarders to PlatformConfig and ConfigParser, with no logic of their own.
 */
public abstract class ConfigUtil {
    public static final int platformDefault() {
        return PlatformConfig.platformDefault();
    }

    public static final int parseIntInRange(String str, int i, int i2, int i3) {
        return ConfigParser.parseIntInRange(str, i, i2, i3);
    }

    public static final long parseLongInRange(String str, long j, long j2, long j3) {
        return ConfigParser.parseLongInRange(str, j, j2, j3);
    }

    public static final String trimOrEmpty(String str) {
        return PlatformConfig.trimOrEmpty(str);
    }

    public static final String firstNonBlank(String str, String str2) {
        return ConfigParser.firstNonBlank(str, str2);
    }

    public static final boolean booleanOrDefault(String str, boolean z) {
        return ConfigParser.booleanOrDefault(str, z);
    }

    /**
     * Kotlin default-argument bridges: the int mask marks which arguments take their defaults, and
     * the trailing Object is unused.
     */
    public static int getIntOr$default(String key, int i, int i2, int i3, int i4, Object obj) {
        return ConfigParser.getIntOr$default(key, i, i2, i3, i4, obj);
    }

    public static long getLongOr$default(String key, long j, long j2, long j3, int i, Object obj) {
        return ConfigParser.getLongOr$default(key, j, j2, j3, i, obj);
    }
}
