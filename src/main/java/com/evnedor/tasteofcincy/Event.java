/*
 * Plain holder for one event's text fields; it has no behaviour.
 */
package com.evnedor.tasteofcincy;

public class Event {
	public String Name;
	public String Id;
	public String Venue;
	public String StartDate;
	public String EndDate;
	public String Style;
	public String Url;
	
	public Event(){

	}
}
