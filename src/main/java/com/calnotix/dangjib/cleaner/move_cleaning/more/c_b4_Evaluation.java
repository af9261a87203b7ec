/*
 * Shows a move-cleaning provider's profile header and the reviews written about them. The header
 * data (name, service and review counts, best review, photo and star rating) comes from a
 * parcelable passed in the launching intent, while the review rows come from a Parse Cloud call.
 * onCreate must run init, setupToolbar and refreshContent in that order, because later steps use
 * the views and the adapter that init creates. The reviews list is handed to RatingAdapter once in
 * init; the cloud callback later appends to it and notifies the adapter.
 */
package com.calnotix.dangjib.cleaner.move_cleaning.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reservation2.RatingAdapter;
import app.reservation2.RatingItem;

import com.parse.FunctionCallback;
import com.parse.GetFileCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.MoveCleanProviderInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class c_b4_Evaluation extends AppCompatActivity {

    // Toolbar
    Toolbar toolbar;
    TextView titleText;

    // 평가
    RecyclerView reviewList;
    RecyclerView.LayoutManager layoutManager;
    RatingAdapter reviewAdapter;
    /**
     * Created empty in init and passed to RatingAdapter. loadReviews only appends to it and never
     * clears it, so each call adds rows after any that are already there.
     */
    List<RatingItem> reviews;

    /**
     * Shown instead of the RecyclerView only when the server returns an empty review array.
     */
    RelativeLayout emptyLayout;

    /**
     * Comes from the signed-in user's moveCleanProvider pointer, not from providerItem, so the
     * header and the review rows can come from different sources.
     */
    String providerId;
    ParseUser currentUser;

    /**
     * Read from the "intentItem" extra. It must be present, because bindProviderInfo dereferences
     * it without a null check.
     */
    MoveCleanProviderInformation providerItem;

    ImageView providerImage;
    TextView providerName;
    TextView serviceCountText;
    TextView reviewCountText;
    TextView bestReviewText;
    /**
     * There is a full view and a half view for each of the five positions. bindProviderInfo only
     * ever sets some of them to VISIBLE, so any hidden starting state comes from the layout.
     */
    AppCompatImageView starOne;
    AppCompatImageView starHalfOne;
    AppCompatImageView starTwo;
    AppCompatImageView starHalfTwo;
    AppCompatImageView starThree;
    AppCompatImageView starHalfThree;
    AppCompatImageView starFour;
    AppCompatImageView starFourHalf;
    AppCompatImageView starFive;
    AppCompatImageView starFiveHalf;

    /**
     * Sends the provider id with actor "provider" to MoveClean.getReview. The callback then fills
     * the shared list or shows the empty layout. This needs a signed-in ParseUser that has a
     * moveCleanProvider pointer, because both are dereferenced before the request is sent.
     */
    private void loadReviews() {

        providerId = currentUser.getParseObject("moveCleanProvider").getObjectId();

        HashMap<String, Object> data = new HashMap();
        data.put("providerId", providerId);
        data.put("actor", "provider");

        ParseCloud.callFunctionInBackground("MoveClean.getReview", data, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> reviewList, ParseException e) {
                if (e == null) {
                    // An ArrayList's toString is exactly "[]" only when it has no elements, so
                    // this is an emptiness test.
                    if (reviewList.toString().equals("[]")) {

                        emptyLayout.setVisibility(View.VISIBLE);
                        c_b4_Evaluation.this.reviewList.setVisibility(View.GONE);

                    } else {

                        for (int i = 0; i < reviewList.size(); i++) {

                            HashMap<String, Object> review = reviewList.get(i);

                            String reviewerName = (String) review.get("consumerUserFullName");
                            // Unboxing from Object requires the server to send grade as an
                            // Integer. A Long or Double value would throw ClassCastException.
                            int rating = (int) review.get("grade");
                            String content = (String) review.get("review");
                            Calendar updateAt = Calendar.getInstance();
                            // updateAt must arrive as a java.util.Date. It goes through a Calendar
                            // and back to a Date before formatting.
                            updateAt.setTime((Date) review.get("updateAt"));
                            // The year field "yyy" still prints the full four-digit year, because
                            // SimpleDateFormat truncates the year only when the pattern letter
                            // count is exactly 2. Formatting uses the device's default time zone.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.KOREA);
                            String reviewDate = dateFormat.format(updateAt.getTime());

                            RatingItem ratingItem = new RatingItem(reviewerName, reviewDate, rating, content);
                            reviews.add(ratingItem);
                        }

                        // Visibility is switched only after every row has been added, so the list
                        // never appears half-filled.
                        c_b4_Evaluation.this.emptyLayout.setVisibility(View.GONE);
                        c_b4_Evaluation.this.reviewList.setVisibility(View.VISIBLE);

                        reviewAdapter.notifyDataSetChanged();
                    }

                } else {
                    // On failure only a toast is shown. The empty layout and the list keep
                    // whatever visibility the layout gave them.
                    Toast.makeText(getApplicationContext(), getString(R.string.d_alert_network_error_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The header is bound synchronously from the intent data, and then the asynchronous review
     * fetch is started.
     */
    private void refreshContent() {

        bindProviderInfo();
        loadReviews();

    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void init() {

        currentUser = ParseUser.getCurrentUser();

        Intent intent = getIntent();
        if(intent != null) {
            providerItem = intent.getParcelableExtra("intentItem");
        }

        providerImage = (ImageView) findViewById(R.id.image_profile);
        providerName = (TextView) findViewById(R.id.text_evaluation_provider_name);
        reviewCountText = (TextView) findViewById(R.id.text_review_count);
        serviceCountText = (TextView) findViewById(R.id.text_service_count);
        bestReviewText = (TextView) findViewById(R.id.text_best_review);
        starOne = (AppCompatImageView) findViewById(R.id.star_move_clean_one);
        starHalfOne = (AppCompatImageView) findViewById(R.id.star_move_clean_half_one);
        starTwo = (AppCompatImageView) findViewById(R.id.star_move_clean_two);
        starHalfTwo = (AppCompatImageView) findViewById(R.id.star_move_clean_half_two);
        starThree = (AppCompatImageView) findViewById(R.id.star_move_clean_three);
        starHalfThree = (AppCompatImageView) findViewById(R.id.star_move_clean_half_three);
        starFour = (AppCompatImageView) findViewById(R.id.star_move_clean_four);
        starFourHalf = (AppCompatImageView) findViewById(R.id.star_move_clean_half_four);
        starFive = (AppCompatImageView) findViewById(R.id.star_move_clean_five);
        starFiveHalf = (AppCompatImageView) findViewById(R.id.star_move_clean_half_five);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar_with_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);

        // 평가
        reviewList = (RecyclerView) findViewById(R.id.list_reviews);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        reviewList.setLayoutManager(layoutManager);

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);

        // The list is created before the adapter so that the adapter receives the same instance
        // that loadReviews fills.
        reviews = new ArrayList<>();
        reviewAdapter = new RatingAdapter(this, reviews);

        reviewList.setAdapter(reviewAdapter);
        reviewList.setNestedScrollingEnabled(false);
    }

    private void bindProviderInfo() {

        providerName.setText(providerItem.getUserFullName());
        serviceCountText.setText(String.valueOf(providerItem.getServiceCount()));
        reviewCountText.setText(String.valueOf(providerItem.getReviewCountSum()));

        // If there is no best review, only the quote decoration is hidden. bestReviewText keeps
        // whatever text the layout gives it.
        if (providerItem.getBestReview() != null) {

            bestReviewText.setText(providerItem.getBestReview());

        } else {

            findViewById(R.id.text_best_review_quotes).setVisibility(View.GONE);

        }

        if (providerItem.getProfileImage() != null) {

            // The photo is fetched in the background. If no file arrives, or the stream fails to
            // open, the exception is swallowed and the view keeps its layout image.
            providerItem.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {

                    if (null != file) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            providerImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        } catch (IOException e1) {
                        }
                    }
                }
            });
        }

        // The thresholds are strict and are checked from the top down. For example, 4.3 passes ">
        // 4.0" and shows four full stars plus the fifth half star. Exactly 4.5 fails "> 4.5" and
        // lands in the same branch. Exactly 4.0 falls to "> 3.5" and shows four full stars. A
        // value of 0.0 or below shows no star.
        double gradeAverage = providerItem.getRoundedReviewGradeAverage();

        if (gradeAverage > 4.5) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.VISIBLE);
            starFour.setVisibility(View.VISIBLE);
            starFive.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 4.0) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.VISIBLE);
            starFour.setVisibility(View.VISIBLE);
            starFiveHalf.setVisibility(View.VISIBLE);

        }else if (gradeAverage > 3.5) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.VISIBLE);
            starFour.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 3.0) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.VISIBLE);
            starFourHalf.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 2.5) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starThree.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 2.0) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);
            starHalfThree.setVisibility(View.VISIBLE);

        }else if (gradeAverage > 1.5) {

            starOne.setVisibility(View.VISIBLE);
            starTwo.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 1.0) {

            starOne.setVisibility(View.VISIBLE);
            starHalfTwo.setVisibility(View.VISIBLE);

        }else if (gradeAverage > 0.5) {

            starOne.setVisibility(View.VISIBLE);

        } else if (gradeAverage > 0.0) {

            starHalfOne.setVisibility(View.VISIBLE);
        }
    }

    private void setupToolbar() {

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
    }

    /**
     * Only the back button id is handled. Any other view id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_go_to_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_clean_activity_cleaner_info_eval);

        init();
        setupToolbar();
        refreshContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = ((_StarterApplication) getApplication());
    }
}
