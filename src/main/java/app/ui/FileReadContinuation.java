/*
 * Keeps the suspended state of a file read between resumptions. o stores the value it is resumed
 * with, sets the sign bit of label and re-enters e4_2.a with this object.
 */
package app.ui;

import com.google.android.gms.internal.measurement.e4_2;

import java.io.File;
import java.io.IOException;

import zd.c_2;

public final class FileReadContinuation extends c_2 {
    public File file;
    public String path;
    public int label;
    public Object result;

    public FileReadContinuation(xd.a_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object o(Object obj) throws IOException {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return e4_2.a(null, 0L, 0L, null, this);
    }
}
