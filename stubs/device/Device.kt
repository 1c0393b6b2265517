/*
 * Stand-in for the device: runs the app under Robolectric (the host) and drives it from typed commands.
 * Started by `tools/start` (see the README). It starts the server stand-ins on free localhost ports and points the
 * app at them (system property realityscan.servers), starts the manifest's launcher activity, follows the activities
 * the app starts, plays the browser for the web pages the app opens, and prints the screen after each command.
 * With the system property device.data=DIR the app's data is read from DIR at start and kept there at the end, and
 * so is what the account/cloud and hosting-site stand-ins issued and hold (in DIR/standins), so a second start finds
 * what the first left.
 */
package device

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import standin.sketchfab.SketchfabStandIn
import standin.store.StoreStandIn
import standin.telemetry.TelemetryStandIn
import standin.ucs.UcsStandIn
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp", shadows = [DeviceImageReader::class, DeviceCaptureSession::class, DeviceGles20::class, DeviceGles30::class])
@LazyApplication(LazyApplication.LazyLoad.ON) // the app is made after its data is put back and the stand-ins run
class Device {
    private val stack = ArrayList<ActivityController<out Activity>>()
    /** The intent each activity of the stack was started with. */
    private val startedBy = HashMap<ActivityController<out Activity>, Intent>()
    private val top get() = stack.lastOrNull()?.get()
    private var lastToast: Toast? = null
    private val shownNotifications = HashSet<android.app.Notification>()

    @Test
    fun run() {
        val data = System.getProperty("device.data")?.let { File(it) }
        val appData = RuntimeEnvironment.getTempDirectory().basePath.toFile()
        data?.takeIf { it.isDirectory }?.copyRecursively(appData, overwrite = true)
        // The ports of the last start with this data, else fixed ones, when free, so that the server addresses the app
        // keeps from one start hold at the next.
        val kept = data?.let { File(it, "standins") }
        val ports = kept?.let { File(it, "ports") }?.takeIf { it.isFile }?.readText()?.trim()?.split(' ')?.map { it.toInt() }
            ?: listOf(8401, 8402, 8403, 8404)
        val ucs = runCatching { UcsStandIn(ports[0]).apply { start(5000, false) } }.getOrElse { UcsStandIn().apply { start(5000, false) } }
        val telemetry = runCatching { TelemetryStandIn(ports[1]).apply { start(5000, false) } }
            .getOrElse { TelemetryStandIn().apply { start(5000, false) } }
        val store = runCatching { StoreStandIn(ports[2]).apply { start(5000, false) } }.getOrElse { StoreStandIn().apply { start(5000, false) } }
        val sketchfab = runCatching { SketchfabStandIn(ports[3]).apply { start(5000, false) } }
            .getOrElse { SketchfabStandIn().apply { start(5000, false) } }
        ucs.sketchfab = sketchfab.base
        kept?.let { ucs.load(it); sketchfab.load(it) }
        System.setProperty("realityscan.servers", ucs.serverSetting() + ",telemetry.example=" + telemetry.base +
            ",play.google.com=" + store.base + "," + sketchfab.serverSetting())
        println("[device] account and cloud stand-in on ${ucs.base}, telemetry stand-in on ${telemetry.base}, store page on ${store.base}, " +
            "model-hosting site on ${sketchfab.base}")

        // Animation frames follow the main looper's clock, as on a phone, instead of pushing it on by their length.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        DeviceHardware.install(app)
        startProviders()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("The manifest has no launcher activity")
        start(launch)
        printScreen()
        settle(500)
        printScreen()
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println(line)
            val words = line.split(" ", limit = 3)
            try {
                when (words[0]) {
                    "show" -> {}
                    "tap" -> tap(view(line.substringAfter(' ')))
                    "longtap" -> view(line.substringAfter(' ')).performLongClick()
                    "drag" -> drag(view(words[1]), line.split(" ").drop(2).map { it.toFloat() })
                    "swipe" -> (view(words[1]) as ViewPager2).run { // a swipe to the left shows the next page
                        setCurrentItem(currentItem + if (words.getOrNull(2) == "right") -1 else 1, false)
                    }
                    "type" -> (view(words[1]) as EditText).setText(words.getOrElse(2) { "" })
                    "open" -> start(Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    "start" -> start(Intent().setClassName(RuntimeEnvironment.getApplication(), words[1]).apply {
                        // Extras as NAME=VALUE: whole numbers and true/false go as such, other values as text.
                        for (extra in line.split(" ").drop(2)) {
                            val (name, value) = extra.split('=', limit = 2)
                            value.toIntOrNull()?.let { putExtra(name, it) } ?: value.toBooleanStrictOrNull()?.let { putExtra(name, it) }
                                ?: putExtra(name, value)
                        }
                    })
                    // A popup on top (a menu) takes Back first and closes, as on a phone.
                    "back" -> popup()?.let { p -> listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { p.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) } }
                        ?: dialog()?.onBackPressed() ?: top?.onBackPressed()
                    "network" -> network(words.getOrElse(1) { "wifi" })
                    "server" -> server(ucs, telemetry, words.getOrNull(1))
                    "allow", "deny" -> answerPermissions(words[0] == "allow")
                    "move" -> CameraScene.moving = words.getOrNull(1) != "off"
                    "face" -> CameraScene.faceVisible = words.getOrNull(1) != "off"
                    "modules" -> com.google.android.gms.common.moduleinstall.ModuleInstall.modulesInstalled = words.getOrNull(1) != "missing"
                    "update" -> { // the store offers version CODE, and its page names it NAME
                        AppUpdateManagerFactory.create(app).setUpdateAvailable(words[1].toInt())
                        store.version = words[2]
                    }
                    "wait" -> settle(words.getOrNull(1)?.toLong() ?: 1000)
                    "shot" -> screenshot(File(words.getOrElse(1) { "screen.png" }))
                    "quit" -> break
                    else -> println("commands: show, tap ID|\"TEXT\", longtap ID, drag ID X1 Y1 X2 Y2, swipe ID [left|right], type ID TEXT, open URI, start CLASS [NAME=VALUE...], back, network wifi|mobile|off, server [refuse|accept], allow, deny, move on|off, face on|off, modules installed|missing, update CODE NAME, wait MS, shot FILE, quit")
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            settle(300)
            printScreen()
        }
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        settle(300) // lets the app write what it still has to
        ucs.stop()
        telemetry.stop()
        store.stop()
        sketchfab.stop()
        kept?.let {
            ucs.save(it)
            sketchfab.save(it)
            File(it, "ports").writeText(listOf(ucs, telemetry, store, sketchfab).joinToString(" ") { server -> "${server.listeningPort}" })
        }
        appData.listFiles()?.filter { data != null && (it.name.endsWith("-dataDir") || it.name == "external-files") }?.forEach {
            File(data, it.name).deleteRecursively()
            it.copyRecursively(File(data, it.name))
        }
    }

    /** Lets [ms] milliseconds pass: the main looper runs its tasks while background threads work. */
    private fun settle(ms: Long) {
        var left = ms
        do { // the main looper's clock and the real one move on together
            val step = minOf(left, 50)
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            } catch (e: IllegalArgumentException) { // a shared-element snapshot needs a window surface the host lacks
                println("[device] the host can't draw this frame: ${e.message}")
            }
            DeviceHardware.reportMotion(RuntimeEnvironment.getApplication())
            DeviceHardware.drawFrames(top)
            Thread.sleep(step)
            tellNetwork()
            followIntents()
            showStoreUpdate()
            left -= step
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts what the app asked for and drops the activities that finished. */
    private fun followIntents() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = stack.firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
                ?: app.nextStartedActivity ?: break
            // The permission dialog is the device's own (see answerPermissions).
            if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) start(intent)
        }
        for (controller in stack.toList().asReversed()) {
            val activity = controller.get()
            if (activity.isFinishing) {
                if (controller !== stack.last()) { // finished under another: nothing comes back to the top
                    stack.remove(controller)
                    controller.pause().stop().destroy()
                    continue
                }
                stack.remove(controller)
                val result = shadowOf(activity)
                val parent = stack.lastOrNull()
                controller.pause().stop().destroy()
                if (parent != null) {
                    // The result goes to the request that started this activity, when it was started for one (the
                    // oldest recorded request may be another one, such as a browser page opened before).
                    val request = startedBy.remove(controller)
                    if (request != null) runCatching {
                        shadowOf(parent.get()).receiveResult(request, result.resultCode, result.resultIntent)
                    }
                    parent.restart().resume()
                }
            }
        }
    }

    /** The store's update screen, when the app's update flow opened it; leaving it goes back to the app. */
    private fun showStoreUpdate() {
        val updates = AppUpdateManagerFactory.create(RuntimeEnvironment.getApplication())
        if (!updates.isImmediateFlowVisible) return
        println("[device] the store's update screen opens for version ${updates.appUpdateInfo.result.availableVersionCode()}")
        updates.userRejectsUpdate()
    }

    private fun start(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
        if (intent.action == Intent.ACTION_CREATE_DOCUMENT) return createDocument(intent)
        val component: ComponentName? = intent.component
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) }
        if (component == null) {
            browse(intent)
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
            stack.clear()
        }
        val existing = stack.lastOrNull()
        if (existing != null && existing.get().javaClass.name == component.className &&
            intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
            existing.newIntent(intent)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val cls = try {
            Class.forName(component.className) as Class<Activity>
        } catch (e: ClassNotFoundException) {
            return println("[device] can't start ${component.className}: not in the build ($intent)")
        }
        try {
            existing?.pause()?.stop()
        } catch (e: IllegalArgumentException) { // a shared-element snapshot needs a window surface the host lacks
            println("[device] the host can't draw this frame: ${e.message}")
        }
        val controller = Robolectric.buildActivity(cls, Intent(intent).setComponent(component))
        stack.add(controller)
        startedBy[controller] = intent
        controller.setup()
        println("[device] started ${cls.simpleName}")
    }

    /** The browser: fetches an http(s) page and follows its redirects; a redirect to an app link goes to the app. */
    private fun browse(intent: Intent) {
        var uri: Uri = intent.data ?: return println("[device] nothing handles $intent")
        repeat(10) {
            if (uri.scheme != "http" && uri.scheme != "https") {
                println("[device] browser opens $uri")
                val target = Intent(Intent.ACTION_VIEW, uri)
                val app = RuntimeEnvironment.getApplication()
                if (app.packageManager.resolveActivity(target, 0) == null) {
                    println("[device] nothing handles $uri")
                    return
                }
                start(target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                return
            }
            println("[device] browser goes to $uri")
            val connection = URL(uri.toString()).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val code = try {
                connection.responseCode
            } catch (e: java.io.IOException) {
                return println("[device] browser can't open $uri: $e")
            }
            val location = connection.getHeaderField("Location")
            if (code !in 300..399 || location == null) {
                val page = (if (code < 400) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.readText().orEmpty()
                println("[device] browser shows $uri ($code): ${page.take(300)}")
                return
            }
            // An app link (eos.x://...) is taken as it is; java.net doesn't parse every scheme Android allows.
            uri = Uri.parse(location).takeIf { it.scheme != null } ?: Uri.parse(URL(URL(uri.toString()), location).toString())
        }
    }

    /**
     * The document picker: the new document is made in the folder of the system property device.documents
     * (target/documents) under the name the app suggests, and handed back to the app.
     */
    private fun createDocument(intent: Intent) {
        val dir = File(System.getProperty("device.documents", "target/documents")).apply { mkdirs() }
        val file = File(dir, intent.getStringExtra(Intent.EXTRA_TITLE) ?: "document").absoluteFile
        file.writeBytes(ByteArray(0))
        println("[device] document picker: ${file.path}")
        val parent = stack.lastOrNull()?.get() ?: return
        val request = shadowOf(parent).nextStartedActivityForResult ?: return
        shadowOf(parent).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The network the device is on: Wi-Fi, mobile data or none (at start, Robolectric's mobile network). */
    private var networkType: Int? = ConnectivityManager.TYPE_MOBILE
    private val toldOfNetwork = HashSet<ConnectivityManager.NetworkCallback>()

    @Suppress("DEPRECATION")
    private fun network(kind: String) {
        networkType = mapOf("wifi" to ConnectivityManager.TYPE_WIFI, "mobile" to ConnectivityManager.TYPE_MOBILE)[kind]
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(networkType?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        toldOfNetwork.clear()
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        println("[device] network: ${if (networkType == null) "none" else kind}")
    }

    /** Tells the network callbacks registered since the last change (WorkManager's) what the network is. */
    private fun tellNetwork() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val callbacks = shadowOf(manager).networkCallbacks.filter { toldOfNetwork.add(it) }
        if (callbacks.isEmpty()) return
        val network = manager.activeNetwork ?: ShadowNetwork.newInstance(1)
        val type = networkType ?: return callbacks.forEach { it.onLost(network) }
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).apply {
            (listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_VALIDATED) +
                listOfNotNull(NetworkCapabilities.NET_CAPABILITY_NOT_METERED.takeIf { type == ConnectivityManager.TYPE_WIFI }))
                .forEach { addCapability(it) }
            addTransportType(if (type == ConnectivityManager.TYPE_WIFI) NetworkCapabilities.TRANSPORT_WIFI else NetworkCapabilities.TRANSPORT_CELLULAR)
        }
        callbacks.forEach { it.onCapabilitiesChanged(network, capabilities) }
    }

    /**
     * What the stand-ins hold: the telemetry events received, the cloud sessions with their files, the post-process
     * uploads. "refuse" makes the cloud stand-in refuse new sessions, "accept" takes them again.
     */
    private fun server(ucs: UcsStandIn, telemetry: TelemetryStandIn, change: String?) {
        if (change != null) ucs.live.refuseSessions = change == "refuse"
        telemetry.events().forEach { println("[telemetry] $it") }
        for (session in ucs.sessions.values) {
            println("[cloud] session ${session.id} ${session.state}: " +
                session.assets.joinToString { "${it.path} (${it.blob.data?.size ?: 0} B)" })
        }
        ucs.postProcessJobs.forEach { (job, asset) -> println("[cloud] post-process $job: ${asset.path} (${asset.blob.data?.size ?: 0} B)") }
        println("[cloud] sessions ${if (ucs.live.refuseSessions) "refused" else "accepted"}")
    }

    /** The permission request of the top activity that the user has not answered yet. */
    private fun permissionRequest() = top?.let { shadowOf(it).lastRequestedPermission }?.takeIf { it !in answered }
    private val answered = HashSet<Any>()

    /** The system's permission dialog: allow or deny what the top activity asked for. */
    private fun answerPermissions(allow: Boolean) {
        val request = permissionRequest() ?: error("no permission request")
        answered += request
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        top!!.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
    }

    /** Creates the manifest's content providers, as the system does when it starts the app. */
    private fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            val cls = runCatching { Class.forName(info.name) as Class<ContentProvider> }.getOrNull()
                ?: continue.also { println("[device] can't create provider ${info.name}: not in the build") }
            Robolectric.buildContentProvider(cls).create(info)
        }
    }

    /** The dialog shown over the top activity, if any: its views come first for show and tap. */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The popup window (a menu) shown last, if any: its views come before the dialog's. */
    private fun popup(): View? = WindowManagerGlobal.getInstance().windowViews
        .lastOrNull { it.isShown && it.javaClass.simpleName == "PopupDecorView" }

    /**
     * A view by its id name, or by its text (or content description) in quotes; the dialog's views first. Of the
     * views that match in the same window, one that takes taps comes first.
     */
    private fun view(name: String): View {
        val roots = listOfNotNull(popup(), dialog()?.window?.decorView, top?.window?.decorView)
        if (roots.isEmpty()) error("no activity")
        val app = RuntimeEnvironment.getApplication()
        val text = name.removeSurrounding("\"").takeIf { it != name }
        val ids = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }
        val found = roots.map { root ->
            visible(root).filter {
                if (text != null) (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text
                else it.id != 0 && it.id in ids
            }.toList()
        }.firstOrNull { it.isNotEmpty() } ?: error("no visible view $name")
        return found.firstOrNull { it.isClickable } ?: found.first()
    }

    /**
     * A finger's tap (down, up) in the middle of the view; a row of a list is clicked through its list. A view that
     * takes no taps passes the finger on to the nearest one around it that does, as on a device.
     */
    private fun tap(target: View) {
        val view = generateSequence(target) { (it.parent as? View)?.takeIf { parent -> parent !is AdapterView<*> } }
            .firstOrNull { it.isClickable } ?: target
        var row = view
        while (row.parent is View && row.parent !is AdapterView<*>) row = row.parent as View
        val list = row.parent as? AdapterView<*>
        if (list != null) {
            val position = list.getPositionForView(row)
            list.performItemClick(row, position, list.getItemIdAtPosition(position))
            return
        }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, view.width / 2f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** A finger's drag over [target] from (x1, y1) to (x2, y2), given as fractions of its width and height. */
    private fun drag(target: View, at: List<Float>) {
        val (x1, y1, x2, y2) = at
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, f: Float) {
            val x = (x1 + (x2 - x1) * f) * target.width
            val y = (y1 + (y2 - y1) * f) * target.height
            val event = MotionEvent.obtain(time, time + (f * 300).toLong(), action, x, y, 0)
            target.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i / 10f)
        send(MotionEvent.ACTION_UP, 1f)
    }

    private fun visible(view: View): Sequence<View> = sequence {
        if (view.visibility != View.VISIBLE) return@sequence
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(visible(view.getChildAt(i)))
    }

    private fun printScreen() {
        val activity = top ?: return println("[device] no activity: the app has ended")
        println("== ${activity.javaClass.simpleName}")
        print(describe(activity.window.decorView, ""))
        dialog()?.let {
            println("== dialog")
            print(describe(it.window!!.decorView, ""))
        }
        permissionRequest()?.let { println("== permission request: ${it.requestedPermissions.joinToString()} (allow, deny)") }
        popup()?.let {
            println("== popup")
            print(describe(it, ""))
        }
        val notifications = shadowOf(activity.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        notifications.filter { shownNotifications.add(it) }.forEach {
            println("== notification \"${it.extras.getCharSequence("android.title")}: ${it.extras.getCharSequence("android.text")}\"")
        }
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let {
            lastToast = it
            println("== toast \"${ShadowToast.getTextOfLatestToast()}\"")
        }
    }

    private fun describe(view: View, indent: String): String {
        if (view.visibility != View.VISIBLE) return ""
        val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        val line = buildString {
            append(indent).append(view.javaClass.simpleName)
            if (name != null) append(" #").append(name)
            if (text != null) append(" \"").append(text.replace("\n", "\\n")).append('"')
            if (view is CompoundButton) append(if (view.isChecked) " [on]" else " [off]")
            if (!view.isEnabled) append(" (disabled)")
            view.contentDescription?.let { append(" (").append(it).append(')') }
            if (view is WebView) shadowOf(view).run {
                lastLoadData?.data?.let { append(" \"").append(it.replace(Regex("<[^>]*>"), "").trim()).append('"') }
                    ?: lastLoadedUrl?.let { append(" <").append(it).append('>') }
            }
        }
        // Plain containers without a name or text are left out; their children move up.
        val shown = name != null || text != null || view !is ViewGroup || view is WebView
        val children = if (view is ViewGroup) (0 until view.childCount).joinToString("") {
            describe(view.getChildAt(it), if (shown) "$indent  " else indent)
        } else ""
        return if (shown) "$line\n$children" else children
    }

    private fun screenshot(file: File) {
        val root = top?.window?.decorView ?: error("no activity")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[device] saved ${file.absolutePath}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Device::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
