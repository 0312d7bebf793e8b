/*
 * Runs on a worker thread to fetch one bill for return. It posts the tenant session fields and the
 * bill number to api/clientbill/returnquery, then rewrites the activity's bill header and refills
 * its saleFlows and payFlows lists from the reply. It writes that state on the activity directly
 * from this thread. A full parse ends with message 1000 carrying the bill number, and any
 * exception ends with 1002 carrying the exception text. A null reply sends nothing from here.
 */
package com.taltetro.cloud.pos.posmain;

import android.os.Message;
import android.util.Log;

import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.util.HttpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BillLoader extends Thread
{
	final PosSaleReturnByBillNo activity;
	private final String billNo;

	BillLoader(PosSaleReturnByBillNo posSaleReturnByBillNo, String s)
	{
		super();
		this.activity = posSaleReturnByBillNo;
		this.billNo = s;
	}

	@Override
	public final void run()
	{
		try
		{
			// 构建提交参数
			JSONObject jsonParm = new JSONObject();
			jsonParm.put("AppName", this.activity.posSession.cloudUtil.AppName());
			jsonParm.put("PKV", this.activity.posSession.cloudUtil.PKV());
			jsonParm.put("TenantCode", this.activity.posSession.cloudUtil.RequestTenantCode());
			jsonParm.put("SessionKey", this.activity.posSession.cloudUtil.RequestSessionKey());
			jsonParm.put("BillNo", this.billNo);

			// The activity's handler is also handed to the request helper. A null result skips all
			// parsing below, so the old bill and lists stay as they were.
			JSONObject _json = HttpApi.requestWithTenant(activity.getContext(), "api/clientbill/returnquery", jsonParm, this.activity.handler);
			if(_json!=null)
			{
				// 清空之前单据
				this.activity.saleFlows.clear();
				this.activity.payFlows.clear();

				JSONObject jsonBill = _json.getJSONObject("Bill");

				// Ids arrive as hex strings and are parsed base 16, so "1A" becomes 26. A value
				// above Long.MAX_VALUE, such as sixteen digits starting with 8 or higher, throws
				// NumberFormatException and ends in the generic catch with 1002.
				this.activity.bill.id = Long.parseLong(jsonBill.getString("HexId"), 16);
				this.activity.bill.billNo = jsonBill.getString("BillNo");
				this.activity.bill.saleWay = SaleWay.fromCode(jsonBill.getInt("SaleWay"));
				this.activity.bill.saleMoney = jsonBill.getDouble("SaleMoney");
				
				// HexMemberId must be present, because get throws JSONException for a missing key.
				// An explicit JSON null stores member id 0, and anything else is parsed as hex.
				if(jsonBill.get("HexMemberId") == JSONObject.NULL || jsonBill.isNull("HexMemberId"))
					this.activity.bill.member.id = 0;
				else
				{
					this.activity.bill.member.id = Long.parseLong(jsonBill.getString("HexMemberId"), 16);
					Log.d( "MemberId"	,this.activity.bill.member.id+"");
				}
				this.activity.bill.member.code = jsonBill.getString("MemberCode");
				
				// The source bill follows the same pattern: a JSON null gives sourceId 0 and
				// sourceBillNo an empty string, so neither field is left unset or null.
				if(jsonBill.get("SourceHexId") == JSONObject.NULL || jsonBill.isNull("SourceHexId"))
					this.activity.bill.sourceId = 0;
				else
					this.activity.bill.sourceId = Long.parseLong(jsonBill.getString("SourceHexId"), 16);
				
				if(jsonBill.get("SourceBillNo") == JSONObject.NULL || jsonBill.isNull("SourceBillNo"))
				{
					this.activity.bill.sourceBillNo = "";
				}
				else
				{
					this.activity.bill.sourceBillNo = jsonBill.getString("SourceBillNo");
				}
				
				this.activity.bill.operatorCode = jsonBill.getString("OperatorCode");
				this.activity.bill.operDate = jsonBill.getString("OperDate");

		  		// SaleFlows is required. Each array element becomes one SaleFlow appended in array
		  		// order, so list order follows the reply rather than RowNo.
		  		JSONArray jaSaleFlow = jsonBill.getJSONArray("SaleFlows");
		  		for(int i = 0, cnt = jaSaleFlow.length(); i < cnt; i++)
		        {
		  			JSONObject jsonSaleFlow = jaSaleFlow.getJSONObject(i);

		  			SaleFlow item2 = new SaleFlow();
					item2.id = Long.parseLong(jsonSaleFlow.getString("HexId"), 16);
					item2.rowNo = jsonSaleFlow.getInt("RowNo");
					item2.itemId = Long.parseLong(jsonSaleFlow.getString("HexItemId"), 16);
					item2.itemCode = jsonSaleFlow.getString("ItemCode");
					item2.originalPrice = jsonSaleFlow.getDouble("OriginalPrice");
					item2.price = jsonSaleFlow.getDouble("Price");
					item2.qty = jsonSaleFlow.getDouble("Qty");
					item2.amount = jsonSaleFlow.getDouble("Amount");
					
					// DiscountType is taken by ordinal position in the enum, so the number must be
					// from 0 to the constant count minus 1. Anything else throws
					// ArrayIndexOutOfBoundsException and ends in 1002.
					item2.discountType = DiscountType.values()[jsonSaleFlow.getInt("DiscountType")];
					
					// The salesman fields default to 0 when null. SalesmanId is read as a plain
					// number here, unlike the hex ids above.
					if(jsonSaleFlow.get("SalesmanId") == JSONObject.NULL || jsonSaleFlow.isNull("SalesmanId"))
						item2.salesmanId = 0;
					else
						item2.salesmanId = jsonSaleFlow.getLong("SalesmanId");

					if(jsonSaleFlow.get("SalesmanAmt") == JSONObject.NULL || jsonSaleFlow.isNull("SalesmanAmt"))
						item2.salesmanAmt = 0;
					else
						item2.salesmanAmt = jsonSaleFlow.getDouble("SalesmanAmt");
					
					// ReturnQty is checked only with isNull, which is also true for a missing key.
					// So the returned quantity is 0 whether the key is absent or null.
					if(jsonSaleFlow.isNull("ReturnQty"))
						item2.returnedQty = 0;
					else
						item2.returnedQty = jsonSaleFlow.getDouble("ReturnQty");

					item2.itemName = jsonSaleFlow.getString("ItemName");
					item2.isDiscount = jsonSaleFlow.getString("IsDiscount");
					// Each row starts with nothing picked for this return. Rows left at 0 are
					// skipped when ReturnMessageHandler's case 10 totals the return amount.
					item2.curReturnQty = 0;

					this.activity.saleFlows.add(item2);
		        }
		  		
		  		// 多支付方式
		  		if(!jsonBill.isNull("PayFlows"))
		  		{
		  			// 支付方式
			  		JSONArray jaPayFlow = jsonBill.getJSONArray("PayFlows");
			  		for(int j = 0, cpcnt = jaPayFlow.length(); j < cpcnt; j++)
			        {
			  			JSONObject jsonPayFlow = jaPayFlow.getJSONObject(j);
			  			NotNetPayFlow item3 = new NotNetPayFlow();
			        	
						item3.rowNo = jsonPayFlow.getInt("RowNo"); // 行号
						item3.paymentId = jsonPayFlow.getLong("PaymentId"); // 收款方式Id
						item3.paymentCode = jsonPayFlow.getString("PaymentCode"); // 收款项编码
						item3.currencyId = jsonPayFlow.getLong("CurrencyId"); // 货币Id
						item3.currencyRate = jsonPayFlow.getDouble("CurrencyRate"); // 汇率
						item3.payAmt = jsonPayFlow.getDouble("PayAmt"); // 付款金额/找零金额
	
						// A null card number becomes an empty string. The other pay-flow keys are
						// required, and a missing one aborts with 1002.
						if(jsonPayFlow.get("PayCardNo") == JSONObject.NULL || jsonPayFlow.isNull("PayCardNo") )
						{
							item3.payCardNo = "";
						}
						else
							item3.payCardNo = jsonPayFlow.getString("PayCardNo"); // 卡号
	
			        	item3.paymentName = jsonPayFlow.getString("PaymentName");
			        	item3.currencyName = jsonPayFlow.getString("CurrencyName");
						this.activity.payFlows.add(item3);
			        }
		  		}
				// This is sent only after every row has parsed. The bill number in obj is what the
				// 1000 case shows as the loaded bill.
				Message showLoad = new Message();
				showLoad.what = 1000;
				showLoad.obj = this.billNo;
				this.activity.handler.sendMessage(showLoad);
			}
		}
		catch (JSONException e)
		{
			// Both catches send the same 1002 message with the exception text, so JSON errors and
			// number or index errors look alike to the receiver.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			this.activity.handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			this.activity.handler.sendMessage(msg);
		}
	}
}
