/*
 * Record of one operator action, with bill, item, cashier, amount, approver and memo fields,
 * stamped with its creation time and rendered as a single line by toString.
 */
package com.taltetro.cloud.pos;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.DateUtil;

import java.text.SimpleDateFormat;

/**
 * 企业用户行为日志
 */
public final class OperatorLog {
	public String billNo;
	public String itemCode;
	public String cashierNo;
	public String posCode;
	//操作类型
	public String operType;
	//涉及金额
	public double money;
	public String memberCode;
	public double price;
	//操作说明
	public String memo;
	//审批人
	public String awardGranter;
	//操作时间
	public String operDate;

	public OperatorLog() {
		// operDate is set once, in yyyy-MM-dd HH:mm:ss form, so it holds the creation time, not
		// the time toString is called.
		operDate = DateUtil.formatNow(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss"));
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder("OperatorLogModel：{");
		sb.append(" ,BillNo:").append(billNo);
		sb.append(" ,ItemCode:").append(itemCode);
		sb.append(" ,CashierNo:").append(cashierNo);
		sb.append(" ,OperType:").append(operType);
		// PosID is read from the stored ClientCode parameter at call time, with empty text as the
		// default; the posCode field is not printed.
		sb.append(" ,PosID:").append(PosDatabase.getSysParm("ClientCode", ""));
		sb.append(" ,Money:").append(money);
		sb.append(" ,MemberCode:").append(memberCode);
		sb.append(" ,Price:").append(price);
		sb.append(" ,Memo:").append(memo);
		sb.append(" ,AwardGranter:").append(awardGranter);
		sb.append(" ,OperDate:").append(operDate);
		sb.append(" }");
		return sb.toString();
	}
}
