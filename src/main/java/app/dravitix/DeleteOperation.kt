package app.dravitix

/** Deletes the selected vertices; [nodes] are the ones it deleted, selected again when it is undone. */
class DeleteOperation : NodeCollection()
