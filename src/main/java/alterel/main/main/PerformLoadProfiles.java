/*
 * Fills the side menu's two profile lists, reading storage in the background only when its
 * revision differs from the one last loaded; otherwise the lists cached on the main session are
 * reused. After a read, onPostExecute records the revision, fills the menu and refreshes the
 * session cache, so the next call with an unchanged revision skips storage.
 */
package alterel.main.main;

import f0.android.Android;
import f0.utils.AbstractAsyncTask;

import alterel.app.AlteRelAndroid;
import alterel.main.MainSession;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileListStorage;

final class PerformLoadProfiles extends AbstractAsyncTask {
    /**
     * Static and shared by every load; it starts at 0, so a storage revision of 0 counts as
     * already loaded and the session's lists are used.
     */
    private static int loadedRevision;
    private static final MainSession session = AlteRelAndroid.mainSession;
    private final FragmentSideMenu menu;
    private VpnProfileList userProfiles;
    private VpnProfileList defaultProfiles;
    private int revision;

    private PerformLoadProfiles(FragmentSideMenu menu) {
        this.menu = menu;
    }

    public static void loadProfilesInto(FragmentSideMenu fragment) {
        if (VpnProfileListStorage.getRevision() == loadedRevision) {
            fragment.populateLists(session.primaryProfiles, session.secondaryProfiles);
        } else {
            Android.executor.execute(new PerformLoadProfiles(fragment), new Void[0]);
        }
    }

    protected final Object doInBackground(Object[] arguments) {
        userProfiles = new VpnProfileList();
        defaultProfiles = new VpnProfileList();
        revision = VpnProfileListStorage.readProfiles(userProfiles, defaultProfiles);
        return null;
    }

    protected final void onPostExecute(final Object result) {
        // Records the revision returned by the read itself, so a change made during the read
        // triggers another load next time.
        PerformLoadProfiles.loadedRevision = revision;
        menu.populateLists(userProfiles, defaultProfiles);
        session.updateProfiles(userProfiles, defaultProfiles);
    }
}
