/*
 * Reads the user's tiked questions grouped by subject, then reads the whole subject catalogue to
 * name each group, and lists the groups with their question counts. The two reads are one-shot and
 * nested: the catalogue is fetched only when there is at least one tiked subject.
 * subjectNameArrayList is both the adapter's data and the lookup used by the item click, so row
 * positions line up with list indexes. The progress dialog stays up until one of the callbacks
 * dismisses it.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinor.Adapters.MyTikAdapter;
import com.evvinor.POJO.SubjectName;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Lists the subjects in which the user tiked questions, with how many; a subject opens its tiked
 * questions.
 */
public class MyTikSubject extends AppCompatActivity {

    private ListView listView;
    private TextView emptyView;
    private ProgressDialog progressDialog;
    /**
     * Filled once by the catalogue callback; row position i maps to element i.
     */
    private ArrayList<SubjectName> subjectNameArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tik_subject);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getDrawable(R.drawable.ic_back_button));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.empty_view);
        subjectNameArrayList = new ArrayList<>();

        progressDialog = new ProgressDialog(MyTikSubject.this, ProgressDialog.THEME_HOLO_DARK);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {}
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.progress_dialog);

        // Attached before any data loads; rows exist only after the adapter is set, so
        // get(position) stays in range.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyTikSubject.this, SubscribedFeedActivity.class);
                // SubscribedFeedActivity is opened in its "myTiks" mode with the clicked subject's
                // id and name.
                intent.putExtra("control", "myTiks");
                intent.putExtra("subject_id", subjectNameArrayList.get(position).getSubjectId());
                intent.putExtra("subject_name", subjectNameArrayList.get(position).getSubjectName());
                startActivity(intent);
            }
        });

        // Each child of the user's node is a subject id, and each grandchild is one tiked
        // question.
        SubjectActivity.myTiks.child(SubjectActivity.userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot tikedSubjects) {
                // With no tiked subjects the list is hidden and the no_tik text is shown instead;
                // the catalogue is not read.
                if (tikedSubjects.getChildrenCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setText(getString(R.string.no_tik));
                    emptyView.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                } else {
                    FirebaseDatabase.getInstance().getReference("sub_catagories").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot subjects) {
                            // Iterates the captured outer snapshot, so rows follow the order of
                            // the tiked subjects, not the catalogue. Example: tiks {s1: {q1, q2},
                            // s3: {q9}} give rows (s1, name of s1, 2) and (s3, name of s3, 1). A
                            // subject missing from sub_catagories gets a null name.
                            for (DataSnapshot tikedSubject : tikedSubjects.getChildren()) {
                                subjectNameArrayList.add(new SubjectName(tikedSubject.getKey(),
                                        (String) subjects.child(tikedSubject.getKey()).child("subjectName").getValue(),
                                        tikedSubject.getChildrenCount()));
                            }
                            listView.setAdapter(new MyTikAdapter(MyTikSubject.this, subjectNameArrayList));
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On cancel the list stays empty and only the dialog is closed.
                            progressDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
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
