package com.evrivel.realityscan.project

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.callback.ProcessCallback
import app.camera2.MultiRoleHolder
import app.core2.ActivityHost
import app.gltf2.ChipSelectionAction
import app.gltf2.ValueAction
import app.onboarding.getApi
import app.onboarding.getProjectManager
import app.project.ui.CategoryAdapter
import app.project.ui.ProjectShareState
import app.project.ui.ProjectShareTask
import app.project.ui.ShareActions
import app.project.ui.ShareLayoutListener
import app.project.ui.TagInputWatcher
import app.scan.ui.ShareFormBinding
import app.search.SearchTextWatcher
import app.ui.DispatchFunction0
import app.ui.ProjectSyncCallback
import app.ui2.ActivityBinding
import com.evrivel.realityscan.R
import com.evrivel.realityscan.api.ApiException
import com.evrivel.realityscan.model.Category
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.sketchfab.ResultDispatcher
import com.evrivel.realityscan.sketchfab.SketchfabAccount
import com.evrivel.realityscan.sketchfab.SketchfabLoginContract
import com.evrivel.realityscan.util.ChangeNotifier
import com.evrivel.realityscan.util.analytics.AParam.ScreenName
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Form for editing a local project's name, description, categories, tags and visibility before it
 * is shared to Sketchfab.
 */
class ProjectShareActivity : ActivityHost() {
    private lateinit var mainHandler: Handler
    private lateinit var binding: ShareFormBinding
    private lateinit var state: ProjectShareState
    private lateinit var categoryInput: ActivityBinding<Category>
    private lateinit var tagsInput: ActivityBinding<String>
    private lateinit var categoryAdapter: CategoryAdapter

    private val launcher = registerForActivityResult(SketchfabLoginContract(3), ResultDispatcher(2, this))
    private val projectLoader = MultiRoleHolder(this, ShareActions(this, 3)).also { it.extraAction = ShareActions(this, 0) }
    private val accountLoader = MultiRoleHolder(this, ShareActions(this, 1))
    private lateinit var screenName: ScreenName

    private var project: LocalProject? = null
    private var sketchfabAccount: SketchfabAccount? = null

    enum class Output {
        None, Shared
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainHandler = Handler(Looper.getMainLooper())

        binding = DataBindingUtil.setContentView(this, R.layout.activity_project_share)
        g0_2.b(binding.root, true)
        binding.shareActivity = this
        state = ProjectShareState().also { binding.viewModel = it }

        state.parentName = intent.getStringExtra("ProjectShareActivity.parent_name")
        // A parent_id of 1 or 2 is required. A missing extra reads as 0 and throws, so every
        // launcher must pass one of these values.
        screenName = when (intent.getIntExtra("ProjectShareActivity.parent_id", 0)) {
            1 -> ScreenName.ProjectBrowser
            2 -> ScreenName.ProjectDetail
            else -> throw IllegalArgumentException("Invalid parent ID: ${intent.getIntExtra("ProjectShareActivity.parent_id", 0)}")
        }

        categoryAdapter = CategoryAdapter().also {
            it.selection = listOf()
            it.enabled = true
        }
        categoryInput = ActivityBinding<Category>(binding.flowCategory, binding.editTextCategory).also {
            binding.editTextCategory.addTextChangedListener(SearchTextWatcher(1, this))
            it.binder = ValueAction(this, 1, it)
            it.removalListener = ShareActions(this, 2)
        }
        tagsInput = ActivityBinding<String>(binding.flowTags, binding.editTextTags).also {
            val watcher = TagInputWatcher(it)
            binding.editTextTags.addTextChangedListener(watcher)
            binding.editTextTags.setOnEditorActionListener(watcher)
            it.binder = ProcessCallback(3, this)
            it.removalListener = ProjectSyncCallback(21, watcher)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = categoryAdapter.also {
            it.selectionListener = ChipSelectionAction(it, 1, this)
        }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(ShareLayoutListener(this))

        val notifier = ChangeNotifier()
        // 39 is the data binding field id observed on the state
        notifier.observe(intArrayOf(39), DispatchFunction0(24, this))
        state.addOnPropertyChangedCallback(notifier)

        // Both tasks run on lifecycleScope, so they are cancelled when the activity is destroyed.
        lifecycleScope.launch(block = ProjectShareTask(this, null, 2))
        lifecycleScope.launch(block = ProjectShareTask(this, null, 3))
    }

    // Polls until loadProject has stored the project
    suspend fun waitForProject(): LocalProject {
        // Suspends until project is set. If it is never set, the loop ends only when the calling
        // coroutine is cancelled.
        while (true) {
            project?.let { return it }
            delay(20.toDuration(DurationUnit.MILLISECONDS))
        }
    }

    companion object {
        /**
         * Returns false when the project_id extra is missing or no stored project has that id. The
         * form is filled only for a found project.
         */
        suspend fun loadProject(activity: ProjectShareActivity): Boolean {
            val projectId = activity.intent
                .getStringExtra("ProjectShareActivity.project_id") ?: return false
            var localProject = getProjectManager(activity).findProjectById(projectId)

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
            // Assigned after the inputs are filled, so waitForProject returns only once the form
            // holds the stored values.
            activity.project = localProject
            return activity.project != null
        }

        suspend fun loadSketchfabAccount(activity: ProjectShareActivity) {
            try {
                // A cached account skips the request. If refreshSketchfabToken returns null,
                // account stays null and the state is left unchanged.
                val account = activity.sketchfabAccount
                    ?: getApi(activity).refreshSketchfabToken()?.sendRequest(
                        "GET",
                        "https://api.sketchfab.com/v3/me",
                        SketchfabAccount::class,
                        null as Any?
                    )

                if (account != null) {
                    activity.sketchfabAccount = account
                    // Basic accounts get a disabled switch forced on, so they can only share
                    // publicly.
                    if (account.account == "basic") {
                        activity.state.sharePubliclyEnabled = false
                        activity.state.sharePublicly = true
                    } else {
                        activity.state.sharePubliclyEnabled = true
                    }
                }
            } catch (e: ApiException) {
                Log.e("ProjectShareActivity", "Failed to get Sketchfab account", e)
            }
        }

        const val ZERO: Int = 0

        suspend fun saveProject(activity: ProjectShareActivity) {
            val project = activity.waitForProject()
            val tags = activity.tagsInput.items
            // The match ignores case, so "noai" is never added twice. With noAi set, [cat] becomes
            // [cat, noai] and [cat, NoAI] stays as is. The copy leaves tagsInput.items untouched.
            val finalTags = if (activity.state.noAi && tags.none { it.equals("noai", ignoreCase = true) }) {
                ArrayList(tags).apply { add("noai") }
            } else {
                tags
            } as ArrayList<String>

            project.name = activity.state.name
            project.description = activity.state.description
            project.categories = activity.categoryInput.items as ArrayList<Category>
            project.tags = finalTags
            project.isPrivate = !activity.state.sharePublicly2
            // Called once, after every field is assigned, so the changes are written together.
            project.flushChanges()
        }
    }
}
