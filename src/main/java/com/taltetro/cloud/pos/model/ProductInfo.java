/*
 * Plain data holder for a product, with public fields and no methods. The first group describes an
 * item as it is sold or labelled: code, price, pricing mode (M by amount or G by weight),
 * discount, quantity, raw weight, and the pad, separator and NUL terminator strings. The second
 * group, from id on, holds the default values for a new item record.
 */
package com.taltetro.cloud.pos.model;

/** 商品信息
 */
public final class ProductInfo {
	/** 商品编码  */
	public String code;
	/** 商品名称  */
	public String specName = "\u672a\u6307\u5b9a";
	/** 是否称重商品  */
	public boolean isScaled = false;
	/** pad  */
	public String pad = " ";
	/** 信息分隔符 */
	public String separator = " ";
	/** 商品单价 */
	public double price = 0;
	/** 重量精度  */
	public double rate = 1;
	/** M-按金额, G-按重量  */
	public String pricingMode = "G";
	/** 计量单位 */
	public String unitName;
	/** N-无促销； Y-有促销  */
	public String saleFlag = "Y";
	/** 条码号 */
	public String barcode = null;
	/** 图片名 */
	public String pic = null;
	/** 是否折扣  */
	public String isDiscounted = "N";
	/** 打印单号  */
	public String printNo = null;
	/** 是否允许打印标签  */
	public String isPrint = "Y";
	/** 排序号  */
	public long sortNo = 0;
	/** 终结符 */
	public String terminator = "\0";
	/** 折扣 */
	public double discount = 0.0;
	/** 商品数量 */
	public double quantity;
	/** 套餐方案项ID */
	public long packageItemId = 0;
	/**
	 * Both timestamps start at 0, and nothing in this class sets or reads them.
	 */
	public long createTime = 0;
	public long updateTime = 0;
	/** 商品规格类型 */
	public int sizeKind = 0;
	/** 原始称重重量 */
	public double rawWeight = 0.0;

	/**
	 * 新建商品资料（AddSaleDialog 上传 ItemCreate 的 Item）：编码、名称、售价由界面输入，
	 * 其余照这里的值上传。hasItemName 时光标先到售价。
	 */
	public long id = 0;
	public String itemCode = "";
	public String itemName = "";
	public boolean hasItemName = false;
	public String shortName = "";
	public long unitId = 0;
	public long categoryId = 0;
	public long brandId = 0;
	public String specification = "";
	public String mnemonic = "";
	public double salePrice = 0;
	public double vipPrice = 0;
	public double minPrice = 0;
	public String isDiscount = "Y";
	public String itemType = "0";
	public String measureFlag = "N";
	/**
	 * packFactor starts at 1 rather than 0, as rate does above.
	 */
	public double packFactor = 1;
	public int validityDays = 0;
	public String deductType = "N";
	public double deductValue = 0;
	public String isStock = "Y";
	public String status = "1";
	public String description = "";
}
