/*
 * Measures an image view so that it follows its drawable's aspect ratio when adjust-view-bounds is
 * on and only one side is fixed by the parent. The setter override records the flag in a field,
 * and onMeasure reads it. When the other side is derived, it is clamped to the offered space
 * unless an ancestor delays child pressed state. In every other case measuring falls back to the
 * standard ImageView logic.
 */
package azan.prayer.time.finland.coran.reader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

public class AdjustableImageView extends AppCompatImageView {
    /**
     * Mirrors the last value passed to setAdjustViewBounds so onMeasure can read it; false until
     * the setter runs.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the flagged path derives a size; without a drawable or with the flag off, the
        // standard measurement applies.
        if (mAdjustViewBounds) {
            final int dw = d.getIntrinsicWidth();
            final int dh = d.getIntrinsicHeight();
            final int maxh = MeasureSpec.getSize(heightMeasureSpec);
            final int maxw = MeasureSpec.getSize(widthMeasureSpec);
            final int maxhmode = MeasureSpec.getMode(heightMeasureSpec);
            final int maxwmode = MeasureSpec.getMode(widthMeasureSpec);
            // Height is fixed and width is free, so width follows the drawable's ratio: maxh 600
            // with a 300x400 drawable gives w = 600*300/400 = 450.
            if (maxhmode == MeasureSpec.EXACTLY && maxwmode != MeasureSpec.EXACTLY) {
                final int w = maxh * dw / dh;
                // Inside a scrolling ancestor the derived width is kept as is; otherwise it is
                // limited to the offered width.
                if (isInScrollingContainer_2())
                    setMeasuredDimension(w, maxh);
                else
                    setMeasuredDimension(Math.min(w, maxw), Math.min(maxh, maxh));
            } else if (maxwmode == MeasureSpec.EXACTLY && maxhmode != MeasureSpec.EXACTLY) {
                // Width is fixed and height is free, so height is scaled from the intrinsic size:
                // maxw 300 with a 300x400 drawable gives h = 400.
                final int h = maxw * dh / dw;
                if (isInScrollingContainer_2())
                    setMeasuredDimension(maxw, h);
                else
                    setMeasuredDimension(Math.min(maxw, maxw), Math.min(h, maxh));
            } else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    /**
     * Walks up the parent chain and returns true at the first ViewGroup ancestor whose
     * shouldDelayChildPressedState is true, as scrolling containers report; stops at the first
     * parent that is not a ViewGroup.
     */
    private boolean isInScrollingContainer_2() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
}
