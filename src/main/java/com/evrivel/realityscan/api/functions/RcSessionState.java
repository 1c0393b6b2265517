/*
 * Groups one socket connection with an insertion-ordered map from string keys to callbacks and a
 * list of pending messages. Both collections start empty, and their final references never change.
 */
package com.evrivel.realityscan.api.functions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RcSessionState {
    /**
     * This field starts null because the constructor leaves it unset.
     */
    public io.socket.client.Socket connection;
    public final LinkedHashMap<String, Function1<Object, Unit>> targetStates;
    public final ArrayList<Object> pendingMessages;

    public RcSessionState() {
        targetStates = new LinkedHashMap<>();
        pendingMessages = new ArrayList<>();
    }
}
