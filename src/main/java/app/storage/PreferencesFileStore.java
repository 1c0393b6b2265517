/*
 * Forwards its two files and its path string unchanged to the superclass constructor, and adds
 * nothing else.
 */
package app.storage;

import java.io.File;

public final class PreferencesFileStore extends androidx.datastore.preferences.protobuf.l_2 {
    public PreferencesFileStore(File produceFile, File onCorruption, String autoPath) {
        super(produceFile, onCorruption, autoPath);
    }
}
