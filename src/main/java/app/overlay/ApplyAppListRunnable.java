/*
 * Runs on the main handler, posted by LoadInstalledAppsTask. It puts the sorted labels into the
 * ListView as multiple-choice rows and re-checks each row whose package is in
 * SettingsStore.getTags. It then attaches AppItemClickListener with the package list and shows the
 * clear button only when there is at least one label. Rows show labels, but stored state is keyed
 * by package, so the two lists are read by position.
 */
package app.overlay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.settings.SettingsStore;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class ApplyAppListRunnable implements Runnable {
    public final DialogController owner;
    public final List labels;
    public final ListView list;
    public final SettingsStore settings;
    public final View view;
    public final List packages;

    public ApplyAppListRunnable(DialogController owner, List labels, ListView list, SettingsStore settings, View view, List packages) {
        this.owner = owner;
        this.labels = labels;
        this.list = list;
        this.settings = settings;
        this.view = view;
        this.packages = packages;
    }

    @Override
    public final void run() {
        DialogController dialogController = owner;
        List<String> applicationLabels = labels;
        ListView listView = list;
        SettingsStore settingsStore = settings;
        View clearView = view;
        List<String> packageList = packages;
        // The adapter shows labels, while packageList is used for lookups. A row's position
        // therefore indexes both lists.
        ListAdapter arrayAdapter = new ArrayAdapter(dialogController.context, android.R.layout.simple_list_item_multiple_choice, applicationLabels);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Check the stored packages that are still in the list
        Iterable<String> currentTags = settingsStore.getTags();
        // collectionSizeOrDefault gives the initial capacity: the tag count when getTags is a
        // Collection, otherwise 10.
        ArrayList<Integer> indices = new ArrayList<Integer>(CollectionsKt.collectionSizeOrDefault(currentTags, 10));
        for (String tag : currentTags) {
            // indexOf returns the first match, or -1 when a stored tag is no longer among the
            // listed packages.
            indices.add(packageList.indexOf(tag));
        }
        ArrayList targetIndices = new ArrayList();
        for (Object index : indices) {
            // Misses are dropped so that setItemChecked only gets real positions. Example: tags
            // [a, x] with packages [a, b] give indices [0, -1], then targets [0], so only row 0 is
            // checked.
            boolean found = ((Number)index).intValue() != -1;
            if (found)
                targetIndices.add(index);
        }
        for (Object index : targetIndices) {
            // setItemChecked does not call the item-click listener, so restoring checks does not
            // write anything back to the store.
            listView.setItemChecked(((Number)index).intValue(), true);
        }

        AdapterView.OnItemClickListener listener = new AppItemClickListener(listView, packageList, settingsStore);
        listView.setOnItemClickListener(listener);
        // An empty label list leaves the clear button INVISIBLE, which keeps its space; one or
        // more labels make it VISIBLE.
        int visibility = applicationLabels.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        clearView.setVisibility(visibility);
    }
}
