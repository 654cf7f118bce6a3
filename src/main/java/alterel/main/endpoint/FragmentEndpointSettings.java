/*
 * Builds the endpoint settings view from stored endpoint state. It has an enable switch that
 * connects or disconnects the endpoint profile. While enabled, a list shows registered hosts with
 * their online status. A preferred host entry opens its edit dialog. When the endpoint is locked,
 * the switch and that entry are disabled. The view is a snapshot and changes only when the
 * fragment is rebuilt, which the dialogs arrange through MainScreen.scheduleReset.
 */
package alterel.main.endpoint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;

import alterel.app.AlteRelAndroid;
import alterel.app.NativeEndpoint;
import alterel.endpoint.Endpoint;
import alterel.main.main.MainActivity;
import alterel.vpn.profile.VpnProfiles;

public class FragmentEndpointSettings extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EndPointRegisteredList list = new EndPointRegisteredList();
        boolean enabled = Endpoint.isEnabled();
        boolean unlocked = !Endpoint.isLocked(); // don't edit if locked
        View view = inflater.inflate(R.layout.frag_endpoint_settings, container, false);

        ListView listView = (ListView) view.findViewById(R.id.ep_registered_host_list);
        
        View epSwitchView = view.findViewById(R.id.ep_setting_switch);
        
        TextView endpointSwitchTitle = (TextView) epSwitchView.findViewById(R.id.itm_settings_switch_title);
        Switch endpointSwitch = (Switch) epSwitchView.findViewById(R.id.itm_settings_switch);
        endpointSwitchTitle.setText(R.string.endpoint_enable);
        endpointSwitch.setChecked(enabled);
        // The listener is attached after setChecked, so setting the initial state never starts a
        // connect or disconnect.
        if(unlocked)
            endpointSwitch.setOnCheckedChangeListener(switchListener);
        else
            endpointSwitch.setEnabled(false);
        
        
        if(enabled) {
            String registeredText = Android.resources.getString(R.string.endpoint_registered_status)+" ";
            String onlineText = " "+Android.resources.getString(R.string.endpoint_online_prefix);
            RelativeLayout endpointListView = new RelativeLayout(Android.application);
            Android.inflater.inflate(R.layout.itm_detail_row, endpointListView, true);
            // Slots 0 through 9 are the registered hosts; slot 10 is the preferred host read
            // further down.
            for(int i=0; i <= 9; i++) {
                String host = Endpoint.host(i);
                String port = Endpoint.port(i);
                String sn = Endpoint.sn(i);
                // A slot appears only when both host and port are non-empty.
                if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
                    EndPointRegisteredListRow row = new EndPointRegisteredListRow(host,port);
                    // Online state is queried once per row while the view is built.
                    if(NativeEndpoint.isServerOnline(host,port)) {
                        row.label = onlineText+" "+host;
                        row.startIconResId = R.drawable.ic_action_registeredonline;
                    } else {
                        row.label = registeredText+" "+host;
                        row.startIconResId = R.drawable.ic_action_registeredoffline;
                    }
                    if(!TextUtils.isEmpty(sn)) {
                        row.value = "SN: "+sn;
                    }
                    row.endIconResId = R.drawable.not_protected_icon;
                    list.add(row);
                }
            }
            // When no slot is filled, a single row with null host/port and only a label is shown.
            if(list.isEmpty()) {
                EndPointRegisteredListRow row2 = new EndPointRegisteredListRow(null,null);
                row2.label = Android.resources.getString(R.string.endpoint_searching_status);
                list.add(row2);
            }
            //variable height implementation of the ListView.
            EndPointRegisteredListAdapter adapter = new EndPointRegisteredListAdapter(list);

            listView.setAdapter(adapter);      
         
            // Fixed height of 62 dp per row, rounded to pixels: at density 2.0 a row is 124 px, so
            // three rows give 372 px. The list is sized to hold every row at once.
            int itemHeightDP = 62;
            final float scale = Android.resources.getDisplayMetrics().density;
            int itemHeightPx = (int) (itemHeightDP * scale + 0.5f);
            int listViewHeight = adapter.getCount() * itemHeightPx;
            
            ViewGroup.LayoutParams mParams = listView.getLayoutParams();
            mParams.height = listViewHeight;
            listView.setLayoutParams(mParams);
            listView.requestLayout();
        } else { //hide the EP group
            // With the endpoint disabled, the whole registered-host section is hidden.
            view.findViewById(R.id.ep_status_dynamic_hide_section).setVisibility(View.GONE);
        }
        
        View prefHostView = view.findViewById(R.id.preferred_host_section);
        TextView prefHostSubTitle = (TextView) view.findViewById(R.id.preferred_host_subtitle);
        // index 10 holds the preferred host
        prefHostSubTitle.setText(Endpoint.host(10));
        if(unlocked)
            prefHostView.setOnClickListener(clickListener);
        else
            prefHostView.setEnabled(false);

        return view;
    }

    /**
     * Opens the preferred host dialog; attached only when the endpoint is not locked.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MainActivity.controller.showDialog(new DialogEditPreferHostBuilder());
        }
    };
    
    /**
     * Follows the switch, connecting or disconnecting the fixed endpoint profile through the main
     * session.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                AlteRelAndroid.mainSession.connect(VpnProfiles.endpointProfile);
            } else {
                AlteRelAndroid.mainSession.disconnect(VpnProfiles.endpointProfile);
            }
        }
    };
}
