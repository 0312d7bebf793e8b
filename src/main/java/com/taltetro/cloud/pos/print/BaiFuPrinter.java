/*
 * Formats sales receipts, totals-only tickets, member recharge slips and plain line lists, and
 * sends them to a PAX terminal printer through PrintManager. A constructor stores the bill, the
 * sale and payment flows or the lines, then calls init, which fixes a 32-byte layout and reads
 * charset, copy count and footer spacing from system parameters. Each print entry point gets the
 * PrintManager instance and calls prnInit. It queues text with prnStr and ends with prnStart. The
 * align, list and footer helpers pad by encoded byte length in encodingType, so the printed
 * columns line up only for the configured charset.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pax.api.PrintException;
import com.pax.api.PrintManager;
import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.model.BillInfo;
import com.taltetro.cloud.pos.model.CartManager;
import com.taltetro.cloud.pos.model.CurrencyInfo;
import com.taltetro.cloud.pos.model.NotNetPayFlow;
import com.taltetro.cloud.pos.model.OrderItem;
import com.taltetro.cloud.pos.model.PosDatabase;
import com.taltetro.cloud.pos.model.SaleFlow;
import com.taltetro.cloud.pos.posmain.ChangeType;
import com.taltetro.cloud.pos.posmain.PaymentType;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.util.CommonUtils;
import com.taltetro.cloud.pos.util.DateUtil;
import com.taltetro.cloud.rpos.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one print job's data plus layout state; every helper reads the widths set by init and the
 * shared printManager.
 */
public class BaiFuPrinter{

	/**
	 * Constructor for sale receipts and totals tickets: the lists are raw, and the code later
	 * casts saleflowlist items to SaleFlow and payflowList items to NotNetPayFlow. mContext is
	 * assigned before init because init reads string resources through it.
	 */
	public BaiFuPrinter(Context context, BillInfo billInfo, ArrayList saleflowlist,ArrayList payflowList)
	{
		bill = billInfo;
	    mContext = context;
	    listSaleFlow = saleflowlist;
	    listPayFlow = payflowList;
	    init();
	}
	
	/**
	 * Constructor for printArray; the list's elements are later cast to String, one printed line
	 * each.
	 */
	public BaiFuPrinter(Context context,ArrayList dataList){

		mContext = context;
		this.dataList = dataList;
		init();
	}

	/**
	 * Context-only constructor; bill and both flow lists stay null, which fits PrintRechargeBill
	 * because its path reads none of them.
	 */
	public BaiFuPrinter(Context context)
	{
		mContext = context;
		init();
	}
	
	// 一些私有标识
	private Context mContext;
    /**
     * Assigned only inside PrintRechargeBillContent, where it supplies the operator name.
     */
    private ApplicationExt mAppcts;
    private BillInfo bill;
    private ArrayList dataList;
    private ArrayList listSaleFlow;
    private ArrayList listPayFlow; 
    public StringBuilder printPreview;   
    public boolean isPreview = false;
    /**
     * Amount due, set by the caller before print(); PrintBillContent formats it as the total and
     * prefixes "-" for return bills.
     */
    public double needAmount = 0;
    /**
     * PrintBillEnd sets this when it prints a small-change line with a nonzero amount; while it is
     * true, the separate cash-change line at the end is suppressed.
     */
    public boolean flagSaveChangeAmtData = false;
    /**
     * When true, the receipt bodies print a centered reprint marker line; init resets it to false.
     */
    public boolean showPrintAgainText = false;
    // 每行长度
    private int bytesOfLine = 0;
    
    //页脚空行数
    private int footLine = 0;  
    
    //需要打印的份数
    private int printCount = 1;  
    
    // 编码方式
    private String encodingType = "UTF-8";       
    
    // 打印延时
    protected int PrintDelay = 0;
    
    // 商品名称的字节长度
    private int bytesOfName = 0;
    
    // 商品价格的字节长度
    private int bytesOfPrice = 0;
    
    // 商品数量的字节长度
    private int bytesOfNum = 0;
    
    // 商品小计的字节长度
    private int bytesOfSubtotal = 0;
    
    // 页脚说明文字的字节长度
    private int bytesOfInfo = 0;
    
    /**
     * Width of the payment-name column in makeFooter; init sets it to 12.
     */
    private int bytesOfPayway = 0;
    /**
     * Width of the right-aligned amount column in makeFooter; init sets it to 12, so info 8 +
     * payway 12 + amount 12 fill the 32-byte line.
     */
    private int bytesOfPay = 0;
    
    /**
     * These four flags start false and, in the code shown, change only through these initializers;
     * each one switches an optional receipt line or item-code prefix on.
     */
    private boolean bPrintItemCode = false; //打印商品编号
    private boolean bPrintOriginalPrice = false;  //打印商品原价
    private boolean bIsPrintSmallChange = false; 
    private boolean bIsPrintSumDiscount = false; 
    
    /**
     * Obtained from PrintManager.getInstance() by each print entry point; every helper that calls
     * prnStr dereferences it, so helpers must run only after that assignment.
     */
    PrintManager printManager; //打印控制类 

    
	////////////////////////////////////////////////////////////////
	// 根据传入的数,按指定要求的格式化输出数字字符
	private String GetNumberString(double value, boolean intWithNoDecimal)
	{		
		String str;
    	DecimalFormat currency = new DecimalFormat("###0.00");
    	str  = currency.format(value);
    	if (intWithNoDecimal){
			// The ".00" test must come before the single "0" test, because "3.00" also ends with
			// "0" and would otherwise keep one decimal.
			if(str.endsWith(".00")){			
				currency.applyPattern("###0");			
			}else if(str.endsWith("0")){			
				currency.applyPattern("###0.0");			
			}else{			
				currency.applyPattern("###0.00");			
			}
    	} 		
		return  currency.format(value);
	}
	/**
	 * Returns num spaces, capped at bytesOfLine; zero or negative counts give "". Example: 40 is
	 * capped to 32 spaces. Callers rely on the negative case so an overlong value simply gets no
	 * padding.
	 */
	private String GetSpaceWithNum(int num)
	{
		StringBuilder str = new StringBuilder("");
		if(num>bytesOfLine)
			num = bytesOfLine;
		while (num>0){
			str.append(" ");
			num--;
		}
		return str.toString();
	}
	
	private String GetStringWithChar(String s,int num)
	{
		StringBuilder str = new StringBuilder("");
		while (num>0){
			str.append(s);
			num--;
		}
		return str.toString();
	}
	
	// 打印会员充值信息
	private boolean PrintRechargeBillContent(CurrencyInfo payment, OrderItem membe,
								String Recharge,String Pay) throws PrintException
	{
    	mAppcts = (ApplicationExt) mContext.getApplicationContext();
		 //付款方式
    	String PayType =payment.name;
    	SendLineText(String.format("%s%s", mContext.getString(R.string.membercode), membe.itemCode));
    	SendLineText(String.format("%s%s", mContext.getString(R.string.paytype), PayType));
    	//充值金额，相对会员来说
    	SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeM),Recharge));
    	//支付金额，为现金、消费卡金额总额
    	SendLineText(String.format("%s%s", mContext.getString(R.string.payM),Pay));
    	// The balance after recharge comes from membe.extraText, rounded to two places and printed
    	// through %s, so a value of 120.5 appears as "120.5", not "120.50".
    	double rechargeValue =  CommonUtils.roundDecimal(CommonUtils.parseDoubleSafe(membe.extraText), 2);
    	//充值后，会员卡余额
    	SendLineText(String.format("%s%s", mContext.getString(R.string.valueM), rechargeValue));
    	//充值销售员
    	SendLineText(String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.operatorName));
   		String branch = PosDatabase.getSysParm("BranchName", "");
		SendLineText(String.format("%s%s", mContext.getString(R.string.branch),branch));
		String mnum = PosDatabase.getSysParm("ClientCode", "");
		SendLineText(String.format("%s%s", mContext.getString(R.string.mnum),mnum));
   		// The printed time is the moment of printing, not a time stored on the recharge.
   		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");//本机当前的日期的获取
		String cdate = DateUtil.formatNow(dateformat);
		SendLineText(String.format("%s%s", mContext.getString(R.string.ptime), cdate));
		// Each pass sends five spaces plus "\n", and SendLineText adds another "\n", so every
		// iteration produces two line feeds.
		for(int i= 0; i<footLine;i++){
			   SendLineText("     \n");
		}
		printManager.prnStart();
        return true;
    }
	
	
	
	  /**
	   * Appends a newline and encodes in encodingType. A PrintException is printed and swallowed,
	   * so callers continue and still report success for that line.
	   */
	  private void SendLineText(String text){
		  try{
			  printManager.prnStr(text + "\n",encodingType);
		  }catch (PrintException e) {
				e.printStackTrace();
			}
	  }
	  
	    /**
	     * Fixes the 32-byte layout: name 18, quantity 6 and subtotal 8 sum to 32. The price width
	     * is 0, so every price column is skipped by makeListItem and the 4-column makeListHead.
	     */
	    private void init()
	    {
	        bytesOfLine = 32;
	       	bytesOfName = bytesOfLine-14;
	        bytesOfNum = 6;
	        bytesOfPrice = 0;
	        bytesOfSubtotal = 8;
	        bytesOfInfo = 8;
	        bytesOfPay = 12;
	        bytesOfPayway = 12;
	        
	        showPrintAgainText = false;
	        encodingType = PosDatabase.getSysParm("CharSet", mContext.getString(R.string.CharSetGB2312));
	        // The copy count is consumed by the post-decrement loops in print and printBillTotal.
	        // After one such call it is -1, so a second call on the same instance prints no
	        // copies.
	        printCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("TicketPrintNoteCount", "1"));
	        footLine = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintFootLine", "3"));
	 
	    }
	    
	    
	    /**
	     * Pads the left by a quarter of the free bytes, not half. Example: a 4-byte string on the
	     * 32-byte line gets (32-4)/4 = 7 spaces. Text longer than the line gets none. A trailing
	     * "\n" is always added, and on an encoding failure the unpadded text is returned.
	     */
	    private String makeAlignCenter(String str)
	    {
	   	 StringBuilder ss = new StringBuilder(str);
	   	 try
	   	 {
	            byte[] temp = str.getBytes(encodingType); 
	            int leftspace = (bytesOfLine - temp.length) / 4;
	    		
	            for(int i=leftspace; i>0; i--)
	            {
	           	 ss.insert(0, " ");
	           	 
	            }
	   	 }
	   	 catch (Exception ex){
	   		Log.v("makeAlignCenter", String.valueOf(ex.getMessage()));
	   	 }
	   	
	        return ss.toString()+"\n";
	    }
	    
	    /**
	     * Left-pads to bytesOfLine without a trailing newline, because SendLineText adds one.
	     * Example: a 10-byte string gets 22 spaces.
	     */
	    private String makeAlignRight(String str)
	    {
	   	 StringBuilder ss = new StringBuilder(str);
	   	 try
	   	 {
	            byte[] temp = str.getBytes(encodingType); 
	            int leftspace = bytesOfLine - temp.length;
	    		
	            for(int i=leftspace; i>0; i--)
	            {
	           	 ss.insert(0, " ");
	           	 
	            }
	   	 } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	   	
	    	return ss.toString();
	    }
	    
	    /**
	     * Puts left at the start and right flush with the line end. Example: 8-byte left and
	     * 6-byte right give 18 spaces between. When the two fill the line or more (count 0 or
	     * less), right moves to a new line at column 0 instead.
	     */
	    private String makeAlignSideLeft(String left, String right)
	    {
	   	 StringBuilder ss = new StringBuilder("");
	   	 try
	   	 {
	            byte[] left_bytes = left.getBytes(encodingType); 
	            byte[] right_bytes = right.getBytes(encodingType); 
	            int count = bytesOfLine - left_bytes.length - right_bytes.length;
	    		if(count > 0){
	    			ss.append(right);
	    		}else{
	    			ss.append("\n" + right);
	    		}
	    		
	            for(int i =count;i>0;i--)
	            {
	           	 ss.insert(0, " ");
	            }	
	            ss.insert(0,left);
	   	 }
	   	 catch (Exception ex){
	   		Log.v("makeAlignSideLeft", String.valueOf(ex.getMessage()));
	   	 }
	   	
	    	return ss.toString();
	    }
	    
	   
	    
	    /**
	     * Builds a three-column row: info padded to 8 bytes, payway padded to 12, and ss
	     * right-aligned in 12. Example: info "Paid" (4 bytes) gets 4 spaces, an empty payway gets
	     * 12 spaces, and "25.00" gets 7 spaces before it. An overlong field gets no padding and
	     * shifts the rest right.
	     */
	    private String makeFooter(String info,String payway, String ss)
	    {
	   	StringBuilder Footer = new StringBuilder("");
	   	try
	   	{
	   	int countInfo =  bytesOfInfo - info.getBytes(encodingType).length;
	    Footer.append(info);
	    Footer.append(GetSpaceWithNum(countInfo));
	    
	    if((bytesOfPayway) >0){
		    int countWay =  (bytesOfPayway) - payway.getBytes(encodingType).length;
		    Footer.append(payway);
		    Footer.append(GetSpaceWithNum(countWay));
	    }
	    
	    if((bytesOfPay) > 0){
		    int countPay = (bytesOfPay) - ss.getBytes(encodingType).length;
		    Footer.append(GetSpaceWithNum(countPay));
		    Footer.append(ss);
	    }
	    }
	    catch (Exception ex){
	   		Log.v("makefooter", String.valueOf(ex.getMessage()));
	   	}
	    return Footer.toString();
	    }
	    
	    /**
	     * Centers each heading in its column, with equal spaces on both sides. When the odd
	     * remainder leaves the running byte total short of the column end, one space is appended.
	     * Example: a 3-byte head2 in the 18-byte name column gets 7 + 3 + 7 = 17, so one space
	     * makes 18. It returns null if encoding fails.
	     */
	    private String makeListHead(String head2, String head3, String head4)
	    {
	   	StringBuilder Listitem = new StringBuilder("");
	   	String returnStr = null;
	   	try
	   	{		   		

	        if((bytesOfName) > 0){
		        int count = (head2.getBytes(encodingType).length);
		        int countleft =  ((bytesOfName) - count)/2;
		        Listitem.append(GetSpaceWithNum(countleft));
		        Listitem.append(head2);
		        Listitem.append(GetSpaceWithNum(countleft));
		        if(((bytesOfName) ) >(Listitem.toString().getBytes(encodingType)).length){
		        	Listitem.append(" ");
		        }
	        }
	        
	        if((bytesOfNum) > 0){
		        int count = (head3.getBytes(encodingType).length);
		        int countleft =  ((bytesOfNum) - count)/2;
		        Listitem.append(GetSpaceWithNum(countleft));
		        Listitem.append(head3);
		        Listitem.append(GetSpaceWithNum(countleft));
		        // bytesOfPrice is included in the expected end even though this variant has no
		        // price column; init sets it to 0, so the sum is unaffected.
		        if(((bytesOfName)+(bytesOfNum) + (bytesOfPrice)) > (Listitem.toString().getBytes(encodingType)).length){
		        	Listitem.append(" ");
		        }
	        }
	        
	    	    
	        if((bytesOfSubtotal) > 0){
	            int count = (head4.getBytes(encodingType).length);
		        int countleft =  ((bytesOfSubtotal) - count)/2;
		        Listitem.append(GetSpaceWithNum(countleft));
		        Listitem.append(head4);
		        Listitem.append(GetSpaceWithNum(countleft));
		        if(((bytesOfName)+(bytesOfNum)+ (bytesOfPrice)+(bytesOfSubtotal)) >((Listitem.toString().getBytes(encodingType)).length)){
		        	Listitem.append(" ");
		        }
	        }
 
	        returnStr = Listitem.toString();
	   	}
	   	catch (Exception ex){
	   		Log.v("makeListHead", "编码转换失败");
	   	}

	   
	        return returnStr;
	    }
	

	/**
	 * Same centering as the 3-argument version plus a price column. With bytesOfPrice 0 from init
	 * the price heading is skipped, so head2 never prints.
	 */
	private String makeListHead(String head1, String head2, String head3, String head4)
	{
		StringBuilder Listitem = new StringBuilder("");
		String returnStr = null;
		try
		{
			if((bytesOfName) > 0){
				int count = (head1.getBytes(encodingType).length);
				int countleft =  ((bytesOfName) - count)/2;
				Listitem.append(GetSpaceWithNum(countleft));
				Listitem.append(head1);
				Listitem.append(GetSpaceWithNum(countleft));
				if(((bytesOfName) ) >(Listitem.toString().getBytes(encodingType)).length){
					Listitem.append(" ");
				}
			}

			if((bytesOfPrice) > 0){
				int count = (head2.getBytes(encodingType).length);
				int countleft =  ((bytesOfPrice) - count)/2;
				Listitem.append(GetSpaceWithNum(countleft));
				Listitem.append(head2);
				Listitem.append(GetSpaceWithNum(countleft));
				if(((bytesOfName) + (bytesOfPrice)) >(Listitem.toString().getBytes(encodingType)).length){
					Listitem.append(" ");
				}
			}

			if((bytesOfNum) > 0){
				int count = (head3.getBytes(encodingType).length);
				int countleft =  ((bytesOfNum) - count)/2;
				Listitem.append(GetSpaceWithNum(countleft));
				Listitem.append(head3);
				Listitem.append(GetSpaceWithNum(countleft));
				if(((bytesOfName) + (bytesOfNum) + (bytesOfPrice)) >(Listitem.toString().getBytes(encodingType)).length){
					Listitem.append(" ");
				}
			}


			if((bytesOfSubtotal) > 0){
				int count = (head4.getBytes(encodingType).length);
				int countleft =  ((bytesOfSubtotal) - count)/2;
				Listitem.append(GetSpaceWithNum(countleft));
				Listitem.append(head4);
				Listitem.append(GetSpaceWithNum(countleft));
				if(((bytesOfName)+(bytesOfNum)+ (bytesOfPrice)+(bytesOfSubtotal)) >((Listitem.toString().getBytes(encodingType)).length)){
					Listitem.append(" ");
				}
			}

			returnStr = Listitem.toString();
		}
		catch (Exception ex){
			Log.v("makeListHead", "编码转换失败");
		}


		return returnStr;
	}
	    
	    /**
	     * Builds one item row. The name is left-aligned and padded to bytesOfName, and price,
	     * quantity and subtotal are right-aligned in their widths. Example: "Tea" gets 15 spaces,
	     * "2" gets 5 spaces in the 6-byte quantity column, and "12.00" gets 3 spaces in the 8-byte
	     * subtotal column, 32 bytes in all.
	     */
	    private String makeListItem(String item, String price, String num, String subtotal)
	    {
	   	StringBuilder Listitem = new StringBuilder("");
	   	try
	   	{
	   	if((bytesOfName)>0){
	   		int count = (item.getBytes(encodingType)).length;
	   		int countleft =  (bytesOfName) - count;
   		    // An overlong name is cut one character at a time from the end until its encoded form
   		    // fits. Example: with characters of 2 bytes each, a 10-character name (20 bytes) is
   		    // cut to 9 characters (18 bytes). If no prefix fits, the loop stops with the first
   		    // character.
   		    if(countleft<0){
   		    	int length = item.length();
   		    	String names = item;	
   		    	
   		    	while(length>0){
   		    		names = item.substring(0, length);   		    		
	   		    	int countleft2 =  (bytesOfName) - (names.getBytes(encodingType)).length;
	   		    	if(countleft2>=0){
	   		    		break;
	   		    	}
	   		    	length--;
	   		    }
   		    	
	   		    int countleft3 =  ((names.getBytes(encodingType)).length);
   		    	Listitem.append(names);
   		    	Listitem.append(GetSpaceWithNum((bytesOfName)-countleft3));
   		    }else{
   		    	Listitem.append(item);
   		    	Listitem.append(GetSpaceWithNum(countleft));
   		    	
   		    }
	    }
	        	    
	    if((bytesOfPrice)>0){
		        int count =  ((bytesOfPrice) - price.getBytes(encodingType).length);
		        Listitem.append(GetSpaceWithNum(count));
		        Listitem.append(price);
	    }
	    
	    if((bytesOfNum)>0){
		        int count =  ((bytesOfNum) - num.getBytes(encodingType).length);
			    Listitem.append(GetSpaceWithNum(count));
		        Listitem.append(num);
	    }
	    
	    
	    if((bytesOfSubtotal)>0){
		        int count =  ((bytesOfSubtotal) - subtotal.getBytes(encodingType).length);
		        Listitem.append(GetSpaceWithNum(count));
		        Listitem.append(subtotal);
	    }
	    }
	    catch (Exception ex){
	        Log.v("makelistitem", "转码失败");
	        ex.printStackTrace();
		}
	        return Listitem.toString();
	    }
	    
	    /**
	     * A row of bytesOfLine dashes with no trailing newline.
	     */
	    private String makeListLine()
	    {
	   	StringBuilder line = new StringBuilder("");
	    	
	    	int length = bytesOfLine;
	    	
	    	while(length>0){
	    	   line.insert(0, "-");
	    	   length--;
	    	}
	         
	        return line.toString();
	    }
	    //小票总单内容，商品取自当前对象的销售流水
	    private boolean printBillTotalContent(BillInfo bill, ArrayList saleFlowList)
	    {
	        try
	        {
	        	double sumAll  = 0;
	        	double sumDiscount  = 0;
	        	double sumSubtotal = 0;
	        	double sumprice = 0;
	        	String outside = "";
	        	String personinfo =  "";
	        	if(!TextUtils.isEmpty(bill.cardNo))
	        	{
	        	   personinfo = bill.cardNo;
	        	}
	        	if(bill.isTakeAway)
	        	{
	        	   outside="外卖";
	        	}
	        	if(!TextUtils.isEmpty(outside)||!TextUtils.isEmpty(personinfo))
				{
					String outSideInfo = outside+personinfo;
					printManager.prnStr(outSideInfo + "\n",encodingType);
				}
	        	if(showPrintAgainText){
    				printManager.prnStr(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)),encodingType);
    			}
    			
    			// operDate is cut to its first 16 characters; shorter strings print whole.
    			String billTime = bill.operDate.length() > 16 ? bill.operDate.substring(0, 16) : bill.operDate;  //时间格式 
    			printManager.prnStr(mContext.getString(R.string.PrinterBaseNo) + bill.billNo + "\n",encodingType);  //小票号
    			
    			
    			String timestampInfo =  mContext.getString(R.string.PrinterBaseTime) + billTime;  //时间: 小票打印时间
    			 
    			printManager.prnStr(timestampInfo + "\n",encodingType);
    			
    			printManager.prnStr(makeListLine(),encodingType);
    			printManager.prnStr(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
    					 mContext.getString(R.string.PrinterBaseBillColumnQnty),
    					 mContext.getString(R.string.PrinterBaseBillColumnSub)) + "\n",encodingType);
    			printManager.prnStr(makeListLine(),encodingType);
    			
    			boolean printShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
    			for (Iterator it = listSaleFlow.iterator(); it.hasNext();) {
    				double temp = 0;
    				SaleFlow item = (SaleFlow) it.next();
    				
    				
    				// Discount per item is original total minus charged amount when an original
    				// price exists. Example: original 10, quantity 2 and amount 16 add 4. Type 1
    				// items then add their selected flavor sum plus flavorAddAmount, and type 2
    				// items add the same for each package detail.
    				if(item.originalPrice > 0){
    					sumDiscount = sumDiscount +(item.originalPrice * item.qty - item.amount);
    				}
    				
    				sumAll = sumAll +item.originalPrice * item.qty; //原价总数
    				
    				if (item.type==1) //捆绑子商品
                    {
                        temp =CartManager.sumSelected(item.flavorList) + item.flavorAddAmount;
                        sumDiscount += temp;
                    }
                    else if (item.type==2) //搭配子商品
                    {
                        Iterator iterator = item.packageDetails.iterator();
                        while (iterator.hasNext()) 
                        {
                            SaleFlow subItem = (SaleFlow)iterator.next();
                            temp = CartManager.sumSelected(subItem.flavorList) + subItem.flavorAddAmount; 
                            sumDiscount += temp;
                        }
                    }
    				
    				String strNum = GetNumberString(item.qty,true);
    				// The unit price includes the per-unit share of the flavor surcharge. Dividing
    				// by the absolute quantity keeps the price's sign on returns. Example: price
    				// 8, flavorAddAmount 2, quantity -2 gives 8 + 1 = 9.
    				sumprice = item.price + item.flavorAddAmount/Math.abs(item.qty);			
    				String strPrice =GetNumberString(sumprice,false);
    				sumprice = item.amount + item.flavorAddAmount;
    				String strSubtotal = GetNumberString(sumprice,false); 
    				// The subtotal is re-parsed from its formatted text, so the total equals the
    				// sum of the two-decimal values actually printed.
    				sumSubtotal = Double.valueOf(strSubtotal) + sumSubtotal; //按打印的小计累加
    				
    				String s = "";
    				String shortName = "";
    				if (printShortName) {
                        shortName = PosDatabase.queryItemShortName(item.itemId);
                        if (TextUtils.isEmpty(shortName)) {
                            shortName = item.itemName;
                        }
                    } else {
                    	shortName = item.itemName;
                    }
    				
    				String spec = item.itemSpecName;
            		if(TextUtils.isEmpty(shortName)){
            			shortName=(item.itemName);
            		}
            		
            		// The spec name is appended in parentheses unless it is empty, null or the
            		// literal text "null".
            		if(!"".equals(spec) && !TextUtils.isEmpty(spec) && !"null".equals(spec)){
	 					s=shortName+"("+spec+")";
	 				}else{
	 					s=shortName;
	 				}
    				
    				// When the code plus name exceeds the name column, the full text goes on its
    				// own line, cut to 32 bytes, followed by an amounts row with a blank name.
    				if(bPrintItemCode){  
    					s = item.itemCode + " " + s;
    					if(bytesOfName < s.getBytes(encodingType).length){
    						SendLineText(subMaxLenghtString(s,this.bytesOfLine));
    						SendLineText(makeListItem("", strPrice, strNum, strSubtotal));
    					}else{
    						SendLineText(makeListItem(s, strPrice, strNum, strSubtotal));
    					}
                	}else{
            			SendLineText(makeListItem(s, strPrice, strNum, strSubtotal));
                	}
    				if(item.packageDetails != null && item.packageDetails.size() > 0){
    					printPackageDitail(item.packageDetails,Math.abs(item.qty),listSaleFlow);
    				}
    				
    				String notes = item.flavorsIds;
   				 if (!TextUtils.isEmpty(notes) && !"null".equalsIgnoreCase(notes))
   			     {
   			         // The flavor ids become text and are split by characters, not bytes, into
   			         // 20-character chunks (bytesOfLine - 12). Splitting starts only above 29
   			         // characters. Up to 46 characters make two lines, e.g. 35 gives 0-20 and
   			         // 20-35. Longer text makes three lines, and everything from character 40 on
   			         // goes on the third.
   			         notes = CartManager.describeItems(notes, item.qty,item,listSaleFlow,0);
   			         
   			      int lastindex=notes.length();
			        int splitsize = bytesOfLine-12;
   			         if(notes.length()+3 > bytesOfLine)
			  		 {	 			
			  			if(((splitsize)+3)*2>=notes.length()){
			  				String aroma1 = notes.substring(0,splitsize);
			  				String aroma2 = notes.substring(splitsize,lastindex);    				
			  			
			  				SendLineText("  " + aroma1);
			  				SendLineText("  " + aroma2);
			  			}
			  			else{
			  				String aroma1 = notes.substring(0,splitsize);
			  				String aroma2 = notes.substring(splitsize,(splitsize*2));
			  				String aroma3 = notes.substring((splitsize*2),lastindex);
    				
			  				SendLineText("  " + aroma1);
			  				SendLineText("  " + aroma2);
			  				SendLineText("  " + aroma3);
			  			}
			  		 }
			  		 else
			  		 {
			  			SendLineText("  " + notes);
			  		 }
   				                 			           
			     } 
    				// The original-price line prints right-aligned with two decimals only when the
    				// flag is on, an original price exists and it differs from the sale price.
    				if(bPrintOriginalPrice && item.price != item.originalPrice && item.originalPrice > 0)
                	{
						String orgPrice = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice) , item.originalPrice);                
                         SendLineText(makeAlignRight(orgPrice));
                	}	  				
    			}
    			SendLineText(makeListLine());
    			
    			 if(bIsPrintSumDiscount &&  sumDiscount > 0.0){    				 
    				 SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),GetNumberString(sumDiscount,false)));
    			 }
          
                String sumPrice =GetNumberString(needAmount,false); 
         	    if(bill.saleWay.getCode() == SaleWay.RETURN.getCode()){
         	      sumPrice  = "-"+sumPrice;
         	    }
         	    
         	    String sumAllStr = mContext.getString(R.string.PrinterBaseBillMoneyAll);
         	    String sumSubtotalStr = GetNumberString(sumSubtotal, false);
         	    SendLineText(makeFooter(sumAllStr,"" ,sumSubtotalStr));
         	    
         	    // Discount line = original total minus printed subtotal. Example: 50 minus 44
         	    // prints "6.00". A negative difference prints nothing.
         	    double sumReduce = sumAll - sumSubtotal; //原价总额与实际小计之差
         	    String sumReduceTitle = mContext.getString(R.string.PrinterBaseBillMoneyDiscount);
         	    String sumReduceStr = GetNumberString(sumReduce, false);
         	    if(sumReduce >= 0){
         	    	SendLineText(makeFooter(sumReduceTitle,"" ,sumReduceStr));
         	    }
         	    
         	    // The paid line repeats the printed subtotal total, not needAmount.
         	    SendLineText(makeFooter(mContext.getString(R.string.PrinterBaseBillMoneyPay),"" ,sumSubtotalStr));
				
	        }
	        catch (Exception ex)
	        {
	            Log.v("PrintConten失败！", String.valueOf(ex.getMessage()));
	            return false;
	        }
	        return true;
	    }
	    
	    // 打印套餐子商品
	    private void printPackageDitail(List items,double num,List saleflows) throws UnsupportedEncodingException
	    {       
	    	String strNum = "0";
	    	String name = "";
			for (Iterator it = items.iterator(); it.hasNext();) {
		
				SaleFlow item = (SaleFlow) it.next();
				strNum = GetNumberString(item.qty,true);  
				name = mContext.getResources().getString(R.string.packagechild)+item.itemName;	
				if(TextUtils.isEmpty(name)){
		 			name = mContext.getResources().getString(R.string.packagechild) + item.itemName;
		 		}
    		
			if(bPrintItemCode){  
				String codeName = item.itemCode + " " + name;
        		// The "   " indent adds 3 bytes beyond this check, and makeListItem then trims the
        		// name to fit the column.
        		if(this.bytesOfName>=codeName.getBytes(encodingType).length){
        		SendLineText(makeListItem("   "+codeName,"", strNum,""));
        		}
        		else{
        			SendLineText(subMaxLenghtString(codeName,this.bytesOfLine));
        			SendLineText(makeListItem("","", strNum,""));
        		}
        	}else{
    			SendLineText(makeListItem("   "+name, "", strNum, ""));
        	}  
			String notes = item.flavorsIds;
			 if (!TextUtils.isEmpty(notes) && !"null".equalsIgnoreCase(notes))
		     {
		         notes = CartManager.describeItems(notes, item.qty,item,saleflows,0);
		         
		      int lastindex=notes.length();
		        int splitsize = bytesOfLine-12;
		         if(notes.length()+3 > bytesOfLine)
		  		 {	 			
		  			if(((splitsize)+3)*2>=notes.length()){
		  				String aroma1 = notes.substring(0,splitsize);
		  				String aroma2 = notes.substring(splitsize,lastindex);    				
		  			
		  				SendLineText("   " + aroma1);
		  				SendLineText("   " + aroma2);
		  			}
		  			else{
		  				String aroma1 = notes.substring(0,splitsize);
		  				String aroma2 = notes.substring(splitsize,(splitsize*2));
		  				String aroma3 = notes.substring((splitsize*2),lastindex);
		
		  				SendLineText("   " + aroma1);
		  				SendLineText("   " + aroma2);
		  				SendLineText("   " + aroma3);
		  			}
		  		 }
		  		 else
		  		 {
		  			SendLineText("   " + notes);
		  		 }
		  	
			     }
			 if(bPrintOriginalPrice && item.price != item.originalPrice && item.originalPrice > 0)
         	{
         		String orgPrice = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice) , item.originalPrice);
         		SendLineText(makeAlignRight(orgPrice));
         	}
		}

	    }
	    
	    /**
	     * Returns oldStr unchanged if it fits in max bytes. Otherwise it drops characters from the
	     * end until it fits. Example: with 2-byte characters and max 32, a 20-character string is
	     * cut to 16. If no prefix fits, it returns just the first character.
	     */
	    private String subMaxLenghtString(String oldStr,int max) throws UnsupportedEncodingException
	    {
	    	String newStr = oldStr;
	    	if(oldStr.getBytes(encodingType).length>max){
	       	 	int length = oldStr.length();
	       	 	while(length>0){
		   	 		newStr = oldStr.substring(0,length);	   	 		
		   	 	int countleft2 = max-(newStr.getBytes(encodingType)).length;
		   	 		if(countleft2>=0){
		   	 			break;
		   	 		}
		   	 		length--;
	       	 	}	
	        }
	    	return newStr;
	    }
	    
	    //小票的具体打印
	    protected boolean PrintBillContent(BillInfo bill, ArrayList listSaleFlow,ArrayList listPayFlow)
	    {
	        try
	        {
	            double payTotal = 0;
	            double sumAll  = 0;	        
	        	double sumDiscount  = 0;
	        	double sumprice = 0;
	         	double smallChangeAmt = 0;
	    		String sumAllStr = "";
	    		String outside = "";
	    		
	    		String personinfo =  "";
	        	if(!TextUtils.isEmpty(bill.cardNo)&&!"null".equals(bill.cardNo)&&bill.cardNo!=null)
	        	{
	        	   personinfo = bill.cardNo;
	        	}
	        	if(bill.isTakeAway)
	        	{
	        	   outside="外卖";
	        	}
	    		if(!TextUtils.isEmpty(outside)||!TextUtils.isEmpty(personinfo))
				{
					
					// The takeaway label sits at the left and the card number at the right, each
					// with a two-space margin.
					String Msex = makeAlignSideLeft("  "+outside,personinfo+"  ");
					printManager.prnStr(Msex + "\n",encodingType);
				}
	    		if(showPrintAgainText){
    				printManager.prnStr(makeAlignCenter(mContext.getString(R.string.PrinterBaseBillAgainFlag)),encodingType);
    			}
	    		
    			String billTime = bill.operDate.length() > 16 ? bill.operDate.substring(0, 16) : bill.operDate;  //时间格式  
    			printManager.prnStr(mContext.getString(R.string.PrinterBaseNo) + bill.billNo + "\n",encodingType);  //NO.  
    			String timestampInfo =  String.format("%s%s",  mContext.getString(R.string.PrinterBaseSale), bill.operatorCode) + " " + billTime;  //销售员  
    			printManager.prnStr(timestampInfo + "\n",encodingType);
    			// bill.memberInfo must be non-null here; the member block prints only when its
    			// card number is non-empty.
    			if(!TextUtils.isEmpty(bill.memberInfo.cardNo))
    			{
    				String hide = getHide(bill.memberInfo.cardNo);  //隐藏中间卡号
    				String memberCode = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), hide);
     				printManager.prnStr(memberCode,encodingType);
     				
     				String strScoreRate = PosDatabase.getSysParm("ScoreCardinal", "0"); //积分基数 
     				
     				double accountBalance = CommonUtils.parseDoubleSafe(bill.memberInfo.balance); //会员余额 
     				String remainValue =   mContext.getString(R.string.remainValue);
     				// Remaining balance = member balance minus every SAV payment. Example: balance
     				// 100 with a 30 SAV payment prints 70 after rounding to two places.
     				for(Iterator<NotNetPayFlow> it = listPayFlow.iterator(); it.hasNext();)
   	                {	                	
     					NotNetPayFlow payItem = it.next();
     					if(payItem.paymentCode.equals("SAV"))
     					{
     						accountBalance -= payItem.payAmount;
     					}
   	                }
     				printManager.prnStr(String.format("%s %s", remainValue, CommonUtils.roundDecimal(accountBalance, 2)),encodingType);
     				 payTotal = 0;
     				int accountSCO = 0;
     				
     				String isScorePayingNoScoring = PosDatabase.getSysParm("IsScorePayingNoScoring", "Y");
     				// payTotal sums every payment except SCO entries; SCO entries count only when
     				// IsScorePayingNoScoring is "N" (default "Y"). accountSCO subtracts each SCO
     				// entry's sequence value.
     				for(Iterator<NotNetPayFlow> it = listPayFlow.iterator(); it.hasNext();)
 	                {                	
     					NotNetPayFlow payItem = it.next();
     					
     					if (!payItem.paymentCode.equals("SCO"))
     					{
     						payTotal += payItem.payAmount;
     					} 
     					else
     					{
    		                if(isScorePayingNoScoring.equals("N"))
    		                {  
    		                	payTotal += payItem.payAmount;
    		                }   		 
     						accountSCO -= payItem.sequence;
     					}
 	                }
     				
     				double strScoreRateData = CommonUtils.parseDoubleSafe(strScoreRate);
     				int points;
     				
     				String getScore = mContext.getString(R.string.getScore);
     				String remainingCS = mContext.getString(R.string.score);  //剩余积分
     				
     				// For returns, points is taken from accountSCO unless payTotal is nonzero and
     				// the rate is positive; then points = |int(payTotal / rate)| - |accountSCO|.
     				// Example: payTotal -50, rate 10, no SCO gives 5, printed as -5, and the
     				// remaining score drops by 5. A non-integer ScoreCardinal makes
     				// Integer.parseInt throw, and the method returns false.
     				if (bill.saleWay == SaleWay.RETURN) {
     					points = accountSCO;
     					if(payTotal != 0 && Integer.parseInt(strScoreRate) > 0)
     						points = Math.abs((int)(payTotal / strScoreRateData)) - Math.abs(accountSCO); 
     					printManager.prnStr(String.format("%s %s", getScore,  Math.abs(points) * -1),encodingType);
     					int remaining = bill.memberInfo.accountScore -points;
         				printManager.prnStr(String.format("%s %s", remainingCS, remaining),encodingType);
     				}
     				else {
     					// For sales, points truncate toward zero, e.g. payTotal 95 at rate 10
     					// gives 9. They print only when the rate is positive, so a zero rate's
     					// division result is never shown; remaining = current score + points +
     					// accountSCO.
     					points = (int)(payTotal / strScoreRateData);  
    					if (bill.saleWay == SaleWay.RETURN) points = -points;
         				if(Integer.parseInt(strScoreRate)>0){
         					
             				printManager.prnStr(String.format("%s %s",getScore, points),encodingType);  //本次积分
         					
         					int remaining = bill.memberInfo.accountScore + points + accountSCO ; //剩余积分
         					
             				printManager.prnStr(String.format("%s %s", remainingCS, remaining),encodingType);
         				}else{
         					int remaining = bill.memberInfo.accountScore + accountSCO ; //剩余积分
             				printManager.prnStr(String.format("%s %s", remainingCS, remaining),encodingType);
         				}
     				}
    			}
    			
    			printManager.prnStr(makeListLine(),encodingType);
    			printManager.prnStr(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
    					 mContext.getString(R.string.PrinterBaseBillColumnPrice),
    					 mContext.getString(R.string.PrinterBaseBillColumnQnty),
    					 mContext.getString(R.string.PrinterBaseBillColumnSub)) + "\n",encodingType);
    			printManager.prnStr(makeListLine(),encodingType);
    			
    			// A 1-based row counter that prefixes each item name as "1.", "2." and so on.
    			int count = 0;
    			
    			boolean printShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
    			
    			for (Iterator it = listSaleFlow.iterator(); it.hasNext();) {
    				double temp = 0;
    				SaleFlow item = (SaleFlow) it.next();
    				count++;
    				// Unlike the totals ticket, sumAll here is the total quantity, not money; it
    				// fills the quantity column of the total row.
    				sumAll = sumAll + item.qty;
    				
    				if(item.originalPrice > 0){
    					sumDiscount = sumDiscount +(item.originalPrice * item.qty - item.amount);
    				}
    				
    				if (item.type==1) //捆绑子商品
                    {
                        temp =CartManager.sumSelected(item.flavorList) + item.flavorAddAmount;
                        sumDiscount += temp;
                    }
                    else if (item.type==2) //搭配子商品
                    {
                        Iterator iterator = item.packageDetails.iterator();
                        while (iterator.hasNext()) 
                        {
                            SaleFlow subItem = (SaleFlow)iterator.next();
                            temp = CartManager.sumSelected(subItem.flavorList) + subItem.flavorAddAmount; 
                            sumDiscount += temp;
                        }
                    }
    				
    				String strNum = GetNumberString(item.qty,true);
    				sumprice = item.price  + item.flavorAddAmount/Math.abs(item.qty);			
    				String strPrice =GetNumberString(sumprice,false);
    				sumprice = item.amount + item.flavorAddAmount; 
    				String strSubtotal = GetNumberString(sumprice,false); //小计退菜为负数
    				
    				String strName = "";
    				String s = "";
    				String shortName = "";
    				if (printShortName) {
                        shortName = PosDatabase.queryItemShortName(item.itemId);
                        if (TextUtils.isEmpty(shortName)) {
                            shortName = item.itemName;
                        }
                    } else {
                    	shortName = item.itemName;
                    }
    				
    				String spec = item.itemSpecName;
            		if(shortName.isEmpty()){
            			shortName=(item.itemName);
            		}
            		
            		if(!"".equals(spec) && !TextUtils.isEmpty(spec) && !"null".equals(spec)){
	 					s=shortName+"("+spec+")";
	 				}else{
	 					s=shortName;
	 				}
    				strName = s;								
            		
    				if(bPrintItemCode){  
    					String codeName = item.itemCode + " " + strName;
    					if(bytesOfName>=codeName.getBytes(encodingType).length){
    						// The numbered row is used only when code plus name fits the name
    						// column. Otherwise the full text prints unnumbered, cut to 32 bytes,
    						// followed by an amounts row with a blank name.
    						SendLineText(makeListItem(count + "." + codeName, strPrice, strNum, strSubtotal));
    					} else {
    						
    						SendLineText(subMaxLenghtString(codeName,this.bytesOfLine));
        					SendLineText(makeListItem("", strPrice, strNum, strSubtotal));
    					}           		
                	}else{
    						SendLineText(makeListItem(count + "." + strName, strPrice, strNum, strSubtotal));
                	}
    				if(item.packageDetails != null && item.packageDetails.size() > 0){
    					printPackageDitail(item.packageDetails,Math.abs(item.qty),listSaleFlow);
    				}
    				
    				String notes = item.flavorsIds;
    				 if (!TextUtils.isEmpty(notes) && !"null".equalsIgnoreCase(notes))
    			     {
    			         notes = CartManager.describeItems(notes, item.qty,item,listSaleFlow,0);
    			         
    			      int lastindex=notes.length();
    			        int splitsize = bytesOfLine-12;
    			         if(notes.length()+3 > bytesOfLine)
     			  		 {	 			
     			  			if(((splitsize)+3)*2>=notes.length()){
     			  				String aroma1 = notes.substring(0,splitsize);
     			  				String aroma2 = notes.substring(splitsize,lastindex);    				
     			  			
     			  				SendLineText("  " + aroma1);
     			  				SendLineText("  " + aroma2);
     			  			}
     			  			else{
     			  				String aroma1 = notes.substring(0,splitsize);
     			  				String aroma2 = notes.substring(splitsize,(splitsize*2));
     			  				String aroma3 = notes.substring((splitsize*2),lastindex);
     			
     			  				SendLineText("  " + aroma1);
     			  				SendLineText("  " + aroma2);
     			  				SendLineText("  " + aroma3);
     			  			}
     			  		 }
     			  		 else
     			  		 {
     			  			SendLineText("  " + notes);
     			  		 }
    			     }
    				if(bPrintOriginalPrice && item.price != item.originalPrice && item.originalPrice > 0)
                	{
                		String orgPrice = String.format("%s%.2f", mContext.getString(R.string.PrinterBaseBillOrgPrice) , item.originalPrice);
                		SendLineText(makeAlignRight(orgPrice));
                	}
    				
    			}
    			SendLineText(makeListLine());
    			
    			for (Iterator it = listPayFlow.iterator(); it.hasNext();) {
    				NotNetPayFlow changeItem = (NotNetPayFlow) it.next();
    				if(changeItem.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())){
    					smallChangeAmt = changeItem.payAmount;
    					break;
    				}
    			}
    			 sumAllStr = mContext.getString(R.string.PrinterBaseBillAmount);
    			 if(this.bIsPrintSumDiscount &&  sumDiscount>0){
    				 SendLineText(makeAlignSideLeft(mContext.getString(R.string.PrinterBaseBillDiscount),GetNumberString(sumDiscount,false)));
    			 }
    			// The total quantity prints without trailing zeros, e.g. 3.0 becomes "3".
    			String sumAllshow = GetNumberString(sumAll, true);
                //退货单显示为负
                String sumPrice =GetNumberString(needAmount,false);  //应收
         	    if(bill.saleWay.getCode() == SaleWay.RETURN.getCode()){
         	      sumPrice  = "-"+sumPrice;
         	    }
 		    // The label is the received-amount text for sales and switches to the amount text for
 		    // return bills.
 		    String strPay = mContext.getString(R.string.PrinterBaseSaleGet);
                if(bill.saleWay.getCode() == SaleWay.RETURN.getCode())
                {
               	 strPay = mContext.getString(R.string.PrinterBaseBillAmount);      	 
                }
                
                // The total row reuses the item layout: the label goes in the name column, the
                // quantity total in the quantity column and the amount due in the subtotal column.
                SendLineText(makeListItem(mContext.getString(R.string.PrinterBaseBillTotal),"", sumAllshow, sumPrice));
                SendLineText(makeListLine());
    			SendLineText(makeFooter(strPay,"" ,sumPrice));
	            
	            return true;
	        }
	        catch (Exception ex)
	        {
	            Log.v("PrintConten失败！", String.valueOf(ex.getMessage()));
	            return false;
	        }
	        
	    }
	    
	 // 打印付款信息及页脚
	    protected boolean PrintBillEnd(BillInfo bill, ArrayList listPayFlow)
	    {
	        try
	        { 
	        	int cou = 0;           
	            double changeMoneyAmount = 0;
	              for(Iterator<NotNetPayFlow> it = listPayFlow.iterator(); it.hasNext();)
	              {
	            	  NotNetPayFlow payItem =it.next();
	            	  // Entries with the SmallChange pay code are not printed. The label goes on
	            	  // the first entry that prints as a payment.
	            	  if(!payItem.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode()))
	            	  {
	            		String strPay = mContext.getString(R.string.PrinterBaseSaleRGet);
	      		        if(bill.saleWay.getCode() == SaleWay.RETURN.getCode())
	                     {
	                     		 strPay = mContext.getString(R.string.PrinterBaseBillRAmount);
	                     }
	            		  // An entry whose payFlag equals the SmallChange ordinal prints as a
	            		  // change-returned line with the absolute amount. It prints only when
	            		  // that amount is nonzero, and it then marks change as already shown.
	            		  if(payItem.payFlag == ChangeType.SmallChange.ordinal()){
	            			  String Change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
	            			  if(Math.abs(payItem.payAmount)>0)
	            			  {
	            				  SendLineText(makeFooter(Change, payItem.paymentName,GetNumberString(Math.abs(payItem.payAmount),false)));
	            				  flagSaveChangeAmtData = true;
	            			  }
	            		  }
	            		  else
	            		  {
	                          // The shown amount is tendered money: payAmount plus changeAmount,
	                          // e.g. 88 + 12 prints "100.00".
	                          String sumPrice =GetNumberString(payItem.payAmount + payItem.changeAmount,false); //付款金额 + 找零
	                      
	                      if(cou == 0){
	                    	  SendLineText(makeFooter(strPay, payItem.paymentName, sumPrice));
	                    	  cou++;
	                      }else{
	                    	  SendLineText(makeFooter("", payItem.paymentName, sumPrice));
	                      } 
	                      // While no change line has printed, the amount is remembered from the
	                      // last entry that has positive change; it is printed after the loop.
	                      if(flagSaveChangeAmtData == false&&payItem.changeAmount>0)
	                      {
	                    	  changeMoneyAmount = payItem.changeAmount;
	                      }
	            		  }
	                  }
	              }
	              if(flagSaveChangeAmtData == false&&changeMoneyAmount>0)
	              {
	            	  String Change = mContext.getString(R.string.PrinterBaseBillChangeReturn);
	            	  // The cash payment's name labels the change line; an empty name is used when
	            	  // the lookup returns null.
	            	  CurrencyInfo m = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
		            	  String pm = "";
		            	  if(m!=null)
		            		  pm=m.name;
	            	  SendLineText(makeFooter(Change, pm,GetNumberString(changeMoneyAmount,false)));
	              }
	               
	              // The custom footer lines print centered only when non-empty.
	              String footerText = PosDatabase.getSysParm("CustomFooterText", "");
	              String footerText1 = PosDatabase.getSysParm("CustomFooterText1", "");
	              if(!footerText.equalsIgnoreCase(""))
		  			SendLineText(makeAlignCenter(footerText));
	              if(!footerText1.equalsIgnoreCase(""))
			  			SendLineText(makeAlignCenter(footerText1));
	              for(int i= 0; i<footLine;i++){
	       			   SendLineText("     \n");
	       		  }
	              printManager.prnStart();
	             
	        }
	        catch (Exception ex)
	        {
	            Log.v("PrintEnd失败！", String.valueOf(ex.getMessage()));
	            ex.printStackTrace();
	            return false;
	        }
	        return true;
	    }
	    /**
	     * Prints the two custom header lines as-is, then TenantName centered. Font is set with
	     * prnFontSet(6, 6) for the name and back to (1, 1), so later lines print at the normal
	     * setting. Centering still counts the 32-byte line width.
	     */
	    protected boolean PrintBillHead()
	    {
        	String header = PosDatabase.getSysParm("CustomHeaderText", "");
        	String header1 = PosDatabase.getSysParm("CustomHeaderText1", "");
	        try
	        {
	        	if(!header.equalsIgnoreCase(""))
	        		printManager.prnStr(header + "\n",encodingType);
	        	if(!header1.equalsIgnoreCase(""))
	        		printManager.prnStr(header1 + "\n",encodingType);
	        	String headerName = PosDatabase.getSysParm("TenantName", "");
	        	if(headerName.length()!=0){
		  			String strHeader = makeAlignCenter(headerName);
		  		printManager.prnFontSet((byte)6, (byte)6);//设置Font大小
		  		printManager.prnStr(strHeader,encodingType);
		  		printManager.prnFontSet((byte)1, (byte)1);//设置Font大小   		
	        	}
	        }
	        catch (Exception ex)
	        {
	            Log.v("PrintHead失败！原因：", String.valueOf(ex.getMessage()));
	            return false;
	        }
	        return true;
	    }
    // 隐藏除首尾外的字符
    public String getHide(String str)
    {
  	  StringBuilder result = new StringBuilder(str);
      for(int i=1; i<str.length()-1; i++)
      {
          result.setCharAt(i, '*');
      } 	      	  
      return result.toString();
    }
	//充值打印
	 public void PrintRechargeBill(CurrencyInfo payment, OrderItem membe,
			 String Recharge,String Pay)
	    {
	        try 
	        {
	        	  try {
	  				printManager= PrintManager.getInstance();
	  				printManager.prnInit();
  				} catch (PrintException e) {
  					e.printStackTrace();
  				}
	            //表头信息
	            if (!PrintBillHead())
	            {
	                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
	            }

	            //表体信息
	            if (!PrintRechargeBillContent(payment, membe, Recharge, Pay))
	            {
	                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
	            }
	        } catch (Exception ex)
	        {
	        	throw rethrow(ex);
	        }
	    }
    /**
     * Calls PrintManager.getInstance().finalize(); a PrintException is printed and not raised.
     */
    public void close(){
    	try {
			PrintManager.getInstance().finalize();
		} catch (PrintException e) {
			e.printStackTrace();
		}
    }
	    
	    /**
	     * Prints printCount copies, each as head, body and end, and each copy is fed by prnStart
	     * inside PrintBillEnd. The first failing step throws. rethrow never returns, so the
	     * "throw" only satisfies the compiler.
	     */
	    public Boolean print() 
	    {
	        try 
	        {
	        	  try {
	  				printManager= PrintManager.getInstance();
	  				printManager.prnInit();
  				} catch (PrintException e) {
  					e.printStackTrace();
  				}
	        	  while (printCount-- > 0)
	        	  {
		            //表头信息
		            if (!PrintBillHead())
		            {
		                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
		            }
	
		            //表体信息
		            if (!PrintBillContent(bill, listSaleFlow,listPayFlow))
		            {
		                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
		            }
		            
		            //表尾信息
		            if (!PrintBillEnd(bill,listPayFlow))
		            {
		                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
		            }
	        	  }
	        	  return true;
	        } catch (Exception ex)
	        {
	        	throw rethrow(ex);
	        }
	    }

	/**
	 * Prints each dataList element as one line at font (1, 1) and then starts the printer;
	 * dataList is set only by the list constructor.
	 */
	public Boolean printArray() throws PrintException {
		  try {
				printManager= PrintManager.getInstance();
				printManager.prnInit();
			} catch (PrintException e) {
				e.printStackTrace();
			}
		printManager.prnFontSet((byte)1, (byte)1);
		for (String line: (ArrayList<String>) dataList) {
			printManager.prnStr(line + "\n",encodingType);
		}
		printManager.prnStart();
		return true;
	}

	/**
	 * Rejects an empty sale list with an exception carrying a resource message. Copies are printed
	 * in a loop, but prnStart runs once at the end after three padding lines. The head reads the
	 * field bill while the content uses the bill argument, so the field must be set too.
	 */
	protected void printBillTotal(BillInfo bill, ArrayList listSaleFlow) {
			try {
				if(listSaleFlow.size()==0){
					throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed5));
				}

				try {
					printManager= PrintManager.getInstance();
					printManager.prnInit();
				} catch (PrintException e) {
					e.printStackTrace();
				}

				while(printCount-->0){
					//表头信息
					if (!printBillTotalHead())
					{
						throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));
					}

					//表体信息
					if (!printBillTotalContent(bill, listSaleFlow))
					{
						throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
					}
				}
				SendLineText("   \n");
				SendLineText("   \n");
				SendLineText("   \n");
				printManager.prnStart();
			} catch (Exception ex) {
				throw rethrow(ex);
			}

	}

	/**
	 * Picks the return or normal title from the field bill's sale way, printed centered with
	 * prnFontSet(6, 6) and then reset to (1, 1).
	 */
	protected boolean printBillTotalHead() {
		try {
			String strHeader = "";
			if(bill.saleWay.getCode() == SaleWay.RETURN.getCode()){
				strHeader = makeAlignCenter("小票退菜总单");
			}else{
				strHeader = makeAlignCenter("小票总单");
			}

			printManager.prnFontSet((byte)6, (byte)6);//设置Font大小
			printManager.prnStr(strHeader,encodingType);
			printManager.prnFontSet((byte)1, (byte)1);//设置Font大小

		} catch (Exception ex) {
			Log.v("PrintHead失败！原因：", String.valueOf(ex.getMessage()));
			return false;
		}
		return true;
	}

	// 不声明地抛出原异常（含受检异常）
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
