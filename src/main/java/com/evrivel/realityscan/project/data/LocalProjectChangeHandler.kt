/*
 * Adapts a worker's onLocalProjectAction method into a two-argument function. invoke casts its
 * untyped arguments to a LocalProject and a LocalProjectAction, forwards them to the worker and
 * returns Unit.
 */
package com.evrivel.realityscan.project.data

class LocalProjectChangeHandler(worker: ProjectUploadWorker) : ie.m_2(
    2,
    0,
    ProjectUploadWorker::class.java,
    worker,
    "onLocalProjectAction",
    "onLocalProjectAction(Lcom/evrivel/realityscan/project/data/LocalProject;Lcom/evrivel/realityscan/project/data/LocalProjectAction;)V"
), Function2<Any?, Any?, Any> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        // Arguments of any other type make these casts throw ClassCastException.
        val project = p1 as LocalProject
        val action = p2 as LocalProjectAction
        // the bound receiver is the worker passed to the constructor
        (e as ProjectUploadWorker).onLocalProjectAction(project, action)
        return Unit
    }
}
