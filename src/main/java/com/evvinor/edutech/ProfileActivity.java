package com.evvinor.edutech;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.evvinor.POJO.User;
import com.evvinor.POJO.UserMetaData;

public class ProfileActivity extends AppCompatActivity {
    public static User person;
    public static UserMetaData userMeta;
    public static Context profileActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
