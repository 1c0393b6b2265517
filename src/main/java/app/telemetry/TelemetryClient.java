/*
 * Sends telemetry requests through the service-client base class f. The static API descriptor
 * combines the name ClientTelemetry.API, a b_2 factory and an x_2 key. sendTelemetry wraps the
 * request into a g9.d_2 builder and hands the built object to the inherited c with 2.
 */
package app.telemetry;

import app.telemetry.b_2;

import android.content.Context;

import u8.x_2;

import app.preview.q_2;

import w7.e_2;
import w7.f;

import app.connection.o_2;

import y8.m_2;

public final class TelemetryClient extends f {
    public static final q_2 API;

    static {
        x_2 key = new x_2(12);
        b_2 telemetryFactory = new b_2(0);
        API = new q_2("ClientTelemetry.API", telemetryFactory, key);
    }

    public TelemetryClient(Context context, q_2 apiInterface, w7.b_2 options, e_2 settings) {
        super(context, apiInterface, options, settings);
    }

    public final m_2 sendTelemetry(o_2 request) {
        g9.d_2 builder = new g9.d_2();
        builder.c = 0;
        builder.e = new v7.d_2[]{k8.b_2.a};
        builder.b = false;
        builder.d = new a0.a_2(3, request);
        return c(2, builder.a());
    }
}
