/*
 * Data binding class for the activity_settings layout. The six views that carry ids are exposed as
 * final fields, set once by the constructor that ActivitySettingsBindingImpl calls. All the
 * inflate and bind factories lead into ViewDataBinding and cast the result to this type; the short
 * forms supply DataBindingUtil's default component.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

/** Binding for R.layout.activity_settings. */
public abstract class ActivitySettingsBinding extends ViewDataBinding {

    public final ConstraintLayout constFactoryReset ;
    public final ConstraintLayout constSettings ;
    public final ImageView imgBack ;
    public final ProgressBar progressSetting ;
    public final TextView txtEraseAllOrder ;
    public final TextView txtFactoryReset ;

    /**
     * The view arguments are positional; two arguments of the same type swapped in the caller
     * would still compile.
     */
    protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout constFactoryReset, ConstraintLayout constSettings, ImageView imgBack, ProgressBar progressSetting, TextView txtEraseAllOrder, TextView txtFactoryReset)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.constFactoryReset = constFactoryReset;
        this.constSettings = constSettings;
        this.imgBack = imgBack;
        this.progressSetting = progressSetting;
        this.txtEraseAllOrder = txtEraseAllOrder;
        this.txtFactoryReset = txtFactoryReset;
    }

    /**
     * As with LayoutInflater, a non-null root supplies layout params, and when attachToRoot is
     * true it also receives the inflated view.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivitySettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_settings, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so layout attributes on the root element have
     * no parent to apply them.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivitySettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_settings, null, false, component);
    }

    /**
     * The view must be the root of an inflated activity_settings layout; the result is cast to
     * this type.
     */
    public static ActivitySettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivitySettingsBinding)bind(component, view, R.layout.activity_settings);
    }
}
