/*
 * Shows category chips in a RecyclerView, each with the category name and an item count. A row
 * whose id matches selectedCategoryId, ignoring case, gets white text and the selected drawable.
 * Every other row gets a top-to-bottom gradient built from the category's top_color and
 * bottom_color, with text in its font_color. Tapping the name stores that category's id, rebinds
 * all rows so the highlight moves, and notifies the optional listener. A null selectedCategoryId
 * leaves every row unhighlighted.
 */
package com.ixdavel.mobile.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.toNonNullString

class CategoryAdapter(private val categories: ArrayList<Category>, private val recyclerviewItemClickListener: RecyclerViewItemClickListener?) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    private var checkedRadio: RadioButton? = null
    /**
     * Null means no category is highlighted; it is public so a caller can preselect one before
     * binding.
     */
    var selectedCategoryId: String? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTotalItem: TextView = itemView.findViewById(R.id.tvTotalItem)
        val tvName: TextView = itemView.findViewById(R.id.tvCategoryName)
        val clCategory: ConstraintLayout = itemView.findViewById(R.id.clCategory)
        val clMainCategory: ConstraintLayout = itemView.findViewById(R.id.clMainCategory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        val context = holder.itemView.context
        // The count is formatted as plain text, so a product_count of 5 shows "5 items".
        holder.tvTotalItem.text = "${category.product_count} items"
        holder.tvTotalItem.visibility = View.VISIBLE

        // The explicit null check keeps a null selection from matching any row; otherwise ids are
        // compared ignoring case, so "Food" matches "food".
        if (selectedCategoryId != null && selectedCategoryId.equals(category.id, ignoreCase = true)) {
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.clCategory.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_green_rounded_corner_8_filled_))
            val params = holder.clCategory.layoutParams as (ViewGroup.MarginLayoutParams)
            holder.clCategory.layoutParams = params
            // The selected branch clears padding on clCategory, while the unselected branch clears
            // it on clMainCategory.
            holder.clCategory.setPadding(0, 0, 0, 0)
        } else {
            holder.clMainCategory.setPadding(0, 0, 0, 0)
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black))
            // This drawable stays as the background whenever building the gradient below throws.
            holder.clCategory.setBackground(ContextCompat.getDrawable(context, R.drawable.unselected_green_rounded_corner_8_filled_))
            try {
                // Color.parseColor throws IllegalArgumentException for unparsable strings such as
                // an empty value, which skips the gradient; "#4CAF50" parses.
                val gd = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                        Color.parseColor(category.top_color),
                        Color.parseColor(category.bottom_color)
                    )
                )
                // The radius is in pixels, so rounding looks smaller on denser screens.
                gd.cornerRadius = 20f

                holder.clCategory.setBackground(gd)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A font_color that converts to an empty string gives white text without attempting a
            // parse.
            if (category.font_color.toNonNullString() == "") {
                holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                // Like the gradient colours, this parse is guarded; an unparsable font colour
                // falls back to white text.
                try {
                    holder.tvName.setTextColor(Color.parseColor(category.font_color))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
            }
        }

        holder.tvName.text = category.name
        // Only the name view takes the tap, so taps elsewhere in the row do not change the
        // selection.
        holder.tvName.setOnClickListener {
            selectedCategoryId = category.id
            // A full rebind is needed so that the previously highlighted row reverts to its
            // gradient styling.
            notifyDataSetChanged()
            recyclerviewItemClickListener?.onItemClick(position, category)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }
}
