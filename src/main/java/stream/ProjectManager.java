/*
 * Declares a closeable, flushable sink that takes a count and a Buffer and exposes a Timeout.
 */
package stream;

import java.io.Closeable;
import java.io.Flushable;

public interface ProjectManager extends Closeable, Flushable {
    @Override
    void close();

    @Override
    void flush();

    Timeout timeout();

    void write(long j, Buffer buffer);
}
