/* Stand-in for the Android support library's ViewPager (not served by any reachable registry):
   shows its adapter's current page, moves with setCurrentItem or a horizontal swipe, and tells the listener. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private PagerAdapter adapter;
    private int current;
    private OnPageChangeListener listener;
    private PageTransformer transformer;
    private float downX, downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        if (adapter.getCount() > 0) adapter.instantiateItem(this, 0);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item == current || item < 0 || item >= adapter.getCount()) return;
        adapter.instantiateItem(this, current = item);
        // Only onPageSelected is ever called here. The support library also reports onPageScrolled
        // and onPageScrollStateChanged while pages move.
        if (listener != null) listener.onPageSelected(item);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        // Pages always get position 0 here. The support library calls transformPage with each
        // page's changing scroll offset.
        for (int i = 0; i < getChildCount(); i++) transformer.transformPage(getChildAt(i), 0);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (transformer != null) transformer.transformPage(child, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return swipe(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        swipe(e);
        return true;
    }

    private boolean swipe(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = e.getX() - downX;
            if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                setCurrentItem(current + (dx < 0 ? 1 : -1));
                downX = Float.NaN; // the same ACTION_UP may reach onTouchEvent too once the old page is gone
                return true;
            }
        }
        return false;
    }
}
