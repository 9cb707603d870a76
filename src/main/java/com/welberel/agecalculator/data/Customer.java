/*
 * Mutable holder for one stored customer row: id, name, birth date and event name.
 * CustomerDatabase builds it with the no-argument constructor and setters when reading, and reads
 * it through getters when writing.
 */
package com.welberel.agecalculator.data;

import java.util.Date;

public class Customer
{

    private Date birthDate;

    private String eventName;

    private int id;

    private String name;

    /**
     * Package-private, for the database loaders, which fill each field through setters.
     */
    Customer() {
    }

    public Customer(int id, String name, Date birthDate, String eventName)
    {
        this.id = id;
        this.name = name;
        this.birthDate = birthDate;
        this.eventName = eventName;
    }

    /**
     * Leaves id at 0. That suits inserts, because insertCustomer does not write the id.
     */
    public Customer(String name, Date birthDate, String eventName)
    {
        this.name = name;
        this.birthDate = birthDate;
        this.eventName = eventName;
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

    public void setBirthDate(Date birthDate)
    {
        this.birthDate = birthDate;
    }

    void setEventName(String eventName)
    {
        this.eventName = eventName;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
