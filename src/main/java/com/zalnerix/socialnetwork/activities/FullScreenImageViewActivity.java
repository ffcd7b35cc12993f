/*
 * Loads one post picture into a full-screen image view with Picasso, taking the file name from the
 * launching intent; the placeholder shows while loading and stays if the load fails.
 */
package com.zalnerix.socialnetwork.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.zalnerix.socialnetwork.R;
import com.squareup.picasso.Picasso;

/**
 * Shows a post's picture full screen. The "image" extra is the picture's file name, as
 * SinglePostActivity passes it, under the backend's image/home/ folder.
 */
public class FullScreenImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        ImageView fullImage = (ImageView) findViewById(R.id.fullImage);
        // Picasso fetches in the background, so onCreate returns before the picture arrives.
        Picasso.with(this)
                .load("https://api.example/Backend/image/home/" + getIntent().getStringExtra("image"))
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .into(fullImage);
    }
}
