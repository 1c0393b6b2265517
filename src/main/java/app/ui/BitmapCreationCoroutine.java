/*
 * Suspend lambda that carries a bitmap, a size and an alpha flag into a call to e_2.b and returns
 * that call's result. invoke builds a fresh instance through create, bound to the given
 * continuation, and runs invokeSuspend at once. The body has no suspension point, so the result
 * comes back directly.
 */
package app.ui;

import android.graphics.Bitmap;

import app.async.CoroutineScope;
import app.coroutines.CoroutineSingletons;

import continuations.Continuation;

import n8.ResultKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import suspending.SuspendLambda;

public final class BitmapCreationCoroutine extends SuspendLambda implements Function2 {

    public final Bitmap bitmap;
    public final int size;
    public final boolean useAlpha;

    public BitmapCreationCoroutine(Bitmap bitmap, int size, boolean useAlpha, Continuation completion) {
        super(2, completion);
        this.bitmap = bitmap;
        this.size = size;
        this.useAlpha = useAlpha;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
        return ((BitmapCreationCoroutine)this.create((CoroutineScope)receiver, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
         int size = this.size;
         boolean useAlpha = this.useAlpha;
         // The receiver value is not kept; only the captured bitmap, size and flag are copied into
         // the new instance.
         Continuation obj = new BitmapCreationCoroutine(bitmap, size, useAlpha, completion);
        return obj;
    }

    @Override
    public final Object invokeSuspend(Object result) {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         // A failed result passed in is rethrown before any work is done.
         ResultKt.throwOnFailure(result);
         int size = this.size;
         boolean useAlpha = this.useAlpha;
         return com.bumptech.glide.e_2.b(bitmap, size, useAlpha);
    }
}
