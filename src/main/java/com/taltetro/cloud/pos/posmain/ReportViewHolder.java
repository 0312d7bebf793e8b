/*
 * Caches the TextView of one report row so ReportListAdapter can refill a recycled row without
 * looking it up again.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

// Holder类
final class ReportViewHolder
{
    // 标签
    public TextView reportView;
    final ReportListAdapter adapter;

    ReportViewHolder(ReportListAdapter reportListAdapter)
    {
        this.adapter = reportListAdapter;
        reportView = null;
    }
}
