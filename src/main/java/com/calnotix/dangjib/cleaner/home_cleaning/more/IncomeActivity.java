/*
 * Shows the signed-in provider's income in four rows: this week, last week, this month's expected
 * income and the total so far. onCreate looks up every row's period and amount TextViews and
 * labels the three rows built from a shared layout, then calls loadIncome. loadIncome calls the
 * Parse cloud function "getProviderIncome" and writes into those fields from the callback, so the
 * lookups must finish before the call. Each amount is grouped in the Korean number format and
 * followed by 원; a failed call shows a toast and leaves the rows as the layout drew them.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IncomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolbarTitle;

    private TextView thisWeekPeriod;
    private TextView thisWeekIncome;

    private TextView previousWeekPeriod;
    private TextView previousWeekIncome;

    private TextView monthExpectationPeriod;
    private TextView monthExpectationIncome;

    private TextView soFarPeriod;
    private TextView soFarIncome;

    /**
     * Only the back button is handled, by closing the screen; any other view id does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
            return;
        }
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    /**
     * The params map stays empty, so the cloud function gets no arguments from this screen.
     */
    private void loadIncome() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        ParseCloud.callFunctionInBackground("getProviderIncome", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            public void done(ArrayList<HashMap<String, Object>> income, ParseException e) {
                // A null exception means the call succeeded and income holds the result list.
                if (e == null) {
                    NumberFormat numberFormat = NumberFormat.getInstance(Locale.KOREA);

                    // Each map is matched by the first key it has, checked in this order:
                    // "thisWeek", "previousWeek", "thisMonthExpectation", "sofar". A map with none
                    // of them is skipped, and if two maps share a key the later one overwrites the
                    // row.
                    for (HashMap<String, Object> data : income) {
                        if (data.containsKey("thisWeek")) {
                            // The period is built as "start ~ end"; String.format prints a missing
                            // date key as "null".
                            thisWeekPeriod.setText(String.format("%s ~ %s", data.get("startDate"), data.get("endDate")));
                            // NumberFormat.format(Object) accepts only a Number and throws
                            // IllegalArgumentException for anything else. For example, 1234567
                            // becomes "1,234,567 원".
                            thisWeekIncome.setText(String.format("%s 원", numberFormat.format(data.get("thisWeek"))));
                        }
                        else if (data.containsKey("previousWeek")) {
                            previousWeekPeriod.setText(String.format("%s ~ %s", data.get("startDate"), data.get("endDate")));
                            previousWeekIncome.setText(String.format("%s 원", numberFormat.format(data.get("previousWeek"))));
                        }
                        else if (data.containsKey("thisMonthExpectation")) {
                            monthExpectationPeriod.setText(String.format("%s ~ %s", data.get("startDate"), data.get("endDate")));
                            monthExpectationIncome.setText(String.format("%s 원", numberFormat.format(data.get("thisMonthExpectation"))));
                        }
                        else if (data.containsKey("sofar")) {
                            soFarPeriod.setText(String.format("%s ~ %s", data.get("startDate"), data.get("endDate")));
                            soFarIncome.setText(String.format("%s 원", numberFormat.format(data.get("sofar"))));
                        }
                    }

                }
                else {
                    Toast.makeText(IncomeActivity.this, getString(R.string.error_load_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * setContentView must come before the findViewById calls. loadIncome runs last so every
     * TextView field is set before its callback can write to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        thisWeekPeriod = findViewById(R.id.textview_this_week_income_period);
        thisWeekIncome = findViewById(R.id.textview_this_week_income);

        // The three included rows share the ids name, period and income, so each lookup is scoped
        // to its own row view to get distinct TextViews.
        View previousWeekIncomeView = findViewById(R.id.layout_previous_week_income);
        ((TextView)previousWeekIncomeView.findViewById(R.id.name)).setText("지난 주");
        previousWeekPeriod = previousWeekIncomeView.findViewById(R.id.period);
        previousWeekIncome = previousWeekIncomeView.findViewById(R.id.income);

        View thisMonthExpectationIncomeView = findViewById(R.id.layout_this_month_expectation_income);
        ((TextView)thisMonthExpectationIncomeView.findViewById(R.id.name)).setText("이번 달 예상 수입");
        monthExpectationPeriod = thisMonthExpectationIncomeView.findViewById(R.id.period);
        monthExpectationIncome = thisMonthExpectationIncomeView.findViewById(R.id.income);

        View sofarIncomeView = findViewById(R.id.layout_total_income);
        ((TextView)sofarIncomeView.findViewById(R.id.name)).setText("현재까지");
        soFarPeriod = sofarIncomeView.findViewById(R.id.period);
        soFarIncome = sofarIncomeView.findViewById(R.id.income);

        setupToolbar();
        loadIncome();
    }

    @Override
    public void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }
}
