/*
 * A ListView that measures itself at the full height of all its rows and writes that height into
 * its layout params, so its content doesn't scroll inside it.
 */
package com.evvinor.JavaClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context) {
        super(context);
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measure with an effectively unbounded height so every row is laid out
        int heightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        // MeasureSpec keeps the mode in the top two bits, leaving 30 bits for size, so MAX_VALUE
        // >> 2 (536870911) fits as an effectively unbounded limit.
        super.onMeasure(widthMeasureSpec, heightMeasure);

        ViewGroup.LayoutParams params = getLayoutParams();
        // Fixing the measured height in the params makes the parent lay the list out at that full
        // height.
        params.height = getMeasuredHeight();
    }

}
