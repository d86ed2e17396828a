/*
 * Turns a layout id and its inflated root view into the generated binding for one of ten layouts.
 * A static table pairs each expected root tag with its layout id. getDataBinder uses that table to
 * check that the view and the id agree before it builds the binding, and getLayoutId reads the
 * table in reverse from a tag. The androidx mapper adds an instance of this class, which is how
 * data binding reaches these bindings.
 */
package com.ixdavel.mobile;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixdavel.mobile.databinding.FragmentDashboardBindingImpl;
import com.ixdavel.mobile.databinding.FragmentLoginSdpBindingImpl;
import com.ixdavel.mobile.databinding.FragmentOrderHistoryBindingImpl;
import com.ixdavel.mobile.databinding.FragmentSplashBindingImpl;
import com.ixdavel.mobile.databinding.FragmentRegisterDeviceBindingImpl;
import com.ixdavel.mobile.databinding.FragmentPullDataBindingImpl;
import com.ixdavel.mobile.databinding.FragmentSelectBusinessBindingImpl;
import com.ixdavel.mobile.databinding.FragmentUserLoginBindingImpl;
import com.ixdavel.mobile.databinding.ActivitySettingsBindingImpl;
import com.ixdavel.mobile.databinding.FragmentExternalPaymentBindingImpl;

import java.util.HashMap;

/** Maps each layout whose root carries android:tag="layout/<name>_0" to its binding. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Filled once by the static block below and only read after that, by get and containsValue.
     */
    private static final HashMap<String, Integer> LAYOUT_IDS = new HashMap<>();
    static {
        // A key must equal the root view's tag exactly, and a layout added here also needs its own
        // branch in getDataBinder.
        LAYOUT_IDS.put("layout/fragment_splash_0", R.layout.fragment_splash);
        LAYOUT_IDS.put("layout/fragment_login_sdp_0", R.layout.fragment_login_sdp);
        LAYOUT_IDS.put("layout/fragment_dashboard_0", R.layout.fragment_dashboard);
        LAYOUT_IDS.put("layout/fragment_order_history_0", R.layout.fragment_order_history);
        LAYOUT_IDS.put("layout/fragment_register_device_0", R.layout.fragment_register_device);
        LAYOUT_IDS.put("layout/fragment_pull_data_0", R.layout.fragment_pull_data);
        LAYOUT_IDS.put("layout/fragment_select_business_0", R.layout.fragment_select_business);
        LAYOUT_IDS.put("layout/fragment_user_login_0", R.layout.fragment_user_login);
        LAYOUT_IDS.put("layout/activity_settings_0", R.layout.activity_settings);
        LAYOUT_IDS.put("layout/fragment_external_payment_0", R.layout.fragment_external_payment);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Passes only if the tag maps to this very id. For example, tag "layout/fragment_splash_0"
        // with R.layout.fragment_dashboard looks up the splash id, which differs, so it fails; a
        // tag that is not a key finds null and fails too.
        if (tag == null || !Integer.valueOf(layoutId).equals(LAYOUT_IDS.get(tag))) {
            // A known layout with a missing or wrong tag throws IllegalArgumentException naming
            // the tag received, while an id absent from the table returns null instead.
            if (LAYOUT_IDS.containsValue(layoutId)) throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
            return null;
        }
        // Past the check, each branch builds the binding for its layout from the component and the
        // root view.
        if (layoutId == R.layout.fragment_splash) return new FragmentSplashBindingImpl(component, view);
        if (layoutId == R.layout.fragment_login_sdp) return new FragmentLoginSdpBindingImpl(component, view);
        if (layoutId == R.layout.fragment_dashboard) return new FragmentDashboardBindingImpl(component, view);
        if (layoutId == R.layout.fragment_order_history) return new FragmentOrderHistoryBindingImpl(component, view);
        if (layoutId == R.layout.fragment_register_device) return new FragmentRegisterDeviceBindingImpl(component, view);
        if (layoutId == R.layout.fragment_pull_data) return new FragmentPullDataBindingImpl(component, view);
        if (layoutId == R.layout.fragment_select_business) return new FragmentSelectBusinessBindingImpl(component, view);
        if (layoutId == R.layout.fragment_user_login) return new FragmentUserLoginBindingImpl(component, view);
        if (layoutId == R.layout.activity_settings) return new ActivitySettingsBindingImpl(component, view);
        if (layoutId == R.layout.fragment_external_payment) return new FragmentExternalPaymentBindingImpl(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only the first root view is checked and bound, and a null or empty array returns null
        // before any indexing.
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    @Override
    public int getLayoutId(String tag) {
        // A null or unknown tag gives 0, which is never a valid resource id.
        Integer id = tag == null ? null : LAYOUT_IDS.get(tag);
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 has a name, "_all"; any other id returns null.
        return localId == 0 ? "_all" : null;
    }
}
