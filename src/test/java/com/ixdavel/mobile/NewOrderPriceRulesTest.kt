package com.ixdavel.mobile

import com.ixdavel.mobile.data.model.Addon
import com.ixdavel.mobile.data.model.Product
import com.ixdavel.mobile.ui.base.MyApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The price rules of the menu: products and addons are priced by the order type (dine in, collection, delivery, waiting). */
@RunWith(RobolectricTestRunner::class)
class NewOrderPriceRulesTest {
    @Test fun productAndAddonPricesFollowTheOrderType() {
        val app = MyApp.ourInstance
        val product = Product(price = 4.5f, takeaway_price = 4.2f, delivery_price = 5f, waiting_price = 4.8f)
        assertEquals(listOf(4.5f, 4.2f, 5f, 4.2f), listOf("1", "2", "3", "5").map { app.calculatedProductPrice(it, product) })
        val addon = Addon(price = 1f, takeaway_price = 0.9f, delivery_price = 1.2f)
        assertEquals(listOf(1f, 0.9f, 1.2f, 0.9f), listOf("1", "2", "3", "5").map { app.calculatedAddonPrice(it, addon) })
    }
}
