package app.project.ui

/** What the detail viewer shows: the free view of the model ([Full]) or the crop view of its box ([Crop]). */
sealed interface EditMode

/** The free view of the model. */
data object Full : EditMode
