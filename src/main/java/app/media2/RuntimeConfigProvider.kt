/*
 * Gathers many small single-method interface implementations into one class. The instance's kind
 * chooses what a() returns, while the other overrides ignore kind and behave the same for every
 * instance. The companion holds shared instances for kinds 20 to 29 and static helpers that build
 * byte containers from text, hex or arrays, a default one-hour policy, and a straight-line Path.
 * Other overrides look up camcorder profiles, wrap the factories of registered components, write
 * GIF data to a file, and compare local and remote module versions.
 */
package app.media2

import android.content.Context
import android.graphics.Path
import android.hardware.camera2.CaptureResult
import android.media.CamcorderProfile
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import cg.j_2
import com.google.android.gms.internal.measurement.h8_2
import com.google.android.gms.internal.measurement.i8_2
import com.google.android.gms.internal.measurement.j7_2
import com.google.android.gms.internal.measurement.j8_2
import com.google.android.gms.internal.measurement.l7
import com.google.android.gms.internal.measurement.t8
import com.google.android.gms.internal.measurement.v8_2
import com.google.firebase.components.ComponentRegistrar
import g0.c2_2
import g0.m2_2
import g0.p_2
import g0.q_2
import g0.r_2
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import org.json.JSONObject
import q5.x_2
import u8.e0_2

/**
 * Several small callbacks sharing one class; [kind] selects the flag that [a] reads.
 */
class RuntimeConfigProvider(val kind: Int) :
    d3.b_2,
    o5.l_2,
    c0.b_2,
    g0.s_2,
    j7.b_2,
    i8.e_2,
    ya.f,
    l6.c_2,
    mb.e_2,
    q7.a_2,
    t.e_2,
    u8.t_2 {

    /**
     * Each shared instance differs only in kind, which picks one branch of a(); kind 29 falls
     * through to its else branch.
     */
    companion object {
        @JvmField
        val booleanFlagReader = RuntimeConfigProvider(20)
        @JvmField
        val stringFlagReader = RuntimeConfigProvider(21)
        @JvmField
        val intFlagReader = RuntimeConfigProvider(22)
        @JvmField
        val longFlagReader = RuntimeConfigProvider(23)
        @JvmField
        val secondIntFlagReader = RuntimeConfigProvider(24)
        @JvmField
        val secondLongFlagReader = RuntimeConfigProvider(25)
        @JvmField
        val thirdLongFlagReader = RuntimeConfigProvider(26)
        @JvmField
        val thirdIntFlagReader = RuntimeConfigProvider(27)
        @JvmField
        val fourthLongFlagReader = RuntimeConfigProvider(28)
        @JvmField
        val fourthIntFlagReader = RuntimeConfigProvider(29)

        /**
         * Threads without a Looper get null from myLooper, so they report false.
         */
        @JvmStatic
        fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        /** Wraps the UTF-8 bytes of [s] and remembers [s] as their text. */
        @JvmStatic
        fun fromString(s: String): j_2 {
            val data = j_2(s.toByteArray(Charsets.UTF_8))
            data.i = s
            return data
        }

        /** Decodes a hex string of even length into bytes. */
        @JvmStatic
        fun fromHex(s: String): j_2 {
            // Odd lengths are rejected before any decoding; an even length n yields n/2 bytes.
            if (s.length % 2 != 0) throw IllegalArgumentException("Unexpected hex string: $s")
            val res = ByteArray(s.length / 2)
            for (index in res.indices) {
                // Each byte is the value dg.b_2.a gives the even-index character, shifted left
                // four bits, plus the value of the next character; for example, values 1 and 15
                // give 31.
                val hi = dg.b_2.a(s[index * 2]) shl 4
                res[index] = (dg.b_2.a(s[index * 2 + 1]) + hi).toByte()
            }
            return j_2(res)
        }

        /** Copies [bytes] into a new [j_2]. */
        @JvmStatic
        fun wrapBytes(bytes: ByteArray): j_2 {
            val length = bytes.size
            cg.b_2.d(bytes.size, 0, length)
            // copyOfRange makes a separate array, so later changes to bytes do not reach the
            // result.
            return j_2(bytes.copyOfRange(0, length))
        }

        /** Default values that expire one hour from now. */
        @JvmStatic
        fun createDefaultPolicy(helper: wb.d_2): mb.d_2 {
            val sessionData = i5.l_2(8)
            val featureFlags = mb.c_2(true, false, false)
            val expiresAt = System.currentTimeMillis() + 3600000
            return mb.d_2(expiresAt, sessionData, featureFlags, 10.0, 1.2, 60)
        }

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path =
            Path().apply { moveTo(startX, startY); lineTo(endX, endY) }
    }

    /**
     * Each branch first evaluates one or two expressions whose values are discarded, then reads
     * one flag and casts it. Kinds 22, 24 and 27 narrow a Long to Int, which keeps only the low 32
     * bits, so 4294967297 becomes 1.
     */
    override fun a(): Any? = when (kind) {
        20 -> {
            h8_2.e.d.d as i8_2
            j8_2.a.b() as Boolean
        }
        21 -> {
            e0_2.a
            j7_2.e.get()
            l7.l.b() as String?
        }
        22 -> {
            e0_2.a
            j7_2.e.get()
            (l7.r.b() as Long).toInt()
        }
        23 -> {
            e0_2.a
            j7_2.e.get()
            l7.A.b() as Long
        }
        24 -> {
            e0_2.a
            j7_2.e.get()
            (l7.O.b() as Long).toInt()
        }
        25 -> {
            e0_2.a
            j7_2.e.get()
            l7.f0.b() as Long
        }
        26 -> {
            e0_2.a
            j7_2.e.get()
            l7.y.b() as Long
        }
        27 -> {
            e0_2.a
            j7_2.e.get()
            (l7.s0.b() as Long).toInt()
        }
        28 -> {
            e0_2.a
            j7_2.e.get()
            l7.H.b() as Long
        }
        else -> {
            e0_2.a
            t8.e.get()
            (v8_2.d.b() as Long).toInt()
        }
    }

    override fun s(sessionConfig: c2_2): Boolean = false
    override fun n(): p_2 = p_2.UNKNOWN
    override fun f(): Long = -1L
    override fun e(): Int = 1
    override fun o(): r_2 = r_2.UNKNOWN
    override fun r(): q_2 = q_2.UNKNOWN
    override fun i(cameraId: Int, quality: Int): CamcorderProfile? = CamcorderProfile.get(cameraId, quality)
    override fun m(cameraId: Int, quality: Int): Boolean = CamcorderProfile.hasProfile(cameraId, quality)
    override fun b(): m2_2 = m2_2.b
    /**
     * The json argument does not affect the result; each call gets a fresh default with its own
     * one-hour expiry.
     */
    override fun j(helper: wb.d_2, json: JSONObject): mb.d_2 = createDefaultPolicy(helper)
    override fun p(): Long = SystemClock.elapsedRealtime()
    override fun q(): CaptureResult? = null
    /**
     * Keeps the registration order. A component with a non-null name is rebuilt with its factory
     * wrapped by a0.y_2 and every other field copied, while unnamed components pass through
     * unchanged.
     */
    override fun c(registrar: ComponentRegistrar): List<ya.b_2> {
        val wrappedComponents = mutableListOf<ya.b_2>()
        @Suppress("UNCHECKED_CAST")
        for (component in registrar.components as List<ya.b_2>) {
            var currentComponent = component
            val name = currentComponent.a
            if (name != null) {
                val wrappedFactory = a0.y_2(name, 6, currentComponent)
                currentComponent = ya.b_2(name, currentComponent.b, currentComponent.c, currentComponent.d, currentComponent.e, wrappedFactory, currentComponent.g)
            }
            wrappedComponents.add(currentComponent)
        }
        return wrappedComponents
    }

    override fun get(): Any {
        // Each call creates a new single-thread executor.
        return i0.f(1, Executors.newSingleThreadExecutor())
    }

    override fun h(executor: Any?) {}

    override fun g(drawable: Any?, output: File, options: o5.i): Boolean {
        val gif = (drawable as x_2).get() as b6.c_2
        // Only an IOException is turned into false, with a WARN log when the GifEncoder tag allows
        // it; any other exception propagates.
        return try {
            k6.b_2.d((gif.d.b as b6.i).a.d.asReadOnlyBuffer(), output)
            true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            false
        }
    }
    override fun k(options: o5.i): Int = 1

    override fun l(context: Context, moduleId: String, callback: i8.c_2): i8.d_2 {
        val result = i8.d_2()
        val localVersion = callback.f(context, moduleId)
        result.a = localVersion
        val remoteVersion = callback.c(context, moduleId, true)
        result.b = remoteVersion
        // Result c is 0 only when both versions are 0; otherwise it is -1 when local is at least
        // remote, else 1. For example, local 3 and remote 5 give 1, and local 5 and remote 5 give
        // -1.
        if (localVersion != 0 || remoteVersion != 0) {
            result.c = if (localVersion >= remoteVersion) -1 else 1
        } else {
            result.c = 0
        }
        return result
    }
}
