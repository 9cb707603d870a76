/*
 * Shows a form for adding or editing a person's name, birth date and event, and saves it to
 * CustomerDatabase. onCreate wires the views. When the launching intent carries a customerId
 * array, it fills the form from that row, and it routes the three buttons to onClick. Saving runs
 * validateInput, which checks the fields in turn, stops at the first bad one, then inserts a new
 * row or updates the edited one. The nested DatePickerFragment reads and writes the date and
 * weekday fields by looking up their ids in the hosting activity.
 */
package com.welberel.agecalculator;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.welberel.agecalculator.data.Customer;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.about.ShareableFragment.DateMaskWatcher;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class RegistrationActivity extends BaseActivity
    implements View.OnClickListener {

  /**
   * Row id being edited; it stays 0 for a new entry, and validateInput updates rather than inserts
   * only when it is above 0.
   */
  int customerId = 0;
  EditText nameInput, birthDateInput, eventInput, birthdayOfWeekInput;
  Spinner eventSpinner;

  /**
   * Checks the name, the birth date and, for the custom event choice, the event text, in that
   * order. The first failure sets an error on its field, focuses it and returns false without
   * saving. On success it writes the row and returns true.
   */
  public boolean validateInput() {

    String name = nameInput.getText().toString();
    String date = birthDateInput.getText().toString();
    String event = eventInput.getText().toString();
    int eventSelection = eventSpinner.getSelectedItemPosition();

    if (name.length() <= 0) {
      nameInput.setError(getResources().getString(R.string.invalid_name));
      nameInput.requestFocus();
      return false;
    } else {
      nameInput.setError(null);
    }

    if (DateHelper.isValidDate(date)) {
      birthDateInput.setError(null);
    } else {
      birthDateInput.setError(getResources().getString(R.string.invalid_birthday));
      birthDateInput.requestFocus();
      return false;
    }

    // position 2 is the custom event typed into the text field
    if (eventSelection == 2) {
      if (event.length() <= 0) {
        eventInput.setError(getResources().getString(R.string.invalid_event));
        eventInput.requestFocus();
        return false;
      } else {
        eventInput.setError(null);
      }
    } else {
      // For a preset choice the stored event is the spinner item's text, so whatever is left in
      // the hidden text field is ignored.
      event = eventSpinner.getSelectedItem() + "";
    }

    // The typed date is parsed, re-formatted, then parsed back with dayFirstFormat to get a
    // java.util.Date; a parse failure leaves birthDate null and the row is still written.
    AbstractDateTime currentDate = DateHelper.parseDate(date);
    String bday = DateHelper.formatDate(currentDate.getYear(),
        currentDate.getMonthOfYear(),
        currentDate.getDayOfMonth());
    Date birthDate = null;
    try {
      birthDate = DateHelper.dayFirstFormat.parse(bday);
    } catch (ParseException e) {
      birthDate = null;
    }

    if (customerId > 0) {
      CustomerDatabase customerDatabase = new CustomerDatabase(getApplicationContext());
      customerDatabase.updateCustomer(new Customer(
          customerId,
          name,
          birthDate,
          event
      ));
    } else {
      CustomerDatabase customerDatabase = new CustomerDatabase(getApplicationContext());
      customerDatabase.insertCustomer(new Customer(
          name,
          birthDate,
          event));
    }
    return true;
  }

  @Override
  public void onClick(View v) {
    Intent intent;
    // Save leaves for FamilyFriendsActivity only when validation passes, so a bad field keeps the
    // form open with its error shown; cancel leaves without saving.
    switch (v.getId()) {
      case R.id.birth_calendar_btn:
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "Date Picker");
        break;
      case R.id.save_btn:
        if (validateInput()) {
          intent = new Intent(this, FamilyFriendsActivity.class);
          startActivity(intent);
          finish();
        }
        break;
      case R.id.cancel_btn:
        intent = new Intent(this, FamilyFriendsActivity.class);
        startActivity(intent);
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_registration);
    birthDateInput = findViewById(R.id.birth_date_et);
    birthDateInput.setHint(DateHelper.dateString);
    // Two watchers are attached to the date field: this one applies the date mask, and the one
    // added below refreshes the weekday label from the text on each change.
    birthDateInput.addTextChangedListener(
        new DateMaskWatcher(DateHelper.getDatePlaceholder()));
    birthdayOfWeekInput = findViewById(R.id.birthday_of_week_tv);
    nameInput = findViewById(R.id.name_et);
    nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    eventInput = findViewById(R.id.event_et);
    // Hidden until the spinner selects position 2, the custom event entry.
    eventInput.setVisibility(View.GONE);
    eventInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    eventSpinner = findViewById(R.id.event_spinner);

    final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
        R.array.event_value, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    eventSpinner.setAdapter(adapter);

    birthDateInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        birthdayOfWeekInput.setText(YearHelper.getWeekdayOf(s));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int a, int b,
          int c) {
      }

      @Override
      public void onTextChanged(CharSequence s, int a, int b, int c) {
      }
    });

    eventSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 2) {
          eventInput.setVisibility(View.VISIBLE);
          // The keyboard is forced visible only if the revealed field actually took focus.
          if (eventInput.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
        } else {
          eventInput.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    // An edit is requested through an int array extra named customerId; only its first element is
    // used.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {

      int[] customerIds = extras.getIntArray("customerId");
      if (customerIds != null) {
        customerId = customerIds[0];
        try {
          CustomerDatabase customerDatabase = new CustomerDatabase(this);

          Customer customer = customerDatabase.getCustomer(customerId);
          // A row that is gone leaves the form empty.
          if (customer != null) {
            nameInput.setText(customer.getName());
            // The stored Date is formatted with dayFirstFormat, split back into day, month and
            // year, and shown with the separator the mask uses. A ParseException skips the rest of
            // the prefill, but the buttons below are still wired.
            birthDateInput.setText(DateHelper.formatWithSeparator(
                DateHelper.parseDayMonthYear(
                    DateHelper.dayFirstFormat.format(customer.getBirthDate()))));

            eventInput.setText(customer.getEventName());
            // An event name missing from R.array.event_value is treated as custom. For example, a
            // name not in the list gives getPosition -1, so position 2 is selected; the listener
            // then shows eventInput, which already holds the name.
            int position = adapter.getPosition(customer.getEventName());
            if (position < 0) {
              position = 2;
            }
            eventSpinner.setSelection(position);
          }
        } catch (ParseException e) {
        }
      }
    }

    Button calendar = findViewById(R.id.birth_calendar_btn);
    calendar.setOnClickListener(this);
    Button save = findViewById(R.id.save_btn);
    save.setOnClickListener(this);
    Button cancel = findViewById(R.id.cancel_btn);
    cancel.setOnClickListener(this);
  }

  /**
   * Date picker dialog for the birth date field; it opens on the typed date when valid and writes
   * the chosen date and its weekday back into the form.
   */
  public static class DatePickerFragment extends DialogFragment
      implements DatePickerDialog.OnDateSetListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      // Starts from today unless the field holds a date that isValidDate accepts.
      AbstractDateTime dob = DateHelper.todayAtStart();

      final EditText editText = requireActivity().findViewById(R.id.birth_date_et);
      if (editText != null) {
        String date = editText.getText() + "";
        if (DateHelper.isValidDate(date)) {
          dob = DateHelper.parseDate(date);
        }
      }
      // DatePickerDialog months run 0 to 11 while Joda months run 1 to 12, so March (3) is passed
      // as 2; onDateSet adds the 1 back.
      return new DatePickerDialog(requireActivity(), this,
          dob.getYear(), dob.getMonthOfYear() - 1, dob.getDayOfMonth());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

      final EditText editText = requireActivity().findViewById(R.id.birth_date_et);
      final EditText weekday = requireActivity().findViewById(R.id.birthday_of_week_tv);

      DateTime date = DateHelper.buildDate(year, month + 1, day);
      editText.setText(DateHelper.formatWithSeparator(date));
      weekday.setText(DateHelper.getDayOfWeekName(date));

      // Focus and cursor move to the end of the new date so further typing continues after it.
      editText.requestFocus();
      editText.setSelection(editText.getText().length());
    }
  }
}
