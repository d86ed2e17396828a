/*
 * Holds process-wide state for the point-of-sale app: cached site settings, statuses, categories,
 * the cart list, banquet values, logo bitmaps and one MediaPlayer per alert sound. onCreate sets
 * the static ourInstance, prepares the players, resolves the restaurant id and push token, opens
 * the Room database and then loads categories on a background coroutine, which in turn decodes the
 * logos. Settings and statuses are found by equality probes on the in-memory lists, and prices
 * depend on the order type plus the banquet values stored through the setters. Pay-by-link
 * completion writes to the database on an IO coroutine and then hands the order to
 * SingleOrderUploaderService on the main thread. Other code reaches all of this through
 * MyApp.ourInstance, which is usable only after onCreate has run.
 */
package com.ixdavel.mobile.ui.base

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.provider.Settings
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.room.Room
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.data.model.Addon
import com.ixdavel.mobile.data.model.Category
import com.ixdavel.mobile.data.model.OrderItem
import com.ixdavel.mobile.data.model.OrderPayment
import com.ixdavel.mobile.data.model.OrderStatuses
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.model.EposUserPermission
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.service.SingleOrderUploaderService
import com.ixdavel.mobile.utils.COLLECTION
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.DELIVERY
import com.ixdavel.mobile.utils.DINE_IN
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.Validators.isNullOrEmpty
import com.ixdavel.mobile.utils.PHP_DATE_TIME_FORMAT_ZULU
import com.ixdavel.mobile.utils.WAITING
import com.ixdavel.mobile.utils.toNonNullString
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyApp : Application() {
    var businessLogo: Bitmap? = null
     var tiffintomLogo: Bitmap? = null
     var tiffintomLogoSmall: Bitmap? = null

    var isPaymentLinkSent =false
    var isCashDrawerOpen =false
    var isReservationOpen = false
    /**
     * Each player is created once in onCreate; a stop method releases it and builds a fresh one,
     * so a later start call still has a prepared player.
     */
    private var mp: MediaPlayer? = null
    private var mpReservations: MediaPlayer? = null
    private var delayedOrderMP: MediaPlayer? = null
    private var paymentSuccessMP: MediaPlayer? = null
    private var newMessageMP: MediaPlayer? = null
    private var paymentFailedMP: MediaPlayer? = null

    /**
     * The cart contents: getCartProductsCount reads it, and setOrderItems refills this same list
     * object rather than replacing it, so references held elsewhere stay current.
     */
    var orderItems1 = ArrayList<OrderItem>()
    private var banquetDay: String? = null
    private var banquetOrderTypes: String? = null
     /**
      * Stays -1 until checkPrinterIP has run once; after that it is 1 for a successful connect and
      * 0 for a failed one.
      */
     var printerStatus=-1
    /**
     * Starts empty and is not filled anywhere in this class; findSetting and every setting-based
     * helper return null or their default until other code fills it.
     */
    var siteSettings = ArrayList<SiteSetting>()
    var tableStatuses = ArrayList<TableStatus>()
    var orderStatuses = ArrayList<OrderStatuses>()
    var categories = ArrayList<Category>()
    var paymentLinkBitmap: Bitmap? = null
    var isFromDeleteOrder=false

    /**
     * whether banquet products are shown
     */
    var showBanquetPorducts =false

    /**
     * whether the orders should be refreshed
     */
    var shallWeRefreshOrders =true

    /**
     * Assigned in initDatabase; any access before onCreate reaches that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appDatabase: AppDatabase

    override fun onCreate() {
        super.onCreate()
        // Set first because getFirebaseToken and calculatedProductPrice read the static instance
        // rather than this.
        ourInstance = this

        initPaymentSuccessMP()
        initOrderSoundMP()
        initReservationsSoundMP()
        initDelayedOrderSoundMP()
        initNewMessageSoundMP()
        initPaymentFailedMP()

        // siteSettings is still empty here, so the lookup finds nothing and restaurant_id is
        // stored as "" at this point.
        getRestaurantId()
        getFirebaseToken()

        // Must come before setupData, whose coroutine reads appDatabase straight away.
        initDatabase()
        setupData()
    }

    lateinit var myPreferences: MyPreferences
    private fun initDatabase() {
        myPreferences = MyPreferences(this)
        // With fallbackToDestructiveMigration, a schema version change that has no migration makes
        // Room rebuild the database and drop the stored rows; allowMainThreadQueries lets callers
        // on the UI thread query it directly.
        appDatabase = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "epos_mobile_database")
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
    }

    /**
     * Builds a probe SiteSetting carrying only the key and relies on SiteSetting's equals to find
     * the cached entry with that key; a null key throws at the !! below.
     */
    fun findSetting(key: String?): SiteSetting? {
        var siteSetting = SiteSetting()
        siteSetting.key = key!!
        val indexOf = siteSettings.indexOf(siteSetting)

        if (indexOf == -1) return null

        // indexOf already returned a valid index, so this range check only guards against the list
        // changing between the two reads.
        return if ((siteSettings.size != 0 && siteSettings.size - 1 >= indexOf)) {
            siteSettings[indexOf]
        } else {
            null
        }
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String? {
        return Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Fetches the push-messaging token asynchronously; on failure the stored token is left as it
     * was.
     */
    private fun getFirebaseToken() {
        FirebaseApp.initializeApp(ourInstance)
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            val token = task.result
            // Writes to myPreferences, which initDatabase assigns later in the same onCreate.
            myPreferences.userFCMToken = token

        })
    }

    /**
     * Rebuilds the in-memory category tree on an IO coroutine: each parent gets only its children
     * whose disabled flag is false, and the parent list is swapped in with clear plus addAll once
     * all are built.
     */
    fun setupData() {
        CoroutineScope(Dispatchers.IO).launch {

            var tempCategories = ArrayList<Category>()
            var categories_ = appDatabase.categoryDao().listWithChild()
            // If the DAO gives null, the cached categories are left unchanged and the logos are
            // not regenerated.
            if (categories_ == null) return@launch


            for (mCat in categories_) {
                var category = mCat.category
                category.children = mCat.children

                var childs = ArrayList<Category>()
                category.children.forEach {
                    if (!it.disabled)
                        childs.add(it)
                }
                category.children = childs
                tempCategories.add(category)
            }

            categories.clear()
            categories.addAll(tempCategories)

            // The logo work starts only after the categories are replaced, and each call launches
            // its own coroutine.
            generateBusinessLogoBitmap()
            generateTiffintomLogoBitmap()
        }
    }

    /**
     * Downloads the image at the URL held by the "logo" setting and decodes it; an IOException
     * leaves the previous bitmap in place, while a missing or empty setting clears it.
     */
    fun generateBusinessLogoBitmap() {
        CoroutineScope(Dispatchers.IO).launch {
            var setting_logo = findSetting("logo")

            if (setting_logo != null && !isNullOrEmpty(setting_logo.value)) {
                try {
                    val url = URL(setting_logo.value)

                    businessLogo = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                    Log.e("BITMAP::", "PRINT::URL::" + url)
                } catch (e: IOException) {
                    // Log exception
                    e.printStackTrace()
                    Log.e("BITMAP::", "PRINT::" + Log.getStackTraceString(e))
                }
            } else {
                businessLogo = null
            }

        }
    }

    fun generateTiffintomLogoBitmap() {
        CoroutineScope(Dispatchers.IO).launch {
            // Both printer logos come from bundled drawables, so no network or setting is
            // involved.
            tiffintomLogo = BitmapFactory.decodeResource(resources, R.drawable.printer_tiffinotom_logo)
            tiffintomLogoSmall = BitmapFactory.decodeResource(resources, R.drawable.printer_tiffinotom_logo_medium)

        }
    }

    var restaurant_id: String? =null

    /**
     * Caches the first usable id: the stored value is returned if it is non-empty and not the text
     * "null" in any case; otherwise the "res_id" setting is read, and a missing, empty or "null"
     * value stores "".
     */
    fun getRestaurantId():String? {
        if (!isNullOrEmpty(restaurant_id) && !restaurant_id.equals("null",true)) return restaurant_id

        val resId = findSetting("res_id")
        if (resId == null || isNullOrEmpty(resId.value) || resId.value.equals("null")) {

            restaurant_id = ""
            return restaurant_id
        }

        restaurant_id = resId.value

        return restaurant_id
    }

    /**
     * True when the "product_image_visible" setting exists and its value is anything other than
     * "No" in any case; a missing setting means false.
     */
    fun productImageEnabled(): Boolean {
        val productImage = findSetting("product_image_visible")
        if (productImage == null) {
            return false
        } else {
            return !productImage.value.equals("No", ignoreCase = true)
        }
    }

    /**
     * Sums quantities of cart lines whose product_id equals productId ignoring case, skipping
     * lines that carry an order_split_id. Example: lines A×2 with no split, A×1 with split "s1"
     * and B×3 give 2 for A.
     */
    fun getCartProductsCount(productId: String?): Int {
        var count = 0
        for (orderItem in orderItems1) {
            if (!isNullOrEmpty(orderItem.product_id) && orderItem.product_id.equals(productId, ignoreCase = true)) {
                if(orderItem.order_split_id.isNullOrEmpty()) count += orderItem.quantity
            }
        }

        return count
    }


    /**
     * Banquet pricing applies only when both banquet values are non-empty and the product is
     * marked i_banquet; otherwise delivery uses delivery_price, waiting and collection use
     * takeaway_price, and anything else uses price.
     */
    fun calculatedProductPrice(orderTypeId: String?, product: Product): Float {
        if (!isNullOrEmpty(ourInstance.banquetDay) && !isNullOrEmpty(ourInstance.banquetOrderTypes) && product.i_banquet) {
            if (orderTypeId == null) return product.price
            // The banquet order types string is checked with a case-sensitive substring test.
            // Example: with "dinein,collection", a COLLECTION order returns waiting_price, while
            // DELIVERY falls back to delivery_price.
            if (orderTypeId.equals(DELIVERY, ignoreCase = true)) return if (toNonNullString(ourInstance.banquetOrderTypes).contains("delivery")) product.waiting_price else product.delivery_price
            if (orderTypeId.equals(WAITING, ignoreCase = true)) return if (toNonNullString(ourInstance.banquetOrderTypes).contains("waiting")) product.waiting_price else product.takeaway_price
            if (orderTypeId.equals(COLLECTION, ignoreCase = true)) return if (toNonNullString(ourInstance.banquetOrderTypes).contains("collection")) product.waiting_price else product.takeaway_price
            if (orderTypeId.equals(DINE_IN, ignoreCase = true)) return if (toNonNullString(ourInstance.banquetOrderTypes).contains("dinein")) product.waiting_price else product.price
            // An order type that matches none of the four constants gets the plain price even in
            // banquet mode.
            return product.price
        } else {
            if (orderTypeId == null) return product.price
            if (orderTypeId.equals(DELIVERY, ignoreCase = true)) return product.delivery_price
            if (orderTypeId.equals(WAITING, ignoreCase = true)) return product.takeaway_price
            return if (orderTypeId.equals(COLLECTION, ignoreCase = true)) product.takeaway_price else product.price
        }
    }

    /**
     * Same probe lookup as findSetting, matching on status through TableStatus's equals; unlike
     * findSetting, a null status is passed into the probe instead of throwing here.
     */
    fun findStatus(status: String?): TableStatus? {
        var tableStatus = TableStatus()
        tableStatus.status = status

        val indexOf = tableStatuses.indexOf(tableStatus)

            if (indexOf == -1) return null
        return if (tableStatuses.size != 0 && tableStatuses.size - 1 >= indexOf) {
            tableStatuses[indexOf]
        } else {
            null
        }

    }

    fun notifyCart(context: Context?, intent: Intent?) {
        // Sends the intent only inside this process; a null context or intent throws at the !!.
        val mgr = LocalBroadcastManager.getInstance(context!!)
        mgr.sendBroadcast(intent!!)
    }

    /**
     * check if SubAddon feature is On or Off.
     */
    fun getSubAddonStatus(): Boolean {
        return try {
            val productExpanded = findSetting("prep_location_subaddon_status") ?: return false

            // Only the value "show", ignoring case, turns the feature on; a missing setting or any
            // other value means off.
            productExpanded.value != null && productExpanded.value.equals("show", ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Plays once from the current position. A player that has finished playing is not rewound
     * here, so a new cycle depends on the stop method recreating it.
     */
    fun startOrderSound() {
        if (mp != null) {
            mp?.start()
            mp?.isLooping = false
            mp?.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun stopOrderSound() {
        if (mp != null) {
            // Stop, reset, release and recreate happen only while the sound is playing; a player
            // that has already finished is left as it is.
            if (mp?.isPlaying == true) {
                mp?.stop()
                mp?.reset()
                mp?.release()
                initOrderSoundMP()
            }
        }
    }

    private fun initOrderSoundMP() {
        // MediaPlayer.create returns null if the resource cannot be prepared, which is why every
        // start and stop method checks for null first.
        mp = MediaPlayer.create(this, R.raw.notification)
    }

    fun startReservationsSound() {
        if (mpReservations != null) {
            mpReservations?.start()
            mpReservations?.isLooping = false
            mpReservations?.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun initReservationsSoundMP() {
        try {
            mpReservations = MediaPlayer.create(this, R.raw.notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initDelayedOrderSoundMP() {
        delayedOrderMP = MediaPlayer.create(this, R.raw.delayed_order)
    }

    private fun initPaymentSuccessMP() {
        paymentSuccessMP = MediaPlayer.create(this, R.raw.payment_approval_sound)
    }

    private fun initNewMessageSoundMP() {
        newMessageMP = MediaPlayer.create(this, R.raw.new_message)
    }

    /**
     * Unlike the other stop methods, this one nulls the field before recreating it and catches
     * IllegalStateException from a player in a bad state.
     */
    fun stopReservationsSound() {
        try {
            if (mpReservations != null) {
                if (mpReservations!!.isPlaying) {
                    mpReservations!!.stop()
                    mpReservations!!.release()
                    mpReservations = null
                    initReservationsSoundMP()
                }
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Releases and recreates the player whether or not it is playing, so the next start always
     * begins from the start of the sound.
     */
    fun resetReservationsSound() {
        if (mpReservations != null) {
            mpReservations!!.stop()
            mpReservations!!.release()
            mpReservations = null
            initReservationsSoundMP()
        }
    }

    fun startDelayedOrderSound() {
        if (delayedOrderMP != null) {
            delayedOrderMP!!.start()
            // This is the only alert set to loop, so it keeps sounding until stopDelayedOrderSound
            // is called.
            delayedOrderMP!!.isLooping = true
            delayedOrderMP!!.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun stopDelayedOrderSound() {
        if (delayedOrderMP != null) {
            if (delayedOrderMP!!.isPlaying) {
                delayedOrderMP!!.stop()
                delayedOrderMP!!.reset()
                delayedOrderMP!!.release()
                initDelayedOrderSoundMP()
            }
        }
    }

    fun startPaymentSuccessSound() {
        if (paymentSuccessMP != null) {
            paymentSuccessMP!!.start()
            paymentSuccessMP!!.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun stopPaymentSuccessSound() {
        if (paymentSuccessMP != null) {
            if (paymentSuccessMP!!.isPlaying) {
                paymentSuccessMP!!.stop()
                paymentSuccessMP!!.reset()
                paymentSuccessMP!!.release()
                initPaymentSuccessMP()
            }
        }
    }

    fun startNewMessageSound() {
        if (newMessageMP != null) {
            newMessageMP!!.start()
            newMessageMP!!.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun stopNewMessageSound() {
        if (newMessageMP != null) {
            if (newMessageMP!!.isPlaying) {
                newMessageMP!!.stop()
                newMessageMP!!.reset()
                newMessageMP!!.release()
                initNewMessageSoundMP()
            }
        }
    }

    private fun initPaymentFailedMP() {
        paymentFailedMP = MediaPlayer.create(this, R.raw.decline_sound)
    }

    fun startPaymentFailedSound() {
        if (paymentFailedMP != null) {
            paymentFailedMP!!.start()
            paymentFailedMP!!.setVolume((100).toFloat(), (100).toFloat())
        }
    }

    fun stopPaymentFailedSound() {
        if (paymentFailedMP != null) {
            if (paymentFailedMP!!.isPlaying) {
                paymentFailedMP!!.stop()
                paymentFailedMP!!.reset()
                paymentFailedMP!!.release()
                initPaymentFailedMP()
            }
        }
    }

    var needToPrint: Boolean = false

    /**
     * Runs in the background and returns at once; the outcome is shown only through the database
     * and the upload service.
     */
    fun doOrderUpdateAndUpload(uniqueId: String, amount: String) {
        orderSaveAsyncTask_(uniqueId,amount)
    }

    /**
     * Marks the order found by uniqueId as completed, records a "Pay By Link" payment of amount,
     * sets total and total_paid to that amount, stamps updated_at, then starts the uploader with
     * the local row id.
     */
    private fun orderSaveAsyncTask_(uniqueId: String, amount: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {

                var orderId =0
                // An unknown uniqueId ends the coroutine with nothing written and no upload
                // started.
                val dbOrder = appDatabase.orderDao().viewByUniqueId(uniqueId) ?: return@launch
               orderId = dbOrder._id

                //CONFIRM PAYMENT
                dbOrder.order_status_id = "5"
                dbOrder.order_status = "Order Completed"

                //ADD PAYMENT METHOD TO LOCAL DATABASE
                val orderPayment = OrderPayment()
                orderPayment.payment_method_id = "11"

                val loggedInUser = myPreferences.loggedInUser
                orderPayment.updater_id = loggedInUser?.id
                // A non-numeric amount throws NumberFormatException here, before anything is
                // written; the catch below only prints it.
                orderPayment.amount = amount.toFloat()

                // Orders with no server id yet are linked to the payment by their local _id,
                // turned into text.
                if (isNullOrEmpty(dbOrder.id)) {
                    orderPayment.order_id = dbOrder._id.toString()
                } else {
                    orderPayment.order_id = dbOrder.id
                }
                orderPayment.payment_method_name= "Pay By Link"
                orderPayment._order_id = dbOrder._id
                appDatabase.orderPaymentDao().insert(orderPayment)

                dbOrder.total = amount.toFloat()
                dbOrder.total_paid = amount.toFloat()
                dbOrder.updated_at = CommonFunctions.convertMsToDesiredFormat(System.currentTimeMillis(),  PHP_DATE_TIME_FORMAT_ZULU)

                appDatabase.orderDao().update(dbOrder)

                // The service is started from the main thread, and only after the order row has
                // been updated, so the uploader reads the completed state.
                withContext(Dispatchers.Main) {
                    var serviceIntent = Intent(this@MyApp, SingleOrderUploaderService::class.java)
                    serviceIntent.putExtra("_order_id", orderId)

                    startService(serviceIntent)

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Fetches one table from the API and stores the response through the table DAO; a null body,
     * an error response or a failure leaves the local table unchanged.
     */
    fun updateTableStatus(tableId: String) {
        val scope: CoroutineScope = MainScope()
        scope.launch(Dispatchers.IO) {
            val retrofit = RetrofitClientInstance.getRetrofitInstance()
            val api = retrofit?.create(InterfaceAPI::class.java)
            val tableCall = api?.fetchTableById(tableId)
            // enqueue is asynchronous, so the IO coroutine only builds the call, and the callback
            // later launches a second IO coroutine for the insert.
            tableCall?.enqueue(object : Callback<Table?> {
                override fun onResponse(call: Call<Table?>, responseArray: Response<Table?>) {
                    if (responseArray.body() == null) return
                    val response = responseArray.body()!!
                    if (responseArray.isSuccessful) {
                        try {
                            scope.launch(Dispatchers.IO) {
                                appDatabase.tableDao().insert(response)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onFailure(call: Call<Table?>, t: Throwable) {
                }
            })
        }
    }

    object df {
        /**
         * Two decimal places with half-up rounding in the device's default locale. Example: 3.456f
         * gives "3.46", or "3,46" where the locale uses a comma.
         */
        fun format(value: Float) = "%.2f".format(value)
        fun format(value: Double) = "%.2f".format(value)
    }

    /**
     * Centres the text, padded with one space on each side, inside a line of dashes exactly
     * numberOfCharInLine long. Example: width 20 and "TOTAL" give " TOTAL " of 7 chars, (20-7)/2 =
     * 6 dashes each side for 19, then one more dash at the end for 20.
     */
    fun getBlockText(numberOfCharInLine: Int, textToPrint: String): String {
        val textToPrintReturn = StringBuilder()

        val textToProcess = " $textToPrint "
        var difference = numberOfCharInLine - textToProcess.length
        difference /= 2

        for (i in 0 until difference) {
            textToPrintReturn.append("-")
        }

        textToPrintReturn.append(textToProcess)

        for (i in 0 until difference) {
            textToPrintReturn.append("-")
        }

        // Integer division can leave the line one short when the leftover is odd; this tops it up.
        // Text wider than the line gets no dashes and is returned longer than the width.
        difference = numberOfCharInLine - textToPrintReturn.length
        if (difference > 0) {
            for (i in 0 until difference) {
                textToPrintReturn.append("-")
            }
        }

        return textToPrintReturn.toString()
    }

    /**
     * To check the status of the printer
     */
    fun checkPrinterIP(ip: String, port: Int): Int {
        LogUtils.e("Cheking iP ")
        var sock: Socket? = null
        try {
            var sockaddr: SocketAddress = InetSocketAddress(ip, port)

//Create an unbound socket
            sock = Socket()

            LogUtils.e("Cheking iP inside")

// This method will block no more than timeoutMs.
            val timeoutMs = 2000
            sock.connect(sockaddr, timeoutMs)
            val exists = true
            LogUtils.e("IP Exists $exists")

            printerStatus = 1

            sock.close()

        } catch (e: IOException) {
            printerStatus = 0
            if (sock != null) {
                try {
                    sock.close()
                } catch (ex: Exception) {
                    e.printStackTrace()
                }
            }
            LogUtils.e("Cheking iP socket exception")
            e.printStackTrace()
            LogUtils.e(e.message)
        }

        return printerStatus
    }

    fun getBanquetDay(): String? {
        return banquetDay
    }

    /**
     * Store banquet day
     * @param banquetDay
     */
    fun setBanquetDay(banquetDay: String?) {
        this.banquetDay = banquetDay
    }

    /**
     * to get banquet order types
     * @return
     */
    fun getBanquetOrderTypes(): String? {
        return banquetOrderTypes
    }

    /**
     * to store banquet order types
     * @param banquetOrderTypes
     */
    fun setBanquetOrderTypes(banquetOrderTypes: String?) {
        this.banquetOrderTypes = banquetOrderTypes
    }

    /** Today's name, as the automatic discounts list their days (e.g. "Monday"). */
    val current_day: String? get() = SimpleDateFormat("EEEE", Locale.ENGLISH).format(Date())

    /**
     * A null argument empties the cart, and a caller's list is copied into orderItems1 rather than
     * kept.
     */
    fun setOrderItems(orderItems: ArrayList<OrderItem>?) {
        orderItems1.clear()
        if (orderItems != null) {
            orderItems1.addAll(orderItems)
        }
    }

    /**
     * calculates the price of an addon according to the order type.
     * @param orderTypeId
     * @return
     */
    fun calculatedAddonPrice(orderTypeId: String?, addon: Addon): Float {
        // Same order-type choice as the non-banquet branch of calculatedProductPrice; banquet
        // settings do not affect addons.
        if (orderTypeId == null) return addon.price
        if (orderTypeId.equals(DELIVERY, ignoreCase = true)) return addon.delivery_price
        if (orderTypeId.equals(WAITING, ignoreCase = true)) return addon.takeaway_price
        return if (orderTypeId.equals(COLLECTION, ignoreCase = true)) addon.takeaway_price else addon.price
    }

    companion object {
        /**
         * Set in onCreate; reading it before the application object is created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var ourInstance: MyApp
         var userPermission: EposUserPermission? = null
        var currencySymbol = "£"

    }

}
