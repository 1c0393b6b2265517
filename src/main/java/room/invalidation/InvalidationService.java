/*
 * Binder interface for broadcasting invalidations: an int and a string array go to
 * broadcastInvalidation, under a descriptor built the same way as the callback's.
 */
package room.invalidation;

import android.os.IInterface;

public interface InvalidationService extends IInterface {
    String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void broadcastInvalidation(int args, String[] strArrayArgs);
}
