/*
 * Turns a profile list into side-menu rows. Each row shows the profile's icon and title, gets a
 * white background when selected, shows green text when active, and connects its profile through
 * the main session when tapped. Item ids are simply positions.
 */
package alterel.main.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.vpn.profile.VpnProfile;
import alterel.vpn.profile.VpnProfileList;

final class ProfileListAdapter extends BaseAdapter {
    private final VpnProfileList profiles;

    public ProfileListAdapter(VpnProfileList profiles) {
        super();
        this.profiles = profiles;
    }

    public final boolean areAllItemsEnabled() {
        return true;
    }

    public final int getCount() {
        return profiles.size();
    }

    public final Object getItem(int position) {
        return profiles.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call without reusing convertView; returns null when the entry
     * is null or the main activity is gone.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        final VpnProfile profile = profiles.get(position);
        if (profile == null) {
            return null;
        }

        MainActivity mainActivity = (MainActivity) MainActivity.controller.getActivity();
        if (mainActivity == null) {
            return null;
        }

        RelativeLayout relativeView = new RelativeLayout(mainActivity);
        Android.layoutInflater.inflate(R.layout.itm_side_menu_item, relativeView, true);
        ((ImageView) relativeView.findViewById(R.id.smi_icon)).setImageResource(profile.getIconResource());
        TextView title = (TextView) relativeView.findViewById(R.id.smi_detail);
        title.setText(profile.title);
        if (profile.isSelected()) {
            // White marks the selected row.
            relativeView.setBackgroundColor(Color.WHITE);
            // The arrow appears only on large layouts, and only for the selected row.
            if (Android.isLargeLayout) {
                ((ImageView) relativeView.findViewById(R.id.smi_arrow)).setVisibility(View.VISIBLE);
            }
        }
        if (profile.isActive()) {
            title.setTextColor(Android.context.getColor(R.color.fcSmiTextGreen));
        }

        relativeView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view2) {
                // Each row's listener captures its own final profile, so a tap connects the
                // profile shown in that row.
                AlteRelAndroid.mainSession.connectProfile(profile);
            }
        });

        return relativeView;
    }
}
