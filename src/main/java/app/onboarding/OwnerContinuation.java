package app.onboarding;

import app.gltf.GltfModelLoader;

public final class OwnerContinuation extends zd.c_2 {
    public GltfModelLoader flow;
    public int label;
    public int bits;
    public int sign;
    public int length;
    public int offset;
    public Object result;
    public final OnboardingAdapter owner;

    public OwnerContinuation(OnboardingAdapter owner, zd.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        // Re-enters startCarousel with null and 0, and reports COROUTINE_SUSPENDED whatever that
        // call returns.
        OnboardingAdapter.startCarousel(this.owner, null, 0, this);
        return yd.a_2.COROUTINE_SUSPENDED;
    }
}
