/*
 * Holds one sale line as public mutable fields covering item, prices, quantity, discounts,
 * salesperson, return quantities and print flags. For package items it also holds a nested list of
 * lines of the same type, plus a flavor list. Fields with initializers start at values such as 0,
 * "", "N" or DiscountType.None; the others start as null or zero. copy() and clone() return the
 * same shallow duplicate through Object.clone, and toString() renders most fields as one bracketed
 * string.
 */
package com.taltetro.cloud.pos.model;

import com.taltetro.cloud.pos.posmain.DiscountType;

import java.util.List;

/**
 * 商品销售流水帐
 */
public final class  SaleFlow implements Cloneable {
    /** 流水Id **/
    public long id = 0;
    /** 数据标志 **/
    public int dataFlag = 0;
    /** 交易流水号 **/
    public String billNo = "";
    /** 流水帐行号 **/
    public int rowNo = 0;
    /** 商品Id **/
    public long itemId = 0;
    /** 商品代码 **/
    public String itemCode = null;
    /** 原价 **/
    public double originalPrice = 0;
    /** 售价 **/
    public double price = 0;
    /** 销售数量 **/
    public double qty = 0;
    /** 口味加价 **/
    public double flavorAddAmount = 0;
    /** 销售金额 **/
    public double amount = 0;
    /** 商品折扣类型 **/
    public DiscountType discountType = DiscountType.None;
    /** 手动折扣类型 **/
    public String deductType = "N";
    /** 折扣值 **/
    public double deductValue = 0;
    /** 营业员Id **/
    public long salesmanId = 0;
    /** 营业员代码 **/
    public String salesmanCode = "";
    /** 营业员提成 **/
    public double salesmanAmt = 0;
    /** 商品名称 **/
    public String itemName = null;
    /** 是否促销 **/
    public String isDiscount = null;
    /** 商品分类ID **/
    public long categoryId = 0;
    /** 备份的折扣类型 **/
    public DiscountType bakDiscountType = DiscountType.None;
    /** 备份的售价 **/
    public double bakSalePrice = 0;
    /** 备份的销售金额 **/
    public double bakSaleMoney = 0;
    /** 备份的手动折扣类型 **/
    public DiscountType bakDiscountType2 = DiscountType.None;
    /** 备份的手动折扣售价 **/
    public double bakSalePrice2 = 0;
    /** 备份的手动折扣金额 **/
    public double bakSaleMoney2 = 0;
    /** 备份的口味加价 **/
    public double bakFlavorAddAmount2 = 0;
    /** 当前退货数量 **/
    public double currentReturnQty = 0;
    /** 已退货的数量 **/
    public double returnQty = 0;
    /** 口味ID字符串 **/
    public String flavorsIds = "";
    /** 图片 **/
    public String pic;
    /** 套餐明细 **/
    public List<SaleFlow> packageDetails ;
    /** 套餐种类 **/
    public String packageType;
    /** 口味列表 **/
    public List<CartItem> flavorList;
    /** 套餐明细总价 **/
    public double packageDetailsTotalPrice;
    /** 数据类型 **/
    public int type;
    /** 位置 **/
    public int position;
    /** 标志 **/
    public long flag;
    /** 是否获取 **/
    public Boolean isFetch = false;
    /** 修改价格标志 **/
    public Boolean isChangePrice = false;
    /** 打印小票编号 **/
    public String printNo;
    /** 数量 **/
    public String num = "";
    /** 是否已打印 **/
    public String isPrint = "0";
    /** 16进制流水帐ID **/
    public String hexId;
    /** 16进制商品ID **/
    public String hexItemId;
    /** 套餐商品ID **/
    public long packageItemId = 0;
    /** 是否有打折 **/
    public String isDiscounted;
    /** 是否估清 **/
    public String isEstimateCleared = "N";
    /** 是否已打印标签 */
    public String isLabelPrint = "N";
    /** 是否已打印厨房单 **/
    public String isPrintKitBill;
    /** 桌台号 */
    public String tableNum;
    /** 时间 */
    public String time;
    /** 套餐流水ID */
    public long packageSaleFlowId ;
    /** 规格名称 **/
    public String itemSpecName;
    /** 单位 **/
    public String unitName;
    /** 备注 **/
    public String memo;

    public final SaleFlow copy() {
        try {
            // Object.clone copies each field as is. The duplicate therefore shares the
            // packageDetails and flavorList lists, and the objects in them, with the original.
            // Changing a nested line or a list's contents shows in both, while reassigning a field
            // on one copy leaves the other alone.
            return (SaleFlow) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here and the null
            // return is not reached; callers still get a SaleFlow without a cast.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object clone() {
        // Widens clone to public and delegates to copy, so both give the same shallow duplicate;
        // only the declared return type differs.
        return copy();
    }

    @Override
    public String toString() {
        // packageDetails and flavorList print through their lists' toString, so each nested
        // SaleFlow writes its own full string inside this one. unitName and memo are not included,
        // and null fields print as "null".
        return "SaleFlow [Id=" + id + ", DataFlag=" + dataFlag + ", BillNo=" + billNo + ", RowNo=" + rowNo + ", ItemId="
                + itemId + ", ItemCode=" + itemCode + ", OriginalPrice=" + originalPrice + ", Price=" + price + ", Qty=" + qty
                + ", FlavorAddAmount=" + flavorAddAmount + ", Amount=" + amount + ", DiscountType=" + discountType + ", DeductType="
                + deductType + ", DeductValue=" + deductValue + ", SalesmanId=" + salesmanId + ", SalesmanCode=" + salesmanCode + ", SalesmanAmt="
                + salesmanAmt + ", ItemName=" + itemName + ", IsDiscount=" + isDiscount + ", CategoryId=" + categoryId + ", BakDiscountType="
                + bakDiscountType + ", BakSalePrice=" + bakSalePrice + ", BakSaleMoney=" + bakSaleMoney + ", BakDiscountType2=" + bakDiscountType2
                + ", BakSalePrice2=" + bakSalePrice2 + ", BakSaleMoney2=" + bakSaleMoney2 + ", BakFlavorAddAmount2=" + bakFlavorAddAmount2
                + ", CurrentReturnQty=" + currentReturnQty + ", ReturnQty=" + returnQty + ", FlavorsIds=" + flavorsIds + ", Pic=" + pic
                + ", PackageDetails=" + packageDetails + ", packageType=" + packageType + ", FlavorList=" + flavorList
                + ", PackageDetailsTotalPrice=" + packageDetailsTotalPrice + ", type=" + type + ", position=" + position + ", flag=" + flag + ", isFetch=" + isFetch+ ", ischangePrice=" + isChangePrice
                + ", printNo=" + printNo+ ", num=" + num +", isPrint="+isPrint+", hexId="+hexId+", hexItemId="+hexItemId+", packageItemId="+packageItemId+", isDiscounted="+isDiscounted+", isEstimateCleared="+isEstimateCleared+", isLabelPrint="+isLabelPrint
                +", isPrintKitBill="+isPrintKitBill+", tableNum="+tableNum +", time="+time +", PackageSaleFlowId="+packageSaleFlowId
                + ", itemSpecName=" + itemSpecName + "]";
    }


}
