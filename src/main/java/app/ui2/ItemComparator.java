/*
 * A single Comparator whose mode selects one of fourteen branches, each ordering a different
 * element type: pairs, named records, ordered entries, int arrays, views, sizes, prefetch tasks,
 * map entries, indexed samples and segments, and Longs. Each branch casts both arguments to its
 * own type, so an instance must only sort lists of that type or a ClassCastException results. Two
 * shared instances cover mode 1 and mode 13.
 */
package app.ui2;

import android.util.Size;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import comparisons.Comparisons;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;

import ordering.OrderedEntry;

import records.NamedRecord;

import recycler.PrefetchTask;

import sampling.IndexedSample;
import sampling.IndexedSegment;

import viewcompat.ViewCompatHolder;
import viewcompat.ViewElevation;

public final class ItemComparator implements Comparator {
    public static final ItemComparator BY_NAME_AND_TIME = new ItemComparator(1);
    public static final ItemComparator BY_LONG_VALUE = new ItemComparator(13);
    public final int mode;

    public ItemComparator(
        int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        int num;
        switch (mode) {
            case 0:
                return Comparisons.compareValues((Float) ((Pair) o1).e, (Float) ((Pair) o2).e);
            case 1:
                NamedRecord first = (NamedRecord) o1;
                NamedRecord second = (NamedRecord) o2;
                // Name decides first and time only breaks ties, so a record named "a" at time 9
                // sorts before one named "b" at time 1.
                if (!first.name.equals(second.name)) {
                    return first.name.compareTo(second.name);
                }
                return Long.compare(first.getTime(), second.getTime());
            case 2:
                // Ascending by the order field; equal orders compare as 0.
                num = ((OrderedEntry) o1).order - ((OrderedEntry) o2).order;
                if (num != 0) {
                    return num;
                }
                return 0;
            case 3:
                // Ascending by the first element of each int array.
                return ((int[]) o1)[0] - ((int[]) o2)[0];
            case 4:
                WeakHashMap viewMap = ViewCompatHolder.viewMap;
                float m = ViewElevation.getZ((View) o1);
                float m2 = ViewElevation.getZ((View) o2);
                // Higher Z comes first, giving descending elevation: a view at Z 8 sorts before
                // one at Z 2.
                if (m > m2) return -1;
                return m < m2 ? 1 : 0;
            case 5:
                // Negating the areas sorts largest first: 1920x1080 gives -2073600 and comes
                // before 640x480 at -307200.
                return Comparisons.compareValues(-((Size) o1).getWidth() * ((Size) o1).getHeight(), -((Size) o2).getWidth() * ((Size) o2).getHeight());
            case 6:
                // Natural ordering of the elements themselves.
                return ((Comparable) o1).compareTo((Comparable) o2);
            case 7:
                PrefetchTask left = (PrefetchTask) o1;
                PrefetchTask right = (PrefetchTask) o2;
                RecyclerView recyclerView = left.recyclerView;
                // Tasks that have a RecyclerView sort ahead of those that do not.
                if ((recyclerView == null) != (right.recyclerView == null)) {
                    return recyclerView == null ? 1 : -1;
                }
                // Then preferred tasks come first, then higher weight, then smaller distance.
                if (left.preferred != right.preferred) {
                    return left.preferred ? -1 : 1;
                }
                // Right minus left puts the heavier task first: left weight 5 and right weight 3
                // give -2, so the left task leads.
                int i = right.weight - left.weight;
                if (i != 0) {
                    return i;
                }
                int i2 = left.distance - right.distance;
                if (i2 != 0) {
                    return i2;
                }
                return 0;
            case 8:
                // Ascending by top edge, so views higher on screen come first.
                return ((View) o1).getTop() - ((View) o2).getTop();
            case 9:
                // Modes 9 and 10 both sort entries by their Integer key, ascending.
                return Comparisons.compareValues((Integer) ((Map.Entry) o1).getKey(), (Integer) ((Map.Entry) o2).getKey());
            case 10:
                return Comparisons.compareValues((Integer) ((Map.Entry) o1).getKey(), (Integer) ((Map.Entry) o2).getKey());
            case 11:
                return Comparisons.compareValues(((IndexedSample) o1).index, ((IndexedSample) o2).index);
            case 12:
                return Comparisons.compareValues(((IndexedSegment) o1).index, ((IndexedSegment) o2).index);
            default:
                // Any mode above 12, including BY_LONG_VALUE's 13, compares boxed Longs in
                // ascending order.
                return Long.compare(((Long) o1).longValue(), ((Long) o2).longValue());
        }
    }
}
