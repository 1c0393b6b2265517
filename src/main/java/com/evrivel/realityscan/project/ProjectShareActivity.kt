/*
 * Shows a form for sharing a stored project, with name, description, a public flag, category chips
 * and tag chips bound to a ProjectSettingsState. onCreate builds the bindings and launches two
 * share tasks. The companion functions take the activity as an argument. loadProject fills the
 * form and sets the project field, and shareProject and saveProject first suspend in
 * waitForProject until that field is set. saveProject writes the form back into the project, and
 * shareProject hands the project to the share helper, sets the Shared result and finishes.
 */
package com.evrivel.realityscan.project

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.EditText
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.ProcessCallback
import app.core2.ActivityHost
import app.gltf2.ChipSelectionAction
import app.gltf2.ValueAction
import app.onboarding.getApi
import app.onboarding.getProjectManager
import app.project.ui.CategoryAdapter
import app.project.ui.CategoryListType
import app.project.ui.ProjectSettingsState
import app.project.ui.ShareActions
import app.project.ui.ShareLayoutListener
import app.project.ui.TagInputWatcher
import app.project.ui.runShareTask
import app.scan.ui.ShareFormBinding
import app.search.SearchTextWatcher
import app.ui.ProjectSyncCallback
import app.ui2.ActivityBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.shareProject
import com.evrivel.realityscan.sketchfab.ResultDispatcher
import com.evrivel.realityscan.sketchfab.SketchfabAccount
import com.evrivel.realityscan.sketchfab.SketchfabLinker
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.gson.Gson
import java.io.InputStreamReader
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProjectShareActivity : ActivityHost() {
    lateinit var handler: Handler
    lateinit var binding: ShareFormBinding
    lateinit var state: ProjectSettingsState
    lateinit var categoryInput: ActivityBinding<Category>
    private lateinit var tagsInput: ActivityBinding<String>
    lateinit var categoryAdapter: CategoryAdapter

    // Whether the notification permission is granted or not, the share goes on.
    val launcher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ResultDispatcher(2, this)::onActivityResult)
    val projectLoader = SketchfabLinker(this, ShareActions(this, 3)).also { it.extraAction = ShareActions(this, 0) }
    val accountLoader = SketchfabLinker(this, ShareActions(this, 1))
    private lateinit var screenName: ScreenName

    /**
     * Stays null until loadProject stores a found project; waitForProject polls this field, so
     * every function that needs the project waits on it.
     */
    private var project: LocalProject? = null
    /**
     * Once set, loadSketchfabAccount reuses it instead of sending the account request again.
     */
    private var sketchfabAccount: SketchfabAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The handler is tied to the main looper, so anything posted through it runs on the UI
        // thread.
        handler = Handler(Looper.getMainLooper())

        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_share)
        g0_2.b(binding.root, true)
        binding.shareActivity = this
        state = ProjectSettingsState().also { binding.viewModel = it }

        state.parentName = intent.getStringExtra("ProjectShareActivity.parent_name")
        // The parent id picks the screen name passed on when sharing: 1 is the project browser and
        // 2 is the project detail. A missing extra reads as 0 and throws like any other value, so
        // the screen fails in onCreate.
        screenName = when (intent.getIntExtra("ProjectShareActivity.parent_id", 0)) {
            1 -> ScreenName.ProjectBrowser
            2 -> ScreenName.ProjectDetail
            else -> throw IllegalArgumentException("Invalid parent ID: ${intent.getIntExtra("ProjectShareActivity.parent_id", 0)}")
        }

        // The category list starts empty and enabled; onCategoriesEnabledChanged later keeps
        // enabled in step with the state.
        categoryAdapter = CategoryAdapter().also {
            it.items = listOf()
            it.enabled = true
        }
        categoryInput = ActivityBinding<Category>(binding.flowCategory, binding.editTextCategory).also {
            binding.editTextCategory.addTextChangedListener(SearchTextWatcher(1, this))
            it.binder = ValueAction(this, 1, it)
            it.focusListener = ShareActions(this, 2)
        }
        // One TagInputWatcher serves as both the text watcher and the editor action listener for
        // the tag field, and it is also passed to the focus callback.
        tagsInput = ActivityBinding<String>(binding.flowTags, binding.editTextTags).also {
            val watcher = TagInputWatcher(it)
            binding.editTextTags.addTextChangedListener(watcher)
            binding.editTextTags.setOnEditorActionListener(watcher)
            it.binder = ProcessCallback(3, this)
            it.focusListener = ProjectSyncCallback(21, watcher)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = categoryAdapter.also {
            it.listener = ChipSelectionAction(it, 1, this)
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(ShareLayoutListener(this))

        val notifier = ChangeNotifier()
        // 39 is the data binding field id observed on the state
        notifier.observe(intArrayOf(39)) { onCategoriesEnabledChanged() }
        state.addOnPropertyChangedCallback(notifier)

        // Both tasks run concurrently in the lifecycle scope, so they are cancelled when the
        // activity is destroyed.
        lifecycleScope.launch { runShareTask(2) }
        lifecycleScope.launch { runShareTask(3) }
    }

    /** After the notification permission was asked for, the share goes on. */
    suspend fun onPublish() = runShareTask(0)

    /**
     * Flipping enabled only when it differs from state.categoriesEnabled amounts to copying the
     * state value, and notifyDataSetChanged then rebinds every row. Disabling also drops focus
     * from the category field and hides the list, while enabling refocuses the field only when the
     * list is already visible.
     */
    private fun onCategoriesEnabledChanged() {
        val categoriesEnabled = state.categoriesEnabled
        if (categoryAdapter.enabled != categoriesEnabled) {
            categoryAdapter.enabled = !categoryAdapter.enabled
            categoryAdapter.notifyDataSetChanged()
        }
        if (!state.categoriesEnabled) {
            categoryInput.editText.clearFocus()
            state.categoriesVisible = false
        } else if (state.categoriesVisible) {
            categoryInput.editText.requestFocus()
        }
    }

    // Polls until loadProject has stored the project
    suspend fun waitForProject(): LocalProject {
        // Checks every 20 ms; delay is cancellable, so if no project is ever stored the loop runs
        // until the scope is cancelled.
        while (true) {
            project?.let { return it }
            delay(20.toDuration(DurationUnit.MILLISECONDS))
        }
    }

    companion object {
        /**
         * Returns false when there is no project id extra or no project has that id, and in both
         * cases the form stays empty. A null name or description becomes an empty string, and the
         * public flag is the inverse of isPrivate.
         */
        suspend fun loadProject(activity: ProjectShareActivity): Boolean {
            val projectId = activity.intent
                .getStringExtra("ProjectShareActivity.project_id") ?: return false
            var localProject = activity.getProjectManager().findProjectById(projectId)

            if (localProject != null) {
                activity.state.name = localProject.name ?: ""
                activity.state.description = localProject.description ?: ""
                activity.state.sharePublicly = !localProject.isPrivate

                for (category in localProject.categories) {
                    activity.categoryInput.add(category)
                }
                for (tag in localProject.tags) {
                    activity.tagsInput.add(tag)
                }
            }
            // Set only after the categories and tags are added, so a caller released by
            // waitForProject sees the form already filled from the project.
            activity.project = localProject
            return activity.project != null
        }

        suspend fun loadSketchfabAccount(activity: ProjectShareActivity) {
            try {
                // A cached account skips the request; otherwise the token is refreshed and the
                // account is fetched with a GET on the Sketchfab account endpoint.
                val account = activity.sketchfabAccount
                    ?: activity.getApi().refreshSketchfabToken().sendRequest(
                        "GET",
                        "https://api.sketchfab.com/v3/me",
                        SketchfabAccount::class,
                        null
                    ) as SketchfabAccount?

                if (account != null) {
                    activity.sketchfabAccount = account
                    // A basic account cannot keep a project private here, so the public flag is
                    // forced on and its switch is disabled. Any other plan enables the switch and
                    // keeps the current choice.
                    if (account.account == "basic") {
                        activity.state.sharePubliclyEnabled = false
                        activity.state.sharePublicly = true
                    } else {
                        activity.state.sharePubliclyEnabled = true
                    }
                }
            } catch (e: ApiException) {
                // Only ApiException is caught and logged, and the form keeps its current sharing
                // settings; other exceptions propagate to the caller.
                Log.e("ProjectShareActivity", "Failed to get Sketchfab account", e)
            }
        }

        const val ZERO: Int = 0

        /** The category list of the form, from the assets; it runs off the main thread. */
        fun loadCategories(activity: ProjectShareActivity): List<Category> =
            activity.assets.open("categories.json").use { stream ->
                Gson().fromJson(InputStreamReader(stream), CategoryListType().type)
            }

        /** The account is linked: the saved project goes to the share worker and the form closes as shared. */
        suspend fun shareProject(activity: ProjectShareActivity) {
            val project = activity.waitForProject()
            LocalProject.DEFAULT_HELPER.shareProject(activity, project, activity.screenName)
            // The result code is the ordinal of Shared, which is 1, and
            // ProjectShareContract.parseResult maps it back to Shared.
            activity.setResult(ProjectShareContract.Output.Shared.ordinal)
            activity.finish()
        }

        suspend fun saveProject(activity: ProjectShareActivity) {
            val project = activity.waitForProject()
            val tags = activity.tagsInput.items
            // Adds a lowercase noai tag when the no-AI option is set and no tag matches it
            // ignoring case. With tags [car] the result is [car, noai], and with [car, NoAI] the
            // list is kept as is. The copy leaves the chip input's own list untouched.
            val finalTags = if (activity.state.noAi && tags.none { it.equals("noai", ignoreCase = true) }) {
                ArrayList(tags).apply { add("noai") }
            } else {
                tags
            }

            project.name = activity.state.name
            project.description = activity.state.description
            project.categories = activity.categoryInput.items
            project.tags = finalTags
            // isPrivate is stored as the inverse of the public flag, matching how loadProject read
            // it.
            project.isPrivate = !activity.state.sharePublicly
            project.flushChanges()
        }
    }
}
