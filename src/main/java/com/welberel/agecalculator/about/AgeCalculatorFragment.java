/*
 * Takes a birth date and time plus an end date and time, checks both date strings, and shows the
 * span between them. The span appears as years, months, weeks and days breakdowns, a totals list,
 * the time to the next birthday and a list of upcoming birthdays, computed with Joda-Time. The
 * four hour and minute fields are shared by the time picker dialogs, setTimes, the ignore-time
 * checkbox listener and calculate. onCreateView must run first because it binds every view the
 * other methods touch. The isCalculated flag decides whether the share button captures the screen
 * or shows a prompt.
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.adapter.DetailAdapter;
import com.welberel.agecalculator.model.result.ResultItem;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.base.AbstractDateTime;

public class AgeCalculatorFragment extends ShareableFragment implements View.OnClickListener {

    /**
     * Fields ending in 1 hold the birth time and fields ending in 2 the end time. calculate
     * applies them to the parsed dates unless the ignore-time box is checked.
     */
    private int mHourOfDay1, mMinutes1, mHourOfDay2, mMinutes2;

    private EditText mBirthDate, mTodayEt;

    private TextView mBirthdayOfWeekTv, mTodayOfWeekTv;
    private Button mBirthTimeBtn, mTodayTimeBtn;
    private CheckBox mIgnoreTimeCb;
    /**
     * Read once in onCreateView and used when setTimes and the checkbox listener format button
     * text. The picker builders read the format again into a local of the same name.
     */
    private boolean is24HourView;

    /**
     * Set true only by a calculate call that succeeds and false only by clear. Editing the fields
     * afterwards leaves it true.
     */
    private boolean isCalculated = false;

    public AgeCalculatorFragment() {
    }

    private DatePickerDialog createBirthDatePick() {
        // If the field holds no valid date, the dialog opens on the value from todayAtStart;
        // otherwise it opens on the typed date.
        AbstractDateTime now = DateHelper.todayAtStart();

        String birthDateStr = mBirthDate.getText().toString();

        if (DateHelper.isValidDate(birthDateStr)) {
            now = DateHelper.parseDate(birthDateStr);
        }

        // DatePickerDialog uses zero-based months, so the listener adds one when building the date
        // and the initial month subtracts one. A Joda month of 3 opens the picker at index 2.
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // set text
                DateTime birthday = DateHelper.buildDate(year, monthOfYear + 1, dayOfMonth);

                mBirthDate.setText(DateHelper.formatWithSeparator(birthday));
                mBirthdayOfWeekTv.setText(DateHelper.getDayOfWeekName(birthday));

                // Setting the text fires the mask and weekday watchers. Focusing and moving the
                // cursor to the end lets typing continue after the inserted date.
                mBirthDate.requestFocus();
                mBirthDate.setSelection(mBirthDate.getText().length()); // set cursor at last character
            }
        }, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
    }

    private TimePickerDialog createBirthTimePick() {
        boolean is24HourView = is24HourFormat();

        // A stored 00:00 counts as unset, so the dialog then opens at the current wall-clock time,
        // and those values are written into the fields before anything is picked.
        if (mHourOfDay1 == 0 && mMinutes1 == 0) {
            Calendar calendar = Calendar.getInstance();
            mHourOfDay1 = calendar.get(Calendar.HOUR_OF_DAY);
            mMinutes1 = calendar.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHourOfDay1 = hourOfDay;
                mMinutes1 = minute;
                DateTime now = DateHelper.today();
                now = now.withTime(mHourOfDay1, mMinutes1, 0, 0);
                // Only the hour and minute of this value matter; the date part exists just so the
                // time can be formatted.
                mBirthTimeBtn.setText(DateHelper.formatTimeOption(now, is24HourView));
            }
        }, mHourOfDay1, mMinutes1, is24HourView);
    }

    /**
     * Returns true only when both strings pass isValidDate. Otherwise it sets an error on the
     * first invalid field, focuses it and returns false. editTextToFocus is non-null whenever
     * execution reaches the final focus call, because both error branches assign it.
     */
    private boolean calculate(View rootView) {
        String birthDateString = mBirthDate.getText().toString();
        String todayDateString = mTodayEt.getText().toString();


        EditText editTextToFocus = null;

        if (!DateHelper.isValidDate(birthDateString)) {
            mBirthDate.setError(getResources().getString(R.string.invalid_birthday));
            editTextToFocus = mBirthDate;
        } else {
            mBirthDate.setError(null);

            if (DateHelper.isValidDate(todayDateString)) {
                mTodayEt.setError(null);

                DateTime dateTime1 = DateHelper.parseDate(birthDateString);
                dateTime1 = dateTime1.withTime(mHourOfDay1, mMinutes1, 0, 0);

                DateTime dateTime2 = DateHelper.parseDate(todayDateString);
                dateTime2 = dateTime2.withTime(mHourOfDay2, mMinutes2, 0, 0);

                // The weekday label is taken before the ignore-time adjustment below, but that
                // adjustment only changes the time of day.
                mBirthdayOfWeekTv.setText(DateHelper.getDayOfWeekName(dateTime1));

                if (mIgnoreTimeCb.isChecked()) {
                    dateTime1 = dateTime1.withTimeAtStartOfDay();
                    // With time ignored, the end date moves to the start of the next day so the
                    // end day counts in full. Birth and end on the same calendar day give a
                    // one-day span instead of zero.
                    dateTime2 = dateTime2.plusDays(1).withTimeAtStartOfDay();
                }

                // Arguments are passed end first and birth second. Inside showResults, dateTime1
                // is therefore the end date and dateTime2 the birth date.
                showResults(rootView, dateTime2, dateTime1);
                showUpcomingBirthdays(rootView, dateTime1);
                return true;

            } else {
                mTodayEt.setError(getResources().getString(R.string.invalid_birthday));
                editTextToFocus = mTodayEt;
            }
        }

        editTextToFocus.requestFocus();
        return false;

    }

    /**
     * Totals are computed on the original order and made positive with Math.abs, so either order
     * gives the same numbers. The breakdown periods run from the later to the earlier instant
     * after the swap, which yields negative or zero fields, so every field read is passed through
     * Math.abs.
     */
    private void showResults(View rootView, DateTime dateTime1, DateTime dateTime2) {
        // show total values
        int totalMonths = Math.abs(Months.monthsBetween(dateTime2, dateTime1).getMonths());
        int totalDays = Math.abs(Days.daysBetween(dateTime2, dateTime1).getDays());
        int totalHours = Math.abs(Hours.hoursBetween(dateTime2, dateTime1).getHours());
        int totalWeeks = Math.abs(Weeks.weeksBetween(dateTime2, dateTime1).getWeeks());

        String totalSecondsStr, totalMinutesStr;

        // Joda throws ArithmeticException when the result does not fit in an int. In seconds that
        // limit is about 68 years (2,147,483,647 / 31,536,000 ≈ 68), so older ages show the
        // not-available text. Minutes overflow only past roughly 4,083 years.
        try {
            totalSecondsStr = DateHelper.formatNumber(Math.abs(Seconds.secondsBetween(dateTime2, dateTime1).getSeconds()));
        } catch (Exception ignore) {
            totalSecondsStr = getResources().getString(R.string.not_available);
        }

        try {
            totalMinutesStr = DateHelper.formatNumber(Math.abs(Minutes.minutesBetween(dateTime2, dateTime1).getMinutes()));
        } catch (Exception ignore) {
            totalMinutesStr = getResources().getString(R.string.not_available);
        }

        // dateTime2 is the birth date here, so this is the next birthday, and the next-birthday
        // period below measures it from todayAtStart rather than from the entered end date.
        DateTime upcomingBirthday = DateHelper.nextBirthday(dateTime2);
        DateTime today = DateHelper.todayAtStart();

        // After the swap dateTime1 is never earlier than dateTime2; equal instants leave the order
        // as it was.
        if (dateTime1.isBefore(dateTime2)) {
            // swap dateTime
            DateTime tempDateTime = dateTime1;
            dateTime1 = dateTime2;
            dateTime2 = tempDateTime;
        }

        // Total years comes from a year-month-day period, so leftover hours cannot change it.
        Period period = new Period(dateTime1, dateTime2, PeriodType.yearMonthDay());

        int totalYears = Math.abs(period.getYears());

        // Years, months and days here form the first breakdown. Two years, three months and five
        // days display as 2, 3 and 5.
        period = new Period(dateTime1, dateTime2, PeriodType.yearMonthDayTime());

        String years = DateHelper.formatNumber(Math.abs(period.getYears()));
        String yearsMonth = DateHelper.formatNumber(Math.abs(period.getMonths()));
        String yearsWithDaysOnly = DateHelper.formatNumber(Math.abs(period.getDays()));

        TextView yearsTv = rootView.findViewById(R.id.period_years_tv);
        TextView yearsMonthsTv = rootView.findViewById(R.id.period_years_months_tv);
        TextView yearsDaysTv = rootView.findViewById(R.id.period_years_days_tv);

        yearsTv.setText(years);
        yearsMonthsTv.setText(yearsMonth);
        yearsDaysTv.setText(yearsWithDaysOnly);

        // With years removed, months absorb them. The same span as above gives 27 months and 5
        // days, plus the leftover hours of the time part.
        period = new Period(dateTime1, dateTime2, PeriodType.yearMonthDayTime().withYearsRemoved());

        int monthsWithDaysAndHoursOnly = Math.abs(period.getMonths());
        int monthsWithDaysOnly = Math.abs(period.getDays());
        int monthsWithHoursOnly = Math.abs(period.getHours());

        TextView monthHolder = rootView.findViewById(R.id.period_months_tv);
        TextView monthDays = rootView.findViewById(R.id.period_months_days_tv);
        TextView monthHours = rootView.findViewById(R.id.period_months_hours_tv);

        monthHolder.setText(DateHelper.formatNumber(monthsWithDaysAndHoursOnly));
        monthDays.setText(DateHelper.formatNumber(monthsWithDaysOnly));
        monthHours.setText(DateHelper.formatNumber(monthsWithHoursOnly));


        // Weeks absorb years and months, so days stay between 0 and 6. The minutes field is only
        // the remainder within the hour, not a total.
        period = new Period(dateTime1, dateTime2, PeriodType.yearWeekDayTime().withYearsRemoved());

        int weeksWithDaysAndMinutesOnly = Math.abs(period.getWeeks());
        int weeksWithDaysOnly = Math.abs(period.getDays());
        int weeksWithMinutesOnly = Math.abs(period.getMinutes());

        TextView weekHolder = rootView.findViewById(R.id.period_week_tv);
        TextView weekDays = rootView.findViewById(R.id.period_week_days_tv);
        TextView weekMinutes = rootView.findViewById(R.id.period_week_minutes_tv);

        weekHolder.setText(DateHelper.formatNumber(weeksWithDaysAndMinutesOnly));
        weekDays.setText(DateHelper.formatNumber(weeksWithDaysOnly));
        weekMinutes.setText(DateHelper.formatNumber(weeksWithMinutesOnly));

        // next birthday
        period = new Period(today, upcomingBirthday, PeriodType.yearMonthDay());

        int nextBirthdayTotalMonths = Math.abs(period.getMonths());
        int nextBirthdayTotalDays = Math.abs(period.getDays());

        TextView nextBirthdayTotalDaysTv = rootView.findViewById(R.id.next_birthday_total_days_tv);
        TextView nextBirthdayTotalMonthsTv = rootView.findViewById(R.id.next_birthday_total_months_tv);

        nextBirthdayTotalDaysTv.setText(DateHelper.formatNumber(nextBirthdayTotalDays));
        nextBirthdayTotalMonthsTv.setText(DateHelper.formatNumber(nextBirthdayTotalMonths));

        // final result
        List<ResultItem> ageDetailsList = new ArrayList<>();
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_years), DateHelper.formatNumber(totalYears)));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_months), DateHelper.formatNumber(totalMonths)));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_weeks), DateHelper.formatNumber(totalWeeks)));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_days), DateHelper.formatNumber(totalDays)));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_hours), DateHelper.formatNumber(totalHours)));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_minutes), totalMinutesStr));
        ageDetailsList.add(new ResultItem(getResources().getString(R.string.total_seconds), totalSecondsStr));

        showTotals(rootView, ageDetailsList);
    }

    /**
     * Resets the time fields and time buttons to the current time, then redraws every result for a
     * zero-length span starting today. The caller clears isCalculated.
     */
    private void clearForm(View rootView) {
        DateTime today = DateHelper.todayAtStart();
        mBirthDate.setText("");
        mBirthdayOfWeekTv.setText("");
        mTodayEt.setText("");
        mTodayOfWeekTv.setText("");
        setTimes(DateHelper.today());
        showResults(rootView, today, today);
        showUpcomingBirthdays(rootView, today);

    }

    /**
     * Draws the result views for a zero span so the layout has values before any calculation.
     * onCreateView calls it last, once every view has been bound.
     */
    private void refreshResults(View rootView) {
        DateTime today = DateHelper.todayAtStart();
        showResults(rootView, today, today);
        showUpcomingBirthdays(rootView, today);
    }

    /**
     * Both the birth and end times take the given instant's hour and minute, and both buttons show
     * it in the stored 12- or 24-hour format.
     */
    private void setTimes(DateTime dateTime) {
        // set times
        mHourOfDay1 = dateTime.getHourOfDay();
        mMinutes1 = dateTime.getMinuteOfHour();
        mBirthTimeBtn.setText(DateHelper.formatTimeOption(dateTime, is24HourView));
        mHourOfDay2 = dateTime.getHourOfDay();
        mMinutes2 = dateTime.getMinuteOfHour();
        mTodayTimeBtn.setText(DateHelper.formatTimeOption(dateTime, is24HourView));
    }

    private DatePickerDialog createTodayDatePick() {
        AbstractDateTime now = DateHelper.todayAtStart();

        String todayDateString = mTodayEt.getText().toString();

        if (DateHelper.isValidDate(todayDateString)) {
            now = DateHelper.parseDate(todayDateString);
        }

        // Same zero-based month conversion as the birth date picker.
        return new DatePickerDialog(requireContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // set text
                DateTime today = DateHelper.buildDate(year, monthOfYear + 1, dayOfMonth);

                mTodayEt.setText(DateHelper.formatWithSeparator(today));
                mTodayOfWeekTv.setText(DateHelper.getDayOfWeekName(today));

                mTodayEt.requestFocus();
                mTodayEt.setSelection(mTodayEt.getText().length()); // set cursor at last character
            }
        }, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
    }

    private TimePickerDialog createTodayTimePick() {
        boolean is24HourView = is24HourFormat();

        // As with the birth time, 00:00 is treated as unset and replaced by the current time when
        // the dialog opens.
        if (mHourOfDay2 == 0 && mMinutes2 == 0) {
            Calendar calendar = Calendar.getInstance();
            mHourOfDay2 = calendar.get(Calendar.HOUR_OF_DAY);
            mMinutes2 = calendar.get(Calendar.MINUTE);
        }

        return new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHourOfDay2 = hourOfDay;
                mMinutes2 = minute;
                DateTime now = DateHelper.today();
                now = now.withTime(mHourOfDay2, mMinutes2, 0, 0);
                mTodayTimeBtn.setText(DateHelper.formatTimeOption(now, is24HourView));
            }
        }, mHourOfDay2, mMinutes2, is24HourView);
    }

    /**
     * Produces numOfBirthdays + 1 rows: the first comes from nextBirthday, and each loop pass
     * derives the following one from the birth date and the previous row through
     * plusYearLeapAware. With 10 requested, the list holds 11 rows, each labelled with a medium
     * date and valued with its weekday.
     */
    private List<ResultItem> buildUpcomingBirthdays(DateTime dateTime1, int numOfBirthdays) {
        List<ResultItem> resultItemList = new ArrayList<>();

        DateTime nextBirthday = DateHelper.nextBirthday(dateTime1);
        resultItemList.add(new ResultItem(DateHelper.formatMediumDate(nextBirthday), DateHelper.getDayOfWeekName(nextBirthday)));

        for (int i = 0; i < numOfBirthdays; i++) {
            nextBirthday = DateHelper.plusYearLeapAware(dateTime1, nextBirthday);
            resultItemList.add(new ResultItem(DateHelper.formatMediumDate(nextBirthday), DateHelper.getDayOfWeekName(nextBirthday)));
        }

        return resultItemList;
    }

    /**
     * A new adapter is created on every call, replacing the previous rows. Nested scrolling is off
     * so the list scrolls with its parent.
     */
    private void showTotals(View rootView, List<ResultItem> resultItemList) {
        RecyclerView recyclerView = rootView.findViewById(R.id.age_totals_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new DetailAdapter(resultItemList));
    }

    /**
     * Receives the birth date, after the start-of-day adjustment when the ignore-time box is
     * checked.
     */
    private void showUpcomingBirthdays(View rootView, DateTime dateTime1) {
        RecyclerView recyclerView = rootView.findViewById(R.id.upcoming_birthday_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        int numOfBirthdays = 10;

        List<ResultItem> recyclerItems = buildUpcomingBirthdays(dateTime1, numOfBirthdays);

        recyclerView.setAdapter(new DetailAdapter(recyclerItems));

    }

    /**
     * @return a new instance of {@link AgeCalculatorFragment}.
     */
    public static AgeCalculatorFragment newInstance() {
        return new AgeCalculatorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_age_calculator, container, false);

        // Needed before setTimes and the checkbox listener, which both format with this field.
        is24HourView = is24HourFormat();

        DateTime today = DateHelper.today();
        mHourOfDay1 = today.getHourOfDay();
        mMinutes1 = today.getMinuteOfHour();
        mHourOfDay2 = today.getHourOfDay();
        mMinutes2 = today.getMinuteOfHour();

        mBirthDate = rootView.findViewById(R.id.birth_date_et);
        mBirthDate.setHint(DateHelper.getDateString());
        // The mask watcher is added before the weekday watcher below, so it receives each edit
        // first.
        mBirthDate.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        mBirthdayOfWeekTv = rootView.findViewById(R.id.birthday_of_week_tv);

        mBirthTimeBtn = rootView.findViewById(R.id.birth_time_btn);
        mBirthTimeBtn.setOnClickListener(this);

        mTodayEt = rootView.findViewById(R.id.today_date_et);
        mTodayEt.setHint(DateHelper.getDateString());
        mTodayEt.addTextChangedListener(new DateMaskWatcher(DateHelper.getDatePlaceholder()));

        mTodayOfWeekTv = rootView.findViewById(R.id.today_of_week_tv);

        mTodayTimeBtn = rootView.findViewById(R.id.today_time_btn);
        mTodayTimeBtn.setOnClickListener(this);

        DateTime now = DateHelper.today();
        DateTime todayAtTime = now.withTime(mHourOfDay2, mMinutes2, 0, 0);
        // The end date field starts filled with the current date, and setting it fires its mask
        // and weekday watchers.
        mTodayEt.setText(DateHelper.formatWithSeparator(todayAtTime));
        mTodayOfWeekTv.setText(DateHelper.getDayOfWeekName(todayAtTime));

        setTimes(today);

        mIgnoreTimeCb = rootView.findViewById(R.id.ignore_time_checkbox);

        // set checked change listener
        mIgnoreTimeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBirthTimeBtn.setText(getResources().getString(R.string.na));
                    mTodayTimeBtn.setText(getResources().getString(R.string.na));

                    // shake button
                    Animation shakeItAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ani_shake);
                    mBirthTimeBtn.startAnimation(shakeItAnimation);
                    mTodayTimeBtn.startAnimation(shakeItAnimation);
                } else {
                    mBirthTimeBtn.setText(DateHelper.formatTimeOption(today, is24HourView));
                    mTodayTimeBtn.setText(DateHelper.formatTimeOption(today, is24HourView));

                    // set times
                    mHourOfDay1 = today.getHourOfDay();
                    mMinutes1 = today.getMinuteOfHour();
                    mHourOfDay2 = today.getHourOfDay();
                    mMinutes2 = today.getMinuteOfHour();
                }
            }
        });

        // set click listener
        Button birthCalendarBtn = rootView.findViewById(R.id.birth_calendar_btn);
        birthCalendarBtn.setOnClickListener(this);

        Button todayCalendarBtn = rootView.findViewById(R.id.today_calendar_btn);
        todayCalendarBtn.setOnClickListener(this);

        Button calculateBtn = rootView.findViewById(R.id.calculate_btn);
        calculateBtn.setOnClickListener(this);

        Button clearBtn = rootView.findViewById(R.id.clear_btn);
        clearBtn.setOnClickListener(this);

        mBirthDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including text set by the pickers, so the weekday label
                // follows the typed text. Clearing the error here removes a stale message left by
                // a failed calculate.
                mBirthdayOfWeekTv.setText(YearHelper.getWeekdayOf(s));
                // clear error
                mBirthDate.setError(null);
            }
        });

        mTodayEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mTodayOfWeekTv.setText(YearHelper.getWeekdayOf(s));
                // clear error
                mTodayEt.setError(null);
            }
        });

        FloatingActionButton fabShare = rootView.findViewById(R.id.fab_share);

        // The screen is captured from the activity's scroll view, not from this fragment's root
        // view.
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCalculated) {
                    shareImage(requireActivity().findViewById(R.id.scroll_view));
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.please_calculate_result), Toast.LENGTH_SHORT).show();
                }

            }
        });

        showTooltip(fabShare);

        // showTooltip runs before the enabled check, so it runs even when the button is then
        // hidden.
        if (!isShareButtonEnabled()) {
            fabShare.hide();
        }

        refreshResults(rootView);
        return rootView;
    }


    @Override
    public void onClick(View view) {
        // Every listener registered with this fragment goes through here; an id without a case
        // does nothing. Picker dialogs are built new on each click so they open on the current
        // field values.
        switch (view.getId()) {
            case R.id.birth_calendar_btn:
                createBirthDatePick().show();
                break;
            case R.id.birth_time_btn:
                createBirthTimePick().show();
                break;
            case R.id.today_calendar_btn:
                createTodayDatePick().show();
                break;
            case R.id.today_time_btn:
                createTodayTimePick().show();
                break;
            case R.id.calculate_btn:
                // getView returns the root view created in onCreateView, which holds every result
                // view that calculate fills.
                if (calculate(getView())) {
                    isCalculated = true;
                }
                break;
            case R.id.clear_btn:
                clearForm(getView());
                isCalculated = false;
                break;
        }
    }
}
