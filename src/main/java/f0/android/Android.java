package f0.android;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import f0.utils.EncryptorAES;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application globals. Filled once by init(), which AbstractApplication.onCreate calls before any
 * other app code runs; UTF_8, LOCK and executor do not need the application.
 */
public final class Android {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Object LOCK = new Object();
    public static final TaskExecutor executor = new TaskExecutor();

    public static AbstractApplication application, app;
    public static Context context, CONTEXT;
    public static Resources resources;
    public static LayoutInflater inflater, layoutInflater;
    /** The app's files dir, absolute, without a trailing slash; the tarball is extracted there. */
    public static String filesDir, dataPath, DATA_DIR;
    public static String PACKAGE_NAME, VERSION_NAME, versionName;
    public static ContentResolver contentResolver, CONTENT_RESOLVER;
    public static ConnectivityManager connectivityManager, CONNECTIVITY_MANAGER;
    public static WifiManager wifiManager, WIFI_MANAGER;
    public static ActivityManager activityManager;
    public static AlarmManager alarmManager;
    public static NotificationManager notificationManager, notifications;
    public static Handler handler;
    public static boolean isTablet, isLargeLayout, largeScreen;
    /** When set, the start screen resolves to the live connection of the main session (off). */
    public static boolean autoResume;
    /** Set by the application: "app-settings". */
    public static SharedPreferences preferences, settings;
    /** Set by the application. */
    public static EncryptorAES encryptor, cipher;

    private Android() {
    }

    static void init(AbstractApplication a) {
        application = app = a;
        context = CONTEXT = a;
        resources = a.getResources();
        inflater = layoutInflater = LayoutInflater.from(a);
        filesDir = dataPath = DATA_DIR = a.getFilesDir().getAbsolutePath();
        PACKAGE_NAME = a.getPackageName();
        try {
            VERSION_NAME = versionName = a.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_NAME = versionName = "";
        }
        contentResolver = CONTENT_RESOLVER = a.getContentResolver();
        connectivityManager = CONNECTIVITY_MANAGER = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = WIFI_MANAGER = (WifiManager) a.getSystemService(Context.WIFI_SERVICE);
        activityManager = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        alarmManager = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        notificationManager = notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        isTablet = isLargeLayout = largeScreen = (resources.getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        return getPreferences(name);
    }

    public static SharedPreferences preferences(String name) {
        return getPreferences(name);
    }

    public static void showMessage(int resId) {
        showText(resources.getString(resId));
    }

    public static void showToast(int resId) {
        showMessage(resId);
    }

    public static void showText(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    /** Long toast: it is read for some seconds before the process ends. */
    public static void showAlert(CharSequence text) {
        toast(text, Toast.LENGTH_LONG);
    }

    private static void toast(final CharSequence text, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /** android.os.SystemProperties is hidden: read through reflection; "" when missing. */
    public static String getSystemProperty(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A partial wake lock, or null when the power service is missing. */
    public static PowerManager.WakeLock newWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PACKAGE_NAME + ":wakelock");
    }

    /** Runs the runnable in the background after the delay. */
    public static void schedule(final Runnable runnable, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(runnable);
            }
        }, delayMillis);
    }

    /** Starts from the application context, so on a new task. */
    public static void startActivity(Intent intent) {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Background work on an unbounded pool (long-lived loops and blocking daemons run here), and
     * posts to the UI thread.
     */
    public static final class TaskExecutor implements java.util.concurrent.Executor {
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }

        /** onPostExecute stays on the UI thread. */
        @SuppressWarnings("unchecked")
        public void execute(AsyncTask task, Object... params) {
            task.executeOnExecutor(pool, params);
        }

        public boolean post(Runnable runnable) {
            return handler.post(runnable);
        }
    }
}
