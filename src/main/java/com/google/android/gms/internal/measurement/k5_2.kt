package com.google.android.gms.internal.measurement

import sk.turn.http.Http

/** The app's HTTP progress hook. */
object k5_2 {
    /**
     * Reports the fraction of the [upload] (or download) of [http] moved so far to [listener]; a
     * transfer of unknown length reports nothing.
     */
    @JvmStatic
    fun a(http: Http, upload: Boolean, listener: ((Float) -> Unit)?) {
        http.progressListener = if (listener == null) null else Http.ProgressListener { up, done, total ->
            if (up == upload && total > 0) listener(done.toFloat() / total)
        }
    }
}
