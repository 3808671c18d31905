/*
 * Maps a (label, package) pair to its second element, the package name, as a Kotlin one-argument
 * function; one shared instance serves all callers.
 */
package app.edge.sort;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Gives the package name of a (label, package) pair. */
public final class PackageNameMapper extends Lambda<String> implements Function1<Pair<String, String>, String> {
    public static final PackageNameMapper INSTANCE = new PackageNameMapper();

    public PackageNameMapper() { super(1); }

    @Override public String invoke(Pair<String, String> pair) { return pair.getSecond(); }
}
