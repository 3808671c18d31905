/*
 * Item-click listener for the multiple-choice app list. It reads the row's checked state after the
 * click. It passes the string at the same position in apps to SettingsStore.setName when the row
 * is checked, or to setLabel when it is not.
 */
package app.overlay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.settings.SettingsStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final ListView list;
    public final List apps;
    public final SettingsStore settings;

    public AppItemClickListener(ListView list, List apps, SettingsStore settings) {
        this.list = list;
        this.apps = apps;
        this.settings = settings;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int i, long j) {
        ListView listView = list;
        List list = apps;
        SettingsStore settingsStore = settings;
        // In multiple-choice mode ListView toggles the row's check before calling this listener,
        // so isItemChecked already shows the state the user just chose.
        if (listView.isItemChecked(i)) {
            // Position i is used directly as an index into apps, so apps must have the same order
            // as the adapter's rows, or the wrong entry is stored.
            Intrinsics.stringPlus("Adding ", list.get(i));
            settingsStore.setName((String) list.get(i));
            return;
        }
        Intrinsics.stringPlus("Removing ", list.get(i));
        settingsStore.setLabel((String) list.get(i));
    }
}
