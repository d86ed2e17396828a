package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.ixdavel.mobile.R;

/**
 * Binding for R.layout.fragment_pull_data. It exposes the Lottie progress view and the message
 * text as fields assigned once.
 */
public abstract class FragmentPullDataBinding extends ViewDataBinding {

    public final LottieAnimationView progressPull ;
    public final TextView tvMessage ;
    /**
     * progressPull comes before tvMessage, matching field order. A subclass must pass the views in
     * that order.
     */
    protected FragmentPullDataBinding(Object _bindingComponent, View _root, int _localFieldCount, LottieAnimationView progressPull, TextView tvMessage)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressPull = progressPull;
        this.tvMessage = tvMessage;

    }

    @NonNull
    public static FragmentPullDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component set in DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentPullDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id fixes which binding inflateInternal returns, which is what makes this cast
        // hold.
        return (FragmentPullDataBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pull_data, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentPullDataBinding inflate(@NonNull LayoutInflater inflater) {
        // Used when there is no container yet; it inflates detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentPullDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null root and attachToRoot false, the caller must add the returned root view
        // itself.
        return (FragmentPullDataBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_pull_data, null, false, component);
    }

    public static FragmentPullDataBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #bind(View)} instead.
     */
    @Deprecated
    public static FragmentPullDataBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of fragment_pull_data for the returned binding to be of this
        // type.
        return (FragmentPullDataBinding)bind(component, view, R.layout.fragment_pull_data);
    }


}
