/*
 * Resumption object for BitmapWriter.writePng that holds the file, a quality, a step label and the
 * last result.
 */
package com.evrivel.realityscan.util;

import java.io.File;

import zd.c_2;

public final class PngFileSuspendContinuation extends c_2 {
    public Object result;
    public int label;
    public File file;
    public int quality;
    public final BitmapWriter this$0;

    public PngFileSuspendContinuation(BitmapWriter bitmapWriter, c_2 continuation) {
        super(continuation);
        this.this$0 = bitmapWriter;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, e.g. label 1 becomes -2147483647; writePng receives
        // null, null and 0 plus this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.writePng(null, null, 0, this);
    }
}
