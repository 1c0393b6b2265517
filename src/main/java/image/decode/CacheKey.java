/*
 * Contract for values that feed a disk cache key. Implementers write their identity into a
 * MessageDigest and must define equals and hashCode; UTF-8 is the shared charset for key bytes.
 */
package image.decode;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDiskCacheKey(MessageDigest messageDigest);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();

}
