package model;

/**
 * One recent search: the cities and the journey date.
 */
public class RecentSearchItem {
    public String fromCity;
    public String toCity;
    public String journeyDate;
}
