package com.synelix.libs.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchEffectUtils {

    /**
     * Dims the view while it is pressed. The listener returns false, so the view still gets its
     * clicks and long clicks.
     */
    public static void attach(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mAlpha = 1f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int fAction = event.getActionMasked();
                if (fAction == MotionEvent.ACTION_DOWN) {
                    mAlpha = v.getAlpha();
                    v.setAlpha(mAlpha / 2);
                } else if (fAction == MotionEvent.ACTION_UP || fAction == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(mAlpha);
                }
                return false;
            }
        });
    }
}
