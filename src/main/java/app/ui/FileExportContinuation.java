/*
 * Continuation with public fields for a file, flags, an activity and a set of files. When resumed,
 * it records the result, sets the top bit of state and calls ImageExporter.exportCaptures again
 * with nulls and itself.
 */
package app.ui;

import android.app.Activity;

import continuations.Continuation;

import java.io.File;
import java.util.Set;

import suspending.ContinuationImpl;

public final class FileExportContinuation extends ContinuationImpl {

    public File file;
    public int flags;
    public Activity activity;
    public Set files;
    public Object result;
    public int state;

    public FileExportContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return ImageExporter.exportCaptures(null, (Set)null, (File)null, (Continuation)this);
    }
}
