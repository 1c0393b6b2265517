package app.camera2

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.atomic.AtomicBoolean

/** The thread the AR camera's callbacks run on (the HandlerThread role of HandlerHolder). */
class CameraThread(name: String) {
    private val started = AtomicBoolean(false)
    private val thread = HandlerThread(name)

    /** The thread's handler; null before the thread starts and after it stops. */
    var handler: Handler? = null
        private set

    /** A second start throws rather than starting the thread twice. */
    fun startHandlerThread() {
        check(started.compareAndSet(false, true)) { "already started" }
        thread.start()
        handler = Handler(thread.looper)
    }

    /** Quits the thread a second later, so that work already posted still runs. */
    fun stop() {
        val handler = handler ?: return
        this.handler = null
        if (!handler.postDelayed({ thread.quitSafely() }, 1000L)) thread.quitSafely()
    }
}
