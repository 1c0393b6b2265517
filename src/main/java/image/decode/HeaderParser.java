/*
 * Reads image header facts: the image type, the orientation and whether alpha is present. Each is
 * offered for both a ByteBuffer and an InputStream. The orientation and alpha queries also take an
 * ImageLoader, and every method declares IOException.
 */
package image.decode;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import cache.ImageLoader;

public interface HeaderParser {
    ImageHeaderParser$ImageType getType(ByteBuffer byteBuffer) throws IOException;

    int getOrientation(InputStream inputStream, ImageLoader imageLoader) throws IOException;

    int getOrientationBuffer(ByteBuffer byteBuffer, ImageLoader imageLoader) throws IOException;

    boolean hasAlpha(InputStream inputStream, ImageLoader imageLoader) throws IOException;

    boolean hasAlphaBuffer(ByteBuffer byteBuffer, ImageLoader imageLoader) throws IOException;


    ImageHeaderParser$ImageType getTypeStream(InputStream inputStream) throws IOException;
}
