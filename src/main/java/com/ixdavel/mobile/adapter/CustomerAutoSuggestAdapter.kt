/*
 * Supplies customer suggestions for an autocomplete field by searching a full copy of the list and
 * showing matches in the list the adapter was built with. items is what getCount, getItem and
 * getView read, tempItems is the copy the filter scans, and suggestions holds the last result.
 * Filtering works only when the customer_search_setting value is "yes"; it matches name or mobile
 * against the typed text, and publishResults then overwrites items in place. updateData is the way
 * to change the searchable set, since the filter never reads items.
 */
package com.ixdavel.mobile.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Customer
import com.ixdavel.mobile.model.SiteSetting
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.toNonNullString
import java.util.Locale

class CustomerAutoSuggestAdapter(context: Activity, items: List<Customer>) :
    ArrayAdapter<Customer>(context, 0, items) {
    private var activity: Activity? = null
    /**
     * Must be mutable: publishResults casts it, then clears and refills it with each new result.
     */
    var items: List<Customer> = ArrayList()
    var tempItems: MutableList<Customer> = ArrayList()
    var suggestions: MutableList<Customer> = ArrayList()
    /**
     * Read once at construction, so this adapter never sees a later change to the setting.
     */
    private val customerSearch: SiteSetting?
    private var isCustomerEnable = false

    init {
        this.activity = context
        this.items = items
        tempItems = ArrayList(items)
        suggestions = ArrayList()
        customerSearch = MyApp.ourInstance.findSetting("customer_search_setting")
    }

    fun updateData(items: List<Customer>) {
        this.items = items
        tempItems = ArrayList(items)
    }

    /**
     * Overridden so that counts and rows come from items, which publishResults rewrites.
     */
    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Customer? = items[position]

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) convertView =
            LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false)
        val tvCustomer = convertView!!.findViewById<TextView>(R.id.tvCustomer)
        val customer = items[position]
        // Example: a customer named A with mobile 123 shows as "A (123)". With no mobile it shows
        // just "A".
        if (Validators.isNullOrEmpty(customer.mobile)) {
            tvCustomer.text = customer.name
        } else {
            tvCustomer.text = customer.name + " (" + customer.mobile + ")"
        }

        return convertView
    }

    override fun getFilter(): Filter {
        return nameFilter
    }

    private val nameFilter: Filter = object : Filter() {
        // Choosing a suggestion puts the customer's name, not the mobile, into the text field.
        override fun convertResultToString(resultValue: Any?): CharSequence {
            val customer: Customer = resultValue as Customer
            return customer.name.toNonNullString()
        }

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            try {
                activity?.runOnUiThread {
                }
                if (customerSearch != null &&
                    !Validators.isNullOrEmpty(customerSearch.value) &&
                    customerSearch.value.equals("yes", ignoreCase = true)
                ) {
                    // Once set, the flag is never reset to false.
                    isCustomerEnable = true
                }
                if (isCustomerEnable) {
                    suggestions = ArrayList()
                    var i = 0
                    // Names match ignoring case and mobiles by plain substring. The scan stops
                    // after 25 matches, so the order of tempItems decides which 25 appear.
                    for (people in tempItems) {
                        if (people.name != null && people.name.toNonNullString()
                                .lowercase()
                                .contains(charSequence.toString().lowercase(Locale.getDefault())) ||
                            people.mobile != null && people.mobile.toNonNullString().contains(charSequence.toString())
                        ) {

                            suggestions.add(people)
                            i++
                            if (i == 25) break
                        }
                    }

                    val filterResults = FilterResults()
                    filterResults.values = suggestions
                    filterResults.count = suggestions.size
                    return filterResults
                } else {
                    return FilterResults()
                }

            } catch (e: Exception) {
                // Any failure returns empty results, which publishResults ignores.
                e.printStackTrace()
                return FilterResults()
            }

        }

        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {

            try {
                val filterList = items as MutableList<Customer>
                activity?.runOnUiThread {
                    // Zero matches leave items unchanged, so the previous suggestions stay on
                    // screen.
                    if (filterResults != null && filterResults.count > 0) {
                        if (filterResults.values != null) {
                            filterList.clear()

                            filterList.addAll(filterResults.values as ArrayList<Customer>)
                            activity?.runOnUiThread {
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
