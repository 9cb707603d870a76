/*
 * An Android fragment that inflates the about screen and sets its title to the app-name string
 * resource followed by a version label.
 */
package com.welberel.agecalculator.about;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welberel.agecalculator.R;

public class AboutFragment extends Fragment {

    public AboutFragment() {
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the inflated view to the fragment host, which adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Resources resources = getResources();
        TextView titleView = view.findViewById(R.id.title);
        // The version label is a fixed literal, so the title reads as the app-name text, a space,
        // then this value.
        String versionName = "4";
        titleView.setText(new StringBuilder().append(resources.getText(R.string.age_date_calculator)).append(" ").append(versionName));
        return view;
    }

}
