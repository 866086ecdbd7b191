/*
 * Tests the Map tab on a first-start database. The map page goes into a WebView with a script that
 * highlights agenda booths and the booth passed in. Booth and stage links fill the sliding drawer,
 * whose button adds or removes the booth in restaurantAgenda and redraws the highlights. Links are
 * simulated by calling the WebViewClient's shouldOverrideUrlLoading with a map URL whose query
 * carries tid and v.
 */
package com.evnedor.tasteofcincy;

import static android.database.DatabaseUtils.queryNumEntries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapActivityTest extends AppTest {

	@Before
	public void fillDatabase() throws Exception {
		firstStartDatabase();
	}

	private MapActivity openMapTab(String boothId) throws Exception {
		Intent intent = new Intent().putExtra("currentTab", "2").putExtra("BoothId", boothId);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		MapActivity map = (MapActivity) tabs.getCurrentActivity();
		// The page is only ready once both the WebView and its client are set.
		await(() -> map.wv != null && shadowOf(map.wv).getWebViewClient() != null);
		return map;
	}

	private String shownPage(MapActivity map) {
		// The data of the latest loadDataWithBaseURL, so a page reloaded after an agenda change is
		// the one read here.
		return shadowOf(map.wv).getLastLoadDataWithBaseURL().data;
	}

	private void click(MapActivity map, String link) {
		// tid=1 selects a booth by number, and tid=2 selects a stage by venue name.
		shadowOf(map.wv).getWebViewClient().shouldOverrideUrlLoading(map.wv, "http://data.news-portal.example/map?" + link);
	}

	@Test
	public void showsTheMapAndFillsTheDrawerFromBoothAndStageLinks() throws Exception {
		MapActivity map = openMapTab(null);
		assertTrue(shownPage(map).contains("id=\"booth40\""));
		map.sd.open();
		assertEquals(R.drawable.close, imageOf(map.findViewById(R.id.btnToggle)));

		// Booth 12 is Goetta Grill; the drawer lists Goetta Sliders twice, as the table holds it
		// twice.
		click(map, "tid=1&v=12");
		assertEquals("Goetta Grill|Booth: 12|Dessert|Bourbon Brownie - $3|Entree|Goetta Sliders - $4|Goetta Sliders - $4|Pulled Pork - $5",
				texts(map.findViewById(R.id.content)));
		// The drawer's first menu child is the agenda button, showing "agenda" since nothing is
		// saved yet.
		assertEquals(R.drawable.agenda, imageOf(((ViewGroup) map.findViewById(R.id.menuitems)).getChildAt(0)));

		// No restaurant is at booth 30, so the drawer shows its prompt.
		click(map, "tid=1&v=30");
		assertEquals("Click a booth above", texts(map.findViewById(R.id.content)));

		click(map, "tid=2&v=Fountain Square Stage");
		// Each event's time and style come in one text, hence "PMJazz" with no separator.
		assertEquals("Fountain Square Stage|Lunchtime Jazz|Sat 12:30 - 2:00 PMJazz|Evening Rock|Sun 5:30 - 7:00 PMRock",
				texts(map.findViewById(R.id.content)));

		map.sd.close();
		assertEquals(R.drawable.open, imageOf(map.findViewById(R.id.btnToggle)));
	}

	@Test
	public void theInjectedScriptHighlightsAgendaBoothsAndTheBoothPassedIn() throws Exception {
		SQLiteDatabase db = openDatabase();
		// Booth 40 of restaurant 103 is saved, so the script marks it 'clickable agenda', 0, and
		// the booth passed in, 7, gets 'clickable active', 1.
		db.execSQL("INSERT INTO restaurantAgenda VALUES (103, '40')");
		db.close();
		assertTrue(shownPage(openMapTab("7")).contains("function SetHighlightedObjects() {\n"
				+ "SetBoothsClass('40', 'clickable agenda', 0);\n"
				+ "SetBoothsClass('7', 'clickable active', 1);\n}\n</script></body>"));
	}

	@Test
	public void theDrawerAddsTheBoothToTheAgendaAndRemovesIt() throws Exception {
		MapActivity map = openMapTab(null);
		click(map, "tid=1&v=12");
		ImageView button = (ImageView) ((ViewGroup) map.findViewById(R.id.menuitems)).getChildAt(0);
		SQLiteDatabase db = openDatabase();

		button.performClick();
		// The image swap is posted to the UI thread, so it is waited for rather than checked at
		// once.
		await(() -> imageOf(button) == R.drawable.remove);
		assertEquals(1, queryNumEntries(db, "restaurantAgenda WHERE restaurantId = 101 AND booth = '12'"));
		// After the add, the page is reloaded with booth 12 highlighted as an agenda booth.
		assertTrue(shownPage(map).contains("SetBoothsClass('12', 'clickable agenda', 0);"));

		button.performClick();
		await(() -> imageOf(button) == R.drawable.agenda);
		assertEquals(0, queryNumEntries(db, "restaurantAgenda"));
		db.close();
	}
}
