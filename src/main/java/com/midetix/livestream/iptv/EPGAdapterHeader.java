/*
 * Binds a list of time-label strings, one per row, to the txtTime view of item_epg_header. update
 * only swaps the list reference, so the caller must notify the adapter, and any filter call clears
 * that same list.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class EPGAdapterHeader extends RecyclerView.Adapter<EPGAdapterHeader.ItemHolder> implements Filterable {
	private List<String> mItem = new ArrayList<> ();
	private final LayoutInflater mInflater;
	private final Context mContext;


	EPGAdapterHeader(final Context context) {


		mContext = context;
		mInflater = LayoutInflater.from (mContext);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				return new FilterResults();
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// The query is ignored: the list passed to update is emptied whatever the filter
				// text.
				mItem.clear ();
				notifyDataSetChanged ();
			}
		};
	}

	@Override
	public int getItemCount() {
		return mItem.size ();
	}

	@Override
	public int getItemViewType(final int position) {
		// A single view type lets any holder be recycled for any position, unlike EPGAdapter's
		// per-position types.
		return 0;
	}

	@Override
	public void onBindViewHolder(@NonNull final ItemHolder holder, int position){
		holder.update (mItem.get (position));
	}

	@NonNull
	@Override
	public ItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		View itemView = mInflater.inflate (R.layout.item_epg_header, parent, false);

		return new ItemHolder (itemView);
	}


	void update(List<String> mItem) {
		this.mItem = mItem;
	}

	public class ItemHolder extends RecyclerView.ViewHolder{
		TextView time;

		LinearLayout.LayoutParams params,params2;
		TextView valueTV;
		View view;

		ItemHolder(View itemView) {
			super (itemView);
			time= itemView.findViewById(R.id.txtTime);
		}


		void update(String timeText) {
			time.setText(timeText);
		}
	}
}
