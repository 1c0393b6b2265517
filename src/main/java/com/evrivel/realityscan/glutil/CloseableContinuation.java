/*
 * Holds the suspended state of GlThumbnailRenderer.renderBitmap, keeping a render context, two
 * popup holders, a Closeable, a scene renderer, a local project and two counters across
 * suspensions. invokeSuspend saves the resumed value, sets the high bit of label and re-enters
 * renderBitmap with two nulls and this object.
 */
package com.evrivel.realityscan.glutil;

import com.evrivel.realityscan.project.data.LocalProject;

import java.io.Closeable;

import popup.FilterPopupHolder;
import app.project.ui.ModelSceneRenderer;

public final class CloseableContinuation extends coroutine.Continuation {
    public int count;
    public Object result;
    public int label;
    public RenderContext renderContext;
    public final GlThumbnailRenderer owner;
    public FilterPopupHolder secondHolder;
    public Closeable closeable;
    public int i;
    public FilterPopupHolder holder;
    public ModelSceneRenderer renderer;
    public LocalProject project;

    public CloseableContinuation(GlThumbnailRenderer glThumbnailRenderer, coroutine.Continuation completion) {
        super(completion);
        this.owner = glThumbnailRenderer;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.renderBitmap(null, null, this);
    }
}
