/*
 * A fragment shows the provider's income in four sections: this week, previous week, this month's
 * expectation, and so far. onCreateView inflates the layout, hides the toolbar, binds a period and
 * amount text view per section, sets section titles, then starts loadIncome. loadIncome calls the
 * Parse function "getProviderIncome" with no parameters. Its callback fills the fields that
 * onCreateView bound, so the binding must happen before the call.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.income;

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

public class b3_Fragment_income extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.b3_providerlist, container, false);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		// The inflated layout's toolbar is hidden inside this fragment.
		toolbar.setVisibility(View.GONE);

		thisWeekPeriod = (TextView) rootView.findViewById(R.id.thisWeekPeriod);
		thisWeekAmount = (TextView) rootView.findViewById(R.id.thisWeekAmount);
		// The previousWeek, monthExpectation and sofar containers reuse the same titleTextView,
		// period and amount ids. Each lookup is therefore scoped to its container to reach the
		// right copy.
		TextView title = (TextView) rootView.findViewById(R.id.previousWeek).findViewById(R.id.titleTextView);
		title.setText("\uc9c0\ub09c \uc8fc");
		previousWeekPeriod = (TextView) rootView.findViewById(R.id.previousWeek).findViewById(R.id.period);
		previousWeekAmount = (TextView) rootView.findViewById(R.id.previousWeek).findViewById(R.id.amount);
		title = (TextView) rootView.findViewById(R.id.monthExpectation).findViewById(R.id.titleTextView);
		title.setText("\uC774\uBC88\u0020\uB2EC\u0020\uC608\uC0C1\u0020\uC218\uC785");
		monthExpectationPeriod = (TextView) rootView.findViewById(R.id.monthExpectation).findViewById(R.id.period);
		monthExpectationAmount = (TextView) rootView.findViewById(R.id.monthExpectation).findViewById(R.id.amount);
		title = (TextView) rootView.findViewById(R.id.sofar).findViewById(R.id.titleTextView);
		title.setText("현재까지");
		soFarPeriod = (TextView) rootView.findViewById(R.id.sofar).findViewById(R.id.period);
		soFarAmount = (TextView) rootView.findViewById(R.id.sofar).findViewById(R.id.amount);

		loadIncome();

		return rootView;
	}

	/**
	 * onCreateView binds these views, and the background callback in loadIncome writes to them.
	 */
	Toolbar toolbar;
	TextView thisWeekPeriod, thisWeekAmount, previousWeekPeriod, previousWeekAmount, monthExpectationPeriod,
			monthExpectationAmount, soFarPeriod, soFarAmount;

	private void loadIncome() {
		// The response is a list of maps. Each map is one section, identified by which amount key
		// it holds, and carries startDate and endDate for its period text.
		ParseCloud.callFunctionInBackground("getProviderIncome", new HashMap<String, Object>(), new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
			@Override
			public void done(ArrayList<HashMap<String, Object>> object, ParseException e) {
				if (e == null) {
					// NumberFormat with Locale.KOREA groups digits with commas; for example, an
					// amount of 125000 is displayed as "125,000" followed by the suffix in the
					// format string. The formatter accepts only Number values and throws
					// IllegalArgumentException for anything else.
					Format formatter = NumberFormat.getInstance(Locale.KOREA);
					// Because of the else-if chain, a map holding several amount keys fills only
					// the first matching section, and a map holding none is skipped. A later map
					// with the same key overwrites the earlier text.
					for (HashMap<String, Object> income : object) {
						if (income.containsKey("thisWeek")) {
							thisWeekPeriod.setText(String.format("%s ~ %s", income.get("startDate"), income.get("endDate")));
							thisWeekAmount.setText(String.format("%s 원", formatter.format(income.get("thisWeek"))));

						} else if (income.containsKey("previousWeek")) {
							previousWeekPeriod.setText(String.format("%s ~ %s", income.get("startDate"), income.get("endDate")));
							previousWeekAmount.setText(String.format("%s 원", formatter.format(income.get("previousWeek"))));

						} else if (income.containsKey("thisMonthExpectation")) {
							monthExpectationPeriod.setText(String.format("%s ~ %s", income.get("startDate"), income.get("endDate")));
							monthExpectationAmount.setText(String.format("%s 원", formatter.format(income.get("thisMonthExpectation"))));

						} else if (income.containsKey("sofar")) {
							soFarPeriod.setText(String.format("%s ~ %s", income.get("startDate"), income.get("endDate")));
							soFarAmount.setText(String.format("%s 원", formatter.format(income.get("sofar"))));

						}
					}
				} else {
					// The isAdded check matters because getString needs an attached fragment and
					// the callback may arrive after the fragment has been detached.
					if (isAdded()) Toast.makeText(getActivity(), getString(R.string.message_IncomeLoadingFail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		_StarterApplication application = (_StarterApplication) getActivity().getApplication();

	}

}
