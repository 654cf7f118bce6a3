/*
 * Binds AbstractPreferences to the "app-settings" store, passing null as its second argument.
 */
package alterel.app;

import f0.android.AbstractPreferences;

public final class AlteRelPreferences extends AbstractPreferences {
    public AlteRelPreferences() {
        super("app-settings", null);
    }
}
