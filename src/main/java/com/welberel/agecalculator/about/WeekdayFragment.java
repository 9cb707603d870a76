/*
 * Lets the user type or pick a date and shows which weekday it falls on and its day number within
 * its year, with a button that shares the result area. The date field runs through a
 * DateMaskWatcher and a second watcher that updates the weekday label on every edit. calculate
 * validates and parses the field and writes both results. onCreateView fills in today's date and
 * runs calculate once, so a result is shown on opening. The calculated flag controls whether the
 * share button shares or asks the user to calculate first.
 */
package com.welberel.agecalculator.about;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welberel.agecalculator.R;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.base.AbstractDateTime;

public class WeekdayFragment extends ShareableFragment implements View.OnClickListener {

    private EditText dateInput;
    private TextView dayNumberResult;
    private TextView weekDayResult;
    private EditText todayOfWeekText;
    /**
     * Starts true because onCreateView runs calculate() on today's date. Only clear() sets it
     * false, and sharing is refused while it is false.
     */
    private boolean calculated = true;

    public static WeekdayFragment newInstance() {
        return new WeekdayFragment();
    }

    /**
     * The picker opens on the date in the field when it is valid, otherwise on the start of today.
     * It only fills the field and does not run calculate.
     */
    private DatePickerDialog showDatePicker() {

        AbstractDateTime date = DateHelper.todayAtStart();

        String dateString = dateInput.getText().toString();
        if (DateHelper.isValidDate(dateString)) {
            date = DateHelper.parseDate(dateString);
        }

        return new DatePickerDialog(
                requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePickerDialog counts months from 0, so they are shifted here and when
                        // the dialog is built: a March pick arrives as 2 and is built as month 3.
                        DateTime date = DateHelper.buildDate(year, month + 1, day);
                        String dateText = DateHelper.formatWithSeparator(date);
                        dateInput.setText(dateText);
                        String dayOfWeekStr = DateHelper.getDayOfWeekName(date);
                        todayOfWeekText.setText(dayOfWeekStr);

                        // setText has already run both text watchers; this puts the cursor after
                        // the new text.
                        dateInput.requestFocus();
                        dateInput.setSelection(dateInput.getText().length());
                    }
                },
                date.getYear(),
                date.getMonthOfYear() - 1,
                date.getDayOfMonth()
        );
    }

    /**
     * On invalid input it shows an error and returns false, leaving the previous results on
     * screen. The caller decides whether to set calculated.
     */
    public boolean calculate() {

        String dateString = dateInput.getText().toString();

        if (!DateHelper.isValidDate(dateString)) {
            dateInput.setError(getResources().getString(R.string.invalid_date));
            dateInput.requestFocus();

            return false;
        } else {
            dateInput.setError(null);
        }

        DateTime date = DateHelper.parseDate(dateString);

        String resultString = DateHelper.formatMediumDate(date)
                + getResources().getString(R.string.is_a)
                + DateHelper.getDayOfWeekName(date);

        todayOfWeekText.setText(DateHelper.getDayOfWeekName(date));

        DateTime firstDay = new DateTime(date.getYear(), 1, 1, 0, 0, 0)
                .withTimeAtStartOfDay();
        // Counts the days from 1 January at midnight and adds one, so 1 January gives 1 and 1
        // February gives 31 + 1 = 32.
        int dayOfYear = Math.abs(Days.daysBetween(firstDay, date).getDays())+1;

        // The "[0]" placeholder in the day_number string is replaced by the number.
        String dayNumberString = getResources().getString(R.string.day_number)
                .replace("[0]", String.valueOf(dayOfYear));

        weekDayResult.setText(resultString);
        dayNumberResult.setText(dayNumberString);

        return true;
    }

    /**
     * Only the inputs are emptied, and the result texts stay as they were. Emptying the field
     * fires the weekday watcher, so the label is cleared after that.
     */
    public void clear() {
        dateInput.setText("");
        todayOfWeekText.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_weekday, container, false);

        dateInput = view.findViewById(R.id.today_et);
        dateInput.setHint(DateHelper.getDateString());
        // The mask watcher is attached before the field is filled, so the prefilled date also
        // passes through it.
        dateInput.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        String dateText = DateHelper.formatWithSeparator(DateHelper.today());
        dateInput.setText(dateText);

        todayOfWeekText = view.findViewById(R.id.today_of_week_tv);

        weekDayResult = view.findViewById(R.id.week_day_result);
        dayNumberResult = view.findViewById(R.id.day_number);
        Button calendarBtn = view.findViewById(R.id.calendar_btn);
        Button calculateBtn = view.findViewById(R.id.calculate_btn);
        Button clearBtn = view.findViewById(R.id.clear_btn);

        calendarBtn.setOnClickListener(this);
        calculateBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        // Attached after the prefill, so that first setText never reaches it, and calculate sets
        // the label instead.
        dateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable inputValue) {

                todayOfWeekText.setText(YearHelper.getWeekdayOf(inputValue));

                dateInput.setError(null);
            }
        });

        // This first run is why calculated starts out true.
        calculate();

        FloatingActionButton shareBtn  = view.findViewById(R.id.fab_share);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calculated) {
                    shareImage(requireActivity().findViewById(R.id.scroll_view));
                } else {
                    Toast.makeText(
                            getContext(),
                            getResources().getString(R.string.please_calculate_result),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        });

        showTooltip(shareBtn);

        // When sharing is disabled the button is hidden, though its click handler is still set.
        if (!isShareButtonEnabled()) {
            shareBtn.hide();
        }

        return view;
    }

    /**
     * Only a successful calculate sets calculated, and only clear resets it. Picking a date or
     * editing the field leaves it as it is.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calculate_btn:
                if (calculate()) {
                    calculated = true;
                }
                break;

            case R.id.clear_btn:
                clear();
                calculated = false;
                break;

            case R.id.calendar_btn:
                showDatePicker().show();
                break;

            default:
                break;
        }
    }

}
