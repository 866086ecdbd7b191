/*
 * Shows one event's details from the Intent extras and lets the user add the event to their agenda
 * or remove it. onCreate records an analytics page view, then starts a thread that queries
 * eventAgenda for the event id. Only after that query does the thread post the view setup to the
 * UI thread, so onAgenda is settled before the button icon is chosen. The agenda lookup and the
 * toggle each open a fresh database through DataBaseHelper and close it when done.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDetailActivity extends Activity implements View.OnClickListener {

	public Context context;
	public Activity activity;
	public DataBaseHelper myDbHelper;
	public SQLiteDatabase db;
	public String Id;
	public String Name;
	public String Venue;
	public String StartDate;
	public String EndDate;
	public String Style;
	public String Url;
	public boolean onAgenda;
	public AppMeasurement s;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.event_item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);

		// Tracking failures are printed and ignored, so the screen still loads.
		try {
			s = new AppMeasurement(getApplication());
			s.account = "YOUR_REPORT_SUITE_ID";
			s.pageName = "TaseOfCincinnati - Event Details";
			s.prop7 = "TasteAppAndroid";
			s.track();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent _intent = getIntent();
		Id = _intent.getStringExtra("Id");
		Name = _intent.getStringExtra("Name");
		Venue = _intent.getStringExtra("Venue");
		Url = _intent.getStringExtra("Url");
		StartDate = _intent.getStringExtra("StartDate");
		EndDate = _intent.getStringExtra("EndDate");
		Style = _intent.getStringExtra("Style");

		ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// The lookup runs off the UI thread; its exceptions are swallowed, leaving onAgenda false,
		// so the event shows as not on the agenda.
		Thread t = new Thread() {

			@Override
			public void run() {

				try {
					CheckEventAgenda(Id);
				} catch (Exception e) {
					e.toString();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						TextView txEventStyle = (TextView) findViewById(R.id.event_style);
						txEventStyle.setText(Html.fromHtml(Style).toString());

						TextView txName = (TextView) findViewById(R.id.event_name);
						txName.setText(Html.fromHtml(Name).toString());

						TextView txVenue = (TextView) findViewById(R.id.venue);
						txVenue.setText(Venue);

						try {
							// A ParseException leaves the date text unset.
							Date date = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss").parse(StartDate);


							Date date2 = new SimpleDateFormat(
									"yyyy-MM-dd'T'HH:mm:ss").parse(EndDate);

							// The start shows a short weekday and 12-hour time with no AM/PM, and
							// the end only time with AM/PM: 18:30 and 20:00 on a Friday give "Fri
							// 6:30 - 8:00 PM" in an English locale.
							String outputDate = new SimpleDateFormat("EEE h:mm")
									.format(date);
							String outputDate2 = new SimpleDateFormat("h:mm a")
									.format(date2);

							TextView txStartDate = (TextView) findViewById(R.id.startDate);
							txStartDate.setText(outputDate + " - "
									+ outputDate2);

						} catch (ParseException e) {
							e.printStackTrace();
						}

						TextView txUrl = (TextView) findViewById(R.id.event_url);
						txUrl.setText(Url);

						final ImageView txBtnAgenda = (ImageView) findViewById(R.id.btnAddToAgenda);

						if (onAgenda) {
							txBtnAgenda.setImageResource(R.drawable.remove);
						} else {
							txBtnAgenda.setImageResource(R.drawable.agenda);
						}

						txBtnAgenda.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The click runs the database call on the UI thread, then flips
								// onAgenda and the icon together so the next click takes the
								// opposite action.
								if (onAgenda) {
									RemoveFromAgenda(Id);
									onAgenda = false;
									txBtnAgenda
											.setImageResource(R.drawable.agenda);
								} else {
									AddToAgenda(Id);
									onAgenda = true;
									txBtnAgenda
											.setImageResource(R.drawable.remove);
								}

							}

						});

					}
				});
			}
		};
		t.start();
	}

	@Override
	public void onClick(View view) {
		// Only btnBack uses this listener, so any click routed here closes the screen.
		this.finish();
		return;
	}

	/**
	 * Sets onAgenda from whether any eventAgenda row has this id; if checkDataBase fails, onAgenda
	 * keeps its previous value.
	 */
	void CheckEventAgenda(String Id) {
		myDbHelper = new DataBaseHelper(context);

		if (myDbHelper.checkDataBase()) {

			// open the db
			db = myDbHelper.openDataBase();

			String[] args = { Id };

			Cursor c = db.rawQuery("SELECT * FROM eventAgenda WHERE eventId = ?;", args);

			if (c.getCount() > 0)
				this.onAgenda = true;
			else
				this.onAgenda = false;
			c.close();

			db.close();

		}
	}

	void AddToAgenda(String Id) {
		myDbHelper = new DataBaseHelper(context);

		if (myDbHelper.checkDataBase()) {

			// open the db
			db = myDbHelper.openDataBase();

			String[] args = { Id };

			// The single-value VALUES list needs eventAgenda to have exactly one column; adding
			// the same id twice stores two rows.
			db.execSQL("INSERT INTO eventAgenda VALUES(?);", args);

			db.close();

		}
	}

	void RemoveFromAgenda(String Id) {
		myDbHelper = new DataBaseHelper(context);

		if (myDbHelper.checkDataBase()) {

			// open the database
			db = myDbHelper.openDataBase();

			String[] args = { Id };

			// Deletes every row with this id, so duplicate rows go together.
			db.execSQL("DELETE FROM eventAgenda WHERE eventId = ?;", args);

			db.close();

		}
	}
}
