/*
 * Re-enters ProjectApiClient.startReconstruction. Public fields hold a collection of items, a
 * scene name and id, two bounding boxes, three boolean options and a FinalisationParams2 value for
 * that call.
 */
package com.evrivel.realityscan.api.functions;

import com.evrivel.realityscan.model.BoundingBox;

import java.util.Collection;

public final class RcSceneContinuation extends zd.c_2 {
    public Object pendingResult;
    public int label;
    public Collection items;
    public boolean optionA;
    public boolean optionB;
    public BoundingBox bounds;
    public String sceneName;
    public String sceneId;
    public boolean optionC;
    public BoundingBox cropBounds;
    public com.evrivel.realityscan.api.FinalisationParams2 params;
    public final ProjectApiClient client;

    public RcSceneContinuation(ProjectApiClient client, zd.c_2 continuation) {
        super(continuation);
        this.client = client;
    }

    @Override
    public final Object o(Object pendingResult) {
        this.pendingResult = pendingResult;
        // OR-ing in the sign bit keeps the low bits of label, so a step of 2 becomes 0x80000002
        // and still reads 2 with that bit masked off. The call then gets three nulls, three falses
        // and this object.
        label |= Integer.MIN_VALUE;
        return client.startReconstruction(null, null, null, false, false, false, this);
    }
}
