/*
 * Opens SQLiteActivity and checks that it reports "DB Created." and leaves an empty FoodVendors
 * table in the TasteOfCincy database.
 */
package com.evnedor.tasteofcincy;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SQLiteActivityTest extends AppTest {

	@Test
	public void createsItsTableAndSaysSo() {
		SQLiteActivity screen = Robolectric.buildActivity(SQLiteActivity.class).setup().get();
		assertEquals("DB Created.", texts(screen.findViewById(android.R.id.content)));
		SQLiteDatabase db = screen.openOrCreateDatabase("TasteOfCincy", 0, null);
		// queryNumEntries fails if the table is missing, so a count of zero also proves the table
		// was created.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "FoodVendors"));
		db.close();
	}
}
