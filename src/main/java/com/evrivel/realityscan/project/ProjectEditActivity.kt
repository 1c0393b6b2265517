/*
 * Lets the user edit a stored project's name, description, categories, tags and visibility, then
 * writes them back. onCreate reads the mode, parent id and project id from the intent, binds a
 * PointCloud state object to the layout and wires up the category and tag chip inputs. It then
 * loads the project in a coroutine, and a failed load closes the screen. Saving starts from the
 * ContextHelper callback: it waits in awaitProject until the project is loaded, then copies the
 * state and chip items into it and calls save. In Share mode the Sketchfab account is also
 * requested to decide whether private visibility is allowed.
 */
package com.evrivel.realityscan.project

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import callbacks.PropertyCallback
import callbacks.ResultContract
import chips.ChipInput
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.api.ucs.UserState
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.sketchfab.SketchfabAccount
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import databinding.ActivityProjectEditBinding
import helper.ContextHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import projectedit.CaptureProgressManager
import projectedit.TagsInputListener
import kotlin.time.Duration.Companion.milliseconds

class ProjectEditActivity : AppCompatActivity() {
    companion object {
        /**
         * Parent id that means there is no parent screen. onCreate maps it to a null screen name
         * and maps 1 and 2 to the browser and detail screens. Any other value throws
         * IllegalArgumentException.
         */
        const val ParentId_None = 0
    }

    /**
     * Read from the intent by name with Mode.valueOf, so the extra must match a constant exactly
     * or valueOf throws. A missing extra falls back to Process. Only Share changes behaviour here:
     * it triggers the account load and lets saveProject write isPrivate.
     */
    enum class Mode {
        Process,
        SaveOnly,
        Share
    }

    /**
     * Reloads the account when that screen returns. Because a cached sketchfabAccount is reused, a
     * request is made only while it is still null.
     */
    private val accountLauncher = registerForActivityResult(ResultContract(4)) {
        lifecycleScope.launch { loadSketchfabAccount() }
    }
    private val projectLauncher = registerForActivityResult(ResultContract(4)) { finish() }
    /**
     * The callback starts saveProject. Cancelling finishes the activity without saving.
     */
    private val contextHelper = ContextHelper(this) {
        lifecycleScope.launch { saveProject() }
    }.also {
        it.onCancel = { finish() }
    }

    private lateinit var binding: ActivityProjectEditBinding
    /**
     * Observable state bound into the layout; saveProject reads the edited values from here.
     */
    private lateinit var state: PointCloud
    private var handler: Handler? = null

    private var project: LocalProject? = null

    private lateinit var categoryAdapter: CaptureProgressManager
    private lateinit var categoryInput: ChipInput
    private lateinit var tagsInput: ChipInput
    private var sketchfabAccount: SketchfabAccount? = null
    private var screenName: ScreenName? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = Handler(Looper.getMainLooper())

        val binding: ActivityProjectEditBinding =
            DataBindingUtil.setContentView(this, com.evrivel.realityscan.R.layout.activity_project_edit)
        this.binding = binding
        binding.activity = this

        val state = PointCloud()
        this.state = state
        binding.state = state

        state.parentName = intent.getStringExtra("ProjectEditActivity.parent_name")

        val mode = intent.getStringExtra("ProjectEditActivity.mode")?.let {
            Mode.valueOf(it)
        } ?: Mode.Process
        state.mode = mode

        val parentActivity = intent.getIntExtra("ProjectEditActivity.parent_id", 0)
        screenName = when (parentActivity) {
            ParentId_None -> null
            1 -> ScreenName.ProjectBrowser
            2 -> ScreenName.ProjectDetail
            else -> throw IllegalArgumentException("Invalid parent ID: $parentActivity")
        }

        // Starts with no items. Rows clicked in the recycler view are added to categoryInput by
        // position.
        categoryAdapter = CaptureProgressManager().apply {
            items = emptyList()
            refresh()
            enabled = true
        }

        categoryInput = ChipInput(binding.flowCategory, binding.editTextCategory).apply {
            binding.editTextCategory.doAfterTextChanged { categoryAdapter.refresh() }

            viewFactory = { item ->
                TextView(this@ProjectEditActivity).apply { text = item.toString() }
            }

            onChanged = { categoryAdapter.refresh() }
        }

        val tagsEditText = binding.editTextTags
        tagsInput = ChipInput(binding.flowTags, tagsEditText).apply {
            val tagsListener = TagsInputListener(this)
            tagsEditText.addTextChangedListener(tagsListener)
            tagsEditText.setOnEditorActionListener(tagsListener)

            viewFactory = { tag ->
                TextView(this@ProjectEditActivity).apply { text = tag.toString() }
            }

            // Runs the tags listener on the current text after every chip change, not only after
            // typing.
            onChanged = { tagsListener.afterTextChanged(tagsEditText.text) }
        }

        binding.recyclerViewCategory.apply {
            layoutManager = LinearLayoutManager(baseContext)
            adapter = categoryAdapter.also {
                it.onItemClick = { position: Int -> categoryInput.add(it.items[position]) }
            }
        }

        val propertyCallback = PropertyCallback()
        // Rebuilds the options menu each time the state reports a change to property 22.
        propertyCallback.on(intArrayOf(22)) { invalidateOptionsMenu() }
        state.addOnPropertyChangedCallback(propertyCallback)

        // Loading is asynchronous, so onCreate returns before project is set. saveProject covers
        // that gap through awaitProject.
        lifecycleScope.launch {
            if (!loadProject()) {
                finish()
            }
        }

        if (state.mode == Mode.Share) {
            lifecycleScope.launch {
                loadSketchfabAccount()
            }
        }
    }

    private suspend fun loadProject(): Boolean {
        // A missing project id counts as a failed load, and the caller finishes the activity.
        val projectId = intent.getStringExtra("ProjectEditActivity.project_id") ?: return false
        val item = com.bumptech.glide.d_2.u(this).getProject(projectId) as LocalProject?

        if (item != null) {
            state.name = item.name ?: ""
            state.description = item.description ?: ""
            state.isPublic = !item.isPrivate
            item.categories.forEach {
                categoryInput.add(it)
            }
            item.tags.forEach {
                tagsInput.add(it)
            }
        }
        project = item
        return project != null
    }

    private suspend fun saveProject() {
        val item = awaitProject()

        item.name = state.name
        item.description = state.description

        // The cast requires categoryInput.items to be an ArrayList at runtime; otherwise it throws
        // ClassCastException.
        item.categories = categoryInput.items as ArrayList<Category>

        var tags: MutableList<String> = tagsInput.items as ArrayList<String>

        // Adds the "noai" tag once when the option is set
        if (state.noAi && !tags.any { it.equals("noai", ignoreCase = true) }) {
            // Copies first so the list held by tagsInput is not changed. Example: with noAi set,
            // ["cat", "NoAI"] stays as it is because the match ignores case, while ["cat"] becomes
            // ["cat", "noai"].
            tags = tags.toMutableList()
            tags.add("noai")
        }
        item.tags = tags

        // Visibility is written only in Share mode. In the other modes isPrivate keeps the value
        // it had when loaded.
        if (state.mode == Mode.Share) {
            item.isPrivate = !state.isPublic
        }

        item.save()
    }

    // Polls until loadProject has set the project
    private suspend fun awaitProject(): LocalProject {
        // Checks every 20 ms with no timeout. The loop ends only when project becomes non-null or
        // when the coroutine is cancelled, as happens when lifecycleScope ends with the activity.
        while (true) {
            project?.let { return it }
            delay(20.milliseconds)
        }
    }

    private suspend fun loadSketchfabAccount() {
        try {
            // Reuses the cached account if there is one. Otherwise it requests the current user's
            // account through the client from UserState. If the cast fails or the client is null,
            // the result is null and the state stays unchanged.
            val currentAccount = sketchfabAccount
                ?: (com.bumptech.glide.d_2.m(this) as? UserState)?.getSketchfabClient()
                    ?.request("GET", "https://api.sketchfab.com/v3/me", SketchfabAccount::class, null) as SketchfabAccount?

            currentAccount?.let {
                sketchfabAccount = it
                // A "basic" account disallows private and forces public. Any other account type
                // allows private and leaves isPublic as loaded.
                if (it.account == "basic") {
                    state.isPrivateAllowed = false
                    state.isPublic = true
                } else {
                    state.isPrivateAllowed = true
                }
            }
        } catch (e: ApiException) {
            Log.e("ProjectEditActivity", "Failed to get Sketchfab account", e)
        }
    }

}
