package com.evrivel.realityscan.api.functions;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * LinkedHashMap keeps targets in insertion order when they are iterated.
 */
public final class RcSessionState {
    public id.p_2 connection;
    public final LinkedHashMap targetStates;
    public final ArrayList pendingMessages;

    public RcSessionState() {
        targetStates = new LinkedHashMap<>();
        pendingMessages = new ArrayList<>();
    }
}
