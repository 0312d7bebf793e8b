/*
 * Logs operator 1002 in to CloudFixture's loopback server and runs the master-data download. It
 * waits for the handler's first message other than progress, then opens the app's database
 * read-only to count each table's rows for tenant 10001 and read back chosen columns.
 */
package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The master-data download against the seeded stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudDataDownloaderTest {
	@Rule
	public final CloudFixture cloud = new CloudFixture();

	@Test
	public void downloadFillsEveryTableAndPagesToTheLastPage() throws Exception {
		assertNotNull(cloud.login("demo", "1002", "000000"));
		new CloudDataDownloader(cloud.app, cloud.handler).startDownload();
		// awaitResult skips progress messages (what 2); a what of 0 is the success result that
		// logInAsManagerWithItems also expects.
		assertEquals(0, cloud.awaitResult()[0]);

		// The database is opened by its file path in read-only mode, so these checks cannot change
		// the data the download stored.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(cloud.app.getDatabasePath("cloudRpos.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		String[] tables = {"Payments", "Categories", "Items", "Flavors", "MemberCategories", "Operators",
				"ItemDetail", "ItemSpec", "PromotionItems", "Tables", "TableAreas"};
		// items come in pages of 30: 35 rows are two pages, the second one short
		long[] seeded = {8, 5, 35, 6, 2, 2, 7, 6, 2, 8, 2};
		// Counts are stored in the same order as tables, so assertArrayEquals pairs each count
		// with its table. For example, Items at 30 instead of 35 would show that only the first
		// page was stored.
		long[] stored = new long[tables.length];
		for (int i = 0; i < tables.length; i++)
			stored[i] = DatabaseUtils.longForQuery(db, "select count(*) from " + tables[i] + " where TenantId = 10001", null);
		// Every table must match exactly, so a row too many or too few in any one of the eleven
		// tables fails the test.
		assertArrayEquals(seeded, stored);
		// renamed model fields land in their columns
		assertEquals("1035|双人套餐|40005|1|SRTC|1", DatabaseUtils.stringForQuery(db,
				"select Code||'|'||Name||'|'||CategoryId||'|'||ItemType||'|'||Mnemonic||'|'||PrintNo from Items where Id = 50035 and SalePrice = 88", null));
		// The Id and Qty in the where clause pin one row, so a value landing in the wrong column
		// leaves the query with no row to read. Here package item 50035 from Items lists item
		// 50025 as its detail.
		assertEquals("50035|50025", DatabaseUtils.stringForQuery(db,
				"select ItemId||'|'||DetailItemId from ItemDetail where Id = 80007 and Qty = 2", null));
		assertEquals("大碗", DatabaseUtils.stringForQuery(db, "select SpecName from ItemSpec where Id = 70006 and Price = 22", null));
		assertEquals("30002|90|20001", DatabaseUtils.stringForQuery(db,
				"select EmployeeId||'|'||DiscountLimit||'|'||BranchId from Operators where Code = '1002'", null));
		// The where clause matches Id alone, so the string checks both columns: Seats must be 12
		// and CurrentSeats 0.
		assertEquals("12|0", DatabaseUtils.stringForQuery(db, "select Seats||'|'||CurrentSeats from Tables where Id = 94008", null));
		db.close();
	}
}
