/*
 * Gives the device registration screen typed access to five views: a name field, a next button, a
 * main container, a progress bar and a message text. Static factories either inflate
 * R.layout.fragment_register_device or bind to a view already built from it. Each factory casts
 * the result to this type, and the forms without a component pass the default one.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public abstract class FragmentRegisterDeviceBinding extends ViewDataBinding {

    /**
     * Each field is final and is set only by the constructor below.
     */
    public final Button btnNext ;
    public final EditText etDeviceName ;
    public final LinearLayout llMainLayout ;
    public final ProgressBar progressBusiness ;
    public final TextView tvMessage ;
    /**
     * The two view arguments of the same kind must not be confused with each other, and the order
     * here decides which field each view lands in.
     */
    protected FragmentRegisterDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnNext, EditText etDeviceName, LinearLayout llMainLayout, ProgressBar progressBusiness, TextView tvMessage)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNext = btnNext;
        this.etDeviceName = etDeviceName;
        this.llMainLayout = llMainLayout;
        this.progressBusiness = progressBusiness;
        this.tvMessage = tvMessage;

    }

    @NonNull
    public static FragmentRegisterDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and defers to the deprecated overload, which does the
        // inflation.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentRegisterDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only shapes the layout parameters and the inflated view is
        // left unattached.
        return (FragmentRegisterDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_register_device, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentRegisterDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent view, so the root gets no layout parameters from a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentRegisterDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false for attach; the caller decides where the returned root
        // goes.
        return (FragmentRegisterDeviceBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_register_device, null, false, component);
    }

    public static FragmentRegisterDeviceBinding bind(@NonNull View view) {
        // Creates no views and only wraps the one passed in.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #bind(View)} instead.
     */
    @Deprecated
    public static FragmentRegisterDeviceBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view coming from fragment_register_device.
        return (FragmentRegisterDeviceBinding)bind(component, view, R.layout.fragment_register_device);
    }


}
