/*
 * Loads the embedded player page for the video ID from the intent into a full-screen WebView.
 */
package com.zalnerix.socialnetwork.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnerix.socialnetwork.R;

/**
 * Plays the YouTube video of the "videoID" extra in YouTube's embedded web player.
 */
public class YoutubeVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        // The player needs JavaScript, and a WebChromeClient to play HTML5 video.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps links and redirects inside this view instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        // The ID alone forms the last path segment, e.g. an ID abc123 opens embed/abc123.
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("videoID"));
    }
}
