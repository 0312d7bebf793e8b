/*
 * Builds the cashier report as plain text lines on a worker thread. It posts the session fields
 * and the report window to api/clientsystem/cashierreport, then rewrites the dialog's reportLines
 * from the reply, laid out for the print paper width in the xp_prt_len setting. Lines go in a
 * fixed order: a centered title, the header fields, one block per payment method with a line per
 * total, then count and money totals, the cash figure and a centered footer. Success sends message
 * 1000 with no payload, any exception sends 1002 with its text, and a null reply sends nothing.
 */
package com.taltetro.cloud.pos.posmain;

import android.content.res.Resources;
import android.os.Message;

import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.HttpApi;
import com.taltetro.cloud.rpos.R;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CashReportTask extends Thread
{
	final CashReportDialog dialog;

    // Constructor
    CashReportTask(CashReportDialog posCashReportDialog)
    {
        super();
        this.dialog = posCashReportDialog;
    }
    
	@Override
	public final void run()
	{
		try
		{
			// A fresh CloudUtil is built from the dialog context to supply the four session fields
			// each request carries.
			CloudUtil cloudUtil = new CloudUtil(this.dialog.getContext());

			// 构建提交参数
			JSONObject jsonParm = new JSONObject();
			jsonParm.put("AppName", cloudUtil.AppName());
			jsonParm.put("PKV", cloudUtil.PKV());
			jsonParm.put("TenantCode", cloudUtil.RequestTenantCode());
			jsonParm.put("SessionKey", cloudUtil.RequestSessionKey());
			jsonParm.put("BeginTime", this.dialog.beginTime);

			// EndTime is sent only once timeChanged is set; otherwise the request carries
			// BeginTime alone.
			if(this.dialog.timeChanged)
			{
				jsonParm.put("EndTime", this.dialog.endTime);
			}

			JSONObject _json = HttpApi.requestWithTenant(this.dialog.getContext(), "api/clientsystem/cashierreport", jsonParm, this.dialog.handler);
			if(_json!=null)
			{
				// 清空之前数据
				this.dialog.reportLines.clear();

		  		JSONObject jsonCashierReport = _json.getJSONObject("Report");

		  		// 读取POS设置的打印纸宽度
		  		int nMaxLen = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len", "40"));
		  		if(nMaxLen<=30)
		  			nMaxLen = 30;

		  		// One row of dashes as wide as a line, reused as the separator between sections.
		  		StringBuilder sb = new StringBuilder();
		  		for(int i=0; i<nMaxLen;i++)
		  		{
		  			sb.append('-');
		  		}

                String str = "";

                // 读取语言资源
                Resources res = this.dialog.getContext().getResources();

                // 日结单标题
                this.dialog.reportLines.add("\u3000");
                String sCashReportTitle = res.getString(R.string.CashReportTitle);
                // Centering counts UTF-8 bytes, where each CJK character takes 3. A 12-byte title
                // on a 40-byte line gets (40-12)/2 = 14 leading spaces, and a title wider than the
                // line gives a negative n and no padding.
                int n = (nMaxLen - EncodingUtils.getBytes(sCashReportTitle, "UTF-8").length) / 2;
                for(int i=0; i < n; i++)
                  sCashReportTitle = " " + sCashReportTitle;
                this.dialog.reportLines.add(sCashReportTitle);
                this.dialog.reportLines.add(sb.toString());
                
                String sBranch = res.getString(R.string.CashReportBranch);
                // Each header line is a localized label followed by values from the Report object.
                // Every key read here must be present, or getString throws and the whole report
                // ends with 1002.
                str = sBranch + "[" + jsonCashierReport.getString("BranchCode") + "]" + jsonCashierReport.getString("BranchName");
                this.dialog.reportLines.add(str);
                
                String sCashReportCashier = res.getString(R.string.CashReportCashier);
                str = sCashReportCashier + "[" + jsonCashierReport.getString("CashierCode") + "]" + jsonCashierReport.getString("CashierName");
                this.dialog.reportLines.add(str);
                
                String sCashReportDate = res.getString(R.string.CashReportDate);
                str = sCashReportDate + jsonCashierReport.getString("ReportDate");
                this.dialog.reportLines.add(str);
                
                String sCashReportFirstTime = res.getString(R.string.CashReportFirstTime);
                str = sCashReportFirstTime + jsonCashierReport.getString("FirstTime");
                this.dialog.reportLines.add(str);
                
                String sCashReportEndTime = res.getString(R.string.CashReportEndTime);
                str = sCashReportEndTime + jsonCashierReport.getString("EndTime");
                this.dialog.reportLines.add(str);
                
                String sCashReportCount = res.getString(R.string.CashReportCount);
                str = sCashReportCount + String.valueOf(jsonCashierReport.getInt("Count"));
                this.dialog.reportLines.add(str);

                this.dialog.reportLines.add(sb.toString());
                
                // 添加支付明细
                JSONArray jaSummeries = jsonCashierReport.getJSONArray("Summeries");

                // These are running totals across all payment methods: counts and money for the
                // income and outgoing sides, plus the net cash figure in nRMB.
                int nJSALECOUNT = 0; // 销售笔数
                int nRTURNCOUNT = 0; // 退货笔数
                
                double nSaleMoney = 0;
                double nReturnMoney = 0;
                double nRMB = 0;
                
                String stl = "";
                String sCashReportAmount = res.getString(R.string.CashReportAmount);
                
                for(int i = 0, cnt = jaSummeries.length(); i < cnt; i++)
                {
					JSONObject jsonSummery = jaSummeries.getJSONObject(i);

					// 支付方式编码
					String strPaymentCode = jsonSummery.getString("PaymentCode");

					// 支付方式名称
					str = jsonSummery.getString("PaymentName");
	                this.dialog.reportLines.add(str);

					JSONArray jaTotals = jsonSummery.getJSONArray("Totals");

	                for(int j = 0, jcnt = jaTotals.length(); j < jcnt; j++)
	                {
		                JSONObject jsonTotal = jaTotals.getJSONObject(j);

						// 业务类型
						int nType = jsonTotal.getInt("SaleWay");

						// 收支方向
						int nFlag = jsonTotal.getInt("PayFlag");

						int nCount = jsonTotal.getInt("Count");
						double nAmount = jsonTotal.getDouble("Amount");
						
						// 销售金额
						if (nFlag == ChangeType.Pay.ordinal() && nType == SaleWay.SALE.getCode())
		                {
			                stl = res.getString(R.string.CashReportSaleCount);
			                nJSALECOUNT += nCount;
			                nSaleMoney += nAmount;
		                }
						// 退货金额
		                else if(nFlag == ChangeType.Pay.ordinal() && nType == SaleWay.RETURN.getCode())
		                {
		                	stl = res.getString(R.string.CashReportReturnCount);
			                nRTURNCOUNT += nCount;
			                nReturnMoney += nAmount;
		                }
		                else if(nFlag == ChangeType.Pay.ordinal() && nType == SaleWay.GIFT.getCode())
		                {
		                	stl = res.getString(R.string.CashReportGiftCount);
		                }
		                else if(nFlag == ChangeType.Odd.ordinal())
		                {
		                	if(nType == SaleWay.SALE.getCode())
			                {
			                	stl = res.getString(R.string.CashReportSaleCount);
			                }
			                else
			                {
			                	stl = res.getString(R.string.CashReportReturnCount);
			                }
		                }
		                else if(nFlag == ChangeType.SmallChange.ordinal())
		                {
			                stl = res.getString(R.string.CashReportChangeCount);
			                
			                if(nType == SaleWay.SALE.ordinal())
			                {
			                	nRTURNCOUNT += nCount;
			                	nReturnMoney += nAmount;
			                }
			                else if(nType == SaleWay.RETURN.ordinal())
			                {
			                	nJSALECOUNT += nCount;
				                nSaleMoney += nAmount;
			                }
		                }
		                else if(nType == SaleWay.SAVING.ordinal())
		                {
			                stl = res.getString(R.string.CashReportRechargecount);
			                nJSALECOUNT += nCount;
			                nSaleMoney += nAmount;
		                }
		                else if(nType == SaleWay.SAVINGRETURN.ordinal())
		                {
			                stl = res.getString(R.string.CashReportMemberReturnCount);
			                nRTURNCOUNT += nCount;
			                nReturnMoney += nAmount;
		                }

		                // 如果是人民币
						if(strPaymentCode.equalsIgnoreCase(PaymentType.Cash.getCode()))
						{
							if(nType == SaleWay.SALE.getCode() ) // 销售
							{
								if(nFlag == ChangeType.Pay.getCode()) // 付入
								{
									nRMB += nAmount;
								}
								else if(nFlag == ChangeType.SmallChange.getCode()) // 付出
								{
									nRMB -= nAmount;
								}
							}
							else if(nType == SaleWay.RETURN.getCode()) // 退货
							{
								if(nFlag == ChangeType.Pay.getCode()) // 付出
								{
									nRMB -= nAmount;
								}
								else if(nFlag == ChangeType.SmallChange.getCode()) // 付入
								{
									nRMB += nAmount;
								}
							}
							else if(nType == SaleWay.SAVING.ordinal()) // 充值 付入
							{
								nRMB += nAmount;
							}
							else if(nType == SaleWay.SAVINGRETURN.ordinal()) // 退还本金 付出
							{
								nRMB -= nAmount;
							}
						}

						// Each row is two spaces, the label and the count, padded with spaces
						// until the UTF-8 byte length reaches half the line, then the amount label
						// and the amount to two decimals. On a 40-byte line, a 10-byte prefix gets
						// 10 spaces, and a prefix of 20 bytes or more gets none.
						stl = "  " + stl + String.valueOf(nCount);
						int nlen = EncodingUtils.getBytes(stl, "UTF-8").length;

						for(int k = 0, nPad = nMaxLen/2 - nlen; k < nPad; k++)
						{
							stl += " ";
		                }

						stl += sCashReportAmount;
						stl += String.format("%.2f", nAmount);
						this.dialog.reportLines.add(stl);
					}
                }

                this.dialog.reportLines.add(sb.toString());
                String sCashReportInOutTotal = res.getString(R.string.CashReportInOutTotal);
                // The in-and-out total is the sum of both counters, which already include the
                // small-change and savings rows added above.
                str = sCashReportInOutTotal + String.valueOf(nJSALECOUNT + nRTURNCOUNT);
                this.dialog.reportLines.add(str);
                
                stl = "  " + res.getString(R.string.CashReportTotalIncome);
                String sTemp = String.valueOf(nJSALECOUNT);
                // Counts under four characters are padded to four so the amount label lines up, so
                // 7 becomes "7   ". Longer counts are left unchanged.
                if(sTemp.length() < 4)
                {
                	sTemp = (sTemp + "    ").substring(0, 4);
                }
                stl += sTemp;
                stl += "  ";
                stl += sCashReportAmount;
                stl += String.format("%.2f", nSaleMoney);
                this.dialog.reportLines.add(stl);

                stl = "  " + res.getString(R.string.CashReportTotalExpenses);
                sTemp = String.valueOf(nRTURNCOUNT);
                if(sTemp.length() < 4)
                {
                	sTemp = (sTemp + "    ").substring(0, 4);
                }
                stl += sTemp;
                stl += "  ";
                stl += sCashReportAmount;
                stl += String.format("%.2f", nReturnMoney);
                this.dialog.reportLines.add(stl);
                
                stl = "  " + res.getString(R.string.CashReportTotalAmount);
                // The net amount subtracts the absolute return money, so returns of -120 or 120
                // against 500 of sales both give 380.00.
                stl += String.format("%.2f", (nSaleMoney - Math.abs(nReturnMoney)));
                this.dialog.reportLines.add(stl);
                
                // 实收现金
                this.dialog.reportLines.add(" ");
                stl = "  " + res.getString(R.string.CashReportTotalRMBAmt);
                stl += String.format("%.2f", nRMB);
                this.dialog.reportLines.add(stl);
                
                this.dialog.reportLines.add(sb.toString());
                String sCashReportEnd = res.getString(R.string.CashReportEnd);

                n = (nMaxLen - EncodingUtils.getBytes(sCashReportEnd, "UTF-8").length) / 2;
                for(int i=0;i<n;i++)
                { 
                    sCashReportEnd = " " + sCashReportEnd;
                }
                this.dialog.reportLines.add(sCashReportEnd);
                // Four lines holding only an ideographic space close the report after the footer.
                this.dialog.reportLines.add("\u3000");
                this.dialog.reportLines.add("\u3000");
                this.dialog.reportLines.add("\u3000");
                this.dialog.reportLines.add("\u3000");
                
                // This is sent only after every line is built. It carries no payload because the
                // lines are already in reportLines.
                Message msg = new Message();
				msg.what = 1000;
				this.dialog.handler.sendMessage(msg);
			}
		}
		catch(JSONException e)
		{
			// Both catches send 1002 with the exception text, and any lines added before the
			// failure stay in reportLines.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			this.dialog.handler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 1002;
			msg.obj = e.getMessage();
			this.dialog.handler.sendMessage(msg);
		}
	}//end run
}
