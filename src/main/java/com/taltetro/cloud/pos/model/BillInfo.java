/*
 * Mutable holder for one sale bill: its number, sale way, amount, member, operator, table and
 * take-away details, paid amount and change, and the lists of sale lines and payment lines. Every
 * field is public and set directly. Defaults are SaleWay.SALE, OrderType.FASTFOOD and an empty
 * member record, while both lists start null until assigned. Many fields share names with columns
 * of the BillInfo table that DatabaseHelper creates.
 */
package com.taltetro.cloud.pos.model;

import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.SaleWay;

import java.util.ArrayList;

/** 交易信息
 */
public final class BillInfo {
	/** 主键 */
	public long id = 0;
	/** 交易单据号  */
	public String billNo = "";
    /** 交易方式  */
	public SaleWay saleWay = SaleWay.SALE;
	/** 交易金额 */
	public double saleMoney = 0.0;
    /** 会员信息  */
	public TradeInfo memberInfo = new TradeInfo();
	/** 源销售流水号ID  */
	public long sourceBillId = 0;
	/** 源销售单号  */
	public String sourceBillNo = "";
    /** 操作员ID */
	public long operId;
	/** 操作员代码   */
	public String operatorCode = null;
	
	/**
	 * operDate and billDate are plain strings whose format this class does not fix, and both start
	 * null.
	 */
	public String operDate =null;
	/** 交易卡号   */
	public String cardNo = "";
	
	/** 是否外卖  */
	public boolean isTakeAway = false;
	
	/*实付*/
	public double realPay = 0.0;
	/*找零*/
	public double change = 0.0;
	/*台号*/
	public String tableNum = "";
	/*是否退货*/
	public boolean isReturn = false;
	/*销售商品列表*/
	public ArrayList<SaleFlow> saleFlowList;
	/*支付流水列表*/
	public ArrayList<NotNetPayFlow> payFlowList;
	
	public String hexId;
	public String memo;
	/*退货原因*/
	public String returnReason;
	public int saleStatus;
	public String hexSourceBillId;
	
	public String billDate;
	/*订单类型*/
	public OrderType billType = OrderType.FASTFOOD;
	/**
	 * custNum and isPrintKitBill start at 1 and hasReadBill at 0, matching the nullable integer
	 * columns of the BillInfo table.
	 */
	public int custNum=1;
	public int isPrintKitBill =1;
	public int hasReadBill=0;
	/*是否保存单据*/
	public String isSaving = "N";
	
	public int dataFlag;
	
	/**
	 * Writes every field except hasReadBill and isSaving as name=value pairs on one line.
	 * memberInfo and both lists print through their own toString, and a null list appears as null.
	 * Labels do not always match field case, for example realpay.
	 */
	@Override
	public final String toString() {
		final StringBuilder sb =
				new StringBuilder("BillInfo");
		sb.append(" [Id=").append(id);
		sb.append(", BillNo=").append(billNo);
		sb.append(", SaleWay=").append(saleWay);
		sb.append(", SaleMoney=").append(saleMoney);
		sb.append(", MemberInfo=").append(memberInfo);
		sb.append(", SourceBillId=").append(sourceBillId);
		sb.append(", SourceBillNo=").append(sourceBillNo);
		sb.append(", OperId=").append(operId);
		sb.append(", OperatorCode=").append(operatorCode);
		sb.append(", OperDate=").append(operDate);
		sb.append(", CardNo=").append(cardNo);
		sb.append(", IsTakeAway=").append(isTakeAway);
		sb.append(", realpay=").append(realPay);
		sb.append(", change=").append(change);
		sb.append(", tableNum=").append(tableNum);
		sb.append(", isreturn=").append(isReturn);
		sb.append(", saleFlowList=").append(saleFlowList);
		sb.append(", payFlowList=").append(payFlowList);
		sb.append(", hexId=").append(hexId);
		sb.append(", memo=").append(memo);
		sb.append(", saleStatus=").append(saleStatus);
		sb.append(", hexSourceBillId=").append(hexSourceBillId);
		sb.append(", returnReason=").append(returnReason);
		sb.append(", billType=").append(billType);
		sb.append(", billDate=").append(billDate);
		sb.append(", custNum=").append(custNum);
		sb.append(", isPrintKitBill=").append(isPrintKitBill);
		sb.append(", dataFlag=").append(dataFlag);
		sb.append("]");
		return sb.toString();
	}

}
