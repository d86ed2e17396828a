package com.ixdavel.mobile.ui.new_order

import android.content.Intent
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.PrepLocation
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.service.SingleOrderUploaderService
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.ToastUtils
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.toNonNullString
import java.util.concurrent.Callable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewOrder : AppCompatActivity() {

    var item = 0

    // Order Object
    var order: Order? = null

    /**
     * Passed to SingleOrderUploaderService under the "_order_id" extra.
     */
    var _order_id = 0

    // Table Taken Check
    var callChangeTableStatus = false

    // MyApplication
    private var myApp: MyApp = MyApp.ourInstance

    // OrderTakenStatus Variable
    private var orderTakenStatus: TableStatus? = null

    // Need To Upload
    private var needToUpload = false

    // IsBackPressedForUpload Status
    private var isBackPressed = false

    // IsUploadStarted Status
    private var isUploadStarted = false
    ////////////////////////Other Methods///////////////////

    // Prep Location Sender
    fun prepLocationSenderAsync(
        title: String?,
        updatedOrder: Boolean,
        nextThing: Callable<Void?>?
    ) {

        val prepOitsList = HashMap<PrepLocation, List<OrderItem>?>()
        // Database work runs on IO. The result is always handed to prepLocationSenderAsyncMain on
        // the main thread, even after an exception.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val print: MutableList<PrepLocation> =
                    getAppDatabase().prepLocationDao().list()
                var orderItems1: MutableList<OrderItem>?
                var orderItems2: MutableList<OrderItem>
                var orderItems3: MutableList<OrderItem>?
                for (prepLocation in print) {
                    orderItems2 = ArrayList()
                    // All items sent to this prep location
                    orderItems3 = ArrayList()
                    // Items with the price of the order type
                    val orderItemSectionTypes = ArrayList<OrderItem>()
                    val orderItems: MutableList<OrderItem> =
                        ArrayList()
                    val orderItemsAddons: List<OrderItem>?
                    if (updatedOrder) {
                        if (order!!.order_type.equals("Collection", ignoreCase = true)) {
                            orderItems1 =
                                getAppDatabase().orderItemDao()
                                    .orderItemProductForPrepLocationsCollectionKitchen(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                    else {
                        if (order!!.order_type.equals("Delivery", ignoreCase = true)) {
                            orderItems1 =
                                getAppDatabase().orderItemDao()
                                    .orderItemProductForPrepLocationsDeliveryKitchen(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                        else {
                            if (order!!.order_type
                                    .equals("Waiting", ignoreCase = true)
                            ) {
                                orderItems1 =
                                    getAppDatabase().orderItemDao()
                                        .orderItemProductForPrepLocationsBanquetKitchen(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                            else {
                                orderItems1 =
                                    getAppDatabase().orderItemDao()
                                        .orderItemProductForPrepLocationsKitchen(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                        }
                    }
                        orderItemsAddons = getAppDatabase().orderItemDao()
                            .orderItemsForPrepLocationsKitchen(order!!._id, prepLocation.id)
                    } else {
                        if (order!!.order_type.equals("Collection", ignoreCase = true)) {
                            orderItems1 =
                                getAppDatabase().orderItemDao()
                                    .orderItemProductForPrepLocationsCollection(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                    else {
                        if (order!!.order_type.equals("Delivery", ignoreCase = true)) {
                            orderItems1 =
                                getAppDatabase().orderItemDao()
                                    .orderItemProductForPrepLocationsDelivery(
                                        order!!._id,
                                        prepLocation.id
                                    )
                        }
                        else {
                            if (order!!.order_type.equals("Waiting", ignoreCase = true)) {
                                orderItems1 =
                                    getAppDatabase().orderItemDao()
                                        .orderItemProductForPrepLocationsBanquet(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                            else {
                                orderItems1 =
                                    getAppDatabase().orderItemDao()
                                        .orderItemProductForPrepLocations(
                                            order!!._id,
                                            prepLocation.id
                                        )
                            }
                        }
                    }
                        orderItemsAddons = getAppDatabase().orderItemDao()
                            .orderItemsForPrepLocations(order!!._id, prepLocation.id)
                    }

                    if (!orderItemsAddons.isNullOrEmpty()) {
                        orderItems3.addAll(orderItemsAddons)
                    }
                    val orderItems4 = ArrayList<OrderItem>()
                    // The !! throws when the query returned null; the catch below then ends the
                    // loop early, and prepLocationSenderAsyncMain still runs with whatever
                    // locations were already collected.
                    orderItems4.addAll(orderItems1!!)
                    // Set Order Item Price
                    if (!Validators.isNullOrEmpty(order!!.order_type)) {
                        // With an empty order_type this block is skipped, so only the addon rows
                        // from the query above reach the prep location.
                        orderItemSectionTypes.clear()
                        for (orderItemSectionType in orderItems1) {
                            var orderItemPrice = OrderItem()
                            // orderItems4 holds the same objects as orderItems1, so every item
                            // matches at least itself and the price is written onto that object.
                            // With duplicate _id values the last match wins.
                            for (orderItemPriceBrauDuplicate in orderItems4) {
                                if (orderItemPriceBrauDuplicate._id == orderItemSectionType._id) {

                                    // Set Order Item Price
                                    if (order!!.order_type.equals("collection", ignoreCase = true)) {
                                        // Collection and takeaway both use takeaway_price, waiting
                                        // uses waiting_price, delivery uses delivery_price, and
                                        // any other type falls back to the plain price.
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.takeaway_price
                                    } else if (order!!.order_type.equals(
                                            "takeaway",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.takeaway_price
                                    } else if (order!!.order_type.equals(
                                            "waiting",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.waiting_price
                                    } else if (order!!.order_type.equals(
                                            "delivery",
                                            ignoreCase = true
                                        )
                                    ) {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.delivery_price
                                    } else {
                                        orderItemPriceBrauDuplicate.price =
                                            orderItemSectionType.price
                                    }

                                    // Order Item
                                    val orderItem =
                                        getAppDatabase().orderItemDao()
                                            .view(orderItemPriceBrauDuplicate._id)
                                    // When the stored row is found, its id replaces the id on the
                                    // item to be sent.
                                    if (orderItem != null) {
                                        orderItemPriceBrauDuplicate.id = orderItem.id
                                    }
                                    orderItemPrice = orderItemPriceBrauDuplicate
                                }
                            }
                            orderItemSectionTypes.add(orderItemPrice)
                        }
                    }

                    if (orderItemSectionTypes.size > 0) orderItems3.addAll(orderItemSectionTypes)
                    // A prep location with nothing to send gets no entry in the map.
                    if (orderItems3.size > 0) {
                        prepOitsList[prepLocation] = orderItems3

                        // Update Order Item
                        for (oi in orderItems3) {
                            // Keep the quantity before it is zeroed, because the copy saved below
                            // must show nothing pending for the kitchen.
                            val positive = oi.sent_to_kitchen_quantity
                            oi.sent_to_kitchen = true
                            oi.sent_to_kitchen_quantity = 0
                            // This write happens before the local-use field is set, so that field
                            // is only changed on the in-memory object after the update call.
                            getAppDatabase().orderItemDao().update(oi)
                            // An updated order keeps the quantity sent in this round for later
                            // local use; a first send records zero.
                            if (updatedOrder) {
                                oi.sent_to_kitchen_quantity_for_local_use = positive
                            } else {
                                oi.sent_to_kitchen_quantity_for_local_use = 0
                            }
                        }
                    }

                    // Set Order Item Ingredients
                    for ((_, value) in prepOitsList) {
                        // The cast holds because every map value is an ArrayList built as
                        // orderItems3.
                        val currentSection = value as ArrayList<OrderItem>
                        for (oi in currentSection) {
                            oi.order_item_ingredients =
                                getAppDatabase().orderItemIngredientDao().list(oi._id) as ArrayList
                        }
                    }

                    // Set Order Item Addons
                    for ((_, value) in prepOitsList) {
                        val currentSection = value as ArrayList<OrderItem>
                        for (oi in currentSection) {
                            oi.order_item_addons =
                                getAppDatabase().orderItemAddonDao().list(oi._id) as ArrayList
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            withContext(Dispatchers.Main) {
                prepLocationSenderAsyncMain(
                    prepOitsList,
                    this@NewOrder,
                    title,
                    nextThing
                )
            }
        }

    }

    // Show Toast PostExecute Method
     fun showToastInPostExecute(isBluetooth: Boolean) {
        try {
            runOnUiThread {
                // A finishing activity gets no toast. A window token that is already gone makes
                // the toast throw BadTokenException, which is only logged.
                if (!isFinishing) {
                    try {
                        if (!isBluetooth) {
                            ToastUtils.makeLongToast(this@NewOrder, "No printer model found")
                        } else {
                            ToastUtils.makeLongToast(this@NewOrder, "No bluetooth device found.")
                        }
                    } catch (e: WindowManager.BadTokenException) {
                        Log.e("WindowManagerBad ", e.toString())
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Order Items Print Block
    private fun orderItemsPrintBlockAsync(title: String, splitId: Int? = null, nextThing: Callable<Void?>?) {
        lifecycleScope.launch(Dispatchers.IO) {
            // This calls the overload that takes splitId first and the activity as the second
            // argument. It is not this method.
            orderItemsPrintBlockAsync(splitId, this@NewOrder, title, nextThing)

        }
    }


    // On Stop
    override fun onStop() {
        super.onStop()
        try {
            LogUtils.e("On Stop $isBackPressed")
            // A background upload starts only when one is pending, the user did not leave with
            // back, a network is connected and uploadOrder has not started one already.
            if (needToUpload && !isBackPressed && isNetworkConnected(myApp) && !isUploadStarted) {
                LogUtils.e("IF ON Stop $isBackPressed")
                val intent = Intent(this, SingleOrderUploaderService::class.java)
                intent.putExtra("_order_id", _order_id)
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // Upload Order
    private fun uploadOrder() {
        try {
            Log.e(
                "callChangeTableStatus"
                , "callChangeTableStatus $callChangeTableStatus needToUpload $needToUpload"
            )

            if (callChangeTableStatus) {
                // The table status changes only for an order with a non-empty table_id. If
                // orderTakenStatus is null the !! throws and the catch skips the upload below.
                if (order != null && toNonNullString(
                        order!!.table_id
                    ) != ""
                ) {
                    LogUtils.e("TABLE upload order")
                    changeTableStatus(
                        order!!, orderTakenStatus!!.id, "Order Taken"
                    )
                }
            }
            if (needToUpload) {
                // This is set before the service starts so that onStop does not start a second
                // upload for the same order.
                isUploadStarted = true
                val intent = Intent(this, SingleOrderUploaderService::class.java)
                intent.putExtra("_order_id", _order_id)
                startService(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
