/*
 * Builds the side menu, which holds separate lists of user and corporate VPN profiles plus an
 * add-tunnel button. onCreateView inflates the layout, always hides the web-filter section, stores
 * the list, heading and button views in fields, and then passes this fragment to
 * PerformLoadProfiles.loadProfilesInto. populateLists reads those fields, so it can only work
 * after onCreateView has assigned them. Each list is sized to its full row count so that it does
 * not scroll on its own.
 */
package alterel.main.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;
import f0.android.DialogDisplayMessageBuilder;
import f0.utils.Strings;

import alterel.app.AlteRelAndroid;
import alterel.app.AlteRelApplication;
import alterel.endpoint.Endpoint;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;
import alterel.vpn.profile.VpnProfiles;

public final class FragmentSideMenu extends AbstractFragment {

    private View addTunnelButton;
    private View tunnelsHeadingLayout;
    private ListView userTunnelList;
    private View corpTunnelsHeadingLayout;
    private ListView corpTunnelList;

    private final View.OnClickListener addTunnelListener = new View.OnClickListener() {

        public void onClick(View v) {
            AlteRelAndroid.mainSession.addTunnel();
        }
    };

    // Sizes the list to show every row at 75dp each
    private static void setListHeight(ListView lv, int itemCount) {
        // Converts 75dp to pixels and rounds to nearest by adding 0.5 before truncating, e.g.
        // density 2.625 gives 196.875 + 0.5, which becomes 197 px.
        float density = Android.resources.getDisplayMetrics().density;
        int px = (int) (75 * density + 0.5f);
        // Multiplies by the row count, e.g. 197 px × 4 profiles = 788 px; zero rows gives height
        // 0.
        px *= itemCount;
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = px;
        lv.setLayoutParams(params);
        lv.requestLayout();
    }

    /**
     * A list is touched only when its profile list is non-empty, so an empty list keeps its
     * previous adapter and visibility. The add button is made visible in every case.
     */
    final void populateLists(VpnProfileList userProfiles, VpnProfileList corpProfiles) {
        if (!userProfiles.isEmpty()) {
            // The selected profile is read before setAdapter replaces the adapter, then looked up
            // in the new list, so the same profile stays selected even if its position moved; a
            // result of -1 leaves the list's default selection in place.
            int selectedIndex = userProfiles.indexOfProfile((VpnProfile) userTunnelList
                    .getSelectedItem());
            ProfileListAdapter adapter = new ProfileListAdapter(userProfiles);
            userTunnelList.setAdapter(adapter);
            setListHeight(userTunnelList, adapter.getCount());
            tunnelsHeadingLayout.setVisibility(View.VISIBLE);
            userTunnelList.setVisibility(View.VISIBLE);
            if (-1 != selectedIndex) {
                userTunnelList.setSelection(selectedIndex);
            }
        }

        if (!corpProfiles.isEmpty()) {
            int selectedIndex = corpProfiles.indexOfProfile((VpnProfile) corpTunnelList
                    .getSelectedItem());
            ProfileListAdapter adapter = new ProfileListAdapter(corpProfiles);
            corpTunnelList.setAdapter(adapter);
            setListHeight(corpTunnelList, adapter.getCount());
            corpTunnelsHeadingLayout.setVisibility(View.VISIBLE);
            corpTunnelList.setVisibility(View.VISIBLE);
            if (-1 != selectedIndex) {
                corpTunnelList.setSelection(selectedIndex);
            }
        }

        addTunnelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        VpnConnection connection = VpnSystem.getConnection();

        connection.hasAlwaysUpRequest();
        connection.isAlwaysUpOnly();
        VpnConnection.isAlwaysOnSupported();

        View v = inflater.inflate(R.layout.frag_side_menu, container, false);

        View wfSectionHeadingLayout = v.findViewById(R.id.side_menu_wf_heading_layout);
        View wfSectionLayout = v.findViewById(R.id.side_menu_wf_section);
        View wfSectionArrow = wfSectionLayout.findViewById(R.id.side_menu_wf_section_arrow);

        // Both web-filter views are hidden unconditionally here and never shown again in this
        // class.
        wfSectionHeadingLayout.setVisibility(View.GONE);
        wfSectionLayout.setVisibility(View.GONE);

        VpnProfiles.webFilterProfile.isSelected();

        tunnelsHeadingLayout = v.findViewById(R.id.side_menu_tunnels_heading_layout);
        userTunnelList = (ListView) v.findViewById(R.id.side_menu_user_tunnel_list);
        corpTunnelsHeadingLayout = v.findViewById(R.id.side_menu_corp_tunnels_heading_layout);
        corpTunnelList = (ListView) v.findViewById(R.id.side_menu_corporate_tunnel_list);
        addTunnelButton = v.findViewById(R.id.side_menu_add_tunnel);
        addTunnelButton.setOnClickListener(addTunnelListener);

        // Must come after the view fields above are assigned, because populating the lists
        // dereferences them.
        PerformLoadProfiles.loadProfilesInto(this);

        return v;
    }

    private final View.OnClickListener wfClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            VpnProfile profile = VpnProfiles.webFilterProfile;
            switch (profile.types) {
                case WEBFILTER:
                    if (!profile.isEditable()) {
                        String msg;
                        String name = !AlteRelApplication.isStandalone() ? Endpoint.host(0) : null;
                        name = Strings.nullToEmpty(name).trim();
                        if (TextUtils.isEmpty(name)) {
                            name = AlteRelAndroid.appName;
                        }

                        msg = String.format(Android.resources
                                .getString(R.string.webfilter_managed_by_endpoint), name);
                        MainActivity.instance.openDialog(new DialogDisplayMessageBuilder(msg));
                    }
                    break;
                default:
                    break;
            }
            AlteRelAndroid.mainSession.connectProfile(profile);
        }
    };
}
