/*
 * Shows product rows with name, a two-decimal currency price and how many of that product are in
 * the cart, and sends plus and minus taps to the caller's listeners. The cart count is read from
 * the MyApp singleton on each bind and decides both the row's colors and where a minus tap goes.
 * Product-specific card and text colors are used only for products not in the cart and only when
 * the site setting product_background_type is "full", read once per adapter. notifyProductList
 * swaps in a new list and redraws every row.
 */
package com.ixdavel.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;
import com.ixdavel.mobile.data.model.Product;
import com.ixdavel.mobile.model.SiteSetting;
import com.ixdavel.mobile.ui.base.MyApp;
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener;
import com.ixdavel.mobile.utils.Validators;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {
    /**
     * Receives plus taps, and minus taps on products with nothing in the cart; may be null.
     */
    private final RecyclerviewItemClickListener itemClickListener;
    /**
     * Receives minus taps on products already in the cart; may be null.
     */
    private final RecyclerviewItemClickListener minusItemClickListener;

    private final MyApp myApp = MyApp.ourInstance;

    private ArrayList<Product> products;

    private boolean showImages;

    /**
     * Computed once in the constructor, so a later change to the site setting does not affect an
     * existing adapter.
     */
    private boolean showBackground = false;

    private boolean isFromSearchProduct = false;

    public ProductsAdapter(ArrayList<Product> products, RecyclerviewItemClickListener itemClickListener, RecyclerviewItemClickListener minusItemClickListener) {
        this.products = products;
        this.itemClickListener = itemClickListener;
        this.minusItemClickListener = minusItemClickListener;

        this.showImages = myApp.productImageEnabled();

        SiteSetting productBackgroundMode = myApp.findSetting("product_background_type");

        // A missing setting gives false; the match ignores case, so "FULL" also turns the
        // backgrounds on.
        showBackground = productBackgroundMode != null && productBackgroundMode.getValue().equalsIgnoreCase("full");
    }

    /**
     * Same setup as the other constructor, plus the search flag.
     */
    public ProductsAdapter(ArrayList<Product> products, boolean isFromSearchProduct, RecyclerviewItemClickListener itemClickListener, RecyclerviewItemClickListener minusItemClickListener) {
        this.products = products;
        this.isFromSearchProduct = isFromSearchProduct;
        this.itemClickListener = itemClickListener;
        this.minusItemClickListener = minusItemClickListener;

        this.showImages = myApp.productImageEnabled();

        SiteSetting productBackgroundMode = myApp.findSetting("product_background_type");

        showBackground = productBackgroundMode != null && productBackgroundMode.getValue().equalsIgnoreCase("full");
    }


    /**
     * Replaces the list reference and rebinds all rows; the background and image settings are not
     * re-read.
     */
    public void notifyProductList(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Product product = products.get(position);

            if (product.getName() != null) {
                holder.tvProduct.setText(product.getName());
            }

            // "%.2f" rounds to two decimals with the default locale, e.g. 3.5 becomes "3.50", and
            // some locales print a comma as the separator.
            holder.tvPrice.setText(MyApp.Companion.getCurrencySymbol() + String.format("%.2f", Float.valueOf(product.getSelected_price())));
            Context mContext = holder.itemView.getContext();

            // The count is taken once per bind and captured by the click lambdas, so a row must be
            // rebound after the cart changes for minus to switch behaviour.
            int count = myApp.getCartProductsCount(product.getId());
            // With count 0 a minus tap goes to itemClickListener, the same as plus; with count 2
            // it goes to minusItemClickListener.
            holder.constMinus.setOnClickListener(v -> {
                if (count > 0) {
                    if (minusItemClickListener != null) {
                        minusItemClickListener.onItemClick(position, product);
                    }

                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, product);
                }
            });

            holder.constPlus.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, product);
                }
            });

            // Color.parseColor throws IllegalArgumentException on a malformed color string;
            // catching it here still lets the count at the end be set.
            try {
                if (count <= 0) {

                    holder.ivMinus.setImageResource(R.drawable.icon_minus);

                    // The top color fills the card and the bottom color colors both texts; with no
                    // bottom color the text is white.
                    if (!Validators.isNullOrEmpty(product.getTop_color()) && showBackground) {
                        holder.cvProduct.setCardBackgroundColor(Color.parseColor(product.getTop_color()));
                        if (Validators.isNullOrEmpty(product.getBottom_color())) {
                            holder.tvProduct.setTextColor(Color.parseColor("#ffffff"));
                            holder.tvPrice.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            holder.tvProduct.setTextColor(Color.parseColor(product.getBottom_color()));
                            holder.tvPrice.setTextColor(Color.parseColor(product.getBottom_color()));
                        }
                    } else {
                        holder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.dark_gray));
                        holder.tvProduct.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                        holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.chip_green_color));
                    }

                } else {
                    holder.ivMinus.setImageResource(R.drawable.ic_subtract_enable);
                    holder.cvProduct.setCardBackgroundColor(ContextCompat.getColorStateList(mContext, R.color.lavender));
                    holder.tvProduct.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    holder.tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Concatenating with "" makes a String; setText with a bare int would look it up as a
            // resource id.
            holder.tvCount.setText("" + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * cvProduct is the card found under id clCategory, and the cart count shows in tvProductTotal.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProduct, tvPrice, tvCount;
        private ConstraintLayout constPlus, constMinus;
        private CardView cvProduct;
        private ImageView ivMinus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            constPlus = itemView.findViewById(R.id.constPlus);
            constMinus = itemView.findViewById(R.id.constMinus);
            ivMinus = itemView.findViewById(R.id.ivMinus);
            tvProduct = itemView.findViewById(R.id.tvProductName);
            tvCount = itemView.findViewById(R.id.tvProductTotal);
            tvPrice = itemView.findViewById(R.id.tvProductPrice);
            cvProduct = itemView.findViewById(R.id.clCategory);
        }
    }
}
