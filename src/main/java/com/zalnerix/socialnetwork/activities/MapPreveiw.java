/*
 * Opens a WebView on a map site's search page for the place name passed in the intent, with
 * JavaScript on so the map can draw.
 */
package com.zalnerix.socialnetwork.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnerix.socialnetwork.R;

/**
 * Shows the place of the "place" extra on a web map search.
 */
public class MapPreveiw extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the map's own redirects inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // Uri.encode escapes spaces and reserved characters so the name stays one query value,
        // e.g. Rio de Janeiro becomes Rio%20de%20Janeiro.
        webView.loadUrl("https://www.openstreetmap.org/search?query=" + Uri.encode(getIntent().getStringExtra("place")));
    }
}
