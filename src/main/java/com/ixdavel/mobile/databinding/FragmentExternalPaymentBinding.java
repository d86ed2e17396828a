/*
 * Holds typed references to five views of the external payment layout and offers static factories
 * that create the holder. A factory either inflates the layout or attaches to a view that was
 * already inflated from it. Every factory ends in a call that names
 * R.layout.fragment_external_payment and casts the result to this type.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public abstract class FragmentExternalPaymentBinding extends ViewDataBinding {

    /**
     * Each field is set once in the constructor and never reassigned, so it points at the same
     * view for the life of the binding.
     */
    public final ConstraintLayout constPayments ;
    public final ImageView imgBack ;
    public final TextView txtCardReader ;
    public final TextView txtMoto ;
    public final TextView txtPayByLink ;
    /**
     * _localFieldCount is passed on unchanged, and the views follow in the same order as the
     * fields they fill.
     */
    protected FragmentExternalPaymentBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout constPayments, ImageView imgBack, TextView txtCardReader, TextView txtMoto, TextView txtPayByLink)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.constPayments = constPayments;
        this.imgBack = imgBack;
        this.txtCardReader = txtCardReader;
        this.txtMoto = txtMoto;
        this.txtPayByLink = txtPayByLink;

    }

    @NonNull
    public static FragmentExternalPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so that callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentExternalPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout parameters and the new view is not
        // added to it.
        return (FragmentExternalPaymentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_external_payment, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentExternalPaymentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root view gets no layout parameters from a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentExternalPaymentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false for attach, leaving it to the caller to place the
        // returned root.
        return (FragmentExternalPaymentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_external_payment, null, false, component);
    }

    public static FragmentExternalPaymentBinding bind(@NonNull View view) {
        // Meant for a view already inflated from this layout; no new views are created.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #bind(View)} instead.
     */
    @Deprecated
    public static FragmentExternalPaymentBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast to this type relies on the view having been built from
        // fragment_external_payment.
        return (FragmentExternalPaymentBinding)bind(component, view, R.layout.fragment_external_payment);
    }


}
