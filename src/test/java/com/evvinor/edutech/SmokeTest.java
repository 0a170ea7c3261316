package com.evvinor.edutech;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvinor.JavaClasses.Constant;
import com.evvinor.POJO.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SmokeTest extends AppTest {

    @Test
    public void homeListsQuestion() throws Exception {
        String uid = signUp("a@b.com");
        write("users/" + uid, new com.evvinor.POJO.User(uid));
        Constant.favoriteSubject = "0jqxbemdn0009p34y6n3 ";
        write("Questions/q1", new Question("{}", "Jan 01, 2019", "q1", uid, "0jqxbemdn0009p34y6n3 ", System.currentTimeMillis() / 1000, 0, 0, "What is force", "Physics ", "", 0, false));
        SubjectActivity activity = start(SubjectActivity.class, new Intent(RuntimeEnvironment.getApplication(), SubjectActivity.class));
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        System.out.println("items " + list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
