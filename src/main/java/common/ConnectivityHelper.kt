package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Follows the device's network connection (the connectivity role of app.camera2.MultiRoleHolder
 * with its receiver, AppBroadcastReceiver kind 0): the listener hears of a change of the connection
 * or of its kind.
 */
@Suppress("DEPRECATION") // the code reads the active NetworkInfo
class ConnectivityHelper(private val context: Context) {
    private var networkInfo: NetworkInfo? = null
    private var listener: (() -> Unit)? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context?, intent: Intent?) {
            val previousConnected = isConnected()
            val previousIsMobileNetwork = isCellular()
            updateNetworkInfo()
            // The listener is invoked only when connectivity or the mobile flag actually
            // changed, not on every broadcast.
            if (previousConnected != isConnected() || previousIsMobileNetwork != isCellular()) {
                listener?.invoke()
            }
        }
    }

    init {
        updateNetworkInfo()
    }

    fun isConnected(): Boolean {
        val info = networkInfo
        return info != null && info.isConnected
    }

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE; with no active network both checks return false.
     */
    fun isCellular(): Boolean {
        val info = networkInfo
        return info != null && info.type == 0
    }

    fun start(notifyNow: Boolean, listener: () -> Unit) {
        // Stopping first keeps the receiver from being registered twice; the network info is
        // refreshed before the listener can run.
        stop()
        updateNetworkInfo()
        this.listener = listener
        context.registerReceiver(receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        if (notifyNow) {
            listener.invoke()
        }
    }

    fun stop() {
        // A non-null listener marks the receiver as registered; clearing it makes repeated calls
        // do nothing.
        if (listener != null) {
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                // The receiver may already be unregistered.
            }
            listener = null
        }
    }

    private fun updateNetworkInfo() {
        networkInfo = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
    }
}
