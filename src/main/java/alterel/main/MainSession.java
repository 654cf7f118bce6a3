/*
 * Holds the main screen's two profile lists and turns profile actions into UI events and
 * connections. When updateProfiles receives the lists during startup, it adds a tunnel if both are
 * empty. Otherwise it connects the auto-connect default, or else reconnects a stored connected
 * profile. Resets and credential loads schedule a main screen rebuild through MainScreen.
 */
package alterel.main;

import alterel.app.AlteRelSession;
import alterel.endpoint.Endpoint;
import alterel.main.main.DialogDeleteProfileBuilder;
import alterel.main.main.MainActivity;
import alterel.main.main.MainActivityController;
import alterel.main.statemachine.UiEvents;
import alterel.main.webfilter.FragmentWebFilterSettings;
import alterel.start.StartStorage;
import alterel.vpn.connection.VpnNetworkFlags;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfileTypes;

import java.util.Arrays;

public final class MainSession extends AlteRelSession {
    public boolean startupDone;
    public VpnProfileList primaryProfiles;
    public VpnProfileList secondaryProfiles;
    
    @Override
    public final void onSessionChanged() {
        MainEvents.resolveProfileEvents(profile).dispatch(this);
    }
    
    @Override
    public final void loadCredentials() {
        super.loadCredentials();
        MainScreen.scheduleReset();
    }
    
    public final void setProfiles(final VpnProfileList primary, final VpnProfileList secondary) {
        primaryProfiles = primary;
        secondaryProfiles = secondary;
    }
    
    /**
     * True when the given profile auto-connects for these flags, or when any other auto-connect
     * profile exists in either list. Example: primary holds auto-connect P equal to profile and
     * secondary holds none, giving false; add an auto-connect Q to secondary and it gives true.
     * The profile must be non-null.
     */
    public final boolean conflictsWithConnected(final VpnProfile profile, final VpnNetworkFlags netFlags) {
        if (profile.isAutoConnect(netFlags)) {
            return true;
        }
        // any auto-connect profile other than a single copy of the given one conflicts
        VpnProfile matched = null;
        for (final VpnProfile other : primaryProfiles) {
            if (other.isAutoConnect()) {
                if (matched != null || !other.equals(profile)) {
                    return true;
                }
                matched = other;
            }
        }
        // matched carries over from the primary list, so a copy set to auto-connect in both lists
        // counts as a conflict.
        for (final VpnProfile other : secondaryProfiles) {
            if (other.isAutoConnect()) {
                if (matched == null && other.equals(profile)) {
                    matched = other;
                    continue;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clearing the profile first means TUNNEL_ADD is dispatched with no selected profile.
     */
    public final void addTunnel() {
        MainActivityController.setUserIsReady();
        setProfile(null);
        UiEvents.TUNNEL_ADD.dispatch(this);
    }
    
    /**
     * The secondary list wins over the primary; null when neither has an auto-connect profile.
     */
    public final VpnProfile getDefaultProfile() {
        final VpnProfile secondaryDefault = secondaryProfiles.findAutoConnectProfile();
        return secondaryDefault != null ? secondaryDefault : primaryProfiles.findAutoConnectProfile();
    }
    
    @Override
    public final void reset() {
        super.reset();
        // Collapses every web filter group, so that screen starts folded after a reset.
        Arrays.fill(FragmentWebFilterSettings.expandedGroups, false);
        MainScreen.scheduleReset();
    }
    
    @Override
    public final void onDisconnected() {
        MainEvents.resolveDisconnectEvents(profile).dispatch(this);
    }
    
    public final void updateProfiles(final VpnProfileList primary, final VpnProfileList secondary) {
        // Read before the lists are replaced and dereferenced below, so getProfile must not return
        // null here.
        final VpnProfile profile = getProfile();
        primaryProfiles = primary;
        secondaryProfiles = secondary;
        
        final boolean empty = primaryProfiles.isEmpty() && secondaryProfiles.isEmpty();
        // The startup choice applies only while startupDone is false and no profile type is known;
        // otherwise only the lists change.
        if (!startupDone && profile.types == VpnProfileTypes.UNKNOWN) {
            if (empty) {
                addTunnel();
            } else {
                final VpnProfile defaultProfile = getDefaultProfile();
                if (defaultProfile != null) {
                    connect(defaultProfile);
                    onSessionChanged();
                } else {
                    Endpoint.setUserIsReady();
                    // Primary is searched before secondary for a stored connected profile; nothing
                    // connects when neither has one.
                    VpnProfile connected = StartStorage.findConnectedProfile(primaryProfiles);
                    if (connected == null) {
                        connected = StartStorage.findConnectedProfile(secondaryProfiles);
                    }
                    if (connected != null) {
                        connectProfile(connected);
                    }
                }
            }
        }
    }
    
    /**
     * Deletion is left to the dialog builder, which receives this session and the profile.
     */
    public final void requestDeleteProfile(final VpnProfile profile) {
        MainActivity.controller.showDialog(new DialogDeleteProfileBuilder(this, profile));
    }
    
    public final void editProfile(final VpnProfile profile) {
        setProfile(profile);
        UiEvents.TUNNEL_SETTINGS.dispatch(this);
    }
    
    public final void connectProfile(final VpnProfile profile) {
        MainActivityController.setUserIsReady();
        setProfile(profile);
        onSessionChanged();
    }
    
    /**
     * Empty lists from the start, so getDefaultProfile and conflictsWithConnected work before the
     * first setProfiles or updateProfiles.
     */
    public MainSession() {
        primaryProfiles = new VpnProfileList();
        secondaryProfiles = new VpnProfileList();
    }
}
