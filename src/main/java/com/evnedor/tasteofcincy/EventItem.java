/*
 * Holds one parsed event's text fields, which UpdateEventsTable copies into the events table.
 */
package com.evnedor.tasteofcincy;

public class EventItem {

	    public String Name;
	    public String Id;
	    public String Venue;
	    public String StartDate;
	    public String EndDate;
	    public String Style;
	    public String Url;
	    
	
	public EventItem(){
		
	}

}
