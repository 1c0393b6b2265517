package com.evrivel.realityscan

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.core2.ActivityHost
import app.onboarding.EulaWebViewClient
import app.onboarding.getApi
import app.onboarding.getPrefs
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.Eula
import com.evrivel.realityscan.databinding.ActivityEulaBinding
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch

/** The project list; named until its activity is in the build. */
internal const val PROJECT_LIST = "com.evrivel.realityscan.project.ProjectListActivity"

/**
 * The end user licence agreement: shown from the server's text, with an agree button unless the extra
 * "EulaActivity.need_to_agree" is false (the read-only view from the settings).
 */
class EulaActivity : ActivityHost() {
    lateinit var binding: ActivityEulaBinding
        private set

    /** The agreement shown; null until it has loaded. */
    var eula: Eula? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEulaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.webView.webViewClient = EulaWebViewClient(this)
        binding.buttonAgree.setOnClickListener {
            // The agreement is accepted only once it is present.
            eula?.let { lifecycleScope.launch { accept(it) } }
        }
        lifecycleScope.launch { load() }
    }

    /** The colour [id] as CSS "#rrggbb". */
    fun colorHex(@ColorRes id: Int): String = String.format("#%06x", ContextCompat.getColor(this, id) and 0xffffff)

    private suspend fun load() {
        try {
            val loaded = getApi().getEula() as Eula
            supportActionBar?.title = loaded.title
            binding.webView.loadData(loaded.body, "text/html; charset=UTF-8", "UTF-8")
            // The extra defaults to true, so the agree button is hidden only when it is explicitly false.
            binding.buttonAgree.visibility =
                if (!intent.getBooleanExtra("EulaActivity.need_to_agree", true)) View.GONE else View.VISIBLE
            // The loaded text is kept only when loading succeeded.
            eula = loaded
        } catch (exception: ApiException) {
            Log.e("EulaActivity", "Couldn't load EULA")
            val errorPage = Uri.parse("file:///android_asset/error_page.html").buildUpon()
                .appendQueryParameter("title", getString(R.string.eula_error_load))
                .appendQueryParameter("message", exception.message).toString()
            binding.webView.loadUrl(errorPage)
        }
        // The progress bar is hidden after both a successful load and an ApiException.
        binding.progressBar.visibility = View.GONE
    }

    /**
     * The accepted flag is saved and the activity is finished only after acceptEula returns normally. An
     * ApiException leaves the user on this screen with a snackbar, and other exceptions propagate.
     */
    private suspend fun accept(eula: Eula) {
        try {
            getApi().acceptEula(eula)
            getPrefs().eulaAccepted = true
            finish()
            startActivity(Intent().setClassName(this, PROJECT_LIST))
        } catch (exception: ApiException) {
            Log.e("EulaActivity", "Couldn't confirm EULA")
            Snackbar.make(binding.root, R.string.eula_error_confirm, Snackbar.LENGTH_SHORT).show()
        }
    }
}
