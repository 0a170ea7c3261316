// Stand-in for the tag view library: one tag, drawn as its text on a rounded background with an optional cross.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TagView extends View {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float density;
    private int backgroundColor = 0xFFE0E0E0;
    private boolean enableCross;
    private boolean crossTouched;

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    TagView(Context context, String text) {
        super(context);
        this.text = text;
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setContentDescription(text);
    }

    public String getText() {
        return text;
    }

    public void setTagBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setEnableCross(boolean enableCross) {
        this.enableCross = enableCross;
        requestLayout();
        invalidate();
    }

    /** Whether the touch that made the last click started on the cross; reading it forgets it. */
    boolean takeCrossTouch() {
        boolean touched = crossTouched;
        crossTouched = false;
        return touched;
    }

    private float padding() {
        return 10 * density;
    }

    private float crossSize() {
        return enableCross ? paint.getTextSize() * 0.6f + padding() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(paint.measureText(text) + crossSize() + 2 * padding());
        int height = Math.round(paint.descent() - paint.ascent() + padding());
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            crossTouched = enableCross && event.getX() >= getWidth() - padding() - crossSize();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        boolean dark = Color.red(backgroundColor) * 299 + Color.green(backgroundColor) * 587 + Color.blue(backgroundColor) * 114 < 128000;
        paint.setColor(dark ? Color.WHITE : Color.BLACK);
        canvas.drawText(text, padding(), getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        if (enableCross) {
            float half = paint.getTextSize() * 0.3f;
            float x = getWidth() - padding() - half;
            float y = getHeight() / 2f;
            paint.setStrokeWidth(2 * density);
            canvas.drawLine(x - half, y - half, x + half, y + half, paint);
            canvas.drawLine(x - half, y + half, x + half, y - half, paint);
        }
    }
}
