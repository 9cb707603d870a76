/*
 * Lists people from CustomerDatabase's upcoming summaries in a RecyclerView backed by
 * TodayBirthdayAdapter, ordered by the order_by and sort_by preferences. The no_birthday view is
 * hidden only when the list has entries, so it stays shown for an empty result.
 */
package com.welberel.agecalculator;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welberel.agecalculator.adapter.TodayBirthdayAdapter;
import com.welberel.agecalculator.data.CustomerDatabase;
import com.welberel.agecalculator.data.CustomerSummary;

import java.util.List;

public class TodayBirthdayActivity extends BaseActivity {

  void showBirthdays(List<CustomerSummary> customerSummaries) {

    RecyclerView todayBirthdayList = findViewById(R.id.recycler_view_list);
    // Without the list view in the layout nothing is bound, though onCreate still handles the
    // empty-state view.
    if (todayBirthdayList != null) {
      todayBirthdayList.setLayoutManager(new LinearLayoutManager(this));
      RecyclerView.Adapter recyclerAdapter =
          new TodayBirthdayAdapter(customerSummaries, this);
      todayBirthdayList.setAdapter(recyclerAdapter);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_today_birthday);

    // Both preference strings go straight to the query, which decides how they order the rows.
    String orderBy = getPreference("string", "order_by");
    String sortBy = getPreference("string", "sort_by");

    CustomerDatabase customerDatabase = new CustomerDatabase(this);
    List<CustomerSummary> customerSummaries =
        customerDatabase.getUpcomingSummaries(orderBy, sortBy);
    showBirthdays(customerSummaries);
    if (!customerSummaries.isEmpty()) {
      View view = findViewById(R.id.no_birthday);
      view.setVisibility(View.GONE);
    }
  }
}
