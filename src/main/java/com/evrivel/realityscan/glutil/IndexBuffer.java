/*
 * Gives GpuBuffer fixed type codes through two constructors, one taking a per-element size and one
 * fixing it at 1.
 */
package com.evrivel.realityscan.glutil;

import java.nio.ByteBuffer;

public final class IndexBuffer extends GpuBuffer {
    public IndexBuffer(int vertexSize, ByteBuffer data) {
        super(34962, 5126, 4, vertexSize, data);
    }

    public IndexBuffer(ByteBuffer data) {
        super(34963, 5125, 4, 1, data);
    }
}
