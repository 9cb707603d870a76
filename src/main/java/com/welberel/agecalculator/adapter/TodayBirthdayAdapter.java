/*
 * A RecyclerView adapter that lists customer summaries, showing each one's name, event name, birth
 * date with its weekday, and the elapsed years, months and days between that date and today. The
 * unit labels are loaded when view holders are created and read during binding. RecyclerView
 * creates a holder before binding it, so the labels are set before binding uses them. The item
 * list is kept by reference. Each row's age is computed when the row is bound, against the start
 * of the current day.
 */
package com.welberel.agecalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.data.CustomerSummary;
import com.welberel.agecalculator.utility.DateHelper;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class TodayBirthdayAdapter extends RecyclerView.Adapter<TodayBirthdayAdapter.ViewHolder> {
    private Context context;
    /**
     * The list is the caller's own instance, so later changes to it appear only after the adapter
     * is notified of them.
     */
    private final List<CustomerSummary> items;
    /**
     * These three labels are filled in onCreateViewHolder and are null until the first holder has
     * been created.
     */
    private String yearLabel;
    private String monthLabel;
    private String dayLabel;

    public TodayBirthdayAdapter(List<CustomerSummary> items, Context context) {
        this.items = items;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_today_birthday, parent, false);
        yearLabel = context.getResources().getString(R.string.years);
        monthLabel = context.getResources().getString(R.string.months);
        dayLabel = context.getResources().getString(R.string.days);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The holder keeps the bound summary so that code holding only the holder can reach its
        // item.
        holder.item = items.get(position);
        holder.nameView.setText(items.get(position).name);
        holder.eventNameView.setText(items.get(position).eventName);

        DateTime today = DateHelper.todayAtStart();
        // The stored birth date is formatted with the day-first pattern and parsed back into a
        // DateTime, so it keeps only what that pattern captures.
        DateTime dateTime = DateHelper.parseDayMonthYear(DateHelper.dayFirstFormat.format(items.get(position).birthDate));
        String dateText = DateHelper.getDayOfWeekName(dateTime) + " "+DateHelper.formatMediumDate(dateTime);
        holder.birthdayView.setText(dateText);

        // Put the later date first so the period runs from the later to the earlier date
        DateTime laterDate, earlierDate;
        if (today.isBefore(dateTime)) {
            laterDate = dateTime;
            earlierDate = today;
        } else {
            laterDate = today;
            earlierDate = dateTime;
        }
        // Because the period runs from the later to the earlier date, its fields come out zero or
        // negative. The year-month-day type folds whole weeks into days. Example: a birth date one
        // year, two months and ten days before today gives -1, -2 and -10.
        Period period = new Period(laterDate, earlierDate, PeriodType.yearMonthDay());
        // Taking absolute values shows the same positive counts whether the date lies in the past
        // or the future.
        int countOfMonths = Math.abs(period.getMonths());
        int countOfDays = Math.abs(period.getDays());
        int countOfYears = Math.abs(period.getYears());
        // The row reads as years, months and days, each count followed by its resource label and
        // separated by spaces, for example "1 years 2 months 10 days".
        holder.ageView.setText(new StringBuilder()
                .append(countOfYears)
                .append(" ")
                .append(yearLabel)
                .append(" ")
                .append(countOfMonths)
                .append(" ")
                .append(monthLabel)
                .append(" ")
                .append(countOfDays)
                .append(" ")
                .append(dayLabel));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, found once when the holder is created, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView,eventNameView;
        public final TextView ageView;
        public final TextView birthdayView;
        CustomerSummary item;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            eventNameView=view.findViewById(R.id.event_name);
            ageView = view.findViewById(R.id.age);
            birthdayView = view.findViewById(R.id.birthday);
        }

        @Override
        public String toString() {
            // Adds the displayed name in quotes after the default description.
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
