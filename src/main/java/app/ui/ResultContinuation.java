/*
 * Continuation that, when resumed, stores the result, sets the top bit of state, and passes null,
 * 0 and itself to e_2.c, returning whatever that call returns.
 */
package app.ui;

import continuations.Continuation;

import suspending.ContinuationImpl;

public final class ResultContinuation extends ContinuationImpl {

    public Object result;
    public int state;

    public ResultContinuation(Continuation completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return com.bumptech.glide.e_2.c(null, 0, this);
    }
}
