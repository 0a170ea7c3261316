/*
 * Rejects a blank message; otherwise it hands a mailto intent with a fixed subject and the trimmed
 * text to a chooser and closes. The sending itself happens in whichever mail app the user picks.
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
 * Writes to support: the message goes into a mail to the support address.
 */
public class ContactUs extends AppCompatActivity {
    private EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        message = (EditText) findViewById(R.id.message);

        findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a whitespace-only message count as empty.
                if (message.getText().toString().trim().equals("")) {
                    message.setError("Message can't be empty");
                    message.requestFocus();
                    return;
                }
                // ACTION_SENDTO with a mailto: URI lets only apps that handle email appear in the
                // chooser; the address comes from a string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
                // Sends the same trimmed text that was checked above.
                intent.putExtra(Intent.EXTRA_TEXT, message.getText().toString().trim());
                startActivity(Intent.createChooser(intent, "Send Message"));
                // The screen closes as soon as the chooser opens, whether or not the mail is sent.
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
