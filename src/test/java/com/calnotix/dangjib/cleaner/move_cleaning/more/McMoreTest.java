package com.calnotix.dangjib.cleaner.move_cleaning.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner.TestBackend;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;
import com.parse.ParseCloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class McMoreTest {

    @After
    public void tearDown() {
        TestBackend.logOutLocally();
    }

    @Test
    public void evaluationListsTheReviewsWithTheirStars() throws Exception {
        TestBackend.loginAs("MC");
        MoveCleanProviderInformation provider = ParseCloud.callFunction("getProviderInformation",
                Collections.singletonMap("serviceId", "MC"));
        c_b4_Evaluation activity = Robolectric.buildActivity(c_b4_Evaluation.class,
                new Intent(RuntimeEnvironment.getApplication(), c_b4_Evaluation.class).putExtra("intentItem", provider)).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_reviews);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        assertEquals("이이사", ((TextView) activity.findViewById(R.id.text_evaluation_provider_name)).getText().toString());
        // grades 5, 4, 3 average 4.0: four whole stars
        assertEquals(View.VISIBLE, activity.findViewById(R.id.star_move_clean_four).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.star_move_clean_five).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.star_move_clean_half_five).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals("홍다은", ((TextView) newest.findViewById(R.id.title_view3)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.star5_view).getVisibility());
        View oldest = list.getChildAt(2);
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.star3_view).getVisibility());
        assertEquals(View.GONE, oldest.findViewById(R.id.star4_view).getVisibility());
    }

    @Test
    public void helpShowsTheFaqPageTheServerNames() {
        TestBackend.loginAs("MC");
        c_b4_help activity = Robolectric.setupActivity(c_b4_help.class);
        WebView webView = activity.findViewById(R.id.webview);
        TestBackend.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000);
        assertEquals(TestBackend.SERVER + "/web/MC/faq", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(activity.getSupportActionBar());
    }
}
