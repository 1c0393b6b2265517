/*
 * Shows a three-page gesture help screen (rotate, zoom, pan) in a pager with a tab strip. The
 * close button finishes the activity.
 */
package com.evrivel.realityscan.scan

import adapters.NavigationHelpAdapter
import android.os.Bundle
import com.evrivel.realityscan.R
import com.google.android.material.tabs.TabLayoutMediator
import databinding.ActivityNavigationHelpBinding
import f.n_2

class NavigationHelpActivity : n_2()
{
    /**
     * The arrays are parallel: index i of each belongs to page i, so all three keep the same order
     * and length.
     */
    companion object {
        @JvmField
        val TITLE_IDS = arrayOf(
            R.string.navHelp_title_rotate,
            R.string.navHelp_title_zoom,
            R.string.navHelp_title_pan
        )
        @JvmField
        val IMAGE_IDS = arrayOf(
            R.drawable.gesture_rotate,
            R.drawable.gesture_zoom,
            R.drawable.gesture_pan
        )
        /**
         * The zoom page gets 20 and the other pages get 0.
         */
        @JvmField
        val IMAGE_OFFSETS = arrayOf(0, 20, 0)
        @JvmField
        val DESC_IDS = arrayOf(
            R.string.navHelp_desc_rotate,
            R.string.navHelp_desc_zoom,
            R.string.navHelp_desc_pan
        )
    }

    lateinit var binding: ActivityNavigationHelpBinding

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        binding = ActivityNavigationHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val helpAdapter = NavigationHelpAdapter()
        // This runs on the adapter before it is handed to the pager.
        helpAdapter.h()
        binding.navigationViewpager.adapter = helpAdapter
        // The pager already has its adapter here, as attach requires. The tabs stay textless.
        TabLayoutMediator(binding.tabLayout, binding.navigationViewpager) { _, _ -> }.attach()

        binding.closeButton.setOnClickListener {
            finish()
        }
    }
}
