/*
 * One Parcelable creator serves eleven saved-state types, and the kind chosen at construction
 * picks the type. Both createFromParcel methods and newArray switch on kind with the same case
 * list, so a new type must be added to all three at the same number. Kinds 0 to 9 each name a
 * type, and every other value, including negative ones, falls to y9.c_2.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import ca.d0_2;

import g9.c_2;

import j4.n_2;

import app.splash.f;

import m.v2_2;

import n3.p0_2;

public final class ParcelableStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public ParcelableStateCreator(int kind) {
        this.kind = kind;
    }

    @Override // android.os.Parcelable.ClassLoaderCreator
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        // Android calls this overload when it has a class loader to offer, and each branch hands
        // that loader to the type's Parcel constructor; the overload below passes null instead.
        switch (this.kind) {
            case 0:
                return new ExtendableSavedState(parcel, classLoader);
            case 1:
                return new d0_2(parcel, classLoader);
            case 2:
                return new c_2(parcel, classLoader);
            case 3:
                // Kind 3 accepts only a parcel whose nested state is null, and then returns the
                // shared h2.b_2.e instance rather than a new object; any non-null nested state
                // throws.
                if (parcel.readParcelable(classLoader) == null) {
                    return h2.b_2.e;
                }
                throw new IllegalStateException("superState must be null");
            case 4:
                return new h9.c_2(parcel, classLoader);
            case 5:
                // Kind 5 builds n_2 from the parent part first and then reads two ints and one
                // Parcelable in this order, so the stored state must have been written in exactly
                // that sequence.
                n_2 state = new n_2(parcel, classLoader);
                state.d = parcel.readInt();
                state.e = parcel.readInt();
                state.i = parcel.readParcelable(classLoader);
                return state;
            case 6:
                return new f(parcel, classLoader);
            case 7:
                return new v2_2(parcel, classLoader);
            case 8:
                return new p0_2(parcel, classLoader);
            case 9:
                return new r9.a_2(parcel, classLoader);
            default:
                return new y9.c_2(parcel, classLoader);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Each case returns an array of the type that createFromParcel yields for the same kind,
        // so typed array reads get matching element types.
        switch (this.kind) {
            case 0:
                return new ExtendableSavedState[size];
            case 1:
                return new d0_2[size];
            case 2:
                return new c_2[size];
            case 3:
                return new h2.b_2[size];
            case 4:
                return new h9.c_2[size];
            case 5:
                return new n_2[size];
            case 6:
                return new f[size];
            case 7:
                return new v2_2[size];
            case 8:
                return new p0_2[size];
            case 9:
                return new r9.a_2[size];
            default:
                return new y9.c_2[size];
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0:
                return new ExtendableSavedState(parcel, null);
            case 1:
                return new d0_2(parcel, null);
            case 2:
                return new c_2(parcel, null);
            case 3:
                if (parcel.readParcelable(null) == null) {
                    return h2.b_2.e;
                }
                throw new IllegalStateException("superState must be null");
            case 4:
                return new h9.c_2(parcel, null);
            case 5:
                n_2 state = new n_2(parcel, null);
                state.d = parcel.readInt();
                state.e = parcel.readInt();
                state.i = parcel.readParcelable(null);
                return state;
            case 6:
                return new f(parcel, null);
            case 7:
                return new v2_2(parcel, null);
            case 8:
                return new p0_2(parcel, null);
            case 9:
                return new r9.a_2(parcel, null);
            default:
                return new y9.c_2(parcel, null);
        }
    }
}
