package com.alnevex.edgetouch;

import android.os.Handler;
import android.os.HandlerThread;

import d.m.a.a_2;
import d.m.b.f;

public final class HandlerThreadFactory extends f implements a_2<Handler> {
    public static final HandlerThreadFactory instance = new HandlerThreadFactory();

    public HandlerThreadFactory() {
        super(0);
    }

    @Override
    public Handler a() {
        HandlerThread thread = new HandlerThread("edge-touch", 5);
        // The thread must be started first, because getLooper() waits until the thread's looper
        // exists.
        thread.start();

        return new Handler(thread.getLooper());
    }
}
