/*
 * Declares the public binding type for the fragment_route_list layout: two bound views, the
 * RouteListViewModel variable, and static inflate and bind helpers. Each helper goes through
 * ViewDataBinding with that layout id. The concrete subclass implements setViewmodel and the
 * rebinding.
 */
package com.belretix.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belretix.mobile.R;
import com.belretix.mobile.features.core.routelist.RouteListViewModel;

public abstract class FragmentRouteListBinding extends ViewDataBinding {

    @NonNull
    public final TextView empty;

    @NonNull
    public final RecyclerView recyclerRouteList;

    @Bindable
    protected RouteListViewModel mViewmodel;

    protected FragmentRouteListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView empty, RecyclerView recyclerRouteList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.empty = empty;
        this.recyclerRouteList = recyclerRouteList;
    }

    public abstract void setViewmodel(@Nullable RouteListViewModel viewmodel);

    @Nullable
    public RouteListViewModel getViewmodel() {
        return mViewmodel;
    }

    @NonNull
    public static FragmentRouteListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default binding component; attachToRoot works as in LayoutInflater,
        // adding the layout to root only when true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRouteListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentRouteListBinding>inflateInternal(inflater, R.layout.fragment_route_list,
            root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentRouteListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRouteListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // With no parent, layout params from the root tag are not resolved against a container and
        // the view is not attached.
        return ViewDataBinding.<FragmentRouteListBinding>inflateInternal(inflater, R.layout.fragment_route_list,
            null, false, bindingComponent);
    }

    @NonNull
    public static FragmentRouteListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentRouteListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to an already inflated view of this layout; the cast assumes the view really came
        // from fragment_route_list.
        return (FragmentRouteListBinding)bind(bindingComponent, view, R.layout.fragment_route_list);
    }
}
