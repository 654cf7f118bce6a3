/*
 * Shows the web filter status page: a switch that reflects whether the connection has an always-up
 * request and, when it has one, a list of groups with blocked categories and their violation
 * counts. Switching on opens the confirmation dialog instead of enabling the filter at once;
 * switching off sets the user-disabled flag at once. When the profile is not editable, the switch
 * is disabled, the title says the filter is locked (naming the first endpoint host when endpoint
 * is enabled), and the settings section is hidden. Tapping the settings section opens the web
 * filter settings page through the UI state machine.
 */
package alterel.main.webfilter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;
import f0.utils.DateUnit;

import alterel.app.AlteRelAndroid;
import alterel.endpoint.Endpoint;
import alterel.main.MainFragments;
import alterel.main.main.MainActivity;
import alterel.main.statemachine.UiEvents;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.webfilter.WebFilter;
import alterel.webfilter.WebFilterBlockListAdapter;
import alterel.webfilter.WebFilterBlockListRow;
import alterel.webfilter.WebFilterCategory;
import alterel.webfilter.WebFilterGroup;
import alterel.webfilter.WebFilterGroups;
import alterel.webfilter.WebFilterStats;

import java.util.ArrayList;

public final class FragmentWebFilterConnectedStatus extends AbstractFragment {

	private static final WebFilterGroup[] groups = WebFilterGroups.groups;

	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				MainActivity.instance.showDialog(new DialogEnableWebFilterBuilder());
			} else {
				WebFilter.setDisabledByUser(true);
			}
		}
	};
	
	/**
	 * Joins the names of the disallowed categories with ", " and prefixes them with the blocking
	 * label, or returns "" if nothing is blocked. If every category is blocked, the "all" string
	 * replaces the list: with categories A, B, C and only B blocked the result is the label plus
	 * "B", and with all three blocked it is the label plus the "all" string.
	 */
	private static String buildBlockingText(WebFilterGroup grp){
		int numCats = 0;
		StringBuilder txtBuilder = new StringBuilder();
		for (WebFilterCategory cat : grp.categories){
			if (!cat.isAllowed()){
				if (numCats>0) txtBuilder.append(", ");
				txtBuilder.append(cat.name);
				numCats++;
			}
		}
		
		String temp = txtBuilder.toString();
		// A StringBuilder never yields null, so this only tests for an empty list; callers skip
		// groups whose result is empty.
		if (TextUtils.isEmpty(temp))
			temp = "";
		else temp = Android.resources.getString(R.string.webfilter_blocking) + " " + 
					   (grp.categories.length <= numCats?
							   Android.resources.getString(R.string.webfilter_blocking_all):
							   temp);
		return temp;
	} 
	
	@Override
	public final  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VpnConnection h_connection = VpnSystem.getConnection();
		
		// This value drives both the switch position and whether the blocking list is built below.
		final boolean hasAlwaysUpRequest = h_connection.hasAlwaysUpRequest();
		@SuppressWarnings("unused")
		final boolean isAlwaysUpOnly = h_connection.isAlwaysUpOnly();
		final boolean isEditable = VpnConnection.isProfileEditable();
		
		final View root = inflater.inflate(R.layout.frag_webfilter_connected_status, container, false);

		if(!isEditable) {
			String webFilterOwnerTitle = null;
			if(Endpoint.isEnabled()) {
				webFilterOwnerTitle = Endpoint.host(0);
			}

			TextView textView = (TextView) root.findViewById(R.id.wf_status_title);
			if(TextUtils.isEmpty(webFilterOwnerTitle)) {
				textView.setText(R.string.webfilter_status_title_locked);
			} else {
				textView.setText(Android.resources.getString(R.string.webfilter_status_title_locked_by) + " " + webFilterOwnerTitle);
			}

			root.findViewById(R.id.wf_status_settings_section).setVisibility(View.INVISIBLE);
		}

		Switch swtcMain = (Switch) root.findViewById(R.id.wf_status_status_switch).findViewById(R.id.itm_settings_switch);
		swtcMain.setEnabled(isEditable);
		// The checked state is set before the listener is attached, so restoring the switch does
		// not open the dialog or disable the filter.
		swtcMain.setChecked(hasAlwaysUpRequest);
		swtcMain.setOnCheckedChangeListener(checkedListener);

		if (hasAlwaysUpRequest){
			root.findViewById(R.id.wf_status_current_blocking_section).setVisibility(View.VISIBLE);
			ArrayList<WebFilterBlockListRow> listItems = new ArrayList<WebFilterBlockListRow>();
			for (WebFilterGroup grp : groups){
				// A group is listed only if it exists, has statistics and has at least one blocked
				// category.
				if (grp==null) continue;
				
				WebFilterStats grpStats = WebFilter.getGroupBlockedStatistics (grp.groupId);
				if (grpStats == null) continue;
	
				final String blockingText = buildBlockingText(grp);
				if (TextUtils.isEmpty(blockingText))
					continue;
				
				WebFilterBlockListRow itm = new WebFilterBlockListRow();
				itm.group = grp.name;
				final int cnt = grpStats.count.get();
				// Zero uses its own string with the digit put in front. Other counts use the
				// plural resource, which receives cnt both to choose the plural form and as the
				// format argument.
				if (cnt == 0) {
					String txt = Android.resources.getString(R.string.webfilter_num_zero_violations);
					itm.number = String.valueOf(cnt) + " " + txt;
				} else {
					itm.number = Android.resources.getQuantityString(R.plurals.webfilter_num_violations, cnt, cnt);
				}
				DateUnit dateUnit = grpStats.unit;
				String timeText = "";
				// A null unit, or any unit other than daily, weekly or monthly, leaves the time
				// text empty.
				if(dateUnit != null) {
					switch (dateUnit) {
						case DAYLY:
							timeText = Android.resources.getString(R.string.webfilter_blocking_today);
							break;
						case WEEKLY:
							timeText = Android.resources.getString(R.string.webfilter_blocking_week);
							break;
						case MONTHLY:
							timeText = Android.resources.getString(R.string.webfilter_blocking_month);
							break;
						default:
							break;
					}
				}
				itm.time = timeText;
				itm.subCategories = blockingText;
				listItems.add(itm);
			}
			WebFilterBlockListAdapter adapter = new WebFilterBlockListAdapter(listItems);
			ListView list = (ListView)root.findViewById(R.id.wf_status_blocking_list);
	        list.setAdapter(adapter);
	        // Size the list to the full height of all its rows.
	        int itemHeightInDp = 90;
	        float scale = Android.resources.getDisplayMetrics().density;
	        int itemHeightInPixels = (int) ((itemHeightInDp * scale) + 0.5f);
	        // Each row is 90 dp rounded to whole pixels: at density 2.0 that is 180.5, truncated
	        // to 180 px, so three rows give 540 px.
	        int totalHeight = itemHeightInPixels * adapter.getCount();
	        ViewGroup.LayoutParams lParams = list.getLayoutParams();
	        lParams.height = totalHeight;
	        list.setLayoutParams(lParams);
	        list.requestLayout();
	        
		}
		
		final View settingsSection = root.findViewById(R.id.wf_status_settings_section);
		settingsSection.setOnClickListener(clickListener);

		return root;
	}
	
	/**
	 * Although declared after onCreateView, this field is initialised when the fragment is
	 * constructed, so it is set before onCreateView attaches it.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View v) {
			// Set before dispatch, since the settings state reads the session's last page when choosing its
			// page.
			AlteRelAndroid.mainSession.lastFragment = MainFragments.WEBFILTER_SETTINGS;
			UiEvents.TUNNEL_SETTINGS.dispatch(AlteRelAndroid.mainSession);
		}
	};
}
