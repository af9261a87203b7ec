/*
 * Logs in as MO, fetches that provider's information through the getProviderInformation cloud
 * function, and starts EvaluationList with it in the "intentItem" extra. It then checks the dealer
 * name in the header and the order of the reviews: best-first when the screen opens, then
 * newest-first after the newest filter is tapped.
 */
package com.calnotix.dangjib.cleaner.champagne.others.evaluation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.ChampagneData;
import com.calnotix.dangjib.cleaner.champagne.model.provider.DayBaseProviderInformation;
import com.parse.ParseCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChampagneEvaluationListTest {
    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void reviewsComeBestFirstOrNewestFirst() throws Exception {
        TestBackend.loginAs("MO");
        // as OthersMainFragment hands it over
        DayBaseProviderInformation info = ParseCloud.callFunction("getProviderInformation",
                Collections.singletonMap("serviceId", "MO"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationList.class).putExtra("intentItem", info);
        EvaluationList screen = Robolectric.buildActivity(EvaluationList.class, intent).setup().get();
        assertEquals("박하루", ((TextView) screen.findViewById(R.id.dealer_name)).getText().toString());

        RecyclerView list = screen.findViewById(R.id.list);
        // Rows arrive asynchronously, so the test polls until all three reviews are bound before
        // it reads their titles, with 10000 as the limit.
        TestBackend.waitFor(() -> ChampagneData.rows(list).size() == 3, 10000);
        assertEquals(Arrays.asList("이두리", "김하나", "박세나"), ChampagneData.texts(list, R.id.title));

        screen.findViewById(R.id.filter_newest).performClick();
        // Waiting on the first title is enough because the two orders differ in their first entry;
        // the full order is then asserted.
        TestBackend.waitFor(() -> ChampagneData.texts(list, R.id.title).get(0).equals("김하나"), 10000);
        assertEquals(Arrays.asList("김하나", "이두리", "박세나"), ChampagneData.texts(list, R.id.title));
    }
}
