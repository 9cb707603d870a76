/*
 * Tests the form that adds or edits a person, opened from the drawer or from a list row. Helpers
 * from FamilyFriendsTest handle storage, list rows and dialogs. The helpers here type into fields
 * key by key and read them back. Dates are typed in the display format but compared in storage
 * through DateHelper.dayFirstFormat, so each test checks both the input mask and the stored date.
 */
package com.welberel.agecalculator;

import static com.welberel.agecalculator.FamilyFriendsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.welberel.agecalculator.utility.DateHelper;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: add or edit a person. Dates are typed in MM/dd/yyyy, the order found under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Types key by key, so the date mask adds its separators. */
    static void type(RegistrationActivity form, int id, String keys) {
        for (char c : keys.toCharArray()) field(form, id).append(String.valueOf(c));
    }

    static EditText field(RegistrationActivity form, int id) {
        return form.findViewById(id);
    }

    static String value(RegistrationActivity form, int id) {
        return field(form, id).getText().toString();
    }

    /**
     * The spinner reports its new selection through a posted callback, so the looper is idled
     * before the form is inspected.
     */
    static void pickEvent(RegistrationActivity form, int position) {
        ((Spinner) form.findViewById(R.id.event_spinner)).setSelection(position);
        idle();
    }

    static String storedDate(int index) {
        // Formats day first whatever format was typed, so stored dates compare the same way in
        // every test.
        return DateHelper.dayFirstFormat.format(stored().get(index).getBirthDate());
    }

    @Test
    public void personAddedFromTheDrawerShowsInTheList() {
        RegistrationActivity form = openFromDrawer(R.id.nav_family, RegistrationActivity.class);
        type(form, R.id.name_et, "Alice");
        type(form, R.id.birth_date_et, "03151990");
        // The mask turns the eight digits 03151990 into 03/15/1990.
        assertEquals("03/15/1990", value(form, R.id.birth_date_et));
        // 15 March 1990 fell on a Thursday, and the weekday fills in as soon as the date is
        // complete.
        assertEquals("Thursday", value(form, R.id.birthday_of_week_tv));
        form.findViewById(R.id.save_btn).performClick();

        assertEquals(1, stored().size());
        assertEquals("Alice", stored().get(0).getName());
        assertEquals("15/03/1990", storedDate(0));
        assertEquals("Birthday", stored().get(0).getEventName());
        assertEquals(asList("Alice"), names(StartAppTest.follow(form, FamilyFriendsActivity.class)));
    }

    @Test
    public void errorsStopTheSaveUntilEachFieldIsRight() {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        View save = form.findViewById(R.id.save_btn);

        save.performClick();
        // The name is checked first, so an empty form reports only the name.
        assertEquals("Please enter a name", field(form, R.id.name_et).getError().toString());

        type(form, R.id.name_et, "Bob");
        type(form, R.id.birth_date_et, "02302023"); // 30 February
        // 30 February does not exist, so no weekday is shown.
        assertEquals("", value(form, R.id.birthday_of_week_tv));
        save.performClick();
        // Each save clears the errors of fields that are now valid.
        assertNull(field(form, R.id.name_et).getError());
        assertEquals("Invalid birth date", field(form, R.id.birth_date_et).getError().toString());

        // Clearing first stops the new keys from being appended to the old date.
        field(form, R.id.birth_date_et).setText("");
        type(form, R.id.birth_date_et, "02282023");
        pickEvent(form, 2); // the custom event
        assertEquals(View.VISIBLE, field(form, R.id.event_et).getVisibility());
        save.performClick();
        assertEquals("Please enter an event", field(form, R.id.event_et).getError().toString());
        // Nothing is stored and no screen starts while any field has an error.
        assertEquals(0, stored().size());
        assertNull(shadowOf(form).getNextStartedActivity());

        type(form, R.id.event_et, "Graduation");
        save.performClick();
        assertEquals("Graduation", stored().get(0).getEventName());
        // 28 February 2023 exists, unlike the 30th, so the save goes through.
        assertEquals("28/02/2023", storedDate(0));
    }

    @Test
    public void editFromTheListUpdatesThatRow() {
        addPerson("Ann", new LocalDate(1990, 3, 15), "Graduation");
        addPerson("Ben", new LocalDate(1985, 8, 1), "Birthday");
        FamilyFriendsActivity list = openFromDrawer(R.id.nav_view_family, FamilyFriendsActivity.class);
        row(list, 0).findViewById(R.id.edit).performClick();
        RegistrationActivity form = StartAppTest.follow(list, RegistrationActivity.class);

        // The form opens filled, a custom event in its own field.
        assertEquals("Ann", value(form, R.id.name_et));
        assertEquals("03/15/1990", value(form, R.id.birth_date_et));
        // A stored event that is not a spinner entry selects the custom position 2 and fills
        // event_et.
        assertEquals(2, ((Spinner) form.findViewById(R.id.event_spinner)).getSelectedItemPosition());
        assertEquals("Graduation", value(form, R.id.event_et));

        // Appending "a" to the prefilled "Ann" gives "Anna". Saving updates that row instead of
        // adding one, so the count stays at 2.
        type(form, R.id.name_et, "a");
        form.findViewById(R.id.save_btn).performClick();

        assertEquals(2, stored().size());
        assertEquals("Anna", stored().get(0).getName());
        assertEquals("15/03/1990", storedDate(0));
        assertEquals("Graduation", stored().get(0).getEventName());
        FamilyFriendsActivity fresh = StartAppTest.follow(form, FamilyFriendsActivity.class);
        // A list started after the save shows the change, while the earlier list object still
        // shows its old rows.
        assertEquals(asList("Anna", "Ben"), names(fresh));

        // Ben deleted on the new list, his row on the old one opens an empty form.
        row(fresh, 1).findViewById(R.id.delete).performClick();
        // Confirms the delete dialog shown for Ben.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        row(list, 1).findViewById(R.id.edit).performClick();
        assertEquals("", value(StartAppTest.follow(list, RegistrationActivity.class), R.id.name_et));
    }

    @Test
    public void datePickerFillsTheDateInTheChosenFormat() {
        // The chosen format drives the field's hint, separators and digit order.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
                .putString("selected_date_format", "dd.MM.yyyy").commit();
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // The hint is the pattern in upper case.
        assertEquals("DD.MM.YYYY", field(form, R.id.birth_date_et).getHint().toString());
        type(form, R.id.birth_date_et, "15031990");
        assertEquals("15.03.1990", value(form, R.id.birth_date_et));

        // The picker opens on the typed date and writes the picked one back.
        form.findViewById(R.id.birth_calendar_btn).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months count from 0, so 15 March 1990 reads as (1990, 2, 15).
        assertEquals(asList(1990, 2, 15), asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
        // (2000, 1, 29) is 29 February 2000, a leap day because 2000 is divisible by 400.
        dialog.updateDate(2000, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("29.02.2000", value(form, R.id.birth_date_et));
        // 29 February 2000 fell on a Tuesday.
        assertEquals("Tuesday", value(form, R.id.birthday_of_week_tv));

        type(form, R.id.name_et, "Leap");
        form.findViewById(R.id.save_btn).performClick();
        assertEquals("29/02/2000", storedDate(0));
    }
}
