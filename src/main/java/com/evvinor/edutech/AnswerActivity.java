package com.evvinor.edutech;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.google.firebase.database.DatabaseReference;

public class AnswerActivity extends AppCompatActivity {
    public static String questionId, uid, userId, subjectId, branchId;
    public static ProgressDialog progressDialog;
    public static Context ctx;
    public static DatabaseReference answers, answersLikes, bestAnswers, users, usersMilestone, usersSetting, usersBlockList, usersMetaData, myTiks, answerSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
