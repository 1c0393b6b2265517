package app.bindable

import androidx.databinding.BaseObservable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A bindable property of an observable state: setting another value notifies the owner's observers with the
 * property's BR id.
 */
class ObservableProperty<T>(private val id: Int, private var value: T) : ReadWriteProperty<BaseObservable, T> {
    override fun getValue(thisRef: BaseObservable, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseObservable, property: KProperty<*>, value: T) {
        if (this.value == value) return
        this.value = value
        thisRef.notifyPropertyChanged(id)
    }
}
