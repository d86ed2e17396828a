/*
 * Drives the new order screen's delivery customer form and checks the delivery charge stored on
 * the saved order and shown in the cart. deliveryTo fills the form and runs the postcode lookup,
 * which fills in the street and the distance. pickSuggestion reaches the autocomplete dropdown
 * through the window manager's attached views, because the dropdown is a popup outside the
 * screen's layout. The later tests change the customer from the options menu after the order
 * exists, and the charge must follow the new customer.
 */
package com.ixdavel.mobile

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import android.widget.AutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The customer, the postcode lookup and the delivery charge for the distance (in miles, as sent). */
@RunWith(RobolectricTestRunner::class)
class NewOrderCustomerTest : NewOrderExtrasTestBase() {
    /**
     * Delivery is picked first so the customer fields apply. The 3000 ms pass gives the lookup
     * time to answer before callers read the street or the distance.
     */
    private fun deliveryTo(postcode: String) {
        tap(R.id.rbDelivery)
        type(R.id.etFirstName, "Al Field"); type(R.id.etMobile, "07000000009"); type(R.id.etPostcode, postcode)
        tap(R.id.tvLookup, 3000)
    }

    /** Taps the suggestion at pos in the dropdown on screen, laid out first. */
    private fun pickSuggestion(pos: Int) {
        // Depth-first search for the first ListView under a view. It returns null when the tree
        // has none.
        fun listIn(v: View): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }
        // The dropdown is looked for among the root views that the shadow window manager holds.
        // firstNotNullOf throws if no dropdown is showing.
        val list = Shadow.extract<ShadowWindowManagerImpl>(screen.windowManager).views.firstNotNullOf { listIn(it) }
        // Without a measure and layout pass the list has no child views, so getChildAt(pos) would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); list.layout(0, 0, 800, 800)
        list.performItemClick(list.getChildAt(pos), pos, 0); pass(500)
    }

    @Test fun aDeliveryOrderGetsTheChargeOfTheBandOfItsDistance() {
        openNewOrder()
        deliveryTo("EX2 4BB")
        assertEquals("Mill Lane", text(R.id.etStreet))
        assertEquals("1.97 Miles Away", text(R.id.tvDistance))
        tap(R.id.btnSave, 4000)
        assertEquals(1.5f, saved().delivery_charge) // 1.97 miles is in the 0-3 band; as 3.17 km it would be the 2.50 one
        addProduct(0)
        // The 5.00 subtotal plus the 1.50 delivery charge gives 6.50.
        assertEquals("£6.50", text(R.id.txtCartGrandTotalValue))
        tap(R.id.clProductTotal)
        assertEquals(listOf("Subtotal £5.00", "Delivery Charge £1.50"), charges())
    }

    @Test fun customerInfoSuggestsStoredCustomersAndTheChargeFollowsTheNewAddress() {
        openNewOrder()
        deliveryTo("EX9 9ZZ")
        tap(R.id.btnSave, 4000)
        assertEquals(0f, saved().delivery_charge) // 12 miles: no band delivers there
        addProduct(0)
        tap(R.id.constraintLayout4)
        tapMenu(R.id.rvOptionMenu, "CUSTOMER INFO")
        // Setting the text starts the suggestion filter, and the 1000 ms pass lets it finish
        // before the dropdown is forced open.
        find<AutoCompleteTextView>(R.id.etFirstName).run { setText("Pat"); pass(1000); showDropDown() }
        pickSuggestion(0)
        assertEquals("07000000002", text(R.id.etPhone))
        // The lookup runs on the postcode left by the picked suggestion, so the street changes to
        // Mill Lane.
        tap(R.id.tvLookup, 3000)
        assertEquals("Mill Lane", text(R.id.etStreet))
        tap(R.id.btnSave, 4000)
        assertEquals("Pat Smith", saved().customer_name)
        assertEquals(1.5f, saved().delivery_charge)
        assertEquals("£6.50", text(R.id.txtCartGrandTotalValue))
    }

    /**
     * Follows the same path as the test above but skips the second lookup, so the charge has to
     * come from the picked customer's stored distance.
     */
    @Test fun customerInfoSavedWithoutALookupChargesForThePickedCustomersDistance() {
        openNewOrder()
        deliveryTo("EX9 9ZZ")
        tap(R.id.btnSave, 4000)
        addProduct(0)
        tap(R.id.constraintLayout4)
        tapMenu(R.id.rvOptionMenu, "CUSTOMER INFO")
        find<AutoCompleteTextView>(R.id.etFirstName).run { setText("Pat"); pass(1000); showDropDown() }
        pickSuggestion(0)
        tap(R.id.btnSave, 4000)
        assertEquals(1.5f, saved().delivery_charge) // Pat's stored 2 miles, not the 12 looked up for the first address
    }
}
