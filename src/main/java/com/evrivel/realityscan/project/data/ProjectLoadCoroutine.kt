package com.evrivel.realityscan.project.data

import base.BaseActivity
import app.gltf.GltfModelLoader
import dravitix.DraviTixSteps
import app.onboarding.OnboardingAdapter
import app.gltf2.GltfSceneCopier
import java.io.File

internal class ProjectLoadCoroutine {

    /**
     * Projects initialize one at a time, so an exception from one stops the remaining projects.
     */
    suspend fun initializeAll(projects: ArrayList<LocalProject>) {
        for (project in projects) project.initialize()
    }

    suspend fun startCarouselAt(adapter: OnboardingAdapter, holder: GltfModelLoader, index: Int) {
        adapter.startCarousel(holder, index)
    }

    /**
     * A new copier and step list are built on every call, so nothing is shared between writes.
     */
    suspend fun writeFileAt(activity: BaseActivity, target: File, projectIndex: Int) =
        GltfSceneCopier().writeFileWithTemp(
            target,
            projectIndex,
            DraviTixSteps(activity.getSteps())
        )
}
