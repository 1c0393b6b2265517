/*
 * Adapts Animator callbacks to one of three actions chosen by kind. Kind 0 cancels a continuation
 * when the animation is cancelled, kind 1 resumes one with Unit when it ends, and any other kind
 * runs a FlashTask when it ends. The action field is typed Runnable but is cast per kind, so the
 * caller must pass a matching object.
 */
package app.ui;

import android.animation.Animator;

import app.async.CancellableContinuationImpl;

import flash.FlashTask;

import kotlin.Unit;

import result.Result;
import result.ResultCompanion;

public final class AnimatorCallbackListener implements Animator.AnimatorListener {

    public final Runnable action;
    public final int kind;

    public AnimatorCallbackListener(Runnable action, int kind) {
        super();
        this.kind = kind;
        this.action = action;
    }

    private final void onStart(Animator animator) {
    }

    private final void onEnd(Animator animator) {
    }

    private final void onCancel(Animator animator) {
    }

    private final void onRepeat(Animator animator) {
    }

    private final void onPause(Animator animator) {
    }

    private final void onResume(Animator animator) {
    }

    private final void onFinish(Animator animator) {
    }

    private final void onReset(Animator animator) {
    }

    private final void onUpdate(Animator animator) {
    }


    @Override
    public void onAnimationCancel(Animator animation) {
         int kind = this.kind;
        switch(kind){
            case 0:
                 // Only an active continuation is cancelled, with a null cause, so a cancel
                 // arriving after it has completed or been cancelled does nothing.
                 CancellableContinuationImpl continuation = (CancellableContinuationImpl)this.action;
                 if(continuation.isActive()){
                     continuation.cancel((Throwable)null);
                }

                 break;
            default:
                 break;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
         int kind = this.kind;
         Runnable action = this.action;
        switch(kind){
            // A kind-0 listener ignores the end of the animation; this class only ever cancels its
            // continuation, never resumes it.
            case 0:
                 break;
            case 1:
                 CancellableContinuationImpl continuation = (CancellableContinuationImpl)action;
                 // Same guard as on cancel: a continuation that is no longer active is not
                 // resumed.
                 if(continuation.isActive()){
                     ResultCompanion companion = Result.Companion;
                     continuation.resumeWith(Unit.INSTANCE);
                 }
                 break;
            default:
                 // Every kind from 2 up lands here, so kind 5, for example, also runs the
                 // FlashTask.
                 com.bumptech.glide.c_2.a("ScreenFlashView");
                 ((FlashTask)action).run();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
         int kind = this.kind;
    }

    @Override
    public void onAnimationStart(Animator animation) {
         int kind = this.kind;
    }
}
