/*
 * On the owner's destroy callback, unregisters the held receiver from host, ignoring any
 * exception, passes itself to host.d.f, and clears both holder fields.
 */
package com.evrivel.realityscan.util

import androidx.lifecycle.e_2
import androidx.lifecycle.u_2
import receivers.ReceiverHolder

class ReceiverLifecycleObserver(
    val host: h.i,
    val holder: ReceiverHolder
) : e_2 {
    override fun onDestroy(owner: u_2) {
        try {
            host.unregisterReceiver(holder.receiver as EventReceiver?)
        } catch (e: Exception) {
        }
        host.d.f(this)
        holder.receiver = null
        holder.attachment = null
    }
}
