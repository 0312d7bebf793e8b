/*
 * Caches the six text views of one return-bill row, so ReturnBillAdapter can bind recycled rows
 * without looking the views up again.
 */
package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

final class ReturnBillViewHolder {
    TextView amountText;
    TextView codeText;
    TextView discountText;
    TextView noText;
    TextView nameText;
    TextView priceText;
    final ReturnBillAdapter owner;

    ReturnBillViewHolder(ReturnBillAdapter returnbilladapter) {
        super();
        owner = returnbilladapter;
    }
}
