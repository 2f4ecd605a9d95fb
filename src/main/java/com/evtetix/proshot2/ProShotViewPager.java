/*
 * A ViewPager that can block swiping in one direction or all directions, and that lets its host
 * claim a touch before the pager acts on it. The constructor requires the context to implement
 * OnViewPagerInteractionListener. Both touch methods record where the finger went down, pass that
 * point with each event to the host, and honour setAllowedSwipeDirection, which defaults to all.
 * The intercept path also tracks whether the current drag goes to the right.
 */
package com.evtetix.proshot2;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ProShotViewPager extends ViewPager {

    public enum SwipeDirection
    {
        all, left, right, none ;
    }

    /**
     * Updated on each intercepted ACTION_MOVE: for a down at x 100 and a move to x 150, 100 - 150
     * = -50 < 0 gives true.
     */
    public boolean isMoveDirectionRight = false;
    private float initialXValue;
    private float initialYValue;
    private SwipeDirection direction;

    public ProShotViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        direction = SwipeDirection.all;

        // Make sure our activity implements the correct callback
        if (context instanceof OnViewPagerInteractionListener) {
            mListener = (OnViewPagerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * A null event is consumed. In right mode the host still sees the event, but its answer is
     * ignored and the event is always consumed, so the pager never scrolls. Otherwise an allowed
     * swipe the host claims returns false, and one it doesn't claim goes to ViewPager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(ev == null)
            return true;

        try {
            // getAction() returns the raw action, so a pointer index packed into the value keeps
            // it from matching ACTION_DOWN.
            switch(ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    initialXValue = ev.getX();
                    initialYValue = ev.getY();
                    break;
            }

            // When only right swipes are allowed, the UI gets the motion event and the pager consumes it
            if(direction == SwipeDirection.right)
            {
                {
                    if(mListener.willUIHandleTheMotionEvent(ev, new Point((int)initialXValue, (int)initialYValue)) || true)
                        return true;
                }
            }

            if (this.IsSwipeAllowed(ev)) {
                if(mListener.willUIHandleTheMotionEvent(ev, new Point((int)initialXValue, (int)initialYValue)))
                    return false;

                return super.onTouchEvent(ev);
            }
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Without an adapter, or for a null event, the touch is intercepted. A host claim stops
     * interception; otherwise ViewPager decides. In right mode a blocked event is still shown to
     * the host, but not intercepted.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try
        {
            if(getAdapter() == null || ev == null)
                return true;

            switch(ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    initialXValue = ev.getX();
                    initialYValue = ev.getY();
                    break;
            }

            if(ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                // A move that ends exactly at the down x counts as not moving right.
                if (initialXValue - ev.getX() < 0)
                    isMoveDirectionRight = true;
                else
                    isMoveDirectionRight = false;
            }

            if(this.IsSwipeAllowed(ev))
            {
                if(mListener.willUIHandleTheMotionEvent(ev, new Point((int)initialXValue, (int)initialYValue)))
                    return false;

                return super.onInterceptTouchEvent(ev);
            }

            // When only right swipes are allowed, still pass the motion event to the UI
            if(direction == SwipeDirection.right)
            {
                {
                    mListener.willUIHandleTheMotionEvent(ev, new Point((int)initialXValue, (int)initialYValue));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * all always allows and none never does. ACTION_DOWN resets the origin and allows. On
     * ACTION_MOVE, right mode blocks drags whose x grew and left mode blocks drags whose x shrank.
     * For a down at x 200 and a move to x 260, diffX = 60 > 0, so right mode blocks it. Any other
     * action is allowed.
     */
    private boolean IsSwipeAllowed(MotionEvent event) {
        // this.direction.all reaches the enum constant through the field, so it is the same as
        // SwipeDirection.all.
        if(direction == this.direction.all) return true;

        if(direction == this.direction.none )//disable any swipe
            return false;

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            initialXValue = event.getX();
            initialYValue = event.getY();
            return true;
        }

        if(event.getAction() == MotionEvent.ACTION_MOVE) {

            try
            {
                float diffX = event.getX() - initialXValue;
                if (diffX > 0 && direction == SwipeDirection.right) {
                    // swipe from left to right detected
                    return false;
                }
                else if (diffX < 0 && direction == SwipeDirection.left) {
                    // swipe from right to left detected
                    return false;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return true;
    }

    public void setAllowedSwipeDirection(SwipeDirection direction) {
        this.direction = direction;
    }

    // Lets the host decide whether the UI handles a motion event before the pager does
    private OnViewPagerInteractionListener mListener;
    /**
     * Returning true claims the event for the UI: the pager then neither intercepts it nor scrolls
     * with it.
     */
    public interface OnViewPagerInteractionListener
    {
        boolean willUIHandleTheMotionEvent(MotionEvent ev, Point initialDownCoord);
    }
}
