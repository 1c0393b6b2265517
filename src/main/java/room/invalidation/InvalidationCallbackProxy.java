/*
 * Client-side binder proxy. onInvalidation packs the descriptor token and the string array into a
 * Parcel taken from the pool. It then sends that parcel through the held binder as transaction 1,
 * one-way with no reply. binder must be set before use, and the parcel is recycled even if
 * transact throws.
 */
package room.invalidation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InvalidationCallbackProxy implements InvalidationCallback {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    @Override
    public final void onInvalidation(String[] args) throws RemoteException {
        Parcel writeStringArray = Parcel.obtain();
        try {
            writeStringArray.writeInterfaceToken(InvalidationCallback.DESCRIPTOR);
            writeStringArray.writeStringArray(args);
            binder.transact(1, writeStringArray, null, 1);
        } finally {
            writeStringArray.recycle();
        }
    }
}
