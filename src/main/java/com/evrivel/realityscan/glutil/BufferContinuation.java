/*
 * Holds the suspended state of GpuBuffer.uploadFrom, keeping width, height, a byte buffer, a
 * session action, a count and a loop index across suspensions. invokeSuspend re-enters uploadFrom
 * with 0, null and this object.
 */
package com.evrivel.realityscan.glutil;

import java.nio.ByteBuffer;

import session.SessionAction;

public final class BufferContinuation extends coroutine.Continuation {
    public int count;
    public int i;
    public Object result;
    public int label;
    public final GpuBuffer owner;
    public int width;
    public int height;
    public SessionAction shape;
    public ByteBuffer buffer;

    public BufferContinuation(GpuBuffer gpuBuffer, coroutine.Continuation completion) {
        super(completion);
        this.owner = gpuBuffer;
    }

    @Override // coroutine.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.uploadFrom(0, null, this);
    }
}
