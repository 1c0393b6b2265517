package app.work

import app.reflect.ClassReference
import app.workspec.PhotoItem
import com.google.android.gms.internal.mlkit_vision_face_bundled.kb_2
import java.util.UUID

class OneTimeWorkRequestBuilder : CaptureIdSet {
    /**
     * Creates a builder for the given worker class.
     *
     * @param workerClass The class of the worker to enqueue
     */
    constructor(workerClass: ClassReference) : super(kb_2.a(workerClass))
    /**
     * @param workerClass The class of the worker to enqueue
     */
    constructor(workerClass: Class<*>) : super(workerClass)

    /**
     * Each cast throws ClassCastException if the base builder holds a value of another type.
     */
    override fun build(): WorkRequest = OneTimeWorkRequest(
        id as UUID,
        workSpec as PhotoItem,
        tags as Set<String>
    )

    /**
     * Returning this keeps chained base-class calls on this builder.
     */
    override fun self(): CaptureIdSet = this
}
