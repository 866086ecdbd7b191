/*
 * Checks the Food, Drinks and Events lists of RestaurantsActivity against the rows present after
 * firstStartDatabase, which runs before each test. The tests cover the order and text of the rows,
 * which tab image shows as selected, and the extras each row click puts on the next intent. The
 * Food test goes in through MainTabActivity, while the others build the list directly with
 * openList. Both ways wait until lv is set before reading it.
 */
package com.evnedor.tasteofcincy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RestaurantsActivityTest extends AppTest {

	@Before
	public void fillDatabase() throws Exception {
		firstStartDatabase();
	}

	private RestaurantsActivity openList(String dataType) throws Exception {
		RestaurantsActivity list = Robolectric.buildActivity(RestaurantsActivity.class,
				new Intent().putExtra("dataType", dataType)).setup().get();
		// lv can still be null right after setup, so reads wait for it.
		await(() -> list.lv != null);
		return list;
	}

	@Test
	public void foodTabListsEachBoothByNameAndLeadsOnToDetailsTypesAndSponsor() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("dataType", "Food")).setup().get();
		RestaurantsActivity food = (RestaurantsActivity) tabs.getCurrentActivity();
		await(() -> food.lv != null);

		// Rows read "name|subtitle". Chili Parlor appears twice, once per booth, so a row stands
		// for a booth, not a vendor.
		assertEquals(asList("Chili Parlor|Chili - Booth: 21", "Chili Parlor|Chili - Booth: 22",
				"Goetta Grill|American - Booth: 12", "Queen City Tacos|Mexican - Booth: 7"), rows(food.lv));
		// The open tab shows its _off image, while the other tabs keep the normal one.
		assertEquals(R.drawable.food_off, imageOf(food.findViewById(R.id.foodTab)));
		assertEquals(R.drawable.drinks, imageOf(food.findViewById(R.id.drinksTab)));

		food.lv.performItemClick(null, 2, 2);
		Intent detail = awaitStarted(food);
		assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101 Goetta Grill 12", detail.getStringExtra("Id") + " " + detail.getStringExtra("Name") + " " + detail.getStringExtra("Booth"));
		food.lv.performItemClick(null, 1, 1);
		assertNotNull("a row of a booth list hands on its COID", awaitStarted(food).getStringExtra("COID"));

		// Switching to Events starts MainTabActivity again with a new dataType instead of changing
		// this list.
		food.findViewById(R.id.eventsTab).performClick();
		Intent events = awaitStarted(food);
		assertEquals(MainTabActivity.class.getName(), events.getComponent().getClassName());
		assertEquals("Events", events.getStringExtra("dataType"));

		food.findViewById(R.id.adButton).performClick();
		assertEquals(Uri.parse("http://www.sponsor-one.example/burgers.html"), awaitStarted(food).getData());
	}

	@Test
	public void drinksListHoldsOnlyDrinks() throws Exception {
		RestaurantsActivity drinks = openList("Drinks");
		assertEquals(asList("Rhine Brewing|Drinks - Booth: 40"), rows(drinks.lv));
		assertEquals(R.drawable.drinks_off, imageOf(drinks.findViewById(R.id.drinksTab)));
	}

	@Test
	public void eventsListShowsEachEventByStartTimeAndOpensItsDetail() throws Exception {
		RestaurantsActivity events = openList("Events");
		// Ordered by start time across the days, not by name or stage.
		assertEquals(asList("Lunchtime Jazz|Sat 12:30 PM - Fountain Square Stage", "Blues Revue|Sat 3:00 PM - Chemed Stage",
				"Evening Rock|Sun 5:30 PM - Fountain Square Stage", "Indie Night|Mon 7:00 PM - Metromix Stage at P&G Gardens"),
				rows(events.lv));

		events.lv.performItemClick(null, 0, 0);
		Intent detail = awaitStarted(events);
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The extra carries the stored ISO timestamp, while the row shows the formatted day and
		// time.
		assertEquals("2015-05-23T12:30:00", detail.getStringExtra("StartDate"));
	}
}
