/*
 * Applies a sync response sent by another package. Each supported value in the "data" bundle is
 * written into the default SharedPreferences, and then every callback in the static callbacks set
 * runs once. The set is emptied after the callbacks run. Broadcasts with no "source" extra, or
 * whose source is this package, are ignored. The bundle it reads is the one
 * SyncRequestBroadcastReceiver builds on the requesting side.
 */
package com.alnevex.edgetouch.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncResponseBroadcastReceiver extends BroadcastReceiver {

    public static final SyncResponseBroadcastReceiver Companion = null;

    /**
     * A thread-safe set backed by a ConcurrentHashMap, holding callbacks to run after the next
     * accepted response. Adding the same function object twice stores it only once.
     */
    public static final Set<Function0<Unit>> callbacks = Collections.newSetFromMap(new ConcurrentHashMap<>());

    @Override
    public void onReceive(Context context, Intent intent) {
        String source;
        if (context == null || intent == null) return;
        source = intent.getStringExtra("source");
        if (source == null || source.equals(context.getPackageName())) {
            return;
        }

        Bundle bundle = intent.getBundleExtra("data");
        // With no bundle, nothing is written, and the callbacks are neither run nor cleared.
        if (bundle == null) {
            String message = "Receive empty sync data from invalid data=" + bundle + " [" + source + " >> com.alnevex.edgetouch]";
            return;
        }

        SharedPreferences prefs;
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            Object value, value2;
            // Bundle values overwrite keys of the same name. Preference keys that are missing from
            // the bundle stay untouched, and values of unsupported types are skipped.
            for (String key : bundle.keySet()) {
                value = bundle.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                    continue;
                } else if (value instanceof Integer) {
                    int ii = ((Number) value).intValue();
                    editor.putInt(key, ii);
                    continue;
                } else if (value instanceof Long) {
                    long ll = ((Number) value).longValue();
                    editor.putLong(key, ll);
                    continue;
                } else if (value instanceof Float) {
                    float ff = ((Number) value).floatValue();
                    editor.putFloat(key, ff);
                    continue;
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                    continue;
                } else if (value instanceof List) {
                    value2 = CollectionsKt.toSet(CollectionsKt.filterIsInstance((Iterable) value, String.class));
                    editor.putStringSet(key, (Set<String>) value2);
                }
            }
            // apply updates the in-memory preferences at once and writes to disk later. The
            // callbacks below therefore already read the new values.
            editor.apply();
        }

        List list;
        {
            // snapshot of the pending callbacks
            int count = callbacks.size();
            // The set is copied first, so the loop walks a fixed list even if a callback changes
            // the set while it runs.
            if (count != 0) {
                if (count != 1) {
                    list = new ArrayList<>(callbacks);
                } else {
                    list = CollectionsKt.listOf(callbacks.iterator().next());
                }
            } else {
                list = EmptyList.INSTANCE;
            }
            for (Function0<Unit> callback : (List<Function0<Unit>>) list) {
                callback.invoke();
            }
        }

        int size = bundle.size();
        int num = list.size();
        {
            // Callbacks are one-shot: the whole set is emptied after the snapshot has run.
            callbacks.clear();
        }
        return;
    }
}
