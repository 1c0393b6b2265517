/*
 * Orders values by the key the selector returns for each; compareValues puts null keys first and
 * otherwise uses the keys' compareTo. The selector runs twice per comparison.
 */
package com.evrivel.realityscan.util;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class KeySelectorComparator<T> implements Comparator<T> {
    public final Function1<T, ? extends Comparable<?>> selector;

    public KeySelectorComparator(Function1<T, ? extends Comparable<?>> keySelector) {
        this.selector = keySelector;
    }

    @Override
    public final int compare(T obj, T obj2) {
        return ComparisonsKt.compareValues(this.selector.invoke(obj), this.selector.invoke(obj2));
    }
}
