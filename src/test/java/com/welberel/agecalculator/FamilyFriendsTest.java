/*
 * Robolectric tests for the family and friends list, together with static helpers that
 * BackupRestoreTest imports. People are written straight into CustomerDatabase; the list is
 * reached by tapping its drawer item in MainActivity and taking the activity that tap started. The
 * RecyclerView is measured and laid out by hand so that each row has a view holder to read.
 * Choosing an order or sort restarts the list, so choose returns the new activity and callers must
 * continue with it. The cases cover row texts, order and sort, upcoming birthdays, expanding rows,
 * confirmed deletion and the edit form's intent.
 */
package com.welberel.agecalculator;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welberel.agecalculator.data.Customer;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.data.CustomerSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the family and friends list. Its helpers serve the other family tests too. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFriendsTest {

    /**
     * Each database helper opens CustomerDatabase on this application context, which the
     * activities share.
     */
    static Context ctx() {
        return ApplicationProvider.getApplicationContext();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen, taps a drawer item and starts the screen it asked for. */
    static <T extends Activity> T openFromDrawer(int itemId, Class<T> screen) {
        // The drawer tap only asks for the list screen to start; StartAppTest.follow is passed the
        // requested class and yields the instance of it that is returned.
        MainActivity main = CalcScreens.startMain();
        CalcScreens.tapDrawerItem(main, itemId);
        return StartAppTest.follow(main, screen);
    }

    static void addPerson(String name, LocalDate born, String event) {
        // LocalDate.toDate gives midnight of that day in the default time zone, and the Customer
        // is stored with that value.
        new CustomerDatabase(ctx()).insertCustomer(new Customer(name, born.toDate(), event));
    }

    static List<CustomerSummary> stored() {
        // Read with the arguments "Name" and "asc"; callers use only the size of the result or its
        // single remaining row.
        return new CustomerDatabase(ctx()).getSummaries("Name", "asc");
    }

    /** Lays the list out tall enough to hold every row. */
    static RecyclerView list(Activity a) {
        // Idling first lets adapter updates that were posted before the call take effect before
        // the list is laid out.
        idle();
        RecyclerView rv = a.findViewById(R.id.recycler_view_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Without an explicit measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null; 480×4000 px is tall enough for the
        // few rows used here.
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    static View row(Activity a, int position) {
        // A position outside the laid-out rows has no view holder, and the call then throws a
        // NullPointerException.
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        // list(a) runs each time round the loop; every call idles and lays the list out again
        // before the count is read.
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) names.add(text(row(a, i), R.id.name));
        return names;
    }

    static AlertDialog latestDialog() {
        // Idling lets the click's dialog actually show before the latest one is read.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(); // the dialog hands the click over through a message
    }

    /** Picks an item of the order or sort dialog and follows the restart it causes. */
    static FamilyFriendsActivity choose(Activity list, int button, int checkedBefore, int item) {
        list.findViewById(button).performClick();
        AlertDialog dialog = latestDialog();
        // The dialog must open with the currently stored choice checked; each test starts from
        // fresh preferences, where Name, index 0, is seeded.
        assertEquals(checkedBefore, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, item, item);
        return StartAppTest.follow(list, FamilyFriendsActivity.class);
    }

    static int details(Activity a, int position) {
        return row(a, position).findViewById(R.id.details).getVisibility();
    }

    static int icon(Activity a) {
        // Compares by the resource id the drawable was created from, so callers check it against
        // R.drawable constants.
        return shadowOf(((ImageButton) a.findViewById(R.id.expand_details)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsStoredPeopleWithAgeAndNextBirthday() {
        LocalDate today = LocalDate.now();
        LocalDate born = today.minusDays(1).minusYears(56); // a multiple of 4 years keeps Feb 29
        addPerson("Carol", new LocalDate(2001, 6, 10), "Wedding");
        addPerson("bob", born, "Birthday");

        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);

        // Lower-case "bob" before "Carol" shows that ordering by name ignores case.
        assertEquals(asList("bob", "Carol"), names(list));
        View row = row(list, 0);
        assertEquals("Birthday", text(row, R.id.event_name));
        // Born 56 years and one day ago, so the age has no months and one day.
        assertEquals("56 years 0 months 1 days", text(row, R.id.age));
        LocalDate next = born.plusYears(57);
        // The expected months and days until born + 57 years are computed from today in the same
        // way, so the assertion holds on any run date.
        Period until = new Period(today, next, PeriodType.yearMonthDay());
        assertEquals(until.getMonths() + " months " + until.getDays() + " days  -  "
                + next.dayOfWeek().getAsText(Locale.getDefault()), text(row, R.id.next_birthday));
        assertEquals("Next Birthday", text(row, R.id.next_birthday_text));
        // The birthday line is the weekday of birth followed by the date in the pattern "MMM dd,
        // yyyy".
        assertEquals(born.dayOfWeek().getAsText(Locale.getDefault()) + " "
                + DateTimeFormat.forPattern("MMM dd, yyyy").print(born), text(row, R.id.birthday));
    }

    @Test
    public void orderAndSortDialogsReorderTheList() {
        addPerson("alice", new LocalDate(1980, 12, 20), "Wedding");
        addPerson("Bob", new LocalDate(1970, 1, 3), "Anniversary");
        addPerson("Carol", new LocalDate(2001, 7, 15), "Birthday");
        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);
        assertEquals(asList("alice", "Bob", "Carol"), names(list));

        list = choose(list, R.id.order_by, 0, 3); // Name (seeded at first launch) -> Age
        // Ordered by age: Carol, born in 2001, is youngest, then alice (1980) and Bob (1970).
        assertEquals(asList("Carol", "alice", "Bob"), names(list)); // youngest first

        // The second sort choice reverses the order, so the oldest comes first.
        list = choose(list, R.id.sort_by, 0, 1);
        assertEquals(asList("Bob", "alice", "Carol"), names(list));

        list = choose(list, R.id.order_by, 3, 6); // Month ignores the year
        // The sort is still reversed, so the birth months run December, July, January, whatever
        // the year.
        assertEquals(asList("alice", "Carol", "Bob"), names(list));
    }

    @Test
    public void upcomingBirthdayCountsWholeDaysFromToday() {
        LocalDate today = LocalDate.now(); // years in multiples of 4 keep 29 February
        addPerson("Zed", today.plusDays(1).minusYears(20), "Birthday");
        addPerson("Ann", today.minusYears(28), "Birthday");
        addPerson("Bob", today.plusDays(100).minusYears(40), "Birthday");
        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);

        list = choose(list, R.id.order_by, 0, 7); // Upcoming birthday
        // Ann's birthday is today (0 days away), Zed's tomorrow (1 day) and Bob's in 100 days.
        assertEquals(asList("Ann", "Zed", "Bob"), names(list));
    }

    @Test
    public void expandAllOrOneRow() {
        addPerson("Ann", new LocalDate(1990, 3, 15), "Birthday");
        addPerson("Ben", new LocalDate(1985, 8, 1), "Birthday");
        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);

        // All expanded at first; tapping a name changes nothing then.
        assertEquals(R.drawable.ic_switch_collapse, icon(list));
        // While all rows are expanded, tapping a name leaves both rows open.
        row(list, 0).findViewById(R.id.name).performClick();
        assertEquals(asList(View.VISIBLE, View.VISIBLE), asList(details(list, 0), details(list, 1)));

        list.findViewById(R.id.expand_details).performClick();
        // After collapsing, the icon switches to expand and both detail panes are gone.
        assertEquals(R.drawable.ic_switch_expand, icon(list));
        assertEquals(asList(View.GONE, View.GONE), asList(details(list, 0), details(list, 1)));

        // Collapsed: one row at a time, a second tap closes it.
        row(list, 0).findViewById(R.id.name).performClick();
        assertEquals(asList(View.VISIBLE, View.GONE), asList(details(list, 0), details(list, 1)));
        row(list, 1).findViewById(R.id.name).performClick();
        // Opening row 1 closes row 0, so at most one row is open at a time.
        assertEquals(asList(View.GONE, View.VISIBLE), asList(details(list, 0), details(list, 1)));
        row(list, 1).findViewById(R.id.name).performClick();
        assertEquals(View.GONE, details(list, 1));

        // A newly built list activity still starts collapsed, so the collapsed choice outlives the
        // activity that made it.
        assertEquals(View.GONE, details(Robolectric.buildActivity(FamilyFriendsActivity.class).setup().get(), 0));
    }

    @Test
    public void deleteAsksFirstAndEditOpensTheForm() {
        addPerson("Ann", new LocalDate(1990, 3, 15), "Wedding");
        addPerson("Ben", new LocalDate(1985, 8, 1), "Birthday");
        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);

        row(list, 0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = latestDialog();
        // The confirmation message is the person's name and event, joined by a comma.
        assertEquals("Ann, Wedding", text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Cancelling keeps both the row and the database entry.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(asList("Ann", "Ben"), names(list));

        row(list, 0).findViewById(R.id.delete).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(asList("Ben"), names(list));
        // Confirming removes the row from the list and from the database.
        assertEquals(1, stored().size());

        row(list, 0).findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), edit.getComponent().getClassName());
        // Edit starts RegistrationActivity and passes the remaining person's id as a one-element
        // int array under "customerId".
        assertArrayEquals(new int[]{stored().get(0).getId()}, edit.getIntArrayExtra("customerId"));
    }
}
