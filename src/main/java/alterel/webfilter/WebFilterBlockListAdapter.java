/*
 * Adapter that shows WebFilterBlockListRow items in a list. Each row shows a category, a number, a
 * time and subcategories.
 */
package alterel.webfilter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fortinet.alterel_vpn.R;

import f0.android.Android;

import alterel.main.main.MainActivity;

import java.util.ArrayList;

public final class WebFilterBlockListAdapter extends ArrayAdapter<WebFilterBlockListRow>
{ 
	//////////////////////////////////////////////////////////////////////////////////////

	public WebFilterBlockListAdapter(ArrayList<WebFilterBlockListRow> items) 
	{
        // Uses the activity from MainActivity.controller as the context. The layout id is passed
        // to ArrayAdapter, but getView below builds rows itself.
        super(MainActivity.controller.getActivity(), R.layout.itm_webfilter_block_status_row, items);
    }
    
	//////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) 
    {
        WebFilterBlockListRow web_block_items = getItem(position);
        
        // A new row is built on every call. convertView is not used.
        RelativeLayout rowView = new RelativeLayout(Android.context);
        // With attachToRoot set to true, the row layout is inflated inside rowView. The TextViews
        // are then found under rowView.
        Android.inflater.inflate(R.layout.itm_webfilter_block_status_row, rowView, true);
        TextView category = (TextView) rowView.findViewById(R.id.wf_block_status_category);
        TextView number = (TextView) rowView.findViewById(R.id.wf_block_status_number);
        TextView time = (TextView) rowView.findViewById(R.id.wf_block_status_time);
        TextView sub_categories = (TextView) rowView.findViewById(R.id.wf_block_status_sub_categories);
        // All four fields are Strings, so setText takes them as text, not as resource ids.
        category.setText(web_block_items.group);
        number.setText(web_block_items.number);
        time.setText(web_block_items.time);
        sub_categories.setText(web_block_items.subCategories);
        return (rowView);
    }
    
	//////////////////////////////////////////////////////////////////////////////////////
}
