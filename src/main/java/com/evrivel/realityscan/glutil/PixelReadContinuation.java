/*
 * Holds the suspended state of GlTexture.uploadBitmap, keeping the bitmap, an IntBuffer, a pixel
 * array, coordinates, sizes and counters across suspensions. invokeSuspend saves the resumed
 * value, flags label and re-enters uploadBitmap with null, 0 and this object.
 */
package com.evrivel.realityscan.glutil;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public final class PixelReadContinuation extends coroutine.Continuation {
    public int count;
    public int height;

    public int index;
    public Object result;
    public int algorithm;
    public int label;
    public int pixelCount;
    public final GlTexture owner;
    public int x;
    public int y;
    public Bitmap bitmap;
    public IntBuffer pixelBuffer;
    public int[] pixels;

    public PixelReadContinuation(GlTexture glTexture, coroutine.Continuation completion) {
        super(completion);
        this.owner = glTexture;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadBitmap(null, 0, this);
    }
}
