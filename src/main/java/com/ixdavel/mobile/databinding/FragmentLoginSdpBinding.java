/*
 * Wraps the login layout so that the screen's code can read and update ten of its views through
 * typed final fields. These include the email and password fields, the login button, a progress
 * bar and the sign-up row. The static factories either inflate R.layout.fragment_login_sdp or bind
 * to a view already built from it, passing the default component when none is given and casting
 * the result back to this type.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public abstract class FragmentLoginSdpBinding extends ViewDataBinding {

    /**
     * The fields are final, so a binding keeps the same views for its whole life; re-inflating the
     * layout needs a new binding.
     */
    public final LinearLayout appleButton ;
    public final Button btnLogin ;
    public final EditText etEmail ;
    public final EditText etPassword ;
    public final LinearLayout gplusButton ;
    public final ImageView imageViewLogo ;
    public final LinearLayout llSignUp ;
    public final ProgressBar progressLogin ;
    public final TextView tvNoAccount ;
    public final TextView tvSignup ;
    /**
     * The views must be passed in exactly this order: several share a type (three LinearLayouts,
     * two EditTexts, two TextViews), so a swap would still compile and quietly put a view in the
     * wrong field.
     */
    protected FragmentLoginSdpBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout appleButton, Button btnLogin, EditText etEmail, EditText etPassword, LinearLayout gplusButton, ImageView imageViewLogo, LinearLayout llSignUp, ProgressBar progressLogin, TextView tvNoAccount, TextView tvSignup)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.appleButton = appleButton;
        this.btnLogin = btnLogin;
        this.etEmail = etEmail;
        this.etPassword = etPassword;
        this.gplusButton = gplusButton;
        this.imageViewLogo = imageViewLogo;
        this.llSignUp = llSignUp;
        this.progressLogin = progressLogin;
        this.tvNoAccount = tvNoAccount;
        this.tvSignup = tvSignup;

    }

    @NonNull
    public static FragmentLoginSdpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component; this is the form that replaces the deprecated
        // four-argument overload below.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentLoginSdpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every factory here names the same layout id, so renaming the layout means changing all
        // three call sites that pass it.
        return (FragmentLoginSdpBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_login_sdp, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentLoginSdpBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component and no parent view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #inflate(LayoutInflater)} instead.
     */
    @Deprecated
    @NonNull
    public static FragmentLoginSdpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses a null parent with attach set to false, so the caller must add the returned root to
        // a view hierarchy.
        return (FragmentLoginSdpBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_login_sdp, null, false, component);
    }

    public static FragmentLoginSdpBinding bind(@NonNull View view) {
        // Wraps an existing view instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type, DataBindingUtil.getDefaultComponent() returns the default one.
     *
     * @deprecated use {@link #bind(View)} instead.
     */
    @Deprecated
    public static FragmentLoginSdpBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only if the view was inflated from fragment_login_sdp.
        return (FragmentLoginSdpBinding)bind(component, view, R.layout.fragment_login_sdp);
    }


}
