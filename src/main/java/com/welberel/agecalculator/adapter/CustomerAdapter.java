/*
 * Binds a list of CustomerSummary rows into a RecyclerView. Each row shows the name, the event,
 * the birth date with its weekday, the age in years, months and days, and the time left until the
 * next birthday. The label strings are loaded in onCreateViewHolder, which RecyclerView calls
 * before it binds a new holder. Delete asks for confirmation, then removes the row from the
 * database and from the shared list. Edit opens RegistrationActivity with the row's id. Tapping
 * the name expands one details panel at a time through selectedPosition, unless a preference keeps
 * every panel open.
 */
package com.welberel.agecalculator.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.RegistrationActivity;
import com.welberel.agecalculator.data.Customer;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.data.CustomerSummary;
import com.welberel.agecalculator.utility.DateHelper;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class CustomerAdapter
        extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder>
{
    /**
     * Held by reference, not copied. Deleting a row removes it from this list, so the caller's
     * list changes too.
     */
    private final List<CustomerSummary> customers;

    /**
     * This and the other labels stay null until onCreateViewHolder reads them from resources.
     */
    private String nextLabel;

    private String yearsLabel;

    private String monthsLabel;

    private String daysLabel;

    /**
     * Position of the one row whose details panel is expanded. -1 means no row is expanded.
     */
    private int selectedPosition = -1;

    private Context context;

    static class CustomerViewHolder
            extends RecyclerView.ViewHolder
    {

        final TextView nameView;

        final TextView eventNameView;

        public final TextView ageView;

        final TextView nextBirthdayView;

        final TextView nextBirthdayLabelView;

        public final TextView birthdayView;

        final ImageButton deleteButton;

        final ImageButton editButton;

        RelativeLayout detailsLayout;

        /**
         * Set on each bind, so the click listeners act on the row currently shown in this recycled
         * holder and not on a stale one.
         */
        CustomerSummary summary;

        CustomerViewHolder(View view)
        {
            super(view);

            nameView = view.findViewById(R.id.name);
            eventNameView = view.findViewById(R.id.event_name);
            ageView = view.findViewById(R.id.age);
            nextBirthdayView = view.findViewById(R.id.next_birthday);
            nextBirthdayLabelView = view.findViewById(R.id.next_birthday_text);
            birthdayView = view.findViewById(R.id.birthday);
            deleteButton = view.findViewById(R.id.delete);
            editButton = view.findViewById(R.id.edit);
            detailsLayout = view.findViewById(R.id.details);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    public CustomerAdapter(List<CustomerSummary> customers, Context ctx)
    {
        this.customers = customers;
        this.context = ctx;
    }

    /**
     * Reads the default shared preferences. A missing key counts as true.
     */
    private Boolean readBooleanPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, true);
    }

    @Override
    public void onBindViewHolder(final CustomerViewHolder holder, final int position)
    {
        holder.summary = customers.get(position);
        holder.nameView.setText(customers.get(position).name);
        holder.eventNameView.setText(customers.get(position).eventName);

        DateTime currentDate = DateHelper.todayAtStart();
        // Formats the stored Date to day-first text and parses it back into a Joda DateTime, so
        // the calculations below work on the calendar day.
        DateTime birthDate = DateHelper.parseDayMonthYear(DateHelper.dayFirstFormat.format(customers.get(position).birthDate));

        holder.birthdayView.setText(new StringBuilder().append(DateHelper.getDayOfWeekName(birthDate))
                        .append(" ")
                        .append(DateHelper.formatMediumDate(birthDate)));

        DateTime nextBirthday = DateHelper.nextBirthday(birthDate).withTimeAtStartOfDay();
        DateTime now = DateHelper.todayAtStart();

        // For a birth date in the future the two dates are swapped, so the period always runs
        // between the same pair in a fixed order.
        if (currentDate.isBefore(birthDate))
        {
            DateTime tmpCurrentDate = currentDate;
            currentDate = birthDate;
            birthDate = tmpCurrentDate;
        }

        // The period runs from the later date to the earlier one, so each field is zero or
        // negative, and Math.abs turns it into a count. A birth 24 years, 2 months and 5 days ago
        // gives -24, -2 and -5, shown as 24, 2 and 5.
        Period period = new Period(currentDate, birthDate, PeriodType.yearMonthDay());
        int months = Math.abs(period.getMonths());
        int days = Math.abs(period.getDays());
        int years = Math.abs(period.getYears());

        // Only the months and days of this period are shown; any year part is dropped. A next
        // birthday 45 days away across one month boundary shows as, say, 1 month and 14 days.
        period = new Period(now, nextBirthday, PeriodType.yearMonthDay());
        int monthsUntilBirthday = Math.abs(period.getMonths());
        int daysFromToday = Math.abs(period.getDays());

        final StringBuilder age = new StringBuilder().append(years)
                .append(" ")
                .append(yearsLabel)
                .append(" ")
                .append(months)
                .append(" ")
                .append(monthsLabel)
                .append(" ")
                .append(days)
                .append(" ")
                .append(daysLabel);

        // Produces text such as "1 months 14 days  -  Friday", with the weekday of the next
        // birthday.
        StringBuilder nextAge = new StringBuilder().append(monthsUntilBirthday)
                .append(" ")
                .append(monthsLabel)
                .append(" ")
                .append(daysFromToday)
                .append(" ")
                .append(daysLabel)
                .append(" ")
                .append(" - ")
                .append(" ")
                .append(DateHelper.getDayOfWeekName(nextBirthday));

        StringBuilder nextText = new StringBuilder().append(nextLabel)
                .append(" ")
                .append(customers.get(position).eventName);

        holder.ageView.setText(age);
        holder.nextBirthdayView.setText(nextAge);
        holder.nextBirthdayLabelView.setText(nextText);

        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog shows the name and event, so the user can confirm which row is being
                // deleted.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setIcon(R.drawable.ic_warning);
                dialog.setTitle(R.string.confirm_delete);
                dialog.setMessage(holder.summary.getName() + ", " + holder.summary.getEventName());
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The row is deleted by id only; the other fields are copied just to build
                        // the Customer.
                        CustomerDatabase db = new CustomerDatabase(context);
                        db.deleteCustomer(new Customer(holder.summary.getId(),
                                                                 holder.summary.getName(),
                                                                 holder.summary.getBirthDate(),
                                                                 holder.summary.getEventName()));
                        // Uses the holder's current adapter position rather than the bound
                        // position, because earlier deletions may have moved this row.
                        // notifyDataSetChanged then rebinds every row.
                        customers.remove(holder.getAdapterPosition());
                        notifyDataSetChanged();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, RegistrationActivity.class);
                Bundle bundle = new Bundle();
                // The id is wrapped in a one-element int array under the key "customerId".
                bundle.putIntArray("customerId", new int[]{ holder.summary.getId() });
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });

        // With the preference on, every details panel is visible. With it off, only the row at
        // selectedPosition is.
        boolean expandFamilyDetails = readBooleanPreference("isExpandFamilyDetailsPref");
        final boolean isExpanded = position==selectedPosition;
        if (!expandFamilyDetails) {
            holder.detailsLayout.setVisibility(isExpanded?View.VISIBLE:View.GONE);
        } else {
            holder.detailsLayout.setVisibility(expandFamilyDetails?View.VISIBLE:View.GONE);
        }

        holder.nameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Read again at click time, so a change made after binding still takes effect.
                // While the preference is on, taps are ignored.
                boolean expandFamilyDetails = readBooleanPreference("isExpandFamilyDetailsPref");

                if (expandFamilyDetails) {
                    return;
                }
                // Hides this panel and rebinds the previously selected row, so that row collapses
                // before the new selection is drawn.
                if (holder.detailsLayout != null)
                {
                    holder.detailsLayout.setVisibility(View.GONE);
                    notifyItemChanged(selectedPosition);// Update recycler view
                }

                // isExpanded was captured at bind time. Tapping the expanded row clears the
                // selection; tapping any other row selects it, and the old row collapses through
                // the rebind above.
                selectedPosition = isExpanded ? -1 : holder.getAdapterPosition();
                notifyItemChanged(holder.getAdapterPosition()); // Update recycler view
            }
        });
    }

    @Override
    public CustomerAdapter.CustomerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_customer, parent, false);
        // The labels are read again on every holder creation; they are the same each time for a
        // given context.
        yearsLabel = context.getResources().getString(R.string.years);
        monthsLabel = context.getResources().getString(R.string.months);
        daysLabel = context.getResources().getString(R.string.days);
        nextLabel = context.getResources().getString(R.string.next);
        return new CustomerViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return customers.size();
    }
}
