/*
 * Shows the user's saved booths and events as two lists, where each row opens a detail screen or
 * deletes its saved entry. onCreate shows a progress dialog and starts a background thread that
 * calls GetAgendaItems to fill the Restaurants and Events fields from the local database. It then
 * posts a runnable to the UI thread that inflates one row per item and dismisses the dialog. The
 * two list fields are shared between those threads, so the UI step depends on the load having run
 * first. The remove buttons delete the row through RemoveBoothAgenda or RemoveEventAgenda, and the
 * remove and refresh buttons start MainTabActivity with "currentTab" set to "1" instead of editing
 * the list in place.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AgendaActivity extends Activity  {
	
	/**
	 * Static, so each new onCreate replaces the dialog reference that the UI runnable later
	 * dismisses.
	 */
	public static ProgressDialog dialog;	
	/**
	 * Recreated by each database method, as is db below, so they only ever hold the most recent
	 * helper and connection.
	 */
	public com.evnedor.tasteofcincy.DataBaseHelper myDbHelper;
    public SQLiteDatabase db;
    public Context context;
    public Activity activity;
    /**
     * Null until GetAgendaItems runs; it assigns both lists before touching the database, so a
     * failed load still leaves them empty or partly filled rather than null.
     */
    public ArrayList<Restaurant> Restaurants;
    public ArrayList<EventItem> Events;
    public LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agenda_main); //Use main layout.
		context = this;
		activity = this;
		
		dialog = ProgressDialog.show(AgendaActivity.this, "Loading your agenda",
		        "Please wait...");
		 
		   // Loads the agenda in the background, then builds the lists on the UI thread.
		   Thread t = new Thread(){
		    public void run(){ 
		    	 // Any load failure is caught here and dropped, and the UI step still runs with
		    	 // whatever the lists hold, so an error shows up as the "No ... saved" placeholder
		    	 // rows.
		    	 try {    
        			 //Get the data
		    		 GetAgendaItems(); //Populate the agenda items lists.
		    		 

		            } catch (Exception ex) {
		                String message = ex.toString();
		            }
		 
		        // Views may only be changed on the UI thread, so the list building is posted there
		        // from the loader thread.
		        runOnUiThread(new Runnable() {
	        		
		        public void run() {
		        
		        try {
		        	
		        	ImageView txRefresh = (ImageView) findViewById(R.id.btnRefresh);
		        	txRefresh.setOnClickListener(new View.OnClickListener()  {
	            		
	            		   public void onClick(View v) {
	            		   {
	            		     Intent myIntent = new Intent(AgendaActivity.this, MainTabActivity.class);
	                         myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                         myIntent.putExtra("currentTab", "1");
	                         AgendaActivity.this.startActivity(myIntent);
            		   }
	            		   }
	            		   });
		        	
		        	LinearLayout booth_list = (LinearLayout) findViewById(R.id.agenda_food_list);
		        	for (int r = 0; r < Restaurants.size(); r++) {
		        		// A final copy of the loop index, so each click listener reads its own row
		        		// when clicked later.
		        		final int pos = r;
		        		inflater = getLayoutInflater();
		        		View boothView = inflater.inflate(R.layout.agenda_booth_item, null);
		        		
		        		TextView txRName = (TextView) boothView.findViewById(R.id.restaurantName);
		        		// Html.fromHtml turns markup and entities in the stored name into plain
		        		// text, so "&amp;" shows as "&".
		        		txRName.setText(Html.fromHtml(Restaurants.get(r).Name).toString());
		        		
		        		txRName.setOnClickListener(new View.OnClickListener()  {
		            		   public void onClick(View v) {
		            		   {
		            			   
	          			           Intent myIntent = new Intent(AgendaActivity.this, RestaurantDetailActivity.class);
	          			           // The detail screen receives this row's fields as string extras
	          			           // under these keys.
	          			           myIntent.putExtra("Id",    Restaurants.get(pos).Id);
	          			           myIntent.putExtra("Name",  Restaurants.get(pos).Name);
	          			           myIntent.putExtra("Booth", Restaurants.get(pos).Booth);
	          			           myIntent.putExtra("Category", Restaurants.get(pos).Category);
	          			           myIntent.putExtra("Phone", Restaurants.get(pos).Phone);

	          			           AgendaActivity.this.startActivity(myIntent);
	          			          
            		   }
	            		   }
	            		   });

		        		TextView txBooth = (TextView) boothView.findViewById(R.id.booth);
		        		txBooth.setText("Booth: " + Restaurants.get(r).Booth);
		        		
		        		ImageView txRemove = (ImageView) boothView.findViewById(R.id.btnRemoveAgenda);
		        		txRemove.setOnClickListener(new View.OnClickListener()  {
		            		   public void onClick(View v) {
		            		   {
		            		        // Deletes by both id and booth, the same pair the load query
		            		        // joins on, so only this booth entry of the restaurant is
		            		        // removed.
		            		        RemoveBoothAgenda(Restaurants.get(pos).Id, Restaurants.get(pos).Booth);
		            		        
			            		     Intent myIntent = new Intent(AgendaActivity.this, MainTabActivity.class);
			                         myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			                         myIntent.putExtra("currentTab", "1");
			                         AgendaActivity.this.startActivity(myIntent);
		             		        
		            		   }
		            		   }
		            		   });

		        		booth_list.addView(boothView);
		        	}
		        	
		        	// With no saved booths a single placeholder row is shown; its remove button is
		        	// made INVISIBLE, which keeps its layout space.
		        	if (Restaurants.size() < 1) {
		        		inflater = getLayoutInflater();
		        		View boothView = inflater.inflate(R.layout.agenda_booth_item, null);
		        		
		        		TextView txRName = (TextView) boothView.findViewById(R.id.restaurantName);
		        		txRName.setTextColor(Color.BLACK);
		        		txRName.setText("No booths have been saved.");
		        		 ImageView txRemove = (ImageView) boothView.findViewById(R.id.btnRemoveAgenda);
		        		 txRemove.setVisibility(View.INVISIBLE);
		        		booth_list.addView(boothView);
		        	}
		        	
		        	
		        	LinearLayout events_list = (LinearLayout) findViewById(R.id.agenda_events_list);
		        	for (int e = 0; e < Events.size(); e++) {
		        		inflater = getLayoutInflater();
		        		final int pos = e;
		        		View eventView = inflater.inflate(R.layout.events_list_item, null);
		        		
		        		TextView txEventName = (TextView) eventView.findViewById(R.id.title);
		        		txEventName.setText(Html.fromHtml(Events.get(e).Name).toString());
		        		txEventName.setOnClickListener(new View.OnClickListener()  {
		            		   public void onClick(View v) {
		            		   {
		            		     Intent myIntent = new Intent(AgendaActivity.this, EventDetailActivity.class);
		            		     myIntent.putExtra("Id", Events.get(pos).Id);
		            		     myIntent.putExtra("Name", Events.get(pos).Name);
		            		     myIntent.putExtra("Venue", Events.get(pos).Venue);
		            		     myIntent.putExtra("Style", Events.get(pos).Style);
		            		     myIntent.putExtra("Url", Events.get(pos).Url);
		            		     myIntent.putExtra("StartDate", Events.get(pos).StartDate);
		            		     myIntent.putExtra("EndDate", Events.get(pos).EndDate);

		          			     AgendaActivity.this.startActivity(myIntent);
		            		   }
		            		   }
		            		   });
		        		
		        		
		        		 try {
		        			 
		        			    // Start and end are stored as text like "yyyy-MM-dd'T'HH:mm:ss"; a
		        			    // Friday 17:30 start and 19:00 end give "Fri 5:30 - 7:00 PM",
		        			    // using the device's default locale and time zone.
		        			    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(Events.get(e).StartDate);
		        			    Date date2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(Events.get(e).EndDate);
		                        String outputDate = new SimpleDateFormat("EEE h:mm").format(date);
		                        String outputDate2 = new SimpleDateFormat("h:mm a").format(date2);
		                        
				         		TextView txStart = (TextView) eventView.findViewById(R.id.startdate);
				        		txStart.setText(outputDate + " - " + outputDate2);	                        
		                    } catch (ParseException parseException) {
		                        parseException.printStackTrace();
		                    }
		        		
		        		
		        		TextView txVenue = (TextView) eventView.findViewById(R.id.venue);
		        		txVenue.setText(Events.get(e).Venue);
		        		
		        		ImageView txRemove = (ImageView) eventView.findViewById(R.id.btnRemoveAgenda);
		        		txRemove.setOnClickListener(new View.OnClickListener()  {
		            		   public void onClick(View v) {
		            		   {
		            		        RemoveEventAgenda(Events.get(pos).Id);

		            		        Intent myIntent = new Intent(AgendaActivity.this, MainTabActivity.class);
			                         myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			                         myIntent.putExtra("currentTab", "1");
			                         AgendaActivity.this.startActivity(myIntent);
		             		        
		            		   }
		            		   }
		            		   });
		        		
		        		events_list.addView(eventView);
		        	}
		        	// Same placeholder approach as for booths when no events are saved.
		        	if (Events.size() < 1) {
		        		inflater = getLayoutInflater();
		        		View eventView = inflater.inflate(R.layout.events_list_item, null);
		        		
		        		TextView txEventName = (TextView) eventView.findViewById(R.id.title);
		        		txEventName.setTextColor(Color.BLACK);
		        		txEventName.setText("No events have been saved.");
		        		 ImageView txRemove = (ImageView) eventView.findViewById(R.id.btnRemoveAgenda);
		        		 txRemove.setVisibility(View.INVISIBLE);
		        		events_list.addView(eventView);
		        	}
		        	
		           
		        }
		        catch (Exception e)
		        {
		          // An exception here stops the remaining rows from being added, but the dismiss
		          // below sits outside the try so the dialog still closes.
		          String message = e.toString();
		        }

		        // The dialog covers the load until the lists are built.
		        if (dialog.isShowing())
		          dialog.dismiss();
		        }
		        });
		       }
		   };
		   // onCreate returns at once; the lists fill in only after the thread's work and the
		   // posted runnable finish.
		   t.start();
		   

         
	}
	
	/**
	 * Runs on the background thread and reads both agenda tables; if checkDataBase returns false,
	 * no query runs and both lists stay empty.
	 */
	void GetAgendaItems() {
		Restaurants = new ArrayList<Restaurant>();
		Events = new ArrayList<EventItem>();
		
		myDbHelper = new DataBaseHelper(context);
		  if(myDbHelper.checkDataBase()){
			   
			  db = myDbHelper.openDataBase();
 
				// Joins on both id and booth so each saved entry matches only the restaurant row
				// for that booth; rows come back sorted by name.
				Cursor c = db.rawQuery("SELECT * FROM restaurantAgenda a INNER JOIN restaurant r ON r.pkRestaurantId = a.restaurantId and r.booth = a.booth ORDER BY r.restaurantName;", null);
	  		    
	  		    // looping through all rows and adding to list
	  		    c.moveToFirst();
	  		    // On an empty result moveToFirst leaves the cursor after the last row, so the loop
	  		    // body never runs.
	  		    while(!c.isAfterLast()) {
	  		        
	  		        Restaurant item = new Restaurant();
	  		        // Columns are looked up by name in the joined result; Id comes from the
	  		        // restaurant table's pkRestaurantId.
	  		        item.Id      = c.getString(c.getColumnIndex("pkRestaurantId"));
	  		        item.Name    = c.getString(c.getColumnIndex("restaurantName"));
	  		        item.Address = c.getString(c.getColumnIndex("address"));
	  		        item.City    = c.getString(c.getColumnIndex("city"));
	  		        item.Phone   = c.getString(c.getColumnIndex("phone"));
	  		        item.Url     = c.getString(c.getColumnIndex("URL"));
	  		        item.Booth   = c.getString(c.getColumnIndex("booth"));
	  		        item.DirAddress   = c.getString(c.getColumnIndex("directoryAddress"));
	  		        item.Category     = c.getString(c.getColumnIndex("category"));
	  		        
	  		        // adding to list
	  		        Restaurants.add(item); //Adds the item to the list.
	  		        c.moveToNext();
	  		    }
	  		    c.close();
	  		    
				// Sorted by startDate as text, which is chronological here because the fixed-width
				// year-first format compares in time order.
				Cursor e = db.rawQuery("SELECT * FROM eventAgenda a INNER JOIN events e ON a.eventId = e.pkEventId ORDER BY e.startDate ASC;", null);
	  		    
	  		    // looping through all rows and adding to list
	  		    e.moveToFirst();
	  		    while(!e.isAfterLast()) {
	  		        
	  		        EventItem item = new EventItem();
	  		        item.Id        = e.getString(e.getColumnIndex("pkEventId"));
	  		        item.Name      = e.getString(e.getColumnIndex("eventName"));
	  		        item.Venue     = e.getString(e.getColumnIndex("venue"));
	  		        item.Url       = e.getString(e.getColumnIndex("URL"));
	  		        item.StartDate = e.getString(e.getColumnIndex("startDate"));
	  		        item.EndDate   = e.getString(e.getColumnIndex("endDate"));
	  		        item.Style     = e.getString(e.getColumnIndex("category"));
	  		    
	  		        
	  		        Events.add(item);
	  		        e.moveToNext();
	  		    }
	  		    e.close();
	  		    
	  		    // Closed only after both cursors are read and closed.
	  		    db.close();

		  }

	}
	
	/**
	 * Called from a click handler on the UI thread and does nothing when checkDataBase returns
	 * false.
	 */
	void RemoveBoothAgenda(String restaurantId, String booth) {
		myDbHelper = new DataBaseHelper(context);
		  if(myDbHelper.checkDataBase()){
			   
			  db = myDbHelper.openDataBase();
 
				String[] args = {restaurantId, booth};
			    // Placeholders bind the id and booth, so stored values with quotes cannot break
			    // the statement.
			    db.execSQL("DELETE FROM restaurantAgenda WHERE restaurantId = ? and booth = ?;", args);
			    db.close();

		  }

	}
	
	/**
	 * Removes every eventAgenda row for this event id; like the booth version, it is skipped when
	 * checkDataBase returns false.
	 */
	void RemoveEventAgenda(String Id) {
		myDbHelper = new DataBaseHelper(context);
		  if(myDbHelper.checkDataBase()){
			   
			  db = myDbHelper.openDataBase();
 
				String[] args = {Id};
			    db.execSQL("DELETE FROM eventAgenda WHERE eventId = ?;", args);
			    db.close();

		  }

	}
	

}
