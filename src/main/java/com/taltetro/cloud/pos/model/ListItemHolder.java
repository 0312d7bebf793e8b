package com.taltetro.cloud.pos.model;

import android.widget.TextView;

/**
 * Row holder. textView stays null until a view is attached.
 */
public final class ListItemHolder {
	//文本框索引号
	public int index;
	//id
	public long id = 0;
	//数值
	public long value = 0;
	//标签
	public String label;
	//文本框对象
	public TextView textView = null;
	//是否选择此文本框
	public boolean selected = false;
	//点击总数
	public int count = 0;
	//类别: a row of Categories
	public long tenantId;
	public String name;
	public int type;
	public int sortNo;

}
