/*
 * Carries a map of named Bundles alongside a parent saved state when parceled. writeToParcel lets
 * h2.b_2 write the parent part, then flattens states into a count, a key array and a Bundle array.
 * The Parcel constructor reads them back in that same order and refills the map. CREATOR sends
 * kind 0 of ParcelableStateCreator to that constructor.
 */
package app.state;

import a1.l_2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends h2.b_2 {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ParcelableStateCreator(0);
    public final l_2 states;

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new l_2(0);
    }

    @Override // h2.b_2
    public final String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override // h2.b_2, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        l_2 map = this.states;
        int count = map.i;
        parcel.writeInt(count);
        String[] strArr = new String[count];
        Bundle[] bundleArr = new Bundle[count];
        // Keys and values are copied at the same index, so key i always pairs with Bundle i; with
        // two entries the parcel holds 2, then both keys, then both Bundles.
        for (int index = 0; index < count; index++) {
            strArr[index] = (String) map.f(index);
            bundleArr[index] = (Bundle) map.j(index);
        }
        parcel.writeStringArray(strArr);
        parcel.writeTypedArray(bundleArr, 0);
    }

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // The arrays are sized from the count read first, so the key and Bundle arrays come back
        // at the length that was written.
        int readInt = parcel.readInt();
        String[] strArr = new String[readInt];
        parcel.readStringArray(strArr);
        Bundle[] bundleArr = new Bundle[readInt];
        parcel.readTypedArray(bundleArr, Bundle.CREATOR);
        this.states = new l_2(readInt);
        for (int index = 0; index < readInt; index++) {
            this.states.put(strArr[index], bundleArr[index]);
        }
    }
}
