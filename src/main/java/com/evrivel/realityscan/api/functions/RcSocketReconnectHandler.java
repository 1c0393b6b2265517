package com.evrivel.realityscan.api.functions;

import com.evrivel.realityscan.api.ApiAction;

import java.util.Map;
import java.util.concurrent.CancellationException;

import app.capture2.ActionResult;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.JobKt;

/**
 * Called when the socket (re)connects: cancels running work, resets the target states and
 * either restarts the session or reports that the session and RC instances are not ready.
 */
public final class RcSocketReconnectHandler implements Function2 {
    public final CoroutineScope scope;
    public final ProjectApiClient client;
    public final RcSessionState sessionState;

    public RcSocketReconnectHandler(CoroutineScope scope, ProjectApiClient client, RcSessionState sessionState) {
        this.scope = scope;
        this.client = client;
        this.sessionState = sessionState;
    }

    @Override public final Object invoke(Object p1, Object p2) {
        // p1 must be a non-null Boolean, because unboxing null throws NullPointerException. p2 may
        // be null.
        final boolean connected = (Boolean) p1;
        Exception error = (Exception) p2;
        CoroutineScope currentScope = scope;
        CoroutineContext context = currentScope.getCoroutineContext();
        CancellationException cancelError = new CancellationException("Socket (re)connected");
        // The cause carries the connection error, or null, so cancelled work can see why it
        // stopped.
        cancelError.initCause(error);
        // The work of the scope is cancelled, not the scope itself, so the session can start again
        // in it.
        JobKt.cancelChildren(context, cancelError);
        final ProjectApiClient cl = client;
        // Both targets are reset to not ready before either branch runs, so a restart and a
        // failure both begin from that state.
        cl.reconnecting = false;
        Map states = cl.targetStates;
        states.put(RcTarget.RCAPP_CPU, Boolean.FALSE);
        states.put(RcTarget.RCAPP_MESHER, Boolean.FALSE);
        if (connected) {
            RcSessionState state = sessionState;
            BuildersKt.launch(currentScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (s, continuation) -> cl.listen(state, continuation));
        } else {
            // On failure every readiness listener gets a false result. Only SessionReady carries
            // the error.
            ApiAction apiAction = ApiAction.SessionReady;
            cl.notifyResult(new ActionResult(apiAction, false, null, error));
            apiAction = ApiAction.RcInstanceReady;
            cl.notifyResult(new ActionResult(apiAction, false, "RCAPP_CPU", null));
            cl.notifyResult(new ActionResult(apiAction, false, "RCAPP_MESHER", null));
        }
        return Unit.INSTANCE;
    }
}
