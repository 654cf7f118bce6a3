/*
 * Renders each registered-host row into a detail-row layout. The label and subtitle are hidden
 * when empty, and icons are hidden when unset. Only the end icon reacts to taps, because every
 * list item reports itself disabled.
 */
package alterel.main.endpoint;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.main.main.MainActivity;

final class EndPointRegisteredListAdapter extends ArrayAdapter<EndPointRegisteredListRow> {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // here you get row object with data
        EndPointRegisteredListRow row = getItem(position);
        RelativeLayout view = null;

        // get handle reference to parent activity (necessary, for example, to access inflater)
        MainActivity activity = (MainActivity) MainActivity.controller.getActivity(); 
        if (activity == null)
            (new Object[1])[0] = "missing activity";
        else {
            // convertView is not reused; each call inflates a fresh row into a new layout.
            view = new RelativeLayout(activity);
            Android.inflater.inflate(R.layout.itm_detail_row, view, true);

            TextView labelView = (TextView) view.findViewById(R.id.detail_row_label);
            TextView subtitleView = (TextView) view.findViewById(R.id.detail_row_subtitle);
            ImageView startImageView = (ImageView) view.findViewById(R.id.detail_row_icon_image);
            ImageView endImageView = (ImageView) view.findViewById(R.id.detail_row_accessory);

            if (TextUtils.isEmpty(row.label)) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(row.label);
            }

            if (TextUtils.isEmpty(row.value)) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(row.value);
            }
            // -1 in startIconResId or endIconResId means no icon. Any other value is used as a drawable
            // resource id.
            if (-1 == row.startIconResId) {
                startImageView.setVisibility(View.GONE);
            } else {
                startImageView.setVisibility(View.VISIBLE);
                startImageView.setImageResource(row.startIconResId);
            }
            if (-1 == row.endIconResId) {
                endImageView.setVisibility(View.GONE);
            } else {
                endImageView.setVisibility(View.VISIBLE);
                endImageView.setImageResource(row.endIconResId);
                // The row handles clicks on its end icon and opens the unregister dialog for its
                // own host/port.
                endImageView.setOnClickListener(row);
            }
        }
        return view;
    }

    /**
     * Every item is disabled, so the list reports no item clicks; only the end icon's own listener
     * acts.
     */
    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    /**
     * Uses the current main activity as context, and the given list is the adapter's data.
     */
    public EndPointRegisteredListAdapter(EndPointRegisteredList endPointRegisteredList) {
        super(MainActivity.controller.getActivity(), R.layout.itm_detail_row, endPointRegisteredList);
    }
}
