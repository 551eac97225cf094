/*
 * Displays channel names in a list. Each row is inflated from the mylist layout and shows the name
 * of the M3UItem at that position in the list passed in.
 */
package com.midetix.livestream.iptv;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * Rows are looked up here by position, so this list must hold at least as many items as the
     * rows the list view requests.
     */
    private List<M3UItem> mItem;

    public CustomListAdapter(Context context, List<M3UItem> item) {
        super(context, R.layout.mylist);
        this.context = (Activity) context;
        this.mItem = item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.mylist, null, true);

        TextView titleText = rowView.findViewById(R.id.item_name);
        TextView titleText7 = rowView.findViewById(R.id.item_name);

        titleText.setText(mItem.get(position).getItemName());
        titleText7.setText(mItem.get(position).getItemName());
        return rowView;
    }
}
