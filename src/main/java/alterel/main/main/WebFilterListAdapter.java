/*
 * Feeds an expandable list with one header row per web filter group. Under each header it shows
 * one extra row with allow-all and deny-all buttons, then one switch row per category. Child
 * position 0 is that button row, so each category row maps to category index position minus one.
 * Button views are kept per group so category switches can re-enable or disable them. The
 * per-group status array, refreshed when a header is drawn or a switch flips, decides whether a
 * newly drawn button row starts disabled. Bulk clicks change every category of the group and then
 * call MainScreen.scheduleReset.
 */
package alterel.main.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;
import f0.android.DialogDisplayMessageBuilder;

import alterel.main.MainScreen;
import alterel.vpn.profile.VpnProfiles;
import alterel.webfilter.WebFilterCategory;
import alterel.webfilter.WebFilterGroup;
import alterel.webfilter.WebFilterGroups;

public final class WebFilterListAdapter extends BaseExpandableListAdapter {
	/**
	 * Sums up a group's categories as all allowed, all denied, or a mix, which is the default
	 * case.
	 */
	private static enum WebFilterGroupAllowStatus {
		GROUP_ALLOW_DEFAULT,
		GROUP_ALLOW_ALL,
		GROUP_DENY_ALL
	}
	
	private final WebFilterGroup[] groups = WebFilterGroups.groups;
	/**
	 * Entries stay null until computeGroupAllowStatus runs for that group, and a null entry
	 * matches neither bulk status, so the buttons start active.
	 */
	private final WebFilterGroupAllowStatus[] groupAllowStatuses = new WebFilterGroupAllowStatus[this.groups.length];
	/**
	 * Holds the most recently inflated button of each group so category switch listeners can reach
	 * it; an entry is null until that group's button row has been drawn.
	 */
	final Button[] allowAllButtons = new Button[this.groups.length];
	final Button[] denyAllButtons = new Button[this.groups.length];
	/**
	 * Cleared on the first category switch change, so the clear-cache dialog is shown at most once
	 * per adapter instance.
	 */
	boolean promptClearCache = true;
	
	public final Object getChild(int groupPosition, int childPosition) {
		return this.groups[groupPosition].categories[childPosition].name;
	}

	public final long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within a group; getGroupId likewise returns the bare position.
		return childPosition;
	}

	/**
	 * A new row is inflated on every call and convertView is not reused, so fresh listeners are
	 * attached to fresh views each time.
	 */
	public final View getChildView(final int groupIndex, final int categoryIndex, boolean isLastChild, View convertView, ViewGroup parent) {
		final boolean webFilterEditable = VpnProfiles.webFilterProfile.isEditable();

		View toggleLayout = Android.layoutInflater.inflate(R.layout.itm_webfilter_category, null);
		final TextView title = (TextView)toggleLayout.findViewById(R.id.wf_settings_category_title);
		if (!Android.largeScreen) {
			title.setTextSize(14f);
		}
		
		final Switch categorySwitch = (Switch)toggleLayout.findViewById(R.id.wf_settings_category_switch);
		// Position 0 is the bulk-action row, so its switch is disabled and hidden.
		if (categoryIndex == 0) {
			categorySwitch.setEnabled(false);
			categorySwitch.setVisibility(View.GONE);
			// The first item holds the buttons that allow or deny
			// all the categories of the group
			final Button allowAllButton = (Button)toggleLayout.findViewById(R.id.wf_settings_category_allow_all);
			// Redrawing this row replaces the stored reference, so switch listeners always update
			// the latest button of the group.
			allowAllButtons[groupIndex] = allowAllButton;
			allowAllButton.setEnabled(webFilterEditable);
			allowAllButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					final WebFilterGroup group = WebFilterGroups.groups[groupIndex];
					// Only the background changes here; clickability and the deny button are left
					// as they are.
					allowAllButton.setBackgroundResource(R.drawable.disabled_allow_button);
					
					for (WebFilterCategory category : group.categories) {
						category.setAllowed(true);
					}
					
					MainScreen.scheduleReset();
				}
			});
			
			allowAllButton.setVisibility(View.VISIBLE);
			// Relies on a status computed earlier, for example when getGroupView drew this group's
			// header; a null status leaves the button active.
			if (groupAllowStatuses[groupIndex] == WebFilterGroupAllowStatus.GROUP_ALLOW_ALL) {
				// All allowed already
				allowAllButton.setClickable(false);
				allowAllButton.setBackgroundResource(R.drawable.disabled_allow_button);
			}
			
			final Button denyAllButton = (Button)toggleLayout.findViewById(R.id.wf_settings_category_deny_all);
			denyAllButtons[groupIndex] = denyAllButton;
			denyAllButton.setEnabled(webFilterEditable);
			denyAllButton.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					final WebFilterGroup group = WebFilterGroups.groups[groupIndex];
					denyAllButton.setBackgroundResource(R.drawable.disabled_deny_button);
					
					for (WebFilterCategory category : group.categories) {
						category.setAllowed(false);
					}
					
					MainScreen.scheduleReset();
				}
			});
			
			denyAllButton.setVisibility(View.VISIBLE);
			if (groupAllowStatuses[groupIndex] == WebFilterGroupAllowStatus.GROUP_DENY_ALL) {
				// All denied 
				denyAllButton.setClickable(false);
				denyAllButton.setBackgroundResource(R.drawable.disabled_deny_button);
			}
		} else {
			// Child positions 1..n map to categories 0..n-1; with 3 categories getChildrenCount
			// gives 4 and position 3 shows categories[2].
			final WebFilterCategory category = this.groups[groupIndex].categories[categoryIndex -1];
			categorySwitch.setEnabled(webFilterEditable);
			// The checked state is set before the listener is attached, so loading the stored
			// value does not fire onCheckedChanged.
			categorySwitch.setChecked(category.isAllowed());
			categorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public final void onCheckedChanged(CompoundButton btt, boolean checked) {
					category.setAllowed(checked);
					
					Button denyAllButton = WebFilterListAdapter.this.denyAllButtons[groupIndex];
					Button allowAllButton = WebFilterListAdapter.this.allowAllButtons[groupIndex];
					// Turning one category on means the group is no longer all denied, so deny-all
					// becomes active again; turning one off does the same for allow-all.
					if (checked) {
						if (denyAllButton != null) {
							denyAllButton.setClickable(true);
							denyAllButton.setBackgroundResource(R.drawable.deny_button);
						}
					} else {
						if (allowAllButton != null) {
							allowAllButton.setClickable(true);
							allowAllButton.setBackgroundResource(R.drawable.allow_button);
						}
					}
					
					// Recomputes and stores the group status, then disables the bulk button that
					// now has nothing to do; a mixed result keeps both buttons as set above.
					final WebFilterGroupAllowStatus groupStatus = computeGroupAllowStatus(groupIndex);
					switch (groupStatus) {
						case GROUP_ALLOW_ALL:
							if (allowAllButton != null) {
								allowAllButton.setClickable(false);
								allowAllButton.setBackgroundResource(R.drawable.disabled_allow_button);
							}
							break;
						case GROUP_ALLOW_DEFAULT:
							
							break;
						case GROUP_DENY_ALL:
							if (denyAllButton != null) {
								denyAllButton.setClickable(false);
								denyAllButton.setBackgroundResource(R.drawable.disabled_deny_button);
							}
							break;
					}
					
					if (promptClearCache) {
						promptClearCache = false;
						DialogDisplayMessageBuilder dmb = new DialogDisplayMessageBuilder(R.string.webfilter_clear_cache);
						// Ask the user once to clear the cache after a change
						MainActivity.controller.showDialog(dmb);
					}
				}
			});
			categorySwitch.setVisibility(View.VISIBLE);
				
			// getChild indexes categories directly without the offset, so it is given the category
			// index here rather than the child position.
			title.setText(getChild(groupIndex, categoryIndex -1).toString());
		}
		
		return toggleLayout;
	}

	public final int getChildrenCount(int groupPosition) {
		// One extra child for the bulk-action row at position 0.
		return this.groups[groupPosition].categories.length +1;
	}

	public final Object getGroup(int groupPosition) {
		return this.groups[groupPosition];
	}

	public final int getGroupCount() {
		return this.groups.length;
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Counts the allowed categories, stores the result in groupAllowStatuses and returns it. For
	 * example, 2 of 5 allowed gives GROUP_ALLOW_DEFAULT. An empty group has a count of 0 that
	 * equals its length of 0, and the all-allowed test runs first, so it counts as
	 * GROUP_ALLOW_ALL.
	 */
	final WebFilterGroupAllowStatus computeGroupAllowStatus(int groupIndex) {
		int allowedCount = 0;
		final WebFilterGroup group = (WebFilterGroup)getGroup(groupIndex);
		for (WebFilterCategory category : group.categories) {
			if (category.isAllowed()) {
				allowedCount++;
			}
		}
		
		if (allowedCount == group.categories.length) {
			// All allowed
			groupAllowStatuses[groupIndex] = WebFilterGroupAllowStatus.GROUP_ALLOW_ALL;
		} else if (allowedCount == 0){
			// All denied
			groupAllowStatuses[groupIndex] = WebFilterGroupAllowStatus.GROUP_DENY_ALL;
		} else {
			groupAllowStatuses[groupIndex] = WebFilterGroupAllowStatus.GROUP_ALLOW_DEFAULT;
		}
		
		return groupAllowStatuses[groupIndex];
	}
	
	/**
	 * Inflates a new header each time and refreshes the group's stored status, so a button row
	 * drawn later starts in the matching state.
	 */
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View headerLayout = Android.layoutInflater.inflate(R.layout.itm_webfilter_group, null);
		TextView textView = new TextView(Android.context);
		textView.setText(getGroup(groupPosition).toString());
		
		final TextView headerTextView = (TextView)headerLayout.findViewById(R.id.wf_settings_group_title);
		headerTextView.setText(((WebFilterGroup)getGroup(groupPosition)).name);
		
		// Update group status
		computeGroupAllowStatus(groupPosition);
		
		final ImageView arrow = (ImageView)headerLayout.findViewById(R.id.expandableIcon);
		arrow.setImageResource(isExpanded ? R.drawable.up_arrow : R.drawable.down_arrow);
		
		return headerLayout;
	}

	public final boolean hasStableIds() {
		// Ids equal positions, so they stay stable only while WebFilterGroups.groups keeps its
		// order and sizes.
		return true;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
