/*
 * Tests start-up with no database file. The first MainActivity copies the bundled database, fills
 * it from the feeds and opens the tab host. A second start, with the file present, opens the tabs
 * again and keeps rows the first start left.
 */
package com.evnedor.tasteofcincy;

import static android.database.DatabaseUtils.queryNumEntries;
import static android.database.DatabaseUtils.stringForQuery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

	@Test
	public void firstStartCopiesAndFillsTheDatabaseThenOpensTheTabs_aLaterStartKeepsIt() throws Exception {
		File dbFile = RuntimeEnvironment.getApplication().getDatabasePath("festival.db");
		// The file must not exist yet, so the copy checked below comes from this start.
		assertFalse(dbFile.exists());

		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), awaitStarted(first).getComponent().getClassName());

		SQLiteDatabase db = openDatabase();
		assertEquals("Goetta Grill|12|American", stringForQuery(db,
				"SELECT restaurantName || '|' || booth || '|' || category FROM restaurant WHERE pkRestaurantId = 101", null));
		// Goetta Sliders shows up twice, because this lists every menuItems row ordered by course
		// and item. The key is matched as the text '101'.
		assertEquals("Dessert Bourbon Brownie $3, Entree Goetta Sliders $4, Entree Goetta Sliders $4, Entree Pulled Pork $5",
				stringForQuery(db, "SELECT group_concat(course || ' ' || itemName || ' ' || price, ', ') FROM "
						+ "(SELECT * FROM menuItems WHERE fkRestaurantId = '101' ORDER BY course, itemName)", null));
		assertEquals("2015-05-23T12:30:00 2015-05-23T14:00:00", stringForQuery(db,
				"SELECT startDate || ' ' || endDate FROM events WHERE eventName = 'Lunchtime Jazz'", null));
		// The saved map HTML defines SetBoothsClass, which the script the map tab adds calls.
		assertTrue(stringForQuery(db, "SELECT mapHtml FROM settings WHERE settingsId = 1", null).contains("SetBoothsClass"));
		// A marker row: if the second start copied the bundled file again, the count below would
		// be 0.
		db.execSQL("INSERT INTO restaurantAgenda VALUES (101, '12');");
		db.close();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), awaitStarted(second).getComponent().getClassName());
		db = openDatabase();
		assertEquals(1, queryNumEntries(db, "restaurantAgenda"));
		db.close();
	}
}
