/*
 * Encoder contract that writes data to a file using the given options and returns a boolean
 * success flag.
 */
package image.decode;

import java.io.File;

public interface ResourceEncoder {
    boolean encode(Object data, File file, Options options);
}
