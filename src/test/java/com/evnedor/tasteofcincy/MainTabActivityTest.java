/*
 * Tests the tab host: five tabs labelled in order, the one named by currentTab opened first, and
 * its extras handed on. BoothId reaches MapActivity and dataType reaches RestaurantsActivity, both
 * read back through static fields.
 */
package com.evnedor.tasteofcincy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTabActivityTest extends AppTest {

	@Test
	public void showsFiveLabelledTabsOpensTheOneAskedAndHandsOnItsExtras() throws Exception {
		Intent intent = new Intent().putExtra("currentTab", "2").putExtra("BoothId", "12").putExtra("dataType", "Drinks");
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		TabHost host = tabs.getTabHost();

		String[] labels = {"Food", "Agenda", "Map", "Photo", "More"};
		assertEquals(5, host.getTabWidget().getTabCount());
		for (int i = 0; i < 5; i++) {
			TextView label = host.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tabText);
			assertEquals(labels[i], label.getText().toString());
		}
		// currentTab "2" is index 2, the Map tab.
		assertTrue(tabs.getCurrentActivity() instanceof MapActivity);
		assertEquals("12", MapActivity.BoothId);

		host.setCurrentTab(0);
		// Switching tabs starts the Food activity, and idle runs what the looper has queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getCurrentActivity() instanceof RestaurantsActivity);
		// The Food tab reads dataType from the same intent that opened the tab host.
		assertEquals("Drinks", RestaurantsActivity.dataType);
	}
}
