/*
 * Summary of one customer for display and sorting: the stored fields plus values derived in
 * CustomerDatabase.buildSummaries. The public fields are read directly by that class's comparator
 * and by CustomerAdapter.
 */
package com.welberel.agecalculator.data;

import java.util.Date;

public class CustomerSummary
{
    private int id;

    public String name;

    public Date birthDate;

    public String eventName;

    /**
     * weekday is Joda's ISO day of week, 1 for Monday to 7 for Sunday. monthOfYear runs from 1 to
     * 12.
     */
    public int weekday;
    public int dayOfMonth;
    public int monthOfYear;

    /**
     * Whole days from today to the next birthday, never negative.
     */
    public int daysUntilBirthday;

    public CustomerSummary(int id, String name, Date birthDate, String eventName, int age, int weekday,
                           int dayOfMonth, int monthOfYear, int daysUntilBirthday)
    {
        this.id = id;
        this.name = name;
        this.birthDate = birthDate;
        this.eventName = eventName;
        this.weekday = weekday;
        this.dayOfMonth = dayOfMonth;
        this.monthOfYear = monthOfYear;
        this.daysUntilBirthday = daysUntilBirthday;
    }

    public Date getBirthDate()
    {
        return birthDate;
    }

    public String getEventName()
    {
        return eventName;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
