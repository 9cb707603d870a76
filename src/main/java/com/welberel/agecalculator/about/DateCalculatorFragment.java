/*
 * Runs a date-difference screen: the user enters or picks a start and end date, optionally with
 * times of day, and on calculate the span between them is shown in several units at once. The date
 * fields hold the dates as text, while the four hour and minute fields hold the times, which
 * pickers and the ignore-time checkbox update. calculate checks and combines both into Joda
 * DateTimes and hands them to showPeriods, which fills every result view. The isResultShown flag,
 * set by onClick, decides whether the share button may capture the screen.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welberel.agecalculator.R;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;

public class DateCalculatorFragment extends ShareableFragment implements View.OnClickListener {

    /**
     * Scrolled to its bottom after a successful calculation so the results come into view.
     */
    private ScrollView scrollView;
    private EditText endDateEditText;
    private EditText startDateEditText;
    private TextView endDateWeekTextView;
    private TextView startDateWeekTextView;
    private Button startTimeButton;
    private Button endTimeButton;
    private CheckBox ignoreTimeCheckBox;

    // initialized to current time on creation
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 0;
    private int endMinute = 0;
    /**
     * Read once in onCreateView from the 24-hour preference, before any time label or picker needs
     * it.
     */
    private boolean use24HourFormat;

    /**
     * True only after the last calculate or clear click ended in a shown calculation; a clear sets
     * it back to false.
     */
    private boolean isResultShown = false;

    @SuppressWarnings("ConstantConditions")
    private void showPeriods(View view, DateTime start, DateTime end) {
        // Arguments go end-first, so the raw count is negative when end is later; taking the
        // absolute value makes the result the same in either order.
        int days = Math.abs(Days.daysBetween(end, start).getDays());
        int hours = Math.abs(Hours.hoursBetween(end, start).getHours());

        String seconds;
        // Joda throws when the second count does not fit in an int (spans of roughly 68 years or
        // more), so the label falls back to a not-available string instead; minutes get the same
        // guard below.
        try {
            Seconds secondsInstance = Seconds.secondsBetween(end, start);
            seconds = DateHelper.formatNumber(Math.abs(secondsInstance.getSeconds()));
        } catch (Exception e) {
            seconds = getResources().getString(R.string.not_available);
        }

        String minutes;
        try {
            Minutes minutesInstance = Minutes.minutesBetween(end, start);
            minutes = DateHelper.formatNumber(Math.abs(minutesInstance.getMinutes()));
        } catch (Exception e) {
            minutes = getResources().getString(R.string.not_available);
        }


        // Orders the pair so every Period below runs from earlier to later and its fields come out
        // non-negative.
        if (end.isBefore(start)) {
            // swap values
            DateTime tmp = start;
            start = end;
            end = tmp;

        }

        TextView yearsTextView = view.findViewById(R.id.years_tv);
        TextView monthsTextView = view.findViewById(R.id.months_tv);
        TextView daysTextView = view.findViewById(R.id.days_tv);
        TextView hoursTextView = view.findViewById(R.id.hours_tv);
        TextView minutesTextView = view.findViewById(R.id.minutes_tv);
        TextView secondsTextView = view.findViewById(R.id.seconds_tv);
        TextView weeksTextView = view.findViewById(R.id.weeks_tv);

        // process years, months, and days
        Period period = new Period(start, end, PeriodType.yearMonthDayTime());
        // For 1 Jan 2020 00:00 to 15 Mar 2021 06:00 this breakdown gives 1 year, 2 months and 14
        // days; the hours part is not shown in this row.
        String years = DateHelper.formatNumber(Math.abs(period.getYears()));
        String months = DateHelper.formatNumber(Math.abs(period.getMonths()));
        String daysPeriod = DateHelper.formatNumber(Math.abs(period.getDays()));

        TextView periodYTv = view.findViewById(R.id.period_years_tv);
        TextView periodMTv = view.findViewById(R.id.period_years_months_tv);
        TextView periodDTv = view.findViewById(R.id.period_years_days_tv);

        periodYTv.setText(years);
        periodMTv.setText(months);
        periodDTv.setText(daysPeriod);

        // process Months days hours
        Period ymtPeriod = new Period(start, end, PeriodType.yearMonthDayTime().withYearsRemoved());
        // With years removed they fold into months, so the same example gives 14 months, 14 days
        // and 6 hours.
        int month = Math.abs(ymtPeriod.getMonths());
        int dayM = Math.abs(ymtPeriod.getDays());
        int hourM = Math.abs(ymtPeriod.getHours());

        TextView mTv = view.findViewById(R.id.period_months_tv);
        TextView dTv = view.findViewById(R.id.period_months_days_tv);
        TextView hTv = view.findViewById(R.id.period_months_hours_tv);

        mTv.setText(DateHelper.formatNumber(month));
        dTv.setText(DateHelper.formatNumber(dayM));
        hTv.setText(DateHelper.formatNumber(hourM));


        // process Weeks Days Minutes
        Period ywmPeriod = new Period(start, end, PeriodType.yearWeekDayTime().withYearsRemoved());
        // Years fold into weeks and days, but hours stay a separate field, so the minutes value is
        // only the minute remainder (0 to 59): 2 Jan 00:00 to 17 Jan 10:30 gives 2 weeks, 1 day
        // and 30 minutes.
        int week = Math.abs(ywmPeriod.getWeeks());
        int dayW = Math.abs(ywmPeriod.getDays());
        int minW = Math.abs(ywmPeriod.getMinutes());

        TextView wTv = view.findViewById(R.id.period_week_tv);
        TextView wdTv = view.findViewById(R.id.period_week_days_tv);
        TextView wmTv = view.findViewById(R.id.period_week_minutes_tv);

        wTv.setText(DateHelper.formatNumber(week));
        wdTv.setText(DateHelper.formatNumber(dayW));
        wmTv.setText(DateHelper.formatNumber(minW));

        // The summary row mixes the figures above: years from the full breakdown, months and weeks
        // with years folded in, and days, hours, minutes and seconds as whole totals.
        yearsTextView.setText(years);
        monthsTextView.setText(DateHelper.formatNumber(month));
        weeksTextView.setText(DateHelper.formatNumber(week));
        daysTextView.setText(DateHelper.formatNumber(days));
        hoursTextView.setText(DateHelper.formatNumber(hours));
        minutesTextView.setText(minutes);
        secondsTextView.setText(seconds);
    }

    /**
     * Opens on the date typed in the field when it parses, otherwise on today.
     */
    private DatePickerDialog createEndDatePickerDialog() {
        DateTime shownDate = DateHelper.todayAtStart();

        String typedDate = endDateEditText.getText().toString();
        if (DateHelper.isValidDate(typedDate)) {
            shownDate = DateHelper.parseDate(typedDate);
        }

        return new DatePickerDialog(
                requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        // DatePickerDialog months run 0 to 11 while Joda months run 1 to 12, hence
                        // the +1 here and the -1 where the dialog is built.
                        DateTime pickedDate = DateHelper.buildDate(year, month + 1, dayOfMonth);
                        endDateEditText.setText(DateHelper.formatWithSeparator(pickedDate));
                        endDateWeekTextView.setText(DateHelper.getDayOfWeekName(pickedDate));
                        // Focusing the field and moving the cursor to the end lets the user keep
                        // editing right after the picked text; the setText above also runs the
                        // field's text watchers.
                        endDateEditText.requestFocus();
                        endDateEditText.setSelection(endDateEditText.getText().length());

                    }
                },
                shownDate.getYear(),
                shownDate.getMonthOfYear() - 1,
                shownDate.getDayOfMonth()
        );
    }

    /**
     * A stored 00:00 counts as unset, so opening the dialog then first replaces both fields with
     * the current clock time, even if the dialog is later cancelled.
     */
    private TimePickerDialog createEndTimePickerDialog() {
        // setup time of day
        if (endHour == 0 && endMinute == 0) {
            // initialize to current system's time
            Calendar cal = Calendar.getInstance();
            endHour = cal.get(Calendar.HOUR_OF_DAY);
            endMinute = cal.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(
                this.getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        endHour = hour;
                        endMinute = minute;
                        // Only the hour and minute matter here; today's date just gives
                        // formatTimeOption a full DateTime to format.
                        DateTime time = DateHelper.today().withTime(endHour, endMinute, 0, 0);

                        endTimeButton.setText(
                                DateHelper.formatTimeOption(time, use24HourFormat)
                        );
                    }
                },
                endHour,
                endMinute,
                use24HourFormat
        );
    }

    public static DateCalculatorFragment newInstance() {
        return new DateCalculatorFragment();
    }

    /**
     * Sets start and end to the same hour and minute and gives both buttons the matching label.
     */
    private void setTimes(DateTime dateTime) {
        startHour = dateTime.getHourOfDay();
        startMinute = dateTime.getMinuteOfHour();
        endHour = dateTime.getHourOfDay();
        endMinute = dateTime.getMinuteOfHour();

        // set the button's label.
        startTimeButton.setText(DateHelper.formatTimeOption(dateTime, use24HourFormat));
        endTimeButton.setText(DateHelper.formatTimeOption(dateTime, use24HourFormat));
    }

    /**
     * Works like the end-date picker but reads and writes the start field.
     */
    private DatePickerDialog createStartDatePickerDialog() {
        DateTime input = DateHelper.todayAtStart();
        String typedDate = startDateEditText.getText().toString();
        if (DateHelper.isValidDate(typedDate)) {
            input = DateHelper.parseDate(typedDate);
        }

        return new DatePickerDialog(
                requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        DateTime pickedDate = DateHelper.buildDate(year, month + 1, dayOfMonth);
                        startDateEditText.setText(DateHelper.formatWithSeparator(pickedDate));
                        startDateWeekTextView.setText(DateHelper.getDayOfWeekName(pickedDate));
                        startDateEditText.requestFocus();

                        startDateEditText.setSelection(
                                startDateEditText.getText().length()
                        );
                    }
                },
                input.getYear(),
                input.getMonthOfYear() - 1,
                input.getDayOfMonth()
        );
    }

    /**
     * Works like the end-time picker, including treating 00:00 as unset, but for the start fields.
     */
    private TimePickerDialog createStartTimePickerDialog() {
        // setup time of day
        if (startHour == 0 && startMinute == 0) {
            // initialize to current system's time
            Calendar cal = Calendar.getInstance();
            startHour = cal.get(Calendar.HOUR_OF_DAY);
            startMinute = cal.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(
                this.getContext(),
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        startHour = hour;
                        startMinute = minute;

                        DateTime time = DateHelper.today().withTime(startHour, startMinute, 0, 0);

                        startTimeButton.setText(
                                DateHelper.formatTimeOption(time, use24HourFormat)
                        );
                    }
                },
                startHour,
                startMinute,
                use24HourFormat
        );
    }

    /**
     * Checks the start date first and stops at the first invalid field, putting an error and focus
     * on it; a valid field has any earlier error cleared. Returns true only when results were
     * shown.
     */
    public boolean calculate(View view, String startDate, String endDate) {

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

        // Seconds and milliseconds are zeroed, so two equal date-and-time inputs give a span of
        // exactly zero.
        DateTime start = DateHelper.parseDate(startDate).withTime(startHour, startMinute, 0, 0);
        DateTime end = DateHelper.parseDate(endDate).withTime(endHour, endMinute, 0, 0);

        startDateWeekTextView.setText(DateHelper.getDayOfWeekName(start));
        endDateWeekTextView.setText(DateHelper.getDayOfWeekName(end));

        // The later date moves to the start of the next day, so both dates count inclusively: 1 Mar
        // to 1 Mar gives 1 day, not 0. withTimeAtStartOfDay also copes with days whose midnight is
        // skipped by a DST change.
        if (ignoreTimeCheckBox.isChecked()) {
            // The reversed case mirrors the forward one: start 5 Mar, end 1 Mar becomes 6 Mar
            // 00:00 against 1 Mar 00:00, which showPeriods reports as 5 days.
            boolean reversed = end.isBefore(start);
            start = start.plusDays(reversed ? 1 : 0).withTimeAtStartOfDay();
            end = end.plusDays(reversed ? 0 : 1).withTimeAtStartOfDay();
        }

        showPeriods(view, start, end);

        return true;
    }

    /**
     * Empties both date fields and their weekday labels, and resets both times to now; the
     * ignore-time checkbox keeps its state.
     */
    public void clearFields(View view) {
        DateTime todayStart = DateHelper.todayAtStart();

        endDateEditText.setText("");
        startDateEditText.setText("");
        endDateWeekTextView.setText("");
        startDateWeekTextView.setText("");

        setTimes(DateHelper.today());

        // A zero-length span makes every result view show zero.
        showPeriods(view, todayStart, todayStart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_date_calculator, container, false);
        // Must be set before setTimes below, which formats the button labels with it.
        use24HourFormat = is24HourFormat();

        DateTime today = DateHelper.today();

        scrollView = view.findViewById(R.id.scroll_view);
        startDateEditText = view.findViewById(R.id.start_date_et);
        startDateEditText.setHint(DateHelper.getDateString());
        startDateEditText.addTextChangedListener(
                new DateMaskWatcher(DateHelper.getDatePlaceholder())
        );

        endDateEditText = view.findViewById(R.id.end_date_et);
        endDateEditText.setHint(DateHelper.getDateString());
        // The end date starts as today while the start date is left empty for the user to fill.
        endDateEditText.setText(DateHelper.formatWithSeparator(today));
        endDateEditText.addTextChangedListener(
                new DateMaskWatcher(DateHelper.getDatePlaceholder())
        );

        endDateWeekTextView = view.findViewById(R.id.end_date_week_tv);
        endDateWeekTextView.setText(DateHelper.getDayOfWeekName(today));
        startDateWeekTextView = view.findViewById(R.id.start_date_week_tv);

        Button startDate = view.findViewById(R.id.start_date_calendar_btn);
        startDate.setOnClickListener(this);

        Button endDate = view.findViewById(R.id.end_date_calendar_btn);
        endDate.setOnClickListener(this);

        Button calculate = view.findViewById(R.id.calculate_btn);
        calculate.setOnClickListener(this);

        Button clear = view.findViewById(R.id.clear_btn);
        clear.setOnClickListener(this);

        startTimeButton = view.findViewById(R.id.start_time_btn);
        endTimeButton = view.findViewById(R.id.end_time_btn);

        startTimeButton.setOnClickListener(this);
        endTimeButton.setOnClickListener(this);

        // Both times start at the moment the view was created.
        setTimes(today);

        ignoreTimeCheckBox = view.findViewById(R.id.ignore_time_checkbox);
        ignoreTimeCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            startTimeButton.setText(getResources().getString(R.string.na));
                            endTimeButton.setText(getResources().getString(R.string.na));
                            Animation shake = AnimationUtils.loadAnimation(
                                    getContext(), R.anim.ani_shake
                            );
                            startTimeButton.startAnimation(shake);
                            endTimeButton.startAnimation(shake);

                        } else {
                            // Unchecking restores labels and fields to the time captured in today
                            // when the view was created, not to the current clock or to times
                            // picked earlier.
                            startTimeButton.setText(
                                    DateHelper.formatTimeOption(today, use24HourFormat)
                            );
                            endTimeButton.setText(
                                    DateHelper.formatTimeOption(today, use24HourFormat)
                            );

                            // reinitialize times
                            startHour = today.getHourOfDay();
                            startMinute = today.getMinuteOfHour();
                            endHour = today.getHourOfDay();
                            endMinute = today.getMinuteOfHour();
                        }
                    }
                }
        );

        // Registered after the mask watcher, so the weekday label follows each edit; any edit also
        // clears the invalid-date error from the last calculate.
        startDateEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String week = YearHelper.getWeekdayOf(editable);
                        startDateWeekTextView.setText(week);
                        startDateEditText.setError(null);
                    }
                }
        );

        endDateEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String week = YearHelper.getWeekdayOf(editable);
                        endDateWeekTextView.setText(week);
                        endDateEditText.setError(null);
                    }
                }
        );

        FloatingActionButton readyShareImageBtn = view.findViewById(R.id.fab_share);
        readyShareImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //screenshot scrollview and share as image
                if (isResultShown) {

                    // The capture uses the scroll view found through the activity, which the base
                    // class needs for drawing the whole result area.
                    shareImage(requireActivity().findViewById(R.id.scroll_view));
                } else {
                    Toast.makeText(DateCalculatorFragment.this.getContext(),
                            DateCalculatorFragment.this.getResources().getString(
                                    R.string.please_calculate_result
                            ),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        showTooltip(readyShareImageBtn);

        // The button is still set up with its listener and tooltip and is only hidden when the
        // share preference is off.
        if (!isShareButtonEnabled()) {
            readyShareImageBtn.hide();
        }

        return view;
    }


    /**
     * Picker cases return early, and so do a failed calculation and any unknown view, so
     * isResultShown changes only after a successful calculation or a clear.
     */
    @Override
    public void onClick(View view) {
        // if calculate btn does get clicked and calculate() returns true
        boolean containsResult = false;

        switch (view.getId()) {
            case R.id.start_date_calendar_btn:
                createStartDatePickerDialog().show();
                return;

            case R.id.start_time_btn:
                createStartTimePickerDialog().show();
                return;

            case R.id.end_time_btn:
                createEndTimePickerDialog().show();
                return;

            case R.id.end_date_calendar_btn:
                createEndDatePickerDialog().show();
                return;

            case R.id.calculate_btn:
                String startDate = startDateEditText.getText().toString();
                String endDate = endDateEditText.getText().toString();
                // Uses the fragment's root view, where showPeriods looks up the result text views.
                if (calculate(getView(), startDate, endDate)) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    containsResult = true;
                    break;
                }
                return;

            case R.id.clear_btn:
                clearFields(getView());
                break;

            default:
                return;
        }

        // After a clear, containsResult is still false, so sharing is blocked until the next
        // successful calculation.
        isResultShown = containsResult;
    }
}
