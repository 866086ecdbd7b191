/*
 * Fetches the XML at the URL and builds a list of restaurants and a list of events in one pass of
 * a pull parser. A Restaurant start tag opens a new restaurant with an empty menu, a MenuItem
 * start tag adds an item to the latest restaurant, and an Event start tag opens a new event. Each
 * field's end tag copies the text seen since that field's start tag into the open menu item if
 * there is one, else into the open event, else into the restaurant. So fields named alike in both,
 * such as COID or Name, land on the innermost open item. parse must run before the getters, and a
 * second run appends to the same lists.
 */
package com.evnedor.tasteofcincy;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the festival web service's XML: restaurants (each Restaurant with its MenuItems) or
 * events (each an Event). Elements are named after the feed's fields.
 */
public class XMLParser {

	private String url;
	private List<RestaurantItem> restaurants = new ArrayList<RestaurantItem>();
	private List<EventItem> events = new ArrayList<EventItem>();

	public XMLParser(String url) {
		this.url = url;
	}

	public void parse() throws XmlPullParserException, IOException {
		InputStream in = new URL(url).openStream();
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, null);

			RestaurantItem restaurant = null;
			MenuItem menuItem = null;
			EventItem event = null;
			// Reset at every start tag, so an empty element such as <Phone/>, which gives
			// START_TAG then END_TAG with no TEXT in between, stores "" rather than the previous
			// field's text.
			String text = "";

			// getName is null for the document and text events, so tag is only compared inside the
			// START_TAG and END_TAG branches.
			for (int type = xpp.getEventType(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				String tag = xpp.getName();
				if (type == XmlPullParser.START_TAG) {
					text = "";
					if (tag.equals("Restaurant")) {
						restaurant = new RestaurantItem();
						restaurant.menuItems = new ArrayList<MenuItem>();
						restaurants.add(restaurant);
					} else if (tag.equals("MenuItem") && restaurant != null) {
						menuItem = new MenuItem();
						restaurant.menuItems.add(menuItem);
					} else if (tag.equals("Event")) {
						event = new EventItem();
						events.add(event);
					}
				} else if (type == XmlPullParser.TEXT) {
					// Kept until the next end tag reads it: for <Name>Goetta Grill</Name> this
					// holds "Goetta Grill" when the Name end tag arrives.
					text = xpp.getText();
				} else if (type == XmlPullParser.END_TAG) {
					if (tag.equals("MenuItem")) {
						// Clearing the item on its end tag hands later fields back to the event or
						// restaurant, so a COID after </MenuItem> sets restaurant.COID.
						menuItem = null;
					} else if (menuItem != null) {
						if (tag.equals("TasteMenuCourse")) menuItem.Course = text;
						else if (tag.equals("TasteMenuItem")) menuItem.ItemName = text;
						else if (tag.equals("TasteMenuPrice")) menuItem.ItemCost = text;
						else if (tag.equals("COID")) menuItem.COID = text;
					} else if (event != null) {
						if (tag.equals("Venue")) event.Venue = text;
						else if (tag.equals("Name")) event.Name = text;
						else if (tag.equals("URL")) event.Url = text;
						else if (tag.equals("StartDate")) event.StartDate = text;
						else if (tag.equals("EndDate")) event.EndDate = text;
						else if (tag.equals("Style")) event.Style = text;
					} else if (restaurant != null) {
						if (tag.equals("COID")) restaurant.COID = text;
						else if (tag.equals("Name")) restaurant.Name = text;
						else if (tag.equals("Address")) restaurant.Address = text;
						else if (tag.equals("City")) restaurant.City = text;
						else if (tag.equals("Phone")) restaurant.Phone = text;
						else if (tag.equals("Url")) restaurant.URL = text;
						else if (tag.equals("Booth")) restaurant.Booth = text;
						else if (tag.equals("TasteRestaurantStyle")) restaurant.TasteRestaurantStyle = text;
					}
				}
			}
		} finally {
			// The stream is closed even when the parser throws partway, and items read before the
			// error stay in the lists.
			in.close();
		}
	}

	/**
	 * Returns the parser's own list, filled by parse and empty before it.
	 */
	public List<RestaurantItem> getRestaurantData() {
		return restaurants;
	}

	public List<EventItem> getEventData() {
		return events;
	}
}
