package app.undo

import java.io.File

// The scene store of a locked model file: each rewrites this GLB in place, pruned of the data no
// scene uses any more. Callers hold the file's lock.

/** Makes scene [sceneId] the default scene. */
suspend fun File.storeScene(sceneId: Int, tempFolder: File) =
    GltfSceneCleaner(tempFolder).filterScenes(this, this, emptyList(), sceneId)

/** Removes scene [sceneId]; [defaultScene] becomes the default. */
suspend fun File.restoreScene(sceneId: Int, defaultScene: Int, tempFolder: File) =
    restoreScenes(listOf(sceneId), defaultScene, tempFolder)

/** Removes [scenes]; [defaultScene], counted after the removal, becomes the default. */
suspend fun File.restoreScenes(scenes: List<Int>, defaultScene: Int, tempFolder: File) =
    GltfSceneCleaner(tempFolder).filterScenes(this, this, scenes, defaultScene)
