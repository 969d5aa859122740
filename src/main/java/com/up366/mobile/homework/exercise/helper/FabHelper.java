/*
 * Makes a TextView draggable through its translation and reports plain taps through a callback. At
 * ACTION_DOWN the listener records the raw touch point and the view's translation. On move it
 * shifts the view by the finger's offset once that offset exceeds the system touch slop. At
 * ACTION_UP it calls onMove only if no drag happened.
 */
package com.up366.mobile.homework.exercise.helper;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 可拖动的浮动按钮, 点击(未拖动)时回调
 */
public class FabHelper {

    public interface CallBack {
        void onMove();
    }

    public static void initFAB(Activity activity, final TextView fab, final CallBack callBack) {
        // Touch slop in pixels for this device. Finger jitter below it is not treated as a drag.
        final int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        fab.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = v.getTranslationX();
                        startY = v.getTranslationY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // The OR-assign makes a gesture that once crossed the slop stay a drag,
                        // even if the finger returns near the start point.
                        moved |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        if (moved) {
                            // The offset is measured from the down point in raw screen coordinates
                            // and added to the starting translation, so the view follows the
                            // finger without jumping. E.g. start translation 10 and a 30 px finger
                            // move give translation 40.
                            v.setTranslationX(startX + dx);
                            v.setTranslationY(startY + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved)
                            callBack.onMove();
                        break;
                }
                // Consuming every event keeps the whole gesture in this listener, so the view's
                // own click handling never runs and taps arrive only through the callback.
                return true;
            }
        });
    }
}
