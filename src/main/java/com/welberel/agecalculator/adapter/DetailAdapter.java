/*
 * Shows a list of ResultItem entries, one row per item, each with a name and a value. Binding
 * copies getName and getValue into the row's two text views; the adapter keeps no state beyond the
 * list.
 */
package com.welberel.agecalculator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.R;
import com.welberel.agecalculator.model.result.ResultItem;

import java.util.List;

public class DetailAdapter
        extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder>
{
    /**
     * Held by reference. Changes made to the list elsewhere appear only after the owner calls a
     * RecyclerView notify method.
     */
    private final List<ResultItem> details;

    static class DetailViewHolder
            extends RecyclerView.ViewHolder
    {

        final TextView nameView;
        final TextView valueView;

        DetailViewHolder(View view)
        {
            super(view);

            nameView = view.findViewById(R.id.name);
            valueView = view.findViewById(R.id.value);
        }
    }

    public DetailAdapter(List<ResultItem> details)
    {
        this.details = details;
    }

    @Override
    public void onBindViewHolder(DetailAdapter.DetailViewHolder holder, int position)
    {
        holder.nameView.setText(details.get(position).getName());
        holder.valueView.setText(details.get(position).getValue());
    }

    @Override
    public DetailAdapter.DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return details.size();
    }
}
