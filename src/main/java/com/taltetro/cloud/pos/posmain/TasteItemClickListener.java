/*
 * Toggles a taste option when its grid cell is tapped and keeps at most six selected. It then
 * recomputes the line's surcharge and redraws the grid.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.AdapterView;

import com.taltetro.cloud.pos.model.CartItem;
import com.taltetro.cloud.pos.util.ToastUtil;
import com.taltetro.cloud.rpos.R;

final class TasteItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SaleFoodDetailDialog dialog;

    TasteItemClickListener(SaleFoodDetailDialog saleFoodDetailDialog1) {
        super();
        dialog = saleFoodDetailDialog1;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // The lock is on the dialog's sale line, so the count, the selection and the recomputed
        // amounts change together.
        // 同步
        synchronized (dialog.item) {
            CartItem cartItem = (CartItem)dialog.tastes.get(i);
            // Deselecting is always allowed. Selecting a seventh taste shows a toast and changes
            // nothing, but the amounts are still recomputed.
            if (cartItem.selected) {
                cartItem.selected = false;
                dialog.selectedTasteCount = dialog.selectedTasteCount - 1;
            } else if (dialog.selectedTasteCount < 6) {
                cartItem.selected = true;
                dialog.selectedTasteCount = dialog.selectedTasteCount + 1;
            } else {
                ToastUtil.show(dialog.context, dialog.context.getString(R.string.posmain_string_6), 0);
            }
            // refreshAmounts reads the selected flags through tastes, so it must run after the
            // toggle.
            dialog.refreshAmounts();
            dialog.tasteAdapter.notifyDataSetChanged();
        }
    }
}
