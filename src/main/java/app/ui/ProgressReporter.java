/*
 * Converts a current/total count into a progress fraction for onProgress. It reports either on
 * every call or, in exact mode, through a throttled callback for every step except the final one.
 */
package app.ui;

import kotlin.jvm.functions.Function1;

public final class ProgressReporter {

    public final boolean exact;
    public final Function1 onProgress;
    public final ThrottledCallback onProgressThrottled;

    public ProgressReporter(boolean exact, Function1 onProgress, ThrottledCallback onProgressThrottled) {
        super();
        this.exact = exact;
        this.onProgress = onProgress;
        this.onProgressThrottled = onProgressThrottled;
    }

    public final void reportProgress(int current, int total) {
        // A total of zero or less reports nothing, which also avoids dividing by zero. current is
        // not clamped, so 6 of 5 gives 1.2.
        if(total > 0){
            if(!this.exact){
                onProgress.invoke((float)current/ ((float)total));
                return;
            }

            // The final value always goes through, intermediate ones are throttled
            if (current == total){
                onProgress.invoke(1.0f);
            }else{
                 onProgressThrottled.invoke((float)current/ ((float)total));
            }
        }
    }
}
