package stream;

import app.media2.RuntimeConfigProvider;

/**
 * Base64 alphabet tables, built once when the class loads.
 */
public abstract class Base64 {
    public static final byte[] ALPHABET;

    static {
        // The order matters: '+' and '/' sit at positions 62 and 63.
        ALPHABET = RuntimeConfigProvider.fromString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").kind;
        // The URL-safe alphabet is converted as well but not kept.
        RuntimeConfigProvider.fromString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
