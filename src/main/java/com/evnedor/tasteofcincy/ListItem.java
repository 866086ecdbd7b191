/*
 * Plain data holder whose public string fields are set and read directly, with no logic of its
 * own.
 */
package com.evnedor.tasteofcincy;

public class ListItem {
	public String Id;
	public String COID;
	public String Booth;
	public String Name;
	public String Address;	
	public String DirAddress;
	public String City;
	public String Phone;
	public String Style;
	public String Url;
	public String Category;
	public String Venue;
	public String StartDate;
	public String EndDate;
	
}
