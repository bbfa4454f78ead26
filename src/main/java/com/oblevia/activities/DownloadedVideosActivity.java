/*
 * Shows, one per line, the names of the videos that the local database lists as downloaded for the
 * signed-in user, or a no-downloads message when there are none. The back icon closes the screen.
 */
package com.oblevia.activities;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.oblevia.BaseActivity;
import com.oblevia.R;
import com.oblevia.database.DBHelper;
import com.oblevia.models.Video;

import java.util.ArrayList;

/**
 * Lists the names of the user's finished offline downloads.
 */
public class DownloadedVideosActivity extends BaseActivity {

    @Override
    public void setLayoutView() {
        LayoutInflater.from(this).inflate(R.layout.activity_text_content, lnrContainer);
        tvHeader.setText(R.string.my_downloads);
        // Starts empty so that, without user data, the loop adds nothing and the no-downloads text
        // is shown.
        ArrayList<Video> videos = new ArrayList<>();
        if (data != null)
            videos = DBHelper.getInstance(this).getDownloadVideos(data.getUserId());
        StringBuilder names = new StringBuilder();
        for (Video video : videos)
            names.append(video.getVideoname()).append('\n');
        TextView txtContent = findViewById(R.id.txtContent);
        // trim drops the newline after the last name; for example, videos A and B give "A\nB".
        txtContent.setText(videos.isEmpty() ? getString(R.string.no_downloads) : names.toString().trim());
    }

    @Override
    public void initialization() {
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setOnClickListener(view -> onBackPressed());
    }
}
