/*
 * A SharedPreferences that passes every call to a named application file, which is opened through
 * Android.getPreferences on the first call to any method. Constructing one does not touch Android,
 * so it may happen before Android.init; the first read or edit must come after it. The optional
 * listener is registered once, at that same first opening.
 */
package f0.android;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A named preferences file of the application, opened on first use.
 */
public abstract class AbstractPreferences implements SharedPreferences {
    private final String name;
    private final OnSharedPreferenceChangeListener listener;
    /**
     * Set lazily by get and read only through it, under get's lock.
     */
    private SharedPreferences preferences;

    /** listener, when not null, is registered on the file. */
    protected AbstractPreferences(String name, OnSharedPreferenceChangeListener listener) {
        this.name = name;
        this.listener = listener;
    }

    /**
     * Synchronized, so that threads making their first call together open the file and register
     * the listener once.
     */
    private synchronized SharedPreferences get() {
        if (preferences == null) {
            preferences = Android.getPreferences(name);
            if (listener != null) {
                // The field keeps the listener strongly referenced, which matters because
                // SharedPreferences holds its listeners weakly.
                preferences.registerOnSharedPreferenceChangeListener(listener);
            }
        }
        return preferences;
    }

    @Override public Map<String, ?> getAll() { return get().getAll(); }
    @Override public String getString(String key, String defValue) { return get().getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return get().getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return get().getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return get().getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return get().getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return get().getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return get().contains(key); }
    /**
     * The underlying file's editor, so apply and commit write to that file directly.
     */
    @Override public Editor edit() { return get().edit(); }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { get().registerOnSharedPreferenceChangeListener(l); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { get().unregisterOnSharedPreferenceChangeListener(l); }
}
