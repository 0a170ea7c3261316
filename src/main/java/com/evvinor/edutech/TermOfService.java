/*
 * Shows one of three web pages in a WebView, picked by the "control" string extra on the launching
 * Intent, and sets a matching title in a TextView. onCreate sets up the toolbar with an up arrow
 * and configures the WebView. It then shows a non-cancelable progress dialog and loads the page.
 * Each branch installs a WebViewClient that keeps link clicks inside the same WebView, shows the
 * dialog again for each navigation and dismisses it when a page finishes. onOptionsItemSelected
 * makes the up arrow behave like the back key.
 */
package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class TermOfService extends AppCompatActivity {
    private WebView myWebView;
    private TextView titleName;
    private String control;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_service);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        // The toolbar's own title is hidden because titleName carries the page title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myWebView = (WebView) findViewById(R.id.webview);
        titleName = (TextView) findViewById(R.id.title_name);

        Intent intent = getIntent();
        // Can be null when the extra is absent. Only the exact values "TermOfService", "faqs" and
        // "PrivacyPolicy" load a page.
        control = intent.getStringExtra("control");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        // Overview mode with a wide viewport zooms out so the whole page width fits the screen on
        // first load.
        myWebView.getSettings().setUseWideViewPort(true);


        // The same dialog instance is shared by onCreate and every WebViewClient callback below.
        progressDialog = new ProgressDialog(TermOfService.this, ProgressDialog.THEME_HOLO_DARK);
        // A BadTokenException thrown by show is caught, so the rest of onCreate still runs.
        try {
            // The dialog is shown before any page is chosen. If no branch matches, it is dismissed
            // at once, since it is not cancelable and would block the screen.
            progressDialog.show();

        } catch (WindowManager.BadTokenException e) {

        }

        progressDialog.setCancelable(false);
        // The transparent background with the custom layout set after show replaces the default
        // dialog frame, so only the contents of progress_dialog are visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        if ("TermOfService".equals(control)) {
            titleName.setText("Term Of Use");
            // WebViewClient allows you to handle
            // onPageFinished and override Url loading.
            myWebView.setWebViewClient(new WebViewClient() {

                // Returning true after loading the URL in this view keeps navigation inside the
                // activity; the dialog reappears until the matching onPageFinished.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    progressDialog.show();
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });
            myWebView.loadUrl("https://app.example/app-links/html/terms_conditions.html");
        } else if (("faqs".equals(control))) {
            titleName.setText("Faq's");
            // Same client behaviour as the terms branch: links stay in this WebView and the dialog
            // covers each load.
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    progressDialog.show();
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });
            myWebView.loadUrl("https://app.example/app-links/html/faq.html");
        } else if ("PrivacyPolicy".equals(control)) {
            titleName.setText("Privacy Policy");
            // Same client behaviour again, for the privacy page.
            myWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    progressDialog.show();
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }
            });
            myWebView.loadUrl("https://app.example/app-links/html/Privacy_Policy.html");
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it is routed to onBackPressed so
        // it acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
