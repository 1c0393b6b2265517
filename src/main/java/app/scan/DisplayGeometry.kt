package app.scan

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/**
 * The view's size and the display's rotation, which the AR session needs to map its camera image onto the view;
 * [changed] tells the renderer to pass them on again (after a resize or when the display turns).
 */
class DisplayGeometry(context: Context) : DisplayManager.DisplayListener {
    val displayManager: DisplayManager = context.getSystemService(DisplayManager::class.java)
    val display: Display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
    var width = 1
    var height = 1

    @Volatile
    var changed = false

    fun register() = displayManager.registerDisplayListener(this, null)

    fun unregister() = displayManager.unregisterDisplayListener(this)

    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        changed = true
    }
}
