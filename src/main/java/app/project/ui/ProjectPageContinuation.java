/*
 * Holds state for ModelSceneRenderer.loadModelInternal: an input, flags, an open Closeable and a
 * GltfReader. Its o() sets the sign bit of state, not label, and then calls loadModelInternal with
 * two nulls and this object.
 */
package app.project.ui;

import app.gltf2.GltfReader;

import java.io.Closeable;

public final class ProjectPageContinuation extends zd.c_2 {
    public final ModelSceneRenderer owner;
    public Object input;
    public int flags;
    public Closeable resource;
    public GltfReader task;
    public int state;
    public Object result;

    public ProjectPageContinuation(ModelSceneRenderer owner, zd.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.state |= 0x80000000;

        return owner.loadModelInternal(null, null, this);
    }
}
