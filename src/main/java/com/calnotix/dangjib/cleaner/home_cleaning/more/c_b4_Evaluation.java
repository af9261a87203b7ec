/*
 * Shows the provider passed in through the intent: name, age, service and review counts, profile
 * image and a star rating. Below that it lists customer reviews. onCreate runs init, setupToolbar
 * and refreshData in that order. init reads the provider parcel, binds the views and hands the
 * reviews list to a ReviewAdapter. refreshData fills the profile from the parcel and then loads
 * reviews through the Parse cloud function "HouseClean.getReview". The star rating is drawn only
 * by making selected images visible. Whole stars use the odd-numbered images 1, 3, 5, 7 and 9, and
 * a half step adds the even-numbered image right after the last whole star.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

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

import com.parse.FunctionCallback;
import com.parse.GetFileCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;
import com.calnotix.dangjib.cleaner.champagne.model.provider.HouseCleanCleanerInformation;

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

import app.reservation.Review;
import app.reservation.ReviewAdapter;

public class c_b4_Evaluation extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolbarTitle;

    RecyclerView reviewList;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout emptyView;
    /**
     * The same list object is given to reviewAdapter in init; loadReviews appends to it and then
     * notifies the adapter.
     */
    List<Review> reviews;
    ReviewAdapter reviewAdapter;

    ParseUser currentUser;
    String houseCleanCleanerId;
    /**
     * Read from the "intentItem" parcelable extra. bindProviderInfo dereferences it, so the
     * starting intent must carry that extra.
     */
    HouseCleanCleanerInformation provider;


    ImageView profileImage;
    TextView nameText;
    TextView ageText;
    TextView serviceCountText;
    TextView reviewCountText;

    /**
     * Ten images cover five stars in half steps. None is hidden here, so any image not made
     * visible keeps the visibility set by the layout.
     */
    AppCompatImageView starImage1;
    AppCompatImageView starImage2;
    AppCompatImageView starImage3;
    AppCompatImageView starImage4;
    AppCompatImageView starImage5;
    AppCompatImageView starImage6;
    AppCompatImageView starImage7;
    AppCompatImageView starImage8;
    AppCompatImageView starImage9;
    AppCompatImageView starImage10;


    /**
     * Must run after setContentView, because every lookup here needs the inflated layout.
     */
    private void init()
    {
        // loadReviews reads the "houseCleanCleaner" pointer from this user, so a user must be
        // signed in before this screen opens.
        currentUser = ParseUser.getCurrentUser();

        Intent intent = getIntent();
        if (intent != null)
        {
            provider = intent.getParcelableExtra("intentItem");
        }

        profileImage = findViewById(R.id.imageview_profile_img);
        nameText = findViewById(R.id.textview_evaluation_name);
        ageText = findViewById(R.id.textview_age);
        reviewCountText = findViewById(R.id.textview_review_count);
        serviceCountText = findViewById(R.id.textview_service_count);

        starImage1 = findViewById(R.id.imageviewstar_01);
        starImage2 = findViewById(R.id.imageviewstar_02);
        starImage3 = findViewById(R.id.imageviewstar_03);
        starImage4 = findViewById(R.id.imageviewstar_04);
        starImage5 = findViewById(R.id.imageviewstar_05);
        starImage6 = findViewById(R.id.imageviewstar_06);
        starImage7 = findViewById(R.id.imageviewstar_07);
        starImage8 = findViewById(R.id.imageviewstar_08);
        starImage9 = findViewById(R.id.imageviewstar_09);
        starImage10 = findViewById(R.id.imageviewstar_10);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        reviewList = (RecyclerView)findViewById(R.id.recyclerview_customer_evaluation_list);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        reviewList.setLayoutManager(layoutManager);
        emptyView = findViewById(R.id.layout_empty);


        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter(this, reviews);
        reviewList.setAdapter(reviewAdapter);
        reviewList.setNestedScrollingEnabled(false);
    }
    private void bindProviderInfo() {
        nameText.setText(provider.getUserFullName());
        ageText.setText(provider.getAge());
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        serviceCountText.setText(String.valueOf(provider.getServiceCount()));
        reviewCountText.setText(String.valueOf(provider.getReviewCountSum()));

        if (provider.getProfileImage() != null) {
            // The file downloads in the background. Only a null file is checked, and a stream that
            // fails to read leaves the image the layout already shows.
            provider.getProfileImage().getFileInBackground(new GetFileCallback() {
                @Override
                public void done(File file, ParseException e) {
                    if (file != null) {
                        try (FileInputStream stream = new FileInputStream(file)) {
                            profileImage.setImageDrawable(Drawable.createFromStream(stream, null));
                        }
                        catch (IOException ee) {

                        }
                    }
                }
            });
        }

        // The rounded average picks exactly one branch below. Each branch covers a half-open
        // range: for example, 4.3 is greater than 4.0 but not greater than 4.5, so it shows 4.5
        // stars.
        double score = provider.getRoundedReviewGradeAverage();

        // A score of 0 or below matches no branch and shows no star images.
        if (score > 4.5) // 5
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage5.setVisibility(View.VISIBLE);
            starImage7.setVisibility(View.VISIBLE);
            starImage9.setVisibility(View.VISIBLE);
        }
        else if (score > 4.0) // 4.5
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage5.setVisibility(View.VISIBLE);
            starImage7.setVisibility(View.VISIBLE);
            // Image 10 follows the fourth whole star (image 7), and so acts as the half star for
            // 4.5.
            starImage10.setVisibility(View.VISIBLE);
        }
        else if (score > 3.5) // 4
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage5.setVisibility(View.VISIBLE);
            starImage7.setVisibility(View.VISIBLE);
        }
        else if (score > 3.0) // 3.5
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage5.setVisibility(View.VISIBLE);
            // For scores above 3.0 up to 3.5: for example, 3.2 shows images 1, 3 and 5 as whole
            // stars plus image 8 as the half after them.
            starImage8.setVisibility(View.VISIBLE);
        }
        else if (score > 2.5) // 3
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage5.setVisibility(View.VISIBLE);
        }
        else if (score > 2.0) // 2.5
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
            starImage6.setVisibility(View.VISIBLE);
        }
        else if (score > 1.5) // 2
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage3.setVisibility(View.VISIBLE);
        }
        else if (score > 1.0) // 1.5
        {
            starImage1.setVisibility(View.VISIBLE);
            starImage4.setVisibility(View.VISIBLE);
        }
        else if (score > 0.5) // 1
        {
            starImage1.setVisibility(View.VISIBLE);
        }
        else if (score > 0.0) // 0.5
        {
            // Only the first half image shows, for scores above 0.0 up to 0.5.
            starImage2.setVisibility(View.VISIBLE);
        }
    }
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            finish();
        }
    }

    /**
     * getParseObject must return a pointer here; if the user has no "houseCleanCleaner" value, the
     * getObjectId call fails before any request is sent.
     */
    private void loadReviews()
    {
        houseCleanCleanerId = currentUser.getParseObject("houseCleanCleaner").getObjectId();

        HashMap<String, Object> params = new HashMap<>();
        params.put("houseCleanCleanerId", houseCleanCleanerId);
        // The server gets the provider's id together with the fixed role string "provider".
        params.put("actor", "provider");

        ParseCloud.callFunctionInBackground("HouseClean.getReview", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> objects, ParseException e) {
                if (e == null)
                {
                    // An empty ArrayList prints as "[]", so this test is the same as
                    // objects.isEmpty(). In that case the empty view replaces the list.
                    if (objects.toString().equals("[]"))
                    {
                        emptyView.setVisibility(View.VISIBLE);
                        reviewList.setVisibility(View.GONE);
                    }
                    else{
                        // Reviews are appended without clearing first. The list starts empty only
                        // because loadReviews runs once, from onCreate; calling it again would add
                        // the same reviews twice.
                        for (int i=0; i<objects.size(); i++)
                        {
                            HashMap<String, Object> object = objects.get(i);

                            String cName = (String) object.get("consumerUserFullName");
                            // The cast unboxes an Integer, so "grade" must arrive as an Integer.
                            // Any other number type throws ClassCastException.
                            int rating = (int)object.get("grade");
                            String content = (String) object.get("review");

                            Calendar calendar = Calendar.getInstance();
                            // "updateAt" must hold a Date; the Calendar here only carries that
                            // instant to the formatter.
                            calendar.setTime((Date) object.get("updateAt"));


                            // Three y letters still print the full year, because SimpleDateFormat
                            // shortens the year only when exactly two are given. HH is the 24-hour
                            // clock.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss", Locale.KOREA);
                            String dateText = dateFormat.format(calendar.getTime());

                            reviews.add(new Review(cName, dateText, rating, content));
                        }

                        // The views are switched and the adapter notified only once, after every
                        // item has been added.
                        emptyView.setVisibility(View.GONE);
                        reviewList.setVisibility(View.VISIBLE);
                        reviewAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_load_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The profile comes from the intent and shows at once, while reviews arrive later from the
     * server.
     */
    private void refreshData() {
        bindProviderInfo();
        loadReviews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_evaluation);

        init();
        setupToolbar();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        _StarterApplication application = (_StarterApplication) getApplication();
    }
}
