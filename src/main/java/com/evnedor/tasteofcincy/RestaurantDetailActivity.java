/*
 * Shows one restaurant's booth details and menu, and lets the user add it to or remove it from an
 * agenda. onCreate reads the restaurant's fields from the launching Intent, sends an analytics
 * page view and shows a progress dialog. A background thread then calls GetMenuItems to load menu
 * rows and agenda state from the local SQLite database. Back on the UI thread, the views are
 * filled and the dialog is dismissed. The agenda button writes through AddToAgenda or
 * RemoveFromAgenda, each of which opens and closes its own database connection, while the map
 * button opens MainTabActivity with the booth id.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.util.ArrayList;

public class RestaurantDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Copied from the Intent extras in onCreate, and null when an extra is absent; Id selects the
	 * menu rows, and Id with Booth identifies the agenda row.
	 */
	public String Id;
	public String Name;
	public String Booth;
	public String Category;
	public String Phone;
	public String COID;

	public Context context;

	public DataBaseHelper myDbHelper;
	public SQLiteDatabase db;

	/**
	 * Written by GetMenuItems on the background thread and read only afterwards, in the UI-thread
	 * block.
	 */
	public ArrayList<MenuItem> MenuItems;

	public LinearLayout mainView;

	/**
	 * True when a restaurantAgenda row exists for Id and Booth; set by GetMenuItems and flipped on
	 * each agenda button click.
	 */
	public boolean onAgenda;

	public Activity activity;

	public LayoutInflater inflater;

	private AppMeasurement s;

	public static ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.restaurant_item);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);

		mainView = (LinearLayout) findViewById(R.id.restaurant_main_view);

		// Analytics failures are only printed, so the screen still loads without tracking.
		try {
			s = new AppMeasurement(getApplication());
			s.account = "YOUR_OMNITURE_ACCOUNT";
			s.pageName = "TaseOfCincinnati - Restaurants Details";
			s.prop7 = "TasteAppAndroid";
			s.track();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Intent _intent = getIntent();
		Id = _intent.getStringExtra("Id");
		COID = _intent.getStringExtra("COID");
		Name = _intent.getStringExtra("Name");
		Booth = _intent.getStringExtra("Booth");
		Category = _intent.getStringExtra("Category");
		Phone = _intent.getStringExtra("Phone");

		ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		ImageView btnMap = (ImageView) findViewById(R.id.btnMap);
		btnMap.setOnClickListener(this);

		// The dialog is dismissed at the end of the UI-thread block below, or when that block
		// throws.
		dialog = ProgressDialog.show(RestaurantDetailActivity.this,
				"Loading booth info", "Please wait...");

		// Database work runs off the UI thread; view updates go through runOnUiThread because
		// views may only be touched on the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// Exceptions are swallowed so that the UI block below still runs and can
					// dismiss the dialog.
					GetMenuItems();
				} catch (Exception ex) {
				}

				runOnUiThread(new Runnable() {
					public void run() {
						try {

							TextView txName = (TextView) findViewById(R.id.title);
							// fromHtml decodes markup and entities in the stored name, so "&amp;"
							// is shown as "&".
							txName.setText((Html.fromHtml(Name)).toString());
							TextView txBooth = (TextView) findViewById(R.id.booth);
							txBooth.setText("Booth: " + Booth);
							TextView txCategory = (TextView) findViewById(R.id.category);
							// With no phone only the category is shown; otherwise the phone is
							// appended after " - ".
							if (Phone == null) {
								txCategory.setText(Category);
							} else {
								txCategory.setText(Category + " - " + Phone);
							}

							final ImageView txBtnAgenda = (ImageView) findViewById(R.id.btnAddToAgenda);

							// The icon shows the action a click will take: the remove icon when
							// the restaurant is already on the agenda.
							if (onAgenda) {
								txBtnAgenda.setImageResource(R.drawable.remove);
							} else {
								txBtnAgenda.setImageResource(R.drawable.agenda);
							}

							txBtnAgenda
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Runs on the UI thread, so the database write happens
											// there before the flag and icon are flipped.
											if (onAgenda == true) {
												RemoveFromAgenda(Id, Booth);
												onAgenda = false;
												txBtnAgenda
														.setImageResource(R.drawable.agenda);
											} else {
												AddToAgenda(Id, Booth);
												onAgenda = true;
												txBtnAgenda
														.setImageResource(R.drawable.remove);
											}
										}
									});

							LinearLayout menu_list = (LinearLayout) findViewById(R.id.menuitems_list);

							inflater = getLayoutInflater();
							// course holds the last heading shown and prevName the last item name
							// seen. Because the query sorts by course and then item name,
							// duplicate names sit next to each other. For rows Dessert/Cake,
							// Entree/Ribs, Entree/Ribs, Entree/Wings, the headings Dessert and
							// Entree are shown, the second Ribs is skipped, and Wings gets no
							// heading.
							String course = "";
							String prevName = "";
							for (int i = 0; i < MenuItems.size(); i++) {
								if (!prevName.equals(MenuItems.get(i).ItemName)) {
									View menuView = inflater
											.inflate(
													R.layout.restaurant_menuitem,
													null);
									TextView itemname;
									TextView course_name;

									course_name = (TextView) menuView
											.findViewById(R.id.course);

									String newCourse = MenuItems.get(i).Course;
									System.out.println("newcourse and c ourse : "
											+ newCourse + course);
									// Only the first item of each course shows the heading; later
									// items set it to GONE so it takes no space.
									if (!newCourse.equals(course)) {
										course_name.setTextColor(Color.BLACK);
										course_name
												.setText(MenuItems.get(i).Course);
										course = MenuItems.get(i).Course;
									} else {
										course_name.setVisibility(View.GONE);
									}

									itemname = (TextView) menuView
											.findViewById(R.id.itemname);
									itemname.setTextColor(Color.BLACK); // changing
																		// color
																		// of
																		// menu
																		// items
									itemname.setText(MenuItems.get(i).ItemName
											+ " - "
											+ MenuItems.get(i).ItemCost);
									menu_list.addView(menuView);
								}
								// Updated for every row, skipped ones included, so each later
								// duplicate compares against the same name.
								prevName = MenuItems.get(i).ItemName;
							}

							// The dialog is dismissed on both the success path and the exception
							// path.
							dialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
							dialog.dismiss();
						}
					}
				});
			}
		};
		t.start();
	};

	public void onClick(View v) {
		int viewid = v.getId();

		if (viewid == R.id.btnBack) {
			finish();
		}

		if (viewid == R.id.btnMap) {
			Intent intent = new Intent(this, MainTabActivity.class);
			// The map screen receives the booth id and the tab index as the string "2".
			intent.putExtra("BoothId", Booth);
			intent.putExtra("currentTab", "2");
			startActivity(intent);
		}
	}

	/**
	 * Fills MenuItems and sets onAgenda. If the database file is missing, the list stays empty and
	 * onAgenda keeps its previous value. Errors are printed.
	 */
	void GetMenuItems() {
		try {
			// A fresh list is created first, so a missing database leaves an empty list rather
			// than null.
			MenuItems = new ArrayList<MenuItem>();

			myDbHelper = new DataBaseHelper(context);
			boolean bExists = myDbHelper.checkDataBase();
			if (bExists) {
				db = myDbHelper.openDataBase();

				String[] arg = { Id };

				Cursor c = db
						.rawQuery(
								"SELECT * FROM menuItems WHERE fkRestaurantId = ? ORDER BY course ASC, itemName ASC;",
								arg);

				// On an empty result, isAfterLast is already true, so the loop does not run.
				c.moveToFirst();

				while (c.isAfterLast() == false) {
					MenuItem item = new MenuItem();

					item.Id = c.getString(c.getColumnIndex("pkMenuItemId"));
					item.COID = c.getString(c.getColumnIndex("COID"));
					item.RestaurantId = c.getString(c
							.getColumnIndex("fkRestaurantId"));
					item.ItemName = c.getString(c.getColumnIndex("itemName"));
					item.ItemCost = c.getString(c.getColumnIndex("price"));

					item.Course = c.getString(c.getColumnIndex("course"));

					MenuItems.add(item);

					c.moveToNext();
				}
				c.close();

				String[] arg2 = { Id, Booth };

				Cursor c2 = db
						.rawQuery(
								"SELECT * FROM restaurantAgenda WHERE restaurantId = ? and booth = ?;",
								arg2);

				// Any matching row counts, so duplicate rows still read as on the agenda.
				if (c2.getCount() > 0) {
					onAgenda = true;
				} else {
					onAgenda = false;
				}
				c2.close();

				db.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Inserts one row without checking for an existing one; the caller's onAgenda flag decides
	 * when this is called. If the database file is missing, nothing is written.
	 */
	void AddToAgenda(String _id, String _booth) {
		myDbHelper = new DataBaseHelper(context);
		boolean bExists = myDbHelper.checkDataBase();
		if (bExists) {
			db = myDbHelper.openDataBase();
			String[] args = { _id, _booth };
			db.execSQL(
					"INSERT INTO restaurantAgenda (restaurantId, Booth) VALUES(?,?);",
					args);
			db.close();
		}
	}

	/**
	 * Deletes every row matching the id and booth pair, so duplicates are removed together.
	 */
	void RemoveFromAgenda(String restaurantId, String booth) {
		myDbHelper = new DataBaseHelper(context);
		boolean bExists = myDbHelper.checkDataBase();
		if (bExists) {
			db = myDbHelper.openDataBase();
			String[] args = { restaurantId, booth };
			db.execSQL(
					"DELETE FROM restaurantAgenda WHERE restaurantId = ? and booth = ?;",
					args);
			db.close();
		}
	}

	/**
	 * Reuses the tracker built in onCreate; if that construction failed, s is null, and the
	 * resulting exception is caught and printed.
	 */
	public void onPageLoad() {
		try {
			s.pageName = "TaseOfCincinnati - Restaurants Details";
			s.channel = null;
			s.prop1 = "AndroidTasteApp";
			s.products = "AndroidTasteApp";
			s.track();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
