/*
 * One shared property reference for the "index" property of IndexedValue. get() casts its argument
 * to IndexedValue and returns its field a, so any other argument type throws ClassCastException.
 */
package app.project.ui;

import kotlin.collections.IndexedValue;

public final class IndexedValuePropertyReference extends ie.y_2 {

    public static final IndexedValuePropertyReference INSTANCE =
            new IndexedValuePropertyReference(IndexedValue.class, "index", "getIndex()I");

    public IndexedValuePropertyReference(Class owner, String name, String signature) {
        super(owner, name, signature);
    }

    @Override
    public final Object get(Object o) {
        return ((IndexedValue) o).a;
    }
}
