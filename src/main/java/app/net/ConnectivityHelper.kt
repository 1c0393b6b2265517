package app.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * The connectivity check: whether the active network is connected, and whether it is a mobile one.
 * The same role stands, with the receiver that keeps it current, as kind 3 of
 * app.camera2.MultiRoleHolder (callers also name it MultiRoleHolder(context, 3)).
 */
@Suppress("DEPRECATION")
class ConnectivityHelper(private val context: Context) {
    private var info: NetworkInfo? = null

    init {
        updateNetworkInfo()
    }

    fun isConnected(): Boolean {
        val info = info
        return info != null && info.isConnected
    }

    /**
     * Needs a connection and, unless allowMobile is set, a non-mobile one.
     */
    fun canTransfer(allowMobile: Boolean): Boolean = isConnected() && (allowMobile || !isMobile())

    /**
     * Type 0 is ConnectivityManager.TYPE_MOBILE; with no active network both checks return false.
     */
    fun isMobile(): Boolean {
        val info = info
        return info != null && info.type == 0
    }

    fun updateNetworkInfo() {
        val systemService = context.getSystemService("connectivity")
        info = (systemService as ConnectivityManager).activeNetworkInfo
    }
}
