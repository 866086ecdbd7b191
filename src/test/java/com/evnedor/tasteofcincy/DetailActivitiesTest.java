/*
 * Tests the restaurant and event detail screens on a first-start database. They check what each
 * screen shows from its intent extras and the database, where its buttons lead, and the agenda
 * button that adds and removes a row in restaurantAgenda or eventAgenda and swaps its image. The
 * helpers build the extras a list row would pass and wait for the screen's background load before
 * anything is read.
 */
package com.evnedor.tasteofcincy;

import static android.database.DatabaseUtils.queryNumEntries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailActivitiesTest extends AppTest {

	@Before
	public void fillDatabase() throws Exception {
		firstStartDatabase();
	}

	/** Goetta Grill's detail, opened with the extras that its Food list row hands on. */
	private RestaurantDetailActivity openGoettaGrill() throws Exception {
		// Id and COID both carry 101, and booth 12 is the value the agenda row is saved with.
		Intent intent = new Intent().putExtra("Id", "101").putExtra("Name", "Goetta Grill").putExtra("Booth", "12")
				.putExtra("Category", "American").putExtra("Phone", "513-555-0101").putExtra("COID", "101");
		RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
		// The static dialog closing marks the end of the background load.
		await(() -> !RestaurantDetailActivity.dialog.isShowing());
		return detail;
	}

	/** Lunchtime Jazz's detail, opened with the extras that its Events list row hands on. */
	private EventDetailActivity openLunchtimeJazz() throws Exception {
		SQLiteDatabase db = openDatabase();
		// The columns are read by position, 0 to 6, as Id, Venue, Name, Url, StartDate, EndDate
		// and Style, so this depends on the events table's column order.
		Cursor c = db.rawQuery("SELECT * FROM events WHERE eventName = ?", new String[] {"Lunchtime Jazz"});
		c.moveToFirst();
		Intent intent = new Intent().putExtra("Id", c.getString(0)).putExtra("Venue", c.getString(1)).putExtra("Name", c.getString(2))
				.putExtra("Url", c.getString(3)).putExtra("StartDate", c.getString(4)).putExtra("EndDate", c.getString(5))
				.putExtra("Style", c.getString(6));
		c.close();
		db.close();
		EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
		// The button's image is only set once the agenda state has been loaded, so a non-null
		// drawable marks the end of loading.
		await(() -> ((android.widget.ImageView) detail.findViewById(R.id.btnAddToAgenda)).getDrawable() != null);
		return detail;
	}

	/** Clicks the agenda button twice: it adds the row, then removes it, swapping its image. */
	private void assertAgendaButtonAddsThenRemoves(Activity detail, String table) {
		View button = detail.findViewById(R.id.btnAddToAgenda);
		// A second connection that counts the rows the screen writes through its own.
		SQLiteDatabase db = openDatabase();
		// On a fresh database nothing is saved, so the button starts as "agenda".
		assertEquals(R.drawable.agenda, imageOf(button));
		button.performClick();
		// queryNumEntries counts from "select count(*) from " plus this string, so a table
		// argument may carry its own WHERE clause.
		assertEquals(1, queryNumEntries(db, table));
		assertEquals(R.drawable.remove, imageOf(button));
		button.performClick();
		assertEquals(0, queryNumEntries(db, table));
		assertEquals(R.drawable.agenda, imageOf(button));
		db.close();
	}

	@Test
	public void restaurantDetailShowsTheBoothAndItsMenuByCourseAndOpensTheMap() throws Exception {
		RestaurantDetailActivity detail = openGoettaGrill();
		// Courses come alphabetically, Dessert before Entree. Goetta Sliders appears once here,
		// though menuItems holds it twice.
		assertEquals("Goetta Grill|Booth: 12|American - 513-555-0101|"
				+ "Dessert|Bourbon Brownie - $3|Entree|Goetta Sliders - $4|Pulled Pork - $5", texts(detail.mainView));

		detail.findViewById(R.id.btnMap).performClick();
		Intent map = awaitStarted(detail);
		assertEquals(MainTabActivity.class.getName(), map.getComponent().getClassName());
		// The map button reopens the tab host on tab "2", the Map, with BoothId 12.
		assertEquals("12 2", map.getStringExtra("BoothId") + " " + map.getStringExtra("currentTab"));

		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void restaurantDetailClosesItsDialogWhenTheScreenCannotBeFilled() throws Exception {
		// Only Id and Booth are given, with no Name, Category or Phone, and the dialog must still
		// close.
		Robolectric.buildActivity(RestaurantDetailActivity.class, new Intent().putExtra("Id", "101").putExtra("Booth", "12")).setup();
		await(() -> !RestaurantDetailActivity.dialog.isShowing());
	}

	@Test
	public void restaurantDetailAddsTheBoothToTheAgendaAndRemovesIt() throws Exception {
		// The WHERE clause ties the count to restaurant 101 at booth '12'.
		assertAgendaButtonAddsThenRemoves(openGoettaGrill(), "restaurantAgenda WHERE restaurantId = 101 AND booth = '12'");
	}

	@Test
	public void eventDetailShowsTheEventWithItsTimes() throws Exception {
		EventDetailActivity detail = openLunchtimeJazz();
		// The parent of event_style holds the whole block. 12:30 to 14:00 on a Saturday shows as
		// "Sat 12:30 - 2:00 PM".
		assertEquals("Jazz|Lunchtime Jazz|Fountain Square Stage|Sat 12:30 - 2:00 PM|http://jazz.example/",
				texts((View) detail.findViewById(R.id.event_style).getParent()));

		detail.findViewById(R.id.btnBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void eventDetailAddsTheEventToTheAgendaAndRemovesIt() throws Exception {
		EventDetailActivity detail = openLunchtimeJazz();
		// detail.Id is the events row id that the helper passed as the "Id" extra.
		assertAgendaButtonAddsThenRemoves(detail, "eventAgenda WHERE eventId = " + detail.Id);
	}
}
