/*
 * Shows each year string in a RecyclerView row by inserting it into the is_leap_year text
 * resource. Years are plain strings and are not checked here.
 */
package com.welberel.agecalculator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.R;

import java.util.ArrayList;

public class LeapYearAdapter
        extends RecyclerView.Adapter<LeapYearAdapter.LeapYearViewHolder>
{
    /**
     * Held by reference; the adapter only reads it.
     */
    private final ArrayList<String> years;

    private Context context;

    static class LeapYearViewHolder
            extends RecyclerView.ViewHolder
    {
        final TextView yearView;

        LeapYearViewHolder(View view)
        {
            super(view);
            yearView = view.findViewById(R.id.leapYear);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + yearView.getText() + "'";
        }
    }

    public LeapYearAdapter(ArrayList<String> years, Context context)
    {
        this.years = years;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(LeapYearAdapter.LeapYearViewHolder holder, int position)
    {
        // Replaces the "[0]" placeholder in the template with the year. A template without the
        // placeholder is shown unchanged.
        holder.yearView.setText(context.getResources().getString(R.string.is_leap_year).replace("[0]", "" + years.get(position)));
    }

    @Override
    public LeapYearAdapter.LeapYearViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_leap_year, parent, false);
        return new LeapYearViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return years.size();
    }
}
