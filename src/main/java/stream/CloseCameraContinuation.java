/*
 * Declares a byte source that is also a readable channel. It reads fixed-width integers, strings
 * and byte strings, and match picks one of a ByteStringList's options.
 */
package stream;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface CloseCameraContinuation extends NetworkType, ReadableByteChannel {
    int match(ByteStringList options);

    String readString(long byteCount) throws EOFException;

    void readInto(long byteCount, Buffer sink) throws EOFException;

    Buffer get();

    void ensureAvailable(long byteCount) throws EOFException;

    String readString(Charset charset);

    InputStream inputStream();

    ByteString readByteString(long byteCount) throws EOFException;

    byte readByte() throws EOFException;

    void readFully(byte[] sink) throws EOFException;

    int readInt() throws EOFException;

    long readLong() throws EOFException;

    short readShort() throws EOFException;

    void skip(long byteCount) throws EOFException;

    /**
     * ensureAvailable signals too few bytes by throwing EOFException, while hasAvailable reports
     * the same case as a boolean.
     */
    boolean hasAvailable(long byteCount);
}
