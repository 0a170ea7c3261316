package com.evvinor.edutech;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import com.evvinor.POJO.AwardModel;

public class AchievementActivity extends AppCompatActivity {
    public static AwardModel award;
    public static String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
