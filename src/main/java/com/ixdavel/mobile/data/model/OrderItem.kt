/*
 * Defines the Room-stored, Gson-mapped order line item, including its prices, quantities,
 * kitchen-send counters and preparation-location ids. Its hand-written equals and hashCode compare
 * every constructor property. That includes the addon and ingredient lists and the two UI flags,
 * which Room does not store. So an item read back from the database can differ from the in-memory
 * copy that was saved.
 */
package com.ixdavel.mobile.data.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity
data class OrderItem(
    @PrimaryKey(autoGenerate = true)
    var _id: Int = 0,
    var _order_id: Int = 0,
    var _order_split_id: Int = 0,
    var unique_id: String = "",
    var id: String? = null,
    var product_id: String? = null,
    var product_name: String? = null,
    var product_short_name: String? = null,
    var product_description: String? = null,
    var block_name: String? = null,
    var order_id: String? = null,
    var updater_id: String? = null,
    var order_split_id: String? = null,
    var preparation_location_id: String? = null,
    var collection_preparation_location_id: String? = null,
    var delivery_preparation_location_id: String? = null,
    var banquet_preparation_location_id: String? = null,
    var special_instruction: String? = null,
    var category_name: String? = null,
    var price: Float = 0f,
    var sub_total: Float = 0f,
    var addons_price: Float = 0f,
    var ingredients_price: Float = 0f,
    var instruction_price: Float = 0f,
    var total: Float = 0f,
    var web_price: Float = 0f,
    var delivery_price: Float = 0f,
    var takeaway_price: Float = 0f,
    var waiting_price: Float = 0f,
    var quantity: Int = 1,
    var sent_to_kitchen_quantity: Int = 0,
    var sent_to_kitchen_quantity_for_local_use: Int = 0,
    var sent_to_kitchen: Boolean = false,
    var misc: Boolean = false,
    var block_id: String? = null,
    @SerializedName("is_delete")
    var i_delete: Boolean = false,
    @Ignore
    var order_item_addons: ArrayList<OrderItemAddon>? = ArrayList(),
    @Ignore
    var order_item_ingredients: ArrayList<OrderItemIngredient>? = ArrayList(),
    @Ignore
    var shouldEdit: Boolean = false,
    @Ignore
    var shouldClick: Boolean = false
) {

    // Replaces the data-class equals and checks the same properties in the same order as hashCode,
    // so equal items always hash alike. Because every field is a `var`, changing one after the
    // item is placed in a HashSet or used as a HashMap key leaves it under its old hash.
    override fun equals(other: Any?): Boolean {
        // An identity match returns true at once, skipping the long comparison below.
        if (this === other) {
            return true
        }
        // A null or any non-OrderItem value is unequal.
        if (other !is OrderItem) {
            return false
        }
        // Floats are compared with compareTo, not `==`. So NaN equals NaN, while 0.0f and -0.0f
        // are unequal, which matches how Float.hashCode treats them. The addon and ingredient
        // lists compare element by element, in order, so the same entries in a different order
        // make the items unequal. Two null lists are equal, but a null list and an empty list are
        // not.
        return this._id == other._id && this._order_id == other._order_id && this._order_split_id == other._order_split_id && this.unique_id == other.unique_id && this.id == other.id && this.product_id == other.product_id && this.product_name == other.product_name && this.product_short_name == other.product_short_name && this.product_description == other.product_description && this.block_name == other.block_name && this.order_id == other.order_id && this.updater_id == other.updater_id && this.order_split_id == other.order_split_id && this.preparation_location_id == other.preparation_location_id && this.collection_preparation_location_id == other.collection_preparation_location_id && this.delivery_preparation_location_id == other.delivery_preparation_location_id && this.banquet_preparation_location_id == other.banquet_preparation_location_id && this.special_instruction == other.special_instruction && this.category_name == other.category_name && this.price.compareTo(other.price) == 0 && this.sub_total.compareTo(other.sub_total) == 0 && this.addons_price.compareTo(other.addons_price) == 0 && this.ingredients_price.compareTo(other.ingredients_price) == 0 && this.instruction_price.compareTo(other.instruction_price) == 0 && this.total.compareTo(other.total) == 0 && this.web_price.compareTo(other.web_price) == 0 && this.delivery_price.compareTo(other.delivery_price) == 0 && this.takeaway_price.compareTo(other.takeaway_price) == 0 && this.waiting_price.compareTo(other.waiting_price) == 0 && this.quantity == other.quantity && this.sent_to_kitchen_quantity == other.sent_to_kitchen_quantity && this.sent_to_kitchen_quantity_for_local_use == other.sent_to_kitchen_quantity_for_local_use && this.sent_to_kitchen == other.sent_to_kitchen && this.misc == other.misc && this.block_id == other.block_id && this.i_delete == other.i_delete && this.order_item_addons == other.order_item_addons && this.order_item_ingredients == other.order_item_ingredients && this.shouldEdit == other.shouldEdit && this.shouldClick == other.shouldClick
    }

    // Builds the usual 31-multiplier polynomial over the same fields as equals, in the same order.
    // Int arithmetic wraps silently on overflow, which is harmless for a hash.
    public override fun hashCode(): Int {
        // For example, with `_id` 2 and `_order_id` 5 this gives 2*31+5 = 67.
        val result = (_id * 31) + _order_id
        // `unique_id` is non-null, so its hashCode is called directly. The nullable strings below
        // fall back to 0 when null, so a null id and an empty string hash differently.
        val result2 = (((result * 31) + _order_split_id) * 31) + unique_id.hashCode()
        // booleans contribute 1 or 0
        return (((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((((result2 * 31) + (id?.hashCode() ?: 0)) * 31) + (product_id?.hashCode() ?: 0)) * 31) + (product_name?.hashCode() ?: 0)) * 31) + (product_short_name?.hashCode() ?: 0)) * 31) + (product_description?.hashCode() ?: 0)) * 31) + (block_name?.hashCode() ?: 0)) * 31) + (order_id?.hashCode() ?: 0)) * 31) + (updater_id?.hashCode() ?: 0)) * 31) + (order_split_id?.hashCode() ?: 0)) * 31) + (preparation_location_id?.hashCode() ?: 0)) * 31) + (collection_preparation_location_id?.hashCode() ?: 0)) * 31) + (delivery_preparation_location_id?.hashCode() ?: 0)) * 31) + (banquet_preparation_location_id?.hashCode() ?: 0)) * 31) + (special_instruction?.hashCode() ?: 0)) * 31) + (category_name?.hashCode() ?: 0)) * 31) + price.hashCode()) * 31) + sub_total.hashCode()) * 31) + addons_price.hashCode()) * 31) + ingredients_price.hashCode()) * 31) + instruction_price.hashCode()) * 31) + total.hashCode()) * 31) + web_price.hashCode()) * 31) + delivery_price.hashCode()) * 31) + takeaway_price.hashCode()) * 31) + waiting_price.hashCode()) * 31) + quantity) * 31) + sent_to_kitchen_quantity) * 31) + sent_to_kitchen_quantity_for_local_use) * 31) + (if (sent_to_kitchen) 1 else 0)) * 31) + (if (misc) 1 else 0)) * 31) + (block_id?.hashCode() ?: 0)) * 31) + (if (i_delete) 1 else 0)) * 31) + (order_item_addons?.hashCode() ?: 0)) * 31) + (order_item_ingredients?.hashCode() ?: 0)) * 31) + (if (shouldEdit) 1 else 0)) * 31) + (if (shouldClick) 1 else 0)
    }

    // Builds a one-line debug form of the item. It lists `i_delete` under its JSON name
    // `is_delete`, just after `_order_id`. It leaves out `unique_id` and `block_name`, so two
    // items can print alike and still be unequal.
    public override fun toString(): String {
        // String fields are wrapped in single quotes, so a null one prints as 'null'. The lists
        // print through ArrayList.toString, which in turn uses each element's own toString.
        return "OrderItem{_id=" + this._id + ", _order_id=" + this._order_id + ", is_delete=" + this.i_delete + ", _order_split_id=" + this._order_split_id + ", id='" + this.id + "', product_id='" + this.product_id + "', product_name='" + this.product_name + "', product_short_name='" + this.product_short_name + "', product_description='" + this.product_description + "', order_id='" + this.order_id + "', updater_id='" + this.updater_id + "', order_split_id='" + this.order_split_id + "', preparation_location_id='" + this.preparation_location_id + "', collection_preparation_location_id='" + this.collection_preparation_location_id + "', delivery_preparation_location_id='" + this.delivery_preparation_location_id + "', banquet_preparation_location_id='" + this.banquet_preparation_location_id + "', special_instruction='" + this.special_instruction + "', category_name='" + this.category_name + "', price=" + this.price + ", sub_total=" + this.sub_total + ", addons_price=" + this.addons_price + ", ingredients_price=" + this.ingredients_price + ", instruction_price=" + this.instruction_price + ", total=" + this.total + ", web_price=" + this.web_price + ", delivery_price=" + this.delivery_price + ", takeaway_price=" + this.takeaway_price + ", waiting_price=" + this.waiting_price + ", quantity=" + this.quantity + ", sent_to_kitchen_quantity=" + this.sent_to_kitchen_quantity + ", sent_to_kitchen_quantity_for_local_use=" + this.sent_to_kitchen_quantity_for_local_use + ", sent_to_kitchen=" + this.sent_to_kitchen + ", misc=" + this.misc + ", block_id='" + this.block_id + "', order_item_addons=" + this.order_item_addons + ", order_item_ingredients=" + this.order_item_ingredients + ", shouldEdit=" + this.shouldEdit + ", shouldClick=" + this.shouldClick + '}'
    }
}
