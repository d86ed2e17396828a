/*
 * Shows a product's addon groups as an accordion, each group holding a three-column grid of
 * sub-addons drawn by SubAddonAdapter. A group is open when its position equals expandedPosition,
 * which starts at 0, or when its expended flag is set. Add and minus taps in a grid go through the
 * holder's forwarding listener to subAddonListener, which each bind rebuilds to capture that row's
 * ProductAddon and position. Those handlers update the sub-addon's quantity, the group's
 * selectedQuantity and the group's list of OrderItemAddon records priced through MyApp for
 * orderTypeId. They also refuse an add once the group total reaches max_quantity, and move the
 * open group forward when the total equals the maximum.
 */
package com.ixdavel.mobile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;
import com.ixdavel.mobile.data.model.Addon;
import com.ixdavel.mobile.data.model.OrderItemAddon;
import com.ixdavel.mobile.data.model.ProductAddon;
import com.ixdavel.mobile.ui.base.MyApp;
import com.ixdavel.mobile.utils.LogUtils;
import com.ixdavel.mobile.utils.RecyclerviewAddonItemClickListener;
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener;
import com.ixdavel.mobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ProductsAddonAdapter extends RecyclerView.Adapter<ProductsAddonAdapter.ViewHolder> {

    /**
     * The groups are changed in place by the add and minus handlers, so the caller's list carries
     * the selections.
     */
    private ArrayList<ProductAddon> productAddons;
    /**
     * Used for the limit toast; binds take their colors from the row's own context.
     */
    private Context mContext;
    /**
     * Passed to calculatedAddonPrice so sub-addon prices follow the order type.
     */
    private String orderTypeId;
    private RecyclerviewItemClickListener recyclerviewItemClickListener, subAddonClickListener;
    /**
     * -1 means no group is open through this field; public so callers can read or move the open
     * group.
     */
    public int expandedPosition = -1;
    /**
     * One pool shared by every inner grid, so sub-addon views can be reused between groups.
     */
    private RecyclerView.RecycledViewPool viewPool;

    public ProductsAddonAdapter(Context mContext, ArrayList<ProductAddon> productAddons, String orderTypeId, RecyclerviewItemClickListener recyclerviewItemClickListener, RecyclerviewItemClickListener subAddonClickListener) {
        // Overrides the -1 initializer so the first group starts open; with an empty list no row
        // matches.
        expandedPosition = 0;
        this.productAddons = productAddons;
        this.orderTypeId = orderTypeId;
        this.mContext = mContext;
        this.recyclerviewItemClickListener = recyclerviewItemClickListener;
        this.subAddonClickListener = subAddonClickListener;
        viewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_addon_old_designb, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        try {
            ProductAddon productAddon = productAddons.get(position);
            Addon addon = productAddon.getAddon();

            Context context = holder.itemView.getContext();

            // A row shows collapsed only when both tests fail, so a group with expended set stays
            // open while another holds expandedPosition. Collapsed rows turn the arrow to 90
            // degrees in black, open rows to 270 degrees in lavender.
            if (expandedPosition != position && productAddon.isExpended() == false) {
                holder.rvSubAddons.setVisibility(View.GONE);
                holder.ivCollapseImage.setRotation(90);
                holder.tvAddonName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.SRC_IN);
                holder.tvMaxQty.setTextColor(ContextCompat.getColor(context, R.color.black));

            } else {
                holder.rvSubAddons.setVisibility(View.VISIBLE);
                holder.ivCollapseImage.setRotation(270);
                holder.tvAddonName.setTextColor(ContextCompat.getColor(context, R.color.lavender));
                holder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context, R.color.lavender), PorterDuff.Mode.SRC_IN);
                holder.tvMaxQty.setTextColor(ContextCompat.getColor(context, R.color.lavender));
            }

            if (addon != null) {
                // A min_quantity above zero marks the group required and shows its maximum, e.g.
                // "Max. 2"; otherwise it is optional and INVISIBLE keeps the max label's space.
                if (productAddon.getMin_quantity() > 0) {
                    holder.tvAddonName.setText(addon.getName() + " (Required)");
                    holder.tvMaxQty.setText("Max. " + productAddon.getMax_quantity());
                    holder.tvMaxQty.setVisibility(View.VISIBLE);
                } else {
                    holder.tvAddonName.setText(addon.getName() + " (Optional)");
                    holder.tvMaxQty.setVisibility(View.INVISIBLE);
                }

                // subAddons is the same list object the inner adapter reads, so it is cleared and
                // refilled on each bind; without this a recycled holder would show the previous
                // group's children. Null or empty children leave the grid empty.
                holder.subAddons.clear();
                if (addon.getChildren() != null && addon.getChildren().size() > 0) {
                    holder.subAddons.addAll(addon.getChildren());
                }
                holder.subAddonAdapter.notifyDataSetChanged();
                holder.rvSubAddons.setRecycledViewPool(viewPool);
            } else {
                LogUtils.e("Addon null");
            }

            // Tapping the open group's name closes it; tapping another name opens that one and
            // closes the last, since only one position is kept. The expended flag is left as is.
            holder.tvAddonName.setOnClickListener(view -> {
                if (expandedPosition == position) {
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            });

            // Same toggle as the name, except closing also clears the expended flag, so a group
            // held open by that flag collapses too.
            holder.ivCollapseImage.setOnClickListener(view -> {
                if (expandedPosition == position) {
                    productAddon.setExpended(false);
                    expandedPosition = -1;
                } else {
                    expandedPosition = position;
                }
                notifyDataSetChanged();
            });

            // Rebuilt on every bind because the holder's forwarding listener reads this field at
            // tap time; the new handlers capture this row's productAddon and position.
            holder.subAddonListener = new RecyclerviewAddonItemClickListener() {
                @Override
                public void onItemClick(int subAddonPosition, Object item) {

                }

                @Override
                public void onAddAddonClick(int subAddonPosition, Object item) {
                    // The inner adapter must pass Addon items, or this cast fails.
                    Addon subAddon = (Addon) item;
                    // The addon is selected before the limit check and reset to false when the
                    // limit is reached.
                    subAddon.setSelected(true);

                    // The limit counts the whole group, not one sub-addon: with max 2 and two
                    // already chosen, any third add is refused. A max_quantity of 0 refuses every
                    // add.
                    if (productAddon.getSelectedQuantity() >= productAddon.getMax_quantity()) {
                        subAddon.setSelected(false);
                        ToastUtils.makeLongToast(mContext, "You can select maximum " + productAddon.getMax_quantity() + " addons");
                        holder.subAddonAdapter.notifyDataSetChanged();
                        return;
                    }

                    subAddon.setQuantity(subAddon.getQuantity() + 1);
                    productAddon.setSelectedQuantity(productAddon.getSelectedQuantity() + 1);
                    productAddons.get(position).setSelectedQuantity(productAddon.getSelectedQuantity());

                    // The price is recomputed on each add, but only a newly made record takes it;
                    // an existing record keeps its first price and only its total is recomputed.
                    subAddon.setSelected_price(MyApp.ourInstance.calculatedAddonPrice(orderTypeId, subAddon));


                    // Objects.equals tolerates null ids; only the first matching record is used
                    // below.
                    List<OrderItemAddon> orderItemAddonsList = productAddon.getSelectedOrderItemAddon()
                            .stream()
                            .filter(obj -> Objects.equals(obj.getAddon_id(), subAddon.getId()))
                            .collect(Collectors.toList());

                    if (orderItemAddonsList.isEmpty()) {
                        // A new record starts at quantity 1 with total equal to its price, and is
                        // stamped with the logged-in user's id as updater.
                        OrderItemAddon orderItemAddon = new OrderItemAddon();
                        orderItemAddon.setAddon_id(subAddon.getId());
                        orderItemAddon.setAddon_name(subAddon.getName());
                        orderItemAddon.setPrice(subAddon.getSelected_price());
                        orderItemAddon.setQuantity(1);
                        orderItemAddon.setTotal(orderItemAddon.getPrice() * orderItemAddon.getQuantity());
                        orderItemAddon.setUpdater_id(MyApp.ourInstance.myPreferences.getLoggedInUser().getId());
                        productAddon.getSelectedOrderItemAddon().add(orderItemAddon);
                    } else {
                        OrderItemAddon orderItemAddon = orderItemAddonsList.get(0);
                        // E.g. price 1.5 at quantity 1 becomes quantity 2 with total 3.0.
                        orderItemAddon.setQuantity(orderItemAddon.getQuantity() + 1);
                        orderItemAddon.setTotal(orderItemAddon.getPrice() * orderItemAddon.getQuantity());
                    }

                    // Once this addon reaches its maximum, move the expansion to the next addon.
                    if (productAddon.getSelectedQuantity() == productAddon.getMax_quantity()
                            && (position + 1 < getItemCount())) {
                        // Trace: group 0 with max 2 gets its second add, so selectedQuantity 2
                        // equals max and position 1 exists; group 0's flag is cleared and group 1
                        // opens. On the last group nothing moves.
                        productAddon.setExpended(false);
                        // The next open group is derived from this row's position.
                        expandedPosition = position + 1;
                    }

                    // The outer rebind redraws every group's header and open state; the inner call
                    // refreshes this grid's quantities.
                    notifyDataSetChanged();
                    holder.subAddonAdapter.notifyDataSetChanged();

                }

                @Override
                public void onMinusAddonClick(int subAddonPosition, Object item) {
                    Addon subAddon = (Addon) item;
                    // Mirrors the add path in reverse: the sub-addon and group totals each drop by
                    // one.
                    subAddon.setQuantity(subAddon.getQuantity() - 1);
                    productAddon.setSelectedQuantity(productAddon.getSelectedQuantity() - 1);
                    productAddons.get(position).setSelectedQuantity(productAddon.getSelectedQuantity());

                    subAddon.setSelected_price(MyApp.ourInstance.calculatedAddonPrice(orderTypeId, subAddon));


                    List<OrderItemAddon> orderItemAddonsList = productAddon.getSelectedOrderItemAddon()
                            .stream()
                            .filter(obj -> Objects.equals(obj.getAddon_id(), subAddon.getId()))
                            .collect(Collectors.toList());

                    // E.g. a record at quantity 1 drops to 0 and is removed from the group's
                    // selected list; at quantity 3 it drops to 2 and its total becomes price times
                    // 2.
                    if (!orderItemAddonsList.isEmpty()) {
                        OrderItemAddon orderItemAddon = orderItemAddonsList.get(0);
                        orderItemAddon.setQuantity(orderItemAddon.getQuantity() - 1);
                        if (orderItemAddon.getQuantity() == 0) {
                            productAddon.getSelectedOrderItemAddon().remove(orderItemAddon);
                        } else {
                            orderItemAddon.setTotal(orderItemAddon.getPrice() * orderItemAddon.getQuantity());
                        }
                    }

                    // When this addon is at its maximum, move the expansion to the next addon.
                    if (productAddon.getSelectedQuantity() == productAddon.getMax_quantity() && (position + 1 < getItemCount())) {
                        // Unlike the add path, this does not clear the group's expended flag, so
                        // if that flag is set the group stays open beside the next one.
                        expandedPosition = position + 1;
                    }

                    notifyDataSetChanged();
                    holder.subAddonAdapter.notifyDataSetChanged();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return productAddons.size();
    }

    /**
     * Each holder owns its sub-addon list and inner adapter, created once and reused across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddonName, tvMaxQty;
        private ImageView ivCollapseImage;
        private CardView cvMainAddon;
        private RecyclerView rvSubAddons;
        private SubAddonAdapter subAddonAdapter;
        private ArrayList<Addon> subAddons = new ArrayList<>();
        private RecyclerviewAddonItemClickListener subAddonListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cvMainAddon = itemView.findViewById(R.id.cvMainAddon);
            rvSubAddons = itemView.findViewById(R.id.rvSubAddons);
            tvAddonName = itemView.findViewById(R.id.tvAddonName);
            ivCollapseImage = itemView.findViewById(R.id.ivCollapseIcon);
            tvMaxQty = itemView.findViewById(R.id.tvMax);

            // Each callback forwards to subAddonListener as it is at tap time, so rebinding
            // retargets taps without a new inner adapter; taps before the first bind are dropped.
            subAddonAdapter = new SubAddonAdapter(subAddons, new RecyclerviewAddonItemClickListener() {
                @Override
                public void onItemClick(int subAddonPosition, Object item) {
                    if (subAddonListener != null) {
                        subAddonListener.onItemClick(subAddonPosition, item);
                    }
                }

                @Override
                public void onAddAddonClick(int subAddonPosition, Object item) {
                    if (subAddonListener != null) {
                        subAddonListener.onAddAddonClick(subAddonPosition, item);
                    }
                }

                @Override
                public void onMinusAddonClick(int subAddonPosition, Object item) {
                    if (subAddonListener != null) {
                        subAddonListener.onMinusAddonClick(subAddonPosition, item);
                    }
                }
            });
            rvSubAddons.setAdapter(subAddonAdapter);
            rvSubAddons.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        }
    }

}
