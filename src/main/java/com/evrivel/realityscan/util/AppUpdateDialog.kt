package com.evrivel.realityscan.util

import android.content.Context
import android.content.DialogInterface
import android.util.Log
import app.ui2.ClickHandler
import app.decode.a_2
import com.evrivel.realityscan.R
import app.core2.b_2

fun Context.showAppUpdateDialog(onFinished: () -> Unit) {
    Log.i("showAppUpdateDialog", "Showing app update required dialog")

    a_2(this).apply {
        (i as b_2).m = false
        p(R.string.updateRequired_title)
        l(R.string.updateRequired_message)
        // kind 0 opens the store and then calls onFinished.
        o(
            R.string.updateRequired_button,
            DialogClickHandler(this@showAppUpdateDialog, 0, onFinished)
        )
        n(R.string.projectList_update_viewReleaseNotes, null)

        // The listener goes on the neutral button view from g(), and a null view is skipped.
        r().g(DialogInterface.BUTTON_NEUTRAL)?.let { view ->
            view.setOnClickListener(
                ClickHandler(this@showAppUpdateDialog, 2, view)
            )
        }
    }
}
