/*
 * Callback for printing a bill from its card number, bill number and items.
 */
package com.taltetro.cloud.pos.posmain;

import java.util.ArrayList;

public interface BillCallback {
    void onPrint(String cardNo, String billNo, ArrayList items);
}
