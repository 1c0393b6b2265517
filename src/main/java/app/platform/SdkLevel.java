package app.platform;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the SDK level once per process. Off Android, or on any reflection failure, the class still
 * loads and SDK_INT is left null.
 */
public final class SdkLevel {
    @NotNull
    public static final SdkLevel INSTANCE = new SdkLevel();
    /** Android SDK level read by reflection, or null when it is unavailable or not positive. */
    public static final Integer SDK_INT;

    static {
        Integer num;
        try {
            // This is a static field, so get takes null. Every failure, including a missing class,
            // is caught below and turned into null.
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer) {
                num = (Integer) value;
            } else {
                num = null;
            }
        } catch (Throwable e) {
            num = null;
        }
        // Zero and negative readings are stored as null, so callers test only for null.
        SDK_INT = num != null && num.intValue() > 0 ? num : null;
    }
}
