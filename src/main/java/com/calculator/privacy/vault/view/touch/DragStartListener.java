/*
 * Passes every touch the RecyclerView sees to a GestureDetector but never intercepts, so
 * onTouchEvent here is never called and the list keeps its normal scrolling and clicks. On a long
 * press it finds the child under the finger and hands that child's holder to the subclass's
 * onStartDrag.
 */
package com.calculator.privacy.vault.view.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onStartDrag for the item under a long press. Touches are only watched, never taken, so the
 * item's own click and long click still fire.
 */
public abstract class DragStartListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;

    public DragStartListener(final RecyclerView recyclerView) {
        gestureDetector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // A press on empty space between items finds no child, so no drag starts.
                        if (child != null) {
                            onStartDrag(recyclerView.getChildViewHolder(child));
                        }
                    }
                });
    }

    public abstract void onStartDrag(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the list and its children; the detector only
        // watches it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
