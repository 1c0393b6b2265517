package app.dravitix

/** Writes the current scene less the deleted vertices into the model as a new scene. */
class SaveOperation : NodeCollection()
