/*
 * Tests the Agenda tab on a database filled as the first start fills it. The tests check that
 * saved booths and events are listed with their times, that rows lead to the detail screen and to
 * a reload of tab "1", what the empty agenda says, and when the loading dialog closes. Each test
 * either opens tab "1" of the tab host or builds the activity on its own, and waits until the
 * events list has children.
 */
package com.evnedor.tasteofcincy;

import static android.database.DatabaseUtils.queryNumEntries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AgendaActivityTest extends AppTest {

	@Before
	public void fillDatabase() throws Exception {
		firstStartDatabase();
	}

	private AgendaActivity openAgendaTab() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("currentTab", "1")).setup().get();
		AgendaActivity agenda = (AgendaActivity) tabs.getCurrentActivity();
		// The lists are built off the UI thread. Even an empty agenda gets one child here, the "No
		// events" message, so this wait ends in both tests.
		await(() -> ((ViewGroup) agenda.findViewById(R.id.agenda_events_list)).getChildCount() > 0);
		return agenda;
	}

	@Test
	public void showsTheSavedBoothsAndEventsAndLeadsOnFromThem() throws Exception {
		SQLiteDatabase db = openDatabase();
		// Saves booth '12' of restaurant 101, Goetta Grill.
		db.execSQL("INSERT INTO restaurantAgenda VALUES (101, '12')");
		// Inserted latest start first, so the Sat-before-Sun order asserted below shows the tab
		// sorts by start rather than keeping insertion order.
		db.execSQL("INSERT INTO eventAgenda SELECT pkEventId FROM events WHERE eventName IN ('Evening Rock', 'Lunchtime Jazz') ORDER BY startDate DESC");
		// A changed end time shows the row reads it from the table: "Sat 12:30 - 12:45 PM" here,
		// where the detail test sees "2:00 PM".
		db.execSQL("UPDATE events SET endDate = '2015-05-23T12:45:00' WHERE eventName = 'Lunchtime Jazz'");
		AgendaActivity agenda = openAgendaTab();

		assertEquals("Goetta Grill|Booth: 12", texts(agenda.findViewById(R.id.agenda_food_list)));
		ViewGroup events = agenda.findViewById(R.id.agenda_events_list);
		assertEquals("Lunchtime Jazz|Sat 12:30 - 12:45 PM|Fountain Square Stage|Evening Rock|Sun 5:30 - 7:00 PM|Fountain Square Stage",
				texts(events));

		agenda.findViewById(R.id.restaurantName).performClick();
		Intent detail = awaitStarted(agenda);
		assertEquals(RestaurantDetailActivity.class.getName() + " 12", detail.getComponent().getClassName() + " " + detail.getStringExtra("Booth"));

		// Removing the first row, Lunchtime Jazz, restarts tab "1" and leaves one eventAgenda row,
		// Evening Rock.
		events.getChildAt(0).findViewById(R.id.btnRemoveAgenda).performClick();
		Intent reload = awaitStarted(agenda);
		assertEquals(MainTabActivity.class.getName() + " 1", reload.getComponent().getClassName() + " " + reload.getStringExtra("currentTab"));
		assertEquals(1, queryNumEntries(db, "eventAgenda"));

		agenda.findViewById(R.id.btnRefresh).performClick();
		assertEquals("1", awaitStarted(agenda).getStringExtra("currentTab"));
		db.close();
	}

	@Test
	public void anEmptyAgendaSaysSoWithNothingToRemove() throws Exception {
		AgendaActivity agenda = openAgendaTab();
		assertEquals("No booths have been saved.", texts(agenda.findViewById(R.id.agenda_food_list)));
		assertEquals("No events have been saved.", texts(agenda.findViewById(R.id.agenda_events_list)));
		assertEquals(View.INVISIBLE, agenda.findViewById(R.id.btnRemoveAgenda).getVisibility());
	}

	@Test
	public void theLoadingDialogStaysUpUntilTheListsAreBuilt() throws Exception {
		// Built alone, outside the tab host; dialog is a static field of AgendaActivity, so it can
		// be checked from outside the activity.
		AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class).create().get();
		assertTrue(AgendaActivity.dialog.isShowing());
		await(() -> ((ViewGroup) agenda.findViewById(R.id.agenda_events_list)).getChildCount() > 0);
		assertFalse(AgendaActivity.dialog.isShowing());
	}
}
