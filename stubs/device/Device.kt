/*
 * Stand-in for the device: runs the app under Robolectric (the host) and drives it from typed commands.
 * Started by `tools/start` (see the README). It starts the manifest's launcher activity, follows the activities
 * the app starts, plays the browser for the web pages the app opens, and prints the screen after each command.
 */
package device

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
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
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
class Device {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top get() = stack.lastOrNull()?.get()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("The manifest has no launcher activity")
        start(launch)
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
                    "tap" -> view(words[1]).performClick()
                    "longtap" -> view(words[1]).performLongClick()
                    "type" -> (view(words[1]) as EditText).setText(words.getOrElse(2) { "" })
                    "back" -> top?.onBackPressed()
                    "wait" -> settle(words.getOrNull(1)?.toLong() ?: 1000)
                    "shot" -> screenshot(File(words.getOrElse(1) { "screen.png" }))
                    "quit" -> break
                    else -> println("commands: show, tap ID, longtap ID, type ID TEXT, back, wait MS, shot FILE, quit")
                }
            } catch (e: Exception) {
                println("error: $e")
            }
            settle(300)
            printScreen()
        }
        stack.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** Lets [ms] milliseconds pass: the main looper runs its tasks while background threads work. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            followIntents()
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts what the app asked for and drops the activities that finished. */
    private fun followIntents() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = stack.firstNotNullOfOrNull { shadowOf(it.get()).nextStartedActivity }
                ?: app.nextStartedActivity ?: break
            start(intent)
        }
        for (controller in stack.toList().asReversed()) {
            val activity = controller.get()
            if (activity.isFinishing) {
                stack.remove(controller)
                val result = shadowOf(activity)
                val parent = stack.lastOrNull()
                controller.pause().stop().destroy()
                if (parent != null) {
                    val request = shadowOf(parent.get()).nextStartedActivityForResult
                    if (request != null) {
                        shadowOf(parent.get()).receiveResult(request.intent, result.resultCode, result.resultIntent)
                    }
                    parent.restart().resume()
                }
            }
        }
    }

    private fun start(intent: Intent) {
        val app = RuntimeEnvironment.getApplication()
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
        existing?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(component.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, Intent(intent).setComponent(component))
        stack.add(controller)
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
            uri = Uri.parse(URL(URL(uri.toString()), location).toString())
        }
    }

    private fun view(name: String): View {
        val root = top?.window?.decorView ?: error("no activity")
        val app = RuntimeEnvironment.getApplication()
        val ids = listOf(app.packageName, "android").map { app.resources.getIdentifier(name, "id", it) }
        return visible(root).firstOrNull { it.id != 0 && it.id in ids } ?: error("no visible view $name")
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
        }
        // Plain containers without a name or text are left out; their children move up.
        val shown = name != null || text != null || view !is ViewGroup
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
