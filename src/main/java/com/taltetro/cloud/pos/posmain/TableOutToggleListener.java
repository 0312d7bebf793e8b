/*
 * Click handler that flips the tv_tabeout label between visible and invisible and sets the sale
 * bill's isTakeAway to match.
 */
package com.taltetro.cloud.pos.posmain;

import android.view.View;
import android.widget.TextView;

import com.taltetro.cloud.rpos.R;

/**
 * 切换 tv_tabeout 标识
 *
 */
final class TableOutToggleListener implements View.OnClickListener {

    final PaymentDialog payDialog;

    TableOutToggleListener(PaymentDialog dialog) {
        payDialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The label's visibility is the toggle state, and saleBill.tableOut always mirrors it.
        TextView mCurrentOperator = (TextView) this.payDialog.findViewById(R.id.tv_tabeout);

        //显示标识
        if (mCurrentOperator.getVisibility() == View.INVISIBLE) {
            // Only INVISIBLE counts as hidden. A label in the GONE state takes the other path and
            // becomes INVISIBLE, with isTakeAway set to false.
            mCurrentOperator.setVisibility(View.VISIBLE);
            payDialog.activity.saleBill.isTakeAway = true;
            return;
        }

        //隐藏标识
        mCurrentOperator.setVisibility(View.INVISIBLE);
        payDialog.activity.saleBill.isTakeAway = false;
    }
}
