/*
 * Shows the help screen and wires its three buttons to TermOfService, each passing a different
 * "control" extra that names the page to show. The toolbar's home arrow behaves like Back.
 */
package com.evvinor.edutech;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Help: the FAQ, the terms of use and the privacy policy, each shown by TermOfService.
 */
public class HelpFeedback extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Each call binds one button; the string sent as the "control" extra is the only thing
        // that differs between the three pages.
        openPage(R.id.faqs, "faqs");
        openPage(R.id.terms_of_use, "TermOfService");
        openPage(R.id.privacy_policy, "PrivacyPolicy");
    }

    /**
     * control is final so the anonymous listener can capture it; every click builds a fresh
     * intent.
     */
    private void openPage(int buttonId, final String control) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpFeedback.this, TermOfService.class);
                intent.putExtra("control", control);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow set up in onCreate arrives as android.R.id.home; any other item goes to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
