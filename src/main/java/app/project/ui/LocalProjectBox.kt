package app.project.ui

import com.evrivel.realityscan.model.BoundingBox
import com.evrivel.realityscan.project.data.LocalProject

/** The project's stored crop box: the one the user set, else the one the service computed; null when there is none. */
val LocalProject.boundingBox: BoundingBox?
    get() = manualBox ?: autoBox

/** Stores [box]; [syncToCloud] marks it as the user's box (sent with the project), else as the computed one. */
suspend fun LocalProject.storeBoundingBox(box: BoundingBox?, syncToCloud: Boolean) =
    updateBoundingBox(box, isAutomatic = !syncToCloud)
