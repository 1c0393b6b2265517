/*
 * Holds the resume state of OnboardingAdapter.startCarousel. The int fields and flow keep values
 * across suspension.
 */
package app.onboarding;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.gltf.GltfModelLoader;

public final class OwnerContinuation extends ContinuationImpl {
    public GltfModelLoader flow;
    public int label;
    public int bits;
    public int sign;
    public int length;
    public int offset;
    public Object result;
    public final OnboardingAdapter owner;

    public OwnerContinuation(OnboardingAdapter owner, Continuation<Object> continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        // The result of startCarousel is discarded. invokeSuspend always reports
        // COROUTINE_SUSPENDED to its caller.
        OnboardingAdapter.startCarousel(this.owner, null, 0, this);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
