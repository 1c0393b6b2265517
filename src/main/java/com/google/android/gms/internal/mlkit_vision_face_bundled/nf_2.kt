package com.google.android.gms.internal.mlkit_vision_face_bundled

import com.evrivel.realityscan.gltf.GltfModel
import geometry.Vector

/** Decides which vertices a mesh crop keeps and where it cuts the edges that leave the kept region. */
abstract class nf_2 {
    /** Fraction of the edge from [v0] (kept) towards [v1] (dropped) that stays inside, from 0 to 1. */
    abstract fun a(v0: Vector, v1: Vector): Float

    /** Whether the world position [v] is kept. */
    abstract fun b(v: Vector): Boolean

    /** Called once the cropped copy of the scene is written as [scene] of [model]. */
    open fun c(model: GltfModel, scene: Int) {}
}
