/*
 * Routes lifecycle events to one of five kinds of target, chosen by the kind number given at
 * construction, so one observer class can serve several owners. Each branch casts target to the
 * type it expects, and a mismatched target throws ClassCastException on the first event. Any kind
 * outside 0 to 4 ignores every event. Most branches pair a start or create step with a matching
 * stop or destroy step, so registrations last only while the owner is in that state.
 */
package com.evrivel.realityscan.glutil

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.evrivel.realityscan.util.BitmapWriter
import java.util.concurrent.CancellationException
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import app.scan.AlignHelper
import app.scan.ScanRenderer
import app.savedstate.a_2

class LifecycleDispatchObserver(
    val kind: Int,
    val target: Any
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            // Kind 0 (the GL surface lifecycle) stands in RenderContext.onLifecycleEvent.
            0 -> (target as RenderContext).onLifecycleEvent(event)

            // Only ON_DESTROY matters here; stopping the handler and clearing scope happen
            // together under target.lock, and the safe call makes a second destroy with scope
            // already null a no-op.
            1 -> {
                val target = target as BitmapWriter
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        synchronized(target.lock) {
                            target.scope?.stopHandler()
                            target.scope = null
                        }
                    }

                    else -> {}
                }
            }

            2 -> {
                val target = target as a_2
                // h is true from ON_START until ON_STOP; other events leave it as it was.
                if (event == Lifecycle.Event.ON_START) {
                    target.h = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    target.h = false
                }
            }

            3 -> {
                val helper = target as AlignHelper
                val projectApi = helper.projectApi
                val project = helper.project
                when (event) {
                    Lifecycle.Event.ON_CREATE -> {
                        // Listeners are added on create and removed on destroy, so they stay
                        // attached for the owner's whole life, not just while it is visible.
                        project.addListener(helper::onLocalProjectAction)
                        projectApi.addResultListener(helper::onApiResult)
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        project.removeListener(helper::onLocalProjectAction)
                        projectApi.removeResultListener(helper::onApiResult)
                    }

                    else -> {}
                }
            }

            4 -> {
                val renderer = target as ScanRenderer
                val displayGeometry = renderer.displayGeometry
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        // The null Handler makes Android deliver display callbacks on the calling
                        // thread's looper.
                        displayGeometry.displayManager.registerDisplayListener(displayGeometry, null)
                        // Set on every ON_START, not just the first, so each restart raises the
                        // flag again.
                        renderer.cameraTextureNeedsSet = true
                    }
                    // Pairs with the ON_START registration, so display changes are not reported
                    // while stopped.
                    Lifecycle.Event.ON_STOP -> displayGeometry.displayManager.unregisterDisplayListener(displayGeometry)
                    else -> {}
                }
            }

        }
    }

}
