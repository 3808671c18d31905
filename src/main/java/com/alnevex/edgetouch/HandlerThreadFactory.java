/*
 * Each invoke starts a new HandlerThread named "edge-touch" with priority 5 and returns a Handler
 * on its looper. The thread is started before getLooper is called, because an unstarted
 * HandlerThread has no looper.
 */
package com.alnevex.edgetouch;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HandlerThreadFactory extends Lambda<Handler> implements Function0<Handler> {
    public static final HandlerThreadFactory instance = new HandlerThreadFactory();

    public HandlerThreadFactory() {
        super(0);
    }

    @Override
    public Handler invoke() {
        HandlerThread thread = new HandlerThread("edge-touch", 5);
        thread.start();

        return new Handler(thread.getLooper());
    }
}
