/*
 * Mutable holder for one payment row, whose public fields NotNetDao writes to and reads from the
 * NotNetPayFlows table; sequence, remark, quantity, tableNum, billNo and dataFlag have no column
 * there.
 */
package com.taltetro.cloud.pos.model;

import com.taltetro.cloud.pos.posmain.ChangeType;

public final class NotNetPayFlow {
    public String time;
    public int saleWay;
    public long id = 0;
    public int rowNo = 0;
    /**
     * Defaults to the ordinal of ChangeType.Pay, so the stored integer depends on the order of
     * that enum's constants.
     */
    public int payFlag = ChangeType.Pay.ordinal();
    public long paymentId = 0;
    public String paymentCode = null;
    public String paymentName = null;
    public long currencyId = 0;
    public String currencyCode = null;
    public String currencyName = null;
    public double currencyRate = 1;
    public double payAmount = 0;
    public String payCardNo = "";
    public double changeAmount = 0;
    public int sequence = 0;
    public String remark = "";
    public String num = "";
    public String done = "N";

    public int quantity;
    public String tableNum;
    public String billNo;
    public int dataFlag;
}
