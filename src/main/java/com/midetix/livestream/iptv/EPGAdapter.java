/*
 * Shows one horizontal timeline row per EPGItem in a RecyclerView, drawing each programme as a
 * TextView 2dp wide per minute followed by a 1dp divider. Tapping a programme fills and positions
 * a shared detail box and asks MainActivity to expand the row; tapping the box collapses it.
 * Selection lives in the adapter fields pos, posText and posExpand, which every holder reads on
 * rebind, so each click ends with notifyDataSetChanged. Visibility depends on MainActivity's
 * static isFav and tabHost, and the constructor needs a MainActivity whose content view contains
 * EPGContainer.
 */
package com.midetix.livestream.iptv;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class EPGAdapter extends RecyclerView.Adapter<EPGAdapter.ItemHolder> implements Filterable {
	private List<EPGItem> mItem = new ArrayList<>();
	private final LayoutInflater mInflater;
	private final Context mContext;
	M3UPlaylist playlist;
	Boolean isFav;
	/**
	 * -5 marks "nothing selected" for pos, posExpand and posText; it never equals an adapter
	 * position or programme index.
	 */
	Integer pos= (-5);
	Integer posExpand= (-5);
	Integer posText= (-5);
	View rootView;
	RelativeLayout EPGContainer;

	EPGAdapter(final Context context) {
		mContext = context;
		mInflater = LayoutInflater.from (mContext);
		rootView = ((MainActivity) mContext)
				.getWindow()
				.getDecorView()
				.findViewById(android.R.id.content);
		EPGContainer= rootView.findViewById(R.id.EPGContainer);
	}

	@Override
	public Filter getFilter() {
		// Filtering ignores the query: publishResults clears mItem, which is the very list object
		// passed to update, so the caller's list is emptied too.
		return new Filter () {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				return new FilterResults ();
			}

			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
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
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Returning the position gives every row its own view type, so a holder is only reused for the
	 * same position.
	 */
	@Override
	public int getItemViewType(final int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
		holder.update (mItem.get (position));
	}

	@NonNull
	@Override
	public ItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		View itemView = mInflater.inflate (R.layout.item_epg, parent, false);

		return new ItemHolder (itemView);
	}


	/**
	 * Only swaps the list reference and flag; the caller must call notifyDataSetChanged for the
	 * change to show.
	 */
	void update(List<EPGItem> mItem, Boolean isFav) {
		this.mItem = mItem;
		this.isFav=isFav;
	}


	class ItemHolder extends RecyclerView.ViewHolder {
		TextView time;

		LinearLayout textContainer,infoDetailContainer;
		TextView txtStartStop,txtDescription;

		ItemHolder(View itemView) {
			super (itemView);
			textContainer= itemView.findViewById(R.id.textContainer);
			infoDetailContainer= itemView.findViewById(R.id.infoDetailContainer);
			txtStartStop= itemView.findViewById(R.id.txtStartStop);
			txtDescription= itemView.findViewById(R.id.txtDescription);
		}


		/**
		 * Rebuilds the row on every bind; entries with a null start, such as the 'Not Available'
		 * placeholder, add nothing.
		 */
		void update(EPGItem item) {
			textContainer.removeAllViews ();
			for (int i = 0; i < item.getItemTitle ().size (); i++) {
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
				if (item.getItemStart().get(i)!=null) {
					Date fixedStart = new Date(item.getItemStart().get(i));
					Date fixedStop = new Date(item.getItemStop().get(i));
					Date currentTimeStart = new Date();
					// currentTimeStart is now with its minutes zeroed, the left edge of the
					// timeline.
					Calendar calendarCurrentStart = Calendar.getInstance();
					calendarCurrentStart.setTime(currentTimeStart);
					calendarCurrentStart.set(Calendar.MINUTE, 0);
					currentTimeStart = calendarCurrentStart.getTime();
					float scale = mContext.getResources().getDisplayMetrics().density;
					long startTimeDifference = (fixedStop.getTime() - fixedStart.getTime());
					LinearLayout.LayoutParams params, params2;
					int startleftposition = 0;
					// Only the first programme is aligned to that edge: if it starts later it is
					// pushed right by 2dp per minute of gap, otherwise its width counts only from
					// the edge to its stop. E.g. with the edge at 14:00, 14:10–15:00 gets a 20dp
					// margin and 100dp width, while 13:30–14:45 counts 45 minutes, is 90dp wide
					// and its label says 45 minutes.
					if (i == 0) {
						if (fixedStart.after(currentTimeStart)) {
							startTimeDifference = (fixedStop.getTime() - fixedStart.getTime());
							startleftposition = (int) ((fixedStart.getTime() - currentTimeStart.getTime()) / 1000 / 60) * 2;
						} else {
							startTimeDifference = (fixedStop.getTime() - currentTimeStart.getTime());
						}
					}
					final long minutes = startTimeDifference / 1000 / 60;
					final String finalStrStartStop = formatter.format(fixedStart) + "-" + formatter.format(fixedStop) + "(" + minutes + " minutes)";

					String desc = "";
					if (item.getItemDesc().get(i) != null) {
						desc = item.getItemDesc().get(i);
					}
					final String finalStrDescription = desc;

					// Width is 2dp per minute times density; the same pixel value is used when
					// placing the detail box below.
					final float pixels = ((minutes * 2) * scale);
					final int wParam = (int) pixels;
					final TextView valueTV = new TextView (mContext);

					valueTV.setTextColor(Color.parseColor("#90A4AE"));
					valueTV.setTextSize(12);

					params = new LinearLayout.LayoutParams (wParam, MATCH_PARENT);
					params.setMargins(((int) (startleftposition * scale)), 0, 0, 0);
					params2 = new LinearLayout.LayoutParams (((int) (1 * scale)), MATCH_PARENT);

					final View view = new View(mContext);
					view.setBackgroundColor(Color.parseColor("#d8546e7a"));

					valueTV.setLayoutParams (params);
					valueTV.setPadding(((int) (10 * scale)), 0, ((int) (9 * scale)), 0);
					valueTV.setGravity(Gravity.CENTER_VERTICAL);
					valueTV.setClickable(true);
					valueTV.setBackgroundColor(Color.TRANSPARENT);

					// Highlights the programme last tapped, identified by its row and index.
					if (getAdapterPosition () == pos && i==posText) {
						valueTV.setBackgroundColor(Color.parseColor("#f00a3d62"));
					}

					int textIndex=i;
					int itemposition = this.getAdapterPosition();

					// The detail box shows only on the expanded row while the guide is visible and
					// the tab fits the mode: tab 0 for favourites, tab 1 otherwise.
					infoDetailContainer.setVisibility(View.GONE);
					if (itemposition == posExpand && EPGContainer.getVisibility()==View.VISIBLE){
						if (MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 0){
							infoDetailContainer.setVisibility(View.VISIBLE);
						}
						if (!MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 1) {
							infoDetailContainer.setVisibility(View.VISIBLE);
						}
					}


					view.setLayoutParams(params2);
					valueTV.setText(item.getItemTitle().get(i));

					textContainer.addView(valueTV);
					textContainer.addView(view);

					// The box and both its texts collapse the row the same way; pos and posText
					// are kept, so the highlight stays. These listeners are set again on every
					// loop pass and the last pass's remain, but they are identical.
					infoDetailContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int itemposition =getAdapterPosition();
							if (MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 0) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
							if (!MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 1) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
						}
					});

					txtDescription.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int itemposition =getAdapterPosition();
							if (MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 0) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
							if (!MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 1) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
						}
					});

					txtStartStop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int itemposition =getAdapterPosition();
							if (MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 0) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
							if (!MainActivity.isFav && MainActivity.tabHost.getCurrentTab() == 1) {
								posExpand = -5;
								MainActivity.collapseRecycler(itemposition);
								notifyDataSetChanged();
							}
						}
					});


					// Marks this row and programme as selected and expanded, then places the
					// 118dp-high box 39dp down beside the programme.
					valueTV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int itemposition =getAdapterPosition();

							posExpand=itemposition;
							pos=itemposition;
							posText=textIndex;
							infoDetailContainer.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,((int) (118 * scale)));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								// keep the detail box inside the 2880dp wide guide
								float finalx = 0;
								// With scale 1 the limit is 2880 and the box 320 wide: a programme
								// at x 2700, 60 wide, would push the box to 3020, so it shifts
								// left to 2440 and ends where the programme ends; a programme
								// running past 2880 pins the box at 2560.
								float xMax=(2880*scale);
								float xMaxSize=(320*scale);

								float xSize=valueTV.getX()+xMaxSize;
								float x=valueTV.getX();
								if (xSize>xMax){
									x=valueTV.getX()-(xMaxSize-pixels);
								}
								if (valueTV.getX()+pixels>xMax){
									finalx=xMax-xMaxSize;
								}else{
									finalx=x;
								}

								infoParams.setMargins(((int) (finalx)), ((int) (39 * scale)), 0, 0);

							}
							infoDetailContainer.setLayoutParams(infoParams);
							// The texts come from the programme captured when this listener was
							// created.
							txtStartStop.setText(finalStrStartStop);
							txtDescription.setText(finalStrDescription);
							MainActivity.expandRecylcler(itemposition);
							// Rebinding applies the new highlight and shows the box on this row
							// while hiding it on the others.
							notifyDataSetChanged ();
						}

					});
				}

			}
		}
	}
}
