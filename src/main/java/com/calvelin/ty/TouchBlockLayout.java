/*
 * A RelativeLayout that intercepts every touch, so its children get no touch events and the
 * layout's own onTouchEvent receives them.
 */
package com.calvelin.ty;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchBlockLayout extends RelativeLayout {

    public TouchBlockLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
