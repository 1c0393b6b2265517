/*
 * Each instance plays one of many unrelated roles, chosen by the kind code. The role's state lives
 * in the untyped slots primary, secondary and tertiary. Each constructor fixes kind and fills the
 * slots with specific types, and each method casts the slots back to those types, so a method only
 * works on an instance built by the matching constructor; otherwise it throws ClassCastException.
 * Roles include a background HandlerThread, haptic feedback, app-update checks backed by
 * SharedPreferences, an HTTPS GET client, a regex match result, a UUID-to-id registry and a
 * bounded wait for a crash-analytics callback. Some roles need a call order, such as start before
 * stop.
 */
package app.camera2

import android.content.ClipDescription
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.Surface
import android.view.View
import com.evrivel.realityscan.R
import com.evrivel.realityscan.project.ProjectListActivity
import com.evrivel.realityscan.project.data.DataLambda
import com.evrivel.realityscan.util.AppVersionInfo
import com.evrivel.realityscan.util.FetchStoreInfo
import com.google.android.gms.internal.mlkit_vision_face_bundled.ib_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.rc_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.sc_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.v0_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.xb_2
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Matcher
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.text.MatchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import n8.l6_2

class HandlerHolder : j0.c_2, c6.c_2, cb.b_2, cb.a_2, e2.g_2, hc.b_2, g0.p1_2, ha.c_2, j7.b_2, c1.j_2,
	MatchResult, y1.c_2, md.c_2, Cloneable {

	// Selects which of the combined behaviours this instance provides.
	@JvmField
	val kind: Int

	/**
	 * First state slot; what it holds depends on which constructor set kind.
	 */
	@JvmField
	var primary: Any? = null

	@JvmField
	var secondary: Any? = null

	@JvmField
	var tertiary: Any? = null

	/**
	 * Sets only kind and leaves all three slots null; the Char is not read.
	 */
	constructor(c: Char, kind: Int) {
		this.kind = kind
	}

	constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
		this.kind = kind
		this.primary = first
		this.secondary = second
		this.tertiary = third
	}

	/**
	 * Takes the same slots as the four-argument constructor in a different argument order; the
	 * Boolean is not read.
	 */
	constructor(third: Any?, first: Any?, second: Any?, kind: Int, flag: Boolean) {
		this.kind = kind
		this.tertiary = third
		this.primary = first
		this.secondary = second
	}

	/**
	 * Kind 9 keeps the event in primary, a separate clone of it in secondary and an empty list for
	 * further events in tertiary; clone() relies on this constructor.
	 */
	constructor(event: com.google.android.gms.internal.measurement.b_2) {
		this.kind = 9
		this.primary = event
		this.secondary = event.clone()
		this.tertiary = ArrayList<Any?>()
	}

	/**
	 * Fills kind-specific defaults; the Byte is not read, and any kind other than 9, 14 or 28 gets
	 * the getId registry layout.
	 */
	constructor(kind: Int, tag: Byte) {
		this.kind = kind
		when (kind) {
			9 -> {
				primary =
					com.google.android.gms.internal.measurement.b_2(
						"", 0L,
						null
					)
				secondary =
					com.google.android.gms.internal.measurement.b_2(
						"", 0L,
						null
					)
				tertiary = ArrayList<Any?>()
			}
			14 -> {
				primary = androidx.lifecycle.f0_2()
				secondary = HashMap<Any?, Any?>()
			}
			28 -> {
				// A fresh random UUID string goes through yc.a_2.v, so each kind-28 instance gets
				// its own value in primary, while tertiary collects parts from addFormDataPart.
				val boundary = UUID.randomUUID().toString()
				primary =
					yc.a_2.v(boundary)
				secondary =
					lf.t_2.f
				tertiary = ArrayList<Any?>()
			}
			else -> {
				// getId keeps UUID-to-id in primary, id-to-UUID in secondary, and the next id,
				// starting at 0, in tertiary.
				primary = LinkedHashMap<Any?, Any?>()
				secondary = LinkedHashMap<Any?, Any?>()
				tertiary = AtomicLong(0L)
			}
		}
	}

	/**
	 * Kind 7 starts with an unset flag and an unstarted thread; tertiary stays null until start()
	 * creates the Handler.
	 */
	constructor(name: String) {
		this.kind = 7
		primary = AtomicBoolean(false)
		secondary = HandlerThread(name)
	}

	constructor(context: Context) {
		this.kind = 6
		val sdk = Build.VERSION.SDK_INT
		val defaultVibrator: Vibrator
		// From API 31 the default vibrator comes from VibratorManager; older releases read the
		// vibrator service directly.
		if (sdk >= 31) {
			val systemService = context.getSystemService("vibrator_manager")
			defaultVibrator = (systemService as VibratorManager).defaultVibrator
		} else {
			val systemService = context.getSystemService("vibrator")
			defaultVibrator = systemService as Vibrator
		}
		primary = defaultVibrator
		// The effect is chosen by API level and amplitude support, and is null below API 26, which
		// makes vibrate() fall back to a fixed duration.
		secondary = if (sdk >= 29) {
			a2.d_2.f()
		} else if (sdk >= 26) {
			if (defaultVibrator.hasAmplitudeControl()) a2.c_2.e() else a2.c_2.C()
		} else {
			null
		}
		tertiary = lazy(DataLambda(2))
	}

	constructor(list: List<*>) {
		// Builds two lists parallel to the input: index i of primary and of secondary both derive
		// from list[i].
		this.kind = 2
		this.tertiary = list
		primary = ArrayList<Any?>(list.size)
		secondary = ArrayList<Any?>(list.size)
		for (index in 0 until list.size) {
			val shape = (list[index] as f5.f).b
			(primary as ArrayList<Any?>).add(b5.n_2(shape.e as List<*>))
			val opacity = (list[index] as f5.f).c
			(secondary as ArrayList<Any?>).add(opacity.f())
		}
	}

	constructor(provider: androidx.lifecycle.x_2) {
		this.kind = 1
		primary = androidx.lifecycle.w_2(provider)
		// The no-argument Handler binds to the calling thread's Looper, so this constructor must
		// run on a thread that has one.
		secondary = Handler()
	}

	constructor(activity: ProjectListActivity) {
		this.kind = 5
		primary = activity
		// Mode 0 is a private preferences file; tertiary holds the store page URL for this
		// package, which checkUpdate and getAppVersionInfo fetch.
		secondary = activity.getSharedPreferences("appUpdate", 0)
		tertiary = "https://play.google.com/store/apps/details?id=" + activity.packageName
	}

	constructor(url: String, params: HashMap<*, *>) {
		// execute() sends tertiary as the URL, primary as query parameters and secondary as
		// request headers, which header() fills.
		this.kind = 24
		this.tertiary = url
		this.primary = params
		this.secondary = HashMap<Any?, Any?>()
	}

	constructor(logger: EventLogger) {
		this.kind = 4
		// The plain object in secondary is only a monitor for t().
		secondary = Any()
		primary = logger
	}

	constructor(context: Context, locationManager: LocationManager) {
		this.kind = 17
		tertiary = h.h0_2()
		primary = context
		secondary = locationManager
	}

	constructor(layout: f1.e_2) {
		this.kind = 15
		primary = ArrayList<Any?>()
		secondary = g1.b_2()
		tertiary = layout
	}

	constructor(context: k.c_2, view: View) {
		this.kind = 29
		val menu = l.l_2(context)
		primary = menu
		// The menu callback and the popup listener both hold this instance, so popup events come
		// back to it.
		menu.w = CallbackHolder(17, this)
		val popup = l.v_2(context, menu, view, false, R.attr.popupMenuStyle, 0)
		secondary = popup
		popup.f = 0
		popup.j = l.u_2(1, this)
	}

	constructor(matcher: Matcher, input: CharSequence) {
		this.kind = 25
		primary = matcher
		// groups returns the collection built here from this same instance.
		secondary = kotlin.text.f(this)
	}

	constructor(size: Int) {
		// Three parallel arrays of equal size; setFirstEntry writes index 0 of each.
		this.kind = 23
		primary = arrayOfNulls<Array<String>>(size)
		secondary = arrayOfNulls<IntArray>(size)
		tertiary = arrayOfNulls<IntArray>(size)
	}

	@Throws(CloneNotSupportedException::class)
	public override fun clone(): Any {
		// For kind 9 the copy is deep. The new instance clones primary again into its own
		// secondary, so its secondary copies primary, not the old secondary, and every event in
		// the list is cloned one by one.
		return when (kind) {
			9 -> {
				val q2 =
					HandlerHolder(
						(primary as com.google.android.gms.internal.measurement.b_2).clone()
					)
				val events = tertiary as ArrayList<*>
				val size = events.size
				var index = 0
				while (index < size) {
					val event = events[index]
					index++
					(q2.tertiary as ArrayList<Any?>).add(
						(event as com.google.android.gms.internal.measurement.b_2).clone()
					)
				}
				q2
			}
			else -> {
				// Other kinds get Object.clone, a shallow copy that shares the slot objects with
				// the original.
				super.clone()
			}
		}
	}

	/**
	 * Runs any previous runnable right away on the calling thread, then posts the new one at the
	 * front of the queue, so it goes before messages already waiting.
	 */
	fun postDispatchRunnable(event: androidx.lifecycle.n_2) {
		val last = tertiary as androidx.lifecycle.b1_2?
		last?.run()
		val runnable = androidx.lifecycle.b1_2(primary as androidx.lifecycle.w_2, event)
		tertiary = runnable
		(secondary as Handler).postAtFrontOfQueue(runnable)
	}

	/**
	 * Version code 219 gives key "versionInfo219"; apply() writes in the background, and
	 * getAppVersionInfo reads the key back.
	 */
	fun saveVersionInfo(info: AppVersionInfo) {
		(secondary as SharedPreferences).edit()
			.putString("versionInfo" + info.versionCode, kc.n_2().g(info))
			.apply()
	}

	/**
	 * Rejects null at once; build() separately reports a backend name that was never set.
	 */
	fun setBackendName(name: String?) {
		if (name == null) {
			throw NullPointerException("Null backendName")
		}
		tertiary = name
	}

	/**
	 * Needs arrays of size at least 1, or the index-0 writes throw.
	 */
	fun setFirstEntry(strArr: Array<String>?, iArr: IntArray?, iArr2: IntArray?) {
		val arguments: Array<Array<String>?> = primary as Array<Array<String>?>
		arguments[0] = strArr
		(secondary as Array<IntArray?>)[0] = iArr
		(tertiary as Array<IntArray?>)[0] = iArr2
	}

	/**
	 * Zeroes both minimums before calling O and L so they don't bear on the new size, then
	 * restores them with negatives clamped to 0; for example -5 becomes 0 and 12 stays 12.
	 */
	fun solveLinearSystem(layout: f1.e_2, pass: Int, width: Int, height: Int) {
		val minWidth = layout.b0
		val minHeight = layout.c0
		layout.b0 = 0
		layout.c0 = 0
		layout.O(width)
		layout.L(height)
		if (minWidth < 0) {
			layout.b0 = 0
		} else {
			layout.b0 = minWidth
		}
		if (minHeight < 0) {
			layout.c0 = 0
		} else {
			layout.c0 = minHeight
		}
		// The pass value is handed to the container in tertiary before U() runs.
		val container = tertiary as f1.e_2
		container.t0 = pass
		container.U()
	}

	/**
	 * compareAndSet lets exactly one call start the thread; a second call throws. The thread's
	 * Looper only exists after start(), so the Handler is made afterwards.
	 */
	fun start() {
		val thread = secondary as HandlerThread
		if (!(primary as AtomicBoolean).compareAndSet(false, true)) {
			throw IllegalStateException("already started")
		}
		thread.start()
		tertiary = Handler(thread.looper)
	}

	/**
	 * Clearing tertiary first makes repeat calls do nothing. The quit action is delayed by 1000
	 * ms, and it runs at once if postDelayed returns false, as it does when the looper is already
	 * quitting.
	 */
	fun stop() {
		val handler = tertiary as Handler?
		if (handler != null) {
			tertiary = null
			val quit = a7.u_2(12, this)
			if (!handler.postDelayed(RunnableAdapter(13, quit), 1000L)) {
				quit.invoke()
			}
		}
	}

	/**
	 * Rebuilds the candidate list from scratch on each call and then sets the layout's s0.b flag.
	 */
	fun updateHierarchy(layout: f1.e_2) {
		val candidates = primary as ArrayList<Any?>
		candidates.clear()
		val size = layout.q0.size
		for (index in 0 until size) {
			val widget = layout.q0.get(index) as f1.d_2
			val behaviour = widget.p0
			// 3 marks a match-constraint dimension
			if (behaviour[0] == 3 || behaviour[1] == 3) {
				candidates.add(widget)
			}
		}
		layout.s0.b = true
	}

	/**
	 * API 33+ uses attributes built through a2.e_2; API 26 to 32 uses the lazily built
	 * AudioAttributes. With no effect, every level falls through to a 30 ms one-shot vibration.
	 */
	fun vibrate() {
		val attributes = tertiary as Lazy<*>
		val vibrator = primary as Vibrator
		val sdk = Build.VERSION.SDK_INT
		if (sdk >= 33) {
			val effect = secondary as VibrationEffect?
			if (effect != null) {
				vibrator.vibrate(effect, a2.e_2.i(a2.e_2.h()).build())
				return
			}
		}
		if (sdk >= 26) {
			val effect = secondary as VibrationEffect?
			if (effect != null) {
				vibrator.vibrate(effect, attributes.value as AudioAttributes)
				return
			}
		}
		vibrator.vibrate(30L, attributes.value as AudioAttributes)
	}

	override fun a(): Any? {
		val o = (primary as ha.c_2).a()
		(secondary as ha.c_2).a() as ga.c_2
		val context = ((tertiary as CallbackHolder).primary as ga.g_2).d
		return ga.f(o as ga.j_2, context)
	}

	/**
	 * Marks a pooled object with a=true on release, calls h on secondary, and returns whatever the
	 * pool in tertiary reports; n() clears the mark on acquire.
	 */
	override fun b(o: Any?): Boolean {
		if (o is l6.b_2) {
			o.b().a = true
		}
		(secondary as l6.c_2).h(o)
		return (tertiary as y1.d_2).b(o)
	}

	override fun c(o: Any?) {
		o as Surface
		j0.j_2.e(primary as sa.b_2, secondary as c1.i)
	}

	override fun d(): Any? {
		return null
	}

	override fun e(): Uri {
		return primary as Uri
	}

	override fun f() {}

	/**
	 * Bitmap drawables are wrapped with primary and sent through secondary, b6.c_2 drawables go to
	 * tertiary, and any other drawable gives null.
	 */
	override fun g(resource: q5.x_2, options: o5.i): q5.x_2? {
		val drawable = resource.get() as Drawable
		if (drawable is BitmapDrawable) {
			return (secondary as c6.a_2).g(x5.c_2.b(drawable.bitmap, primary as r5.a_2), options)
		}
		if (drawable is b6.c_2) {
			return (tertiary as c6.f).g(resource, options)
		}
		return null
	}

	/**
	 * Each call builds a new object from the current values of the three providers; kind 13 and
	 * kind 19 have their own wiring, and every other kind builds ic.o_2.
	 */
	override fun get(): Any? {
		when (kind) {
			13 -> {
				val appContext = (primary as hc.c_2).d as Context
				val blockingDispatcher = (secondary as td.a_2).get() as CoroutineContext
				val sessionDataSerializer = (tertiary as hc.d_2).get() as fc.g0_2
				return fc.p_2.b(
					sessionDataSerializer,
					h5.d_2(a7.b_2(6, sessionDataSerializer)),
					CoroutineScope(blockingDispatcher),
					fc.o_2(appContext, 1)
				)
			}
			19 -> {
				val eventClock = m8.u_2(17)
				val uptimeClock = yc.a_2(16)
				val scheduler = (primary as c3.b_2).get() as m7.b_2
				val uploader = (secondary as kb.c_2).get() as g7.s_2
				val initializer = (tertiary as InitializerFactory).get() as InitializerFactory
				return h7.s_2(eventClock, uptimeClock, scheduler, uploader, initializer)
			}
			else -> {
				val context = (primary as td.a_2).get() as CoroutineContext
				val source = (secondary as td.a_2).get() as fc.c1_2
				val store = (tertiary as hc.d_2).get() as m2.h_2
				return ic.o_2(context, source, store)
			}
		}
	}

	override fun getDescription(): ClipDescription {
		return secondary as ClipDescription
	}

	override fun h(): Uri? {
		return tertiary as Uri?
	}

	/**
	 * The map lock guards add and remove. The first observer triggers g0.i1_2 with 1 on the xb_2.d
	 * executor, while later observers get a TaskRunnable on their own executor.
	 */
	override fun i(executor: Executor, observer: g0.o1_2) {
		synchronized(secondary as HashMap<Any?, Any?>) {
			val empty = (secondary as HashMap<Any?, Any?>).isEmpty()
			(secondary as HashMap<Any?, Any?>).put(observer, executor)
			if (empty) {
				xb_2.d().execute(g0.i1_2(this, 1))
			} else {
				executor.execute(TaskRunnable(this, 22, observer as w0.c_2))
			}
		}
	}

	/**
	 * Strings are written with code 1 and byte arrays, copied first, with code 2. A write on a
	 * closed transport is only logged.
	 */
	override fun j(obj: Any?) {
		val transport = primary as ld.f
		try {
			if (obj is String) {
				val writer = transport.q0
				writer.f(1, yc.a_2.v(obj))
			} else if (obj is ByteArray) {
				val writer = transport.q0
				val copy = Arrays.copyOf(obj, obj.size)
				val bytes = cg.j_2(copy)
				writer.f(2, bytes)
			}
		} catch (e: IllegalStateException) {
			ld.f.r0.fine("websocket closed before we could write")
		}
		// Runs the completion callback once every pending packet has been handled.
		if (--(secondary as IntArray)[0] == 0) {
			(tertiary as androidx.lifecycle.z_2).run()
		}
	}

	/**
	 * Registers the completion runnable, stores the completer in tertiary's d, and returns a label
	 * naming the Callable.
	 */
	override fun k(completer: c1.i): Any? {
		completer.a(androidx.lifecycle.z_2(5, this), xb_2.a())
		(tertiary as i0.b_2).d.set(completer)
		return "HandlerScheduledFuture-" + (secondary as Callable<*>).toString()
	}

	/**
	 * Only the "_ae" event releases the latch that t() installed; with no latch set, events are
	 * ignored.
	 */
	override fun l(s: String?, bundle: Bundle?) {
		val v: CountDownLatch? = tertiary as CountDownLatch?
		if (v != null) {
			if ("_ae" == s) {
				v.countDown()
			}
		}
	}

	/**
	 * When the last observer leaves, g0.i1_2 with 0 runs on the xb_2.d executor, mirroring the
	 * first registration in i().
	 */
	override fun m(observer: g0.o1_2) {
		synchronized(secondary as HashMap<Any?, Any?>) {
			(secondary as HashMap<Any?, Any?>).remove(observer)
			if ((secondary as HashMap<Any?, Any?>).isEmpty()) {
				xb_2.d().execute(g0.i1_2(this, 0))
			}
		}
	}

	/**
	 * Takes a pooled object or creates one through primary when the pool returns null, and clears
	 * the mark that b() set.
	 */
	override fun n(): Any? {
		var o = (tertiary as y1.d_2).n()
		if (o == null) {
			o = (primary as l6.a_2).s()
			if (Log.isLoggable("FactoryPools", 2)) {
				o!!.javaClass.toString()
			}
		}
		if (o is l6.b_2) {
			o.b().a = false
		}
		return o
	}

	fun addFormDataPart(name: String, value: String) {
		val part: lf.s_2 = rc_2.a(name, null, sc_2.a(value, null))
		(tertiary as ArrayList<Any?>).add(part)
	}

	/**
	 * Cancellation reaches the completer as a CancelledRequestException that names tertiary; any
	 * other failure completes it with null.
	 */
	override fun onFailure(t: Throwable) {
		val completer = secondary as c1.i
		if (t is CancellationException) {
			l6_2.f(null, completer.d(CancelledRequestException("${tertiary as String?} cancelled.", t)))
			return
		}
		completer.b(null)
	}

	/**
	 * Lists every missing field; with both unset the message is "Missing required properties:
	 * backendName priority".
	 */
	fun build(): h7.j_2 {
		var missing: String
		if (tertiary as String? == null) {
			missing = " backendName"
		} else {
			missing = ""
		}
		if (secondary as e7.c_2? == null) {
			missing = missing + " priority"
		}
		if (missing.isNotEmpty()) {
			throw IllegalStateException("Missing required properties:" + missing)
		}
		return h7.j_2(tertiary as String, primary as ByteArray?, secondary as e7.c_2)
	}

	/**
	 * Goes on only when availability equals 2 and this version code has no updateNotified flag;
	 * this method does not set that flag.
	 */
	suspend fun checkUpdate(): AppVersionInfo? {
		try {
			val task = ib_2.a(primary as ProjectListActivity).a()
			val updateInfo = v0_2.a(task) as ga.a_2
			val availability = updateInfo.b
			val versionCode = updateInfo.a
			if (availability != 2) {
				return null
			}
			Log.i("AppUpdate", "Update is available: $versionCode")
			if ((secondary as SharedPreferences).getBoolean("updateNotified$versionCode", false)) {
				return null
			}
			val request = fg.a_2(tertiary as String, "GET")
			// The store page is fetched on the IO dispatcher, and a null result means no version
			// info.
			val pair = withContext(Dispatchers.IO, FetchStoreInfo(request)) as Pair<*, *>?
			if (pair == null) {
				return null
			}
			val version = pair.first as String
			val whatsNew = pair.second as String
			val info = AppVersionInfo(updateInfo.a, version, whatsNew, updateInfo)
			saveVersionInfo(info)
			return info
		} catch (e: Exception) {
			// ensureActive rethrows if the coroutine was cancelled, so cancellation is not logged
			// and swallowed as an ordinary failure.
			coroutineContext.ensureActive()
			Log.w("AppUpdate", "checkUpdate failed: $e")
			return null
		}
	}

	@Throws(IOException::class)
	fun execute(): c6.a_2 {
		fb.e_2.b()
		var stream: InputStream? = null
		var connection: HttpsURLConnection? = null
		var body: String? = null
		var responseCode = 0
		try {
			// Query parameters are added to the URL before the connection opens; headers are added
			// one by one before connect().
			val url = appendQuery(tertiary as String, primary as HashMap<String?, String?>)
			Log.isLoggable(TAG, Log.VERBOSE)
			connection = URL(url).openConnection() as HttpsURLConnection
			connection.readTimeout = 10000
			connection.connectTimeout = 10000
			connection.requestMethod = "GET"
			for ((key, value) in secondary as HashMap<*, *>) {
				connection.addRequestProperty(key as String?, value as String?)
			}
			connection.connect()
			responseCode = connection.responseCode
			// HttpsURLConnection throws IOException here for error status codes, so execute()
			// propagates it instead of returning an error body.
			stream = connection.inputStream
			if (stream != null) {
				val reader: Reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
				// Reads the UTF-8 body in 8192-character chunks until read returns -1.
				val buffer = CharArray(8192)
				val builder = StringBuilder()
				while (true) {
					val read = reader.read(buffer)
					if (read == -1) {
						break
					}
					builder.append(buffer, 0, read)
				}
				body = builder.toString()
			}
		} finally {
			// Closes the stream and disconnects in finally, whether reading succeeded or threw.
			stream?.close()
			connection?.disconnect()
		}
		return c6.a_2(responseCode, body, 6)
	}

	/**
	 * The monitor lets only one caller wait at a time. The latch is installed before the event is
	 * logged, so l() can count it down.
	 */
	override fun t(bundle: Bundle?) {
		synchronized(secondary as Any) {
			Objects.toString(bundle)
			Log.isLoggable(TAG, Log.VERBOSE)
			// Set up the latch which is counted down when the app exception event is received.
			val latch: CountDownLatch = CountDownLatch(1)
			tertiary = latch
			(primary as EventLogger).t(bundle)
			Log.isLoggable(TAG, Log.VERBOSE)
			try {
				// Waits at most CRASH_TIMEOUT_MS (500 ms); both a timeout and an interrupt are
				// only logged.
				if (latch.await(
						CRASH_TIMEOUT_MS.toLong(),
						TimeUnit.MILLISECONDS
					)
				) {
					Log.isLoggable(TAG, Log.VERBOSE)
				} else {
					Log.w(
						TAG,
						"Timeout exceeded while awaiting app exception callback from Analytics listener.",
						null
					)
				}
			} catch (e: InterruptedException) {
				Log.e(
					TAG,
					"Interrupted while awaiting app exception callback from Analytics listener.",
					null
				)
			}

			// Clear the latch once waiting is over.
			tertiary = null
		}
	}

	/**
	 * A cached entry from saveVersionInfo is returned first. Otherwise the store page is fetched,
	 * and info is built and cached only when the store version equals "1.8.0".
	 */
	suspend fun getAppVersionInfo(versionCode: Int): AppVersionInfo? {
		val string = (secondary as SharedPreferences).getString("versionInfo$versionCode", null)
		if (string != null) {
			return kc.n_2().c(string, rc.a_2<AppVersionInfo>(AppVersionInfo::class.java)) as AppVersionInfo?
		}
		try {
			val request = fg.a_2(tertiary as String, "GET")
			val pair = withContext(Dispatchers.IO, FetchStoreInfo(request)) as Pair<*, *>?
			if (pair != null) {
				val version = pair.first as String
				val whatsNew = pair.second as String
				if ("1.8.0" == version) {
					val info = AppVersionInfo(219, version, whatsNew)
					saveVersionInfo(info)
					return info
				}
			}
			return null
		} catch (e: Exception) {
			coroutineContext.ensureActive()
			Log.w("AppUpdate", "getAppVersionInfo failed: $e")
			return null
		}
	}

	/**
	 * Built on first access and then cached in tertiary.
	 */
	override val groupValues: List<String>
		get() {
			if (tertiary as kotlin.collections.l0_2? == null) {
				tertiary = kotlin.collections.l0_2(this)
			}
			return tertiary as List<String>
		}

	override val groups: MatchGroupCollection
		get() = secondary as MatchGroupCollection

	/**
	 * The end is exclusive: a match from index 3 to 7 gives 3..6.
	 */
	override val range: IntRange
		get() {
			val matcher = primary as Matcher
			return matcher.start() until matcher.end()
		}

	override val value: String
		get() = (primary as Matcher).group()

	/**
	 * Offers no following match.
	 */
	override fun next(): MatchResult? {
		return null
	}

	/**
	 * New UUIDs get consecutive ids from the counter: the first gets 0, the next 1, and a repeated
	 * UUID keeps its id. The reverse map is updated together with the forward one.
	 */
	fun getId(uuid: UUID): Long {
		val ids = primary as LinkedHashMap<Any?, Any?>
		if (!ids.containsKey(uuid)) {
			val next = (tertiary as AtomicLong).getAndIncrement()
			ids.put(uuid, next)
			(secondary as LinkedHashMap<Any?, Any?>).put(next, uuid)
		}
		val o = ids.get(uuid)!!
		return (o as Number).toLong()
	}

	/**
	 * A stored value of 219 or more returns null. A stored 0 records 219 and returns null, so
	 * notes are skipped on a first launch; any value in between returns the notes for 219, which
	 * may be null.
	 */
	suspend fun getWhatsNew(): String? {
		val prefs = secondary as SharedPreferences
		val lastShown = prefs.getInt("lastWhatsNewShownVersion", 0)
		if (lastShown >= 219) {
			return null
		}
		val info = getAppVersionInfo(219)
		val whatsNew = info?.whatsNew
		if (lastShown == 0) {
			val editor = prefs.edit()
			editor.putInt("lastWhatsNewShownVersion", 219)
			editor.apply()
			return null
		}
		return whatsNew
	}

	/**
	 * Headers are stored for execute(); a repeated name replaces the earlier value.
	 */
	fun header(name: String?, value: String?) {
		(secondary as HashMap<Any?, Any?>).put(name, value)
	}

	/**
	 * Copies the widget's dimension behaviours and sizes into the shared measure. A
	 * match-constraint side with a positive ratio whose default is 4 is measured as behaviour 1
	 * instead of 3; the results then go back to the widget.
	 */
	fun measure(strategy: Int, widget: f1.d_2, measurer: i1.e_2): Boolean {
		val measure = secondary as g1.b_2
		val behaviour = widget.p0
		val matchDefaults = widget.t_3
		measure.a = behaviour[0]
		measure.b = behaviour[1]
		measure.c = widget.q()
		measure.d = widget.k()
		measure.i = false
		measure.j = strategy
		val horizontalMatch = measure.a == 3
		val verticalMatch = measure.b == 3
		val horizontalRatio = horizontalMatch && widget.W > 0.0f
		val verticalRatio = verticalMatch && widget.W > 0.0f
		if (horizontalRatio && matchDefaults[0] == 4) {
			measure.a = 1
		}
		if (verticalRatio && matchDefaults[1] == 4) {
			measure.b = 1
		}
		measurer.b(widget, measure)
		widget.O(measure.e)
		widget.L(measure.f)
		widget.E = measure.h
		widget.I(measure.g)
		// Resets the strategy so the shared measure carries no state into the next call.
		measure.j = 0
		return measure.i
	}

	companion object {
		private const val TAG = "FirebaseCrashlytics"
		private const val CRASH_TIMEOUT_MS = 500

		@JvmField
		var instance: HandlerHolder? = null

		@JvmStatic
		@Throws(UnsupportedEncodingException::class)
		fun appendQuery(targetUrl: String, queryMap: HashMap<String?, String?>): String {
			val params = StringBuilder()
			val initIter: MutableIterator<MutableMap.MutableEntry<String?, String?>> =
				queryMap.entries.iterator()
			if (initIter.hasNext()) run {
				val mapEntry: MutableMap.MutableEntry<String?, String?> = initIter.next()
				params.append(mapEntry.key)
				params.append("=")
				params.append(mapEntry.value?.let { URLEncoder.encode(it, "UTF-8") } ?: "")
			}
			while (true) {
				if (!initIter.hasNext()) {
					break
				}
				val mapEntry: MutableMap.MutableEntry<String?, String?> = initIter.next()
				params.append("&")
				params.append(mapEntry.key)
				params.append("=")
				params.append(mapEntry.value?.let { URLEncoder.encode(it, "UTF-8") } ?: "")
			}
			val paramsString = params.toString()
			if (paramsString.isEmpty()) {
				return targetUrl
			}
			return if (targetUrl.contains("?")) {
				if (!targetUrl.endsWith("&")) {
					targetUrl + "&" + paramsString
				} else {
					targetUrl + paramsString
				}
			} else {
				"$targetUrl?$paramsString"
			}
		}
	}
}
