/*
 * Declares a byte sink that is also a writable channel; its write methods return a ByteSink, so
 * calls can be chained, and buffer exposes a Buffer.
 */
package stream;

import java.nio.channels.WritableByteChannel;

public interface ByteSink extends ProjectManager, WritableByteChannel {
    ByteSink write(byte[] source, int byteCount);

    Buffer buffer();

    ByteSink writeUtf8(String str);

    @Override
    void flush();

    ByteSink write(ByteString byteString);

    ByteSink write(byte[] bArr);

    ByteSink writeByte(int i);

    ByteSink writeInt(int i);

    ByteSink writeShort(int i);
}
