/*
 * Lets the user pick a start date and time, then adds or subtracts years, months, weeks, days,
 * hours, minutes and seconds to show the resulting date, time and weekday. The shared state is a
 * set of per-unit sign flags toggled by the switches, plus the picked hour and minute, which the
 * time picker, the ignore-time checkbox and clearFields write and calculate reads. onCreateView
 * must run first because it binds the widgets every other method uses. Clicks go through onClick
 * to calculate, clearFields or the two picker dialogs, and a successful calculate sets
 * resultShown, which gates sharing the result image.
 */
package com.welberel.agecalculator.about;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;

import org.joda.time.DateTime;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

/**
 * Add Or Subtract Date Manipulation
 */
public class DateManipulationFragment extends ShareableFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Each flag is true to add that unit and false to subtract it; onCheckedChanged sets it to the
     * inverse of its switch, so a checked switch means subtract.
     */
    private boolean yearsPlus = true;
    private boolean monthsPlus = true;
    private boolean weeksPlus = true;
    private boolean daysPlus = true;
    private boolean hoursPlus = true;
    private boolean minutesPlus = true;
    private boolean secondsPlus = true;
    /**
     * Set only after a successful calculate and cleared by the clear button; the share button
     * checks it before capturing the scroll view.
     */
    private boolean resultShown = false;
    /**
     * Read once in onCreateView and used by setStartTime and the ignore-time listener when
     * formatting the start time.
     */
    private boolean is24Hour;
    /**
     * Hour (0-23) and minute that calculate applies to the entered date; createTimePickerDialog
     * treats both being zero as unset.
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;

    private EditText todayEditText;
    private TextView todayOfWeekText;
    private EditText yearsInput, monthsInput, weeksInput, daysInput;
    private EditText hoursInput, minutesInput, secondsInput;
    private Button startTimeButton;
    private CheckBox ignoreTimeCheckBox;
    private ScrollView scrollView;

    public static DateManipulationFragment newInstance() {
        return new DateManipulationFragment();
    }

    /**
     * Records the hour and minute of the given time for calculate and shows that time on the start
     * time button, in the format chosen at view creation.
     */
    private void setStartTime(DateTime dateTime) {
        selectedHour = dateTime.getHourOfDay();
        selectedMinute = dateTime.getMinuteOfHour();
        startTimeButton.setText(DateHelper.formatTimeOption(dateTime, is24Hour));
    }

    /**
     * Builds a date picker that opens on the typed date if it validates, otherwise on today;
     * picking a date writes it back to the field in DateHelper's separated format and updates the
     * weekday label.
     */
    private DatePickerDialog createDatePickerDialog() {
        DateTime dateTime = DateHelper.today();
        String todayStr = todayEditText.getText().toString();
        if (DateHelper.isValidDate(todayStr)) {
            dateTime = DateHelper.parseDate(todayStr);
        }
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Android's picker counts months from 0 and Joda from 1, so January arrives as 0
                // and becomes month 1.
                DateTime pickedDate = DateHelper.buildDate(year, month + 1, day);
                todayEditText.setText(DateHelper.formatWithSeparator(pickedDate));
                todayOfWeekText.setText(DateHelper.getDayOfWeekName(pickedDate));
                todayEditText.requestFocus();
                // Puts the cursor at the end of the new text so further typing appends to it.
                todayEditText.setSelection(todayEditText.getText().length());
            }
        }, dateTime.getYear(), dateTime.getMonthOfYear() - 1/*Month start from 0*/, dateTime.getDayOfMonth());
    }

    /**
     * Builds a time picker seeded with the stored hour and minute; the picked values are stored
     * for calculate and shown on the start time button.
     */
    private TimePickerDialog createTimePickerDialog() {
        final boolean is24Hour = is24HourFormat();
        // Midnight and the unset state look the same here, so a stored 00:00 makes the dialog open
        // on the current clock time, and that time is stored even if the dialog is then cancelled.
        if(selectedHour == 0 && selectedMinute == 0){
            Calendar calendar = Calendar.getInstance();
            selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectedMinute = calendar.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                selectedHour = hourOfDay;
                selectedMinute = minute;
                // Only the hour and minute matter; today's date just gives a DateTime to format.
                DateTime dateTime = DateHelper.now().withTime(selectedHour, selectedMinute, 0, 0);
                startTimeButton.setText(DateHelper.formatTimeOption(dateTime, is24Hour));
            }
        }, selectedHour, selectedMinute, is24Hour);
    }

    /**
     * Returns false and flags the date field when the entered date does not validate, leaving
     * earlier results on screen; otherwise fills the new date, time and weekday views and returns
     * true, which onClick uses to scroll down and allow sharing.
     */
    public boolean calculate() {
        // Get UI element
        EditText todayET = getView().findViewById(R.id.today_et);
        TextView newDateView = getView().findViewById(R.id.new_date);
        TextView newTimeView = getView().findViewById(R.id.new_time);
        TextView weekDayView = getView().findViewById(R.id.week_day);

        // Get input value
        String todayStr = todayET.getText().toString();
        if (!DateHelper.isValidDate(todayStr)) {
            todayET.setError(getResources().getString(R.string.invalid_date));
            todayET.requestFocus();
            return false;
        }
        todayET.setError(null);

        // Each field is read through parseIntOrZero, and only amounts above zero are applied
        // below, so zero and negative entries leave the date unchanged.
        int years = DateHelper.parseIntOrZero(yearsInput.getText().toString().trim());
        int months = DateHelper.parseIntOrZero(monthsInput.getText().toString().trim());
        int weeks = DateHelper.parseIntOrZero(weeksInput.getText().toString().trim());
        int days = DateHelper.parseIntOrZero(daysInput.getText().toString().trim());

        int hours = DateHelper.parseIntOrZero(hoursInput.getText().toString().trim());
        int minutes = DateHelper.parseIntOrZero(minutesInput.getText().toString().trim());
        int seconds = DateHelper.parseIntOrZero(secondsInput.getText().toString().trim());

        // Work out
        DateTime newDate = DateHelper.parseDate(todayStr).withTime(selectedHour, selectedMinute, 0, 0);
        if (ignoreTimeCheckBox.isChecked()) {
            // Moving to the start of the entered date drops the picked hour and minute.
            newDate = newDate.withTimeAtStartOfDay();
        }

        StringBuilder builder = new StringBuilder("");
        String year = getResources().getString(R.string.years);
        String month = getResources().getString(R.string.months);
        String week = getResources().getString(R.string.weeks);
        String day = getResources().getString(R.string.days);
        String hour = getResources().getString(R.string.hours);
        String minute = getResources().getString(R.string.minutes);
        String second = getResources().getString(R.string.seconds);

        // Get day of the week - to display somewhere else than the new date.
        String selectedDayOfWeek = DateHelper.getDayOfWeekName(newDate);
        todayOfWeekText.setText(selectedDayOfWeek);

        // Add or subtract dates
        if (years > 0) {
            if (yearsPlus) {
                newDate = newDate.plusYears(years);
                builder.append("+");
            } else {
                newDate = newDate.minusYears(years);
                builder.append("-");
            }
            builder.append(years);
            builder.append(year);
        }
        if (months > 0) {
            if (monthsPlus) {
                newDate = newDate.plusMonths(months);
                builder.append("+");
            } else {
                newDate = newDate.minusMonths(months);
                builder.append("-");
            }
            builder.append(months);
            builder.append(month);
        }
        if (weeks > 0) {
            if (weeksPlus) {
                newDate = newDate.plusWeeks(weeks);
                builder.append("+");
            } else {
                newDate = newDate.minusWeeks(weeks);
                builder.append("-");
            }
            builder.append(weeks);
            builder.append(week);
        }
        if (days > 0) {
            if (daysPlus) {
                newDate = newDate.plusDays(days);
                builder.append("+");
            } else {
                newDate = newDate.minusDays(days);
                builder.append("-");
            }
            builder.append(days);
            builder.append(day);
        }

        // Hours, minutes and seconds can roll the date over: a start of 23:30 plus 45 minutes
        // becomes 00:15 on the next day.
        if (hours > 0) {
            if (hoursPlus) {
                newDate = newDate.plusHours(hours);
                builder.append("+");
            } else {
                newDate = newDate.minusHours(hours);
                builder.append("-");
            }
            builder.append(hours);
            builder.append(hour);
        }
        if (minutes > 0) {
            if (minutesPlus) {
                newDate = newDate.plusMinutes(minutes);
                builder.append("+");
            } else {
                newDate = newDate.minusMinutes(minutes);
                builder.append("-");
            }
            builder.append(minutes);
            builder.append(minute);
        }
        if (seconds > 0) {
            if (secondsPlus) {
                newDate = newDate.plusSeconds(seconds);
                builder.append("+");
            } else {
                newDate = newDate.minusSeconds(seconds);
                builder.append("-");
            }
            builder.append(seconds).append(second);
        }

        // Display result
        boolean is24Hour = is24HourFormat();
        newDateView.setText(DateHelper.formatMediumDate(newDate));
        newTimeView.setText(DateHelper.formatTimeWithSeconds(newDate, is24Hour));
        weekDayView.setText(DateHelper.getDayOfWeekName(newDate));
        return true;
    }

    /**
     * Empties every input and result view, then resets the start time to the current clock time;
     * the sign switches and the ignore-time checkbox keep their state.
     */
    public void clearFields(){
        // Get UI element
        EditText todayET = getView().findViewById(R.id.today_et);
        TextView newDateView = getView().findViewById(R.id.new_date);
        TextView newTimeView = getView().findViewById(R.id.new_time);
        TextView weekDayView = getView().findViewById(R.id.week_day);

        // Clear all fields
        todayET.setText("");
        todayOfWeekText.setText("");
        yearsInput.setText("");
        monthsInput.setText("");
        weeksInput.setText("");
        daysInput.setText("");
        hoursInput.setText("");
        minutesInput.setText("");
        secondsInput.setText("");
        newDateView.setText("");
        newTimeView.setText("");
        weekDayView.setText("");
        DateTime dateTime = DateHelper.now();
        setStartTime(dateTime);
    }

    /**
     * Inflates the layout, binds every widget the other methods use, wires the click, switch and
     * text listeners, and sets the start time to the current time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_manuplation, container, false);
        is24Hour = is24HourFormat();
        // Final so the ignore-time listener can restore this creation-time value when the box is
        // unchecked.
        final DateTime startTime = DateHelper.now();
        scrollView = rootView.findViewById(R.id.scroll_view);

        todayOfWeekText = rootView.findViewById(R.id.today_of_week_tv);
        todayEditText = rootView.findViewById(R.id.today_et);
        todayEditText.setHint(DateHelper.getDateString());
        // This mask watcher, built from DateHelper's placeholder, is registered before the weekday
        // watcher below, so it sees each edit first.
        todayEditText.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        final SwitchCompat switchYears = rootView.findViewById(R.id.switch_years);
        final SwitchCompat switchMonths = rootView.findViewById(R.id.switch_months);
        final SwitchCompat switchWeeks = rootView.findViewById(R.id.switch_weeks);
        final SwitchCompat switchDays = rootView.findViewById(R.id.switch_days);
        final SwitchCompat switchHours = rootView.findViewById(R.id.switch_hours);
        final SwitchCompat switchMinutes = rootView.findViewById(R.id.switch_minutes);
        final SwitchCompat switchSeconds = rootView.findViewById(R.id.switch_seconds);

        yearsInput = rootView.findViewById(R.id.years_et);
        monthsInput = rootView.findViewById(R.id.months_et);
        weeksInput = rootView.findViewById(R.id.weeks_et);
        daysInput = rootView.findViewById(R.id.days_et);
        hoursInput = rootView.findViewById(R.id.hours_et);
        minutesInput = rootView.findViewById(R.id.minutes_et);
        secondsInput = rootView.findViewById(R.id.seconds_et);
        startTimeButton = rootView.findViewById(R.id.start_time_btn);
        startTimeButton.setOnClickListener(this);
        setStartTime(startTime);

        Button calendarButton = rootView.findViewById(R.id.calendar_btn);
        calendarButton.setOnClickListener(this);

        // Add or subtract date
        Button calculateButton = rootView.findViewById(R.id.calculate_btn);
        calculateButton.setOnClickListener(this);

        Button clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);

        switchYears.setOnCheckedChangeListener(this);
        switchMonths.setOnCheckedChangeListener(this);
        switchWeeks.setOnCheckedChangeListener(this);
        switchDays.setOnCheckedChangeListener(this);
        switchHours.setOnCheckedChangeListener(this);
        switchMinutes.setOnCheckedChangeListener(this);
        switchSeconds.setOnCheckedChangeListener(this);

        // On every edit of the date field, updates the weekday label and clears any error left by
        // a failed calculate.
        todayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                todayOfWeekText.setText(YearHelper.getWeekdayOf(s));
                todayEditText.setError(null);
            }
        });

        FloatingActionButton fabShareBtn = rootView.findViewById(R.id.fab_share);
        // Sharing captures the scroll view as an image, but only after a successful calculate;
        // otherwise a toast asks for a result first.
        fabShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultShown) {
                    shareImage(getView().findViewById(R.id.scroll_view));
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_calculate_result), Toast.LENGTH_SHORT).show();
                }
            }
        });
        showTooltip(fabShareBtn);
        if (!isShareButtonEnabled()) {
            fabShareBtn.hide();
        }

        ignoreTimeCheckBox = rootView.findViewById(R.id.ignore_time_checkbox);
        // Checking the box shows a not-applicable label and shakes the time button, and calculate
        // then moves to the start of the day. Unchecking restores the time captured in
        // onCreateView, not any time picked since.
        ignoreTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Button button = DateManipulationFragment.this.startTimeButton;
                if (isChecked) {
                    button.setText(getResources().getString(R.string.na));
                    Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.ani_shake);
                    startTimeButton.startAnimation(shake);
                } else {
                    button.setText(DateHelper.formatTimeOption(startTime, is24Hour));
                    selectedHour = startTime.getHourOfDay();
                    selectedMinute = startTime.getMinuteOfHour();
                }
            }
        });

        return rootView;
    }

    /**
     * Handles all seven sign switches by id; a checked switch means subtract for that unit.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_years:
                yearsPlus = !isChecked;
                break;
            case R.id.switch_months:
                monthsPlus = !isChecked;
                break;
            case R.id.switch_weeks:
                weeksPlus = !isChecked;
                break;
            case R.id.switch_days:
                daysPlus = !isChecked;
                break;
            case R.id.switch_hours:
                hoursPlus = !isChecked;
                break;
            case R.id.switch_minutes:
                minutesPlus = !isChecked;
                break;
            case R.id.switch_seconds:
                secondsPlus = !isChecked;
                break;
        }
    }

    /**
     * Routes the four buttons: only a successful calculate scrolls to the results and enables
     * sharing, while clear scrolls back to the top and disables sharing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calculate_btn:
                if (calculate()) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    resultShown = true;
                }
                break;
            case R.id.clear_btn:
                clearFields();
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                resultShown = false;
                break;
            case R.id.start_time_btn:
                createTimePickerDialog().show();
                break;
            case R.id.calendar_btn:
                createDatePickerDialog().show();
                break;
        }
    }

}
