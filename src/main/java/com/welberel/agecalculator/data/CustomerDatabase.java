/*
 * SQLite helper for a single customer table with columns Id, Name, BirthDate and EventName. Birth
 * dates are stored as text in DateHelper.dayFirstFormat and parsed back on read. Read methods load
 * rows into Customer objects; buildSummaries then derives the age, weekday, day, month and days to
 * the next birthday, and sorts by the given column and order strings. Each public method opens its
 * own database handle and closes it before returning.
 */
package com.welberel.agecalculator.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.welberel.agecalculator.utility.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CustomerDatabase
        extends SQLiteOpenHelper
{

    public CustomerDatabase(Context context)
    {
        // Database file "AgeCalculator", schema version 1. Raising the version triggers onUpgrade,
        // which discards all rows.
        super(context, "AgeCalculator", null, 1);
    }

    private Date parseDate(String dateString)
            throws ParseException
    {
        return DateHelper.dayFirstFormat.parse(dateString);
    }

    private List<Customer> loadCustomers()
    {
        List<Customer> customerList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Columns are read by index 0 to 3, which depends on the column order in onCreate.
        Cursor cursor = db.rawQuery("SELECT  * FROM customer", null);

        if (cursor.moveToFirst())
        {
            do {
                Date birthDate;
                try
                {
                    // Text that does not parse gives a null birth date instead of failing the
                    // load.
                    birthDate = DateHelper.dayFirstFormat.parse(cursor.getString(2));
                }
                catch (ParseException parseException)
                {
                    birthDate = null;
                }

                Customer customer = new Customer();
                customer.setId(Integer.parseInt(cursor.getString(0)));
                customer.setName(cursor.getString(1));
                customer.setBirthDate(birthDate);
                customer.setEventName(cursor.getString(3));
                customerList.add(customer);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return customerList;
    }

    /**
     * Converts each customer to a CustomerSummary measured against today at start of day, then
     * sorts the result in place. The age comes from DateHelper.yearsBetween.
     */
    private List<CustomerSummary> buildSummaries(List<Customer> customers, final String sortColumn, final String sortOrder)
    {
        DateTime now = DateHelper.todayAtStart();

        List<CustomerSummary> customerSummaryList = new ArrayList<>();
        for (Customer customer : customers) {
            DateTime birthDate = DateHelper.parseDayMonthYear(DateHelper.dayFirstFormat.format(customer.getBirthDate()));

            int weekday = birthDate.getDayOfWeek();
            int age = DateHelper.yearsBetween(birthDate, now);
            int dayOfMonth = birthDate.getDayOfMonth();
            int monthOfYear = birthDate.getMonthOfYear();

            DateTime nextBirthday = DateHelper.nextBirthday(birthDate)
                    .withTimeAtStartOfDay();
            // PeriodType.days counts whole days only, so a next birthday 40 days ahead gives 40.
            Period birthdayPeriod = new Period(now, nextBirthday, PeriodType.days());
            int daysUntilBirthday = Math.abs(birthdayPeriod.getDays());

            CustomerSummary summary = new CustomerSummary(customer.getId(),
                                                          customer.getName(),
                                                          customer.getBirthDate(),
                                                          customer.getEventName(),
                                                          age,
                                                          weekday,
                                                          dayOfMonth,
                                                          monthOfYear,
                                                          daysUntilBirthday);
            customerSummaryList.add(summary);
        }

        // An unknown sort order or column falls through to name ascending, and so does the "asc"
        // or "desc" branch when no case matches.
        Collections.sort(customerSummaryList, new Comparator<CustomerSummary>() {
            @Override
            public int compare(CustomerSummary left, CustomerSummary right) {
                if (sortOrder.equals("asc"))
                {
                    switch (sortColumn)
                    {
                        case "Name":
                            return left.name.compareToIgnoreCase(right.name);
                        case "EventName":
                            return left.eventName.compareToIgnoreCase(right.eventName);
                        case "BirthDate":
                            return left.birthDate.compareTo(right.birthDate);
                        case "Age":
                            // A later birth date means a younger person, so ascending age compares
                            // the dates in reverse.
                            return right.birthDate.compareTo(left.birthDate);
                        case "Weekday":
                            return Integer.compare(left.weekday, right.weekday);
                        case "Day":
                            return Integer.compare(left.dayOfMonth, right.dayOfMonth);
                        case "Month":
                            // Compares by calendar day within the year, ignoring the birth year.
                            return compareByMonthAscending(left, right);
                        case "UpcomingBirthDay":
                            return Integer.compare(left.daysUntilBirthday, right.daysUntilBirthday);
                    }
                }
                else if (sortOrder.equals("desc"))
                {
                    switch (sortColumn)
                    {
                        case "Name":
                            return right.name.compareToIgnoreCase(left.name);
                        case "EventName":
                            return right.eventName.compareToIgnoreCase(left.eventName);
                        case "BirthDate":
                            return right.birthDate.compareTo(left.birthDate);
                        case "Age":
                            return left.birthDate.compareTo(right.birthDate);
                        case "Weekday":
                            return Integer.compare(right.weekday, left.weekday);
                        case "Day":
                            return Integer.compare(right.dayOfMonth, left.dayOfMonth);
                        case "Month":
                            return compareByMonthDescending(left, right);
                        case "UpcomingBirthDay":
                            return Integer.compare(right.daysUntilBirthday, left.daysUntilBirthday);
                    }
                }

                return left.name.compareToIgnoreCase(right.name);
            }
        });
        return customerSummaryList;
    }

    /**
     * Month first, then day of month. (3, 15) against (3, 20) has equal months, so the day
     * comparison returns -1.
     */
    private int compareByMonthAscending(CustomerSummary left, CustomerSummary right) {
        int monthCompare = Integer.compare(left.monthOfYear, right.monthOfYear);
        if (monthCompare == 0) {
            return Integer.compare(left.dayOfMonth, right.dayOfMonth);
        }

        return monthCompare;
    }

    /**
     * Same as the ascending form with the operands swapped at both steps.
     */
    private int compareByMonthDescending(CustomerSummary left, CustomerSummary right) {
        int monthCompare = Integer.compare(right.monthOfYear, left.monthOfYear);
        if (monthCompare == 0) {
            return Integer.compare(right.dayOfMonth, left.dayOfMonth);
        }

        return monthCompare;
    }

    public void insertCustomer(Customer customer)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", customer.getName());
        // Id is omitted, so SQLite assigns the next rowid through the INTEGER PRIMARY KEY column.
        values.put("BirthDate", DateHelper.dayFirstFormat.format(customer.getBirthDate()));
        values.put("EventName", customer.getEventName());

        db.insert("customer", null, values);
        db.close();
    }

    public void deleteCustomer(Customer customer)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches by id only. If no row has that id, nothing is deleted.
        db.delete("customer", "Id = ?", new String[]{ String.valueOf(customer.getId()) });
        db.close();
    }

    public List<CustomerSummary> getSummaries(final String sortColumn, final String sortOrder)
    {
        List<Customer> customers = loadCustomers();
        return buildSummaries(customers, sortColumn, sortOrder);
    }

    public Customer getCustomer(int id)
            throws ParseException
    {
        // If the date does not parse, ParseException leaves this method; the finally block still
        // closes the cursor and the database.
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("customer",
                                 new String[]{ "Id", "Name", "BirthDate", "EventName" },
                                 "Id=?",
                                 new String[]{ String.valueOf(id) }, null, null, null, null);

        // No row for this id, e.g. one deleted meanwhile, gives null.
        Customer customer = null;
        try {
            if (cursor.moveToFirst())
                customer = new Customer(Integer.parseInt(cursor.getString(0)),
                                        cursor.getString(1),
                                        parseDate(cursor.getString(2)),
                                        cursor.getString(3));
        } finally {
            cursor.close();
            db.close();
        }

        return customer;
    }

    /**
     * Returns only rows whose birth month and day equal today's, whatever the birth year. Rows
     * with an unparseable date are skipped.
     */
    public List<Customer> loadUpcomingBirthdays()
    {
        List<Customer> customerList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM customer", null);

        // Read from DateTime.now() in the default time zone; the two reads are separate calls.
        int currentMonth = DateTime.now()
                .getMonthOfYear();
        int currentDay = DateTime.now()
                .getDayOfMonth();

        if (cursor.moveToFirst())
        {
            do
            {
                Date birthDate = null;
                try
                {
                    birthDate = DateHelper.dayFirstFormat.parse(cursor.getString(2));
                }
                catch (ParseException ignored)
                { }

                if (birthDate != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birthDate);
                    // Calendar months start at 0, so 1 is added to match Joda's 1-based
                    // getMonthOfYear.
                    int birthMonth = calendar.get(Calendar.MONTH) + 1;
                    int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

                    if (birthMonth == currentMonth && birthDay == currentDay)
                    {
                        Customer customer = new Customer();
                        customer.setId(Integer.parseInt(cursor.getString(0)));
                        customer.setName(cursor.getString(1));
                        customer.setBirthDate(birthDate);
                        customer.setEventName(cursor.getString(3));
                        customerList.add(customer);
                    }
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return customerList;
    }

    /**
     * Same summarising and sorting as getSummaries, applied only to today's birthday rows.
     */
    public List<CustomerSummary> getUpcomingSummaries(final String sortColumn, final String sortOrder)
    {
        List<Customer> customers = loadUpcomingBirthdays();
        return buildSummaries(customers, sortColumn, sortOrder);
    }

    public int updateCustomer(Customer customer)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("Name", customer.getName());
        values.put("BirthDate", DateHelper.dayFirstFormat.format(customer.getBirthDate()));
        values.put("EventName", customer.getEventName());

        // updating row
        int result = db.update("customer", values, "Id = ?", new String[]{ String.valueOf(customer.getId()) });
        db.close();
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // BirthDate is declared DATE but holds day-first text. The column order defines the
        // indexes the loaders read.
        db.execSQL("CREATE TABLE customer(Id INTEGER PRIMARY KEY," +
                   "Name TEXT," +
                   "BirthDate DATE," +
                   "EventName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops the table with all its data and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS customer");
        onCreate(db);
    }
}
