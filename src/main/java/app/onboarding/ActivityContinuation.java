package app.onboarding;

import com.evrivel.realityscan.MainActivity;

public final class ActivityContinuation extends zd.c_2 {
    public Object result;
    public int label;
    public final MainActivity activity;

    public ActivityContinuation(MainActivity activity, zd.c_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        // Sets only the sign bit of label and keeps the lower bits, then re-enters runStartup.
        this.label |= Integer.MIN_VALUE;

        return MainActivity.runStartup(this.activity, this);
    }
}
