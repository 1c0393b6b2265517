/*
 * Resumption object for BitmapWriter.writeHeif that holds a bitmap, a file, a saved int, a step
 * label and the last result.
 */
package com.evrivel.realityscan.util;

import android.graphics.Bitmap;

import java.io.File;

import zd.c_2;

public final class FileBitmapSuspendContinuation extends c_2 {
    public int savedState;
    public Object result;
    public int label;
    public Bitmap bitmap;
    public File file;
    public final BitmapWriter this$0;

    public FileBitmapSuspendContinuation(BitmapWriter bitmapWriter, c_2 continuation) {
        super(continuation);
        this.this$0 = bitmapWriter;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // With label 1 this gives -2147483647; writeHeif is called again with null, null and 0 for
        // its first three arguments and this object last.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writeHeif(null, null, 0, this);
    }
}
