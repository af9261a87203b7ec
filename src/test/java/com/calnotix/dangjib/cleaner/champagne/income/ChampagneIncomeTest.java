/*
 * Hosts IncomeMainFragment in a bare AppCompatActivity as the MO provider and waits for its
 * network load to fill in the so-far amount. It then fetches the same getProviderIncome result
 * directly. Each summary's amount and period must appear in the view that the places table names.
 */
package com.calnotix.dangjib.cleaner.champagne.income;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChampagneIncomeTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    /**
     * Block 0 means search the whole root. Otherwise the id is looked up inside that block,
     * because the included blocks reuse the same inner ids.
     */
    private static String text(View root, int block, int id) {
        View scope = block == 0 ? root : root.findViewById(block);
        return ((TextView) scope.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSummaryGoesToItsOwnBlock() throws Exception {
        String token = TestBackend.loginAs("MO");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IncomeMainFragment fragment = new IncomeMainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        // A non-empty amount in the sofar block, within 10 s, is taken as the sign that the reply
        // has been bound.
        TestBackend.waitFor(() -> !text(root, R.id.sofar, R.id.amount_income_view).isEmpty(), 10000);

        // where each kind of summary shows: [amount view's block, amount id, period view's block, period id]
        Object[][] places = {
                {"thisWeek", 0, R.id.this_week_amount, 0, R.id.this_week_period},
                {"previousWeek", R.id.this_week, R.id.amount_income_view, R.id.this_week, R.id.period_income_view},
                {"thisMonthExpectation", R.id.months_income_expectation, R.id.amount_income_view,
                        R.id.months_income_expectation, R.id.period_income_view},
                {"sofar", R.id.sofar, R.id.amount_income_view, R.id.sofar, R.id.period_income_view}};
        NumberFormat won = NumberFormat.getInstance(Locale.KOREA);
        // An element may carry several summary keys. Keys it lacks are skipped, so its period is
        // checked once for each summary it holds.
        for (JsonElement element : ChampagneData.call("getProviderIncome", token, "{}").getAsJsonArray()) {
            JsonObject income = element.getAsJsonObject();
            for (Object[] place : places) {
                if (!income.has((String) place[0])) continue;
                // For example, 1234500 formats as 1,234,500 with Korean grouping, followed by a
                // space and the currency suffix.
                assertEquals(won.format(income.get((String) place[0]).getAsLong()) + " 원",
                        text(root, (int) place[1], (int) place[2]));
                // The period is the element's start and end dates joined by a tilde with spaces
                // around it.
                assertEquals(income.get("startDate").getAsString() + " ~ " + income.get("endDate").getAsString(),
                        text(root, (int) place[3], (int) place[4]));
            }
        }
        // The block with id this_week holds the previousWeek figures, and its title is pinned to
        // the fixed label that shows this.
        assertEquals("지난 주", text(root, R.id.this_week, R.id.title));
    }
}
