package com.evrivel.realityscan.project.data;

import java.util.Comparator;

/**
 * Every element must be a LocalProject, or compare throws ClassCastException.
 */
public final class ProjectStateComparator implements Comparator {
    // Descending order: the second argument is compared against the first.
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((LocalProject) second).getCreated(), ((LocalProject) first).getCreated());
    }
}
