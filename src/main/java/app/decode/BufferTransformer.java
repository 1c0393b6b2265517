/*
 * Either passes a resource through unchanged or turns a decoded animated image back into an
 * ImageResource holding its raw encoded bytes, depending on a fixed mode. Mode 0, used by the
 * shared IDENTITY instance, returns the input. Any other mode reaches through the image's frame
 * loader to its decoder's data buffer and builds a byte array from it. The array is either the
 * buffer's backing array or a fresh copy.
 */
package app.decode;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import animation.BufferedImage;
import animation.FrameLoader;

import app.image.ImageResource;

import arrays.ArraySlice;

import bytes.ByteBufferHelper;

import engine.Resource;

import image.decode.Options;

public final class BufferTransformer implements ResourceTransformer {
  public static final BufferTransformer IDENTITY = new BufferTransformer(0);
  public final int mode;

  public BufferTransformer(int mode) {
    this.mode = mode;
  }

  @Override
  public final Resource transform(Resource resource, Options options) {
    // Mode 0 returns the same object; every other value takes the byte-extraction branch, so which
    // nonzero value is used makes no difference.
    switch (mode) {
      case 0:
        return resource;
      default:
        {
          // The casts require the resource to hold a BufferedImage whose frame loader is a
          // FrameLoader, or a ClassCastException is thrown; the view has its own position, so
          // reading it leaves the decoder's position alone.
          ByteBuffer buffer = ((FrameLoader) ((BufferedImage) resource.get()).state.frameLoader).decoder.data.asReadOnlyBuffer();
          AtomicReference bufferRef = ByteBufferHelper.BUFFER_REF;
          ArraySlice slice;
          if (!buffer.isReadOnly() && buffer.hasArray()) {
            byte[] array = buffer.array();
            int arrayOffset = buffer.arrayOffset();
            int limit = buffer.limit();
            slice = new ArraySlice(array, arrayOffset, limit);
          } else {
            slice = null;
          }
          byte[] bytes;
          // Reuse the backing array only when it covers the whole buffer; otherwise copy.
          if (slice != null && slice.offset == 0 && slice.limit == ((byte[]) slice.array).length) {
            bytes = buffer.array();
          } else {
            ByteBuffer copy = buffer.asReadOnlyBuffer();
            // The copy is sized to limit, not to remaining bytes: with limit 1024 and position 300
            // the result still holds all 1024 bytes, because position is reset to 0 first.
            bytes = new byte[copy.limit()];
            ((Buffer) copy).position(0);
            copy.get(bytes);
          }
          return new ImageResource(bytes);
        }
    }
  }
}
