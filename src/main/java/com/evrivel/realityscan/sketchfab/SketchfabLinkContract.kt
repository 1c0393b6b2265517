package com.evrivel.realityscan.sketchfab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract

/**
 * Opens [SketchfabActivity], which links the account through the browser. Its result is the authorization code
 * with the extras the request carried, or null when the link was cancelled.
 */
class SketchfabLinkContract : ActivityResultContract<SketchfabLinkRequest, SketchfabOutput?>() {
    override fun createIntent(context: Context, input: SketchfabLinkRequest): Intent =
        Intent(context, SketchfabActivity::class.java).putExtras(input.params ?: Bundle())

    override fun parseResult(resultCode: Int, intent: Intent?): SketchfabOutput? {
        val token = intent?.getStringExtra(SketchfabActivity.EXTRA_TOKEN)
        if (resultCode != Activity.RESULT_OK || token == null) return null
        // The code is not one of the request's own extras.
        val params = intent.extras?.apply { remove(SketchfabActivity.EXTRA_TOKEN) }
        return SketchfabOutput(token, params)
    }
}
