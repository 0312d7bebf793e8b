/*
 * Feeds report text lines to a list view, one TextView row per string. It stores a view holder on
 * each row, so findViewById runs only when a row is first inflated and recycled rows reuse it. It
 * keeps the list it was given rather than a copy, so later changes to that list appear once the
 * view refreshes.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;

public final class ReportListAdapter extends BaseAdapter
{
    // 动态展示的数据集合
    private ArrayList<String> items = null;
    private final LayoutInflater inflater; /* 用来实现LayoutInflater(布局填充器) */

    // 构造函数
    public ReportListAdapter(Context context, ArrayList<String> arrayList)
    {
        inflater = LayoutInflater.from(context);
        // 将数据集合传入
        this.items = arrayList;
    }

    @Override
    public final int getCount()
    {
        // A null list reports zero rows, so the list view asks for no items.
        return items == null ? 0 : items.size();
    }

    // 返回指定位置的实例
    @Override
    public final Object getItem(int position)
    {
        return this.items.get(position);
    }

    // 返回指定位置的实例id
    @Override
    public final long getItemId(int position)
    {
        // Row ids are just positions, because the lines have no stable ids of their own.
        return position;
    }

    // 返回指定位置的实例视图
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ReportViewHolder reportViewHolder;
        if(convertView==null)
        {
            convertView = inflater.inflate(R.layout.dialog_cashierreport_listview_item, null); /* 填充xml文件 */

            reportViewHolder = new ReportViewHolder(this);
            reportViewHolder.reportView = (TextView)convertView.findViewById(R.id.tvReport); /* 获取标签 */
            convertView.setTag(reportViewHolder);
        }
        else
        {
            reportViewHolder = (ReportViewHolder)convertView.getTag();
        }
        /* 指定文本内容 */
        reportViewHolder.reportView.setText(items.get(position));
        return convertView;
    }
}
