/*
 * Stores point-of-sale bills, pay flows and sale flows in a local SQLite database and reads them
 * back, through static methods that share one helper, one database handle and an in-transaction
 * flag. Each public data method follows the same cycle: open() builds a fresh helper and writable
 * handle, beginTransaction() starts a transaction and sets the flag, the statement runs, and
 * commitTransaction() or rollbackTransaction() clears the flag and closes the handle, so no
 * connection survives between calls. setApp must be called first, since the application object
 * builds the helper and supplies values for pay and sale flow rows. The three insert methods
 * rethrow failures; the other methods print them and return.
 */
package com.taltetro.cloud.pos.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.posmain.DiscountType;

import java.io.File;
import java.util.ArrayList;

public final class NotNetDao {
    /**
     * Application set by setApp; it is the context for the helper and the source of the database
     * path used when opening fails.
     */
    private static ApplicationExt app = null;
    /**
     * Helper and handle are rebuilt by every open() outside a transaction and set back to null by
     * closeDatabase.
     */
    private static NotNetDbHelper dbHelper = null;
    private static SQLiteDatabase db = null;
    /**
     * True between beginTransaction and commit or rollback; while it is set, open() and
     * closeDatabase() leave the current handle alone, so a call made during a transaction cannot
     * close it.
     */
    private static boolean inTransaction = false;

    /**
     * Replaces any current handle with a new one unless a transaction is running. If the helper or
     * getWritableDatabase throws, the database file and its journal are deleted and the exception
     * still reaches the caller, so the next open starts from an empty file that the helper fills
     * with fresh tables, and all stored bills and flows are lost.
     */
    public static void open() {
        try {
            if (!inTransaction) {
                closeDatabase();
                dbHelper = new NotNetDbHelper(app);
                db = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            closeDatabase();

            // Opening failed: discard the database file and its journal
            File file = app.getDatabasePath("notnetcloudRpos.db");
            String fileName = file.getAbsolutePath();
            String journalFileName = file.getAbsolutePath() + "-journal";

            Log.d("LOG", fileName);
            Log.d("LOG", journalFileName);

            File journalFile = new File(journalFileName);
            // File.delete returns false rather than throwing when the file is absent, so these
            // steps are harmless if the journal or the database does not exist.
            journalFile.delete();

            file = new File(fileName);
            file.delete();

            Log.e("LOG", "打开数据库失败:" + e.getMessage());

            throw e;
        }
    }

    /**
     * Does nothing while a transaction is open, so only commitTransaction and rollbackTransaction,
     * which clear the flag first, release the handle. The fields are nulled in finally even if a
     * close throws, so the next open() starts from nothing.
     */
    private static void closeDatabase() {
        if (!inTransaction)
            try {
                if (db != null)
                    db.close();

                if (dbHelper != null)
                    dbHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbHelper = null;
                db = null;
            }
    }

    /**
     * Opens a handle only if none exists; in the usual call order open() has just made one. The
     * flag is set after db.beginTransaction, so a failure there leaves it false and closeDatabase
     * can still release the handle.
     */
    private static void beginTransaction() {
        if (dbHelper == null)
            open();

        db.beginTransaction();

        inTransaction = true;
    }

    private static void commitTransaction() {
        // Cleared first so that the closeDatabase call at the end really closes the handle instead
        // of returning early.
        inTransaction = false;

        // Marking the transaction successful before endTransaction is what makes SQLite commit it;
        // without this call endTransaction rolls it back.
        db.setTransactionSuccessful();
        db.endTransaction();

        closeDatabase();
    }

    /**
     * Ends the transaction without marking it successful, so SQLite discards its changes. The null
     * check covers a failure inside open(), whose own cleanup has already set db to null.
     */
    private static void rollbackTransaction() {
        inTransaction = false;

        if (db != null)
            db.endTransaction();

        closeDatabase();
    }

    /**
     * Returns true when at least one NotNetBill row has Done = "N", and false when none does or
     * the query throws. The commit in finally runs only while the flag is still set; it writes
     * nothing and serves to end the transaction and close the handle.
     */
    public static Boolean hasUndoneBill() {
        Cursor ds = null;
        Boolean re = false;
        try {
            open();
            beginTransaction();
            ds = db.rawQuery("select BillNo from NotNetBill where Done= ?", new String[]{"N"});
            if (ds.moveToNext()) {
                re = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inTransaction)
                commitTransaction();

            if (ds != null)
                ds.close();

            closeDatabase();
        }

        return re;

    }

    /**
     * Must run before any other method: open() builds the helper from this object, and the pay and
     * sale flow inserts read sync and update times from it.
     */
    public static void setApp(ApplicationExt application) {
        app = application;
    }

    public static void insertBill(BillHeader bill) {
        // A failed insert is rolled back and thrown to the caller, as a null bill is.
        Object[] args = {bill.billNo, bill.done, bill.clientCode, bill.saleWay, bill.saleMoney, bill.hexMemberId, bill.sourceHexId, bill.sourceBillNo, bill.cardNo, bill.isTakeAway, bill.date};

        try {
            open();
            beginTransaction();

            // The eleven values are bound by position, so the args array and the column list must
            // stay in the same order.
            db.execSQL("insert into NotNetBill(BillNo,Done,ClientCode,SaleWay,SaleMoney,HexMemberId,SourceHexId,SourceBillNo,CardNo,IsTakeAway,Date)" +
                    " values (?,?,?,?,?,?,?,?,?,?,?)", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
            throw e;
        } finally {

            closeDatabase();
        }
    }

    /**
     * The arguments are built before anything is opened, so a null fw or an unset app throws
     * without touching the database; a failure inside the transaction is rolled back and rethrown.
     */
    public static void insertPayFlow(NotNetPayFlow fw) {
        // Values bind by position: the TenantId and BranchId columns receive app.lastSyncTime and
        // app.lastUpdateTime. The Done column is not listed, so new rows hold NULL there and
        // fw.done is not stored.
        Object[] args = {
                fw.num,
                app.lastSyncTime,
                app.lastUpdateTime,
                fw.rowNo,
                fw.payFlag,
                fw.paymentId,
                fw.paymentCode,
                fw.paymentName,

                fw.currencyId,
                fw.currencyCode,
                fw.currencyName,
                fw.currencyRate,

                fw.payAmount,
                fw.payCardNo,
                fw.changeAmount,
                fw.time,

                fw.saleWay
        };

        try {
            open();
            beginTransaction();

            db.execSQL("insert into NotNetPayFlows(Num,TenantId,BranchId,RowNo,PayFlag,PaymentId,PaymentCode,PaymentName,CurrencyId,CurrencyCode,CurrencyName,CurrencyRate,PayAmt,PayCardNo,ChgAmount,Time,SaleWay)"
                    + " values (?,?,?,?,?, ?,?,?,  ?,?,?,?,  ?,?,?,?,?)", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
            throw e;
        } finally {
            closeDatabase();
        }
    }

    /**
     * The three discount-type enums are stored as ordinals and readSaleFlow turns them back
     * through DiscountType.values(), so reordering or removing constants changes the meaning of
     * rows already saved. A null fw or discount type throws while the arguments are built, before
     * any database work.
     */
    public static void insertSaleFlow(SaleFlow fw) {
        Object[] args = {fw.num, app.lastSyncTime, app.lastUpdateTime, fw.dataFlag, fw.billNo, fw.rowNo, fw.itemId, fw.itemCode, fw.originalPrice, fw.price, fw.qty,
                fw.amount, fw.discountType.ordinal(), fw.deductType, fw.deductValue, fw.salesmanId, fw.salesmanCode, fw.salesmanAmt, fw.itemName, fw.isDiscount, fw.categoryId,
                fw.bakDiscountType.ordinal(), fw.bakSalePrice, fw.bakDiscountType2.ordinal(), fw.bakSalePrice2, fw.bakSaleMoney, fw.bakSaleMoney2, fw.bakFlavorAddAmount2, fw.flavorAddAmount, fw.flavorsIds, fw.pic, fw.packageType,
                fw.flag
        };

        try {
            open();
            beginTransaction();

            // 33 columns and 33 placeholders, matched by position with the args array; a new
            // column has to be added to all three at the same place.
            db.execSQL(
                    "insert into NotNetSaleFlows(Num,TenantId,BranchId,DataFlag,BillNo,RowNo,ItemId,ItemCode,OriginalPrice,SalePrice,SaleQty,SaleMoney,DiscountType,DeductType,DeductValue,SalesmanId,SalesmanCode,SalesmanAmt,ItemName,IsDiscount,CategoryId,BakDiscountType,BakSalePrice,BakDiscountType2,BakSalePrice2,BakSaleMoney,BakSaleMoney2,BakFlavorAddAmount2,FlavorAddAmount,FlavorsIds,Pic,packageType,Flag)" +
                            " values (?,?,?,?,?,  ?,?,?,  ?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,  ?,?,?,?,?,?,?,?,?,?)", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
            throw e;
        } finally {
            closeDatabase();
        }
    }

    /**
     * Removes every pay flow whose Num equals num. A failure is rolled back and only printed, so
     * callers cannot tell it from a delete that matched no rows.
     */
    public static void deletePayFlows(String num) {
        Object[] args = {num};

        try {
            open();
            beginTransaction();

            db.execSQL("delete from NotNetPayFlows where Num= ?", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Sets Done on every NotNetBill row with this BillNo; a bill number that matches nothing is
     * not an error. No finally block is needed because commitTransaction and rollbackTransaction
     * both close the handle.
     */
    public static void updateDone(String done, String num) {
        Object[] args = {done, num};

        try {
            open();
            beginTransaction();
            db.execSQL("update NotNetBill set Done = ? where BillNo = ?", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        }
    }

    /**
     * Appends the BillNo whose last four characters sort highest among bills containing prefix; sb
     * is left unchanged when nothing matches or the query fails.
     */
    public static void appendLastBillNo(String prefix, StringBuffer sb) {
        Cursor ds = null;

        // Wrapping the prefix in % on both sides matches it anywhere in BillNo, and any % or _
        // inside prefix acts as a wildcard.
        String[] args = new String[]{"%" + prefix + "%"};

        try {
            open();
            beginTransaction();

            // substr(BillNo,-4,4) takes the last four characters and compares them as text: for
            // "A0012" and "A0105" the keys are "0012" and "0105", so "A0105" comes first. Text
            // order equals numeric order only when the suffix is four zero-padded digits.
            ds = db.rawQuery("select BillNo from NotNetBill a " +
                    " where  a.BillNo like ? order by substr(BillNo,-4,4) desc", args);

            if (ds.moveToNext()) {
                sb.append(ds.getString(0));
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();

        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

    /**
     * Clears bills before querying, so on failure the caller gets an empty or partly filled list
     * rather than stale entries. The raw list receives BillHeader objects.
     */
    public static void loadUndoneBills(ArrayList bills) {
        Cursor ds = null;

        bills.clear();
        // Loads bills marked "W". This differs from the "N" state that hasUndoneBill and
        // getFirstUndoneBill look for.
        String[] args = {"W"};

        try {
            open();
            beginTransaction();
            ds = db.rawQuery("SELECT * FROM NotNetBill WHERE Done = ?  ", args);

            while (ds.moveToNext()) {
                BillHeader bill = new BillHeader();

                // Columns are looked up by name, so the table's column order does not matter, but
                // getColumnIndex returns -1 for a renamed column.
                bill.billNo = ds.getString(ds.getColumnIndex("BillNo"));
                bill.done = ds.getString(ds.getColumnIndex("Done"));
                bill.clientCode = ds.getString(ds.getColumnIndex("ClientCode"));
                bill.saleWay = ds.getInt(ds.getColumnIndex("SaleWay"));
                bill.saleMoney = ds.getString(ds.getColumnIndex("SaleMoney"));
                bill.hexMemberId = ds.getString(ds.getColumnIndex("HexMemberId"));
                bill.sourceHexId = ds.getString(ds.getColumnIndex("SourceHexId"));
                bill.sourceBillNo = ds.getString(ds.getColumnIndex("SourceBillNo"));
                bill.cardNo = ds.getString(ds.getColumnIndex("CardNo"));
                bill.isTakeAway = ds.getInt(ds.getColumnIndex("IsTakeAway"));
                bill.date = ds.getString(ds.getColumnIndex("Date"));
                bills.add(bill);
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

    /**
     * Fills payFlows with the pay flows whose Num equals billNo. Time, SaleWay and Num are not
     * read back, so those fields keep their defaults of null, 0 and the empty string;
     * loadPayFlowsByTime does read Time and SaleWay.
     */
    public static void loadPayFlows(ArrayList payFlows, String billNo) {
        Cursor ds = null;

        payFlows.clear();
        String[] args = {billNo};

        try {
            open();
            beginTransaction();

            ds = db.rawQuery("select * from NotNetPayFlows where Num = ? ", args);

            while (ds.moveToNext()) {
                NotNetPayFlow payFlow = new NotNetPayFlow();

                payFlow.id = ds.getLong(ds.getColumnIndex("Id"));
                payFlow.rowNo = ds.getInt(ds.getColumnIndex("RowNo"));
                payFlow.payFlag = ds.getInt(ds.getColumnIndex("PayFlag"));
                payFlow.paymentId = ds.getLong(ds.getColumnIndex("PaymentId"));
                payFlow.paymentCode = ds.getString(ds.getColumnIndex("PaymentCode"));
                payFlow.paymentName = ds.getString(ds.getColumnIndex("PaymentName"));
                payFlow.currencyId = ds.getLong(ds.getColumnIndex("CurrencyId"));
                payFlow.currencyCode = ds.getString(ds.getColumnIndex("CurrencyCode"));
                payFlow.currencyName = ds.getString(ds.getColumnIndex("CurrencyName"));
                payFlow.currencyRate = ds.getDouble(ds.getColumnIndex("CurrencyRate"));
                payFlow.payAmount = ds.getDouble(ds.getColumnIndex("PayAmt"));
                payFlow.payCardNo = ds.getString(ds.getColumnIndex("PayCardNo"));
                payFlow.changeAmount = ds.getDouble(ds.getColumnIndex("ChgAmount"));

                payFlows.add(payFlow);
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

    /**
     * Clears payFlows, then fills it with the pay flows in the given range, reading back Time and
     * SaleWay as well as the payment columns.
     */
    public static void loadPayFlowsByTime(ArrayList payFlows, String startDate, String endDate) {
        Cursor ds = null;

        payFlows.clear();
        String[] args = {startDate, endDate};

        try {
            open();
            beginTransaction();

            // Time is compared as text, inclusive at both ends, so the bounds must use the same
            // sortable format as the stored values. Results are newest first.
            ds = db.rawQuery("select * from NotNetPayFlows where Time >= ? and Time <= ?  order by Time desc", args);

            while (ds.moveToNext()) {
                NotNetPayFlow pf = new NotNetPayFlow();

                pf.id = ds.getLong(ds.getColumnIndex("Id"));
                pf.rowNo = ds.getInt(ds.getColumnIndex("RowNo"));
                pf.payFlag = ds.getInt(ds.getColumnIndex("PayFlag"));
                pf.paymentId = ds.getLong(ds.getColumnIndex("PaymentId"));
                pf.paymentCode = ds.getString(ds.getColumnIndex("PaymentCode"));
                pf.paymentName = ds.getString(ds.getColumnIndex("PaymentName"));
                pf.currencyId = ds.getLong(ds.getColumnIndex("CurrencyId"));
                pf.currencyCode = ds.getString(ds.getColumnIndex("CurrencyCode"));
                pf.currencyName = ds.getString(ds.getColumnIndex("CurrencyName"));
                pf.currencyRate = ds.getDouble(ds.getColumnIndex("CurrencyRate"));
                pf.payAmount = ds.getDouble(ds.getColumnIndex("PayAmt"));
                pf.payCardNo = ds.getString(ds.getColumnIndex("PayCardNo"));
                pf.changeAmount = ds.getDouble(ds.getColumnIndex("ChgAmount"));
                pf.time = ds.getString(ds.getColumnIndex("Time"));
                pf.saleWay = ds.getInt(ds.getColumnIndex("SaleWay"));

                payFlows.add(pf);
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

    /**
     * Hands the helper whatever handle db holds at that moment; it opens none itself, and after
     * any data method finishes db is null.
     */
    public static void createTables() {
        NotNetDbHelper.createTables(db);
    }

    /**
     * Removes only the NotNetBill row; its pay and sale flows go through deletePayFlows and
     * deleteSaleFlows, each in its own transaction, so a failure between those calls can leave
     * flows whose bill is gone.
     */
    public static void deleteBill(String billNo) {
        Object[] args = {billNo};

        try {
            open();
            beginTransaction();
            db.execSQL("delete from NotNetBill where BillNo =?", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            closeDatabase();
        }
    }

    /**
     * The billNo argument is compared with the Num column, not BillNo, so for the same string this
     * returns the same rows as loadSaleFlowsByNum.
     */
    public static void loadSaleFlows(ArrayList saleFlows, String billNo) {
        Cursor ds = null;

        saleFlows.clear();
        String[] args = {billNo};
        try {
            open();
            beginTransaction();

            ds = db.rawQuery("select * from NotNetSaleFlows where Num = ?  ", args);

            while (ds.moveToNext()) {
                SaleFlow sf = new SaleFlow();
                readSaleFlow(ds, sf);

                saleFlows.add(sf);
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

    /**
     * Returns the first row with Done = "N" in whatever order SQLite yields, since the query has
     * no ORDER BY, or null when no row matches or the query fails.
     */
    public static BillHeader getFirstUndoneBill() {
        BillHeader bill = null;
        Cursor ds = null;

        String[] args = {"N"};

        try {
            open();
            beginTransaction();

            ds = db.rawQuery("select * from NotNetBill where Done= ? ", args);

            // moveToFirst is false on an empty result, which leaves bill null.
            if (ds.getColumnCount() > 0 && ds.moveToFirst()) {
                bill = new BillHeader();

                bill.billNo = ds.getString(ds.getColumnIndex("BillNo"));
                bill.done = ds.getString(ds.getColumnIndex("Done"));
                bill.clientCode = ds.getString(ds.getColumnIndex("ClientCode"));
                bill.saleWay = ds.getInt(ds.getColumnIndex("SaleWay"));
                bill.saleMoney = ds.getString(ds.getColumnIndex("SaleMoney"));
                bill.hexMemberId = ds.getString(ds.getColumnIndex("HexMemberId"));
                bill.sourceHexId = ds.getString(ds.getColumnIndex("SourceHexId"));
                bill.sourceBillNo = ds.getString(ds.getColumnIndex("SourceBillNo"));
                bill.cardNo = ds.getString(ds.getColumnIndex("CardNo"));
                bill.isTakeAway = ds.getInt(ds.getColumnIndex("IsTakeAway"));
                bill.date = ds.getString(ds.getColumnIndex("Date"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rollback clears the flag, so the commit in finally is skipped after a failure; on
            // success that commit also closes the handle.
            rollbackTransaction();
        } finally {
            if (inTransaction)
                commitTransaction();

            if (ds != null)
                ds.close();
        }
        return bill;
    }

    /**
     * Removes every sale flow with this Num; failures are rolled back and printed, not thrown.
     */
    public static void deleteSaleFlows(String billNo) {
        Object[] args = {billNo};

        try {
            open();
            beginTransaction();
            db.execSQL("delete from NotNetSaleFlows where Num= ?", args);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Copies the cursor's current row into record by column name, so the cursor must already be
     * positioned on a row. BakSaleMoney is written by insertSaleFlow but not read here.
     */
    private static void readSaleFlow(Cursor ds, SaleFlow record) {
        record.id = ds.getLong(ds.getColumnIndex("Id"));
        record.dataFlag = ds.getInt(ds.getColumnIndex("DataFlag"));
        record.billNo = ds.getString(ds.getColumnIndex("BillNo"));
        record.rowNo = ds.getInt(ds.getColumnIndex("RowNo"));
        record.itemId = ds.getInt(ds.getColumnIndex("ItemId"));
        record.itemCode = ds.getString(ds.getColumnIndex("ItemCode"));
        record.originalPrice = ds.getDouble(ds.getColumnIndex("OriginalPrice"));
        record.price = ds.getDouble(ds.getColumnIndex("SalePrice"));
        record.qty = ds.getDouble(ds.getColumnIndex("SaleQty"));
        record.amount = ds.getDouble(ds.getColumnIndex("SaleMoney"));

        int discountType = ds.getInt(ds.getColumnIndex("DiscountType"));
        // The stored integer indexes DiscountType.values(): 0 gives the first constant, and a
        // value at or past the number of constants throws ArrayIndexOutOfBoundsException, which
        // the calling load method catches and prints, leaving a partly filled list.
        record.discountType = DiscountType.values()[discountType];

        record.deductType = ds.getString(ds.getColumnIndex("DeductType"));
        record.deductValue = ds.getDouble(ds.getColumnIndex("DeductValue"));
        record.salesmanId = ds.getInt(ds.getColumnIndex("SalesmanId"));
        record.salesmanCode = ds.getString(ds.getColumnIndex("SalesmanCode"));
        record.salesmanAmt = ds.getDouble(ds.getColumnIndex("SalesmanAmt"));
        record.itemName = ds.getString(ds.getColumnIndex("ItemName"));
        record.isDiscount = ds.getString(ds.getColumnIndex("IsDiscount"));
        record.categoryId = ds.getInt(ds.getColumnIndex("CategoryId"));

        discountType = ds.getInt(ds.getColumnIndex("BakDiscountType"));
        record.bakDiscountType = DiscountType.values()[discountType];

        record.bakSalePrice = ds.getDouble(ds.getColumnIndex("BakSalePrice"));

        discountType = ds.getInt(ds.getColumnIndex("BakDiscountType2"));
        record.bakDiscountType2 = DiscountType.values()[discountType];

        record.bakSalePrice2 = ds.getDouble(ds.getColumnIndex("BakSalePrice2"));
        record.flavorsIds = ds.getString(ds.getColumnIndex("FlavorsIds"));
        record.pic = ds.getString(ds.getColumnIndex("Pic"));

        record.flavorAddAmount = ds.getDouble(ds.getColumnIndex("FlavorAddAmount"));
        record.bakFlavorAddAmount2 = ds.getDouble(ds.getColumnIndex("BakFlavorAddAmount2"));
        record.bakSaleMoney2 = ds.getDouble(ds.getColumnIndex("BakSaleMoney2"));
        ds.getString(ds.getColumnIndex("packageType"));
        record.packageType = ds.getString(ds.getColumnIndex("packageType"));
        record.flag = ds.getLong(ds.getColumnIndex("Flag"));
    }

    /**
     * Clears saleFlows and fills it with every sale flow whose Num equals num, each decoded by
     * readSaleFlow.
     */
    public static void loadSaleFlowsByNum(ArrayList saleFlows, String num) {
        Cursor ds = null;

        saleFlows.clear();
        String[] args = {num};

        try {
            open();
            beginTransaction();

            ds = db.rawQuery("select * from NotNetSaleFlows where  Num = ?   ", args);

            while (ds.moveToNext()) {
                SaleFlow sf = new SaleFlow();

                readSaleFlow(ds, sf);

                saleFlows.add(sf);
            }

            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            rollbackTransaction();
        } finally {
            if (ds != null)
                ds.close();

            closeDatabase();
        }
    }

}
