package com.app.videostatusapp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.videostatusapp.utility.ProgressWheel;
import com.app.videostatusapp.utility.SharedPrefreanceStatus;
import com.myapp.video.apps.videostatus.R;

public class AboutActivity extends AppCompatActivity {
    private WebView webview;
    private Context context;
    private Activity activity;
    private Toolbar toolbar;
    private ProgressWheel progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.context = getApplicationContext();
        this.activity = this;
        SharedPrefreanceStatus sharedPrefreanceStatus = new SharedPrefreanceStatus(context);
        initialization();
        String url = sharedPrefreanceStatus.getString(sharedPrefreanceStatus.ABOUT, "");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        openURL(url);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                // The default returns false, so the followed link still loads inside this WebView
                // instead of being handed to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);


            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run before openURL and the listeners in onCreate, because it assigns the webview,
     * toolbar and progressBar fields they use.
     */
    private void initialization() {
        webview = (WebView) findViewById(R.id.webView1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressWheel) findViewById(R.id.progressBar2);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("About Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }


    public void openURL(String url) {
        webview.loadUrl(url);

    }

}
