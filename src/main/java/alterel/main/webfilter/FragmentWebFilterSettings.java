/*
 * Shows the web filter's category groups in an expandable list and keeps at most one group open.
 * Which group is open is recorded in the static expandedGroups array. Because the array is not
 * tied to any fragment instance, a recreated view re-expands the recorded group. When the profile
 * is not editable, the title says the filter is locked and names the first endpoint host when
 * endpoint is enabled.
 */
package alterel.main.webfilter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.AbstractFragment;
import f0.android.Android;

import alterel.endpoint.Endpoint;
import alterel.main.main.WebFilterListAdapter;
import alterel.vpn.VpnSystem;
import alterel.vpn.connection.VpnConnection;
import alterel.webfilter.WebFilterGroups;

public final class FragmentWebFilterSettings extends AbstractFragment {

	/**
	 * Indexed by list group position and sized from WebFilterGroups.groups when the class loads;
	 * true marks an expanded group.
	 */
	public static final boolean[]	expandedGroups = new boolean[WebFilterGroups.groups.length];
	
	View rootView;
	ExpandableListView groupList;
	
	// removes itself after the first layout pass
	final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
	};
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VpnSystem.getConnection();

		final boolean isEditable = VpnConnection.isProfileEditable();

		rootView = inflater.inflate(R.layout.frag_webfilter_settings, container, false);

		if(!isEditable) {
			String webFilterOwnerTitle = null;
			if(Endpoint.isEnabled()) {
				webFilterOwnerTitle = Endpoint.host(0);
			}
			TextView textView = (TextView) rootView.findViewById(R.id.wf_settings_title);
			if(TextUtils.isEmpty(webFilterOwnerTitle)) {
				textView.setText(R.string.webfilter_status_title_locked);
			} else {
				textView.setText(Android.resources.getString(R.string.webfilter_status_title_locked_by) + " " + webFilterOwnerTitle);
			}
		}

		groupList = (ExpandableListView) rootView.findViewById(R.id.wf_settings_list);
		groupList.setGroupIndicator(null);
		groupList.setAdapter(new WebFilterListAdapter());
		
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// The listeners are attached before the restore loop, so each expandGroup call below also
		// runs the expand listener, which collapses the other groups and keeps the flags
		// consistent.
		groupList.setOnGroupCollapseListener(groupCollapseListener);
		groupList.setOnGroupExpandListener(groupExpandListener);
		
		for (int i=0; i< expandedGroups.length; i++) {
			if (expandedGroups[i]) groupList.expandGroup(i);
		}
		
		return rootView;
	}

	//callback when a category group is collapsed
	private final ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener(){
		@Override
		public void onGroupCollapse(int groupPosition) {
			expandedGroups[groupPosition] = false;
		}
	};
	
	//callback when a category group is expanded
	private final ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener(){
		@Override
		public void onGroupExpand(int groupPosition) {
			// Collapsing the others makes the collapse listener clear their flags. For example, if
			// group 2 is open and the user expands group 4, group 2 is collapsed, flag 2 becomes
			// false and flag 4 becomes true.
			for (int i=0; i< expandedGroups.length; i++) {
				if (i!=groupPosition) {
					groupList.collapseGroup(i);
				}
			}
			expandedGroups[groupPosition] = true;
		}
	};
}
