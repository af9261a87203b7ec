/*
 * Hosts b3_Fragment_income in a plain activity under an MC login and compares its text with the
 * getProviderIncome answer, which the test fetches directly with the same token. Waiting for the
 * so-far amount to be filled marks the screen's own load as done before the comparison.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.income;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class McIncomeTest {

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void incomeTabShowsTheSummariesOfTheProvidersIncome() throws Exception {
        String token = TestBackend.loginAs("MC");
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new b3_Fragment_income()).commitNow();
        TextView thisWeek = host.findViewById(R.id.thisWeekAmount);
        TextView soFar = host.findViewById(R.id.sofar).findViewById(R.id.amount);
        TestBackend.waitFor(() -> soFar.getText().length() > 0, 10000);

        JsonArray summaries = TestBackend.parse("POST", "/functions/getProviderIncome", token, "{}").getAsJsonArray("result");
        // The result array is read by position: element 0 supplies thisWeek, and element 3
        // supplies sofar together with startDate and endDate.
        JsonObject week = summaries.get(0).getAsJsonObject(), total = summaries.get(3).getAsJsonObject();
        // Amounts are formatted with Korean digit grouping plus a trailing 원, so for example 52000
        // becomes 52,000 원.
        NumberFormat won = NumberFormat.getInstance(Locale.KOREA);
        assertEquals(won.format(week.get("thisWeek").getAsLong()) + " 원", thisWeek.getText().toString());
        assertEquals(won.format(total.get("sofar").getAsLong()) + " 원", soFar.getText().toString());
        // The period label joins the two dates with a space, a tilde and a space.
        assertEquals(total.get("startDate").getAsString() + " ~ " + total.get("endDate").getAsString(),
                ((TextView) host.findViewById(R.id.sofar).findViewById(R.id.period)).getText().toString());
    }
}
