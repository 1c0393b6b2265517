/*
 * Callback that writes one option's key bytes and its value into a MessageDigest while a cache key
 * is built.
 */
package image.decode;

import java.security.MessageDigest;

public interface KeyUpdater {
    void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
}
