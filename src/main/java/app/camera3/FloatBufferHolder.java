/*
 * Wraps a single FloatBuffer reference in a final field.
 */
package app.camera3;

import java.nio.FloatBuffer;

public final class FloatBufferHolder {
    public final FloatBuffer buffer;

    public FloatBufferHolder(FloatBuffer buffer) {
        this.buffer = buffer;
    }
}
