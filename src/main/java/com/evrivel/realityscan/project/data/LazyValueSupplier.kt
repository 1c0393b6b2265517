/*
 * Hands out one of several values, chosen by an integer kind, each time it is invoked: audio
 * attributes, a map from binding ids to field names, filename regexes, an MD5 digest, constant
 * results, a built component, and two SQLite methods found by reflection. Nothing is cached here,
 * so every call builds its value again. The last branch expects a Lazy holding a Method and looks
 * up beginTransaction on that method's return type.
 */
package com.evrivel.realityscan.project.data

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteTransactionListener
import android.media.AudioAttributes
import android.os.CancellationSignal
import com.evrivel.realityscan.BR
import com.evrivel.realityscan.scan.pro.ScanProActivity
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.security.MessageDigest
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlin.text.Regex

class LazyValueSupplier(private val kind: Int) : () -> Any? {

    /**
     * Accepts and drops a second argument, so only kind selects the value.
     */
    constructor(kind: Int, ignored: Any?) : this(kind)

    override fun invoke(): Any? {
        when (kind) {
            0 -> return af.e_2.a()
            1 -> return af.e_2.a()
            2 -> return AudioAttributes.Builder().setUsage(1).build()
            3 -> {
                // Maps binding ids to their field names
                val declaredFields = BR::class.java.declaredFields
                val fields = declaredFields.asSequence().filter { Modifier.isStatic(it.modifiers) }
                val linkedHashMap = LinkedHashMap<Int, String>()
                val iterator = fields.iterator()
                while (iterator.hasNext()) {
                    val field = iterator.next()
                    // A null receiver works here because only static fields get past the filter;
                    // if two fields share an id, the later field's name replaces the earlier one.
                    val id = field.getInt(null)
                    val name = field.name
                    linkedHashMap[id] = name
                }
                return linkedHashMap
            }
            4 -> {
                val builder = lf.u_2()
                return lf.v_2(builder)
            }
            5 -> {
                val list = ArrayList<ef.d_2>(0)
                val nonEmpty: Collection<ef.d_2>? = if (list.isNotEmpty()) list else null
                return nonEmpty?.toTypedArray() ?: gf.k_2.a
            }
            6 -> {
                // Group 1 captures the digits after "-v", so "mesh-v12.glb" gives "12".
                return Regex("[^-]+-v([0-9]+)\\.[a-z]+")
            }
            7 -> {
                // Group 1 captures the lowercase hex after the hyphen, so "tex-3fa9.png" gives
                // "3fa9".
                return Regex("[^-]+-([a-f0-9]+)\\.[a-z]+")
            }
            8 -> {
                // Each call creates a new digest, so callers never share its running state.
                return MessageDigest.getInstance("MD5")
            }
            9 -> return kotlin.Unit
            10 -> return kotlin.Unit
            11 -> return java.lang.Boolean.TRUE
            12 -> {
                val interpolator = ScanProActivity.linearInterpolator
                val config = bd.d_2()
                val component = xc.f.c().a(dd.d_2::class.java) as dd.d_2
                val adapter = component.a.l(config) as dd.g_2
                return dd.a_2(adapter, component.b, config)
            }
            13 -> return try {
                // getDeclaredMethod also finds non-public methods, which is why accessibility is
                // switched on; any failure gives null instead of an exception.
                SQLiteDatabase::class.java.getDeclaredMethod("getThreadSession")
                    .apply { isAccessible = true }
            } catch (t: Throwable) {
                null
            }
            else -> return try {
                // A null method, a missing beginTransaction overload or any thrown error all end
                // in null.
                val threadSessionMethod = (z3.c_2.v as Lazy<*>).value as Method?
                val returnType = threadSessionMethod?.returnType
                returnType?.getDeclaredMethod(
                    "beginTransaction",
                    Integer.TYPE,
                    SQLiteTransactionListener::class.java,
                    Integer.TYPE,
                    CancellationSignal::class.java
                )
            } catch (t: Throwable) {
                null
            }
        }
    }
}
