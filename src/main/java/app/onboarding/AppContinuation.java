/*
 * Holds the resume state of ensureMaskingModules for the app object.
 */
package app.onboarding;

import com.evrivel.realityscan.RealityScanApp;

public final class AppContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final RealityScanApp app;

    public AppContinuation(RealityScanApp app, zd.c_2 continuation) {
        super(continuation);
        this.app = app;
    }

    /**
     * Stores the result, sets label's sign bit, and re-enters ensureMaskingModules with this
     * object.
     */
    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        return RealityScanApp.ensureMaskingModules(this.app, this);
    }
}
