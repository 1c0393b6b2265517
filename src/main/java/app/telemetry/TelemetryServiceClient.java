/*
 * Binds to a remote client-telemetry service over Binder, built on the h_2 connection base, which
 * receives 270, the settings and both listeners. d turns the service's IBinder into an a_2
 * interface. n names the descriptor that d looks for. j copies the api name from the options into
 * the connection Bundle.
 */
package app.telemetry;

import app.telemetry.a_2;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import t.w1_2;

import x7.j_2;

import app.connection.h_2;
import app.connection.p_2;

public final class TelemetryServiceClient extends h_2 {
    public final p_2 options;

    public TelemetryServiceClient(Context context, Looper looper, w1_2 settings, p_2 options, j_2 listener, j_2 otherListener) {
        super(context, looper, 270, settings, listener, otherListener);
        this.options = options;
    }

    @Override
    public final int a() {
        return 203400000;
    }

    @Override
    public final IInterface d(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns an object only when the service lives in this process;
        // otherwise a new a_2 proxy wraps the binder, using the same descriptor string that n
        // returns.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (queryLocalInterface instanceof a_2) {
            return (a_2) queryLocalInterface;
        }
        return new a_2(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
    }

    @Override
    public final v7.d_2[] h() {
        return k8.b_2.b;
    }

    @Override
    public final Bundle j() {
        p_2 telemetryOptions = this.options;
        // getClass forces a NullPointerException here if options is null, before any Bundle is
        // built.
        telemetryOptions.getClass();
        Bundle bundle = new Bundle();
        String str = telemetryOptions.b;
        // The api key is added only when options.b is set; with no name, the Bundle goes out
        // empty.
        if (str != null) {
            bundle.putString("api", str);
        }
        return bundle;
    }

    @Override
    public final String n() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String o() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean p() {
        return true;
    }
}
