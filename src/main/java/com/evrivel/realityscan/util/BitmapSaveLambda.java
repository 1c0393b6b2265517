/*
 * Writes a Bitmap to a file as a suspendable block: type 0 encodes JPEG at quality 90 and any
 * other type encodes PNG. e makes a fresh instance through k with the given continuation and runs
 * its o with Unit; k copies the file, the bitmap and the format choice. o opens the file,
 * compresses into it and returns Unit, throwing IOException when the encoder reports failure.
 */
package com.evrivel.realityscan.util;

import android.graphics.Bitmap;

import com.google.android.gms.internal.mlkit_vision_face_bundled.la_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BitmapSaveLambda extends zd.i implements Function2 {
    /**
     * Selects the format: 0 for JPEG, any other value for PNG.
     */
    public final int type;
    public final File file;
    public final Bitmap bitmap;

    public BitmapSaveLambda(File file, Bitmap bitmap, xd.a_2 continuation, int i) {
        super(2, continuation);
        this.type = i;
        this.file = file;
        this.bitmap = bitmap;
    }

    @Override
    public final Object e(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                // Both branches do the same thing: build a new instance bound to the continuation
                // and start it with Unit as its input.
                return ((BitmapSaveLambda) k((se.z_2) obj, (xd.a_2) obj2)).o(Unit.a);
            default:
                return ((BitmapSaveLambda) k((se.z_2) obj, (xd.a_2) obj2)).o(Unit.a);
        }
    }

    @Override
    public final xd.a_2 k(Object obj, xd.a_2 continuation) {
        switch (this.type) {
            case 0:
                return new BitmapSaveLambda(this.file, this.bitmap, continuation, 0);
            default:
                // Any type other than 0 becomes 1 in the copy, so it still picks PNG.
                return new BitmapSaveLambda(this.file, this.bitmap, continuation, 1);
        }
    }

    @Override
    public final Object o(Object obj) {
        try {
            Unit unit;
            switch (this.type) {
                case 0:
                    yd.a_2 suspended = yd.a_2.COROUTINE_SUSPENDED;
                    n8.e0_2.b(obj);
                    // Opening the stream creates or truncates the file, so an earlier image at
                    // this path is lost even if compression fails.
                    FileOutputStream fileOutputStream = new FileOutputStream(this.file);
                    try {
                        // compress returns false rather than throwing when encoding fails; that
                        // case becomes an IOException naming the file.
                        if (this.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)) {
                            unit = Unit.a;
                        } else {
                            throw new IOException("Compress to jpeg failed: " + this.file);
                        }
                    } catch (Throwable th) {
                        // The original throwable is rethrown, and la_2.a is called with the stream
                        // and that throwable in the finally block on the way out.
                        try {
                            throw th;
                        } finally {
                            la_2.a(fileOutputStream, th);
                        }
                    }
                    // Only reached after a successful compress.
                    fileOutputStream.close();
                    return Unit.a;
                default:
                    yd.a_2 suspended2 = yd.a_2.COROUTINE_SUSPENDED;
                    n8.e0_2.b(obj);
                    FileOutputStream fileOutputStream2 = new FileOutputStream(this.file);
                    try {
                        // PNG is lossless, so the encoder ignores the quality value 100.
                        if (this.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream2)) {
                            unit = Unit.a;
                        } else {
                            throw new IOException("Compress to png failed: " + this.file);
                        }
                    } catch (Throwable th2) {
                        try {
                            throw th2;
                        } finally {
                            la_2.a(fileOutputStream2, th2);
                        }
                    }
                    fileOutputStream2.close();
                    return Unit.a;
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException or FileNotFoundException pass out of o
            // unchanged and undeclared through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
