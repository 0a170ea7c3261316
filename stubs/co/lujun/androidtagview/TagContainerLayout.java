// Stand-in for the tag view library: a layout that shows text tags as TagViews in wrapping rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private final int spacing;
    private boolean enableCross;
    private TagView.OnTagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    public void setEnableCross(boolean enableCross) {
        this.enableCross = enableCross;
        for (int i = 0; i < getChildCount(); i++) {
            getTagView(i).setEnableCross(enableCross);
        }
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addTag(tag);
        }
    }

    public List<String> getTags() {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            tags.add(getTagView(i).getText());
        }
        return tags;
    }

    public void addTag(String text) {
        addTag(text, getChildCount());
    }

    public void addTag(String text, int position) {
        final TagView tag = new TagView(getContext(), text);
        tag.setEnableCross(enableCross);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cross = tag.takeCrossTouch();
                if (listener == null) {
                    return;
                }
                if (cross) {
                    listener.onTagCrossClick(indexOfChild(tag));
                } else {
                    listener.onTagClick(indexOfChild(tag), tag.getText());
                }
            }
        });
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onTagLongClick(indexOfChild(tag), tag.getText());
                }
                return true;
            }
        });
        addView(tag, position);
    }

    public void removeTag(int position) {
        removeViewAt(position);
    }

    public TagView getTagView(int position) {
        return (TagView) getChildAt(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] size = arrange(width, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec), resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /** Places the tags left to right, wrapping to a new row when one does not fit; returns the used width and height. */
    private int[] arrange(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, right = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            right = Math.max(right, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return new int[]{right + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
