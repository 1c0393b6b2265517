package com.evrivel.realityscan.util

/**
 * Keeps the binding with the holder built from its root view.
 */
class BindingViewHolder(val binding: g4.a_2) : n3.w0_2(binding.root)
