/*
 * syncChannel calls a() on the holder's channel 100 times, one after another; syncScenes passes
 * objectId twice, a one-element list holding selectedSceneIndex, and sceneCount to a
 * GltfSceneCleaner built on the undo manager's tempFolder.
 */
package com.evrivel.realityscan.util

import app.undo.GltfSceneCleaner
import app.undo.UndoManager
import java.io.File

suspend fun syncChannel(channelHolder: ChannelHolder) {
  repeat(100) {
    channelHolder.channel.a()
  }
}

suspend fun syncScenes(undoManager: UndoManager, selectedSceneIndex: Int, sceneCount: Int, objectId: File) {
  val cleaner = GltfSceneCleaner(undoManager.tempFolder)
  val selectedScenes = listOf(selectedSceneIndex)
  val modifiedObjectId = objectId
  cleaner.filterScenes(objectId, modifiedObjectId, selectedScenes, sceneCount)
}
