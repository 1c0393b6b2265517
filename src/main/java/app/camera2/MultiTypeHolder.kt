/*
 * One class serves many unrelated callback interfaces. Each constructor fixes an integer kind and
 * stores a single payload in any, and most methods cast that payload to the type they expect.
 * Methods c, get, o and onFailure branch on kind. The other methods assume the holder was built
 * with a matching payload, and a mismatch fails at the cast. Payloads cover camera configuration,
 * Crashlytics breadcrumbs and settings, network response delivery, reconnect bookkeeping, menu
 * actions, paging and bottom-sheet insets.
 */
package app.camera2

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.hardware.camera2.CaptureRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.evrivel.realityscan.R
import com.evrivel.realityscan.SettingsActivity
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.io.IOException
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

import n8.p6_2

import org.json.JSONException
import org.json.JSONObject

import app.project.ui.b3_2

/**
 * Holds one of several callback implementations; [kind] selects which one a call performs.
 */
class MultiTypeHolder : j0.c_2, cb.b_2, db.a_2, y8.f, hc.b_2, z1.o_2, ha.c_2, m.e1_2, j7.b_2, a2.w_2, lf.e_2,
    l.j_2, j2.e_2, g4.a_2, x3.b_2, j0_2 {

    /**
     * Selects the branch in c, get, o and onFailure. Some constructors assign 4, 24, 25, 26 or 27
     * themselves, and the general constructors take the value from the caller.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the single payload. Its runtime type must match what the called method casts it to: an
     * AtomicBoolean for kind 25, a y3.c_2 for 26, and the g0.l1_2.n() result for 27. Within this
     * class, only the constructors and f write it.
     */
    @JvmField
    var any: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, any: Any?) {
        this.kind = kind
        this.any = any
    }

    constructor(openHelper: y3.c_2) {
        kind = 26
        any = openHelper
    }

    constructor(value: Boolean) {
        kind = 25
        any = AtomicBoolean(value)
    }

    constructor(
        root: LinearLayout?, firstText: TextView?, secondText: TextView?, thirdText: TextView?,
        fourthText: TextView?, fifthText: TextView?, sixthText: TextView?, seventhText: TextView?,
        eighthText: TextView?, ninthText: TextView?, tenthText: TextView?
    ) {
        kind = 24
        any = root
    }

    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 4
        // On API 25 and above, the payload comes from e2.f. Older versions get a q2_2 built from
        // the same three values plus 11.
        if (Build.VERSION.SDK_INT >= 25) {
            any = e2.f(contentUri, description, linkUri)
        } else {
            any = q2_2(contentUri, description, linkUri, 11)
        }
    }

    constructor() {
        kind = 27
        any = g0.l1_2.n()
    }

    constructor(target: eb.k_2?, s: String?) : this(5, target)

    companion object {
        // Builds {"name": name, "parameters": {...}} with each bundle key mapped to its raw value.
        // For example, name "login" with method="email" gives
        // {"name":"login","parameters":{"method":"email"}}. JSONObject.put with a null value
        // removes the key, so a null name leaves no "name" entry.
        @JvmStatic
        @Throws(JSONException::class)
        fun buildEventJson(name: String?, params: Bundle): String {
            val eventJson = JSONObject()
            val paramsJson = JSONObject()
            for (key in params.keySet()) {
                paramsJson.put(key, params[key])
            }
            eventJson.put("name", name)
            eventJson.put("parameters", paramsJson)
            return eventJson.toString()
        }
    }

    override fun a(): Any? {
        return (any as ga.g_2).d
    }

    override fun b(fileName: String): x3.a_2 {
        return r3.a_2((any as y3.c_2).e0())
    }

    /**
     * Only kind 13 reacts. The result goes to the completer's b, and if b throws, that throwable
     * is handed to d instead.
     */
    override fun c(result: Any?) {
        when (kind) {
            13 -> {
                val completer = any as c1.i
                try {
                    completer.b(result)
                } catch (e: Throwable) {
                    completer.d(e)
                }
            }
        }
    }

    override fun d(view: View?): Boolean {
        val viewPager = view as ViewPager2
        val page = any as x_2
        // The target index is one below the current page, so from page 0 it is -1 and is passed on
        // unchanged. The move happens only when w0 is set, but true is returned either way.
        val prevPosition = viewPager.currentItem - 1
        val target = page.w as ViewPager2
        if (target.w0) {
            target.c(prevPosition, true)
        }
        return true
    }

    override fun e(menu: l.l_2?, item: MenuItem): Boolean {
        val parent = any as q2_2
        // With a null info, no item is handled and false is returned.
        val info = parent.v as fb.a_2?
        if (info != null) {
            val activity = info.e as SettingsActivity
            val sessionId = info.i as String?
            val userId = info.v_3 as String?
            val itemId = item.itemId
            // Both copy actions put plain text labelled "text" on the clipboard and show a toast
            // with duration 1, which is Toast.LENGTH_LONG.
            if (itemId == R.id.action_copySessionId) {
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("text", sessionId))
                Toast.makeText(activity, activity.getString(R.string.settings_sessionIdCopied), 1).show()
                return true
            }
            if (itemId == R.id.action_copyUserId) {
                val clipboard = activity.getSystemService("clipboard") as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("text", userId))
                Toast.makeText(activity, activity.getString(R.string.settings_userIdCopied), 1).show()
                return true
            }
            if (itemId == R.id.action_exportEosTokens) {
                se.c0_2.u(androidx.lifecycle.w0_2.e(activity), null, a7.o_2(activity, null, 6), 3)
                return true
            }
        }
        return false
    }

    /**
     * Stores the handler that l reads. Until this runs, l sees null and drops every event.
     */
    override fun f(handler: eb.q_2) {
        any = handler
        Log.isLoggable("FirebaseCrashlytics", 3)
    }

    /**
     * On the failure path, the IOException is reported to the request under "error".
     */
    override fun g(call: pf.n_2?, error: IOException?) {
        val request = any as ld.d_2
        request.k("error", error)
    }

    override fun get(): Any? {
        // Kinds 7 and 11 build their own objects. Every other kind treats the payload as a
        // provider of a Context.
        when (kind) {
            7 -> {
                val component = any as hc.c_2
                val app = component.d as ta.h_2
                return fc.l0_2.a(app)
            }
            11 -> {
                val holder = any as a_2
                val context = holder.e as Context
                return q2_2(context, m8.u_2(17), yc.a_2(16), 21)
            }
            else -> {
                val context = (any as td.a_2).get() as Context
                val version = o7.j_2.v
                return o7.j_2(version, context, "com.google.android.datatransport.events")
            }
        }
    }

    override fun getRoot(): View {
        return any as LinearLayout
    }

    /**
     * The response is stored on the request before its headers are reported. When r0 is true, the
     * body is sent as "data" and then "success" is sent. Otherwise an IOException whose message is
     * response.v in decimal is sent. The finally block closes the response on every path,
     * including when reading the body throws.
     */
    override fun h(call: pf.n_2?, response: lf.a0_2) {
        val request = any as ld.d_2
        request.Y = response
        request.k("responseHeaders", response.X.g())
        try {
            if (response.r0) {
                val responseBody: lf.d0_2 = request.Y.Y
                try {
                    request.k("data", responseBody.m())
                    request.k("success")
                } catch (e: IOException) {
                    request.k("error", e)
                }
            } else {
                request.k("error", IOException(Integer.toString(response.v)))
            }
        } finally {
            response.close()
        }
    }

    /**
     * On error, w is cleared and u() runs before "reconnect_error" carries the exception. On
     * success, backoff.d is read before being reset to 0, so "reconnect" carries the earlier
     * value, for example 3 rather than 0.
     */
    fun onReconnectResult(exception: g0.z_2?) {
        val owner = (any as androidx.lifecycle.z_2).e as id.d_2
        if (exception != null) {
            id.h_2.u0.fine("reconnect attempt error")
            val manager = owner.e as id.h_2
            manager.w = false
            manager.u()
            (owner.e as id.h_2).k("reconnect_error", exception)
            return
        }
        id.h_2.u0.fine("reconnect success")
        val manager = owner.e as id.h_2
        val backoff = manager.Z
        val attempts = backoff.d
        manager.w = false
        backoff.d = 0
        manager.k("reconnect", attempts)
    }

    override fun j(menu: l.l_2?) {}

    /**
     * Capability IDs of the associated camera info. Those declared in the image capture config are
     * preferred; otherwise they are derived from the supported formats.
     */
    val availableCapabilities: HashSet<Int>
        get() {
            // A null cast is allowed here. A null info gives just {0} on the fallback path below.
            val info = any as g0.b0_2?
            var declared: HashSet<Int>? = null
            if (info is g0.c_2) {
                val captureConfig = (info.c.g(g0.t_2.r, g0.v2_2.a) as g0.v2_2).a(g0.u2_2.IMAGE_CAPTURE, 1)
                if (captureConfig != null) {
                    val key = g0.d1_2.I
                    val bundle = captureConfig as g0.q1_2
                    // On this path the answer comes only from the declared list: always 0, plus 1
                    // when some pair's first element equals 4101. Values 2 and 3 are never added
                    // here.
                    if (bundle.d.containsKey(key)) {
                        declared = HashSet()
                        declared.add(0)
                        // Each entry must be a Pair whose first element is an Int, or the cast
                        // fails.
                        if ((bundle.b(key) as List<*>).any { ((it as Pair<*, *>).first as Int) == 4101 }) {
                            declared.add(1)
                        }
                    }
                }
            }
            if (declared != null) {
                return declared
            }
            // Fallback path: always 0, plus 1 when s() contains 4101. Values 2 and 3 are added
            // together, and only when r() contains 3 and s() contains 32.
            val capabilities = HashSet<Int>()
            capabilities.add(0)
            if (info != null && info.s().contains(4101)) {
                capabilities.add(1)
            }
            var burstCapture = false
            if (info != null && info.r().contains(3)) {
                burstCapture = info.s().contains(32)
            }
            if (burstCapture) {
                capabilities.add(2)
                capabilities.add(3)
            }
            return capabilities
        }

    /**
     * The message is "$A$:" followed by the event JSON, stamped with the milliseconds elapsed
     * since crashlytics.d. A serialization failure logs a warning and the event is dropped.
     */
    override fun l(name: String?, params: Bundle) {
        val instance = any as eb.q_2?
        if (instance != null) {
            try {
                val msg = "\$A\$:" + buildEventJson(name, params)
                val crashlytics = instance.a
                val elapsed = System.currentTimeMillis() - crashlytics.d
                crashlytics.o.a.a(eb.p_2(crashlytics, elapsed, msg, 0))
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun m(): g0.l1_2 {
        return any as g0.l1_2
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): mb.d_2 {
        // getInt throws JSONException when "settings_version" is missing or not numeric, and that
        // exception propagates. Version 3 uses m8.u_2(14); any other version logs an error and
        // falls back to yc.a_2(13).
        val version: Int = json.getInt("settings_version")
        val settingsJsonTransform: mb.e_2
        if (version != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version $version. Using default settings values.",
                null
            )
            settingsJsonTransform = yc.a_2(13)
        } else {
            settingsJsonTransform = m8.u_2(14)
        }
        return settingsJsonTransform.j(any as wb.d_2, json)
    }

    override fun o() {
        // Kind 22 pushes the current text of t0 into the view model. Any other kind pushes the
        // checked state of D0 into the settings object. Both skip the write when the bound object
        // is null.
        when (kind) {
            22 -> {
                val binding: p6.j_2 = any as p6.k_2
                val text = binding.t0.text.toString()
                val viewModel = binding.C0
                if (viewModel != null) {
                    viewModel.i.q(viewModel, t6.u2_2.m0[1], text)
                }
            }
            else -> {
                val binding: p6.l_2 = any as p6.n_2
                val checked = binding.D0.isChecked
                val settings = binding.J0
                if (settings != null) {
                    settings.Y.q(settings, b3_2.q0[5], checked)
                }
            }
        }
    }

    override fun onFailure(throwable: Throwable) {
        when (kind) {
            0 -> {
                (any as v1_2).close()
            }
            13 -> {
                (any as c1.i).d(throwable)
            }
            else -> {
                // Surfaces are released under session.a. The list is then set to null, so a later
                // failure finds nothing to release again. After that, u.m() runs, the opener is
                // told through k, and the session is removed from the opener's set under opener.c.
                val session = any as t.h2_2
                synchronized(session.a) {
                    val surfaces = session.k
                    if (surfaces != null) {
                        for (surface in surfaces as List<g0.x0>) {
                            surface.b()
                        }
                        session.k = null
                    }
                }
                session.u.m()
                val opener = session.b
                opener.k(session)
                synchronized(opener.c) {
                    (opener.f_2 as LinkedHashSet<Any?>).remove(session)
                }
            }
        }
    }

    /**
     * The key is converted through s.a_2.J and stored with REQUIRED priority in the g0.l1_2
     * payload, as built by the no-argument constructor with kind 27.
     */
    fun setCaptureOption(key: CaptureRequest.Key<*>, value: Any?) {
        val option = s.a_2.J(key)
        (any as g0.l1_2).q(option, g0.s0_2.REQUIRED, value)
    }

    override fun u(o: Any?): Task<*> {
        val settings = o as mb.d_2?
        val controller = (any as eb.k_2).w
        // Null settings log a warning and return p6_2.e(null). Otherwise the two tasks are
        // combined through p6_2.f.
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
            return p6_2.e(null)
        }
        return p6_2.f(Arrays.asList<Task<*>>(eb.m_2.a(controller), controller.m_3.h(null, controller.e.a)))
    }

    /**
     * Replaces the previous inset callback instead of stacking a new one. The old callback leaves
     * the behavior's list, and a new g9.g_2 is built from k0 and these insets and applied to the
     * window. It is then added only if it is absent. The insets are returned unchanged.
     */
    override fun z(view: View?, insets: z1.v1_2): z1.v1_2 {
        val dialog = any as g9.h_2
        val previous = dialog.o0
        if (previous != null) {
            dialog.X.a0_3.remove(previous)
        }
        val callback = g9.g_2(dialog.k0, insets)
        dialog.o0 = callback
        callback.e(dialog.window)
        val behavior: BottomSheetBehavior<*> = dialog.X
        val current = dialog.o0
        val callbacks = behavior.a0_3
        if (!callbacks.contains(current)) {
            callbacks.add(current)
        }
        return insets
    }
}
