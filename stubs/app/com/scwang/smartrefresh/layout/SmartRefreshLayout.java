package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.c;

/**
 * Stand-in for the pull-to-refresh layout: it holds its content; pulling down a quarter of its
 * height, or k(), starts a refresh by calling the listener set with a(c); g() finishes it.
 */
public class SmartRefreshLayout extends FrameLayout implements j {
    private c listener;
    private boolean refreshing;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void k() {
        refreshing = true;
        if (listener != null) {
            listener.a_(this);
        }
    }

    public void g() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing
                && event.getY() - downY > getHeight() / 4f) {
            k();
        }
        return super.dispatchTouchEvent(event);
    }
}
