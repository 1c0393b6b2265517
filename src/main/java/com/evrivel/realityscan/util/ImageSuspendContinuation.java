/*
 * Resumption object for YuvBitmapConverter.convertToBitmap that holds a lock, the Image, the
 * output Bitmap, a saved int, a step label and the last result.
 */
package com.evrivel.realityscan.util;

import android.graphics.Bitmap;
import android.media.Image;

import zd.c_2;

public final class ImageSuspendContinuation extends c_2 {
    public af.a_2 lock;
    public int savedState;
    public Object result;
    public int label;
    public Image image;
    public Bitmap bitmap;
    public final YuvBitmapConverter this$0;

    public ImageSuspendContinuation(YuvBitmapConverter yuvBitmapConverter, c_2 continuation) {
        super(continuation);
        this.this$0 = yuvBitmapConverter;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Label 4 becomes -2147483644 here; convertToBitmap is called with null for both inputs
        // and this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.convertToBitmap(null, null, this);
    }
}
