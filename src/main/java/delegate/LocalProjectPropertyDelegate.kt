package delegate

import com.evrivel.realityscan.project.data.LocalProject
import com.evrivel.realityscan.project.data.LocalProjectAction
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * A [LocalProject] property stored in its project data. Setting a different value queues the
 * change, which the project's next flushChanges reports to listeners and saves.
 */
open class LocalProjectPropertyDelegate<T>(
    private val actualProperty: KMutableProperty0<T>,
    private val propertyName: LocalProjectAction.Property,
) {
    open operator fun getValue(thisRef: LocalProject, property: KProperty<*>): T = actualProperty.get()

    operator fun setValue(thisRef: LocalProject, property: KProperty<*>, value: T) {
        if (actualProperty.get() == value) return
        actualProperty.set(value)
        thisRef.pendingActions += propertyName
    }
}
