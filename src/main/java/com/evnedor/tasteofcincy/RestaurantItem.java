/*
 * Plain data holder for a restaurant's listing, contact and booth fields, its vendor flags and
 * key, and its MenuItem list.
 */
package com.evnedor.tasteofcincy;

import java.util.List;

public class RestaurantItem {
	
	public String COID;
	public String Name;
	public String Address;
	public String City;
	
	public String Phone;
	
	public String Booth;
	
	public String AwardWinnder;
	
	public String TasteVendorFlag;
	public String TasteVendorKey;
	public String TasteRestaurantStyle;
	
	public String URL;
	
	public List<MenuItem> menuItems;

}
