/*
 * An ArrayList that merges offline pay flows.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.model.NotNetPayFlow;

import java.util.ArrayList;

public final class MergeableList extends ArrayList {

    @Override
    public boolean add(Object object){
        boolean add = true;
        if (object instanceof NotNetPayFlow){
            NotNetPayFlow payFlow = (NotNetPayFlow)object;
            add = true;
            for (int i = 0; i < size(); i++) {
                NotNetPayFlow item = (NotNetPayFlow)get(i);
                if (item.paymentCode.equals(payFlow.paymentCode) && item.payFlag == payFlow.payFlag) {
                    item.payAmount += payFlow.payAmount;
                    add = false;
                }
            }
        }

       return add ? super.add(object) : false;
    }

}
