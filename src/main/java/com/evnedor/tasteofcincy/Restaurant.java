/*
 * Plain data holder for one restaurant's ids, booth, category and contact fields, with no
 * behavior.
 */
package com.evnedor.tasteofcincy;

public class Restaurant {
	public String Id;
	public String COID;
	public String Name;
	public String Booth;
	public String Category;
	public String City;
	public String Phone;
	public String DirAddress;
	public String Address;
	public String Url;
}
