/*
 * Shows language display names in a RecyclerView. Tapping a row saves the value at the same index
 * in the locale_entries_value resource array as "languagePref" and highlights that row. Display
 * names and values are paired by position only, so both lists must share the same order, and the
 * value array must be at least as long as the name list.
 */
package com.welberel.agecalculator.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.R;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageAdapter
        extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>
{
    private final ArrayList<String> languages;
    private Context context;
    /**
     * Highlighted row, or -1 for none. Only a click sets it, so no row is highlighted at first,
     * even when a language is already saved.
     */
    private int selectedPosition = -1;

    static class LanguageViewHolder
            extends RecyclerView.ViewHolder
    {
        final TextView nameView;

        LanguageViewHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.text1);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

    public LanguageAdapter(ArrayList<String> languages, Context context)
    {
        this.languages = languages;
        this.context = context;
    }

    /**
     * Loads the value array from resources again on every call.
     */
    private ArrayList<String> getLanguageValues()
    {
        String[] values = context.getResources().getStringArray(R.array.locale_entries_value);
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * The type picks putString or putInt. For "int" the value must be numeric or parseInt throws
     * NumberFormatException. Any other type writes nothing, but apply still runs. apply commits
     * asynchronously.
     */
    private void savePreference(String type, String key, String value)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        switch (type)
        {
            case "string":
                editor.putString(key, value);
                break;
            case "int":
                editor.putInt(key, Integer.parseInt(value));
                break;
        }
        editor.apply();
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, final int position)
    {
        holder.nameView.setText(languages.get(position));
        // Both branches set the colour, because a recycled row may still carry the accent from an
        // earlier bind.
        holder.itemView.setBackgroundColor(selectedPosition == position ?
                                              context.getResources().getColor(R.color.colorAccent) :
                                              Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the position captured at bind time. notifyDataSetChanged rebinds every row,
                // which clears the old highlight and draws the new one.
                String newLanguage = getLanguageValues().get(position);
                savePreference("string", "languagePref", newLanguage);
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return languages.size();
    }
}
