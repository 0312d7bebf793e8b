/*
 * Popup that shows the main screen's extra functions in a two-column grid. Two lists are filled in
 * step: localized labels for display and fixed action keys in items. A tap reports the key at the
 * same position through MoreFuncItemClickListener2. getContentHeight sizes the popup from the
 * number of keys.
 */
package com.taltetro.cloud.pos.posmain;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.rpos.R;

import java.util.ArrayList;
import java.util.List;

public final class MoreFuncPopup extends PopupWindow {
    private GridView gridView;
    private Context context;
    private LinearLayout container;
    List items = new ArrayList();
    MoreFuncSelectListener listener = null;

    public MoreFuncPopup(Activity activity,
            MoreFuncSelectListener listener) {
        super(activity);
        this.context = activity;
        this.listener = listener;
        this.container = new LinearLayout(this.context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.gridView = new GridView(this.context);
        this.gridView.setBackgroundColor(Color.TRANSPARENT);
        this.gridView.setCacheColorHint(Color.TRANSPARENT);
        new CloudUtil(this.context);
        // Every label must be added with its key at the same point, or taps will report the wrong
        // action.
        List list = new ArrayList();
        list.add(activity.getString(R.string.posmain_morefunc_cashierreport));
        items.add("report");
        list.add(activity.getString(R.string.posmain_morefunc_member));
        items.add("member");
        list.add(
				activity.getString(((PosMainActivity) activity).saleBill.saleWay == SaleWay.RETURN ? R.string.posmain_morefunc_return_cancel : R.string.posmain_morefunc_return));
        items.add("return");

        list.add(activity.getString(R.string.posmain_morefunc_TransactionQuery));
        items.add("transactionQuery");

        list.add(activity.getString(R.string.posmain_open_cash));
        items.add("opencash");

        list.add(activity.getString(R.string.posmain_morefunc_downitems));
        items.add("downitems");
        list.add(activity
                .getString(R.string.posmain_morefunc_login_backstage));
        items.add("Backstage");
        list.add(activity.getString(R.string.posmain_morefunc_setting));
        items.add("setting");
        list.add(activity.getString(R.string.posmain_morefunc_passcode));
        items.add("passcode");
        list.add(activity.getString(R.string.posmain_morefunc_userbinding));
        items.add("userbinding");
        list.add(activity.getString(R.string.posmain_morefunc_logout));
        items.add("actionLogOut");
        list.add(activity.getString(R.string.posmain_morefunc_notnetdata));
        items.add("notnetdata");
        // Only the labels go to the adapter, and the keys stay in items for click lookup.
        this.gridView
                .setAdapter(new ArrayAdapter(this.context, R.layout.posmain_morefunc_listview_item,
                        R.id.tvFuncName, list));
        this.gridView.setNumColumns(2);
        this.gridView.setHorizontalSpacing(1);
        this.gridView.setVerticalSpacing(1);
        this.gridView.setScrollbarFadingEnabled(false);
        this.gridView.setScrollingCacheEnabled(false);
        this.gridView.setSmoothScrollbarEnabled(true);
        this.gridView.setOnItemClickListener(new MoreFuncItemClickListener2(this));
        this.container.addView(this.gridView);
        setContentView(this.container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input, such as back, away from the activity while shown.
        setFocusable(true);
    }

    /**
     * The row count rounds up: 12 keys give 6 rows, 13 would give 7. The height is rows times the
     * top bar height plus 10 pixels.
     */
    public final int getContentHeight() {
        int lineCount = 0;
        if (this.items.size() % 2 == 0) {
            lineCount = this.items.size() / 2;
        } else {
            lineCount = this.items.size() / 2 + 1;
        }
        return (int) (context.getResources().getDimension(
                R.dimen.POSMAIN_TOP_HEIGHT) * lineCount) + 10;
    }
}
