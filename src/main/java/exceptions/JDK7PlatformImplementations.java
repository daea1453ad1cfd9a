/*
 * Platform helper that attaches suppressed exceptions with Throwable.addSuppressed when the
 * Android SDK level allows it, and otherwise defers to the base implementation. The SDK level is
 * read once by reflection in a nested holder class.
 */
package exceptions;

import kotlin.internal.PlatformImplementations;

public abstract class JDK7PlatformImplementations extends PlatformImplementations {
    private final boolean isSdkAtLeast(int version) {
        Integer num = SdkVersion.sdkInt;
        // An unknown SDK level counts as new enough, so on a non-Android JVM the native
        // addSuppressed path is taken.
        return num == null || num.intValue() >= version;
    }

    // Android SDK level read by reflection; null when unavailable or not positive
    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();
        public static final Integer sdkInt;

        static {
            Integer version;
            try {
                // Reflection avoids a compile-time dependency on Android; any failure, including a
                // missing class, leaves the level null.
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                if (value instanceof Integer) {
                    version = (Integer) value;
                } else {
                    version = null;
                }
            } catch (Throwable e) {
                version = null;
            }
            // Zero or negative values are treated the same as unavailable.
            sdkInt = version != null && version.intValue() > 0 ? version : null;
        }
    }

    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed exists on Android from API level 19.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressed(cause, exception);
        }
    }
}
