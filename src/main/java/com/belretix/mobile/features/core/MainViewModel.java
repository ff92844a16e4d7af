/*
 * Holds observable state for the main screen: visibility flags, notice and title text, and menu
 * items and search widgets that the screen stores here. Bindable getters turn the flags into
 * values for the layout, and the notice methods call notifyChange so bindings re-read those
 * getters. setInfoMenuItem restores the menu defaults and then marks the current view's item as
 * info. setAnimatedVisibility is a static helper that fades a group in or hides it.
 */
package com.belretix.mobile.features.core;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.belretix.mobile.R;
import com.belretix.mobile.features.core.views.ViewType;
import com.belretix.mobile.utils.ObservableViewModel;

/**
 * The view model for the main activity.
 */
public class MainViewModel extends ObservableViewModel {

    final ObservableBoolean viewSelectionVisibility = new ObservableBoolean(false);
    final ObservableBoolean visibility = new ObservableBoolean(false);
    final ObservableBoolean bottomViewVisibility = new ObservableBoolean(false);
    final ObservableBoolean noticeVisibility = new ObservableBoolean(false);

    public final ObservableField<String> notice = new ObservableField<>("");
    /**
     * These stay empty until the screen sets them. resetMenuItems and setInfoMenuItem call methods
     * on the map, photo and navigation items, so those three must be set first.
     */
    final ObservableField<MenuItem> mapMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> navigationMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> disposalMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> photoMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> messagingMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> signatureMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> inspectionMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> activityMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> searchMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> refreshMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> versionMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> settingsMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> containerMenuItem = new ObservableField<>();
    final ObservableField<MenuItem> historyMenuItem = new ObservableField<>();
    final ObservableField<Button> searchSwitchButton = new ObservableField<>();
    final ObservableField<TextView> searchText = new ObservableField<>();

    public final ObservableField<String> title = new ObservableField<>("Mobile-Pak");

    @Bindable
    public boolean getVisibility() {

        return this.visibility.get();
    }

    @Bindable
    public int getLoadingVisibility() {

        // This is the inverse of visibility: the loading view shows while visibility is false and
        // is GONE once it becomes true.
        return this.visibility.get() ? View.GONE : View.VISIBLE;
    }

    @Bindable
    public boolean getBottomViewVisibility() {

        return this.bottomViewVisibility.get();
    }

    @Bindable
    public int getNoticeVisibility() {

        return this.noticeVisibility.get() ? View.VISIBLE : View.GONE;
    }

    /**
     * Restores the default icon and title of the map, photo and navigation items, which undoes any
     * earlier swap to the info entry.
     */
    private void resetMenuItems() {

        this.mapMenuItem.get().setIcon(R.drawable.ic_map);
        this.mapMenuItem.get().setTitle(R.string.menu_map);

        this.photoMenuItem.get().setIcon(R.drawable.ic_photo);
        this.photoMenuItem.get().setTitle(R.string.menu_photos);

        this.navigationMenuItem.get().setIcon(R.drawable.ic_navigation);
        this.navigationMenuItem.get().setTitle(R.string.turnbyturn);
    }

    /**
     * Resetting first keeps only one item showing info. For example, switching from MAP to PHOTOS
     * gives the map item back its map icon before the photo item turns into info. Any other
     * ViewType leaves all three items at their defaults.
     */
    public void setInfoMenuItem(final ViewType viewType) {

        this.resetMenuItems();

        switch (viewType) {

            case MAP:
                this.mapMenuItem.get().setIcon(R.drawable.ic_info);
                this.mapMenuItem.get().setTitle(R.string.menu_info);
                break;
            case NAVIGATION:
                this.navigationMenuItem.get().setIcon(R.drawable.ic_info);
                this.navigationMenuItem.get().setTitle(R.string.menu_info);
                break;
            case PHOTOS:
                this.photoMenuItem.get().setIcon(R.drawable.ic_info);
                this.photoMenuItem.get().setTitle(R.string.menu_info);
                break;
        }
    }

    public void showDriverActivityNotice(String title) {

        this.noticeVisibility.set(true);
        this.notice.set(title);

        // notifyChange is what makes bindings on the view model's own getters, such as
        // getNoticeVisibility, read the new flag.
        this.notifyChange();
    }

    public void hideDriverActivityNotice() {

        this.noticeVisibility.set(false);
        this.notifyChange();
    }

    /**
     * Acts only when the state actually changes. A GONE group is made transparent, shown, and
     * faded to opaque over 500 ms with an x^5 curve that stays nearly invisible early: halfway
     * through, alpha is about 0.03. A VISIBLE group is hidden at once with no animation.
     * setListener(null) clears any listener left on the group's animator.
     */
    public static void setAnimatedVisibility(final ViewGroup viewGroup, boolean expanded) {

        if (expanded && viewGroup.getVisibility() == View.GONE) {

            viewGroup.setAlpha(0f);
            viewGroup.setVisibility(View.VISIBLE);

            viewGroup.animate().alpha(1f).setInterpolator(x -> (float) Math.pow(x, 5)).setDuration(500).setListener(null);
        } else if (!expanded && viewGroup.getVisibility() == View.VISIBLE) {

            viewGroup.setVisibility(View.GONE);
        }
    }
}
