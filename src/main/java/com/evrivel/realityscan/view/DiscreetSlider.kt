package com.evrivel.realityscan.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.evrivel.realityscan.R
import com.evrivel.realityscan.databinding.ViewDiscreetSliderBinding
import com.google.android.gms.internal.measurement.b4_2
import drawing.DrawingContext
import app.onboarding.ResourceIds
import app.ui2.DiscreetSliderTickAdapter
import app.ui2.KeyframeTable
import app.ui2.NoChangeDiffCallback
import app.ui2.SliderLayoutListener
import app.ui2.SliderPageListener
import app.ui2.SliderTicker
import app.ui2.SliderTouchListener
import app.ui2.SliderTouchState
import app.ui2.LabelFormatter
import app.ui2.ValueChangeListener

/**
 * Discreet slider view that provides optional populating steps and a list of valid values.
 */
@SuppressLint("ClickableViewAccessibility")
class DiscreetSlider(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs, R.attr.discreetSliderStyle, R.style.Widget_RealityScan_DiscreetSlider) {

    @JvmField internal val binding = ViewDiscreetSliderBinding.inflate(LayoutInflater.from(context), this)
    @JvmField internal val helper = DrawingContext(context)
    internal val scrollState = SliderTouchState()
    @JvmField internal val listeners = mutableSetOf<ValueChangeListener>()
    internal val scrollListeners = mutableSetOf<SliderTouchListener>(scrollState)
    @JvmField internal var values = floatArrayOf()
    internal var labels: HashMap<Float, String>? = null
    internal var valueIndexer = KeyframeTable(values)
    internal val tickSize: Float
    internal val tickDrawables: List<Int>

    /* Decremented on each programmatic change of the items or the value. */
    @JvmField internal var pendingUpdates = 0

    /** Transformer of value to label to be displayed. */
    var textTransformer: LabelFormatter? = null

    /** Whether or not the slider vibrates. */
    var vibrate = true

    /**
     * Current value of the slider.
     *
     * Setting it selects the matching discreet value; it is ignored while the slider is pressed.
     */
    var value: Float
        get() {
            val items = values
            val index = binding.viewPagerDs.currentItem
            // An out-of-range pager index, for example while there are no values yet, reads as 0f
            // instead of throwing.
            return if (index >= 0 && index < items.size) items[index] else 0f
        }
        set(v) {
            if (scrollState.pressed) {
                //Value cannot be changed programatically when user is touching the slider.
                return
            }
            // Maps the requested value to a pager index through the table built from the current
            // values.
            val next = valueIndexer.valueAt(v)
            pendingUpdates--
            binding.viewPagerDs.setCurrentItem(next, false)
            postDelayed(SliderTicker(this, 1), 100L)
        }

    /**
     * Updates the supported values of the slider.
     *
     * Optionally may include labels for values.
     */
    fun setItems(items: List<Float>, labels: Map<Float, String>?) {
        pendingUpdates--
        this.values = items.toFloatArray()
        // The indexer holds the values array, so it is rebuilt whenever the values change.
        valueIndexer = KeyframeTable(this.values)
        // Copies the caller's map, so changes the caller makes to it later have no effect here.
        this.labels = labels?.let { HashMap(it) }
        binding.viewPagerDs.adapter?.notifyDataSetChanged()
        postDelayed(SliderTicker(this, 1), 100L)
    }

    init {
        setSaveFromParentEnabled(false)
        var initialItems: Pair<List<Float>, Float>? = null
        context.obtainStyledAttributes(
                attrs, ResourceIds.cardAttrs, R.attr.discreetSliderStyle, R.style.Widget_RealityScan_DiscreetSlider).let {
            tickSize = it.getDimension(2, b4_2.a(context, 10f))
            val tickImages = it.getResourceId(1, 0)
            tickDrawables = if (tickImages != 0) {
                val values = it.resources.obtainTypedArray(tickImages)
                // Every resource id is read before the typed array is recycled.
                List(values.length()) { index -> values.getResourceId(index, 0) }.apply {
                    values.recycle()
                }
            } else {
                listOf(
                        R.drawable.tick_long,
                        R.drawable.tick_short,
                )
            }
            binding.viewPagerDs.foregroundTintList = it.getColorStateList(0)
            vibrate = it.getBoolean(7, vibrate)

            val minValue = it.getFloat(4, 0f)
            val maxValue = it.getFloat(6, 0f)
            val step = it.getFloat(5, 1f)
            // A range of exactly 0 to 0 counts as undefined, so no items are generated.
            if (minValue != 0f || maxValue != 0f) {
                //If the XML defines values supported by the slider.
                if (step > 0f && minValue + step <= maxValue) {
                    val defaultValue = it.getFloat(3, minValue)
                    // With min 0, max 1 and step 0.25 this gives 1/0.25 + 1 = 5 items. With step
                    // 0.3 the 3.33 truncates to 3, giving 0, 0.3, 0.6 and 0.9, so max is dropped.
                    val items = List(((maxValue - minValue) / step).toInt() + 1) {
                        minValue + step * it
                    }
                    initialItems = Pair(items, defaultValue)
                }
            }
            // The vals tickSize and tickDrawables must be assigned before this point, because the
            // array is unusable after recycling.
            it.recycle()
        }
        (binding.viewPagerDs.getChildAt(0) as RecyclerView).apply {
            // ViewPager2 keeps its RecyclerView as its first child, so fling and touch handling
            // are replaced there.
            onFlingListener = NoChangeDiffCallback()
            setOnTouchListener { _, event ->
                // Down starts and up or cancel stops tracking, so listeners never stay pressed;
                // false leaves the touch to the pager.
                when (event.actionMasked) {
                    0 -> scrollListeners.forEach { it.onStartTrackingTouch(this@DiscreetSlider) }
                    1, 3 -> scrollListeners.forEach { it.onStopTrackingTouch(this@DiscreetSlider) }
                }
                false
            }
            clipToPadding = false
        }
        binding.viewPagerDs.offscreenPageLimit = 1
        binding.viewPagerDs.adapter = DiscreetSliderTickAdapter(this)
        binding.viewPagerDs.addOnLayoutChangeListener(
                SliderLayoutListener(this, binding.viewPagerDs.getChildAt(0) as RecyclerView))
        binding.viewPagerDs.registerOnPageChangeCallback(SliderPageListener(this))
        // Values from XML are applied once the pager is fully set up.
        initialItems?.let { (items, defaultValue) ->
            setItems(items, null)
            // This runs after setItems, so the default is matched against the XML-generated
            // values.
            value = defaultValue
        }
    }
}
