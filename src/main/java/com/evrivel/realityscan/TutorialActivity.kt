package com.evrivel.realityscan

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewAssetLoader
import app.core2.ActivityHost
import app.onboarding.OnboardingState
import app.onboarding.TutorialWebViewClient
import app.onboarding.openLink
import app.scan.ui.AbstractTutorialBinding
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlinx.coroutines.launch

/**
 * The tutorial video. The page (assets/tutorial/index.html, served on an https origin by the asset loader)
 * embeds the video from the host that can be reached (YouTube, else bilibili) and reports the player's state
 * to [state] through the "tutorial" script interface. The extra "TutorialActivity.show_skip" (default true)
 * offers a skip button before the video starts.
 */
class TutorialActivity : ActivityHost() {
    lateinit var binding: AbstractTutorialBinding

    val state = OnboardingState()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial)
        g0_2.b(binding.root, true)
        binding.setViewModel(state)
        binding.setTutorialActivity(this)
        state.canShowSkip = intent.getBooleanExtra("TutorialActivity.show_skip", true)
        state.showInitialInfo = true
        state.videoLoading = true

        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(this, "tutorial")
        lifecycleScope.launch {
            // openLink(1) checks YouTube, openLink(0) bilibili.
            val video = if (openLink(1)) YOUTUBE else BILIBILI
            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this@TutorialActivity))
                .build()
            val videoUri = Uri.parse(video)
            binding.webView.webViewClient = TutorialWebViewClient(
                assetLoader, null, videoUri.host!!, videoUri.pathSegments.first(), this@TutorialActivity
            )
            binding.webView.loadUrl(
                Uri.parse("https://${WebViewAssetLoader.DEFAULT_DOMAIN}/assets/tutorial/index.html").buildUpon()
                    .appendQueryParameter("video", video).toString()
            )
        }
    }

    /** The player is ready: the loading indicator goes. */
    @JavascriptInterface
    fun onVideoReady() = runOnUiThread { state.resetVideoLoading() }

    /** The video started or stopped playing; once it has played the initial title and skip button stay away. */
    @JavascriptInterface
    fun onVideoPlaying(playing: Boolean) = runOnUiThread {
        state.videoPlaying = playing
        if (playing) state.showInitialInfo = false
    }

    companion object {
        const val YOUTUBE = "https://www.youtube.com/embed/TUTORIAL_VIDEO_ID?enablejsapi=1"
        const val BILIBILI = "https://player.bilibili.com/player.html?bvid=TUTORIAL_VIDEO_ID"
    }
}
