/*
 * Creates and upgrades the app's local SQLite database of sale, catalogue, operator and device
 * tables. SQLiteOpenHelper opens the file and calls onCreate on a fresh database, or onUpgrade
 * when the stored version is below the one passed to the constructor; both end in createTables.
 * createTables asks tableExists about each table in turn and issues CREATE TABLE, plus any
 * indexes, only for the tables that are missing, so it can run again over a partly built database.
 * onUpgrade first drops most tables, so their rows are lost and the tables are rebuilt from the
 * current definitions.
 */
package com.taltetro.cloud.pos.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltetro.cloud.pos.util.LogUtil;

/**
 * Package-private, so only classes in this package can open the database through it.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

	DatabaseHelper(Context context){
		// The null factory selects the default cursor factory. Version 29 is compared with the
		// version stored in the file: a lower stored number runs onUpgrade and a new database runs
		// onCreate, so a schema change here reaches existing installs only if this number is
		// raised.
		super(context, "cloudRpos.db", null, 29);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// On a new database no table exists yet, so every guarded block in createTables runs.
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All 17 drops run before createTables, and SQLite removes a table's indexes along with
		// the table, so the index statements in createTables do not meet existing names.
		// ElectronicScale and SysParms are not in this list, so they keep their rows and their old
		// columns across an upgrade, because createTables skips tables that exist. oldVersion and
		// newVersion are not read, so every version step does the same full rebuild and discards
		// stored bills, sale flows and pay flows.
		db.execSQL("DROP TABLE IF EXISTS BillInfo");
		db.execSQL("DROP TABLE IF EXISTS Categories");
		db.execSQL("DROP TABLE IF EXISTS Items");
		db.execSQL("DROP TABLE IF EXISTS ItemMultcodes");
		db.execSQL("DROP TABLE IF EXISTS Payments");
		db.execSQL("DROP TABLE IF EXISTS MemberCategories");
		db.execSQL("DROP TABLE IF EXISTS SaleFlows");
		db.execSQL("DROP TABLE IF EXISTS PayFlows");
		db.execSQL("DROP TABLE IF EXISTS Flavors");
		db.execSQL("DROP TABLE IF EXISTS Operators");
		db.execSQL("DROP TABLE IF EXISTS PosDisplaies");
		db.execSQL("DROP TABLE IF EXISTS ItemDetail");
		db.execSQL("DROP TABLE IF EXISTS OperatorLog");
		db.execSQL("DROP TABLE IF EXISTS ItemSpec");
		db.execSQL("DROP TABLE IF EXISTS PromotionItems");
		db.execSQL("DROP TABLE IF EXISTS Tables");
		db.execSQL("DROP TABLE IF EXISTS TableAreas");
		// SQLiteOpenHelper runs this callback inside a transaction, so if any CREATE statement
		// throws, the drops above roll back too and the stored version stays unchanged.
		createTables(db);
	}
	
	/**
	 * Returns true when sqlite_master holds a table whose name matches tablename ignoring case.
	 * Both sides are lower-cased, so ElectronicScale and electronicscale find the same entry. Only
	 * whether a row comes back matters, and the selected sql column is never read. The method
	 * synchronizes on this helper.
	 */
	private synchronized boolean tableExists( SQLiteDatabase db, String tablename ) {
		// The name is bound as a parameter rather than spliced into the SQL, and [type] and [sql]
		// use SQLite's bracket quoting for identifiers.
		final Cursor c=db.rawQuery("select [sql] from sqlite_master where [type] = 'table' and lower(name) = ? ", new String[]{tablename.toLowerCase()});
		try {
			// On a fresh cursor, moveToNext moves to the first row, so it returns true only if the
			// query found at least one match.
			if( c.moveToNext() ) {/*有查询到相关表,则返回表已存在*/
				return true;
			}else
				return false;
		}finally {
			// Closing in finally releases the cursor on both return paths and also when reading
			// throws.
			if( c != null )			c.close();
		}
	};
	
	/**
	 * Runs one guarded block per table: each block checks tableExists, then builds a CREATE TABLE
	 * string and executes it. Index creation sits inside the same block, so an index is made only
	 * together with its new table, and a table that already exists keeps whatever indexes it has.
	 * No block declares a foreign key, so SQLite does not care about their order. Lengths and
	 * precisions are parsed but not enforced: varchar and nvarchar give TEXT affinity, bigint,
	 * smallint and tinyint give INTEGER, and decimal, datetime and money give NUMERIC.
	 */
	public final void createTables(SQLiteDatabase db ){
		// Logs under the tag TAG with the text onCreate even when reached from onUpgrade.
		Log.v("TAG", "SQLiteDatabase onCreate");
		//电子秤相关信息
		if( !tableExists(db, "ElectronicScale") ){
			final StringBuilder sb = new StringBuilder(
					"Create table ElectronicScale(");
			// INTEGER PRIMARY KEY makes Id an alias of the rowid. AUTOINCREMENT stops SQLite from
			// reusing the ids of deleted rows, so each new row gets a higher Id than any given
			// before.
			sb.append("Id INTEGER  primary key autoincrement,"); 		//生成主键；自增
			sb.append("CodeFlag varchar(2),");				//电子标签
			sb.append("AmountPricision integer,");	// 金额精度
			sb.append("WeightPricision integer,");	// 重量精度
			sb.append("IsFlagPLUWeightFormat varchar(2),");	//是否含PLU 
			sb.append("WeightLength integer )"); 
			// execSQL runs a single statement and throws SQLException on error, which ends
			// createTables at this table.
			db.execSQL(sb.toString());
		}
		//操作员日志
		if( !tableExists(db, "OperatorLog") ){
			final StringBuilder sb = new StringBuilder(
					"Create table OperatorLog(");
			sb.append("Id INTEGER  primary key autoincrement,"); 		//日志ID
			sb.append("BillNo varchar(20),");		//单号
			sb.append("ItemCode varchar(24),");	// 商品代码
			sb.append("CashierNo varchar(30),");	// 收银员号
			sb.append("PosID varchar(30),");	// 设备id 
			sb.append("OperType varchar(30),"); //操作类型
			sb.append("Money decimal(15,2),");   //金额
			sb.append("MemberCode varchar(30),"); //会员编码
			sb.append("Price decimal(15,2),");  //商品单价
			sb.append("Memo varchar(100),");  	//备注
			sb.append("AwardGranter varchar(30),"); //赠送员工号
			sb.append("OperDate datetime )"); //操作时间
			db.execSQL(sb.toString());
		}
		//员工登录表
		if( !tableExists(db, "Operators") ){
			final StringBuilder sb = new StringBuilder(
					"create table Operators (");
			// A bigint primary key is not a rowid alias, because only the exact type INTEGER gets
			// that. Id is therefore never generated and must be supplied on insert.
			sb.append("Id			bigint		not null,");//主键
			sb.append("TenantId	bigint		not null,");//tenantId
			sb.append("BranchId	bigint		not null,");//branchId
			sb.append("Code		varchar(30)		not null,");//员工号
			sb.append("Pwd		varchar(32)		not null,"); //密码
			sb.append("Name		nvarchar(32)	not null,");//员工名称
			sb.append("EmployeeId	bigint		not null,"); //员工id
			sb.append("Status	varchar(1)		not null,");//状态
			sb.append("IsCashier	varchar(1)		not null,");//是否收银员
			sb.append("PosGrant	integer		not null,");	 //权限
			sb.append("DiscountLimit	integer		not null,"); //最大折扣限制
			sb.append("DiscountAmount	decimal(15,2)		not null,");//最大折扣金额
			sb.append("constraint PK_Categories primary key (Id) )");
			db.execSQL(sb.toString());
			// The unique index rejects a second operator with the same Code in the same tenant and
			// branch, even though Id alone is the primary key.
			db.execSQL("create unique index Index_Operators on Operators (" +
						"TenantId ASC," +
						"BranchId ASC," +
						"Code ASC" +
					")");
		}
		//系统配置参数
		if( !tableExists(db, "SysParms") ){
			final StringBuilder sb = new StringBuilder(
					"create table SysParms (");
			sb.append("TenantId	bigint		not null,");//tenantId
			sb.append("KeyId	varchar(30)	not null,");    // 配置键值名称
			// The composite key (TenantId, KeyId) allows one row per setting per tenant, so a
			// second plain insert for the same pair fails.
			sb.append(" KeyValue	varchar(128), primary key (TenantId, KeyId))");//配置键对应的值
			db.execSQL(sb.toString());
		}
		//商品明细
		if( !tableExists(db, "ItemDetail") ){
			final StringBuilder sb = new StringBuilder(
					"create table ItemDetail (");
			sb.append("Id  bigint not null,");//商品详情ID
			sb.append("TenantId	bigint	not null,"); // tenantId
			sb.append("ItemId	bigint	not null,");  // 商品ID
			sb.append(" DetailItemId	bigint not null,");//搭配商品id
			sb.append(" Qty	decimal(15,2)	not null,");//数量
			// The key pairs Id with TenantId, so the same Id may appear once for each tenant.
			sb.append("constraint PK_ITEMDETAIL primary key (Id,TenantId))");
			db.execSQL(sb.toString());
		}
		//商品大类
		if( !tableExists(db, "Categories") ){
			Log.v("CreateTable", "Categories" );
			final StringBuilder sb = new StringBuilder(
					"create table Categories (");
			sb.append("Id			bigint		not null,");//大类ID
			sb.append("SortNo	 bigint		not null,");//排序号
			sb.append("TenantId	bigint		not null,");//tenantId
			sb.append("Name		nvarchar(32)	null,"); //大类名称
			sb.append("Type		int	not null,");	 //大类类型
			sb.append("constraint PK_Categories primary key (Id) )");
			db.execSQL(sb.toString());
			
			// Id is already unique through the primary key, so this unique index cannot reject any
			// row the key accepts; it adds an index ordered by TenantId and then Id.
			db.execSQL("create unique index Index_Categories on Categories (" +
						"TenantId ASC," +
						"Id ASC" +
					")");
		}
		
		// 商品口味列表
		if( !tableExists(db, "Flavors") ){
			Log.v("CreateTable", "Flavors" );
			final StringBuilder sb = new StringBuilder(
					"create table Flavors (");
			sb.append("Id			bigint		not null,");//商品口味Id
			sb.append("TenantId	bigint		not null,"); // tenantId
			sb.append("Name		varchar(32)	null,");  // 口味名称 
			sb.append("Price	decimal(15,2)	null,");//口味价格
			// Unlike ItemDetail, Flavors is keyed by Id alone, so tenants cannot share an Id.
			sb.append("constraint PK_Flavors primary key (Id) )");
			db.execSQL(sb.toString());
		}
		
		
		//商品档案
		if( !tableExists(db, "Items") ){
			Log.v("CreateTable", "Items" );
			final StringBuilder sb = new StringBuilder(
				"create table Items (");
			sb.append("Id                   bigint         not null,");			//PK_ITEMS
			sb.append("TenantId             bigint         not null,");
			sb.append("Code                 varchar(24)     not null,");			//商品编码
			sb.append("Mnemonic            varchar(24)     not null,");
			sb.append("Name                 nvarchar(64)    not null,");			//商品名称
			sb.append("ShortName            nvarchar(64)    null,");			//商品简称
			sb.append("CategoryId           bigint         not null,");
			sb.append("SalePrice            decimal(15,2)   not null,");
			sb.append("ItemType             smallint			not null,");		//商品类型
			// Pic has no null clause, so it is nullable by default.
			sb.append("Pic                  varchar(128)         ,");
			sb.append("Description          nvarchar(256)     null,");  
			sb.append("isDiscounted          nvarchar(64)     null,");  
			sb.append("PrintNo                 varchar(24)     not null,");
			sb.append("SortNo				bigint			null,");
			sb.append("constraint PK_ITEMS primary key (Id) )");
			db.execSQL(sb.toString());
			
			// Item codes are unique within a tenant, and inserting a duplicate TenantId and Code
			// pair fails. The two indexes after it are not unique, so many items may share a
			// category or a name.
			db.execSQL("create unique index Index_ItemCode on Items (" +
						"TenantId ASC," +
						"Code ASC" +
					")");
			db.execSQL("create index Index_Category on Items (" +
							"TenantId ASC," +
							"CategoryId ASC" +
					")");
			db.execSQL("create index Index_Name on Items (" +
						"TenantId ASC," +
						"Name ASC" +
					")");
		}
		
		//商品标识
		if( !tableExists(db, "ItemMultcodes") ){
			Log.v("CreateTable", "ItemMultcodes" );
			final StringBuilder sb = new StringBuilder(
				"create table ItemMultcodes (" );
			sb.append("Id           bigint      not null,");
			sb.append("TenantId     bigint      not null,");
			sb.append("Code         varchar(24)  not null,");			//商品标识代码
			sb.append("ItemId       bigint      not null,");			//对应的商品Id
			sb.append("constraint PK_ITEMMULTCODES primary key (Id)" +
					")");
			db.execSQL(sb.toString());
			
			// This index is not unique, so one extra code may map to more than one ItemId, and a
			// lookup by TenantId and Code can return several rows.
			db.execSQL("create index Index_ItemMultcodes on ItemMultcodes (" +
						"TenantId ASC," +
						"Code ASC" +
					")");
		}		
		
		//支付方式
		if( !tableExists(db, "Payments" ) ){
			Log.v("CreateTable", "Payments" );
			final StringBuilder sb = new StringBuilder(
					"create table Payments (");
			sb.append("Id         bigint			not null,");		//对应PayFlows.PaymentId
			sb.append("TenantId   bigint			not null,");
			sb.append("Code       varchar(24)		not null,");		//支付代码
			sb.append("Name       nvarchar(20)	not null,");		//支付方式名称
			sb.append("CurrencyId	bigint			not null,");
			sb.append("CurrencyCode varchar(3)	not null,");
			sb.append("CurrencyName nvarchar(15)	not null,");
			sb.append("CurrencyRate decimal(8,4)	not null,");
			sb.append("PaymentType varchar(3)	not null,");		//方式类型
			// SortNo falls back to 0 when an insert leaves it out.
			sb.append("SortNo int  default(0), " );
			sb.append("IsRechargeUsed varchar(4) null, " );
			sb.append("constraint PK_Payments primary key (Id)" +
					")");
			db.execSQL(sb.toString());
			
			// Unlike the Items code index, this one is not unique, so two payments of one tenant
			// may share a Code.
			db.execSQL("create index Index_Payments on Payments (" +
						"TenantId ASC," +
						"Code ASC" +
					")");
		}
		
		//会员类型
		if( !tableExists(db, "MemberCategories") ){
			Log.v("CreateTable", "MemberCategories" );
			final StringBuilder sb = new StringBuilder(
					"create table MemberCategories (");
			sb.append("Id         bigint			not null,");		//主键
			sb.append("TenantId   bigint			not null,");
			sb.append("Code       varchar(24)		not null,");		//会员类别代码
			sb.append("Name       nvarchar(20)	not null,");		//会员类别名称
			sb.append("Scheme		char(1)			not null,");		//优惠方案
			sb.append("DiscountRate	smallint	null,");			//折扣率
			sb.append("IsCountScore	char(1)		null,");			//是否累加积分
			sb.append("constraint PK_MemberCategories primary key (Id)" +
					")");
			db.execSQL(sb.toString());
			
			// The index covers TenantId and then Code and is not unique, so duplicate category
			// codes within a tenant are accepted.
			db.execSQL("create index Index_TenantId on MemberCategories (" +
						"TenantId ASC," +
						"Code ASC" +
					")");
		}
		
		//销售单据头
		if( !tableExists(db, "BillInfo") ){
			Log.v("CreateTable", "BillInfo" );
			final StringBuilder sb = new StringBuilder(
					"create table BillInfo (");
			// Id is generated here, unlike in the catalogue tables whose Ids are supplied. BillNo
			// is nullable and has no index or uniqueness constraint.
			sb.append("Id			integer 	primary key autoincrement,");		//主键自增
			sb.append("TenantId		bigint 		not null,");
			sb.append("BranchId		bigint 		not null,");
			sb.append("DataFlag		integer 	not null,");						//提交状态
			sb.append("BillNo		varchar(40)		null,");						//单据编码
			sb.append("SaleWay		integer		not null,");					//交易方式
			sb.append("SaleMoney  decimal(15,2) not null,");
			sb.append("SourceBillId	integer			null,");						//原始单据ID
			sb.append("SourceBillNo	varchar(20)		null,");						//原始单据号 
			sb.append("OperId		bigint			null,");
			// Member code, card, name, phone, category and discount values are stored as columns
			// of the bill row next to MemberId, so reading a bill needs no join for them.
			sb.append("MemberId		bigint 			null,");						//会员ID
			sb.append("MemberCode	varchar(32)		null,");						//会员编码
			sb.append("MemberCardNo	varchar(32)	    null,");						//会员卡号
			sb.append("MemberName	nvarchar(20)	null,");						//会员名称
			sb.append("MemberPhone	varchar(32)  	null,");						//会员电话
			sb.append("Birthday		varchar(12)		null,");						//生日
			sb.append("AccountScore	integer			null,");						//帐户积分
			sb.append("CategoryId	bigint			null,");						//会员类别
			sb.append("CategoryCode	varchar(2)		null,");
			sb.append("CategoryName	nvarchar(20)	null,");
			sb.append("Scheme		varchar(1)		null,");						//优惠方案
			sb.append("DiscountRate	smallint		null,");						//折扣率
			sb.append("IsCountScore varchar(1)      null,");						//是否累加积分
			sb.append("CardNo   	varchar(10)		null,");
			sb.append("IsTakeAway   integer         null,");
			sb.append("TableNum	    varchar(24)		null,");
			sb.append("BillDate 	varchar(50) 	null,");
			sb.append("BillType		varchar(2)		null,");
			sb.append("IsPrintKitBill integer    	null,");
			sb.append("HasReadBill  integer     	null,");
			sb.append("IsSaving 	varchar(1)		null,");//是否保存单据
			sb.append("CustNum		integer 		null,");
			sb.append("IsPrintAdvancePayBill 	varchar(1)		null)");
			db.execSQL(sb.toString());
		}
		
		//销售单据体
		if( !tableExists(db, "SaleFlows") ){
			Log.v("CreateTable","SaleFlows" );
			final StringBuilder sb = new StringBuilder(
					"create table SaleFlows (");
			// Sale lines are tied to a bill only through the BillNo text, with no foreign key, and
			// RowNo gives their order within it. CategoryId and ItemCode are required.
			sb.append("Id			integer	primary key autoincrement,");
			sb.append("TenantId		bigint 	not null,");
			sb.append("BranchId		bigint 	not null,");
			sb.append("DataFlag		integer 	not null,");	//提交状态
			sb.append("BillNo		varchar(20)	not null,");		//单据编码
			sb.append("RowNo		integer 	not null,");
			sb.append("ItemId		varchar(24)	not null,");
			sb.append("Flag		varchar(24)	 null,");			//商品标识
			sb.append("ItemCode		varchar(24)	not null,");
			sb.append("OriginalPrice	decimal(15,2)	not null,");		//原价
			sb.append("SalePrice	decimal(15,2)	not null,");	
			sb.append("SaleQty		decimal(15,2)	not null,");
			sb.append("SaleMoney	decimal(15,2)	not null,");
			sb.append("DiscountType	integer			not null,");	//折扣类型
			sb.append("DeductType	varchar(1)     null,");			//扣率类型
			sb.append("DeductValue	decimal(15,2)	null,");		//扣率值   
			sb.append("SalesmanId		bigint		null,");
			sb.append("SalesmanCode	varchar(10)		null,");
			sb.append("FlavorsIds	varchar(20)		null,");	//商品口味
			sb.append("SalesmanAmt	decimal(15,2)	null,");
			sb.append("packageType	varchar(10)		null,");	//套餐类型
			sb.append("ItemName		nvarchar(40)	null,");
			sb.append("IsDiscount		varchar(2)		null,");
			sb.append("CategoryId	bigint			not null,");
			sb.append("BakDiscountType	integer		null,");		//备份折扣类型
			sb.append("BakSalePrice	decimal(15,2)	null,");		//备份原始单价
			sb.append("BakSaleMoney decimal(15,2)	null,");		//备份原始金额
			sb.append("BakDiscountType2	integer		null,");	//备份折扣类型
			sb.append("BakSalePrice2	decimal(15,2)	null,");		//备份原始单价
			sb.append("Pic	 varchar(100) 	null,");
			sb.append("TableNum	 varchar(24) 	null,");		
			sb.append("Time	    varchar(100) 	null,");
			sb.append("BakFlavorAddAmount2 decimal(15,2)	null,");		//备份口味附加金额
			sb.append("FlavorAddAmount decimal(15,2)	null,");		//口味附加金额
			sb.append("BakSaleMoney2 decimal(15,2)	null,");		//备份原始金额
			sb.append("printNo varchar(2) null,");	//打印单号
			sb.append("isPrint varchar(2) null,");
			sb.append("isPrintKitBill varchar(2)	null,");
			sb.append("isDiscounted varchar(2) null,");
			sb.append("isLabelPrint varchar(2) null,");
			sb.append("isEstimateCleared varchar(2) null,");
			// Both package links are nullable, so a line can be stored without them.
			sb.append("packageItemId 	bigint 		null,");	
			sb.append("PackageSaleFlowId bigint		null,");
			sb.append("ItemSpecName	varchar(10)		null )");
			db.execSQL(sb.toString());
		}
		
		//支付流水
		if( !tableExists(db, "PayFlows") ){
			Log.v("CreateTable", "PayFlows" );
			final StringBuilder sb = new StringBuilder(
					"create table PayFlows (");
			// Payment lines also reach their bill only through BillNo. Here BillNo and DataFlag
			// are nullable, while in SaleFlows both are not null.
			sb.append("Id			integer 	primary key autoincrement,");
			sb.append("TenantId		bigint 	not null,");		
			sb.append("BranchId		bigint 	not null,");		
			sb.append("RowNo		integer 	not null,");
			sb.append("PayFlag		int			not null,");   //付款标记
			sb.append("PaymentId	bigint		not null,");
			sb.append("PaymentCode	varchar(3)		null,");
			sb.append("PaymentName	nvarchar(20)	null,");
			sb.append("CurrencyId	bigint		not null,");
			sb.append("CurrencyCode	varchar(3)		null,");
			sb.append("CurrencyName	nvarchar(15)	null,");
			sb.append("CurrencyRate	decimal(8,4)	null,");
			sb.append("PayAmt		decimal(15,2)	null,");
			sb.append("PayCardNo	varchar(24)		null,");
			sb.append("ChgAmount	decimal(15,2)	null,");	//找零金额
			sb.append("BillNo 		varchar(30) 	null,");
			sb.append("DataFlag		int 			null ) ");	//提交状态
			db.execSQL(sb.toString());
		}
		
		// 电子显示屏
		if( !tableExists(db, "PosDisplaies") ){
			Log.v("CreateTable", "PosDisplaies" );
			final StringBuilder sb = new StringBuilder( 
			"create table PosDisplaies (" );
			// This table declares no primary key, so rows are identified only by SQLite's hidden
			// rowid, and two rows may carry the same Id.
			sb.append("   Id                   bigint               not null,");
			sb.append("   Factory              nvarchar(64)         not null,");
			sb.append("   Name                 nvarchar(64)         not null,");
			sb.append("   Model                nvarchar(64)         not null,");
			sb.append("   Language             integer             	not null,");
			sb.append("   Lines                integer             	not null,");
			sb.append("   Length               integer             	not null,");
			sb.append("   Charset              varchar(12)          null,");
			sb.append("   Baudrate             integer              null,");
			sb.append("   Parity               char(1)              null,");
			sb.append("   Databit              integer         		null,");
			sb.append("   Stopbit              integer              null,");
			sb.append("   FlagDTR              integer             	null,");
			sb.append("   FlagRTS              integer             	null,");
			sb.append("   InitCmd              varchar(64)          null,");
			sb.append("   Line1Before          varchar(64)          null,");
			sb.append("   Line1Display         varchar(64)          null,");
			sb.append("   Line1After           varchar(64)          null,");
			sb.append("   Line2Before          varchar(64)          null,");
			sb.append("   Line2Display         varchar(64)          null,");
			sb.append("   Line2After           varchar(64)          null,");
			sb.append("   Line3Before          varchar(64)          null,");
			sb.append("   Line3Display         varchar(64)          null,");
			sb.append("   Line3After           varchar(64)          null,");
			sb.append("   LightDisplay         integer             	null,");
			sb.append("   LightBlack           varchar(64)          null,");
			sb.append("   LightPrice           varchar(64)          null,");
			sb.append("   LightTotal           varchar(64)          null,");
			sb.append("   LightPaid            varchar(64)          null,");
			sb.append("   LightChange          varchar(64)          null,");
			sb.append("   SoundFunc            integer             	null,");
			sb.append("   SoundCmd1            varchar(64)          null,");
			sb.append("   SoundCmd2            varchar(64)          null,");
			sb.append("   SoundCmd3            varchar(64)          null)");
			db.execSQL(sb.toString());
		}

		
		//商品规格
		if( !tableExists(db, "ItemSpec") ){
			Log.v("CreateTable", "ItemSpec" );
			final StringBuilder sb = new StringBuilder(
			"create table ItemSpec (");
			// Nothing makes ItemId and SpecId unique together, so the same spec can be stored
			// twice for one item.
			sb.append("Id			integer primary key autoincrement,");
			sb.append("TenantId     bigint  NOT NULL,");
			sb.append("BranchId     bigint  NOT NULL,");
			sb.append("ItemId		bigint 	NOT NULL,");
			sb.append("SpecId		bigint 	NOT NULL,");
			sb.append("SpecName     nvarchar(64)    NULL,");
			sb.append("Price		decimal(16,2)	NOT NULL)");
			db.execSQL(sb.toString());
		}
		if( !tableExists(db, "PromotionItems") ){
			Log.v("CreateTable", "PromotionItems" );
			final StringBuilder sb = new StringBuilder(
			"create table PromotionItems (");
			// The table is keyed by Id alone, so an Id cannot repeat across tenants or branches.
			sb.append("Id bigint NOT NULL,");
			sb.append("TenantId bigint NOT NULL,");
			sb.append("BranchId bigint NOT NULL,");
			sb.append("ItemCode bigint NOT NULL,");
			sb.append("SheetNo varchar(16) NULL,");
			sb.append("ModeType smallint NOT NULL,");
			sb.append("MemberCategoryId bigint NULL,");
			sb.append("BeginDate datetime NULL,");
			sb.append("EndDate datetime NULL,");
			sb.append("BeginTime smallint NULL,");
			sb.append("EndTime smallint NULL,");
			sb.append("Week tinyint NULL,");
			sb.append("ItemId bigint NOT NULL,");
            // ItemName is required, so every promotion row needs a name even though most
            // descriptive columns accept null.
            sb.append("ItemName nvarchar(64) not null,");
			sb.append("OrignalPrice money NULL,");
			sb.append("SpecialPrice money NULL,");
			sb.append("Discount smallint NULL,");
			sb.append("CategoryId bigint NULL,");
			sb.append("ScopeType tinyint NULL,");
			sb.append("IsOneSendOne tinyint NULL,");
			sb.append("constraint PK_PROMOTIONITEMS primary key (Id) )");
			db.execSQL(sb.toString());
			
		}
		// 桌台信息表
		if( !tableExists(db, "Tables" ) ){
			Log.v("CreateTable", "Tables" );
			final StringBuilder sb = new StringBuilder(
			"create table Tables (" );
			// The key is (Id, TenantId), so a table Id can repeat only across tenants; BranchId is
			// not part of the key.
			sb.append("Id			bigint  NOT NULL,");
			sb.append("TenantId		bigint 	NOT NULL,");
			sb.append("BranchId		bigint 	NOT NULL,");
			sb.append("Name		    varchar(50)	null,");
			sb.append("AreaId       varchar(20) null,");
			sb.append("Seats		int      	null,");
			sb.append("CurrentSeats	int      	null,");
			sb.append("OpenDate     varchar(20) null,");
			sb.append("Status       smallint NOT NULL,");
			sb.append("UseStatus    smallint not null,");
			// The type name long matches none of SQLite's rules for INTEGER, TEXT, REAL or BLOB,
			// so MainTableId gets NUMERIC affinity; whole numbers are still stored as integers.
			sb.append("MainTableId  long         null,");
			sb.append("Memo         nvarchar(50),");
			sb.append("constraint   PK_PROMOTIONITEMS primary key (Id, TenantId)" + ")");
			db.execSQL(sb.toString());
		}
		
		// 桌台区域表
		if( !tableExists(db, "TableAreas" ) ){
			Log.v("CreateTable", "TableAreas" );
			final StringBuilder sb = new StringBuilder(
			"create table TableAreas (" );
			sb.append("Id			bigint  NOT NULL,");
			sb.append("TenantId		bigint 	NOT NULL,");
			sb.append("BranchId		bigint 	NOT NULL,");
			sb.append("Name		    varchar(50)	null,");
			// Areas are keyed by Id alone, and Tables.AreaId is a varchar that refers to them with
			// no foreign key between the two tables.
			sb.append("constraint PK_TableAreas primary key (Id)" + ")");
			db.execSQL(sb.toString());
		}
		
		// Reached after every guarded block, whether or not any table was created.
		LogUtil.info("表结构创建成功");
	}
}
