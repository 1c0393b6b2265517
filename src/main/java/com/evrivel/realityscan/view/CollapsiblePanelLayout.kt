/*
 * Hosts a panel whose bottom controls slide down to collapse and back up to expand, with an expand
 * button that toggles the state. The constructor inflates the panel's own views and binds them
 * into a PanelBinding. It then reads the initial state and the button-row view names from styled
 * attributes, and only after that marks the layout initialized. From then on, addView routes
 * children declared in layout XML either into the buttons row or into the bottom controls layer.
 * State changes go through updateCollapsed, which cancels any running transition and launches a
 * new one in the host's lifecycle scope or in appScope, while animateTranslation computes the
 * target offset and suspends until the animation ends.
 */
package com.evrivel.realityscan.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.IdRes
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.withStyledAttributes
import androidx.lifecycle.lifecycleScope
import bindings.PanelBinding
import androidx.lifecycle.LifecycleOwner
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.c1_2
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.onboarding.ResourceIds
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.onboarding.appScope
import app.ui2.PanelAnimationUpdateListener
import app.ui2.panelTransition
import app.ui2.ViewLayoutListener

class CollapsiblePanelLayout : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        R.attr.collapsiblePanelLayoutStyle,
        R.style.Widget_RealityScan_CollapsiblePanelLayout,
    ) {
        // With this off, the parent's save and restore pass skips this panel and its children.
        isSaveFromParentEnabled = false

        // Inflation runs while initialized is still false, so these children bypass the routing in
        // addView.
        LayoutInflater.from(context).inflate(R.layout.view_collapsible_panel, this)

        // Fails at construction, naming the missing resource, when the panel layout lacks one of
        // the required ids.
        @Suppress("UNCHECKED_CAST")
        fun <T : View> View.findRequiredViewById(@IdRes rid: Int): T =
            findViewById<T>(rid) ?: throw NullPointerException(
                "Missing required view with ID: ${resources.getResourceName(rid)}"
            )

        binding = PanelBinding(
            root = this,
            container = findRequiredViewById(R.id.cpl_container),
            dummy = findRequiredViewById<View>(R.id.cpl_dummy).also {
                // The line must be present in the layout but is not kept.
                findRequiredViewById<View>(R.id.cpl_line)
            },
            expandButton = findRequiredViewById(R.id.imageButton_cpl_expandButton),
            bottomControls = findRequiredViewById(R.id.layer_cpl_bottomControls),
            topBar = findRequiredViewById(R.id.layer_cpl_topBar),
            buttons = findRequiredViewById(R.id.layout_cpl_buttons),
        ).also {
            it.expandButton.apply {
                // The button starts selected. A click flips the state with animation and passes
                // true as the callback flag to onCollapsedChanged.
                isSelected = true
                setOnClickListener { updateCollapsed(!collapsed, animate = true, callback = true) }
            }
        }

        var initialCollapsed = false
        // Unknown view names resolve to ID_NULL and are dropped, and empty entries from doubled
        // commas are skipped, so "a,,b" yields at most two ids.
        context.withStyledAttributes(
            set = attrs,
            attrs = ResourceIds.buttonAttrs,
            defStyleAttr = R.attr.collapsiblePanelLayoutStyle,
            defStyleRes = R.style.Widget_RealityScan_CollapsiblePanelLayout,
        ) {
            // Defaults to collapsedState, which is still false at this point.
            initialCollapsed = getBoolean(0, collapsedState)

            // Comma separated names of views that go into the buttons row
            innerViewIds = getString(1)
                ?.split(",")
                ?.filter { it.isNotEmpty() }
                ?.map { viewName -> resources.getIdentifier(viewName, "id", context.packageName) }
                ?.filterNot { it == Resources.ID_NULL }
                ?.toSet()
                ?: emptySet()
        }
        // From here on, addView treats new children as panel content rather than as the panel's
        // own views.
        initialized = true

        c1_2.d(
            binding.expandButton,
            if (collapsedState) {
                0f
            } else {
                180f
            },
        )
        // Applies the initial state without animation or callback. When initialCollapsed is false
        // it already matches collapsedState, and updateCollapsed returns without doing anything.
        updateCollapsed(initialCollapsed, animate = false, callback = false)
    }

    var collapsed: Boolean
        get() = collapsedState
        set(value) {
            // The setter always animates but reports callback = false, unlike a button click,
            // which passes true.
            updateCollapsed(value, animate = true, callback = false)
        }

    fun updateCollapsed(
        collapsed: Boolean,
        animate: Boolean,
        callback: Boolean
    ): Job? {
        // Returns null when the state is unchanged, so repeated calls launch no transition and
        // fire no listener.
        if (collapsedState == collapsed) return null
        // Cancelling first stops a transition still running from an earlier change before the new
        // one starts.
        animationJob?.cancel()
        collapsedState = collapsed
        // The listener runs before the transition is launched and receives the new state and the
        // callback flag.
        onCollapsedChanged?.invoke(collapsed, callback)
        return launchInLifecycle {
            panelTransition(0, this@CollapsiblePanelLayout, collapsed, animate)
        }.also { job -> animationJob = job }
    }

    var onChangeHeight: ((view: CollapsiblePanelLayout, heightPx: Float) -> Unit)? = null

    val collapseDelta: Float
        get() = binding.expandButton.translationY

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams?) {
        // Children added while inflating the panel itself go straight to the layout.
        if (!initialized) {
            super.addView(child, index, params)
            return
        }

        // Children whose ids were listed in the attribute go into the buttons row, keeping their
        // original index and params.
        if (innerViewIds.contains(child.id)) {
            (binding.buttons).addView(child, index, params)
            return
        }

        if (child.id == View.NO_ID) {
            // A generated id gives the constraints and the layer something to refer to.
            child.id = View.generateViewId()
        }

        // Anchor unset constraints to the container.
        (params as? LayoutParams)?.let { constraintParams ->
            if (constraintParams.startToStart == LayoutParams.UNSET) {
                constraintParams.startToStart = binding.container.id
            }
            if (constraintParams.topToTop == LayoutParams.UNSET) {
                constraintParams.topToTop = binding.container.id
            }
        }
        super.addView(child, index, params)

        // Registering the child with the bottom controls layer makes it move along with the
        // layer's translation.
        with(binding.bottomControls as Layer) { addView(child) }
    }

    val binding: PanelBinding
    private var collapsedState: Boolean = false

    private val initialized: Boolean
    private var innerViewIds = emptySet<Int>()
    private var animationJob: Job? = null
    var heightJob: Job? = null
    private var layoutChangeListener: ViewLayoutListener? = null

    /**
     * Uses the context's lifecycleScope when the context is a LifecycleOwner, and appScope
     * otherwise. Main.immediate runs the block without a dispatch when the caller is already on
     * the main thread.
     */
    fun launchInLifecycle(block: suspend CoroutineScope.() -> Unit): Job = context.let { context ->
        (context as? LifecycleOwner)?.lifecycleScope ?: appScope
    }.launch(Dispatchers.Main.immediate, block = block)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The null check keeps repeated attaches from registering a second listener.
        if (layoutChangeListener == null) {
            layoutChangeListener = ViewLayoutListener(0, this@CollapsiblePanelLayout).also(::addOnLayoutChangeListener)
        }
    }

    override fun onDetachedFromWindow() {
        // On detach both jobs are cancelled and the layout listener is removed, so nothing keeps
        // animating or reacting to layout. The next attach registers a fresh listener.
        animationJob?.cancel()
        heightJob?.cancel()
        layoutChangeListener?.let(::removeOnLayoutChangeListener)
            ?.also { layoutChangeListener = null }
        super.onDetachedFromWindow()
    }

    var onCollapsedChanged: ((Boolean, Boolean) -> Unit)? = null

    // Waits for the bottom controls layer to be laid out before reading its height.
    suspend fun awaitLayerHeight(): Int {
        val containerLayer = (binding.bottomControls) as Layer

        // The extra call is made only when the layer still reports a zero height, before its
        // height is read.
        if (containerLayer.height == 0) {
            g0_2.a(containerLayer)
        }

        return containerLayer.height
    }

    companion object {
        /**
         * One interpolator instance is shared by the animations of every panel.
         */
        val INTERPOLATOR = AccelerateDecelerateInterpolator()

        suspend fun animateTranslation(
            view: CollapsiblePanelLayout,
            containerLayer: Layer,
            placeholder: View,
            container: View,
            collapsed: Boolean,
            animate: Boolean,
            onLayoutListener: ((root: CollapsiblePanelLayout, heightPx: Float) -> Unit)?,
        ) {
            // Uses the same zero-height handling as awaitLayerHeight, applied to the placeholder.
            val containerHeight = placeholder.run {
                if (height == 0) {
                    g0_2.a(this)
                }
                height.toFloat()
            }

            // A collapsed panel is shifted down by the placeholder height.
            val translationY = if (collapsed) containerHeight.toFloat() else 0f

            // Without animation, the offset is set at once and the listener receives the visible
            // height. For example, an 800 px panel with a 300 px placeholder collapses to
            // translationY 300 and reports 500.
            if (!animate) {
                containerLayer.translationY = translationY
                onLayoutListener?.invoke(view, view.height.toFloat() - translationY)
                return
            }

            // Animates from the container's current offset to the target over 200 ms.
            ValueAnimator.ofFloat(container.translationY, translationY).also { animator ->
                animator.addUpdateListener(
                    PanelAnimationUpdateListener(
                        containerLayer,
                        onLayoutListener,
                        view,
                    ),
                )
                animator.interpolator = INTERPOLATOR
                animator.duration = 200L
                // The coroutine suspends until the animator ends. Cancelling the coroutine cancels
                // the animator, and an animator cancel cancels the coroutine.
                suspendCancellableCoroutine<Unit> { continuation ->
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Android also calls onAnimationEnd after a cancel. The isActive
                            // checks keep an already cancelled continuation from being resumed.
                            if (continuation.isActive) continuation.resumeWith(Result.success(Unit))
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            if (continuation.isActive) continuation.cancel(null)
                        }
                    })

                    continuation.invokeOnCancellation { animator.cancel() }
                    animator.start()
                }
            }
        }
    }
}
