/*
 * Keeps the point-of-sale data in a local SQLite database and exposes it through static
 * synchronized methods that read and write catalog tables (items, categories, flavors, specs,
 * payments, promotions, dining tables), the sale lines, bill headers and payment lines of the cart
 * and of held bills, system parameters and an operator log. Most public methods run the same
 * cycle: openDatabase builds a fresh helper and writable connection, beginTransaction starts a
 * transaction and sets inTransaction, the statements run, then commitTransaction or
 * rollbackTransaction ends the transaction and closes the connection, leaving db null until the
 * next call. The shared state is app, dbHelper, db and inTransaction; setApp has to run first,
 * because queries bind app.lastSyncTime as TenantId and app.lastUpdateTime as BranchId. In
 * SaleFlows and BillInfo, DataFlag 0 rows form the current cart, updateSaleFlowsBill moves them to
 * 1 with a bill number, cancelBill moves them back, and markBillReturned sets 2.
 */
package com.taltetro.cloud.pos.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.OperatorLog;
import com.taltetro.cloud.pos.SerialPortInfo;
import com.taltetro.cloud.pos.posmain.DiscountType;
import com.taltetro.cloud.pos.posmain.OrderType;
import com.taltetro.cloud.pos.posmain.SaleWay;
import com.taltetro.cloud.pos.saletype.SaleType;
import com.taltetro.cloud.pos.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class PosDatabase {
	/**
	 * Set by setApp. It gives DatabaseHelper its context and the database path, and it supplies
	 * the values bound as TenantId (lastSyncTime) and BranchId (lastUpdateTime), the cashier name
	 * (username) and the row limit of product searches (imageSize). Reading one of its fields
	 * before setApp throws NullPointerException.
	 */
	private static ApplicationExt app = null; 
	/**
	 * Helper and connection of the current operation. closeDatabase, commitTransaction and
	 * rollbackTransaction set both back to null, so they are non-null only from openDatabase (or
	 * beginTransaction) until that operation ends.
	 */
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	/**
	 * True from beginTransaction until commitTransaction or rollbackTransaction. While it is set,
	 * openDatabase keeps the existing connection instead of closing and replacing it, and
	 * closeDatabase leaves the connection open, so calls made inside a transaction cannot drop it.
	 */
	private static boolean inTransaction = false;
	
	
	/**
	 * Both codes are resolved once, when the class is initialized. Enum.valueOf throws
	 * IllegalArgumentException for a name that is not a DiscountType constant, which would make
	 * the first use of PosDatabase fail with an initialization error.
	 */
	private static int promoToOfferCode = DiscountType.valueOf("PromotionsToofer").getCode();
	private static int promoHalfPriceCode = DiscountType.valueOf("PromotionsEvenHalfPrice").getCode();

	/**
	 * Returns the first PosDisplaies row as a SerialPortInfo, or null when the table is empty or
	 * reading fails. There is no closeDatabase call here: commitTransaction and
	 * rollbackTransaction both close the connection themselves, and the cursor is closed
	 * afterwards on either path.
	 */
	public synchronized static SerialPortInfo getPosDisplay() {
		SerialPortInfo ret = null;
		Cursor cursor = null;
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("SELECT * FROM PosDisplaies ", null);
			// the row is read before the commit, which closes the database under the cursor
			if (cursor.moveToNext()) {
				ret = new SerialPortInfo(cursor);
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			if(null != cursor) {
				cursor.close();
			}
			// The rollback has already closed the connection. ret is still null unless the
			// exception came after the SerialPortInfo was built, for example from the commit.
			return ret;
		}

		// The cursor is closed only if nothing has closed it already.
		if(null != cursor) {
			if(!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Looks up one dining table by exact name within the current tenant and branch, and returns
	 * null when nothing matches or the query fails. The name field is copied from the argument
	 * rather than read from the row.
	 */
	public synchronized static Table queryTableByName(String name) {
		Cursor cursor = null;
		Table t = null;
		// Parameter order follows the placeholders: app.lastSyncTime for TenantId,
		// app.lastUpdateTime for BranchId, then the name.
		String[] params = {String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime), name};
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("SELECT * FROM Tables WHERE TenantId = ? AND BranchId = ? AND Name = ?", params);
			// Only the first matching row is read. Further rows with the same name are ignored,
			// and since the query has no ORDER BY, which row counts as first is not fixed.
			if (cursor.moveToNext()) {
				t = new Table();
				t.areaId = cursor.getLong(cursor.getColumnIndex("AreaId"));
				t.currentSeats = cursor.getInt(cursor.getColumnIndex("CurrentSeats"));
				t.id = cursor.getLong(cursor.getColumnIndex("Id"));
				t.mainTableId = cursor.getLong(cursor.getColumnIndex("MainTableId"));
				t.memo = cursor.getString(cursor.getColumnIndex("Memo"));
				t.name = name;
				t.openDate = cursor.getString(cursor.getColumnIndex("OpenDate"));
				t.seats = cursor.getInt(cursor.getColumnIndex("Seats"));
				t.status = cursor.getInt(cursor.getColumnIndex("Status"));
				t.useStatus = cursor.getInt(cursor.getColumnIndex("UseStatus"));
			}
			
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if(null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		return t;
	}
	/**
	 * Returns the Items row with the given Id, in any tenant, through readItem, which yields null
	 * when there is no such row. A query failure also returns null, after rollback.
	 */
	public synchronized static RecordInfo queryItemById(long id){
		Cursor cursor = null;
		RecordInfo item = null;
		try{
			openDatabase();	
			beginTransaction();
			cursor = db.rawQuery("select * from Items where Id = ?", new String[]{String.valueOf(id)});
			item = readItem(cursor);
    		commitTransaction();   	  
		} catch (Exception e){
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=cursor)
			cursor.close();
		closeDatabase();	  
		}
		return item;
	}


	/**
	 * Reads KeyValue for keyId in the current tenant; the query has no branch filter. The result
	 * is defaultValue when no row matches, when the stored value is NULL, or when the query fails.
	 * For example, getSysParm("ClientCode", "") with no stored row returns "". The key and the
	 * returned value are logged.
	 */
	public synchronized static String getSysParm(String keyId, String defaultValue) {
		Cursor cursor = null; 
		String result = defaultValue;
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select KeyValue from SysParms where TenantId = ? and KeyId = ? ",
					                   new String[]{String.valueOf(app.lastSyncTime), keyId});
			// If several rows share the key, the loop keeps the last one read, and a NULL in a
			// later row resets the result to defaultValue.
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				if (null == result){
					result = defaultValue; 
				}
			}
			commitTransaction();	
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if(null != cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		Log.d("GetSysParms", keyId+"/"+result);
		return result;
	}

    /**
     * Maps ItemDetail columns onto TotalsRecord fields in the same pairing that insertItemDetail
     * writes them: Id to startTime, ItemId to endTime, DetailItemId to count and Qty to total. The
     * cursor belongs to the caller, which closes it.
     */
    private static List readItemDetails(Cursor cursor){
		List<TotalsRecord> items = new ArrayList<TotalsRecord>();
		while (cursor.moveToNext()) {
			TotalsRecord detail = new TotalsRecord();
			detail.startTime = cursor.getLong(cursor.getColumnIndex("Id"));
			detail.endTime = cursor.getLong(cursor.getColumnIndex("ItemId"));
			detail.count = cursor.getLong(cursor.getColumnIndex("DetailItemId"));
			detail.total = cursor.getDouble(cursor.getColumnIndex("Qty"));
			items.add(detail);
		}
		return items;
	}

	/**
	 * Outside a transaction, this closes any previous connection and helper and opens a new
	 * writable connection, so each operation starts on a fresh one. Inside a transaction it does
	 * nothing, which keeps statements on the transaction's connection. If opening fails, the
	 * database file cloudRpos.db and its -journal file are deleted and the exception is rethrown,
	 * so the stored data is lost and the caller sees the failure.
	 */
	public synchronized  static void openDatabase() {
		try {
			if(!inTransaction) {
				closeDatabase();
				dbHelper = new DatabaseHelper(app);
				db = dbHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			// the database file cannot be opened: remove it together with its journal
			closeDatabase();
			File dbFile = app.getDatabasePath("cloudRpos.db");
			Log.d("LOG", dbFile.getAbsolutePath());
			Log.d("LOG", dbFile.getAbsolutePath()+"-journal");
			new File(dbFile.getAbsolutePath() + "-journal").delete();
			new File(dbFile.getAbsolutePath()).delete();
			Log.e("LOG", "打开数据库失败:"+e.getMessage());
			// Callers that catch this and call rollbackTransaction find db already null, because
			// closeDatabase above cleared it, so endTransaction is skipped there.
			throw e;
		} 
	}

	/**
	 * Must be called before any other method of this class, since the others read app for the
	 * helper context and for the tenant and branch values.
	 */
	public static void setApp(ApplicationExt app) {
		PosDatabase.app = app;
	}
	/**
	 * Replaces the customer-display configuration with at most one row. It first deletes every
	 * PosDisplaies row and then inserts data only when both factory and name are non-empty, so a
	 * SerialPortInfo with an empty factory or name leaves the table empty. It uses db as it
	 * stands, with no openDatabase, transaction or close, so it has effect only while a connection
	 * is already open. Any exception is printed and not passed on.
	 */
	public synchronized static void insertPosDisplay(SerialPortInfo data){
		StringBuilder updateItemSql = new StringBuilder();
		updateItemSql.append("INSERT INTO PosDisplaies(Id,Factory,") 
		.append("Name,Model,Language,Lines,Length,Charset,Baudrate,Parity,Databit,Stopbit,FlagDTR,FlagRTS,") 
		.append("InitCmd,Line1Before,Line1Display,Line1After,Line2Before,Line2Display,Line2After,") 
		.append("Line3Before,Line3Display,Line3After,LightDisplay,LightBlack,LightPrice,LightTotal,LightPaid,LightChange,") 
		.append("SoundFunc,SoundCmd1,SoundCmd2,SoundCmd3)")
		.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,") 
		.append("?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		// The 34 values line up one by one with the 34 columns and placeholders of the statement
		// above. A new column needs its value added at the same position here.
		Object[] args = new Object[] { data.id,
										data.factory, 
										data.name,  
										data.model, 
										data.language,  
										data.lines, 
										data.length,
										data.charset,  
										data.baudrate,  
										data.parity,  
										data.dataBits,  
										data.stopBit, 
										data.flagDtr,   
										data.flagRts,  
										data.initCmd, 
										data.line1Before,   
										data.line1Display,
										data.line1After,
										data.line2Before, 
										data.line2Display,   
										data.line2After,  
										data.line3Before, 
										data.line3Display, 
										data.line3After,  
										data.lightDisplay,  
										data.lightBlack, 
										data.lightPrice,    
										data.lightTotal,   
										data.lightPaid, 
										data.lightChange,   
										data.soundFunc, 
										data.soundCmd1,    
										data.soundCmd2,   
										data.soundCmd3
				};
		try {
			db.execSQL("DELETE FROM PosDisplaies");
			if(!TextUtils.isEmpty(data.factory) && !TextUtils.isEmpty(data.name)) {
				db.execSQL(updateItemSql.toString(), args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Appends one OperatorLog row for the current cashier and till. cashierNo is overwritten with
	 * app.username and posCode with the ClientCode system parameter ("" when unset) before the
	 * values are bound. OperDate comes from SQLite as local time, so there are ten placeholders
	 * for eleven columns.
	 */
	public synchronized static void insertOperatorLog(OperatorLog data){
		StringBuilder updateItemSql = new StringBuilder();
		updateItemSql.append("INSERT INTO OperatorLog (BillNo,ItemCode,CashierNo,PosID,OperType,Money,MemberCode,Price,Memo,AwardGranter,OperDate) VALUES (?,?,?,?,?,?,?,?,?,?,datetime('now','localtime'))");
		
		data.cashierNo = app.username;
		// getSysParm opens, commits and closes its own connection, so it has to run before
		// openDatabase and beginTransaction below. Inside this method's transaction, its commit
		// would end that transaction and close the connection.
		data.posCode= PosDatabase.getSysParm("ClientCode", "");
		Object[] args = new Object[] { 
										data.billNo,
										data.itemCode, 
										data.cashierNo,  
										data.posCode, 
										data.operType,  
										data.money, 
										data.memberCode,
										data.price,  
										data.memo,  
										data.awardGranter
										
				};
		try {
			Log.i("DbSQLite", updateItemSql.toString());
			Log.i("DbSQLite", args.toString());
			openDatabase();			
			beginTransaction();
			db.execSQL(updateItemSql.toString(), args);
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Inserts one ItemSpec row for the current tenant and branch. ShiftSummary's tag goes to
	 * SpecName and price to Price, the same pairing that queryItemSpecs and queryItemSpec read
	 * back. Failures are printed and rolled back without reaching the caller.
	 */
	public synchronized static void insertItemSpec(ShiftSummary record){
    	Object[] args = new Object[]{
    			record.id,
    			app.lastSyncTime,
    			app.lastUpdateTime,
    			record.itemId,
    			record.specId,
    			record.tag,
    			record.price
    	};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into ItemSpec(Id,TenantId,BranchId,ItemId,SpecId,SpecName,Price)values (?,?,?,?,?,?,?)",args);
    		commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
    		closeDatabase();
    	}
	}


	/**
	 * Inserts one TableAreas row with the record's id and name under the current tenant and
	 * branch. Errors are printed and rolled back.
	 */
	public synchronized static void insertTableArea(TimeRecord record){
    	Object[] args = new Object[]{
    			record.id,
    			app.lastSyncTime,
    			app.lastUpdateTime,
    			record.name,
    	};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into TableAreas(Id,TenantId,BranchId,Name)values (?,?,?,?)",args);
    		commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
    		closeDatabase();
    	}
    }


	/**
	 * Inserts one Tables row. The twelve values follow the column list, with the tenant and branch
	 * from app in second and third place. updateTable writes the same fields by Id, and
	 * queryTables and queryTableByName read them back.
	 */
	public synchronized static void insertTable(Table record){
		Object[] args = new Object[]{
				record.id,
				app.lastSyncTime,
				app.lastUpdateTime,
				record.name,
				record.areaId,
				record.seats,
				record.currentSeats,
				record.openDate,
				record.status,
				record.useStatus,
				record.mainTableId,
				record.memo
		};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into Tables(Id,TenantId,BranchId,Name,AreaId,Seats,CurrentSeats,OpenDate,Status,UseStatus,MainTableId,Memo)values (?,?,?,?,?,?,?,?,?,?,?,?)",args);
    		commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
    		closeDatabase();
    	}
    }


	/**
	 * Writes a whole bill in one transaction. Existing SaleFlows rows with this bill number in the
	 * current tenant and branch are deleted and each entry of saleFlowList is inserted; then the
	 * BillInfo row with that number is deleted if present and inserted anew. Any failure rolls
	 * back all of it and is rethrown, so the stored bill is either fully replaced or left as it
	 * was.
	 */
	public synchronized static void saveBill(BillInfo billInfo) {
		ArrayList<SaleFlow> saleFlows = billInfo.saleFlowList;
		Cursor cursor = null; 
		Cursor cursorBillInfo = null;
		// Built before the try block, so a null memberInfo, saleWay or billType throws
		// NullPointerException before the database is touched. The 32 values follow the column
		// list of the BillInfo insert below; memberInfo.isSaving goes to IsSaving and
		// billInfo.isSaving to IsPrintAdvancePayBill.
		Object[] args = new Object[]{
				billInfo.dataFlag,
				billInfo.saleWay.getCode(),
				billInfo.saleMoney,
				billInfo.sourceBillId,
				billInfo.sourceBillNo,
				billInfo.operId,
				billInfo.memberInfo.id,
				billInfo.memberInfo.memberCode,
				billInfo.memberInfo.memberName, 
				billInfo.memberInfo.birthday,  
				billInfo.memberInfo.accountScore,
				billInfo.memberInfo.categoryId,  
				billInfo.memberInfo.categoryCode,  
				billInfo.memberInfo.categoryName,  
				billInfo.memberInfo.scheme, 
				billInfo.memberInfo.isCountScore, 
				billInfo.memberInfo.discountRate, 
				billInfo.tableNum,    
				billInfo.billDate,  
				billInfo.billType.ordinal(),
				billInfo.isPrintKitBill,
				billInfo.custNum,
				app.lastSyncTime,
				app.lastUpdateTime,
				billInfo.billNo, 
				billInfo.memberInfo.memberCardNo,  
				billInfo.memberInfo.memberPhone, 
				billInfo.cardNo, 
				billInfo.isTakeAway, 
				billInfo.hasReadBill, 
				billInfo.memberInfo.isSaving,
				billInfo.isSaving
		};
		
    	// Bound in the order TenantId, BranchId, BillNo for both existence queries below.
    	String[] params = { app.lastSyncTime+"", app.lastUpdateTime+"", billInfo.billNo };
		try {
			openDatabase();
			
			beginTransaction();
			// Only the row count of this cursor is used, to decide whether the delete below is
			// needed.
			cursor = db.rawQuery("SELECT Id as cnt FROM SaleFlows WHERE TenantId = ? AND BranchId = ?  AND BillNo = ? ", params);
			
			if(cursor.getCount() != 0) {

				String[] args1 = new String[]{
						billInfo.billNo,
						app.lastSyncTime+"",
						app.lastUpdateTime+""
				};
				// The where clause of the delete takes BillNo first, so these arguments are
				// ordered differently from params.
				db.delete("SaleFlows", " BillNo=? AND TenantId=? AND BranchId=?", args1);
				Log.d("DbSQLite", "update SaleFlows done");
			}
			
			//insert  SaleFlows
			for (int i = 0; i < saleFlows.size(); i++) {
				SaleFlow item = saleFlows.get(i);
				LogUtil.info("rowNo = "+item.rowNo);
				// 31 values in the column order of the insert below. The discount type is stored
				// as its ordinal, which fillSaleFlow turns back into a DiscountType through
				// values().
				Object[] args1 = new Object[]{
					app.lastSyncTime, 
					app.lastUpdateTime,
					item.dataFlag, 
					item.billNo,     
					item.rowNo, 
					item.itemId, 
					item.flag,     
					item.itemCode,     
					item.originalPrice,     
					item.price,  
					item.qty,    
					item.amount,  
					item.discountType.ordinal(),     
					item.flavorsIds, 
					item.flavorAddAmount,      
					item.type, 
					item.itemName,     
					item.isDiscount,     
					item.categoryId,
					item.pic,     
					
					item.tableNum,
					item.time,
					item.printNo,
					item.isPrint,
					item.isDiscounted,
					item.isPrintKitBill,
					item.isLabelPrint,
					item.isEstimateCleared,
					item.packageItemId,
					item.packageSaleFlowId,
					item.itemSpecName
				};      	
				
				db.execSQL("INSERT INTO SaleFlows (TenantId,BranchId,DataFlag,BillNo,RowNo,ItemId,Flag,ItemCode,OriginalPrice,SalePrice,SaleQty,SaleMoney,DiscountType,FlavorsIds,FlavorAddAmount,packageType,ItemName,IsDiscount,CategoryId,Pic,TableNum,Time,printNo,isPrint,isDiscounted,isPrintKitBill,"
						+ "isLabelPrint,isEstimateCleared,packageItemId,PackageSaleFlowId,ItemSpecName ) VALUES (?,?,?,?, ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,?, ?,?,?,?,?,?)", args1);
				Log.d("DbSQLite", "insert into SaleFlows done");
			
			}
			
            // Same check for the header. The old BillInfo row for this number is removed before
            // the fresh insert, so after a successful call exactly one header with this number
            // exists in the tenant and branch.
            cursorBillInfo = db.rawQuery("SELECT Id as cnt FROM BillInfo  WHERE TenantId = ? AND BranchId = ?  AND BillNo = ? ", params);
			
			if(cursorBillInfo.getCount() != 0) {
				String[] args1 = new String[]{
						billInfo.billNo,
						app.lastSyncTime+"",
						app.lastUpdateTime+"",
				};
				db.delete("BillInfo", " BillNo = ? AND TenantId = ? AND BranchId = ?  ", args1);
				Log.d("DbSQLite", "delete BillInfo done");
			}
			
			db.execSQL("INSERT INTO BillInfo ( DataFlag,SaleWay,SaleMoney,SourceBillId,SourceBillNo,OperId,MemberId,MemberCode,MemberName,BirthDay,AccountScore,CategoryId,"
					+ "CategoryCode,CategoryName,Scheme,IsCountScore,DiscountRate,TableNum,BillDate,BillType,IsPrintKitBill,CustNum,"
					+ "TenantId,BranchId,BillNo,MemberCardNo,MemberPhone,CardNo,IsTakeAway,HasReadBill, IsSaving, IsPrintAdvancePayBill ) VALUES (?,?,?,?,?, ?,?,?,?,?, "
					+ "?,?,?,?,?, ?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?)", args);
			Log.d("DbSQLite", "insert into BillInfo done");
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			

			// The rollback has already closed the connection. Rethrowing lets the caller see the
			// failure, while the finally block still closes both cursors.
			throw e;
		} finally {
			if(null != cursorBillInfo) {
				cursorBillInfo.close();
			}
			if(null != cursor) {
				cursor.close();
				
			}
			closeDatabase();

		}
	}
	
	//类别接口
	public synchronized static void insertCategory(ListItemHolder item) {
		// Inserts one Categories row for the current tenant; the table has no branch column.
		// queryCategories lists these rows by SortNo, highest first. Errors are printed and rolled
		// back.
		try  {
			Object[] args = new Object[] {
					item.id,
					item.sortNo,
					app.lastSyncTime,
					item.name, 
					item.type,	
			};
			openDatabase();	
			beginTransaction();
    		db.execSQL("insert into Categories(Id,SortNo,TenantId,Name,Type) values (?,?,?,?,?)", args);    			    			
    		commitTransaction();    	  
    	} catch (Exception e) {   	
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
	}

	/**
	 * Inserts one Flavors row for the current tenant with the record's id, name and price, the
	 * fields that queryFlavors reads back.
	 */
	public synchronized static void insertFlavor(CartItem record){
    	Object[] args = new Object[]{
    			record.id,
    			app.lastSyncTime,
    			record.name,
    			record.price
    	};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into Flavors(Id,TenantId,Name,Price) values (?,?,?,?)",args);
    		commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
    		closeDatabase();
    	}
    }
	/**
	 * Inserts one Items row for the current tenant. RecordInfo fields are stored under other
	 * column names: createTime in CategoryId, amount in SalePrice, status in ItemType, operator in
	 * Pic, remark in Description, extra in isDiscounted, terminal in PrintNo, note in Mnemonic and
	 * type in SortNo. readItem reverses this pairing for all of these columns except Description
	 * and SortNo.
	 */
	public synchronized static void insertItem(RecordInfo item){
		Log.i("DbSQLite", "-----------addItems-----------");
    	Object[] args = new Object[]{
    			item.id,
    			app.lastSyncTime,
    			item.code,
    			item.name, 
    			item.createTime,
    			item.amount,
    			item.status,
    			item.operator,
    			item.remark,
    			item.extra,
    			item.terminal,
    			item.note,
    			item.type
    	};
		
		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into Items( Id,TenantId,Code,Name,CategoryId,SalePrice,ItemType,Pic,Description,isDiscounted,PrintNo,Mnemonic,SortNo ) values (?,?,  ?,?,?,?,?,?, ?,?,?,?,?)", args);
    		commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
    		closeDatabase();
    	}
    }
	/**
	 * Inserts one ItemDetail row for the current tenant, using the TotalsRecord pairing that
	 * readItemDetails reads back: startTime as Id, endTime as ItemId, count as DetailItemId and
	 * total as Qty.
	 */
	public synchronized static void insertItemDetail(TotalsRecord item){
		Log.i("DbSQLite", "-----------addItemDetail-----------");
		Object[] args = new Object[]{
				item.startTime,
				app.lastSyncTime,
				item.endTime,
				item.count, 
				item.total
		};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into ItemDetail( Id,TenantId,ItemId,DetailItemId,Qty)values (?,?,?,?,?)", args);
			commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
			closeDatabase();
		}
	}
	/**
	 * Inserts one MemberCategories row for the current tenant. queryMemberCategories reads back
	 * the code, name, scheme, discount rate and score flag.
	 */
	public synchronized static void insertMemberCategory(DiscountInfo record){
		try {
			Object[] args = new Object[]{
					record.id,
					app.lastSyncTime,
					record.code,
					record.name, 
					record.scheme,
					record.discountRate,
					record.isCountScore,		          			
			};		
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into MemberCategories(Id,TenantId,Code,Name,Scheme,DiscountRate,IsCountScore)"
					+ " values (?,?,  ?,?,  ?,?,?)", args);    			    			
			commitTransaction();    	  
		} catch (Exception e) {   	
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
	}
	/**
	 * Inserts one Operators row for the current tenant and branch. The password goes to the Pwd
	 * column, which queryOperatorPwd reads by operator code.
	 */
	public synchronized static void insertOperator(NotNetRecord item) {
		Object[] args = new Object[]{
		          item.id,
		          app.lastSyncTime,
		          app.lastUpdateTime,
		          item.code, 
		          item.name,
		          item.employeeId,
		          item.status,
		          item.isCashier,
		          item.posGrant,
		          item.discountLimit,
		          item.discountAmount,
		          item.password,
		   };
    	try {
			openDatabase();	
    		beginTransaction();
    		db.execSQL("insert into Operators(Id,TenantId,BranchId,Code,Name,EmployeeId,Status,IsCashier,PosGrant,DiscountLimit,DiscountAmount,Pwd)"
    					+ " values (?,?,?,  ?,?,?,  ?,?,?,  ?,?,?)", args);
    		commitTransaction();   	  
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
	}
	/**
	 * Inserts one payment line and then sets item.id from select max(Id) in the same transaction.
	 * The id is therefore the largest Id in PayFlows at that moment, which is the new row's Id
	 * only while Ids grow with each insert. On failure the error is printed, the transaction is
	 * rolled back and item.id is left unchanged.
	 */
	public synchronized static void insertPayFlow(NotNetPayFlow item) {
		Object[] args = new Object[]{
				app.lastSyncTime,
				app.lastUpdateTime,
				item.rowNo,
				item.payFlag, 
				item.paymentId,
				item.paymentCode,
				item.paymentName,
				item.currencyId,
				item.currencyCode,
				item.currencyName,
				item.currencyRate,
				item.payAmount,
				item.payCardNo,
				item.changeAmount,	
				item.billNo,
				item.dataFlag,	
        };
		
		Cursor csr = null;
		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into PayFlows(TenantId,BranchId,RowNo,PayFlag,PaymentId,PaymentCode,PaymentName,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,PayAmt,PayCardNo,ChgAmount,BillNo,DataFlag ) values "
    					+ "(?,?,?,?,  ?,?,?,  ?,?,?,?,  ?,?,?,?,?)", args);
			
			csr = db.rawQuery("select max(Id) from PayFlows", null);
			if (csr.moveToNext()) {
				item.id = csr.getLong(0);
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=csr) {
				csr.close();
			}
			closeDatabase();
		}
	}
	
	/**
	 * Inserts one Payments row for the current tenant. queryPaymentByCode and queryCashPayments
	 * read these columns back. Errors are printed and rolled back.
	 */
	public synchronized static void insertPayment(CurrencyInfo item) {
    	try {
			Object[] args = new Object[] {					
		        	          item.id,
		        	          app.lastSyncTime,
		        	          item.code, 
		        	          item.name, 		
		        	          item.currencyId, 
		        	          item.currencyCode,  
		        	          item.currencyName,
		        	          item.currencyRate, 
		        	          item.paymentType, 
		        	          item.sortNo,
		        	          item.isRechargeUsed,
	        };  
		
			openDatabase();	
    		beginTransaction();		
    		db.execSQL("insert into Payments(Id,TenantId,Code,Name,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,PaymentType,SortNo,IsRechargeUsed ) values "
    			+ "(?,?,?,?,?,  ?,?,?,?, ?,?)", args);
    		commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
	}
	
	/**
	 * Inserts one PromotionItems row for the current tenant and branch; the 20 values follow the
	 * column list assembled in buffer. promoLimit is stored in the MemberCategoryId column, which
	 * queryPromotionByItemId reads back into promoLimit.
	 */
	public synchronized static void insertPromotionItem(ItemRecord item) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("insert into PromotionItems(Id,ItemCode,TenantId,BranchId,SheetNo,ModeType,MemberCategoryId,BeginDate,EndDate,BeginTime,");
		buffer.append("EndTime,Week,ItemId,ItemName,OrignalPrice,SpecialPrice,Discount,CategoryId,ScopeType,IsOneSendOne)values (?,?,?,?,?,?,?,");
		buffer.append("?,?,?,?,?,?,?,?,?,?,?,?,?)");
		Object[] args = new Object[]{
				item.id,
				item.itemCode,
				app.lastSyncTime,
				app.lastUpdateTime,
				item.sheetNo,
				item.modeType,
				item.promoLimit,
				item.beginDate,
				item.endDate,
				item.beginTime,
				item.endTime,
				item.week,
				item.itemId,
				item.itemName,
				item.originalPrice,
				item.specialPrice,
				item.discount,
				item.categoryId,
				item.scopeType,
				item.isOneSendOne
		};

		try {
			openDatabase();	
			beginTransaction();
			db.execSQL(buffer.toString(),args);
			commitTransaction();   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction(); 
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Inserts one sale line with its backup discount fields and sets item.id from max(Id), read in
	 * the same transaction as in insertPayFlow. The argument array is built outside the try, so a
	 * null discountType, bakDiscountType or bakDiscountType2 surfaces as NullPointerException
	 * before the database is opened.
	 */
	public synchronized static void insertSaleFlow(SaleFlow item) throws Exception {
		Cursor csr = null;
		Object[] args = new Object[] {
				app.lastSyncTime, 
		        app.lastUpdateTime,
		        item.dataFlag,
		        item.billNo, 
		        item.rowNo,  
		        item.itemId, 
		        item.itemCode, 
		        item.originalPrice, 
		        item.price, 
		        item.qty, 
		        item.amount, 
		        item.discountType.ordinal(), 
		        item.deductType, 	          
		        item.deductValue, 
		        item.salesmanId, 
		        item.salesmanCode, 
		        item.salesmanAmt,
		        item.itemName,  
		        item.isDiscount, 
		        item.categoryId, 
		        item.bakDiscountType.ordinal(), 
		        item.bakSalePrice, 
			    item.bakDiscountType2.ordinal(),
	            item.bakSalePrice2, 		
	            item.bakSaleMoney,
	            item.bakSaleMoney2, 
			    item.bakFlavorAddAmount2, 
			    item.flavorAddAmount, 
			    item.flavorsIds, 
			    item.pic,
			    item.packageType, 
			    item.flag,
			    item.printNo,
			    item.isPrint,
			    
			    item.isPrintKitBill,
			    item.isDiscounted,
			    item.isLabelPrint,
			    item.isEstimateCleared,
			    item.packageItemId,
			    item.itemSpecName
	    };
		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("insert into SaleFlows(TenantId,BranchId,DataFlag,BillNo,RowNo,ItemId,ItemCode,OriginalPrice,"
					+ "SalePrice,SaleQty,SaleMoney,DiscountType,DeductType,DeductValue,SalesmanId,SalesmanCode,SalesmanAmt,"
					+ "ItemName,IsDiscount,CategoryId,BakDiscountType,BakSalePrice,BakDiscountType2,BakSalePrice2,BakSaleMoney,"
					+ "BakSaleMoney2,BakFlavorAddAmount2,FlavorAddAmount,FlavorsIds,Pic,packageType,Flag,printNo,isPrint,"
					+ "isPrintKitBill,isDiscounted,isLabelPrint,isEstimateCleared,packageItemId,ItemSpecName) values (?,?,?,?,?,  ?,?,  ?,?,?,?,?,  ?,?,?,?,?,?,?,?,  ?,?,?,?,  ?,?,?,?,  ?,?,?,?,?,?, ?,?,?, ?,?,?)", args);    			    			
			
			csr = db.rawQuery("select max(Id) from SaleFlows", null);
			if (csr.moveToNext()) {
				item.id = csr.getLong(0);
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			// The original exception is only printed. After the rollback, the caller receives a
			// new Exception with no message or cause.
			throw new Exception();
		} finally {
			if (null!=csr) {
				csr.close();
			}
			closeDatabase();		
		}
	}
	/**
	 * Replaces the contents of items with the held lines (DataFlag 1) of bill billNum in the
	 * current tenant and branch, in RowNo order. The list is cleared first, so after a query
	 * failure it holds only the lines read before the error.
	 */
	public synchronized static void querySaleFlowsByBill(String billNum, ArrayList<SaleFlow> items){
    	items.clear();
    	Cursor cursor = null;
      	try {
      		openDatabase();	
      		beginTransaction();
      		cursor = db.rawQuery("select * from SaleFlows where TenantId = ? and BranchId=? and BillNo =? and DataFlag= 1 order by RowNo asc",
	                    new String[]{String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime), billNum});
      		while (cursor.moveToNext()) {
      			SaleFlow flow = new SaleFlow();
      			fillSaleFlow(cursor, flow);
      			items.add(flow);
      	  	}
      		commitTransaction();
      	  } catch (Exception e){
      		  e.printStackTrace();
      		  rollbackTransaction();
      	  } finally{
      		  if(null!=cursor){
      			  cursor.close();
      		  }
      		  closeDatabase();

      	  }
    }

	/**
	 * Fills items with up to app.imageSize products of one category for the current tenant,
	 * highest SortNo first, leaving out the item coded 99999999. The Pic column is put in
	 * Product.category and PrintNo in Product.unit; SortNo is selected but not read into the
	 * product.
	 */
	public synchronized static void queryItemsByCategoryId(long catCode, ArrayList<Product> items) {
        Log.i("DbSQLite", "------------------queryItemByCategoryId-------------------");
        items.clear();
        String code = String.valueOf(catCode);
        Cursor cursor = null;
        try {
			
			StringBuilder buffer = new StringBuilder();
			
			Log.v("商品类别Code",code);
			
			if (code.length()==0) {
				return;
			}
			
			code = code.trim();
			String[] params = { String.valueOf(app.lastSyncTime), code };	
			
			buffer.append("select a.Id,a.Code,a.Name,a.SalePrice,a.pic,a.PrintNo,a.SortNo from Items a where a.TenantId = ? and a.CategoryId=?");
			buffer.append(" and a.Code != '99999999' ");
			// app.imageSize is concatenated into the SQL as the row limit, with offset 0, so only
			// the first page of matches is returned.
			buffer.append(" order by SortNo desc limit " + app.imageSize + " offset " + 0);
			openDatabase();	
			beginTransaction();
			cursor = db.rawQuery(buffer.toString(), params);
			while (cursor.moveToNext()) {
				Product info = new Product();
				info.id    = cursor.getLong(0);
				info.code = cursor.getString(1);
				info.name = cursor.getString(2);
				info.salePrice  	= cursor.getDouble(3);				
				info.category 	= cursor.getString(4);
				info.unit     		= cursor.getString(5);
				items.add(info);
			}   			
			commitTransaction(); 
		
		} catch (Exception e) {
			e.printStackTrace();	
			rollbackTransaction();
		} finally{

			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
	}

	/**
	 * Copies the SaleFlows columns it names into flow, overwriting earlier values;
	 * querySaleFlowsByBill, querySaleFlowsUnsettled, reloadSaleFlow and queryBillDetail share it.
	 * All of these callers select *, so every column named here must exist in the table.
	 */
	private static void fillSaleFlow(Cursor cursor, SaleFlow flow) {
		flow.id = cursor.getLong(cursor.getColumnIndex("Id"));
		flow.dataFlag = cursor.getInt(cursor.getColumnIndex("DataFlag"));
		flow.billNo = cursor.getString(cursor.getColumnIndex("BillNo"));
		flow.rowNo = cursor.getInt(cursor.getColumnIndex("RowNo"));
		flow.itemId = cursor.getInt(cursor.getColumnIndex("ItemId"));
		flow.itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
		flow.originalPrice = cursor.getDouble(cursor.getColumnIndex("OriginalPrice"));
		flow.price = cursor.getDouble(cursor.getColumnIndex("SalePrice"));
		flow.qty = cursor.getDouble(cursor.getColumnIndex("SaleQty"));
		flow.amount = cursor.getDouble(cursor.getColumnIndex("SaleMoney"));					
		// Discount types are stored as enum ordinals, so values()[index] restores them. Reordering
		// the DiscountType constants would change the meaning of stored rows, and an index outside
		// the array throws ArrayIndexOutOfBoundsException.
		int index = cursor.getInt(cursor.getColumnIndex("DiscountType"));
		
		flow.discountType = DiscountType.values()[index];	

		flow.deductType = cursor.getString(cursor.getColumnIndex("DeductType"));
		flow.deductValue = cursor.getDouble(cursor.getColumnIndex("DeductValue"));
		flow.salesmanId = cursor.getInt(cursor.getColumnIndex("SalesmanId"));
		flow.salesmanCode = cursor.getString(cursor.getColumnIndex("SalesmanCode"));
		flow.salesmanAmt = cursor.getDouble(cursor.getColumnIndex("SalesmanAmt"));
		flow.itemName = cursor.getString(cursor.getColumnIndex("ItemName"));
		flow.isDiscount = cursor.getString(cursor.getColumnIndex("IsDiscount"));
		flow.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryId"));			
		index = cursor.getInt(cursor.getColumnIndex("BakDiscountType"));
		flow.bakDiscountType = DiscountType.values()[index];
		flow.bakSalePrice = cursor.getDouble(cursor.getColumnIndex("BakSalePrice"));
		index = cursor.getInt(cursor.getColumnIndex("BakDiscountType2"));
		flow.bakDiscountType2 = DiscountType.values()[index];
		flow.bakSalePrice2 = cursor.getDouble(cursor.getColumnIndex("BakSalePrice2"));
		
		flow.flavorsIds = cursor.getString(cursor.getColumnIndex("FlavorsIds"));

		flow.pic = cursor.getString(cursor.getColumnIndex("Pic"));
		flow.flavorAddAmount = cursor.getDouble(cursor.getColumnIndex("FlavorAddAmount"));
		flow.bakFlavorAddAmount2 = cursor.getDouble(cursor.getColumnIndex("BakFlavorAddAmount2"));
		flow.bakSaleMoney2 = cursor.getDouble(cursor.getColumnIndex("BakSaleMoney2"));
		String type = cursor.getString(cursor.getColumnIndex("packageType"));
		type = cursor.getString(cursor.getColumnIndex("packageType"));
		flow.packageType = type;
		// The text is kept in flow.packageType and also mapped to flow.type: "0" gives 1, "1"
		// gives 2, "2" gives 3, and any other value, including null, gives 0.
		if("0".equals(type)) {
			flow.type = 1;
		}else if("1".equals(type)) {
			flow.type = 2;
		}else if("2".equals(type)) {
			flow.type = 3;
		}else{
			flow.type = 0;
		}
		flow.flag = cursor.getLong(cursor.getColumnIndex("Flag"));
		
		flow.printNo = cursor.getString(cursor.getColumnIndex("printNo"));
		
		flow.isPrint = cursor.getString(cursor.getColumnIndex("isPrint"));
		
		flow.itemSpecName = cursor.getString(cursor.getColumnIndex("ItemSpecName"));
		
		// ItemId is read again as a long and written in lower-case hexadecimal; for example, 255
		// becomes "ff".
		flow.hexItemId = Long.toHexString(cursor.getLong(cursor.getColumnIndex("ItemId")));
		
	}

	/**
	 * Fills items with up to app.imageSize products of the current tenant whose code, name or
	 * mnemonic, or any extra barcode in ItemMultcodes, contains the search text, ordered by code;
	 * the item coded 99999999 is left out. Pic goes into Product.category, PrintNo into unit, and
	 * the matched barcode into remark, or "" when the item has no barcode.
	 */
	public synchronized static void queryItemsByKeyword(String seachCondition,
			ArrayList<Product> items, SaleType saleType) {
		Log.i("DbSQLite", "------------------queryItems-------------------");

		// The text is wrapped in % and bound to all four LIKE placeholders, so "12" matches any
		// value containing 12. A % or _ in the search text also acts as a LIKE wildcard.
		String code = "%" + seachCondition + "%";

		String[] arr = new String[] { String.valueOf(app.lastSyncTime), code, code, code, code };

		List<String> list = new ArrayList<String>(Arrays.asList(arr));

		items.clear();
		Cursor cursor = null;
		try {
			StringBuilder buffer = new StringBuilder();

			
			// For SaleType.PI, the search also keeps only rows whose ItemType is '0'. Any other
			// sale type, or null, searches all item types.
			if(null!=saleType && saleType==SaleType.PI){		

				buffer.append("select  a.Id,a.Code,a.Name,a.SalePrice,a.Pic,a.PrintNo,ifnull(b.Code,'') as ItemBarcode from Items a");
				buffer.append(" left join ItemMultcodes b on b.ItemId = a.Id");
				buffer.append(" where a.TenantId = ?  and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)");
				buffer.append(" and ( a.ItemType = '0')");								
		
			}else{

				buffer.append("select  a.Id,a.Code,a.Name,a.SalePrice,a.Pic,a.PrintNo,ifnull(b.Code,'') as ItemBarcode from Items a");
				buffer.append(" left join ItemMultcodes b on b.ItemId = a.Id");
				buffer.append(" where a.TenantId = ?  and (a.Code like ? or a.Name like ? or a.Mnemonic like ? or b.Code like ?)");
				
			}
			
			buffer.append(" and a.Code != '99999999' ");
			buffer.append(" order by a.Code asc limit " + app.imageSize + " offset " + 0);

			openDatabase();	
			beginTransaction();
			
			String[] params = list.toArray(new String[list.size()]);
			
			cursor = db.rawQuery(buffer.toString(), params);
			while (cursor.moveToNext()) {
				Product info = new Product();
				info.id    = cursor.getLong(0);
				info.code = cursor.getString(1);
				info.name = cursor.getString(2);				
				info.salePrice = cursor.getDouble(3);				
				info.category = cursor.getString(4);
				info.unit = cursor.getString(5);
				info.remark = cursor.getString(6);
				// The left join yields one row per matching barcode, so the same item can come
				// back several times. contains compares with Product.equals, so repeats are
				// dropped only as far as that method treats them as equal.
				if(!items.contains(info)){
					items.add(info); 				
				}
				
			}   			
			commitTransaction();
			
		} catch (Exception e) {
			e.printStackTrace();			
			rollbackTransaction();
		} finally{
			if (null!=cursor) {
				cursor.close();
			}		
			closeDatabase();
		}
	}

	/**
	 * Replaces items with the cart lines (DataFlag 0) of the current tenant and branch, in RowNo
	 * order. After an error the list holds what was read before it.
	 */
	public synchronized static void querySaleFlowsUnsettled(ArrayList<SaleFlow> items){
		Cursor cursor = null;
		String[] params = {String.valueOf(app.lastSyncTime),  String.valueOf(app.lastUpdateTime)};
    	try{	    				  	 	
      		openDatabase();	
      		beginTransaction();
      		items.clear();
      		cursor = db.rawQuery("select * from SaleFlows where TenantId = ? and BranchId = ? and DataFlag = 0 order by RowNo asc", params);    
			while (cursor.moveToNext()) {				
				SaleFlow item = new SaleFlow();
				fillSaleFlow(cursor, item);
				items.add(item);	
	      	 }		
    		commitTransaction();
       	  } catch (Exception e) {
       		  e.printStackTrace();
       		rollbackTransaction();
       	  } finally {     		 
       		if (null!=cursor)	cursor.close();
       		closeDatabase();
       	  }
	}

	/**
	 * Replaces list with the specs whose ItemId equals catCode, with no tenant or branch filter.
	 * Each row maps to a ShiftSummary the same way queryItemSpec reads it, with Price kept as
	 * text.
	 */
	public synchronized static void queryItemSpecs(ArrayList<ShiftSummary> list ,long catCode){
    	list.clear();
    	String[] params = {String.valueOf(catCode)};
    	Cursor cursor = null;
      	try {
      		openDatabase();
      		beginTransaction();
      		cursor = db.rawQuery("select * from ItemSpec where ItemId = ? ", params);
      		while (cursor.moveToNext()) {
      			ShiftSummary item = new ShiftSummary();
      			item.id = cursor.getLong(cursor.getColumnIndex("Id"));
      			item.itemId = cursor.getLong(cursor.getColumnIndex("ItemId"));
      			item.specId = cursor.getLong(cursor.getColumnIndex("SpecId"));
      			item.tag = cursor.getString(cursor.getColumnIndex("SpecName"));
      			item.price = cursor.getString(cursor.getColumnIndex("Price"));
      			list.add(item);
      		}
      		commitTransaction();
      	  } catch (Exception e) {
      		  e.printStackTrace();
      		  rollbackTransaction();
      	  } finally {
      		  if (null!=cursor) {
      			  cursor.close();
      		  }
      		  closeDatabase();
      	  }
    }

	/**
	 * Replaces items with the flavors of the current tenant, reading columns by position in the
	 * select order Id, Name, Price.
	 */
	public synchronized static void queryFlavors(List<CartItem> items){
    	String[] params = {String.valueOf(app.lastSyncTime)};
    	items.clear();
    	Cursor cursor = null;
      	try {    				
      		openDatabase();
      		beginTransaction();	
			cursor = db.rawQuery("select Id,Name,Price from Flavors where TenantId = ?",params);
			while (cursor.moveToNext()) {
				CartItem item = new CartItem();
				item.id = cursor.getLong(0);
				item.name = cursor.getString(1);
				item.price = cursor.getDouble(2);
				items.add(item);
			}
			commitTransaction();
		  } catch (Exception e){
			  e.printStackTrace();
			  rollbackTransaction();
		  } finally{
			  if(null!=cursor) {
				  cursor.close();
			  }
			  closeDatabase();
		  }
	  }
	/**
	 * Turns the current cart into a held bill. Every cart line (DataFlag 0) of the tenant and
	 * branch gets BillNo, DataFlag 1, TableNum and Time. If lines were moved and no BillInfo row
	 * has this number yet, the pending header (DataFlag 0) gets the same number and table,
	 * DataFlag 1 and a BillDate built from time. Returns false when no line moved, when that
	 * header update matched no row, or on error.
	 */
	public synchronized static boolean updateSaleFlowsBill(String billNum, String tableNum, String time) {
		boolean ret = true;
		ContentValues cv = new ContentValues();  
		cv.put("BillNo", billNum);
		cv.put("DataFlag", "1");
		cv.put("TableNum", tableNum);
		cv.put("Time", time);
		String[] args = new String[]{String.valueOf(app.lastSyncTime),  String.valueOf(app.lastUpdateTime)};
		try {
			Cursor cursor = null;
			int count = 0;
			try {
				openDatabase();
				beginTransaction();
				// count is the number of cart lines moved. Zero means an empty cart, which skips
				// the header step and makes the result false.
				count = db.update("SaleFlows", cv, "TenantId=? and BranchId = ? and DataFlag=0", args);  
				if (count > 0) {
					String[] args1 = new String[]{
							app.lastSyncTime+"", 
							app.lastUpdateTime+"",
							billNum
					};
					cursor = db.rawQuery("SELECT Id as cnt FROM BillInfo  WHERE TenantId = ? AND BranchId = ?  AND BillNo = ? ", args1);
					// When a BillInfo row with this number already exists, the pending header is
					// left alone and count stays the line count, so the result is true.
					if (cursor.getCount() == 0) {
						
						cv = new ContentValues(); //清空  
						cv.put("BillNo", billNum);
						cv.put("TableNum", tableNum);
						SimpleDateFormat data = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						// time must hold epoch milliseconds as decimal text; it is formatted as
						// yyyy/MM/dd HH:mm:ss in the device time zone. Text that is not a number
						// throws NumberFormatException, which the catch turns into a rollback and
						// a false result.
						cv.put("BillDate", data.format(new Date(Long.parseLong(time))));
						cv.put("DataFlag", "1");
						
						count = db.update("BillInfo", cv, "TenantId=? and BranchId = ? and DataFlag = 0", args);  
					}
					
				}
				if (cursor != null) {
					cursor.close();
				}
				
				// A false result here undoes nothing: the finally block still commits, so moved
				// lines stay moved even when the header update matched no row.
				if(count <= 0) {
					ret = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rollbackTransaction();
				return false;
			}
		} finally {
			// Commits only when the catch has not already rolled back. rollbackTransaction clears
			// inTransaction, so after the early return false this commit is skipped.
			if (inTransaction) commitTransaction();
			closeDatabase();		
		}
		
		
		return ret;
	}
	
	
	/**
	 * Reads one bill by number in the current tenant and branch, together with all its SaleFlows
	 * rows whatever their DataFlag. A BillInfo object is returned even when no header row exists,
	 * with only saleFlowList filled. null is returned when anything throws, after rollback.
	 */
	public synchronized static BillInfo queryBill(String billNo){
		Cursor csrBill = null;
		Cursor csrFlow = null;
		
		BillInfo retBill = new BillInfo();
		
		String[] args = new String[]{
				app.lastSyncTime+"", 
				app.lastUpdateTime+"",
				billNo
		};
		
		try{
			openDatabase();
			beginTransaction();
			
			csrBill = db.rawQuery("SELECT * FROM BillInfo WHERE TenantId = ? AND BranchId = ? AND BillNo = ?", args);
			//BillInfo
			while(csrBill.moveToNext()){
				retBill.dataFlag = csrBill.getInt(csrBill.getColumnIndex("DataFlag"));
				retBill.billNo = csrBill.getString(csrBill.getColumnIndex("BillNo"));
				retBill.saleWay = SaleWay.fromCode(csrBill.getInt(csrBill.getColumnIndex("SaleWay")));
				retBill.saleMoney = csrBill.getDouble(csrBill.getColumnIndex("SaleMoney"));
				retBill.sourceBillId = csrBill.getLong(csrBill.getColumnIndex("SourceBillId"));
				retBill.sourceBillNo = csrBill.getString(csrBill.getColumnIndex("SourceBillNo"));
				retBill.operId = csrBill.getLong(csrBill.getColumnIndex("OperId"));
				retBill.memberInfo.id = csrBill.getLong(csrBill.getColumnIndex("MemberId"));
				retBill.memberInfo.memberCode = csrBill.getString(csrBill.getColumnIndex("MemberCode"));
				retBill.memberInfo.memberCardNo = csrBill.getString(csrBill.getColumnIndex("MemberCardNo"));
				retBill.memberInfo.memberName = csrBill.getString(csrBill.getColumnIndex("MemberName"));
				retBill.memberInfo.memberPhone = csrBill.getString(csrBill.getColumnIndex("MemberPhone"));
				retBill.memberInfo.birthday = csrBill.getString(csrBill.getColumnIndex("Birthday"));
				retBill.memberInfo.accountScore = csrBill.getInt(csrBill.getColumnIndex("AccountScore"));
				retBill.memberInfo.categoryId = csrBill.getLong(csrBill.getColumnIndex("CategoryId"));
				retBill.memberInfo.categoryName = csrBill.getString(csrBill.getColumnIndex("CategoryName"));
				retBill.memberInfo.categoryCode = csrBill.getString(csrBill.getColumnIndex("CategoryCode"));
				retBill.memberInfo.scheme = csrBill.getString(csrBill.getColumnIndex("Scheme"));
				retBill.memberInfo.discountRate = csrBill.getShort(csrBill.getColumnIndex("DiscountRate"));
				retBill.memberInfo.isSaving = csrBill.getString(csrBill.getColumnIndex("IsSaving"));
				String t = csrBill.getString(csrBill.getColumnIndex("TableNum"));
				
				// A 13-character table number is treated as no table, so tableNum becomes "". A
				// NULL TableNum in the header throws here, and the whole call returns null.
				if(t.length() == 13) {
					t = "";
				}
				
				retBill.tableNum = t;
				retBill.billDate = csrBill.getString(csrBill.getColumnIndex("BillDate"));

				retBill.cardNo = csrBill.getString(csrBill.getColumnIndex("CardNo"));
				retBill.isTakeAway = "1".equals(csrBill.getString(csrBill.getColumnIndex("IsTakeAway")));
				retBill.billDate = csrBill.getString(csrBill.getColumnIndex("BillDate"));
				retBill.billType= OrderType.fromCode(csrBill.getShort(csrBill.getColumnIndex("BillType")));
				retBill.isPrintKitBill = csrBill.getInt(csrBill.getColumnIndex("IsPrintKitBill"));
				retBill.hasReadBill = csrBill.getInt(csrBill.getColumnIndex("HasReadBill"));
				retBill.custNum = csrBill.getInt(csrBill.getColumnIndex("CustNum"));
				retBill.isSaving = csrBill.getString(csrBill.getColumnIndex("IsPrintAdvancePayBill"));
			}
			
			//SaleFlow
			csrFlow = db.rawQuery("SELECT * FROM SaleFlows WHERE TenantId = ? AND BranchId = ? AND BillNo = ?", args);
			retBill.saleFlowList = new ArrayList<SaleFlow>();
			
			while(csrFlow.moveToNext()) {
				SaleFlow item = new SaleFlow();
				
				item.dataFlag = csrFlow.getInt(csrFlow.getColumnIndex("DataFlag"));
				item.billNo = csrFlow.getString(csrFlow.getColumnIndex("BillNo"));
				item.rowNo = csrFlow.getInt(csrFlow.getColumnIndex("RowNo"));
				item.itemId = csrFlow.getLong(csrFlow.getColumnIndex("ItemId"));
				item.flag = csrFlow.getLong(csrFlow.getColumnIndex("Flag"));
				item.itemCode = csrFlow.getString(csrFlow.getColumnIndex("ItemCode"));
				item.originalPrice = csrFlow.getDouble(csrFlow.getColumnIndex("OriginalPrice"));
				item.price = csrFlow.getDouble(csrFlow.getColumnIndex("SalePrice"));
				item.qty = csrFlow.getDouble(csrFlow.getColumnIndex("SaleQty"));
				item.amount = csrFlow.getDouble(csrFlow.getColumnIndex("SaleMoney"));
				// Unlike fillSaleFlow, this reader decodes the stored discount value with
				// DiscountType.fromCode and puts packageType straight into type as an integer,
				// without the text mapping.
				item.discountType = DiscountType.fromCode(csrFlow.getInt(csrFlow.getColumnIndex("DiscountType")));
				item.salesmanId = csrFlow.getLong(csrFlow.getColumnIndex("SalesmanId"));
				item.salesmanCode = csrFlow.getString(csrFlow.getColumnIndex("SalesmanCode"));
				item.salesmanAmt = csrFlow.getDouble(csrFlow.getColumnIndex("SalesmanAmt"));
				item.flavorsIds = csrFlow.getString(csrFlow.getColumnIndex("FlavorsIds"));
				item.flavorAddAmount = csrFlow.getDouble(csrFlow.getColumnIndex("FlavorAddAmount"));
				item.type = csrFlow.getInt(csrFlow.getColumnIndex("packageType"));
				item.itemName = csrFlow.getString(csrFlow.getColumnIndex("ItemName"));
				item.categoryId = csrFlow.getLong(csrFlow.getColumnIndex("CategoryId"));
				item.pic = csrFlow.getString(csrFlow.getColumnIndex("Pic"));
				
				String tNum = csrFlow.getString(csrFlow.getColumnIndex("TableNum"));
				
				// The same 13-character rule as for the bill row; a cart line (not yet on a table)
				// has no TableNum.
				if(tNum == null || tNum.length() == 13) {
					tNum = "";
				}
				
				item.tableNum = tNum;
				item.time = csrFlow.getString(csrFlow.getColumnIndex("Time"));
				
				item.printNo = csrFlow.getString(csrFlow.getColumnIndex("printNo"));
				
				item.isPrint = csrFlow.getString(csrFlow.getColumnIndex("isPrint"));
				
				item.isPrintKitBill = csrFlow.getString(csrFlow.getColumnIndex("isPrintKitBill"));
				
				item.isDiscounted = csrFlow.getString(csrFlow.getColumnIndex("isDiscounted"));
				
				item.isDiscount = csrFlow.getString(csrFlow.getColumnIndex("IsDiscount"));
				
				item.isLabelPrint = csrFlow.getString(csrFlow.getColumnIndex("isLabelPrint"));
				item.isEstimateCleared = csrFlow.getString(csrFlow.getColumnIndex("isEstimateCleared"));
				//套餐对应的itemid
				item.packageItemId = csrFlow.getLong(csrFlow.getColumnIndex("packageItemId"));
				
				item.itemSpecName = csrFlow.getString(csrFlow.getColumnIndex("ItemSpecName"));
				
				retBill.saleFlowList.add(item);
			}
			commitTransaction();	   	  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			return null;
		} finally {
			if(null!=csrBill) {
				csrBill.close();
			}
			if(null!=csrFlow) {
				csrFlow.close();
			}
    		closeDatabase();
    	}
		
		return retBill;
	}
	
	/**
	 * Walks all rows and returns a RecordInfo for the last one, or null for an empty cursor. The
	 * column-to-field pairing is the reverse of insertItem, except that Description and SortNo are
	 * not read. The caller closes the cursor.
	 */
	private static RecordInfo  readItem(Cursor cursor) {
		RecordInfo item = null;
		while (cursor.moveToNext()) {
			item = new RecordInfo();
				item.id = cursor.getLong(cursor.getColumnIndex("Id"));
				item.code = cursor.getString(cursor.getColumnIndex("Code"));
				item.name = cursor.getString(cursor.getColumnIndex("Name"));				
				item.amount = cursor.getDouble(cursor.getColumnIndex("SalePrice"));				
				item.status = cursor.getString(cursor.getColumnIndex("ItemType"));	
				item.createTime = cursor.getLong(cursor.getColumnIndex("CategoryId"));
				item.operator= cursor.getString(cursor.getColumnIndex("Pic"));
				item.extra =cursor.getString(cursor.getColumnIndex("isDiscounted"));
				item.terminal = cursor.getString(cursor.getColumnIndex("PrintNo"));		
				item.note = cursor.getString(cursor.getColumnIndex("Mnemonic"));
		 }
		return item;
	}	
	/**
	 * Returns the last PromotionItems row for the item in the current tenant, with no branch
	 * filter, or null when there is none.
	 */
	public synchronized static ItemRecord queryPromotionByItemId(long itemId) {
		ItemRecord item = null;
		Cursor cursor = null;
		String[] params = {String.valueOf(app.lastSyncTime), itemId + ""};
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select * from PromotionItems where TenantId = ? and ItemId = ?", params);
			while (cursor.moveToNext()) {
				item = new ItemRecord();
				item.id = cursor.getLong(cursor.getColumnIndex("Id"));
				item.modeType = cursor.getString(cursor.getColumnIndex("ModeType"));
				item.itemId = cursor.getString(cursor.getColumnIndex("ItemId"));
				item.itemCode = cursor.getString(cursor.getColumnIndex("ItemCode"));
				item.itemName = cursor.getString(cursor.getColumnIndex("ItemName"));
				item.categoryId = cursor.getString(cursor.getColumnIndex("CategoryId"));
				item.scopeType = cursor.getString(cursor.getColumnIndex("ScopeType"));
				item.modeType = cursor.getString(cursor.getColumnIndex("ModeType"));
				item.promoLimit = cursor.getString(cursor.getColumnIndex("MemberCategoryId"));
				// Dates are stored with a T between date and time, and split keeps the part before
				// it: a value shaped yyyy-MM-ddTHH:mm:ss yields yyyy-MM-dd, and a value without a
				// T is kept whole. A NULL EndDate or BeginDate throws here, and because item has
				// already been created, the caller gets a partly filled record.
				String s = cursor.getString(cursor.getColumnIndex("EndDate"));
				String[] endDate = s.split("T");
				
				s = cursor.getString(cursor.getColumnIndex("BeginDate"));
				String[] beginDate = s.split("T");
				
				item.originalPrice = cursor.getString(cursor.getColumnIndex("OrignalPrice"));
				item.specialPrice = cursor.getString(cursor.getColumnIndex("SpecialPrice"));
				item.discount = cursor.getString(cursor.getColumnIndex("Discount"));
				item.beginDate = beginDate[0];
				item.endDate = endDate[0];
				item.beginTime = cursor.getString(cursor.getColumnIndex("BeginTime"));
				item.endTime = cursor.getString(cursor.getColumnIndex("EndTime"));
				item.week = cursor.getString(cursor.getColumnIndex("Week"));
				// isOneSendOne is not read from the row; it is set to 0 for each row.
				item.isOneSendOne = 0;
			}

			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {

			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		return item;
	}
	
	/**
	 * Runs the helper's table creation on the current connection without opening one. It therefore
	 * needs dbHelper and db to be set, which is the case only while an operation's connection is
	 * open.
	 */
	public synchronized static void upgradeDatabase() {
		dbHelper.createTables(db);		
	}
	
	/**
	 * Updates one dining table, matched by Id within the current tenant and branch. The first nine
	 * values feed the SET list and the last three feed the WHERE clause, in that order.
	 */
	public synchronized static void updateTable(Table item){
		Object[] args = new Object[]{
				item.name,
				item.areaId,
				item.seats,
				item.currentSeats,
				item.openDate,
				item.status,
				item.useStatus,
				item.mainTableId,
				item.memo,
				app.lastSyncTime,
		        app.lastUpdateTime,
		        item.id};
		
    	try {
			openDatabase();	
    		beginTransaction();
    		db.execSQL("update Tables set Name = ?, AreaId = ?,Seats = ?, CurrentSeats = ?, OpenDate = ?, "
    			   + "Status = ?,UseStatus = ?, MainTableId = ?, Memo = ? where TenantId = ? and BranchId = ? and Id = ?", args);
    		commitTransaction(); 
    		Log.d("DbSQLite", "update into Tables done");
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
	}

	/**
	 * Keeps the pending bill header (DataFlag 0) of the tenant and branch in step with billInfo:
	 * it inserts one when none exists and otherwise updates the existing ones. BillNo is written
	 * as "" in both branches, so the number is attached later by updateBillNo or
	 * updateSaleFlowsBill.
	 */
	public synchronized static void saveBillInfo(BillInfo billInfo){
		Cursor cursor = null;
		long count = 0;
		String[] params = {String.valueOf(app.lastSyncTime),  String.valueOf(app.lastUpdateTime)};
		
    	try {
			openDatabase();	
    		beginTransaction();
			// With two or more pending headers the count is above zero, and the update below
			// rewrites all of them.
			cursor = db.rawQuery("select count(1) as cnt from BillInfo where TenantId = ? and BranchId = ? and DataFlag = 0", params);
			if(cursor.moveToNext()){
				count = cursor.getLong(0);
			}
			// The count cursor is closed and cleared at once, so the finally block does not close
			// it a second time.
			if (null !=cursor){
				 cursor.close();
				 cursor = null;
			}
    		
    		if (count ==0){// no pending bill yet: insert one
    			String tableNum = billInfo.tableNum;
    			Object[] args = new Object[]{
    					app.lastSyncTime,
        				app.lastUpdateTime,
        				0,  //dataFlag
        				"", //billNo
        				billInfo.saleWay.getCode(),
        				billInfo.saleMoney,
        				billInfo.sourceBillId,
        				billInfo.sourceBillNo,
        				billInfo.operId,
        				
        				billInfo.memberInfo.id,
        				billInfo.memberInfo.memberCode,
        				billInfo.memberInfo.memberCardNo,
        				billInfo.memberInfo.memberName,
        				billInfo.memberInfo.memberPhone,
        				billInfo.memberInfo.birthday,
        				billInfo.memberInfo.accountScore,
        				
        				billInfo.memberInfo.categoryId,
        				billInfo.memberInfo.categoryCode,
        				billInfo.memberInfo.categoryName,
        				billInfo.memberInfo.scheme,
        				billInfo.memberInfo.discountRate,
        				billInfo.cardNo,
        				billInfo.isTakeAway,
        				billInfo.memberInfo.isCountScore,  
        				billInfo.tableNum,    
        				billInfo.billDate,    
        				billInfo.billType.ordinal(),
        				billInfo.isPrintKitBill,
        				billInfo.hasReadBill,
        				billInfo.memberInfo.isSaving,
        				billInfo.custNum,
        				
        				billInfo.isSaving
        		};    			
        		
        		db.execSQL("insert into BillInfo (TenantId,BranchId,DataFlag,BillNo,SaleWay,SaleMoney,SourceBillId,SourceBillNo,OperId,MemberId,MemberCode,MemberCardNo,MemberName,"
        							   + "MemberPhone,Birthday,AccountScore,CategoryId,CategoryCode,CategoryName,Scheme,DiscountRate,CardNo,IsTakeAway,IsCountScore,"
        							   + "TableNum,BillDate,BillType,IsPrintKitBill,HasReadBill,IsSaving,CustNum,IsPrintAdvancePayBill ) values (?,?,?,  ?,?,?,  "
        							   + " ?,?,?,  ?,?,?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,?)", args);	       		
        		Log.d("DbSQLite", "insert into BillInfo done");
    		} else{
    			// The 29 SET values come first, then tenant and branch for the WHERE clause; the
    			// order must match the update statement below.
    			Object[] args = new Object[]{
    					 "", //billNo
        				billInfo.saleWay.getCode(),
        				billInfo.saleMoney,
        				billInfo.sourceBillId,
        				billInfo.sourceBillNo,
        				billInfo.operId,
        				
        				billInfo.memberInfo.id,
        				billInfo.memberInfo.memberCode,
        				billInfo.memberInfo.memberCardNo,
        				billInfo.memberInfo.memberName,
        				billInfo.memberInfo.memberPhone,
        				billInfo.memberInfo.birthday,
        				billInfo.memberInfo.accountScore,
        				
        				billInfo.memberInfo.categoryId,
        				billInfo.memberInfo.categoryCode,
        				billInfo.memberInfo.categoryName,
        				billInfo.memberInfo.scheme,
        				billInfo.memberInfo.discountRate,
        				billInfo.cardNo,
        				billInfo.isTakeAway,
        				billInfo.memberInfo.isCountScore,
        				billInfo.tableNum,     
        				billInfo.billDate,    
        				billInfo.billType.ordinal(),
        				billInfo.isPrintKitBill,
        				billInfo.hasReadBill,
        				billInfo.memberInfo.isSaving,
        				
        				billInfo.custNum,
        				billInfo.isSaving,
        				app.lastSyncTime,
        				app.lastUpdateTime
        		};    			
        		
        		db.execSQL("update BillInfo set BillNo = ?,SaleWay=?,SaleMoney=?,SourceBillId=?,SourceBillNo=?, "
        							   + "OperId=?,MemberId=?,MemberCode=?,MemberCardNo=?,MemberName=?,MemberPhone=?,Birthday=?,AccountScore=?,CategoryId=?,"
        							   + "CategoryCode=?,CategoryName=?,Scheme=?,DiscountRate=?,CardNo=?,IsTakeAway=?,IsCountScore=? ,TableNum=?,BillDate=?,BillType=?,IsPrintKitBill=?,"
        							   + "HasReadBill=?,IsSaving=?,CustNum=?,IsPrintAdvancePayBill=? "
        							   + "where TenantId = ? and BranchId = ? and DataFlag = 0", args);
        		Log.d("DbSQLite", "update into BillInfo done");
    		}
    	} catch (Exception e) { 
    		e.printStackTrace();
    		rollbackTransaction();    		
    	} finally {    		
    		// Commits in the finally block only when the catch has not rolled back. After a
    		// rollback, inTransaction is false and this step is skipped.
    		if (inTransaction) commitTransaction();
    		if(null != cursor) {
    			cursor.close();
    		}	
    		closeDatabase();
    	}
	}   

	/**
	 * Rewrites a sale line matched by Id alone. DataFlag, BillNo, TableNum, Time, Pic,
	 * isPrintKitBill, isDiscounted, isLabelPrint, isEstimateCleared and packageItemId are left as
	 * stored. The 31 values are the 30 SET columns in order, followed by the Id.
	 */
	public synchronized static void updateSaleFlow(SaleFlow item){

		Object[] args = new Object[]{
				item.rowNo,	      
				item.itemId,  			
				item.itemCode,    		
				item.originalPrice, 		 
				item.price, 	
				item.qty, 		
				item.amount,  			 
				item.discountType.ordinal(), 
				item.deductType,
				item.deductValue,
				item.salesmanId,
				item.salesmanCode,
				item.salesmanAmt, 
				item.itemName,   			
				item.isDiscount,  			
				item.categoryId,			
				item.flag,
				item.bakDiscountType.ordinal(),
				item.bakSalePrice,
				item.bakSaleMoney,
				item.bakDiscountType2.ordinal(),
				item.bakSalePrice2,
				item.bakSaleMoney2,

				item.bakFlavorAddAmount2,
				item.flavorAddAmount,
				item.flavorsIds,
				item.packageType,
				item.printNo,
				item.itemSpecName,
				item.isPrint,
				
				item.id
		};		
		
    	try {
			openDatabase();	
    		beginTransaction();
    		db.execSQL("update SaleFlows set RowNo = ?,ItemId=?,ItemCode=?,OriginalPrice=?,SalePrice=?,SaleQty=?,SaleMoney=?,DiscountType=?,DeductType=?,DeductValue=?,SalesmanId=?,SalesmanCode=?,SalesmanAmt=?,"
    							   + "ItemName=?,IsDiscount=?,CategoryId=?,Flag=?,BakDiscountType=?,BakSalePrice=?,BakSaleMoney=?,BakDiscountType2=?,BakSalePrice2=?,BakSaleMoney2=?,BakFlavorAddAmount2=?,"
    							   + "FlavorAddAmount=?,FlavorsIds=? ,packageType=?,printNo =?,ItemSpecName=?,isPrint = ? where Id = ?", args);
    		commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
	} 
	/**
	 * Stores a system parameter for the current tenant. A count decides between insert and update,
	 * so one row per tenant and key is kept as long as rows are added only through this method and
	 * saveSysParmNoTransaction. Failures are rolled back and rethrown as a bare Exception.
	 */
	public synchronized static void saveSysParm(String keyId,String keyValue) throws Exception {
		Cursor csr = null;
		int cnt = 0;
		try {
			openDatabase();	
		    beginTransaction();
		    csr = db.rawQuery("select count(1) from SysParms where TenantId = ? and KeyId = ? ",
		    		new String[]{String.valueOf(app.lastSyncTime), keyId});
		    if(csr.moveToNext()){
		    	cnt = csr.getInt(0);
		    }
		    if(0 == cnt){
		    	db.execSQL("insert into SysParms(TenantId,KeyId,KeyValue) values(?,?,?) ",
		    			new String[]{String.valueOf(app.lastSyncTime), keyId, keyValue});			
		    } else{
		    	db.execSQL("update SysParms set KeyValue = ? where TenantId = ? and KeyId = ? ",
		    			new String[]{keyValue, String.valueOf(app.lastSyncTime), keyId});
		    }
		    commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			throw new Exception();
		} finally {
			if(null != csr) {
				csr.close();
			}
			closeDatabase();
		}
		Log.d("SetSysParms", keyId+"/"+keyValue);
	}
	/**
	 * Replaces items with the categories of the current tenant, highest SortNo first, reading only
	 * Id and Name.
	 */
	public synchronized static void queryCategories(ArrayList<ListItemHolder> items){
    	String[] params = {String.valueOf(app.lastSyncTime)};
    	items.clear();
    	Cursor cursor = null;
      	try{     				
      		openDatabase();
      		beginTransaction();
			cursor = db.rawQuery("select Id,Name from Categories where TenantId = ? order by  SortNo  desc", params);
			while (cursor.moveToNext()) {
				ListItemHolder item = new ListItemHolder();
				item.id 	= cursor.getLong(0);
				item.name   = cursor.getString(1);
				items.add(item);
			}
			commitTransaction();
      	} catch (Exception e) {
      		e.printStackTrace();
      		rollbackTransaction();
      	} finally {
      		if (null!=cursor) {
      			cursor.close();
      		}
      		closeDatabase();
      }
    }

	/**
	 * Returns the last ItemSpec row for the item, with no tenant filter, or null when none exists
	 * or reading fails.
	 */
	public synchronized static ShiftSummary queryItemSpec(long itemId) {
		ShiftSummary item = null;
		Cursor cursor = null;
				try {
					openDatabase();
					beginTransaction();
					cursor = db.rawQuery("select * from ItemSpec where ItemId = ?", new String[]{String.valueOf(itemId)});
					try {
						while (cursor.moveToNext()) {
							item = new ShiftSummary();
							item.id = cursor.getLong(cursor.getColumnIndex("Id"));
							item.itemId = cursor.getLong(cursor.getColumnIndex("ItemId"));
							item.specId = cursor.getLong(cursor.getColumnIndex("SpecId"));
							item.tag = cursor.getString(cursor.getColumnIndex("SpecName"));
							item.price = cursor.getString(cursor.getColumnIndex("Price"));
						}
					} catch (Exception e) {
						// a partly read spec is not returned
						item = null;
						throw e;
					}
					commitTransaction();
				} catch (Exception e) {
					e.printStackTrace();
					rollbackTransaction();
				} finally {
					if(null != cursor) {
						cursor.close();
					}
					closeDatabase();
				}
				return item;
			}

	/**
	 * Does nothing while a transaction is open. Otherwise it closes the connection and helper and,
	 * even if closing throws, sets both fields to null, so the next openDatabase or
	 * beginTransaction starts over.
	 */
	public synchronized static void closeDatabase(){
		if(!inTransaction) {
			try {
				
				if (null!=db) {
					db.close();
				}
				if (null!=dbHelper) {
					dbHelper.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				dbHelper = null;
				db = null;
			}
		}
		
	}
	
	/**
	 * Performs the same insert-or-update as saveSysParm, but on db as it stands: it neither opens,
	 * begins, commits nor closes. The caller must therefore already hold an open connection, and
	 * it decides when the change is committed. Failures are rethrown as a bare Exception.
	 */
	public synchronized static void saveSysParmNoTransaction(String keyId,String keyValue) throws Exception {
		Cursor csr = null;
		int cnt = 0;
		try {
			
		    csr = db.rawQuery("select count(1) from SysParms where TenantId = ? and KeyId = ? ",
		    		new String[]{String.valueOf(app.lastSyncTime), keyId});
		    if(csr.moveToNext()){
		    	cnt = csr.getInt(0);
		    }
		    if(0 == cnt){
		    	db.execSQL("insert into SysParms(TenantId,KeyId,KeyValue) values(?,?,?) ",
		    			new String[]{String.valueOf(app.lastSyncTime), keyId, keyValue});			
		    } else{
		    	db.execSQL("update SysParms set KeyValue = ? where TenantId = ? and KeyId = ? ",
		    			new String[]{keyValue, String.valueOf(app.lastSyncTime), keyId});
		    }
		   
		} catch (Exception e) {
			e.printStackTrace();			
			throw new Exception();
		} finally {
			if(null != csr) {
				csr.close();
			}
		
		}
		Log.d("SetSysParms", keyId+"/"+keyValue);
	}
	
	
	
	//载入未结账单
    public synchronized static void loadUnsettledBill(BillInfo billInfo) {
    	// Copies the pending header (DataFlag 0) of the current tenant and branch into billInfo.
    	// When there is none, billInfo is left unchanged. Only the first row is read.
    	String[] params = {String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime)};
    	Cursor cursor = null;
      	try {
      		openDatabase();	
      		beginTransaction();
      		cursor = db.rawQuery("select * from BillInfo where TenantId = ? and BranchId = ? and DataFlag = 0", params);
      		if(cursor.moveToNext()) {
      			billInfo.billNo = cursor.getString(cursor.getColumnIndex("BillNo"));
      			billInfo.saleWay = SaleWay.fromCode(cursor.getInt(cursor.getColumnIndex("SaleWay")));
      			billInfo.saleMoney = cursor.getDouble(cursor.getColumnIndex("SaleMoney"));
      			billInfo.sourceBillId = cursor.getLong(cursor.getColumnIndex("SourceBillId"));
      			billInfo.sourceBillNo = cursor.getString(cursor.getColumnIndex("SourceBillNo"));
      			billInfo.operId = cursor.getLong(cursor.getColumnIndex("OperId"));
      			billInfo.memberInfo.id = cursor.getLong(cursor.getColumnIndex("MemberId"));
      			billInfo.memberInfo.memberCode = cursor.getString(cursor.getColumnIndex("MemberCode"));
      			billInfo.memberInfo.memberCardNo = cursor.getString(cursor.getColumnIndex("MemberCardNo"));
      			billInfo.memberInfo.memberName = cursor.getString(cursor.getColumnIndex("MemberName"));
      			billInfo.memberInfo.memberPhone = cursor.getString(cursor.getColumnIndex("MemberPhone"));
      			billInfo.memberInfo.birthday = cursor.getString(cursor.getColumnIndex("Birthday"));
      			billInfo.memberInfo.accountScore = cursor.getInt(cursor.getColumnIndex("AccountScore"));
      			billInfo.memberInfo.categoryId = cursor.getLong(cursor.getColumnIndex("CategoryId"));
      			billInfo.memberInfo.categoryCode = cursor.getString(cursor.getColumnIndex("CategoryCode"));
      			billInfo.memberInfo.categoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
      			billInfo.memberInfo.scheme = cursor.getString(cursor.getColumnIndex("Scheme"));
      			billInfo.memberInfo.discountRate = cursor.getShort(cursor.getColumnIndex("DiscountRate"));
      			billInfo.memberInfo.isCountScore = cursor.getString(cursor.getColumnIndex("IsCountScore"));
      			billInfo.cardNo = cursor.getString(cursor.getColumnIndex("CardNo"));
      			billInfo.isTakeAway = !"1".equals(cursor.getString(cursor.getColumnIndex("IsTakeAway"))) ? false : true;
    			
      			String t = cursor.getString(cursor.getColumnIndex("TableNum"));
				
				// As in queryBill, a 13-character table number is cleared to "". A NULL here
				// throws, which leaves billInfo partly filled after the rollback.
				if(t.length() == 13) {
					t = "";
				}
				
				billInfo.tableNum = t;
      			billInfo.billDate = cursor.getString(cursor.getColumnIndex("BillDate"));
      			billInfo.billType = OrderType.fromCode(cursor.getShort(cursor.getColumnIndex("BillType")));
      			billInfo.isPrintKitBill = cursor.getInt(cursor.getColumnIndex("IsPrintKitBill"));
      			billInfo.hasReadBill = cursor.getInt(cursor.getColumnIndex("HasReadBill"));
      			billInfo.memberInfo.isSaving = cursor.getString(cursor.getColumnIndex("IsSaving"));
      			billInfo.custNum = cursor.getInt(cursor.getColumnIndex("CustNum"));
      			billInfo.isSaving = cursor.getString(cursor.getColumnIndex("IsPrintAdvancePayBill"));
      		}
      		commitTransaction();      
      	  } catch (Exception e) {
      		e.printStackTrace();
      		rollbackTransaction();
      	  } finally {
      		if(null!=cursor) {
      			cursor.close();
      		}
      		closeDatabase();
      	  }
    }
    
    
    /**
     * Deletes one sale line by Id and closes the gap in the cart numbering: each cart line
     * (DataFlag 0) with a higher RowNo moves down by one. For cart rows numbered 1 to 4, deleting
     * row 2 leaves 1, 2, 3. flow.rowNo must be the deleted line's number. Failures are rolled back
     * and rethrown.
     */
    public synchronized static void deleteSaleFlow(SaleFlow flow) {
    	String[] params = {String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime), String.valueOf(flow.rowNo)};   	   			  		     		 	
    	
    	try {
			openDatabase();	
			beginTransaction();
			db.execSQL("delete from SaleFlows where Id = ?", new String[]{String.valueOf(flow.id)});
			db.execSQL("update SaleFlows set RowNo = RowNo - 1 where TenantId = ? and BranchId = ? and DataFlag = 0 and RowNo > ?", params);
			commitTransaction();
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
		} finally {
			closeDatabase();
		}
   }
    
    
    /**
     * Drops the payment lines of billNo and detaches the bill number from the pending header and
     * the cart lines, both DataFlag 0, by setting their BillNo to "". All three statements share
     * one transaction, and failures are rethrown.
     */
    public synchronized static void deleteBillAndPayments(String billNo){
    	Object[] params1 = {app.lastSyncTime, app.lastUpdateTime};
    	Object[] params2 = {app.lastSyncTime, app.lastUpdateTime, billNo};    	   	  			  		     		 	    	
    	try{
    		openDatabase();	
    		beginTransaction();
			db.execSQL("delete from PayFlows where TenantId = ? and BranchId = ? AND BillNo = ?", params2);
			// params1 holds only tenant and branch, because these two updates match every pending
			// header and cart line whatever number they carry.
			db.execSQL("Update BillInfo  Set BillNo = '' Where TenantId = ? and BranchId = ? and DataFlag = 0", params1);
			db.execSQL("Update SaleFlows Set BillNo = '' Where TenantId = ? and BranchId = ? and DataFlag = 0", params1);
			commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    		throw e;
    	} finally{
    		closeDatabase();
    	}
    }    
    
 	/**
 	 * Replaces items with the member categories of the current tenant; DiscountRate is read as a
 	 * short.
 	 */
 	public synchronized static void queryMemberCategories(ArrayList<DiscountInfo> items){
		String[] params = {String.valueOf(app.lastSyncTime)};
		items.clear();
		Cursor cursor = null;
      	try{  				
      		openDatabase();
      		beginTransaction();
			cursor = db.rawQuery("select * from MemberCategories where TenantId = ? ", params);
			while (cursor.moveToNext()) {
				DiscountInfo item = new DiscountInfo();
				item.id = cursor.getLong(cursor.getColumnIndex("Id"));
				item.code= cursor.getString(cursor.getColumnIndex("Code"));
				item.name = cursor.getString(cursor.getColumnIndex("Name"));
				item.scheme = cursor.getString(cursor.getColumnIndex("Scheme"));
				item.discountRate = cursor.getShort(cursor.getColumnIndex("DiscountRate"));
				item.isCountScore = cursor.getString(cursor.getColumnIndex("IsCountScore"));
				items.add(item);
			}
			commitTransaction();
      	  } catch (Exception e){
      		  e.printStackTrace();
      		  rollbackTransaction();
      	  } finally{
      		  if(null!=cursor) {
      			  cursor.close();
      		  }
      		  closeDatabase();
      	  }
    }
 	
 	/**
 	 * Returns the ItemDetail rows of an item in the current tenant as TotalsRecord objects through
 	 * readItemDetails. On failure, the empty list created up front is returned.
 	 */
 	public synchronized static List queryItemDetails(long itemId) {
		List items = new ArrayList();
		Cursor cursor = null;
		try {
			openDatabase();	
			beginTransaction();
			cursor =   db.rawQuery("select * from ItemDetail where ItemId = ? and TenantId = ?", new String[]{String.valueOf(itemId), String.valueOf(app.lastSyncTime)});	
    		items = readItemDetails(cursor);
    		commitTransaction(); 
		  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=cursor)	{
				cursor.close();
			}
			closeDatabase();
		}
		return items;
	}
 	
 	/**
 	 * Opens a connection first when none exists, so callers may skip openDatabase. Because commit
 	 * and rollback reset dbHelper, a call after a finished operation reconnects. inTransaction is
 	 * set only after the transaction has begun, so a failing begin leaves the flag false.
 	 */
 	public synchronized static void beginTransaction() {
 		if (null == dbHelper) {
 			openDatabase();
 		}

 		db.beginTransaction();
 		inTransaction = true;
 	}
 	/**
 	 * Stores a bill with its sale and payment lines unless a BillInfo row with the same number
 	 * already exists, in any tenant or branch; in that case nothing is written and the empty
 	 * transaction is committed. Failures roll back every insert and are rethrown. There is no
 	 * openDatabase call, because beginTransaction connects on its own.
 	 */
 	public synchronized static void insertBillIfAbsent(BillInfo billInfo){
		ArrayList<SaleFlow> saleFlows = billInfo.saleFlowList;
		ArrayList<NotNetPayFlow> payFlows = billInfo.payFlowList;
		// Holds the same values as in saveBill, but IsPrintAdvancePayBill comes right after
		// CustNum in this column list, so billInfo.isSaving is the 23rd value here. The order must
		// follow the insert at the end of the method.
		Object[] args = new Object[]{
				billInfo.dataFlag,
				billInfo.saleWay.getCode(),
				billInfo.saleMoney,
				billInfo.sourceBillId,
				billInfo.sourceBillNo,
				billInfo.operId,
				billInfo.memberInfo.id,
				billInfo.memberInfo.memberCode,
				billInfo.memberInfo.memberName, 
				billInfo.memberInfo.birthday,  
				billInfo.memberInfo.accountScore,
				billInfo.memberInfo.categoryId,  
				billInfo.memberInfo.categoryCode,  
				billInfo.memberInfo.categoryName,  
				billInfo.memberInfo.scheme, 
				billInfo.memberInfo.isCountScore, 
				billInfo.memberInfo.discountRate, 
				billInfo.tableNum,    
				billInfo.billDate,  
				billInfo.billType.ordinal(),
				billInfo.isPrintKitBill,
				billInfo.custNum,
				billInfo.isSaving,
				app.lastSyncTime,
				app.lastUpdateTime,
				billInfo.billNo, 
				billInfo.memberInfo.memberCardNo,  
				billInfo.memberInfo.memberPhone, 
				billInfo.cardNo, 
				billInfo.isTakeAway, 
				billInfo.hasReadBill, 
				billInfo.memberInfo.isSaving
		};
		
		try{	
			beginTransaction();
			
			String[] args1 = new String[]{
					billInfo.billNo
			};
			
			// The existence check ignores tenant and branch, while the inserts below use the
			// current ones.
			Cursor c = db.rawQuery("SELECT * FROM BillInfo WHERE BillNo = ?", args1);
			int found = c.getCount();
			c.close();
			
			// Lines and payments are inserted before the header in the same transaction, so a
			// failure on the header also discards them.
			if(found == 0) {
							
				//insert SaleFlows
				for (int i = 0; i < saleFlows.size(); i++) {
					SaleFlow item = saleFlows.get(i);
					LogUtil.info("rowNo = "+item.rowNo);
					Object[] args2 = new Object[]{
						app.lastSyncTime, 
						app.lastUpdateTime,
						item.dataFlag, 
						item.billNo,     
						item.rowNo, 
						item.itemId, 
						item.flag,     
						item.itemCode,     
						item.originalPrice,     
						item.price,  
						item.qty,    
						item.amount,  
						item.discountType.ordinal(),     
						item.flavorsIds,
						item.flavorAddAmount,      
						item.type, 
						item.itemName,     
						item.isDiscount,     
						item.categoryId,
						item.pic,     
						item.tableNum,
						item.time,
						item.printNo,
						item.isPrint,
						item.isDiscounted,
						item.isPrintKitBill,
						item.isLabelPrint,
						item.isEstimateCleared,
						item.packageItemId,
						item.packageSaleFlowId,
						item.itemSpecName
					};      	
					
					db.execSQL("INSERT INTO SaleFlows (TenantId,BranchId,DataFlag,BillNo,RowNo,ItemId,Flag,ItemCode,OriginalPrice,SalePrice,SaleQty,SaleMoney,DiscountType,FlavorsIds,FlavorAddAmount,packageType,ItemName,IsDiscount,CategoryId,Pic,TableNum,Time,printNo,isPrint,isDiscounted,isPrintKitBill,"
							+ "isLabelPrint,isEstimateCleared,packageItemId,PackageSaleFlowId,ItemSpecName ) VALUES (?,?,?,?, ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,  ?,?,?,?,?,?, ?,?,?,?,?,?)", args2);
					Log.d("DbSQLite", "insert into SaleFlows done");
				
				}
				//insert PayFlows
				for (int i = 0; i < payFlows.size(); i++) {
					NotNetPayFlow item = payFlows.get(i);
					
					Object[] args2 = new Object[]{
	        	          app.lastSyncTime,
	        	          app.lastUpdateTime,
	        	          item.rowNo,
	        	          item.payFlag, 
	        	          item.paymentId,
	        	          item.paymentCode,
	        	          item.paymentName,
	        	          item.currencyId,
	        	          item.currencyCode,
	        	          item.currencyName,
	        	          item.currencyRate,
	        	          item.payAmount,
	        	          item.payCardNo,
	        	          item.changeAmount,	
	        	          item.billNo,
	        	          item.dataFlag                	          
	        };
					db.execSQL("INSERT INTO PayFlows (TenantId,BranchId,RowNo,PayFlag,PaymentId,PaymentCode,PaymentName,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,PayAmt,PayCardNo,ChgAmount,BillNo,DataFlag ) VALUES (?,?,?,?,?, ?,?,?,?,?, "
								   + "?,?,?,?,?,?) ", args2); 
					Log.d("DbSQLite", "insert into PayFlows done");
				}
				
				db.execSQL("INSERT INTO BillInfo ( DataFlag,SaleWay,SaleMoney,SourceBillId,SourceBillNo,OperId,MemberId,MemberCode,MemberName,BirthDay,AccountScore,CategoryId,"
						+ "CategoryCode,CategoryName,Scheme,IsCountScore,DiscountRate,TableNum,BillDate,BillType,IsPrintKitBill,CustNum,IsPrintAdvancePayBill,"
						+ "TenantId,BranchId,BillNo,MemberCardNo,MemberPhone,CardNo,IsTakeAway,HasReadBill, IsSaving ) VALUES (?,?,?,?,?, ?,?,?,?,?, "
						+ "?,?,?,?,?, ?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?)", args);
				Log.d("DbSQLite", "insert into BillInfo done");
			}
			// There is no finally block here: commitTransaction and rollbackTransaction close the
			// connection themselves.
			commitTransaction();   	  
		} catch (Exception e) {
			rollbackTransaction();
			throw e;
    	}
    }
 	
 	
 	/**
 	 * Overwrites item's fields with the stored SaleFlows row of the same Id through fillSaleFlow.
 	 * When that row no longer exists, item is left as it was.
 	 */
 	public synchronized static void reloadSaleFlow(SaleFlow item) {
		Cursor cursor = null;				
		String[] params = {String.valueOf(item.id)};
		try {
			openDatabase();	
			beginTransaction();
			cursor = db.rawQuery("select * from SaleFlows where Id = ?", params);
			if (cursor.moveToNext()) {
				fillSaleFlow(cursor, item);				
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally{
			if (null!=cursor)	{
				cursor.close();
			}
			closeDatabase();
		}
	}
 	
 	/**
 	 * Sets the bill number on the pending header (DataFlag 0) of the current tenant and branch.
 	 * Errors are printed and rolled back.
 	 */
 	public synchronized static void updateBillNo(String billNum) {
		
		Object[] args = new Object[]{
				billNum,
				app.lastSyncTime,
		        app.lastUpdateTime};
	
		try {
			openDatabase();	
			beginTransaction();
			db.execSQL("update BillInfo set BillNo = ? where TenantId = ? and BranchId = ? and DataFlag = 0", args);
			commitTransaction();  
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
	}
 	
 	/**
 	 * Moves a bill to another table by rewriting TableNum on its lines and its header. Rows are
 	 * matched by bill number only, across tenants and branches.
 	 */
 	public synchronized static void updateTableNum(String billNo, String tableNum) {
		try {
			openDatabase();
			beginTransaction();
			db.execSQL("update SaleFlows set TableNum = ? where BillNo = ?  ", new String[] { tableNum, billNo });  
			db.execSQL("update BillInfo set TableNum = ? where BillNo = ?  ", new String[] { tableNum, billNo });   
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
	}
	
 	/**
 	 * Appends to bills, without clearing it first, one BillInfo per distinct table, number and
 	 * date among the held headers (DataFlag 1) of the current tenant and branch. Only those three
 	 * fields are filled.
 	 */
 	public synchronized static void queryTableBills(ArrayList<BillInfo> bills) {
		String[] params = { String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime) };
		Cursor cursor = null;
		try {
			openDatabase();
			beginTransaction();	
			cursor = db.rawQuery("select distinct TableNum, BillNo,BillDate from BillInfo where " + " TenantId = ? and BranchId=? and DataFlag=1 ", params);
			while (cursor.moveToNext()) {
				BillInfo item = new BillInfo();
				item.billNo = cursor.getString(cursor.getColumnIndex("BillNo"));
				item.tableNum = cursor.getString(cursor.getColumnIndex("TableNum"));
				item.billDate = cursor.getString(cursor.getColumnIndex("BillDate"));
				bills.add(item);
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
	}
 	/**
 	 * Returns the last Payments row with the given code in the current tenant, or null. Unlike in
 	 * queryCashPayments, PaymentType is not copied here.
 	 */
 	public synchronized static CurrencyInfo queryPaymentByCode(String code) {
		CurrencyInfo item = null;
		Cursor cursor = null;
		String[] params = { String.valueOf(app.lastSyncTime), code };
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select * from Payments where TenantId = ? and Code = ?",params);
			while (cursor.moveToNext()) {
				item = new CurrencyInfo();
				item.id = cursor.getLong(cursor.getColumnIndex("Id"));
				item.code = cursor.getString(cursor.getColumnIndex("Code"));
				item.name = cursor.getString(cursor.getColumnIndex("Name"));
				item.currencyId= cursor.getLong(cursor.getColumnIndex("CurrencyId"));
				item.currencyCode = cursor.getString(cursor.getColumnIndex("CurrencyCode"));
				item.currencyName = cursor.getString(cursor.getColumnIndex("CurrencyName"));
				item.currencyRate = cursor.getDouble(cursor.getColumnIndex("CurrencyRate"));
				item.sortNo = cursor.getInt(cursor.getColumnIndex("SortNo"));
				item.isRechargeUsed = cursor.getString(cursor.getColumnIndex("IsRechargeUsed"));
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		return item;
	}
 	
 	/**
 	 * Returns the ShortName of the Items row with this Id. The result is "" when no row exists or
 	 * reading fails, and null when the column is NULL.
 	 */
 	public synchronized static String queryItemShortName(long id) {
		String result ="";
		Cursor cursor = null;
		try {			
			openDatabase();
    		beginTransaction();		
			cursor = db.rawQuery("select ShortName from Items where Id = ?", new String[]{String.valueOf(id)});	
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			commitTransaction(); 
		} catch (Exception e) {
			e.printStackTrace();		
			rollbackTransaction();
		} finally {
			if (null !=cursor)	{
				cursor.close();
			}
			closeDatabase();
		}
		return result;
	}
 	
 	/**
 	 * Clears inTransaction before anything else, so the closeDatabase call at the end really
 	 * closes. Marking success and then ending the transaction commits it. db must be open when
 	 * this runs.
 	 */
 	public synchronized static void commitTransaction() {
		inTransaction = false;
		db.setTransactionSuccessful();
		db.endTransaction();
		closeDatabase();
	}
    
 	/**
 	 * Returns the stored Pwd for an operator code in any tenant or branch, or "" when the code is
 	 * unknown or the query fails.
 	 */
 	public synchronized static String queryOperatorPwd(String code){
		Cursor csr = null;
		String pwd = "";
		try {
			openDatabase();	
    		beginTransaction();			
			csr = db.rawQuery("select  Pwd from Operators where  Code = ?", new String[]{ code });
			pwd = csr.moveToNext() ? csr.getString(0) : "";
			commitTransaction(); 
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=csr) {
				csr.close();
			}
			closeDatabase();
		}
		return pwd;
	}
 	
 	/**
 	 * Ending the transaction without setTransactionSuccessful makes SQLite discard its changes.
 	 * Clearing inTransaction first lets closeDatabase close the connection.
 	 */
 	public synchronized static void rollbackTransaction() {
		inTransaction = false;
		if(null != db) {
			// The null check lets this run after openDatabase has failed and already cleared db.
			db.endTransaction();
		}
		
		closeDatabase();
	}
 	
 	/**
 	 * Returns the last Items row with this code in any tenant through readItem, or null when there
 	 * is none or the query fails.
 	 */
 	public synchronized static RecordInfo  queryItemByCode(String itemCode) {
 		Cursor cursor = null;
		RecordInfo item = null;
		try{
			openDatabase();	
			beginTransaction();
			cursor = db.rawQuery("select * from Items where Code = ?", new String[]{String.valueOf(itemCode)});
			item = readItem(cursor);
    		commitTransaction();   	  
		 } catch (Exception e){
			 e.printStackTrace();
			 rollbackTransaction();
		 } finally {
			 if (null!=cursor)
				 cursor.close();
				 closeDatabase();	  
		 }
		return item;
	}
	  
	/**
	 * Empties sixteen tables for all tenants and branches; SysParms and ItemDetail are not
	 * touched. No transaction is used, so each delete commits on its own, and an error partway
	 * leaves the earlier tables already empty; the error is printed.
	 */
	public synchronized static void clearAllData() {
		try {
			openDatabase();
			db.delete("Categories", null, null);
			db.delete("Items", null, null);
			db.delete("ItemMultcodes", null, null);
			db.delete("Payments", null, null);
			db.delete("MemberCategories", null, null);
			db.delete("SaleFlows", null, null);
			db.delete("Flavors", null, null);
			db.delete("PayFlows", null, null);
			db.delete("BillInfo", null, null);
			db.delete("Operators", null, null);
			db.delete("PosDisplaies", null, null);
			db.delete("OperatorLog", null, null);
			db.delete("ItemSpec", null, null);
			db.delete("PromotionItems", null, null);
			db.delete("Tables", null, null);
			db.delete("TableAreas", null, null);
			LogUtil.info("数据清空成功...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Runs the same lookup as queryItemByCode: the last Items row with this code in any tenant, or
	 * null when none matches or the query fails.
	 */
	public synchronized static RecordInfo queryItemByCodeAlt(String code) {
		Cursor cursor = null;
		RecordInfo item = null;
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select * from Items where Code = ?",new String[] { code });
			item = readItem(cursor);
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null != cursor)
				cursor.close();
				closeDatabase();
		}
		return item;
	}
	
	 /**
	  * Deletes the ItemSpec rows of all tenants and branches in one transaction.
	  */
	 public synchronized static void deleteItemSpecs() {
	    	try {
	    		openDatabase();	
				beginTransaction();
				db.execSQL("delete from ItemSpec", new Object[]{});
				commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				rollbackTransaction();
			} finally {
				closeDatabase();				
			}
	  }	 
	 /**
	  * Deletes the PromotionItems rows of all tenants and branches in one transaction.
	  */
	 public synchronized static void deletePromotionItems() {
		 try {
			 openDatabase();	
				beginTransaction();
				db.execSQL("delete from PromotionItems", new Object[]{});
				commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();					
		} 	
	 }
	 
		/**
		 * 退单：挂起的单据记为退货（SaleWay），它的单据行与商品行改为 DataFlag 2，不再算挂单
		 * （挂单是 DataFlag 1，购物车是 0）。
		 */
		public synchronized static void markBillReturned(String billNo) {
			// Only a held bill (DataFlag 1) in the current tenant and branch is changed; a number
			// that matches only cart rows or already returned rows leaves the tables as they are.
			// Header and lines change in one transaction.
			Object[] bill = {SaleWay.RETURN.getCode(), app.lastSyncTime, app.lastUpdateTime, billNo};
			Object[] flows = {app.lastSyncTime, app.lastUpdateTime, billNo};
			try {
				openDatabase();
				beginTransaction();
				db.execSQL("update BillInfo set SaleWay = ?, DataFlag = 2 where TenantId = ? and BranchId = ? and BillNo = ? and DataFlag = 1", bill);
				db.execSQL("update SaleFlows set DataFlag = 2 where TenantId = ? and BranchId = ? and BillNo = ? and DataFlag = 1", flows);
				commitTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				rollbackTransaction();
			} finally {
				closeDatabase();
			}
		}

		/**
		 * Reopens a held bill as the cart. The pending header (DataFlag 0) is deleted, the bill's
		 * held lines (DataFlag 1) get BillNo "" and DataFlag 0, and its held header gets the same
		 * values. Cart lines already present are kept, so they join the reopened ones. The result
		 * is false when no line or no header moved, but the header delete and any moved lines are
		 * still committed.
		 */
		public synchronized static boolean cancelBill(String billNo) {
			boolean ret = true;
			
			String[] args = new String[]{
					app.lastSyncTime+"",
					app.lastUpdateTime+"",
					billNo
			};
			ContentValues cv = new ContentValues(); //清空  
			cv.put("BillNo", "");
			cv.put("DataFlag", "0");
			int count = 0;
			try {
				
				openDatabase();
				beginTransaction();
				// The old pending header is removed first, so that the reopened bill's header can
				// become the pending one.
				db.execSQL("delete from BillInfo where TenantId=? and BranchId =? and DataFlag=0", new String[]{app.lastSyncTime+"", app.lastUpdateTime+""});
				count = db.update("SaleFlows", cv, "TenantId=? and BranchId =? and BillNo=? and DataFlag=1", args);
				
				if(count > 0) {
					// The header moves only when at least one line moved. Otherwise count stays 0
					// and the result is false.
					count = db.update("BillInfo", cv, "TenantId=? and BranchId =? and BillNo=? and DataFlag=1", args);
				}
				
				commitTransaction();
				
				if(count <= 0) {
					ret = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				rollbackTransaction();
				if(count <= 0) {
					ret = false;
				}
			}finally {
				closeDatabase();
			}
			
			return ret;
		}

	/**
	 * Deletes the Tables rows of all tenants and branches.
	 */
	public synchronized static void deleteTables() {
		try {
			openDatabase();
			beginTransaction();
			db.execSQL("delete from Tables", new Object[] {});
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Deletes a bill's lines and then its header in the current tenant and branch, and returns
	 * true only when both deletes removed rows. A bill with three lines and one header gives
	 * counts 3 then 1, so the result is true; a bill without lines is left untouched and gives
	 * false. Errors are rolled back without being printed and give false.
	 */
	public synchronized static boolean deleteBillRecords(String billNo) {
		boolean ret = true;
		String[] args = new String[] {
				billNo,
				app.lastSyncTime + "",
				app.lastUpdateTime + "" };
		int count = 0;
		try {
			openDatabase();
			beginTransaction();
			// Arguments are ordered BillNo, TenantId, BranchId to match this where clause.
			count = db.delete("SaleFlows", "BillNo=? and TenantId=? and BranchId=?", args);

			if (count > 0) {
				count = db.delete("BillInfo", "BillNo=? and TenantId=? and BranchId=?", args);
			}

			commitTransaction();

			if (count <= 0) {
				ret = false;
			}
		} catch (Exception e) {
			rollbackTransaction();
		} finally {
			closeDatabase();
		}

		if (count > 0) {
			return ret;
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes the TableAreas rows of all tenants and branches.
	 */
	public synchronized static void deleteTableAreas() {
    	try {
    		openDatabase();
    		beginTransaction();
    		db.execSQL("delete from TableAreas", new Object[]{});	
    		commitTransaction();
      	  } catch (Exception e){
      		  e.printStackTrace();
      		  rollbackTransaction();
      	  } finally {      		 
      		 closeDatabase();
      	  }        
    }
	
	/**
	 * Returns true when at least one held line (DataFlag 1) of the current tenant and branch sits
	 * on the table. The ids are collected only to be counted, and a query failure yields false.
	 */
	public synchronized static boolean hasItemsOnTable(String tableNum) {
		boolean bRet = true;
		ArrayList itemids = new ArrayList();
		String[] params = { String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime), tableNum };
		Cursor cursor = null;
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select   ItemId from SaleFlows where " + "TenantId = ? and BranchId=? and TableNum=? and DataFlag=1 ", params);
			while (cursor.moveToNext()) {
				itemids.add(cursor.getString(0));
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}

		if (itemids.size() <= 0) {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Returns the bill number of the table's held line with the highest RowNo, since the loop
	 * keeps the last row in ascending order. Returns null when the table has no held lines or the
	 * query fails.
	 */
	public synchronized static String queryBillNoByTable(String tableNum) {
		String billNo = null;
		Cursor cursor = null;
		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("select billNo from SaleFlows where TenantId = ? and BranchId=? and TableNum =? and DataFlag= 1 order by RowNo asc",
					new String[] { String.valueOf(app.lastSyncTime),String.valueOf(app.lastUpdateTime), tableNum });

			while (cursor.moveToNext()) {
				billNo = cursor.getString(0);
			}
			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			return null;
		} finally {

			if (null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}

		return billNo;
	}

	/**
	 * Returns the held bills (DataFlag 1) of the current tenant and branch whose number does not
	 * start with MB, each with the SaleFlows rows carrying its number; the line query has no
	 * tenant, branch or DataFlag filter. Any exception, such as a NULL TableNum reaching length(),
	 * rolls back and returns null.
	 */
	public synchronized static List queryUnsettledBills() {
    	String[] arr = new String[]{String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime)};
    	Cursor csr = null;
    	List list = null;
      	try{    				    		
      		openDatabase();
      		beginTransaction();
      		csr =  db.rawQuery("SELECT * FROM BillInfo WHERE TenantId = ? AND BranchId = ? AND DataFlag ='1' AND BillNo NOT LIKE 'MB%' ", arr);
      		list = new ArrayList();
      		
      		LogUtil.info("========billinfo count="+csr.getCount());
      		
      		while(csr.moveToNext()){
    			BillInfo billInfo = new BillInfo();
      			billInfo.dataFlag = csr.getInt(csr.getColumnIndex("DataFlag"));
      			billInfo.billNo = csr.getString(csr.getColumnIndex("BillNo"));
      			billInfo.saleWay = SaleWay.fromCode(csr.getInt(csr.getColumnIndex("SaleWay")));
      			billInfo.saleMoney = csr.getDouble(csr.getColumnIndex("SaleMoney"));
    			billInfo.operId = csr.getLong(csr.getColumnIndex("OperId"));   			
    			String t = csr.getString(csr.getColumnIndex("TableNum"));
 				
 				if(t.length() == 13) {
 					t = "";
 				}
 				
 				billInfo.tableNum = t;
    			billInfo.billDate = csr.getString(csr.getColumnIndex("BillDate"));
    			billInfo.billType = OrderType.fromCode(csr.getShort(csr.getColumnIndex("BillType")));
    			
    			billInfo.sourceBillId = csr.getLong(csr.getColumnIndex("SourceBillId"));
    			billInfo.sourceBillNo = csr.getString(csr.getColumnIndex("SourceBillNo"));
    			billInfo.isPrintKitBill = csr.getInt(csr.getColumnIndex("IsPrintKitBill"));
    			billInfo.custNum = csr.getInt(csr.getColumnIndex("CustNum"));
    			billInfo.cardNo = csr.getString(csr.getColumnIndex("CardNo"));
    			billInfo.isTakeAway = "1".equals(csr.getString(csr.getColumnIndex("IsTakeAway"))) ? true : false;
    			
    			billInfo.hasReadBill = csr.getInt(csr.getColumnIndex("HasReadBill"));
    			billInfo.isSaving = csr.getString(csr.getColumnIndex("IsPrintAdvancePayBill"));
    			
    			billInfo.memberInfo.id = csr.getLong(csr.getColumnIndex("MemberId"));
    			billInfo.memberInfo.memberCode = csr.getString(csr.getColumnIndex("MemberCode"));
    			billInfo.memberInfo.memberCardNo = csr.getString(csr.getColumnIndex("MemberCardNo"));
    			billInfo.memberInfo.memberName = csr.getString(csr.getColumnIndex("MemberName"));
    			billInfo.memberInfo.memberPhone = csr.getString(csr.getColumnIndex("MemberPhone"));
    			
    			billInfo.memberInfo.birthday = csr.getString(csr.getColumnIndex("Birthday"));
    			billInfo.memberInfo.accountScore = csr.getInt(csr.getColumnIndex("AccountScore"));
    			billInfo.memberInfo.categoryId = csr.getLong(csr.getColumnIndex("CategoryId"));
    			billInfo.memberInfo.categoryCode = csr.getString(csr.getColumnIndex("CategoryCode"));
    			billInfo.memberInfo.categoryName = csr.getString(csr.getColumnIndex("CategoryName"));
    			
    			billInfo.memberInfo.scheme = csr.getString(csr.getColumnIndex("Scheme"));
    			billInfo.memberInfo.discountRate = csr.getShort(csr.getColumnIndex("DiscountRate"));
    			billInfo.memberInfo.isSaving = csr.getString(csr.getColumnIndex("IsSaving"));
    			billInfo.memberInfo.isCountScore = csr.getString(csr.getColumnIndex("IsCountScore"));
    			
    			   			
    			//SaleFlow
    			Cursor cFlow = null; 
    			String[] args1 = new String[]{
						billInfo.billNo
				};
    			cFlow = db.rawQuery("SELECT * FROM SaleFlows WHERE BillNo = ?", args1);
    			LogUtil.info("========SaleFlow count="+cFlow.getCount());
    			billInfo.saleFlowList = new ArrayList<SaleFlow>();
    			while(cFlow.moveToNext()) {
    				SaleFlow item = new SaleFlow();		 
    				
    				item.dataFlag = cFlow.getInt(cFlow.getColumnIndex("DataFlag"));
    				item.billNo = cFlow.getString(cFlow.getColumnIndex("BillNo"));
    				item.rowNo = cFlow.getInt(cFlow.getColumnIndex("RowNo"));
    				item.itemId = cFlow.getLong(cFlow.getColumnIndex("ItemId"));	
    				item.flag = cFlow.getLong(cFlow.getColumnIndex("Flag"));			
    				item.itemCode = cFlow.getString(cFlow.getColumnIndex("ItemCode"));
    				item.originalPrice = cFlow.getDouble(cFlow.getColumnIndex("OriginalPrice"));
    				item.price = cFlow.getDouble(cFlow.getColumnIndex("SalePrice"));
    				item.qty = cFlow.getDouble(cFlow.getColumnIndex("SaleQty"));
    				item.amount = cFlow.getDouble(cFlow.getColumnIndex("SaleMoney"));					
    				item.discountType = DiscountType.fromCode(cFlow.getInt(cFlow.getColumnIndex("DiscountType")));
    				item.salesmanId = cFlow.getLong(cFlow.getColumnIndex("SalesmanId"));
    				item.salesmanCode = cFlow.getString(cFlow.getColumnIndex("SalesmanCode"));
    				item.salesmanAmt = cFlow.getDouble(cFlow.getColumnIndex("SalesmanAmt"));			
    				
    				item.flavorsIds = cFlow.getString(cFlow.getColumnIndex("FlavorsIds"));
    				item.flavorAddAmount = cFlow.getDouble(cFlow.getColumnIndex("FlavorAddAmount"));
    				item.type = cFlow.getInt(cFlow.getColumnIndex("packageType"));
    				item.itemName = cFlow.getString(cFlow.getColumnIndex("ItemName"));   				
    				item.categoryId = cFlow.getLong(cFlow.getColumnIndex("CategoryId"));
    				item.pic = cFlow.getString(cFlow.getColumnIndex("Pic"));
    				String tNum = cFlow.getString(cFlow.getColumnIndex("TableNum"));
    				
    				if(tNum.length() == 13) {
    					tNum = "";
    				}
    				
    				item.tableNum = tNum;
    				item.time = cFlow.getString(cFlow.getColumnIndex("Time"));
    				item.printNo = cFlow.getString(cFlow.getColumnIndex("printNo"));
    				
    				item.isPrint = cFlow.getString(cFlow.getColumnIndex("isPrint"));
    				
    				item.isPrintKitBill = cFlow.getString(cFlow.getColumnIndex("isPrintKitBill"));
    				
    				item.isDiscounted = cFlow.getString(cFlow.getColumnIndex("isDiscounted"));
    				
    				item.isDiscount = cFlow.getString(cFlow.getColumnIndex("IsDiscount"));
    				
    				item.isLabelPrint = cFlow.getString(cFlow.getColumnIndex("isLabelPrint"));
    				
    				item.isEstimateCleared = cFlow.getString(cFlow.getColumnIndex("isEstimateCleared"));
    				
    				item.packageItemId = cFlow.getLong(cFlow.getColumnIndex("packageItemId"));
    				
    				item.itemSpecName = cFlow.getString(cFlow.getColumnIndex("ItemSpecName"));
    				   				  			
    				billInfo.saleFlowList.add(item);
    			}
    			
    			cFlow.close();
    			list.add(billInfo);
      		}
    		
    		commitTransaction();
      	  } catch (Exception e){
      		e.printStackTrace();
      		rollbackTransaction();
      		return null;
      	  } finally{
      		if(null!=csr) {
      			csr.close();
      		}
      		closeDatabase();
      	  }
      	  return list;
    }

	/**
	 * Returns the dining tables of the current tenant and branch in the order SQLite yields them,
	 * or null rather than an empty list when the query fails.
	 */
	public synchronized static List queryTables() {
		List list = null;
		String[] arr = new String[] { String.valueOf(app.lastSyncTime),String.valueOf(app.lastUpdateTime) };
		Cursor csr = null;
		try {
			openDatabase();
			beginTransaction();
			csr = db.rawQuery("SELECT * FROM Tables WHERE TenantId = ? AND BranchId = ?", arr);
			list = new ArrayList();

			LogUtil.info("========tablesInfo count=" + csr.getCount());

			while (csr.moveToNext()) {
				Table table = new Table();
				table.areaId = csr.getLong(csr.getColumnIndex("AreaId"));
				table.id = csr.getLong(csr.getColumnIndex("Id"));
				table.mainTableId = csr.getLong(csr.getColumnIndex("MainTableId"));

				table.currentSeats = csr.getInt(csr.getColumnIndex("CurrentSeats"));
				
				table.seats = csr.getInt(csr.getColumnIndex("Seats"));			
				table.status = csr.getInt(csr.getColumnIndex("Status"));
				table.useStatus = csr.getInt(csr.getColumnIndex("UseStatus"));
				table.memo = csr.getString(csr.getColumnIndex("Memo"));
				table.name = csr.getString(csr.getColumnIndex("Name"));
				table.openDate = csr.getString(csr.getColumnIndex("OpenDate"));

				list.add(table);
			}

			commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			return null;
		} finally {
			if (null !=csr) {
				csr.close();
			}
			closeDatabase();
		}
		return list;
	}

	/**
	 * Deletes a bill in three steps, lines, payments, then header, and runs each step only when
	 * the previous one removed rows; it returns true only when all three did. A bill with lines
	 * but no payments has its lines deleted and committed, keeps its header, and gives false.
	 * Errors are rolled back and give false.
	 */
	public synchronized static boolean deleteBillAndRelated(String billNo) {
		boolean ret = true;
		String[] args = new String[] { billNo, app.lastSyncTime + "", app.lastUpdateTime + "" };
		int count = 0;
		try {
			beginTransaction();
			// Like deleteBillRecords, this connects through beginTransaction without openDatabase,
			// and the arguments are ordered BillNo, TenantId, BranchId.
			count = db.delete("SaleFlows", "BillNo=? and TenantId=? and BranchId=?", args);
			
			if (count > 0) {
				count = db.delete("PayFlows", "BillNo=? and TenantId=? and BranchId=?", args);
			}
			
			if (count > 0) {
				count = db.delete("BillInfo", "BillNo=? and TenantId=? and BranchId=?", args);
			}
			
			commitTransaction();
			
			if (count <= 0) {
				ret = false;
			}
		} catch (Exception e) {		
			rollbackTransaction();
		} finally {
			closeDatabase();
		}
		
		if(count > 0) {
			return ret;
		}else {
			return false;
		}
	}
	
	/**
	 * Counts the distinct bill numbers among the held lines (DataFlag 1) of the current tenant and
	 * branch; returns 0 on error.
	 */
	public synchronized static int countBills(){
		String[] params = {String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime)};
		Cursor cursor = null;
		int count = 0;

		try{	    	
			openDatabase();	
			beginTransaction();			 
			cursor = db.rawQuery("select distinct BillNo from SaleFlows where TenantId = ? and BranchId=? and DataFlag=1 order by BillNo asc", params);
			count = cursor.getCount();
			commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			rollbackTransaction();
		} finally{

			if(null !=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		return count;
	}
	
    /**
     * Reads a bill by number in any tenant, with its lines through fillSaleFlow and its payment
     * lines. The BillInfo is created right after the transaction starts, so only a failure to
     * begin returns null; a later failure returns whatever was read before it, after rollback.
     * cardNo is filled with the table number.
     */
    public synchronized static BillInfo queryBillDetail(String billNo) {
      BillInfo billInfo = null;
      String[] params = {billNo};
    	Cursor cursor = null;
      	try {
  
      		beginTransaction();	
				billInfo = new BillInfo();
				
	      		cursor = db.rawQuery("SELECT * FROM BillInfo WHERE BillNo = ? ", params);	      		
	      		while(cursor.moveToNext()){
	      			billInfo.billNo = cursor.getString(cursor.getColumnIndex("BillNo"));
	      			billInfo.saleWay = SaleWay.fromCode(cursor.getInt(cursor.getColumnIndex("SaleWay")));
	      			billInfo.isTakeAway = !"1".equals(cursor.getString(cursor.getColumnIndex("IsTakeAway"))) ? false : true;
	      			billInfo.saleMoney = cursor.getDouble(cursor.getColumnIndex("SaleMoney"));
	      			billInfo.tableNum = cursor.getString(cursor.getColumnIndex("TableNum"));
	      			billInfo.cardNo = billInfo.tableNum;
	      			billInfo.custNum = cursor.getInt(cursor.getColumnIndex("CustNum"));
	      			billInfo.isSaving = cursor.getString(cursor.getColumnIndex("IsPrintAdvancePayBill"));
	      		}
	      		cursor.close();

	      		cursor = null;
	    
	      		cursor = db.rawQuery("SELECT * FROM SaleFlows WHERE BillNo = ? ", params);	      		
	      		billInfo.saleFlowList = new ArrayList<SaleFlow>();
	      		while(cursor.moveToNext()){
	      			SaleFlow item = new SaleFlow();
	      			
	      			fillSaleFlow(cursor, item);
	      			   			
	    			billInfo.saleFlowList.add(item);
	      		}
	      		cursor.close();
	      		cursor = null;
	      		
	      		cursor= db.rawQuery("SELECT * FROM PayFlows WHERE BillNo = ? ", params);
	      		billInfo.payFlowList = new ArrayList<NotNetPayFlow>();
	      		while(cursor.moveToNext()){
	      			NotNetPayFlow item = new NotNetPayFlow();
	      			
	      			item.rowNo = cursor.getInt(cursor.getColumnIndex("RowNo"));
	    			item.payFlag = cursor.getInt(cursor.getColumnIndex("PayFlag"));
	    			item.paymentId = cursor.getLong(cursor.getColumnIndex("PaymentId"));
	    			item.paymentCode = cursor.getString(cursor.getColumnIndex("PaymentCode"));
	    			item.paymentName = cursor.getString(cursor.getColumnIndex("PaymentName"));
	    			item.currencyId = cursor.getLong(cursor.getColumnIndex("CurrencyId"));
	    			item.currencyCode = cursor.getString(cursor.getColumnIndex("CurrencyCode"));
	    			item.currencyName = cursor.getString(cursor.getColumnIndex("CurrencyName"));
	    			item.currencyRate = cursor.getDouble(cursor.getColumnIndex("CurrencyRate"));
	    			item.payAmount = cursor.getDouble(cursor.getColumnIndex("PayAmt"));
	    			item.payCardNo = cursor.getString(cursor.getColumnIndex("PayCardNo"));
	    			item.changeAmount = cursor.getDouble(cursor.getColumnIndex("ChgAmount"));
	    			item.billNo = cursor.getString(cursor.getColumnIndex("BillNo"));
	    			item.dataFlag = cursor.getInt(cursor.getColumnIndex("DataFlag"));
	    			
	    			billInfo.payFlowList.add(item);
	      		}
	      		cursor.close();
	      		commitTransaction();
      		
      	}catch(Exception e){
      		rollbackTransaction();
      		e.printStackTrace();
      	}
      	return billInfo;
    } 
    
	/**
	 * Counts the BillInfo rows with this card number in the current tenant and branch, and returns
	 * 0 on error. It connects through beginTransaction without calling openDatabase.
	 */
	public synchronized static int countBillsByCard(String cardNo){
    	String[] params = {cardNo, String.valueOf(app.lastSyncTime), String.valueOf(app.lastUpdateTime)};
		int count = 0;
		try{
			beginTransaction();	
			Cursor cursor = db.rawQuery("SELECT * FROM BillInfo WHERE CardNo = ? AND TenantId = ? AND BranchId = ? ", params);
			count = cursor.getCount();
			cursor.close();
			commitTransaction();
		}catch(Exception e){
			rollbackTransaction();
			e.printStackTrace();
		}
		return count;
    }

    /**
     * Clears the cart without a transaction or catch. It deletes the cart lines and pending header
     * (DataFlag 0), and every PayFlows row of the tenant and branch whose BillNo does not start
     * with MB. Each statement commits on its own, and an exception reaches the caller with the
     * earlier deletes already done.
     */
    public synchronized static  void deleteUnsettledRows() {
      	try{	  
      		Object[] params = {app.lastSyncTime, app.lastUpdateTime};
      		openDatabase();
      		db.execSQL("delete from SaleFlows where TenantId = ? and BranchId = ? and DataFlag = 0", params);
      		
      		if(null == db) {
      			openDatabase();
      		}
      			
      		db.execSQL("delete from PayFlows  where TenantId = ? and BranchId = ? AND BillNo NOT LIKE 'MB%' ", params);
      		db.execSQL("delete from BillInfo  where TenantId = ? and BranchId = ? and DataFlag = 0", params);
      	  } finally {
      		  closeDatabase();
      	  }
    }

    /**
     * Deletes the Payments rows of all tenants in one transaction.
     */
    public synchronized static  void deletePayments() {
    	try {
    		openDatabase();	
    		beginTransaction();
    		db.execSQL("delete from Payments", new Object[]{});
    		commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally {
			closeDatabase();
		}  	
    }
	
	/**
	 * Returns the Payments of the current tenant whose paymentType is '1', ordered by Id. On error
	 * the list holds whatever was read before it. The finally block still closes the cursor and
	 * connection after either return.
	 */
	public synchronized static ArrayList queryCashPayments() {
		String[] params = { String.valueOf(app.lastSyncTime) };
		Cursor cursor = null;
		ArrayList list = new ArrayList();

		try {
			openDatabase();
			beginTransaction();
			cursor = db.rawQuery("SELECT * FROM Payments WHERE TenantId = ? AND paymentType = '1'  ORDER BY Id ASC ", params);
			while (cursor.moveToNext()) {
				CurrencyInfo item = new CurrencyInfo();

				item.id = cursor.getLong(cursor.getColumnIndex("Id"));
				item.code = cursor.getString(cursor.getColumnIndex("Code"));
				item.name = cursor.getString(cursor.getColumnIndex("Name"));
				item.currencyId = cursor.getLong(cursor.getColumnIndex("CurrencyId"));
				item.currencyCode = cursor.getString(cursor.getColumnIndex("CurrencyCode"));
				item.currencyName = cursor.getString(cursor.getColumnIndex("CurrencyName"));
				item.currencyRate = cursor.getDouble(cursor.getColumnIndex("CurrencyRate"));
				item.paymentType = cursor.getString( cursor.getColumnIndex("PaymentType") );
				item.sortNo = cursor.getInt(cursor.getColumnIndex("SortNo"));
				item.isRechargeUsed = cursor.getString(cursor.getColumnIndex("IsRechargeUsed"));

				list.add(item);
			}
			commitTransaction();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			return list;
		} finally {
			if(null != cursor) {
				cursor.close();
			}
			closeDatabase();
		}
	}
    
    /**
     * Deletes the operators of the current tenant and branch in one transaction.
     */
    public synchronized static void deleteOperators() {
    	try {
    		Object[] params = {app.lastSyncTime, app.lastUpdateTime};
    		openDatabase();	
			beginTransaction();
			db.execSQL("delete from Operators where TenantId = ? and BranchId = ?", params);
			commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
    }	

  	/**
  	 * Deletes the categories of the current tenant, matched by TenantId only.
  	 */
  	public synchronized static void deleteCategories() {
     	try{
     		Object[] params = {app.lastSyncTime};
     		openDatabase();	
     		beginTransaction();
     		db.execSQL("delete from Categories where TenantId = ?", params);    			    			
     		commitTransaction();    	  
     	} catch (Exception e) {
      		e.printStackTrace();
      		rollbackTransaction();
      	} finally {
      		closeDatabase();
      	}      
    }
      
    /**
     * Deletes the flavors of the current tenant, matched by TenantId only.
     */
    public synchronized static void deleteFlavors() {
     	try {
    		Object[] params = {app.lastSyncTime};
     		openDatabase();	
    		beginTransaction();
    		db.execSQL("delete from Flavors where TenantId = ?", params);
    		commitTransaction();   	  
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
    }
      
     /**
      * Deletes the items of the current tenant. Their ItemMultcodes, ItemSpec and ItemDetail rows
      * are not touched here.
      */
     public synchronized static void deleteItems() {
    	try {
    		Object[] params = {app.lastSyncTime};
    		openDatabase();	
    		beginTransaction();
			db.execSQL("delete from Items where TenantId = ?", params);
			commitTransaction();   	  
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
     }
     
     /**
      * Deletes the ItemDetail rows of the current tenant, matched by TenantId only.
      */
     public synchronized static void deleteItemDetails() {
    	 
    	try {
    		Object[] params = {app.lastSyncTime};
    		openDatabase();	
			beginTransaction();
			db.execSQL("delete from ItemDetail where TenantId = ?", params);
			commitTransaction();
    	} catch (Exception e) {
    		e.printStackTrace();
    		rollbackTransaction();
    	} finally {
    		closeDatabase();
    	}
     }
     
	 /**
	  * Deletes the member categories of the current tenant, matched by TenantId only.
	  */
	 public synchronized static void deleteMemberCategories() {
	    try {
			Object[] params = {app.lastSyncTime};
	    	openDatabase();	
			beginTransaction();
			db.execSQL("delete from MemberCategories where TenantId = ?", params);
			commitTransaction();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	rollbackTransaction();
	    } finally {
	    	closeDatabase();
	    }
	 }
	 
	 /**
	  * Returns true when any held line (DataFlag 1) exists in any tenant or branch, and false when
	  * there is none or the query fails.
	  */
	 public synchronized static boolean hasSettledSales(){
		 Cursor cursor = null;
		 boolean ret = false;
		 try{
			 openDatabase();	
			 beginTransaction();
			 cursor = db.rawQuery("select count(DataFlag) as cnt from SaleFlows where DataFlag=1", null);
			 if(cursor.moveToNext()){
				 if(0 != cursor.getInt(0)){
					 ret = true;  
				 }
			 }
			 commitTransaction();
		 } catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();
		} finally{
			if(null!=cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		 return ret;
	 }
	 
	 /**
	  * Returns false when the current tenant has no categories, when the count row is missing or
	  * when the query fails, and true otherwise.
	  */
	 public synchronized static boolean hasCategories(){
		Cursor cursor = null; 
		boolean result = true;
		try{
			openDatabase();	
			beginTransaction();
			cursor =  db.rawQuery("select count(1) as cnt from Categories where TenantId=?", 				
									new String[]{String.valueOf(app.lastSyncTime)});
			if(cursor.moveToNext()){
				if(0 == cursor.getInt(0)){
					result = false;
				}
			} else{
				result = false;
			}
			commitTransaction();	
		}catch(Exception e) {
			e.printStackTrace();
			rollbackTransaction();
			return false;
		}finally {
			if(null != cursor) {
				cursor.close();
			}
			closeDatabase();
		}
		return result;
	 }		

	 /**
	  * Deletes operator log rows whose OperDate is at or before the moment SQLite computes with
	  * datetime('now','-30 day'); the delete runs in one transaction.
	  */
	 public synchronized static void deleteOldOperatorLogs() {

		StringBuilder deleteStatusSql=new StringBuilder("DELETE FROM OperatorLog WHERE  datetime(OperDate) <= datetime('now','-30 day')");	
	    try {

	    	openDatabase();	
			beginTransaction();
			db.execSQL(deleteStatusSql.toString());
			commitTransaction();	
		} catch (Exception e) {
			e.printStackTrace();
			rollbackTransaction();	
		} finally{
			closeDatabase();				
		}	

	 }

	/** 结算窗口的付款流水：删除本单（billNo）的 */
	public synchronized static void deletePayFlows(String billNo) {
		// Runs without a transaction or catch: the delete commits by itself and an exception
		// reaches the caller, while the finally block still closes the connection.
		Object[] params = {app.lastSyncTime, app.lastUpdateTime, billNo};
		try {
			openDatabase();
			db.execSQL("delete from PayFlows where TenantId = ? and BranchId = ? and BillNo = ?", params);
		} finally {
			closeDatabase();
		}
	}

	/** 把各商品行重新读成数据库里的样子（整单折扣失败时） */
	public synchronized static void restoreSaleFlows(ArrayList<SaleFlow> items) {
		// Each reloadSaleFlow runs in its own transaction, so lines are reloaded one at a time. A
		// line whose row is gone keeps its in-memory values, and errors are printed without
		// stopping the loop.
		for (SaleFlow item : items) {
			reloadSaleFlow(item);
		}
	}
}
