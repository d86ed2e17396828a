/*
 * Shows a product's ingredients as rows with name, currency-prefixed price and quantity, and lets
 * the user add more of an ingredient, lower it, or mark it removed. Each click handler changes the
 * ProductIngredient in the list directly, tells one of the two listeners, and calls
 * notifyDataSetChanged so every row's visibility is recomputed from quantity, alreadyRemoved and
 * the with and without flags. The removed state is stored as quantity 1 together with
 * alreadyRemoved true, and the plus button is the way out of it.
 */
package com.ixdavel.mobile.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;
import com.ixdavel.mobile.data.model.ProductIngredient;
import com.ixdavel.mobile.ui.base.MyApp;
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener;

import java.util.ArrayList;

public class ProductIngredientsAdapter extends RecyclerView.Adapter<ProductIngredientsAdapter.ViewHolder> {
    /**
     * Told after each plus press; may be null, since every call is guarded.
     */
    private RecyclerviewItemClickListener withItemClickListener;
    /**
     * Told after each minus press and each Remove press; may be null.
     */
    private RecyclerviewItemClickListener withoutItemClickListener;
    /**
     * Held by reference, so quantity and removed changes made by the handlers are seen by whoever
     * owns this list.
     */
    private ArrayList<ProductIngredient> productIngredients;

    public ProductIngredientsAdapter(ArrayList<ProductIngredient> productIngredients, RecyclerviewItemClickListener withItemClickListener, RecyclerviewItemClickListener withoutItemClickListener) {
        this.productIngredients = productIngredients;
        this.withItemClickListener = withItemClickListener;
        this.withoutItemClickListener = withoutItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ingredients, parent, false));
    }

    /**
     * Pressing With or Without on an ingredient with zero quantity makes its quantity 1.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only Resources.NotFoundException is caught here; any other exception leaves this method.
        try {
            ProductIngredient productIngredient = productIngredients.get(position);
            holder.tvIngredientName.setText(productIngredient.getIngredient_name());
            holder.tvIngredientPrice.setText(MyApp.Companion.getCurrencySymbol() + productIngredient.getPrice());
            holder.tvIngredientQty.setText(String.valueOf(productIngredient.getQuantity()));

            // Three display states follow. With quantity above zero and alreadyRemoved set, the
            // row shows the Removed label and the plus button only and hides the quantity. With
            // quantity above zero otherwise, it shows the quantity and minus. With quantity zero,
            // minus and Remove follow the without flag.
            if (productIngredient.getQuantity() > 0) {
                if (productIngredient.isAlreadyRemoved()) {
                    holder.tvRemoved.setVisibility(View.VISIBLE);
                    holder.tvRemove.setVisibility(View.INVISIBLE);
                    holder.ivPlus.setVisibility(View.VISIBLE);
                    holder.ivMinus.setVisibility(View.INVISIBLE);
                    // GONE frees the quantity's space in the layout, while the INVISIBLE controls
                    // above keep theirs.
                    holder.tvIngredientQty.setVisibility(View.GONE);
                } else {
                    holder.tvRemoved.setVisibility(View.GONE);
                    if (productIngredient.getWithout()) { // Visible only when the without option is enabled.
                        holder.tvRemove.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvRemove.setVisibility(View.INVISIBLE);
                    }

                    if (productIngredient.getWith()) { // Visible only when the with option is enabled.
                        holder.ivPlus.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivPlus.setVisibility(View.INVISIBLE);
                    }

                    // Minus shows here whatever the without flag, so a quantity raised with plus
                    // can always be lowered.
                    holder.ivMinus.setVisibility(View.VISIBLE);
                    holder.tvIngredientQty.setVisibility(View.VISIBLE);
                }
            } else {
                holder.tvRemoved.setVisibility(View.GONE);
                holder.tvIngredientQty.setVisibility(View.VISIBLE);

                if (productIngredient.getWith()) { // Visible only when the with option is enabled.
                    holder.ivPlus.setVisibility(View.VISIBLE);
                } else {
                    holder.ivPlus.setVisibility(View.INVISIBLE);
                }

                if (productIngredient.getWithout()) { // Visible only when the without option is enabled.
                    holder.ivMinus.setVisibility(View.VISIBLE);
                    holder.tvRemove.setVisibility(View.VISIBLE);
                } else {
                    holder.ivMinus.setVisibility(View.INVISIBLE);
                    holder.tvRemove.setVisibility(View.INVISIBLE);
                }
            }


            // Trace: the removed state (quantity 1, removed) gives quantity 0 and not removed;
            // quantity 2 not removed gives 3.
            holder.ivPlus.setOnClickListener(v -> {
                //If we click on + button that time value in removed should be false;
                if (productIngredient.isAlreadyRemoved()) {//if already with minus button is pressed then need to set to zero.
                    productIngredient.setQuantity(0);
                    productIngredient.setAlreadyRemoved(false);
                } else {
                    productIngredient.setQuantity(productIngredient.getQuantity() + 1);
                }

                if (withItemClickListener != null) {
                    withItemClickListener.onItemClick(position, productIngredient);
                }

                // Rebinding all rows is what applies the new visibility state, since this handler
                // changes only the model.
                notifyDataSetChanged();
            });

            // Trace: quantity 2 not removed gives 1; quantity 0 gives the removed state of
            // quantity 1 with alreadyRemoved true; pressing again while removed keeps quantity 1
            // and removed.
            holder.ivMinus.setOnClickListener(v -> {
                if (productIngredient.getQuantity() > 0 && !productIngredient.isAlreadyRemoved()) {
                    productIngredient.setQuantity(productIngredient.getQuantity() - 1);
                    productIngredient.setAlreadyRemoved(false);
                } else {
                    productIngredient.setQuantity(1);
                    productIngredient.setAlreadyRemoved(true);
                }

                if (withoutItemClickListener != null) {
                    withoutItemClickListener.onItemClick(position, productIngredient);
                }

                notifyDataSetChanged();
            });

            // Puts the row into the same removed state as minus on zero quantity, but rebinds
            // before telling the without listener, the reverse of the order used by plus and
            // minus.
            holder.tvRemove.setOnClickListener(view -> {
                productIngredient.setQuantity(1);
                holder.tvRemove.setVisibility(View.INVISIBLE);
                productIngredient.setAlreadyRemoved(true);
                notifyDataSetChanged();
                if (withoutItemClickListener != null) {
                    withoutItemClickListener.onItemClick(position, productIngredient);
                }
            });


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return productIngredients.size();
    }

    /**
     * Looks up each child view once when the row is inflated, so binds reuse the references; the
     * quantity shows in the view with id tvProductTotal and the name in tvProductName.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivMinus, ivPlus;
        TextView tvIngredientName, tvIngredientPrice, tvIngredientQty, tvRemove, tvRemoved;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRemove = itemView.findViewById(R.id.tvRemove);
            tvRemoved = itemView.findViewById(R.id.tvRemoved);
            tvIngredientName = itemView.findViewById(R.id.tvProductName);
            tvIngredientPrice = itemView.findViewById(R.id.tvProductPrice);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            ivPlus = itemView.findViewById(R.id.ivPlus);
            tvIngredientQty = itemView.findViewById(R.id.tvProductTotal);
        }
    }
}
