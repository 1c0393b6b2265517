/*
 * Holds the suspended state of RenderContext.executeWithJob, keeping a view holder across
 * suspensions. invokeSuspend saves the resumed value, sets the high bit of label and re-enters
 * executeWithJob with null and this object.
 */
package com.evrivel.realityscan.glutil;

import async.BindingViewHolder;
import continuation.Completion;

public final class TextureLoadContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public BindingViewHolder texture;
    public final RenderContext owner;

    public TextureLoadContinuation(RenderContext renderContext, Completion completion) {
        super(completion);
        this.owner = renderContext;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.executeWithJob(null, this);
    }
}
