package com.evrivel.realityscan.sketchfab

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * The link screen's result (the role of [ResultDispatcher] kind 0, which stays out of the build until the process
 * screen it also serves is in): a code links the account, no result hides the progress.
 */
class SketchfabLinkCallback(private val linker: SketchfabLinker) : ActivityResultCallback<SketchfabOutput?> {
    override fun onActivityResult(result: SketchfabOutput?) {
        if (result != null) {
            linker.activity.lifecycleScope.launch { linker.invoke(result) }
        } else {
            linker.extraAction?.invoke(false)
        }
    }
}
