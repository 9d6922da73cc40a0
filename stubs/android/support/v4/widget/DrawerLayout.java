/* Stand-in for the Android support library's DrawerLayout (not served by any reachable registry): a FrameLayout whose children
   with a horizontal android:layout_gravity (start/end/left/right) are drawers, hidden until opened by openDrawer or a drag
   from that edge; a touch outside an open drawer closes it. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private float downX = -1;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Horizontal side (LEFT or RIGHT) of a drawer child, 0 for content. */
    private int side(int gravity) {
        return gravity == -1 ? 0 : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & (Gravity.LEFT | Gravity.RIGHT);
    }

    private int sideOf(View child) {
        int s = side(((LayoutParams) child.getLayoutParams()).gravity);
        return s == Gravity.LEFT || s == Gravity.RIGHT ? s : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
            if (sideOf(getChildAt(i)) != 0) getChildAt(i).setVisibility(GONE);
    }

    private void show(int gravity, boolean open) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (sideOf(v) != 0 && sideOf(v) == side(gravity)) {
                v.setVisibility(open ? VISIBLE : GONE);
                if (open) v.bringToFront();
            }
        }
    }

    public void openDrawer(int gravity) {
        show(gravity, true);
    }

    public void closeDrawer(int gravity) {
        show(gravity, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX(), edge = 20 * getResources().getDisplayMetrics().density;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (sideOf(v) != 0 && v.getVisibility() == VISIBLE && (x < v.getLeft() || x > v.getRight())) {
                    closeDrawer(sideOf(v));
                    downX = -1;
                    return true;
                }
            }
            downX = x < edge || x > getWidth() - edge ? x : -1;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0 && Math.abs(x - downX) > edge) {
            openDrawer(downX < edge ? Gravity.LEFT : Gravity.RIGHT);
            downX = -1;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        onInterceptTouchEvent(e);
        return true;
    }
}
