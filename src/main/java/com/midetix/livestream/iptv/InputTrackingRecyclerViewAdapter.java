package com.midetix.livestream.iptv;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView.Adapter that keeps track of the currently selected item, notifies the rows whose
 * selection changed, and responds to key events coming to the list.
 */

public abstract class InputTrackingRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    /**
     * Set only once the adapter is attached; the key listener and selection moves rely on it.
     */
    private RecyclerView mRecyclerView;
    /**
     * An adapter position, starting at the first row. setSelectedItem stores any value unchecked,
     * so callers must pass 0..getItemCount()-1.
     */
    private int mSelectedItem = 0;
    /**
     * Set when the confirm key's long press has fired, so its up event gives no click.
     */
    private boolean mLongPressed;
    private Context mContext;

    protected InputTrackingRecyclerViewAdapter() {
    }

    public InputTrackingRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Check if the specified event occurred with the confirm button (Enter, D-pad Center or gamepad A)
     */
    public static boolean isConfirmButton(KeyEvent keyEvent) {
        int code = keyEvent.getKeyCode();
        return code == KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_BUTTON_A;
    }

    /**
     * Move the selection within this list.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int delta) {
        // Moves are clamped to the list. For example, at row 0 with delta -1 the target is -1, so
        // nothing changes and false is returned. The key then goes on to other handlers and focus
        // can leave the list.
        int nextPosition = mSelectedItem + delta;
        if (nextPosition>=0 && nextPosition<getItemCount()) {
            // Both rows are notified, so the old row loses its highlight and the new row gains it.
            notifyItemChanged(mSelectedItem);
            mSelectedItem = nextPosition;
            notifyItemChanged(mSelectedItem);
            mRecyclerView.smoothScrollToPosition(mSelectedItem);
            return true;
        }
        return false;
    }
    public Context getContext(){
        return mContext;
    }
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
    public int getSelectedItem(){
        return mSelectedItem;
    }
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;

        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isConfirmButton(keyEvent)) {
                        // The first down press only starts tracking. While the key is held, a
                        // later down event carries FLAG_LONG_PRESS and triggers the long click.
                        if ((keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                            mLongPressed = true;
                            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItem);
                            if (holder != null) {
                                holder.itemView.performLongClick();
                            }
                        }
                        else {
                            mLongPressed = false;
                            keyEvent.startTracking();
                        }
                        return true;
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(lm, 1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return tryMoveSelection(lm, -1);
                    }
                } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (isConfirmButton(keyEvent)) {
                        // An up event after a long press is skipped, so one press never gives both
                        // a long click and a click. A row that is not laid out gets no click.
                        if (!mLongPressed) {
                            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mSelectedItem);
                            if (holder != null) {
                                holder.itemView.performClick();
                            }
                            return true;
                        }
                    }
                }
                // Keys not handled here are passed on.
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        vh.itemView.setSelected(position == mSelectedItem);
    }

    public void setSelectedItem(int selectedItem) {
        this.mSelectedItem = selectedItem;
    }
}
