/*
 * Reads and writes web filter settings in the web filter profile's shared preferences: allow or
 * deny strings keyed by site category id, and a disabled flag. Category indexes are mapped to ids
 * through WebFilter.getCategoryId, and a negative id means nothing is read or written for that
 * category.
 */
package alterel.webfilter;

import android.content.SharedPreferences;
import android.text.TextUtils;

import f0.utils.Strings;

import alterel.vpn.profile.VpnProfileStorage;
import alterel.vpn.profile.VpnProfiles;

import java.util.Locale;

public final class WebFilterStorage extends VpnProfileStorage {
    /**
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale, so keys written and read
     * match.
     */
    private static String categoryKey(int sitecatid) {
        return String.format(Locale.ENGLISH, "webfilter.category.%d", Integer.valueOf(sitecatid));
    }

    /**
     * A negative id counts as allowed whatever defaultValue is. Otherwise a stored "allow" or
     * "deny" decides, and a missing, empty or unknown value falls back to defaultValue.
     */
    public static boolean isCategoryAllowed(int categoryIndex, boolean defaultValue) {
        boolean result = true;

        int siteCatId = WebFilter.getCategoryId(categoryIndex);
        if (siteCatId < 0) {
            result = true;
        } else {

            String value = Strings.getPreference(VpnProfiles.webFilterProfile.getSharedPreferences(),
                    categoryKey(siteCatId));
            if (TextUtils.isEmpty(value)) {
                result = defaultValue;
            } else {
                if (value.equals("allow")) {
                    result = true;
                } else {
                    if (value.equals("deny")) {
                        result = false;
                    } else {
                        result = defaultValue;
                    }
                }
            }
        }

        return result;
    }

    public static boolean isDisabled() {
        return true;
    }

    /**
     * Only stages the change in the caller's editor, which must apply or commit it.
     */
    public static void setCategoryAllowed(SharedPreferences.Editor editor, int categoryIndex, boolean allowed) {

        int siteCatId = WebFilter.getCategoryId(categoryIndex);
        if (siteCatId >= 0) {
            editor.putString(categoryKey(siteCatId), allowed ? "allow" : "deny");
        }
    }

    public static void setDisabled(boolean value) {


        SharedPreferences sharedPreferences = VpnProfiles.webFilterProfile.getSharedPreferences();

        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        synchronized (sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("webfilter.disabled", value ? "y" : "n");
            editor.apply();
        }
    }
}
