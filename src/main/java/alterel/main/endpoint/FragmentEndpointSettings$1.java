package alterel.main.endpoint;

import android.widget.CompoundButton;

import alterel.app.AlteRelAndroid;
import alterel.vpn.profile.VpnProfiles;

/**
 * Turning the switch on connects the endpoint profile through the main session, and turning it off
 * disconnects it. The listener is attached only when settings are unlocked.
 */
class FragmentEndpointSettings$1 implements CompoundButton.OnCheckedChangeListener {
    FragmentEndpointSettings$1(FragmentEndpointSettings fragmentendpointsettings) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        if (flag) {
            AlteRelAndroid.mainSession.connect(VpnProfiles.endpointProfile);
        } else {
            AlteRelAndroid.mainSession.disconnect(VpnProfiles.endpointProfile);
        }
    }
}
