/*
 * Stand-in for the swipe-row library, which no registry here serves. A row whose last child, the
 * surface, is dragged to the left to show the first child, the buttons behind it. Released past
 * half of the buttons' width it stays open, else it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface OnOpenListener {
        void onOpen(SwipeLayout layout);
    }

    private final int touchSlop;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private OnOpenListener onOpenListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The offset changes at once with no animation, unlike the library, whose open and close slide
     * the surface smoothly by default.
     */
    public void open() {
        getSurfaceView().setTranslationX(-getChildAt(0).getWidth());
        if (onOpenListener != null) onOpenListener.onOpen(this);
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = startOffset + event.getX() - downX;
                getSurfaceView().setTranslationX(Math.max(-getChildAt(0).getWidth(), Math.min(0, offset)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getSurfaceView().getTranslationX() < -getChildAt(0).getWidth() / 2f) open();
                else close();
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        startOffset = getSurfaceView().getTranslationX();
        dragging = false;
    }
}
