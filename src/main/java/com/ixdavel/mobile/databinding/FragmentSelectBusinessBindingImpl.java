/*
 * Fills FragmentSelectBusinessBinding with the fourteen identified views of the business selection
 * screen. The public constructor has mapBindings fill a 15-slot array from the static table. The
 * private constructor casts slots 1 to 14 in order into the base constructor and keeps slot 0 as
 * the root. A dirty flag, read and written under a lock on this instance, is the only state,
 * shared by invalidateAll, hasPendingBindings and executeBindings.
 */
package com.ixdavel.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public class FragmentSelectBusinessBindingImpl extends FragmentSelectBusinessBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots run in the same order as the base constructor's arguments, from btnNext at 1 to
        // tvSelectText at 14. Inserting an id here shifts every later slot and must be mirrored in
        // the casts.
        sViewsWithIds.put(R.id.btnNext, 1);
        sViewsWithIds.put(R.id.progressBusiness, 2);
        sViewsWithIds.put(R.id.rlDarkitchen, 3);
        sViewsWithIds.put(R.id.rlDarkitchenCircle, 4);
        sViewsWithIds.put(R.id.rlRestaurant, 5);
        sViewsWithIds.put(R.id.rlRestaurantCircle, 6);
        sViewsWithIds.put(R.id.rlRetail, 7);
        sViewsWithIds.put(R.id.rlRetailCircle, 8);
        sViewsWithIds.put(R.id.rvBusinessList, 9);
        sViewsWithIds.put(R.id.tvDarkitchen, 10);
        sViewsWithIds.put(R.id.tvHeading, 11);
        sViewsWithIds.put(R.id.tvRestaurant, 12);
        sViewsWithIds.put(R.id.tvRetail, 13);
        sViewsWithIds.put(R.id.tvSelectText, 14);
    }
    @NonNull
    private final android.view.View mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentSelectBusinessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is slot 0 for the root plus the fourteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentSelectBusinessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the base constructor declares: 3 to 8 are RelativeLayouts,
        // 9 the RecyclerView and 10 to 14 TextViews. Changing a view's type in the layout without
        // updating its cast makes construction throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, so the rebind it requests never sees an unset view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called outside the lock so that the base class's scheduling does not run while this
        // instance is held.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Any nonzero value counts, including the initial all-bits-set value from before
                // the constructor finished.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag, since no view is written from an expression here.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
