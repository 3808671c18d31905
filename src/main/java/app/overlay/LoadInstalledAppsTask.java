/*
 * Runs on the DialogController's threadHandler and builds the app list off the main thread. It
 * keeps installed apps that have a launch intent, except one fixed package, and collects their
 * labels and (label, package) pairs. It sorts both and maps the pairs to package names. It then
 * posts an ApplyAppListRunnable with labels and packages to mainHandler under messageToken,
 * replacing any queued one.
 */
package app.overlay;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import app.edge.sort.AppLabelComparator;
import app.edge.sort.PackageNameMapper;
import app.settings.SettingsStore;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.TransformingSequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LoadInstalledAppsTask implements Runnable {
    public final DialogController task;
    public final ListView list;
    public final SettingsStore settings;
    public final View view;

    public LoadInstalledAppsTask(DialogController task, ListView list, SettingsStore settings, View view) {
        this.task = task;
        this.list = list;
        this.settings = settings;
        this.view = view;
    }

    @Override
    public final void run() {
        DialogController dialogController = task;
        ListView listView = list;
        SettingsStore settingsStore = settings;
        View clearView = view;
        PackageManager packageManager = dialogController.context.getPackageManager();
        // GET_META_DATA asks the package manager to include each app's meta-data bundle in the
        // returned ApplicationInfo.
        List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        ArrayList labels = new ArrayList();
        ArrayList packageLabels = new ArrayList();

        // Only launchable apps other than this one
        for (ApplicationInfo app: installedApps) {
            // The package named by this literal is skipped, so it never appears as a row.
            if (Intrinsics.areEqual(app.packageName, "com.alnevex.edgetouch"))
                continue;
            // Apps with no launch intent are skipped, so only launchable apps reach the list.
            if (packageManager.getLaunchIntentForPackage(app.packageName) == null)
                continue;
            String label = packageManager.getApplicationLabel(app).toString();
            labels.add(label);
            packageLabels.add(new Pair(label, app.packageName));
        }
        // A list of zero or one label is already in order. Collections.sort uses String.compareTo,
        // which is case-sensitive.
        if (labels.size() > 1) {
            Collections.sort(labels);
        }
        // The pairs are ordered by AppLabelComparator and then mapped by PackageNameMapper into
        // packageList. Rows and AppItemClickListener index labels and packageList by the same
        // position, so this order must match the label sort above.
        Sequence kvp = CollectionsKt.asSequence(packageLabels);
        Comparator kvpComparator = new AppLabelComparator();
        Sequence sorted = SequencesKt.sortedWith(kvp, kvpComparator);
        PackageNameMapper mapper = PackageNameMapper.INSTANCE;
        TransformingSequence packages = new TransformingSequence(sorted, mapper);
        // Sequences are lazy, so the sort and mapping actually run here, on this worker thread.
        List<String> packageList = SequencesKt.toList(packages);
        // View updates need the main thread, so the result is posted to mainHandler.
        Handler handler = (Handler)dialogController.mainHandler.getValue();
        Object token = DialogController.messageToken;
        ApplyAppListRunnable applyRunnable = new ApplyAppListRunnable(dialogController, labels, listView, settingsStore, clearView, packageList);
        // Any pending message with the same token on mainHandler is removed first, so only the
        // newest result is applied.
        handler.removeCallbacksAndMessages(token);
        Message message = Message.obtain(handler, applyRunnable);
        message.obj = token;
        message.setAsynchronous(true);
        // Adding 0 ms to the current uptime queues the message to run as soon as the main handler
        // is free.
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 0L);
    }
}
