/*
 * Adds an order item to the current order, or merges it into an identical stored line so the same
 * product shows once with a larger quantity. The database work runs through appDatabase's DAOs on
 * whatever dispatcher calls this suspend function. It reads the NewOrder fields _order_id, order,
 * selectedSplit and myPreferences, then switches to the main dispatcher to run the callback. A
 * stored line counts as identical when it has the same product, no ingredients, and addons that
 * match on addon_id and quantity. Addon, ingredient and split totals are written after the item
 * row, so they can refer to its id.
 */
package com.ixdavel.mobile.ui.new_order

import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.utils.LogUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When orderItem is null nothing is stored and only nextMethod runs. Any exception is printed and
 * swallowed, and in that case nextMethod is not called.
 */
suspend fun NewOrder.addOrUpdateOrderItemAsync(orderItem: OrderItem?, nextMethod: () -> Unit) {
    try {

        if (orderItem != null) {
            // Stamps the item with the local order id, the server order id and the logged-in user
            // before any lookup or write. order must be non-null here or the call throws.
            orderItem.apply {
                _order_id = this@addOrUpdateOrderItemAsync._order_id
                order_id = order!!.id
                updater_id = myPreferences.loggedInUser?.id
            }

            // itemToBeUpdated stays null unless a stored line is merged, and later steps use that
            // null to choose between inserting child rows and leaving the old line's children
            // alone. The first merge pass runs only when no split is chosen or the chosen split
            // already has a payment. This pass does not compare split ids.
            var itemToBeUpdated: OrderItem? = null
            //Update the quantity where this should suffice
            if (selectedSplit == null || selectedSplit!!.paid_amount > 0) {
                // An existing item can be incremented only if it has no ingredients and exactly the same addons
                val itemsAlreaadyAvailaable = appDatabase.orderItemDao().findOldItemsToIncrementWithoutAddonsIngredient(_order_id, orderItem.product_id)!!
                // Each candidate has its addons and ingredients loaded from the database so they
                // can be compared. A candidate with any ingredient is rejected.
                for (olditem in itemsAlreaadyAvailaable) {
                    var foundExactlyTheRightOne = true
                    olditem!!.order_item_addons = appDatabase.orderItemAddonDao().list(olditem._id) as ArrayList<OrderItemAddon>
                    olditem.order_item_ingredients = appDatabase.orderItemIngredientDao().list(olditem._id) as ArrayList<OrderItemIngredient>
                    if (olditem.order_item_ingredients!!.size > 0)
                        foundExactlyTheRightOne = false

                    if (foundExactlyTheRightOne) {
                        // Addon lists must be the same size, and every new addon must be found
                        // with indexOf, which relies on OrderItemAddon equality, and must then
                        // agree on addon_id and quantity. So 2 of addon A against 2 of A matches,
                        // but 1 of A against 2 of A does not.
                        if (olditem.order_item_addons!!.size == orderItem.order_item_addons!!.size) {
                            for (order_item_addon in orderItem.order_item_addons!!) {
                                val orderItemAddonIndex = olditem.order_item_addons!!.indexOf(order_item_addon)
                                if (orderItemAddonIndex == -1) {
                                    foundExactlyTheRightOne = false
                                    break
                                } else {
                                    val oldItemAddon  =  olditem.order_item_addons!![orderItemAddonIndex]
                                    if (oldItemAddon.addon_id != order_item_addon.addon_id) {
                                        foundExactlyTheRightOne = false
                                        break
                                    }
                                    if (oldItemAddon.quantity != order_item_addon.quantity) {
                                        foundExactlyTheRightOne = false
                                        break
                                    }
                                }
                            }
                        } else {
                            foundExactlyTheRightOne = false
                        }
                    }
                    if (foundExactlyTheRightOne) {
                        itemToBeUpdated = olditem
                        break
                    }
                }
                if (itemToBeUpdated != null) {
                    // Worked example: stored quantity 2, new quantity 1, price 5 and per-unit
                    // addon totals of 1.5 give quantity 3, sub_total 15 and addons_price 4.5. The
                    // total also adds ingredients_price and instruction_price times 3. The addon
                    // and ingredient sums come from the incoming item's total fields as they
                    // stand.
                    itemToBeUpdated.quantity += orderItem.quantity
                    itemToBeUpdated.sent_to_kitchen_quantity += orderItem.quantity

                    var addons_price = 0f
                    for (order_item_addon in orderItem.order_item_addons!!) {
                        addons_price += order_item_addon.total
                    }
                    var ingredients_price = 0f
                    for (order_item_ingredient in orderItem.order_item_ingredients!!) {
                        ingredients_price += order_item_ingredient.total
                    }
                    itemToBeUpdated.ingredients_price = itemToBeUpdated.quantity * ingredients_price
                    itemToBeUpdated.addons_price = itemToBeUpdated.quantity * addons_price
                    itemToBeUpdated.sub_total = itemToBeUpdated.quantity * itemToBeUpdated.price
                    itemToBeUpdated.total = itemToBeUpdated.sub_total + itemToBeUpdated.addons_price + itemToBeUpdated.ingredients_price + itemToBeUpdated.instruction_price * itemToBeUpdated.quantity
                    itemToBeUpdated.sent_to_kitchen = false; //Dirty values need to be sent
                    appDatabase.orderItemDao().update(itemToBeUpdated)
                }
            }

            // No merge happened, so the item becomes its own line, or, if it is new, gets a second
            // merge attempt that also requires the same split.
            if (itemToBeUpdated == null) {
                orderItem.sent_to_kitchen_quantity += orderItem.quantity

                // Only an unpaid split, with paid_amount exactly 0, takes the item. Otherwise the
                // item keeps the split ids it came with.
                if (selectedSplit != null && selectedSplit!!.paid_amount == 0.0f) {
                    orderItem._order_split_id = selectedSplit!!._id
                    orderItem.order_split_id = selectedSplit!!.id
                }

                // A positive _id means the row already exists, so it is rewritten in place and
                // keeps its id. Otherwise the item is new.
                val orderItemId: Int = if (orderItem._id > 0) {
                    appDatabase.orderItemDao().update(orderItem)
                    orderItem._id
                }else {
                    // Second merge pass, with the same rules as the first plus an equal
                    // _order_split_id, so items in different splits stay separate.
                    val itemsAlreaadyAvailaable = appDatabase.orderItemDao().findOldItemsToIncrementWithoutAddonsIngredient(_order_id, orderItem.product_id)!!
                    for (olditem in itemsAlreaadyAvailaable) {
                        var foundExactlyTheRightOne = true
                        olditem!!.order_item_addons = appDatabase.orderItemAddonDao().list(olditem._id) as ArrayList<OrderItemAddon>
                        olditem.order_item_ingredients = appDatabase.orderItemIngredientDao().list(olditem._id) as ArrayList<OrderItemIngredient>
                        if (olditem.order_item_ingredients!!.size > 0 || olditem._order_split_id != orderItem._order_split_id)
                            foundExactlyTheRightOne = false

                        if (foundExactlyTheRightOne) {
                            if (olditem.order_item_addons!!.size == orderItem.order_item_addons!!.size) {
                                for (order_item_addon in orderItem.order_item_addons!!) {
                                    val orderItemAddonIndex = olditem.order_item_addons!!.indexOf(order_item_addon)
                                    if (orderItemAddonIndex == -1) {
                                        foundExactlyTheRightOne = false
                                        break
                                    } else {
                                        val oldItemAddon  =  olditem.order_item_addons!![orderItemAddonIndex]
                                        if (oldItemAddon.addon_id != order_item_addon.addon_id) {
                                            foundExactlyTheRightOne = false
                                            break
                                        }
                                        if (oldItemAddon.quantity != order_item_addon.quantity) {
                                            foundExactlyTheRightOne = false
                                            break
                                        }
                                    }
                                }
                            } else {
                                foundExactlyTheRightOne = false
                            }
                        }
                        if (foundExactlyTheRightOne) {
                            itemToBeUpdated = olditem
                            break
                        }
                    }
                    // On a match the stored line's id is used and the new item's row is never
                    // inserted. Only quantity and sub_total are recomputed here; the addon and
                    // ingredient sums are written below.
                    if (itemToBeUpdated != null) {
                        itemToBeUpdated!!.quantity += orderItem.quantity
                        itemToBeUpdated!!.sent_to_kitchen_quantity += orderItem.quantity
                        itemToBeUpdated!!.sub_total = itemToBeUpdated!!.quantity * itemToBeUpdated!!.price
                        itemToBeUpdated!!.sent_to_kitchen = false
                        appDatabase.orderItemDao().update(itemToBeUpdated!!)
                        itemToBeUpdated!!._id
                    }else {
                        // insert returns the new row id as a Long, which is narrowed to Int for
                        // the child rows.
                        appDatabase.orderItemDao().insert(orderItem).toInt()
                    }
                }

                // Each addon is tied to orderItemId and priced as quantity times price; for
                // example, 2 at 0.75 gives 1.5.
                var addons_price = 0f
                if (orderItem.order_item_addons != null) {
                    for (addon in orderItem.order_item_addons!!) {
                        addon._order_item_id = orderItemId
                        addon.total = addon.quantity * addon.price
                        addons_price += addon.total
                    }
                    // Addon rows are inserted only when no stored line was merged. A merged line
                    // keeps its existing addon rows, which the match showed to be equal.
                    if (itemToBeUpdated == null) appDatabase.orderItemAddonDao().insertAll(orderItem.order_item_addons!!)
                }

                var ingredients_price = 0f
                if (orderItem.order_item_ingredients != null) {
                    for (ingredient in orderItem.order_item_ingredients!!) {
                        ingredient._order_item_id = orderItemId
                        ingredient.total = ingredient.quantity * ingredient.price
                        ingredients_price += ingredient.total
                    }
                    if (itemToBeUpdated == null) appDatabase.orderItemIngredientDao().insertAll(orderItem.order_item_ingredients!!)
                }

                // The per-unit sums are scaled by the final line quantity: the merged quantity
                // when a line was merged, otherwise the item's own. So 1.5 per unit on a merged
                // quantity of 3 stores 4.5.
                ingredients_price *= (itemToBeUpdated?.quantity ?: orderItem.quantity).toFloat()
                addons_price *= (itemToBeUpdated?.quantity ?: orderItem.quantity).toFloat()
                // Written against orderItemId, which is the merged line's id when one was found.
                appDatabase.orderItemDao().updateOrderItemTotal(orderItemId, addons_price, ingredients_price)

                // The split's total is refreshed only for an unpaid split, and only after the item
                // and its totals are written.
                if (selectedSplit != null && selectedSplit!!.paid_amount == 0.0f) {
                    appDatabase.orderSplitDao().updateTotalAmount(orderItem._order_id, selectedSplit!!._id)
                }
            }
            val gson:Gson= Gson()
            // Logs the order's items as JSON, reading through myApp.appDatabase. order must still
            // be non-null here.
            LogUtils.e("Order Item List::${gson.toJson(myApp.appDatabase.orderItemDao().list(order!!._id))}")
        }

        // The callback runs on the main dispatcher, so it may touch the UI. It is reached only
        // when every step above succeeded.
        withContext(Dispatchers.Main) {
            nextMethod()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
