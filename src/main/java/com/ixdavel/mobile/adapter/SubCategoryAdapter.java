/*
 * Shows category names in item_category rows and tracks a single selection by id. A row whose id
 * matches selectedSubCategoryId, ignoring case, gets the selected green drawable, white text and
 * inner padding. Every other row gets a top-to-bottom gradient built from the category's colors,
 * plus its font color. Tapping a name stores that category's id, rebinds every row so the old
 * selection is redrawn as unselected, and then reports the position and category to the listener.
 * notifyList swaps in a new list without clearing the id, so a matching category in the new list
 * stays selected.
 */
package com.ixdavel.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdavel.mobile.R;
import com.ixdavel.mobile.data.model.Category;
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener;
import com.ixdavel.mobile.utils.Validators;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {
    public ArrayList<Category> subcategories;
    public int itemWidth = 0;
    /**
     * Null means no row is shown as selected; a caller can set it and then notify to preselect a
     * category.
     */
    public String selectedSubCategoryId;
    private RecyclerviewItemClickListener recyclerviewItemClickListener;
    private RadioButton checkedRadio;
    private Activity activity;
    public SubCategoryAdapter(ArrayList<Category> subcategories, RecyclerviewItemClickListener recyclerviewItemClickListener) {
        this.subcategories = subcategories;
        this.recyclerviewItemClickListener = recyclerviewItemClickListener;
    }

    /**
     * Replaces the list reference and rebinds all rows; the selected id is kept.
     */
    public void notifyList(ArrayList<Category> subcategories){
        this.subcategories = subcategories;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout clCategory, clMainCategory;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            clCategory = itemView.findViewById(R.id.clCategory);
            clMainCategory = itemView.findViewById(R.id.clMainCategory);
            tvName = itemView.findViewById(R.id.tvCategoryName);
        }
    }

    @Override
    public SubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // infalte the item Layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        return new SubCategoryAdapter.ViewHolder(v); // pass the view to View Holder
    }

    @Override
    public void onBindViewHolder(final SubCategoryAdapter.ViewHolder viewHolder, int i) {
        try {

            final Category category = subcategories.get(i);

            Context context = viewHolder.itemView.getContext();

            // Example: with selectedSubCategoryId "abc", a category with id "ABC" is drawn as
            // selected.
            if (selectedSubCategoryId != null
                    && selectedSubCategoryId.equalsIgnoreCase(category.getId())) {
                viewHolder.tvName.setTextColor(ContextCompat.getColor(context,R.color.white));
                viewHolder.clCategory.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_green_rounded_corner_8_filled_));
                // setBackground can apply the drawable's own padding to the view, so it is zeroed
                // afterward, and the outer layout takes the 16 and 6 pixel padding instead.
                viewHolder.clCategory.setPadding(0,0,0,0);
                // The cast needs margin layout params from the parent; any other type throws into
                // the outer catch and ends the bind.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.clCategory.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.clCategory.setLayoutParams(params);
                viewHolder.clMainCategory.setPadding(16, 6, 16, 6);


            } else {
                // Clears the outer padding a selected row set, because the same holder can be
                // reused for an unselected position.
                viewHolder.clMainCategory.setPadding(0, 0, 0, 0);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.clCategory.getLayoutParams();
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewHolder.clCategory.setLayoutParams(params);
                // The unselected drawable is the fallback; it stays when either gradient color is
                // missing or cannot be parsed, since that failure is caught just below.
                viewHolder.clCategory.setBackgroundResource(R.drawable.unselected_green_rounded_corner_8_filled_);
                viewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));

              
                try {
                    // The gradient is applied only if both colors parse; Color.parseColor throws
                    // on a null or unrecognised string, and the catch keeps the fallback drawable.
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                            Color.parseColor(category.getTop_color()), Color.parseColor(category.getBottom_color())});

                    // The radius is in pixels.
                    gd.setCornerRadius(20f);
                    viewHolder.clCategory.setBackground(gd);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Without a font color the text is white; a malformed one is skipped and the
                // text keeps the black set above.
                if (Validators.isNullOrEmpty(category.getFont_color())) {
                    viewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    try {
                        viewHolder.tvName.setTextColor(Color.parseColor(category.getFont_color()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }


            viewHolder.tvName.setText(category.getName());
            // Only the name text takes taps. The id is stored and all rows are rebound before the
            // listener runs, so the new selection is already in selectedSubCategoryId when the
            // listener is called.
            viewHolder.tvName.setOnClickListener(view -> {
                selectedSubCategoryId = category.getId();
                notifyDataSetChanged();

                if (recyclerviewItemClickListener != null) {
                    recyclerviewItemClickListener.onItemClick(i, category);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return subcategories.size();
    }
}
