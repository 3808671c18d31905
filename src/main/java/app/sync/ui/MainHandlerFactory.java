/*
 * Initializer that SyncDialogController passes to Kotlin lazy. Each invoke creates a new Handler
 * bound to the main looper, so runnables posted to it run on the UI thread.
 */
package app.sync.ui;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class MainHandlerFactory extends Lambda<Handler> implements Function0<Handler> {

    public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

    public MainHandlerFactory() {
        super(0);
    }

    @Override
    public Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
