/*
 * Shows a swipeable crop help screen as a pager with a tab strip, picking one of two four-page
 * sets of titles, images and descriptions from a boolean intent extra. The companion holds
 * parallel arrays, and the chosen set goes to the adapter. The close button finishes the activity.
 */
package com.evrivel.realityscan.scan

import adapters.HelpViewAdapter
import android.os.Bundle
import android.widget.ImageView
import com.evrivel.realityscan.R
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ActivityNavigationHelpBinding
import f.n_2

class BoundingBoxHelpActivity : n_2() {
    /**
     * Each array below is parallel: entry i describes page i, so every array keeps four entries in
     * the same order (view, zoom, area, footer).
     */
    companion object {
        @JvmField
        val TITLE_IDS_WITH_SHAPE = intArrayOf(
            R.string.cropHelp_title_view,
            R.string.navHelp_title_zoom,
            R.string.cropHelp_title_area,
            R.string.cropHelp_title_footer_shape
        )
        /**
         * Differs from the shape variant only in the last page, which uses the plain footer text.
         */
        @JvmField
        val TITLE_IDS = intArrayOf(
            R.string.cropHelp_title_view,
            R.string.navHelp_title_zoom,
            R.string.cropHelp_title_area,
            R.string.cropHelp_title_footer
        )
        @JvmField
        val IMAGE_IDS_WITH_SHAPE = intArrayOf(
            R.drawable.crop_help_view,
            R.drawable.gesture_zoom,
            R.drawable.crop_help_area,
            R.drawable.crop_help_footer_shape
        )
        @JvmField
        val IMAGE_IDS = intArrayOf(
            R.drawable.crop_help_view,
            R.drawable.gesture_zoom,
            R.drawable.crop_help_area,
            R.drawable.crop_help_footer
        )
        /**
         * Entry 1 (the zoom page) carries 20 while the other three pages carry 0.
         */
        @JvmField
        val IMAGE_OFFSETS = intArrayOf(0, 20, 0, 0)
        /**
         * Only the last page scales to fit. The first three keep their drawable at its own size,
         * centered.
         */
        @JvmField
        val SCALE_TYPES = arrayOf(
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.FIT_CENTER
        )
        @JvmField
        val DESC_IDS_WITH_SHAPE = intArrayOf(
            R.string.cropHelp_desc_view,
            R.string.navHelp_desc_zoom,
            R.string.cropHelp_desc_area,
            R.string.cropHelp_desc_footer_shape
        )
        @JvmField
        val DESC_IDS = intArrayOf(
            R.string.cropHelp_desc_view,
            R.string.navHelp_desc_zoom,
            R.string.cropHelp_desc_area,
            R.string.cropHelp_desc_footer
        )
    }

    lateinit var binding: ActivityNavigationHelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned here, before any access to the lateinit field.
        binding = ActivityNavigationHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra reads as false, which selects the plain footer set.
        val with_shape = intent.getBooleanExtra("BoundingBoxHelpActivity.with_shape", false)

        // All three picks test the same flag, so one page never mixes the footer text of one set
        // with the shape image of the other.
        val title_ids = if (with_shape) TITLE_IDS_WITH_SHAPE else TITLE_IDS
        val image_ids = if (with_shape) IMAGE_IDS_WITH_SHAPE else IMAGE_IDS
        val desc_ids = if (with_shape) DESC_IDS_WITH_SHAPE else DESC_IDS

        binding.navigationViewpager.adapter = HelpViewAdapter(
            title_ids,
            image_ids,
            desc_ids
        )
        // The empty configurator leaves the tabs without text. The adapter must already be set,
        // because attach throws if the pager has none.
        TabLayoutMediator(binding.tabLayout, binding.navigationViewpager) { _, _ -> }.attach()

        binding.closeButton.setOnClickListener {
            finish()
        }
    }
}
