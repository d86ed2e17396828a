/*
 * Abstract binding for the user login layout, holding two ConstraintLayouts, a RecyclerView and
 * three TextViews as final fields. The inflate overloads without a component fetch
 * DataBindingUtil's default component and pass it to the overloads that take one. Those inflate
 * R.layout.fragment_user_login through ViewDataBinding.inflateInternal and cast the result. The
 * two bind methods wrap an already inflated view in the same way.
 */
package com.ixdavel.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

/** Binding for R.layout.fragment_user_login. */
public abstract class FragmentUserLoginBinding extends ViewDataBinding {

    public final ConstraintLayout constLogout ;
    public final ConstraintLayout constSettings ;
    public final RecyclerView rvUserList ;
    public final TextView tvSelectText ;
    public final TextView txtDate ;
    public final TextView txtTime ;

    /**
     * The base constructor runs first; the six views then arrive already looked up, in the order
     * of the fields above.
     */
    protected FragmentUserLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout constLogout, ConstraintLayout constSettings, RecyclerView rvUserList, TextView tvSelectText, TextView txtDate, TextView txtTime)  {
        super(_bindingComponent, _root, _localFieldCount);
        this.constLogout = constLogout;
        this.constSettings = constSettings;
        this.rvUserList = rvUserList;
        this.tvSelectText = tvSelectText;
        this.txtDate = txtDate;
        this.txtTime = txtTime;
    }

    @NonNull
    public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component so callers need not pass one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Passes the caller's parent and attachToRoot straight through, so the parent can supply
        // layout parameters even when the view is not attached.
        return (FragmentUserLoginBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_user_login, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToRoot false, so the returned root must be added to a
        // hierarchy by the caller.
        return (FragmentUserLoginBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_user_login, null, false, component);
    }

    public static FragmentUserLoginBinding bind(@NonNull View view) {
        // Delegates with the default component, as the inflate overloads do.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentUserLoginBinding bind(@NonNull View view, @Nullable Object component) {
        // Looks the binding up for an existing view by the fragment_user_login layout id and casts
        // it to this type.
        return (FragmentUserLoginBinding)bind(component, view, R.layout.fragment_user_login);
    }
}
