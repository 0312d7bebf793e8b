/*
 * Creates and upgrades the local SQLite file behind NotNetDao: a SQLiteOpenHelper for version 8 of
 * "notnetcloudRpos.db" whose create and upgrade hooks both run createTables. createTables checks
 * sqlite_master for each of the three tables and creates only those missing, so it can run against
 * a new file or one that already has some tables. Existing tables are never altered, so a column
 * added to a CREATE statement here reaches only files where that table did not yet exist.
 */
package com.taltetro.cloud.pos.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.taltetro.cloud.pos.util.LogUtil;

final class NotNetDbHelper extends SQLiteOpenHelper {
    NotNetDbHelper(Context context) {
        // The file name must stay equal to the one NotNetDao deletes when opening fails. Raising
        // the version number makes SQLiteOpenHelper call onUpgrade on existing files the next time
        // they are opened.
        super(context, "notnetcloudRpos.db", null, 8);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    /**
     * Upgrade does no migration: going from version 7 to 8, for example, only absent tables are
     * created, and rows and columns in tables already present stay as they were.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTables(database);
    }

    /**
     * Can run on a database that already holds some or all of the tables; each table is created
     * only when tableExists reports it absent.
     */
    public static void createTables(SQLiteDatabase database) {
        Log.v("TAG", "SQLiteDatabase onCreate");

        if (!tableExists(database, "NotNetSaleFlows")) {
            Log.v("CreateTable", "NotNetSaleFlows");

            // SQLite accepts these type names through type affinity and does not enforce varchar
            // lengths or decimal precision, so the sizes and the trailing size comments do not
            // limit stored values.
            database.execSQL(
                    "create table NotNetSaleFlows " +
                            "(Id\t\t\tinteger\tprimary key autoincrement," +
                            "Num\tvarchar(30)\t\tnull," +
                            "TenantId\t\tbigint \tnot null," +
                            "BranchId\t\tbigint \tnot null," +
                            "DataFlag\t\tinteger \tnot null," +
                            "BillNo\t\tvarchar(20)\tnot null," +  //20
                            "RowNo\t\tinteger \tnot null," +
                            "ItemId\t\tvarchar(24)\tnot null," + //24
                            "Flag\t\tvarchar(24)\t null," + //24
                            "ItemCode\t\tvarchar(24)\tnot null," + //24
                            "OriginalPrice\tdecimal(15,2)\tnot null," +
                            "SalePrice\tdecimal(15,2)\tnot null," +
                            "SaleQty\t\tdecimal(15,2)\tnot null," +
                            "SaleMoney\tdecimal(15,2)\tnot null," +
                            "DiscountType\tinteger\t\t\tnot null," +
                            "DeductType\tvarchar(1)     null," + //1
                            "DeductValue\tdecimal(15,2)\tnull," +
                            "SalesmanId\t\tbigint\t\tnull," +
                            "SalesmanCode\tvarchar(10)\t\tnull," + //10
                            "FlavorsIds\tvarchar(20)\t\tnull," + //20
                            "SalesmanAmt\tdecimal(15,2)\tnull," +
                            "packageType\tvarchar(10)\t\tnull," + //10
                            "ItemName\t\tnvarchar(40)\tnull," + //40
                            "IsDiscount\t\tvarchar(1)\t\tnull," + //1
                            "CategoryId\tbigint\t\t\tnot null," +
                            "BakDiscountType\tinteger\t\tnull," +
                            "BakSalePrice\tdecimal(15,2)\tnull," +
                            "BakSaleMoney decimal(15,2)\tnull," +
                            "BakDiscountType2\tinteger\t\tnull," +
                            "BakSalePrice2\tdecimal(15,2)\tnull," +
                            "Pic\t varchar(100) \tnull," +
                            "TableNum\t varchar(24) \tnull," +  //POS存桌台
                            "Time\t    varchar(100) \tnull," +  //POS存商品的时间
                            "BakFlavorAddAmount2 decimal(15,2)\tnull," +  //附加费用2
                            "FlavorAddAmount decimal(15,2)\tnull," +
                            "BakSaleMoney2 decimal(15,2)\tnull )"

            );
        }

        // TenantId, BranchId, RowNo, PayFlag, PaymentId, CurrencyId and SaleWay are NOT NULL, so
        // an insert binding null to any of them fails and NotNetDao rolls it back.
        if (!tableExists(database, "NotNetPayFlows")) {
            Log.v("CreateTable", "NotNetPayFlows");

            database.execSQL(
                    "create table NotNetPayFlows " +
                            "(Id\t\t\tinteger \tprimary key autoincrement," +
                            "Num\tvarchar(30)\t\tnull," +
                            "Done\tvarchar(3)\t\tnull," +
                            "TenantId\t\tbigint \tnot null," +
                            "BranchId\t\tbigint \tnot null," +
                            "RowNo\t\tinteger \tnot null," +
                            "PayFlag\t\tint\t\t\tnot null," +
                            "PaymentId\tbigint\t\tnot null," +
                            "PaymentCode\tvarchar(3)\t\tnull," + //3
                            "PaymentName\tnvarchar(20)\tnull," + //20
                            "CurrencyId\tbigint\t\tnot null," +
                            "CurrencyCode\tvarchar(3)\t\tnull," + //3
                            "CurrencyName\tnvarchar(15)\tnull," + //15
                            "CurrencyRate\tdecimal(8,4)\tnull," +
                            "PayAmt\t\tdecimal(15,2)\tnull," +
                            "PayCardNo\tvarchar(24)\t\tnull," + //24
                            "Time\tvarchar(24)\t\tnull," + //24
                            "SaleWay\tinteger\t\tnot null," +
                            "ChgAmount\tdecimal(15,2)\tnull )");
        }

        // Every column except Id accepts NULL; SaleWay and IsTakeAway hold the integers that
        // NotNetDao reads back with getInt.
        if (!tableExists(database, "NotNetBill")) {
            Log.v("CreateTable", "NotNetBill");

            database.execSQL(
                    "create table NotNetBill" +
                            " (Id\t\t\tinteger \tprimary key autoincrement," +
                            "BillNo\tvarchar(30)\t\tnull," +
                            "Done\t     varchar(1)\t\tnull," +
                            "ClientCode\tvarchar(30)\t\tnull," +
                            "SaleWay\t\ttinyint \t null," +
                            "SaleMoney\t\tvarchar(30) \t null," +
                            "HexMemberId\t\tvarchar(30) \t null," +
                            "SourceHexId\t\tvarchar(30)\t\t null," +
                            "SourceBillNo\t     varchar(30)\t  null," +
                            "Date\tvarchar(30)\t\tnull," +
                            "CardNo\tvarchar(30)\t\tnull," +
                            "IsTakeAway\ttinyint \tnull )");
        }

        // Logged after all three checks, whether or not any table was created.
        LogUtil.info("表结构创建成功");
    }

    /**
     * Compares names in lower case on both sides, so "NotNetBill" matches a table stored as
     * "notnetbill". Only the presence of a row counts; the selected sql text is not used, and the
     * cursor is closed in finally even if moveToNext throws.
     */
    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor ds = db.rawQuery("select [sql] from sqlite_master where [type] = 'table' and lower(name) = ? ",
                new String[]{tableName.toLowerCase()});

        try {
            return ds.moveToNext();
        } finally {
            if (ds != null)
                ds.close();
        }
    }
}
