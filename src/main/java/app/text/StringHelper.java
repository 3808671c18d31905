/*
 * Static string-building helpers that join values with + or StringBuilder.append and return the
 * result.
 */
package app.text;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public class StringHelper {
    /**
     * Appends the view's string form to the caller's builder, changing it, and returns the whole
     * builder text.
     */
    public static String appendViewText(RecyclerView view, StringBuilder sb) { sb.append(view); return sb.toString(); }
    /**
     * A null fragment shows up as the text null.
     */
    public static String concatWithFragment(String a, Fragment f, String b) { return a + f + b; }
    public static String concatTwo(String a, String b) { return a + b; }
    public static String concatThree(String a, String b, String c) { return a + b + c; }
    public static String appendTwice(StringBuilder sb, String a, String b) { sb.append(a); sb.append(b); return sb.toString(); }
    public static StringBuilder newBuilderFrom(String initial) { return new StringBuilder().append(initial); }
}
