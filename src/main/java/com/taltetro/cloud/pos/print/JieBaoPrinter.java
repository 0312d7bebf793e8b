/*
 * Builds receipt text for the printer and hands it to a background print task. It covers full
 * sales receipts with member and payment details, summary bills, member recharge slips and
 * preformatted reports. Each print entry point first calls loadSettings, which reads column
 * widths, flags and header or footer texts from PosDatabase system parameters. The layout helpers
 * then pad and cut text against those widths, measured in GB2312 bytes. printLine is the only
 * place text is stored, and flushToPrinter starts a PrintTask thread on this instance; the bill
 * and recharge methods rethrow failures unchecked through sneakyThrow.
 */
package com.taltetro.cloud.pos.print;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.printer.control.EscPosCommands;
import com.printer.control.GpioController;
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

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 小票打印类
 */
public class JieBaoPrinter {
    /**
     * In preview mode printLine appends to receiptBuffer without a newline instead of to
     * outBuffer. printHeader and printBillEnd skip their blank-line padding, loadSettings forces
     * one copy, and printBillFull and printMemberRecharge skip the power pulse.
     */
    public boolean previewMode = false; //是否预览模式
    /**
     * Set by the caller before printing. printMemberBillContent prints it as both the total and
     * the received amount, with a leading "-" for returns, instead of summing the items.
     */
    public double payAmount = 0; //当前付款金额
    /**
     * Set when a SmallChange flow prints the change row. While it is true, printBillEnd prints no
     * change row of its own.
     */
    public boolean changePrinted = false; //找零金额已打印
    /**
     * When true, each bill layout prints the centred reprint banner after its first row, and the
     * power pulse before a sales or recharge slip is skipped.
     */
    public boolean reprintFlag = false;    //是否补打印
    /**
     * Must be assigned by the caller before printing in preview mode, because printLine appends to
     * it directly and this class never creates it.
     */
    public StringBuilder receiptBuffer;  //预览小票内容
    protected Context context; //上下文

    /**
     * Drives the GPIO line high for one second and then low, which blocks the calling thread for
     * that second. Callers run it only when not previewing, not marked printed and not reprinting.
     */
    protected static void pulsePrinterPower() {
        GpioController.setGpioState(true);
        SystemClock.sleep(1000);
        GpioController.setGpioState(false);
    }

    /**
     * Collects every row, each followed by a newline, when not previewing; flushToPrinter passes
     * this instance to PrintTask.
     */
    StringBuffer outBuffer = new StringBuffer();
    private ApplicationExt appContext;
    /**
     * Copied from headDoubleWidth in loadSettings; printHeader uses it to choose the
     * command-wrapped double-width title over plain centring.
     */
    private boolean doubleWidthEnabled; //是否开启倍宽
    public boolean printedFlag = false; //已打印标识
    /**
     * Number of newline characters printHeader emits before the header when not previewing.
     * printLine adds its own newline, so a value of 2 feeds three rows and 0 still feeds one.
     */
    private int headLineCount = 0; //头上下空行数
    /**
     * Trailing newline count used by printBillEnd and printMemberRecharge after the footer; the
     * default of 1 produces two line feeds, counting printLine's own.
     */
    private int footLineCount = 0; //尾上下空行数
    private String headerText = ""; //自定义头内容
    private String headerText1 = ""; //自定义头内容
    private String footerText = ""; //自定义尾内容
    private String footerText1 = ""; //自定义尾内容
    /**
     * Counted down to zero by the copy loops in printBill and printBillFull, so loadSettings has
     * to reset it before each job.
     */
    private int copyCount = 1; //打印份数
    /***
     * 标题字体指令，以 ",d," 分隔为前后两段
     */
    private String printCommand;
    private int pageCount = 1; //页数
    private boolean headDoubleWidth = false; //头部正文是否放大两倍
    private final byte[] alignCenterCommand = new byte[]{0x1B, 0x61, 1};  // Center
    private final byte[] alignLeftCommand = new byte[]{0x1B, 0x61, 0};  // Left
    /**
     * Every width calculation measures bytes in this encoding, so an ASCII character takes one
     * column and a Chinese character two.
     */
    private String charsetName = "GB2312";
    /**
     * Loaded from the PrintDelay parameter, default 1, each time loadSettings runs.
     */
    protected int printDelayMs = 0;    //延时打印时间设置
    /*
     * 小票常规设置
     */
    private int lineWidth = 0, // 每行字符数
            itemColumnWidth = 0, // 商品项占位宽度
            priceColumnWidth = 0, // 单价项占位宽度
            qtyColumnWidth = 0, // 数量项占位宽度
            countColumnWidth = 0, // 小计项占位宽度
            infoColumnWidth = 0, // 小票底部相关项占位宽度
            payWayColumnWidth = 0,
            payColumnWidth = 0;
    /**
     * showSeqNumber and showOrgPrice are only ever set to true by loadSettings and never back to
     * false, so once on they stay on for this instance; printSmallChange and printSumDiscount are
     * recomputed on every load.
     */
    private boolean showSeqNumber = false, // 是否显示商品序号
            showOrgPrice = false, // 是否显示商品原价（改过价以后）
            printSmallChange = false, // 是否打印小票总单零头
            printSumDiscount = false; // 是否打印总折扣

    /**
     * Each new instance re-initialises the printer through EscPosCommands before any settings are
     * read.
     */
    public JieBaoPrinter(Context context) {
        this.context = context;
        EscPosCommands.initPrinter(); //初始化打印
    }

    // 格式化金额，四舍五入、无千分位符分隔，根据trimDecimal设置是否去掉小数点(如果小数点后全为0)
    // 注：传进来的是数字格式，返回的是数字字达式
    private static String formatAmount(double number, boolean trimDecimal) {
        // Formats with two decimals first only to inspect the ending, then formats again with the
        // chosen pattern. DecimalFormat's default half-even rounding applies, so 0.125 gives
        // "0.12".
        DecimalFormat form = new DecimalFormat("###0.00");
        String amountStr = form.format(number);
        // With trimming, 3.0 gives "3.00", which ends in ".00" and prints "3"; 12.5 gives "12.50"
        // and prints "12.5"; 2.25 stays "2.25". Without trimming two decimals always remain.
        if (trimDecimal) {
            if (amountStr.endsWith(".00")) {
                form.applyPattern("###0");
            } else if (amountStr.endsWith("0")) {
                form.applyPattern("###0.0");
            } else {
                form.applyPattern("###0.00");
            }
        }
        return form.format(number);
    }

    /**
     * Returns at most lineWidth spaces and an empty string for zero or negative widths, so callers
     * can pass column width minus content width even when the content overflows.
     */
    private String makeSpaces(int width) {
        StringBuilder sb = new StringBuilder();
        if (width > lineWidth) {
            width = lineWidth;
        }
        while (width > 0) {
            sb.append(" ");
            width--;
        }
        return sb.toString();
    }

    /**
     * 制造定长的左对齐字符串，以插入空格的形式将两个字符串对齐，左右对齐
     */
    private String makeAlignSideLeft(String str1, String str2) {
        StringBuilder res = new StringBuilder();

        try {
            // Counts every character as two columns whatever its encoding and keeps two in
            // reserve. With lineWidth 40, a 2-character label and "5.00" leave 40 - 2 - 4 - 8 = 26
            // spaces; a negative count adds no spaces.
            int spaceNum = lineWidth - 2 - str1.length() * 2 - str2.length() * 2;
            String spaces = repeatString(" ", spaceNum);
            res.append(str1).append(spaces).append(str2);
        } catch (Exception e) {
            Log.v("makeAlignSideLeft", String.valueOf(e.getMessage()));
        }
        return res.toString();
    }

    /**
     * 将字符串重复指定次数
     */
    private static String repeatString(String str, int width) {
        // Returns an empty string when width is zero or negative.
        StringBuilder res = new StringBuilder();

        while (width > 0) {
            res.append(str);
            width--;
        }
        return res.toString();
    }

    /**
     * 制造定长的左对齐小票底部字符串，根据设置加入项（如果有），并补空格对齐
     */
    private String makeFooter(String str1, String str2, String str3) {
        StringBuilder res = new StringBuilder();

        try {
            // The first text is always appended, padded to infoColumnWidth. The second is
            // left-aligned in payWayColumnWidth and the third right-aligned in payColumnWidth,
            // each only when its width is positive. With widths 10, 20 and 10, a 4-byte label, a
            // 4-byte tender name and "5.00" get 6, 16 and 6 spaces, 40 bytes in all.
            int spaceNum = infoColumnWidth - str1.getBytes(charsetName).length;
            res.append(str1);
            res.append(makeSpaces(spaceNum));
            if (payWayColumnWidth > 0) {
                spaceNum = payWayColumnWidth - str2.getBytes(charsetName).length;
                res.append(str2);
                res.append(makeSpaces(spaceNum));
            }
            if (payColumnWidth > 0) {
                spaceNum = payColumnWidth - str3.getBytes(charsetName).length;
                res.append(makeSpaces(spaceNum));
                res.append(str3);
            }
        } catch (Exception e) {
            Log.v("makefooter", String.valueOf(e.getMessage()));
        }
        return res.toString();
    }

    /**
     * 制造列表头字符串，根据设置加入各列，各列内容在列宽内居中
     */
    private String makeListHead(String strColumn, String strPrice, String strQty, String strCount) {
        // Stays null, and is returned as null, if the encoding lookup throws before every column
        // is built.
        String strLine = null;

        StringBuilder sbLine = new StringBuilder();
        try {
            if (itemColumnWidth > 0) {
                int dataLen = strColumn.getBytes(charsetName).length;
                int spaceNum = itemColumnWidth - dataLen;
                // Halving an odd padding loses one space. The check after each column compares the
                // bytes built so far with the running sum of enabled widths and appends one space
                // to make up the difference. For an 18-byte column and a 5-byte title, 13 spaces
                // split 6 and 6 give 17 bytes, so one space brings it to 18.
                int leftSpaceNum = spaceNum / 2;
                int rightSpaceNum = spaceNum / 2;
                sbLine.append(makeSpaces(leftSpaceNum));
                sbLine.append(strColumn);
                sbLine.append(makeSpaces(rightSpaceNum));
                String str = sbLine.toString();
                dataLen = str.getBytes(charsetName).length;
                if (itemColumnWidth > dataLen) {
                    sbLine.append(" ");
                }
            }
            if (priceColumnWidth > 0) {
                int dataLen = strPrice.getBytes(charsetName).length;
                int spaceNum = priceColumnWidth - dataLen;
                int leftSpaceNum = spaceNum / 2;
                int rightSpaceNum = spaceNum / 2;
                sbLine.append(makeSpaces(leftSpaceNum));
                sbLine.append(strPrice);
                sbLine.append(makeSpaces(rightSpaceNum));
                String str = sbLine.toString();
                dataLen = str.getBytes(charsetName).length;
                if (itemColumnWidth + priceColumnWidth > dataLen) {
                    sbLine.append(" ");
                }
            }
            if (qtyColumnWidth > 0) {
                int dataLen = strQty.getBytes(charsetName).length;
                int spaceNum = qtyColumnWidth - dataLen;
                int leftSpaceNum = spaceNum / 2;
                int rightSpaceNum = spaceNum / 2;
                sbLine.append(makeSpaces(leftSpaceNum));
                sbLine.append(strQty);
                sbLine.append(makeSpaces(rightSpaceNum));
                String str = sbLine.toString();
                dataLen = str.getBytes(charsetName).length;
                if (itemColumnWidth + qtyColumnWidth + priceColumnWidth > dataLen) {
                    sbLine.append(" ");
                }
            }
            if (countColumnWidth > 0) {
                int dataLen = strCount.getBytes(charsetName).length;
                int spaceNum = countColumnWidth - dataLen;
                int leftSpaceNum = spaceNum / 2;
                int rightSpaceNum = spaceNum / 2;
                sbLine.append(makeSpaces(leftSpaceNum));
                sbLine.append(strCount);
                sbLine.append(makeSpaces(rightSpaceNum));
                String str = sbLine.toString();
                dataLen = str.getBytes(charsetName).length;
                if (itemColumnWidth + qtyColumnWidth + priceColumnWidth + countColumnWidth > dataLen) {
                    sbLine.append(" ");
                }
            }
            strLine = sbLine.toString();
        } catch (Exception e) {
            Log.v("makeListHead", "编码转换失败");
        }
        return strLine;
    }

    /**
     * 打印明细项信息（子项）
     *
     * @param prodFlowList 需要打印的子项数据来源
     * @param saleItems    所有商品明细
     */
    private void printItemDetails(List prodFlowList, List saleItems) throws UnsupportedEncodingException {
        String strContent, strCount;

        // Casts the raw list entries to SaleFlow. Each child is printed indented by three spaces
        // after the package-child prefix, with only the quantity column filled.
        for (SaleFlow saleFlow : (List<SaleFlow>) prodFlowList) {
            strCount = formatAmount(saleFlow.qty, true); // 数量
            strContent = context.getResources().getString(R.string.packagechild) + saleFlow.itemName;
            if (strContent.isEmpty()) {
                strContent = context.getResources().getString(R.string.packagechild) + saleFlow.itemName;
            }
            // Prefixes the item code. If code and name fit the item column they share a row with
            // the quantity. Otherwise the name is cut to lineWidth bytes on its own row and the
            // quantity follows on a row with a blank item column.
            if (showSeqNumber) {
                strContent = saleFlow.itemCode + " " + strContent;
                if (itemColumnWidth >= strContent.getBytes(charsetName).length) {
                    strContent = "   " + strContent;
                    strContent = makeListItem(strContent, "", strCount, "");
                    printLine(strContent);
                } else {
                    strContent = truncateToWidth(strContent, lineWidth);
                    printLine(strContent);
                    strContent = makeListItem("", "", strCount, "");
                    printLine(strContent);
                }
            } else {
                strContent = "   " + strContent;
                strContent = makeListItem(strContent, "", strCount, "");
                printLine(strContent);
            }
            //打印子项口味加料做法信息
            if (!TextUtils.isEmpty(saleFlow.flavorsIds) && !"null".equalsIgnoreCase(saleFlow.flavorsIds)) {
                // Wraps by character count, not bytes, in chunks of lineWidth - 12, each indented
                // three spaces. With lineWidth 32 the chunks are 20 characters: 30 to 46
                // characters give two rows and longer text three, with the last row carrying the
                // rest.
                strContent = CartManager.describeItems(saleFlow.flavorsIds, saleFlow.qty, saleFlow, saleItems, 0);
                int describeLenght = strContent.length();
                int linePage = lineWidth - 12;
                if ((strContent.length() + 3) > lineWidth) {
                    String printStr,
                            printStr1,
                            printStr2;
                    if ((linePage + 3) * 2 >= strContent.length()) {
                        printStr1 = "   " + strContent.substring(0, linePage);
                        printStr2 = "   " + strContent.substring(linePage, describeLenght);
                        printLine(printStr1);
                        printLine(printStr2);
                    } else {
                        printStr = "   " + strContent.substring(0, linePage);
                        printStr1 = "   " + strContent.substring(linePage, linePage * 2);
                        printStr2 = "   " + strContent.substring(linePage * 2, describeLenght);
                        printLine(printStr);
                        printLine(printStr1);
                        printLine(printStr2);
                    }
                } else {
                    strContent = "   " + strContent;
                    printLine(strContent);
                }
            }
            //打印子项原价信息
            if (showOrgPrice && saleFlow.price != saleFlow.originalPrice && saleFlow.originalPrice > 0) {
                // Printed only when the flag is on and the price differs from a positive original
                // price; the text is right-aligned across the whole row.
                String orgPrice = String.format("%s%.2f", context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice);
                printLine(makeAlignRight(orgPrice));
            }
        }
    }

    /**
     * 将字符串添加到小票内容buffer中
     *
     * @param octet1 需要添加到buffer中的数据
     */
    private boolean printLine(String octet1) {
        // Always returns true; every row built by the layout methods passes through here.
        Log.d("打印发送内容:", octet1);

        // Preview text gets no separator, so consecutive rows run together in receiptBuffer.
        if (previewMode) {
            receiptBuffer.append(octet1);
        } else {
            outBuffer.append(octet1 + "\n");
        }
        return true;
    }

    /**
     * 制造定长的居中字符串，不足长度补空格
     */
    private String makeAlignCenter(String str) {
        StringBuilder res = new StringBuilder(str);
        try {
            // Pads on the left only, with half of the unused bytes, and leaves the right side
            // open. A 40-byte row with an 8-byte title gets 16 leading spaces; text wider than the
            // row gets none.
            int spaceNum = (lineWidth - str.getBytes(charsetName).length) / 2;
            while (spaceNum > 0) {
                res.insert(0, " ");
                spaceNum--;
            }
        } catch (Exception e) {
            Log.v("makeAlignCenter", String.valueOf(e.getMessage()));
        }
        return res.toString();
    }

    /**
     * 从尾部截断字符串，使其字节宽度不超过所需宽度
     */
    private String truncateToWidth(String str, int width) throws UnsupportedEncodingException {
        // Drops characters from the end one at a time until the byte length fits, so a cut next to
        // a two-byte character can leave one column unused. Width 5 on "AB" plus two Chinese
        // characters (6 bytes) yields "AB" plus one Chinese character, 4 bytes.
        if (str.getBytes(charsetName).length > width) {
            String res = str;
            int len = res.length();
            while (len > 0) {
                res = str.substring(0, len);
                if ((width - res.getBytes(charsetName).length) >= 0) {
                    break; // got it
                }
                len--;
            }
            return res;
        } else {
            return str;
        }
    }

    /**
     * 制造定长的列表项，以插入空格的形式将4个字符串对齐，左右对齐
     */
    private String makeListItem(String strColumn, String strPrice, String strQty, String strCount) {
        StringBuilder sbLine = new StringBuilder();

        try {
            if (itemColumnWidth > 0) {
                // The item text is left-aligned and, when too wide, cut from the end until it
                // fits. Price, quantity and subtotal are right-aligned in their widths and skipped
                // when a width is 0. With widths 18, 8, 6 and 8, a 4-byte name, "3.50", "2" and
                // "7.00" get 14, 4, 5 and 4 spaces, 40 bytes.
                int spaceNum = itemColumnWidth - strColumn.getBytes(charsetName).length;
                if (spaceNum < 0) {
                    String column = strColumn;
                    int len = column.length();
                    while (len > 0) {
                        column = strColumn.substring(0, len);
                        if ((itemColumnWidth - column.getBytes(charsetName).length) >= 0) {
                            break; // got it
                        }
                        len--;
                    }
                    int dataLen = column.getBytes(charsetName).length;
                    spaceNum = itemColumnWidth - dataLen;
                    sbLine.append(column);
                    sbLine.append(makeSpaces(spaceNum));
                } else {
                    sbLine.append(strColumn);
                    sbLine.append(makeSpaces(spaceNum));
                }
            }

            if (priceColumnWidth > 0) {
                int spaceNum = priceColumnWidth - strPrice.getBytes(charsetName).length;
                sbLine.append(makeSpaces(spaceNum));
                sbLine.append(strPrice);
            }
            if (qtyColumnWidth > 0) {
                int spaceNum = qtyColumnWidth - strQty.getBytes(charsetName).length;
                sbLine.append(makeSpaces(spaceNum));
                sbLine.append(strQty);
            }
            if (countColumnWidth > 0) {
                int spaceNum = countColumnWidth - strCount.getBytes(charsetName).length;
                sbLine.append(makeSpaces(spaceNum));
                sbLine.append(strCount);
            }

        } catch (Exception e) {
            Log.v("makelistitem", "转码失败");
            e.printStackTrace();
        }
        return sbLine.toString();
    }

    /**
     * 打印单据内容（明细及合计）
     *
     * @param saleCurrency 单据主对象
     * @param saleItems    单据明细列表
     * @return 是否成功
     */
    private boolean printBillContent(BillInfo saleCurrency, ArrayList saleItems) {
        // Lays out the summary bill body in this order: flag row, number and time, column titles,
        // one block per item, then the goods amount, discount and payable amount. The totals are
        // summed from the item flows here, not read from the bill.
        try {
            StringBuilder sbPrint = new StringBuilder();
            // The first row joins a takeaway mark and the card number, and it is printed even when
            // both are empty.
            String cardCode = (!TextUtils.isEmpty(saleCurrency.cardNo) ? saleCurrency.cardNo : "");
            String tab = (saleCurrency.isTakeAway ? "外卖" : "");
            sbPrint.append(tab);
            sbPrint.append(cardCode);
            printLine(sbPrint.toString());
            if (reprintFlag) {
                printLine(makeAlignCenter(context.getString(R.string.PrinterBaseBillAgainFlag)));
            }
            // 时间过长时去掉秒
            String billTime = saleCurrency.operDate.length() > 16
                    ? saleCurrency.operDate.substring(0, saleCurrency.operDate.lastIndexOf(":"))
                    : saleCurrency.operDate;
            //打印单号
            String strLable = context.getString(R.string.PrinterBaseNo);
            // billTime has already been cut before its last colon when the operation time is
            // longer than 16 characters, which drops the seconds.
            printLine(strLable + saleCurrency.billNo);
            //打印时间
            strLable = context.getString(R.string.PrinterBaseTime);
            strLable = String.format("%s%s", strLable, billTime);
            printLine(strLable);

            printLine(makeDividerLine());

            strLable = context.getString(R.string.PrinterBaseBillColumnItem);
            String strPrice = context.getString(R.string.PrinterBaseBillColumnPrice);
            String strQty = context.getString(R.string.PrinterBaseBillColumnQnty);
            String strCount = context.getString(R.string.PrinterBaseBillColumnSub);
            sbPrint = new StringBuilder(makeListHead(strLable, strPrice, strQty, strCount));

            printLine(sbPrint.toString());
            printLine(makeDividerLine());

            String strCurName, strQnty, strPrcShow, strSubPrc, strDiscount = "";
            String strPromotionTips = "";
            double saleAmount = 0;
            double saleDiscount = 0;
            double totalDiscount = 0;
            // Short names are looked up per item only when IsPrintItemShortName is Y, and an empty
            // lookup falls back to the long name.
            boolean isPrintShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            for (Object aSaleItems : saleItems) {
                SaleFlow saleFlow = (SaleFlow) aSaleItems;
                // saleAmount sums original price times quantity for every item, while saleDiscount
                // adds the original-price gap only for items with a positive original price.
                saleAmount += (saleFlow.originalPrice * saleFlow.qty); // 统计总销售金额（原价）
                if (saleFlow.originalPrice > 0) {
                    saleDiscount += ((saleFlow.qty * saleFlow.originalPrice) - saleFlow.amount); // 统计总折扣额
                }
                // The "(打折)" row follows the item only for sales where the original price is above
                // the sold price.
                if ((saleFlow.originalPrice > saleFlow.price) && (saleCurrency.saleWay == SaleWay.SALE)) {
                    strPromotionTips = "(打折)";
                } else {
                    strPromotionTips = "";
                }
                //如果是混合品，且有子项，子项有可能打折
                if (saleFlow.type == 1) {
                    // Subtracting the negated add-on amount adds flavorAddAmount, so this adds the
                    // selected flavours' sum plus the add-on amount. Packages with details do the
                    // same for each child.
                    saleDiscount += CartManager.sumSelected(saleFlow.flavorList) - (-saleFlow.flavorAddAmount);
                } else if (saleFlow.type == 2
                        && saleFlow.packageDetails != null) {
                    for (SaleFlow prodFlowItem : saleFlow.packageDetails) {
                        saleDiscount += (CartManager.sumSelected(prodFlowItem.flavorList) - (-prodFlowItem.flavorAddAmount));
                    }
                }

                strQnty = formatAmount(saleFlow.qty, true);
                // The unit price includes each unit's share of add-ons and divides by the absolute
                // quantity so returns keep a positive price: price 12, add-ons 6 and quantity 3
                // give "14.00". The subtotal is amount plus add-ons.
                strPrcShow = formatAmount(saleFlow.price + ((saleFlow.flavorAddAmount) / Math.abs(saleFlow.qty)), false);
                strSubPrc = formatAmount((saleFlow.amount + saleFlow.flavorAddAmount), false);
                // Despite its name, totalDiscount accumulates the rounded line subtotals parsed
                // back from strSubPrc. It later prints as the amount payable.
                totalDiscount += Double.valueOf(strSubPrc);
                if (isPrintShortName) // 打印短名称
                {
                    strCurName = PosDatabase.queryItemShortName(saleFlow.itemId);
                } else {
                    strCurName = saleFlow.itemName; // 默认打印长名称
                }
                if (TextUtils.isEmpty(strCurName)) // 短名称为空
                {
                    strCurName = saleFlow.itemName; // 默认打印长名称
                }

                String strSpecNotes = saleFlow.itemSpecName;
                if (TextUtils.isEmpty(strCurName)) {
                    strCurName = saleFlow.itemName;
                }
                if (showSeqNumber) {
                    strCurName = saleFlow.itemCode + " " + strCurName;
                    // Uses the same fit test as the child rows: code and name share the item row
                    // when they fit the item column, otherwise a truncated name row comes first
                    // and is followed by a row with only the numbers.
                    if (itemColumnWidth >= strCurName.getBytes(charsetName).length) {
                        strPrice = makeListItem(strCurName, strPrcShow, strQnty, strSubPrc);
                        printLine(strPrice);
                    } else {
                        strCurName = truncateToWidth(strCurName, lineWidth);
                        printLine(strCurName);
                        strPrice = makeListItem("", strPrcShow, strQnty, strSubPrc);
                        printLine(strPrice);
                    }
                } else {
                    strPrice = makeListItem(strCurName, strPrcShow, strQnty, strSubPrc);
                    printLine(strPrice);
                }
                if (!TextUtils.isEmpty(strPromotionTips)) {
                    printLine(strPromotionTips);
                }
                //打印混合品子项
                if (saleFlow.packageDetails != null && saleFlow.packageDetails.size() > 0) {
                    Math.abs(saleFlow.qty);
                    // Package children are printed right after their parent row and before the
                    // parent's description.
                    printItemDetails(saleFlow.packageDetails, saleItems);
                }
                //打印口味加料做法信息
                if ((!TextUtils.isEmpty(saleFlow.flavorsIds) && !"null".equalsIgnoreCase(saleFlow.flavorsIds))
                        || (!TextUtils.isEmpty(strSpecNotes) && !"null".equalsIgnoreCase(strSpecNotes))) {
                    // The description block runs when there are flavour ids or a spec name. The
                    // spec name goes in parentheses after the description, on the same row when
                    // the description is short and on its own row after wrapped chunks.
                    strCurName = CartManager.describeItems(saleFlow.flavorsIds, saleFlow.qty, saleFlow, saleItems, 0);
                    int describeLenght = strCurName.length();
                    int linePage = lineWidth - 12;
                    if ((strCurName.length() + 3) > lineWidth) {
                        // Long descriptions are cut into chunks of lineWidth - 12 characters. For
                        // example, with lineWidth 40 each chunk is 28 characters: up to 62
                        // characters give two lines, and more give three. The last chunk runs to
                        // the end, and text past the third chunk stays in the third line.
                        String printStr,
                                printStr1,
                                printStr2;
                        if ((linePage + 3) * 2 >= strCurName.length()) {
                            printStr1 = strCurName.substring(0, linePage);
                            printStr2 = strCurName.substring(linePage, describeLenght);
                            printLine(printStr1);
                            printLine(printStr2);
                            if (!TextUtils.isEmpty(strSpecNotes)
                                    && !"null".equals(strSpecNotes)) {
                                strSpecNotes = "(" + strSpecNotes + ")";
                                printLine(strSpecNotes);
                            }
                        } else {
                            printStr = strCurName.substring(0, linePage);
                            printStr1 = strCurName.substring(linePage, linePage * 2);
                            printStr2 = strCurName.substring(linePage * 2, describeLenght);
                            printLine(printStr);
                            printLine(printStr1);
                            printLine(printStr2);
                            if (!TextUtils.isEmpty(strSpecNotes)
                                    && !"null".equals(strSpecNotes)) {
                                strSpecNotes = "(" + strSpecNotes + ")";
                                printLine(strSpecNotes);
                            }
                        }
                    } else {

                        if (!TextUtils.isEmpty(strSpecNotes)
                                && !"null".equals(strSpecNotes)) {
                            strSpecNotes = "(" + strSpecNotes + ")";
                            printLine(strCurName + strSpecNotes);
                        } else {
                            printLine(strCurName);
                        }
                    }
                }
                //打印原价信息
                if (showOrgPrice && saleFlow.price != saleFlow.originalPrice && saleFlow.originalPrice > 0) {
                    String orgPrice = String.format("%s%.2f", context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice);
                    printLine(makeAlignRight(orgPrice));
                }
            }
            printLine(makeDividerLine());

            // Printed only when IsPrintSumDiscount is Y and the summed discount is positive, laid
            // out by makeAlignSideLeft.
            if (printSumDiscount && saleDiscount > 0) {
                strDiscount = context.getString(R.string.PrinterBaseBillDiscount);
                strPrcShow = formatAmount(saleDiscount, false);
                sbPrint = new StringBuilder(makeAlignSideLeft(strDiscount, strPrcShow));
                printLine(sbPrint.toString());
            }

            double soldPay = payAmount; // 零头不处理，按实销打印
            String strPay = formatAmount(soldPay, false);

            if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                strPay = "-" + strPay;
            }

            sbPrint = new StringBuilder();

            double orderPay = saleCurrency.saleMoney;

            if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                // 退货单此处不做额外处理
            }
            //商品金额
            strPay = context.getString(R.string.PrinterBaseBillMoneyAll);
            strQnty = formatAmount(totalDiscount, false);
            // The goods amount row shows saleAmount, the total at original prices.
            sbPrint = new StringBuilder(makeListItem(strPay, "", "", formatAmount(saleAmount, false)));
            printLine(sbPrint.toString());

            //折扣金额 = 原价金额与实销金额之差
            double payDif = saleAmount - totalDiscount; //付款金额差值
            // The discount is the absolute gap between the original-price total and the sum of
            // rounded subtotals: originals of 20.00 against subtotals of 18.00 print "2.00".
            if (payDif < 0) {
                payDif = 0 - payDif;
            }
            strPay = context.getString(R.string.PrinterBaseBillMoneyDiscount);
            String strDif = formatAmount(payDif, false);
            if (payDif >= 0) {
                sbPrint = new StringBuilder(makeListItem(strPay, "", "", strDif));
                printLine(sbPrint.toString());
            }
            //应付金额
            strPay = context.getString(R.string.PrinterBaseBillMoneyPay);
            // The payable row shows the sum of rounded subtotals kept in totalDiscount, already
            // formatted into strQnty above.
            sbPrint = new StringBuilder(makeListItem(strPay, "", "", strQnty));
            printLine(sbPrint.toString());
        } catch (Exception e) {
            Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * 打印小票内容（含会员信息、明细及合计）
     */
    private boolean printMemberBillContent(BillInfo saleCurrency, ArrayList saleItems, ArrayList arrNotNetPayFlow) {
        // Lays out the full sales receipt body: flag row, number, operator and time, an optional
        // member block, items numbered from 1, the totals and the received or refund row. The
        // payment rows are added afterwards by printBillEnd.
        try {
            StringBuilder sbPrint = new StringBuilder();
            // A card number that is empty or the text "null" prints as nothing.
            String cardCode = (!TextUtils.isEmpty(saleCurrency.cardNo)
                    && !"null".equals(saleCurrency.cardNo)
                    && saleCurrency.cardNo != null ? saleCurrency.cardNo : "");
            String tab = (saleCurrency.isTakeAway ? "外卖" : "");
            sbPrint.append(tab);
            sbPrint.append(cardCode);
            printLine(sbPrint.toString());

            if (reprintFlag) {
                printLine(makeAlignCenter(context.getString(R.string.PrinterBaseBillAgainFlag)));
            }
            // 时间过长时去掉秒
            String billTime = saleCurrency.operDate.length() > 16
                    ? saleCurrency.operDate.substring(0, saleCurrency.operDate.lastIndexOf(":"))
                    : saleCurrency.operDate;
            //打印单号
            String strLable = context.getString(R.string.PrinterBaseNo);
            printLine(strLable + saleCurrency.billNo);
            //打印时间
            strLable = context.getString(R.string.PrinterBaseSale);
            // The operator code and the trimmed time share one row after the sale label.
            strLable = String.format("%s%s", strLable, saleCurrency.operatorCode) + " " + billTime;
            printLine(strLable);

            //打印会员信息
            if (!TextUtils.isEmpty(saleCurrency.memberInfo.memberCode)) {
                // Every character of the member code except the first and last is masked.
                String memberCode = maskMiddle(saleCurrency.memberInfo.memberCode);
                printLine(String.format("%s %s", context.getString(R.string.PrinterBasePrintMemberCode), memberCode));

                String score_cardinal = PosDatabase.getSysParm("ScoreCardinal", "0");
                // The printed balance is the member's balance minus each stored-value (SAV)
                // payment in this bill.
                double score = CommonUtils.parseDoubleSafe(saleCurrency.memberInfo.balance);
                String strRemain = context.getString(R.string.remainValue);

                //扣除本单储值支付的金额
                for (NotNetPayFlow flow : (ArrayList<NotNetPayFlow>) arrNotNetPayFlow) {
                    if (flow.paymentCode.equals("SAV")) {
                        score -= flow.payAmount;
                    }
                }

                printLine(String.format("%s %s", strRemain, CommonUtils.roundDecimal(score, 2)));

                //先获取付款区没有积分的，再获取支付积分的金额
                int score_pay = 0;
                // scoreAmount totals the payments that earn points: every non-SCO payment, plus
                // SCO payments when IsScorePayingNoScoring is N. score_pay is lowered by the
                // sequence value of every SCO flow either way.
                String is = PosDatabase.getSysParm("IsScorePayingNoScoring", "Y");
                double scoreAmount = 0;
                for (NotNetPayFlow flow : (ArrayList<NotNetPayFlow>) arrNotNetPayFlow) {
                    if (!flow.paymentCode.equals("SCO")) {
                        scoreAmount += flow.payAmount;
                    } else if (is.equals("N")) {
                        scoreAmount += flow.payAmount;
                        score_pay -= flow.sequence;
                    } else {
                        score_pay -= flow.sequence;
                    }
                }
                double score_change = (CommonUtils.parseDoubleSafe(score_cardinal));

                //现积分= 积分+获得的积分
                String strScore = context.getString(R.string.score);
                // 退货积分计算
                if (saleCurrency.saleWay == SaleWay.RETURN) {
                    // ScoreCardinal must be an integer string for Integer.parseInt here and below;
                    // otherwise the exception reaches the catch and this method returns false.
                    if (scoreAmount != 0 && (Integer.parseInt(score_cardinal) > 0)) {
                        // For a return with cardinal 10 and a refund of -95 with no SCO flows,
                        // score_pay becomes 9 - 0 = 9, so -9 prints as gained points and
                        // accountScore - 9 prints as the new total.
                        score_pay = Math.abs((int) (scoreAmount / score_change)) - Math.abs(score_pay);
                    }

                    printLine(String.format("%s %s", context.getString(R.string.getScore), Math.abs(score_pay) * (-1)));

                    printLine(String.format("%s %s", strScore, saleCurrency.memberInfo.accountScore - score_pay));
                } else {
                    //小票获得 = 付款金额(不包含积分支付的) / 积分倍率
                    int ScoreGet = (int) (scoreAmount / score_change);
                    if (saleCurrency.saleWay == SaleWay.RETURN) {
                        ScoreGet = -ScoreGet;
                    }
                    String strGetScore = context.getString(R.string.getScore);
                    if (Integer.parseInt(score_cardinal) > 0) {
                        printLine(String.format("%s %s", strGetScore, ScoreGet));
                        printLine(String.format("%s %s", strScore, ScoreGet + saleCurrency.memberInfo.accountScore + score_pay));
                    } else {
                        printLine(String.format("%s %s", strScore, score_pay + saleCurrency.memberInfo.accountScore));
                    }
                }
            }

            printLine(makeDividerLine());

            strLable = context.getString(R.string.PrinterBaseBillColumnItem);
            String strPrice = context.getString(R.string.PrinterBaseBillColumnPrice);
            String strQty = context.getString(R.string.PrinterBaseBillColumnQnty);
            String strCount = context.getString(R.string.PrinterBaseBillColumnSub);

            sbPrint = new StringBuilder(makeListHead(strLable, strPrice, strQty, strCount));
            printLine(sbPrint.toString());

            printLine(makeDividerLine());

            double total = 0;
            String strCurName, strQnty, strPrcShow;
            double dbDiscount = 0;
            String strPromotionTips = "";
            int goodsCount = 0;
            boolean isPrintShortName = PosDatabase.getSysParm("IsPrintItemShortName", "N").equalsIgnoreCase("Y");

            for (Object aSaleItems : saleItems) {
                SaleFlow saleFlow = (SaleFlow) aSaleItems;
                goodsCount += 1;
                // total sums the quantities for the total row, and goodsCount supplies each item's
                // running number.
                total += saleFlow.qty; // 累计数量
                if (saleFlow.originalPrice > 0) {
                    dbDiscount += ((saleFlow.qty * saleFlow.originalPrice) - saleFlow.amount); // 统计总折扣额
                }
                if ((saleFlow.originalPrice > saleFlow.price) && (saleCurrency.saleWay == SaleWay.SALE)) {
                    strPromotionTips = "(打折)";
                } else {
                    strPromotionTips = "";
                }
                //如果是混合品，且有子项，子项有可能打折
                if (saleFlow.type == 1) {
                    dbDiscount += CartManager.sumSelected(saleFlow.flavorList) - (-saleFlow.flavorAddAmount);
                } else if (saleFlow.type == 2
                        && saleFlow.packageDetails != null) {
                    for (SaleFlow prodFlowItem : saleFlow.packageDetails) {
                        dbDiscount += (CartManager.sumSelected(prodFlowItem.flavorList) - (-prodFlowItem.flavorAddAmount));
                    }
                }
                strQnty = formatAmount(saleFlow.qty, true);
                strPrcShow = formatAmount(saleFlow.price + ((saleFlow.flavorAddAmount) / Math.abs(saleFlow.qty)), false); // 打折后的折扣price

                if (isPrintShortName) // 打印短名称
                {
                    strCurName = PosDatabase.queryItemShortName(saleFlow.itemId);
                } else {
                    strCurName = saleFlow.itemName;
                }
                if (strCurName.isEmpty()) {
                    strCurName = saleFlow.itemName;
                }
                String strSpecNotes = saleFlow.itemSpecName;
                if (strCurName.isEmpty()) {
                    strCurName = saleFlow.itemName;
                }
                if (showSeqNumber) {
                    strCurName = saleFlow.itemCode + " " + strCurName;
                    if (itemColumnWidth >= strCurName.getBytes(charsetName).length) {
                        // The running number is added only when code and name fit the item column;
                        // the overflow path prints the name without it.
                        strCurName = goodsCount + ". " + strCurName;
                        strPrice = makeListItem(strCurName, strPrcShow, strQnty, formatAmount((saleFlow.amount + saleFlow.flavorAddAmount), false));
                        printLine(strPrice);
                    } else {
                        strCurName = truncateToWidth(strCurName, lineWidth);
                        printLine(strCurName);
                        strPrice = makeListItem("", strPrcShow, strQnty, formatAmount((saleFlow.amount + saleFlow.flavorAddAmount), false));
                        printLine(strPrice);
                    }
                } else {
                    strCurName = goodsCount + ". " + strCurName;
                    strPrice = makeListItem(strCurName, strPrcShow, strQnty, formatAmount((saleFlow.amount + saleFlow.flavorAddAmount), false));
                    printLine(strPrice);
                }
                if (!TextUtils.isEmpty(strPromotionTips)) {
                    printLine(strPromotionTips);
                }
                //打印混合品子项
                if (saleFlow.packageDetails != null && saleFlow.packageDetails.size() > 0) {
                    Math.abs(saleFlow.qty);
                    printItemDetails(saleFlow.packageDetails, saleItems);
                }
                //打印口味加料做法信息
                if ((!TextUtils.isEmpty(saleFlow.flavorsIds) && !"null".equalsIgnoreCase(saleFlow.flavorsIds))
                        || (!TextUtils.isEmpty(strSpecNotes) && !"null".equalsIgnoreCase(strSpecNotes))) {
                    strCurName = CartManager.describeItems(saleFlow.flavorsIds, saleFlow.qty, saleFlow, saleItems, 0);
                    int describeLenght = strCurName.length();
                    int linePage = lineWidth - 12;
                    // Wraps like printBillContent, with chunks of lineWidth - 12 characters, but
                    // indents each chunk by two spaces.
                    if ((strCurName.length() + 3) > lineWidth) {
                        String printStr,
                                printStr1,
                                printStr2;
                        if ((linePage + 3) * 2 >= strCurName.length()) {
                            printStr1 = "  " + strCurName.substring(0, linePage);
                            printStr2 = "  " + strCurName.substring(linePage, describeLenght);
                            printLine(printStr1);
                            printLine(printStr2);
                            if (!TextUtils.isEmpty(strSpecNotes)
                                    && !"null".equals(strSpecNotes)) {
                                strSpecNotes = "(" + strSpecNotes + ")";
                                printLine(strSpecNotes);
                            }
                        } else {
                            printStr = "  " + strCurName.substring(0, linePage);
                            printStr1 = "  " + strCurName.substring(linePage, linePage * 2);
                            printStr2 = "  " + strCurName.substring(linePage * 2, describeLenght);
                            printLine(printStr);
                            printLine(printStr1);
                            printLine(printStr2);
                            if (!TextUtils.isEmpty(strSpecNotes)
                                    && !"null".equals(strSpecNotes)) {
                                strSpecNotes = "(" + strSpecNotes + ")";
                                printLine(strSpecNotes);
                            }
                        }
                    } else {

                        if (!TextUtils.isEmpty(strSpecNotes)
                                && !"null".equals(strSpecNotes)) {
                            strSpecNotes = "(" + strSpecNotes + ")";
                            printLine(strCurName + strSpecNotes);
                        } else {
                            printLine(strCurName);
                        }
                    }
                }
                //打印原价信息
                if (showOrgPrice && saleFlow.price != saleFlow.originalPrice && saleFlow.originalPrice > 0) {
                    String orgPrice = String.format("%s%.2f", context.getString(R.string.PrinterBaseBillOrgPrice), saleFlow.originalPrice);
                    printLine(makeAlignRight(orgPrice));
                }
            }
            printLine(makeDividerLine());

            // Takes the amount of the first flow whose payment code matches SmallChange, ignoring
            // case, and stops searching there.
            double saleSmallChange = 0;
            for (NotNetPayFlow flow : (ArrayList<NotNetPayFlow>) arrNotNetPayFlow) {
                if (!flow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    continue;
                } else {
                    saleSmallChange = flow.payAmount;
                    break;
                }
            }

            strQnty = context.getString(R.string.PrinterBaseBillAmount);
            if (printSumDiscount && dbDiscount > 0) {
                strCurName = context.getString(R.string.PrinterBaseBillDiscount);
                strPrcShow = formatAmount(dbDiscount, false);
                sbPrint = new StringBuilder(makeAlignSideLeft(strCurName, strPrcShow));
                printLine(sbPrint.toString());
            }
            strCurName = formatAmount(total, true); // 销售数量（需要三位有效位）

            // The total and received rows show payAmount, not a sum of the items, with a leading
            // "-" for returns.
            strLable = formatAmount(payAmount, false);
            //退货增加负号显示
            if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                strLable = "-" + strLable;
            }
            double orderPay = saleCurrency.saleMoney;
            if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                // 退货单此处不做额外处理
            }

            String strClientName = context.getString(R.string.PrinterBaseBillTotal);
            // The total row puts the label in the item column, leaves the price column blank, and
            // trims the quantity sum: 3.0 prints "3" and 2.5 prints "2.5".
            printLine(makeListItem(strClientName, "", formatAmount(total, true), strLable));
            printLine(makeDividerLine());

            //第二行
            strClientName = context.getString(R.string.PrinterBaseSaleGet);
            /* 动态标签*/
            if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                strClientName = context.getString(R.string.PrinterBaseBillAmount);
            }
            // Uses makeFooter with an empty middle text, so the amount lands right-aligned in the
            // pay column; returns use the amount label instead of the received label.
            sbPrint = new StringBuilder(makeFooter(strClientName, "", strLable));
            printLine(sbPrint.toString());

        } catch (Exception e) {
            Log.v("PrintConten失败！", String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * Turns a comma-separated list of decimal codes into a string with one character per code; a
     * non-numeric part makes Integer.parseInt throw.
     */
    private static String commandText(String command) {
        StringBuilder sb = new StringBuilder();
        for (String code : command.split(",")) {
            sb.append((char) Integer.parseInt(code.trim()));
        }
        return sb.toString();
    }

    private String makeDoubleWidthCenter(String strContentTitle) {
        StringBuilder sbLine = new StringBuilder(strContentTitle);
        // Treats the title as double width, so only half the row is available and each character
        // counts as two. With lineWidth 40 and a 5-character title, (20 - 10) / 2 = 5 leading
        // spaces.
        int spaceNum = lineWidth / 2 - strContentTitle.length() * 2;
        spaceNum = spaceNum / 2;
        LogUtil.info("---spaceNum=" + spaceNum + "---str.length()=" + strContentTitle.length());
        while (spaceNum > 0) {
            sbLine.insert(0, " ");
            spaceNum--;
        }
        return sbLine.toString();
    }

    /**
     * Reads every layout setting from PosDatabase system parameters. Every print entry point calls
     * it first, so changed parameters take effect on the next job.
     */
    private void loadSettings() {
        // 读设置
        if (PosDatabase.getSysParm("UsePrinter", "3").equals("1")) {
            printCommand = "29,33,1,d,29,33,0";
        } else {
            if (PosDatabase.getSysParm("UsePrinterForJieBao", "N").equals("Y")) {
                printCommand = "27,33,48,d,27,33,0";
            } else {
                printCommand = "10,27,33,48,d,10,27,33,0";
            }
        }
        lineWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prt_len", "40"));
        String strColumnPrtOp = PosDatabase.getSysParm("xp_prt_op", "1101111000");
        // Only a 10-character option string is read; with any other length the widths and flags
        // keep their earlier values. Zero-based positions 1 to 8 switch quantity, price, subtotal,
        // info, tender and pay columns, sequence numbers and original prices when the character is
        // "1". The item width is always read. The default enables quantity, subtotal, info, tender
        // and pay, so an item row uses 18 + 6 + 8 = 32 of 40 bytes.
        if (strColumnPrtOp.length() == 10) // 每一位表示对应项是否打印
        {
            itemColumnWidth = CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_item_len", "18")); // 商品项占位宽度默认18
            qtyColumnWidth = strColumnPrtOp.substring(1, 2).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_qty_len", "6"))
                    : 0; // 数量项占位宽度默认6

            priceColumnWidth = strColumnPrtOp.substring(2, 3).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_prc_len", "8"))
                    : 0;
            countColumnWidth = strColumnPrtOp.substring(3, 4).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_cnt_len", "8")) : 0;
            infoColumnWidth = strColumnPrtOp.substring(4, 5).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_info_len", "10"))
                    : 0;
            payWayColumnWidth = strColumnPrtOp.substring(5, 6).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_payway_len", "20"))
                    : 0;
            payColumnWidth = strColumnPrtOp.substring(6, 7).equalsIgnoreCase("1")
                    ? CommonUtils.parseIntSafe(PosDatabase.getSysParm("xp_pay_len", "10"))
                    : 0;

            if (strColumnPrtOp.substring(7, 8).equalsIgnoreCase("1")) {
                showSeqNumber = true;
            }
            if (strColumnPrtOp.substring(8, 9).equalsIgnoreCase("1")) {
                showOrgPrice = true;
            }
        }
        printDelayMs = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintDelay", "1"));
        headDoubleWidth = PosDatabase.getSysParm("PrintHeadDblWidth", "N").equalsIgnoreCase("Y");
        doubleWidthEnabled = headDoubleWidth;
        headLineCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintHeadLine", "0"));
        footLineCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintFootLine", "1"));
        headerText = PosDatabase.getSysParm("CustomHeaderText", "");
        headerText1 = PosDatabase.getSysParm("CustomHeaderText1", "");
        footerText = PosDatabase.getSysParm("CustomFooterText", "");
        footerText1 = PosDatabase.getSysParm("CustomFooterText1", "");
        Log.d("", String.format("PrintFootLine:%d", footLineCount));

        // Reset on every call because the print loops count it down to zero; preview always prints
        // one copy.
        copyCount = 1;
        if (!previewMode) {
            copyCount = CommonUtils.parseIntSafe(PosDatabase.getSysParm("PrintNoteCount", "1"));
        }
        printSmallChange = PosDatabase.getSysParm("IsPrintSmallChange", "N").equalsIgnoreCase("Y");

        printSumDiscount = PosDatabase.getSysParm("IsPrintSumDiscount", "N").equalsIgnoreCase("Y");
    }

    /**
     * 打印小票结尾
     */
    private boolean printBillEnd(BillInfo saleCurrency, ArrayList arrNotNetPayFlow) {
        // Lays out the payment rows, the change row, the footer texts and the trailing feed, then
        // starts printing with flushToPrinter. It has to run after the header and content of the
        // same copy.
        try {
            StringBuilder sbLine;
            NotNetPayFlow changeFlow = null;
            boolean titleShown = false;
            for (int i = 0; i < arrNotNetPayFlow.size(); i++) {
                NotNetPayFlow flow = (NotNetPayFlow) arrNotNetPayFlow.get(i);
                // Flows with the SmallChange payment code are skipped completely.
                if (flow.paymentCode.equalsIgnoreCase(PaymentType.SmallChange.getCode())) {
                    continue;
                }
                String strPay = context.getString(R.string.PrinterBaseSaleRGet);
                if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                    strPay = context.getString(R.string.PrinterBaseBillRAmount);
                }

                // A flow whose type is the SmallChange change type prints as the change-return
                // row. This sets changePrinted, so the cash change row below is not printed
                // again.
                if (flow.payFlag == ChangeType.SmallChange.ordinal()) {
                    strPay = context.getString(R.string.PrinterBaseBillChangeReturn);
                    // A change-return flow with a zero amount prints nothing.
                    if (Math.abs(flow.payAmount) > 0) {
                        sbLine = new StringBuilder(makeFooter(strPay, flow.paymentName, formatAmount(Math.abs(flow.payAmount), false)));
                        printLine(sbLine.toString());
                        changePrinted = true; // 已打印找零到第一支付上
                    }
                } else {
                    // The tender row shows the amount handed over, payAmount plus changeAmount: 80
                    // paid with 20 change prints "100.00".
                    double orderPay = flow.payAmount + flow.changeAmount;
                    String strPrcShow = formatAmount(orderPay, false);

                    if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                        // 退货单此处不做额外处理
                    }
                    // Only the first tender row carries the label.
                    if (!titleShown) { // 第一项
                        sbLine = new StringBuilder(makeFooter(strPay, flow.paymentName, strPrcShow));
                        titleShown = true;
                    } else {
                        sbLine = new StringBuilder(makeFooter("", flow.paymentName, strPrcShow));
                    }
                    printLine(sbLine.toString());
                    // When several tenders carry change, the last one seen is the one printed
                    // below.
                    if (!changePrinted && flow.changeAmount > 0) {
                        changeFlow = flow;
                    }
                }
            }
            if (!changePrinted && changeFlow != null && changeFlow.changeAmount > 0) {
                String strClientName = context.getString(R.string.PrinterBaseBillChangeReturn);
                // The change row shows the cash payment's currency name, or nothing if no cash
                // payment record is found.
                CurrencyInfo localCurrency = PosDatabase.queryPaymentByCode(PaymentType.Cash.getCode());
                String strLable = localCurrency == null ? "" : localCurrency.currencyName;
                sbLine = new StringBuilder(makeFooter(strClientName, strLable, formatAmount(changeFlow.changeAmount, false)));
                printLine(sbLine.toString());
            }
            if (!footerText.equals("")) {
                printLine(makeAlignCenter(footerText));
            }


            if (!footerText1.equals("")) {
                printLine(makeAlignCenter(footerText1));
            }

            LogUtil.info("footLine=" + footLineCount + ",isPreview=" + previewMode);
            if (!previewMode) {
                String strPicPath = PosDatabase.getSysParm("footerPicturePath", "");
                // The trailing feed is paper-only: footLineCount newlines plus printLine's own.
                printLine(repeatString("\n", footLineCount));
            }
            // Flushes once per copy, so printBillFull starts one print thread for each copy.
            flushToPrinter();
        } catch (Exception e) {
            Log.v("PrintEnd失败！", String.valueOf(e.getMessage()));
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 屏蔽字符串中间部分字符，形如：1*****4，用于会员卡号
     */
    private static String maskMiddle(String str) {
        StringBuilder res = new StringBuilder(str);

        // Keeps the first and last characters, so "12345678" becomes "1******8"; strings of two
        // characters or fewer come back unchanged.
        for (int i = 1; i < str.length() - 1; i++) {
            res.setCharAt(i, '*');
        }
        return res.toString();
    }

    /**
     * 打印小票头
     */
    private boolean printHeader() {
        // Prints the leading feed, up to two centred custom header rows, then the title. It
        // depends on loadSettings having set printCommand and the widths.
        try {
            if (!previewMode) {
                printLine(repeatString("\n", headLineCount));
                String strPicPath = PosDatabase.getSysParm("headerPicturePath", "");
            }

            if (!headerText.equals("")) {
                String strText = makeAlignCenter(headerText);
                printLine(strText);
            }

            if (!headerText1.equals("")) {
                String strText = makeAlignCenter(headerText1);
                printLine(strText);
            }

            // An empty PrintHeadTitle falls back to BranchName, and when both are empty no title
            // row is printed.
            String title = PosDatabase.getSysParm("PrintHeadTitle", "");
            if (TextUtils.isEmpty(title)) {
                //如果小票标题为空则显示门店名称
                title = PosDatabase.getSysParm("BranchName", "");
            }
            if (!(title.length() == 0)) {
                String bigFontCom = printCommand;
                // Splits printCommand at ",d," into the commands sent before and after the title;
                // loadSettings always includes that separator, so both parts exist.
                String[] splitStrings = CommonUtils.splitString(bigFontCom, ",d,");
                for (int i = 0; i < splitStrings.length; i++) {
                    LogUtil.info("bigFontCom-->" + splitStrings[i]);
                }
                if (doubleWidthEnabled) {
                    LogUtil.info("有倍宽指令----");


                    // Preview shows only the padded title, while paper output wraps it in the two
                    // command strings.
                    printLine(previewMode ? makeDoubleWidthCenter(title)
                            : commandText(splitStrings[0]) + makeDoubleWidthCenter(title) + commandText(splitStrings[1]));
                } else {
                    printLine(makeAlignCenter(title));
                }
            }

        } catch (Exception e) {
            Log.v("PrintHead失败！原因：", String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    /**
     * 制造定长的居右字符串，不足长度补空格
     */
    private String makeAlignRight(String str) {
        StringBuilder res = new StringBuilder(str);
        try {
            // Pads on the left with all unused bytes; text wider than the row gets no padding.
            int spaceNum = lineWidth - str.getBytes(charsetName).length;
            while (spaceNum > 0) {
                res.insert(0, " ");
                spaceNum--;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * 在后台线程中启动打印任务
     */
    private synchronized void flushToPrinter() {
        // Synchronised only while the thread is started; the method returns without waiting for
        // PrintTask.
        new Thread(new PrintTask(this))
                .start();
    }

    /**
     * Builds exactly lineWidth dashes, so lineWidth 0 gives an empty row.
     */
    private String makeDividerLine() {
        StringBuilder res = new StringBuilder();
        int len = lineWidth;
        while (len > 0) {
            res.insert(0, "-");
            len--;
        }
        return res.toString();
    }

    /**
     * 标记为已打印
     */
    public final void markAsPrinted() {
        // Once set, printBillFull and printMemberRecharge skip the power pulse.
        printedFlag = true;
    }

    /**
     * 打印总单（小票总单/小票退菜总单）
     *
     * @param saleCurrency 单据主对象
     * @param saleItems    单据明细列表
     */
    protected final void printBill(BillInfo saleCurrency, ArrayList saleItems) {
        // Prints a summary bill with no header or footer: a centred title chosen by sale way, the
        // summary body, and one flush per copy.
        try {
            // An empty item list fails here, before any settings are read.
            if (saleItems.size() == 0) {
                throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed5));
            }
            loadSettings();

            while (copyCount-- > 0) {
                if (saleCurrency.saleWay.getCode() == SaleWay.RETURN.getCode()) {
                    printLine(makeAlignCenter("小票退菜总单"));
                } else {
                    printLine(makeAlignCenter("小票总单"));
                }

                if (!printBillContent(saleCurrency, saleItems)) {
                    throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed3));
                }
                flushToPrinter();
            }
        } catch (Exception ex) {
            // Failures, including the messages thrown above, reach the caller unchecked through
            // sneakyThrow.
            throw sneakyThrow(ex);
        }
    }

    /**
     * 打印销售小票
     */
    public final void printBillFull(BillInfo saleCurrency, ArrayList saleItems, ArrayList arrNotNetPayFlow) {
        try {
            // Both the item list and the payment list must be non-empty.
            if (saleItems.size() == 0 || arrNotNetPayFlow.size() == 0) {
                throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed5));
            }
            loadSettings();

            //非预览、未标记已打印且非补打印时触发
            if (!previewMode && !printedFlag && !reprintFlag) {
                // The pulse runs before the copy loop, so all copies share one pulse.
                pulsePrinterPower();
            }
            // Each copy repeats the header, the content and the end, and printBillEnd flushes each
            // one.
            while (copyCount-- > 0) {
                if (!printHeader()) {
                    throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed2));
                }
                //以下是打印单据的内容
                if (!printMemberBillContent(saleCurrency, saleItems, arrNotNetPayFlow)) {
                    throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed3));
                }
                if (!printBillEnd(saleCurrency, arrNotNetPayFlow)) {
                    throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed4));
                }
            }
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * 打印会员充值单
     */
    public final void printMemberRecharge(CurrencyInfo curPosRunner, OrderItem memberInfo, String rechargeMoney, String payMoney) {
        // Prints the recharge slip once whatever the copy count, with its rows in a fixed order,
        // then the foot feed, even in preview, and a flush.
        String strCurName, strPrice;
        try {
            loadSettings();
            if (!previewMode && !printedFlag && !reprintFlag) {
                pulsePrinterPower();
            }
            if (!printHeader()) {
                throw new Exception(context.getString(R.string.PrinterBasePrintBillFailed2));
            }
            // Needed for the operator user name on the rechargeS row.
            appContext = (ApplicationExt) context.getApplicationContext();
            String payTypeName = curPosRunner.currencyName;

            //会员编码
            strCurName = context.getString(R.string.membercode);
            strCurName = String.format("%s%s", strCurName, memberInfo.itemCode);
            printLine(strCurName);

            //充值明细
            strCurName = context.getString(R.string.paytype);
            strCurName = String.format("%s%s", strCurName, payTypeName);
            printLine(strCurName);

            strCurName = context.getString(R.string.rechargeM);
            strCurName = String.format("%s%s", strCurName, rechargeMoney);
            printLine(strCurName);

            strCurName = context.getString(R.string.payM);
            strCurName = String.format("%s%s", strCurName, payMoney);
            printLine(strCurName);

            // The stored value comes from the member's extraText, parsed and rounded to two
            // decimals.
            double svMoney = CommonUtils.roundDecimal(CommonUtils.parseDoubleSafe(memberInfo.extraText), 2);
            strCurName = context.getString(R.string.valueM);
            strCurName = String.format("%s%s", strCurName, svMoney);
            printLine(strCurName);

            strPrice = context.getString(R.string.rechargeS);
            strCurName = String.format("%s%s", strPrice, appContext.username);
            printLine(strCurName);

            //分店名称
            String branchName = PosDatabase.getSysParm("BranchName", "");
            String strLable = context.getString(R.string.branch);
            strLable = String.format("%s%s", strLable, branchName);
            printLine(strLable);

            //门店编码
            String strBranchName = PosDatabase.getSysParm("ClientCode", "");
            strLable = context.getString(R.string.mnum);
            strLable = String.format("%s%s", strLable, strBranchName);
            printLine(strLable);

            //打印时间
            SimpleDateFormat iSDf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String printTime = DateUtil.formatNow(iSDf);
            strLable = context.getString(R.string.ptime);
            strLable = String.format("%s%s", strLable, printTime);
            printLine(strLable);

            printLine(repeatString("\n", footLineCount));
            flushToPrinter();
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * 打印报表，逐行输出已格式化好的报表内容
     *
     * @param reportData 报表数据分行集合
     * @return 打印成功标识
     */
    public final boolean printReport(ArrayList reportData) {
        // Prints each report string as one row; printLine adds a newline, so a string that already
        // ends with "\n" leaves a blank row after it.
        boolean success = true;

        // Runs outside the try block, so an exception from it propagates instead of producing
        // false.
        loadSettings(); // 读参数
        try {
            for (Object aReportLine : reportData) {
                String str = (String) aReportLine;
                if (str.endsWith("\n")) //打印 ---换行
                {
                    printLine(str);
                } else {
                    printLine(str);
                }
            }
            flushToPrinter();
        } catch (Exception ex) {
            // Any failure in the loop, such as a non-String entry, returns false, and nothing is
            // flushed.
            success = false;
            Log.v("printreport error", String.valueOf(ex.getMessage()));
        }
        return success;
    }

    /**
     * 不声明受检异常而将其原样抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original exception is thrown as it is. The declared
        // RuntimeException return value only lets callers write "throw sneakyThrow(ex)".
        throw (T) thrown;
    }
}
