package uk.co.syrodex.common.ui.scrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NestedScrollView whose touch scrolling can be switched off.
 */
public class LockedScrollView extends NestedScrollView {

    private boolean locked = false;

    public LockedScrollView(@NonNull Context context) {
        super(context);
    }

    public LockedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LockedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting means the view does not take a drag away from its children. Scrolling
        // from code is unaffected.
        if (locked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no child takes do not scroll the view either.
        if (locked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @return True if the scroll is locked.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Lock or unlock scrolling.
     *
     * @param locked True to lock scrolling.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

}
