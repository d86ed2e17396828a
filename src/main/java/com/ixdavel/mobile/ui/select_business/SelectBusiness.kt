/*
 * Loads a list of businesses from the server, shows it in a single-choice list and stores the
 * picked business in preferences before navigating to device registration. In setupUI, preferences
 * are read first, because initAdapter uses them to restore an earlier choice, and only then is the
 * list requested. The businesses list is shared with the adapter: the network callback fills it in
 * place and notifies the adapter. The Next button is enabled once a row is picked or when a stored
 * business id exists.
 */
package com.ixdavel.mobile.ui.select_business

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.BusinessSelectionAdapter
import com.ixdavel.mobile.databinding.FragmentSelectBusinessBinding
import com.ixdavel.mobile.model.Admin
import com.ixdavel.mobile.model.Business
import com.ixdavel.mobile.network.InterfaceAPI
import com.ixdavel.mobile.network.RetrofitClientInstance
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.disableForOneSecond
import com.ixdavel.mobile.utils.isNetworkConnected
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toNonNullString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectBusiness : BaseFragment<FragmentSelectBusinessBinding>() {

    /**
     * Built in initAdapter over the businesses list, so it must exist before any response refills
     * that list.
     */
    lateinit var selectBusinessAdapter: BusinessSelectionAdapter
    private lateinit var myPreferences: MyPreferences
    /**
     * Handed to the adapter as one instance, so new data is cleared and added into it rather than
     * assigned.
     */
    val businesses = ArrayList<Business>()
    var selectedBusiness: Business? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_select_business
    }

    override fun setupUI() {
        myPreferences = MyApp.ourInstance.myPreferences
        initAdapter()
        callBusinessListApi()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    private fun initAdapter() {
        // Starts disabled; the row callback or the restored stored id below turns it on.
        viewDataBinding!!.btnNext.isEnabled = false
        selectBusinessAdapter = BusinessSelectionAdapter(businesses
        ) { pos: Int, data: Any? ->
            viewDataBinding!!.btnNext.isEnabled = true
            // Each pick rewrites the stored business id for both the normal and the offline-login
            // keys, so the latest row clicked wins.
            selectedBusiness = data as Business
            // Another business than the stored one has its own data to pull.
            if (selectedBusiness?.id != myPreferences.businessId) myPreferences.savePullStatus(false)
            myPreferences.saveBusinessId(selectedBusiness?.id)
            myPreferences.saveForOfflineLoginBusinessId(selectedBusiness?.id)
            // When no admin is stored, the safe call skips attaching the business and the null
            // admin is passed to both saves.
            var admin: Admin? = myPreferences.loggedInAdmin
            admin?.selected_business = selectedBusiness
            myPreferences.saveLoggedInAdmin(admin)
            myPreferences.saveForOfflineLoginLoggedInAdmin(admin)
        }
        // Restore a previously saved business selection
        if(!Validators.isNullOrEmpty(myPreferences.businessId)) {
            // The adapter gets the stored id as a non-null string so it can mark that row once the
            // list arrives.
            selectBusinessAdapter.selectedBusinessId = myPreferences.businessId.toNonNullString()
            viewDataBinding!!.btnNext.isEnabled = true
        }
        viewDataBinding!!.rvBusinessList.adapter = selectBusinessAdapter
        viewDataBinding!!.rvBusinessList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        viewDataBinding!!.btnNext.setOnClickListener {
            it.disableForOneSecond()
            findNavController().navigate(SelectBusinessDirections.actionSelectBusinessToRegisterDevice())
        }
    }
    private fun callBusinessListApi() {
        // Without a connection only a toast is shown and the progress bar is never made visible.
        if (requireContext().isNetworkConnected()) {
            viewDataBinding!!.progressBusiness.visibility = View.VISIBLE
            // enqueue returns at once, so this coroutine ends right away and the result is handled
            // only in the callback below.
            lifecycleScope.launch(Dispatchers.IO) {
                val retrofit = RetrofitClientInstance.retrofitInstance
                // If the Retrofit instance is null, nothing is enqueued and neither callback runs.
                val apiInterface = retrofit?.create(InterfaceAPI::class.java)
                val call = apiInterface?.fetchBusinessList()
                call?.enqueue(object : Callback<List<Business>> {
                    override fun onResponse(
                        call: Call<List<Business>>,
                        response: Response<List<Business>>
                    ) {
                        // The reply can arrive after the view is gone or the fragment is detached;
                        // returning here keeps the binding and requireContext from being touched
                        // then.
                        if (viewDataBinding == null || !isAdded) return
                        viewDataBinding!!.progressBusiness.visibility = View.GONE
                        if (response.isSuccessful) {
                            val businessResponse = response.body()
                            if (businessResponse != null) {
                                // A successful code other than 200 with a body, for example 204,
                                // goes to the else branch and shows the HTTP status message.
                                if (response.code() == 200 && response.body() != null) {
                                    viewDataBinding!!.rvBusinessList.visibility = View.VISIBLE
                                    // The server's list replaces the old contents whole, in the
                                    // order it was sent.
                                    businesses.clear()
                                    businesses.addAll(businessResponse)
                                    selectBusinessAdapter.notifyDataSetChanged()
                                } else {
                                    requireContext().showCustomToast(response.message())
                                }
                            } else {
                                // A successful reply with no body shows the generic error text.
                                requireContext().showCustomToast("Error occurred while login")
                            }
                        } else {
                            if (response.code() == 400 && response.errorBody() != null) {
                                // A 400 error body is read as a JSON object with a "message"
                                // field; any other body shows the generic text.
                                try {
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    requireContext().showCustomToast(jObjError.getString("message"))
                                } catch (e: JSONException) {
                                    requireContext().showCustomToast("Error occurred while login")
                                }
                            } else if (response.code() >= 500) {
                                requireContext().showCustomToast("Error occurred while login")
                            } else
                                requireContext().showCustomToast("Error occurred while login")
                        }
                    }

                    override fun onFailure(call: Call<List<Business>>, t: Throwable) {
                        if (viewDataBinding == null || !isAdded) return
                        viewDataBinding!!.progressBusiness.visibility = View.GONE
                        // The throwable's message is turned into a string with toNonNullString
                        // before it is shown.
                        requireContext().showCustomToast(t.message.toNonNullString())
                    }
                })
            }
        } else
            requireContext().showCustomToast(getString(R.string.no_internet_connection))
    }
}
