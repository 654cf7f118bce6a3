package f0.android;

import android.app.Application;

/**
 * Base of the manifest's application class: fills Android, then calls onInitialize.
 */
public abstract class AbstractApplication extends Application {
    /** Set when the app was started at boot. */
    public static volatile boolean bootStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        Android.init(this);
        onInitialize();
    }

    /** Hook for the application's own globals; Android is filled by then. */
    protected void onInitialize() {
    }

    public boolean post(Runnable runnable) {
        return Android.handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return Android.handler.postDelayed(runnable, delayMillis);
    }
}
