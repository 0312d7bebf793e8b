/*
 * Formats sales receipts, kitchen order slips, member recharge slips and plain report lines as
 * padded text and sends them to the device SDK's built-in printer. The constructor opens the
 * printer and calls InitBillParams, which reads copy count, feed lines, font choice and column
 * widths from system parameters into fields that every layout helper shares. Most helpers measure
 * text in bytes of encodingType, so a Chinese character takes two columns and a Latin letter one.
 * PrintBill prints the head, then either the kitchen content or the sale content followed by the
 * payment footer, and closes and clears the printer once every copy has printed; PrintRechargeBill
 * does the same for a recharge slip. Failures inside those two entry points reach the caller
 * unchanged through sneakyThrow.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarovel.device.Printer;
import com.quarovel.device.SDK;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one print job: the SDK printer is created in the constructor, and PrintBill
 * or PrintRechargeBill closes it and sets the field to null on success, so any later print call
 * needs a new instance.
 */
public class PosinPrinter {

    private static String TAG = "PosinPrinter";
    public String BillNo;
    private Context mContext;
    private ApplicationExt mAppcts;
    /**
     * Null if SDK setup failed in the constructor or after a job has finished; the print methods
     * call it directly and expect it to be non-null.
     */
    public Printer printer = null;
    /**
     * Copies printed per PrintBill call, read from PrintNoteCount; the copy loop in PrintBill
     * counts this field itself down.
     */
    private int printCount = 1;
    /**
     * Printed by PrintBillContent as the amount due on the total and pay lines, in place of a sum
     * of the item rows; nothing in this class assigns it, so it prints as 0.00 unless set from
     * outside.
     */
    public double needAmount = 0; // 应收
    /**
     * Set to true by PrintBillEnd once a change row has been printed; while true, the separate
     * change line at the end of the tender list is not printed.
     */
    public boolean flagSaveChangeAmtData = false; // 是否保存找零的数据
    /**
     * When true, PrintBillContent starts the receipt with a centered reprint label.
     */
    public boolean showPrintAgainText = false; // 是否显示补打印

    /**
     * Number of blank lines fed after the custom footer text, from PrintFootLine; 0 adds none.
     */
    private int footLine = 0; // 单据尾部需要走纸的条数
    /**
     * When true, item and package rows are prefixed with the item code, and a prefixed name that
     * does not fit its column is printed on a line of its own with the numbers on the next row.
     */
    private boolean bPrintItemCode = false; //是否打印商品代码
    private boolean bPrintOriginalPrice = false;  // 是否打印原始价格
    private boolean bIsPrintSumDiscount = false; //是否打印总折扣
    /**
     * From PrintHeadDblWidth equal to Y (any case); PrintBillHead then prints the branch name
     * between the double-height and normal-size commands.
     */
    private boolean isBigFont; // 是否打印大字体
    /**
     * Printable width in bytes, from xp_prt_len (default 48); it sets the separator length, caps
     * GetSpaceWithNum and is the width used by the centering and side-alignment helpers.
     */
    private int bytesOfLine = 0; //每行打印字节数
    /**
     * Fixed at 48 by InitBillParams and read only by makeAlignLargedSideLeftCenterRight.
     */
    private int bytesOfLineKBill = 0; //厨打小票每行打印字节数
    /**
     * GB2312 encodes ASCII characters in one byte and Chinese characters in two, so a name of five
     * Chinese characters measures 10 and fills 10 columns of a width.
     */
    private String encodingType = "GB2312"; //编码类型
    /**
     * The four item-list column widths; each is 0 when its flag in xp_prt_op is off or the option
     * string is not exactly 10 characters long, and a 0 width drops the column from heads and
     * rows.
     */
    private int bytesOfName = 0; //品名为打印字节数
    private int bytesOfPrice = 0; //单价打印字节数
    private int bytesOfNum = 0; //数量打印字节数
    private int bytesOfSubtotal = 0; //小计打印字节数
    /**
     * Width of the first column of the form layout, derived in InitBillParams as line minus count
     * minus total, e.g. 48 - 12 - 16 = 20.
     */
    private int bytesOfProject = 0; //项目打印字节数
    /**
     * Footer column widths used by makeFooter: the label column, the payment-name column and the
     * right-aligned amount column; a 0 payway or pay width drops that column.
     */
    private int bytesOfInfo = 0; //明细打印字节数
    private int bytesOfPayway = 0; //支付方式打印字节数
    private int bytesOfPay = 0; //支付金额打印字节数
    /**
     * Fixed count and amount widths of the form layout used by makeFormHead and makeFormItem.
     */
    private int bytesOfCount = 0; //表单数量列打印字节数
    private int bytesOfTotal = 0; //表单金额列打印字节数
    public String OperatorCode = "";
    public String OperDate = "";
    public String MemberCode = ""; // 会员号码
    public boolean bRePrint = false; // 是否重新打印订单


    /**
     * A single 0x0a byte, which advances the paper one line; the paper is cut only by
     * printer.cut().
     */
    final byte[] CMD_CUT = {0x0a}; // 走纸
    /**
     * ESC/POS GS ! n character-size commands: n = 1 doubles the height, n = 0 returns to normal
     * size, so the two must be sent as a pair around the enlarged text.
     */
    final byte[] CMD_BiG = {0x1d, 0x21, 0x01}; // 倍高
    final byte[] CMD_SMALL = {0x1d, 0x21, 0x00}; // 倍高取消

    /**
     * Binds the application context, opens the SDK printer and loads the layout parameters; any
     * Throwable, including Errors, is logged and leaves printer null.
     */
    public PosinPrinter(Context context) {
        mContext = context;
        mAppcts = (ApplicationExt) mContext.getApplicationContext();

        try {
            if (printer == null) {
                // SDK.init runs before Printer.newInstance, and InitBillParams runs only if both
                // succeed, so after a failure every column width stays 0 and printCount stays at
                // 1.
                SDK.init(mAppcts);
                printer = Printer.newInstance();

                InitBillParams();
            } else {
                printer.close();
                printer = null;
            }

        } catch (Throwable e) {
            printer = null;
            Log.v(TAG, String.valueOf(e.getMessage()));
        }
    }

    //根据传入的是否要截取小数位
    private String GetNumberString(double pMoney, boolean pCanRound) {
        // Formats with two decimals, e.g. 12.5 -> "12.50"; when pCanRound is true, trailing zeros
        // are dropped: 3.0 -> "3", 2.5 -> "2.5", 1.25 -> "1.25", and -1.0 -> "-1".
        DecimalFormat df = new DecimalFormat("###0.00");
        String sDefault = df.format(pMoney);
        if (pCanRound) {
            // The pattern is picked from the two-decimal text, not from the raw value, so 2.496
            // first formats as "2.50", ends with "0", and prints as "2.5".
            if (sDefault.endsWith(".00"))
                df.applyPattern("###0");
            else if (sDefault.endsWith("0"))
                df.applyPattern("###0.0");
            else
                df.applyPattern("###0.00");
        }
        return df.format(pMoney);
    }

    //获取打印空格数量
    private String GetSpaceWithNum(int num) {
        // Returns num spaces; a zero or negative num returns an empty string, which is why callers
        // can pass a plain width-minus-length difference even when the text overflows its column.
        StringBuilder sb = new StringBuilder("");
        // Caps the run at one full line, so a single call never adds more than bytesOfLine spaces.
        if (num > bytesOfLine) {
            num = bytesOfLine;
        }
        for (int i = num; i > 0; i--) {
            sb.append(" ");
        }
        return sb.toString();
    }

    //拼接指定数量的字符串
    private String GetStringWithChar(String pChar, int pCharNum) {
        // Repeats pChar pCharNum times with no upper limit; a count of 0 or less returns an empty
        // string, so GetStringWithChar("\n", footLine) with footLine 0 feeds nothing.
        StringBuilder sb = new StringBuilder("");
        for (int i = pCharNum; i > 0; i--) {
            sb.append(pChar);
        }
        return sb.toString();
    }

    //初始化配置
    private void InitBillParams() {
        // These fixed values are the footer and form widths used when xp_prt_op is not 10
        // characters; a 10-character option string overwrites the info, payway and pay widths
        // below.
        bytesOfLineKBill = 48;
        bytesOfInfo = 12;
        bytesOfPay = 24;
        bytesOfPayway = 12;
        // 打印张数
        printCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintNoteCount", "1"));
        footLine = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintFootLine", "0"));
        isBigFont = PosDatabase.getSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        bytesOfCount = 12;
        bytesOfTotal = 16;
        this.bytesOfLine = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len", "48"));
        // Derived after bytesOfLine is read, so a narrower line shrinks only the project column:
        // with a 32-byte line, 32 - 12 - 16 = 4.
        bytesOfProject = this.bytesOfLine - this.bytesOfCount - this.bytesOfTotal;
        // Flag positions in the option string: index 1 quantity, 2 unit price, 3 subtotal, 4
        // footer label, 5 payment name, 6 payment amount; index 0 and indexes 7 to 9 are not read,
        // and the name width is loaded whenever the string has 10 characters.
        String strPrintOption = PosDatabase.getSysParm("xp_prt_op", "1101111000");
        if (strPrintOption.length() == 10) {
            this.bytesOfName = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_item_len", "20"));
            // With the default "1101111000", index 2 is "0", so bytesOfPrice is 0 and the price
            // column disappears from the four-column head and rows, while quantity, subtotal and
            // all three footer columns stay on.
            if (strPrintOption.substring(1, 2).equalsIgnoreCase("1"))
                this.bytesOfNum = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_qty_len", "8"));
            else
                this.bytesOfNum = 0;

            if (strPrintOption.substring(2, 3).equalsIgnoreCase("1"))
                this.bytesOfPrice = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prc_len", "10"));
            else
                this.bytesOfPrice = 0;

            if (strPrintOption.substring(3, 4).equalsIgnoreCase("1"))
                this.bytesOfSubtotal = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_cnt_len", "10"));
            else
                this.bytesOfSubtotal = 0;

            if (strPrintOption.substring(4, 5).equalsIgnoreCase("1"))
                this.bytesOfInfo = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_info_len", "12"));
            else
                this.bytesOfInfo = 0;

            if (strPrintOption.substring(5, 6).equalsIgnoreCase("1"))
                this.bytesOfPayway = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_payway_len", "24"));
            else
                this.bytesOfPayway = 0;

            if (strPrintOption.substring(6, 7).equalsIgnoreCase("1"))
                this.bytesOfPay = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_pay_len", "12"));
            else
                this.bytesOfPay = 0;
        }
    }


    /**
     * Prints one label-and-value row per line for a member recharge: member code from
     * orderItem.itemCode, payment name, recharge and paid amounts as given, value from extraText,
     * operator, branch name and code, and the current time, then feeds and cuts. Only IOException
     * is caught and turned into false; runtime exceptions go to PrintRechargeBill.
     */
    private boolean PrintRechargeBillContent(CurrencyInfo currencyInfo, OrderItem orderItem, String trueRecharge, String realPay) {
        boolean result = false;

        String payTypeName = currencyInfo.name;
        try {
            // Re-reads the application object so that the operator row shows the current username.
            mAppcts = (ApplicationExt) mContext.getApplicationContext();

            // Member code
            String member = String.format("%s%s", mContext.getString(R.string.membercode), orderItem.itemCode);
            printer.print(member);
            printer.write(CMD_CUT);

            // Payment type
            String payType = String.format("%s%s", mContext.getString(R.string.paytype), payTypeName);
            printer.print(payType);
            printer.write(CMD_CUT);

            // True recharge amount
            String trueRechargeAmount = String.format("%s%s", mContext.getString(R.string.rechargeM), trueRecharge);
            printer.print(trueRechargeAmount);
            printer.write(CMD_CUT);

            // Real payment amount
            String realPayment = String.format("%s%s", mContext.getString(R.string.payM), realPay);
            printer.print(realPayment);
            printer.write(CMD_CUT);

            // Real value
            double realValue = CommonUtils.roundDecimal(CommonUtils.parseDoubleSafe(orderItem.extraText), 2);
            String realValueAmount = String.format("%s%s", mContext.getString(R.string.valueM), realValue);
            printer.print(realValueAmount);
            printer.write(CMD_CUT);

            // Operator code
            String usercode = String.format("%s%s", mContext.getString(R.string.rechargeS), mAppcts.username);
            printer.print(usercode);
            printer.write(CMD_CUT);

            // Branch name
            String branchName = PosDatabase.getSysParm("BranchName", "");
            String branch = String.format("%s%s", mContext.getString(R.string.branch), branchName);
            printer.print(branch);
            printer.write(CMD_CUT);

            // Branch number
            String branchCode = PosDatabase.getSysParm("BranchCode", "");
            String num = String.format("%s%s", mContext.getString(R.string.mnum), branchCode);
            printer.print(num);
            printer.write(CMD_CUT);

            // Recharge time
            String currentTime = DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
            String time = String.format("%s%s", mContext.getString(R.string.ptime), currentTime);
            printer.print(time);

            // Five blank lines go out after the time row, which has no feed of its own, before the
            // cut.
            printer.print(GetStringWithChar("\n", 5));
            printer.cut();

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    //文字居中对齐 makeAlignCenter
    private String makeAlignCenter(String str) {
        // Left-pads by half of the free bytes, rounded down: on a 48-byte line a 10-byte text gets
        // 19 spaces. Text wider than the line gets no padding, and an encoding failure returns the
        // text unchanged.
        StringBuilder sb = new StringBuilder(str);
        try {
            int blankNum = (bytesOfLine- str.getBytes(encodingType).length)/2;
            for (int i=blankNum;i>0;i--) {
                sb.insert(0, " ");
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //大字体 文字居左
    private String makeAlignLargedSideLeft(String str1, String str2) {
        // Counts characters rather than bytes and assumes each character takes two columns; the
        // gap is a quarter of what is left after 4 columns and both strings.
        StringBuilder sb = new StringBuilder();
        try {
            String Tmp;

            // The bound is re-read on each pass while str1 grows, so one or zero characters end at
            // three and two or three characters end at four; e.g. "ab" gains two full-width
            // spaces. On a 48-byte line with a 3-character str2 the gap is then (48 - 4 - 8 - 6) /
            // 4 = 7 spaces.
            if(str1.length() < 4) {
                for(int i = 0 ; i <= 4 - str1.length(); )
                {
                    str1 += "　";
                    i++;
                }

            }

            Tmp = GetStringWithChar(" ", (bytesOfLine - 4 - str1.length() * 2 - str2.length() * 2) / 4);
            sb.append(str1 + Tmp + str2);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //大字体 文字居左居中居右
    private String makeAlignLargedSideLeftCenterRight(String str1, String str2, String str3) {
        // Same padding rule as makeAlignLargedSideLeft but with ASCII spaces and the fixed 48-byte
        // kitchen width; the gap goes on both sides of str2, whose length is not counted.
        StringBuilder sb = new StringBuilder();
        try {
            String Tmp;
            if(str1.length() < 4) {
                for(int i = 0 ; i <= 4 - str1.length(); )
                {
                    str1 += " ";
                    i++;
                }
            }

            int blankNum = (bytesOfLineKBill - 4 - str1.length() * 2 - str3.length() * 2) / 4;

            // Gaps of 4 or more lose two spaces: str1 "ab" padded to 4 characters and a
            // 2-character str3 give (48 - 4 - 8 - 4) / 4 = 8, reduced to 6 on each side.
            if(blankNum > 3)
                blankNum -= 2;

            Tmp = GetStringWithChar(" ", blankNum);

            sb.append(str1 + Tmp + str2 + Tmp + str3);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //文字居右
    private String makeAlignRight(String str) {
        // Left-pads so that the text ends at the right edge: a 10-byte text on a 48-byte line gets
        // 38 spaces; wider text is returned as is.
        StringBuilder sb = new StringBuilder(str);
        try {
            int blankNum = bytesOfLine - str.getBytes(encodingType).length;
            for (int i=blankNum;i>0;i--) {
                sb.insert(0, " ");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //文字居左居右
    private String makeAlignSideLeft(String str1, String str2) {
        // Puts str1 at the left edge and str2 at the right edge of one line, e.g. 48 - 8 - 5 = 35
        // spaces between an 8-byte label and "12.50".
        StringBuilder sb = new StringBuilder("");
        try {
            // A blank count of exactly 0 is treated like an overflow: str2 then starts on a new
            // line at the left margin with no padding, and str1 keeps the first line.
            int blankNum = bytesOfLine - str1.getBytes(encodingType).length - str2.getBytes(encodingType).length;
            //如果有空格大于0，就放在一行打印，反之右侧文字换行打印
            if (blankNum > 0)
                sb.append(str2);
            else
                sb.append("\n" + str2);

            for (int i = blankNum; i > 0; i--) {
                sb.insert(0, " ");
            }
            sb.insert(0, str1);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //文字居左居中居右
    private String makeAlignSideLeftCenterRight(String str1, String str2, String str3) {
        // Measures characters, not bytes, and does not count str2: with a 48-byte line and
        // one-character str1 and str3, each gap is (48 - 2 - 2) / 2 = 22 spaces, giving 46 columns
        // plus str2.
        StringBuilder sb = new StringBuilder();
        try {
            int blankNum = (bytesOfLine - 2 - str1.length() - str3.length());
            String spacenum = GetStringWithChar(" ", blankNum / 2);
            sb.append(str1 + spacenum + str2 + spacenum + str3);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //单据尾部：说明、支付方式、金额
    private String makeFooter(String str1, String str2, String str3) {
        // Builds one footer row of label, payment name and amount. The label is left-aligned in
        // bytesOfInfo, the name in bytesOfPayway, and the amount is right-aligned in bytesOfPay
        // minus one. With widths 12, 24 and 12, "Total", "" and "35.00" give 5 + 7 + 24 + 6 + 5 =
        // 47 bytes.
        StringBuilder sb = new StringBuilder("");
        try {
            int spaceNumA = 0;
            int blankNum = 0;
            blankNum = bytesOfInfo - str1.getBytes(encodingType).length;
            sb.append(str1);
            sb.append(GetSpaceWithNum(blankNum));
            // Bytes by which the label overflows its column are taken off the amount padding, so
            // the right edge of the amount stays put: a 14-byte label gets no padding and the
            // amount loses 2 of its 6 leading spaces. Overflow of the payment name is not carried
            // over this way.
            if (blankNum < 0)
                spaceNumA = 0 - blankNum;

            if (bytesOfPayway > 0) {
                blankNum = bytesOfPayway - str2.getBytes(encodingType).length;
                sb.append(str2);
                sb.append(GetSpaceWithNum(blankNum));
            }// end if
            if (bytesOfPay > 0) {
                // The extra minus one leaves the last column of the amount field empty.
                blankNum = bytesOfPay - str3.getBytes(encodingType).length-1;
                if (spaceNumA> 0)
                    sb.append(GetSpaceWithNum(blankNum - spaceNumA));
                else
                    sb.append(GetSpaceWithNum(blankNum));

                sb.append(str3);
            }// end if

        } catch (Exception e) {
            Log.v("makefooter", String.valueOf(e.getMessage()));
        }
        return sb.toString();
    }

    //表单表头：项目、数量、金额
    private String makeFormHead(String strProject, String strCount, String strTotal) {
        // Centers each heading in its form column; an odd remainder is floored on both sides, e.g.
        // a 3-byte heading in a 12-byte column gets 4 spaces before and 4 after.
        StringBuilder sb;
        try {
            sb = new StringBuilder("");
            if (this.bytesOfProject > 0) {
                int byteLen = strProject.getBytes(encodingType).length;
                int spacenum = (this.bytesOfProject - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(strProject);
                sb.append(GetSpaceWithNum(spacenum));
                // Each padding test compares the column width with the whole line built so far, so
                // after the first column the test for later columns also includes the earlier
                // text.
                if (this.bytesOfProject > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (this.bytesOfCount > 0) {
                int byteLen = strCount.getBytes(encodingType).length;
                int spacenum = (this.bytesOfCount - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(strCount);
                sb.append(GetSpaceWithNum(spacenum));
                if (this.bytesOfCount > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (this.bytesOfTotal > 0) {
                int byteLen = strTotal.getBytes(encodingType).length;
                int spacenum = (this.bytesOfTotal - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(strTotal);
                sb.append(GetSpaceWithNum(spacenum));
                if (this.bytesOfTotal > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            return sb.toString();
        } catch (Exception e1) {
            Log.v("makeFormHead", "编码转换失败");
            return null;
        }
    }

    //表单明细行：项目、数量、金额
    private String makeFormItem(String strItem, String strBulk, String strSubtotal) {
        // Builds a form row: the item is left-aligned and cut to bytesOfProject, and the count and
        // amount are right-aligned in their columns. Returns null if encoding fails.
        StringBuilder sb = new StringBuilder("");
        try {
            if (this.bytesOfProject > 0) {
                int diffLen = this.bytesOfProject - strItem.getBytes(encodingType).length;
                // An over-wide item is shortened one character at a time from the end until its
                // bytes fit: "A" plus ten Chinese characters is 21 bytes, so with width 20 it is
                // cut to "A" plus nine (19 bytes) and one space is added.
                if (diffLen < 0) {
                    diffLen = strItem.length();
                    String tempName = strItem;
                    while (diffLen > 0) {
                        tempName = strItem.substring(0, diffLen);
                        if ((this.bytesOfProject - tempName.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        diffLen--;
                    }

                    int nameBytesLen = tempName.getBytes(encodingType).length;
                    sb.append(tempName);
                    sb.append(GetSpaceWithNum((this.bytesOfProject - nameBytesLen)));
                } else {
                    sb.append(strItem);
                    sb.append(GetSpaceWithNum(diffLen));
                }
            }
            // Right-aligns by padding before the text: "2" in the 12-byte count column gets 11
            // spaces in front.
            if (this.bytesOfCount > 0) {
                int diffLen = this.bytesOfCount - (strBulk.getBytes(encodingType).length);
                sb.append(GetSpaceWithNum(diffLen));
                sb.append(strBulk);
            }
            if (this.bytesOfTotal > 0) {
                int diffLen = this.bytesOfTotal - (strSubtotal.getBytes(encodingType).length);
                sb.append(GetSpaceWithNum(diffLen));
                sb.append(strSubtotal);
            }
            return sb.toString();
        } catch (Exception e) {
            Log.v("makeFormItem", "转码失败");
            e.printStackTrace();
            return null;
        }
    }

    //不含单价的表头
    private String makeListHead(String pProductName, String pQty, String pStatement) {
        // Three-column head for the kitchen slip: name centered in bytesOfName, then quantity and
        // subtotal headings. Returns null if encoding fails.
        StringBuilder sb = new StringBuilder("");
        String str;
        try {
            if (bytesOfName > 0) {
                int byteLen = pProductName.getBytes(encodingType).length;
                int spacenum = (bytesOfName - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(pProductName);
                sb.append(GetSpaceWithNum(spacenum));
                if (bytesOfName > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }

            // Only for a line width of exactly 48, a fixed 10-space gap is inserted between the
            // name and quantity headings.
            if(this.bytesOfLine == 48)
                sb.append(GetSpaceWithNum(10));

            if (bytesOfNum > 0) {
                int byteLen = pQty.getBytes(encodingType).length;
                int spacenum = (bytesOfNum - byteLen) / 2;
                // The quantity heading is moved one space right: a 3-byte heading in an 8-byte
                // column gets 3 spaces before and 1 after instead of 2 and 2.
                sb.append(GetSpaceWithNum(spacenum+1));
                sb.append(pQty);
                sb.append(GetSpaceWithNum(spacenum-1));
                if ((bytesOfName + bytesOfNum + bytesOfPrice) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }

            if (bytesOfSubtotal > 0) {
                int byteLen = pStatement.getBytes(encodingType).length;
                int spacenum = (bytesOfSubtotal - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(pStatement);
                sb.append(GetSpaceWithNum(spacenum));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal)
                        > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }

            str = sb.toString();
        } catch (Exception e1) {
            Log.v("makeListHead", "编码转换失败");
            str = null;
        }
        return str;
    }

    //含单价的表头
    private String makeListHead(String pProductName, String pPrice, String pQty, String pStatement) {
        // Four-column head for the sales receipt in the order name, unit price, quantity,
        // subtotal; each heading is centered in its width and a 0 width omits that heading.
        StringBuilder sb = new StringBuilder("");
        String str;
        try {
            if (bytesOfName > 0) {
                int byteLen = pProductName.getBytes(encodingType).length;
                int spacenum = (bytesOfName - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(pProductName);
                sb.append(GetSpaceWithNum(spacenum));
                if (bytesOfName > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfPrice > 0) {
                int byteLen = pPrice.getBytes(encodingType).length;
                int spacenum = (bytesOfPrice - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(pPrice);
                sb.append(GetSpaceWithNum(spacenum));
                if ((bytesOfName + bytesOfPrice) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfNum > 0) {
                int byteLen = pQty.getBytes(encodingType).length;
                int spacenum = (bytesOfNum - byteLen) / 2;
                sb.append(GetSpaceWithNum(spacenum));
                sb.append(pQty);
                sb.append(GetSpaceWithNum(spacenum));
                if ((bytesOfName + bytesOfPrice + bytesOfNum) > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }
            if (bytesOfSubtotal > 0) {
                int byteLen = pStatement.getBytes(encodingType).length;
                int spacenum = (bytesOfSubtotal - byteLen) / 2;
                // As in the three-column head, the subtotal heading is moved one space right; with
                // a 10-byte column and a 4-byte heading that is 4 spaces before and 2 after.
                sb.append(GetSpaceWithNum(spacenum+1));
                sb.append(pStatement);
                sb.append(GetSpaceWithNum(spacenum-1));
                if ((bytesOfName + bytesOfNum + bytesOfPrice + bytesOfSubtotal)
                        > sb.toString().getBytes(encodingType).length)
                    sb.append(" ");
            }

            str = sb.toString();
        } catch (Exception e1) {
            Log.v("makeListHead", "编码转换失败");
            str = null;
        }
        return str;
    }

    //不含单价的明细行
    private String makeListItem(String productname, String qty, String statement) {
        // Three-value row used for kitchen items, package children and the total row. The name is
        // cut to fit its width, and when a price column is configured it is filled with blanks so
        // the quantity lines up under the four-column head. On an encoding failure the text built
        // so far is returned, not null.
        StringBuilder sb = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int diffLen = bytesOfName - productname.getBytes(encodingType).length;
                // Same shortening loop as makeFormItem. If even the first character is wider than
                // the column, the loop stops with that single character kept and no padding added.
                if (diffLen < 0) {
                    diffLen = productname.length();
                    String tempName = productname;
                    while (diffLen > 0) {
                        tempName = productname.substring(0, diffLen);
                        if ((bytesOfName - tempName.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        diffLen--;
                    }

                    int nameBytesLen = tempName.getBytes(encodingType).length;
                    sb.append(tempName);
                    sb.append(GetSpaceWithNum((bytesOfName - nameBytesLen)));
                } else {

                    sb.append(productname);
                    sb.append(GetSpaceWithNum(diffLen));
                }
            }
            // Fills the whole price column with spaces, so the row width matches the four-column
            // makeListItem with an empty price.
            if (bytesOfPrice > 0) {
                sb.append(GetSpaceWithNum(bytesOfPrice));
            }
            if (bytesOfNum > 0) {
                int diffLen = bytesOfNum - (qty.getBytes(encodingType).length);
                // An odd leftover puts the extra space on the left: "2" in an 8-byte column gives
                // 4 spaces, the 2 and 3 spaces. For overflowing text the remainder is -1 in Java,
                // so the even branch runs and GetSpaceWithNum adds nothing.
                int odd = diffLen % 2;
                int spacenum = diffLen / 2;
                if (odd == 1)
                    sb.append(GetSpaceWithNum(spacenum+1));
                else
                    sb.append(GetSpaceWithNum(spacenum));
                sb.append(qty);
                sb.append(GetSpaceWithNum(spacenum));
            }
            if (bytesOfSubtotal > 0) {
                int diffLen = bytesOfSubtotal - (statement.getBytes(encodingType).length);
                // Right-aligned with one column left free: "35.00" in a 10-byte subtotal column
                // gets 4 spaces in front.
                sb.append(GetSpaceWithNum(diffLen-1));
                sb.append(statement);
            }
        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return sb.toString();
    }

    //含单价的明细行
    private String makeListItem(String productname, String price, String qty, String statement) {
        // Four-value receipt row in the order name, price, quantity, subtotal. Name shortening and
        // subtotal alignment are the same as in the three-value overload, and price and quantity
        // are both centered.
        StringBuilder sb = new StringBuilder("");
        try {
            if (bytesOfName > 0) {
                int diffLen = bytesOfName - productname.getBytes(encodingType).length;
                if (diffLen < 0) {
                    diffLen = productname.length();
                    String tempName = productname;
                    while (diffLen > 0) {
                        tempName = productname.substring(0, diffLen);
                        if ((bytesOfName - tempName.getBytes(encodingType).length) >= 0) {
                            break;
                        }
                        diffLen--;
                    }

                    int nameBytesLen = tempName.getBytes(encodingType).length;
                    sb.append(tempName);
                    sb.append(GetSpaceWithNum((bytesOfName - nameBytesLen)));
                } else {
                    sb.append(productname);
                    sb.append(GetSpaceWithNum(diffLen));
                }
            }
            if (bytesOfPrice > 0) {
                // Price is centered with an odd extra space on the left: "11.50" in a 10-byte
                // column gives 3 spaces, the price and 2 spaces.
                int diffLen = bytesOfPrice - (price.getBytes(encodingType).length);
                int odd = diffLen % 2;
                int spacenum = diffLen / 2;
                if (odd == 1)
                    sb.append(GetSpaceWithNum(spacenum+1));
                else
                    sb.append(GetSpaceWithNum(spacenum));
                sb.append(price);
                sb.append(GetSpaceWithNum(spacenum));
            }
            if (bytesOfNum > 0) {
                int diffLen = bytesOfNum - (qty.getBytes(encodingType).length);
                int odd = diffLen % 2;
                int spacenum = diffLen / 2;
                if (odd == 1)
                    sb.append(GetSpaceWithNum(spacenum+1));
                else
                    sb.append(GetSpaceWithNum(spacenum));
                sb.append(qty);
                sb.append(GetSpaceWithNum(spacenum));
            }
            if (bytesOfSubtotal > 0) {
                int diffLen = bytesOfSubtotal - (statement.getBytes(encodingType).length);
                sb.append(GetSpaceWithNum(diffLen-1));
                sb.append(statement);
            }
        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return sb.toString();
    }

    //分隔横线
    private String makeListLine() {
        // One dash per byte of line width, e.g. 48 dashes; a 0 width gives an empty line.
        StringBuilder sb = new StringBuilder("");
        for (int j = bytesOfLine; j > 0; j--) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    //打印套餐明细
    private void printKPackageDetail(List<SaleFlow> pPakageDetail, double pQty) {
        // Prints each package child as the child prefix and name on the left and the quantity on
        // the right, followed by its flavor text when flavorsIds holds a value other than the text
        // "null". No newline is sent between rows here.
        for (SaleFlow flow : pPakageDetail) {
            String qty = GetNumberString(flow.qty, true);
            String tempName = mContext.getString(R.string.packagechild) + flow.itemName;
            printer.print(makeAlignSideLeft(tempName, qty));
            String flavorsIds = flow.flavorsIds;
            if (!TextUtils.isEmpty(flavorsIds) && ! "null".equalsIgnoreCase(flavorsIds)) {
                String flavors = CartManager.describeItems(flavorsIds,flow.qty,flow,pPakageDetail,1);//  描述加料
                int flavorsText = flavors.length()-1;
                // Flavor text longer than the line minus 4 is split into two prints: the first
                // bytesOfLine - 9 characters, then the rest, ending one character before the end
                // of the text. On a 48-byte line a 50-character text splits into characters 0 to
                // 38 and 39 to 48.
                if ((flavors.length() + 4) > this.bytesOfLine) {
                    String str1 = flavors.substring(0,this.bytesOfLine-9);
                    String str2 = flavors.substring(this.bytesOfLine-9,flavorsText);
                    printer.print(str1);
                    printer.print(str2);
                }else{
                    printer.print(flavors);
                }
            }
        }
    }

    /**
     *  点菜小票打印
     * @param pBillInfo 流水信息
     * @param pSaleFlow 销售明细
     * @return 是否打印成功
     */
    private boolean printKitBillContent(BillInfo pBillInfo, ArrayList pSaleFlow) {
        // Prints the kitchen slip body: takeaway and card line, bill number, time, a three-column
        // item list with package children, flavors, spec and original prices, then discount,
        // total, original-minus-paid difference and pay lines. Any exception is logged and returns
        // false, leaving earlier lines already printed.
        boolean result = false;
        try {
            String member = "";
            if (!TextUtils.isEmpty(pBillInfo.cardNo)) {
                member = pBillInfo.cardNo;
            }

            String orderType = "";
            if (pBillInfo.isTakeAway)
                orderType = "外卖";

            String isTakeOut = orderType + member;
            printer.print(isTakeOut);
            printer.print("\n");

            String datetime = pBillInfo.operDate;
            // Keeps the first 16 characters, which for a yyyy-MM-dd HH:mm:ss value drops the
            // seconds.
            if(datetime.length() > 16)
                datetime = datetime.substring(0,16);

            String biliId = mContext.getString(R.string.PrinterBaseNo);
            printer.print(biliId + pBillInfo.billNo);
            printer.write(CMD_CUT);

            String operateTime = String.format("%s%s", mContext.getString(R.string.PrinterBaseTime), datetime);
            printer.print(operateTime);
            printer.write(CMD_CUT);

            // 打印表头
            printer.print(makeListLine());
            printer.print("\n");
            printer.print(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            printer.print("\n");
            printer.print(makeListLine());
            printer.print("\n");

            boolean useShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            double sumPay = 0d, sumAmt = 0d, discountAmount = 0d;
            for (Object obj : pSaleFlow) {
                SaleFlow item = (SaleFlow) obj;

                double recheckPay = 0;
                // Only items with an original price add to the discount, by quantity times
                // original price minus amount: qty 2, original 10, amount 18 adds 2.
                discountAmount = (item.originalPrice > 0) ? discountAmount + (item.qty * item.originalPrice - item.amount) : discountAmount;

                // Items without an original price add 0 here but still add their payment to
                // sumPay, so the later difference can go below zero.
                sumAmt += item.originalPrice * item.qty;
                String qty = GetNumberString(item.qty, true);
                GetNumberString(item.price + item.flavorAddAmount / Math.abs(item.qty), false);
                String payment = GetNumberString(item.amount + item.flavorAddAmount, false);
                // The payment is summed from its two-decimal text, so each row adds the rounded
                // value that was printed: an amount of 3.333 adds 3.33.
                recheckPay = Double.valueOf(payment);
                sumPay += recheckPay;
                // The short name is looked up by item id, and an empty result falls back to the
                // full item name below.
                String itemName = useShortName
                        ? PosDatabase.queryItemShortName(item.itemId)
                        : item.itemName;
                String itemSpecName = item.itemSpecName;

                if (TextUtils.isEmpty(itemName)) itemName = item.itemName;
                if (bPrintItemCode) {
                    itemName = item.itemCode + " " + itemName;
                    // A prefixed name wider than the name column is printed alone, cut to the full
                    // line width, and the quantity and amount follow on a row with an empty name.
                    if (bytesOfName < itemName.getBytes(encodingType).length) {
                        String newItemName = itemName;
                        newItemName = subMaxLenghtString(newItemName, this.bytesOfLine);
                        printer.print(newItemName);
                        String txt1 = makeListItem("", qty, payment);
                        printer.print(txt1);
                    } else {
                        String txt1 = makeListItem(itemName, qty, payment);
                        printer.print(txt1);
                    }
                } else {
                    String txt1 = makeListItem(itemName, qty, payment);
                    printer.print(txt1);
                }
                printer.print("\n");

                if (item.packageDetails != null && item.packageDetails.size() > 0) {
                    // Package children are printed with the absolute quantity, and the whole sale
                    // list goes along for the flavor description.
                    printPackageDitail(item.packageDetails, Math.abs(item.qty), pSaleFlow);
                }

                //小票
                String flavorsIds = item.flavorsIds;
                if (!TextUtils.isEmpty(flavorsIds) && ! "null".equalsIgnoreCase(flavorsIds)) {
                    // The final argument is 0 for top-level items; package children pass 1.
                    String flavors = CartManager.describeItems(flavorsIds,item.qty ,item, pSaleFlow, 0 );//  描述加料
                    int flavorsText = flavors.length()-1;
                    /*當美食為兩行以上及以下印法*/
                    if ((flavors.length() + 3) > bytesOfLine) {//
                        String str1 = "  " + flavors.substring(0, bytesOfLine-12);
                        String str2;
                        // Flavor text longer than the line minus 3 is printed in pieces of
                        // bytesOfLine - 12 characters, each indented two spaces. On a 48-byte line
                        // the pieces are 36 characters: a 60-character text gives two pieces (60
                        // <= 78), and a 100-character text gives three, with everything past
                        // character 72 in the third.
                        if(((bytesOfLine-12+3) * 2) >= flavors.length()) {
                            str2 = "  " + flavors.substring(bytesOfLine-12,flavorsText);
                            printer.print(str1);
                            printer.print(str2);
                        } else {
                            String str3;
                            // The third piece takes everything from character 72 on a 48-byte
                            // line, so a very long flavor text can still run past the line width.
                            str2 = "  " + flavors.substring(bytesOfLine-12,((bytesOfLine-12) * 2));
                            str3 = "  " + flavors.substring(((bytesOfLine-12) * 2),flavorsText);
                            printer.print(str1);
                            printer.print(str2);
                            printer.print(str3);
                        }
                    }else{
                        printer.print("  "+flavors);
                    }
                    // Without a spec, this newline ends the flavor line; with a spec, the spec is
                    // printed next and its own newline ends both.
                    if("".equals(itemSpecName) || null == itemSpecName || "null".equals(itemSpecName))
                        printer.print("\n");
                }
                //規格
                if(!"".equals(itemSpecName) && null != itemSpecName && !"null".equals(itemSpecName)) {
                    printer.print("("+itemSpecName+")");
                    printer.print("\n");
                }
                //原價
                if (bPrintOriginalPrice && (item.price != item.originalPrice) && item.originalPrice > 0) {
                    // The original price is shown only when the flag is on, it differs from the
                    // selling price and is above zero; %.2f always gives two decimals, e.g. 12.50.
                    String originalPriceText = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    String newTxt = makeAlignRight(String.format("%s%.2f",originalPriceText,item.originalPrice));
                    printer.print(newTxt);
                    printer.print("\n");
                }
            }

            printer.print(makeListLine());
            printer.print("\n");

            if (bIsPrintSumDiscount && discountAmount > 0) {
                String str = mContext.getString(R.string.PrinterBaseBillDiscount);
                printer.print(makeAlignSideLeft(str, GetNumberString(discountAmount, false)));
            }

            String strNeed = GetNumberString(needAmount, false);
            if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode())
                strNeed = "-" + strNeed;
            double payment = pBillInfo.realPay;
            if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
            }
            String sumLine = mContext.getString(R.string.PrinterBaseBillMoneyAll);
            String moneySum = GetNumberString(sumPay, false);
            // Empty payment name and right-aligned amount: the total is the sum of the printed row
            // payments, not needAmount.
            String pricesum = makeFooter(sumLine, "", moneySum);
            printer.print(pricesum);
            printer.print("\n");

            // 原价合计与实付合计之差
            sumAmt = sumAmt - sumPay;
            String discount = mContext.getString(R.string.PrinterBaseBillMoneyDiscount);
            String discountString = GetNumberString(sumAmt,false);
            // sumAmt is now original total minus paid total: original 40, paid 36 prints 4.00.
            // When items have no original price the difference is negative and the line is
            // skipped.
            if (sumAmt>=0){
                String sDiscount = makeFooter(discount,"",discountString);
                printer.print(sDiscount);
                printer.print("\n");
            }

            String payLineInfo = mContext.getString(R.string.PrinterBaseBillMoneyPay);
            StringBuilder payLineTypeInfo = new StringBuilder();
            // The pay line repeats the same summed amount as the total line.
            payLineTypeInfo.append(makeFooter(payLineInfo, "", moneySum));
            printer.print(payLineTypeInfo.toString());

            printer.write(CMD_CUT);
            result = true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
        }
        return result;
    }

    //打印套餐品项
    private void printPackageDitail(List<SaleFlow> pPakageDetail, double pQty, List pSaleFlow) throws UnsupportedEncodingException {
        // Prints package children under their parent. With item codes, a child that fits the name
        // column is indented three spaces and uses the four-value row with its quantity; one that
        // does not fit prints its name cut to the line, then the quantity row. Without codes the
        // three-value row is used, which puts the quantity in the same column because that
        // overload blanks the price column.
        for (SaleFlow flow : pPakageDetail) {
            String qty = GetNumberString(flow.qty, true);
            String chiledItemName = mContext.getResources().getString(R.string.packagechild) + flow.itemName;
            if(TextUtils.isEmpty(chiledItemName))
                chiledItemName = mContext.getResources().getString(R.string.packagechild) + flow.itemName;

            // This test uses >= when the prefixed name fits, so a name exactly as wide as the
            // column stays on the item row.
            if (bPrintItemCode) {
                String strName = flow.itemCode + " " + chiledItemName;
                if (bytesOfName >= strName.getBytes(encodingType).length) {
                    String txt = "   " + strName;
                    txt = makeListItem(txt, "", qty, "");
                    printer.print(txt);
                    printer.print("\n");
                } else {
                    String newItemName = strName;
                    newItemName = subMaxLenghtString(newItemName, this.bytesOfLine);
                    printer.print(newItemName);
                    String txt1 = makeListItem("", "", qty, "");
                    printer.print(txt1);
                    printer.print("\n");
                }
            } else {
                String txt = makeListItem(chiledItemName, qty, "");
                printer.print(txt);
                printer.print("\n");
            }

            //小票
            String flavorsIds = flow.flavorsIds;
            // Same flavor splitting as the parent rows, except that each piece is followed by its
            // own newline here.
            if (!TextUtils.isEmpty(flavorsIds) && ! "null".equalsIgnoreCase(flavorsIds)) {
                String flavors = CartManager.describeItems(flavorsIds,flow.qty,flow, pSaleFlow, 1);  //  描述加料
                int flavorsText = flavors.length()-1;
                /*當美食為兩行以上及以下印法*/
                if ((flavors.length() + 3) > this.bytesOfLine) {//
                    // Pieces are counted in characters while bytesOfLine counts bytes, so a piece
                    // of Chinese text prints about twice as wide as the same count of ASCII text.
                    String str1 = "  " + flavors.substring(0, this.bytesOfLine-12);
                    String str2;
                    if((((this.bytesOfLine-12)+3) * 2) >= flavors.length()) {

                        str2 = "  " + flavors.substring((this.bytesOfLine-12),flavorsText);
                        printer.print(str1);
                        printer.print("\n");
                        printer.print(str2);
                        printer.print("\n");
                    }else {
                        String str3;
                        str2 = "  " + flavors.substring((this.bytesOfLine-12), (this.bytesOfLine-12) * 2);
                        str3 = "  " + flavors.substring((this.bytesOfLine-12) * 2, flavorsText);
                        printer.print(str1);
                        printer.print("\n");
                        printer.print(str2);
                        printer.print("\n");
                        printer.print(str3);
                        printer.print("\n");
                    }
                } else {
                    printer.print("  " + flavors);
                    printer.print("\n");
                }

            }

            // Same original-price rule as for top-level items, applied to each child.
            if (bPrintOriginalPrice && (flow.price != flow.originalPrice) && flow.originalPrice > 0) {
                String originalPriceText = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                String newTxt = makeAlignRight(String.format("%s%.2f", originalPriceText,flow.originalPrice));
                printer.print(newTxt);
                printer.print("\n");
            }


        }
    }

    //str截取到指定字节长度舍弃剩余字节
    private String subMaxLenghtString(String str, int bytesOfLine) throws UnsupportedEncodingException {
        // Returns the longest leading part of str whose encoded length fits: with a 48-byte limit,
        // 30 Chinese characters (60 bytes) become the first 24.
        if (str.getBytes(encodingType).length > bytesOfLine) {

            String tempName = str;
            int diffLen = str.length();

            while (diffLen > 0) {
                tempName = str.substring(0, diffLen);
                // If even the first character is too wide, the loop ends with that one character
                // kept, as in the row builders.
                if (bytesOfLine - tempName.getBytes(encodingType).length >= 0) {
                    break;
                }
                diffLen--;
            }
            str = tempName;
        }
        return str;
    }

    /**
     *  打印小票
     * @param pBillInfo 流水信息
     * @param pSaleFlow 销售明细
     * @param pPayFlow 支付明细
     * @param isKitBill 是否打印厨打
     */
    public void PrintBill(BillInfo pBillInfo, ArrayList pSaleFlow, ArrayList pPayFlow, boolean isKitBill) {
        // An empty sale list fails both slip types; an empty payment list fails only the sales
        // receipt. After all copies the printer is closed and cleared, but on any failure it is
        // left open and the exception goes to the caller unchanged.
        boolean result = false;
        try {
            if (isKitBill) { // 打印厨打小票
                // The Exception built from a resource message is caught by the catch below and
                // passed on through sneakyThrow.
                if (pSaleFlow.size() == 0)
                    throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed5));
            } else {
                if (pSaleFlow.size() == 0 || pPayFlow.size() == 0)
                    throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed5));
            }

            // Post-decrement: a count of 2 runs the body twice; a count of 0 or less prints
            // nothing, yet the printer is still closed.
            while (printCount-- > 0) {

                // 打印抬头
                result = PrintBillHead(pBillInfo, isKitBill);
                if (result == false) throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));

                // 小票信息
                if (isKitBill) {

                    result = printKitBillContent(pBillInfo, pSaleFlow);
                    if (!result) {
                        throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
                    }

                    // A kitchen slip ends with two blank lines, two line feeds and a cut here,
                    // because PrintBillEnd is skipped for it.
                    printer.print("\n");
                    printer.print("\n");
                    printer.write(CMD_CUT);
                    printer.write(CMD_CUT);
                    printer.cut();
                } else {

                    result = PrintBillContent(pBillInfo, pSaleFlow, pPayFlow, isKitBill);
                    if (result == false) {
                        throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));
                    }


                }

                // 小票尾部
                if (!isKitBill) {
                    result = PrintBillEnd(pBillInfo, pPayFlow);
                    if (result == false) {
                        throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed4));
                    }

                    printer.cut();
                }

            }
            // Closing and clearing here ends the instance's printing life.
            printer.close();
            printer = null;
        } catch (Throwable e) {
            // sneakyThrow throws by itself; the throw keyword only tells the compiler that this
            // path does not return normally.
            throw sneakyThrow(e);
        }
    }

    /**
     * 打印单据正文信息
     *
     * @param pBillInfo 流水信息
     * @param pSaleFlow 销售明细
     * @param pPayFlow  支付明细
     * @param isKitBill 是否打印厨打
     */
    protected boolean PrintBillContent(BillInfo pBillInfo, ArrayList pSaleFlow, ArrayList pPayFlow, boolean isKitBill) {
        // Prints the sales receipt body: reprint label, takeaway and card line, bill number,
        // operator and time, the member and points block, a numbered four-column item list,
        // discount, the total row and the amount due. Any exception is logged and returns false
        // after partial output.
        boolean result = false;
        try {
            if (showPrintAgainText) {
                String printAgainText = mContext.getString(R.string.PrinterBaseBillAgainFlag); //重打印标志:
                printer.print(makeAlignCenter(printAgainText));
                printer.print("\n");
            }

            String member = "";
            // A card number held as the text "null" is treated like an empty one and nothing is
            // printed for it.
            if (!TextUtils.isEmpty(pBillInfo.cardNo) && !"null".equals(pBillInfo.cardNo) && pBillInfo.cardNo != null ) {
                member = pBillInfo.cardNo;
            }

            String orderType = "";
            if (pBillInfo.isTakeAway)
                orderType = "外卖";

            String isTakeOut = orderType + member;
            printer.print(isTakeOut);
            printer.print("\n");

            String datetime = pBillInfo.operDate;
            if(datetime.length() > 16)
                datetime = datetime.substring(0,16);

            String biliId = mContext.getString(R.string.PrinterBaseNo);
            printer.print(biliId + pBillInfo.billNo);
            printer.write(CMD_CUT);


            // Operator code and time share one line, separated by a single space.
            String destLine = String.format("%s%s", mContext.getString(R.string.PrinterBaseSale), pBillInfo.operatorCode + " ");
            destLine += datetime;
            printer.print(destLine);
            printer.write(CMD_CUT);

            // 会员号码
            if (!isKitBill) { // 厨打不打印会员号码
                // memberInfo must be non-null here; the member code is printed with all but its
                // first and last characters masked.
                if (!TextUtils.isEmpty(pBillInfo.memberInfo.memberCode)) {
                    String memberCode = getHide(pBillInfo.memberInfo.memberCode);
                    String memberText = String.format("%s %s", mContext.getString(R.string.PrinterBasePrintMemberCode), memberCode);
                    printer.print(memberText);
                    // With Y, payments made with points (code SCO) earn no points; with N they
                    // count toward the earning amount too.
                    String sIsScoreButPay = PosDatabase.getSysParm("IsScorePayingNoScoring", "Y");//是否积分送，Y-积分付款不累计积分，N-积分付款累积积分
                    int currentScore = 0;//获取积分
                    double NotScoreMoney = 0.0;
                    for (Object item : pPayFlow) {
                        NotNetPayFlow payItem = (NotNetPayFlow) item;
                        // paymentCode must be non-null, since equals is called on it for every
                        // payment row.
                        if (!payItem.paymentCode.equals("SCO")) {
                            NotScoreMoney += payItem.payAmount;
                        } else {
                            //N时积分付款也累计积分
                            if (sIsScoreButPay.equals("N"))
                                NotScoreMoney += payItem.payAmount;
                            // Each points payment row takes its sequence value off currentScore,
                            // which starts at 0.
                            currentScore -= payItem.sequence;
                        }
                    }
                    // ScoreCardinal is the divisor turning money into points, and it must also
                    // parse as a whole number below, since Integer.parseInt of a value such as
                    // "10.5" throws and this whole step returns false.
                    String scoreCardic = PosDatabase.getSysParm("ScoreCardinal", "0");//积分基数
                    double divdeCardic = CommonUtils.parseDoubleSafe(scoreCardic);
                    String scoreText = mContext.getString(R.string.score);//---积分
                    String getScoreText;
                    //打印积分：
                    if (pBillInfo.saleWay == SaleWay.RETURN) {//如果是退货
                        // For a return with a nonzero earning amount and a positive divisor, the
                        // points are |(int)(money / divisor)| minus the points paid: money -95
                        // with divisor 10 and no points payment gives 9, printed as -9, and the
                        // balance shown is accountScore - 9.
                        currentScore = (NotScoreMoney != 0.0 && (Integer.parseInt(scoreCardic) > 0)) ? (Math.abs((int) (NotScoreMoney / divdeCardic)) - Math.abs(currentScore)) : currentScore;
                        getScoreText = String.format("%s %s", mContext.getString(R.string.getScore), Math.abs(currentScore) * -1);
                        printer.print(getScoreText);
                        getScoreText = String.format("%s %s", scoreText, pBillInfo.memberInfo.accountScore - currentScore);//当前积分
                        printer.print(getScoreText);
                    } else {
                        // Sale example: money 95, divisor 10, balance 100 and a points payment
                        // whose sequence is 20 give 9 earned points and a shown balance of -20 + 9
                        // + 100 = 89.
                        int currentGetScore = (int) (NotScoreMoney / divdeCardic);
                        getScoreText = mContext.getString(R.string.getScore);
                        if (Integer.parseInt(scoreCardic) > 0) {
                            getScoreText = String.format("%s %s", getScoreText, currentGetScore);
                            printer.print(getScoreText);
                            // Under a divisor of 0 or less, no earned line is printed and the
                            // balance is only reduced by points paid.
                            int extDiscount = currentScore + (currentGetScore + pBillInfo.memberInfo.accountScore);
                            getScoreText = String.format("%s %s", scoreText, extDiscount);//当前积分
                            printer.print(getScoreText);
                        } else {
                            int extDiscount = currentScore + pBillInfo.memberInfo.accountScore;
                            getScoreText = String.format("%s %s", scoreText, extDiscount);//当前积分
                            printer.print(getScoreText);
                        }
                    }
                    printer.print(CMD_CUT);
                }
            }

            // 打印表头
            printer.print(makeListLine());
            printer.print("\n");
            printer.print(makeListHead(mContext.getString(R.string.PrinterBaseBillColumnItem),
                    mContext.getString(R.string.PrinterBaseBillColumnPrice),
                    mContext.getString(R.string.PrinterBaseBillColumnQnty),
                    mContext.getString(R.string.PrinterBaseBillColumnSub)));
            printer.print("\n");
            printer.print(makeListLine());
            printer.print("\n");

            // 打印商品详情
            int itemindex = 0;
            boolean useShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            double sumQty = 0d, discountAmount = 0d;
            for (Object obj : pSaleFlow) {
                SaleFlow item = (SaleFlow) obj;
                // Only top-level items are numbered, from 1; with item codes the number is
                // followed by ". ", without them by "." and no space.
                itemindex++;
                // Quantities are summed as signed values, so return rows reduce the total
                // quantity.
                sumQty += item.qty;
                discountAmount = (item.originalPrice > 0) ? discountAmount + (item.qty * item.originalPrice - item.amount) : discountAmount;
                String qty = GetNumberString(item.qty, true);
                // Unit price includes the flavor surcharge spread over the absolute quantity:
                // price 10, surcharge 3, qty 2 gives 11.50.
                String price = GetNumberString(item.price + item.flavorAddAmount / Math.abs(item.qty), false);
                String payment = GetNumberString(item.amount + item.flavorAddAmount, false);
                String itemName = useShortName
                        ? PosDatabase.queryItemShortName(item.itemId)
                        : item.itemName;
                String itemSpecName = item.itemSpecName;

                if (TextUtils.isEmpty(itemName)) itemName = item.itemName;
                // When the prefixed name does not fit, the number is not printed: the name is cut
                // to the line and the row that follows has an empty name.
                if (bPrintItemCode) {
                    itemName = item.itemCode + " " + itemName;
                    if (bytesOfName >= itemName.getBytes(encodingType).length) {
                        String txt1 = makeListItem(itemindex+". "+itemName, price, qty, payment);
                        printer.print(txt1);
                    } else {
                        String newItemName = itemName;
                        newItemName = subMaxLenghtString(newItemName, this.bytesOfLine);
                        printer.print(newItemName);
                        String txt1 = makeListItem("", price, qty, payment);
                        printer.print(txt1);
                    }
                } else {
                    String txt1 = makeListItem( itemindex+"."+itemName, price, qty, payment);
                    printer.print(txt1);
                }
                printer.print("\n");

                if (item.packageDetails != null && item.packageDetails.size() > 0) {
                    printPackageDitail(item.packageDetails, Math.abs(item.qty), pSaleFlow);
                }

                //小票
                String flavorsIds = item.flavorsIds;
                if (!TextUtils.isEmpty(flavorsIds) && ! "null".equalsIgnoreCase(flavorsIds)) {
                    // Unlike the kitchen slip, flavor pieces here get no newline between them, and
                    // the spec is printed on the same line before the one newline.
                    String flavors = CartManager.describeItems(flavorsIds,item.qty,item, pSaleFlow, 0);  //  描述加料
                    int flavorsText = flavors.length()-1;
                    /*當美食為兩行以上及以下印法*/
                    if ((flavors.length() + 3) > bytesOfLine) {
                        if(((bytesOfLine-12+3) * 2) >= flavors.length()) {
                            String str1 = "  " + flavors.substring(0, bytesOfLine-12);
                            String str2 = "  " + flavors.substring(bytesOfLine-12,flavorsText);
                            printer.print(str1);
                            printer.print(str2);
                        } else {
                            String str1 = "  " + flavors.substring(0, bytesOfLine-12);
                            String str2 = "  " + flavors.substring(bytesOfLine-12, (bytesOfLine-12) * 2);
                            String str3 = "  " + flavors.substring((bytesOfLine-12) * 2, flavorsText);
                            printer.print(str1);
                            printer.print(str2);
                            printer.print(str3);
                        }
                    } else {
                        printer.print("  " + flavors);
                    }

                    //規格是否為空
                    if(!"".equals(itemSpecName) && null != itemSpecName && !"null".equals(itemSpecName))
                        printer.print("("+itemSpecName+")");

                    printer.print("\n");
                }

                if (bPrintOriginalPrice && (item.price != item.originalPrice) && item.originalPrice > 0) {
                    String originalPriceText = mContext.getString(R.string.PrinterBaseBillOrgPrice);
                    String newTxt = makeAlignRight(String.format("%s%.2f",originalPriceText,item.originalPrice));
                    printer.print(newTxt);
                    printer.print("\n");
                }
            }
            printer.print(makeListLine()); // 画上横线
            printer.print("\n");

            // 打印合计
            double dSmallChange = 0;
            for (Object item : pPayFlow) {
                NotNetPayFlow flow = (NotNetPayFlow) item;
                if (flow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    dSmallChange = flow.payAmount;
                    break;
                }
            }
            // 打印总折扣，上菜单不打印
            if (!isKitBill && bIsPrintSumDiscount && discountAmount > 0) {
                // The total discount appears only on sales receipts, not on kitchen slips.
                String text = mContext.getString(R.string.PrinterBaseBillDiscount);
                printer.print(makeAlignSideLeft(text, GetNumberString(discountAmount, false)));
            }

            // 打印合计信息（含小计项）
            String strQty = GetNumberString(sumQty, true);
            String strNeed = GetNumberString(needAmount, false);
            if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode())
                strNeed = "-" + strNeed;

            double payment = pBillInfo.realPay;
            if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
            }
            // The total row uses the three-value layout so its quantity and amount fall under the
            // quantity and subtotal columns; the label is cut to the name width like an item name.
            String sumLine = makeListItem(mContext.getString(R.string.PrinterBaseBillTotal), GetNumberString(sumQty, true),
                    strNeed);
            printer.print(sumLine);
            printer.print("\n");
            printer.print(makeListLine()); // 画上横线
            printer.print("\n");
            // Returns swap the pay label, and strNeed already carries a leading minus for them.
            String payLineInfo = mContext.getString(R.string.PrinterBaseSaleGet);
            if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                payLineInfo = mContext.getString(R.string.PrinterBaseBillAmount);
            }
            StringBuilder payLineTypeInfo = new StringBuilder();
            payLineTypeInfo.append(makeFooter(payLineInfo, "", strNeed));
            printer.print(payLineTypeInfo.toString());

            printer.write(CMD_CUT);
            result = true;
        } catch (Exception e) {
            Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /**
     * 打印单据尾部信息
     *
     * @param pBillInfo 账单信息
     * @param pPayFlow 支付明细
     */
    protected boolean PrintBillEnd(BillInfo pBillInfo, ArrayList pPayFlow) {
        // Prints one footer row per payment except rows with the small-change payment code, then
        // the change line, the two custom footer texts, the configured feed lines and the centered
        // closing text. It does not cut; PrintBill cuts afterwards.
        try {
            NotNetPayFlow smallChangeFlow = null;// 找零金额
            boolean titleShown = false;
            for (int i = 0; i < pPayFlow.size(); i++) {
                // pPayFlow must hold NotNetPayFlow objects; any other element type throws and the
                // method returns false.
                NotNetPayFlow flow = (NotNetPayFlow) pPayFlow.get(i);
                // 找零记录不单独打印
                if (!flow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    String txt = mContext.getString(R.string.PrinterBaseSaleRGet);
                    if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                        txt = mContext.getString(R.string.PrinterBaseBillRAmount);
                    }
                    // 如果是找零金额
                    if (flow.payFlag == ChangeType.SmallChange.ordinal()) {
                        // payFlag is compared with the ordinal of ChangeType.SmallChange, so
                        // reordering that enum changes which rows count as change rows. A change
                        // row with a zero amount prints nothing but is still skipped.
                        txt = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                        if (Math.abs(flow.payAmount) > 0) {
                            // 不累计找零金额
                            String strFinalPay = GetNumberString(Math.abs(flow.payAmount), false);
                            String strFootLine = makeFooter(txt, flow.paymentName, strFinalPay);
                            printer.print(strFootLine);
                            // 已打印找零
                            flagSaveChangeAmtData = true;
                            printer.write(CMD_CUT);
                        }
                        continue;
                    }
                    // A tender row shows the payment plus its change: paid 80 with change 20
                    // prints 100.00, with a minus prefix for returns.
                    String strFinalPay = GetNumberString(flow.payAmount + flow.changeAmount, false);
                    // 如果是退货的话，打印负值界面
                    if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                        strFinalPay = "-" + strFinalPay;
                    }
                    // Only the first tender row carries the label. Later methods print under a
                    // blank info column so they line up.
                    if (!titleShown) {

                        String strFootLine = makeFooter(txt, flow.paymentName, strFinalPay);
                        printer.print(strFootLine);
                        titleShown = true;
                        printer.write(CMD_CUT);
                    } else {
                        String strFootLine = makeFooter("", flow.paymentName, strFinalPay);
                        printer.print(strFootLine);
                        printer.write(CMD_CUT);
                    }
                    // 累计找零金额
                    if (!flagSaveChangeAmtData && flow.changeAmount > 0) {
                        // Only rows seen before any change row was printed are recorded, and a
                        // later qualifying row replaces an earlier one, so the change line uses
                        // the last of them.
                        smallChangeFlow = flow;
                    }

                }
            }
            // 打印找零金额
            if (!flagSaveChangeAmtData && smallChangeFlow != null && smallChangeFlow.changeAmount > 0) {
                // The change line takes its payment name from the cash payment entry looked up by
                // code, or an empty name when none is found.
                String textCash = mContext.getString(R.string.PrinterBaseBillChangeReturn);
                CurrencyInfo typeInfo = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
                String strType = "";
                if (typeInfo != null)
                    strType = typeInfo.name;
                String strCash = GetNumberString(smallChangeFlow.changeAmount, false);
                String strFootLine = makeFooter(textCash, strType, strCash);

                printer.print(strFootLine);
                printer.print("\n");
            }

            // 打印尾部
            String tempStr;
            // Empty footer parameters skip their line; the second footer text gets no newline of
            // its own, and the feed lines below follow it directly.
            String strFooterText = PosDatabase.getSysParm("CustomFooterText",""); // 尾部文字
            String strFooterText1 = PosDatabase.getSysParm("CustomFooterText1",""); // 尾部文字
            if(!strFooterText.equalsIgnoreCase("")) {
                printer.print(makeAlignCenter(strFooterText));
                printer.print("\n");
            }
            if (!strFooterText1.equalsIgnoreCase("")) {
                printer.print(makeAlignCenter(strFooterText1));

            }
            // Feeds footLine blank lines before the closing text; a value of 0 from PrintFootLine
            // adds none.
            tempStr = GetStringWithChar("\n", footLine);
            printer.print(tempStr);

            // The closing text is centered by its GB2312 byte count and followed by five line
            // feeds.
            printer.print(makeAlignCenter("\u8c22\u8c22\u60e0\u987e!"));
            printer.write(CMD_CUT);
            printer.write(CMD_CUT);
            printer.write(CMD_CUT);
            printer.write(CMD_CUT);
            printer.write(CMD_CUT);
            return true;
        } catch (Exception e) {
            Log.v("PrintEnd失败！", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return false;
    }

    // 打印单据抬头
    protected boolean PrintBillHead(BillInfo pBillInfo, boolean isKitBill) {
        // Prints the optional header texts, then either the kitchen slip title (a different title
        // for returns) or the branch name. Any exception returns false, which PrintBill and
        // PrintRechargeBill turn into a failure.
        boolean result = true;
        String headerLine;
        String footLine;
        headerLine = PosDatabase.getSysParm("CustomHeaderText", "");//自定义抬头文字，如欢迎光临
        // This local holds the second header text and shadows the footLine field, which is left
        // untouched here.
        footLine = PosDatabase.getSysParm("CustomHeaderText1", "");
        try {
            if (!TextUtils.isEmpty(headerLine)) {
                printer.print(makeAlignCenter(headerLine));
                printer.print("\n");
            }
            if (!TextUtils.isEmpty(footLine)) {
                printer.print(makeAlignCenter(footLine));
                printer.print("\n");
            }
            // Only the kitchen branch reads saleWay; the receipt branch does not use pBillInfo at
            // all.
            if (isKitBill) { // 厨打小票
                String strKitBillType = "\u5c0f\u7968\u603b\u5355";//小票总单
                if (pBillInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) strKitBillType = "\u5c0f\u7968\u9000\u83dc\u603b\u5355";//小票退菜总单
                printer.print(makeAlignCenter(strKitBillType));
                printer.write(CMD_CUT);
            } else {

                String Branchnum;
                Branchnum = PosDatabase.getSysParm("BranchName","");//分店名称
                if(!TextUtils.isEmpty(Branchnum)){

                    if(isBigFont){
                        // Double height does not change character width, so the branch name is
                        // centered with the normal byte count; CMD_SMALL restores normal size for
                        // everything printed after it.
                        printer.write(CMD_BiG);
                        printer.print(makeAlignCenter(Branchnum));
                        printer.write(CMD_SMALL);
                    }else
                        printer.print(makeAlignCenter(Branchnum));
                }
                printer.write(CMD_CUT);

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     *  打印充值小票
     * @param currencyInfo
     * @param orderItem
     * @param trueRecharge
     * @param realPay
     */
    public void PrintRechargeBill(CurrencyInfo currencyInfo, OrderItem orderItem, String trueRecharge, String realPay) {
        // Prints the standard header and the recharge body, then closes and clears the printer;
        // any failure is passed on unchanged through sneakyThrow and leaves the printer open.
        boolean result = false;
        try {
            // A fresh BillInfo is enough here because the non-kitchen head never reads its fields.
            BillInfo billInfo = new BillInfo();

            result = PrintBillHead(billInfo, false);
            if (result == false) throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed2));


            result = PrintRechargeBillContent(currencyInfo, orderItem, trueRecharge, realPay);
            if (result == false)
                throw new Exception(mContext.getString(R.string.PrinterBasePrintBillFailed3));

            // As in PrintBill, the printer is closed only after both steps succeed.
            printer.close();
            printer = null;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * 打印报表
     *
     * @param pContents 要打印的内容列表
     * @param pTitle    未使用
     * @return true:打印成功; false:打印失败
     */
    public boolean PrintReport(ArrayList pContents, StringBuilder pTitle) {
        // Prints each string in pContents on its own line, then three blank lines and a cut;
        // pTitle is never read, and the printer stays open for further reports.
        boolean result = false;
        try {
            // Every element must be a String; a ClassCastException is caught below like any other
            // exception and the method returns false after the earlier lines have printed.
            for (Object obj : pContents) {
                String line = (String) obj;
                printer.print(line);
                printer.write(CMD_CUT);
            }

            String str1 = GetStringWithChar("\n", 3);
            printer.print(str1);
            printer.cut();
            return true;
        } catch (Exception e) {
            Log.v("printreport error", String.valueOf(e.getMessage()));
        }
        return result;
    }

    /**
     * Closes the printer but keeps the reference, so printer is not null afterwards even though
     * the device is closed.
     */
    public void closePrinter() {
        if (printer != null)
            printer.close();
    }

    // 只保留首尾字符，其余用*代替
    public String getHide(String cardNO) {
        // Keeps the first and last characters and masks the rest: "12345678" becomes "1******8";
        // strings of two characters or fewer are returned unchanged, and a null argument throws.
        StringBuilder sb = new StringBuilder(cardNO);
        for (int i = 1; i < (cardNO.length() - 1); i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * Asks the printer whether it is online and logs the result; an IOException counts as offline.
     */
    boolean printerReady() {

        // 检测联机
        boolean linked = false;
        try {
            // printer must be non-null here, or this throws NullPointerException, which the
            // IOException catch does not handle.
            linked = printer.ready();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String word = "status : ";
        if (linked) {
            word += "联机";
        } else {
            word += "脱机";
        }
        Log.v(TAG, word);

        return linked;
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable, checked or
        // not, is thrown unchanged. T is inferred as RuntimeException at each call site, so
        // callers need no throws clause, and the RuntimeException return type lets them write
        // throw sneakyThrow(e).
        throw (T) thrown;
    }
}
