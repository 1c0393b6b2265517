/*
 * Holds a view binding in a RecyclerView holder built on its root view.
 */
package com.evrivel.realityscan.util

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ItemViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
