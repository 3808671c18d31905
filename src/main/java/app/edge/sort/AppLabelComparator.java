package app.edge.sort;

import java.util.Comparator;

import kotlin.Pair;

/**
 * Orders (label, package) pairs by label in natural String order, the order the sorted labels have.
 */
public final class AppLabelComparator implements Comparator<Pair<String, String>> {
    @Override
    public int compare(Pair<String, String> a, Pair<String, String> b) {
        return a.getFirst().compareTo(b.getFirst());
    }
}
