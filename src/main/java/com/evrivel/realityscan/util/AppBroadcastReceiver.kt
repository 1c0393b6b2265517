/*
 * Dispatches broadcasts to one of several handlers chosen by an integer kind fixed at
 * construction, and each handler casts the stored target to the type that kind expects. Kind 0
 * refreshes network state on a CameraActivity, and kind 1 may open a review deep link. Kind 2 maps
 * install-status extras to i0_2 states, and kind 3 calls i() on its target. Kind 4 turns power,
 * battery or storage actions into a boolean for its target, and every other kind logs and queues
 * measurement actions through an o1_2. Kind and target must agree, because a mismatch fails the
 * cast inside onReceive.
 */
package com.evrivel.realityscan.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import camera2.CameraActivity
import com.google.android.gms.internal.measurement.q4_2
import com.google.android.gms.internal.measurement.w8_2
import com.google.ar.core.i0_2
import com.google.ar.core.j0_2
import u8.o1_2
import u8.r3_2

internal class AppBroadcastReceiver : BroadcastReceiver {
    /**
     * Selects the branch in onReceive; the two typed constructors set it to 2 and 5.
     */
    private val kind: Int
    /**
     * Cast in onReceive to the type its kind expects; the generic constructor does not check that
     * the two agree.
     */
    private val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    /**
     * Builds an install-status receiver (kind 2) that reports to callback; only callback is
     * stored.
     */
    constructor(installer: j0_2, callback: q4_2) {
        kind = 2
        target = callback
    }

    /**
     * Kind 5 has no branch of its own and falls to the else branch of onReceive, which handles the
     * measurement actions.
     */
    constructor(service: o1_2) {
        kind = 5
        target = service
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                (target as CameraActivity).also {
                    // Both flags are captured before updateNetworkInfo so that secondary runs only
                    // on a change; a switch that keeps isConnected true but flips isMobileNetwork
                    // still triggers it.
                    val previousConnected = it.isConnected
                    val previousIsMobileNetwork = it.isMobileNetwork
                    it.updateNetworkInfo()
                    if (previousConnected != it.isConnected ||
                        previousIsMobileNetwork != it.isMobileNetwork) {
                        it.secondary?.invoke()
                    }
                }
            }
            1 -> {
                (target as h.i).let {
                    // Returns before reading the intent once the target's lifecycle is below
                    // STARTED, so nothing is launched from a stopped host.
                    if (!it.d.d.isAtLeast(Lifecycle.State.STARTED)) {
                        Log.i("InAppReviewHelper", "Ignoring request to Galaxy Store app review as host activity is already stopped")
                        return
                    }
                    val error = intent!!.getIntExtra("errorCode", 0)
                    val authorized = intent.getBooleanExtra("hasAuthority", false)
                    val registered = intent.getBooleanExtra("isRegistered", false)
                    val version = intent.getIntExtra("currentScore", 0)
                    // Launches only with errorCode 0 and hasAuthority true, and then only when not
                    // registered or currentScore is below 7; for example, registered with score 5
                    // launches, while registered with score 7 does not. Missing extras default to
                    // 0 or false, so a bare intent launches nothing.
                    if (error == 0 && authorized && (!registered || version < 7)) {
                        try {
                            // Launch failures are logged rather than rethrown.
                            it.startActivity(Intent()
                                .setData(Uri.parse(intent.getStringExtra("deeplinkUri")))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_INCLUDE_STOPPED_PACKAGES))
                        } catch (e: Exception) {
                            Log.e("InAppReviewHelper", "Failed to launch Galaxy Store app review", e)
                        }
                    }
                }
            }
            2 -> {
                (target as q4_2).also {
                    val action = intent!!.action
                    val extras = intent.extras

                    // Any other action, or an intent without install.status, is ignored.
                    if ("com.google.android.play.core.install.ACTION_INSTALL_STATUS" == action && extras != null && extras.containsKey("install.status")) {
                        when (extras.getInt("install.status")) {
                            // Statuses 1 to 3 all report ACCEPTED; unlisted statuses such as 5 map
                            // to null and are not passed to b.
                            1, 2, 3 -> i0_2.ACCEPTED

                            4 -> i0_2.COMPLETED

                            6 -> i0_2.CANCELLED

                            else -> null
                        }?.let { installState -> it.b(installState) }
                    }
                }
            }

            // Kind 3 ignores the intent and its action entirely.
            3 -> (target as h.w_2).i()

            4 -> {
                val port = target as s4.a_2
                // port.g picks the broadcast family this receiver serves: 0 is power and charging,
                // 1 is battery low and okay, and anything else is storage low and ok.
                when (port.g) {
                    // A null action returns before m4.x_2.c() runs; any other action still calls
                    // it, but only the four listed actions reach port.b.
                    0 -> {
                        (intent!!.action ?: return).also { action ->
                            m4.x_2.c()
                            when (action) {
                                // Disconnect and discharging both report false, while connect and
                                // charging report true.
                                Intent.ACTION_POWER_DISCONNECTED -> port.b(false)
                                BatteryManager.ACTION_DISCHARGING -> port.b(false)
                                BatteryManager.ACTION_CHARGING -> port.b(true)
                                Intent.ACTION_POWER_CONNECTED -> port.b(true)
                            }
                        }
                    }

                    1 -> {
                        intent!!.action ?: return
                        m4.x_2.c()
                        (intent.action ?: return).also { action ->
                            when (action) {
                                Intent.ACTION_BATTERY_LOW -> port.b(false)
                                Intent.ACTION_BATTERY_OKAY -> port.b(true)
                            }
                        }
                    }

                    else -> {
                        intent!!.action ?: return
                        m4.x_2.c()
                        (intent.action ?: return).also { action ->
                            when (action) {
                                Intent.ACTION_DEVICE_STORAGE_LOW -> port.b(false)
                                Intent.ACTION_DEVICE_STORAGE_OK -> port.b(true)
                            }
                        }
                    }
                }
            }
            else -> {
                val service = target as o1_2
                // A null intent or a null action is logged through X.l0 rather than thrown; each
                // use of X or Y is preceded by o1_2.l on it.
                if (intent == null) {
                    o1_2.l(service.X)
                    service.X.l0.a("App receiver called with null intent")
                    return
                }
                when (intent.action) {
                    null -> {
                        o1_2.l(service.X)
                        service.X.l0.a("App receiver called with null action")
                    }
                    "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                        o1_2.l(service.X)
                        service.X.q0.a("[sgtm] App Receiver notified batches are available")
                        o1_2.l(service.Y)
                        // Batches are queued on Y as an r3_2 tagged 2 that holds this receiver.
                        service.Y.B(r3_2(2, this))
                    }

                    "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                        w8_2.a()
                        // Triggers are dropped without logging when service.v.C(null, e0_2.Q0) is
                        // false; unlike batches, the queued r3_2 holds the service.
                        if (!service.v.C(null, u8.e0_2.Q0)) return
                        o1_2.l(service.X)
                        service.X.q0.a("App receiver notified triggers are available")
                        o1_2.l(service.Y)
                        service.Y.B(r3_2(
                            3,
                            service
                        ))
                    }

                    else -> {
                        o1_2.l(service.X)
                        service.X.l0.a("App receiver called with unknown action")
                    }
                }
            }
        }
    }
}
