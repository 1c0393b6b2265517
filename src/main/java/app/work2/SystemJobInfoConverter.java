/*
 * Stores a work spec, an enabled flag and a ComponentName for SystemJobService. The static block
 * calls AnalyticsTracker.tag once, when the class is first initialized.
 */
package app.work2;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import app.work.AnalyticsTracker;
import app.work.WorkSpec;

/**
 * SystemJobService 를 가리키는 컴포넌트 정보를 보관합니다.
 */
public final class SystemJobInfoConverter {

    static {
        AnalyticsTracker.tag("SystemJobInfoConverter");
    }

    public final WorkSpec workSpec;
    public final ComponentName componentName;
    public final boolean enabled;

    /**
     * @param context 컨텍스트
     */
    public SystemJobInfoConverter(Context context, WorkSpec workSpec,
                                  boolean enabled) {
        this.workSpec = workSpec;
        // ComponentName takes only the package from this context, so the application context names
        // the same package as the caller's own context.
        final Context appContext = context.getApplicationContext();
        this.componentName = new ComponentName(appContext,
                SystemJobService.class);
        this.enabled = enabled;
    }

}
