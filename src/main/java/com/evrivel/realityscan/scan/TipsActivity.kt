/*
 * Shows a pager of tips picked by an integer intent extra, with a tab strip that follows the pager
 * position. onCreate inflates the data-bound layout and gives the activity to the binding. It then
 * installs one adapter and adjusts the learn text to suit that adapter.
 */
package com.evrivel.realityscan.scan

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.viewpager2.widget.ViewPager2
import app.core2.ActivityHost
import app.scan.CameraControlsAdapter
import app.scan.HelpScanAdapter
import app.scan.MeshToolsAdapter
import app.scan.ui.AbstractTipsBinding
import com.evrivel.realityscan.R
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.tabs.TabLayoutMediator

class TipsActivity : ActivityHost() {
    lateinit var binding: AbstractTipsBinding
    enum class TipsType {
        Ar,
        CameraControls,
        MeshTools,
    }

    // Activity Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_tips)
        g0_2.b(binding.root, false)
        // The layout's binding expressions reach this activity through the tipsActivity variable.
        binding.tipsActivity = this

        val tipsPager = binding.tipsPager
        // Pick the pager adapter for the requested tips
        val tips = intent.getIntExtra("TipsActivity.extra_tips", NO_TIPS)
        // 1 picks HelpScanAdapter, 2 CameraControlsAdapter and 3 MeshToolsAdapter; a missing extra
        // gives NO_TIPS, which matches no case and throws.
        when (tips) {
            1 -> tipsPager.adapter = HelpScanAdapter(4)
            2 -> tipsPager.adapter = CameraControlsAdapter()
            3 -> tipsPager.adapter = MeshToolsAdapter(4)
            else -> throw IllegalArgumentException("Invalid tips: $tips")
        }

        // One tab per page; the tabs only show the position and take no taps.
        TabLayoutMediator(binding.tabLayout, binding.tipsPager) { tab, _ -> tab.view.isClickable = false }.attach()

        if (binding.tipsPager.adapter is CameraControlsAdapter) {
            // Starts hidden to match page 0, then fades in on page 1 and out on page 0; any other
            // position leaves the alpha unchanged.
            binding.learnText.alpha = 0f
            binding.tipsPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            binding.learnText.animate()
                                .alpha(0f)
                                .start()
                        }
                        1 -> {
                            binding.learnText.animate()
                                .alpha(1f)
                                .start()
                        }
                    }
                }
            })
        } else if (binding.tipsPager.adapter is MeshToolsAdapter) {
            // Mesh tools never show the learn text, while HelpScanAdapter leaves it as the layout
            // sets it.
            binding.learnText.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Default for a missing tips extra; it makes onCreate throw.
         */
        const val NO_TIPS = 0
    }
}
