/*
 * Answers a sync request sent by another package by returning all of this app's default
 * SharedPreferences. The reply goes as an explicit broadcast to SyncResponseBroadcastReceiver in a
 * fixed target package. The preferences are copied into a Bundle, and string sets are turned into
 * ArrayLists. A request is dropped without reply when it has no "requester" extra or when that
 * extra equals this app's own package name.
 */
package com.alnevex.edgetouch.sync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SyncRequestBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String requester;
        if (context == null || intent == null) return;
        requester = intent.getStringExtra("requester");
        // Dropping requests whose requester is this package keeps the app from answering a
        // broadcast it sent itself.
        if (requester == null || requester.equals(context.getPackageName())) {
            return;
        }

        SharedPreferences prefs;
        Bundle bundle = new Bundle();
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Map<String, ?> all = prefs.getAll();
            int ii;
            // Copies the preference map before iterating. An empty map becomes emptyMap, a single
            // entry goes through toMap, and larger maps become a LinkedHashMap. The bundle ends up
            // with the same entries in every case.
            Map map = all.size() != 0 ? (all.size() != 1 ? new LinkedHashMap<>(all) : MapsKt.toMap(all)) : MapsKt.emptyMap();

            Object last;
            for (Map.Entry<String, ?> entry : (Set<Map.Entry<String, ?>>) map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only String, Integer, Long, Float, Boolean and Set values are carried over. A
                // value of any other type is skipped without error.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                    continue;
                } else if (value instanceof Integer) {
                    ii = ((Number) value).intValue();
                    bundle.putInt(key, ii);
                    continue;
                } else if (value instanceof Long) {
                    long ll = ((Number) value).longValue();
                    bundle.putLong(key, ll);
                    continue;
                } else if (value instanceof Float) {
                    float ff = ((Number) value).floatValue();
                    bundle.putFloat(key, ff);
                    continue;
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                    continue;
                } else if (value instanceof Set) {
                    // Bundle has no string-set put, so the set is filtered to its String elements
                    // and sent as an ArrayList. The response receiver turns any List back into a
                    // string set.
                    last = CollectionsKt.toSet(CollectionsKt.filterIsInstance((Iterable) value, String.class));
                    bundle.putStringArrayList(key, new ArrayList<>((Collection) last));
                }
            }
        }
        int size = bundle.size();
        {
            SyncResponseBroadcastReceiver section = SyncResponseBroadcastReceiver.Companion;
            Intent intent2 = new Intent("com.alnevex.edgetouch.SYNC_DATA_RESPONSE");
            // Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            intent2.addFlags(32);
            // The "source" extra lets the response receiver skip this app's own broadcasts, using
            // the same package-name check as above.
            intent2.putExtra("source", context.getPackageName());
            intent2.putExtra("data", bundle);
            String name;
            // Targets the receiver by class: the Kotlin qualified name of
            // SyncResponseBroadcastReceiver inside the fixed target package. If that name resolves
            // to null, an empty class name is used.
            intent2.setComponent(new ComponentName("com.alnevex.edgetouch.donation", (name = Reflection.getOrCreateKotlinClass(SyncResponseBroadcastReceiver.class).getQualifiedName()) == null ? "" : name));
            context.sendBroadcast(intent2);
        }
        return;
    }
}
