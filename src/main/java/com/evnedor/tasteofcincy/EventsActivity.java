/*
 * Lists festival events from the local SQLite database, optionally filtered to one stage, and
 * opens a detail screen when an event is tapped. onCreate reads the eventType extra into a static
 * field, shows a progress dialog and starts a worker thread that runs GetEvents to fill the Events
 * list. Back on the UI thread, the list view gets an EventListAdapter over that same list, a click
 * listener and a context menu, and only then is the dialog dismissed. Choosing a stage from the
 * context menu relaunches the tab host with the chosen label, while EventListAdapter and
 * ViewHolder render each row.
 */
package com.evnedor.tasteofcincy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.omniture.AppMeasurement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventsActivity extends Activity {

	/**
	 * Static so the UI callback posted from the worker thread can reach it; it is shown in
	 * onCreate and dismissed once the adapter is attached.
	 */
	public static ProgressDialog dialog;
	public Context context;
	public Activity activity;
	public ListView lv;
	public DataBaseHelper myDbHelper;
	public SQLiteDatabase db;
	/**
	 * Stage label from the launching intent; GetEvents compares it to the menu labels, so it has
	 * to be set before the worker thread starts.
	 */
	public static String eventType;
		
	public AppMeasurement s;
	
	// Events loaded from the local database
	public ArrayList<EventItem> Events; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 
	 setContentView(R.layout.restaurant_list);
	 
	 context = this;
	 activity = this;
	 
	 try
		{
			// A failure while setting up or sending this tracking call is only printed and does
			// not stop the list from loading.
			s = new AppMeasurement(getApplication());
			s.account="YOUR_REPORT_SUITE_ID";
			s.pageName="TaseOfCincinnati - Events List";
			s.prop7 = "TasteAppAndroid";
			s.track();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	 
	 // Read before the thread starts because GetEvents reads this static field from the worker
	 // thread.
	 eventType = getIntent().getStringExtra("eventType");
	 
	 dialog = ProgressDialog.show(EventsActivity.this, "Loading events", "Please wait...");

		// Database work runs off the UI thread; any exception from GetEvents is swallowed, so the
		// UI callback still runs with whatever Events holds at that point.
		Thread t = new Thread() {
		 @SuppressWarnings("unchecked")
		public void run() {
			 try
				{
					// Database query
					GetEvents();
				}
				catch (Exception ex) {}
		 
				// Return to UI thread
				runOnUiThread(new Runnable() {
				  public void run() {
						 
					  // View lookups and adapter setup have to happen on the UI thread, which is
					  // why they sit inside runOnUiThread rather than in the worker.
					  lv = (ListView)findViewById(R.id.genericList);
					  registerForContextMenu(lv);
					 
					  // Invoke the adapter
					  lv.setAdapter(new EventListAdapter(context, Events, activity));
			       
					  // pos indexes straight into Events because the adapter shows that list's
					  // rows in the order the query returned them.
					  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
								// Each extra copies one field of the tapped EventItem into the
								// intent for EventDetailActivity.
								Intent myIntent = new Intent(EventsActivity.this, EventDetailActivity.class);
								myIntent.putExtra("Id", Events.get(pos).Id); //Optional parameters
								myIntent.putExtra("Name", Events.get(pos).Name); //Optional parameters
								myIntent.putExtra("Venue", Events.get(pos).Venue); //Optional parameters
								myIntent.putExtra("Style", Events.get(pos).Style); //Optional parameters
								myIntent.putExtra("Url", Events.get(pos).Url); //Optional parameters
								myIntent.putExtra("StartDate", Events.get(pos).StartDate); //Optional parameters
								myIntent.putExtra("EndDate", Events.get(pos).EndDate); //Optional parameters
								
								EventsActivity.this.startActivity(myIntent);
							}
						});
				     
						// The dialog is dismissed here, once the list is ready.
						if (dialog.isShowing()) dialog.dismiss();
				  }
				});
		    	 	         		         		         	
			}
		};
		
		// Start the thread
		t.start();
	}
	
	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {  

        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0 to 5 added below are the values onContextItemSelected switches on; the order
        // argument keeps them in the listed order.
        menu.setHeaderTitle("Filter by stage");

        menu.add(1, 0, 1, "96Rock Stage");
    	menu.add(1, 1, 2, "Chemed Stage");
    	menu.add(1, 2, 3, "Fountain Square Stage");
    	menu.add(1, 3, 4, "Govt Square Stage");
    	menu.add(1, 4, 5, "Metromix Stage");
    	menu.add(1, 5, 6, "All Events");

        
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuitem){
		// Every branch relaunches the tab host with currentTab "1", the second tab, and differs
		// only in the eventType label; an unknown id falls back to All Events, the same as id 5.
		Intent myIntent = new Intent(this, MainTabActivity.class);
		switch(menuitem.getItemId()){
	        case 0:
	            myIntent.putExtra("eventType", "96Rock Stage");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        case 1:
	            myIntent.putExtra("eventType", "Chemed Stage");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        case 2:
	            myIntent.putExtra("eventType", "Fountain Square Stage");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        case 3:
	            myIntent.putExtra("eventType", "Govt Square Stage");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        case 4:
	            myIntent.putExtra("eventType", "Metromix Stage");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        case 5:
	            myIntent.putExtra("eventType", "All Events");
	            myIntent.putExtra("currentTab", "1");
	            break;
	        default:
	        	myIntent.putExtra("eventType", "All Events");
	        	myIntent.putExtra("currentTab", "1");
	        	break;
		}
		startActivity(myIntent);
		return true;
	}

//****************************************************************************************************************
	// Load the events from the local database, filtered by stage
    @SuppressWarnings("unchecked")
	void GetEvents() {
    	
          EventItem myEventItem = null;
    	      	      	  
    	  // A fresh list is created on every call, so when there is no database Events is left
    	  // empty rather than null.
    	  Events = new ArrayList<EventItem>(); 
    	  
    	  myDbHelper = new DataBaseHelper(context); 
    	  
    	  // Nothing is queried when checkDataBase reports no database.
    	  if(myDbHelper.checkDataBase()){
  			db = myDbHelper.openDataBase();
  			
  			final Cursor c;
  			
  			// All Events skips the WHERE clause; every other label is bound as a query parameter
  			// against the venue column.
  			if(eventType.equals("All Events")){
  				c = db.rawQuery("SELECT * FROM events ORDER BY startDate ASC;", null);
  			}else{
  				// Three menu labels are shorter than the stored venue names and are mapped to the
  				// full names, for example Govt Square Stage becomes Government Square Stage;
  				// Chemed Stage and Fountain Square Stage are used unchanged.
  				String searchArg = eventType;
  				
  				if(eventType.equals("96Rock Stage")){
  					searchArg = "96Rock Stage at Fifth and Race";
  				}
  				if(eventType.equals("Govt Square Stage")){
  					searchArg = "Government Square Stage";
  				}
  				if(eventType.equals("Metromix Stage")){
  					searchArg = "Metromix Stage at P&G Gardens";
  				}
  				
  				c = db.rawQuery("SELECT * FROM events WHERE venue = ? ORDER BY startDate ASC;", new String[] {searchArg});
  			}
  			
  			// Moving to the first row and looping until isAfterLast reads every row in startDate
  			// order; with no rows the cursor is already after the last row and the loop is
  			// skipped.
  			c.moveToFirst();
  			
  			while(!c.isAfterLast()){
  				myEventItem = new EventItem();
  				
  				// Columns are looked up by name, so the order of the table's columns does not
  				// matter; the category column feeds Style.
  				myEventItem.Id = c.getString(c.getColumnIndex("pkEventId"));
  	            myEventItem.Name = c.getString(c.getColumnIndex("eventName"));
  	            myEventItem.Venue = c.getString(c.getColumnIndex("venue"));
  	            myEventItem.Url = c.getString(c.getColumnIndex("URL"));

  	            myEventItem.StartDate = c.getString(c.getColumnIndex("startDate"));
  	            myEventItem.EndDate = c.getString(c.getColumnIndex("endDate"));

  	            myEventItem.Style = c.getString(c.getColumnIndex("category"));
  	                  	            
  	            Events.add(myEventItem);
  	            
  	            c.moveToNext();
  			}
  			// Cursor and database are closed once the list is built, so later code works only from
  			// the in-memory Events.
  			c.close();
  			
  			db.close();
  		}
    	        	
    }
    
  //****************************************************************************************************************

    public class EventListAdapter extends BaseAdapter {

    	//inner class for the List Adapter
    	private ArrayList<EventItem> Events;
		/**
		 * Taken from the enclosing activity in the constructor; the context argument is not
		 * stored.
		 */
		LayoutInflater inflater;
		
	    Activity mActivity;

	    public EventListAdapter(Context context, ArrayList<EventItem> results,Activity _activity)
	    {
	    	mActivity = _activity;
	    	// Keeps the same list reference that the activity filled.
	    	Events = results;
	        inflater = getLayoutInflater();
	    }
	    
	    // ==================================================================
	    @Override
	    public int getCount()
	    {
	    	return Events.size();
	    }

	    // ==================================================================
	    @Override
	    public Object getItem(int pos)
	    {
	    	// Returns the position itself rather than an EventItem; code in this activity reads
	    	// Events directly instead.
	    	return pos;
	    }
	
	    // ==================================================================
	    @Override
	    public long getItemId(int pos)
	    {
	    	return pos;
	    }
	    
	    // ==================================================================
	    @Override
	    public View getView(final int pos, View convertView, ViewGroup parent)
	    {
	   	
	    	   	
	    	ViewHolder holder;
	    	
	        try {
	        	
	            // A recycled row already carries its ViewHolder in its tag, so findViewById runs
	            // only when a row is first inflated.
	            if (convertView == null)
	            {
	                convertView = inflater.inflate(R.layout.events_list_item, null);
	 
	                holder = new ViewHolder();
	                holder.Title = (TextView) convertView.findViewById(R.id.title);
	                holder.StartDate = (TextView) convertView.findViewById(R.id.startdate);
	                holder.Venue = (TextView) convertView.findViewById(R.id.venue);
	 	                
	                convertView.setTag(holder);
	            }
	            else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            
	            
	            SimpleDateFormat sdf;
	            try {
	            	
	            	System.out.println(Events.get(pos).StartDate);
	            	
	            	// Parses a timestamp of the form year-month-day, a literal T, then
	            	// hours:minutes:seconds, and reformats it as a weekday abbreviation with
	            	// 12-hour time and an AM/PM marker; if parsing fails, the date text keeps
	            	// whatever it held before, which for a recycled row is the previous event's
	            	// time.
	            	Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(Events.get(pos).StartDate);
	                sdf = new SimpleDateFormat("EEE h:mm a");
	                String outputDate = sdf.format(date);
	                
	                holder.StartDate.setText(outputDate);
	                
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
                
	            
	            
	            // Name and Style pass through Html.fromHtml and are shown as plain text, so
	            // entities are decoded and tags are not printed literally.
	            holder.Title.setText(Html.fromHtml(Events.get(pos).Name).toString());
	            // The second line reads category, a pipe, then the venue.
	            holder.Venue.setText(Html.fromHtml(Events.get(pos).Style).toString() + " | " + Events.get(pos).Venue);
	 
	        }catch(Exception ex){ ex.toString();}
	        
			// Any exception while filling the row is swallowed, and the view is returned as far as
			// it was filled.
			return convertView;
	    }
	
	}
    
//****************************************************************************************************************
    public class ViewHolder {
        /**
         * Holds the three text views of one row so recycled rows skip repeated lookups.
         */
        public TextView Title;
        public TextView StartDate;
        public TextView Venue;
    }	    
}
