/*
 * Plain holder for one menu row; MapActivity fills its name, price and course.
 */
package com.evnedor.tasteofcincy;

public class MenuItem {

    public String Id;
    public String RestaurantId;
    public String ItemName;
    public String ItemCost;
    public String Course;
    public String hasAward;
    public String COID;

}
