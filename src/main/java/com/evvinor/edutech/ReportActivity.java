/*
 * Builds a mail to the support address from the reported user's id, name and email, which arrive
 * as intent extras, plus the typed report, and hands it to a chooser. The screen closes as soon as
 * the chooser is started.
 */
package com.evvinor.edutech;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Reports a user to support: the report text and the user's details go into a mail.
 */
public class ReportActivity extends AppCompatActivity {
    private EditText reportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Read once; a missing extra appears as the text "null" in the mail body.
        final String uid = getIntent().getStringExtra("uid");
        final String fullName = getIntent().getStringExtra("fullName");
        final String emailId = getIntent().getStringExtra("emailId");
        reportText = (EditText) findViewById(R.id.report_text);

        findViewById(R.id.send_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String report = reportText.getText().toString().trim();
                // An empty or whitespace-only report marks the field with an error and sends
                // nothing.
                if (report.equals("")) {
                    reportText.setError("Report can't be empty");
                    reportText.requestFocus();
                    return;
                }
                // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mail
                // addresses.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report User : " + uid);
                intent.putExtra(Intent.EXTRA_TEXT, "User Id : " + uid + "\nFull Name : " + fullName + "\nEmail Id : " + emailId + "\n\n" + report);
                startActivity(Intent.createChooser(intent, "Send Report"));
                // finish runs right after the chooser starts, whether or not a mail is actually
                // sent.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
