package app.sync.ui;

import android.os.Handler;
import android.os.Looper;

import d.m.b.Lambda;
import d.m.a.Function0;

/**
 * Creates the handler on the main looper, so timeouts run on the UI thread where the dialogs are
 * shown.
 */
public final class MainHandlerFactory extends Lambda implements Function0<Handler> {

    public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

    public MainHandlerFactory() {
        super(0);
    }

    @Override
    public Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
