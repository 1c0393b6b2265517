/*
 * Binder interface whose onInvalidation carries a string array. DESCRIPTOR is built when the class
 * loads by turning each dollar sign into a dot.
 */
package room.invalidation;

import android.os.IInterface;
import android.os.RemoteException;

public interface InvalidationCallback extends IInterface {
    String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

    void onInvalidation(String[] args) throws RemoteException;
}
