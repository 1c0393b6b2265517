package app.work2;

import android.app.job.JobInfo;

/** JobInfo.Builder 에 트레이스 태그를 설정하는 유틸리티입니다. */
public abstract class JobTraceUtils {

    /**
     * 작업 빌더에 트레이스 태그를 설정합니다.
     * @param builder 작업 빌더
     * @param traceTag 트레이스 태그
     */
    public static void applyTraceTag(JobInfo.Builder builder, String traceTag) {
        // This works only on platform levels where JobInfo.Builder.setTraceTag exists.
        builder.setTraceTag(traceTag);
    }

}
