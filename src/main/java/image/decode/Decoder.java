/*
 * Decoder contract: handles reports whether a source can be decoded with the given options, and
 * decode turns it into a Resource.
 */
package image.decode;

import java.io.IOException;

import engine.Resource;

public interface Decoder {
    boolean handles(Object source, Options options) throws IOException;

    Resource decode(Object source, int i, int i2, Options options) throws Exception;
}
