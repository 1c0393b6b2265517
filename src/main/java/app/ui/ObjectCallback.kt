/*
 * Single-argument callback that dispatches on kind. It can remove a layout listener, complete a
 * coroutine with a parsed UCS JSON response, cancel a worker future, or attach a scan context to a
 * host. Target and payload are cast for each kind, so they must match the kind given at
 * construction.
 */
package app.ui

import android.util.Log
import android.view.View
import app.camera5.ScanContext
import app.capture2.ServiceHolder
import c8.ScanHost
import com.evrivel.realityscan.api.functions.ApiErrorResponse
import com.evrivel.realityscan.api.functions.UcsApiHelper
import com.evrivel.realityscan.api.functions.UcsRequest
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import app.work.w_2
import n4.z_2
import org.json.JSONObject
import sa.b_2

@Suppress("UNCHECKED_CAST")
class ObjectCallback(
    private val target: Any?,
    private val kind: Int,
    private val payload: Any?
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (kind) {
            0 -> { // Stop waiting for the layout
                (target as View).removeOnLayoutChangeListener(payload as LayoutChangeListener)
            }
            1 -> { // UCS response delivery
                it as JSONObject
                payload as UcsRequest
                val data = target as CancellableContinuation<Any?>
                // A response that arrives after the continuation finished or was cancelled is
                // logged and dropped instead of resuming it a second time.
                if (!data.isActive) {
                    Log.w(TAG, "Re-delivery to not active continuation. Ignored: $it")
                } else {
                    // The JSON is parsed again into the request's response class. A null result
                    // fails with JSON:parse, a set errorCode fails with that code, and otherwise
                    // the parsed response resumes the caller.
                    val response = ServiceHolder.gson.fromJson(
                        it.toString(),
                        TypeToken.get(payload.responseClass)
                    ) as ApiErrorResponse?
                    if (response == null) {
                        data.resumeWithException(UcsApiHelper.createException(TAG, "JSON:parse", "Invalid response '${it}' to request $payload"))
                    } else if (response.errorCode != null) {
                        data.resumeWithException(UcsApiHelper.createException(TAG, response.errorCode, "Error response ${response.errorCode}: ${response.errorMessage} (${response.statusCode}) to request $payload"))
                    } else {
                        data.resume(response)
                    }
                }
            }
            2 -> { // Worker future cancellation
                if (it is z_2) {
                    (target as w_2).c.compareAndSet(-0x100, it.d)
                }
                (payload as b_2<*>).cancel(false)
            }

            else -> {
                // The element is read when the callback fires, so the listener may be assigned
                // after construction but must be set before then.
                val listener = (payload as Ref.ObjectRef<*>).element
                    ?: throw UninitializedPropertyAccessException("lateinit property listener has not been initialized")
                (target as ScanHost).attach(listener as ScanContext)
            }
        }
    }

    companion object {
        private const val TAG = "UcsRequest"
    }

}
