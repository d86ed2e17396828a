/*
 * Fills FragmentRegisterDeviceBinding with the device registration views found under the root.
 * mapBindings fills a six-slot array from the static id table, and the private constructor passes
 * slots 1 to 5 straight through in order, keeping slot 0 as the root. The only state is a dirty
 * flag, guarded by a lock on this instance, that invalidateAll sets and executeBindings clears.
 */
package com.ixdavel.mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.R;

public class FragmentRegisterDeviceBindingImpl extends FragmentRegisterDeviceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Here slots follow the constructor's arguments one to one, btnNext at 1 through tvMessage
        // at 5, so a new view needs both a slot here and an argument there.
        sViewsWithIds.put(R.id.btnNext, 1);
        sViewsWithIds.put(R.id.etDeviceName, 2);
        sViewsWithIds.put(R.id.llMainLayout, 3);
        sViewsWithIds.put(R.id.progressBusiness, 4);
        sViewsWithIds.put(R.id.tvMessage, 5);
    }
    @NonNull
    private final android.view.View mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentRegisterDeviceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is slot 0 for the root plus the five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentRegisterDeviceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.view.View) bindings[0];
        // Removes the layout tag that mapBindings used to recognise the root, which is no longer
        // needed after mapping.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first rebind; executeBindings writes no view, so it only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and discards the value, since this layout has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
