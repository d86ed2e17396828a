/*
 * Keeps typed references to fourteen views of the business selection layout so the screen's code
 * can reach them without looking them up by id. These are a next button, a progress bar, a list,
 * six RelativeLayouts in pairs and five text views. Static factories create the holder, either by
 * inflating R.layout.fragment_select_business or by binding to a view built from that layout.
 * Every factory casts its result to this type, and the overloads without a component fill in the
 * default one.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;

public abstract class FragmentSelectBusinessBinding extends ViewDataBinding {

    /**
     * The fields are final, so they stay bound to the views received at construction for as long
     * as the binding exists.
     */
    public final Button btnNext ;
    public final ProgressBar progressBusiness ;
    /**
     * Three RelativeLayout pairs follow, each a plain name plus the same name ending in Circle;
     * they share one type, so only their position in the constructor tells them apart.
     */
    public final RelativeLayout rlDarkitchen ;
    public final RelativeLayout rlDarkitchenCircle ;
    public final RelativeLayout rlRestaurant ;
    public final RelativeLayout rlRestaurantCircle ;
    public final RelativeLayout rlRetail ;
    public final RelativeLayout rlRetailCircle ;
    /**
     * rvBusinessList holds only the RecyclerView; its adapter and items are set elsewhere.
     */
    public final RecyclerView rvBusinessList ;
    public final TextView tvDarkitchen ;
    public final TextView tvHeading ;
    public final TextView tvRestaurant ;
    public final TextView tvRetail ;
    public final TextView tvSelectText ;
    /**
     * The arguments follow the order of the fields, and since six of them are RelativeLayouts and
     * five are TextViews, passing two of the same type in swapped order still compiles but fills
     * the wrong fields.
     */
    protected FragmentSelectBusinessBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnNext, ProgressBar progressBusiness, RelativeLayout rlDarkitchen, RelativeLayout rlDarkitchenCircle, RelativeLayout rlRestaurant, RelativeLayout rlRestaurantCircle, RelativeLayout rlRetail, RelativeLayout rlRetailCircle, RecyclerView rvBusinessList, TextView tvDarkitchen, TextView tvHeading, TextView tvRestaurant, TextView tvRetail, TextView tvSelectText)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNext = btnNext;
        this.progressBusiness = progressBusiness;
        this.rlDarkitchen = rlDarkitchen;
        this.rlDarkitchenCircle = rlDarkitchenCircle;
        this.rlRestaurant = rlRestaurant;
        this.rlRestaurantCircle = rlRestaurantCircle;
        this.rlRetail = rlRetail;
        this.rlRetailCircle = rlRetailCircle;
        this.rvBusinessList = rvBusinessList;
        this.tvDarkitchen = tvDarkitchen;
        this.tvHeading = tvHeading;
        this.tvRestaurant = tvRestaurant;
        this.tvRetail = tvRetail;
        this.tvSelectText = tvSelectText;

    }

    @NonNull
    public static FragmentSelectBusinessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Defers with the default component to the overload that performs the inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentSelectBusinessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root lends only layout parameters, and the new view is
        // returned without being added to it.
        return (FragmentSelectBusinessBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_business, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentSelectBusinessBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentSelectBusinessBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false for attach leave the returned root unattached.
        return (FragmentSelectBusinessBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_select_business, null, false, component);
    }

    public static FragmentSelectBusinessBinding bind(@NonNull View view) {
        // Wraps a view that already exists instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #bind(View)} instead.
     */
    @Deprecated
    public static FragmentSelectBusinessBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from fragment_select_business.
        return (FragmentSelectBusinessBinding)bind(component, view, R.layout.fragment_select_business);
    }


}
