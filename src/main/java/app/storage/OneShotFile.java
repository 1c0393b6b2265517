/*
 * Hands out its file on the first nextFile call and null on every later call, until consumed is
 * reset.
 */
package app.storage;

import java.io.File;

public final class OneShotFile extends CloseCameraContinuation {
    public boolean consumed;
    public OneShotFile(File file) {
        super(file);
    }
    @Override
    public final File nextFile() {
        if (consumed) {
            return null;
        }

        consumed = true;

        return this.file;
    }
}
