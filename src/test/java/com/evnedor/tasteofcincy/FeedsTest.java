/*
 * Tests the feed refresh and the XML parsing. Two tests open the Food tab on a freshly copied
 * database with no restaurants or events, and with settings.lastUpdated moved back a set number of
 * minutes. They check that the restaurants, events and map are reloaded at five hours but not one
 * minute short of it. The other two tests parse the restaurants and events feeds straight from the
 * feed server.
 */
package com.evnedor.tasteofcincy;

import static android.database.DatabaseUtils.queryNumEntries;
import static android.database.DatabaseUtils.stringForQuery;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedsTest extends AppTest {

	/** Opens the Food tab on the bundled database, last updated the given minutes ago. */
	private SQLiteDatabase openFoodTabUpdatedMinutesAgo(long minutes) throws Exception {
		// Copied but not filled, so any restaurant or event rows can only come from a refresh.
		new DataBaseHelper(org.robolectric.RuntimeEnvironment.getApplication()).copyDataBase();
		SQLiteDatabase db = openDatabase();
		// The stamp is stored in Date.toString form, which the first test parses back with new
		// Date(String). For 300 minutes the offset is 300 × 60000 = 18,000,000 ms.
		String lastUpdated = new Date(System.currentTimeMillis() - minutes * 60000).toString();
		db.execSQL("UPDATE settings SET lastUpdated = ?", new Object[] {lastUpdated});
		Robolectric.buildActivity(RestaurantsActivity.class, new Intent().putExtra("dataType", "Food")).setup();
		return db;
	}

	@Test
	public void theFoodTabReloadsTheFeedsOnceTheDataIsFiveHoursOld() throws Exception {
		SQLiteDatabase db = openFoodTabUpdatedMinutesAgo(5 * 60);
		// Waits until the refresh has written both the events and the map HTML.
		await(() -> queryNumEntries(db, "events") == 4 && !stringForQuery(db, "SELECT mapHtml FROM settings", null).isEmpty());
		await(() -> queryNumEntries(db, "restaurant") == 4);
		long age = new Date().getTime() - new Date(stringForQuery(db, "SELECT lastUpdated FROM settings", null)).getTime();
		// The refresh rewrote the stamp, so its age in whole minutes is 0.
		assertEquals(0, age / 60000);
		db.close();
	}

	@Test
	public void theFoodTabLeavesDataUnderFiveHoursOldAlone() throws Exception {
		// 299 minutes is one minute under the five-hour mark.
		SQLiteDatabase db = openFoodTabUpdatedMinutesAgo(5 * 60 - 1);
		String lastUpdated = stringForQuery(db, "SELECT lastUpdated FROM settings", null);
		// Three seconds for any refresh to start writing; afterwards both tables must still be
		// empty and the stamp unchanged.
		Thread.sleep(3000);
		assertEquals(0, queryNumEntries(db, "restaurant") + queryNumEntries(db, "events"));
		assertEquals(lastUpdated, stringForQuery(db, "SELECT lastUpdated FROM settings", null));
		db.close();
	}

	@Test
	public void readsTheRestaurantsFeedWithEachMenu() throws Exception {
		// The name search "Chili" narrows the feed to one restaurant.
		XMLParser parser = new XMLParser("http://www.food-fair.example/TasteWS.asmx/GetRestaurants?bOnlyAwardWinner=false&sNameSearch=Chili&sStyleSearch=&sCourseSearch=");
		parser.parse();
		List<RestaurantItem> restaurants = parser.getRestaurantData();
		assertEquals(1, restaurants.size());
		RestaurantItem chili = restaurants.get(0);
		// The Booth text "21,22" is kept as one string; the parser does not split it.
		assertEquals("102 Chili Parlor 5 Race St Cincinnati 513-555-0102 http://chili.example/ 21,22 Chili",
				String.join(" ", chili.COID, chili.Name, chili.Address, chili.City, chili.Phone, chili.URL, chili.Booth, chili.TasteRestaurantStyle));
		assertEquals(2, chili.menuItems.size());
		// Index 1 is the second menu item in feed order.
		MenuItem side = chili.menuItems.get(1);
		assertEquals("Side Cheese Coney $3", side.Course + " " + side.ItemName + " " + side.ItemCost);
		// The restaurants feed has no Event elements, so the event list stays empty.
		assertEquals(0, parser.getEventData().size());
	}

	@Test
	public void readsTheEventsFeed() throws Exception {
		XMLParser parser = new XMLParser("http://www.food-fair.example/TasteWS.asmx/GetEntertainment?sVenue=&sStyle=Indie&dStartDate=05/01/15&dEndDate=07/01/15");
		parser.parse();
		List<EventItem> events = parser.getEventData();
		assertEquals(1, events.size());
		EventItem e = events.get(0);
		// Dates are kept as the feed's strings, not parsed.
		assertEquals("Metromix Stage at P&G Gardens|Indie Night|http://indie.example/|2015-05-25T19:00:00|2015-05-25T21:00:00|Indie",
				String.join("|", e.Venue, e.Name, e.Url, e.StartDate, e.EndDate, e.Style));
		assertEquals(0, parser.getRestaurantData().size());
	}
}
