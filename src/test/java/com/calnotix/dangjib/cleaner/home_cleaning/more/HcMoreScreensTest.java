package com.calnotix.dangjib.cleaner.home_cleaning.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;
import com.parse.ParseCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/** The HC "more" screens against the stub backend, signed in as the seeded HC provider. */
@RunWith(RobolectricTestRunner.class)
public class HcMoreScreensTest {

    @Before
    public void setUp() {
        TestBackend.loginAs("HC");
    }

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    private static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void evaluationShowsTheProviderStarsAndReviews() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceId", "HC");
        HouseCleanCleanerInformation provider = ParseCloud.callFunction("getProviderInformation", params);

        c_b4_Evaluation screen = start(c_b4_Evaluation.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_Evaluation.class).putExtra("intentItem", provider));
        RecyclerView list = screen.findViewById(R.id.recyclerview_customer_evaluation_list);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);

        assertEquals("김가사", text(screen, R.id.textview_evaluation_name));
        // seeded grades 5, 4 and 3: four whole stars (odd images), no half star
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageviewstar_07).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageviewstar_08).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageviewstar_09).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void incomeFillsTheFourBlocksWithWeeksFromMonday() {
        IncomeActivity screen = start(IncomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), IncomeActivity.class));
        TestBackend.waitFor(() -> !text(screen, R.id.textview_this_week_income).isEmpty(), 20000);

        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 7);
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        View previous = screen.findViewById(R.id.layout_previous_week_income);
        assertEquals(String.format(Locale.US, "%1$tY.%1$tm.%1$td ~ %2$tY.%2$tm.%2$td", monday, sunday),
                ((TextView) previous.findViewById(R.id.period)).getText().toString());
        // the visit seeded a week ago (56,000) is paid in the previous week
        String previousIncome = ((TextView) previous.findViewById(R.id.income)).getText().toString();
        assertTrue(previousIncome, previousIncome.matches("(56,000|108,000) 원"));
        assertTrue(((TextView) screen.findViewById(R.id.layout_total_income).findViewById(R.id.income)).getText().toString().endsWith(" 원"));
    }

    @Test
    public void educationalVideoRowOpensItsUrl() {
        c_b4_educationalVideo screen = start(c_b4_educationalVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_educationalVideo.class));
        RecyclerView list = screen.findViewById(R.id.videoList);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.loadingPopupContainer).performClick();

        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/web/HC/video-basic"));
    }

    @Test
    public void helpLoadsTheFaqPageOfHc() {
        c_b4_help screen = start(c_b4_help.class, new Intent(RuntimeEnvironment.getApplication(), c_b4_help.class));
        WebView web = screen.findViewById(R.id.faqWebView);
        TestBackend.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 20000);

        assertEquals(TestBackend.SERVER + "/web/HC/faq", shadowOf(web).getLastLoadedUrl());
    }
}
