// Stand-in for the tooltip library: a text tooltip shown in a popup below its anchor view, closed per its close policy.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private static final SparseArray<PopupWindow> showing = new SparseArray<>();

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public enum Gravity {
        BOTTOM
    }

    public static class ClosePolicy {
        private boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class Builder {
        private final int id;
        private View anchor;
        private ClosePolicy closePolicy = new ClosePolicy();
        private long showDuration;
        private CharSequence text;
        private int maxWidth;
        private boolean arrow, overlay;

        public Builder(int id) {
            this.id = id;
        }

        /**
         * The gravity argument is ignored, so show always places the popup below the anchor, while
         * the library places the tooltip on the side that the gravity names.
         */
        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            showDuration = milliseconds;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Context context;
        private final Builder builder;

        TooltipView(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
        }

        /** Shows the text below the anchor, replacing a tooltip with the same id still showing. */
        public void show() {
            if (showing.get(builder.id) != null) {
                showing.get(builder.id).dismiss();
            }
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (builder.arrow) {
                TextView arrow = new TextView(context);
                arrow.setText("\u25B2");
                arrow.setTextColor(Color.DKGRAY);
                content.addView(arrow);
            }
            TextView text = new TextView(context);
            int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setBackgroundColor(Color.DKGRAY);
            text.setTextColor(Color.WHITE);
            text.setMaxWidth(builder.maxWidth);
            text.setText(builder.text);
            content.addView(text);

            final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(builder.closePolicy.outsideClose);
            popup.setFocusable(builder.closePolicy.outsideConsume);
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (builder.closePolicy.insideClose) {
                        popup.dismiss();
                    }
                    return builder.closePolicy.insideConsume;
                }
            });
            final Drawable highlight = new ColorDrawable(0x4033B5E5);
            if (builder.overlay) {
                highlight.setBounds(0, 0, builder.anchor.getWidth(), builder.anchor.getHeight());
                builder.anchor.getOverlay().add(highlight);
            }
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    builder.anchor.getOverlay().remove(highlight);
                    if (showing.get(builder.id) == popup) {
                        showing.remove(builder.id);
                    }
                }
            });
            if (builder.showDuration > 0) {
                content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                }, builder.showDuration);
            }
            showing.put(builder.id, popup);
            popup.showAsDropDown(builder.anchor);
        }
    }
}
