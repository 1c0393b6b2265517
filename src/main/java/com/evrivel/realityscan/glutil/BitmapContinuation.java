/*
 * Holds the suspended state of GlTexture.uploadFullBitmap, keeping the bitmap across suspensions.
 * invokeSuspend saves the resumed value, flags label and re-enters the method with null and this
 * object.
 */
package com.evrivel.realityscan.glutil;

import android.graphics.Bitmap;

public final class BitmapContinuation extends coroutine.Continuation {
    public Object result;
    public int label;
    public final GlTexture owner;
    public Bitmap bitmap;

    public BitmapContinuation(GlTexture glTexture, coroutine.Continuation completion) {
        super(completion);
        this.owner = glTexture;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadFullBitmap(null, this);
    }
}
