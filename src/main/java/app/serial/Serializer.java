/*
 * Reads a value from a ValueReader, writes a value to a FloatProgressEvent, and exposes its
 * FaceSchema.
 */
package app.serial;

import camera.FloatProgressEvent;
import decoding.ValueReader;
import app.face.FaceSchema;

public interface Serializer {
    Object read(ValueReader source);

    FaceSchema schema();

    void write(FloatProgressEvent sink, Object value);
}
