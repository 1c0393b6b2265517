/*
 * Acts as a one-argument function whose behaviour is picked by kind. It can turn a context into a
 * measurement client, close a storage session when a completion arrives, or open file storage for
 * a file within a coroutine scope's context. Both the argument and the target change meaning with
 * kind, so each caller must supply them exactly as the matching branch casts them.
 */
package app.measurement

import android.adservices.measurement.MeasurementManager
import android.content.Context
import app.storage.ErrorMessage
import app.storage.FileStorage
import app.storage.StorageSession
import java.io.File
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

/**
 * 0: builds a [MeasurementClientImpl] for a context; 1: closes a storage session on completion;
 * otherwise: opens a [FileStorage] for a file.
 */
class MeasurementFactory(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                value as Context
                val context = target as Context
                val manager = MeasurementManager.get(context)
                return MeasurementClientImpl(manager)
            }
            1 -> {
                val error = value as Throwable?
                val session = target as StorageSession
                val connection = session.connection
                // A null throwable means normal completion, so no error message is queued.
                if (error != null) {
                    session.messages.offer(ErrorMessage(error))
                }
                if (connection.isInitialized()) {
                    connection.value.close()
                }
                return Unit
            }
            else -> {
                val file = value as File
                val context = (target as CoroutineScope).coroutineContext
                return FileStorage(context, file)
            }
        }
    }
}
