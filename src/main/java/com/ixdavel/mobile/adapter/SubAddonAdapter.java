/*
 * Binds a list of Addon entries into item_products rows, each showing name, quantity and a
 * two-decimal price prefixed with the app currency symbol. Card and text colors follow the
 * quantity: a quantity of zero or less uses the addon's own top and bottom colors or gray
 * defaults, and a positive quantity gives a lavender card with white text. Taps on the plus and
 * minus icons are only passed on to the listener with the bound position and addon. The adapter
 * never changes a quantity itself, so a count changes on screen only after the list is updated and
 * the adapter notified.
 */
package com.ixdavel.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;
import com.ixdavel.mobile.data.model.Addon;
import com.ixdavel.mobile.ui.base.MyApp;
import com.ixdavel.mobile.utils.RecyclerviewAddonItemClickListener;
import com.ixdavel.mobile.utils.Validators;

import java.util.ArrayList;

public class SubAddonAdapter extends RecyclerView.Adapter<SubAddonAdapter.ViewHolder> {
    /**
     * Kept by reference from the constructor, so changes made to these Addon objects appear once
     * the adapter is notified.
     */
    private final ArrayList<Addon> subAddons;
    private final RecyclerviewAddonItemClickListener itemClickListener;

    public SubAddonAdapter(ArrayList<Addon> subAddons, RecyclerviewAddonItemClickListener itemClickListener) {
        this.subAddons = subAddons;
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProduct,tvCount,tvPrice;
        private TextView tvProductName;
        private ImageView ivMinus;
        private ImageView ivPlus;
        private TextView tvProductTotal;
        private TextView tvProductPrice;
        private CardView cvProduct;



        public ViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            tvProduct = itemView.findViewById(R.id.tvProductName);
            // These lookups repeat ids used by the other fields: tvProduct and tvProductName are
            // one view, as are tvCount and tvProductTotal, and tvPrice and tvProductPrice.
            tvCount = itemView.findViewById(R.id.tvProductTotal);
            tvPrice = itemView.findViewById(R.id.tvProductPrice);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            tvProductTotal = itemView.findViewById(R.id.tvProductTotal);
            tvProductPrice = itemView.findViewById(R.id.tvProductPrice);
            cvProduct = itemView.findViewById(R.id.clCategory);
        }
    }


    // Create new views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // infalte the item Layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_products, viewGroup, false);
        return new ViewHolder(v); // pass the view to View Holder
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // A color string Color.parseColor rejects is printed and skips only the color setup; any
        // other exception is printed and ends binding there, so later fields keep the previous row's values.
        try {
            final Addon addon = subAddons.get(i);


            // The card and name are reset to gray and black first, so a holder reused from another
            // row keeps none of that row's colors if a color string fails to parse below.
            viewHolder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(viewHolder.ivMinus.getContext(), R.color.dark_gray));
            viewHolder.tvProduct.setTextColor(ContextCompat.getColor(viewHolder.ivMinus.getContext(),R.color.black));


            Context context = viewHolder.itemView.getContext();

            try {
            // Example: quantity 0 with top color "#FF0000" and no bottom color gives a red card
            // with white name and price, while any positive quantity ignores the addon colors.
            if (addon.getQuantity() <= 0) {
                viewHolder.ivMinus.setImageResource(R.drawable.icon_minus);
                if (Validators.isNullOrEmpty(addon.getTop_color())) {
                    viewHolder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.dark_gray));
                    viewHolder.tvProduct.setTextColor(ContextCompat.getColor(context,R.color.black));
                    viewHolder.tvPrice.setTextColor(ContextCompat.getColor(context, R.color.chip_green_color));
                } else {
                    // Color.parseColor throws IllegalArgumentException on an unrecognised string;
                    // if only the bottom color fails, the top color stays applied.
                    viewHolder.cvProduct.setCardBackgroundColor(Color.parseColor(addon.getTop_color()));
                    if (Validators.isNullOrEmpty(addon.getBottom_color())) {
                        viewHolder.tvProduct.setTextColor(Color.parseColor("#ffffff"));
                        viewHolder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        viewHolder.tvProduct.setTextColor(Color.parseColor(addon.getBottom_color()));
                        viewHolder.tvPrice.setTextColor(Color.parseColor(addon.getBottom_color()));
                    }
                }
            } else {
                viewHolder.ivMinus.setImageResource(R.drawable.ic_subtract_enable);
                viewHolder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(context, R.color.lavender));

                viewHolder.tvProduct.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.tvPrice.setTextColor(ContextCompat.getColor(context,R.color.white));
            }
            } catch (Exception colorError) {
                colorError.printStackTrace();
            }



            viewHolder.tvProductName.setText(addon.getName());
            // The empty-string prefix turns the number into text, because an int passed to setText
            // is read as a string resource id.
            viewHolder.tvProductTotal.setText("" + addon.getQuantity());
            // For a price of 12.5 this shows the currency symbol followed by "12.50"; a failed
            // conversion ends in the outer catch before visibility and listeners are set.
            viewHolder.tvProductPrice.setText(MyApp.Companion.getCurrencySymbol() + format(Float.valueOf(addon.getPrice())));

            // Only a quantity of exactly zero hides the minus icon, and every other value shows it
            // again on a recycled holder.
            if (addon.getQuantity() == 0) {
                viewHolder.ivMinus.setVisibility(View.GONE);
            } else {
                viewHolder.ivMinus.setVisibility(View.VISIBLE);
            }

            // The listeners are replaced on each bind and capture this bind's position and Addon.
            viewHolder.ivPlus.setOnClickListener(v -> {
                if (itemClickListener != null) {

                    itemClickListener.onAddAddonClick(i, addon);
                }
            });
            viewHolder.ivMinus.setOnClickListener(v -> {
                if (itemClickListener != null) {

                    itemClickListener.onMinusAddonClick(i, addon);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rounds to two decimals in the default locale, so 3.456 becomes "3.46" and the separator may
     * be a comma.
     */
    String format(Float value) {
        return String.format("%.2f", value);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return subAddons.size();
    }
}
