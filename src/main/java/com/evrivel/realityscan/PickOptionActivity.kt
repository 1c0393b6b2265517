package com.evrivel.realityscan

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.core2.ActivityHost
import app.onboarding.Option
import app.onboarding.PickOptionAdapter
import com.evrivel.realityscan.databinding.ActivityPickOptionBinding

/**
 * The option picker: a title over a list of options with hints, the current one checked. A tap on an
 * option returns its id as "PickOptionActivity.option_picked"; closing returns nothing.
 */
open class PickOptionActivity : ActivityHost() {
    /** The same picker over a translucent window (Input.translucent). */
    class PickOptionActivityT : PickOptionActivity()

    lateinit var binding: ActivityPickOptionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPickOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.textViewPickTitle.text = intent.getStringExtra(TITLE)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val options = intent.getSerializableExtra(OPTIONS) as Array<Option>
        val adapter = PickOptionAdapter(options) { optionId ->
            setResult(RESULT_OK, Intent().putExtra(OPTION_PICKED, optionId))
            finish()
        }
        adapter.selectedOptionId = intent.getIntExtra(OPTION_PICKED, -1).takeIf { it != -1 }
        binding.recyclerViewOptions.layoutManager = LinearLayoutManager(this)
        binding.recyclerViewOptions.adapter = adapter
        binding.buttonPickClose.setOnClickListener { finish() }
    }

    companion object {
        const val TITLE = "PickOptionActivity.title"
        const val OPTIONS = "PickOptionActivity.options"
        /** In: the id checked when the picker opens; out: the id picked. */
        const val OPTION_PICKED = "PickOptionActivity.option_picked"
    }
}
