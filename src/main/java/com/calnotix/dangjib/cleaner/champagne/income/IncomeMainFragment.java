/*
 * Shows four income summaries, each a date range and a won amount, filled from one Parse cloud
 * call. onCreateView hides the toolbar, sets the section titles and keeps references to the period
 * and amount text views. It then starts loadIncome, whose callback writes into those views. The
 * server result is a list of maps, and each map is routed to a section by the amount key it
 * carries.
 */
package com.calnotix.dangjib.cleaner.champagne.income;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class IncomeMainFragment extends Fragment {
    // UI
    private Toolbar toolbar;
    /**
     * Each pair is the period line and amount line of one section; all are assigned before
     * loadIncome starts.
     */
    private TextView thisWeekPeriodView, thisWeekAmountView;
    private TextView previousWeekPeriodView, previousWeekAmountView;
    private TextView monthExpectationPeriodView, monthExpectationAmountView;
    private TextView sofarPeriodView, sofarAmountView;

    @Override
    public void onResume() {
        super.onResume();
        _StarterApplication application = (_StarterApplication) getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        thisWeekPeriodView = view.findViewById(R.id.this_week_period);
        thisWeekAmountView = view.findViewById(R.id.this_week_amount);

        // The sections reuse one item layout, so title, period and amount are found by the same
        // ids inside each block's own view.
        View thisWeek = view.findViewById(R.id.this_week);
        TextView title = thisWeek.findViewById(R.id.title);
        // The block with id this_week gets the last-week title and, below, also supplies the views
        // for the previousWeek result.
        title.setText("지난 주");
        View week_value = view.findViewById(R.id.this_week);
        previousWeekPeriodView = week_value.findViewById(R.id.period_income_view);
        previousWeekAmountView = week_value.findViewById(R.id.amount_income_view);

        View monthsExpectation = view.findViewById(R.id.months_income_expectation);
        TextView expectation_title = monthsExpectation.findViewById(R.id.title);
        expectation_title.setText("이번 달 예상 수입");
        View monthExpectation_value = view.findViewById(R.id.months_income_expectation);
        monthExpectationPeriodView = monthExpectation_value.findViewById(R.id.period_income_view);
        monthExpectationAmountView = monthExpectation_value.findViewById(R.id.amount_income_view);

        View sofar = view.findViewById(R.id.sofar);
        TextView sofar_title = sofar.findViewById(R.id.title);
        sofar_title.setText("현재까지");
        View sofar_value = view.findViewById(R.id.sofar);
        sofarPeriodView = sofar_value.findViewById(R.id.period_income_view);
        sofarAmountView = sofar_value.findViewById(R.id.amount_income_view);

        // Started only after every view reference is assigned, since the callback writes to them.
        loadIncome();

        return view;
    }

    private void loadIncome() {
        // Sends an empty parameter map; the callback receives the list of income maps or a
        // ParseException.
        ParseCloud.callFunctionInBackground("getProviderIncome", new HashMap<String, Object>(), new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> incomes, ParseException e) {
                if (e == null) {
                    // Korean locale grouping renders 1234567 as "1,234,567 원". NumberFormat.format
                    // needs a Number, so each amount value must be numeric or it throws
                    // IllegalArgumentException.
                    Format formatter = NumberFormat.getInstance(Locale.KOREA);

                    // Keys are checked in the order thisWeek, previousWeek, thisMonthExpectation,
                    // sofar, and a map fills only the first section it matches. A map with none of
                    // them is skipped, and an empty list changes nothing.
                    for (HashMap<String, Object> income : incomes) {
                        if (income.containsKey("thisWeek")) {
                            // Dates are formatted with %s, so they appear exactly as the server
                            // sent them, and a missing one prints as "null".
                            thisWeekPeriodView.setText(String.format("%s ~ %s",income.get("startDate"),income.get("endDate")));
                            thisWeekAmountView.setText(String.format("%s 원", formatter.format(income.get("thisWeek"))));
                        } else if (income.containsKey("previousWeek")) {
                            previousWeekPeriodView.setText(String.format("%s ~ %s",income.get("startDate"),income.get("endDate")));
                            previousWeekAmountView.setText(String.format("%s 원", formatter.format(income.get("previousWeek"))));
                        } else if (income.containsKey("thisMonthExpectation")) {
                            monthExpectationPeriodView.setText(String.format("%s ~ %s",income.get("startDate"),income.get("endDate")));
                            monthExpectationAmountView.setText(String.format("%s 원", formatter.format(income.get("thisMonthExpectation"))));
                        } else if (income.containsKey("sofar")) {
                            sofarPeriodView.setText(String.format("%s ~ %s",income.get("startDate"),income.get("endDate")));
                            sofarAmountView.setText(String.format("%s 원", formatter.format(income.get("sofar"))));
                        }
                    }
                } else if (isAdded()){
                    Toast.makeText(getActivity(), getString(R.string.failed_loading), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
