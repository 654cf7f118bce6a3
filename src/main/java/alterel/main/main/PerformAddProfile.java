/*
 * Creates a user profile with a given name and type off the UI thread, refusing a name already
 * used as a stored profile's title. doInBackground reads the stored profiles, checks titles, and
 * creates and saves the new profile. onPostExecute then selects it in the main session or shows
 * the error message.
 */
package alterel.main.main;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.utils.AbstractAsyncTask;

import alterel.app.AlteRelAndroid;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileListStorage;
import alterel.vpn.profile.VpnProfileTypeSources;
import alterel.vpn.profile.VpnProfileTypes;

final class PerformAddProfile extends AbstractAsyncTask {
    private VpnProfile profile;
    /**
     * -1 means no error; only the duplicate-name check changes it.
     */
    private int errorResId = -1;
    private final String name;
    private final VpnProfileTypes type;

    public PerformAddProfile(String name, VpnProfileTypes type) {
        super();
        this.name = name;
        this.type = type;
    }

    protected final Object doInBackground(final Object[] params) {
        final VpnProfileList profiles = new VpnProfileList();
        VpnProfileListStorage.readProfiles(profiles, null);
        for (VpnProfile profile : profiles) {
            // Comparison ignores case, so "Office" clashes with an existing "office".
            if (profile.title.equalsIgnoreCase(this.name)) {
                this.errorResId = R.string.error_duplicate_tun_name;
                break;
            }
        }
        if (-1 == this.errorResId) {
            this.profile = VpnProfileListStorage.createProfile(this.type, VpnProfileTypeSources.USER);
            this.profile.title = this.name;
            VpnProfileListStorage.saveProfile(this.profile);
        }
        return null;
    }

    protected final void onPostExecute(final Object result) {
        // profile is assigned only on the no-error path, so a null profile means errorResId holds
        // the duplicate-name message.
        if (this.profile != null) {
            AlteRelAndroid.mainSession.setProfile(this.profile);
        }
        else {
            Android.showMessage(this.errorResId);
        }
    }
}
