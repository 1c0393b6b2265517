package app.thread;

/** Thread 관련 유틸리티 클래스입니다. */
public abstract class ThreadUtils {

    /**
     * 현재 쓰레드의 아이디를 반환합니다.
     * @return 현재 쓰레드 아이디
     */
    public static final long currentThreadId() {
        // The id stays fixed while the thread is alive, but the JVM may reuse it after the thread
        // ends.
        return Thread.currentThread().getId();
    }
}
