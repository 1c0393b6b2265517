/*
 * Declares a closeable source that reads into a Buffer and exposes a Timeout.
 */
package stream;

import java.io.Closeable;

public interface NetworkType extends Closeable {
    long read(long j, Buffer buffer);

    Timeout timeout();
}
