/*
 * Handles link taps and page styling for the WebView in EulaActivity. Taps on http or https URLs
 * are passed to g0_2.c with the activity's root layout and the URL instead of loading inside the
 * WebView, and other schemes load normally. After each page finishes, a style element is injected
 * through a javascript: URL so links, body text and background take the app's colour resources.
 */
package app.onboarding

import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrivel.realityscan.EulaActivity
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2

class EulaWebViewClient (private val activity: EulaActivity): WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (request?.url?.scheme == "http" || request?.url?.scheme == "https") {
            g0_2.c(activity.binding.root as ConstraintLayout, request!!.url)
            // Returning true stops the WebView from navigating to the URL itself.
            return true
        }
        return false
    }
    override fun onPageFinished(view: WebView?, url: String?) {
        val windowBg = activity.colorHex(R.color.window_bg)
        val secondaryText =  activity.colorHex(R.color.general_fg_light1)
        val linkColor =  activity.colorHex(R.color.link_color)
        val css = "\n             var style = document.createElement('style');\n             style.textContent = 'a { color: $linkColor !important; } body { color: $secondaryText !important; background-color: $windowBg !important; }';\n             document.head.appendChild(style);\n           "
        try {
            (activity.binding.webView as WebView).loadUrl("javascript:(function() { $css })()")
        } catch (ex: Exception) {
            Log.e("EulaActivity", "Couldn't inject css", ex);
        }
    }
}
