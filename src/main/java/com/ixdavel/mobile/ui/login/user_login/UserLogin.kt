/*
 * Shows a screen listing the users stored in the local database, alongside the current date, the
 * current time and the name of the business the logged-in admin selected; tapping a user navigates
 * to the PIN step with that username. setupUI wires everything in a set order: it reads the
 * database and preferences from the app singleton, registers the click handlers, creates the
 * adapter before fetchUsers fills it, and builds the settings drawer rows. The settings button
 * opens a drawer dialog whose first three rows open a two-option settings dialog, and whose fourth
 * row navigates to business selection. A change to order sync mode also needs an admin password,
 * checked in a third dialog. The logout button asks for confirmation, then clears the stored admin
 * and user session data and navigates to the login screen.
 */
package com.ixdavel.mobile.ui.login.user_login

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.adapter.NavigationDrawerAdapter
import com.ixdavel.mobile.adapter.UserListAdapter
import com.ixdavel.mobile.data.dao.AppDatabase
import com.ixdavel.mobile.databinding.FragmentUserLoginBinding
import com.ixdavel.mobile.interface_.RecyclerViewItemClickListener
import com.ixdavel.mobile.model.User
import com.ixdavel.mobile.ui.base.BaseFragment
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.CommonFunctions
import com.ixdavel.mobile.utils.LogUtils
import com.ixdavel.mobile.utils.MyPreferences
import com.ixdavel.mobile.utils.Validators
import com.ixdavel.mobile.utils.makeSnackToast
import com.ixdavel.mobile.utils.showCustomToast
import com.ixdavel.mobile.utils.toAny
import com.ixdavel.mobile.utils.toNonNullString
import com.google.firebase.messaging.FirebaseMessaging
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserLogin : BaseFragment<FragmentUserLoginBinding>(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_user_login

    /**
     * These three are assigned in setupUI, so reading them before setupUI runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var myApp: MyApp
    lateinit var appDatabase: AppDatabase
    lateinit var myPreferences: MyPreferences

    /**
     * Cleared and refilled on the IO dispatcher by fetchUsers, then handed to the adapter on the
     * main thread.
     */
    private var userList = ArrayList<User>()
    lateinit var userListAdapter: UserListAdapter

    /**
     * Rows of the settings drawer; only username and type are filled in. openDrawerDialog acts on
     * the row position, not the text, so the order of the rows here must match its when branches.
     */
    private val navSettingData = ArrayList<User>()


    override fun setupUI() {
        myApp = MyApp.ourInstance
        appDatabase = myApp.appDatabase
        myPreferences = myApp.myPreferences

        // The date and time are read once, so the shown time does not advance while the screen
        // stays open.
        val dateTime = Calendar.getInstance().time.toAny()
        viewDataBinding!!.txtDate.text = dateTime.first
        viewDataBinding!!.txtTime.text = dateTime.second.uppercase()

        // If there is no logged-in admin or no selected business, the safe-call chain yields null
        // and toString() shows the literal text "null".
        viewDataBinding!!.tvSelectText.text = myPreferences.loggedInAdmin?.selected_business?.name.toString()

        setListener()
        // initAdapter must run before fetchUsers, because the coroutine in fetchUsers calls
        // userListAdapter.notifyList.
        initAdapter()
        fetchUsers()
        setDrawerData()
    }


    private fun setDrawerData() {
        // Clearing first keeps a repeated setupUI call from adding the five rows again.
        navSettingData.clear()
        navSettingData.add(User(username = "Order Sync Mode"))
        navSettingData.add(User(username = "Caller ID"))
        navSettingData.add(User(username = "Remote Device"))
        navSettingData.add(User(username = "Change Business"))
        // No position-4 branch exists in openDrawerDialog, so tapping this row does nothing.
        navSettingData.add(User(type = "Usb" ,username = "Is your reader connected via usb?"))
    }

    private fun openDrawerDialog() {
        val drawerDialog = Dialog(requireActivity(), R.style.NavDrawerDialogStyle)
        drawerDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        drawerDialog.setContentView(R.layout.dialog_home_drawer)
        drawerDialog.setCancelable(true)

        val rvNavItems = drawerDialog.findViewById<RecyclerView>(R.id.rvNavItems)
        val ivClose = drawerDialog.findViewById<ImageView>(R.id.ivClose)
        val clBottom = drawerDialog.findViewById<ConstraintLayout>(R.id.clBottom)
        val clSettings = drawerDialog.findViewById<ConstraintLayout>(R.id.clSettings)
        val ivSideLogo = drawerDialog.findViewById<ImageView>(R.id.ivSideLogo)

        // Hides the logo and the bottom section and shows the settings section of the drawer
        // layout.
        ivSideLogo.visibility = View.INVISIBLE
        clBottom.visibility = View.GONE
        clSettings.visibility = View.VISIBLE

        // Positions 0–2 pass the row's username as the title, which openSettingChangeDialog then
        // matches ignoring case; for example "Caller ID" selects the branch for "caller id". The
        // drawer is dismissed after the new dialog is opened.
        val productsEditAdapter = NavigationDrawerAdapter(navSettingData, object :RecyclerViewItemClickListener{
            override fun onItemClick(position: Int, data: Any?) {
                val selectedData = data as User
                when (position) {
                    0 -> {
                        openSettingChangeDialog(selectedData.username.toNonNullString() ,"Please select sync mode for orders", "Auto", "Manual")
                        drawerDialog.dismiss()
                    }
                    1 -> {
                        openSettingChangeDialog(selectedData.username.toNonNullString(), "Turn on Caller ID", "On", "Off")
                        drawerDialog.dismiss()
                    }
                    2 -> {
                        openSettingChangeDialog(selectedData.username.toNonNullString(), "Is this Remote Device", "On", "Off")
                        drawerDialog.dismiss()
                    }
                    3 -> {
                        val sendResult = UserLoginDirections.actionUserLoginToSelectBusiness()
                        findNavController().navigate(sendResult)
                        drawerDialog.dismiss()
                    }
                }
            }

        })

        rvNavItems?.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rvNavItems.adapter = productsEditAdapter

        ivClose.setOnClickListener {
            drawerDialog.dismiss()
        }

        drawerDialog.show()
    }

    /**
     * The title chooses which preference is shown and saved. btn1 is the positive option (Auto or
     * On) and btn2 the other one.
     */
    private fun openSettingChangeDialog(title: String, info: String, btn1: String, btn2: String) {
        val settingDialog = Dialog(requireActivity())
        settingDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        settingDialog.setContentView(R.layout.dialog_change_settings)
        settingDialog.setCancelable(true)

        val tvTitle = settingDialog.findViewById<TextView>(R.id.tvTitle)
        val ivCloseInfo = settingDialog.findViewById<ImageView>(R.id.ivCloseInfo)
        val tvInfo = settingDialog.findViewById<TextView>(R.id.tvInfo)
        val rgSetting = settingDialog.findViewById<RadioGroup>(R.id.rgSetting)
        val rb1 = settingDialog.findViewById<RadioButton>(R.id.rb1)
        val rb2 = settingDialog.findViewById<RadioButton>(R.id.rb2)
        val btnApplySetting = settingDialog.findViewById<Button>(R.id.btnApplySetting)

        // status is true when rb1 is chosen. mode holds the chosen label and is used only for
        // order sync mode.
        var status = false
        var mode: String? = null

        tvTitle.text = title
        tvInfo.text = info
        rb1.text = btn1
        rb2.text = btn2

        ivCloseInfo.setOnClickListener {
            settingDialog.dismiss()
        }

        // Preselects the saved value. For order sync mode, nothing is checked when no mode is
        // saved; "auto" in any case checks rb1, and any other saved text checks rb2.
        if (title.equals("order sync mode", ignoreCase = true)) {
            if (myPreferences.orderSyncMode != null) {
                if (myPreferences.orderSyncMode.equals("auto", ignoreCase = true)) {
                    rb1.isChecked = true
                } else {
                    rb2.isChecked = true
                }
            }
        } else if (title.equals("caller id", ignoreCase = true)) {
            if (myPreferences.callerIdEnableStatus) {
                rb1.isChecked = true
            } else {
                rb2.isChecked = true
            }
        } else if (title.equals("remote device", ignoreCase = true)) {
            if (myPreferences.remoteDeviceEnableStatus) {
                rb1.isChecked = true
            } else {
                rb2.isChecked = true
            }
        }

        // Start from the preselected option so applying without a change keeps it
        status = rb1.isChecked
        // With no saved mode and no new selection, mode stays null, and that null is what the
        // password dialog would save.
        if (title.equals("order sync mode", ignoreCase = true) && (rb1.isChecked || rb2.isChecked)) {
            mode = if (rb1.isChecked) btn1 else btn2
        }

        // Only runs when the user picks an option. For order sync mode, mode takes the checked
        // button's label, for example "Manual".
        rgSetting.setOnCheckedChangeListener { _, checkedId ->
            status = rb1.id == checkedId
            if (title.equals("order sync mode", ignoreCase = true)) {
                mode = (settingDialog.findViewById<View>(checkedId) as RadioButton).text.toString()
            }
        }

        // Order sync mode is not saved here; the new value is handed to the password dialog.
        // Caller ID and remote device are saved right away. For any other title, the tap does
        // nothing and the dialog stays open.
        btnApplySetting.setOnClickListener {
            if (title.equals("order sync mode", ignoreCase = true)) {
                openEnterPasswordDialog("Enter Password", "Please enter password to change order sync mode", mode)
                settingDialog.dismiss()
            } else if (title.equals("caller id", ignoreCase = true)) {
                myPreferences.saveCallerIdEnableStatus(status)
                LogUtils.e("Caller ID saved::${myPreferences.callerIdEnableStatus}")
                settingDialog.dismiss()
            } else if (title.equals("remote device", ignoreCase = true)) {
                myPreferences.saveRemoteDeviceEnableStatus(status)
                LogUtils.e("Remote device saved::${myPreferences.remoteDeviceEnableStatus}")
                settingDialog.dismiss()
            }
        }
        settingDialog.show()
    }

    /**
     * Not cancelable, so only Cancel or a correct password closes it.
     */
    private fun openEnterPasswordDialog(title: String, info: String, mode: String?) {
        val enterPasswordDialog = Dialog(requireActivity())
        enterPasswordDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        enterPasswordDialog.setContentView(R.layout.dialog_change_order)
        enterPasswordDialog.setCancelable(false)

        val tvChangeOrderTitle = enterPasswordDialog.findViewById<TextView>(R.id.tvChangeOrderTitle)
        val tvChangeOrderInfo = enterPasswordDialog.findViewById<TextView>(R.id.tvChangeOrderInfo)
        val etEnterPassword = enterPasswordDialog.findViewById<EditText>(R.id.etEnterPassword)
        val tvCancel = enterPasswordDialog.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = enterPasswordDialog.findViewById<TextView>(R.id.tvConfirm)

        tvChangeOrderTitle.text = title
        tvChangeOrderInfo.text = info
        etEnterPassword.visibility = View.VISIBLE

        tvCancel.setOnClickListener {
            enterPasswordDialog.dismiss()
        }

        tvConfirm.setOnClickListener {
            // Clears any error left on the field from an earlier attempt.
            etEnterPassword.error = null

            // A blank entry only shows a toast, and the dialog stays open for another try.
            if (Validators.isNullOrEmpty(etEnterPassword.text.toString())) requireActivity().showCustomToast("Please enter password")
            else {
                val password = etEnterPassword.text.toString()

                // If no admin password is stored, it never matches.
                if (password == myPreferences.eposAdminPassword) {
                    // Saves the mode chosen in the settings dialog, which can be null as described
                    // there.
                    myPreferences.saveOrderSyncMode(mode)
                    requireActivity().showCustomToast("Order sync mode changed")
                    enterPasswordDialog.dismiss()
                } else {
                    requireActivity().showCustomToast("Invalid password")
                }
            }
            // Runs after every Confirm tap, whether or not the password matched.
            CommonFunctions.hideKeyboard(activity, etEnterPassword)
        }
        enterPasswordDialog.show()
    }

    private fun initAdapter() {
        // Starts empty; fetchUsers supplies the rows once the database query returns.
        userListAdapter = UserListAdapter(ArrayList(), object : RecyclerViewItemClickListener {
            override fun onItemClick(position: Int, data: Any?) {
                // The tapped user's username, passed through toNonNullString, is the navigation
                // argument for the PIN screen.
                val sendResult = UserLoginDirections.actionUserLoginToSetPin((data as User).username.toNonNullString())
                findNavController().navigate(sendResult)
            }
        })
        viewDataBinding!!.rvUserList.adapter = userListAdapter
    }

    private fun fetchUsers() {
        // The database query runs on the IO dispatcher, while the adapter update switches to Main
        // because views must only be touched on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            userList.clear()
            userList.addAll(appDatabase.userDao()!!.list() as ArrayList<User>)

            withContext(Dispatchers.Main) { userListAdapter.notifyList(userList) }
        }
    }

    private fun setListener() {
        // Both views route to this fragment's onClick, which tells them apart by view id.
        viewDataBinding!!.constLogout.setOnClickListener(this)
        viewDataBinding!!.constSettings.setOnClickListener(this)
    }

    private fun openLogoutDialog() {
        val logoutDialog = Dialog(requireActivity())
        logoutDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        logoutDialog.setContentView(R.layout.dialog_logout)
        logoutDialog.setCancelable(true)

        val ivCloseSplitInfo = logoutDialog.findViewById<ImageView>(R.id.ivCloseSplitInfo)
        val tvConfirmLogout = logoutDialog.findViewById<TextView>(R.id.tvConfirmLogout)

        // Dismissing first means the dialog is not left showing when doAdminLogout navigates away.
        tvConfirmLogout.setOnClickListener {
            logoutDialog.dismiss()
            doAdminLogout()
        }

        ivCloseSplitInfo.setOnClickListener {
            logoutDialog.dismiss()
        }
        logoutDialog.show()
    }

    /**
     * Shows the toast, unsubscribes from the business topic, clears admin and user data, tokens,
     * offline-login flags, business id and pull status, and then navigates to login. If any step
     * throws, the rest are skipped and the exception is only printed.
     */
    private fun doAdminLogout() {
        try {
            requireActivity().makeSnackToast("Logout successfully!!")
            // The topic is "business_" followed by the selected business id; with no admin or
            // business, it becomes "business_null".
            FirebaseMessaging.getInstance().unsubscribeFromTopic("business_" + myPreferences.loggedInAdmin?.selected_business?.id)
            myPreferences.saveLoggedInAdmin(null)
            myPreferences.saveLoggedInUser(null)
            myPreferences.saveUserTokens(null, null)
            myPreferences.saveAdminTokens(null, null)
            myPreferences.userLoggedInWithoutInternet(false)
            myPreferences.adminLoggedInWithoutInternet(false)
            myPreferences.saveBusinessId(null)
            myPreferences.savePullStatus(false)
            val sendResult = UserLoginDirections.actionUserLoginToLogin()
            findNavController().navigate(sendResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        // Clicks from any view other than these two ids are ignored.
        when (v!!.id) {
            R.id.constLogout -> {
                openLogoutDialog()
            }
            R.id.constSettings -> {
                openDrawerDialog()
            }
        }
    }

}
