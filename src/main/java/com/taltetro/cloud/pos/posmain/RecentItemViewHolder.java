/*
 * Caches the bill number text view of one recent-bill row, so recycled rows skip the view lookup.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class RecentItemViewHolder {
    TextView label;
    final RecentItemAdapter owner;

    RecentItemViewHolder(RecentItemAdapter recentitemadapter) {
        super();
        owner = recentitemadapter;
    }
}
