/*
 * Refreshes the app's local SQLite data from remote feeds. Restaurants, menu items and events come
 * from an XML web service, and the map HTML comes from a web page; older JSON-based variants sit
 * beside them. UpdateDB is the entry point: it stores the caller's database in the static db
 * field, runs the chosen updates either at once or only when five or more hours have passed,
 * stamps settings.lastUpdated, and then closes that database. Update methods called directly use
 * whatever handle UpdateDB last stored. Feed and SQL errors are caught and logged rather than
 * thrown, and only restaurant-feed I/O errors reach the message field.
 */
package com.evnedor.tasteofcincy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class DBUpdater {

	/**
	 * Shared handle set by UpdateDB and used by the table and map update methods and by
	 * RestaurantsTask; UpdateDB closes it before returning.
	 */
	private static SQLiteDatabase db;
	private static int width;
	/**
	 * Collects restaurant-feed I/O error text across calls; nothing in this class resets it.
	 */
	public static String message = "";

	/**
	 * Does nothing when _db is null. Each boolean flag selects one update, and isOverride skips
	 * the five-hour check.
	 */
	public static void UpdateDB(Context _context, SQLiteDatabase _db,
			boolean updateRestaurants, boolean updateEvents, boolean updateMap,
			boolean isOverride, int _width) {

		if (_db != null) {

			db = _db;
			width = _width;

			System.out.println("~~~~~~~IS OVERRIDE   " + isOverride);


			// Forced path: runs the selected updates in events, map, restaurants order, then
			// stamps lastUpdated whatever the updates did, since their failures are swallowed.
			if (isOverride) {
			
				if (updateEvents)
					UpdateEventsTable();

				if (updateMap)
					UpdateMap();

				if (updateRestaurants)
					UpdateRestaurantsTable();

				// update the last updated date to now
				Date dtNow = new Date();

				String[] args = { dtNow.toString() };
				// lastUpdated is stored as Date.toString() text, which the other branch parses
				// back with the Date(String) constructor; the statement has no WHERE clause, so
				// every settings row gets the stamp.
				db.execSQL("UPDATE settings SET lastUpdated = ?;", args);


			} else {
				// check the timer
				Cursor c = db.rawQuery(
						"SELECT lastUpdated FROM settings WHERE settingsId = 1;",
						null);
				// Requires a settings row with settingsId 1 and a non-null lastUpdated; otherwise
				// reading the column throws, and nothing here catches it.
				c.moveToFirst();

				// get the last updated date
				Date dtLastUpdated = new Date(c.getString(c
						.getColumnIndex("lastUpdated")));
				c.close();
				Date dtNow = new Date();

				long diff = dtNow.getTime() - dtLastUpdated.getTime();
				// Integer division truncates to whole hours: a gap of 4 h 59 min gives 4, so no
				// refresh, while 5 h 0 min gives 5.
				long hours = ((((diff / 1000) / 60) / 60));

				// The stamp moves only when the updates run, so a call made too early leaves the
				// old stamp for the next check.
				if (hours >= 5) {

					if (updateRestaurants)
						UpdateRestaurantsTable();

					if (updateEvents)
						UpdateEventsTable();

					if (updateMap)
						UpdateMap();

					String[] args = { dtNow.toString() };
					db.execSQL("UPDATE settings SET lastUpdated = ?;", args);
				}
			}
			
			// Closes the caller's database on both paths, so callers cannot reuse that handle
			// afterwards.
			db.close();
		}
	}

	/**
	 * Downloads the full restaurant list with menus and rebuilds the restaurant and menuItems
	 * tables from it, keeping the user's restaurant agenda rows.
	 */
	public static void UpdateRestaurantsTable() {
		
		XMLParser parser = new XMLParser(
				"http://www.food-fair.example/TasteWS.asmx/GetRestaurants?bOnlyAwardWinner=false&sNameSearch=&sStyleSearch=&sCourseSearch=");

		// A parse error is logged and processing still goes on to read the parser's restaurant
		// list.
		try {
			parser.parse();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			message = message + "Error processing restaurants feed: " + e.toString() + "\n\n";
		}

		List<RestaurantItem> restaurantItems = parser.getRestaurantData();

		// Tables are dropped only when the feed returned at least one restaurant, so a failed
		// download keeps the old data.
		if (restaurantItems.size() > 0) {

			try {
				
				// Recreating the table fixes the 11-column layout that the positional inserts
				// below rely on.
				db.execSQL("DROP TABLE IF EXISTS restaurant;");
				db.execSQL("CREATE TABLE restaurant (pkRestaurantId INTEGER, "
						+ "restaurantName text, " + "address text, "
						+ "city text, " + "phone text, " + "URL text, "
						+ "booth text, " + "COID integer, "
						+ "directoryAddress text, " + "category TEXT, "
						+ "hasAward text);");
				
				

				db.execSQL("DROP TABLE IF EXISTS restTemp;");
				db.execSQL("CREATE TABLE restTemp (pkRestaurantId INTEGER, "
						+ "restaurantName text, " + "address text, "
						+ "city text, " + "phone text, " + "URL text, "
						+ "booth text, " + "COID integer, "
						+ "directoryAddress text, " + "category TEXT, "
						+ "hasAward TEXT);");
				
				db.execSQL("DROP TABLE IF EXISTS menuItems;");
				// menuItems gets 7 columns to match the 7-value insert below.
				db.execSQL("CREATE TABLE menuItems (pkMenuItemId INTEGER, "
						+ "fkRestaurantId text, " + "course text, "
						+ "itemName text, " + "price text, " + "COID text, "
						+ "award text);");
				
				// restaurantAgenda is recreated with the rows it held, so the booths the user
				// added to the agenda stay on it.
				db.execSQL("CREATE TEMP TABLE agendaKept AS SELECT * FROM restaurantAgenda;");
				// If restaurantAgenda does not exist yet, the CREATE TEMP statement above throws
				// and the outer catch ends the method, leaving restaurant and menuItems empty.
				db.execSQL("DROP TABLE IF EXISTS restaurantAgenda;");
				db.execSQL("CREATE TABLE restaurantAgenda (restaurantId INTEGER, booth text);");
				// Positional copy: the kept rows must have the same two columns in the same order.
				db.execSQL("INSERT INTO restaurantAgenda SELECT * FROM agendaKept;");
				db.execSQL("DROP TABLE agendaKept;");

				RestaurantItem ri = new RestaurantItem();

				for (int i = 0; i < restaurantItems.size(); i++) {

					// Per-restaurant try: a bad record, such as one whose null Booth makes trim()
					// throw, is skipped together with its menu items, and the loop goes on.
					try {
						ri = restaurantItems.get(i);
						ri.Booth = ri.Booth.trim();

						try {
							// Positional values: COID fills pkRestaurantId, while the COID,
							// directoryAddress and hasAward columns get empty strings.
							String[] args = { ri.COID, ri.Name, ri.Address,
									ri.City, ri.Phone, ri.URL, ri.Booth, "", "",
									ri.TasteRestaurantStyle, "" };
							db.execSQL("INSERT INTO restaurant VALUES (?,?,?,?,?,?,?,?,?,?,?);", args);
							
						} catch (Exception ex2) {
							ex2.printStackTrace();
						}

						List<MenuItem> menuitems = ri.menuItems;

						MenuItem mi = new MenuItem();

						for (int j = 0; j < menuitems.size(); j++) {

							try {
								mi = menuitems.get(j);

								// Ids are built by string concatenation, not addition: COID "42"
								// with j = 3 gives "423". The menu row's COID column also takes
								// the restaurant's COID, and award is empty.
								String[] args2 = { ri.COID + j, ri.COID,
										mi.Course, mi.ItemName,
										mi.ItemCost, ri.COID, "" };
								db.execSQL(
										"INSERT INTO menuItems VALUES (?,?,?,?,?,?,?);",
										args2);
							} catch (Exception ex3) {
								// A failed menu row is dropped without logging; the remaining
								// items still insert.
								ex3.toString();
							}

						}
					} catch (Exception exInner) {
						exInner.toString();
					}

				}

			} catch (Exception e1) {
				Log.d("UpdateRestaurantsTable", e1.toString());
			}

		}		
	}

	/**
	 * Replaces the events table with the entertainment feed's items for the date range fixed in
	 * the request URL.
	 */
	public static void UpdateEventsTable() {
		XMLParser parser = new XMLParser(
				"http://www.food-fair.example/TasteWS.asmx/GetEntertainment?sVenue=&sStyle=&dStartDate=05/01/15&dEndDate=07/01/15");

		try {
			parser.parse();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		List<EventItem> eventItems = parser.getEventData();

		// Existing events are deleted only when the feed returned items.
		if (eventItems.size() > 0) {

			// One try covers the delete and all inserts, so an insert failure stops the loop and
			// leaves only the rows inserted before it.
			try {
				
				db.execSQL("DELETE FROM events;");

				EventItem ei = new EventItem();

				for (int i = 0; i < eventItems.size(); i++) {
					ei = eventItems.get(i);

					String[] args = { ei.Venue, ei.Name, ei.Url, ei.StartDate,
							ei.EndDate, ei.Style };
					// The column list leaves any other events columns to the table's defaults.
					db.execSQL(
							"INSERT INTO events (venue, eventName, URL, startDate, endDate, category) VALUES (?,?,?,?,?,?);",
							args);

				}

			} catch (Exception e) {
				Log.d("UpdateEventsTable", e.toString());
			}
		}
	}

	/**
	 * JSON-based variant: reads items.item from the feed, clears restaurant and menuItems, then
	 * inserts each restaurant followed by its MenuItems array.
	 */
	public static void UpdateRestaurantsTableOLD() {

		try {

			JSONObject json = JSONfunctions
					.getJSONfromURL("http://data.news-portal.example/androiddata/tasteofcincy/restaurants?name=&style=&course=&isAward=false");

			// A null result from getJSONfromURL skips everything; only JSONException is caught.
			if (json != null) {
				JSONArray items = json.getJSONObject("items").getJSONArray(
						"item");

				// get the length of the array to see if we have results
				if (items.length() > 0) {

					// remove the current data
					db.execSQL("DELETE FROM restaurant;");
					db.execSQL("DELETE FROM menuItems;");

					for (int i = 0; i < items.length(); i++) {
						JSONObject e = items.getJSONObject(i);

						// Here COID fills both pkRestaurantId and the COID column, and
						// DirectoryAddress comes from the feed.
						String[] args = { e.getString("COID"),
								e.getString("Name"), e.getString("Address"),
								e.getString("City"), e.getString("Phone"),
								e.getString("Url"), e.getString("Booth"),
								e.getString("COID"),
								e.getString("DirectoryAddress"),
								e.getString("TasteRestaurantStyle"), "" };
						db.execSQL(
								"INSERT INTO restaurant VALUES (?,?,?,?,?,?,?,?,?,?,?);",
								args);

						JSONArray menuitems = e.getJSONArray("MenuItems");

						for (int j = 0; j < menuitems.length(); j++) {

							JSONObject e2 = menuitems.getJSONObject(j);

							// Menu ids are the menu item's own COID string with j appended, e.g.
							// "17" with j = 0 gives "170".
							String[] args2 = { e2.getString("COID") + j,
									e2.getString("COID"),
									e2.getString("TasteMenuCourse"),
									e2.getString("TasteMenuItem"),
									e2.getString("TasteMenuPrice"),
									e2.getString("COID") };
							db.execSQL(
									"INSERT INTO menuItems VALUES (?,?,?,?,?,?);",
									args2);

						}

					}

				}

			}
		} catch (JSONException e1) {
			Log.e("log_tag", "Error parsing data " + e1.toString());
		}

	}

	/**
	 * JSON variant that deletes all events and then fills the table from the feed, with a
	 * match-and-update path for a non-empty table.
	 */
	public static void UpdateEventsTableOLD() {
		JSONObject json = JSONfunctions
				.getJSONfromURL("http://data.news-portal.example/androiddata/tasteofcincy/events");

		try {
			db.execSQL("DELETE FROM events");

			JSONArray items = json.getJSONObject("items").getJSONArray("item");

			SQLiteStatement cnt = db
					.compileStatement("SELECT COUNT(*) FROM events;");
			// With an empty table, every feed item is inserted as is.
			if (cnt.simpleQueryForLong() < 1) {
				
			    for (int i = 0; i < items.length(); i++)
			    {

			    	JSONObject e = items.getJSONObject(i);
			    	
			        String[] args = {e.getString("Venue"), e.getString("Name"), e.getString("URL"), e.getString("StartDate"), e.getString("EndDate"), e.getString("Style")};
			        db.execSQL("INSERT INTO events (venue, eventName, URL, startDate, endDate, category) VALUES (?,?,?,?,?,?);", args);
			        
			    }
			   	   
			 }
			 else		{
				
			    for (int i = 0; i < items.length(); i++)
			    {

			    	JSONObject e = items.getJSONObject(i);
			    	
			        String[] args = {e.getString("Name"), e.getString("StartDate"), e.getString("Venue")};
			        // An existing row is matched on name, start date and venue; a match is
			        // rewritten in place by its pkEventId, otherwise the item is inserted.
			        Cursor c = db.rawQuery("SELECT * FROM events WHERE eventName = ? AND startDate = ? AND venue = ?;", args);
			        c.moveToFirst();
			        
			        if (c.getCount() > 0)
			        {
			        	
			             String[] args2 = {e.getString("Venue"), e.getString("Name"), e.getString("URL"), e.getString("StartDate"), e.getString("EndDate"), e.getString("Style"), c.getString(c.getColumnIndex("pkEventId"))};
			             db.execSQL("UPDATE events SET venue = ?, eventName = ?, URL = ?, startDate = ?, endDate = ?, category = ? WHERE pkEventId = ?;", args2);
			        	
			        } else {
			        	
			             String[] args2 = {e.getString("Venue"), e.getString("Name"), e.getString("URL"), e.getString("StartDate"), e.getString("EndDate"), e.getString("Style")};
			             db.execSQL("INSERT INTO events (venue, eventName, URL, startDate, endDate, category) VALUES (?,?,?,?,?,?);", args2);
			        	
			        }
			        
			    }
			 }
			cnt.close();


		}

		catch (JSONException e1) {
			Log.e("log_tag", "Error parsing data " + e1.toString());
		}

	}

	/**
	 * Fetches the map page's HTML and saves it in settings.mapHtml for row 1.
	 */
	static void UpdateMap() {

		// map page URL
		String fileName = "http://data.news-portal.example/commonwidgets/iphone/mobilemap.aspx?mid=8&cd="
				+ Long.toString(System.currentTimeMillis());

		// fileName holds a URL whose cd value is the current time in milliseconds, so each request
		// URL differs.
		Log.d("tag", "updateMap");

		try {

			HttpClient client = new DefaultHttpClient();

			HttpGet request = new HttpGet(fileName);
		
			HttpResponse response = client.execute(request);


			InputStream in = response.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			StringBuilder builder = new StringBuilder();

			// readLine strips line terminators, so the stored HTML is all lines joined with no
			// line breaks.
			for (String line = null; (line = reader.readLine()) != null;) {
				builder.append(line);
			}

			String mapHtml = builder.toString();

			String[] arg = { mapHtml };

			// The update runs only after the whole body is read, so any failure caught below
			// leaves the previous mapHtml in place.
			db.execSQL("UPDATE settings SET mapHtml = ? WHERE settingsId = 1;",
					arg);

			in.close();

		} catch (Exception e) {
			Log.d("UpdateMap", e.toString());
		}
	}

	/**
	 * Downloads the map image and writes it as tasteofcincymap.png at the root of external
	 * storage, replacing any earlier file.
	 */
	static void DownloadImage() {
		try {
			URL url = new URL(
					"http://data.news-portal.example/commonwidgets/iphone/mobilemap.aspx?mid=6&cd="
							+ Long.toString(System.currentTimeMillis()));
			Bitmap bm = null;

			BitmapFactory.Options bmOptions;
			bmOptions = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			bmOptions.inSampleSize = 1;

			InputStream inputStream = null;
			URLConnection conn = url.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();

			// On any status other than 200, inputStream stays null, decodeStream returns no
			// bitmap, and the failure at bm.compress is caught and logged.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = httpConn.getInputStream();
			}

			bm = BitmapFactory.decodeStream(inputStream, null, bmOptions);
			String path = Environment.getExternalStorageDirectory().toString();
			File file = new File(path + "/tasteofcincymap.png");
			OutputStream outStream = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);

			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			Log.d("map", e.toString());
		}
	}

	/**
	 * AsyncTask variant of the restaurant update: parsing runs on a background thread, and
	 * onPostExecute writes the results through the shared db on the UI thread. As a non-static
	 * inner class, it can only be created from a DBUpdater instance.
	 */
	private class RestaurantsTask extends AsyncTask<String, Void, String> {

		private XMLParser parser;

		@Override
		protected String doInBackground(String... params) {

			parser = new XMLParser(
					"http://www.food-fair.example/taste.asmx/GetRestaurants?bOnlyAwardWinner=false&sNameSearch=&sStyleSearch=&sCourseSearch=");

			try {
				parser.parse();

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The result is always null; onPostExecute reads the parser field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			List<RestaurantItem> restaurantItems = parser.getRestaurantData();

			// Existing rows are cleared only when parsing produced restaurants; nothing in this
			// method catches SQL errors.
			if (restaurantItems.size() > 0) {

				// remove the current data
				db.execSQL("DELETE FROM restaurant;");
				db.execSQL("DELETE FROM menuItems;");

				RestaurantItem ri = new RestaurantItem();

				for (int i = 0; i < restaurantItems.size(); i++) {

					ri = restaurantItems.get(i);

					// Unlike UpdateRestaurantsTable, this fills the COID column with COID and
					// directoryAddress with the address.
					String[] args = { ri.COID, ri.Name, ri.Address, ri.City,
							ri.Phone, ri.URL, ri.Booth, ri.COID, ri.Address,
							ri.TasteRestaurantStyle, "" };
					db.execSQL("INSERT INTO restaurant VALUES (?,?,?,?,?,?,?,?,?,?,?);", args);

					System.out.println("RESTAURANT IS " + ri.Name + "  "
							+ ri.COID);

					List<MenuItem> menuitems = ri.menuItems;

					MenuItem mi = new MenuItem();

					for (int j = 0; j < menuitems.size(); j++) {

						mi = menuitems.get(j);

						String[] args2 = { ri.COID + j, ri.COID, mi.Course,
								mi.ItemName, mi.ItemCost, ri.COID };
						db.execSQL("INSERT INTO menuItems VALUES (?,?,?,?,?,?);", args2);

					}

				}

			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPreExecute() {
		}

	}
}
