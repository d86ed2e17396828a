/*
 * Abstract binding that exposes the three RecyclerViews and three TextViews of the order history
 * layout as final public fields. A subclass looks the views up and passes them through the
 * protected constructor. That constructor gives the binding component, root and local field count
 * to ViewDataBinding before storing each view.
 */
package com.ixdavel.mobile.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Binding for R.layout.fragment_order_history. */
public abstract class FragmentOrderHistoryBinding extends ViewDataBinding {
    public final RecyclerView rvCurrentDelivery, rvCurrentTables, rvCurrentTakeaway;
    public final TextView tvCurrentDelivery, tvCurrentTables, tvCurrentTakeaway;

    /**
     * Views arrive by role, delivery then tables then takeaway, not by their slot in the layout's
     * binding array.
     */
    protected FragmentOrderHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView rvCurrentDelivery, RecyclerView rvCurrentTables, RecyclerView rvCurrentTakeaway,
            TextView tvCurrentDelivery, TextView tvCurrentTables, TextView tvCurrentTakeaway) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvCurrentDelivery = rvCurrentDelivery; this.rvCurrentTables = rvCurrentTables;
        this.rvCurrentTakeaway = rvCurrentTakeaway; this.tvCurrentDelivery = tvCurrentDelivery;
        this.tvCurrentTables = tvCurrentTables; this.tvCurrentTakeaway = tvCurrentTakeaway;
    }
}
