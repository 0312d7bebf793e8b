/*
 * Click handler of the table warning row in the discount dialog. It flips the dialog's tableWarn
 * flag and saves it as "Y" or "N" under the table_warn system parameter, which
 * DiscountDialog.onCreate reads next time. It then swaps the checkbox icon to match.
 */
package com.taltetro.cloud.pos.posmain;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.rpos.R;

final class TableWarnToggleListener implements View.OnClickListener {
    final DiscountDialog dialog;

    TableWarnToggleListener(DiscountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            if  (dialog.tableWarn) {
                dialog.tableWarn = false;
                PosDatabase.saveSysParm("table_warn", "N");
                Drawable drawable = dialog.getContext().getResources().getDrawable(R.drawable.ic_checkbox_n);
                // The icon is sized to its minimum dimensions because setCompoundDrawables draws
                // only within the bounds it was given.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                TextView textView = (TextView) dialog.tableWarnLayout.findViewById(R.id.tv_check_table);
                textView.setCompoundDrawables(drawable, null, null, null);
            } else {
                PosDatabase.saveSysParm("table_warn", "Y");
                dialog.tableWarn = true;
                Drawable drawable = dialog.getContext().getResources().getDrawable(R.drawable.ic_checkbox_y);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                TextView textView = (TextView) dialog.tableWarnLayout.findViewById(R.id.tv_check_table);
                textView.setCompoundDrawables(drawable, null, null, null);
            }

        } catch (Exception e) {
            // Any failure, such as in saving the parameter, is only logged.
            e.printStackTrace();
        }
    }
}
