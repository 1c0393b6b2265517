package com.evrivel.realityscan.project

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import app.core2.ActivityHost
import app.onboarding.getPrefs
import app.onboarding.getProjectManager
import app.project.ui.CaptureDetailAdapter
import app.project.ui.CaptureDetailClickListener
import app.project.ui.CaptureDetailPageCallback
import app.project.ui.SwipeGestureListener
import app.project.ui.loadAndOpen

import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ActivityCaptureDetailBinding
import com.evrivel.realityscan.project.data.Capture
import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.util.TitleBar
import com.evrivel.realityscan.view.SelectionToolLayout
import com.evrivel.realityscan.view.SnackbarView
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2

import kotlin.math.absoluteValue
import kotlin.math.min

import kotlinx.coroutines.launch

/**
 * The gallery detail viewer.
 */
class CaptureDetailActivity : ActivityHost()
{
    companion object
    {
        const val DEFAULT_FLAG = 0

        /**
         * Loads the captures of the project given by the intent into the adapter.
         */
        suspend fun loadItems(activity: CaptureDetailActivity)
        {
            // When the project id extra is missing or no project matches it, nothing is loaded and
            // the pager stays empty.
            activity.intent.getStringExtra("CaptureDetailActivity.project_id")?.let { projectId ->
                activity.getProjectManager().findProjectById(projectId)
            }?.let { project ->
                activity.items = project.getActiveCaptures()
                activity.project = project
                // Reversing before the adapter takes its copy keeps the adapter and items in the
                // same order.
                if (activity.reversed)
                    activity.items = activity.items.reversed()
                // The adapter gets a separate copy, so later changes to items reach it only by
                // assigning again.
                activity.adapter.items = activity.items.toList()
                // The whole list was replaced, so every page is rebound.
                activity.adapter.notifyDataSetChanged()
            }
        }
    }

    /** holds the elements of the root view of this activity */
    internal lateinit var binding: ActivityCaptureDetailBinding

    /** The detail viewer adapter containing the pages of items */
    internal lateinit var adapter: CaptureDetailAdapter

    /** detector for motion gestures (up / down) */
    private lateinit var swipeUpDownGestureDetector: GestureDetector

    /** (flag): whether the order should be reversed or not */
    internal var reversed = false

    /** The actual project the captures belong to */
    internal var project: LocalProject? = null

    /** The list of captures shown in the pager */
    internal var items = listOf<Capture>()

    /** Holds the state if user is about to exit the activity */
    internal var pendingSwipe: Boolean? = null

    /**
     * Event handler for touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean
    {
        // The detector sees every event before the pendingSwipe check, so state it sets during
        // this event is already visible below.
        val eventProcessed = swipeUpDownGestureDetector.onTouchEvent(ev)
        // check if we are waiting for a gesture outcome
        if (pendingSwipe == true)
        {
            // if the touch interaction is finished test for exit
            if (ev.actionMasked == MotionEvent.ACTION_UP || ev.actionMasked == MotionEvent.ACTION_CANCEL)
            {
                // Cleared before deciding, so the return below passes this final event on unless
                // the detector consumed it.
                pendingSwipe = null
                // dismissProgress divides by half the height, so this needs a drag of a quarter of
                // the height: height 2000 and translationY 500 give 500 / 1000 = 0.5, which exits.
                if (dismissProgress >= .5f)
                {
                    // fly out this activity
                    finishAfterTransition()
                }
                else
                {
                    // move the pager back to its place
                    binding.viewPager.animate()
                        .translationY(0f)
                        .setDuration(100)
                        .start()
                    // make the root fully opaque again
                    binding.root.animate()
                        .alpha(1f)
                        .setDuration(100)
                        .start()
                }
            }
        }
        // While a swipe is pending, events stop here and never reach the pager or its pages.
        return eventProcessed || pendingSwipe == true || super.dispatchTouchEvent(ev)
    }

    /**
     * Creates UI of the gallery viewer showing the project assets of the given project.
     */
    public override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // keep the screen on if requested
        if (intent.getBooleanExtra("CaptureDetailActivity.prevent_sleep", false))
        {
            // The flag applies to this window, so the screen is kept on only while this activity
            // is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // The enter transition stays paused until startPostponedEnterTransition is called; this
        // method does not call it.
        postponeEnterTransition()

        // view binding; fails with the ID of the first missing view
        val view = layoutInflater.inflate(R.layout.activity_capture_detail, null, false)
        // missingId is set before each lookup, so when a lookup fails it still holds the id of the
        // view that was not found.
        var missingId = R.id.button_menu_delete
        val inflated = run bind@{
            val buttonMenuDelete = view.findViewById<Button>(missingId) ?: return@bind null
            missingId = R.id.button_menu_export
            val buttonMenuExport = view.findViewById<Button>(missingId) ?: return@bind null
            missingId = R.id.button_menu_mask
            val buttonMenuMask = view.findViewById<Button>(missingId) ?: return@bind null
            missingId = R.id.selection_menu
            val selectionMenu = view.findViewById<SelectionToolLayout>(missingId) ?: return@bind null
            missingId = R.id.snackbar_statusMessage
            val snackbarStatusMessage = view.findViewById<SnackbarView>(missingId) ?: return@bind null
            missingId = R.id.titleBar
            val titleBar = view.findViewById<TitleBar>(missingId) ?: return@bind null
            missingId = R.id.viewPager
            val viewPager = view.findViewById<ViewPager2>(missingId) ?: return@bind null
            ActivityCaptureDetailBinding(
                view as ConstraintLayout,
                buttonMenuDelete,
                buttonMenuExport,
                buttonMenuMask,
                selectionMenu,
                snackbarStatusMessage,
                titleBar,
                viewPager
            )
        }
        // All seven views are required; the exception names the first one the layout lacks.
        binding = inflated
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        setContentView(binding.root)

        g0_2.b(binding.root, false)

        // settings
        reversed = intent.getBooleanExtra("CaptureDetailActivity.reversed", false)

        // setup adapter
        // A pinch ends a swipe-to-dismiss in progress.
        adapter =
            CaptureDetailAdapter { pendingSwipe = null }
        // The postponed shared-element transition starts once the tapped image has loaded.
        adapter.captureListener = { startPostponedEnterTransition() }

        // The adapter is attached while empty; the captures arrive later from loadItems.
        binding.viewPager.adapter = adapter

        // export button
        binding.buttonMenuExport.setOnClickListener(CaptureDetailClickListener(this, 0))
        //callback for Masks
        val prefs = getPrefs()
        binding.buttonMenuMask.setSelected(prefs.galleryShowMasks)
        val currentMasksVisibility = prefs.galleryShowMasks
        // Pages are refreshed only when the stored mask setting differs from the adapter's current
        // one.
        if (currentMasksVisibility != adapter.transformsEnabled)
        {
            adapter.transformsEnabled = currentMasksVisibility
            adapter.notifyDataSetChanged()
        }
        binding.buttonMenuMask.setOnClickListener {
            // The setting is toggled and then read back, so the button state and the adapter both
            // follow the stored value.
            val masksVisible = prefs.galleryShowMasks
            prefs.galleryShowMasks = !masksVisible
            binding.buttonMenuMask.setSelected(prefs.galleryShowMasks)
            if (prefs.galleryShowMasks != adapter.transformsEnabled)
            {
                adapter.transformsEnabled = prefs.galleryShowMasks
                adapter.notifyDataSetChanged()
            }
        }

        // delete button, only shown if deleting is allowed
        val allowDelete = intent.getBooleanExtra("CaptureDetailActivity.allow_delete", false)
        // Without allow_delete the button is hidden and gets no click listener.
        binding.buttonMenuDelete.visibility = if (allowDelete ) View.VISIBLE else View.GONE
        if (allowDelete)
        {
            binding.buttonMenuDelete.setOnClickListener(CaptureDetailClickListener(this, 2))
        }

        swipeUpDownGestureDetector = GestureDetector(
            this,
            SwipeGestureListener(this)
        )
        // setup page change callback
        val pageChangeCallback =
            CaptureDetailPageCallback(this)
        // Registered before loading, so page changes caused by the loaded items reach the
        // callback.
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        lifecycleScope.launch {
            // load the items asynchronously and open the pager at the chosen one
            loadAndOpen(pageChangeCallback)
        }
    }

    /**
     * Progress (0 to 1) of the swipe that dismisses this view, from the pager's vertical offset.
     */
    val dismissProgress: Float get() =
        min(1f, binding.viewPager.translationY.absoluteValue / (binding.viewPager.height / 2f))
}
