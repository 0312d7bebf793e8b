/*
 * Builds sales receipts, kitchen tickets, member-recharge slips and plain reports for a text
 * receipt printer. Output goes either as bytes through the subclass's writeBytes or, in preview
 * mode, as text appended to previewBuffer. The public entry points read layout options from
 * PosDatabase system parameters into shared width and flag fields, send the init command, and then
 * build each row with fixed-width column helpers that measure text in charset-encoded bytes before
 * passing it to printLine. Formatting commands are comma-separated decimal strings sent by
 * sendCommand, and a ",d," marker splits a command into the part sent before some text and the
 * part sent after it. Because the layout fields and headCommand are mutable instance state,
 * printKitchenOrder leaves its kitchen layout behind, and printReport prints with whatever layout
 * the previous call loaded. Section printers report failure as false, and the entry points turn
 * that into exceptions rethrown unchecked through sneakyThrow.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.privaria.gpio.BinaryHexCodec;
import com.printer.control.GpioController;
import com.taltetro.cloud.dispaly.DisplayPort;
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
import com.taltetro.cloud.pos.util.LogUtil;
import com.taltetro.cloud.rpos.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the byte transport through the three abstract methods, and everything else
 * here builds text and command bytes on top of writeBytes.
 */
public abstract class PrintFunc {
    /**
     * When true, printLine appends to previewBuffer instead of encoding and writing, loadSettings
     * forces a single copy, and the header and footer pictures, leading blank lines and bottom
     * feed are skipped.
     */
    public boolean preview = false;
    /**
     * Grand total set by the caller before printing; printMemberReceipt shows it as the total and
     * paid amount, with a leading minus on returns, while printDetailReceipt prints its own summed
     * amounts instead.
     */
    public double saleTotal = 0D;
    /**
     * Seeds changeDone in printReceiptFooter, so setting it true suppresses the trailing change
     * line built from a payment's changeAmount; a flow flagged as small change still prints its
     * own line.
     */
    public boolean changeGiven = false;
    /**
     * Adds the reprint marker line to receipts, stops printBill from resetting the customer
     * display, and in openCashDrawer blocks the GPIO-controller and command-based drawer opening.
     */
    public boolean reprint = false;

    protected Context context;
    /**
     * Receives every line printLine produces while preview is true, each followed by a newline;
     * nothing in this class clears it between prints.
     */
    public StringBuilder previewBuffer;

    protected int printDelay = 0;
    public boolean printed = false;

    /**
     * Sent just before and after the header and footer pictures, so the image is centered and the
     * text that follows is left aligned again.
     */
    private final byte[] alignCenterCmd = {27, 97, 1};
    private final byte[] alignLeftCmd = {27, 97, 0};
    /**
     * Encoding for all printed text and for every width measurement; with a double-byte charset
     * such as GB2312, a Chinese character counts as two columns and an ASCII character as one.
     */
    private String charset = "GB2312";
    /**
     * Each of these holds comma-separated decimal byte values; headCommand and textCommand pair a
     * "before" list and an "after" list joined by ",d,", and callers split them again at each use.
     */
    private String initCommand;
    private String headCommand;
    private String cutCommand;
    private String textCommand;
    private boolean doubleWidthHead = false;
    private boolean doubleWidthOption = false;
    /**
     * Number of line feeds before the header and after the footer; see printReceiptHeader and
     * printReceiptFooter for how each count maps to printed blank lines.
     */
    private int headLines = 0;
    private int footLines = 0;
    private String customHeader = "";
    private String customHeader1 = "";
    private String customFooter = "";
    private String customFooter1 = "";
    /**
     * Paper width in single-byte columns, which drives dividers, centering and padding limits;
     * noteCount is the number of copies still to print and is counted down by the print loops.
     */
    private int lineWidth = 0,noteCount=1;
    /**
     * Column widths in bytes for item rows and the payment footer; a width of zero drops that
     * column from makeItemLine and makeFooterLine entirely.
     */
    private int itemWidth = 0, priceWidth = 0, qtyWidth = 0, countWidth = 0, infoWidth = 0;
    private int payWidth = 0, payWayWidth = 0;
    private boolean showItemIndex = false;
    private boolean printOrgPrice = false;
    private int printCopies = 1;
    private boolean printSmallChange=false;
    private boolean printSumDiscount=false;
    private ApplicationExt application;
    private String posType; // isPosin 配置的机型标记

    /**
     * Reads the command strings and charset once, and fixes 48-column default widths that stay in
     * force until loadSettings or printKitchenOrder reloads them.
     */
    public PrintFunc(Context context) {
        try {
            this.context = context;

            previewBuffer = new StringBuilder();
            initCommand = PosDatabase.getSysParm("PrintInitCom", "27,64");
            headCommand = PosDatabase.getSysParm("PrintHeadCom", "29,33,1,d,29,33,0");
            doubleWidthHead = PosDatabase.getSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
            textCommand = PosDatabase.getSysParm("PrintTextCom", "d");
            cutCommand = PosDatabase.getSysParm("PrintCutCom", "27,105");

            lineWidth = 48;
            itemWidth = 20;
            qtyWidth = 8;
            priceWidth = 10;
            countWidth = 10;
            infoWidth = 12;
            payWidth = 24;
            payWayWidth = 12;

            reprint = false;
            charset = PosDatabase.getSysParm("CharSet", this.context.getString(R.string.CharSetGB2312));

        } catch (Exception ex) {
            Log.v("构造对象异常", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Refreshes all receipt layout fields from system parameters; printBill and
     * printMemberRecharge call it before sending anything, so parameter changes apply from the
     * next print.
     */
    private void loadSettings() {
        // The head command depends on which printer parameter is set, checking UsePrinter first
        // and UsePrinterForJieBao second; printers of the third kind get the list with extra line
        // feeds.
        if (PosDatabase.getSysParm("UsePrinter", "3").equals("1")) {
            headCommand = "29,33,1,d,29,33,0";
        } else if (PosDatabase.getSysParm("UsePrinterForJieBao", "N").equals("Y")) {
            headCommand = "27,33,48,d,27,33,0";
        } else {
            headCommand = "10,27,33,48,d,10,27,33,0";
        }
        lineWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len", "48"));

        // Each character of this option string switches a column on ("1") or off; positions 1 to 6
        // gate the qty, price, count, info, pay-way and pay widths, 7 turns on item codes, and 8
        // turns on original prices.
        String xp_prt_op = PosDatabase.getSysParm("xp_prt_op", "1101111000");
        // With a string of any other length, the widths and flags keep the values left by the
        // constructor or the previous load, including kitchen values set by printKitchenOrder.
        if (xp_prt_op.length() == 10) {
            itemWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_item_len", "20"));
            if (xp_prt_op.substring(1, 2).equalsIgnoreCase("1"))
                qtyWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_qty_len", "8"));
            else
                qtyWidth = 0;

            if (xp_prt_op.substring(2, 3).equalsIgnoreCase("1"))
                priceWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prc_len", "10"));
            else
                priceWidth = 0;
            if (xp_prt_op.substring(3, 4).equalsIgnoreCase("1"))
                countWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_cnt_len", "10"));
            else
                countWidth = 0;
            if (xp_prt_op.substring(4, 5).equalsIgnoreCase("1"))
                infoWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_info_len", "12"));
            else
                infoWidth = 0;
            if (xp_prt_op.substring(5, 6).equalsIgnoreCase("1"))
                payWayWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_payway_len", "24"));
            else
                payWayWidth = 0;
            if (xp_prt_op.substring(6, 7).equalsIgnoreCase("1"))
                payWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_pay_len", "12"));
            else
                payWidth = 0;
            // These two flags are only ever set to true here, so once enabled they remain on for
            // the life of the object even if the parameter is later cleared.
            if (xp_prt_op.substring(7, 8).equalsIgnoreCase("1"))
                showItemIndex = true;
            if (xp_prt_op.substring(8, 9).equalsIgnoreCase("1")) {
                printOrgPrice = true;
            }
        }
        printDelay = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintDelay", "1"));
        doubleWidthOption = PosDatabase.getSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        headLines = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintHeadLine", "0"));
        footLines = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintFootLine", "3"));
        customHeader = PosDatabase.getSysParm("CustomHeaderText", "");
        customHeader1 = PosDatabase.getSysParm("CustomHeaderText1", "");
        customFooter = PosDatabase.getSysParm("CustomFooterText", "");
        customFooter1 = PosDatabase.getSysParm("CustomFooterText1", "");
        Log.d("", String.format("PrintFootLine:%d", footLines));

        // Preview always renders one copy, whatever PrintNoteCount says, so previewBuffer never
        // holds duplicates.
        if (!preview)
            noteCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintNoteCount", "1"));
        else
            noteCount = 1;

        printSmallChange=PosDatabase.getSysParm("IsPrintSmallChange","N").equalsIgnoreCase("Y");

        printSumDiscount=PosDatabase.getSysParm("IsPrintSumDiscount","N").equalsIgnoreCase("Y");
    }

    /**
     * Prints the top of a receipt: on short tickets only a centered title, otherwise the optional
     * blank lines, header picture, two custom header lines and the shop title. billInfo is read
     * only on the short-ticket path, which is why printMemberRecharge can pass null.
     */
    private boolean printReceiptHeader(BillInfo billInfo, boolean smallTicket) {
        try {
            if (smallTicket) {
                printCenteredLine(billInfo.saleWay.getCode() == SaleWay.RETURN.getCode() ? "小票退菜总单" : "小票总单");
            } else {
                if (!preview) {
                    // printLine adds its own newline, so headLines of 3 sends two repeated
                    // newlines plus one more, which makes three line feeds; a value of 0 or 1
                    // sends nothing extra here.
                    if (headLines > 0) {
                        printLine(repeatText("\n", headLines - 1));
                    }

                    writeBytes(alignCenterCmd);

                    //打印头部图片
                    printPicture(PosDatabase.getSysParm("headerPicturePath", ""));

                    writeBytes(alignLeftCmd);
                }

                // A blank custom header produces no line at all rather than an empty row.
                if (customHeader.equals("") || TextUtils.isEmpty(customHeader)) {
                } else {
                    printLine(centerText(customHeader));
                }
                if (customHeader1.equals("") || TextUtils.isEmpty(customHeader1)) {
                } else {
                    printLine(centerText(customHeader1));
                }

                // The title falls back to the branch name, and the title row is skipped only when
                // both parameters are empty.
                String headTitle = PosDatabase.getSysParm("PrintHeadTitle", "");
                if (TextUtils.isEmpty(headTitle)) {
                    headTitle = PosDatabase.getSysParm("BranchName", "");
                }
                if (headTitle.length() != 0) {
                    String[] sArray = CommonUtils.splitString(headCommand, ",d,");
                    for (int i = 0; i < sArray.length; i++) {
                        LogUtil.info("bigFontCom-->" + sArray[i]);
                    }
                    // When the title is enlarged, the first half of headCommand goes before it and
                    // the second half restores normal text after it; the centering still uses
                    // single-width byte counts.
                    if (doubleWidthHead) {
                        LogUtil.info("有倍宽指令----");
                        sendCommand(sArray[0]);
                        printCenteredLine(headTitle);
                        sendCommand(sArray[1]);
                    } else {
                        printCenteredLine(headTitle);

                    }
                }
            }
            return true;
        } catch (Exception ex) {
            Log.v("PrintHead失败！原因：", String.valueOf(ex.getMessage()));
            return false;
        }
    }

    /**
     * Prints one line per payment with the label, payment name and amount, then the change, custom
     * footers, picture, feed and cut. A thrown error, including a missing footer picture, becomes
     * false, which printBill reports as failure 4.
     */
    private boolean printReceiptFooter(BillInfo billInfo, ArrayList payInfoList) {
        try {
            NotNetPayFlow changeFlow = null;
            boolean changeDone = changeGiven;
            boolean titleShown = false;
            // Only the first regular payment carries the sale or return label; later ones print
            // with an empty label column so amounts line up under it.
            for (int p = 0; p < payInfoList.size(); p++) {
                NotNetPayFlow pay = (NotNetPayFlow) payInfoList.get(p);
                // Flows whose payment code is the small-change code are left out of the footer
                // entirely; printMemberReceipt looks them up separately.
                if (pay.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    continue;
                }

                String saleWayDesc = this.context.getString(R.string.PrinterBaseSaleRGet);
                if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                    saleWayDesc = this.context.getString(R.string.PrinterBaseBillRAmount);
                }

                // Flows flagged with the SmallChange change type are shown as change, using the
                // absolute amount; a zero amount prints nothing and leaves change pending.
                if (pay.payFlag == ChangeType.SmallChange.ordinal()) {//找零金额取绝对值
                    double tmpPayMoney = Math.abs(pay.payAmount);
                    saleWayDesc =this.context.getString(R.string.PrinterBaseBillChangeReturn);
                    if (tmpPayMoney > 0) {
                        String line = makeFooterLine(saleWayDesc, pay.paymentName, formatMoney(tmpPayMoney, false));
                        printLine(line);
                        changeDone = true;
                    }
                } else {
                    // The shown amount is what was tendered: a flow with payAmount 85 and
                    // changeAmount 15 prints 100.00, and 15.00 then appears on the change line
                    // after the loop.
                    String money = formatMoney(pay.payAmount + pay.changeAmount, false);
                    if (!titleShown) {
                        String line = makeFooterLine(saleWayDesc, pay.paymentName, money);
                        printLine(line);
                        titleShown = true;
                    } else {
                        String line = makeFooterLine("", pay.paymentName, money);
                        printLine(line);
                    }
                    // Only the last flow with positive change is kept, so with several such flows
                    // a single change line is printed, and it uses that flow's amount.
                    if (!changeDone && pay.changeAmount > 0)
                        changeFlow = pay;
                }
            }
            // The change line is labelled with the cash currency's name whatever the paying flow
            // was, and with an empty name when no cash currency is found.
            if (!changeDone && changeFlow != null && changeFlow.changeAmount > 0) {
                String saleWayDesc = this.context.getString(R.string.PrinterBaseBillChangeReturn);
                CurrencyInfo currencyInfo = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
                String line = makeFooterLine(saleWayDesc, currencyInfo == null ? "" : currencyInfo.name, formatMoney(changeFlow.changeAmount, false));
                printLine(line);
            }

            if (customFooter.equals("")) {
            } else {
                printLine(centerText(customFooter));
            }
            if (customFooter1.equals("")) {
            } else {
                printLine(centerText(customFooter1));
            }

            LogUtil.info("footLine=" + footLines + ",isPreview=" + preview);

            if (!preview) {
                writeBytes(alignCenterCmd);

                printPicture(PosDatabase.getSysParm("footerPicturePath", ""));

                writeBytes(alignLeftCmd);

                // footLines newlines plus printLine's own newline, so the default of 3 feeds four
                // lines before the blank line and cut.
                printLine(repeatText("\n", footLines));
            }

            printLine(" ");

            cutPaper();
            return true;
        } catch (Exception ex) {
            Log.v("PrintEnd失败！", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Prints the short (itemized) receipt body: card and take-away label, reprint marker, bill
     * number and time, item rows with flavors and package children, then totals. It ends with its
     * own feed and cut, which is why printBill skips the footer for short bills.
     */
    private boolean printDetailReceipt(BillInfo billInfo, ArrayList saleFlows) {
        try {

            String takeAway = "";
            String cardNo = "";
            // Card numbers exactly 13 characters long are suppressed; any other non-empty value
            // other than the text "null" is printed.
            if (!TextUtils.isEmpty(billInfo.cardNo) && !"null".equals(billInfo.cardNo) && billInfo.cardNo != null){
                if (billInfo.cardNo.length() != 13)//长度不为13的卡号才打印
                    cardNo = billInfo.cardNo;
            }

            if (billInfo.isTakeAway) {
                takeAway = "外卖";
            }

            //将打印文本进行拆分
            String[] sArray = CommonUtils.splitString(headCommand, ",d,");
            // Enlarging depends on doubleWidthHead, but the second half of headCommand is always
            // sent afterwards, so the text after this line is back at normal size either way.
            if (doubleWidthHead) {
                sendCommand(sArray[0]);
            }
            printLine(takeAway + cardNo);
            sendCommand(sArray[1]);

            if (this.reprint) {
                String reprintDesc = centerText(this.context.getString(R.string.PrinterBaseBillAgainFlag));
                printLine(reprintDesc);
            }

            // A time longer than 16 characters is cut just before its last colon, which drops the
            // seconds part from a value with seconds.
            String operDate = billInfo.operDate.length() > 16 ? billInfo.operDate.substring(0, billInfo.operDate.lastIndexOf(":")) : billInfo.operDate;
            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseNo),billInfo.billNo));
            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseTime), operDate));
            printLine(makeDividerLine());
            printLine(makeColumnHeader(this.context.getString(R.string.PrinterBaseBillColumnItem), this.context.getString(R.string.PrinterBaseBillColumnPrice), this.context.getString(R.string.PrinterBaseBillColumnQnty), this.context.getString(R.string.PrinterBaseBillColumnSub)));
            printLine(makeDividerLine());

            // With short names on, a missing short name in the database falls back to the full
            // item name in the check that follows.
            boolean printItemShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y") ? true : false;
            String itemShortName;

            // offerSum feeds the optional discount line, sumOriginalItemSum the list-price total,
            // and sumPaidPayAmount the printed total, which is summed from the two-decimal strings
            // shown on each row.
            double offerSum = 0, sumOriginalItemSum = 0, sumPaidPayAmount = 0;
            for (SaleFlow saleFlow : (ArrayList<SaleFlow>) saleFlows) {
                // Example: qty 2 at an original price of 15 with amount 25 adds 30 here, adds 5 to
                // offerSum, and later adds 25.00 to the paid sum, so the discount row shows 5.00.
                sumOriginalItemSum += (saleFlow.qty * saleFlow.originalPrice);//商品原价总额
                //减去打折了的商品 让他们不计算到优惠里面
                if (saleFlow.originalPrice > 0) {
                    offerSum += (saleFlow.qty * saleFlow.originalPrice - saleFlow.amount);//减去打折优惠
                }

                String offerDetail = "";
                if (saleFlow.originalPrice > saleFlow.price && billInfo.saleWay == SaleWay.SALE) {
                    offerDetail += "(打折)";
                }

                // Type 1 items add their selected flavor sum and flavor surcharge to offerSum, and
                // type 2 packages add those of every child.
                if (saleFlow.type == 1) {
                    offerSum = offerSum + CartManager.sumSelected(saleFlow.flavorList) + saleFlow.flavorAddAmount;
                } else if (saleFlow.type == 2) {
                    if (saleFlow.packageDetails != null) {
                        //组合单品 下面的子项需要再次遍历 然后累加优惠
                        for (SaleFlow item : saleFlow.packageDetails) {
                            offerSum = offerSum + CartManager.sumSelected(item.flavorList) + item.flavorAddAmount;
                        }
                    }

                }

                String qtyValue = formatMoney(saleFlow.qty, true);
                // The unit price includes the flavor surcharge spread over the absolute quantity;
                // price 12.5 with a surcharge of 3 on qty 2 prints 14.00, and the row total adds
                // the full surcharge to amount.
                String price = formatMoney(saleFlow.price + saleFlow.flavorAddAmount / Math.abs(saleFlow.qty), false);
                String curSum = formatMoney(saleFlow.amount + saleFlow.flavorAddAmount, false);//获取子单总金额
                // Parsing the formatted string means the total is the sum of the rounded row
                // values, so it matches the printed rows exactly.
                sumPaidPayAmount += Double.valueOf(curSum);
                if (printItemShortName) {
                    itemShortName = PosDatabase.queryItemShortName(saleFlow.itemId);
                } else {
                    itemShortName = saleFlow.itemName;
                }
                if (TextUtils.isEmpty(itemShortName)) {
                    itemShortName = saleFlow.itemName;
                }
                String specName = saleFlow.itemSpecName;//规格信息
                if (TextUtils.isEmpty(itemShortName)) {
                    itemShortName = saleFlow.itemName;
                }

                // With item codes on, the code is prefixed to the name; if the result is wider
                // than the item column, it gets its own row, cut to lineWidth bytes, and the
                // figures go on a second row with a blank name.
                if (showItemIndex) {
                    itemShortName = saleFlow.itemCode + " " + itemShortName;
                    if (itemWidth >= itemShortName.getBytes(charset).length) {
                        String line = makeItemLine(itemShortName, price, qtyValue, curSum);
                        printLine(line);
                    } else {
                        printLine(truncateToWidth(itemShortName, lineWidth));
                        String line = makeItemLine("", price, qtyValue, curSum);
                        printLine(line);
                    }
                } else {
                    String line = makeItemLine(itemShortName, price, qtyValue, curSum);
                    printLine(line);
                }
                if (!TextUtils.isEmpty(offerDetail)) {//打印优惠项
                    printLine(offerDetail);
                }

                //组合品
                if (saleFlow.packageDetails != null && saleFlow.packageDetails.size() > 0) {
                    printItemDetailsFull(saleFlow.packageDetails, saleFlows);
                }

                //在单品的价格下面显示出其规格情况
                if ((!TextUtils.isEmpty(saleFlow.flavorsIds) && !"null".equalsIgnoreCase(saleFlow.flavorsIds)) ||
                        (!TextUtils.isEmpty(specName) && !"null".equalsIgnoreCase(specName))) {
                    // Flavor or spec descriptions are wrapped by character count, not bytes, into
                    // rows of lineWidth minus 12 characters, which is 36 on 48-column paper.
                    String scaleDisplay = CartManager.describeItems(saleFlow.flavorsIds, saleFlow.qty, saleFlow, saleFlows, 0);
                    int size = scaleDisplay.length();
                    int charWidth = 12;
                    size = size - 1;
                    charWidth = lineWidth - 12;
                    // At width 48, a description of up to 45 characters goes on one row with the
                    // spec in brackets; at 46 to 78 it takes two rows, and longer ones take three.
                    if (scaleDisplay.length() + 3 > lineWidth) {
                        //表示一行显示不完 需要分两行显示
                        if ((charWidth + 3) * 2 >= scaleDisplay.length()) {
                            String size1 = scaleDisplay.substring(0, charWidth);

                            // The wrapped slices stop at length minus 1, so the final character of
                            // the description is not on these rows; in the three-row case,
                            // everything from character 72 on goes into the third row.
                            String size2 = scaleDisplay.substring(charWidth, size);
                            printLine(size1 );
                            printLine(size2);
                            //显示规格
                            if (!TextUtils.isEmpty(specName) && !"null".equals(specName))
                                printLine("(" + specName + ")");

                        } else {
                            //打印三行
                            String size1 = scaleDisplay.substring(0, charWidth);
                            String size2 = scaleDisplay.substring(charWidth, charWidth * 2);
                            String size3 = scaleDisplay.substring(charWidth * 2, size);
                            printLine(size1);
                            printLine(size2);
                            printLine(size3);
                            //显示规格
                            if (!TextUtils.isEmpty(specName) && !"null".equals(specName))
                                printLine( "(" + specName + ")");
                        }


                    } else {
                        //一行显示规格
                        if (!TextUtils.isEmpty(specName) && !"null".equals(specName)) {
                            printLine(scaleDisplay + "(" + specName + ")");
                        }else {
                            printLine(scaleDisplay);
                        }

                    }
                }
                //是否打印原价
                if (printOrgPrice) {
                    // The original price is shown right-aligned only when it is positive and
                    // differs from the selling price.
                    if ((saleFlow.price != saleFlow.originalPrice) && saleFlow.originalPrice > 0)
                        printLine(alignRight(String.format("%s%.2f", this.context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice)));
                }
            }
            printLine(makeDividerLine());
            // The discount row needs both the IsPrintSumDiscount parameter and a positive
            // offerSum.
            if (printSumDiscount && offerSum > 0) {
                String discount = formatMoney(offerSum, false);
                String line = makeLeftRightLine(this.context.getString(R.string.PrinterBaseBillDiscount), discount);
                printLine(line);
            }
            String saleTotalValue = formatMoney(saleTotal, false);
            if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode())
                saleTotalValue = "-" + saleTotalValue;
            double totalPaid = billInfo.realPay;
            String paidTotalValue = formatMoney(sumPaidPayAmount, false);
            String line = makeItemLine(this.context.getString(R.string.PrinterBaseBillMoneyAll), "", "", paidTotalValue);
            printLine(line);

            // This compares list price with the paid total; a negative result, meaning the paid
            // total was above list price, prints no discount row.
            double discountValue = sumOriginalItemSum - sumPaidPayAmount;
            String discountTextValue = formatMoney(discountValue, false);
            if (discountValue >= 0) {
                line = makeItemLine(this.context.getString(R.string.PrinterBaseBillMoneyDiscount), "", "", discountTextValue);
                printLine(line);
            }
            printLine(makeItemLine(this.context.getString(R.string.PrinterBaseBillMoneyPay), "", "", paidTotalValue));
            // Each call sends "\n" plus printLine's own newline, so these three calls feed six
            // lines before the cut.
            printLine("\n");
            printLine("\n");
            printLine("\n");
            cutPaper();
            return true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", String.valueOf(ex.getMessage()));
            return false;
        }
    }

    /**
     * Prints the full receipt body: header lines, member balance and points, numbered item rows,
     * and the quantity and amount totals; printBill follows it with printReceiptFooter. Any thrown
     * error, including a non-numeric ScoreCardinal, returns false.
     */
    private boolean printMemberReceipt(BillInfo billInfo, ArrayList saleFlows, ArrayList payFlows) {
        try {

            String cardNo = "";
            if (!TextUtils.isEmpty(billInfo.cardNo) && !"null".equals(billInfo.cardNo) && billInfo.cardNo != null){
                //长度不等于13的卡号才打印
                if (billInfo.cardNo.length() != 13)
                    cardNo = billInfo.cardNo;
            }

            String takeAway = "";
            if (billInfo.isTakeAway) {
                takeAway = "外卖";
            }

            //将打印文本进行拆分
            String[] sArray = CommonUtils.splitString(headCommand, ",d,");
            // Unlike printDetailReceipt, the closing half of headCommand is sent only when the
            // opening half was, so plain printers get no size commands here.
            if (doubleWidthHead) {
                sendCommand(sArray[0]);
                printLine(takeAway + cardNo);
                sendCommand(sArray[1]);
            } else {
                printLine(takeAway + cardNo);

            }

            if (this.reprint) {
                String reprintDesc = centerText(this.context.getString(R.string.PrinterBaseBillAgainFlag));
                printLine(reprintDesc);
            }

            String operDate = billInfo.operDate.length() > 16 ? billInfo.operDate.substring(0, billInfo.operDate.lastIndexOf(":")) : billInfo.operDate;
            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseNo),billInfo.billNo));
            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseSale), billInfo.operatorCode + " " + operDate));
            if (!TextUtils.isEmpty(billInfo.memberInfo.memberCode)) {
                // The member code shows only its first and last characters, for example ABCDEF
                // becomes A****F.
                String memberCode = maskMiddle(billInfo.memberInfo.memberCode);
                printLine(String.format("%s %s", this.context.getString(R.string.PrinterBasePrintMemberCode), memberCode));
                String cardinal = PosDatabase.getSysParm("ScoreCardinal", "0");
                double amount = CommonUtils.parseDoubleSafe(billInfo.memberInfo.balance);
                // The printed balance is the stored balance minus this bill's stored-value
                // payments, those with code SAV.
                for (NotNetPayFlow nnpf : (ArrayList<NotNetPayFlow>) payFlows) {
                    if (nnpf.paymentCode.equals("SAV")) {
                        amount -= nnpf.payAmount;
                    }
                }
                printLine(String.format("%s %s", this.context.getString(R.string.remainValue), CommonUtils.roundDecimal(amount, 2)));
                int savedScore = 0;
                String isScorePayingNoScoring = PosDatabase.getSysParm("IsScorePayingNoScoring", "Y");
                double thisAmount = 0;
                // The points base is the sum of payment amounts; score payments (SCO) count only
                // when IsScorePayingNoScoring is "N", and each one subtracts its sequence value
                // from savedScore.
                for (NotNetPayFlow nnpf : (ArrayList<NotNetPayFlow>) payFlows) {
                    if (!nnpf.paymentCode.equals("SCO")) {
                        thisAmount += nnpf.payAmount;
                    } else {
                        if (isScorePayingNoScoring.equals("N")) {
                            thisAmount += nnpf.payAmount;
                        }
                        savedScore = savedScore - nnpf.sequence;
                    }
                }

                double dCardinal = CommonUtils.parseDoubleSafe(cardinal);
                String key = this.context.getString(R.string.score);
                //退货时，积分是负数
                if (billInfo.saleWay == SaleWay.RETURN) {
                    // Integer.parseInt on ScoreCardinal throws for values such as "0.5", and the
                    // catch below turns that into a false return, so the cardinal must be a whole
                    // number.
                    if (thisAmount != 0) {
                        if (Integer.parseInt(cardinal) > 0) {
                            // On returns with a positive cardinal, the points taken back are the
                            // earned points less the score used; a base of 85 with cardinal 10 and
                            // 3 points used gives 8 - 3 = 5, printed as -5, and the balance shown
                            // is accountScore minus 5.
                            savedScore = Math.abs((int) (thisAmount / dCardinal)) - Math.abs(savedScore);
                        }
                    }
                    printLine(String.format("%s %s", this.context.getString(R.string.getScore), Math.abs(savedScore) * -1));
                    printLine(String.format("%s %s", key, billInfo.memberInfo.accountScore - savedScore));
                } else {
                    // Points are truncated toward zero: a base of 85 with cardinal 10 earns 8, and
                    // the new total printed is 8 plus accountScore plus savedScore, which is zero
                    // or negative.
                    int currentScore = (int) (thisAmount / dCardinal);
                    if (billInfo.saleWay == SaleWay.RETURN) {
                        currentScore = -currentScore;
                    }
                    String key2 = this.context.getString(R.string.getScore);
                    //积分基数为零时，不打印得到的积分，只打印当前积分
                    if (Integer.parseInt(cardinal) > 0) {
                        // With a cardinal of 0, earned points are not shown and only the current
                        // total, without any earned part, is printed.
                        printLine(String.format("%s %s", key2, currentScore));

                        printLine(String.format("%s %s", key, currentScore + billInfo.memberInfo.accountScore + savedScore));
                    } else {
                        printLine(String.format("%s %s", key, savedScore + billInfo.memberInfo.accountScore));

                    }

                }
            }

            printLine(makeDividerLine());
            printLine(makeColumnHeader(this.context.getString(R.string.PrinterBaseBillColumnItem), this.context.getString(R.string.PrinterBaseBillColumnPrice), this.context.getString(R.string.PrinterBaseBillColumnQnty), this.context.getString(R.string.PrinterBaseBillColumnSub)));
            printLine(makeDividerLine());

            boolean printItemShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y") ? true : false;
            String itemShortName;
            int i = 0;
            double offerSum = 0, saleAmount = 0;
            for (SaleFlow saleFlow : (ArrayList<SaleFlow>) saleFlows) {
                i++;
                // saleAmount sums quantities, not money; it fills the qty column of the total row
                // below.
                saleAmount += saleFlow.qty;
                //减去打折了的商品 让他们不计算到优惠里面
                if (saleFlow.originalPrice > 0) {
                    offerSum += (saleFlow.qty * saleFlow.originalPrice - saleFlow.amount);//减去打折优惠
                }
                String offerDetail = "";
                if (saleFlow.originalPrice > saleFlow.price && billInfo.saleWay == SaleWay.SALE) {
                    offerDetail += "(打折)";
                }

                if (saleFlow.type == 1) {
                    offerSum = offerSum + CartManager.sumSelected(saleFlow.flavorList) + saleFlow.flavorAddAmount;
                } else if (saleFlow.type == 2) {
                    if (saleFlow.packageDetails != null) {
                        //组合单品 下面的子项需要再次遍历 然后累加优惠
                        for (SaleFlow item : saleFlow.packageDetails) {
                            offerSum = offerSum + CartManager.sumSelected(item.flavorList) + item.flavorAddAmount;
                        }
                    }

                }

                String qtyValue = formatMoney(saleFlow.qty, true);//获取打印份数
                String price = formatMoney(saleFlow.price + saleFlow.flavorAddAmount / Math.abs(saleFlow.qty), false);
                String curSum = formatMoney(saleFlow.amount + saleFlow.flavorAddAmount, false);
                if (printItemShortName) {
                    itemShortName = PosDatabase.queryItemShortName(saleFlow.itemId);
                } else {
                    itemShortName = saleFlow.itemName;
                }
                if (TextUtils.isEmpty(itemShortName)) {
                    itemShortName = saleFlow.itemName;
                }
                String specName = saleFlow.itemSpecName;
                if (TextUtils.isEmpty(itemShortName)) {
                    itemShortName = saleFlow.itemName;
                }
                if (showItemIndex) {
                    itemShortName = saleFlow.itemCode + " " + itemShortName;
                    if (itemWidth >= itemShortName.getBytes(charset).length) {
                        // Rows are numbered from 1 in list order, but a name that is too wide goes
                        // on its own row without its number.
                        String line = makeItemLine(i + "." + itemShortName, price, qtyValue, curSum);
                        printLine(line);
                    } else {
                        printLine(truncateToWidth(itemShortName, lineWidth));
                        String line = makeItemLine("", price, qtyValue, curSum);
                        printLine(line);
                    }
                } else {
                    String line = makeItemLine(i + "." + itemShortName, price, qtyValue, curSum);
                    printLine(line);
                }
                //组合品
                if (saleFlow.packageDetails != null && saleFlow.packageDetails.size() > 0) {
                    printItemDetailsFull(saleFlow.packageDetails, saleFlows);
                }
                if (!TextUtils.isEmpty(offerDetail)) {
                    printLine("  " + offerDetail);
                }

                //在单品的价格下面显示出其规格情况
                if ((!TextUtils.isEmpty(saleFlow.flavorsIds) && !"null".equalsIgnoreCase(saleFlow.flavorsIds)) ||
                        (!TextUtils.isEmpty(specName) && !"null".equalsIgnoreCase(specName))) {
                    String scaleDisplay = CartManager.describeItems(saleFlow.flavorsIds, saleFlow.qty, saleFlow, saleFlows, 0);
                    int size = scaleDisplay.length();
                    int charWidth = 12;
                    // In this method the character limit only changes to lineWidth minus 12 on the
                    // wrap path; rows are indented by two spaces, so each wrapped row is up to two
                    // characters wider than the limit.
                    if (scaleDisplay.length() + 3 > lineWidth) {
                        size = size - 1;

                        charWidth = lineWidth - 12;
                        //表示一行显示不完 需要分两行显示
                        if ((charWidth + 3) * 2 >= scaleDisplay.length()) {
                            String size1 = "  " + scaleDisplay.substring(0, charWidth);

                            String size2 = "  " + scaleDisplay.substring(charWidth, size);
                            printLine(size1);
                            printLine(size2);

                            //显示规格
                            if (!TextUtils.isEmpty(specName) && !"null".equals(specName))
                                printLine("(" + specName + ")");


                        } else {
                            //打印三行
                            String size1 = "  " + scaleDisplay.substring(0, charWidth);
                            String size2 = "  " + scaleDisplay.substring(charWidth, charWidth * 2);
                            String size3 = "  " + scaleDisplay.substring(charWidth * 2, size);
                            printLine(size1 );
                            printLine(size2);
                            printLine(size3);
                            //显示规格
                            if (!TextUtils.isEmpty(specName) && !"null".equals(specName))
                                printLine( "(" + specName + ")");
                        }


                    } else {
                        if (!TextUtils.isEmpty(specName) && !"null".equals(specName)) {
                            printLine("  " + scaleDisplay + "(" + specName + ")");
                        }else {
                            printLine("  " + scaleDisplay);
                        }
                    }
                }
                //是否打印原价
                if (printOrgPrice) {
                    if ((saleFlow.price != saleFlow.originalPrice) && saleFlow.originalPrice > 0)
                        printLine(alignRight(String.format("%s%.2f", this.context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice)));
                }

            }
            printLine(makeDividerLine());

            // The small-change amount is taken from the first flow with the small-change payment
            // code, and 0 if there is none.
            double smallChangeValue = 0;
            for (NotNetPayFlow nnpf : (ArrayList<NotNetPayFlow>) payFlows) {
                if (nnpf.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    smallChangeValue = nnpf.payAmount;
                    break;
                }
            }
            String key = this.context.getString(R.string.PrinterBaseBillAmount);

            if (printSumDiscount && offerSum > 0) {
                String discount = formatMoney(offerSum, false);
                String line = makeLeftRightLine(this.context.getString(R.string.PrinterBaseBillDiscount), discount);
                printLine(line);
            }
            // On the total row, quantities print without trailing zeros, for example 3.00 items
            // becomes 3, while the amount always keeps two decimals.
            String saleTotalValue = formatMoney(saleAmount, true);
            String totalPaidValue = formatMoney(saleTotal, false);
            if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode())
                totalPaidValue = "-" + totalPaidValue;
            double totalPaid = billInfo.realPay;
            key = this.context.getString(R.string.PrinterBaseBillTotal);

            String line = makeItemLine(key, "", saleTotalValue, totalPaidValue);
            printLine(line);
            printLine(makeDividerLine());
            String key2 = this.context.getString(R.string.PrinterBaseSaleGet);
            // The final line reuses the footer layout with an empty payment column, labelled as a
            // return amount or as the amount received.
            if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                line = makeFooterLine(this.context.getString(R.string.PrinterBaseBillAmount), "", totalPaidValue);
            } else {
                line = makeFooterLine(key2, "", totalPaidValue);
            }
            printLine(line);
            return true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", String.valueOf(ex.getMessage()));
            return false;
        }
    }

    /**
     * Kitchen-ticket variant for package children: each child shows its name and quantity at the
     * two ends of one line, followed by its flavor description in at most two rows.
     */
    private void printItemDetails(List itemDetailsList) {
        for (SaleFlow itemDetails : (List<SaleFlow>) itemDetailsList) {//遍历套餐包的子项
            String qty = "";
            qty = formatMoney(itemDetails.qty, true);
            printLine(makeLeftRightLine(this.context.getString(R.string.packagechild) + itemDetails.itemName, qty));

            //规格明细
            String modifierCode = itemDetails.flavorsIds;
            if (!TextUtils.isEmpty(modifierCode) && !"null".equalsIgnoreCase(modifierCode)) {
                String scaleDisplay = CartManager.describeItems(modifierCode, itemDetails.qty, itemDetails, itemDetailsList, 1);

                int size = scaleDisplay.length();
                size = size - 1;
                //表示一行显示不完 需要分两行显示
                if (scaleDisplay.length() + 4 > lineWidth) {
                    // A description longer than lineWidth minus 4 characters is split at lineWidth
                    // minus 9, which is 39 on 48-column paper; the second row runs to length minus
                    // 1, and any text beyond that second row is still included in it.
                    String size1 = scaleDisplay.substring(0, lineWidth - 9);
                    String size2 = scaleDisplay.substring(lineWidth - 9, size);

                    printLine(size1);
                    printLine(size2);
                } else {
                    printLine(scaleDisplay);
                }
            }
        }
    }

    //打印组合单品明细
    private void printItemDetailsFull(List itemDetailsList, List saleflows) throws UnsupportedEncodingException {
        // Receipt variant for package children: children are indented and show only a quantity,
        // and are given a code prefix, flavor rows and original price under the same rules as
        // top-level items.
        for (SaleFlow itemDetails : (List<SaleFlow>) itemDetailsList) {
            String qty = "";
            qty = formatMoney(itemDetails.qty, true);
            String itemValue = "";
            itemValue = this.context.getResources().getString(R.string.packagechild) + itemDetails.itemName;
            if (itemValue.isEmpty()) {
                itemValue = this.context.getResources().getString(R.string.packagechild) + itemDetails.itemName;
            }
            if (showItemIndex) {
                String indexedValue = itemDetails.itemCode + " " + itemValue;
                // Codes and names are measured in encoded bytes against itemWidth; a name that is
                // too long gets its own row, cut to the full line width.
                if (itemWidth >= indexedValue.getBytes(charset).length) {
                    String line = makeItemLine("  " + indexedValue, "", qty, "");
                    printLine(line);
                } else {
                    printLine(truncateToWidth(indexedValue, lineWidth));
                    String line = makeItemLine("", "", qty, "");
                    printLine(line);
                }

            } else {
                String line = makeItemLine("  " + itemValue, "", qty, "");
                printLine(line);
            }

            String modifierCode = itemDetails.flavorsIds;

            if (!TextUtils.isEmpty(modifierCode) && !"null".equalsIgnoreCase(modifierCode)) {
                String scaleDisplay = CartManager.describeItems(modifierCode, itemDetails.qty, itemDetails, saleflows, 0);
                int size = scaleDisplay.length();

                int charWidth = 12;
                size = size - 1;
                charWidth = lineWidth - 12;
                // The wrapping thresholds match the top-level items (36 characters per row at
                // width 48), with a two-space indent added to every wrapped row.
                if (scaleDisplay.length() + 3 > lineWidth) {
                    //表示一行显示不完 需要分两行显示
                    if ((charWidth + 3) * 2 >= scaleDisplay.length()) {
                        String size1 = "  " + scaleDisplay.substring(0, charWidth);

                        String size2 = "  " + scaleDisplay.substring(charWidth, size);

                        printLine(size1);
                        printLine(size2);
                    } else {
                        String size1 = "  " + scaleDisplay.substring(0, charWidth);
                        String size2 = "  " + scaleDisplay.substring(charWidth, charWidth * 2);
                        String size4 = "  " + scaleDisplay.substring(charWidth * 2, size);
                        printLine(size1 );
                        printLine(size2);
                        printLine(size4);
                    }

                } else {
                    printLine("  " + scaleDisplay);
                }

            }
            //是否打印原价
            if (printOrgPrice) {
                if (itemDetails.price != itemDetails.originalPrice && itemDetails.originalPrice > 0)
                    printLine(alignRight(String.format("%s%.2f", this.context.getString(R.string.PrinterBaseBillOrgPrice), itemDetails.originalPrice)));
            }
        }
    }

    //打印厨打单内容
    private boolean printKitchenContent(int printerNo, BillInfo billInfo, ArrayList saleFlows, boolean isSignTotal) {
        // Builds one kitchen ticket: enlarged title, order label, bill number and time, then each
        // item with name, quantity, package children and flavors in enlarged text, and a quantity
        // total. Errors return false, which printKitchenOrder reports as failure 3.
        try {
            String subTitle = "厨打单";

            // The printer number is added to the title only when the morePrint parameter is on and
            // printerNo is positive.
            boolean isMorePrint = PosDatabase.getSysParm("morePrint", "N").equalsIgnoreCase("Y");

            //多台打印时，打印机号不为0
            if (isMorePrint && printerNo > 0) {
                subTitle = "厨打单 打印机" + printerNo;
                if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                    subTitle = "厨打退菜单 打印机" + printerNo;
                }
            } else {
                if (billInfo.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                    subTitle = "厨打退菜单";
                }
            }

            // A total (summary) ticket replaces whichever title was chosen above.
            if (isSignTotal) {
                subTitle = billInfo.saleWay.getCode() == SaleWay.RETURN.getCode() ? "厨房退菜总单" : "厨房总单";
            }

            String[] sArray = CommonUtils.splitString(headCommand, ",d,");
            sendCommand(sArray[0]);//放大字体
            // centerTitle counts each title character as two columns in half the line width,
            // because the title is printed enlarged.
            printLine(centerTitle(subTitle));
            sendCommand(sArray[1]);//放小字体

            String cardNo = "";
            // Kitchen tickets print any non-empty card number; there is no 13-character filter
            // here.
            if (!TextUtils.isEmpty(billInfo.cardNo)) {
                cardNo = billInfo.cardNo;
            }

            String takeAway = "";
            if (billInfo.isTakeAway) {
                takeAway = "外卖";
            }
            if (!TextUtils.isEmpty(takeAway) || !TextUtils.isEmpty(cardNo)) {
                sendCommand(sArray[0]);
                printLine(takeAway + cardNo);
                sendCommand(sArray[1]);

            }

            // The time is cut to its first 16 characters.
            String operDate = billInfo.operDate.length() > 16 ? billInfo.operDate.substring(0, 16) : billInfo.operDate;


            StringBuilder stringBuilder = new StringBuilder(billInfo.billNo);
            // A hyphen is inserted before the last four characters, so a bill number 0012345678
            // prints as 001234-5678; a number shorter than four characters makes insert throw, and
            // this method returns false.
            stringBuilder.insert(stringBuilder.length() - 5 + 1,"-");

            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseNo),stringBuilder.toString()));
            printLine(String.format("%s%s", this.context.getString(R.string.PrinterBaseSale), billInfo.operatorCode + " " + operDate));
            printLine(makeDividerLine());
            sendCommand(sArray[0]);
            printLine(makeLabelValueLine(this.context.getString(R.string.PrinterBaseBillColumnItem), this.context.getString(R.string.PrinterBaseBillColumnQnty)));
            sendCommand(sArray[1]);
            printLine(makeDividerLine());
            double qty = 0;
            //厨打单单品简名打印配置
            boolean printSimpleFood = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");
            // The total adds signed quantities and prints their absolute value, while each row
            // shows the absolute quantity, so a return ticket reads the same as a sale.
            for (SaleFlow saleFlow : (ArrayList<SaleFlow>) saleFlows) {
                qty += saleFlow.qty;
                String qtyValue = "";
                qtyValue = formatMoney(Math.abs(saleFlow.qty), true);
                String price = "";

                price = formatMoney(saleFlow.price + saleFlow.flavorAddAmount / Math.abs(saleFlow.qty), false);
                double curSum = Double.parseDouble(qtyValue) * Double.valueOf(price);
                Double.valueOf(price);
                String itemName1 = "";
                String itemName2 = "";
                String specLine = "";
                String itemShortName = "";
                if (printSimpleFood) {
                    itemShortName = PosDatabase.queryItemShortName(saleFlow.itemId);
                    if (TextUtils.isEmpty(itemShortName)) {
                        itemShortName = saleFlow.itemName;
                    }
                } else {
                    itemShortName = saleFlow.itemName;
                }

                String specName = saleFlow.itemSpecName;

                //品名过长时分两行打印
                if (!"".equals(specName) && specName != null && !"null".equals(specName)) {
                    // Names are split by character count, 6 per row; with a spec, the name and
                    // bracketed spec stay on one row only if together they are at most 7
                    // characters.
                    itemName1 = saleFlow.itemName + "(" + specName + ")";
                    if (itemName1.length() > 7) {
                        itemName1 = saleFlow.itemName;
                        // Example: the 8-character name ABCDEFGH with spec X prints ABCDEF, then
                        // GH(X) on one row; a longer tail prints on its own row, followed by the
                        // spec alone.
                        if (itemName1.length() > 6) {
                            itemName1 = saleFlow.itemName.substring(0, 6);
                            itemName2 = saleFlow.itemName.substring(6);
                            specLine = itemName2 + "(" + specName + ")";
                            if (specLine.length() > 7) {
                                specLine = "(" + specName + ")";
                            } else {
                                itemName2 = "";
                            }
                        } else {
                            specLine = "(" + specName + ")";
                        }
                    }
                } else {
                    itemName1 = saleFlow.itemName;
                    // Without a spec, a name of 8 characters prints as 6 characters on the
                    // quantity row and the remaining 2 characters on the next row.
                    if (itemName1.length() > 6) {
                        itemName1 = itemName1.substring(0, 6);
                        itemName2 = saleFlow.itemName.substring(6);
                    }
                }

                // The enlarged size stays on from here through the name rows, package children and
                // flavor rows, and only the original-price row after the reset prints at normal
                // size.
                sendCommand(sArray[0]);
                printLine(makeLabelValueLine(itemName1, qtyValue));

                if (!TextUtils.isEmpty(itemName2)) {
                    printLine(itemName2);
                }
                if (!TextUtils.isEmpty(specLine)) {
                    printLine(specLine);
                }

                if (saleFlow.packageDetails != null && saleFlow.packageDetails.size() > 0) {
                    printItemDetails(saleFlow.packageDetails);
                }

                //规格信息
                String modifierCode = saleFlow.flavorsIds;
                if (!TextUtils.isEmpty(modifierCode) && !"null".equalsIgnoreCase(modifierCode)) {
                    String scaleDisplay = CartManager.describeItems(modifierCode, saleFlow.qty, saleFlow, saleFlows, 1);
                    int size = scaleDisplay.length();
                    size = size - 1;
                    //表示一行显示不完 需要分两行显示
                    if (scaleDisplay.length() + 4 > lineWidth) {
                        // The same split as printItemDetails: a description longer than lineWidth
                        // minus 4 breaks at lineWidth minus 9.
                        String size1 = scaleDisplay.substring(0, lineWidth - 9);
                        String size2 = scaleDisplay.substring(lineWidth - 9, size);

                        printLine(size1);
                        printLine(size2);
                    } else {
                        printLine(scaleDisplay);
                    }
                }

                sendCommand(sArray[1]);
                //是否打印原价
                if (printOrgPrice) {
                    if ((saleFlow.price != saleFlow.originalPrice) && saleFlow.originalPrice > 0)
                        printLine(alignRight(String.format("%s%.2f", this.context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice)));
                }
            }
            printLine(makeDividerLine());
            // The label and quantity are spread by character count using makeLeftRightLine, so the
            // row stops five columns short of lineWidth.
            printLine(makeLeftRightLine(this.context.getString(R.string.PrinterBaseBillTotal), formatMoney(Math.abs(qty), true)));
            printLine(makeDividerLine());
            return true;
        } catch (Exception ex) {
            Log.v("PrintConten失败！", String.valueOf(ex.getMessage()));
            return false;
        }
    }

    /**
     * Prints a customer receipt in noteCount copies: short bills (needShortBill) use the small
     * header and printDetailReceipt with no footer, and other bills use the full header,
     * printMemberReceipt and printReceiptFooter. Each failed step throws an exception carrying
     * that step's failure text.
     */
    public void printBill(BillInfo billInfo, ArrayList saleFlows, ArrayList payFlows, boolean needShortBill) throws Exception {
        try {
            // Short bills need only sale flows; full receipts also need at least one payment,
            // because the footer prints payment lines.
            if (needShortBill) {
                if (saleFlows.size() == 0) {
                    throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed5));
                }
            } else {
                if (saleFlows.size() == 0 || payFlows.size() == 0) {
                    throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed5));
                }
            }

            // Loading must come first, because noteCount, headCommand and all the widths used
            // below come from here.
            loadSettings();//读取打印配置

            SharedPreferences sharedPreferences = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE);
            posType = sharedPreferences.getString("isPosin", "0");
            // When the stored isPosin value is "3", the customer display is reset and the cash
            // drawer is not opened; any other value opens the drawer before printing, even in
            // preview or reprint mode.
            if (posType.equals("3")) {
                DisplayPort dsport = DisplayPort.getDisplay();
                if (dsport != null && !preview && !reprint) {
                    dsport.reset();
                }
            } else {
                //打印小票之前先开钱箱
                openCashDrawer();
            }
            if (!sendInitCommand()) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed1));
            }

            // The post-decrement runs the body exactly noteCount times; it leaves noteCount at -1,
            // and the next loadSettings call replaces it.
            while (noteCount-- > 0) {
                if (!printReceiptHeader(billInfo, needShortBill)) {
                    throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed2));
                }

                if (needShortBill) {
                    if (!printDetailReceipt(billInfo, saleFlows)) {
                        throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed3));
                    }
                } else {
                    if (!printMemberReceipt(billInfo, saleFlows, payFlows)) {
                        throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed3));
                    }
                }


                // Short bills skip the footer because printDetailReceipt already fed and cut; for
                // full bills, a false footer result falls through to the failure-4 exception.
                if (needShortBill || printReceiptFooter(billInfo, payFlows)) {
                    continue;
                }

                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed4));
            }
        } catch (Throwable ex) {
            // Anything thrown, checked or not, leaves the method unchanged and unwrapped, so
            // callers see the original exception type and message.
            throw sneakyThrow(ex);
        }
    }

    /**
     * Subclass hook for preparing the device; it is abstract here, and subclasses decide when it
     * runs.
     */
    protected abstract boolean openPrinter();

    /**
     * Every command and non-preview text byte passes through here, so subclasses decide how and
     * when bytes reach the device.
     */
    protected abstract void writeBytes(byte[] data);

    /**
     * Called once after all kitchen-ticket copies; the subclass finishes the output there.
     */
    protected abstract void feedAndCut();

    /**
     * Opens the cash drawer in the way the stored isPosin value and the available hardware allow,
     * after first sending the init command; the action is then written to the operation log.
     */
    public final void openCashDrawer() {
        try {
            if (!sendInitCommand()) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed1));
            }
            String strSmart = context.getSharedPreferences("isPosin", Context.MODE_PRIVATE).getString("isPosin", "0");

            // When the stored isPosin value is "1565902", the sysfs GPIO value file is set to 1
            // and back to 0 after 50 ms to pulse the drawer; preview skips the pulse.
            if (("1565902").equals(strSmart)) {
                if (!preview) {
                    writeTextFile("/sys/class/gpio/gpio161/value", "1");
                    try {
                        Thread.sleep(50);
                        writeTextFile("/sys/class/gpio/gpio161/value", "0");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When PrinterHardware reports its library present, it opens the drawer and both
            // fallback paths below are skipped.
            if (PrinterHardware.hasLongflyLib()) {
                PrinterHardware.openCashboxDevice();
            } else {
                // When the stored isPosin value is "66", the GPIO controller holds the line high
                // for one second; other devices get the drawer command sent through the printer.
                if (!preview && !reprint&&"66".equals(strSmart)) { //用gpio控制钱箱
                    GpioController.setGpioState(true);
                    SystemClock.sleep(1000);
                    GpioController.setGpioState(false);
                }else {
                    // The literal is never empty, so whether the drawer command is sent depends
                    // only on reprint; unlike the GPIO path, preview does not stop it.
                    if (!TextUtils.isEmpty("27,112,0,128,128") && !reprint) {
                        sendCommand("27,112,0,128,128");
                    }
                }
            }

            LogUtil.saveOperationLog("开钱箱", null, null, 0.0, 0.0, null, "开钱箱", null);
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Writes the content plus a trailing newline to the given file, as sysfs value files expect;
     * errors are only logged, so callers cannot tell whether the write happened.
     */
    private static void writeTextFile(String path, String content) {
        File file = new File(path);
        try {
            FileOutputStream outStream = new FileOutputStream(file);
            content = content + "\n";
            outStream.write(content.getBytes());
            outStream.flush();
            outStream.close();
        } catch (FileNotFoundException e) {
            Log.e("PrintFunc", "FileNotFoundException-------------");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("PrintFunc", "Exception---------------");
            e.printStackTrace();
        }
    }

    /**
     * The single path for text: preview mode only buffers and always returns true; otherwise the
     * line is encoded in charset with a newline added, and an encoding or write error returns
     * false.
     */
    private boolean printLine(String line) {
        Log.d("打印发送内容:", "[" + line + "]");
        if (preview) {
            previewBuffer.append(line + "\n");

            return true;
        } else {
            boolean result = true;
            try {
                //将打印文本进行转码
                byte[] output = (line + "\n").getBytes(charset);
                // A textCommand of "d" or empty sends the text bare; a value like "A,d,B" sends A
                // before and B after every line.
                if (textCommand.length() == 0 || textCommand.equalsIgnoreCase("d")) {
                    //直接进行打印动作
                    writeBytes(output);
                } else {
                    //文本前后分别发送文本指令
                    String[] sArray = textCommand.split(",d,");
                    // A textCommand without exactly one ",d," separator is ignored and the text is
                    // sent bare.
                    if (sArray.length == 2) {
                        sendCommand(sArray[0]);
                        writeBytes(output);
                        sendCommand(sArray[1]);
                    } else {
                        writeBytes(output);
                    }
                }
            } catch (Exception ex) {
                result = false;
                Log.v("发送文本指令失败原因", String.valueOf(ex.getMessage()));
            }
            return result;
        }
    }

    /**
     * A non-empty path whose file is missing throws failure 9, and a bitmap that cannot be encoded
     * throws failure 8; sneakyThrow passes both up to the header or footer catch, which turns them
     * into false.
     */
    private void printPicture(String pictureName) {
        boolean isSuccessful = true;

        try {
            if (!TextUtils.isEmpty(pictureName)) {
                File mFile = new File(pictureName);
                if (!mFile.exists()) {
                    throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed9));
                }

                // Pictures are sent only when posType is not "0"; printBill sets posType from the
                // stored isPosin value.
                if (!"0".equals(posType)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(pictureName);

                    byte data[] = encodeBitmap(bitmap);

                    if ((data == null) || (data.length == 0)) {
                        isSuccessful = false;
                        Log.i("PrintFunc", "----------图片无法打印");
                    } else {
                        writeBytes(data);
                    }

                    if (isSuccessful == false) {
                        throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed8));
                    }
                }
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    //将Bitmap转为光栅位图打印指令
    private static byte[] encodeBitmap(Bitmap bmp) {
        // Turns each pixel row into a bit string, pads rows to whole bytes, hex-encodes the rows,
        // and prefixes the raster command with width in bytes and height in rows, so images wider
        // than 255 bytes or taller than 255 rows return null.
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        Log.i("PrintFunc", "bmpwidth=" + bmpWidth + ",bmpHeight=" + bmpHeight);

        List<String> list = new ArrayList<String>(); //binaryString list
        StringBuffer sb;

        // Example: a width of 100 leaves 4 spare bits, so 4 zeros pad each row to 104 bits, which
        // is 13 bytes.
        int zeroCount = bmpWidth % 8;

        String zeroStr = "";
        if (zeroCount > 0) {

            for (int i = 0; i < (8 - zeroCount); i++) {
                zeroStr = zeroStr + "0";
            }
        }

        for (int i = 0; i < bmpHeight; i++) {
            sb = new StringBuffer();
            for (int j = 0; j < bmpWidth; j++) {
                int color = bmp.getPixel(j, i);

                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;

                // if color close to white，bit='0', else bit='1'
                if (r > 160 && g > 160 && b > 160) {
                    sb.append("0");
                } else {
                    sb.append("1");
                }
            }
            if (zeroCount > 0) {
                sb.append(zeroStr);
            }
            list.add(sb.toString());
        }

        // The rows are converted in the same order they were built, so the printed image keeps its
        // top-to-bottom order.
        List<String> bmpHexList = BinaryHexCodec.binaryListToHex(list);
        // Width is sent in bytes per row, rounded up: 100 pixels becomes 13, written in hex as
        // "0d".
        String widthHexString = Integer.toHexString(zeroCount == 0 ? (bmpWidth / 8) : (bmpWidth / 8 + 1));

        Log.i("PrintFunc", "widthHexString=" + widthHexString);
        if (widthHexString.length() > 2) {
            Log.e("decodeBitmap error", " width is too large");
            return null;
        } else if (widthHexString.length() == 1) {
            widthHexString = "0" + widthHexString;
        }

        // Appending "00" makes the value two bytes with the low byte first and a zero high byte,
        // so "0d" becomes "0d00"; the height below gets the same treatment.
        widthHexString = widthHexString + "00";

        String heightHexString = Integer.toHexString(bmpHeight);
        Log.i("PrintFunc", "heightHexString=" + heightHexString);

        // A height of 300 gives "12c", three hex digits, so the bitmap is rejected and
        // printPicture throws failure 8.
        if (heightHexString.length() > 2) {
            Log.e("decodeBitmap error", " height is too large");
            return null;
        } else if (heightHexString.length() == 1) {
            heightHexString = "0" + heightHexString;
        }

        heightHexString = heightHexString + "00";

        List<String> commandList = new ArrayList<String>();
        // Fixed raster-image command prefix; the width and height bytes above follow it directly,
        // and then the row data.
        String commandHexString = "1D763000";
        commandList.add(commandHexString + widthHexString + heightHexString);
        commandList.addAll(bmpHexList);

        return BinaryHexCodec.hexListToBytes(commandList);
    }

    /**
     * Converts a comma-separated decimal list such as "27,105" into one byte per entry and writes
     * it; errors are logged and returned as false, so most callers here ignore a failed command.
     */
    private boolean sendCommand(String command) {
        boolean result = false;
        try {
            String[] sArray = CommonUtils.splitString(command, ",");
            byte[] sendData = new byte[sArray.length];
            for (int i = 0; i < sArray.length; i++)
                sendData[i] = (byte) CommonUtils.parseIntSafe(sArray[i]);
            Log.v("发送指令", command);
            writeBytes(sendData);
            result = true;
        } catch (Exception ex) {
            Log.v("发送指令失败", "发送打印指令失败");
        }
        return result;
    }

    /**
     * printBill, printMemberRecharge, printReport, printKitchenOrder and openCashDrawer all fail
     * early when this returns false.
     */
    private boolean sendInitCommand() {
        return sendCommand(initCommand);
    }

    private boolean printCenteredLine(String line) {
        String lineStr = centerText(line);
        printLine(lineStr);
        return true;
    }

    //靠左、靠右模式打印一行内容
    private String makeLeftRightLine(String content, String qty) {
        // Pads by character count, not bytes, leaving a five-column margin: on a 48-column line, a
        // 4-character label and a 1-character value get 38 spaces between them.
        StringBuilder sb = new StringBuilder();
        try {
            // If the label and value are too long, temp goes negative, repeatText adds nothing,
            // and the two texts are joined with no space.
            int temp = lineWidth - 5 - content.length() - qty.length();
            String str = repeatText(" ", temp);

            sb.append(content);
            sb.append(str);
            sb.append(qty);

        } catch (Exception ex) {
            Log.v("makeAlignSideLeft", String.valueOf(ex.getMessage()));
        }
        return sb.toString();
    }

    //小票底部三列对齐打印格式
    private String makeFooterLine(String item, String payWay, String total) {
        // Three columns: the label padded to infoWidth, the payment name padded to payWayWidth,
        // and the amount right-aligned in payWidth minus one; the last two appear only when their
        // width is positive.
        StringBuilder sb = new StringBuilder();
        try {
            int tmpLeftSpace = infoWidth - item.getBytes(charset).length;
            sb.append(item);
            sb.append(makeSpaces(tmpLeftSpace));

            if (payWayWidth > 0) {
                tmpLeftSpace = payWayWidth - payWay.getBytes(charset).length;
                sb.append(payWay);
                sb.append(makeSpaces(tmpLeftSpace));
            }
            if (payWidth > 0) {
                // An amount of 100.00 in a 24-byte pay column gets 17 spaces in front, ending one
                // column short of the column's edge.
                tmpLeftSpace = payWidth - total.getBytes(charset).length - 1;
                sb.append(makeSpaces(tmpLeftSpace));
                sb.append(total);
            }
        } catch (Exception ex) {
            Log.v("makefooter", String.valueOf(ex.getMessage()));
        }
        return sb.toString();
    }

    //小票指定4列对齐打印格式
    private String makeItemLine(String item, String price, String qty, String total) {
        // Four columns measured in encoded bytes: the name left-aligned and cut to itemWidth,
        // price and quantity centered, and the total right-aligned one column short of countWidth;
        // a zero width drops that column.
        StringBuilder sb = new StringBuilder();
        try {
            int tmpLeftSpace = 0;

            if (itemWidth > 0) {
                int nameCount = item.getBytes(charset).length;

                tmpLeftSpace = itemWidth - nameCount;
                // An overlong name loses characters from the end until its encoded length fits, so
                // a double-byte character is never split; the shortened name is then padded out to
                // the column width.
                if (tmpLeftSpace < 0) {
                    String newName = item;
                    for (int i = newName.length(); i > 0; i--) {
                        newName = item.substring(0, i);
                        if (itemWidth - newName.getBytes(charset).length >= 0) {
                            break;
                        }
                    }

                    nameCount = newName.getBytes(charset).length;
                    sb.append(newName);
                    tmpLeftSpace = itemWidth - nameCount;
                    sb.append(makeSpaces(tmpLeftSpace));
                } else {
                    sb.append(item);
                    sb.append(makeSpaces(tmpLeftSpace));
                }
            }
            if (priceWidth > 0) {
                int nameCount = price.getBytes(charset).length;
                // An odd remainder puts the extra space on the left: a price of 12.50 in a 10-byte
                // column gets 3 spaces before and 2 after.
                int modDivi = (priceWidth - nameCount) % 2;
                tmpLeftSpace = (priceWidth - nameCount) / 2;
                if (modDivi == 1) {
                    sb.append(makeSpaces(tmpLeftSpace + 1));
                } else {
                    sb.append(makeSpaces(tmpLeftSpace));
                }
                sb.append(price);
                sb.append(makeSpaces(tmpLeftSpace));
            }
            if (qtyWidth > 0) {
                int nameCount = qty.getBytes(charset).length;
                int modDivi = (qtyWidth - nameCount) % 2;
                tmpLeftSpace = (qtyWidth - nameCount) / 2;
                if (modDivi == 1) {
                    sb.append(makeSpaces(tmpLeftSpace + 1));
                } else {
                    sb.append(makeSpaces(tmpLeftSpace));
                }
                sb.append(qty);
                sb.append(makeSpaces(tmpLeftSpace));
            }

            if (countWidth > 0) {
                // A total of 25.00 in a 10-byte column gets 4 spaces in front; with the default
                // widths of 20, 10, 8 and 10, a full row is 47 bytes.
                tmpLeftSpace = countWidth - total.getBytes(charset).length - 1;
                sb.append(makeSpaces(tmpLeftSpace));
                sb.append(total);
            }
        } catch (Exception ex) {
            Log.v("makelistitem", "转码失败");
            ex.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Centers each heading in its column, then adds one space if the line so far is shorter than
     * the sum of the widths so far, to make up for odd remainders; an encoding failure returns
     * null.
     */
    private String makeColumnHeader(String item, String price, String qty, String total) {
        StringBuilder sb = new StringBuilder();
        try {
            int tmpLeftSpace = 0;
            if (itemWidth > 0) {
                int titLen = item.getBytes(charset).length;
                tmpLeftSpace = (itemWidth - titLen) / 2;
                sb.append(makeSpaces(tmpLeftSpace));
                sb.append(item);
                sb.append(makeSpaces(tmpLeftSpace));

                // Example: a 4-byte heading in a 20-byte column gets 8 spaces on each side, which
                // is 20 bytes, so no extra space is needed.
                if (itemWidth > sb.toString().getBytes(charset).length) {
                    sb.append(" ");
                }

            }
            if (priceWidth > 0) {
                int titLen = price.getBytes(charset).length;
                tmpLeftSpace = (priceWidth - titLen) / 2;
                sb.append(makeSpaces(tmpLeftSpace));
                sb.append(price);
                sb.append(makeSpaces(tmpLeftSpace));

                if (itemWidth + priceWidth > sb.toString().getBytes(charset).length) {
                    sb.append(" ");
                }
            }
            if (qtyWidth > 0) {
                int titLen = qty.getBytes(charset).length;
                tmpLeftSpace = (qtyWidth - titLen) / 2;
                sb.append(makeSpaces(tmpLeftSpace));
                sb.append(qty);
                sb.append(makeSpaces(tmpLeftSpace));

                if (itemWidth + qtyWidth + priceWidth > sb.toString().getBytes(charset).length) {
                    sb.append(" ");
                }
            }
            if (countWidth > 0) {
                int titLen = total.getBytes(charset).length;
                tmpLeftSpace = (countWidth - titLen) / 2 ;

                // The total heading is moved one column right, with one more space before it and
                // one fewer after it.
                sb.append(makeSpaces(tmpLeftSpace + 1));
                sb.append(total);
                sb.append(makeSpaces(tmpLeftSpace - 1));

                if (itemWidth + qtyWidth + priceWidth + countWidth > sb.toString().getBytes(charset).length) {
                    sb.append(" ");
                }
            }
        } catch (Exception ex) {
            Log.v("makeListHead", "编码转换失败");
            return null;
        }
        return sb.toString();
    }

    /**
     * A line of lineWidth hyphens; a width of zero or less gives an empty row.
     */
    private String makeDividerLine() {
        StringBuilder sb = new StringBuilder();
        for (int i = lineWidth; i > 0; i--) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    /**
     * Puts the kitchen-ticket quantity roughly mid-line: labels of up to 5 characters are padded
     * to half the width minus 5, with each character counted as two columns, and longer labels get
     * just two spaces.
     */
    private String makeLabelValueLine(String label, String qty) {
        StringBuilder sb = new StringBuilder();
        try {
            String space = "";
            int same;
            int space2;
            // On 48 columns, a 2-character label gets 24 - 5 - 4 = 15 spaces before the quantity.
            if (label.length() <= 5) {
                space2 = lineWidth / 2;
                same = label.length() * 2;
                space = label;
                for (int yy = 0; yy < space2 - 5 - (same); yy++) {
                    space += " ";
                }
            } else {
                space += label + "  ";
            }
            sb.append(space + qty);
        } catch (Exception ex) {
            Log.v("makeAlignSideLeft", String.valueOf(ex.getMessage()));
        }
        return sb.toString();
    }

    /**
     * Pads on the left so the encoded text ends at lineWidth; text already at least that wide is
     * returned unchanged.
     */
    private String alignRight(String str) {
        StringBuilder sb = new StringBuilder(str);
        try {
            int count = lineWidth - str.getBytes(charset).length;

            while (count > 0) {
                sb.insert(0, " ");
                count--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();

    }

    private String centerText(String str) {
        StringBuilder sb = new StringBuilder(str);
        try {
            // Half of the remaining byte width goes on the left, rounded down: a 10-byte string on
            // 48 columns gets 19 leading spaces, and no trailing padding is added.
            int count = (lineWidth - str.getBytes(charset).length) / 2;
            while (count > 0) {
                sb.insert(0, " ");
                count--;
            }
        } catch (Exception ex) {
            Log.v("makeAlignCenter", String.valueOf(ex.getMessage()));
        }
        return sb.toString();
    }

    private String centerTitle(String str) {
        StringBuilder sb = new StringBuilder(str);
        // Each character counts as two columns in half the line width: on 48 columns, a
        // 3-character title gets (24 - 6) / 2 = 9 leading spaces.
        int count = (lineWidth / 2 - str.length() * 2) / 2;
        LogUtil.info("---spaceNum=" + count + "---str.length()=" + str.length());
        while (count > 0) {
            sb.insert(0, " ");
            count--;
        }
        return sb.toString();
    }

    /**
     * Builds the padding for the column helpers; zero or negative counts give an empty string, and
     * counts are capped at lineWidth.
     */
    private String makeSpaces(int count) {
        StringBuilder sb = new StringBuilder();
        if (count > lineWidth)
            count = lineWidth;

        while (count > 0) {
            sb.append(" ");
            count--;
        }
        return sb.toString();
    }

    /**
     * Concatenates str count times; a count of zero or less gives an empty string.
     */
    private static String repeatText(String str, int count) {
        StringBuilder sb = new StringBuilder();
        while (count > 0) {
            sb.append(str);
            count--;
        }

        return sb.toString();
    }

    /**
     * Money always has two decimals; when excludePoint is true, trailing zeros are dropped: 2.00
     * prints as 2, 2.50 as 2.5 and 2.25 as 2.25.
     */
    private static String formatMoney(double money, boolean excludePoint) {
        DecimalFormat df = new DecimalFormat("###0.00");
        String tmpStr = df.format(money);
        if (excludePoint) {
            // The checks run in this order, so ".00" is tested before the single trailing "0";
            // 10.00 becomes 10, not 10.0.
            if (tmpStr.endsWith(".00"))
                df.applyPattern("###0");
            else if (tmpStr.endsWith("0"))
                df.applyPattern("###0.0");
            else
                df.applyPattern("###0.00");
        } else
            df.applyPattern("###0.00");
        return df.format(money);
    }

    //按字符集字节宽度截断字符串
    private String truncateToWidth(String str, int widthLimit) throws UnsupportedEncodingException {
        // Drops characters from the end until the encoded length is within widthLimit, so a
        // double-byte character is never split; strings that already fit are returned unchanged.
        String retStr = str;
        int strLength = retStr.getBytes(charset).length;
        if (strLength > widthLimit) {
            // Example: in GB2312, four Chinese characters take 8 bytes, so a limit of 7 leaves
            // three characters (6 bytes).
            for (int tmpNameLength = retStr.length(); tmpNameLength > 0; tmpNameLength--) {
                retStr = str.substring(0, tmpNameLength);
                int tmpActualLength = retStr.getBytes(charset).length;
                if (widthLimit - tmpActualLength < 0)
                    continue;
                else
                    break;
            }
        }
        return retStr;
    }

    //打印会员充值小票
    public void printMemberRecharge(CurrencyInfo mRechargeForm, OrderItem mRechargeToMember, String strRechargeAmount, String strRealPay) throws Exception {
        // Prints a single slip for a member top-up: the standard header, then labelled rows for
        // member code, payment type, amounts, remaining value, operator, branch, client code and
        // print time, followed by feed and cut; it ignores noteCount.
        try {
            headCommand = PosDatabase.getSysParm("PrintHeadCom", "10,27,33,16,d,10,27,33,0");

            loadSettings();
            if (!sendInitCommand()) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed1));
            }

            // With smallTicket false, the header never reads billInfo, so passing null is
            // acceptable here.
            if (!printReceiptHeader(null, false)) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed2));
            }

            // headCommand here is the value loadSettings chose; sending its second half makes sure
            // the rows below print at normal size after the header title.
            String[] sArray = CommonUtils.splitString(headCommand, ",d,");
            sendCommand(sArray[1]);
            application = (ApplicationExt) context.getApplicationContext();
            String payType = mRechargeForm.name;
            printLine(String.format("%s%s", this.context.getString(R.string.membercode), mRechargeToMember.itemCode));
            printLine(String.format("%s%s", this.context.getString(R.string.paytype), payType));
            printLine(String.format("%s%s", this.context.getString(R.string.rechargeM), strRechargeAmount));
            printLine(String.format("%s%s", this.context.getString(R.string.payM), strRealPay));
            // The member's remaining value comes from extraText, parsed and rounded to two
            // decimals.
            double value = CommonUtils.parseDoubleSafe(mRechargeToMember.extraText);
            value = CommonUtils.roundDecimal(value, 2);
            printLine(String.format("%s%s", this.context.getString(R.string.valueM), value));
            printLine(String.format("%s%s", this.context.getString(R.string.rechargeS), application.username));
            String str = PosDatabase.getSysParm("BranchName", "");
            printLine(String.format("%s%s", this.context.getString(R.string.branch), str));
            str = PosDatabase.getSysParm("ClientCode", "");
            printLine(String.format("%s%s", this.context.getString(R.string.mnum), str));
            // The slip shows the time of printing to the minute, not the time of the recharge.
            str = DateUtil.formatNow(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
            printLine(String.format("%s%s", this.context.getString(R.string.ptime), str));
            printLine(repeatText("\n", footLines));//打印空行
            cutPaper();
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Prints preformatted lines with whatever layout fields and charset the object already holds,
     * since it reloads no settings; it returns true only after the cut is sent, and an init
     * failure adds a message to error.
     */
    public boolean printReport(ArrayList<String> report, StringBuilder error) {
        boolean result = false;
        try {
            if (sendInitCommand()) {
                Iterator<String> iterator = report.iterator();
                while (iterator.hasNext()) {
                    printLine(iterator.next());
                }
                printLine(repeatText("\n", footLines));
                cutPaper();
                result = true;
            } else {
                error.append("打印失败！\n打印机初始化失败.");
            }
        } catch (Exception ex) {
            Log.v("printreport error", String.valueOf(ex.getMessage()));
        }
        return result;
    }

    /**
     * An empty or null cut command is skipped, and the method reports success either way.
     */
    private boolean cutPaper() {
        if (cutCommand != null && !cutCommand.equalsIgnoreCase(""))
        {
            sendCommand(cutCommand);
        }
        return true;
    }

    /**
     * Keeps the first and last characters and masks the rest; strings of two characters or fewer
     * come back unchanged.
     */
    private static String maskMiddle(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 1; i < str.length() - 1; i++)
            sb.setCharAt(i, '*');
        return sb.toString();
    }

    /**
     * Prints noteCount kitchen tickets using the kitchen-specific width parameters (the "_k"
     * names), then calls feedAndCut. These fields are not restored afterwards, so later receipt
     * printing relies on loadSettings to reload them.
     */
    public void printKitchenOrder(int printerNo, BillInfo billInfo, ArrayList saleFlows, ArrayList payFlows, boolean isSignTotal) throws Exception {
        try {
            if (saleFlows.size() == 0) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed5));
            }

            // The head command is fixed here rather than read from parameters, so kitchen
            // enlargement ignores the printer-type options used for receipts.
            headCommand = "29,33,17,d,29,33,0";

            lineWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len_k", "48"));
            // Same column switches as loadSettings, but with nine characters, so position 8 is
            // read with substring(8); a string of any other length keeps the current widths.
            String xp_prt_op = PosDatabase.getSysParm("xp_prt_op_k", "110111100");
            if (xp_prt_op.length() == 9) {
                itemWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_item_len_k", "20"));
                if (xp_prt_op.substring(1, 2).equalsIgnoreCase("1"))
                    qtyWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_qty_len_k", "8"));
                else
                    qtyWidth = 0;
                if (xp_prt_op.substring(2, 3).equalsIgnoreCase("1"))
                    priceWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prc_len_k", "10"));
                else
                    priceWidth = 0;
                if (xp_prt_op.substring(3, 4).equalsIgnoreCase("1"))
                    countWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_cnt_len_k", "10"));
                else
                    countWidth = 0;
                if (xp_prt_op.substring(4, 5).equalsIgnoreCase("1"))
                    infoWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_info_len_k", "12"));
                else
                    infoWidth = 0;
                if (xp_prt_op.substring(5, 6).equalsIgnoreCase("1"))
                    payWayWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_payway_len_k", "24"));
                else
                    payWayWidth = 0;
                if (xp_prt_op.substring(6, 7).equalsIgnoreCase("1"))
                    payWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_pay_len_k", "12"));
                else
                    payWidth = 0;
                if (xp_prt_op.substring(7, 8).equalsIgnoreCase("1"))
                    showItemIndex = true;
                if (xp_prt_op.substring(8).equalsIgnoreCase("1"))
                    printOrgPrice = true;
            }

            printDelay = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintDelay", "1"));
            doubleWidthOption = PosDatabase.getSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
            footLines = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintFootLine", "3"));
            Log.d("",String.format("PrintFootLine:%d",footLines));
            // Unlike loadSettings, preview does not force a single copy here, so previewBuffer
            // gets every copy.
            noteCount=CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintNoteCount", "1"));
            printSmallChange=PosDatabase.getSysParm("IsPrintSmallChange","N").equalsIgnoreCase("Y");
            printSumDiscount=PosDatabase.getSysParm("IsPrintSumDiscount","N").equalsIgnoreCase("Y");

            if (!sendInitCommand()) {
                throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed1));
            }
            // Post-decrement runs the ticket body noteCount times, with two blank lines and a cut
            // after each copy.
            while(noteCount -- > 0) {
                if (!printKitchenContent(printerNo, billInfo, saleFlows, isSignTotal)) {
                    throw new Exception(this.context.getString(R.string.PrinterBasePrintBillFailed3));
                }

                printLine(" ");
                printLine(" ");
                // Each copy ends with the cut command; the subclass's feedAndCut, which closes the
                // printer, follows the last one.
                cutPaper();
            }
            feedAndCut();
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    //不声明地向上抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Throws the given exception as is; the unchecked cast lets callers write "throw
        // sneakyThrow(ex)" for checked exceptions without declaring or wrapping them, and it never
        // returns.
        throw (T) thrown;
    }
}
