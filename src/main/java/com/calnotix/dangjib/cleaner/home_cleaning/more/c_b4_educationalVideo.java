/*
 * Lists educational videos for the "HC" service, fetched from a Parse Cloud function, and opens a
 * tapped video's URL in a Custom Tab. init builds the RecyclerView around the list videos, which
 * the adapter shares, so loadVideos only appends to that list and then notifies the adapter.
 * onCreate must call init before loadVideos, because the reply handler writes to videos and
 * adapter.
 */
package com.calnotix.dangjib.cleaner.home_cleaning.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.calnotix.dangjib.cleaner.R;
import com.calnotix.dangjib.cleaner._StarterApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class c_b4_educationalVideo extends AppCompatActivity {
    
    Toolbar toolbar;
    TextView titleText;
    
    RecyclerView videoList;
    RecyclerView.LayoutManager layoutManager;
    List<Video> videos;
    VideoAdapter adapter;
    
    ScrollView scrollView;
    
    /**
     * Sends {"serviceId": "HC"} and expects a list of string maps, each with a "title" and a "url"
     * key.
     */
    private void loadVideos() {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceId", "HC");
    
        ParseCloud.callFunctionInBackground("provider.getEducationalVideoUrl", params, new FunctionCallback<ArrayList<HashMap<String, String>>>() {
            @Override
            public void done(ArrayList<HashMap<String, String>> videoList, ParseException e) {
                if (e == null) {
                    // An empty reply leaves the list blank with no message.
                    if (videoList.size() > 0) {
                        for (HashMap<String, String> video: videoList) {
                            String title = video.get("title");
                            String url = video.get("url");
                
                            // An entry lacking either key is dropped, so a map with only a title
                            // adds nothing.
                            if (title != null && url != null) videos.add(new Video(title, url));
                        }
                        // One notify after the loop rebinds all rows at once.
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // On failure only a short toast appears; the list stays empty and the screen
                    // stays open.
                    Toast.makeText(getApplicationContext(), getString(R.string.confLoadingError), Toast.LENGTH_SHORT).show();
                }
            }
        });
    
    }
    
    private void setupToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }
    
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.titleText);
    
        videoList = findViewById(R.id.videoList);
        videoList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        videoList.setLayoutManager(layoutManager);
        videos = new ArrayList<>();
        // The adapter keeps this same list instance, so later additions are what it shows.
        adapter = new VideoAdapter(videos);
        videoList.setAdapter(adapter);
        // Turns off the list's own nested scrolling so a scrolling parent takes the gesture.
        videoList.setNestedScrollingEnabled(false);
    
        scrollView = findViewById(R.id.element_scroll);
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_b4_educational_video);
        init();
        setupToolbar();
        loadVideos();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        _StarterApplication app = (_StarterApplication) getApplication();
        
    }
    
    /**
     * Uses a single view type; every row comes from item_c_b4_educational_video and is bound from
     * the shared videos list.
     */
    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        
        List<Video> videos;
        
        private VideoAdapter(List<Video> videos) {
            this.videos = videos;
        }
        
        @Override
        public int getItemCount() {
            return videos.size();
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // still passed so the row gets its layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_c_b4_educational_video, parent, false);
            return new VideoViewHolder(v);
        }
        
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates VideoViewHolder.
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            Video video = videos.get(position);
            // The URL is held in a local so the listener opens the video at this position;
            // rebinding a recycled row sets a new listener that replaces the old one.
            String url = video.getUrl();
            
            viewHolder.titleText.setText(video.getTitle());
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A Custom Tab with default options is built on each tap and launched with
                    // this activity as context.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    CustomTabsIntent intent = builder.build();
                    intent.launchUrl(c_b4_educationalVideo.this, Uri.parse(url));
                }
            });
        }
        
        class VideoViewHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private RelativeLayout container;
            
            public VideoViewHolder(@NonNull View itemView) {
                super(itemView);
                
                titleText = itemView.findViewById(R.id.title);
                // The row's click target is its view with id loadingPopupContainer.
                container = itemView.findViewById(R.id.loadingPopupContainer);
            }
        }
    }
    
    /**
     * Holds one title and URL; loadVideos creates it only when both are non-null.
     */
    private class Video {
        String title;
        String url;
        
        private Video(String title, String url) {
            this.title = title;
            this.url = url;
        }
        
        private String getTitle() {
            return this.title;
        }
        
        private String getUrl() {
            return this.url;
        }
    }
    
}
