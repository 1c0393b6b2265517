/*
 * Resumption object for YuvBitmapConverter.toBitmap that holds a Bitmap, a step label and the last
 * result.
 */
package com.evrivel.realityscan.util;

import android.graphics.Bitmap;

import zd.c_2;

public final class BitmapSuspendContinuation extends c_2 {
    public Bitmap bitmap;
    public int label;
    public Object result;
    public final YuvBitmapConverter this$0;

    public BitmapSuspendContinuation(YuvBitmapConverter yuvBitmapConverter, c_2 continuation) {
        super(continuation);
        this.this$0 = yuvBitmapConverter;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // With label 2 this gives -2147483646; toBitmap is then called with null as its first
        // argument and this object as its continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.toBitmap(null, this);
    }
}
