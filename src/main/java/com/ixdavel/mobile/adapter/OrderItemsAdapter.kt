/*
 * Shows an order's line items in a RecyclerView, drawing OrderItem entries as product rows and any
 * other object in the list as an empty placeholder row. getItemViewType maps each element to a
 * layout resource id. onCreateViewHolder inflates that same id and wraps it in ViewHolder or
 * EmptyViewHolder, and onBindViewHolder fills in the product rows. The plus and minus buttons
 * change the bound OrderItem's quantity in place before reporting to listeners given at
 * construction; delete, view-more and row taps are reported the same way. Every adapter callback
 * reads the shared objects list.
 */
package com.ixdavel.mobile.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.ui.base.MyApp.df
import com.tiffintom.interface_.RecyclerviewItemClickListenerWithTag

class OrderItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var products: ArrayList<OrderItem>? = null
    private var activity: Activity? = null
    private var itemClickListenerWithTag: RecyclerviewItemClickListenerWithTag? = null
    private var deleteClickListener: RecyclerViewItemClickListener? = null
    private var viewMoreClickListener: RecyclerViewItemClickListener? = null
    /**
     * The list every callback indexes into; it must be non-null before the RecyclerView asks for a
     * count, while an empty list simply gives zero rows.
     */
    private var objects: ArrayList<Any>? = null
    var shouldEdit: Boolean = false

    /**
     * Stores the passed list reference itself, not a copy, and redraws every row; later edits to
     * that list appear only after another notify call.
     */
    fun updateListAndNotify(objects: ArrayList<Any>?) {
        this.objects = objects
        notifyDataSetChanged()
    }

    constructor(objects: ArrayList<Any>?, itemClickListener: RecyclerviewItemClickListenerWithTag?, deleteClickListener: RecyclerViewItemClickListener?, viewMoreClickListener: RecyclerViewItemClickListener?) {
        this.objects = objects
        this.itemClickListenerWithTag = itemClickListener
        this.deleteClickListener = deleteClickListener
        this.viewMoreClickListener = viewMoreClickListener
    }

    /**
     * The OrderItem list is kept both as products and, through an unchecked cast, as objects, so
     * each of its elements binds as a product row.
     */
    constructor(activity: Activity?, orderItems: ArrayList<OrderItem>?, itemClickListener: RecyclerviewItemClickListenerWithTag?, deleteClickListener: RecyclerViewItemClickListener?, viewMoreClickListener: RecyclerViewItemClickListener?) {
        this.products = orderItems
        this.objects = orderItems as ArrayList<Any>?
        this.activity = activity
        this.itemClickListenerWithTag = itemClickListener
        this.deleteClickListener = deleteClickListener
        this.viewMoreClickListener = viewMoreClickListener
    }

    /**
     * viewType is itself a layout resource id from getItemViewType, so it is handed straight to
     * inflate; only item_cart_product gets the holder with looked-up views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == R.layout.item_cart_product) {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            holder = EmptyViewHolder(view)
        }
        return holder
    }

    /**
     * Placeholder positions are left as inflated. For products, the detail text gets one line per
     * addon, then one per ingredient, then one for the special instruction.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if(getItemViewType(position)== R.layout.item_cart_product){
            val holder = viewHolder as ViewHolder
            val `object` = objects!![position] as OrderItem

            holder.tvItemName?.text = `object`.product_name
            // The price is shown as the shared currency symbol followed by the shared df
            // formatting.
            holder.tvPrice?.text = com.ixdavel.mobile.utils.currencySymbol + df.format(`object`.price)
            var selectedProductAddons = StringBuilder()

            // number of detail lines; more than three shows the "view more" link
            var lines = 0

            // Example: an addon named Cheese with price 1.5 adds "Cheese: ", the currency symbol
            // and df's formatting of 1.5; later entries are joined with a newline.
            if (`object`.order_item_addons!=null && `object`.order_item_addons!!.size > 0) {
                for (productSelectedAddon in `object`.order_item_addons!!) {
                    if (selectedProductAddons.isNotEmpty()) {
                        selectedProductAddons.append("\n")
                    }
                    selectedProductAddons.append(productSelectedAddon.addon_name).append(": ").
                    append(com.ixdavel.mobile.utils.currencySymbol).append(df.format(productSelectedAddon.price))
                    lines++
                }
            }

            if (`object`.order_item_ingredients!=null && `object`.order_item_ingredients!!.size > 0) {
                for (productIngredient in `object`.order_item_ingredients!!) {
                    if (selectedProductAddons.isNotEmpty()) {
                        selectedProductAddons.append("\n")
                    }

                    // Example: with set, quantity 2 and name Onion gives "Extra 2 Onion: " plus
                    // the symbol and formatted total; without adds "No " before the name instead.
                    if (productIngredient.with) {
                        selectedProductAddons.append("Extra ")
                        selectedProductAddons.append(productIngredient.quantity).append(" ")
                    }
                    if (productIngredient.without) {
                        selectedProductAddons.append("No ")
                    }

                    selectedProductAddons.append(productIngredient.ingredient_name).append(": ").
                    append(com.ixdavel.mobile.utils.currencySymbol).append(df.format(productIngredient.total))
                    lines++
                }
            }

            if (!Validators.isNullOrEmpty(`object`.special_instruction)) {
                if (selectedProductAddons.isNotEmpty()) {
                    selectedProductAddons.append("\n")
                }
                // A zero or negative instruction_price shows the instruction text alone, with no
                // price.
                if (`object`.instruction_price>0)
                    selectedProductAddons.append(`object`.special_instruction).append(": ").
                            append(com.ixdavel.mobile.utils.currencySymbol).
                            append(df.format(`object`.instruction_price))
                else
                    selectedProductAddons.append(`object`.special_instruction)
                lines++
            }

            // An empty builder means no addons, ingredients or instruction, so the details view is
            // hidden.
            holder.tvSubAddons?.text=selectedProductAddons.toString()
            if (selectedProductAddons.isNotEmpty()) {
                holder.tvSubAddons?.visibility = View.VISIBLE
            } else {
                holder.tvSubAddons?.visibility = View.GONE
            }

            holder.tvModifyQty?.setText(`object`.quantity.toString())

            // Example: two addons and one ingredient give lines = 3, so the link stays hidden;
            // adding a special instruction makes 4 and shows it.
            if(lines >3 ){
                holder.tvViewMore?.visibility=View.VISIBLE
            }else {
                holder.tvViewMore?.visibility=View.GONE
            }

            // The model's quantity is raised directly and the label updated before the listener
            // hears about it with the add tag.
            holder.ivPlus?.setOnClickListener {
                `object`.quantity++
                holder.tvModifyQty?.setText(`object`.quantity.toString())
                itemClickListenerWithTag?.onItemClick(position, "quantity_modified_add", `object`)
            }

            // Items with a positive _order_split_id hide both quantity buttons, so their quantity
            // cannot be changed from this row.
            if(`object`._order_split_id>0){
                holder.ivMinus?.visibility=View.GONE
                holder.ivPlus?.visibility=View.GONE
            }else{
                holder.ivMinus?.visibility=View.VISIBLE
                holder.ivPlus?.visibility=View.VISIBLE
            }

            holder.ivMinus?.setOnClickListener {
                // This button never takes quantity below 1; at 1 it calls the delete listener
                // instead of decrementing.
                if (`object`.quantity >1) {
                    `object`.quantity--
                    holder.tvModifyQty?.setText(`object`.quantity.toString())
                    itemClickListenerWithTag?.onItemClick(position, "quantity_modified_minus", `object`)
                }else{
                       holder.ivMinus?.setImageResource(R.drawable.icon_delete_cart)
                       // At quantity 1 the delete listener decides; the row leaves the list when
                       // the order is reloaded after the delete.
                       deleteClickListener?.onItemClick(position, `object`)
                }
            }

            holder.tvViewMore?.setOnClickListener {
                viewMoreClickListener?.onItemClick(position, `object`)
            }

            // The minus icon shows whether the next tap decrements or deletes: at quantity 1 it is
            // the delete icon.
            if (`object`.quantity == 1) {
                holder.ivMinus!!.setImageResource(R.drawable.icon_delete_cart)
            } else {
                holder.ivMinus!!.setImageResource(R.drawable.icon_minus)
            }

            // A tap anywhere on the product row is reported with the tag "view".
            holder.llProduct?.setOnClickListener {
                itemClickListenerWithTag?.onItemClick(position, "view", `object`)
            }
        }
    }

    /**
     * Any element that is not an OrderItem maps to the empty layout; the returned resource id
     * doubles as the view type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (objects!![position] is OrderItem) {
            R.layout.item_cart_product
        } else {
            R.layout.item_cart_product_empty
        }
    }

    override fun getItemCount(): Int {
        return objects!!.size
    }

    /**
     * Looks up the row's views once when the holder is created, so later binds reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvViewMore: TextView
        var tvItemName: TextView
        var tvPrice: TextView
        var tvSubAddons: TextView
        var tvModifyQty: TextView
        var ivPlus: ImageView
        var ivMinus: ImageView
        var llProduct: ConstraintLayout

        init {
            tvViewMore = itemView.findViewById(R.id.tvCartViewMore)
            tvItemName = itemView.findViewById(R.id.tvCartProductName)
            tvPrice = itemView.findViewById(R.id.tvCartProductPrice)
            tvSubAddons = itemView.findViewById(R.id.tvCartProductAddon)
            tvModifyQty = itemView.findViewById(R.id.tvCartQty)
            ivPlus = itemView.findViewById(R.id.ivCartPlus)
            ivMinus = itemView.findViewById(R.id.ivCartMinus)
            llProduct = itemView.findViewById(R.id.clProduct)
        }
    }

    /**
     * Holder for placeholder rows; nothing is bound to it.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }


}
