/*
 * Tests the Events list. With "All Events" it lists each event with day, time, style and venue in
 * start order, a row click opens that event's detail, and a long press offers six stages. A stage
 * label picks out events whose venue carries a longer name.
 */
package com.evnedor.tasteofcincy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EventsActivityTest extends AppTest {

	@Before
	public void fillDatabase() throws Exception {
		firstStartDatabase();
	}

	private EventsActivity openStage(String eventType) throws Exception {
		EventsActivity events = Robolectric.buildActivity(EventsActivity.class, new Intent().putExtra("eventType", eventType)).setup().get();
		// lv is only assigned once the background load has built the list.
		await(() -> events.lv != null);
		return events;
	}

	@Test
	public void listsAllEventsByStartTimeOpensOneAndOffersTheStagesOnLongPress() throws Exception {
		EventsActivity events = openStage("All Events");
		// Start order: Sat 12:30, Sat 3:00, Sun 5:30, Mon 7:00.
		assertEquals(asList("Lunchtime Jazz|Sat 12:30 PM|Jazz | Fountain Square Stage", "Blues Revue|Sat 3:00 PM|Blues | Chemed Stage",
				"Evening Rock|Sun 5:30 PM|Rock | Fountain Square Stage", "Indie Night|Mon 7:00 PM|Indie | Metromix Stage at P&G Gardens"),
				rows(events.lv));

		// Position 1 is the second row, Blues Revue.
		events.lv.performItemClick(null, 1, 1);
		Intent detail = awaitStarted(events);
		assertEquals(EventDetailActivity.class.getName() + " Blues Revue", detail.getComponent().getClassName() + " " + detail.getStringExtra("Name"));

		events.lv.performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(6, menu.getListView().getAdapter().getCount());
		assertEquals("96Rock Stage", menu.getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void aStageMenuLabelIsMatchedToItsVenueName() throws Exception {
		// The menu label "Metromix Stage" matches the venue "Metromix Stage at P&G Gardens", and
		// only the one event there is listed.
		assertEquals(asList("Indie Night|Mon 7:00 PM|Indie | Metromix Stage at P&G Gardens"), rows(openStage("Metromix Stage").lv));
	}
}
