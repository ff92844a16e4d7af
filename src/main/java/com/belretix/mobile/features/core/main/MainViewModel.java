/*
 * Holds observable UI state for the main screen and derives View visibility constants from it for
 * data binding. The computed getters read the boolean fields, so changes made through those fields
 * need notifyChange() before bound views re-read them. Showing and hiding the notice does this,
 * and RouteListSearch does it after toggling search.
 */
package com.belretix.mobile.features.core.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.belretix.mobile.utils.ObservableViewModel;

public class MainViewModel extends ObservableViewModel {
    public final ObservableBoolean visibility = new ObservableBoolean(false);
    public final ObservableBoolean bottomViewVisibility = new ObservableBoolean(false);
    public final ObservableBoolean noticeVisibility = new ObservableBoolean(false);
    public final ObservableBoolean searchVisibility = new ObservableBoolean(false);
    /**
     * Gateway state as 0 disconnected, 1 connecting, 2 connected, as set by the three setters
     * below.
     */
    public final ObservableInt gatewayStatus = new ObservableInt(0);
    public final ObservableField<String> notice = new ObservableField<>("");
    public final ObservableField<Button> searchSwitchButton = new ObservableField<>();
    public final ObservableField<TextView> searchText = new ObservableField<>();
    public final ObservableField<String> title = new ObservableField<>("Mobile-Pak");


    @Bindable
    public boolean getVisibility() {
        return visibility.get();
    }

    @Bindable
    public int getLoadingVisibility() {
        return visibility.get() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getBottomViewVisibility() {
        return bottomViewVisibility.get() && !searchVisibility.get()
                ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getNoticeVisibility() {
        return noticeVisibility.get() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public int getToolbarVisibility() {
        return searchVisibility.get() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public int getSearchVisibility() {
        return searchVisibility.get() ? View.VISIBLE : View.GONE;
    }

    public void showDriverActivityNotice(String message) {
        noticeVisibility.set(true);
        notice.set(message);
        notifyChange();
    }
    public void hideDriverActivityNotice() {
        noticeVisibility.set(false);
        notifyChange();
    }

    public void setGatewayConnected() {
        gatewayStatus.set(2);
    }
    public void setGatewayConnecting() {
        gatewayStatus.set(1);
    }
    public void setGatewayDisconnected() {
        gatewayStatus.set(0);
    }



    /**
     * Fades a GONE layout in over 500 ms on a k^5 curve, so alpha is only about 0.03 at half time
     * and most of the fade comes at the end; setListener(null) drops any listener left on the
     * view's reused animator. Hiding is immediate, and an INVISIBLE layout is left unchanged
     * either way.
     */
    public static void setAnimatedVisibility(final ViewGroup layout, boolean visible) {
        if (visible && layout.getVisibility() == View.GONE) {
            layout.setAlpha(0);
            layout.setVisibility(View.VISIBLE);
            layout.animate().alpha(1.0f).setInterpolator((k) -> (float)Math.pow(k, 5))
                    .setDuration(500).setListener(null);
        } else if (!visible && layout.getVisibility() == View.VISIBLE){
            layout.setVisibility(View.GONE);
        }
    }
}
