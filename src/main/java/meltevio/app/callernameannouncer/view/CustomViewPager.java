/*
 * A ViewPager whose swiping can be switched off at run time. One flag is read by both the
 * intercept and the touch handler, so while it is false the pager neither takes touches from its
 * children nor starts a drag.
 */
package meltevio.app.callernameannouncer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{

    /**
     * Starts true, so the pager swipes like a normal ViewPager until disabled.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent)
    {
        if ( pagingEnabled )
        {
            return super.onInterceptTouchEvent(motionEvent);
        }
        else
        {
            // Returning false leaves the touch with the child views instead of claiming it for a
            // swipe.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        if ( pagingEnabled )
        {
            return super.onTouchEvent(motionEvent);
        }
        else
        {
            // False marks the event as unhandled, so no drag begins.
            return false;
        }
    }

    /**
     * The flag is read on each touch event, so a change applies from the next event delivered.
     */
    public void setPagingEnabled(boolean enabled)
    {
        pagingEnabled = enabled;
    }

}
