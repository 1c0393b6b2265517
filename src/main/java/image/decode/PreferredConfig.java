/*
 * Two bitmap config preferences, with PREFER_ARGB_8888 as the default.
 */
package image.decode;

public enum PreferredConfig {
    PREFER_ARGB_8888,
    PREFER_RGB_565;

    public static final PreferredConfig DEFAULT = PREFER_ARGB_8888;

}
