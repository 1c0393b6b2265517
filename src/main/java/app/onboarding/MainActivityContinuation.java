/*
 * Holds the resume state of MainActivity.validateLogin.
 */
package app.onboarding;

import com.evrivel.realityscan.MainActivity;

import app.capture2.Api;

public final class MainActivityContinuation extends zd.c_2 {
    public Api flow;
    public Object result;
    public int label;
    public final MainActivity activity;

    public MainActivityContinuation(MainActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Keeps label's lower bits and sets its sign bit, then re-enters validateLogin with this
        // same object.
        this.label |= Integer.MIN_VALUE;

        return this.activity.validateLogin(this);
    }
}
