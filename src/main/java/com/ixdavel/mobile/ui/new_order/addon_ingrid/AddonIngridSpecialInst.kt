/*
 * Shows a dialog for editing one cart line: how many of its units to edit, its addons, its
 * ingredients and a special instruction. openEditProductDialog binds the views and wires the
 * listeners. It then starts productDetailsAsync, which loads the product, its addon tree and its
 * ingredients on the IO dispatcher, marks what the stored item already holds, and hands the lists
 * to the two adapters on the main thread. At checkout, validateItems builds the rows to write into
 * toBeSavedOrderItems. saveOrderItemAsync then stores those rows with their child addons and
 * ingredients, recomputes the order totals, dismisses the dialog and calls the dismiss listener.
 * The adapters are given the same productAddons and productIngredients list objects that
 * validation later reads.
 */
package com.ixdavel.mobile.ui.new_order.addon_ingrid

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.ProductIngredientsAdapter
import com.ixdavel.mobile.adapter.ProductsAddonAdapter
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Addon
import com.ixdavel.mobile.data.model.Order
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderItemAddon
import com.ixdavel.mobile.data.model.OrderItemIngredient
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.model.ProductAddon
import com.ixdavel.mobile.data.model.ProductIngredient
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.openConfirmationDialogCOMMON
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fields are filled by openEditProductDialog and then read by the click handlers and by the
 * coroutines that it and checkout start, so that call must come first.
 */
class AddonIngridSpecialInst(context: Context, lifecycleCoroutineScope: LifecycleCoroutineScope) {
    private lateinit var llIngredientsSelect: LinearLayout
    private var product: Product? = null
    private lateinit var etInstructions: EditText
    private lateinit var tvAddonsSelect: TextView
    private lateinit var tvIngredientsSelect: TextView
    private val myApp: MyApp = MyApp.ourInstance
    var appDatabase: AppDatabase = myApp.appDatabase
    private var context: Context? = context
    private var lifecycleCoroutineScope: LifecycleCoroutineScope? = lifecycleCoroutineScope
    private lateinit var llLoading: LinearLayout
    private lateinit var ivClearInstructions: ImageView
    private lateinit var llAddonsSelect: LinearLayout
    private lateinit var rvEditProducts: RecyclerView
    private lateinit var llIngredientsView: LinearLayout
    private lateinit var tvMessage: TextView
    private lateinit var llAddonsView: LinearLayout
    /**
     * Copy taken before any edit. validateItems compares quantities against it and splits the
     * remainder row from it, and saveOrderItemAsync uses its _order_id to find the order.
     */
    private var originalItem: OrderItem? = null
    /**
     * The item being edited. The load step replaces it with the database row when it has a local
     * id, and validateItems turns it into the row holding the edited units.
     */
    private var orderItem: OrderItem? = null
    private lateinit var productAddonAdapter: ProductsAddonAdapter
    lateinit var cartItems: Dialog
    private lateinit var orderTypeId: String
    private lateinit var rvIngredients: RecyclerView
    private lateinit var btnEditCartCheckout: Button

    /**
     * Filled only by a successful validateItems: the remainder row first when the quantity
     * changed, then the edited row, so it holds one or two items.
     */
    private val toBeSavedOrderItems = ArrayList<OrderItem>()

    // Addons
    private val productAddons: ArrayList<ProductAddon> = arrayListOf()

    /**
     * Passed to ProductIngredientsAdapter in initAdapter, so the load step refills it in place
     * with clear and addAll rather than assigning a new list.
     */
    private val productIngredients: ArrayList<ProductIngredient> = arrayListOf()

    /**
     * Number of units being edited. The minus and plus buttons keep it between 1 and the item's
     * quantity.
     */
    private var modifiedQuantity = 1
    /**
     * Remembers which tab was last chosen, so the end of the load can click that tab again to
     * refresh its panel.
     */
    private var addonsViewSelected = true

    private lateinit var productIngredientsAdapter: ProductIngredientsAdapter
    private lateinit var onDismissClickListener: RecyclerviewItemClickListener


    /**
     * orderItem has a null default but is dereferenced with !! on the next line, so callers must
     * pass an item.
     */
    fun openEditProductDialog(orderItem: OrderItem? = null, orderTypeId: String = "", onDismissClickListener: RecyclerviewItemClickListener) {
        this.onDismissClickListener = onDismissClickListener
        // Taken before this.orderItem is set and before any edit, so it keeps the stored quantity
        // and ids.
        originalItem = orderItem!!.copy()
        this.orderItem = orderItem
        this.orderTypeId = orderTypeId
        cartItems = Dialog(context!!, R.style.RightToLeftDialogStyle)
        cartItems.window?.setBackgroundDrawableResource(android.R.color.transparent)
        cartItems.setContentView(R.layout.dialog_edit_cart_items)
        cartItems.setCancelable(true)

        btnEditCartCheckout = cartItems.findViewById(R.id.btnEditCartCheckout)
        llAddonsSelect = cartItems.findViewById(R.id.llAddonsSelect)
        tvMessage = cartItems.findViewById(R.id.tvMessage);
        tvIngredientsSelect = cartItems.findViewById(R.id.tvIngredientsSelect);
        tvAddonsSelect = cartItems.findViewById(R.id.tvAddonsSelect);
        llLoading = cartItems.findViewById(R.id.llLoading);

        llIngredientsSelect = cartItems.findViewById(R.id.llIngredientsSelect);
        llIngredientsView = cartItems.findViewById(R.id.llIngredientsView)
        llAddonsView = cartItems.findViewById(R.id.llAddonsView);
        rvEditProducts = cartItems.findViewById(R.id.rvEditProducts);
        rvIngredients = cartItems.findViewById(R.id.rvIngredients);

        val ivCloseEditCart = cartItems.findViewById<ImageView>(R.id.ivCloseEditCart)
        val ivCartPlus = cartItems.findViewById<ImageView>(R.id.ivCartPlus)
        val ivCartMinus = cartItems.findViewById<ImageView>(R.id.ivCartMinus)

        val tvCartProductPrice = cartItems.findViewById<TextView>(R.id.tvCartProductPrice)
        val tvCartProductName = cartItems.findViewById<TextView>(R.id.tvCartProductName)
        etInstructions = cartItems.findViewById<EditText>(R.id.etInstructions)
        ivClearInstructions = cartItems.findViewById<ImageView>(R.id.ivClearInstructions)
        val tvCartQty = cartItems.findViewById<TextView>(R.id.tvCartQty)
        // modifiedQuantity starts at 1, so the dialog opens editing a single unit.
        tvCartQty?.text = "" + modifiedQuantity
        tvCartProductName?.text = orderItem.product_name
        tvCartProductPrice.text = "${MyApp.currencySymbol}${MyApp.df.format(orderItem.price)}"
        etInstructions.setText(orderItem.special_instruction ?: "")

        rvEditProducts.layoutManager = LinearLayoutManager(context!!)
        // Needs orderTypeId and both RecyclerViews already set, and must run before
        // productDetailsAsync, whose main-thread step notifies these adapters.
        initAdapter()

        ivCartMinus.setOnClickListener {
            disableForOneSecond(it)
            try {
                // Floor of 1: at 1 the click only redraws the label.
                if (modifiedQuantity > 1)
                    modifiedQuantity -= 1
                tvCartQty.text = "" + modifiedQuantity
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        ivCartPlus.setOnClickListener {
            disableForOneSecond(it)
            try {
                // Capped at the item's quantity. With quantity 3, clicks move 1 to 2 to 3, and
                // further clicks leave it at 3.
                if (modifiedQuantity < orderItem!!.quantity)
                    modifiedQuantity += 1
                tvCartQty.text = "" + modifiedQuantity
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        ivCloseEditCart.setOnClickListener {
            disableForOneSecond(it)
            cartItems.dismiss()
        }

        btnEditCartCheckout.setOnClickListener {
            disableForOneSecond(it)
            // The save uses toBeSavedOrderItems, which only a successful validateItems fills, so
            // the save never runs on a failed check.
            if (validateItems())
                saveOrderItemAsync()

        }

        llIngredientsSelect.setOnClickListener {
            try {
                disableForOneSecond(it)
                addonsViewSelected = false
                changeColors(llIngredientsSelect)
                llAddonsView.visibility = View.GONE
                // Empty list: showError puts the message in the llLoading panel and the ingredient
                // list is hidden. Otherwise that panel is hidden again.
                if (productIngredients.size == 0) {
                    showError("There are no ingredients available for\n selected product to modify")
                    llIngredientsView.visibility = View.GONE

                } else {
                    llIngredientsView.visibility = View.VISIBLE
                    llLoading.visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        llAddonsSelect.setOnClickListener {
            try {
                disableForOneSecond(it)
                addonsViewSelected = true
                changeColors(llAddonsSelect)
                llIngredientsView.visibility = View.GONE
                // Same pattern as the ingredients tab, for the addon groups.
                if (productAddons.size == 0) {
                    llAddonsView.visibility = View.GONE
                    showError("There are no options available for\n selected product to apply")
                } else {
                    llLoading.visibility = View.GONE
                    llAddonsView.visibility = View.VISIBLE
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        etInstructions.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(editable: Editable) {
                // The clear icon is shown only when the text has non-whitespace content. For
                // example, "  " hides it.
                val empty = editable.toString().trim().isEmpty()
                if (empty)
                    ivClearInstructions.visibility = View.GONE
                else
                    ivClearInstructions.visibility = View.VISIBLE

            }
        })

        ivClearInstructions.setOnClickListener {
            disableForOneSecond(it)
            // The watcher also runs on this change and hides the icon for the empty text; the next
            // line hides it directly as well.
            etInstructions.setText(null)
            ivClearInstructions.visibility = View.GONE
        }

        // The load runs in the background while the dialog shows. Its final performClick is what
        // first shows either a list or a message.
        productDetailsAsync()
        cartItems.show()
    }

    /**
     * Resets both tabs to white with black text at half alpha, then tints the given view's tab
     * lavender with white text. Any view other than llIngredientsSelect highlights the addons tab.
     */
    private fun changeColors(v: View) {
        try {
            llIngredientsSelect.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.white)
            llAddonsSelect.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.white)
            tvAddonsSelect.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            tvIngredientsSelect.setTextColor(ContextCompat.getColor(context!!, R.color.black))
            tvIngredientsSelect.alpha = 0.5f
            tvAddonsSelect.alpha = 0.5f
            if (v == llIngredientsSelect) {
                llIngredientsSelect.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.lavender)
                tvIngredientsSelect.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            } else {
                llAddonsSelect.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.lavender)
                tvAddonsSelect.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The message is shown inside llLoading. The tab handlers hide that panel again when their
     * list has items.
     */
    private fun showError(msg: String) {
        try {
            llLoading.visibility = View.VISIBLE
            tvMessage.visibility = View.VISIBLE
            tvMessage.text = msg
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Every click callback given to the two adapters is empty, so item clicks trigger nothing in
     * this class. Selections reach validateItems only through the shared list objects.
     */
    private fun initAdapter() {
        productAddonAdapter = ProductsAddonAdapter(context!!, productAddons, orderTypeId, object : RecyclerviewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
            }
        }, object : RecyclerviewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
            }
        })
        rvEditProducts.adapter = productAddonAdapter

        productIngredientsAdapter = ProductIngredientsAdapter(productIngredients, object : RecyclerviewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {

            }

        }, object : RecyclerviewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {

            }

        })

        rvIngredients.adapter = productIngredientsAdapter
    }

    /**
     * Results go into local lists on the IO dispatcher. The shared lists and adapters are touched
     * only inside the Main block, so the adapters never see a half-built list.
     */
    private fun productDetailsAsync() {
        val tmpProductAddons = ArrayList<ProductAddon>()
        val tmpProductIngredients = ArrayList<ProductIngredient>()

        lifecycleCoroutineScope!!.launch(Dispatchers.IO) {
            try {
                // A positive _id means the item is stored locally, so its latest row, and below
                // its stored addons and ingredients, are read. With _id 0, only the in-memory item
                // is used.
                if (orderItem!!._id > 0) {
                    orderItem = appDatabase.orderItemDao().view(orderItem!!._id)
                }

                try {
                    // With no product_id, a misc Product is built from the item's own name and
                    // prices instead of a database lookup.
                    if (Validators.isNullOrEmpty(orderItem!!.product_id)) {
                        product = Product()
                        product!!.name = orderItem!!.product_name
                        product!!.misc = true
                        product!!.delivery_price = orderItem!!.delivery_price
                        product!!.waiting_price = orderItem!!.waiting_price
                        product!!.web_price = orderItem!!.web_price
                        product!!.selected_price = orderItem!!.price
                        product!!.takeaway_price = orderItem!!.takeaway_price

                    } else
                        product = appDatabase.productDao().view(orderItem!!.product_id)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Without a product, the coroutine ends here: the lists stay empty and no tab is
                // clicked.
                if (product == null) return@launch

                Log.e("ProductidProductid", "ProductidProductid ${product!!.id}")

                val listAddons: List<ProductAddon>? = appDatabase.productAddonDao().listByProduct(product!!.id)
                if (listAddons != null) {
                    Log.e("ProductidProductid", "ititititit ${Gson().toJson(listAddons)}")

                    tmpProductAddons.addAll(listAddons)
                }

                val iterator: List<ProductIngredient>? = appDatabase.productIngredientDao().listByProduct(product!!.id)
                if (iterator != null)
                    tmpProductIngredients.addAll(iterator)

                // Each ProductAddon group is expanded when it is required (min_quantity above 0).
                // Its addon is loaded with three levels of children below it, and stored
                // order-item addons mark levels one and two as selected.
                for (addon in tmpProductAddons) {
                    var selectedCount = 0
                    addon.isExpended = addon.min_quantity > 0

                    addon.addon = appDatabase.addonDao().view(addon.addon_id)
                    // Assumes addonDao().view found the addon. A null here throws, and the outer
                    // catch ends the load.
                    addon.addon!!.children = ArrayList()
                    val listL1: List<Addon>? = appDatabase.addonDao().list(addon.addon!!.id)
                    if (listL1 != null)
                        addon.addon!!.children!!.addAll(listL1)

                    if (orderItem!!._id > 0) {
                        val oitAddonL0: OrderItemAddon? = appDatabase.orderItemAddonDao().find(orderItem!!._id, addon.addon_id)
                        if (oitAddonL0 != null) {
                            // The group's own addon is only flagged. It adds nothing to
                            // selectedCount or selectedOrderItemAddon, because validateItems
                            // creates its row afresh.
                            addon.addon!!.selected = true
                        }
                    }

                    if (addon.addon!!.children != null && addon.addon!!.children!!.size > 0)
                        for (childAddon in addon.addon!!.children!!) {
                            if (orderItem!!._id > 0) {
                                val oitAddonL1: OrderItemAddon? = appDatabase.orderItemAddonDao().find(orderItem!!._id, childAddon.id)
                                if (oitAddonL1 != null) {
                                    // selectedCount sums the stored quantities of selected
                                    // level-one and level-two children. For example, a child at 2
                                    // and a grandchild at 1 give selectedQuantity 3.
                                    selectedCount += oitAddonL1.quantity
                                    childAddon.selected = true
                                    childAddon.quantity = oitAddonL1.quantity
                                    addon.selectedOrderItemAddon.add(oitAddonL1)
                                }
                            }
                            childAddon.children = ArrayList()
                            val listL2: List<Addon>? = appDatabase.addonDao().list(childAddon.id)
                            if (listL2 != null)
                                childAddon.children!!.addAll(listL2)

                            if (childAddon.children != null && childAddon.children!!.size > 0)
                                for (secondLevel in childAddon.children!!) {
                                    if (orderItem!!._id > 0) {
                                        val oitAddonL2: OrderItemAddon? = appDatabase.orderItemAddonDao().find(orderItem!!._id, secondLevel.id)
                                        if (oitAddonL2 != null) {
                                            selectedCount += oitAddonL2.quantity
                                            secondLevel.selected = true
                                            secondLevel.quantity = oitAddonL2.quantity
                                            addon.selectedOrderItemAddon.add(oitAddonL2)
                                        }
                                    }

                                    secondLevel.children = ArrayList()

                                    // Level-three children are loaded for display but never
                                    // checked against stored order-item addons.
                                    val listL3: List<Addon>? = appDatabase.addonDao().list(secondLevel.id)
                                    if (listL3 != null)
                                        secondLevel.children!!.addAll(listL3)

                                }
                        }

                    addon.selectedQuantity = selectedCount

                    LogUtils.e(addon)
                }

                for (ingredient in tmpProductIngredients) {
                    if (orderItem!!._id > 0) {
                        val oitIngredient: OrderItemIngredient? = appDatabase.orderItemIngredientDao().find(orderItem!!._id, ingredient.id)
                        if (oitIngredient != null) {
                            // Restores the removal flag and quantity from the stored row.
                            // Ingredients without a stored row keep their defaults from the
                            // database.
                            ingredient.alreadyRemoved = oitIngredient.without
                            ingredient.quantity = oitIngredient.quantity
                        }
                    }
                }

                // Hand the loaded lists over to the adapters and refresh the selected tab
                withContext(Dispatchers.Main) {
                    // Refilled in place because the adapters hold these exact list objects.
                    productAddons.clear()
                    productAddons.addAll(tmpProductAddons)
                    productIngredients.clear()
                    productIngredients.addAll(tmpProductIngredients)
                    productAddonAdapter.notifyDataSetChanged()
                    productIngredientsAdapter.notifyDataSetChanged()
                    // performClick reruns the tab handler, which now sees the loaded lists and
                    // shows either the list or the empty message.
                    if (addonsViewSelected)
                        llAddonsSelect.performClick()
                    else
                        llIngredientsSelect.performClick()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    /**
     * Returns false when an addon group breaks its limits or anything throws; in either case
     * toBeSavedOrderItems is left as it was. On true, it holds the rows saveOrderItemAsync writes.
     */
    private fun validateItems(): Boolean {
        try {
            var quantityChanged = true
            if (originalItem!!.quantity == modifiedQuantity)
                quantityChanged = false

            val localSavingOrderItems = arrayListOf<OrderItem>()

            // When the quantity changed, the item is split. A copy of originalItem keeps the units
            // not being edited and orderItem becomes a new row holding the edited units. Example:
            // quantity 5 with modifiedQuantity 2 leaves the copy at 3 and orderItem at 2.
            if (quantityChanged) {
                val remainingItem = originalItem!!.copy()
                // The remainder's kitchen count is set to its new quantity, the same value as the
                // quantity on the next line.
                remainingItem.sent_to_kitchen_quantity = (remainingItem.quantity - modifiedQuantity)
                remainingItem.quantity = remainingItem.quantity - modifiedQuantity
                remainingItem.sub_total = remainingItem.quantity * remainingItem.price
                // The copy keeps originalItem's addon and ingredient lists. If either is null,
                // these helpers throw and the catch below returns false.
                remainingItem.addons_price = getAddonPrice(remainingItem)
                remainingItem.ingredients_price = getIngredientPrice(remainingItem)
                // Per-unit extras are multiplied by quantity. For example, price 4, quantity 3,
                // addons 1, ingredients 0.5 and instruction 0 give 12 + 3 + 1.5 + 0 = 16.5.
                remainingItem.total = (remainingItem.sub_total
                        + (remainingItem.addons_price * remainingItem.quantity)
                        + (remainingItem.ingredients_price * remainingItem.quantity)
                        + (remainingItem.instruction_price * remainingItem.quantity))

                remainingItem.updater_id = myApp.myPreferences.loggedInUser?.id
                localSavingOrderItems.add(remainingItem)
            }

            // Tracks the position of the current group in productAddons, so a failing group can be
            // expanded in the adapter.
            var index = -1

            val orderItemAddons = ArrayList<OrderItemAddon>()

            for (productAddon in productAddons) {
                val minQty = productAddon.min_quantity
                val maxQty = productAddon.max_quantity
                val addon = productAddon.addon
                val qty = productAddon.selectedQuantity
                val oitAddons = productAddon.selectedOrderItemAddon
                index += 1

                // Groups with nothing selected and min 0 are skipped. Otherwise selectedQuantity
                // must lie in min..max. For example, with min 1 and max 3, a selection of 0 fails
                // and 2 passes.
                if (qty != 0 || minQty != 0) {
                    if (qty in minQty..maxQty) {
                        // One row for the group's own addon at quantity 1 (total =
                        // selected_price), followed by the child rows collected in
                        // selectedOrderItemAddon.
                        val orderItemAddon = OrderItemAddon()
                        orderItemAddon.addon_id = addon!!.id
                        orderItemAddon.addon_name = addon.name
                        orderItemAddon.price = addon.selected_price
                        orderItemAddon.updater_id = myApp.myPreferences.loggedInUser?.id
                        orderItemAddon.quantity = 1
                        orderItemAddon.total = (orderItemAddon.price * orderItemAddon.quantity)

                        orderItemAddons.add(orderItemAddon)
                        orderItemAddons.addAll(oitAddons)
                    } else {
                        // Points the adapter at the failing group so it opens expanded after the
                        // notify below. Validation stops at the first failing group.
                        productAddonAdapter.expandedPosition = index
                        val description = if (addon != null)
                            "Please select ${addon.name}"
                        else
                            "Please select addon"

                        context!!.openConfirmationDialogCOMMON("Addon required", description, "", "Okay")
                        productAddonAdapter.notifyDataSetChanged()
                        return false
                    }
                }
            }

            val orderItemIngredients = ArrayList<OrderItemIngredient>()
            for (productIngredient in productIngredients) {
                val id = productIngredient.id
                val ingredientId = productIngredient.ingredient_id
                val ingredientName = productIngredient.ingredient_name
                val priceWith: Float = productIngredient.price
                val priceWithOut: Float = productIngredient.price_without
                val quantity: Int = productIngredient.quantity
                val removed: Boolean = productIngredient.alreadyRemoved

                // Ingredients at quantity 0 produce no row. A removed one is priced with
                // price_without, others with price. For example, price_without 0.5 at quantity 2
                // gives a total of 1.0.
                if (quantity > 0) {
                    val oitIngredient = OrderItemIngredient()
                    oitIngredient.product_ingredient_id = id
                    oitIngredient.order_id = orderItem!!.order_id
                    oitIngredient.updater_id = myApp.myPreferences.loggedInUser?.id
                    oitIngredient.ingredient_id = ingredientId
                    oitIngredient.ingredient_name = ingredientName
                    oitIngredient.quantity = quantity

                    if (removed) {
                        oitIngredient.without = true
                        oitIngredient.with = false
                        oitIngredient.price = priceWithOut
                        oitIngredient.total = (oitIngredient.price * oitIngredient.quantity)

                    } else {
                        oitIngredient.without = false
                        oitIngredient.with = true
                        oitIngredient.price = priceWith
                        oitIngredient.total = (oitIngredient.price * oitIngredient.quantity)
                    }
                    orderItemIngredients.add(oitIngredient)
                }
            }

            // After a split, the edited row gets _id 0 and a null id so it is stored as a new row,
            // while the remainder copy keeps the original ids.
            if (quantityChanged) {
                orderItem!!._id = 0
                orderItem!!.id = null
            }

            // Name and id come from the loaded product. Only non-misc items have their price
            // recalculated for orderTypeId, so misc items keep their entered price.
            product?.let {
                orderItem!!.product_name = it.name
                orderItem!!.product_id = it.id
                if (!orderItem!!.misc)
                    orderItem!!.price = myApp.calculatedProductPrice(orderTypeId, it)
            }

            orderItem!!.quantity = modifiedQuantity
            // The kitchen count follows the edited quantity, as it does for the remainder row.
            orderItem!!.sent_to_kitchen_quantity = modifiedQuantity

            if (!Validators.isNullOrEmpty(etInstructions.text.toString())) {
                orderItem!!.instruction_price = 0f
            } else
                orderItem!!.instruction_price = 0f

            orderItem!!.special_instruction = etInstructions.text.toString()
            // Unit price times the edited quantity. Addon and ingredient prices are added per unit
            // in the total below.
            orderItem!!.sub_total = orderItem!!.quantity * orderItem!!.price
            orderItem!!.order_item_addons = orderItemAddons

            // Computed only after the new addon list is assigned, so the price reflects this edit
            // and not the stored list.
            orderItem!!.addons_price = getAddonPrice(orderItem!!)
            orderItem!!.order_item_ingredients = orderItemIngredients
            orderItem!!.ingredients_price = getIngredientPrice(orderItem!!)

            // Same formula as the remainder. For example, price 5, quantity 2, addons 1.5 and
            // ingredients 0 give 10 + 3 + 0 + 0 = 13.
            orderItem!!.total = (orderItem!!.sub_total
                    + (orderItem!!.addons_price * orderItem!!.quantity)
                    + (orderItem!!.ingredients_price * orderItem!!.quantity)
                    + (orderItem!!.instruction_price * orderItem!!.quantity))

            orderItem!!.updater_id = myApp.myPreferences.loggedInUser?.id
            // Added after the remainder row, so the save writes the remainder first.
            localSavingOrderItems.add(orderItem!!)
            // Replaced only on success, so a failed check leaves the previous contents untouched.
            toBeSavedOrderItems.clear()
            toBeSavedOrderItems.addAll(localSavingOrderItems)
        } catch (ex: Exception) {
            ex.printStackTrace()

            return false
        }
        return true
    }

    /**
     * Sums the totals of the item's addon rows, a per-unit amount that callers multiply by
     * quantity. A null list throws through !!, which the caller's catch handles.
     */
    private fun getAddonPrice(oit: OrderItem): Float {
        var price = 0.0f
        for (orderItemAddon in oit.order_item_addons!!) {
            price += orderItemAddon.total
        }
        return price
    }

    /**
     * Same as getAddonPrice for ingredient rows. For example, totals 0.5 and 1.0 return 1.5.
     */
    private fun getIngredientPrice(oit: OrderItem): Float {
        var price = 0.0f
        for (orderItemIngredient in oit.order_item_ingredients!!) {
            price += orderItemIngredient.total
        }
        return price
    }


    /**
     * For each row: insert it, take the returned row id as _id, delete the child addon and
     * ingredient rows stored under that id, then insert the current children linked to it.
     * Afterwards it refreshes the order's totals.
     */
    private fun saveOrderItemAsync() {
        lifecycleCoroutineScope!!.launch(Dispatchers.IO) {
            try {
                for (oit in toBeSavedOrderItems) {
                    // The id returned by insert is what the child rows point at, so the deletes
                    // and inserts below must follow it.
                    oit._id = appDatabase.orderItemDao().insert(oit).toInt()
                    // Removing old children first means a re-edited row keeps only the addons and
                    // ingredients chosen now.
                    appDatabase.orderItemAddonDao().deleteAll(oit._id)
                    appDatabase.orderItemIngredientDao().deleteAll(oit._id)

                    // NESTED addons
                    var addonsTotal = 0.0f
                    try {
                        if (oit.order_item_addons != null) {
                            for (orderItemAddon in oit.order_item_addons!!) {
                                // Clearing both ids makes each child a new row. _order_item_id
                                // links it to the parent just saved.
                                orderItemAddon._id = 0
                                orderItemAddon.id = null
                                orderItemAddon._order_item_id = oit._id
                                // The total is recomputed as quantity times price. For example,
                                // quantity 1 at 2.5 gives 2.5.
                                orderItemAddon.total = (orderItemAddon.quantity * orderItemAddon.price)
                                addonsTotal += orderItemAddon.total
                            }
                            appDatabase.orderItemAddonDao()
                                    .insertAll(oit.order_item_addons)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                    // NESTED ingredients
                    var ingredientsTotal = 0.0f
                    if (oit.order_item_ingredients != null) {
                        for (orderItemIngredient in oit.order_item_ingredients!!) {
                            // Same reset and relink as for the addons, so ingredients are stored
                            // as new rows under oit._id.
                            orderItemIngredient._id = 0
                            orderItemIngredient.id = null
                            orderItemIngredient._order_item_id = oit._id
                            orderItemIngredient.total = (orderItemIngredient.quantity * orderItemIngredient.price)
                            ingredientsTotal += orderItemIngredient.total

                        }

                        appDatabase.orderItemIngredientDao()
                                .insertAll(oit.order_item_ingredients)
                    }
                }
                // AFTER SAVING ALL ITEMS
                val refOrder: Order? = appDatabase.orderDao().view(originalItem!!._order_id)

                if (refOrder != null) {
                    // sub_total comes from the order DAO's getItemSubTotal for that order, read
                    // after all rows are written.
                    refOrder.sub_total = myApp.appDatabase.orderDao().getItemSubTotal(originalItem!!._order_id)
                    // For example, sub_total 20, delivery 2, service 1, gratuity 0 and discount 3
                    // give a total of 20.
                    refOrder.total = (refOrder.sub_total
                            + refOrder.delivery_charge
                            + refOrder.service_charge
                            + refOrder.gratuity
                            - refOrder.discount)

                    // The update time is the current time in PHP_DATE_TIME_FORMAT_ZULU.
                    refOrder.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(), PHP_DATE_TIME_FORMAT_ZULU)
                    appDatabase.orderDao().update(refOrder)
                }

                // Close the dialog and notify the caller once the item is saved
                withContext(Dispatchers.Main) {
                    // Runs on the main thread because it touches the dialog and the caller's
                    // listener. The listener gets position 0 and null data.
                    cartItems.dismiss()
                    onDismissClickListener.onItemClick(0, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
