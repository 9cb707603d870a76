/*
 * Shows whether a year is a leap year and how many days it has. It starts with the current year
 * and updates when a four-character year is typed or when the arrow buttons step one year back or
 * forward. showYearInfo does all result rendering and is called from both the text watcher and the
 * arrow handler; the arrows also rewrite the year field, which fires the watcher again. A list of
 * year options from YearHelper is shown below through LeapYearAdapter.
 */
package com.welberel.agecalculator.about;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.adapter.LeapYearAdapter;
import com.welberel.agecalculator.utility.DateHelper;
import com.welberel.agecalculator.utility.YearHelper;

/**
 * Leap Year
 */
public class LeapYearFragment extends ShareableFragment implements View.OnClickListener {

    private EditText yearInput;
    private TextView leapYearResult;
    private TextView totalDaysText;
    /**
     * Starts true because a result for the current year is shown as soon as the view is created,
     * so sharing is available at once.
     */
    private boolean resultShown = true;

    /**
     * Measures the calendar year containing the date as the interval from its first day to the
     * next year's first day, in whole standard days, for example 366 for 2024 and 365 for 2023.
     * The year replaces the [0] placeholder in each message, and the day count is appended after
     * the total days text.
     */
    private void showYearInfo(DateTime dateTime) {
        Interval interval = dateTime.year().toInterval();
        Duration duration = interval.toDuration();
        long days = duration.getStandardDays();

        int selectedYear = dateTime.getYear();
        String leapYearText = "";

        if (dateTime.year().isLeap()) {
            leapYearText = getResources().getString(R.string.is_leap_year).replace("[0]", selectedYear + "");
        } else {
            leapYearText = getResources().getString(R.string.is_not_leap_year).replace("[0]", selectedYear + "");
        }

        String totalDaysStr = getResources().getString(R.string.total_days_leap_year).replace("[0]", selectedYear + "");
        totalDaysStr += days;

        leapYearResult.setText(leapYearText);
        totalDaysText.setText(totalDaysStr);
    }

    private void initRecyclerView(View rootView){

        // Get elements
        RecyclerView rvLeapYearOptions = rootView.findViewById(R.id.leap_year_recycler_view);
        // With nested scrolling disabled, the list scrolls together with the surrounding layout
        // instead of on its own.
        rvLeapYearOptions.setNestedScrollingEnabled(false);

        // Set layout manager
        Context context = getContext();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rvLeapYearOptions.setLayoutManager(layoutManager);

        // Create adapter with the year options
        LeapYearAdapter adapter = new LeapYearAdapter(YearHelper.getBirthYearOptions(), getContext());

        // Attach the adapter to the recyclerview to populate items
        rvLeapYearOptions.setAdapter(adapter);
    }

    public static LeapYearFragment newInstance() {
        return new LeapYearFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_leap_year, container, false);
        yearInput = rootView.findViewById(R.id.year_et);
        leapYearResult = rootView.findViewById(R.id.leap_year_result);
        totalDaysText = rootView.findViewById(R.id.total_days);

        // Show result for this year by default.
        DateTime dateTime = DateHelper.today();
        showYearInfo(dateTime);

        // Show result for selected year
        yearInput.append(String.valueOf(DateHelper.today().getYear()));

        yearInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly four characters are handled, so years below 1000 or above 9999
                // never update the result; once a full year is typed, the keyboard is hidden.
                if (s.length() == 4) {     // 4 digits
                    int year = Integer.parseInt(s.toString());
                    DateTime selectedYear = DateHelper.buildDate(year, 1, 1);
                    showYearInfo(selectedYear);

                    InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageButton leftArrowBtn = rootView.findViewById(R.id.img_left_arrow);
        leftArrowBtn.setOnClickListener(this);

        ImageButton rightArrowBtn = rootView.findViewById(R.id.img_right_arrow);
        rightArrowBtn.setOnClickListener(this);

        FloatingActionButton fabShareBtn = rootView.findViewById(R.id.fab_share);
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

        // RecyclerView
        initRecyclerView(rootView);
        return rootView;
    }

    /**
     * Each arrow steps the year by one only when the field holds four characters. Clearing then
     * appending makes the watcher run on the new text as well, so the result is rendered twice.
     * Stepping back from 1000 gives 999 and stepping up from 9999 gives 10000; after either, the
     * arrows do nothing until a four-character year is entered.
     */
    @Override
    public void onClick(View v) {
        DateTime dateTime;
        String selectedYearStr;
        switch (v.getId()) {
            case R.id.img_left_arrow:
                selectedYearStr = yearInput.getText().toString();
                if (selectedYearStr.length() == 4) {
                    dateTime = DateHelper.buildDate(Integer.parseInt(selectedYearStr), 1, 1).minusYears(1);
                    yearInput.setText("");
                    yearInput.append(dateTime.getYear() + "");
                    showYearInfo(dateTime);
                }
                break;
            case R.id.img_right_arrow:
                selectedYearStr = yearInput.getText().toString();
                if (selectedYearStr.length() == 4) {
                    dateTime = DateHelper.buildDate(Integer.parseInt(selectedYearStr), 1, 1).plusYears(1);
                    yearInput.setText("");
                    yearInput.append(dateTime.getYear() + "");
                    showYearInfo(dateTime);
                }
                break;
        }
    }
}
