/*
 * Tells single clicks from double clicks: each click bumps a counter and schedules a check 200 ms
 * later on the Handler's thread, which calls onDoubleClick for two or more clicks, onSingleClick
 * for exactly one, then zeroes the counter.
 */
package com.belretix.mobile.utils;

import android.os.Handler;
import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener {

    private final long DOUBLE_CLICK_INTERVAL = 200;
    private int clicks;
    private final Handler handler = new Handler();
    private boolean isBusy = false;

    @Override
    public void onClick(final View v) {
        if (!isBusy) {
            isBusy = true;

            clicks++;
            handler.postDelayed(() -> {
                if (clicks >= 2) {
                    onDoubleClick(v);
                }
                if (clicks == 1) {
                    onSingleClick(v);
                }
                clicks = 0;
            }, DOUBLE_CLICK_INTERVAL);

            isBusy = false;
        }
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
