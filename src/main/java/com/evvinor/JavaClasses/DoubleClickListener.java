package com.evvinor.JavaClasses;

import android.os.Handler;
import android.view.View;

/**
 * Tells single from double clicks by counting the clicks that arrive within 300 ms of the first
 * one.
 */
public abstract class DoubleClickListener implements View.OnClickListener{

    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    /**
     * The counter is static, so clicks on every view using this listener share it.
     */
    public static int counter = 0;


    @Override
    public void onClick(final View v) {
        // counting clicks
        counter++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //after 300 ms the counts will be checked
                if (counter == 2) {
                    //if there are two clicks fire onDoubleClick
                    onDoubleClick(v);
                }
                // Each click posts its own delayed check, so a double click runs the check twice
                // while the counter is 2, and a third click makes both checks match nothing.
                if (counter == 1) {
                    //if there is one click fire onSingleClick
                    onSingleClick(v);
                }
            }
        }, DOUBLE_CLICK_TIME_DELTA);
    }

    /**
     * Your onSingleClick activity goes here
     * @param v
     */
    public abstract void onSingleClick(View v);

    /**
     * Your onDoubleClick activity goes here
     * @param v
     */
    public abstract void onDoubleClick(View v);
}
