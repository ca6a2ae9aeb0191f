/*
 * Shows a bundled HTML guide from the app's assets in a WebView with JavaScript turned on, and
 * closes the screen when its back button is tapped.
 */
package com.mellevia.texttospeech;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.rennevan.yachttimertrial.R;

public class HelpViewActivity extends Activity implements View.OnClickListener {
    Button backButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        WebView help = findViewById(R.id.webview_help);
        WebSettings webSettings = help.getSettings();
        // JavaScript is enabled before loadUrl, so scripts in the guide run from the first load.
        webSettings.setJavaScriptEnabled(true);
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        help.loadUrl("file:///android_asset/yachtguide.html");
    }

    @Override
    public void onClick(View v) {
        // The id check means a click from any other view leaves the activity open.
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }
}
