/*
 * Computes how many days of each weekday fall between two typed or picked dates, then splits that
 * span into working and non-working totals using the weekday check boxes and a typed count of
 * extra days off. onCreateView binds every view and attaches the listeners. Button clicks open the
 * date pickers or run calculate, which validates both fields, walks the range day by day, and
 * writes all counts back to the labels. The calculated flag links a successful calculation to the
 * share button. Sharing is refused until that flag has been set.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class WorkingDaysFragment extends ShareableFragment implements View.OnClickListener {

    private EditText startDateEditText;
    private EditText endDateEditText;
    private EditText nonWorkingDaysEditText;

    private TextView startDateWeekTextView;
    private TextView endDateWeekTextView;
    private TextView sundayTextView;
    private TextView mondayTextView;
    private TextView tuesdayTextView;
    private TextView wednesdayTextView;
    private TextView thursdayTextView;
    private TextView fridayTextView;
    private TextView saturdayTextView;

    private TextView workingDaysTextView;
    private TextView nonWorkingDaysTextView;
    private CheckBox sundayCheckBox;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;

    private ScrollView scrollView;
    private CheckBox endDateCheckBox;
    /**
     * Set to true only after calculate succeeds and never set back to false. The share button
     * checks it to decide between sharing and showing a hint.
     */
    private boolean calculated;

    public WorkingDaysFragment() {
        calculated = false;
    }

    /**
     * Takes its arguments Monday-first, so callers must pass the Sunday count last even though
     * calculate declares it first. Each value is written through DateHelper.formatNumber.
     */
    private void showWeekdayCounts(int mo, int tu, int we, int th, int fr, int sa, int su) {
        mondayTextView.setText(DateHelper.formatNumber(mo));
        tuesdayTextView.setText(DateHelper.formatNumber(tu));
        wednesdayTextView.setText(DateHelper.formatNumber(we));
        thursdayTextView.setText(DateHelper.formatNumber(th));
        fridayTextView.setText(DateHelper.formatNumber(fr));
        saturdayTextView.setText(DateHelper.formatNumber(sa));
        sundayTextView.setText(DateHelper.formatNumber(su));
    }

    /**
     * Opens on the date already in the end field when it parses, otherwise on today.
     * DatePickerDialog months are zero-based while Joda months are one-based, hence the -1 here
     * and the +1 in the callback: March is shown as month 2 and rebuilt as month 3.
     */
    private DatePickerDialog createEndDatePicker() {
        AbstractDateTime shownDate = DateHelper.todayAtStart();

        String currentEndDate = endDateEditText.getText().toString();
        if (DateHelper.isValidDate(currentEndDate)) {
            shownDate = DateHelper.parseDate(currentEndDate);
        }

        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                DateTime pickedDate = DateHelper.buildDate(year, month + 1, day);
                // setText fires the field's text watchers, including the one that sets the weekday
                // label from YearHelper. The next line then overwrites that label with the
                // DateHelper name for the picked date.
                endDateEditText.setText(DateHelper.formatWithSeparator(pickedDate));

                endDateWeekTextView.setText(DateHelper.getDayOfWeekName(pickedDate));
                endDateEditText.requestFocus();
                // Puts the cursor after the inserted date so further typing appends rather than
                // lands at the start.
                endDateEditText.setSelection(endDateEditText.getText().length());
            }
        }, shownDate.getYear(), shownDate.getMonthOfYear() - 1, shownDate.getDayOfMonth());
    }

    public static WorkingDaysFragment newInstance() {
        return new WorkingDaysFragment();
    }

    /**
     * Mirror of createEndDatePicker for the start field, with the same month offset and the same
     * fallback to today.
     */
    private DatePickerDialog createStartDatePicker() {
        AbstractDateTime shownDate = DateHelper.todayAtStart();

        String currentStartDate = startDateEditText.getText().toString();
        if (DateHelper.isValidDate(currentStartDate)) {
            shownDate = DateHelper.parseDate(currentStartDate);
        }

        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                DateTime pickedDate = DateHelper.buildDate(year, month + 1, day);
                startDateEditText.setText(DateHelper.formatWithSeparator(pickedDate));
                startDateWeekTextView.setText(DateHelper.getDayOfWeekName(pickedDate));
                startDateEditText.requestFocus();
                startDateEditText.setSelection(startDateEditText.getText().length());
            }
        }, shownDate.getYear(), shownDate.getMonthOfYear() - 1, shownDate.getDayOfMonth());
    }

    /**
     * Returns false and focuses the first invalid field without touching the result labels. The
     * end field is checked only once the start field passes. Error markers are cleared on each
     * field that passes.
     */
    public boolean calculate(String startDate, String endDate) {
        if (!DateHelper.isValidDate(startDate)) {
            startDateEditText.setError(getResources().getString(R.string.invalid_date));
            startDateEditText.requestFocus();
            return false;
        } else {
            startDateEditText.setError(null);
        }

        if (!DateHelper.isValidDate(endDate)) {
            endDateEditText.setError(getResources().getString(R.string.invalid_date));
            endDateEditText.requestFocus();
            return false;
        } else {
            endDateEditText.setError(null);
        }

        DateTime start = DateHelper.parseDate(startDate);
        DateTime end = DateHelper.parseDate(endDate);

        startDateWeekTextView.setText(DateHelper.getDayOfWeekName(start));
        endDateWeekTextView.setText(DateHelper.getDayOfWeekName(end));

        // With the box checked, the end date moves one day later so the walk below also counts it.
        // The walk stops before the later date, so an unchecked box leaves that date out of the
        // count.
        if (endDateCheckBox.isChecked()) {
            end = end.plusDays(1);
        }

        Date startDay = start.toDate();
        Date endDay = end.toDate();

        try {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDay);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDay);

            // make sure startCal holds the later date and endCal the earlier one
            if (startCal.after(endCal)) {

            } else {
                startCal.setTime(endDay);
                endCal.setTime(startDay);
            }

            // walk from the earlier date to the later one and count each day of the week
            int sunday = 0;
            int monday = 0;
            int tuesday = 0;
            int wednesday = 0;
            int thursday = 0;
            int friday = 0;
            int saturday = 0;

            // Counts from the earlier date inclusive up to the later date exclusive, advancing
            // endCal one day per pass. Example: Monday 1st to Friday 5th gives Mon–Thu, four days;
            // with the end box checked the later date becomes Saturday 6th and Friday is counted
            // too. Equal dates skip the loop entirely.
            while (startCal.after(endCal)) {

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    sunday++;
                }

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    monday++;
                }

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                    tuesday++;
                }

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                    wednesday++;
                }

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                    thursday++;
                }

                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    friday++;
                }
                if (endCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    saturday++;
                }

                // Calendar.add rolls over month and year boundaries, so a span can cross them.
                endCal.add(Calendar.DATE, 1);
            }

            showWeekdayCounts(monday, tuesday, wednesday, thursday, friday, saturday, sunday);

            // Each weekday's count goes entirely to one side according to its check box, so the
            // two totals always add up to the length of the span before the extra days are
            // applied.
            int workingDays = 0;
            int nonWorkingDays = 0;

            if (sundayCheckBox.isChecked()) {
                workingDays = workingDays + sunday;
            } else {
                nonWorkingDays = nonWorkingDays + sunday;
            }

            if (mondayCheckBox.isChecked()) {
                workingDays = workingDays + monday;
            } else {
                nonWorkingDays = nonWorkingDays + monday;
            }

            if (tuesdayCheckBox.isChecked()) {
                workingDays = workingDays + tuesday;
            } else {
                nonWorkingDays = nonWorkingDays + tuesday;
            }

            if (wednesdayCheckBox.isChecked()) {
                workingDays = workingDays + wednesday;
            } else {
                nonWorkingDays = nonWorkingDays + wednesday;
            }

            if (thursdayCheckBox.isChecked()) {
                workingDays = workingDays + thursday;
            } else {
                nonWorkingDays = nonWorkingDays + thursday;
            }

            if (fridayCheckBox.isChecked()) {
                workingDays = workingDays + friday;
            } else {
                nonWorkingDays = nonWorkingDays + friday;
            }

            if (saturdayCheckBox.isChecked()) {
                workingDays = workingDays + saturday;
            } else {
                nonWorkingDays = nonWorkingDays + saturday;
            }

            int extraNonWorkingDays = 0;
            // An empty field means no extra days off. Non-numeric text makes parseInt throw, which
            // the catch below turns into a false result after the weekday labels have already been
            // written.
            if (!nonWorkingDaysEditText.getText().toString().equals("")) {
                extraNonWorkingDays = Integer.parseInt(nonWorkingDaysEditText.getText().toString());
            }

            // The extra days move from working to non-working, keeping the combined total
            // unchanged. No lower bound is applied, so an extra count above the working total
            // makes that figure negative.
            workingDays = workingDays - extraNonWorkingDays;
            nonWorkingDays = nonWorkingDays + extraNonWorkingDays;

            String workingDaysString = DateHelper.formatNumber(workingDays);
            String nonWorkingDaysString = DateHelper.formatNumber(nonWorkingDays);

            workingDaysTextView.setText(workingDaysString);
            nonWorkingDaysTextView.setText(nonWorkingDaysString);

            // Compares the instants after the optional extra day. Equal dates with the end box
            // unchecked zero the weekday labels, which the empty loop already produced.
            if (startDay.compareTo(endDay) == 0) {
                showWeekdayCounts(0, 0, 0, 0, 0, 0, 0);
            }

            if (endDay.compareTo(startDay) == 0) {
                showWeekdayCounts(0, 0, 0, 0, 0, 0, 0);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both date fields get an input mask and a weekday watcher. Only the end field is
        // pre-filled, with today.
        View rootView = inflater.inflate(R.layout.fragment_workingdays_between, container, false);

        DateTime today = DateHelper.today();

        startDateEditText = rootView.findViewById(R.id.start_date_et);
        startDateEditText.setHint(DateHelper.getDateString());
        startDateEditText.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        endDateEditText = rootView.findViewById(R.id.end_date_et);
        endDateEditText.setHint(DateHelper.getDateString());
        // This text is set before the weekday watcher further down is attached, which is why the
        // end weekday label is filled in explicitly below.
        endDateEditText.setText(DateHelper.formatWithSeparator(today));
        endDateEditText.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        scrollView = rootView.findViewById(R.id.scroll_view);

        endDateCheckBox = rootView.findViewById(R.id.end_date_checkbox);

        nonWorkingDaysEditText = rootView.findViewById(R.id.non_working_days_et);

        sundayTextView = rootView.findViewById(R.id.sunday_tv);
        mondayTextView = rootView.findViewById(R.id.monday_tv);
        tuesdayTextView = rootView.findViewById(R.id.tuesday_tv);
        wednesdayTextView = rootView.findViewById(R.id.wednesday_tv);
        thursdayTextView = rootView.findViewById(R.id.thursday_tv);
        fridayTextView = rootView.findViewById(R.id.friday_tv);
        saturdayTextView = rootView.findViewById(R.id.saturday_tv);

        mondayCheckBox = rootView.findViewById(R.id.monday_cb);
        tuesdayCheckBox = rootView.findViewById(R.id.tuesday_cb);
        wednesdayCheckBox = rootView.findViewById(R.id.wednesday_cb);
        thursdayCheckBox = rootView.findViewById(R.id.thursday_cb);
        fridayCheckBox = rootView.findViewById(R.id.friday_cb);
        saturdayCheckBox = rootView.findViewById(R.id.saturday_cb);
        sundayCheckBox = rootView.findViewById(R.id.sunday_cb);

        startDateWeekTextView = rootView.findViewById(R.id.start_date_week_tv);
        endDateWeekTextView = rootView.findViewById(R.id.end_date_week_tv);

        endDateWeekTextView.setText(DateHelper.getDayOfWeekName(today));

        workingDaysTextView = rootView.findViewById(R.id.working_days);
        nonWorkingDaysTextView = rootView.findViewById(R.id.non_working_days);

        Button startDateCalendarButton = rootView.findViewById(R.id.start_date_calendar_btn);
        startDateCalendarButton.setOnClickListener(this);

        Button endDateCalendarButton = rootView.findViewById(R.id.end_date_calendar_btn);
        endDateCalendarButton.setOnClickListener(this);

        Button calcBtn = rootView.findViewById(R.id.calculate_btn);
        calcBtn.setOnClickListener(this);

        // Initial focus goes to a button, so neither date field is focused when the screen opens.
        endDateCalendarButton.requestFocus();

        // watches the start date to display the day of week
        startDateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including partial input. The label follows whatever
                // YearHelper makes of the current text, and any earlier invalid-date error is
                // cleared as soon as the text changes.
                startDateWeekTextView.setText(YearHelper.getWeekdayOf(s));
                startDateEditText.setError(null);
            }
        });

        // watches the end date to display the day of week
        endDateEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the start watcher: refreshes the end weekday label and clears the end
                // field's error marker.
                endDateWeekTextView.setText(YearHelper.getWeekdayOf(s));
                endDateEditText.setError(null);
            }
        });

        final FloatingActionButton fabShare = rootView.findViewById(R.id.fab_share);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the scroll view found through the hosting activity once any calculation
                // has succeeded. Before that it only shows a short hint.
                if(calculated){
                    shareImage(requireActivity().findViewById(R.id.scroll_view));
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_calculate_result), Toast.LENGTH_SHORT).show();
                }
            }
        });
        showTooltip(fabShare);

        // The button is hidden rather than removed, and its click listener stays attached.
        if (!isShareButtonEnabled()) {
            fabShare.hide();
        }

        return rootView;
    }


    @Override
    public void onClick(View v) {
        // One listener serves all three buttons and dispatches on the view id.
        switch (v.getId()) {

            case R.id.start_date_calendar_btn:

                createStartDatePicker().show();

                break;

            case R.id.end_date_calendar_btn:

                createEndDatePicker().show();

                break;

            case R.id.calculate_btn:

                String startDate = startDateEditText.getText().toString();
                String endDate = endDateEditText.getText().toString();

                final boolean succeeded = calculate(startDate, endDate);

                // On success the view scrolls down to the results and sharing is unlocked. A
                // failed run leaves the flag as it was, so a result from an earlier run can still
                // be shared.
                if (succeeded) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    calculated = true;
                }

                break;
        }

    }


}
