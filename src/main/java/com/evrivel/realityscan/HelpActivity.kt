package com.evrivel.realityscan

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.core2.ActivityHost
import app.onboarding.HelpPagesAdapter
import app.scan.ui.HelpActivityBinding
import com.google.android.gms.internal.mlkit_vision_face_bundled.g0_2
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The gesture help pager: navigation (extra "HelpActivity.extra_help" 1), review (2) or crop (3) pages, with a
 * page indicator and a close button.
 */
class HelpActivity : ActivityHost() {
    enum class HelpType {
        Navigation,
        Review,
        Crop,
    }

    lateinit var binding: HelpActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_help)
        g0_2.b(binding.root, true)
        // The close button finishes this activity through the binding.
        binding.activity = this
        binding.viewPager.adapter = HelpPagesAdapter(intent.getIntExtra("HelpActivity.extra_help", 1))
        // One tab per page; the tabs only show the position and take no taps.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, _ -> tab.view.isClickable = false }.attach()
    }
}
