/*
 * Row views are recycled through a RecentItemViewHolder kept in each view's tag.
 * setSelectedPosition only stores the index, so a caller must refresh the list before the new
 * highlight appears.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.BillHeader;
import com.taltetro.cloud.rpos.R;

import java.util.List;

/**
 * Lists bill headers by their bill number and highlights one selected row.
 */
public final class RecentItemAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * -1 matches no row index, so at first no row is highlighted.
     */
    private int selectedPosition = -1;

    public RecentItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setSelectedPosition(int i) {
        selectedPosition = i;
    }

    @Override
    public final int getCount() {
        // A null list shows as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        RecentItemViewHolder recentitemviewholder;
        // Inflating and finding the label happen only for a new row; a recycled row reuses the
        // holder from its tag.
        if (view == null) {
            recentitemviewholder = new RecentItemViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.adapter_return_recent, null);
            recentitemviewholder.label = (TextView) view.findViewById(R.id.tvde);
            view.setTag(recentitemviewholder);
        } else {
            recentitemviewholder = (RecentItemViewHolder) view.getTag();
        }
        recentitemviewholder.label.setText(((BillHeader) items.get(i)).billNo);
        // Both branches set the background, because a recycled view may still carry the highlight
        // from the row it showed before.
        if (i == selectedPosition)
            view.setBackgroundResource(R.color.shi);
        else
            view.setBackgroundResource(R.color.transparent);
        return view;
    }
}
