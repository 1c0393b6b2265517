package com.evrivel.realityscan.project.data

import base.BaseActivity
import app.gltf.GltfModelLoader
import dravitix.DraviTixSteps
import app.onboarding.OnboardingAdapter
import app.gltf2.GltfSceneCopier
import java.io.File

// Two unrelated lambdas (onboarding carousel, glTF copy) that the compiler merged into
// ProjectLoadCoroutine; nothing calls them.

suspend fun ProjectLoadCoroutine.startCarouselAt(adapter: OnboardingAdapter, holder: GltfModelLoader, index: Int) {
    adapter.startCarousel(holder, index)
}

/**
 * A new copier and step list are built on every call, so nothing is shared between writes.
 */
suspend fun ProjectLoadCoroutine.writeFileAt(activity: BaseActivity, target: File, projectIndex: Int) =
    GltfSceneCopier().writeFileWithTemp(
        target,
        projectIndex,
        DraviTixSteps(activity.getSteps())
    )
